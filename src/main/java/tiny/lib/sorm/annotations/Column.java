package tiny.lib.sorm.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tiny.lib.sorm.DefaultConverter;
import tiny.lib.sorm.TypeConverter;

/**
 * Table field annotation, enables to specify column parameters
 * or parameters for field converter.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /**
     * Column is the autoincrement primary key
     */
    boolean primaryKey() default false;

    /**
     * NOT NULL constraint when false
     */
    boolean nullable() default true;

    /**
     * DEFAULT value, omitted when empty
     */
    String defaultValue() default "";

    boolean unique() default false;

    /**
     * Converter between the field and sqlite data types
     */
    Class<? extends TypeConverter> converter() default DefaultConverter.class;
}
