/*
 * Sends the T-mode page-navigation broadcasts that the filter in TModeIntent matches.
 */
package com.landario.jimmy.view.mode_t;

import android.content.Context;

import com.library.android_common.util.BroadcastUtil;

public class TModePageChanger {

    /**
     * Only builds the helper with the page value attached; the caller must still broadcast it.
     */
    public static BroadcastUtil.BroadcastHelper addPage(PagesTMode pagesTMode) {
        return BroadcastUtil.onBroadcast(TModeIntent.ACTION_ADD_PAGE)
                .putExtra(TModeIntent.KEY_PAGE_INDEX, pagesTMode.value);
    }

    public static void previousPage(Context context) {
        BroadcastUtil.onBroadcast(TModeIntent.ACTION_PREVIOUS_PAGE).broadcast(context);
    }
}
