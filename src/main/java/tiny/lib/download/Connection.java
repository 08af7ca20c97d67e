/*
 * Minimal handle given to each task's execute call and released through close.
 */
package tiny.lib.download;

@Deprecated
public interface Connection {

    void close();
}
