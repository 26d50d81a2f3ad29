/*
 * Shows modal Android dialogs and a loading HUD from static calls, and reports the user's choice
 * through the small callback interfaces declared at the end. Each show method builds a dialog,
 * stores it in a static field and shows it. The button handlers then run the callback, dismiss the
 * stored dialog and null the field. For the HUD, launchHUD creates or reuses hudProgressDialog,
 * and dismissHUD closes it and clears the field, so the next launch builds a new one. Dialog work
 * belongs on the main thread; only launchHUD and dismissHUD(activity, ...) move there by
 * themselves.
 */
package tw.valsavo.lib.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;

import tw.valsavo.lib.R;
import tw.valsavo.lib.log.OrangeLogger;

/**
 * Static helpers that show modal dialogs. Each dialog kind keeps at most one live instance in a
 * static field, which a button handler dismisses and clears after the callback runs. Showing a new
 * dialog of the same kind overwrites the field without dismissing the old one, except in
 * showOkCancelDialog, showCheckboxOkCancelDialog and showCheckboxLinkOkCancelDialog.
 */
@Keep
public class ValsavoDialogUtil {

    /**
     * The AlertDialog-based kinds are stored here. dialog is shared by showTextInputDialog,
     * showTextDialog and showNumberDialog, so their buttons act on whichever of those three was
     * stored last.
     */
    static AlertDialog threeOptionDialog;
    static AlertDialog simpleMessageDialog;
    static AlertDialog confirmDialog;
    static AlertDialog dialog;
    /**
     * These back the custom-layout dialogs. checkboxOkCancelDialog is written by both checkbox
     * builders, so only one of those two dialogs is referenced at a time.
     */
    private static Dialog checkboxOkCancelDialog;
    private static Dialog okCancelDialog;
    private static AlertDialog okCancelAlertDialog;

    /**
     * Shows the loading HUD so that back press and outside touches cannot close it. Only the first
     * of strings is used, as its message. On the main thread the work runs at once; from another
     * thread it is posted through runOnUiThread, so the HUD appears after this method has
     * returned.
     */
    @Keep
    public static void launchHUD(final AppCompatActivity activity, final String... strings){
        OrangeLogger.debugUI("launchHUD");
        if(Looper.myLooper() ==Looper.getMainLooper()) {
            // An existing HUD is reused, so repeated launches replace its message instead of
            // stacking dialogs.
            if(hudProgressDialog == null) {
                hudProgressDialog = createProgressDialog(activity);
            }
            hudProgressDialog.setCancelable(false);
            // If the loading_msg view cannot be found yet, the message is skipped without error
            // and the HUD shows the layout's text.
            if(strings.length > 0) setLoadingMessage(hudProgressDialog, strings[0]);
            hudProgressDialog.show();
        }else {
            // These are the same steps as the main-thread branch, run later on the UI thread of
            // this activity.
            activity.runOnUiThread(()->{
                if(hudProgressDialog == null) {
                    hudProgressDialog = createProgressDialog(activity);
                }
                hudProgressDialog.setCancelable(false);
                if(strings.length > 0) setLoadingMessage(hudProgressDialog, strings[0]);
                hudProgressDialog.show();
            });
        }
    }

    /**
     * This is the single HUD instance. It is set to null on each dismiss, so a later launchHUD
     * builds a new dialog instead of showing a dismissed one.
     */
    static AlertDialog hudProgressDialog;

    /**
     * This overload acts only on the main thread. From any other thread it logs an error and
     * leaves the HUD showing, so background callers need the overload that takes an activity.
     */
    @Keep
    public static void dismissHUD(){
        OrangeLogger.debugUI("dismissHUD");
        if(Looper.myLooper() ==Looper.getMainLooper()) {
            if(hudProgressDialog != null) {
                hudProgressDialog.dismiss();
                hudProgressDialog = null;
            }
        }else {
            OrangeLogger.errorModule("Call dismissHUD not in UI thread.");
        }
    }

