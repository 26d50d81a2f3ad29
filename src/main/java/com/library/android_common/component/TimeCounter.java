package com.library.android_common.component;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Count-down timer whose callbacks always run on the main looper, whichever thread starts it.
 * onTick(millisLeft) fires at once and then every interval; onFinish() fires when the time is up.
 * Setting a new listener replaces the running count; cancel() stops it without onFinish().
 */
public class TimeCounter {
    private static final long DEFAULT_INTERVAL_MILLIS = 1000L;

    private final Handler m_handler = new Handler(Looper.getMainLooper());

    private OnCountingListener m_listener;
    private long m_intervalMillis = DEFAULT_INTERVAL_MILLIS;
    /**
     * elapsedRealtime at which the running count ends.
     */
    private long m_stopTimeInFuture = 0L;
    /**
     * Time left when paused; start() resumes from it.
     */
    private long m_pausedMillisLeft = 0L;
    private boolean m_bCounting = false;
    private boolean m_bPaused = false;
    /**
     * The tick posted for the running count; a tick that is no longer this one does nothing, so
     * a cancelled, paused or replaced count never calls back.
     */
    private Runnable m_tick = null;

    public TimeCounter() {
    }

    /**
     * Ticks once a second.
     */
    public void setOnCountingListener(long totalMillis, OnCountingListener listener) {
        setOnCountingListener(DEFAULT_INTERVAL_MILLIS, totalMillis, listener);
    }

    public synchronized void setOnCountingListener(long intervalMillis, long totalMillis, OnCountingListener listener) {
        // Cancelling first removes the old tick, so the old listener gets no more callbacks.
        cancel();
        m_intervalMillis = intervalMillis;
        m_listener = listener;
        m_bCounting = true;
        begin(totalMillis);
    }

    public synchronized void cancel() {
        if (m_tick != null) {
            m_handler.removeCallbacks(m_tick);
            m_tick = null;
        }
        m_bCounting = false;
        m_bPaused = false;
    }

    /**
     * Stops ticking but keeps the time left; does nothing when not counting or already paused.
     */
    public synchronized void pause() {
        if (!m_bCounting || m_bPaused) {
            return;
        }
        // Clamped at 0, so a pause right at the end resumes straight into onFinish.
        m_pausedMillisLeft = Math.max(0L, m_stopTimeInFuture - SystemClock.elapsedRealtime());
        if (m_tick != null) {
            m_handler.removeCallbacks(m_tick);
            m_tick = null;
        }
        m_bPaused = true;
    }

    /**
     * Resumes a paused count with the same listener; does nothing otherwise.
     */
    public synchronized void start() {
        if (!m_bPaused) {
            return;
        }
        m_bPaused = false;
        // begin posts at once, so onTick fires again as soon as the count resumes.
        begin(m_pausedMillisLeft);
    }

    /**
     * True from the start of a count until it finishes or is cancelled, paused time included.
     */
    public synchronized boolean isCounting() {
        return m_bCounting;
    }

    /**
     * Lengthens the running (or paused) count by the given milliseconds.
     */
    public synchronized void addTime(long millis) {
        if (m_bPaused) {
            m_pausedMillisLeft += millis;
        } else if (m_bCounting) {
            // Only the end moves; the already scheduled tick keeps its delay.
            m_stopTimeInFuture += millis;
        }
    }

    /**
     * The object that drives the count; cancel() on it stops the count.
     */
    public TimeCounter getTimer() {
        return this;
    }

    private void begin(long millisInFuture) {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
        m_stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        final Runnable tick = new Runnable() {
            @Override
            public void run() {
                onTime(this);
            }
        };
        // A fresh Runnable per begin, so ticks of an older count fail the identity check in
        // onTime.
        m_tick = tick;
        m_handler.post(tick);
    }

    /**
     * Runs on the main looper. The listener is called outside the lock, so it may cancel or
     * restart this counter from inside onTick/onFinish.
     */
    private void onTime(Runnable tick) {
        OnCountingListener listener;
        long millisLeft;
        synchronized (this) {
            // The tick was removed or replaced after it was posted.
            if (tick != m_tick) {
                return;
            }
            listener = m_listener;
            millisLeft = m_stopTimeInFuture - SystemClock.elapsedRealtime();
            // Counting ends before onFinish runs, so isCounting is false inside it and a count
            // started there stands.
            if (millisLeft <= 0) {
                m_tick = null;
                m_bCounting = false;
            }
        }

        if (millisLeft <= 0) {
            listener.onFinish();
            return;
        }

        long lastTickStart = SystemClock.elapsedRealtime();
        listener.onTick(millisLeft);

        synchronized (this) {
            // The listener may have cancelled or restarted the counter inside onTick; then nothing
            // is rescheduled.
            if (tick != m_tick) {
                return;
            }
            long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
            long delay;
            if (millisLeft < m_intervalMillis) {
                // Less than one interval left: wait for the end, no more ticks.
                delay = Math.max(0L, millisLeft - lastTickDuration);
            } else {
                // E.g. interval 1000 ms and onTick took 30 ms: next tick in 970 ms; a 2300 ms
                // onTick gives -1300, raised to 700.
                delay = m_intervalMillis - lastTickDuration;
                // A tick that took longer than the interval skips to the next interval.
                while (delay < 0) {
                    delay += m_intervalMillis;
                }
            }
            m_handler.postDelayed(tick, delay);
        }
    }

    public interface OnCountingListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
