package tiny.lib.misc.util;

/**
 * The default AppComponent.
 */
public class AppComponentImpl implements AppComponent {
}
