/*
 * Shows a privacy screen whose single review button hands control back to LoginActivity's
 * checkPrivacyAndGo, which decides what happens next.
 */
package com.landario.jimmy.view.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landario.jimmy.R;
import com.landario.jimmy.view.base.BaseFragment;

public class LogInFragmentPrivacy extends BaseFragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login_privacy, container, false);
        // The listener reaches the activity through its static accessor, so it acts on whatever
        // instance LoginActivity holds when the button is tapped.
        rootView.findViewById(R.id.btn_review_privacy).setOnClickListener(view -> {
            getParentActivity().checkPrivacyAndGo();
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public LoginActivity getParentActivity() {
        return LoginActivity.getLoginActivityInstance();
    }

}
