/*
 * Keeps one lazily created holder for the whole process, which stores a TModeInfo in the first
 * bundle slot of Hodor. It exposes set, get, mark-for-sync and sync calls on that slot. Pages read
 * the shared info through getInstance().getTModeInfo().
 */
package com.landario.jimmy.view.mode_t.holder;

import com.landario.jimmy.comp.comp.Hodor;
import com.landario.jimmy.view.mode_t.data.TModeInfo;

public class TModeDataHodor extends Hodor<TModeInfo> {


    private static TModeDataHodor instance;

    public static TModeDataHodor getInstance() {
        if (instance == null) {
            instance = new TModeDataHodor();
        }

        return instance;
    }

    /**
     * Drops the stored holder, so the next getInstance call builds a new one.
     */
    public static void release() {
        if (instance != null) {
            synchronized (instance) {
                instance = null;
            }
        }
    }

    public void setTModeInfo(TModeInfo data) {
        super.setBundel1(data);
    }

    public TModeInfo getTModeInfo() {
        return super.getBundel1();
    }

    public void markTModeInfoNeedsToSync() {
        super.markBundle1NeedsToSync();
    }

    public void syncTModeInfo() {
        super.syncBundle1();
    }
}
