/*
 * Runtime-retained on classes so the persistence code can read the table name, the column rule and
 * the indexes reflectively; every member has a default, so a bare @Table is valid.
 */
package tiny.lib.sorm.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Table annotation of a persisted class: table name (the simple class name when empty), whether
 * every non-transient field is a column, and the indexes to create.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {

    String name() default "";

    boolean allFields() default false;

    Index[] indexes() default {};
}
