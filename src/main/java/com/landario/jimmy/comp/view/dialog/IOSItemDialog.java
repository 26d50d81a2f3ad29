/*
 * Builds a list of tappable item buttons in code rather than from a layout, inside a Dialog,
 * optionally topped by a title row and followed by a separate extra button. The constructor only
 * stores the context, title and names and creates the Dialog. The view tree is built by init on
 * each show, so the button-height and extra-button setters take effect only when called before
 * show. Item buttons report their index to OnItemClicklistener through their view id, while the
 * extra button goes to OnExtraButtonClickListener.
 */
package com.landario.jimmy.comp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.comp.view.ios_style.IOSLinearLayout;
import com.landario.jimmy.comp.view.ios_style.IOSTheme;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.lst.Lst;

import java.util.ArrayList;

public class IOSItemDialog {
  /**
   * These values go straight to setTextSize and LayoutParams, so text sizes are in scaled pixels
   * and heights in pixels.
   */
  private final int TEXT_VIEW_TEXT_SIZE = 16;
  private final int TEXT_VIEW_HEIGHT = 200;
  private final int BUTTON_HEIGHT_SMALL = 120;
  private final int BUTTON_HEIGHT_MEDIUM = 150;
  private final int BUTTON_HEIGHT_LARGE = 200;
  private final int BUTTON_TEXT_SIZE = 14;
  private final int DIVIDER_HEIGHT = 1;
  private final String DIVIDER_COLOR_CODE = "#cdcdcd";

  /**
   * Read by itemParams during init, so a change after show affects only the next show.
   */
  private int m_btnHeight = BUTTON_HEIGHT_SMALL;
  private Dialog m_dialog = null;
  private Context m_ctx = null;
  private String m_title = "";
  private ArrayList<String> m_btnNames = null;
  private OnItemClicklistener m_itemClickListener;
  private OnExtraButtonClickListener m_onExtraBtnListener = null;
  private boolean m_hasExtraButton = false;
  private String m_extraBtnText = "";
  private IOSItemDialog m_self = this;

  public IOSItemDialog(Context ctx, ArrayList<String> btnNames) {
    this(ctx, "", btnNames);
  }

  public IOSItemDialog(Context ctx, String title, ArrayList<String> btnNames) {
    m_ctx = ctx;
    m_title = title;
    m_btnNames = btnNames;
    m_dialog = new Dialog(ctx);
  }

  /**
   * Each call sets a new content view on the same Dialog, replacing the one built by an earlier
   * show().
   */
  private void init(final Context ctx, String title, final ArrayList<String> btnNames) {
    // One slot per name. An empty list creates no buttons and leaves only the title, if any.
    final Button[] btnArray = new Button[btnNames.size()];
    IOSLinearLayout iosllview = new IOSLinearLayout(ctx);
    iosllview.setOrientation(LinearLayout.VERTICAL);
    iosllview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    iosllview.setGravity(4);
    m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    // With an extra button, the item list, a 50-pixel transparent gap and the extra button are
    // stacked in a wrapper layout that becomes the content. Otherwise the item list alone is the
    // content.
    if (m_hasExtraButton) {
      LinearLayout contentll = new LinearLayout(ctx);
      contentll.setBackgroundColor(Color.TRANSPARENT);
      contentll.setOrientation(LinearLayout.VERTICAL);
      contentll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      contentll.setGravity(4);

      //genereate blank space
      View blank = new View(ctx);
      blank.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50));
      blank.setBackgroundColor(Color.TRANSPARENT);

