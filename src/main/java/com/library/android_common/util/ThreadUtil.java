/*
 * Thread helpers that start named or listener-driven threads, sleep while swallowing interruption,
 * and log the current thread or list all live threads. The listener variant stores the listener in
 * a static field, and init copies it into a new thread that it starts at once.
 */
package com.library.android_common.util;

import android.os.Looper;

import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.hms.S;

public class ThreadUtil {

    /**
     * priority must lie between Thread.MIN_PRIORITY and Thread.MAX_PRIORITY, or setPriority throws
     * IllegalArgumentException before the thread starts.
     */
    public static void createThread(String tag, int priority, Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setName(tag);
        thread.setPriority(priority);
        thread.start();
    }

    private static OnRunInNewThread sm_listener;
    /**
     * Holds only the most recently started listener thread; each call replaces it.
     */
    private static Thread m_thread;

    private static void init() {
        final OnRunInNewThread listener = sm_listener;
        m_thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener is read from the static field when the thread is created, so a
                // later createThread call does not change the listener this thread uses.
                listener.run();
            }
        });
        m_thread.start();
    }

    /**
     * Synchronized so that the listener stored here is the one init copies, even when two threads
     * call at once.
     */
    public static synchronized void createThread(OnRunInNewThread listener) {
        sm_listener = listener;
        init();
    }

    public interface OnRunInNewThread {
        public void run();
    }

    public static void sleep(S sec) {
        sleep(sec.milliSec());
    }

    /**
     * An InterruptedException is printed and swallowed, so the call returns early and the thread's
     * interrupt flag stays cleared.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void sleepAndLog_d(long millis, String tag) {
        LogUtil.d(ThreadUtil.class, tag);
        sleep(millis);
    }

    public static boolean isMainThread() {
        // A thread without a Looper gets null from myLooper, so it reports false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void println_d() {
        Lst.of(Thread.getAllStackTraces().keySet().toArray()).println_d();
    }

    public static void logCurrThreadInfo() {
        logCurrThreadInfo("");
    }

    public static void logCurrThreadInfo(String hint) {
        Thread t = Thread.currentThread();
        long tid = t.getId();
        String name = t.getName();

        LogUtil.d(ThreadUtil.class, hint + " Thread ID & Name : " + tid + "/" + name);
    }
}
