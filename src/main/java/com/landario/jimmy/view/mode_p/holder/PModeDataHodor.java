/*
 * Keeps one shared PModeInfo for the P mode screens by wrapping the generic Hodor base as a lazily
 * created singleton; the set, get, mark and sync methods all delegate to the base class's first
 * bundle slot.
 */
package com.landario.jimmy.view.mode_p.holder;

import com.landario.jimmy.comp.comp.Hodor;
import com.landario.jimmy.view.mode_p.data.PModeInfo;

public class PModeDataHodor extends Hodor<PModeInfo> {

    private static PModeDataHodor instance = null;

    public static PModeDataHodor getInstance(){
        if(null == instance){
            instance = new PModeDataHodor();
        }
        return instance;
    }

    /**
     * After release, the next getInstance call builds a fresh holder, so values stored in the old
     * one are no longer reachable through it.
     */
    public static void release(){
        if(null != instance){
            synchronized (instance){
                instance = null;
            }
        }
    }

    public PModeDataHodor() {
        super();
    }

    public void setPModeInfo(PModeInfo pModeInfo) {
        setBundel1(pModeInfo);
    }

    public PModeInfo getPModeInfo() {
        return getBundel1();
    }

    public void markPModeInfoNeedsToSync() {
        markBundle1NeedsToSync();
    }

    public void syncPModeInfo() {
        super.syncBundle1();
    }
}
