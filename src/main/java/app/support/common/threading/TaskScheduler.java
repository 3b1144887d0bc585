package app.support.common.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.support.conversation.util.common.ConversationUtil;
import app.support.core.Poller;

/**
 * The support core's threads: the UI thread, a background queue for sends, a sync queue for
 * option replies and a work queue for polls (each runs its tasks in order), and the poller.
 */
public class TaskScheduler {
    public Poller poller;
    public final TaskQueue syncQueue = new TaskQueue(newThread("support-sync"));
    public final TaskQueue workScheduler = new TaskQueue(newThread("support-work"));
    private final TaskQueue background = new TaskQueue(newThread("support-background"));
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    private static ExecutorService newThread(String name) {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Runs the task on the UI thread: at once when called there, else posted to it. */
    public void runOnUI(SafeTask task) {
        Runnable run = () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                ConversationUtil.logError("Support_TaskScheduler", "UI task failed", e);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            uiHandler.post(run);
        }
    }

    public TaskQueue backgroundQueue() {
        return background;
    }
}
