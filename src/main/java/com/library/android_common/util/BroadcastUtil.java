/*
 * Builds an Intent for one action, adds int extras to it and sends it through
 * LocalBroadcastManager. Each onBroadcast call starts a fresh Intent, and the helper carries it
 * through the chained calls.
 */
package com.library.android_common.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * In-app broadcasts through LocalBroadcastManager, built as
 * {@code BroadcastUtil.onBroadcast(action).putExtra(key, 1).broadcast(ctx)}.
 */
public class BroadcastUtil {

    /**
     * Each call returns a new helper with its own Intent, so extras from an earlier chain do not
     * carry into the next broadcast.
     */
    public static BroadcastHelper onBroadcast(String action) {
        return new BroadcastHelper(action);
    }

    public static class BroadcastHelper {
        private final Intent m_intent;

        private BroadcastHelper(String action) {
            m_intent = new Intent(action);
        }

        public BroadcastHelper putExtra(String key, int value) {
            m_intent.putExtra(key, value);
            // Returning the same helper lets the extras be chained before broadcast(); a repeated
            // key overwrites the earlier value in the Intent.
            return this;
        }

        /**
         * Only receivers registered with LocalBroadcastManager get it.
         */
        public void broadcast(Context ctx) {
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(m_intent);
        }
    }
}
