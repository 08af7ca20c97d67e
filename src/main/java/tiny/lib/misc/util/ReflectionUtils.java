/*
 * Reads a public static int reflectively by splitting the qualified name at its last two dots into
 * outer class, nested class and field.
 */
package tiny.lib.misc.util;

/**
 * Reads static int fields named by their qualified name.
 */
public class ReflectionUtils {

	/** "a.b.R.style.Name" is field Name of class a.b.R$style; 0 when it cannot be read. */
	public static int resolveStaticInt(String qualifiedName) {
		try {
			int field = qualifiedName.lastIndexOf('.');
			// For "a.b.R.style.Name", field marks the dot before Name and inner the dot before
			// style, so cls is "a.b.R$style"; with fewer than two dots, substring throws and 0 is
			// returned.
			int inner = qualifiedName.lastIndexOf('.', field - 1);
			String cls = qualifiedName.substring(0, inner) + '$' + qualifiedName.substring(inner + 1, field);
			return Class.forName(cls).getField(qualifiedName.substring(field + 1)).getInt(null);
		} catch (Throwable e) {
			return 0;
		}
	}
}
