/*
 * Read by ExInjector.attach through getAnnotation; Inherited is what lets a subclass without the
 * annotation reach its superclass's layout.
 */
package tiny.lib.misc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The activity's layout as a "R.layout.name" string; subclasses inherit it unless they carry
 * their own.
 */
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Target(ElementType.TYPE)
public @interface ContentView {
	/**
	 * Resolved by name at run time; a name with no resource makes attach throw
	 * IllegalArgumentException.
	 */
	String layout();
}
