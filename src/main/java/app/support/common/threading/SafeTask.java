package app.support.common.threading;

/** A unit of work run by a TaskScheduler; an exception it throws is logged, not spread. */
public abstract class SafeTask {
    public abstract void run();
}
