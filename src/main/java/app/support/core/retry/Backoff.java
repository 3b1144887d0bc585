package app.support.core.retry;

/** Delay between polls: starts at initialValue and doubles per attempt, up to maxValue. */
public class Backoff {
    public final long initialValue;
    public final long maxValue;
    public long currentValue;
    public int attempts;

    public Backoff(long initialValue, long maxValue) {
        this.initialValue = initialValue;
        this.maxValue = maxValue;
        this.currentValue = initialValue;
    }

    /** The delay before the next poll; the one after is doubled. */
    public long next() {
        long delay = currentValue;
        attempts++;
        currentValue = Math.min(maxValue, currentValue * 2);
        return delay;
    }
}
