/*
 * Checked exception carrying only a message; throwing it from execute ends the task's current
 * attempt.
 */
package tiny.lib.download.error;

/**
 * Thrown by a task to fail at once: Downloader reports the failure without retrying.
 */
public class DownloadException extends Exception {

    public DownloadException(String message) {
        super(message);
    }
}
