package com.landario.jimmy.view.mode_e.page;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.landario.jimmy.view.base.BasePage;

/**
 * 所有page都會繼承此組頁面
 */
public abstract class BaseEModePage<T> extends BasePage<T> {

    /**
     * Subclasses get the toolbar views through decorateToolBar and may override the button
     * handlers below.
     */
    public BaseEModePage(Context context) {
        super(context);
    }

    // override to decorate ToolBar
    abstract public void decorateToolBar(ImageView leftImgBtn, TextView tvToolBarTitle, TextView pageTitle, TextView rightBtn);

    // override to deal ToolBar LeftButton Click
    public void onToolBarLeftButtonClicked() {
        // Default does nothing, so a page without a left-button action can skip overriding this.
        ;
    }

    // override to deal ToolBar RightButton Click
    public void onToolBarRightButtonClicked() {
        ;
    }
}