    /**
     * Posts the shared dismiss runnable to the UI thread, so it may be called from any thread.
     * strings only feed the debug log, and only the first element is used.
     */
    public static void dismissHUD(final AppCompatActivity activity, final String... strings) {
        if(strings.length > 0) OrangeLogger.debugUI("dismissHUD : " + strings[0]);
        activity.runOnUiThread(runnableDismissProgress);
    }

    /**
     * One runnable is reused by every posted dismiss. Posting it twice does nothing extra, because
     * the second run finds the field already null.
     */
    final static Runnable runnableDismissProgress = new Runnable() {
        @Override
        public void run() {
            if(hudProgressDialog != null){
                OrangeLogger.debugUI("dismissHUD 2");
                hudProgressDialog.dismiss();
                hudProgressDialog = null;
            }
        }
    };

    /**
     * Builds the HUD dialog but does not show it or store it; the caller assigns the result to
     * hudProgressDialog.
     */
    static AlertDialog createProgressDialog(final AppCompatActivity activity){

        // Any HUD still referenced is closed before a replacement is built, so its window does not
        // stay on screen with no field pointing to it.
        if(hudProgressDialog != null){
            hudProgressDialog.dismiss();
        }

        // The spinner theme and HUD layout give the dialog its look. The layout is expected to
        // hold the loading_msg view that setLoadingMessage writes to.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.ValsavoSpinnerTheme);
        builder.setView(R.layout.valsavo_hud_dialog);
        return builder.create();

    }
    /**
     * This method is null-safe. A null dialog, or a view tree without loading_msg, leaves the text
     * unchanged.
     */
    static void setLoadingMessage(AlertDialog dialog, String msg){
        if(dialog != null){
            TextView loadingMsg = (TextView)dialog.findViewById(R.id.loading_msg);
            if(loadingMsg != null){
                loadingMsg.setText(msg);
                OrangeLogger.debugModule("set text: " + msg);
            }
        }

    }


