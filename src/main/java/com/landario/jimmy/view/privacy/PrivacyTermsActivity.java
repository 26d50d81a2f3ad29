/*
 * Builds its layout in code as a vertical LinearLayout holding two equal-height panes, with
 * privacy on top and terms below. Each pane receives its fragment the first time the activity is
 * created.
 */
package com.landario.jimmy.view.privacy;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.landario.jimmy.view.base.BaseActivity;

/**
 * Shows the privacy policy above the terms of service, opened from the consent dialog's link and
 * from the settings page.
 */
public class PrivacyTermsActivity extends BaseActivity
{
    /**
     * The panes' view ids must differ and stay the same across recreation so that restored
     * fragments find their containers.
     */
    private static final int PRIVACY_PANE_ID = 1;
    private static final int TERMS_PANE_ID = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout privacy = pane(root, PRIVACY_PANE_ID);
        FrameLayout terms = pane(root, TERMS_PANE_ID);
        setContentView(root, false);
        // After recreation the fragment manager restores both fragments into the same ids; adding
        // them again would stack duplicates.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(privacy.getId(), new PrivacyFragment())
                    .replace(terms.getId(), new TermsFragment())
                    .commit();
        }
    }

    private FrameLayout pane(LinearLayout root, int id)
    {
        FrameLayout pane = new FrameLayout(this);
        pane.setId(id);
        // A height of 0 with weight 1 splits the height equally between the two panes.
        root.addView(pane, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return pane;
    }
}
