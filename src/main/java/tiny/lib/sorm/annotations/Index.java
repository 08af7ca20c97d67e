/*
 * Runtime-retained with no @Target, used nested in Table.indexes: a name, a unique flag and
 * ordered columns.
 */
package tiny.lib.sorm.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An index of a table, declared inside {@link Table#indexes()}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Index {

    String name();

    boolean unique() default false;

    IndexColumn[] columns();
}
