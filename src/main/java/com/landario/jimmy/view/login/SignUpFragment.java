/*
 * Collects a name, email, password and password confirmation on a sign-up screen, checks them
 * locally, and posts them as a form to the registration endpoint. onCreateView binds the views and
 * wires the cancel and next controls to onClick. Next runs checkIsNotEmpty, which shows a progress
 * dialog and stops at the first blank field or a password mismatch; otherwise it calls
 * createAccount. The response callback passes the parsed JSON to decodeRegisterJSON, which on
 * success clears the fields and moves the host login activity to its second step, and on failure
 * shows an error alert or toast.
 */
package com.landario.jimmy.view.login;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.comp.view.dialog.IOSAlertDialog;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.net.NetworkManager;
import com.landario.jimmy.view.base.BaseFragment;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.LogUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register - step1.
 */
public class SignUpFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout m_llvCancel, m_llvPhotoAndName, m_llvEmail, m_llvPassword, m_llvPwdCfirm; // 取消按鈕、頭像+姓名、E-mail、密碼、再次確認密碼
    private TextView m_tvTitle, m_tvSubTitle; // 標題、副標題
    private EditText m_etName, m_etEmail, m_etPassword, m_etConfirmPassword; // 姓名、email、密碼、密碼確認
    private Button m_btnNext; // 下一步
    /**
     * The server's "success" field is matched as text against these two strings, so a boolean
     * matches by its text and any other value falls to the default branch.
     */
    private final String REGISTER_SUCCESS = "true", REGISTER_FAIL = "false";
    /**
     * An empty string means no photo file is added to the registration form in createAccount.
     */
    private String m_sPicPath = "";
    private final int PASSWORD_SIZE = 6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        m_llvCancel = view.findViewById(R.id.fragment_signup_cancel_btn_llv);
        m_llvPhotoAndName = view.findViewById(R.id.fragment_signup_setting_portrait_name_llv);
        m_llvEmail = view.findViewById(R.id.fragment_signup_setting_email_llv);
        m_llvPassword = view.findViewById(R.id.fragment_signup_setting_password_llv);
        m_llvPwdCfirm = view.findViewById(R.id.fragment_signup_setting_pwd_cfirm_llv);

        m_tvTitle = view.findViewById(R.id.fragment_signup_title_tv);
        m_tvSubTitle = view.findViewById(R.id.fragment_signup_sub_title_tv);

        m_etName = view.findViewById(R.id.fragment_signup_name_et);
        m_etEmail = view.findViewById(R.id.fragment_signup_email_et);
        m_etPassword = view.findViewById(R.id.fragment_signup_password_et);
        m_etConfirmPassword = view.findViewById(R.id.fragment_signup_confirm_password_et);

        m_btnNext = view.findViewById(R.id.fragment_signup_next_btn);

        // set click event
        m_llvCancel.setOnClickListener(this);
        m_btnNext.setOnClickListener(this);

        return view;
    }

    /**
     * Dispatches on the clicked view's id; any other id matches no case and does nothing.
     */
    @Override
    public void onClick(View v) {
        /* Buttons */
        switch (v.getId()) {
            case R.id.fragment_signup_cancel_btn_llv:
                showExitAlertView();
                break;
            case R.id.fragment_signup_next_btn:
                checkIsNotEmpty();
                break;
        }
    }

    /**
     * Confirm clears the four fields before returning to LOG_IN_STEP1, so typed values do not stay
     * in these fields; cancel only closes the dialog.
     */
    private void showExitAlertView() {
        final IOSAlertDialog alert = new IOSAlertDialog(
                getParentActivity(),
                getString(R.string.confirm_action),
                getString(R.string.confirm_leave_register),
                getString(R.string.confirm_leave),
                getString(R.string.confirm_stay)
        );
        alert.show(new IOSAlertDialog.OnClickEvent() {
            @Override
            public void confirm() {
                clearData();
                getParentActivity().switchFragment(LoginActivity.LogInStep.LOG_IN_STEP1);
                alert.dismiss();
            }

            @Override
            public void cancel() {
                alert.dismiss();
            }
        });
    }

    /**
     * Returns the static instance held by LoginActivity, not the activity this fragment is
     * attached to via getActivity().
     */
    public LoginActivity getParentActivity() {
        return LoginActivity.getLoginActivityInstance();
    }


    /***** step1_ Main Function *****/
    private boolean checkIsNotEmpty() {
        // 檢查是否都有填寫、密碼正確與否之類
        getParentActivity().showProgressDialog();

        // Each pair keeps the form field name next to its EditText; only the EditText is read in
        // the loop below.
        @SuppressWarnings({"rawtypes", "unchecked"})
        ArrayList<Pair<String, EditText>> requiredFields = Lst.of(
                Pair.of("name", m_etName),
                Pair.of("email", m_etEmail),
                Pair.of("password", m_etPassword),
                Pair.of("password_confirmation", m_etConfirmPassword)
        ).toList();

        // The field order matches the order of the toast messages below, so index i picks the
        // message for the i-th field; for example a blank email at index 1 shows
        // please_enter_your_email.
        for (int i = 0; i < requiredFields.size(); i++) {
            // Trimming makes a field holding only spaces count as blank.
            if (requiredFields.get(i).v().getText().toString().trim().isEmpty()) {
                getParentActivity().showToast(Lst.of(
                        getString(R.string.please_enter_your_name),
                        getString(R.string.please_enter_your_email),
                        getString(R.string.please_enter_your_password),
                        getString(R.string.please_enter_your_password_again)
                ).get(i));
                // Each early return must dismiss the progress dialog shown at the top of this
                // method, otherwise it stays on screen.
                getParentActivity().dismissProgressDialog();
                return false;
            }
        }

        // 密碼相同檢查
        if (!m_etPassword.getText().toString().equals(m_etConfirmPassword.getText().toString())) {
            // The comparison uses untrimmed text while createAccount sends trimmed values, so "abc
            // " against "abc" is rejected here even though both would send "abc".
            getParentActivity().showToast(getString(R.string.password_confirm_not_match));
            m_etConfirmPassword.setTextColor(Color.RED);
            // Left, top and right are 0, meaning no drawable there; only the bottom becomes the
            // red underline.
            m_etConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.jimmy_edittext_under_line_red
            );
            getParentActivity().dismissProgressDialog();
            return false;
        }

        // The progress dialog shown at the top stays up; createAccount and the response callback
        // dismiss it.
        createAccount();
        return true;
    }

    private void clearData() {
        m_etName.setText("");
        m_etEmail.setText("");
        m_etPassword.setText("");
        m_etConfirmPassword.setText("");
    }

    /**
     * When offline, the request is skipped and the progress dialog is dismissed through the
     * overload taking S.Ptv.SEC_1.
     */
    private void createAccount() {
        // check offline
        if (NetworkManager.isOffLineLog_e(getSimpleClassName())) {
            getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
            getParentActivity().showToastNetWorkOff();
            return;
        }

        // All four values are trimmed before being sent.
        String username = m_etName.getText().toString().trim();
        String email = m_etEmail.getText().toString().trim();
        String password = m_etPassword.getText().toString().trim();
        String password_confirmation = m_etConfirmPassword.getText().toString().trim();

        // The file argument is constructed even when m_sPicPath is empty, because Java evaluates
        // it before addFormFileIf checks the condition; the photo is attached only when the path
        // is non-empty.
        HttpDef.REGISTER_ACCOUNT.init().form()
                .addFormData("name", username)
                .addFormData("email", email)
                .addFormData("password", password)
                .addFormData("password_confirmation", password_confirmation)
                .addFormFileIf(!"".equals(m_sPicPath), "photo", new File(m_sPicPath))
                .request(new HttpDef.HttpDefResponse() {
                    @Override
                    public void response(String response, JSONObject jsObj) {
                        // A null or empty response is only logged; the dismiss call after
                        // request(...) covers the progress dialog on that path.
                        if (response != null && !response.isEmpty()) {
                            String tag = HttpDef.REGISTER_ACCOUNT.getTag();
                            LogUtil.d(SignUpFragment.class, tag + " response = " + response);
                            // The dialog is dismissed before decoding, and again in the catch
                            // block and in every branch of decodeRegisterJSON, so no outcome
                            // depends on a single dismiss.
                            getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
                            try {
                                decodeRegisterJSON(jsObj);
                            } catch (JSONException e) {
                                getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
                                e.printStackTrace();
                            }
                        } else {
                            String tag = HttpDef.REGISTER_ACCOUNT.getTag();
                            LogUtil.e(SignUpFragment.class, tag + " response is Null or Empty.");
                        }
                    }
                });
        // This follows request(...) in program order, whatever the callback did, so the dialog is
        // also dismissed when the response branch only logs.
        getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
    }

    /**
     * The switch below compares the "success" text with REGISTER_SUCCESS and REGISTER_FAIL; any
     * other text, such as "1", shows a generic error toast.
     */
    private void decodeRegisterJSON(JSONObject jsObj) throws JSONException {
        // Opt.ofJson reads "success" with optString, so a JSON string and a bare boolean both give
        // their text, e.g. "true".
        String success = Opt.ofJson(jsObj, "success").get();
        switch (success) {
            case REGISTER_SUCCESS :
                getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
                clearData();
                getParentActivity().showToast(getString(R.string.registeration_success_message));
                getParentActivity().switchFragment(LoginActivity.LogInStep.LOG_IN_STEP2);
                break;
            case REGISTER_FAIL :
                // A non-numeric errcode, for example "" or "E1", makes parseInt throw, and the
                // catch shows the generic error instead of an alert.
                String sCode = Opt.ofJson(jsObj, "errcode").getOrStrEmpty();
                int errCode;
                try {
                    errCode = Integer.parseInt(sCode);
                } catch (NumberFormatException e) {
                    getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
                    getParentActivity().showToast(getString(R.string.error));
                    // This break inside the catch leaves the switch, skipping the alert below.
                    break;
                }
                LogUtil.d(SignUpFragment.class, " errCode = " + errCode);
                // The activity receives the numeric code and the trimmed email, so it can build
                // the matching error alert.
                getParentActivity().showAlertViewWithErrorCode(errCode, m_etEmail.getText().toString().trim());
                getParentActivity().dismissProgressDialog();
                break;
            default :
                getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
                getParentActivity().showToast(getString(R.string.error));
                break;
        }
    }
}
