/*
 * Runs the firmware update screen, filling two containers from the launch extras: a note area with
 * device details and a function area with the current step. onCreate reads the extras and picks
 * one path: DFU mode first, then a device mismatch, then a forced update, and otherwise version
 * selection. The DFU and forced paths post their fragment switch with a one-second delay.
 * Fragments reach this activity through the static getInstance to read the battery level and
 * version and to switch steps. onJimmyInfoUpdate refreshes those values from BLE.
 */
package com.landario.jimmy.view.ota;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.JimmyDevice;
import com.landario.jimmy.ble.JimmyFmVerManager;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyActivity;

import tw.valsavo.lib.log.OrangeLogger;

public class FirmwareUpdateActivity extends BLEJimmyActivity implements View.OnClickListener
{
    private static final String TAG="FirmwareUpdateActivity";

    /**
     * FRAGMENT_NOTE and FRAGMENT_INFO are the indexes that switchNoteFragment handles; the other
     * constants are for switchFunctionFragment, which has no case for 0, so passing
     * FRAGMENT_OPEN_BT there does nothing.
     */
    public static final int FRAGMENT_NOTE = 0;
    public static final int FRAGMENT_INFO = 1;
    public static final int FRAGMENT_OPEN_BT = 0;
    public static final int FRAGMENT_SELECT_VERSION = 4;
    public static final int FRAGMENT_NOT_MATCH_DEVICE = 5;
    public static final int FRAGMENT_DFU_DEVICE = 6;
    public static final int FRAGMENT_UPDATE = 7;

    /**
     * Set in onCreate and not reset anywhere in this class, so it holds the most recently created
     * activity.
     */
    private static FirmwareUpdateActivity mInstance;

    private String mScaleName = "";
    /**
     * Starts from the launch extra, is replaced by the looked-up version in DFU mode, and is
     * overwritten whenever onJimmyInfoUpdate receives a model version.
     */
    private String mVersionCode = "";
    /**
     * Sent as "newVersionCode" to the fragment that runs the DFU or forced update.
     */
    private String mForceVersionCode = "";
    private String mDfuScaleMacAddress = "";
    private String mDfuDisplayMacAddress = "";
    private boolean mForceUpdate = false;
    private boolean mDfuMode = false;
    private boolean mNotMatch = false;
    private FragmentManager manager;
    JimmyFmVerManager.ModelVersion modelVersion=null;

    /**
     * Stays 0 until the first onJimmyInfoUpdate, so an update started before then fails
     * FragmentSelectVersion's device check, which needs at least 5.
     */
    private int mPowerPercentage = 0;

