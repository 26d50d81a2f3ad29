/*
 * Opens a bottom sheet with a title and a date picker, and reports the chosen year, zero-based
 * month and day through DateChangeCallback once OK is tapped. Two overloads differ only in how the
 * starting date is given, as a Date or as separate numbers. Both inflate the same layout, run
 * LangUtil.translateDialog on it, check their inputs and views, wire the OK and close buttons, and
 * show the sheet. A failed check logs an error and returns without showing anything or calling
 * back.
 */
package tw.valsavo.lib.dialog;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Date;

import tw.valsavo.lib.R;
import tw.valsavo.lib.lang.LangUtil;
import tw.valsavo.lib.log.OrangeLogger;
import tw.valsavo.lib.util.DateTimeUtil;

public class ValsavoDateDialog {
    /**
     * Replaced on every launch, including launches that later stop at a failed check and never
     * show.
     */
    static BottomSheetDialog dateDialog;



    public static void launchDateDialog(Context context,
                                        String title,
                                        Date date,
                                        DateChangeCallback dateChangeCallback) {
        dateDialog = new BottomSheetDialog(context);
        // Final local copy, so the OK handler dismisses the sheet it was built with, whatever the
        // static field holds later.
        final BottomSheetDialog dialog = dateDialog;
        dateDialog.setContentView(R.layout.valsavo_frag_select_date);
        LangUtil.translateDialog(dateDialog);
        // A null title or callback aborts here: the error is logged, and the caller gets neither a
        // sheet nor a callback.
        if (title == null) {
            OrangeLogger.errorModule("DateDialog", "title null");
            return;
        }
        if (dateChangeCallback == null) {
            OrangeLogger.errorModule("DateDialog", "dateChangeCallback null");
            return;
        }
        TextView tvTitle = dateDialog.findViewById(R.id.tv_title);
        DatePicker datePicker = dateDialog.findViewById(R.id.date_picker);
        TextView tvOK = dateDialog.findViewById(R.id.tv_OK);
        ImageView imgClose = dateDialog.findViewById(R.id.img_close);
        // Each view is looked up in the inflated layout. A missing one means the layout lacks that
        // id, and the sheet is not shown.
        if (tvTitle == null) {
            OrangeLogger.errorModule("DateDialog", "missing componet: tvTitle");
            return;
        }
        if (datePicker == null) {
            OrangeLogger.errorModule("DateDialog", "missing componet: datePicker");
            return;
        }
        if (tvOK == null) {
            OrangeLogger.errorModule("DateDialog", "missing componet: tvOK");
            return;
        }
        if (imgClose == null) {
            OrangeLogger.errorModule("DateDialog", "missing componet: imgClose");
            return;
        }
        tvTitle.setText(title);

        // DatePicker.init takes a zero-based month (0 is January), so the middle value must
        // already be zero-based for the picker to open on the right month.
        datePicker.init(DateTimeUtil.getYear(date), DateTimeUtil.getMonth(date, true), DateTimeUtil.getDayOfMonth(date), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                //日期在按下 tvOK 時才回傳
            }
        });
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrangeLogger.debugModule("DateDialog", "click tvOK.");
                // Reads the picker only at this point, so the callback gets whatever the user last
                // set. getMonth is zero-based, so choosing March reports 2, and the callback runs
                // before the sheet is dismissed.
                dateChangeCallback.onDateChange(
                        datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth());
                dialog.dismiss();
            }
        });

        // Closing dismisses without calling dateChangeCallback, so the caller hears nothing.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrangeLogger.debugModule("DateDialog", "click imgClose.");
                dateDialog.dismiss();
            }
        });
        dateDialog.show();
    }




    /**
     * Same flow as the Date overload, with the starting date given directly, so monthFromZero 11
     * opens December.
     */
    public static void launchDateDialog(Context context,
                                        String title,
                                        int year,
                                        int monthFromZero,
                                        int day,
                                        DateChangeCallback dateChangeCallback) {

        dateDialog = new BottomSheetDialog(context);
        final BottomSheetDialog dialog = dateDialog;
        dateDialog.setContentView(R.layout.valsavo_frag_select_date);
        LangUtil.translateDialog(dateDialog);
        if (title == null) {
            OrangeLogger.errorModule("DateDialog", "title null");
            return;
        }
        if (dateChangeCallback == null) {
            OrangeLogger.errorModule("DateDialog", "dateChangeCallback null");
            return;
        }
        TextView tvTitle = dateDialog.findViewById(R.id.tv_title);
        DatePicker datePicker = dateDialog.findViewById(R.id.date_picker);
        TextView tvOK = dateDialog.findViewById(R.id.tv_OK);
        ImageView imgClose = dateDialog.findViewById(R.id.img_close);
        if (tvTitle == null) {
            OrangeLogger.errorModule("DateDialog", "missing componet: tvTitle");
            return;
        }
        if (datePicker == null) {
            OrangeLogger.errorModule("DateDialog", "missing componet: datePicker");
            return;
        }
        if (tvOK == null) {
            OrangeLogger.errorModule("DateDialog", "missing componet: tvOK");
            return;
        }
        if (imgClose == null) {
            OrangeLogger.errorModule("DateDialog", "missing componet: imgClose");
            return;
        }
        tvTitle.setText(title);

        datePicker.init(year, monthFromZero, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                //日期在按下 tvOK 時才回傳
            }
        });
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrangeLogger.debugModule("DateDialog", "click tvOK.");
                dateChangeCallback.onDateChange(
                        datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth());
                dialog.dismiss();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrangeLogger.debugModule("DateDialog", "click imgClose.");
                dateDialog.dismiss();
            }
        });
        dateDialog.show();
    }

    /**
     * monthFromZero follows DatePicker's numbering, 0 to 11, so add 1 to get a calendar month
     * number.
     */
    public interface DateChangeCallback {
        void onDateChange(int year, int monthFromZero, int day);
    }
}
