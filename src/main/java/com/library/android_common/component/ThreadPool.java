package com.library.android_common.component;

import com.library.android_common.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks on one shared pool of background threads; execute() returns at once. The action
 * label names the thread and the log line of the next task handed in.
 */
public class ThreadPool {
    /**
     * A cached pool reuses idle threads and adds new ones without bound while all are busy; idle
     * threads end after a minute.
     */
    private static final ExecutorService sm_executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            // Pool threads must not keep the process alive on their own.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Per instance, while the pool is shared by every instance.
     */
    private String m_sAction = "";

    public ThreadPool() {
    }

    public void setAction(String action) {
        m_sAction = action;
    }

    /**
     * The label is read now, so a later setAction only applies to later tasks.
     */
    public void execute(final Runnable runnable) {
        final String action = m_sAction;
        sm_executor.execute(new Runnable() {
            @Override
            public void run() {
                // The name stays on the pooled thread after the task, until the next task renames
                // it.
                Thread.currentThread().setName(ThreadPool.class.getSimpleName() + " " + action);
                LogUtil.d(ThreadPool.class, "execute " + action);
                runnable.run();
            }
        });
    }
}
