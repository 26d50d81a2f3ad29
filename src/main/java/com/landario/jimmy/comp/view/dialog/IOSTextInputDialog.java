/*
 * Wraps an Android Dialog that holds a title, an edit field and confirm/cancel text buttons, so a
 * caller can collect one line of input. Callers set the input type, maximum length, hint and
 * title, then call show with a listener that receives the typed text or a cancel. The confirm
 * handler rejects empty text with a short toast unless empty input has been allowed. Neither
 * button closes the dialog, so the listener or the caller must call dismiss.
 */
package com.landario.jimmy.comp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landario.jimmy.R;

public class IOSTextInputDialog
{
    private Dialog m_dialog = null;
    private Context m_ctx = null;
    private EditText m_edInputer;
    private TextView m_btnConfirm, m_btnCancel;
    private OnButtonClickListener m_btnClickListener;
    /**
     * The confirm handler reads this on every click, so changing it while the dialog is showing
     * affects the next press.
     */
    private boolean m_bEmptyAllow = false;

    public IOSTextInputDialog(final Context context)
    {
        m_ctx = context;
        m_dialog = new Dialog(context);
        m_dialog.setContentView(R.layout.comp_dialog_ios_input);
        // A transparent window background leaves the layout's own drawing as the only visible
        // frame.
        m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key and outside taps do not close the dialog unless setCancelable(true) is
        // called later.
        m_dialog.setCancelable(false);
        m_btnConfirm = (TextView)m_dialog.findViewById(R.id.comp_dialog_ios_input_name_dialog_confirm);
        m_btnCancel = (TextView)m_dialog.findViewById(R.id.comp_dialog_ios_input_device_name_dialog_cancel);
        m_edInputer = (EditText)m_dialog.findViewById(R.id.comp_dialog_ios_input_name_dialog_msg);

        m_btnConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Example: with empty input not allowed and an empty field, a toast appears and
                // onConfirm is not called; once allowed, an empty string is passed on.
                if (!m_bEmptyAllow)
                {
                    if (m_edInputer.getText().toString().isEmpty())
                    {
                        Toast.makeText(context, "Input is empty.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The dialog stays open after confirm, and closing it is left to the listener.
                m_btnClickListener.onConfirm(m_edInputer.getText().toString());
            }
        });

        m_btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_btnClickListener.onCancel();
            }
        });
    }

    public void setNumberType() {
        // setInputType replaces the whole type, so a later setTextType switches the field back to
        // plain text.
        m_edInputer.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
    }

    public void setEmptyInputAllow(boolean allowEmpty) {
        m_bEmptyAllow = allowEmpty;
    }

    public void setTextType() {
        m_edInputer.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
    }

    public void setMaxLength(int size) {
        // Replaces any existing filters with one length filter; with size 10, typed or pasted text
        // beyond 10 characters is cut off.
        m_edInputer.setFilters(new InputFilter[] {new InputFilter.LengthFilter(size)});
    }

    public void setMsg(String msg) {
        ((TextView)m_dialog.findViewById(R.id.comp_dialog_ios_input_device_name_dialog_title)).setText(msg);
    }

    public void show(OnButtonClickListener btnClickListener) {
        // Both button handlers read the listener from this field.
        this.m_btnClickListener = btnClickListener;
        m_dialog.show();
    }

    public void setCancelable(boolean enable)
    {
        m_dialog.setCancelable(enable);
    }

    public void dismiss()
    {
        // The isShowing check turns repeated dismiss calls into no-ops.
        if (m_dialog != null && m_dialog.isShowing())
        {
            m_dialog.dismiss();
        }
    }

    public Dialog getInstance()
    {
        return m_dialog;
    }

    public boolean isShowing()
    {
        return m_dialog.isShowing();
    }

    public void setHint(String hint) {
        m_edInputer.setHint(hint);
    }

    public EditText getEditText()
    {
        return m_edInputer;
    }

    public interface OnButtonClickListener
    {
        void onConfirm(String text);
        void onCancel();
    }
}
