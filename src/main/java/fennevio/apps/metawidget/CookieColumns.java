/*
 * Holds two fixed column-name lists that differ only in their first column.
 */
package fennevio.apps.metawidget;

public class CookieColumns {
	public static final String[] hostKeyColumns = {
		"host_key",
		"name",
		"value"
	};
	public static final String[] domainColumns = {
		"domain",
		"name",
		"value"
	};
}
