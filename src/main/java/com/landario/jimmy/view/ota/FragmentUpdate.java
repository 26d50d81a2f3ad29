/*
 * Runs a two-pass firmware upload screen and reports its progress, success or failure.
 * onCreateView starts pass 0 through doFirmwareUpload with updateCallBack. Each completion reaches
 * onTransferCompleted, which either starts pass 1 or shows the success state. Callbacks that
 * arrive while the fragment is paused only set mDfuCompleted or mDfuError, and onResume replays
 * and clears them. The back key, the OK button and onDestroy all turn off upgrade mode, and
 * onDestroy also unregisters the progress listener.
 */
package com.landario.jimmy.view.ota;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.landario.jimmy.R;

import tw.valsavo.lib.log.OrangeLogger;

public class FragmentUpdate extends Fragment {
    private static final String TAG = "FragmentUpdate";

    /**
     * True only between onResume and onPause; callbacks check it to decide whether to update the
     * views now or defer the result to onResume.
     */
    private boolean mResumed;
    /**
     * Set by onUpdateCompleted while paused; onResume runs the completion step for it and then
     * resets it to false.
     */
    private boolean mDfuCompleted;
    private Button mOkButton;
    /**
     * Error message saved by onError while paused; onResume shows the failure state when this is
     * non-null and then sets it back to null.
     */
    private String mDfuError;
    /**
     * Stays empty unless arguments are present; Bundle.getString returns null when the
     * "newVersionCode" key is absent.
     */
    private String mNewVersionCode = "";
    private TextView mTitle;
    private TextView mTextPercentage;
    /**
     * Pass selector shared by every instance because it is static: 0 for the first upload, 1 for
     * the second (the logs label them Scale and Display).
     */
    public static int update_device = 0;
    private ProgressBar mProgressBar;
    private TextView mProgressStatusInfo;
    /**
     * Returns the activity's static instance instead of getActivity(), so calls reach that shared
     * object.
     */
    public FirmwareUpdateActivity getFirmwareUpdateActivity() {
        return FirmwareUpdateActivity.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_update, container, false);

        mTitle = view.findViewById(R.id.pop_updatig_title);
        mTextPercentage = view.findViewById(R.id.device_update_progress_value);
        mProgressBar = view.findViewById(R.id.device_update_progressbar);
        mProgressStatusInfo = view.findViewById(R.id.update_status_info);