    @Override
    protected void onPause() {
        super.onPause();
        OrangeLogger.debugLifecycle(TAG, "onPause");
        // Removes the keep-screen-on flag set in onCreate so the screen can turn off while the
        // activity is in the background.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }



    @Override
    protected void onResume()
    {
        super.onResume();
        OrangeLogger.debugLifecycle(TAG, "onResume");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);
        setUpgradeFirmwareMode(true);

        // getStringExtra returns null for a missing extra, which replaces the "" defaults;
        // FragmentInfo hides the version row when the version is null.
        mScaleName = getIntent().getStringExtra("scaleName");
        mVersionCode = getIntent().getStringExtra("versionCode");
        // Reads the same "versionCode" extra as the line above, so both fields start with the same
        // value.
        mForceVersionCode = getIntent().getStringExtra("versionCode");
        mForceUpdate = getIntent().getBooleanExtra("forceUpdate", false);
        mDfuMode = getIntent().getBooleanExtra("isDfu", false);
        mDfuScaleMacAddress = getIntent().getStringExtra("scaleMacAddress");
        mDfuDisplayMacAddress = getIntent().getStringExtra("displayMacAddress");
        mNotMatch = getIntent().getBooleanExtra("isNotMatch",false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mInstance = this;

        manager = getSupportFragmentManager();

        if(mDfuMode)
        {
            // In DFU mode the current version is not trusted: both codes become the new version
            // that JimmyFmVerManager gives for errorVersion, so FragmentInfo shows that version.
            JimmyFmVerManager.UpdateVersionInfo updateVersionInfo = JimmyFmVerManager.getInstance().getUpdateVersionByVersionCode(JimmyFmVerManager.errorVersion);
            mVersionCode = updateVersionInfo.getNewVersion();
            mForceVersionCode = updateVersionInfo.getNewVersion();
            final  Handler handler = new Handler();
            final Runnable r = new Runnable()
            {
                public void run()
                {
                    switchNoteFragment(FRAGMENT_INFO);
                    switchFunctionFragment(FRAGMENT_DFU_DEVICE, mForceVersionCode);
                }
            };
            // The Handler is tied to the main thread's looper, so the runnable runs on the UI
            // thread one second later. The commit inside it allows state loss, so it does not
            // throw if the activity has already saved its state.
            handler.postDelayed(r, 1000);
        }
        else
        {
            if (mNotMatch)
            {
                switchNoteFragment(FRAGMENT_INFO);
                switchFunctionFragment(FRAGMENT_NOT_MATCH_DEVICE);
            }
            else
            {
                if (mForceUpdate)
                {
                    final Handler handler = new Handler();
                    final Runnable r = new Runnable()
                    {
                        public void run()
                        {
                            // A forced update fills only the function area, leaving the note area
                            // empty.
                            switchFunctionFragment(FRAGMENT_UPDATE, mForceVersionCode);
                        }
                    };
                    handler.postDelayed(r, 1000);
                }
                else
                {
                    switchNoteFragment(FRAGMENT_INFO);
                    switchFunctionFragment(FRAGMENT_SELECT_VERSION);
                }
            }
        }
    }

    /**
     * Any index other than FRAGMENT_NOTE or FRAGMENT_INFO is ignored. FRAGMENT_INFO copies the
     * name and version as they are at call time, so later changes to mVersionCode do not reach a
     * fragment already shown.
     */
    public void switchNoteFragment(int indexFragment)
    {
        Bundle bundle = new Bundle();

        switch(indexFragment)
        {
            case FRAGMENT_NOTE:
                FragmentNote fragmentNote = new FragmentNote();
                beginFragmentNoteTrans(fragmentNote);
                break;
            case FRAGMENT_INFO:
                FragmentInfo fragmentInfo = new FragmentInfo();
                bundle.putString("scaleName", mScaleName);
                bundle.putString("versionCode", mVersionCode);
                fragmentInfo.setArguments(bundle);
                beginFragmentNoteTrans(fragmentInfo);
                break;
        }
    }


    public boolean ismDfuMode()
    {
        return mDfuMode;
    }

    public String getDfuScaleMacAddress()
    {
        return mDfuScaleMacAddress;
    }

    public String getmDfuDisplayMacAddress()
    {
        return mDfuDisplayMacAddress;
    }

    /**
     * doUpload is inherited. Outside DFU mode it gets a null address; in DFU mode it gets the
     * scale or display MAC address taken from the launch extras.
     */
    public void doFirmwareUpload(String versionCode, int deviceType, BleUpdateCallBack inputUpdateCallBack)
    {
        if(mDfuMode)
        {
            // device 0 is the scale, any other is the display
            if(deviceType == 0)
            {
                doUpload(versionCode, deviceType, inputUpdateCallBack, mDfuScaleMacAddress);
            }
            else
            {
                doUpload(versionCode, deviceType, inputUpdateCallBack, mDfuDisplayMacAddress);
            }
        }
        else
        {
            doUpload(versionCode, deviceType, inputUpdateCallBack, null);
        }
    }

    public void switchFunctionFragment(int indexFragment)
    {
        switchFunctionFragment(indexFragment, null);
    }

    /**
     * Every call builds a new fragment that replaces the current one in the function area.
     * "versionCode" is always set, and "newVersionCode" only when forceVersionCode is not null.
     * The not-match fragment gets no arguments, and unknown indexes do nothing.
     */
    public void switchFunctionFragment(int indexFragment, String forceVersionCode)
    {
        Bundle bundle = new Bundle();
        bundle.putString("versionCode", mVersionCode);
        if(forceVersionCode != null)
        {
            bundle.putString("newVersionCode", forceVersionCode);
        }

        switch (indexFragment)
        {
            case FRAGMENT_SELECT_VERSION:
                FragmentSelectVersion fragmentSelectVersion = new FragmentSelectVersion();
                fragmentSelectVersion.setArguments(bundle);
                beginFragmentFunctionTrans(fragmentSelectVersion);
                break;
            case FRAGMENT_NOT_MATCH_DEVICE:
                FragmentNotMatchDevice fragmentNotMatchDevice = new FragmentNotMatchDevice();
                beginFragmentFunctionTrans(fragmentNotMatchDevice);
                break;
            case FRAGMENT_DFU_DEVICE:
                FragmentDfuDevice fragmentDfuDevice = new FragmentDfuDevice();
                fragmentDfuDevice.setArguments(bundle);
                beginFragmentFunctionTrans(fragmentDfuDevice);
                break;
            case FRAGMENT_UPDATE:
                FragmentUpdate fragmentUpdate = new FragmentUpdate();
                fragmentUpdate.setArguments(bundle);
                beginFragmentFunctionTrans(fragmentUpdate);
                break;
        }
    }

    /**
     * Because of replace, the note container holds one fragment at a time. commitAllowingStateLoss
     * avoids an exception after onSaveInstanceState, but the change can be lost if the activity is
     * restored.
     */
    private void beginFragmentNoteTrans(Fragment fragmentNote)
    {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.layout_note, fragmentNote);
        transaction.commitAllowingStateLoss();
    }

    private void beginFragmentFunctionTrans(Fragment fragmentFunction)
    {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.layout_function, fragmentFunction);
        transaction.commitAllowingStateLoss();
    }

    public int getPowerPercentage()
    {
        return  mPowerPercentage;
    }

    public String getVersionCode()
    {
        return  mVersionCode;
    }



    /**
     * Returns null before any activity has been created. Fragments use this instead of
     * getActivity.
     */
    public static FirmwareUpdateActivity getInstance()
    {
        return  mInstance;
    }

    @Override
    public void onBLEInit()
    {

    }

    @Override
    public void onClick(View v)
    {

    }

    /**
     * Fragments already on screen keep the versionCode they received in their arguments; only
     * fragments created later see the refreshed value.
     */
    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyinfo)
    {
        mPowerPercentage = jimmyinfo.getPowerPercentage();
        modelVersion=jimmyinfo.getModelVersion();

        // A null model version keeps the previous mVersionCode instead of clearing it.
        if(modelVersion!=null){
            mVersionCode=modelVersion.getVersion();
        }

    }

    @Override
    public void onConnectionStateUpdate(int state)
    {

    }

    @Override
    public void onScanDevicesUpdate(JimmyDevice jimmyDevice)
    {

    }
}
