/*
 * Asks for a password in an AlertDialog whose field masks or shows input according to
 * PasswordType. It returns the text, or a cancel, through PasswordDialogCallback. The dialog is
 * kept in a static field that the button handlers dismiss and clear.
 */
package tw.valsavo.lib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.Keep;

@Keep
public class ValsavoPasswordDialog {

    /**
     * Holds the most recently shown password dialog, or null after a button has cleared it.
     */
    static AlertDialog dialog;

    /**
     * text is the entered value with cancel false, or null with cancel true.
     */
    public static interface PasswordDialogCallback {
        void onPasswordInput(String text, boolean cancel);
    }

    /**
     * Each constant selects an input class and variation in showPasswordDialog.
     */
    public static enum PasswordType {
        NumberPassword, TextPassword, VisiblePassword, WebPassword
    }

    @Keep
    public static void showPasswordDialog(final Context context, PasswordType passwordType, String title, String ok, String cancel, final PasswordDialogCallback callback){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final EditText edittext = new EditText(context);
        // The type picks the keyboard and the masking. TextPassword and WebPassword hide the typed
        // characters, NumberPassword gives a numeric keypad with hidden digits, and
        // VisiblePassword leaves the text readable.
        switch(passwordType){
            case WebPassword:
                edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
                break;
            case TextPassword:
                edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case NumberPassword:
                edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;

            case VisiblePassword:
                // The text input class is combined with this variation, as in the other cases.
                edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            default:
                break;
        }
        builder.setTitle(title);
        builder.setView(edittext);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                String input = edittext.getText().toString();
                // The callback runs before the dismissal.
                callback.onPasswordInput(input, false);
                // The field is cleared only while it still holds the dialog that was clicked, so a
                // newer password dialog shown in the meantime keeps its reference.
                if(dialog != null && dialog == dialogInterface){
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Cancel reports (null, true) and then dismisses whatever dialog the field holds.
                callback.onPasswordInput(null, true);
                if(dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        dialog = builder.create();
        dialog.show();

    }
}
