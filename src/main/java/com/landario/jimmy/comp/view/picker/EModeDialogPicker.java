/*
 * Drives one reusable dialog of digit pickers for entering a recipe value in one of several modes.
 * Call setMode before the dialog is used, because the scroll listener and the OK handler both
 * switch on currentMode, and a switch on a null enum throws. setMode sets which columns are
 * visible, their ranges and their start values. The scroll listener clamps digit combinations, and
 * the OK handler reads the digits back and reports through onPick. Dose, extraction time and
 * output take two OK presses, min then max; the other modes take one.
 */
package com.landario.jimmy.comp.view.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.comp.comp.ERecipeData;
import com.library.android_common.component.common.Opt;
import com.library.android_common.util.LogUtil;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;

/**
 * Dialog for picker 時間 輸出
 */

public class EModeDialogPicker implements NumberPicker.OnScrollListener {
    /**
     * Receives the picked min and max, the formatted display string and the unit suffix;
     * single-value modes pass the same number as both min and max.
     */
    public  interface OnTmodePickListener {
        public void onPick(double min, double max, String strResult, String strUnit);
    }

    /**
     * Chooses both the layout built in setMode and the way the OK handler reads the digits;
     * INPUT_DOSE, EXTRATION_TIME and OUTPUT collect a min-max range, and the rest collect one
     * value.
     */
    public enum Mode {
        INPUT_DOSE,      // 重量
        EXTRATION_TIME,  // 時間
        OUTPUT,          // 輸出重量
        PRESSURE,        // 壓力
        TEMPERATURE,     // 溫度
        BASKET,
        MODE_SELECTOR
    }

    private Dialog      m_dialog;
    /**
     * Digit columns as the OK handler joins them: D1 hundreds, D2 tens, D3 units (or the whole
     * value in single-column modes), D4 tenths.
     */
    private NumberPicker m_pickerD1;
    private NumberPicker m_pickerD2;
    private NumberPicker m_pickerD3;
    private NumberPicker m_pickerD4;
    private NumberPicker m_pickerUnit;

    private TextView    m_title;
    private TextView    m_prefix;
    private TextView    m_dot;
    private Button      m_ok;
    private Button      m_cancel;
    private View        dividerV1;
    private View        dividerH1;

    private String      strOutput;
    private String      strUnit;
    /**
     * Integer start values from the recipe: n1 is the min shown first, and n2 is the max loaded
     * for the second press, or the single value for pressure and basket.
     */
    private int         n1;
    private int         n2;
    /**
     * Double start values: d1 is the output min, and d2 is the output max or the recipe
     * temperature.
     */
    private double      d1;
    private double      d2;
    private double      dMin;
    private double      dMax;
    private Context     m_context;
    /**
     * Labels for MODE_SELECTOR; only the two-argument constructor sets this, and setMode(int,
     * Mode) calls size() on it.
     */
    private ArrayList<String> items;
    private Mode        currentMode;
    private OnTmodePickListener m_onTmodePickListener = null;
    private int clickTimes = 0; // 0 init, 1 min, 2 max

    public EModeDialogPicker(Context context){
        m_context = context;
        init(context);
    }

    public EModeDialogPicker(Context context, ArrayList<String> items){
        this.m_context = context;
        this.items = items;
        init(context);
    }

