package tiny.lib.sorm;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

public class Query {


    public static <T extends PersistentDbObject> ArrayList<T> query(
            @NonNull Class<T> clazz,
            @Nullable DbAccess db,
            int index,
            int count,
            @Nullable String orderBy,
            @Nullable String where,
            @Nullable String... args)
    {
        ArrayList<T> res = new ArrayList<T>();
        // No filter is applied; the total row count is discarded.
        queryInto(clazz, db, res, index, count, orderBy, null, where, args);
        return res;
    }


    /**
     * Iterate over cursor and create a PDO object for every result row.
     *
     * @param clazz     PDO class
     * @param db        DB access
     * @param objects   PDO object array to append to
     * @param index     start fetching at this index
     * @param count     fetch max these many objects (-1 means all)
     * @param orderBy   sort by SQL statement
     * @param filter    use this filter to weed out unwanted objects
     * @param where     filter by SQL statement
     * @param args      arguments to 'where' filter
     *
     * @return the object count AFTER query, not count fetched
     */
    public static <T extends PersistentDbObject> int queryInto(
            @NonNull Class<T> clazz,
            @Nullable DbAccess db,
            @NonNull ArrayList<T> objects,
            int index,
            int count,
            @Nullable String orderBy,
            @Nullable Filter<T> filter,
            @Nullable String where,
            @Nullable String... args)
    {
        String table = PersistentDbObject.getTableName(clazz);

        if (db == null) {
            db = SormDatabase.defaultSession();
        }

        Cursor cursor = db.query(
                table, null, where, args, orderBy);

        int total = cursor.getCount();

        // E.g. total 10, index 4, count 3 reserves 3 slots; with count -1 the value becomes -1 and
        // nothing is reserved.
        int computedCount = total - index;
        if (computedCount > count)
            computedCount = count;
        if (computedCount > 0)
            objects.ensureCapacity(computedCount);

        try {
            // This is false when count is 0 or index is past the last row; nothing is added, but
            // total is still returned.
            if (count != 0 && cursor.moveToPosition(index)) {
                // meta information about the class and DB
                PersistentDbObject.RowMeta rowMeta = PersistentDbObject.getRowMeta(clazz, cursor);
                ReflectionUtils.TableInfo classInfo = ReflectionUtils.infoFor(clazz);

                do {
                    final PersistentDbObject created = (PersistentDbObject) classInfo.create();


                    created.loadFrom(cursor, rowMeta);
                    if (filter == null || filter.matches((T) created)) {
                        objects.add((T)created);
                    }
                    // count limits rows read, including those the filter rejects, so fewer than
                    // count may be added. A negative count reads to the end.
                    if (count >= 0 && --count <= 0) {
                        break;
                    }
                } while (cursor.moveToNext());
            }
        }
        finally {
            // The cursor is closed even when loading or the filter throws.
            cursor.close();
        }

        // This is the full cursor row count, regardless of index, count or filter.
        return total;
    }



}
