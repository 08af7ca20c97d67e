/*
 * Holds the state Downloader reads around execute: the input set before the run, the result
 * written during it and a cancel flag. isFinished and isCancelled both read that same flag.
 */
package tiny.lib.download.task;

import tiny.lib.download.Connection;
import tiny.lib.download.ProgressCallback;
import tiny.lib.download.error.DownloadException;

/**
 * A unit of work for Downloader: an input, the work in execute and a result. A failed attempt
 * (false or an exception) is retried up to getMaxRetryCount times, unless the task is finished
 * (cancelled) or throws DownloadException.
 */
public abstract class Task {

    private Object input;

    private Object result;

    /**
     * Volatile so that cancel, called from another thread, is seen by the thread running execute.
     */
    private volatile boolean cancelled;

    /**
     * @return true on success
     */
    public abstract boolean execute(Connection connection, ProgressCallback progress) throws DownloadException;

    public boolean isFinished() {
        return cancelled;
    }

    public int getMaxRetryCount() {
        // Subclasses override this to change how often a failed attempt is repeated.
        return 3;
    }

    public Object getInput() {
        return input;
    }

    public void setInput(Object input) {
        this.input = input;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
