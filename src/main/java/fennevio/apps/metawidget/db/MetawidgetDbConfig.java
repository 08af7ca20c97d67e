/*
 * Describes the metawidget database to the sorm library: three entity classes as tables, one
 * migration class, and fixed answers for caching, read-only mode, migration, write-ahead logging
 * and connections. Both lists are static and filled once in the static block, so every instance
 * returns the same lists.
 */
package fennevio.apps.metawidget.db;

import fennevio.apps.metawidget.db.raw.RawParceableObject;
import fennevio.apps.metawidget.db.raw.RawTextEntity;
import fennevio.apps.metawidget.db.raw.RawWidgetSettings;

import java.util.ArrayList;
import java.util.List;

import tiny.lib.sorm.DbAccess;
import tiny.lib.sorm.DbConfig;
import tiny.lib.sorm.Migration;
import tiny.lib.sorm.PersistentDbObject;

public class MetawidgetDbConfig implements DbConfig {
    static ArrayList<Class<? extends Migration>> migrations = new ArrayList<Class<? extends Migration>>();
    static ArrayList<Class<? extends PersistentDbObject>> tables = new ArrayList<Class<? extends PersistentDbObject>>();

    static {
        // A single migration class is registered.
        migrations.add(MigrationStep.class);

        // The order of these adds is the order in which getEntityClasses reports the tables.
        tables.add(RawParceableObject.class);
        tables.add(RawWidgetSettings.class);
        tables.add(RawTextEntity.class);
    }

    /**
     * Adds no upgrade steps of its own; it only runs Migration's default upgrade.
     */
    static class MigrationStep extends Migration {
        @Override
        protected void upgrade(DbAccess db, DbConfig cfg) {
            super.upgrade(db, cfg);
        }
    }

    @Override
    public List<Class<? extends PersistentDbObject>> getEntityClasses() {
        return tables;
    }

    @Override
    public List<Class<? extends Migration>> getMigrationClasses() {
        return migrations;
    }

    @Override
    public String getDatabaseName() {
        return "metawidget";
    }

    public boolean isCacheEnabled() {
        return true;
    }

    public boolean isReadOnly() {
        return false;
    }

    /**
     * Answers true unconditionally; nothing here checks the stored schema.
     */
    @Override
    public boolean needsMigration() {
        return true;
    }

    @Override
    public boolean isWriteAheadLogging() {
        return false;
    }

    @Override
    public boolean isSingleConnection() {
        return true;
    }
}
