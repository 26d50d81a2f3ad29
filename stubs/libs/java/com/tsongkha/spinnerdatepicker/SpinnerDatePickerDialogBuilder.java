// Stand-in for spinnerdatepicker (SpinnerDatePickerDialogBuilder): a small working replacement written for this project (the real package is not served by the registry).
package com.tsongkha.spinnerdatepicker;

import android.content.Context;

import java.util.Calendar;

/**
 * Builds a date dialog that opens on today's date.
 */
public class SpinnerDatePickerDialogBuilder
{
    private Context                            m_context;
    private int                                m_theme;
    private DatePickerDialog.OnDateSetListener m_callback;

    public SpinnerDatePickerDialogBuilder context(Context context)
    {
        m_context = context;
        return this;
    }

    /**
     * Handed on as the dialog theme of Android's DatePickerDialog.
     */
    public SpinnerDatePickerDialogBuilder spinnerTheme(int theme)
    {
        m_theme = theme;
        return this;
    }

    public SpinnerDatePickerDialogBuilder callback(DatePickerDialog.OnDateSetListener callback)
    {
        m_callback = callback;
        return this;
    }

    public DatePickerDialog build()
    {
        Calendar today = Calendar.getInstance();
        return new DatePickerDialog(m_context, m_theme, m_callback,
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }
}
