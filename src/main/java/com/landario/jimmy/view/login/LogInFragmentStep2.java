/*
 * Handles email-and-password login. Two text watchers restyle the login button as the fields
 * change, and a login click checks both fields before calling emailLogin, which posts the
 * credentials to the LOGIN endpoint. On a successful response the decoded account is stored in
 * SpAccount, synced into AccountManager and reported to LoginActivity.onLoginFinish. A failure
 * passes the server's error code and the email to the activity's alert, while empty responses and
 * parse errors show an error message or a toast. Cancel and the forgot-password link clear all
 * input and switch steps.
 */
package com.landario.jimmy.view.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.db.sp.SpAccount;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.net.NetworkManager;
import com.landario.jimmy.model.ModelAccount;
import com.landario.jimmy.view.base.BaseFragment;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tw.valsavo.lib.log.OrangeLogger;

public class LogInFragmentStep2 extends BaseFragment implements View.OnClickListener {

    /**
     * Passed to onLoginFinish on success; the two prompts below are the texts
     * checkEmailPasswordEmpty writes into the error label.
     */
    private final String LOGIN_SUCCESS = "Login Success";
    private final String PLEASE_CHECK_EMAIL_TEXT_INPUT = "Please enter your email.";
    private final String PLEASE_CHECK_PASSWORD_TEXT_INPUT = "Please enter your password.";
    private LinearLayout m_llvCancelBtn;
    private TextView m_tvTitle, m_tvSubTitle, m_tvForgotPassword, m_tvErrorMsg;
    private EditText m_etEmail, m_etPassword;
    private Button m_btnLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_login_step2, container, false);
        m_llvCancelBtn = (LinearLayout) view.findViewById(R.id.fragment_login_step2_cancel_btn_llv);
        m_tvTitle = (TextView) view.findViewById(R.id.fragment_login_step2_title_tv);
        m_tvSubTitle = (TextView) view.findViewById(R.id.fragment_login_step2_sub_title_tv);
        m_tvForgotPassword = (TextView) view.findViewById(R.id.fragment_login_step2_forgot_password_tv);
        m_tvErrorMsg = (TextView) view.findViewById(R.id.fragment_login_step2_error_msg_tv);
        m_btnLogin = (Button) view.findViewById(R.id.fragment_login_step2_login_btn);
        m_etEmail = (EditText) view.findViewById(R.id.fragment_login_step2_email_et);
        // Both watchers run the same check with messages turned off, so typing only switches the
        // button background: the _blue drawable when both fields have non-blank text, and the
        // plain one when either is blank.
        m_etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (checkEmailPasswordEmpty(false)) {
                    m_btnLogin.setBackgroundResource(R.drawable.jimmy_login_button_background);
                } else {
                    m_btnLogin.setBackgroundResource(R.drawable.jimmy_login_button_background_blue);
                }
            }
        });
        m_etPassword = (EditText) view.findViewById(R.id.fragment_login_step2_password_et);
        m_etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (checkEmailPasswordEmpty(false)) {
                    m_btnLogin.setBackgroundResource(R.drawable.jimmy_login_button_background);
                } else {
                    m_btnLogin.setBackgroundResource(R.drawable.jimmy_login_button_background_blue);
                }
            }
        });
        m_llvCancelBtn.setOnClickListener(this);
        m_tvForgotPassword.setOnClickListener(this);
        m_btnLogin.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_login_step2_cancel_btn_llv:
                // Cancel and forgot password both clear the fields and the error label first, so
                // returning later shows a blank form.
                clearData();
                getParentActivity().switchFragment(LoginActivity.LogInStep.LOG_IN_STEP1);
                break;
            case R.id.fragment_login_step2_forgot_password_tv:
                clearData();
                getParentActivity().switchFragment(LoginActivity.LogInStep.HELPER_STEP1);
                break;
            case R.id.fragment_login_step2_login_btn:
                // A blank field stops here with its prompt already written to the error label, so
                // no request is made.
                if (checkEmailPasswordEmpty(true)) {
                    return;
                }
                emailLogin();
                break;
            default:
                break;
        }
    }

    public LoginActivity getParentActivity() {
        return LoginActivity.getLoginActivityInstance();
    }
    private void clearData() {
        m_etEmail.setText("");
        m_etPassword.setText("");
        m_tvErrorMsg.setText("");
    }

    private boolean checkEmailPasswordEmpty(boolean emptyMessage) {
        Lst<Pair<String, String>> list = Lst.of(
                Pair.of(m_etEmail.getText().toString().trim(), PLEASE_CHECK_EMAIL_TEXT_INPUT),
                Pair.of(m_etPassword.getText().toString().trim(), PLEASE_CHECK_PASSWORD_TEXT_INPUT)
        );

        for (Pair<String, String> pair : list.toList()) {
            if (pair.k().isEmpty()) {
                if (emptyMessage) {
                    m_tvErrorMsg.setText(pair.v());
                }
                return true;
            }
        }
        return false;
    }

    private void emailLogin() {

        // The dialog is shown before the offline check, so the offline branch has to dismiss it
        // itself.
        getParentActivity().showProgressDialog();
        if (NetworkManager.isOffLineLog_e(getSimpleClassName())) {
            m_tvErrorMsg.setText(getString(R.string.network_offline));
            getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
            return;
        }

        // Both values are trimmed as in checkEmailPasswordEmpty, so surrounding spaces in the
        // password are not sent.
        String email = m_etEmail.getText().toString().trim();
        String password = m_etPassword.getText().toString().trim();


        OrangeLogger.debugApi("emailLogin", "email : " + email);

        // The request is set to run in the background with a 15-second timeout, and its response
        // is set to be delivered on the main thread through the activity, where the callback below
        // updates views.
        HttpDef
                .LOGIN.post()
                .requestInBackground()
                .responseOnMainThread(getParentActivity())
                .timeout(S.SEC_15)
                .addParam("email", email)
                .addParam("password", password)
                .request(new HttpDef.HttpDefResponse() {
                    @Override
                    public void response(String response, JSONObject jsObj) {
                        // An empty or null body is treated like a lost connection: it is logged
                        // under the LOGIN tag and the offline message is shown.
                        if (response == null || response.isEmpty()) {
                            String tag = HttpDef.LOGIN.getTag();
                            LogUtil.e(LogInFragmentStep2.class, tag + " response is Null or Empty.");
                            m_tvErrorMsg.setText(getString(R.string.network_offline));
                            getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
                        } else {
                            OrangeLogger.debugApi("emailLogin", "response : " + response);
                            getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
                            try {
                                // getBoolean throws JSONException when "success" is absent or not
                                // a boolean, which sends control to the catch and its Email Login
                                // Fail toast.
                                if (jsObj.getBoolean("success")) {
                                    OrangeLogger.debugApi("emailLogin", "SUCCESS");
                                    // The account is written to SpAccount and synced into
                                    // AccountManager before onLoginFinish, so both hold the new
                                    // account by the time the activity reacts.
                                    final ModelAccount account = ModelAccount.decodeEmailJSON(jsObj);
                                    SpAccount.put(account);
                                    AccountManager.syncAccountModel(account);
                                    getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
                                    getParentActivity().onLoginFinish(LOGIN_SUCCESS);
                                } else {
                                    OrangeLogger.debugApi("emailLogin", "Failed");
                                    // A missing "errcode" gives an empty string. Integer.parseInt
                                    // then throws NumberFormatException, which the catch below
                                    // handles.
                                    int errCode = Integer.parseInt(Opt.ofJson(jsObj, "errcode").getOrStrEmpty());
                                    OrangeLogger.debugApi("emailLogin", " errCode = " + errCode);
                                    // The activity chooses the alert text for the code, and the
                                    // email is passed along with it.
                                    getParentActivity().showAlertViewWithErrorCode(errCode,email);
                                    getParentActivity().dismissProgressDialog();
                                }
                            } catch (JSONException | NumberFormatException e) {
                                OrangeLogger.debugApi("emailLogin", "Exception: " + e.toString());
                                getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
                                e.getMessage();
                                getParentActivity().showToast("Email Login Fail");
                            }

                        }
                    }
                });

        // This dismissal runs as soon as request(...) returns, whichever callback branch runs
        // later.
        getParentActivity().dismissProgressDialog(S.Ptv.SEC_3);

    }

}
