/*
 * Holds one B1 value for subclasses plus a one-shot flag: markBundle1NeedsToSync sets it, and
 * syncBundle1 returns true once, then clears it.
 */
package com.landario.jimmy.comp.comp;

public abstract class Hodor<B1> {
    protected B1 getBundel1() {
        return bundel1;
    }

    protected void setBundel1(B1 bundel1) {
        this.bundel1 = bundel1;
    }

    private B1 bundel1;
    private boolean syncBundle1 = false;

    public boolean syncBundle1(){
        boolean r = false;
        if(syncBundle1){
            r = true;
            syncBundle1 = false;
        }
        return r;
    }

    public void markBundle1NeedsToSync(){
        syncBundle1 = true;
    }

}
