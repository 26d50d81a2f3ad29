/*
 * Shows an iOS-styled confirmation with a message and either a single confirm button or a
 * confirm/cancel pair, chosen by isCancelButtonOn. Constructors and setContent all go through
 * init. It creates a new Dialog from comp_dialog_ios_confirm_dialog, sets the labels, routes all
 * three buttons to one click handler and installs a do-nothing listener. show(listener) replaces
 * that listener before displaying. Plain show() keeps the no-op one, so callbacks are optional.
 */
package com.landario.jimmy.comp.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.enums.MultiMsg;

public class IOSConfirmDialog {
  private Dialog m_dialog = null;
  private OnClickEvent m_listener;

  public IOSConfirmDialog() {

  }

  public IOSConfirmDialog(Context ctx, String msg, boolean isCancelButtonOn) {
    // Default button labels come from MultiMsg rather than from string resources.
    init(ctx, msg, MultiMsg.OK.msg(), MultiMsg.CANCEL.msg(), isCancelButtonOn);
  }

  public IOSConfirmDialog(Activity activity, String msg, boolean isCancelButtonOn) {
    init(activity, msg, MultiMsg.OK.msg(), MultiMsg.CANCEL.msg(), isCancelButtonOn);
  }

  public IOSConfirmDialog(Activity activity, String msg, String strConfirm, String strCancel, boolean isCancelButtonOn) {
    init(activity, msg, strConfirm, strCancel, isCancelButtonOn);
  }

  private void init(Context activity, String msg, String strConfirm, String strCancel, boolean isCancelButtonOn) {
    Button btnOk;
    Button btnNo;
    Button btnSingle;
    LinearLayout llButtonView;

    // Because init builds a new Dialog and resets m_listener, calling setContent discards both the
    // earlier dialog reference and any listener passed to show.
    m_dialog = new Dialog(activity);
    m_dialog.setContentView(R.layout.comp_dialog_ios_confirm_dialog);
    m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    m_dialog.setCancelable(false);

    ((TextView) m_dialog.findViewById(R.id.comp_alert_confirm_dialog_msg)).setText(msg);

    //============================================= Button view =============================================//
    btnOk = (Button)m_dialog.findViewById(R.id.comp_alert_confirm_dialog_confirm);
    btnNo = (Button)m_dialog.findViewById(R.id.comp_alert_confirm_dialog_cancel);
    btnSingle = (Button)m_dialog.findViewById(R.id.comp_alert_confirm_dialog_confirm_single);
    llButtonView = (LinearLayout)m_dialog.findViewById(R.id.comp_alert_confirm_dialog_btn_llv);

    // The cancel label is set even in single-button mode, where its row is hidden.
    btnOk.setText(strConfirm);
    btnNo.setText(strCancel);

    btnOk.setOnClickListener(clickListener);
    btnNo.setOnClickListener(clickListener);
    btnSingle.setOnClickListener(clickListener);

    // True shows the two-button row and hides the single button, and false does the opposite, so
    // exactly one confirm control is visible.
    if (isCancelButtonOn) {
      btnSingle.setVisibility(View.GONE);
      llButtonView.setVisibility(View.VISIBLE);
    } else {
      btnSingle.setVisibility(View.VISIBLE);
      llButtonView.setVisibility(View.GONE);
    }

    // Lets show() be used without a listener, since the click handler calls m_listener without a
    // null check.
    m_listener = new OnClickEvent() {
      @Override
      public void confirm() {
      }

      @Override
      public void cancel() {
      }
    };
  }

  public void setContent(Activity activity, String msg, boolean isCancelButtonOn) {
    init(activity, msg, MultiMsg.OK.msg(), MultiMsg.CANCEL.msg(), isCancelButtonOn);
  }

  public void setContent(Activity activity, String msg, String strConfirm, String strCancel, boolean isCancelButtonOn) {
    init(activity, msg, strConfirm, strCancel, isCancelButtonOn);
  }

  public void show(OnClickEvent listener) {
    m_listener = listener;
    show();
  }

  public void show() {
    m_dialog.show();
  }

  public void dismiss() {
    if (m_dialog != null && m_dialog.isShowing())
      m_dialog.dismiss();
  }

  public Dialog getInstance() {
    return m_dialog;
  }

  /**
   * ===================================================================================================================
   * Interface / Listener
   * ===================================================================================================================
   * */
  public interface OnClickEvent {
    void confirm();

    void cancel();
  }

  /**
   * Both confirm buttons share one case. Every path dismisses the dialog before notifying, so the
   * listener sees it already closed.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int nItemID = v.getId();

      switch (nItemID) {
        case R.id.comp_alert_confirm_dialog_confirm:
        case R.id.comp_alert_confirm_dialog_confirm_single:
          m_dialog.dismiss();
          m_listener.confirm();
          break;
        case R.id.comp_alert_confirm_dialog_cancel:
          m_dialog.dismiss();
          m_listener.cancel();
          break;
      }
    }
  };

}
