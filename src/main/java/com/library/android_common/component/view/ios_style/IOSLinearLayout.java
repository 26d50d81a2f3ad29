package com.library.android_common.component.view.ios_style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

/**
 * LinearLayout on a white card with rounded corners, the container of the iOS-style dialogs.
 */
public class IOSLinearLayout extends LinearLayout {
    private static final float CORNER_RADIUS_DP = 13f;

    public IOSLinearLayout(Context context) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // The radius is given in dp and set in pixels, e.g. 13 dp × density 2.0 (xhdpi) = 26 px.
        background.setCornerRadius(CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density);
        setBackground(background);
    }
}
