/*
 * Builds a non-cancelable two-button alert dialog from a layout resource and reports which button
 * was pressed. Every constructor with arguments, and both setContent overloads, go through init,
 * which makes a new Dialog on each call, so setContent replaces the earlier dialog rather than
 * editing it. The listener is stored only by show, and the button handlers rely on that. An
 * instance made with the no-argument constructor has no dialog until setContent runs.
 */
package com.library.android_common.component.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.library.android_common.R;

public class IOSAlertDialog {

    private final String TEXT_OK = "OK";
    private final String TEXT_CANCEL = "Cancel";

    private Dialog m_dialog;
    private OnClickEvent m_listener;

    public IOSAlertDialog() {};

    public IOSAlertDialog(final Activity act, String title, String msg){
        init(act, title, msg, TEXT_OK,  TEXT_CANCEL);
    }

    public IOSAlertDialog(final Activity act, String title, String msg, String strConfirm, String strCancel){
        init(act, title, msg, strConfirm,  strCancel);
    }

    public IOSAlertDialog(Context ctx, String title, String msg) {
        init(ctx, title, msg, TEXT_OK,  TEXT_CANCEL);
    }

    private void init(final Context ctx, String title, String msg, String strConfirm, String strCancel) {
        m_dialog = new Dialog(ctx);
        m_dialog.setContentView(R.layout.android_common_custom_alert_dialog);
        m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key and outside touches cannot close it, so the two buttons are the only way
        // out.
        m_dialog.setCancelable(false);

        TextView tvTitle = m_dialog.findViewById(R.id.comp_alert_dialog_title);
        tvTitle.setText(title);

        TextView tvMsg = m_dialog.findViewById(R.id.comp_alert_dialog_msg);
        tvMsg.setText(msg);

        Button btnConfirm = m_dialog.findViewById(R.id.android_common_comp_alert_dialog_confirm);
        Button btnCancel  = m_dialog.findViewById(R.id.android_common_comp_alert_dialog_cancel);

        btnConfirm.setText(strConfirm);
        btnCancel.setText(strCancel);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm calls the listener before dismissing, while cancel below dismisses first
                // and then calls it.
                m_listener.confirm();
                m_dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_dialog.dismiss();
                m_listener.cancel();
            }
        });

    }


    public void setContent(final Activity act, String title, String msg){
        init(act, title, msg, TEXT_OK, TEXT_CANCEL);
    }

    public void setContent(final Activity act, String title, String msg, String strConfirm, String strCancel){
        init(act, title, msg, strConfirm, strCancel);
    }

    /**
     * Stores the listener that both button handlers call, then shows the dialog most recently
     * built by init.
     */
    public void show(OnClickEvent listener){
        m_listener = listener;
        m_dialog.show();
    }

    public void dismiss(){
        m_dialog.dismiss();
    }

    public Dialog getInstance(){
        return  m_dialog;
    }

    //===================================
    public interface OnClickEvent {
        void confirm();
        void cancel();
    }
}
