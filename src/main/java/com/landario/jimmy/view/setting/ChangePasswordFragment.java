/*
 * Presents a form with old, new and confirm password fields. Save checks them in order, shows the
 * first problem in m_tvError, and then posts the trimmed values with the account token to the
 * CHANGE_PASSWORD endpoint. The reply's "success" field decides between a success toast with
 * navigation to the main settings page and an error toast. Back returns to profile editing and
 * empties the form.
 */
package com.landario.jimmy.view.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landario.jimmy.R;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.net.NetworkManager;
import com.landario.jimmy.view.base.BaseFragment;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.LogUtil;

import org.json.JSONObject;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout m_llvBack;
    private LinearLayout m_llvSave;
    private TextView m_tvSave;
    private TextView m_tvTitle;
    private TextView m_tvError;
    private EditText m_etOldPassword;
    private EditText m_etNewPassword;
    private EditText m_etConfirmPassword;
    /**
     * Compared as text with the reply's "success" value, so only the exact strings true and false
     * match.
     */
    private final String CHANGE_PASSWORD_SUCCESS = "true";
    private final String CHANGE_PASSWORD_FAIL = "false";
    /**
     * Indexes into the validation list in checkIsNotEmpty (0 old, 1 new, 2 confirm), not view ids.
     */
    private final int NEW_PASSWORD = 1;
    private final int CONFIRM_PASSWORD = 2;
    /**
     * Minimum length, applied only to the new password.
     */
    private final int PASSWORD_SIZE = 6;

    public ChangePasswordFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password , container , false);
        m_llvBack = view.findViewById(R.id.fragment_change_password_back_llv);
        m_llvSave = view.findViewById(R.id.fragment_change_password_save_llv);
        m_tvSave = view.findViewById(R.id.fragment_change_password_save_tv);
        m_tvTitle = view.findViewById(R.id.fragment_change_password_title_tv);
        m_tvError = view.findViewById(R.id.fragment_change_password_error_text_tv);
        m_etOldPassword = view.findViewById(R.id.fragment_change_password_old_password_et);
        m_etNewPassword = view.findViewById(R.id.fragment_change_password_new_password_et);
        m_etConfirmPassword= view.findViewById(R.id.fragment_change_password_confirm_password_et);
        m_llvBack.setOnClickListener(this);
        m_llvSave.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_change_password_back_llv: {
                // clearData runs after the switch, so the inputs and error text are empty when the
                // form is shown again.
                getParentActivity().switchFragment(SettingActivity.SettingState.PROFILE_EDIT);
                clearData();
                break;
            }
            case R.id.fragment_change_password_save_llv: {
                // The boolean result is ignored here; any failure is shown in m_tvError, and
                // success goes on to changePassword.
                checkIsNotEmpty();
                break;
            }
        }
    }

    private SettingActivity getParentActivity() {
        return SettingActivity.getInstance();
    }

    private void clearData() {
        m_etOldPassword.setText("");
        m_etNewPassword.setText("");
        m_etConfirmPassword.setText("");
        m_tvError.setText("");
    }

    /**
     * Checks each field in order and stops at the first failure. Example: old "abc", new "12345",
     * confirm "" passes index 0, then fails the length check at index 1 (5 < 6), so the empty
     * confirm field is never reported. Trimming makes a whitespace-only field count as empty.
     */
    private boolean checkIsNotEmpty() {
        // ----- Init -----
        Lst<Pair<String,String>> pswLst = Lst.of(
                Pair.of(m_etOldPassword.getText().toString().trim(),"Please enter your original password."),
                Pair.of(m_etNewPassword.getText().toString().trim(),"Please enter your new password."),
                Pair.of(m_etConfirmPassword.getText().toString().trim(),"Please enter new password again."));

        for (int idx = 0 ; idx < pswLst.size() ; idx++) {
            Pair<String,String> pair = pswLst.get(idx);
            if (pair.k().isEmpty()) {
                m_tvError.setText(pair.v());
                return false;
            }

            // The confirm field needs no length check of its own because it must equal the new
            // password.
            if (idx == NEW_PASSWORD && pair.k().length() < PASSWORD_SIZE) {
                m_tvError.setText("Password must be 6 or more characters");
                return false;
            }

            // Both values are trimmed, so "secret1 " and "secret1" count as equal.
            if (idx == CONFIRM_PASSWORD && !pair.k().equals(pswLst.get(NEW_PASSWORD).k())) {
                m_tvError.setText("Incorrect input please check the confirm password.");
                return false;
            }
        }
        // The progress dialog is opened before the request, so every early exit in changePassword
        // must dismiss it.
        getParentActivity().showProgressDialog();
        changePassword();
        return true;
    }

    private void changePassword() {
        // When offline, no request is sent; the dialog just opened is dismissed and a network-off
        // toast is shown.
        if (NetworkManager.isOffLineLog_e(getSimpleClassName())) {
            getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
            getParentActivity().showToastNetWorkOff();
            return;
        }
        // ----- Init -----

        String oldPw = m_etOldPassword.getText().toString().trim();
        String newPw = m_etNewPassword.getText().toString().trim();
        String confirmPw = m_etConfirmPassword.getText().toString().trim();
        // Sends the same trimmed values that passed validation, along with the current account's
        // token.
        HttpDef.CHANGE_PASSWORD.post().addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("oldPassword" , oldPw)
                .addParam("newPassword" , newPw)
                .addParam("newPassword_confirmation" , confirmPw)
                .request(new HttpDef.HttpDefResponse() {
                    @Override
                    public void response(String response, JSONObject jsObj) {
                        // An empty or null response logs and dismisses the progress dialog.
                        if (response ==null || response.isEmpty()) {
                            LogUtil.e(ChangePasswordFragment.class, HttpDef.CHANGE_PASSWORD.getTag() + " response is Null or Empty.");
                            getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
                            return;
                        }
                        // Only non-empty replies reach the decoder; there the dialog is dismissed
                        // in both handled cases.
                        decodeChangePasswordJSON(jsObj);
                    }
                });
    }

    private void decodeChangePasswordJSON(JSONObject jsObj) {
        String result = Opt.ofJson(jsObj,"success").get();
        switch (result) {
            case CHANGE_PASSWORD_SUCCESS : {
                // Empties the form before leaving for the main settings page.
                clearData();

                getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
                getParentActivity().showToast("Your password has been reset successfully.");
                getParentActivity().switchFragment(SettingActivity.SettingState.SETTING_MAIN_PAGE);
                break;
            }
            case CHANGE_PASSWORD_FAIL : {
                getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
                // The inputs are kept, so the user can correct them and save again.
                getParentActivity().showToast("Password error.");
                break;
            }
        }
    }
}
