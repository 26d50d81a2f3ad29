/*
 * Builds an iOS-styled alert from the comp_dialog_ios_style layout with a title, a message, a
 * confirm button and an optional cancel button. Every constructor and setContent overload goes
 * through init, which creates a fresh Dialog, fills in the texts and wires both buttons to one
 * shared click handler. show stores the OnClickEvent listener and then displays the dialog, so the
 * handler can call it. The no-argument constructor leaves m_dialog null until setContent runs.
 */
package com.landario.jimmy.comp.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landario.jimmy.R;

public class IOSAlertDialog {
  private Dialog m_dialog = null;
  private OnClickEvent m_listener;

  public IOSAlertDialog() {

  }

  public IOSAlertDialog(Context ctx, String title, String msg) {
    init(ctx, title, msg, ctx.getString(R.string.ok), ctx.getString(R.string.cancel));
  }

  public IOSAlertDialog(Activity activity, String title, String msg) {
    init(activity, title, msg, activity.getString(R.string.ok), activity.getString(R.string.cancel));
  }

  public IOSAlertDialog(Activity activity, String title, String msg, String strConfirm) {
    init(activity, title, msg, strConfirm, null);
  }

  public IOSAlertDialog(Activity activity, String title, String msg, String strConfirm, String strCancel) {
    init(activity, title, msg, strConfirm, strCancel);
  }

  private void init(Context activity, String title, String msg, String strConfirm, String strCancel) {
    Button btnOk;
    Button btnNo;
    View vBar;

    // Each init call builds a new Dialog, so setContent after show replaces the dialog that
    // getInstance and dismiss refer to.
    m_dialog = new Dialog(activity);
    m_dialog.setContentView(R.layout.comp_dialog_ios_style);
    // Color value 0 is fully transparent, so the layout draws the only visible background.
    m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    // Neither the back key nor an outside tap closes it.
    m_dialog.setCancelable(false);

    ((TextView) m_dialog.findViewById(R.id.comp_alert_dialog_title)).setText(title);
    ((TextView) m_dialog.findViewById(R.id.comp_alert_dialog_msg)).setText(msg);

    //============================================= Button view =============================================//
    btnOk = (Button)m_dialog.findViewById(R.id.comp_alert_dialog_confirm);
    btnNo = (Button)m_dialog.findViewById(R.id.comp_alert_dialog_cancel);
    vBar = (View)m_dialog.findViewById(R.id.comp_alert_dialog_bar);

    btnOk.setText(strConfirm);
    // A null cancel label, as the four-argument constructor passes, hides the cancel button and
    // its separator bar, so the confirm button stands alone.
    if (strCancel == null) {
      btnNo.setVisibility(View.GONE);
      vBar.setVisibility(View.GONE);
    }
    else {
      btnNo.setText(strCancel);
      btnNo.setVisibility(View.VISIBLE);
      vBar.setVisibility(View.VISIBLE);
    }

    btnOk.setOnClickListener(clickListener);
    btnNo.setOnClickListener(clickListener);
  }

  public void setContent(Activity activity, String title, String msg) {
    init(activity, title, msg, activity.getString(R.string.ok), activity.getString(R.string.cancel));
  }

  public void setContent(Activity activity, String title, String msg, String strConfirm, String strCancel) {
    init(activity, title, msg, strConfirm, strCancel);
  }

  public void show(OnClickEvent listener) {
    m_listener = listener;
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
   * Assigned as a field initializer, so it is already set when a constructor body calls init.
   * Confirm only notifies the listener and leaves the dialog open, so the listener must dismiss
   * it. Cancel dismisses first and then notifies.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int nItemID = v.getId();

      switch (nItemID) {
        case R.id.comp_alert_dialog_confirm:
          m_listener.confirm();
          break;
        case R.id.comp_alert_dialog_cancel:
          m_dialog.dismiss();
          m_listener.cancel();
          break;
      }
    }
  };

}
