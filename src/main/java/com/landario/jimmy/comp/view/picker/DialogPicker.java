/*
 * Shows a non-cancelable dialog holding a row of single-digit number pickers, with an optional
 * decimal point, and returns the entered value as text. The constructor wires the close and set
 * buttons, builds the digit views through setView, seeds them through setValue, then sets the
 * unit, subtitle and title. setValue spreads an integer's digits over up to four children, and
 * getResult reads them back into a string, inserting a point m_currdpp.pos() digits from the end.
 * The set button passes that string to the listener given to show(listener) and then closes the
 * dialog.
 */
package com.landario.jimmy.comp.view.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.library.android_common.component.common.lst.Lst;
import com.shawnlin.numberpicker.NumberPicker;

import tw.valsavo.lib.log.OrangeLogger;

public class DialogPicker {
    private Activity m_act;
    private Dialog m_dialog;
    private LinearLayout closeLayout;
    private TextView subTitleTextView;
    private LinearLayout m_llvPickerLayout;
    private DecimalPlace m_currdpp = DecimalPlace.NONE;
    private OnConfirmFlowRateListener m_onConfirmFlowRateListener;
    private int digitsCount = 0;
    private DecimalPlace selectedDecimalPlace = DecimalPlace.NONE;

    public DialogPicker(Activity act, String title, String subtitle, int digitsCount
            , DecimalPlace dpPos, int defualt, String unitTxt){
        m_act = act;
        m_dialog = new Dialog(m_act);
        m_dialog.setContentView(R.layout.dialog_picker_alert_jimmy_style);
        // ColorDrawable(0) is fully transparent, so only the inflated layout itself is drawn.
        m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        m_dialog.setCancelable(false);
        m_llvPickerLayout = (LinearLayout) m_dialog.findViewById(R.id.dialog_picker_alert_jimmy_style_picker_llv);
        subTitleTextView = (TextView) m_dialog.findViewById(R.id.dialog_picker_alert_jimmy_style_sub_title_tv);

        closeLayout = (LinearLayout) m_dialog.findViewById(R.id.dialog_picker_alert_jimmy_style_cancel_btn_llv);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        Button set_btn = (Button) m_dialog.findViewById(R.id.dialog_picker_alert_jimmy_style_set_btn);
        set_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_onConfirmFlowRateListener != null)
                    m_onConfirmFlowRateListener.onConfirm(getResult());
                dismiss();
            }
        });
        // setView has to run before setValue, because setValue reads the children and digitsCount
        // that setView provides.
        setView(digitsCount, dpPos);
        setValue(defualt);
        ((TextView) m_dialog.findViewById(R.id.unit_tv)).setText(unitTxt);
        setSubTitle(subtitle);
        TextView titleTv = (TextView) m_dialog.findViewById(R.id.dialog_picker_alert_jimmy_style_title_tv);
        titleTv.setText(title);
    }

    /**
     * Inflates one digit cell; the dot is made INVISIBLE rather than GONE so every cell keeps the
     * same width.
     */
    private View numberPickerView(boolean showDot){
        View view = LayoutInflater.from(m_act).inflate(R.layout.comp_pmode_picker, null);
        TextView dot_tv = view.findViewById(R.id.comp_pmode_picker_dot_tv);
        if(showDot)
            dot_tv.setVisibility(View.VISIBLE);
        else
            dot_tv.setVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * Example: digits 1, 2, 5 with SECOND_DIGITAL (pos 2) give "125", and a point inserted at 3 -
     * 2 = 1 gives "1.25". With NONE, "007" is parsed to "7".
     */
    private String getResult(){
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<m_llvPickerLayout.getChildCount();i++){
            NumberPicker np = (NumberPicker) m_llvPickerLayout.getChildAt(i)
                    .findViewById(R.id.comp_pmode_picker_num_picker);
            sb.append(""+np.getValue());
        }
        OrangeLogger.debug("sb.length(): "+sb.length());
        OrangeLogger.debug(" m_currdpp.pos(): "+ m_currdpp.pos());
        OrangeLogger.debug("StrUtil.DOT : .");
        OrangeLogger.debug("");
        if(m_currdpp.pos()>0)
            return sb.insert(sb.length()- m_currdpp.pos(), ".").toString();
        else
            try {
                // If the digits do not fit an int, the exception path returns the raw digit string
                // instead.
                return ""+Integer.parseInt(sb.toString());
            } catch(NumberFormatException e) {
                e.printStackTrace();
                return sb.toString();
            }

    }

    /**
     *  no dot on jimmy
     */
    public void setView(int digitsCount){
        setView(digitsCount, DecimalPlace.NONE);
    }

    /**
     * Each call appends digitsCount new picker views to the layout without removing earlier ones.
     */
    public void setView(int digitsCount, DecimalPlace dpp){
        this.digitsCount = digitsCount;
        // The requested decimal place is stored before the checks below may downgrade it;
        // m_currdpp gets the adjusted value that getResult uses.
        this.selectedDecimalPlace = dpp;
        if(digitsCount == 0){
            OrangeLogger.err("setView with 0 size!");
        }
        switch(dpp){
            case FIRST_DIGITAL:
                // A decimal place needs more digits than its position: FIRST needs 2, SECOND 3 and
                // THIRD 4. Otherwise it falls back to NONE with an error log; for example, 2
                // digits with SECOND_DIGITAL becomes NONE.
                if(digitsCount == 1){
                    OrangeLogger.err("setView with size 1 but dp 1!");
                    dpp = DecimalPlace.NONE;
                }
                break;
            case SECOND_DIGITAL:
                if(digitsCount < 3){
                    OrangeLogger.err("setView with size "+digitsCount+" but dp = "+dpp);
                    dpp = DecimalPlace.NONE;
                }
                break;
            case THIRD_DIGITAL:
                if(digitsCount < 4){
                    OrangeLogger.err("setView with size "+digitsCount+" but dp = "+dpp);
                    dpp = DecimalPlace.NONE;
                }
                break;
            default:
                break;
        }
        m_currdpp = dpp;
        final DecimalPlace finalAdjustedDp = dpp;
        // idx comes from the library's backward iteration; NONE's position of -1 matches no index,
        // so no dot is shown in that case.
        Lst.accumulateOf(digitsCount).backForEach(new Lst.IConsumer<Integer>()
        {
            @Override
            public void runEach(int idx, Integer pos)
            {
                // SET GROUP NUM, AND DOT
                View v = numberPickerView(idx == finalAdjustedDp.pos());
                m_llvPickerLayout.addView(v);
            }
        });
    }
    public void setSubTitle(String sub_title){
        subTitleTextView.setText(sub_title);
    }

    /**
     * This replaces the listener each time; show() alone keeps the previous one.
     */
    public void show(OnConfirmFlowRateListener listener){
        m_onConfirmFlowRateListener = listener;
        show();
    }

    public void show(){
        if(m_dialog != null){
            m_dialog.show();
        }
    }

    public void dismiss(){
        if(m_dialog != null && m_dialog.isShowing()){
            m_dialog.dismiss();
        }
    }

    /**
     * Digits are taken by division and remainder. Example: 1234 gives ones 4, tens 3, hundreds 2
     * and thousands 1. With 3 digits the children get 2, 3, 4 and the thousands digit is dropped.
     * Digits are written most significant first.
     */
    public void setValue(int defualtaFillValue){
        int onesValue = defualtaFillValue % 10;
        int tensValue = (defualtaFillValue / 10) % 10;
        int hundredsValue = (defualtaFillValue / 100) % 10;
        int thousandsValue = (defualtaFillValue / 1000) % 10;

        OrangeLogger.debug("m_llvPickerLayout.getChildCount= "+m_llvPickerLayout.getChildCount());
        // If there are more children than digitsCount, as after repeated setView calls, only the
        // first digitsCount children are set.
        if(m_llvPickerLayout.getChildCount() < digitsCount){
            OrangeLogger.err("DialogPicker error: m_llvPickerLayout.getChildCount() < digitsCount");
            return;
        }else if(digitsCount == 1){
            //ones
            setNumberPickerValue(m_llvPickerLayout.getChildAt(0), onesValue);
        }else if(digitsCount == 2){
            //tens ones
            setNumberPickerValue(m_llvPickerLayout.getChildAt(0), tensValue);
            setNumberPickerValue(m_llvPickerLayout.getChildAt(1), onesValue);
        }else if(digitsCount == 3){
            //hundreds tens ones
            setNumberPickerValue(m_llvPickerLayout.getChildAt(0), hundredsValue);
            setNumberPickerValue(m_llvPickerLayout.getChildAt(1), tensValue);
            setNumberPickerValue(m_llvPickerLayout.getChildAt(2), onesValue);
        }else if(digitsCount == 4){
            setNumberPickerValue(m_llvPickerLayout.getChildAt(0), thousandsValue);
            setNumberPickerValue(m_llvPickerLayout.getChildAt(1), hundredsValue);
            setNumberPickerValue(m_llvPickerLayout.getChildAt(2), tensValue);
            setNumberPickerValue(m_llvPickerLayout.getChildAt(3), onesValue);
        }else{
            // A digitsCount of 0 or above 4 only logs and sets no picker.
            OrangeLogger.err("DialogPicker with strange child count");
        }

    }

    private void setNumberPickerValue(View parentView, int value){
        if(parentView == null){
            OrangeLogger.err("setNumberPickerValue, parentView is null");
            return;
        }
        NumberPicker np =  parentView.findViewById(R.id.comp_pmode_picker_num_picker);
        if(np == null){
            OrangeLogger.err("setNumberPickerValue, picker not found");
            return;
        }
        np.setValue(value);
    }

    public enum DecimalPlace {
        /**
         * pos is the number of digits after the decimal point; NONE's -1 fails getResult's pos > 0
         * check, so no point is inserted.
         */
        NONE(-1),FIRST_DIGITAL(1), SECOND_DIGITAL(2),THIRD_DIGITAL(3) ;

        private int m_pos = 0;
        DecimalPlace(int pos){
            m_pos = pos;
        }

        public int pos(){
            return m_pos;
        }
    }

    public interface OnConfirmFlowRateListener{
        /**
         * result is the entered text, e.g. "1.25" or "7".
         */
        public void onConfirm(String result);
    }
}