    /**
     * Runs when any of the five pickers starts a fling or comes to rest, and moves digits back
     * inside the range allowed for the current mode.
     */
    @Override
    public void onScrollStateChange(NumberPicker view, int i) {
        if (i == SCROLL_STATE_FLING || i == SCROLL_STATE_IDLE) {
            switch (currentMode) {
                case TEMPERATURE:
                    // Unit index 0 is °F. With no hundreds digit, anything under 32 is raised to
                    // 32.0, e.g. tens 2 with units 9, or tens 3 with units 1, both become 32.0.
                    if (m_pickerUnit.getValue() == 0) { // F
                        if (m_pickerD1.getValue() > 0) {
                            // hundreds digit set: already at or above 100°F
                        } else if (m_pickerD2.getValue() < 3) {
                            m_pickerD2.setValue(3);
                            m_pickerD3.setValue(2);
                            m_pickerD4.setValue(0);
                        } else if (m_pickerD2.getValue() == 3 && m_pickerD3.getValue() < 2){
                            m_pickerD3.setValue(2);
                            m_pickerD4.setValue(0);
                        }
                    }
                    break;

                case EXTRATION_TIME:
                    // Tens 6 forces units 0, so the time tops out at 60 s instead of the 69 the
                    // ranges would allow.
                    if (m_pickerD2.getValue() == 6) {
                        m_pickerD3.setValue(0);
                    }
                    break;

                case OUTPUT:
                    // Tens 5 with units 2 or more is set to 52.0, e.g. 57.3 becomes 52.0, while
                    // 51.9 is left alone.
                    if (m_pickerD2.getValue() == 5 && m_pickerD3.getValue() >= 2) {
                        m_pickerD3.setValue(2);
                        m_pickerD4.setValue(0);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Inflates the layout once and wires the views. This object is registered as the scroll
     * listener of every picker, so the clamps apply whichever column moves.
     */
    private void init(Context context){
        m_dialog = new Dialog(context);
        m_dialog.setContentView(R.layout.dialog_tmode_picker);
        // Outside touches and back presses are ignored, so the dialog closes only through OK or
        // Cancel.
        m_dialog.setCancelable(false);

        m_title = (TextView) m_dialog.findViewById(R.id.dialog_tmode_picker_title_tv);
        m_prefix = (TextView) m_dialog.findViewById(R.id.dialog_tmode_picker_prefix_tv);
        m_dot = (TextView) m_dialog.findViewById(R.id.dialog_tmode_picker_dot_tv);

        m_ok = (Button) m_dialog.findViewById(R.id.dialog_tmode_picker_ok_btn);
        m_cancel = (Button) m_dialog.findViewById(R.id.dialog_tmode_picker_cancel_btn);

        m_pickerD1 = (NumberPicker) m_dialog.findViewById(R.id.dialog_tmode_picker_d1_np);
        m_pickerD2 = (NumberPicker) m_dialog.findViewById(R.id.dialog_tmode_picker_d2_np);
        m_pickerD3 = (NumberPicker) m_dialog.findViewById(R.id.dialog_tmode_picker_d3_np);
        m_pickerD4 = (NumberPicker) m_dialog.findViewById(R.id.dialog_tmode_picker_d4_np);
        m_pickerUnit = (NumberPicker) m_dialog.findViewById(R.id.dialog_tmode_picker_unit_np);
        dividerV1 = m_dialog.findViewById(R.id.divider_v1);
        dividerH1 = m_dialog.findViewById(R.id.divider_h1);

        m_pickerD1.setOnScrollListener(this);
        m_pickerD2.setOnScrollListener(this);
        m_pickerD3.setOnScrollListener(this);
        m_pickerD4.setOnScrollListener(this);
        m_pickerUnit.setOnScrollListener(this);


        // clickTimes is raised before the switch, so the first press of a two-step mode sees 1 and
        // the second sees 2.
        m_ok.setOnClickListener(view -> {
            clickTimes++;
            double tmp1, tmp2;
            switch (currentMode) {
                case PRESSURE:
                    // Pressure is one whole number from D3, so min equals max and the text shows
                    // no range, e.g. 9 gives "9 bars".
                    dMin = dMax = m_pickerD3.getValue();
                    strUnit = " bars";
                    if (m_onTmodePickListener != null) {
                        // Called only when a listener is set, because getOutputIntStringResult
                        // calls onPick without checking.
                        getOutputIntStringResult();
                    }
                    dismiss();
                    break;
                case BASKET:
                    // The weight is read whole from picker D3, e.g. 24 gives 24.0, since
                    // setMode(BASKET) hides picker D2.
                    dMin = m_pickerD3.getValue();
                    strUnit= " g";
                    dMax = dMin;
                    if (m_onTmodePickListener != null) {
                        getOutputIntStringResult();
                    }
                    dismiss();
                    break;
                case INPUT_DOSE:
                    // The first press stores the min, relabels the prefix "max" and moves D3 to
                    // the recipe max n2. The second press stores the max and reports, e.g. 8 then
                    // 12 gives "8-12 g".
                    tmp1 = Opt.of(m_pickerD3.getValue()).parseToDouble().get();
                    strUnit = " g";
                    m_ok.setText(context.getString(R.string.confirm));
                    if (clickTimes == 1) {
                        dMin = tmp1;
                        m_prefix.setText("max");
                        m_pickerD3.setValue(n2);
                    } else if (m_onTmodePickListener != null && clickTimes == 2) {
                        clickTimes = 0;
                        dMax = tmp1;
                        getOutputIntStringResult();
                        dismiss();
                    }
                    break;
                case EXTRATION_TIME:
                    // Tens and units are joined as text, e.g. D2 at 2 and D3 at 5 read as 25 s.
                    tmp1 = Opt.of(String.valueOf(m_pickerD2.getValue()) + m_pickerD3.getValue()).parseToDouble().get();
                    strUnit = " s";
                    m_ok.setText(context.getString(R.string.confirm));
                    if (clickTimes == 1) {
                        dMin = tmp1;
                        m_prefix.setText("max");
                        // Loads the recipe max split into digits, e.g. an n2 of 30 gives tens 3
                        // and units 0.
                        m_pickerD2.setValue(n2 / 10);
                        m_pickerD3.setValue(n2 % 10);
                    } else if (m_onTmodePickListener != null && clickTimes == 2) {
                        clickTimes = 0;
                        dMax = tmp1;
                        getOutputIntStringResult();
                        dismiss();
                    }
                    break;
                case OUTPUT:
                    // Tens, units and tenths are joined as text, e.g. 3, 6 and 5 read as 36.5.
                    tmp1 = Opt.of(String.valueOf(m_pickerD2.getValue()) + m_pickerD3.getValue() + "." + m_pickerD4.getValue()).parseToDouble().get();
                    strUnit = " g";
                    m_ok.setText(context.getString(R.string.confirm));
                    if (clickTimes == 1){
                        dMin = tmp1;
                        m_prefix.setText("max");
                        // The cast binds before the division, so a d2 of 40.5 gives 40 / 10 = 4,
                        // 40 % 10 = 0, and (int)405.0 % 10 = 5.
                        m_pickerD2.setValue((int)d2 / 10);
                        m_pickerD3.setValue((int)d2 % 10);
                        m_pickerD4.setValue((int)(d2 * 10) % 10);
                    } else if (m_onTmodePickListener != null && clickTimes == 2) {
                        clickTimes = 0;
                        dMax = tmp1;
                        // The double formatter keeps the tenths, e.g. "36.5-40.5 g".
                        getOutputDoubleStringResult();
                        dismiss();
                    }
                    break;
                case TEMPERATURE:
                    // All four digits form one number, e.g. 0, 9, 3 and 5 read as 93.5.
                    tmp1 = Opt.of(String.valueOf(m_pickerD1.getValue()) + m_pickerD2.getValue()
                            + m_pickerD3.getValue() + "." + m_pickerD4.getValue()).parseToDouble().get();
                    // For °F, tmp2 keeps the Fahrenheit value and tmp1 becomes Celsius, e.g. 93.5
                    // °F gives 34.1667. For °C, tmp2 becomes Fahrenheit, e.g. 93.5 °C gives 200.3.
                    if (m_pickerUnit.getValue() == 0) {
                        tmp2 = tmp1;
                        tmp1 = (tmp1 - 32) * 5.0 / 9.0;
                    } else {
                        tmp2 = tmp1 * 1.8 + 32;
                    }
                    // Both values are rounded to one decimal by scaling by ten, e.g. 34.1667
                    // becomes 34.2. Min and max then carry the Celsius value, and the text shows
                    // both units, e.g. "93.5°F(34.2°C)".
                    tmp1 = Math.round(tmp1 * 10d) / 10d;
                    tmp2 = Math.round(tmp2 * 10d) / 10d;
                    dMin = tmp1;
                    dMax = tmp1;
                    if (m_onTmodePickListener != null) {
                        strOutput = tmp2 + "°F(" +tmp1 + "°C)";
                        m_onTmodePickListener.onPick(dMin, dMax, strOutput, strUnit);
                    }
                    dismiss();
                    break;
                case MODE_SELECTOR:
                    // The D3 value is the selected index into items and is reported as both min
                    // and max; the text is that item followed by " >".
                    dMin = dMax = m_pickerD3.getValue();
                    strUnit = "";
                    strOutput = items.get(m_pickerD3.getValue()) + " >";
                    if (m_onTmodePickListener != null) {
                        m_onTmodePickListener.onPick(dMin, dMax, strOutput, strUnit);
                    }
                    dismiss();
                    break;
            }
        });

        // Cancel drops any half-finished min-max entry by zeroing clickTimes before resetting the
        // digits.
        m_cancel.setOnClickListener(view -> {
            clickTimes = 0;
             clearPickers();
            dismiss();
        });
    }

    /**
     * First resets the shared views: it hides the optional columns, collapses the unit picker to
     * one entry and restarts the press count. Then each case shows its own columns, sets their
     * ranges and loads the recipe start value. D3 is never hidden, so every mode uses it.
     */
    public void setMode(ERecipeData tempRecipe, Mode mode){
        synchronized (this) {
            currentMode = mode;
            clickTimes = 0;
            // 所有選項重置
            m_prefix.setVisibility(View.GONE);
            m_dot.setVisibility(View.GONE);
            m_pickerD1.setVisibility(View.GONE);
            m_pickerD2.setVisibility(View.GONE);
            m_pickerD4.setVisibility(View.GONE);
            m_pickerUnit.setMinValue(0);
            m_pickerUnit.setMaxValue(0);
            m_pickerUnit.setValue(0);

            switch (mode) {
                case INPUT_DOSE:
                    m_prefix.setVisibility(View.VISIBLE);
                    m_pickerD2.setVisibility(View.GONE);
                    m_prefix.setText("min");
                    n1 = tempRecipe.getDoseMin();
                    n2 = tempRecipe.getDoseMax();
                    // Dose is a single column from 6 to 26 g, starting at the recipe min; the max
                    // n2 is kept for the second press.
                    m_pickerD3.setMinValue(6);
                    m_pickerD3.setMaxValue(26);
                    m_pickerD3.setValue(n1);
                    m_title.setText(m_context.getString(R.string.input_dose));
                    m_pickerUnit.setDisplayedValues(new String[]{"g"});
                    m_ok.setText(m_context.getString(R.string.next));
                    break;
                case EXTRATION_TIME:
                    m_prefix.setVisibility(View.VISIBLE);
                    m_pickerD2.setVisibility(View.VISIBLE);
                    n1 = tempRecipe.getETimeMin();
                    n2 = tempRecipe.getETimeMax();
                    // Tens 1 to 6 and units 0 to 9 allow 10 to 69 s before the scroll clamp; a min
                    // of 25 splits into 2 and 5.
                    m_pickerD2.setMinValue(1);
                    m_pickerD2.setMaxValue(6);
                    m_pickerD3.setMinValue(0);
                    m_pickerD3.setMaxValue(9);
                    m_pickerD2.setValue(n1 / 10);
                    m_pickerD3.setValue(n1 % 10);
                    m_title.setText(m_context.getString(R.string.extraction_time));
                    m_prefix.setText("min");
                    m_pickerUnit.setDisplayedValues(new String[]{"s"});
                    m_ok.setText(m_context.getString(R.string.next));
                    break;
                case TEMPERATURE:
                    m_pickerD1.setVisibility(View.VISIBLE);
                    m_pickerD2.setVisibility(View.VISIBLE);
                    m_pickerD4.setVisibility(View.VISIBLE);
                    m_dot.setVisibility(View.VISIBLE);
                    m_title.setText(m_context.getString(R.string.temperature));
                    m_ok.setText(m_context.getString(R.string.confirm));
                    m_pickerUnit.setDisplayedValues(new String[]{"°F", "°C" });
                    m_pickerUnit.setMinValue(0);
                    m_pickerUnit.setMaxValue(1);
                    // Index 1 selects the °C label, so the loaded recipe temperature starts out
                    // read as Celsius.
                    m_pickerUnit.setValue(1); // default: C
                    m_pickerD2.setMinValue(0);
                    m_pickerD2.setMaxValue(9);
                    m_pickerD3.setMinValue(0);
                    m_pickerD3.setMaxValue(9);
                    d2 = tempRecipe.getTemperature();
                    // Splits the temperature into digits, e.g. 93.5 gives hundreds 0, tens 9,
                    // units 3 and tenths 5.
                    m_pickerD1.setValue((int)d2 / 100);
                    m_pickerD2.setValue((int)d2 / 10);
                    m_pickerD3.setValue((int)d2 % 10);
                    m_pickerD4.setValue((int)(d2 * 10) % 10);
                    break;
                case PRESSURE:
                    n2 = tempRecipe.getPressure();
                    // Pressure uses only D3, from 6 to 15; the prefix text is set here, but the
                    // prefix view stays hidden after the reset above.
                    m_pickerD3.setMinValue(6);
                    m_pickerD3.setMaxValue(15);
                    m_pickerD3.setValue(n2);
                    m_title.setText(m_context.getString(R.string.pressure));
                    m_prefix.setText("min");
                    m_pickerUnit.setDisplayedValues(new String[]{"bars"});
                    m_ok.setText(m_context.getString(R.string.confirm));
                    break;
                case OUTPUT:
                    m_prefix.setVisibility(View.VISIBLE);
                    m_pickerD2.setVisibility(View.VISIBLE);
                    m_pickerD4.setVisibility(View.VISIBLE);
                    m_dot.setVisibility(View.VISIBLE);
                    d1 = tempRecipe.getOutputMin();
                    d2 = tempRecipe.getOutputMax();
                    // Tens 1 to 5 with units and tenths cover 10.0 to 59.9 before the 52.0 clamp;
                    // d2 is kept for the second press.
                    m_pickerD2.setMinValue(1);
                    m_pickerD2.setMaxValue(5);
                    m_pickerD3.setMinValue(0);
                    m_pickerD3.setMaxValue(9);
                    m_pickerD2.setValue((int)d1 / 10);
                    m_pickerD3.setValue((int)d1 % 10);
                    m_pickerD4.setValue((int)(d1 * 10) % 10);
                    m_title.setText(m_context.getString(R.string.output));
                    m_prefix.setText("min");
                    m_pickerUnit.setDisplayedValues(new String[]{"g"});
                    m_ok.setText(m_context.getString(R.string.next));
                    break;
                case BASKET:
                    n2 = tempRecipe.getBasket();
                    // Basket weight is one D3 column from 6 to 26, starting at the recipe value.
                    m_pickerD3.setMinValue(6);
                    m_pickerD3.setMaxValue(26);
                    m_pickerD3.setValue(n2);
                    m_title.setText(m_context.getString(R.string.basket));
                    m_pickerUnit.setDisplayedValues(new String[]{"g"});
                    m_ok.setText(m_context.getString(R.string.confirm));
                default:
                    break;
            }

        }
    }

    /**
     * Turns the dialog into a one-column list for MODE_SELECTOR. The unit picker, Cancel button
     * and divider are hidden, and D3 shows the item labels starting at nIdx. It leaves clickTimes
     * unchanged, and the selector branch never reads it.
     */
    public void setMode(int nIdx, Mode mode) {
        synchronized (this) {
            currentMode = mode;
            m_prefix.setVisibility(View.GONE);
            m_dot.setVisibility(View.GONE);
            m_pickerD1.setVisibility(View.GONE);
            m_pickerD2.setVisibility(View.GONE);
            m_pickerD4.setVisibility(View.GONE);
            m_pickerUnit.setMinValue(0);
            m_pickerUnit.setMaxValue(0);
            m_pickerUnit.setValue(0);
            m_pickerUnit.setVisibility(View.GONE);
            m_cancel.setVisibility(View.GONE);
            dividerV1.setVisibility(View.GONE);
            m_pickerD3.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            m_title.setText(m_context.getString(R.string.espresso_program));
            m_title.setTextColor(m_context.getColor(R.color.jimmyBlue));
            m_ok.setText(m_context.getString(R.string.confirm));
            m_ok.setBackgroundColor(m_context.getColor(R.color.jimmyBlue));
            // With an empty list the styling is applied, but D3 keeps its earlier range and
            // labels.
            if (items.size() <= 0) return;
            // A range of 0 to size - 1 lets each picker value index straight into items, as the OK
            // handler does.
            m_pickerD3.setMaxValue(items.size()-1);
            m_pickerD3.setMinValue(0);
            m_pickerD3.setValue(nIdx);
            m_pickerD3.setDisplayedValues(items.toArray(new String[0]));
        }
    }

    /**
     * 設置對話框的標題.
     *
     * @param strTitle 對話框標題
     */
    public void setTitle(String strTitle) {
        if (m_title != null) {
            m_title.setText(strTitle);
        }
    }

    public void show() {
        if (m_dialog != null) {
            m_dialog.show();
        } else {
            LogUtil.e(EModeDialogPicker.class,"show(), BeanWeightDialogPicker is on null reference !!");
        }
    }


    public void dismiss() {
        if (m_dialog != null && m_dialog.isShowing()) {
            m_dialog.dismiss();
        }
    }

    /**
     * Without a listener, single-value modes still dismiss, but the second press of a two-step
     * mode neither reports nor dismisses.
     */
    public void setOnTmodePickListener(OnTmodePickListener listener) {
        m_onTmodePickListener = listener;
    }

    /**
     * 以整數格式輸出範圍結果
     */
    private void getOutputIntStringResult() {
            // The text puts the smaller value first, but dMin and dMax go to onPick unchanged. The
            // casts drop any fraction, e.g. 12.0 and 8.0 give "8-12 g", and equal values give a
            // single number. A listener must be set.
            if (dMin != dMax) {
                if (dMin < dMax) {
                    strOutput = (int)dMin + "-" + (int)dMax + strUnit;
                } else {
                    strOutput = (int)dMax + "-" + (int)dMin + strUnit;
                }
            } else {
                strOutput = (int)dMin + strUnit;
            }
            m_onTmodePickListener.onPick(dMin, dMax, strOutput, strUnit);
    }

    private void getOutputDoubleStringResult() {
            // Works like the int variant but keeps the doubles' own text, e.g. 40.5 and 36.5 give
            // "36.5-40.5 g", and 36.0 stays "36.0".
            if (dMin != dMax) {
                if (dMin < dMax) {
                    strOutput = dMin + "-" + dMax + strUnit;
                } else {
                    strOutput = dMax + "-" + dMin + strUnit;
                }
            } else {
                strOutput = dMin + strUnit;
            }
            m_onTmodePickListener.onPick(dMin, dMax, strOutput, strUnit);
    }

    /**
     * 重置 pickers 的值
     */
    private void clearPickers() {
        // Only D2, D3 and D4 are reset. D3 goes to 6 when its range starts above zero, as in the
        // dose, pressure and basket modes, and to 0 otherwise.
        m_pickerD2.setValue(0);
         if (m_pickerD3.getMinValue() > 0) {
             m_pickerD3.setValue(6);
         } else {
             m_pickerD3.setValue(0);
         }
        m_pickerD4.setValue(0);
    }
}
