/*
 * Keeps one EModeInfo reachable by every page through a lazily created shared holder that passes
 * it through the inherited first bundle slot of Hodor. After release, the next getInstance builds
 * a fresh, empty holder.
 */
package com.landario.jimmy.view.mode_e.holder;

import com.landario.jimmy.comp.comp.Hodor;
import com.landario.jimmy.view.mode_e.data.EModeInfo;

public class EModeDataHodor extends Hodor<EModeInfo> {
    private static EModeDataHodor instance;

    public EModeDataHodor() {
    }

    public static EModeDataHodor getInstance() {
        if (instance == null) instance = new EModeDataHodor();
        return instance;
    }

    public static void release() {
        if (instance != null) {
            synchronized (instance) {
                instance = null;
            }
        }
    }


    public void setEModeInfo(EModeInfo info) {
        setBundel1(info);
    }

    public EModeInfo getEModeInfo() {
        return getBundel1();
    }

    public void markEModeInfoNeedsToSync() {
        markBundle1NeedsToSync();
    }

    public void syncEModeInfo() {
        super.syncBundle1();
    }

}
