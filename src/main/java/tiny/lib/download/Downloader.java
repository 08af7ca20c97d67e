/*
 * Runs download tasks either on a pooled worker thread or directly on the caller's thread, and
 * reports each stage to a listener. Asynchronous submissions go into a blocking queue that one
 * dispatcher thread, started by the singleton's constructor, drains into a cached thread pool
 * while capping active workers. Each run goes through processRequest, which posts start and then
 * success, completion or failure. On an unexpected exception it puts the same task back on the
 * queue until the task's retry limit is reached. Connections come from a static provider if one is
 * set, otherwise from one shared default instance.
 */
package tiny.lib.download;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.download.error.DownloadException;
import tiny.lib.download.task.Task;
import tiny.lib.log.Log2;
import tiny.lib.misc.AppContext;

@Deprecated
public class Downloader implements Runnable {

    /**
     * Static, so one provider serves every request; while it is null the shared default connection
     * is used.
     */
    private static ConnectionProvider connectionProvider;

    private final BlockingQueue<DownloadTask> queue;

    private final ThreadPoolExecutor executor;

    /**
     * Used for every request while no provider is set, so all such tasks share this one instance.
     */
    private Connection connection;

    private Downloader() {
        queue = new LinkedBlockingQueue<>();
        // The cached pool reuses idle threads and creates new ones on demand; the dispatcher below
        // keeps active workers under 200, well below this 400-thread ceiling.
        executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        executor.setMaximumPoolSize(400);

        connection = new DefaultConnection();

        // Starts the dispatcher from within the constructor, so it runs as soon as the singleton
        // exists; nothing in this class interrupts it afterwards.
        new Thread(this).start();
    }

    /**
     * The holder class delays building the Downloader, and so starting its thread, until the first
     * getInstance call; JVM class initialization makes this happen only once.
     */
    private static class InstanceHolder {

        private static final Downloader instance = new Downloader();
    }

    public static Downloader getInstance() {
        return InstanceHolder.instance;
    }

    public static void setConnectionProvider(ConnectionProvider provider) {
        Downloader.connectionProvider = provider;
    }

