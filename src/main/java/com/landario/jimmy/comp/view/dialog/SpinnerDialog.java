/*
 * Builds a dialog from a spinner layout with a transparent window background and offers show and
 * dismiss wrappers around it. setContent converts a list into a string array that is kept in
 * m_contents.
 */
package com.landario.jimmy.comp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Spinner;

import com.landario.jimmy.R;
import com.library.android_common.component.common.lst.Lst;

public class SpinnerDialog
{
    private Context m_ctx = null;
    private Dialog m_dialog = null;
    private Spinner m_spinner = null;
    /**
     * Starts as an empty array, so the field is not null before setContent is called.
     */
    private String[] m_contents = new String[0];

    public SpinnerDialog(Context context)
    {
        m_ctx = context;

        m_dialog = new Dialog(m_ctx);
        m_dialog.setContentView(R.layout.dialog_spinner_jimmy_style);
        // The transparent background leaves only the layout's own drawing visible.
        m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        m_spinner = (Spinner) m_dialog.findViewById(R.id.dialog_spinner_jimmy_style);
    }

    public void setContent(Lst<String> contents)
    {
        m_contents = contents.toArray();
    }

    public void show()
    {
        if (m_dialog == null) return;
        m_dialog.show();
    }

    public void dismiss()
    {
        m_dialog.dismiss();
    }
}
