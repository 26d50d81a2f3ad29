/*
 * Wraps the comp_dialog_ios_number_input layout as a dialog with a title, one text field and
 * confirm/cancel buttons, all wired once in the constructor. Confirm passes the field's text to
 * OnButtonClickListener.onConfirm, and cancel calls onCancel. Neither closes the dialog, so the
 * listener decides when to dismiss. setOnClickListener must be called before the user can press a
 * button, since both handlers call the listener directly.
 */
package com.landario.jimmy.comp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landario.jimmy.R;

public class IOSNumberInputDialog {
  private Dialog m_dialog = null;
  private Context m_ctx = null;
  private boolean m_bEmptyAllow = false;
  private OnButtonClickListener m_btnClickListener;
  private TextView m_btnCancel;
  private TextView m_btnConfirm;
  private EditText m_edInputer;

  public IOSNumberInputDialog(final Context context) {
    m_ctx = context;
    m_dialog = new Dialog(context);
    m_dialog.setContentView(R.layout.comp_dialog_ios_number_input);
    m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Not cancelable by default; setCancelable can change this after construction.
    m_dialog.setCancelable(false);

    m_btnConfirm = (TextView)m_dialog.findViewById(R.id.comp_dialog_ios_input_name_dialog_confirm);
    m_btnCancel = (TextView)m_dialog.findViewById(R.id.comp_dialog_ios_input_device_name_dialog_cancel);
    m_edInputer = (EditText)m_dialog.findViewById(R.id.comp_dialog_ios_number_input_dialog_text);

    m_btnConfirm.setOnClickListener((v) -> {
      // While m_bEmptyAllow is false, an empty field shows a toast and onConfirm is not called.
      if (!m_bEmptyAllow && m_edInputer.getText().toString().isEmpty()) {
        Toast.makeText(context, "Input is empty.", Toast.LENGTH_SHORT).show();
        return;
      }
      // The text is passed on as a String, and any parsing into a number is left to the listener.
      m_btnClickListener.onConfirm(m_edInputer.getText().toString());
    });

    m_btnCancel.setOnClickListener((v) -> {
      m_btnClickListener.onCancel();
    });
  }

  /**
   * ===========================================================================================================================
   * public method
   * ===========================================================================================================================
   * */
  public void setTitle(String msg) {
    ((TextView)m_dialog.findViewById(R.id.comp_dialog_ios_number_input_dialog_title)).setText(msg);
  }

  /**
   * Writes to the same view as m_edInputer, so setNumber(42) puts "42" in the field, and a confirm
   * without edits returns "42".
   */
  public void setNumber(int number) {
    ((TextView)m_dialog.findViewById(R.id.comp_dialog_ios_number_input_dialog_text)).setText(number + "");
  }

  public void setOnClickListener(OnButtonClickListener btnClickListener) {
    m_btnClickListener = btnClickListener;
  }

  public void show() {
    m_dialog.show();
  }

  public void setCancelable(boolean cancelable) {
    m_dialog.setCancelable(cancelable);
  }

  public void dismiss() {
    if (m_dialog != null && m_dialog.isShowing())
      m_dialog.dismiss();
  }

  public Dialog getInstance() {
    return m_dialog;
  }

  public boolean isShowing() {
    return m_dialog.isShowing();
  }

  /**
   * ===========================================================================================================================
   * Interface / Listener
   * ===========================================================================================================================
   * */
  public interface OnButtonClickListener {
    void onConfirm(String msg);

    void onCancel();
  }
}
