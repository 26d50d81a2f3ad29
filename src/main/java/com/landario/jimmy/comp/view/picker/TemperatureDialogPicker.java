/*
 * Shows a modal temperature dialog with three digit wheels and a unit wheel, and reports the
 * picked temperature in both Celsius and Fahrenheit. The unit wheel and the hundreds wheel
 * restrict each other. Moving the hundreds wheel to 1 or more leaves only °F, and choosing ℃
 * resets the hundreds digit to 0, so Celsius entries stay below 100. show(double) opens in ℃ from
 * a Celsius default, and OK converts between the units, rounds both results and closes the dialog.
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
import com.library.android_common.util.IntUtil;
import com.library.android_common.util.LogUtil;
import com.shawnlin.numberpicker.NumberPicker;

public class TemperatureDialogPicker {

    public interface OnTemperaturePickListener {
        void onPick(final double degreeC, final double degreeF);
    }

    /**
     * Order matters: unit wheel value 0 means °F and value 1 means ℃, and the listeners below
     * depend on that mapping.
     */
    private final StrLst DEGREE_UNIT            = StrLst.of("°F", "℃");

    private Dialog                          m_dialog;
    private Button                          m_ok;
    private Button                          m_cancel;
    private NumberPicker                    m_picker1;
    private NumberPicker                    m_picker2;
    private NumberPicker                    m_picker3;
    private NumberPicker                    m_pickerUnit;
    private TextView                        m_tvWaterLessWarning;
    private OnTemperaturePickListener       m_onTempPickListener = null;

    public TemperatureDialogPicker(final Context ctx) {
        init(ctx);
    }

    private void init(final Context ctx) {
        m_dialog = new Dialog(ctx);
        m_dialog.setContentView(R.layout.dialog_temperature_picker);
        // The dialog ignores back presses and outside taps, so only OK, cancel or dismiss() closes
        // it.
        m_dialog.setCancelable(false);

        m_ok            = m_dialog.findViewById(R.id.dialog_temperature_picker_ok);
        m_cancel        = m_dialog.findViewById(R.id.dialog_temperature_picker_cancel);
        m_picker1       = m_dialog.findViewById(R.id.dialog_temperature_picker1);
        m_picker2       = m_dialog.findViewById(R.id.dialog_temperature_picker2);
        m_picker3       = m_dialog.findViewById(R.id.dialog_temperature_picker3);
        m_pickerUnit    = m_dialog.findViewById(R.id.dialog_temperature_picker4);

        // The unit wheel displays these labels, so its value is an index into DEGREE_UNIT.
        m_pickerUnit.setDisplayedValues(DEGREE_UNIT.toArray());
        m_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three wheels form a whole number of degrees, from hundreds down to ones: 2,
                // 1, 2 gives 212.
                final int value = Opt.of(m_picker1.getValue() + String.valueOf(m_picker2.getValue()) + m_picker3.getValue()).parseToInt().get();
                final String unit = DEGREE_UNIT.get(Opt.of(m_pickerUnit.getValue()).get());
                double degreeF = 0;
                double degreeC = 0;
                // Example: 212 °F gives (212 − 32) / 1.8 = 100 ℃, and 37 ℃ gives 1.8 × 37 + 32 =
                // 98.6 °F.
                switch (unit) {
                    case "°F":
                        degreeF = value;
                        degreeC = (degreeF - 32) / 1.8;
                        break;
                    case "℃":
                        degreeC = value;
                        degreeF = 1.8 * degreeC + 32;
                        break;
                }
                if (m_onTempPickListener != null) {
                    // Both values are cut to one decimal by DoubleUtil and then passed through
                    // IntUtil.roundOf before delivery.
                    m_onTempPickListener.onPick(
                            IntUtil.roundOf(DoubleUtil.of(degreeC).reSizeDecimal(1)),
                            IntUtil.roundOf(DoubleUtil.of(degreeF).reSizeDecimal(1))
                    );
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

        m_picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A hundreds digit of 1 or more caps the unit wheel at index 0, which leaves only
                // °F. Returning it to 0 restores the ℃ option and selects it.
                if (newVal >= 1) {
                    m_pickerUnit.setMaxValue(0);
                }
                else {
                    m_pickerUnit.setMaxValue(1);
                    m_pickerUnit.setValue(1);
                }
            }
        });

        m_pickerUnit.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Switching to ℃ forces the hundreds digit to 0, while switching to °F leaves the
                // digits unchanged.
                switch (newVal) {
                    case 1:
                        m_picker1.setValue(0);
                        break;
                }
            }
        });
    }

    public void show(final double celsius) {
        // The default is treated as Celsius and split like the other pickers: 37.5 becomes "37.5",
        // which gives the digits 3, 7, 5 once the '.' is removed. The hundreds wheel is zeroed,
        // the first two digits fill the tens and ones wheels, and the tenths digit is dropped.
        final IntLst tmpLst = IntLst.of(StrLst.of(StrLst
                .of(String.valueOf(DoubleUtil.of(celsius).reSizeDecimal(1).doubleValue())
                        .split("")).backReSize(4).remove(".")));
        m_picker1.setValue(0);
        m_picker2.setValue(tmpLst.optGetOr(0, 0));
        m_picker3.setValue(tmpLst.optGetOr(1, 0));
        // The unit wheel is reopened to both entries and set to ℃ to match the Celsius default.
        m_pickerUnit.setMaxValue(1);
        m_pickerUnit.setValue(1);

        show();
    }

    public void show() {
        if (m_dialog != null) {
            m_dialog.show();
        }
        else {
            LogUtil.e(FlowRateDialogPicker.class, "show(), Temperature Dialog is on null reference !!");
        }
    }

    public void dismiss() {
        if (m_dialog != null && m_dialog.isShowing()) {
            m_dialog.dismiss();
        }
    }

    /**
     * Replaces any earlier listener; without one, OK still converts and closes.
     */
    public void setOnTemperaturePickerListener(final OnTemperaturePickListener onTemperaturePickListener) {
        m_onTempPickListener = onTemperaturePickListener;
    }
}
