/*
 * Test screen that wires two buttons to sample dialogs. The first button builds an item list from
 * the zero-tare labels, shows it in an IOSItemDialog, logs the tapped position and dismisses the
 * dialog. The second button shows a confirm dialog and logs the OK or cancel result. onCreate ends
 * by running the scale utility's self-test. Further helpers open another app from the floating
 * button and drive a circular progress bar, with each step animated by updateProgress.
 */
package com.landario.jimmy._test;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;

import com.landario.jimmy.R;
import com.landario.jimmy.comp.view.dialog.IOSItemDialog;
import com.landario.jimmy.cs.JimmyCs;
import com.landario.jimmy.view.base.BaseActivity;
import com.library.android_common.component.TimeCounter;
import com.library.android_common.component.common.lst.StrLst;
import com.library.android_common.util.ActivityUtil;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import tw.valsavo.lib.dialog.ValsavoDialogUtil;
import tw.valsavo.lib.log.OrangeLogger;
import tw.valsavo.lib.scale.ScaleUtil;

public class _TestActivity extends BaseActivity {

    /**
     * Label arrays for item dialogs; CANCEL is kept as the last array entry, next to the real
     * options.
     */
    private final String[] AUTO_POWER_OFF_ITEMS = new String[]{"OFF", "5 min.", "10 min.", "15 min.", "30 min.", "60 min.", "CANCEL"};
    private final String[] ZERO_TARE_ITEMS = new String[]{"2%(40g)", "50%(1000g)", "CANCEL"};

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout._activity_test);

        findViewById(R.id.btn_test_ui).setOnClickListener((view) -> {
            // The dialog is titled with the auto turn-off string, while its items come from
            // ZERO_TARE_ITEMS; index 0 and the "(Selected)" text go to concat before the list is
            // converted for the dialog.
            String title = getString(R.string.auto_turn_off_jimmy);
            StrLst strLst = StrLst.of(ZERO_TARE_ITEMS);
            strLst.concat(0, "(Selected)");
            final IOSItemDialog dialog = new IOSItemDialog(this, title, strLst.toList());
            // On any item click the position is logged and the dialog closed; dialog is a final
            // local so this lambda can reach the same instance it was shown from.
            dialog.show((position, view1) -> {
                OrangeLogger.debugModule("Click : " + position);
                dialog.dismiss();
            });
        });
        findViewById(R.id.btn_test_ui2).setOnClickListener((view) -> {
            // The message resource is formatted with a sample address as its argument, and the
            // callback only logs whether OK was chosen.
            ValsavoDialogUtil.showConfirmDialog(this, "Test UI 2", getString(R.string.account_change_password_msg, "user@example"), "OK", "Cancel", new ValsavoDialogUtil.ConfirmDialogCallback() {
                @Override
                public void onResult(boolean isOK) {
                    OrangeLogger.debugModule("Click : " + isOK);
                }
            });

        });
        // Runs after both click listeners are set, so the scale utility self-test starts as soon
        // as the screen is created.
        orangeTest();
    }

    private void orangeTest() {
        ScaleUtil.testScaleUtil();
    }

    private void showDialogPicker() {
    }

    private void initPieChartProgress() {
    }

    /**
     * Makes the floating button open another installed app by package name and main activity path,
     * showing a toast when that app is not found.
     */
    private void toOpenAnotherApp() {
        getFab().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActManager().retrieveAnotherApp("com.landario.ota.jimmy", JimmyCs.OTA_PACKAGE_PATH_MAIN_ACTIVITY, new ActivityUtil.OnSwitchAnotherAppListener() {
                    @Override
                    public void onAppNotFound() {
                        showToast("App not found. ");
                    }
                });
            }
        });
    }

    /**
     * Gives the bar a 0 to 100 range starting at zero, then registers a counter listener that
     * advances it on each tick.
     */
    private void setCircularProgress() {
        final CircularProgressBar cpb = findViewById(R.id._test_circular_progressbar);
        cpb.setProgressMax(100f);
        cpb.setProgress(0f);

        TimeCounter timeCounter = new TimeCounter();

        timeCounter.setOnCountingListener(200, 100000, new TimeCounter.OnCountingListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                updateProgress(cpb);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Reads the current progress truncated to int (10.7 becomes 10) and animates it up by 2 over
     * 200 ms, writing each intermediate value back. Starting from 0, fifty such calls reach the
     * maximum of 100.
     */
    private void updateProgress(final CircularProgressBar cpb) {
        int currentProgress = (int) cpb.getProgress();
        ValueAnimator animator = ValueAnimator.ofInt(currentProgress, currentProgress + 2);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces Integer values, so the cast unboxes each one for setProgress.
                int value = (int) animation.getAnimatedValue();
                cpb.setProgress(value);
            }
        });
        animator.start();
    }
}
