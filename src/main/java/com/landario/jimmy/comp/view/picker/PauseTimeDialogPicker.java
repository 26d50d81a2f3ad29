/*
 * Shows a modal dialog for picking a pause length in whole seconds from a tens wheel and a ones
 * wheel, with a third wheel that only displays the unit "s". show(double) splits a default into
 * those two digits before opening. OK joins the digits, passes the parsed integer to the listener
 * when one is set, and then closes the dialog.
 */
package com.landario.jimmy.comp.view.picker;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import com.landario.jimmy.R;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.lst.StrLst;
import com.library.android_common.util.LogUtil;
import com.shawnlin.numberpicker.NumberPicker;

public class PauseTimeDialogPicker {

    public interface OnNumberPickListener {
        void onPick(int second);
    }

    private Dialog                  m_dialog;
    private Button                  m_ok;
    private Button                  m_cancel;
    private NumberPicker            m_picker1;
    private NumberPicker            m_picker2;
    private NumberPicker            m_picker3;
    private OnNumberPickListener    m_onNumPickListener = null;

    public PauseTimeDialogPicker(final Context ctx) {
        init(ctx);
    }

    private void init(final Context ctx) {
        m_dialog = new Dialog(ctx);
        m_dialog.setContentView(R.layout.comp_dialog_pause_time_picker);
        // The dialog cannot be closed by back press or an outside tap, only by the two buttons or
        // dismiss().
        m_dialog.setCancelable(false);

        m_ok        = m_dialog.findViewById(R.id.comp_dialog_pause_time_picker_ok);
        m_cancel    = m_dialog.findViewById(R.id.comp_dialog_pause_time_picker_cancel);
        m_picker1   = m_dialog.findViewById(R.id.comp_dialog_pause_time_picker1);
        m_picker2   = m_dialog.findViewById(R.id.comp_dialog_pause_time_picker2);
        m_picker3   = m_dialog.findViewById(R.id.comp_dialog_pause_time_picker3);

        // The unit wheel carries the single label "s" and plays no part in the value.
        m_picker3.setDisplayedValues(StrLst.of("s").toArray());

        m_ok.setOnClickListener(v -> {
            if (m_onNumPickListener != null) {
                // Tens and ones digits are concatenated as text, so 4 and 5 give "45", and 0 and 7
                // give "07", which parses to 7.
                final String value = m_picker1.getValue() + String.valueOf(m_picker2.getValue());
                m_onNumPickListener.onPick(Opt.of(value).parseToInt().get());
            }
            // Closes even when no listener is set, in which case the pick is discarded.
            dismiss();
        });
        m_cancel.setOnClickListener(v -> dismiss());
    }

    public void show(final double defaultSec) {
        // The cast drops the fraction, so 45.9 becomes 45, which puts 4 on the tens wheel and 5 on
        // the ones wheel.
        final int sec = (int)defaultSec;
        final int pickerVal1 = sec / 10;
        final int pickerVal2 = sec % 10;

        m_picker1.setValue(pickerVal1);
        m_picker2.setValue(pickerVal2);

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
     * Replaces any earlier listener; passing null makes OK only close the dialog.
     */
    public void setOnNumberPickerListener(final OnNumberPickListener numberPickerListener) {
        m_onNumPickListener = numberPickerListener;
    }
}
