/*
 * Read by ExInjector.injectViews only for fields that do not carry InjectView; the chosen type
 * decides what the field receives.
 */
package tiny.lib.misc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A base-class field the injector fills with a part of the screen named by its type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ExField {
	ExFieldType type();
}
