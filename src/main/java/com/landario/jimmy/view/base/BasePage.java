/*
 * Abstract LinearLayout page for data of type T: subclasses find views from a layout id, render
 * data, handle clicks, and react to connection state and device info updates.
 */
package com.landario.jimmy.view.base;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.landario.jimmy.ble.comp.JimmyInfo;

public abstract class BasePage<T> extends LinearLayout implements View.OnClickListener {

    public BasePage(Context context) {
        super(context);
    }

    public abstract void findView(int layout_id);

    public abstract void updateView(T data);


    public abstract void onConnectionStateUpdate(int state);

    public abstract void onJimmyInfoUpdate(JimmyInfo jimmy);
}
