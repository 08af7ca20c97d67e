/*
 * Marks a field for ExInjector.injectPreferences. That method resolves value as a string resource,
 * uses the string's text as the preference key and stores the found preference, or null, in the
 * field.
 */
package tiny.lib.misc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A preference field filled by key; value names the string resource ("R.string.name") whose text
 * is the key. summary is kept for callers; the injector does not use it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindPreference {
	/**
	 * An unknown resource name makes injectPreferences throw IllegalArgumentException.
	 */
	String value();

	boolean summary() default false;
}
