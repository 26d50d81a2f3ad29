/*
 * Shows a modal dialog with three digit wheels for a flow rate written as two integer digits and
 * one tenths digit, and hands the picked value to a listener. show(double) spreads a default value
 * across the wheels before opening the dialog. The OK button joins the wheels back into a decimal
 * string, parses it, and passes it on only when a listener has been set through
 * setOnNumberPickerListener.
 */
package com.landario.jimmy.comp.view.picker;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import com.landario.jimmy.R;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.lst.IntLst;
import com.library.android_common.component.common.lst.StrLst;
import com.library.android_common.util.DoubleUtil;
import com.library.android_common.util.LogUtil;
import com.shawnlin.numberpicker.NumberPicker;

public class FlowRateDialogPicker {

    public interface OnNumberPickListener {
        void onPick(double value);
    }

    /**
     * The dialog and its views are created once per instance in init, so the same picker can be
     * shown repeatedly.
     */
    private Dialog                  m_dialog;
    private Button                  m_ok;
    private Button                  m_cancel;
    private NumberPicker            m_picker1;
    private NumberPicker            m_picker2;
    private NumberPicker            m_picker3;
    private OnNumberPickListener    m_onNumPickListener = null;

    public FlowRateDialogPicker(final Context ctx) {
        init(ctx);
    }

    private void init(final Context ctx) {
        m_dialog = new Dialog(ctx);
        m_dialog.setContentView(R.layout.comp_dialog_flow_rate_black_theme_picker);
        // Back presses and outside taps do not close the dialog, so closing is left to the cancel
        // button or a call to dismiss().
        m_dialog.setCancelable(false);

        m_ok        = m_dialog.findViewById(R.id.comp_dialog_flow_rate_number_picker_ok);
        m_cancel    = m_dialog.findViewById(R.id.comp_dialog_flow_rate_number_picker_cancel);
        m_picker1   = m_dialog.findViewById(R.id.comp_dialog_flow_rate_number_picker1);
        m_picker2   = m_dialog.findViewById(R.id.comp_dialog_flow_rate_number_picker2);
        m_picker3   = m_dialog.findViewById(R.id.comp_dialog_flow_rate_number_picker3);

        m_ok.setOnClickListener(v -> {
            if (m_onNumPickListener != null) {
                // Wheels one and two are the integer digits and wheel three is the tenths: 1, 2, 5
                // gives "12.5", which parses to 12.5. A leading 0 gives text such as "05.3", which
                // parses to 5.3.
                final String value = m_picker1.getValue() + String.valueOf(m_picker2.getValue()) + "." + m_picker3.getValue();
                m_onNumPickListener.onPick(Opt.of(value).parseToDouble().get());
            }
        });
        m_cancel.setOnClickListener(v -> {
            dismiss();
        });
    }

    public void show(final double defaultVal) {
        // DoubleUtil cuts the default to one decimal, and the result is turned into text and split
        // into single characters. backReSize(4) sizes the list to four characters, and the '.' is
        // then removed. So 12.5 ("12.5") leaves the digits 1, 2, 5 for wheels one to three, with 0
        // as the fallback for any missing position.
        final IntLst tmpLst = IntLst.of(StrLst.of(StrLst
                .of(String.valueOf(DoubleUtil.of(defaultVal).reSizeDecimal(1).doubleValue())
                        .split("")).backReSize(4).remove(".")));
        m_picker1.setValue(tmpLst.optGetOr(0, 0));
        m_picker2.setValue(tmpLst.optGetOr(1, 0));
        m_picker3.setValue(tmpLst.optGetOr(2, 0));

        show();
    }

    public void show() {
        if (m_dialog != null) {
            m_dialog.show();
        }
        else {
            LogUtil.e(FlowRateDialogPicker.class, "show(), FlowRateDialog is on null reference !!");
        }
    }

    public void dismiss() {
        if (m_dialog != null && m_dialog.isShowing()) {
            m_dialog.dismiss();
        }
    }

    /**
     * Replaces any earlier listener; with null, OK does nothing.
     */
    public void setOnNumberPickerListener(final OnNumberPickListener numberPickerListener) {
        m_onNumPickListener = numberPickerListener;
    }
}
