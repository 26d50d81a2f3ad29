/*
 * Holds hex color strings and turns a color resource id into its packed color int through the
 * context's resources.
 */
package com.library.android_common.util;

import android.content.Context;

/**
 *
 * 顏色相關 Util
 *
 */
public class ColorUtil {
    public static final String BLACK = "#000000";
    public static final String WHITE = "#FFFFFF";
    /**
     * Eight hex digits, so the leading pair is the alpha.
     */
    public static final String TRANSPARENT = "#00000000"; // Transparent
    public static final String CLOUD_SEARCH_ITEM_BACKGROUND = "#8fa4a8";
    public static final String FORMUL_LIST_COLOR = "#9b9b9b";
    public static final String FORMUL_LIST_BLUE_COLOR = "#93abb1";
    public static final String COLOR_MY_FORMULA_TITLE_COLOR = "#535353";

    public static int valueColor(Context ctx, int id) {
        return ctx.getResources().getColor(id);
    }
}
