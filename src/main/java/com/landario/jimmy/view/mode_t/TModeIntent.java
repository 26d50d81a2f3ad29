/*
 * Holds the broadcast action and extra-key strings for T-mode page navigation and device commands.
 */
package com.landario.jimmy.view.mode_t;

import android.content.IntentFilter;

public class TModeIntent {

    /** Action */
    public static final String ACTION_ADD_PAGE = "tmode.add.page";
    public static final String ACTION_PREVIOUS_PAGE = "tmode.previous.page";
    public static final String ACTION_JIMMY_CHANGE_MODE = "tmode.jimmy.change.mode";
    public static final String ACTION_JIMMY_TARE_WEIGHT = "tmode.jimmy.tare.weight";
    public static final String ACTION_JIMMY_RESET_TIME = "tmode.jimmy.start.count";

    /** Key */
    public static final String KEY_PAGE_INDEX = "tmode.page.index";
    public static final String KEY_JIMMY_MODE = "tmode.jimmy.mode";


    /**
     * Registers all five actions, so a single receiver built with this filter gets every T-mode
     * broadcast.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_ADD_PAGE);
        intentFilter.addAction(ACTION_PREVIOUS_PAGE);
        intentFilter.addAction(ACTION_JIMMY_CHANGE_MODE);
        intentFilter.addAction(ACTION_JIMMY_TARE_WEIGHT);
        intentFilter.addAction(ACTION_JIMMY_RESET_TIME);
        return intentFilter;
    }
}
