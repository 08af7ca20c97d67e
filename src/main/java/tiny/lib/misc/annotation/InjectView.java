/*
 * Marks a field for ExInjector.injectViews, which resolves id as an id resource and looks the view
 * up under the given root.
 */
package tiny.lib.misc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A view field filled from the "R.id.name" string. With click the owner, a View.OnClickListener,
 * gets the view's clicks; an optional view may be missing from the layout.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
	String id();

	/**
	 * The owner is cast to View.OnClickListener, so enabling this on an owner that does not
	 * implement it throws ClassCastException.
	 */
	boolean click() default false;

	/**
	 * Optional only silences the error log; a missing view still leaves the field set to null.
	 */
	boolean optional() default false;
}
