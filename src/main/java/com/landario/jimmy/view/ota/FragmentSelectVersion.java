/*
 * Shows the firmware version offered as an update and starts the update after a battery check.
 * onCreateView wires a dot indicator and previous/next arrows that cycle a selection index over
 * updateVersionAmounts entries. With arguments, one version is looked up from the current version
 * code, the count is set to 1 and the arrows are hidden. The indicator, its layout parameters, the
 * index and the count are static, so every instance shares them and the last created view owns
 * them. The update button checks the phone and device battery, then either shows a warning dialog
 * or asks the activity to switch to the update step.
 */
package com.landario.jimmy.view.ota;

import android.app.AlertDialog;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.JimmyFmVerManager;

public class FragmentSelectVersion extends Fragment
{
    private static final String TAG="FragmentSelectVersion";
    private String mVersionCode = "";
    private JimmyFmVerManager.UpdateVersionInfo mUpdateVersionInfo;
    private JimmyFmVerManager.ModelVersion mModelVersion;

    private TextView mSelectUpdateVersion;
    private TextView mSelectUpdateVersionInfo;
    private ImageButton mNextButton;
    private ImageButton mPreviewButton;
    /**
     * Static, so a newly created fragment overwrites the view and settings an older instance would
     * draw into.
     */
    private static LinearLayout mIcDotListView;
    private static LinearLayout.LayoutParams layoutParams;
    private Button mUpdateButton;

