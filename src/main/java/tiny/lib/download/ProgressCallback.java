/*
 * Callback that receives a numeric progress value as the work advances.
 */
package tiny.lib.download;

@Deprecated
public interface ProgressCallback {

    void onProgress(long progress);
}
