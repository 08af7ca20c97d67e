/*
 * Runs DDL that SqlSchema builds, through DbAccess, for each entity class DbConfig lists. create
 * issues CREATE TABLE and CREATE INDEX with no existence checks, so it expects an empty file.
 * ensureSchema checks the tables, the columns and the indexes one at a time and adds only what is
 * missing, so it can run again on the same file.
 */
package tiny.lib.sorm;

import java.util.Arrays;
import java.util.List;

import tiny.lib.sorm.annotations.Index;

/**
 * One schema version. create builds the whole schema on a new file, ensureSchema adds the tables,
 * columns and indexes an existing file lacks, and upgrade is the step to this version (nothing
 * here; subclasses add theirs).
 */
public class Migration {

    public void create(DbAccess db, DbConfig cfg) {
        SqlSchema schema = new SqlSchema(db.database);
        for (Class<? extends PersistentDbObject> c : cfg.getEntityClasses()) {
            db.execSql(schema.createTableSql(null, c).toString());
            for (Index ix : schema.getIndexes(c)) {
                db.execSql(schema.createIndexSql(null, c, ix).toString());
            }
        }
    }

    public void ensureSchema(DbAccess db, DbConfig cfg) {
        SqlSchema schema = new SqlSchema(db.database);
        for (Class<? extends PersistentDbObject> c : cfg.getEntityClasses()) {
            String table = schema.tableName(c);
            if (!schema.tableExists(table)) {
                db.execSql(schema.createTableSql(null, c).toString());
            } else {
                // Columns are read from the live table. A non-ignored field that is absent gets
                // its column through addColumnSql, and columns with no field stay as they are.
                List<String> existing = Arrays.asList(schema.getColumnNames(table));
                for (ReflectionUtils.ColumnInfo col : ReflectionUtils.infoFor(c).allFields()) {
                    if (!col.ignored && !existing.contains(col.name)) {
                        db.execSql(schema.addColumnSql(null, c, col).toString());
                    }
                }
            }
            // Indexes are matched by name only, so an index whose columns changed under the same
            // name is not rebuilt.
            for (Index ix : schema.getIndexes(c)) {
                if (!schema.indexExists(ix.name())) {
                    db.execSql(schema.createIndexSql(null, c, ix).toString());
                }
            }
        }
    }

    protected void upgrade(DbAccess db, DbConfig cfg) {
    }
}
