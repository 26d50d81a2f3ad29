/*
 * Shows the first login screen, which offers sign-in through the FB or WC frame, email login and
 * account creation. Every click first runs a network check; when offline it shows a toast and
 * stops. The social options then show a progress dialog and call into LoginActivity, while the
 * other two only switch the activity to another step. Views are bound, labelled and wired in a
 * fixed order during onCreateView.
 */
package com.landario.jimmy.view.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.manager.net.NetworkManager;
import com.landario.jimmy.view.base.BaseFragment;

public class LogInFragmentStep1 extends BaseFragment implements View.OnClickListener {

    private FrameLayout m_flvFBLogIn, m_flvWCLogIn;
    private TextView m_tvSubTitle;
    private Button m_btnCreate, m_btnLogIn;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login_step1, container, false);
        setupResources();
        // The WC frame is shown and the FB frame hidden, so only WC sign-in can be reached even
        // though both get a click listener in setupListener.
        m_flvWCLogIn.setVisibility(View.VISIBLE);
        m_flvFBLogIn.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * setupView must run first because setupMultiLang and setupListener use the fields it assigns;
     * reversing the order would throw NullPointerException.
     */
    private void setupResources() {
        setupView();
        setupMultiLang();
        setupListener();
    }

    private void setupView() {
        m_flvFBLogIn = (FrameLayout) rootView.findViewById(R.id.fragment_login_step1_fb_flv);
        m_flvWCLogIn = (FrameLayout) rootView.findViewById(R.id.fragment_login_step1_wc_flv);
        m_tvSubTitle = (TextView) rootView.findViewById(R.id.fragment_login_step1_sub_title_tv);
        m_btnCreate = (Button) rootView.findViewById(R.id.fragment_login_step1_create_btn);
        m_btnLogIn = (Button) rootView.findViewById(R.id.fragment_login_step1_login_btn);
    }

    private void setupMultiLang() {
        // Button labels come from string resources at runtime, so they follow the device locale's
        // resource set.
        m_btnLogIn.setText(getString(R.string.account_member_login));
        m_btnCreate.setText(getString(R.string.account_create));
    }

    private void setupListener() {
        m_btnLogIn.setOnClickListener(this);
        m_flvFBLogIn.setOnClickListener(this);
        m_flvWCLogIn.setOnClickListener(this);
        m_btnCreate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_login_step1_fb_flv:
                if (NetworkManager.isOffLineLog_e(getSimpleClassName())) {
                    getParentActivity().showToast(getString(R.string.network_offline));
                    return;
                }
                // The progress dialog is opened here and is not closed anywhere in this class.
                getParentActivity().showProgressDialog();
                getParentActivity().fbLogin();
                break;
            case R.id.fragment_login_step1_wc_flv:
                if (NetworkManager.isOffLineLog_e(getSimpleClassName())) {
                    getParentActivity().showToast(getString(R.string.network_offline));
                    return;
                }
                getParentActivity().showProgressDialog();
                getParentActivity().wcLogin();
                break;
            // Email login and account creation only navigate, to LOG_IN_STEP2 or SIGN_UP_STEP1,
            // yet they still require a connection, so an offline user stays on this screen.
            case R.id.fragment_login_step1_login_btn:
                if (NetworkManager.isOffLineLog_e(getSimpleClassName())) {
                    getParentActivity().showToast(getString(R.string.network_offline));
                    return;
                }
                getParentActivity().switchFragment(LoginActivity.LogInStep.LOG_IN_STEP2);
                break;
            case R.id.fragment_login_step1_create_btn:
                if (NetworkManager.isOffLineLog_e(getSimpleClassName())) {
                    getParentActivity().showToast(getString(R.string.network_offline));
                    return;
                }
                getParentActivity().switchFragment(LoginActivity.LogInStep.SIGN_UP_STEP1);
                break;
            default:
                break;
        }
    }

    public LoginActivity getParentActivity() {
        return LoginActivity.getLoginActivityInstance();
    }


}
