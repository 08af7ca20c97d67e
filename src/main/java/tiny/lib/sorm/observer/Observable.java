package tiny.lib.sorm.observer;

/**
 * @param <T> Notified value type
 */
public interface Observable<T> {

    /**
     * Registers a callback that is notified with values of type T.
     */
    void subscribe(Callback<T> callback);

    interface Callback<T> {

    }
}
