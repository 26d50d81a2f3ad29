package com.landario.jimmy.view.base;

import android.os.Bundle;

public class RedirectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switchToAnotherApp();
    }

    /**
     * Empty, so this activity only runs the base setup.
     */
    private void switchToAnotherApp() {

    }
}
