/*
 * Shows a password-reset form that takes an email address, posts it to the RESET_PASSWORD endpoint
 * and, when the server reports success, swaps the form for a confirmation panel that shows the
 * address. Clicks arrive in onClick, which either leaves for another login step or calls
 * resetPassword. The response callback then hands the parsed JSON to decodeJSON. The trimmed
 * address is kept in m_content between the request and the response, so the confirmation shows
 * exactly what was sent. Navigation and dialogs go through LoginActivity's static instance rather
 * than the fragment's own host.
 */
package com.landario.jimmy.view.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.view.base.BaseFragment;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.LogUtil;

import org.json.JSONObject;

public class HelperFragment extends BaseFragment implements View.OnClickListener{

    /**
     * decodeJSON compares the server's "success" value as text against these two strings, so only
     * an exact "true" or "false" takes a named branch.
     */
    private final String FORGOT_PASSWORD_SUCCESS = "true";
    private final String FORGOT_PASSWORD_FAIL= "false";
    private LinearLayout m_llvCancel, m_llvEmail, m_llvEmailInfo;
    private TextView m_tvTitle, m_tvSubTitle, m_tvText, m_tvPromptText, m_tvDisplayEmail, m_tvAfterText;
    private EditText m_etEmail;
    private Button m_btnSend, m_btnOk;
    /**
     * Set by resetPassword before each request and read back by decodeJSON on success.
     */
    private String m_content = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view must be looked up here before onClick or decodeJSON runs, since both use
        // these fields without null checks.
        View view = inflater.inflate(R.layout.fragment_helper, container, false);
        m_llvCancel = (LinearLayout) view.findViewById(R.id.fragment_helper_cancel_btn_llv);
        m_llvEmail = (LinearLayout) view.findViewById(R.id.fragment_helper_email_llv);
        m_llvEmailInfo = (LinearLayout) view.findViewById(R.id.fragment_helper_email_info_llv);
        m_tvTitle = (TextView) view.findViewById(R.id.fragment_helper_title_tv);
        m_tvSubTitle = (TextView) view.findViewById(R.id.fragment_helper_sub_title_tv);
        m_tvText = (TextView) view.findViewById(R.id.fragment_helper_text_tv);
        m_tvPromptText = (TextView) view.findViewById(R.id.fragment_helper_prompt_text_tv);
        m_tvDisplayEmail = (TextView) view.findViewById(R.id.fragment_helper_display_email_tv);
        m_tvAfterText = (TextView) view.findViewById(R.id.fragment_helper_after_text_tv);
        m_etEmail = (EditText) view.findViewById(R.id.fragment_helper_email_et);
        m_btnSend = (Button) view.findViewById(R.id.fragment_helper_send_btn);
        m_btnOk = (Button) view.findViewById(R.id.fragment_helper_ok_btn);
        m_llvCancel.setOnClickListener(this);
        m_btnSend.setOnClickListener(this);
        m_btnOk.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_helper_cancel_btn_llv:
                // Cancel returns to LOG_IN_STEP2 and Ok returns to LOG_IN_STEP1; both clear the
                // email field first so a later visit starts empty.
                clearTextInput();
                getParentActivity().switchFragment(LoginActivity.LogInStep.LOG_IN_STEP2);
                break;
            case R.id.fragment_helper_send_btn:
                resetPassword();
                break;
            case R.id.fragment_helper_ok_btn:
                clearTextInput();
                getParentActivity().switchFragment(LoginActivity.LogInStep.LOG_IN_STEP1);
                break;

            default:
                break;
        }
    }

    private void resetPassword() {

        // Trimming means an input of only spaces counts as empty and gets the prompt toast instead
        // of a request.
        m_content = m_etEmail.getText().toString().trim();
        if (m_content.isEmpty()) {
            getParentActivity().showToast(getString(R.string.please_enter_your_email));
        } else {
            // The dialog opened here is dismissed on every response path: either the
            // empty-response branch below or one of the three branches in decodeJSON.
            getParentActivity().showProgressDialog();
            HttpDef
                    .RESET_PASSWORD.post()
                    .addParam("email", m_content)
                    .addParam("AppleLanguage", "zh-TW")

                    .request(new HttpDef.HttpDefResponse() {
                        @Override
                        public void response(String response, JSONObject jsObj) {
                            // On an empty response an error is logged and the progress dialog
                            // opened above is dismissed.
                            if (response == null || response.isEmpty()) {
                                getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
                                String tag = HttpDef.RESET_PASSWORD.getTag();

                                LogUtil.e(HelperFragment.class, tag + " response is Null or Empty.");
                            } else {
                                decodeJSON(jsObj);
                            }
                        }
                    });
        }
    }


    /**
     * Returns the activity through LoginActivity's static accessor, not the fragment's attached
     * host.
     */
    public LoginActivity getParentActivity() {
        return LoginActivity.getLoginActivityInstance();
    }

    private void clearTextInput() {
        m_etEmail.setText("");
    }

    /**
     * Reads "success" as a string and picks one of three outcomes. For "true" the entered address
     * is shown, the input row and Send button are hidden, and the info panel and Ok button appear,
     * so Ok becomes the only way forward. For "false" a Fail toast is shown and the form stays as
     * it is, and any other value shows an Error toast. Each branch dismisses the progress dialog.
     */
    private void decodeJSON(JSONObject jsObj) {
        String success = Opt.ofJson(jsObj, "success").get();
        switch (success) {
            case FORGOT_PASSWORD_SUCCESS:
                getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
                m_tvDisplayEmail.setText(m_content);
                m_llvEmail.setVisibility(View.GONE);
                m_llvEmailInfo.setVisibility(View.VISIBLE);
                m_btnSend.setVisibility(View.GONE);
                m_btnOk.setVisibility(View.VISIBLE);

                break;
            case FORGOT_PASSWORD_FAIL:
                getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
                getParentActivity().showToast("Fail");
                break;
            default:
                getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
                getParentActivity().showToast("Error");
                break;
        }
    }

}
