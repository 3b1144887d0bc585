package com.soltator.android;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Registered with surefire. After each test it waits, up to a minute, until no other thread runs the
 * program's own code (band loaders, job consumers, loads on a thread of their own). Each test starts
 * a new application that opens the database again, and work left from the test before would meet
 * it halfway: DatabaseHelper's static database is replaced under it, and its synchronized getters
 * wait for the reopening.
 */
public class BackgroundWorkListener extends RunListener {
    private final Map<String, Boolean> ownClasses = new HashMap<>();
    private final Set<Thread> givenUp = new HashSet<>();

    @Override
    public void testFinished(Description description) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        Map<Thread, StackTraceElement[]> busy;
        while (!(busy = busyThreads()).isEmpty()) {
            if (System.currentTimeMillis() > end) {
                for (Map.Entry<Thread, StackTraceElement[]> thread : busy.entrySet()) {
                    System.err.println("Still busy after " + description + ": " + thread.getKey());
                    for (StackTraceElement frame : thread.getValue()) System.err.println("\tat " + frame);
                    givenUp.add(thread.getKey());
                }
                return;
            }
            Thread.sleep(50);
        }
    }

    private Map<Thread, StackTraceElement[]> busyThreads() {
        Map<Thread, StackTraceElement[]> busy = new HashMap<>();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (entry.getKey() == Thread.currentThread() || givenUp.contains(entry.getKey())) continue;
            for (StackTraceElement frame : entry.getValue()) {
                if (isOwn(frame.getClassName())) {
                    busy.put(entry.getKey(), entry.getValue());
                    break;
                }
            }
        }
        return busy;
    }

    /** The program's classes, and its stand-ins, are the ones with a source in src/main/java or stubs. */
    private boolean isOwn(String className) {
        return ownClasses.computeIfAbsent(className, name -> {
            String source = name.replaceAll("\\$.*", "").replace('.', '/') + ".java";
            return new File("src/main/java", source).exists() || new File("stubs", source).exists();
        });
    }
}
