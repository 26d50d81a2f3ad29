package com.library.android_common.util;

import android.content.Context;

/**
 * 负责单位的转换
 *
 */
public class DisplayUtil {

    private static Context m_ctx = null;

    /**
     * Must be called before any conversion below, or m_ctx is null and they throw.
     */
    public static void init(Context ctx) {
        m_ctx = ctx;
    }

    /**
     * convert px to its equivalent dp
     * <p/>
     * 将px转换为与之相等的dp
     */
    public static int px2dip(float pxValue) {
        final float scale = m_ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values; with density 2.0,
        // 15 px gives 8 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * convert dp to its equivalent px
     * <p/>
     * 将dp转换为与之相等的px
     */
    public static int dip2px(float dpValue) {
        final float scale = m_ctx.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * convert px to its equivalent sp
     * <p>
     * 将px转换为sp
     */
    public static int px2sp(float pxValue) {
        // scaledDensity includes the user's font size setting, so sp results change with that
        // setting as well as screen density.
        final float fontScale = m_ctx.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * convert sp to its equivalent px
     * <p>
     * 将sp转换为px
     */
    public static int sp2px(float spValue) {
        final float fontScale = m_ctx.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

}
