package com.landario.jimmy.view.base;

import android.os.Bundle;

import com.landario.jimmy.cs.JimmyCs;
import com.library.android_common.util.ActivityUtil;

public class RedirectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switchToAnotherApp();
    }

    /**
     * Opens the OTA companion app; when it is not installed only a toast is shown.
     */
    private void switchToAnotherApp() {
        getActManager().retrieveAnotherApp(JimmyCs.OTA_PACKAGE_PATH, JimmyCs.OTA_PACKAGE_PATH_MAIN_ACTIVITY, new ActivityUtil.OnSwitchAnotherAppListener() {
            @Override
            public void onAppNotFound() {
                showToast("App not found. ");
            }
        });
    }
}
