/*
 * Shows a bottom-sheet dialog with a TimePicker preset to a given hour and minute, and reports the
 * chosen time through a callback. launchTimerDialog builds it from a layout, translates it, fills
 * the optional label, gives up if a required view is missing, then wires the OK and close controls
 * and shows it. Only the OK button delivers a time; the close icon just dismisses.
 */
package tw.valsavo.lib.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import tw.valsavo.lib.R;
import tw.valsavo.lib.lang.LangUtil;
import tw.valsavo.lib.log.OrangeLogger;

public class ValsavoTimeDialog {

    /**
     * Only the latest dialog is kept, and the close listener dismisses whatever this field refers
     * to when it runs.
     */
    static BottomSheetDialog timerDialog;

    /**
     * pickerHour is in 24-hour form, 0 to 23, as TimePicker.setHour expects, and pickerMin is 0 to
     * 59.
     */
    public static void launchTimerDialog(Context context, String altText, int pickerHour, int pickerMin,
                                         TimeSelectionCallback timeSelectionCallback) {
        timerDialog = new BottomSheetDialog(context);
        timerDialog.setContentView(R.layout.valsavo_frag_select_time);
        LangUtil.translateDialog(timerDialog);

        TextView tvOK = timerDialog.findViewById(R.id.tv_OK);
        TextView tvTimeName = timerDialog.findViewById(R.id.tv_time_name);
        TimePicker timerPicker = timerDialog.findViewById(R.id.tp_timer_picker);
        ImageView imgClose = timerDialog.findViewById(R.id.img_close);

        if (tvTimeName != null) {
            tvTimeName.setText(altText);
        }
        // A missing OK button, picker or close icon stops the launch with only a log entry, and
        // the callback is never called.
        if (tvOK == null || timerPicker == null || imgClose == null) {
            OrangeLogger.errorModule("launchTimerDialog:missing some elements...");
            return;
        }

        timerPicker.setHour(pickerHour);
        timerPicker.setMinute(pickerMin);

        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrangeLogger.debugModule("click tvOK.");
                // The field is copied first so that, if the callback launches another time dialog
                // and replaces the field, the dialog that was clicked is still the one dismissed.
                BottomSheetDialog shownDialog = timerDialog;
                // getHour is 0 to 23 whatever the display mode, so 2 PM arrives as 14.
                timeSelectionCallback.onTimeSelected(timerPicker.getHour(), timerPicker.getMinute());
                shownDialog.dismiss();
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrangeLogger.debugModule("click imgClose.");
                // Reads the static field at click time, so it closes the most recently launched
                // dialog.
                timerDialog.dismiss();
            }
        });

        timerDialog.show();
    }

    public interface TimeSelectionCallback {
        void onTimeSelected(int hour, int min);
    }
}
