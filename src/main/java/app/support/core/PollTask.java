package app.support.core;

import app.support.common.threading.SafeTask;
import app.support.events.registry.ListenerRegistry;

/**
 * A conversation poll. A new task starts a new chain of polls (ending the earlier chain): while a
 * support screen is in front, the next poll of the chain runs after the backoff delay.
 */
public class PollTask extends SafeTask {
    private final Poller poller;
    private final Poller.Mode mode;
    private final int chain;

    public PollTask(Poller poller, Poller.Mode mode) {
        this(poller, mode, ++poller.chain);
    }

    private PollTask(Poller poller, Poller.Mode mode, int chain) {
        this.poller = poller;
        this.mode = mode;
        this.chain = chain;
    }

    @Override
    public void run() {
        if (chain != poller.chain) {
            return;
        }
        poller.poll(mode);
        if (ListenerRegistry.getInstance().hasListeners()) {
            long delay = poller.pollState.backoff.next();
            poller.domain.uiHandler.postDelayed(() -> {
                if (chain == poller.chain && ListenerRegistry.getInstance().hasListeners()) {
                    poller.domain.workScheduler.submit(new PollTask(poller, mode, chain)).start();
                }
            }, delay);
        }
    }
}
