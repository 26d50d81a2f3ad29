// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

/**
 * Text drawn at the bottom right of the chart's content area.
 */
public class Description extends ComponentBase
{
    private String mText = "Description Label";

    public Description()
    {
        mTextSize = Utils.convertDpToPixel(8f);
    }

    public void setText(String text)
    {
        mText = text;
    }

    public String getText()
    {
        return mText;
    }
}
