/*
 * Shows a modal dialog for a water volume with four digit wheels: three for the integer part and
 * one for the tenths. show(double) fills the wheels from a default before opening. OK parses the
 * wheels back to a number and refuses zero by showing a warning text and keeping the dialog open.
 * Any other value is passed to the listener, and the dialog then closes.
 */
package com.landario.jimmy.comp.view.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.lst.IntLst;
import com.library.android_common.component.common.lst.StrLst;
import com.library.android_common.util.DoubleUtil;
import com.library.android_common.util.LogUtil;
import com.shawnlin.numberpicker.NumberPicker;

public class WaterRatioDialogPicker {

    public interface OnWaterPickListener {
        void onPick(final double ml);
    }

    private Dialog                  m_dialog;
    private Button                  m_ok;
    private Button                  m_cancel;
    private NumberPicker            m_picker1;
    private NumberPicker            m_picker2;
    private NumberPicker            m_picker3;
    private NumberPicker            m_picker4;
    private TextView                m_tvWaterLessWarning;
    private OnWaterPickListener     m_onWaterVolPickListener = null;

    public WaterRatioDialogPicker(final Context ctx) {
        init(ctx);
    }

    private void init(final Context ctx) {
        m_dialog = new Dialog(ctx);
        m_dialog.setContentView(R.layout.dialog_water_volume_picker);
        // Back presses and outside taps do not close the dialog, so leaving it goes through
        // cancel, a valid OK or dismiss().
        m_dialog.setCancelable(false);

        m_ok                 = m_dialog.findViewById(R.id.dialog_water_volume_ok);
        m_cancel             = m_dialog.findViewById(R.id.dialog_water_volume_cancel);
        // Warning label revealed when OK is pressed with a zero value.
        m_tvWaterLessWarning = m_dialog.findViewById(R.id.dialog_water_volume_warning_tv);
        m_picker1            = m_dialog.findViewById(R.id.dialog_water_volume_picker1);
        m_picker2            = m_dialog.findViewById(R.id.dialog_water_volume_picker2);
        m_picker3            = m_dialog.findViewById(R.id.dialog_water_volume_picker3);
        m_picker4            = m_dialog.findViewById(R.id.dialog_water_volume_picker4);

        m_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Digits 1, 2, 5 and 5 join into "125.5", which parses to 125.5, while all zeros
                // give "000.0", which is 0.
                final double value = Opt.of(m_picker1.getValue() + String.valueOf(m_picker2.getValue()) + m_picker3.getValue() + "." + m_picker4.getValue()).parseToDouble().get();
                // A zero value is rejected: the warning appears, and the early return skips both
                // the listener and dismiss, so the dialog stays open for another pick.
                if (value <= 0) {
                    m_tvWaterLessWarning.setVisibility(View.VISIBLE);
                    return;
                }
                if (m_onWaterVolPickListener != null) {
                    m_onWaterVolPickListener.onPick(value);
                }
                dismiss();
            }
        });

        m_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(final double waterVol) {
        // Uses the same splitting as the other pickers but sizes the list to five characters for
        // the extra digit. 125.5 becomes "125.5", and removing the '.' leaves 1, 2, 5, 5 for the
        // four wheels, with 0 for any missing position.
        final IntLst tmpLst = IntLst.of(StrLst.of(StrLst
                .of(String.valueOf(DoubleUtil.of(waterVol).reSizeDecimal(1).doubleValue())
                        .split("")).backReSize(5).remove(".")));
        m_picker1.setValue(tmpLst.optGetOr(0, 0));
        m_picker2.setValue(tmpLst.optGetOr(1, 0));
        m_picker3.setValue(tmpLst.optGetOr(2, 0));
        m_picker4.setValue(tmpLst.optGetOr(3, 0));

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
     * Replaces any earlier listener; with none set, a valid OK still closes the dialog.
     */
    public void setOnWaterVolPickerListener(final OnWaterPickListener onWaterPickListener) {
        m_onWaterVolPickListener = onWaterPickListener;
    }
}
