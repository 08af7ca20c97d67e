package tiny.lib.misc.util;

/**
 * The application component type that the app registers an implementation for.
 */
public interface AppComponent {
}
