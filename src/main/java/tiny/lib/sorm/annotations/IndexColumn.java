/*
 * Runtime-retained annotation for one index column, read reflectively; collate and descending
 * default to empty and false.
 */
package tiny.lib.sorm.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * One column of an {@link Index}, with optional collation and descending order.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface IndexColumn {

    String name();

    String collate() default "";

    boolean descending() default false;
}