        mOkButton = view.findViewById(R.id.ok_button);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the activity before clearing upgrade mode; the back-key handler below
                // follows the same order.
                getActivity().finish();
                getFirmwareUpdateActivity().setUpgradeFirmwareMode(false);
            }
        });

        // The root view must be focused to receive key events; otherwise the back-key listener
        // below never fires.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                    getFirmwareUpdateActivity().setUpgradeFirmwareMode(false);
                    // Returning true consumes the back key, so the default back handling does not
                    // run as well.
                    return true;
                }
                return false;
            }
        });

        if (getArguments () != null) {

            mNewVersionCode = getArguments().getString("newVersionCode");
        }

        // The OK button stays hidden until a success or failure state makes it visible.
        mOkButton.setVisibility(View.INVISIBLE);
        mTitle.setText(getResources().getString(R.string.pop_updatig_title) + "(1/2)");
        // Indeterminate until the first onProgressChanged gives a real percentage.
        mProgressBar.setIndeterminate(true);
        // Reset so a newly created fragment always starts at pass 0, even if an earlier instance
        // left the static value at 1.
        update_device = 0;
        getFirmwareUpdateActivity().doFirmwareUpload( mNewVersionCode, update_device, updateCallBack);
        getFirmwareUpdateActivity().registerDfuProgressListener(getContext());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every way out, so the progress listener is removed and upgrade mode is cleared
        // even if neither back nor OK was used.
        getFirmwareUpdateActivity().unregisterDfuProgressListener(getContext());
        getFirmwareUpdateActivity().setUpgradeFirmwareMode(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        OrangeLogger.debugFwUpdate(" onResume(), mResumed = " + mResumed);
        // did DFU finish while we were in background?
        if (mDfuCompleted) {
            OrangeLogger.debugFwUpdate(" onResume(), mDfuCompleted = " + mDfuCompleted);
            // May start pass 1 from here if the first upload finished while the fragment was in
            // the background.
            onTransferCompleted();
        }

        // the error may happen while the activity was in the background
        if (mDfuError != null) {
            OrangeLogger.debugFwUpdate(" onResume(), mDfuError != null = " + (mDfuError != null));
            // Builds the same failure view as onError does when it runs in the foreground.
            mTextPercentage.setText(R.string.pop_update_failed_note);
            mTextPercentage.setTextColor(getResources().getColor(R.color.wordRedColor));
            mProgressBar.setVisibility(View.INVISIBLE);
            mProgressStatusInfo.setText(R.string.pop_update_failed_note_subtitle);
            mProgressStatusInfo.setTextColor(getResources().getColor(R.color.wordRedColor));

            mOkButton.setVisibility(View.VISIBLE);
            mOkButton.setText("OK");
        }
        // Consumes the deferred result only once: it cancels notification 283 and clears both
        // flags so a later resume does not replay it.
        if (mDfuCompleted || mDfuError != null) {
            OrangeLogger.debugFwUpdate(" onResume(), mDfuCompleted || mDfuError != null = " + (mDfuCompleted || mDfuError != null));
            ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(283);
            mDfuCompleted = false;
            mDfuError = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        OrangeLogger.debugFwUpdate(" onPause(), mResumed = " + mResumed);
    }

    private void onTransferCompleted() {
        OrangeLogger.debugFwUpdate(" onTransferCompleted(), mResumed = " + mResumed);
        // Example: the first completion finds 0, sets 1, retitles to (2/2) and uploads again with
        // the same callback; the second completion finds 1 and shows success.
        if (update_device == 0) {
            OrangeLogger.debugFwUpdate(" onTransferCompleted(), update_device is Scale");
            Log.d(TAG,"doUpload(display)");
            mProgressBar.setIndeterminate(true);
            mTitle.setText(getResources().getString(R.string.pop_updatig_title) + "(2/2)");
            mTextPercentage.setText(R.string.dfu_uploading_percentage_label);
            update_device = 1;
            getFirmwareUpdateActivity().doFirmwareUpload( mNewVersionCode, update_device, updateCallBack);
        } else {
            OrangeLogger.debugFwUpdate(" onTransferCompleted(), update_device is Display ");
            mTextPercentage.setText(R.string.pop_update_success_note);
            mProgressBar.setVisibility(View.INVISIBLE);
            mProgressStatusInfo.setText(R.string.pop_update_success_note_subtitle);
            mOkButton.setVisibility(View.VISIBLE);
            mOkButton.setText(R.string.btn_ok);
        }
    }

    /**
     * One callback object serves both passes; it is handed to doFirmwareUpload each time.
     */
    public BleUpdateCallBack updateCallBack = new BleUpdateCallBack() {
        @Override
        public void onUpdateCompleted(final String deviceAddress) {
            OrangeLogger.debugFwUpdate(" onUpdateCompleted(), mResumed = " + mResumed);
            // While paused, the views are left alone and only the flag is recorded for onResume.
            if (mResumed) {
                // let's wait a bit until we cancel the notification.
                new Handler().postDelayed(() -> {
                    // Runs 200 ms later, then cancels notification 283 through the activity.
                    onTransferCompleted();
                    // if this activity is still open and upload process was completed, cancel the notification
                    final NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(283);
                }, 200);
            } else {
                mDfuCompleted = true;
            }
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            OrangeLogger.verboseFwUpdate(" onError(), error = " + error + " , error type = " + errorType + " , error msg = " + message);
            // In the foreground the failure view is shown at once; the notification is cancelled
            // 200 ms later.
            if (mResumed) {

                mTextPercentage.setText(R.string.pop_update_failed_note);
                mTextPercentage.setTextColor(getResources().getColor(R.color.wordRedColor));
                mProgressBar.setVisibility(View.INVISIBLE);
                mProgressStatusInfo.setText(R.string.pop_update_failed_note_subtitle);
                mProgressStatusInfo.setTextColor(getResources().getColor(R.color.wordRedColor));
                mOkButton.setVisibility(View.VISIBLE);
                mOkButton.setText("OK");

                new Handler().postDelayed(() -> {
                    // if this activity is still open, cancel the notification
                    final NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(283);
                }, 200);


            } else {
                // A null message leaves mDfuError null, so onResume cannot tell it apart from no
                // error.
                mDfuError = message;
            }
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            // The first progress report switches the bar from indeterminate to determinate, and
            // percent is applied to it directly.
            mProgressBar.setIndeterminate(false);
            mProgressBar.setProgress(percent);
            mTextPercentage.setText(getString(R.string.dfu_uploading_percentage, percent));
            OrangeLogger.verboseFwUpdate("percent: " + percent);
        }
    };

}
