package tw.valsavo.lib.util;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class TransitionUtil {


    //==============================
    // switchActivity ()
    // you can switch one activity to the other easily by invoking this method
    //==============================
    public static void  switchActivity ( AppCompatActivity fromActivity, Class<?> toClass, boolean bRemoveFromStack ) {
        Intent _Intent = new Intent ( fromActivity, toClass ) ;   // Class here means destination activity to open

        // start the destination as the root of a fresh task
        if (bRemoveFromStack) {
            // Replaces any flags already set and starts the target in a fresh task, clearing the
            // old stack.
            _Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        fromActivity.startActivity ( _Intent ) ;

        if(bRemoveFromStack){
            // Finishing after startActivity removes the caller as well. Without the clear-task
            // flags, the caller stays on the back stack.
            fromActivity.finish();
        }
    }

}
