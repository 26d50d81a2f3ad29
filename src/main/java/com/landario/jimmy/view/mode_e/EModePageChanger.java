/*
 * Sends the page-navigation broadcasts that EModeIntent's filter matches.
 */
package com.landario.jimmy.view.mode_e;

import android.content.Context;

import com.library.android_common.util.BroadcastUtil;

public class EModePageChanger
{
    /**
     * Returns the helper unsent, with the page's int value under KEY_PAGE_INDEX; the caller must
     * broadcast it, unlike previousPage, which sends at once.
     */
    public static BroadcastUtil.BroadcastHelper addPage(PagesEMode page)
    {
        return BroadcastUtil.onBroadcast(EModeIntent.ACTION_ADD_PAGE)
                .putExtra(EModeIntent.KEY_PAGE_INDEX, page.value);
    }

    public static void previousPage(Context context)
    {
        BroadcastUtil.onBroadcast(EModeIntent.ACTION_PREVIOUS_PAGE)
                .broadcast(context);
    }
}
