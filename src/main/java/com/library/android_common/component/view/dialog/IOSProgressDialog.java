/*
 * Wraps a centered, non-cancelable progress dialog with an optional message line. The constructor
 * builds the dialog and looks up the message view once. show(String) first sets or hides that
 * message and then shows the dialog. show skips quietly when there is no window, and dismiss skips
 * when the dialog is not on screen.
 */
package com.library.android_common.component.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.library.android_common.R;

public class IOSProgressDialog {

    private static IOSProgressDialog sm_instance;
    private Dialog m_dialog = null;
    private Context m_ctx = null;
    private TextView m_tvMsg;

    public IOSProgressDialog(Context ctx){
        m_ctx = ctx;

        m_dialog = new Dialog(m_ctx);
        m_dialog.setContentView(R.layout.android_common_dialog_progress_ios_style);
        m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        m_dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        m_dialog.setCancelable(false);
        m_dialog.setCanceledOnTouchOutside(false);

        // The attribute object is edited and then written back with setAttributes so that the 0.2
        // dim, a light shade behind the dialog, takes effect.
        WindowManager.LayoutParams lpWindow = m_dialog.getWindow().getAttributes();
        lpWindow.dimAmount = (float) 0.2;
        m_dialog.getWindow().setAttributes(lpWindow);

        m_tvMsg = m_dialog.findViewById(R.id.dialog_progress_ios_style_msg_tv);
    }

    public void setMessage(String msg){

        // An empty message hides the text line instead of leaving a blank row.
        if(!msg.isEmpty() && m_tvMsg != null){
            m_tvMsg.setVisibility(View.VISIBLE);
            m_tvMsg.setText(msg);
        }else{
            m_tvMsg.setVisibility(View.GONE);
        }
    }

    public void show(String msg){
        setMessage(msg);
        show();
    }

    public void show(){

        if (m_dialog == null || m_dialog.getWindow() == null){
            return;
        }
        try{
            m_dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public void setCancelable(boolean enable){
        m_dialog.setCancelable(enable);
        m_dialog.setCanceledOnTouchOutside(enable);
    }

    public void dismiss() {
        if (m_dialog != null && m_dialog.isShowing()) {
            m_dialog.dismiss();
        }
    }

    public Dialog getInstance(){
        return m_dialog;
    }

    public boolean isShowing(){
        return  m_dialog.isShowing();
    }
}
