/*
 * Shows a list of strings on a wheel picker inside a full-width popup anchored to the bottom of a
 * parent view, with OK and Cancel buttons. The wheel's index range 0..size-1 is labelled with the
 * items, so the chosen index is also the item's position in the list. show stores the listener and
 * dims the activity, and each button restores normal alpha before reporting to the listener, while
 * closing the popup is left to the caller. The class acts as its own click listener and dispatches
 * by view id.
 */
package com.landario.jimmy.comp.view.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.landario.jimmy.R;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.view.AlphaBackground;
import com.library.android_common.component.view.CNumberPicker;

public class TextPicker implements View.OnClickListener
{
    private Lst<String> m_items;
    private CNumberPicker m_picker;

    private OnTextSelectListener m_listener;

    private PopupWindow m_popupView;
    private Activity m_activity;

    private View m_parentView;

    public TextPicker(Activity activity, View parentView, String... items) {
        this(activity, parentView, Lst.of(items));
    }

    public TextPicker(Activity activity, View parentView, Lst<String> items) {
        this.m_activity = activity;
        this.m_parentView = parentView;
        this.m_items = items;
        View root = LayoutInflater.from(m_activity).inflate(R.layout.dialog_popup_language_picker, null);
        // The popup spans the full width, and its height wraps the content.
        m_popupView = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        m_popupView.setAnimationStyle(R.style.BottomFade);
        // Outside touches do not close the popup unless setOutsideTouchable(true) is called.
        m_popupView.setOutsideTouchable(false);

        // Component
        Button btnConfirm = (Button) root.findViewById(R.id.dialog_popup_picker_confirm_btn);
        Button btnCancel = (Button) root.findViewById(R.id.dialog_popup_language_cancel_btn);
        m_picker = (CNumberPicker) root.findViewById(R.id.dialog_popup_language_picker);

        // Event
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Setting
        btnConfirm.setText(m_activity.getString(R.string.ok));
        btnCancel.setText(m_activity.getString(R.string.cancel));

        // With no items, the picker keeps its default range and no displayed values are set.
        if (m_items.size() <= 0) return;

        // Example: three items give the range 0..2, and value 2 shows the third string.
        m_picker.setMaxValue(m_items.size() - 1);
        m_picker.setMinValue(0);
        m_picker.setValue(0);

        m_picker.setDisplayedValues(m_items.toArray());
    }

    public void show(OnTextSelectListener onTextSelectListener)
    {
        this.m_listener = onTextSelectListener;
        // The activity is dimmed here and restored to normal in onClick by either button.
        AlphaBackground.half(m_activity);
        m_popupView.showAtLocation(m_parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void dismiss() {
        m_popupView.dismiss();
    }

    public void setOutsideTouchable(boolean enable) {
        m_popupView.setOutsideTouchable(enable);
    }

    public void setDefaultValue(int value) {
        // The value should lie within 0..size-1 so that it names an item row.
        m_picker.setValue(value);
    }

    public boolean isShowing() {
        return m_popupView != null && m_popupView.isShowing();
    }

    public interface OnTextSelectListener {
        void onConfirm(String text, int pos);
        void onCancel();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.dialog_popup_picker_confirm_btn: {
                AlphaBackground.normal(m_activity);
                // Both the item text at the picker's index and the index itself are reported.
                m_listener.onConfirm(m_items.optGet(m_picker.getValue()).getOrStrEmpty(), m_picker.getValue());
            } break;

            case R.id.dialog_popup_language_cancel_btn: {
                AlphaBackground.normal(m_activity);
                m_listener.onCancel();
            } break;
        }
    }
}
