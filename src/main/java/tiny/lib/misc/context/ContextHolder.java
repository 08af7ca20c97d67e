/*
 * Base class that keeps the Context given at construction in a protected field for subclasses.
 */
package tiny.lib.misc.context;

import android.content.Context;
import android.support.annotation.NonNull;

public class ContextHolder {

    protected Context context;

    public ContextHolder(@NonNull Context context) {
        this.context = context;
    }

}
