// Stand-in for spinnerdatepicker (DatePicker): a small working replacement written for this project (the real package is not served by the registry).
package com.tsongkha.spinnerdatepicker;

/**
 * The picker a date was set on, wrapping the Android picker of the dialog.
 */
public class DatePicker
{
    final android.widget.DatePicker m_picker;

    DatePicker(android.widget.DatePicker picker)
    {
        m_picker = picker;
    }
}
