/*
 * Hosts the settings screens and swaps between them in one container. onCreate stores the activity
 * in a static field that the fragments read through getInstance, creates one instance of each page
 * fragment and shows the main page. switchFragment maps each SettingState to its fragment and
 * replaces the container's content. pickImage starts the crop library's activity and remembers a
 * callback, which onActivityResult calls with the cropped file's path. A connection state of 0
 * sends the user back to the main page.
 */
package com.landario.jimmy.view.setting;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.landario.jimmy.R;
import com.landario.jimmy._test._ActionCallBack;
import com.landario.jimmy.application.JimmyApplication;
import com.landario.jimmy.ble.JimmyDevice;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyActivity;
import com.library.android_common.util.LogUtil;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class SettingActivity extends BLEJimmyActivity {

    /**
     * Set in onCreate and never cleared here, so it is null before the first onCreate and is
     * replaced by the newest instance whenever the activity is created again.
     */
    private static SettingActivity sm_self = null;

    private SettingFragment m_settingFragment;

    private ProfileEditFragment m_profileEditFragment;

    private ChangePasswordFragment m_changePasswordFragment;

    private SettingJimmyFragment m_settingJimmyFragment;

    private SinglePointCalFragment m_singlePointCalFragment;

    private TwoPointCalFragment m_twoPointCalFragment;

    private ThreePointCalFragment m_threePointCalFragment;

    private ModeSettingFragment m_modeSettingFragment;

    /**
     * Only the callback from the latest pickImage call is kept; an earlier pending one is
     * replaced.
     */
    private _ActionCallBack m_callBack;

    public enum SettingState {
        SETTING_MAIN_PAGE,

        PROFILE_EDIT,

        CHANGE_PASSWORD,

        SETTING_JIMMY_PAGE,

        SINGLE_POINT_CAL,

        TWO_POINT_CAL,

        THREE_POINT_CAL,

        MODE_SETTING
    }

    @Override
    public void onBLEInit() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings, false);

        sm_self = this;

        // Each page fragment is made once per activity instance and reused on every switch, so its
        // fields last across page changes while its views are rebuilt in onCreateView.
        m_settingFragment = new SettingFragment();
        m_profileEditFragment = new ProfileEditFragment();
        m_changePasswordFragment = new ChangePasswordFragment();
        m_settingJimmyFragment = new SettingJimmyFragment();
        m_singlePointCalFragment = new SinglePointCalFragment();
        m_twoPointCalFragment = new TwoPointCalFragment();
        m_threePointCalFragment = new ThreePointCalFragment();
        m_modeSettingFragment = new ModeSettingFragment();

        switchFragment(SettingState.SETTING_MAIN_PAGE);
    }

    /**
     * Replaces whatever is in activity_setting_flt. commitAllowingStateLoss lets the switch go
     * through even after state was saved, at the cost that the change may be lost if the activity
     * is restored.
     */
    private void beginFragmentTrans(Fragment frag) {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_setting_flt, frag)
                .commitAllowingStateLoss();
    }

    public static SettingActivity getInstance() {
        return sm_self;
    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo info) {

    }

    @Override
    public void onScanDevicesUpdate(JimmyDevice device) {

    }

    @Override
    public void onConnectionStateUpdate(int state) {
        LogUtil.d(SettingActivity.class, " Connection State : " + state);
        // Only state 0 is acted on; any other value is just logged.
        if (state == 0) {
            LogUtil.d(SettingActivity.class, "disconnect");
            switchFragment(SettingState.SETTING_MAIN_PAGE);
        }
    }

    public void switchFragment(SettingState state) {
        switch (state) {
            case SETTING_MAIN_PAGE:
                beginFragmentTrans(m_settingFragment);
                break;

            case PROFILE_EDIT:
                beginFragmentTrans(m_profileEditFragment);
                break;

            case CHANGE_PASSWORD:
                beginFragmentTrans(m_changePasswordFragment);
                break;
            case SETTING_JIMMY_PAGE:
                beginFragmentTrans(m_settingJimmyFragment);
                break;
            case SINGLE_POINT_CAL:
                beginFragmentTrans(m_singlePointCalFragment);
                break;
            case TWO_POINT_CAL:
                beginFragmentTrans(m_twoPointCalFragment);
                break;
            case THREE_POINT_CAL:
                beginFragmentTrans(m_threePointCalFragment);
                break;
            case MODE_SETTING:
                beginFragmentTrans(m_modeSettingFragment);
                break;
        }
    }

    public void pickImage(_ActionCallBack callBack) {
        // The callback is stored before launching, because the result arrives later in
        // onActivityResult.
        m_callBack = callBack;

        // Opens the crop screen with guidelines on; its result comes back under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage
                .activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are left to the superclass call above.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                // Uses the file path of the cropped image's Uri; a cancel or any result code other
                // than OK or the crop error calls no callback and logs nothing.
                String path = result.getUri().getPath();
                LogUtil.d(SettingActivity.class, " Picture Path " + path);
                if (m_callBack != null)
                    m_callBack.action(path);
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                String err = result.getError().getMessage();
                LogUtil.e(SettingActivity.class, " Error : " + err);
            }
        }
    }

    public void reLoadLanguage() {
        // The application-wide flag is set first, and then recreate() rebuilds this activity with
        // the current resources.
        JimmyApplication.setShouldRecreateHome(true);
        recreate();
    }
}
