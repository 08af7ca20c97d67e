/*
 * Wraps an open SQLiteDatabase together with a flag that says whether it was opened for writing.
 * Queries, deletes and raw SQL go straight through to that database.
 */
package tiny.lib.sorm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

public class DbAccess {


    private final SormDatabase owner;

    /**
     * SQLite database instance
     */
    public final SQLiteDatabase database;

    public final boolean writable;

    DbAccess(SormDatabase owner, SQLiteDatabase database, boolean writable) {
        this.owner = owner;
        this.database = database;
        this.writable = writable;
    }

    /**
     * Passes null for groupBy and having, so the rows come back ungrouped. A null projection
     * returns every column.
     */
    public Cursor query(String table,
                        @Nullable String[] projection,
                        String selection,
                        String[] selectionArgs,
                        @Nullable String sortOrder) {
        return database.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Returns the number of rows removed. A null whereClause removes every row of the table.
     */
    public int delete(String table,
                      @Nullable String whereClause,
                      @Nullable String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void execSql(String sql) {

        database.execSQL(sql);
    }

}
