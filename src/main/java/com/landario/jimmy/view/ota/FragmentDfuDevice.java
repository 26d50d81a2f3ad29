/*
 * Runs a two-stage DFU upload on one screen: the scale first, then the display. onCreateView
 * starts stage 0 through upload() and registers the activity's progress listener. updateCallBack
 * moves the progress bar, and on completion onTransferCompleted either starts stage 1 or shows
 * success. Results that arrive while paused are kept in mDfuCompleted and mDfuError and replayed
 * by onResume. The OK button and onDestroy both turn upgrade mode off, and onDestroy also
 * unregisters the listener.
 */
package com.landario.jimmy.view.ota;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.landario.jimmy.R;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * Recovery upload for a scale found in DFU mode: the same two stages as FragmentUpdate (scale,
 * then display), each sent to the DFU address the activity got from the device screen.
 */
public class FragmentDfuDevice extends Fragment
{
    /**
     * True between onResume and onPause; the callbacks read it to choose between updating the
     * views now and storing the result for onResume.
     */
    private boolean mResumed;
    private boolean mDfuCompleted;
    /**
     * Error message kept while paused; a non-null value makes onResume show the failure.
     */
    private String mDfuError;
    /**
     * Passed unchanged to both stages' doUpload calls; it stays "" when the fragment has no
     * arguments.
     */
    private String mNewVersionCode = "";
    /**
     * 0 while the scale is uploaded, 1 for the display.
     */
    private int mUpdateDevice = 0;
    private TextView mTitle;
    private TextView mTextPercentage;
    private ProgressBar mProgressBar;
    private TextView mProgressStatusInfo;
    private Button mOkButton;

    public FirmwareUpdateActivity getFirmwareUpdateActivity()
    {
        return FirmwareUpdateActivity.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_dfu_device, container, false);

        mTitle = view.findViewById(R.id.pop_updatig_title);
        mTextPercentage = view.findViewById(R.id.device_update_progress_value);
        mProgressBar = view.findViewById(R.id.device_update_progressbar);
        mProgressStatusInfo = view.findViewById(R.id.update_status_info);
        mOkButton = view.findViewById(R.id.ok_button);
        mOkButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // onDestroy also turns upgrade mode off, so leaving through OK sets it false
                // twice.
                getActivity().finish();
                getFirmwareUpdateActivity().setUpgradeFirmwareMode(false);
            }
        });

        if (getArguments() != null)
        {
            mNewVersionCode = getArguments().getString("newVersionCode");
        }

        // OK stays hidden until a final result, and the bar stays indeterminate until the first
        // onProgressChanged gives a percent.
        mOkButton.setVisibility(View.INVISIBLE);
        mTitle.setText(getResources().getString(R.string.pop_updatig_title) + "(1/2)");
        mProgressBar.setIndeterminate(true);
        mUpdateDevice = 0;
        upload();
        getFirmwareUpdateActivity().registerDfuProgressListener(getContext());

        return view;
    }

    /**
     * Sends the current stage to its DFU address: the scale's (the device connected as DfuTarg)
     * or the display's.
     */
    private void upload()
    {
        FirmwareUpdateActivity activity = getFirmwareUpdateActivity();
        // Stage 0 goes to the scale's DFU address and stage 1 to the display's.
        String address = (mUpdateDevice == 0) ? activity.getDfuScaleMacAddress() : activity.getmDfuDisplayMacAddress();
        activity.doUpload(mNewVersionCode, mUpdateDevice, updateCallBack, address);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Done here as well as in the OK handler, so exits without OK, such as back, also
        // unregister the listener and leave upgrade mode.
        getFirmwareUpdateActivity().unregisterDfuProgressListener(getContext());
        getFirmwareUpdateActivity().setUpgradeFirmwareMode(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mResumed = true;
        // A completion or error that came while paused is shown now.
        if (mDfuCompleted)
        {
            // If the scale stage finished while paused, this starts the display upload, so stage 2
            // waits for the screen to come back.
            onTransferCompleted();
        }
        if (mDfuError != null)
        {
            showFailed();
        }
        // The flags are cleared after the replay so a later resume does not show the same result
        // again.
        if (mDfuCompleted || mDfuError != null)
        {
            ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(283);
            mDfuCompleted = false;
            mDfuError = null;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mResumed = false;
    }

    private void onTransferCompleted()
    {
        // Any value other than 0 counts as the display stage, so a completion there means both
        // stages are done.
        if (mUpdateDevice == 0)
        {
            OrangeLogger.debugFwUpdate(" FragmentDfuDevice: scale done, uploading display");
            mProgressBar.setIndeterminate(true);
            mTitle.setText(getResources().getString(R.string.pop_updatig_title) + "(2/2)");
            mTextPercentage.setText(R.string.dfu_uploading_percentage_label);
            // Must change before upload(), which picks both the stage and the address from
            // mUpdateDevice.
            mUpdateDevice = 1;
            upload();
        }
        else
        {
            mTextPercentage.setText(R.string.pop_update_success_note);
            mProgressBar.setVisibility(View.INVISIBLE);
            mProgressStatusInfo.setText(R.string.pop_update_success_note_subtitle);
            mOkButton.setVisibility(View.VISIBLE);
            mOkButton.setText(R.string.btn_ok);
        }
    }

    private void showFailed()
    {
        // mUpdateDevice is left as it is and no upload is restarted, so a failure in either stage
        // ends the flow with only OK, which closes the activity.
        mTextPercentage.setText(R.string.pop_update_failed_note);
        mTextPercentage.setTextColor(getResources().getColor(R.color.wordRedColor));
        mProgressBar.setVisibility(View.INVISIBLE);
        mProgressStatusInfo.setText(R.string.pop_update_failed_note_subtitle);
        mProgressStatusInfo.setTextColor(getResources().getColor(R.color.wordRedColor));
        mOkButton.setVisibility(View.VISIBLE);
        mOkButton.setText(R.string.btn_ok);
    }

    /**
     * Completion and errors that arrive while paused are kept for onResume.
     */
    public BleUpdateCallBack updateCallBack = new BleUpdateCallBack()
    {
        @Override
        public void onUpdateCompleted(final String deviceAddress)
        {
            if (mResumed)
            {
                // let the service finish before the next stage starts and its notification is cancelled
                new Handler().postDelayed(() -> {
                    onTransferCompleted();
                    ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(283);
                }, 200);
            }
            else
            {
                // onResume sees this flag and runs onTransferCompleted then.
                mDfuCompleted = true;
            }
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal)
        {
            // Progress is not gated on mResumed, so the views are updated even while paused.
            mProgressBar.setIndeterminate(false);
            mProgressBar.setProgress(percent);
            mTextPercentage.setText(getString(R.string.dfu_uploading_percentage, percent));
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message)
        {
            OrangeLogger.verboseFwUpdate(" FragmentDfuDevice onError(), error = " + error + " , error type = " + errorType + " , error msg = " + message);
            if (mResumed)
            {
                showFailed();
                ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(283);
            }
            else
            {
                // Stored for onResume, which shows the failure only when this is non-null.
                mDfuError = message;
            }
        }
    };
}
