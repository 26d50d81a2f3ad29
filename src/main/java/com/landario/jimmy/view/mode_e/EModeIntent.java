/*
 * Defines the action strings and the extra key that the E mode screens use for local broadcasts.
 * It also builds one filter that matches all five actions, so a single receiver can handle page
 * moves, mode changes, taring and time resets.
 */
package com.landario.jimmy.view.mode_e;

import android.content.IntentFilter;

public class EModeIntent
{
    public static final String ACTION_ADD_PAGE = "emode.add.page";
    public static final String ACTION_PREVIOUS_PAGE = "emode.previous.page";

    /**
     * Extra holding the int value of a PagesEMode page, as EModePageChanger.addPage puts it.
     */
    public static final String KEY_PAGE_INDEX = "emode.page.index";

    public static final String ACTION_JIMMY_CHANGE_MODE = "emode.jimmy.change.mode";
    public static final String KEY_JIMMY_MODE = "emode.jimmy.mode";

    public static final String ACTION_JIMMY_TARE_WEIGHT = "emode.jimmy.tare.weight";

    public static final String ACTION_JIMMY_RESET_TIME = "emode.jimmy.start.count";

    public static IntentFilter getIntentFilter()
    {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(ACTION_ADD_PAGE);
        iFilter.addAction(ACTION_PREVIOUS_PAGE);                        //前一頁
        iFilter.addAction(ACTION_JIMMY_CHANGE_MODE);                    //改變模式
        iFilter.addAction(ACTION_JIMMY_TARE_WEIGHT);                    //歸零
        iFilter.addAction(ACTION_JIMMY_RESET_TIME);                     //執行時間歸零
        return iFilter;
    }
}
