package app.support.common.threading;

import java.util.concurrent.Executor;

import app.support.conversation.util.common.ConversationUtil;

/** Runs tasks one after another on its executor. */
public class TaskQueue {
    /** A submitted task, queued once started. */
    public interface Dispatch {
        void start();
    }

    private final Executor executor;

    public TaskQueue(Executor executor) {
        this.executor = executor;
    }

    public Dispatch submit(SafeTask task) {
        return () -> executor.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                ConversationUtil.logError("Support_TaskQueue", "Task failed", e);
            }
        });
    }
}
