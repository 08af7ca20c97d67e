/*
 * Maps an object's fields to its table row through inherited reflection metadata (infoFor,
 * ColumnInfo, TypeInfo). Reading is a query, then a RowMeta that resolves each field's cursor
 * column once, then loadFrom, which converts and sets each value before calling onAfterLoad.
 * Writing is onBeforeSave, then ContentValues built from the plain fields, then an insert or an
 * update on the default writable session. _id alone links object and row: insert assigns it, and
 * update, delete and re-read select by it.
 */
package tiny.lib.sorm;

import android.content.ContentValues;
import android.database.Cursor;

import tiny.lib.sorm.annotations.Column;

/**
 * Base of every stored object: an int _id (0 until the first save), save() inserting or updating
 * the row, and reads by id or from a cursor row. Plain fields (numbers, booleans, enums, strings)
 * are the columns written and read.
 */
public abstract class PersistentDbObject extends ReflectionUtils {

    /**
     * save leaves this field out of the values, so the row id comes from insertOrThrow.
     */
    @Column(primaryKey = true)
    public int _id;

    /**
     * Cursor column index of each plain persisted field of a class; -1 where the cursor lacks it.
     */
    public static class RowMeta {
        final ColumnInfo[] columns;
        final int[] indexes;

        RowMeta(ColumnInfo[] columns, Cursor cursor) {
            this.columns = columns;
            indexes = new int[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // getColumnIndex gives -1 for a column the cursor lacks, so a narrower projection
                // leaves those fields untouched.
                indexes[i] = cursor.getColumnIndex(columns[i].name);
            }
        }
    }

    /**
     * The @Table name of the class, else its simple name.
     */
    public static String getTableName(Class<? extends PersistentDbObject> clazz) {
        return infoFor(clazz).tableName;
    }

    public static RowMeta getRowMeta(Class<? extends PersistentDbObject> clazz, Cursor cursor) {
        // Column indexes are looked up once here, so one RowMeta can serve every row of the same
        // cursor.
        return new RowMeta(infoFor(clazz).plainFields, cursor);
    }

    /**
     * Fills the fields from the cursor's current row; NULL gives a primitive its default.
     */
    public void loadFrom(Cursor cursor, RowMeta meta) {
        try {
            for (int i = 0; i < meta.columns.length; i++) {
                int idx = meta.indexes[i];
                if (idx < 0) continue;
                ColumnInfo col = meta.columns[i];
                TypeInfo t = col.typeInfo;
                Object v;
                // NULL sets null, which gives a primitive its default. A type with valueOfMethod
                // is parsed from the column text before the other checks. Enums index
                // enumConstants by the stored ordinal, so reordering constants changes what stored
                // rows mean. A boolean is true for any non-zero int, and anything else is handed
                // to setValue as text.
                if (cursor.isNull(idx)) v = null;
                else if (t.valueOfMethod != null) v = t.valueOfMethod.invoke(null, cursor.getString(idx));
                else if (t.isEnum) v = t.enumConstants[cursor.getInt(idx)];
                else if (t.isBoolean) v = cursor.getInt(idx) != 0;
                else if (t.isDouble) v = cursor.getDouble(idx);
                else if (t.isFloat) v = cursor.getFloat(idx);
                else v = cursor.getString(idx);
                col.setValue(this, v);
            }
        } catch (Exception e) {
            // One failure aborts the load: fields set before it keep their new values and
            // onAfterLoad is not called.
            throw new RuntimeException("Can't load " + getClass().getName(), e);
        }
        onAfterLoad();
    }

    /**
     * Reads row _id = id into this object; false when there is no such row.
     */
    public boolean loadFromDb(DbAccess db, int id) {
        Cursor c = db.query(getTableName(getClass()), null, "_id = ?", new String[]{Integer.toString(id)}, null);
        try {
            // Only the first matching row is read, and the finally closes the cursor even when
            // loadFrom throws.
            if (!c.moveToFirst()) return false;
            loadFrom(c, getRowMeta(getClass(), c));
            return true;
        } finally {
            c.close();
        }
    }

    /**
     * Re-reads this object's own row.
     */
    public void readFrom(DbAccess db) {
        // The result is dropped: if the row is gone, the fields keep their current values.
        loadFromDb(db, _id);
    }

    /**
     * Deletes this object's row; true if a row was deleted.
     */
    public boolean deleteFromDb(DbAccess db) {
        // With _id 0 no row matches, so an unsaved object returns false.
        return db.delete(getTableName(getClass()), "_id = ?", new String[]{Integer.toString(_id)}) > 0;
    }

    /**
     * Inserts the object when _id is 0 or less and sets _id to the new row id; otherwise updates
     * its row.
     */
    public void save() {
        // Runs before any field is read, so its changes are written.
        onBeforeSave();
        ContentValues cv = new ContentValues();
        try {
            for (ColumnInfo col : getClassInfo().plainFields) {
                if ("_id".equals(col.name)) continue;
                Object v = col.getValue(this);
                // Mirrors loadFrom: enum to ordinal, boolean to 1 or 0, float and double to
                // double, other numbers to long, anything else to its toString; an enum at ordinal
                // 2 is stored as 2 and read back as enumConstants[2].
                if (v == null) cv.putNull(col.name);
                else if (v instanceof Enum) cv.put(col.name, ((Enum<?>) v).ordinal());
                else if (v instanceof Boolean) cv.put(col.name, (Boolean) v ? 1 : 0);
                else if (v instanceof Float || v instanceof Double) cv.put(col.name, ((Number) v).doubleValue());
                else if (v instanceof Number) cv.put(col.name, ((Number) v).longValue());
                else cv.put(col.name, v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // Writes always go to the default session, unlike the load and delete methods, which take
        // one from the caller.
        DbAccess db = SormDatabase.defaultWritableSession();
        String table = getTableName(getClass());
        if (_id <= 0) {
            // insertOrThrow throws SQLException instead of returning -1; the long row id is
            // narrowed to int.
            _id = (int) db.database.insertOrThrow(table, null, cv);
        } else {
            // If the row was deleted, no row matches, nothing is written and _id is kept.
            db.database.update(table, cv, "_id = ?", new String[]{Integer.toString(_id)});
        }
    }
}
