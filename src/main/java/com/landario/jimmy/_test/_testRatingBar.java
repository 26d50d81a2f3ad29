/*
 * Activity that stores itself in m_activity on creation and inflates the pour-mode fragment layout
 * through BaseActivity's two-argument setContentView.
 */
package com.landario.jimmy._test;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.comp.view.layout.RatingBarView;
import com.landario.jimmy.view.base.BaseActivity;

public class _testRatingBar extends BaseActivity {

    private RatingBarView m_ratingBar;
    private TextView m_tvTest;
    private Activity m_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_activity = this;
        setContentView(R.layout.fragment_pmode_pour, false);
    }
}