    @Override
    public void run() {

        // Checks and clears the interrupt flag on each pass; an interrupt during take or sleep
        // leaves through the catch instead.
        while (!Thread.interrupted()) {
            try {

                Log2.debug("[Downloader]: waiting for request.");

                // Blocks until submit or a retry adds a task.
                DownloadTask task = queue.take();

                Log2.debug("[Downloader]: request taken: %s", task);

                // Polls every half second while 200 or more workers are busy, so waiting tasks
                // stay in the queue rather than in the executor. Example: with 200 active, a taken
                // task waits here until one of them finishes.
                while (executor.getActiveCount() >= 200) {

                    Log2.debug("[Downloader]: MAX_CONNECTIONS reached.");

                    Thread.sleep(500);
                }

                executor.submit(task);
            }
            catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * Returns at once; the task runs later on the pool and reports to the given listener.
     */
    public void submit(Task task, TaskListener listener) {
        queue.add(new DownloadTask(task, listener));
    }

    // Processes the task on the calling thread.
    public void submit(Task task) {
        // All callbacks are empty, so the caller learns the result only from the Task itself after
        // this returns.
        processRequest(new DownloadTask(task, new TaskListener() {
            @Override
            public void onStart(Task task, @Nullable Object tag) {

            }

            @Override
            public void onProgress(long progress, Task task, @Nullable Object tag) {

            }

            @Override
            public void onSuccess(Task task, @Nullable Object tag) {

            }

            @Override
            public void onFailure(Task task, @Nullable Object tag) {

            }

            @Override
            public void onComplete(Task task, @Nullable Object tag) {

            }
        }));
    }

    private void processRequest(@NotNull DownloadTask task) {

        Log2.debug("[Downloader]: processRequest(%s)", task);

        // Posted before the connection is fetched, so the listener sees onStart even if obtaining
        // a connection throws.
        task.notifyStart();

        Connection conn = obtainConnection();

        try {
            // A true result means success; a false result is accepted only when the task says it
            // is finished, and it is then reported as complete instead of success.
            if (task.getTask().execute(conn, task)) {
                task.notifySuccess();
            }
            else if (task.getTask().isFinished()) {
                task.notifyComplete();
            }
            else {
                // Lands in the generic catch below, so an unfinished false result is retried like
                // any other unexpected error.
                throw new RuntimeException("DownloadTask.execute(): false");
            }
        }
        catch (DownloadException e) {

            // A DownloadException fails the task at once without using any of its retries.
            Log2.debug("[Downloader]: processRequest(%s): error.", task);

            task.notifyFailure();
        }
        catch (Exception e) {

            // The task goes back on the dispatcher queue, even one first run by submit(Task).
            // Example: with a limit of 2, runs at counts 0 and 1 are requeued and the third run
            // fails, so it executes three times in all.
            if (task.getRetryCount() < task.getTask().getMaxRetryCount()) {
                task.setRetryCount(task.getRetryCount() + 1);
                queue.add(task);
            }
            else {
                task.notifyFailure();
            }
        }
        finally {

            Log2.debug("[Downloader]: processRequest(%s): processed.", task);

            // Runs on every outcome, retries included; with no provider this closes the shared
            // default connection.
            conn.close();
        }
    }

    private Connection obtainConnection() {

        // Checked on each request, so a provider set later takes effect from the next task
        // processed.
        if (connectionProvider == null) {
            // Return the default connection.
            return connection;
        }

        return connectionProvider.getConnection();
    }

    public interface TaskListener {
        void onStart(Task task, @Nullable Object tag);

        void onProgress(long progress, Task task, @Nullable Object tag);

        void onSuccess(Task task, @Nullable Object tag);

        void onFailure(Task task, @Nullable Object tag);

        void onComplete(Task task, @Nullable Object tag);
    }

    public interface ConnectionProvider {
        Connection getConnection();
    }

    /**
     * Inner (non-static) class, so run can call the enclosing Downloader's processRequest; it
     * pairs a Task with its listener and keeps a retry count that survives requeues.
     */
    public class DownloadTask implements Runnable, ProgressCallback {

        private int retryCount = 0;

        private Task task;

        private TaskListener listener;

        private Object tag;

        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        private DownloadTask(Task task, TaskListener listener) {
            this.task = task;
            this.listener = listener;
        }

        @Override
        public void run() {
            processRequest(this);
        }

        /**
         * Unchecked cast: the caller picks T, and a mismatched type fails with ClassCastException
         * where the result is used.
         */
        @NotNull
        public <T extends Task> T getTask() {
            return (T) task;
        }

        /**
         * execute receives this object, so progress the Task reports through it reaches the
         * listener here.
         */
        @Override
        public void onProgress(long progress) {
            notifyProgress(progress);
        }

        public void notifyProgress(final long progress) {
            // Each notify method hands the listener call to AppContext.post instead of invoking it
            // on the current thread; the null check skips a missing listener.
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onProgress(progress, task, tag);
                    }
                }
            });
        }

        public void notifyStart() {
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStart(task, tag);
                    }
                }
            });
        }

        public void notifySuccess() {
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSuccess(task, tag);
                    }
                }
            });
        }

        public void notifyFailure() {
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailure(task, tag);
                    }
                }
            });
        }

        public void notifyComplete() {
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onComplete(task, tag);
                    }
                }
            });
        }

        @Override
        public String toString() {
            // hashCode is Object's, so the number tells apart instances that wrap the same task.
            return String.format("%s@%d { task: %s, event: %s, retryCount: %d }",
                                 getClass().getSimpleName(), hashCode(), task, listener, retryCount);
        }
    }
}
