/*
 * Hides the soft keyboard through the input method service, either on demand or through click and
 * scroll listeners attached to an activity's views by id. setCancelOnScroll keeps the last scroll
 * listener it set in a static field shared by every call, and that field decides whether a later
 * disabling call removes the ScrollView's listener.
 */
package tw.valsavo.lib.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import tw.valsavo.lib.log.OrangeLogger;

public class KeyboardUtil {
    /**
     * Set only when scroll closing is enabled and reset to null when it is disabled; one field
     * serves every activity.
     */
    static View.OnScrollChangeListener scrollChangeListener;
    
    static public void hideKeyboard( Activity activity ){
        //隐藏虚拟键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The focused view supplies the window token; with nothing focused, a new unattached view
        // is used so there is still a view to ask for a token.
        View v = activity.getCurrentFocus();
        if ( v == null ) {
            v = new View(activity);
        }
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    static public void setCancelOnScroll( final AppCompatActivity activity,
                                          boolean enableScrollClose, boolean enableClickClose,
                                          int layout_linear_id,
                                          int layout_scrollview_id){

        //关闭虚拟键盘
        LinearLayout layout_linear = activity.findViewById(layout_linear_id);
        // A missing layout is logged and only this half is skipped; the ScrollView part below
        // still runs.
        if( layout_linear == null ){
            OrangeLogger.errorModule("setCancelOnScroll, layout_linear not found.");
        } else {
            if( enableClickClose ){
                layout_linear.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        OrangeLogger.debugApi("lower keyboard , on click linearlayout");

                        //隐藏虚拟键盘
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                });
            }
            else {
                // Passing null removes whatever click listener the layout had, including one set
                // earlier by this method.
                layout_linear.setOnClickListener( null );
            }
        }

        // The id must name a ScrollView, or this cast throws ClassCastException.
        ScrollView scrollview_container = (ScrollView) activity.findViewById(layout_scrollview_id);
        if( scrollview_container == null ){
            OrangeLogger.errorModule("setCancelOnScroll, scrollview_container not found.");
        } else {

            if( enableScrollClose ){
                scrollview_container.setOnScrollChangeListener( scrollChangeListener = new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View view, int i, int i1, int i2, int i3) {

                        //隐藏虚拟键盘
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                });
            } else if ( scrollChangeListener != null ) {
                // Removal happens only when this class recorded a listener, so a listener set by
                // other code is left alone while the field is null.
                scrollview_container.setOnScrollChangeListener(null);
                scrollChangeListener = null;
            }

        }
    }
}
