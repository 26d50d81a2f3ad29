/*
 * Shows a non-cancelable dialog whose number picker is labelled "1 : 1" to "1 : 18" and starts at
 * the preset value truncated to an int. The confirm button reads the value back through getResult,
 * passes it to the listener stored by show(listener), and then dismisses. The close area only
 * dismisses. The listener field is shared between show(listener) and the confirm handler, so a
 * caller gets the value only when that overload opened the dialog.
 */
package com.landario.jimmy.comp.view.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.shawnlin.numberpicker.NumberPicker;

import tw.valsavo.lib.log.OrangeLogger;

public class DialogWaterRatioPicker {

    public interface OnConfirmFlowRateListener {
        public void onConfirm(int nFlowRate);
    }

    private NumberPicker numberPicker;
    private TextView titleTextView;
    private Activity m_act;
    private Dialog m_dialog;
    private LinearLayout m_llvPickerLayout;
    private OnConfirmFlowRateListener m_onConfirmFlowRateListener;
    private LinearLayout closeLayout;
    /**
     * Number of ratio labels; the loop below writes one label per index, so the label array is
     * exactly this long.
     */
    private static int MAX_RATIO = 18;

    public DialogWaterRatioPicker(Activity act, double presetVolume) {
        m_act = act;
        m_dialog = new Dialog(m_act);

        // 注入取代VIEW
        m_dialog.setContentView(R.layout.dialog_picker_water_ratio);
        // Colour 0 is fully transparent, so only the layout's own background is drawn around the
        // content.
        m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Back presses and outside touches do not close the dialog; only the close area or the
        // confirm button does.
        m_dialog.setCancelable(false);

        m_llvPickerLayout = (LinearLayout) m_dialog.findViewById(R.id.dialog_picker_alert_jimmy_style_picker_llv);
        titleTextView = (TextView) m_dialog.findViewById(R.id.dialog_picker_alert_jimmy_style_sub_title_tv);
        closeLayout = (LinearLayout) m_dialog.findViewById(R.id.dialog_picker_alert_jimmy_style_cancel_btn_llv);

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button m_btnConfirm = (Button) m_dialog.findViewById(R.id.dialog_picker_alert_jimmy_style_set_btn);
        m_btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set only through show(listener); calling plain show() leaves it
                // null and confirming then only dismisses.
                if (m_onConfirmFlowRateListener != null) {
                    m_onConfirmFlowRateListener.onConfirm(getResult());
                }
                dismiss();
            }
        });

        numberPicker = (NumberPicker) m_dialog.findViewById(R.id.comp_pmode_picker_num_picker);
        String values[] = new String[MAX_RATIO];
        // Ratio i goes into slot i - 1, e.g. i = 3 fills slot 2 with "1 : 3".
        for (int i = 1; i <= MAX_RATIO; i++) {
            values[i - 1] = "1 : " + i;
        }
        numberPicker.setDisplayedValues(values);
        // The cast truncates, e.g. a preset of 3.7 selects value 3.
        numberPicker.setValue((int)presetVolume);
    }

    /**
     * Visits the children of the picker layout in order, takes the value of the picker found in
     * each child, joins the values as text and parses them as one int; e.g. one child at 5 gives
     * 5, and two children at 1 and 2 give "12", i.e. 12.
     */
    private int getResult(){
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < m_llvPickerLayout.getChildCount(); i++){
            View pickerItemLayout = m_llvPickerLayout.getChildAt(i);

            NumberPicker numberPicker = (NumberPicker) pickerItemLayout.findViewById(R.id.comp_pmode_picker_num_picker);

            sb.append("" + numberPicker.getValue());
        }

        OrangeLogger.debug("sb: " + sb.toString());
        OrangeLogger.debug("sb.length(): " + sb.length());

        int result = Integer.parseInt(sb.toString());

        OrangeLogger.debug("result: " + result);

        return result;
    }


    /**
     * 設置對話框的標題.
     *
     * @param strTitle 對話框標題
     */

    public void setTitle(String strTitle) {
        titleTextView.setText(strTitle);
    }


    public void show(OnConfirmFlowRateListener listener) {
        m_onConfirmFlowRateListener = listener;
        show();
    }

    public void show() {
        if (m_dialog != null) {
            m_dialog.show();
        }
    }

    public void dismiss() {
        if (m_dialog != null && m_dialog.isShowing()) {
            m_dialog.dismiss();
        }
    }

}
