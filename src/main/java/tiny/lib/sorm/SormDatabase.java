/*
 * Opens the app's SQLite database and hands out DbAccess sessions for reading and writing. A
 * DbHelper's version number is the count of configured migration classes. On a new database,
 * onCreate runs the latest migration's create. On an older one, onUpgrade first ensures the latest
 * schema and then runs each newer migration's upgrade in order. The static migrated flag is shared
 * by the helper callbacks and the session methods. It lets the first session that finds the schema
 * not yet handled run createSchema once. Sessions come either from a single shared writer, or from
 * a write helper plus three read helpers used in turn.
 */
package tiny.lib.sorm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import tiny.lib.log.Log2;
import tiny.lib.misc.AppContext;

public class SormDatabase {

    /**
     * Created on first use by the static session methods, through AppContext.
     */
    private static SormDatabase instance = null;

    protected Context context;

    protected DbAccess writer;

    /**
     * Static, so every instance shares it. The constructor resets it from the config. The helper
     * callbacks and createSchema set it to true.
     */
    static boolean migrated = false;

    class DbHelper extends SQLiteOpenHelper {

        private final DbConfig config;


        public DbHelper(Context context, DbConfig config) {
            // With three migration classes the database version is 3, so a database at version 1
            // is upgraded by migrations 2 and 3. SQLiteOpenHelper rejects versions below 1, so at
            // least one migration class is required.
            super(context, config.getDatabaseName(), null, migrationClasses.size());
            this.config = config;
        }

        private void enableWriteAheadLogging(SQLiteDatabase db) {
            // WAL is tried only when the config asks for it and the platform is Jelly Bean or
            // newer. If enabling fails, only a warning is logged, and the database keeps working
            // without WAL.
            if (config.isWriteAheadLogging() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (!db.isWriteAheadLoggingEnabled()) {
                    try {
                        db.enableWriteAheadLogging();
                    } catch (Exception e) {
                        Log2.warn("Failed enabling write ahead logging");
                    }
                }
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // Runs on every open, so an existing database also gets WAL, not just a newly created
            // one.
            enableWriteAheadLogging(db);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            enableWriteAheadLogging(db);
            DbAccess session = new DbAccess(SormDatabase.this, db, true);
            // A new database is built directly from the latest migration; older migrations are
            // never run for it.
            getLatestMigration().create(session, SormDatabase.this.config);
            migrated = true;
        }

        @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            enableWriteAheadLogging(db);

            DbAccess session = new DbAccess(SormDatabase.this, db, true);
            // first make sure current schema is created
            getLatestMigration().ensureSchema(session, SormDatabase.this.config);
            migrated = true;
            // For example, oldVersion 2 and newVersion 4 run migration 3 and then 4, each looked
            // up by getMigration at list index version-1.
            for (int migration = oldVersion + 1; migration <= newVersion; migration++) {
                getMigration(migration).upgrade(session, SormDatabase.this.config);
            }
        }
    }


    protected DbHelper writeHelper;
    /**
     * Three readable connections, picked in turn by readCounter.
     */
    protected DbHelper[] readHelpers;
    protected AtomicInteger readCounter;

    protected DbConfig config;

    protected List<Class<? extends Migration>> migrationClasses;


    public SormDatabase(Context context) {
        this.context = context.getApplicationContext();
        this.config = AppContext.get(DbConfig.class);
        this.migrationClasses = config.getMigrationClasses();

        // A config that needs no migration starts as already migrated, so createSchema never runs
        // for it.
        migrated  = !config.needsMigration();

        writeHelper = new DbHelper(this.context, config);
        readHelpers = new DbHelper[3];
        for (int i = 0; i < readHelpers.length; i++) {
            // Each helper opens its own connection to the same database file.
            readHelpers[i] = new DbHelper(context, config);
        }
        readCounter = new AtomicInteger(0);
    }

    @NonNull
    public static synchronized DbAccess defaultSession() {
        if (instance == null) {
            instance = AppContext.get(SormDatabase.class);
        }
        return instance.openSession();
    }

    @NonNull
    public static synchronized DbAccess defaultWritableSession() {
        if (instance == null) {
            instance = AppContext.get(SormDatabase.class);
        }
        return instance.openWritableSession();
    }

    protected Migration getMigration(int version) {
        // Versions start at 1 but the list starts at 0, so version 1 maps to the first class.
        // AppContext supplies the migration instance.
        return AppContext.get(migrationClasses.get(version-1));
    }

    protected Migration getLatestMigration(){
        return getMigration(migrationClasses.size());
    }

    protected void createSchema(DbAccess db) {
        // The flag is set before ensureSchema runs, so any later call does nothing, even if this
        // one throws.
        if (config.needsMigration() && !migrated) {
            migrated = true;
            getLatestMigration().ensureSchema(db, config);
        }
    }


    /**
     * Open a Db session; uses one of the read helpers unless a single connection is configured.
     */
    @SuppressWarnings("AccessStaticViaInstance")
    @NonNull
    public DbAccess openSession() {
        // In single-connection mode one writable DbAccess is created once and returned for both
        // reads and writes.
        if (config.isSingleConnection()) {
            if (writer == null) {
                writer = new DbAccess(this, writeHelper.getWritableDatabase(), true);
                if (!migrated) {
                    createSchema(writer);
                }
            }
            return writer;
        }


        {
            // Round-robin over the read helpers: counter values 0, 1, 2, 3 pick helpers 0, 1, 2,
            // 0.
            int instanceNum = readCounter.getAndIncrement() % readHelpers.length;

            DbAccess reader = new DbAccess(this, readHelpers[instanceNum].getReadableDatabase(), false);
            if (! migrated) {
                // Opening a writable session lets the write helper create or upgrade the database,
                // or run createSchema. The writable session itself is discarded. The reader was
                // already opened before this step.
                openWritableSession();
            }
            return reader;
        }

    }



    /**
     * Open a writable Db session.
     */
    @SuppressWarnings("AccessStaticViaInstance")
    @NonNull
    public DbAccess openWritableSession() {
        if (config.isSingleConnection()) {
            // Returns the same shared writer that openSession uses in this mode.
            if (writer == null) {
                writer = new DbAccess(this, writeHelper.getWritableDatabase(), true);
                if (!migrated) {
                    createSchema(writer);
                }
            }
            return writer;
        }

        // Each call returns a new DbAccess. The SQLiteOpenHelper hands back its cached database
        // object, so these sessions share one connection.
        DbAccess session = new DbAccess(this, writeHelper.getWritableDatabase(), true);
        if (!migrated) {
            createSchema(session);
        }
        return session;
    }

}
