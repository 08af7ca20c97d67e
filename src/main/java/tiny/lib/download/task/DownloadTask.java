/*
 * Stores a URL as the task input and uses it as the key. execute always delegates to download, and
 * a subclass that saves a file reports it through onDownloaded, which stores the path as the task
 * result.
 */
package tiny.lib.download.task;

import tiny.lib.download.Connection;
import tiny.lib.download.ProgressCallback;
import tiny.lib.download.error.DownloadException;

/**
 * A task keyed by a URL (its input). execute runs download; subclasses that fetch override
 * download and call onDownloaded with the saved file, which becomes the result.
 */
public class DownloadTask extends Task {

    public DownloadTask() {
    }

    public DownloadTask(String url) {
        setInput(url);
    }

    public Object getKey() {
        // The key is the input itself, so two tasks built with equal URL strings have equal keys.
        return getInput();
    }

    @Override
    public boolean execute(Connection connection, ProgressCallback progress) throws DownloadException {
        return download(connection, progress);
    }

    /**
     * Nothing to fetch here; subclasses do the download.
     */
    public boolean download(Connection connection, ProgressCallback progress) throws DownloadException {
        // False is the failure result, so a task that does not override this fails every attempt.
        return false;
    }

    protected void onDownloaded(String path) {
        // The stored path is what getResult returns after a successful run.
        setResult(path);
    }
}