    /**
     * Shows a title and an editable field prefilled with defaultText. OK reports (text, false) and
     * cancel reports (null, true). A null cancel label omits the cancel button. The builder is
     * left cancelable, so back press can close the dialog without any callback.
     */
    @Keep
    public static void showTextInputDialog(final Context context, String title, String defaultText, String ok, String cancel, final TextDialogCallback callback){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final EditText edittext = new EditText(context);
        builder.setTitle(title);
        edittext.setText(defaultText);
        builder.setView(edittext);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // An untouched field reports defaultText, and a cleared field reports an empty
                // string, not null.
                String input = edittext.getText().toString();
                // Dismissal runs before the callback, so a callback that opens another text dialog
                // keeps that new dialog showing.
                if(dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }
                callback.onTextInput(input, false);
            }
        });

        if(cancel!=null){
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Here the callback runs before the dismissal, so while it runs the field
                    // still refers to this dialog.
                    callback.onTextInput(null, true);
                    if(dialog != null){
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
        }

        // The field is assigned before show(), so it already holds this dialog when any button can
        // be pressed.
        dialog = builder.create();
        dialog.show();

    }

    /**
     * Builds a platform two-button dialog: OK calls onResult(true) and cancel calls
     * onResult(false), and each then clears okCancelAlertDialog. Unlike showOkCancelDialog, it is
     * left cancelable, so back press closes it without a callback.
     */
    @Keep
    public static void showOkCancelAlertDialog(final Context context, String title, String message, String ok, String cancel, final ConfirmDialogCallback callback){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.onResult(true);
                if(okCancelAlertDialog != null){
                    okCancelAlertDialog.dismiss();
                    okCancelAlertDialog = null;
                }
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.onResult(false);
                if(okCancelAlertDialog != null){
                    okCancelAlertDialog.dismiss();
                    okCancelAlertDialog = null;
                }
            }
        });
        okCancelAlertDialog = builder.create();
        okCancelAlertDialog.show();
    }

    /**
     * 雙按鈕對話框
     */
    @Keep
    public static void showOkCancelDialog(final Context context, String title, String message, boolean isCenterText, String ok, String cancel, final ConfirmDialogCallback callback) {
        // Closing an earlier instance first keeps only one such dialog on screen. The earlier
        // dialog's callback is not invoked.
        if (okCancelDialog != null) {
            okCancelDialog.dismiss();
            okCancelDialog = null;
        }
        okCancelDialog = new Dialog(context);
        // Back press and outside touches are ignored, so only the two text buttons close this
        // dialog, and each always runs the callback first.
        okCancelDialog.setCancelable(false);
        // A transparent window background (ARGB 0) lets the layout's own background show without
        // the default window frame behind it.
        okCancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        okCancelDialog.setContentView(R.layout.valsavo_dialog_text_ok_cancel);

        // The lookups work right after setContentView. These ids must exist in the layout, or the
        // setText and listener calls below throw.
        TextView tvTitle = okCancelDialog.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        TextView tvMessage = okCancelDialog.findViewById(R.id.tv_message);
        tvMessage.setText(message);

        // When isCenterText is false, the gravity defined in the layout is kept.
        if (isCenterText) {
            tvTitle.setGravity(Gravity.CENTER);
            tvMessage.setGravity(Gravity.CENTER);
        }

        TextView tvOk = okCancelDialog.findViewById(R.id.tv_ok);
        TextView tvCancel = okCancelDialog.findViewById(R.id.tv_cancel);

        // A null label keeps the button text defined in the layout.
        if (ok != null) tvOk.setText(ok);
        if (cancel != null) tvCancel.setText(cancel);

        // Clicks on plain views do not close a Dialog by themselves, so each handler dismisses it
        // explicitly after the callback.
        tvCancel.setOnClickListener(v -> {
            callback.onResult(false);
            if (okCancelDialog != null) {
                okCancelDialog.dismiss();
                okCancelDialog = null;
            }
        });
        tvOk.setOnClickListener(v -> {
            callback.onResult(true);
            if (okCancelDialog != null) {
                okCancelDialog.dismiss();
                okCancelDialog = null;
            }
        });

        okCancelDialog.show();
    }


    /**
     * Maps the positive button to 1, the negative to 2 and the neutral to 3, following the order
     * of the option arguments. A null message leaves out the message area.
     */
    @Keep
    public static void showThreeOptionDialog(final Context context, String title, String message, String option1, String option2, String option3, final ThreeOptionDialogCallback callback){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        if(message!=null) builder.setMessage(message);
        builder.setPositiveButton(option1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.onResult(1);
                if(threeOptionDialog != null){
                    threeOptionDialog.dismiss();
                    threeOptionDialog = null;
                }
            }
        });
        builder.setNegativeButton(option2, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                callback.onResult(2);
                if(threeOptionDialog != null){
                    threeOptionDialog.dismiss();
                    threeOptionDialog = null;
                }
            }
        });
        builder.setNeutralButton(option3, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onResult(3);
                if(threeOptionDialog != null){
                    threeOptionDialog.dismiss();
                    threeOptionDialog = null;
                }
            }
        });

        threeOptionDialog = builder.create();
        threeOptionDialog.show();


    }


    /**
     * Follows the same flow as showOkCancelAlertDialog but stores its dialog in confirmDialog, so
     * the two kinds never overwrite each other's reference.
     */
    @Keep
    public static void showConfirmDialog(final Context context, String title, String message, String ok, String cancel, final ConfirmDialogCallback callback){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.onResult(true);
                if(confirmDialog != null){
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.onResult(false);
                if(confirmDialog != null){
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
            }
        });
        confirmDialog = builder.create();
        confirmDialog.show();

    }

    /**
     * 勾選是否同意對話框
     */
    public static void showCheckboxOkCancelDialog(final Context context, String title, String message, String ok, String cancel, final ConfirmDialogCallback callback) {
        // An earlier checkbox dialog, including one from showCheckboxLinkOkCancelDialog, is closed
        // without a callback.
        if (checkboxOkCancelDialog != null) {
            checkboxOkCancelDialog.dismiss();
            checkboxOkCancelDialog = null;
        }
        checkboxOkCancelDialog = new Dialog(context);
        checkboxOkCancelDialog.setCancelable(false);
        checkboxOkCancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        checkboxOkCancelDialog.setContentView(R.layout.valsavo_dialog_check_ok_cancel);

        TextView tvTitle = checkboxOkCancelDialog.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        // The title is always centered; the message keeps the layout's gravity.
        tvTitle.setGravity(Gravity.CENTER);

        TextView tvMessage = checkboxOkCancelDialog.findViewById(R.id.tv_message);
        tvMessage.setText(message);

        TextView tvOk = checkboxOkCancelDialog.findViewById(R.id.tv_ok);
        TextView tvCancel = checkboxOkCancelDialog.findViewById(R.id.tv_cancel);

        CheckBox checkBox = checkboxOkCancelDialog.findViewById(R.id.checkbox);

        if (ok != null) tvOk.setText(ok);
        if (cancel != null) tvCancel.setText(cancel);

        tvCancel.setOnClickListener(v -> {
            callback.onResult(false);
            if (checkboxOkCancelDialog != null) {
                checkboxOkCancelDialog.dismiss();
                checkboxOkCancelDialog = null;
            }
        });
        tvOk.setOnClickListener(v -> {
            // OK is ignored while the box is unchecked: there is no callback and the dialog stays
            // open, so true is only reported after agreement. Cancel works whatever the state of
            // the box.
            if (checkBox.isChecked()) {
                callback.onResult(true);
                if (checkboxOkCancelDialog != null) {
                    checkboxOkCancelDialog.dismiss();
                    checkboxOkCancelDialog = null;
                }
            }
        });

        checkboxOkCancelDialog.show();
    }

    /**
     * 勾選是否同意對話框(含連結)
     */
    @Keep
    public static void showCheckboxLinkOkCancelDialog(final Context context, String title, String message, String linkMessage, String ok, String cancel, final LinkOkCancelDialogCallback callback) {

        // This builder dismisses a previous instance, because it shares
        // checkboxOkCancelDialog with showCheckboxOkCancelDialog.
        if (checkboxOkCancelDialog != null) {
            checkboxOkCancelDialog.dismiss();
            checkboxOkCancelDialog = null;
        }

        checkboxOkCancelDialog = new Dialog(context);
        checkboxOkCancelDialog.setCancelable(false);
        checkboxOkCancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        checkboxOkCancelDialog.setContentView(R.layout.valsavo_dialog_check_link_ok_cancel);

        TextView tvTitle = checkboxOkCancelDialog.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        tvTitle.setGravity(Gravity.CENTER);

        TextView tvMessage = checkboxOkCancelDialog.findViewById(R.id.tv_message);
        tvMessage.setText(message);

        TextView tvLink = checkboxOkCancelDialog.findViewById(R.id.tv_link);
        tvLink.setText(linkMessage);

        TextView tvOk = checkboxOkCancelDialog.findViewById(R.id.tv_ok);
        TextView tvCancel = checkboxOkCancelDialog.findViewById(R.id.tv_cancel);

        CheckBox checkBox = checkboxOkCancelDialog.findViewById(R.id.checkbox);

        if (ok != null) tvOk.setText(ok);
        if (cancel != null) tvCancel.setText(cancel);

        // Tapping the link reports onClickLink and closes the dialog, so to return to the
        // agreement the caller has to show it again.
        tvLink.setOnClickListener(v -> {
            callback.onClickLink();
            if (checkboxOkCancelDialog != null) {
                checkboxOkCancelDialog.dismiss();
                checkboxOkCancelDialog = null;
            }
        });
        tvCancel.setOnClickListener(v -> {
            callback.onClickCancel();
            if (checkboxOkCancelDialog != null) {
                checkboxOkCancelDialog.dismiss();
                checkboxOkCancelDialog = null;
            }
        });
        tvOk.setOnClickListener(v -> {
            // As in the plain checkbox dialog, OK has no effect until the box is checked.
            if (checkBox.isChecked()) {
                callback.onClickOK();
                if (checkboxOkCancelDialog != null) {
                    checkboxOkCancelDialog.dismiss();
                    checkboxOkCancelDialog = null;
                }
            }
        });
        checkboxOkCancelDialog.show();

    }

    /**
     * Shows a one-button notice. callback may be null. Because the dialog is not cancelable, only
     * the button closes it, and a non-null callback always receives true.
     */
    @Keep
    public static void showSimpleMessageDialog(final Context context, String message, String ok, final ConfirmDialogCallback callback){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(callback != null){
                    callback.onResult(true);
                }
                if(simpleMessageDialog != null){
                    simpleMessageDialog.dismiss();
                    simpleMessageDialog = null;
                }

            }
        });
        builder.setCancelable(false);
        simpleMessageDialog = builder.create();
        simpleMessageDialog.show();

    }

    /**
     * Builds the same dialog as showTextInputDialog, with the same dialog field and the same
     * callback contract.
     */
    @Keep
    public static void showTextDialog(final Context context, String title, String defaultText, String ok, String cancel, final TextDialogCallback callback){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final EditText edittext = new EditText(context);
        builder.setTitle(title);
        edittext.setText(defaultText);
        builder.setView(edittext);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                String input = edittext.getText().toString();
                if(dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }
                callback.onTextInput(input, false);
            }
        });

        if(cancel!=null){
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    callback.onTextInput(null, true);
                    if(dialog != null){
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
        }

        dialog = builder.create();
        dialog.show();

    }

    /**
     * Prompts for a whole number, starting with an empty field.
     */
    @Keep
    public static void showNumberDialog(final Context context, String title, String ok, String cancel, final NumberDialogCallback callback){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final EditText edittext = new EditText(context);
        builder.setTitle(title);
        // Without the signed or decimal flags, the field offers digits only, so negative or
        // fractional values cannot be typed.
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        edittext.setText("");
        builder.setView(edittext);
        builder.setPositiveButton(ok, (dialogInterface, i) -> {

            // parseInt throws NumberFormatException on an empty field or a value beyond the int
            // range, for example "99999999999". Such input is then reported like a cancel.
            Integer intValue;
            try {
                intValue = Integer.parseInt(edittext.getText().toString());
            } catch (NumberFormatException e) {
                intValue = null;
            }
            if(dialog != null){
                dialog.dismiss();
                dialog = null;
            }
            // The cancel flag comes from the parse. For example, "42" gives (42, false), while an
            // empty field gives (null, true).
            callback.onNumberInput(intValue, intValue == null);
        });

        if(cancel!=null){
            builder.setNegativeButton(cancel, (dialogInterface, i) -> {

                // Cancel reports the same (null, true) pair as unparseable input, so the callback
                // cannot tell the two apart.
                callback.onNumberInput(null, true);
                if(dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }

            });
        }

        dialog = builder.create();
        dialog.show();

    }

    /**
     * Receives the entered text with cancel false, or null with cancel true.
     */
    public static interface TextDialogCallback {
        void onTextInput(String text, boolean cancel);
    }

    /**
     * From showNumberDialog, number is null exactly when cancel is true.
     */
    public static interface NumberDialogCallback {
        void onNumberInput(Integer number, boolean cancel);
    }

    public static interface ConfirmDialogCallback {
        void onResult(boolean ok);
    }

    /**
     * Each method matches one tappable view of the link dialog, and the dialog closes after each
     * of these calls.
     */
    public static interface LinkOkCancelDialogCallback {
        void onClickCancel();
        void onClickLink();
        void onClickOK();
    }
    /**
     * index is 1, 2 or 3 according to the button pressed; it is not zero-based.
     */
    public static interface ThreeOptionDialogCallback {
        void onResult(int index);
    }

}
