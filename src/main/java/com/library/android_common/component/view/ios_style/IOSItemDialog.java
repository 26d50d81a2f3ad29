/*
 * Builds a dialog whose content is a vertical list of text buttons, with an optional title row,
 * drawn in code rather than from a layout. init adds the views to one IOSLinearLayout in order:
 * the title and a divider if there is a title, then each button followed by a divider except after
 * the last. Each button's id is its index in btnNames, and the click handler passes that id as the
 * position to the listener stored by show. setCancelable returns the same instance, so it can be
 * chained before show.
 */
package com.library.android_common.component.view.ios_style;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.lst.Lst;

import java.util.ArrayList;

public class IOSItemDialog {

    private IOSItemDialog m_self;
    private Dialog m_dialog;
    private OnItemClicklistener m_itemClicklistener;

    /**
     * Sizes marked sp are text sizes passed to setTextSize. The heights below are passed straight
     * to LayoutParams, so they are in pixels.
     */
    private final int TEXTVIEW_TEXT_SIZE   = 12; // sp
    private final int TEXTVIEW_HEIGHT      = 150;
    private final int BUTTON_HEIGHT        = 180;
    private final int BUTTON_TEXT_SIZE     = 16; // sp
    private final int DIVIDER_HEIGHT       = 1;
    private final String DIVIDER_COLOR_CODE = "#cdcdcd";

    public IOSItemDialog(final Context ctx, String title, final ArrayList<String> btnNames) {
        init(ctx, title, btnNames);
    }
    public IOSItemDialog(final Context ctx, final ArrayList<String> btnNames) {
        // An empty title makes init skip the title row and its divider.
        init(ctx, "", btnNames);
    }

    private void init(final Context ctx, String title, final ArrayList<String> btnNames) {

        m_self = this;
        m_dialog = new Dialog(ctx);

        // Only the length of this array is used: its entries stay null, and the loop body ignores
        // e, makes its own Button and reads the label by index.
        Button[] btns = new Button[btnNames.size()];

        //배경
        final IOSLinearLayout iosllview = new IOSLinearLayout(ctx);
        iosllview.setOrientation(LinearLayout.VERTICAL);
        iosllview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iosllview.setGravity(4);
        m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        m_dialog.addContentView(iosllview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 타이틀 설정

        if (!Opt.of(title).getOr("").isEmpty()) {

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TEXTVIEW_HEIGHT);
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            TextView tv = new TextView(ctx);
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.CENTER);
            tv.setText(title);
            tv.setTextSize(TEXTVIEW_TEXT_SIZE);
            iosllview.addView(tv);

            iosllview.addView(divider(ctx));
        }

        //버튼 설정
        Lst.of(btns).forEach(new Lst.IConsumer<Button>() {
            @Override
            public void runEach(int index, Button e) {


                // 버튼 설정
                Button btn = new Button(ctx);
                btn.setBackgroundColor(Color.TRANSPARENT);
                btn.setLayoutParams(itemParams());
                btn.setText(btnNames.get(index));
                btn.setTextSize(BUTTON_TEXT_SIZE);
                btn.setTextColor(Color.parseColor(IOSTheme.Color.TEXT_BLUE.code()));
                // The id doubles as the item position: for names ["A","B","C"], tapping "B" calls
                // onItemClick(1, view).
                btn.setId(index);
                iosllview.addView(btn);

                // Dividers go only between buttons, so three names give two dividers and none
                // under the last button.
                if(index != btnNames.size() -1){
                    iosllview.addView(divider(ctx));
                }

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        m_itemClicklistener.onItemClick(view.getId(), view);
                    }
                });
            }
        });
    }

    private LinearLayout.LayoutParams itemParams(){
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BUTTON_HEIGHT);
    }

    private View divider(final Context ctx){
        View devider = new View(ctx);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DIVIDER_HEIGHT);
        devider.setLayoutParams(layoutParams);
        devider.setBackgroundColor(Color.parseColor((DIVIDER_COLOR_CODE)));
        return devider;
    }

    /**
     * The listener is stored here, and the click handler reads it when a button is tapped.
     */
    public void show(OnItemClicklistener itemClicklistener){
        m_itemClicklistener = itemClicklistener;
        m_dialog.show();
    }

    public void dismiss(){
        m_dialog.dismiss();
    }

    public Dialog getInstance(){
        return  m_dialog;
    }

    public IOSItemDialog setCancelable(boolean b){
        m_dialog.setCancelable(b);
        return m_self;
    }

    public interface OnItemClicklistener{
        void onItemClick(int pos, View view);
    }

}
