// Stand-in for spinnerdatepicker (DatePickerDialog): a small working replacement written for this project (the real package is not served by the registry).
package com.tsongkha.spinnerdatepicker;

import android.content.Context;

/**
 * Android's own date dialog, reporting through this package's listener (month is 0-based).
 */
public class DatePickerDialog extends android.app.DatePickerDialog
{
    public interface OnDateSetListener
    {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    DatePickerDialog(Context context, int theme, OnDateSetListener callback, int year, int monthOfYear, int dayOfMonth)
    {
        super(context, theme, (view, y, m, d) -> callback.onDateSet(new DatePicker(view), y, m, d),
                year, monthOfYear, dayOfMonth);
    }
}
