/*
 * Settings the database layer reads: file name, WAL and connection mode, migration need, entity
 * and migration classes.
 */
package tiny.lib.sorm;

import java.util.List;

public interface DbConfig {

    boolean needsMigration();

    String getDatabaseName();

    boolean isWriteAheadLogging();

    List<Class<? extends PersistentDbObject>> getEntityClasses();

    boolean isSingleConnection();

    List<Class<? extends Migration>> getMigrationClasses();
}