    private int mCountryCode = 0;
    /**
     * Shared selection index into the version list, kept in the range 0 to updateVersionAmounts -
     * 1 by the arrow handlers.
     */
    private static int mSelectPoint = 0;
    private static int updateVersionAmounts=0;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View vFive = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_select_version, container, false);

        mSelectUpdateVersion = (TextView)vFive.findViewById(R.id.device_update_version_value);
        mSelectUpdateVersionInfo =(TextView)vFive.findViewById(R.id.update_version_info);
        //按鈕
        mIcDotListView = (LinearLayout)vFive.findViewById(R.id.ic_dot_list);
        mIcDotListView.setGravity(Gravity.CENTER);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so each dot gets 15 px on its left and right regardless of
        // screen density.
        layoutParams.setMargins(15, 0, 15, 0);
        mUpdateButton = (Button)vFive.findViewById(R.id.update_button);
        mUpdateButton.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                checkBatteryLevel();
                            }
                        }
                );

        mPreviewButton = (ImageButton)vFive.findViewById(R.id.ic_preview);
        mPreviewButton.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Moving back from the first entry wraps to the last one: with 3
                                // versions, 0 becomes 2.
                                if(mSelectPoint == 0)
                                {
                                    mSelectPoint = updateVersionAmounts - 1;
                                }
                                else
                                {
                                    mSelectPoint = mSelectPoint - 1;
                                }

                                changeView(mSelectPoint);
                                Log.d(TAG, "mPreviewButton, mSelectPoint: "+mSelectPoint);
                            }
                        }
                );
        mNextButton = (ImageButton)vFive.findViewById(R.id.ic_next);
        mNextButton.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Moving forward from the last entry wraps to the first one: with
                                // 3 versions, 2 becomes 0.
                                if(mSelectPoint == updateVersionAmounts - 1)
                                {
                                    mSelectPoint = 0;
                                }
                                else
                                {
                                    mSelectPoint = mSelectPoint + 1;
                                }

                                changeView(mSelectPoint);
                                Log.d(TAG, "mNextButton, mSelectPoint: "+mSelectPoint);
                            }
                        }
                );



        // The root view must be focusable and focused for its key listener to receive the back
        // key.
        vFive.setFocusableInTouchMode(true);
        vFive.requestFocus();
        vFive.setOnKeyListener
                (
                        new View.OnKeyListener()
                        {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event)
                            {
                                if (keyCode == KeyEvent.KEYCODE_BACK)
                                {
                                    // Back closes the whole update activity instead of returning
                                    // to an earlier fragment; the key is consumed so nothing else
                                    // handles it.
                                    getActivity().finish();
                                    return true;
                                }

                                return false;
                            }
                        }
                );

        // Without arguments, the count and selection keep whatever static values an earlier
        // instance left.
        if (getArguments() != null)
        {
            mVersionCode = getArguments().getString("versionCode");
            // The lookup can return null; changeView then leaves both version texts unchanged.
            mUpdateVersionInfo = JimmyFmVerManager.getInstance().getUpdateVersionByVersionCode(mVersionCode);

            // Only one update version is offered, so the arrows are hidden and the selection is
            // index 0, giving a single white dot.
            updateVersionAmounts = 1;
            mPreviewButton.setVisibility(View.INVISIBLE);
            mNextButton.setVisibility(View.INVISIBLE);
            mSelectPoint = updateVersionAmounts-1;
            changeView(mSelectPoint);
        }

        return vFive;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Redraws the dots on each resume, because the static index can be changed by another
        // instance.
        changeView(mSelectPoint);
    }



    /**
     * Clears the indicator and adds one dot per entry, white for the selected index. The version
     * texts come from mUpdateVersionInfo rather than the index, and they are set once per dot to
     * the same values; with zero entries no dots are added and the texts stay unchanged.
     */
    private void changeView(int selectPoint)
    {
        mIcDotListView.removeAllViews();
        for(int i=0; i<=updateVersionAmounts-1; i++)
        {
            ImageView point = new ImageView(getActivity());
            if(i == selectPoint)
            {
                point.setImageResource(R.drawable.ic_dot_white);
            }
            else
            {
                point.setImageResource(R.drawable.ic_dot);
            }
            mIcDotListView.addView(point,i,layoutParams);

            if(mUpdateVersionInfo!=null){
                mSelectUpdateVersion.setText(mUpdateVersionInfo.getNewVersion());
                mSelectUpdateVersionInfo.setText(mUpdateVersionInfo.getVersionInfo());
            }
        }
    }

    /**
     * Checks both devices before updating: the phone's charge in percent and the device's
     * percentage as last reported to the activity. For example, device 80 with phone 45 shows the
     * dialog, and device 80 with phone 60 starts the update.
     */
    public void checkBatteryLevel()
    {
        BatteryManager batteryManager = (BatteryManager)getActivity().getSystemService(Context.BATTERY_SERVICE);
        int phone_battery_level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        int batteryLevel = getFirmwareUpdateActivity().getPowerPercentage();

        Log.d(TAG, "batteryLevel: "+batteryLevel+", phone_battery_level: "+phone_battery_level);

        if (batteryLevel < 5 ||  phone_battery_level < 50)
        {
            batteryLowDialog();
        }
        else if (mUpdateVersionInfo != null)
        {
            // Starts the update fragment with the selected new version; nothing starts when the
            // lookup found no version.
            getFirmwareUpdateActivity().switchFunctionFragment(FirmwareUpdateActivity.FRAGMENT_UPDATE, mUpdateVersionInfo.getNewVersion());
        }
    }

    /**
     * Builds the dialog on the UI thread. Both buttons only close it, so after charging the user
     * must press update again.
     */
    private void batteryLowDialog()
    {
        getActivity().runOnUiThread
                (
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                View batteryDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.firmware_dialog_layout,null);
                                final AlertDialog builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_PopDialogTheme).create();
                                TextView popNote = (TextView)batteryDialogView.findViewById(R.id.pop_note);
                                Button okBtn = (Button)batteryDialogView.findViewById(R.id.button_ok);
                                okBtn.setOnClickListener
                                        (
                                                new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View v)
                                                    {
                                                        builder.cancel();
                                                    }
                                                }
                                        );
                                Button cancelButton = (Button)batteryDialogView.findViewById(R.id.button_cancel);
                                cancelButton.setOnClickListener
                                        (
                                                new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View v)
                                                    {
                                                        builder.cancel();
                                                    }
                                                }
                                        );

                                builder.setView(batteryDialogView);
                                popNote.setText(R.string.note_connect_list_battery);
                                builder.show();
                            }
                        }
                );
    }

    /**
     * Goes through the activity's static instance rather than getActivity, so it returns the most
     * recently created FirmwareUpdateActivity.
     */
    public FirmwareUpdateActivity getFirmwareUpdateActivity()
    {
        return FirmwareUpdateActivity.getInstance();
    }
}
