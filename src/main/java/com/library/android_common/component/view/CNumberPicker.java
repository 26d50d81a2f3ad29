package com.library.android_common.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * NumberPicker that can be declared in a layout; ranges and displayed values are set from code.
 */
public class CNumberPicker extends NumberPicker {

    /**
     * The (Context, AttributeSet) constructor is the one the layout inflater calls.
     */
    public CNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
