/*
 * Wraps a spinner-style date dialog builder and reports the chosen date as two zero-padded
 * strings, one joined with '/' and one with '-'. Both constructors configure the builder with the
 * context, spinner theme 2 and this object as the callback. showPicker builds and shows a fresh
 * dialog on every call, and onDateSet passes the result to the stored YMDListener.
 */
package com.landario.jimmy.comp.view.picker;

import android.content.Context;

import com.library.android_common.util.StrUtil;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

public class SpinDatePicker implements DatePickerDialog.OnDateSetListener {

    public interface YMDListener {
        void ofYMD(final String y_m_d, final String yy_mm_dd);
    }

    private SpinnerDatePickerDialogBuilder  dateBuilder;
    /**
     * Must be set by the two-argument constructor or by showPicker(YMDListener) before a date is
     * picked, because onDateSet calls it without a null check.
     */
    private YMDListener                     ymdListener;

    public SpinDatePicker(final Context context) {
        dateBuilder = new SpinnerDatePickerDialogBuilder();
        dateBuilder.context(context)
                .spinnerTheme(2)
                .callback(this);
    }

    public SpinDatePicker(final Context context, final YMDListener ymdListener) {
        this.ymdListener = ymdListener;
        dateBuilder = new SpinnerDatePickerDialogBuilder();
        dateBuilder.context(context)
                   .spinnerTheme(2)
                   .callback(this);
    }

    private String slashYMD(final int y, final int m, final int d) {
        return StrUtil.of("/", y, m, d);

    }

    private String slashYMD(final String y, final String m, final String d) {
        return StrUtil.of("/", y, m, d);
    }

    private String dashYMD(final int y, final int m, final int d) {
        return StrUtil.of("-", y, m, d);
    }

    private String dashYMD(final String y, final String m, final String d) {
        return StrUtil.of("-", y, m, d);
    }

    public void showPicker(final YMDListener ymdListener)  {
        this.ymdListener = ymdListener;
        dateBuilder.build().show();
    }

    /**
     * Reuses whatever listener was stored earlier.
     */
    public void showPicker()  {
        dateBuilder.build().show();
    }

    /**
     * monthOfYear arrives zero-based, so 1 is added before padding: month index 2 becomes "03" and
     * day 7 becomes "07". Both output strings use the same year and padded parts and differ only
     * in the separator passed to StrUtil.of.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Zero-pad single-digit month and day
        final String sm = (monthOfYear + 1 < 10) ? "0" + (monthOfYear+1) : (monthOfYear+1)+"";
        final String sd = (dayOfMonth < 10)      ? "0" + dayOfMonth      : dayOfMonth +"";
        ymdListener.ofYMD(
                slashYMD(year+"", sm, sd),
                dashYMD(year+"", sm, sd)
        );
    }

    public void dissmiss(){}
}
