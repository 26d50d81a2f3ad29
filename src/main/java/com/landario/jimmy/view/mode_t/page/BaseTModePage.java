/*
 * Abstract base for the pager pages. Each subclass must set up the shared toolbar's left button,
 * subtitle and right button, and it may override the two toolbar click hooks, which do nothing by
 * default.
 */
package com.landario.jimmy.view.mode_t.page;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.landario.jimmy.view.base.BasePage;

public abstract class BaseTModePage<T> extends BasePage<T> {

    public BaseTModePage(Context context) {
        super(context);
    }

    public abstract void decorateToolBar(ImageView leftButton, TextView subTitle, TextView rightButton);

    public void onToolBarLeftButtonClicked() {
    }

    public void onToolBarRightButtonClicked() {
    }
}
