/*
 * Holds static state that init resets from BaseApplication. The state is a main-thread Handler
 * behind post, postDelayed and removeCallbacks, and a registry that get fills lazily. get looks in
 * the instances cache first. Otherwise it builds the registered implementation, or the requested
 * class itself, through create, and caches the result under the requested type.
 * registerImplementation drops any cached instance of that type, so the next get builds the new
 * implementation.
 */
package tiny.lib.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * The application-wide context (set once by BaseApplication), posts to the main thread, and a
 * registry that hands out one instance per requested class, built from the implementation
 * registered for it or from the class itself.
 */
public class AppContext extends tiny.lib.misc.context.AppContext {

    /**
     * Set by init; the posting methods need init to have run first.
     */
    private static Handler handler;
    /**
     * Maps a requested type to the class to build for it; filled only by registerImplementation.
     */
    private static final Map<Class<?>, Class<?>> implementations = new HashMap<>();
    private static final Map<Class<?>, Object> instances = new HashMap<>();

    static void init(@NonNull Context appContext) {
        context = appContext;
        handler = new Handler(Looper.getMainLooper());
        // Drops instances built for an earlier context, so later get calls build them again with
        // the new one.
        instances.clear();
    }

    public static void post(@NonNull Runnable r) {
        handler.post(r);
    }

    public static void postDelayed(@NonNull Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(@NonNull Runnable r) {
        handler.removeCallbacks(r);
    }

    public static synchronized <T> void registerImplementation(@NonNull Class<T> type, @NonNull Class<? extends T> impl) {
        implementations.put(type, impl);
        instances.remove(type);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(@NonNull Class<T> type) {
        Object instance = instances.get(type);
        if (instance == null) {
            // Without a registration, the requested class is built directly, so a concrete class
            // needs no registering.
            Class<?> impl = implementations.containsKey(type) ? implementations.get(type) : type;
            // An interface cannot be built by reflection, so an interface type without a
            // registered implementation fails here.
            if (impl.isInterface()) throw new IllegalStateException("No implementation registered for " + type.getName());
            instance = create(impl);
            // Cached under the requested type, not the implementation, so two types registered to
            // one class get separate instances.
            instances.put(type, instance);
        }
        return (T) instance;
    }

    private static Object create(Class<?> cls) {
        try {
            Constructor<?> c;
            try {
                // A constructor taking a Context is preferred and receives the application
                // context; only when there is none is the no-argument constructor used.
                c = cls.getDeclaredConstructor(Context.class);
                c.setAccessible(true);
                return c.newInstance(context);
            } catch (NoSuchMethodException e) {
                c = cls.getDeclaredConstructor();
                c.setAccessible(true);
                return c.newInstance();
            }
        } catch (Exception e) {
            // Every reflective failure, including a missing no-argument constructor, surfaces as
            // IllegalStateException with the cause kept.
            throw new IllegalStateException("Cannot create " + cls.getName(), e);
        }
    }
}
