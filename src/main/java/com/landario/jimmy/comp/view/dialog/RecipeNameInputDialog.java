/*
 * Shows a non-cancelable dialog with an edit box and OK/Cancel buttons for entering a recipe name.
 * OK passes the current text to the registered listener, if there is one, and then closes the
 * dialog, while Cancel only closes it. show(String) prefills the field with an existing name
 * before showing.
 */
package com.landario.jimmy.comp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.landario.jimmy.R;
import com.landario.jimmy.comp.view.picker.FlowRateDialogPicker;
import com.library.android_common.util.LogUtil;

public class RecipeNameInputDialog
{
    private Dialog m_dialog;

    private Button m_ok, m_cancel;

    private EditText m_editTxt;

    private OnInputConfirmListener m_inputConfirmListener;

    public RecipeNameInputDialog(Context ctx)
    {
        init(ctx);
    }

    private void init(Context ctx)
    {
        m_dialog = new Dialog(ctx);
        m_dialog.setContentView(R.layout.dialog_recipie_name_inputer);
        m_dialog.setCancelable(false);

        m_ok = (Button) m_dialog.findViewById(R.id.comp_dialog_recipe_name_input_ok);
        m_cancel = (Button) m_dialog.findViewById(R.id.comp_dialog_recipe_name_input_cancel);
        m_editTxt = (EditText) m_dialog.findViewById(R.id.dialog_recipe_name_inputer_edv);

        m_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The listener is optional, so without one OK only closes the dialog; the text is
                // passed on untrimmed and may be empty.
                if(m_inputConfirmListener != null)
                {
                    m_inputConfirmListener.onConfirm(m_editTxt.getText().toString());
                }

                // Dismissing after the callback lets the listener still read the edit box while
                // the dialog is up.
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

    public void show(String recipeName)
    {
        // The same name is set as hint, so it remains visible as a prompt if the user clears the
        // field.
        m_editTxt.setHint(recipeName);
        m_editTxt.setText(recipeName);
        show();
    }

    public void show()
    {
        if(m_dialog != null) m_dialog.show();
        else LogUtil.e(FlowRateDialogPicker.class,"show(), FlowRateDialog is on null reference !!");
    }

    public void dismiss()
    {
        // The isShowing check makes dismiss harmless when the dialog is already closed.
        if (m_dialog != null && m_dialog.isShowing())
        {
            m_dialog.dismiss();
        }
    }

    public void setOnTextConfirmListener(OnInputConfirmListener listener)
    {
        m_inputConfirmListener = listener;
    }

    public interface OnInputConfirmListener {
        void onConfirm(String content);
    }
}
