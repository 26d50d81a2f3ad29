/*
 * Shows a centered progress dialog from dialog_progress_ios_style with a lightly dimmed background
 * and an optional message line. The constructor builds the whole dialog once. show(message)
 * updates the message through setMessage before displaying, and dismiss can be called whether or
 * not the dialog is showing.
 */
package com.landario.jimmy.comp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.landario.jimmy.R;

public class IOSProgressDialog {
  private Dialog m_dialog = null;
  private Context m_ctx = null;
  private ImageView m_imgIcon;
  private TextView m_tvMsg;

  public IOSProgressDialog(Context context) {
    m_ctx = context;
    m_dialog = new Dialog(m_ctx);
    m_dialog.setContentView(R.layout.dialog_progress_ios_style);
    m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Gravity is written on the live attributes object, and setAttributes below applies it
    // together with the dim amount.
    m_dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
    WindowManager.LayoutParams params = m_dialog.getWindow().getAttributes();
    // dimAmount runs from 0 (no dimming) to 1 (fully dark), so 0.2 darkens the screen behind
    // lightly.
    params.dimAmount = (float)0.2;
    m_dialog.getWindow().setAttributes(params);
    m_tvMsg = (TextView)m_dialog.findViewById(R.id.dialog_progress_ios_style_msg_tv);
  }

  public void setMessage(String strMessage) {
    // An empty message hides the text line instead of showing a blank row.
    if (strMessage.isEmpty() || m_tvMsg == null) {
      m_tvMsg.setVisibility(View.GONE);
    } else {
      m_tvMsg.setVisibility(View.VISIBLE);
      m_tvMsg.setText(strMessage);
    }
  }

  public void show(String strMessage) {
    setMessage(strMessage);
    show();
  }

  public void show() {
    if (m_dialog != null) {
      m_dialog.show();
    }
  }

  public void setCancelable(boolean enable) {
    m_dialog.setCancelable(enable);
  }

  /**
   * Exceptions raised while dismissing are logged rather than thrown, so a late dismiss does not
   * crash the caller.
   */
  public void dismiss() {
    try {
      if (m_dialog != null && m_dialog.isShowing()) {
        m_dialog.dismiss();
      }
    } catch (IllegalArgumentException e) {
      Log.e(IOSProgressDialog.class.getSimpleName(), e.getMessage());
    } catch (Exception e) {
      Log.e(IOSProgressDialog.class.getSimpleName(), e.getMessage());
    }
  }

  public Dialog getInstance() {
    return m_dialog;
  }

  /**
   * ===================================================================================================================
   * Public Method
   * ===================================================================================================================
   * */
  public boolean isShowing() {
    return m_dialog.isShowing();
  }
}
