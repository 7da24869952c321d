/*
 * Provides a main-thread executor that posts to a Handler and a shared cached thread pool. post
 * runs a Callable on a given executor and drops its result.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Where work runs: the main thread, or the background threads.
 */
public final class ThreadUtils {
    public static final Executor MAIN_EXECUTOR = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable task) {
            handler.post(task);
        }
    };

    public static final ExecutorService BACKGROUND_EXECUTOR = Executors.newCachedThreadPool();

    private ThreadUtils() {
    }

    public static <T> void post(final Callable<T> task, Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.call();
                } catch (Exception e) {
                    // A checked exception from the task is rethrown unchecked, so it reaches the
                    // running thread's uncaught-exception handling instead of being swallowed.
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
