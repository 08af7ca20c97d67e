/*
 * Runtime retention lets the id string be read by reflection while the app runs, the same scheme
 * InjectView uses.
 */
package tiny.lib.misc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A ViewHolder field filled with the item view's child of the "R.id.name" id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ExView {
	String id();
}
