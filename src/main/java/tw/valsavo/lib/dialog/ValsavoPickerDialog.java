/*
 * Shows a bottom-sheet dialog holding a single NumberPicker whose rows are the given option
 * strings, and reports the chosen index through a callback. launchPickerDialog builds the dialog
 * from a layout, translates it, fills the title and done label, sets the picker range from the
 * options array, wires the done and close controls, then shows it. Both click listeners reach the
 * dialog through a static field that each launch overwrites.
 */
package tw.valsavo.lib.dialog;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import tw.valsavo.lib.R;
import tw.valsavo.lib.lang.LangUtil;
import tw.valsavo.lib.log.OrangeLogger;

public class ValsavoPickerDialog {

    /**
     * A ready-made option list in which index 0 shows "1" and index 8 shows "9", so the index
     * passed to the callback is one less than the digit on screen.
     */
    public static final String[] options1to9 = {"1", "2", "3", "4", "5", "6", "7", "8", "9"};
    /**
     * Overwritten on every launch; the listeners read this field when clicked, not when they were
     * created.
     */
    static BottomSheetDialog pickerDialog;

    /**
     * pre is an index into options, not a shown value, and should lie in 0 to options.length - 1;
     * a null doneStr keeps the layout's own label.
     */
    public static void launchPickerDialog(Context context, String title,
                                          String doneStr, int pre, String[] options,
                                          PickerSelectionCallback pickerSelectionCallback) {
        pickerDialog = new BottomSheetDialog(context);
        pickerDialog.setContentView(R.layout.valsavo_frag_select_picker);
        LangUtil.translateDialog(pickerDialog);

        TextView tvOK = pickerDialog.findViewById(R.id.tv_OK);
        TextView tvTimeName = pickerDialog.findViewById(R.id.tv_time_name);
        NumberPicker numberPicker = pickerDialog.findViewById(R.id.tp_number_picker);
        ConstraintLayout layoutClose = pickerDialog.findViewById(R.id.layout_close);

        if (tvTimeName != null) {
            tvTimeName.setText(title);
        }
        // The title is optional, but without the done button, picker or close area the dialog
        // cannot work, so it only logs and returns without showing anything.
        if (tvOK == null || numberPicker == null || layoutClose == null) {
            OrangeLogger.errorModule("launchPickerDialog:missing some elements...");
            return;
        }

        if (doneStr != null) {
            tvOK.setText(doneStr);
        }
        // With a minimum of 0, each picker value is an index into options: three options give the
        // range 0 to 2.
        numberPicker.setMinValue(0);
        numberPicker.setDisplayedValues(options);
        numberPicker.setMaxValue(options.length - 1);
        numberPicker.setValue(pre);
        numberPicker.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard, so the value changes only by scrolling.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrangeLogger.debugModule("click tvOK.");
                // Dismisses first, then passes the selected index, for example 2 for the third
                // option, to the callback.
                pickerDialog.dismiss();
                pickerSelectionCallback.onSelected(numberPicker.getValue());
            }
        });
        // Closing here dismisses without calling the callback, so a cancel produces no result.
        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrangeLogger.debugModule("click layout_close.");
                pickerDialog.dismiss();
            }
        });

        pickerDialog.show();
    }

    public interface PickerSelectionCallback {
        void onSelected(int selected);
    }
}