      Button extraBtn = new Button(ctx);
      extraBtn.setBackgroundResource(R.drawable.alertdialog_style);
      extraBtn.setLayoutParams(itemParams());
      extraBtn.setText(m_extraBtnText);
      extraBtn.setTextSize(BUTTON_TEXT_SIZE);
      extraBtn.setTextColor(Color.parseColor(IOSTheme.Color.TEXT_BLUE.code()));
      // Without a listener, the extra button is shown but does nothing when tapped.
      if (m_onExtraBtnListener != null)
        extraBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            m_onExtraBtnListener.onExtraClick();
          }
        });

      contentll.addView(iosllview);
      contentll.addView(blank);
      contentll.addView(extraBtn);
      m_dialog.setContentView(contentll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    } else {
      m_dialog.setContentView(iosllview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    // Only a non-empty title adds a header row of TEXT_VIEW_HEIGHT with a divider under it.
    if (!Opt.of(title).getOr("").isEmpty()) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TEXT_VIEW_HEIGHT);
      params.gravity = Gravity.CENTER;
      TextView titleView = new TextView(ctx);
      titleView.setLayoutParams(params);
      titleView.setGravity(Gravity.CENTER);
      titleView.setText(title);
      titleView.setTextSize(TEXT_VIEW_TEXT_SIZE);
      iosllview.addView(titleView);
      iosllview.addView(divider(ctx));
    }

    // The array starts with null slots, so each Button is created inside the callback and stored
    // at index i; the btn argument is not used.
    Lst.of(btnArray).forEach(new Lst.IConsumer<Button>() {
      @Override
      public void runEach(final int i, Button btn) {
        btnArray[i] = new Button(ctx);
        btnArray[i].setBackgroundColor(Color.TRANSPARENT);
        btnArray[i].setLayoutParams(itemParams());
        btnArray[i].setText(btnNames.get(i));
        btnArray[i].setTextSize(BUTTON_TEXT_SIZE);
        btnArray[i].setTextColor(Color.parseColor(IOSTheme.Color.TEXT_BLUE.code()));
        // The view id is the list index, which the click listener passes back as position; for
        // example, tapping the third name reports 2.
        btnArray[i].setId(i);
        btnArray[i].setHeight(19);
        iosllview.addView(btnArray[i]);
        // Dividers go only between buttons: three names yield two dividers and none after the
        // last.
        if (i != (btnNames.size() - 1))
          iosllview.addView(divider(ctx));
        // The listener field is read at tap time, so show can assign it after init has run.
        btnArray[i].setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            m_itemClickListener.onItemClick(view.getId(), view);
          }
        });
      }
    });
  }

  private LinearLayout.LayoutParams itemParams() {
    return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.m_btnHeight);
  }

  /**
   * A full-width line DIVIDER_HEIGHT pixels tall in DIVIDER_COLOR_CODE.
   */
  private View divider(Context ctx) {
    View v = new View(ctx);
    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DIVIDER_HEIGHT));
    v.setBackgroundColor(Color.parseColor(DIVIDER_COLOR_CODE));
    return v;
  }

  /**
   * ===========================================================================================================================
   * Interface / Listener
   * ===========================================================================================================================
   * */

  public interface OnItemClicklistener {
    void onItemClick(int position, View view);
  }

  public interface OnExtraButtonClickListener {
    void onExtraClick();
  }

  /**
   * Rebuilds the whole view tree on each call, so repeated shows reflect the latest height and
   * extra-button settings.
   */
  public void show(OnItemClicklistener itemClicklistener) {
    init(m_ctx, m_title, m_btnNames);
    m_itemClickListener = itemClicklistener;
    m_dialog.show();
  }

  /**
   * Lets callers show the dialog conditionally without an if at the call site.
   */
  public void showIf(boolean bShow, OnItemClicklistener itemClicklistener) {
    if (bShow)
      this.show(itemClicklistener);
  }

  public void dismiss() {
    if (m_dialog != null && m_dialog.isShowing())
      m_dialog.dismiss();
  }

  /**
   * ===========================================================================================================================
   * public method
   * ===========================================================================================================================
   * */
  public void setButtonHeightMedium() {
    m_btnHeight = BUTTON_HEIGHT_MEDIUM;
  }

  public void setButtonHeightLarge() {
    m_btnHeight = BUTTON_HEIGHT_LARGE;
  }

  public Dialog getInstance() {
    return m_dialog;
  }

  /**
   * Controls cancellation by the back key and by outside taps, and returns this for chaining.
   */
  public IOSItemDialog setCancelable(boolean isCanOutSideCancel) {
    m_dialog.setCancelable(isCanOutSideCancel);
    return m_self;
  }

  /**
   * Sets the window gravity so the dialog sits at the bottom of the screen.
   */
  public void setGravityBottom() {
    if (null == m_dialog) {
      return;
    }
    m_dialog.getWindow().setGravity(Gravity.BOTTOM);
  }

  public void setGravityTop() {
    if (null == m_dialog) {
      return;
    }
    m_dialog.getWindow().setGravity(Gravity.TOP);
  }

  /**
   * Only records the settings. init reads them, so call this before show.
   */
  public void setExtraButton(String text, OnExtraButtonClickListener listener) {
    m_hasExtraButton = true;
    m_extraBtnText = text;
    m_onExtraBtnListener = listener;
  }

}
