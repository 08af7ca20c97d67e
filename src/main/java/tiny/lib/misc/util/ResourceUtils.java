/*
 * Looks resources up by name in the context's own package through Resources.getIdentifier,
 * accepting a bare name or a three-part "R.type.name" reference, and reads a raw resource whole
 * into a string.
 */
package tiny.lib.misc.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Resource ids by name, "R.type.name" strings, and raw text resources.
 */
public class ResourceUtils {

	/** The id of the named resource, 0 when there is none. */
	public static int getIdentifier(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, "drawable", name);
	}

	/** Resolves "R.id.name" (or a plain "name") to an id. */
	public static int getId(Context context, String id) {
		return resolve(context, "id", id);
	}

	/** Resolves a "R.type.name" string to its id, 0 when there is none; a plain name is taken as the given type. */
	public static int resolve(Context context, String type, String ref) {
		// "R.string.title" splits into three parts led by "R", so the type string and the name
		// title are used and the type argument is ignored; "title" alone, or any other shape such
		// as "android.R.id.x", falls through and is looked up unchanged under the given type.
		String[] parts = ref.split("\\.");
		if (parts.length == 3 && "R".equals(parts[0])) return getIdentifier(context, parts[1], parts[2]);
		return getIdentifier(context, type, ref);
	}

	/** The UTF-8 text of a raw resource, or null when it cannot be read. */
	public static String readRawText(Context context, int resId) {
		try (InputStream in = context.getResources().openRawResource(resId)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies 4 KB at a time until read returns -1, so the whole resource is buffered
			// before decoding and a UTF-8 character split across two reads still decodes whole.
			for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
			return out.toString("UTF-8");
		} catch (IOException | RuntimeException e) {
			// The RuntimeException branch also covers an id that names no resource, since
			// Resources.NotFoundException is unchecked.
			return null;
		}
	}
}
