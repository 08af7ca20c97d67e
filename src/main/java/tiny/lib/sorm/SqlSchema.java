/*
 * Builds SQLite DDL text from annotated PersistentDbObject classes and checks sqlite_master for
 * existing tables and indexes. createTableSql walks the class's non-ignored fields and hands each
 * one to appendColumn. appendColumn maps the Java type through sqlType and adds the constraints
 * from @Column. createIndexSql uses the @Index entries that getIndexes reads from @Table.
 * addColumnSql reuses appendColumn, so an added column matches a freshly created one. The builders
 * only produce SQL text; each appends to the given StringBuilder, or to a new one when null is
 * passed, and returns it so that calls can be chained.
 */
package tiny.lib.sorm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import tiny.lib.misc.util.StringUtils;
import tiny.lib.sorm.annotations.Column;
import tiny.lib.sorm.annotations.Index;
import tiny.lib.sorm.annotations.IndexColumn;
import tiny.lib.sorm.annotations.Table;

/**
 * PersistentDbObject schema, SQLite data types and supported conversions
 */
public class SqlSchema {

    final SQLiteDatabase database;

    public SqlSchema(SQLiteDatabase database) {
        this.database = database;
    }

    public boolean tableExists(String name) {

        // String.valueOf turns a null name into the text "null", so the bound argument is never
        // null. moveToFirst is true only when a matching row exists.
        Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{String.valueOf(name)});
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }


    public String[] getColumnNames(String table) {
        String[] result = null;
        try {
            // WHERE 0=1 returns no rows, but the cursor still carries the table's column names.
            // Any failure is printed and yields null rather than an array.
            Cursor c = database.rawQuery("SELECT * FROM '" + table + "' WHERE 0=1", null);
            result = c.getColumnNames();
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean indexExists(String name) {

        Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type='index' AND name=?", new String[]{String.valueOf(name)});
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    public String sqlType(Class<?> type) {

        // The checks run in order. Integral and boolean types map to INTEGER, floating types to
        // REAL and strings to TEXT. An array whose component type is integral is stored as TEXT;
        // for example, int[] gives TEXT, while float[] throws.
        ReflectionUtils.TypeInfo ti = new ReflectionUtils.TypeInfo(type);

        if (ti.isIntegral() || ti.isBoolean)
            return "INTEGER";
        else if (ti.isFloating())
            return "REAL";
        else if (ti.isString)
            return "TEXT";
        else if (ti.isArray && new ReflectionUtils.TypeInfo(type.getComponentType()).isIntegral())
            return "TEXT";
        else
            throw new RuntimeException("Unsupported sqlite data type: " + type.getName());
    }


    public String tableName(Class<? extends PersistentDbObject> type) {

        return PersistentDbObject.getTableName(type);
    }

    public Index[] getIndexes(Class<? extends PersistentDbObject> type) {

        Table tableDefinition = type.getAnnotation(Table.class);
        // Never returns null: a class without @Table, or with no index list, yields an empty
        // array.
        if (tableDefinition != null && tableDefinition.indexes() != null)
            return tableDefinition.indexes();
        return new Index[0];
    }

    public StringBuilder appendColumn(StringBuilder sb, ReflectionUtils.ColumnInfo columnInfo) {

        if (sb == null)
            sb = new StringBuilder();
        // The constraints are added only when the field has @Column. For example, a primary key
        // that is also non-nullable gives 'id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL. The
        // default value is appended verbatim, so a text default must carry its own SQL quotes.
        sb.append("'").append(columnInfo.name).append("' ").append(sqlType(columnInfo.type));

        Column columnDefinition = columnInfo.field.getAnnotation(Column.class);
        if (columnDefinition != null) {
            if (columnDefinition.primaryKey())
                sb.append(" PRIMARY KEY AUTOINCREMENT");
            if (!columnDefinition.nullable())
                sb.append(" NOT NULL");
            if (!StringUtils.isEmpty(columnDefinition.defaultValue()))
                sb.append(" DEFAULT ").append(columnDefinition.defaultValue());
        }
        return sb;
    }

    public StringBuilder createTableSql(@Nullable StringBuilder sb, Class<? extends PersistentDbObject> type) {

        ReflectionUtils.TableInfo tableInfo = ReflectionUtils.infoFor(type);

        if (sb == null)
            sb = new StringBuilder();
        // The first flag puts ", " only between columns. For example, fields id and name plus an
        // ignored field give CREATE TABLE 't' ('id' INTEGER ..., 'name' TEXT).
        sb.append("CREATE TABLE '").append(tableName(type)).append("' (");
        boolean first = true;
        for (ReflectionUtils.ColumnInfo columnInfo : tableInfo.allFields()) {
            if (columnInfo.ignored)
                continue;
            if (!first)
                sb.append(", ");
            appendColumn(sb, columnInfo);
            first = false;
        }
        sb.append(")");

        return sb;
    }

    public StringBuilder createIndexSql(@Nullable StringBuilder sb, Class<? extends PersistentDbObject> type, Index indexDefinition) {

        if (sb == null)
            sb = new StringBuilder();
        sb.append("CREATE ");
        if (indexDefinition.unique())
            sb.append("UNIQUE ");
        // For example, a unique index idx on name, with COLLATE NOCASE and descending order, gives
        // CREATE UNIQUE INDEX 'idx' ON 't' ('name' COLLATE NOCASE DESC).
        sb.append("INDEX '").append(indexDefinition.name()).append("' ON '").append(tableName(type)).append("' (");

        boolean first = true;
        for (IndexColumn column : indexDefinition.columns()) {
            if (!first)
                sb.append(", ");
            sb.append("'").append(column.name()).append("'");
            if (!StringUtils.isEmpty(column.collate()))
                sb.append(" COLLATE ").append(column.collate());
            if (column.descending())
                sb.append(" DESC");
            first = false;
        }
        sb.append(")");

        return sb;
    }

    /**
     * Uses the same column definition as createTableSql, so added columns get the same type and
     * constraints as in a fresh table. SQLite adds a NOT NULL column only with a default, so one
     * without gets DEFAULT 0, or '' for TEXT, which the existing rows take.
     */
    public StringBuilder addColumnSql(@Nullable StringBuilder sb, Class<? extends PersistentDbObject> type, ReflectionUtils.ColumnInfo columnInfo) {

        if (sb == null)
            sb = new StringBuilder();
        sb.append("ALTER TABLE '").append(tableName(type)).append("' ADD COLUMN ");
        appendColumn(sb, columnInfo);
        Column columnDefinition = columnInfo.field.getAnnotation(Column.class);
        // For example, a non-nullable int field with no default becomes ... 'n' INTEGER NOT NULL
        // DEFAULT 0. The extra DEFAULT follows the NOT NULL that appendColumn already wrote.
        if (columnDefinition != null && !columnDefinition.nullable() && StringUtils.isEmpty(columnDefinition.defaultValue()))
            sb.append(" DEFAULT ").append("TEXT".equals(sqlType(columnInfo.type)) ? "''" : "0");
        return sb;
    }
}
