/*
 * Runs the login flow. It starts on a privacy-consent screen, swaps fragments in one container to
 * move between the login, helper, sign-up and success screens, and opens HomeActivity once
 * AccountManager reports a logged-in account. Consent is saved as a boolean under
 * KEY_ACCEPT_PRIVACY and is checked again on resume. A stored SpAccount account is synced into
 * AccountManager before the logged-in check. Facebook and WeChat logins each end in a server call;
 * a successful reply is decoded into a ModelAccount, saved to SpAccount, synced to AccountManager
 * and passed to onLoginFinish. Login error codes map to alert dialogs that can start a password
 * reset or resend the activation email.
 */
package com.landario.jimmy.view.login;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.landario.jimmy.R;
import com.landario.jimmy.comp.view.dialog.IOSAlertDialog;
import com.landario.jimmy.db.sp.SpAccount;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.net.NetworkManager;
import com.landario.jimmy.model.ModelAccount;
import com.landario.jimmy.view.base.BaseActivity;
import com.landario.jimmy.view.home.HomeActivity;
import com.landario.jimmy.view.privacy.PrivacyTermsActivity;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.ActivityUtil;
import com.library.android_common.util.JSONUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tw.valsavo.lib.dialog.ValsavoDialogUtil;
import tw.valsavo.lib.log.OrangeLogger;
import tw.valsavo.lib.util.ValsavoUtil;
import tw.valsavo.lib.util.MemoryUtil;

public class LoginActivity extends BaseActivity {
    /**
     * Tag passed to the lifecycle logger by onCreate and onResume.
     */
    final static String TAG = "LoginActivity";


    /**
     * Key for the saved consent flag. checkPrivacyAndGo reads it with a default of false, and the
     * dialog's OK button writes true.
     */
    public static final String KEY_ACCEPT_PRIVACY = "ACCEPT_PRIVACY";
    /**
     * The step and helper fragments are created once in onCreate and reused by switchFragment, so
     * each screen keeps its instance while this activity lives.
     */
    private LogInFragmentStep1 m_logInFragmentStep1;
    private LogInFragmentStep2 m_logInFragmentStep2;
    private HelperFragment m_helperFragment;
    private SuccessFragment m_successFragment;
    private LogInFragmentPrivacy logInFragmentPrivacy;


    /**
     * Built at field initialisation with this activity. The GOTO_HOME_ACTIVITY branch uses it to
     * start HomeActivity and finish this screen.
     */
    private ActivityUtil m_act = ActivityUtil.of(this);


    /**
     * Set to the newest instance in onCreate and returned by getLoginActivityInstance. It stays
     * null until the first onCreate runs.
     */
    private static LoginActivity sm_self;

    /**
     * Screens switchFragment can show. GOTO_HOME_ACTIVITY shows no fragment; it leaves for
     * HomeActivity instead.
     */
    public enum LogInStep {LOG_IN_STEP1, LOG_IN_STEP2, HELPER_STEP1, SIGN_UP_STEP1, SUCCESS_STEP1, GOTO_HOME_ACTIVITY, LOG_IN_PRIVACY}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrangeLogger.debugLifecycle(TAG, "onCreate");
        setContentView(R.layout.activity_login,true);
        sm_self = LoginActivity.this;
        ValsavoUtil.init(this);
        m_logInFragmentStep1 = new LogInFragmentStep1();
        m_logInFragmentStep2 = new LogInFragmentStep2();
        m_helperFragment = new HelperFragment();
        m_successFragment = new SuccessFragment();
        // SignUpFragment is the only screen without an instance here; switchFragment builds a new
        // one each time it is chosen.
        logInFragmentPrivacy = new LogInFragmentPrivacy();


        // Always opens on the privacy screen. Whether to go on to step 1 or home is decided later
        // by checkPrivacyAndGo, which onResume calls.
        switchFragment(LogInStep.LOG_IN_PRIVACY);
    }

    @Override
    protected void onResume() {
        OrangeLogger.debugLifecycle(TAG, "onResume");
        super.onResume();

        // Runs on every resume while the privacy screen is shown, so returning from
        // PrivacyTermsActivity shows the agreement dialog again until it is accepted.
        Fragment current = getFragmentManager().findFragmentById(R.id.activity_login_main_framelayout);
        // A FragmentTransaction commit runs asynchronously, so on the first resume after onCreate
        // the container may still be empty. A null fragment is therefore treated like the privacy
        // screen.
        if (current == null || current instanceof LogInFragmentPrivacy) {
            checkPrivacyAndGo();
        }
    }

    /**
     * Goes straight to continueLogin if consent was saved earlier; otherwise shows the consent
     * dialog. Any later resume on the privacy screen calls this again.
     */
    public void checkPrivacyAndGo() {
        boolean has_accepted_privacy = MemoryUtil.loadBoolean(KEY_ACCEPT_PRIVACY, false);

        if (has_accepted_privacy) {
            continueLogin();
        } else {
            // The dialog has a title, a message, a link label and OK/Cancel labels. Only OK moves
            // the flow forward.
            ValsavoDialogUtil.showCheckboxLinkOkCancelDialog(this, getString(R.string.AGREE_PRIVACY_TERM),
                    getString(R.string.please_agree_policy),
                    getString(R.string.REVIEW_POLICY),
                    getString(R.string.AGREE),
                    getString(R.string.cancel), new ValsavoDialogUtil.LinkOkCancelDialogCallback() {
                        @Override
                        public void onClickLink() {
                            // Opens the privacy terms on top of this activity. Coming back
                            // triggers onResume, which shows this dialog again.
                            startActivity(new Intent(LoginActivity.this, PrivacyTermsActivity.class));
                        }

                        @Override
                        public void onClickOK() {
                            // Consent is saved before continueLogin runs, so later launches skip
                            // the dialog.
                            MemoryUtil.save(KEY_ACCEPT_PRIVACY, true);
                            continueLogin();
                        }

                        // Cancel leaves the privacy screen as it is, with no consent saved. The
                        // dialog comes back on the next resume.
                        @Override
                        public void onClickCancel() {
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Chooses where to go after consent. If a stored account exists it is loaded first and synced
     * into AccountManager; AccountManager.isLogin then decides between home and step 1. For
     * example, with no stored account and no session in AccountManager, step 1 is shown.
     */
    private void continueLogin() {
        boolean isAlreadyLogin = SpAccount.isAlreadyLogin();

        if (isAlreadyLogin) {
            OrangeLogger.verboseLogin("syncAccountModel 1");
            ModelAccount account = SpAccount.get();
            AccountManager.syncAccountModel(account);
        }

        if (AccountManager.isLogin()) {
            OrangeLogger.debugLifecycle(this, " Login Success = " + AccountManager.getAccountModel().getUserName());
            switchFragment(LogInStep.GOTO_HOME_ACTIVITY);

        } else {
            switchFragment(LogInStep.LOG_IN_STEP1);
        }
    }

    public static LoginActivity getLoginActivityInstance() {
        return sm_self;
    }

    /**
     * Maps each step to a fragment swap. Apart from sign-up, every fragment branch reuses an
     * instance made in onCreate.
     */
    public void switchFragment(LogInStep logInStep) {
        switch (logInStep) {
            case LOG_IN_PRIVACY:
                beginFragmentTrans(logInFragmentPrivacy);
                break;

            case LOG_IN_STEP1:
                beginFragmentTrans(m_logInFragmentStep1);
                break;

            case LOG_IN_STEP2:
                beginFragmentTrans(m_logInFragmentStep2);
                break;

            case HELPER_STEP1:
                beginFragmentTrans(m_helperFragment);
                break;

            case SIGN_UP_STEP1:
                beginFragmentTrans(new SignUpFragment());
                break;

            case SUCCESS_STEP1:
                beginFragmentTrans(m_successFragment);
                break;

            case GOTO_HOME_ACTIVITY:
                OrangeLogger.debugLifecycle(this, " returning HomeActivity");
                // Starts HomeActivity and finishes this activity, which ends the login flow.
                m_act.start(HomeActivity.class).finish().retrieve();

            default:
                break;
        }
    }

    /**
     * Replaces the container's fragment without adding to the back stack. onBackPressed handles
     * back navigation between screens by hand instead.
     */
    private void beginFragmentTrans(Fragment f) {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_login_main_framelayout, f)
                .commit();
    }

    /**
     * Shared end of a successful login. Both server callbacks call it only after the account is
     * saved and synced, so AccountManager already holds it when HomeActivity starts.
     */
    public void onLoginFinish(final String msg) {
        dismissProgressDialog();
        showToast(msg);
        switchFragment(LogInStep.GOTO_HOME_ACTIVITY);
    }

    /**
     * Starts WeChat authorisation. If the device is offline or WeChat is not installed, it shows a
     * toast and passes S.Ptv.SEC_1 to dismissProgressDialog instead of sending a request.
     */
    public void wcLogin() {
        if (NetworkManager.isOffLineLog_e(getSimpleClassName())) {
            showToast(getString(R.string.network_offline));
            dismissProgressDialog(S.Ptv.SEC_1);

        } else {
            String app_id = "YOUR_WECHAT_APP_ID";
            // Creates the WeChat API client with signature checking on and registers the app id
            // with it before the install check and sendReq.
            IWXAPI api = WXAPIFactory.createWXAPI(this, app_id, true);
            api.registerApp(app_id);
            if (!api.isWXAppInstalled()) {
                showToast(getString(R.string.no_wechat_installed));
                dismissProgressDialog(S.Ptv.SEC_1);

            } else {
                // Authorisation request asking for the snsapi_userinfo scope, with a fixed state
                // string attached.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "WECHAT_LOGIN";
                req.openId = "YOUR_WECHAT_OPEN_ID";
                api.sendReq(req);
                OrangeLogger.errorLogin("Wechat login click");
            }
        }
    }

    // Facebook Login
    public CallbackManager callbackManager = null;

    /**
     * Starts a Facebook login asking for the email and public_profile read permissions. If
     * offline, it shows a toast and passes S.Ptv.SEC_1 to dismissProgressDialog.
     */
    public void fbLogin() {
        if (NetworkManager.isOffLineLog_e(getSimpleClassName())) {
            showToast(getString(R.string.network_offline));
            dismissProgressDialog(S.Ptv.SEC_1);

        } else {
            callbackManager = CallbackManager.Factory.create();
            // Logs out any current Facebook session first, so each call starts a fresh login
            // instead of reusing one.
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(final LoginResult loginResult) {

                    OrangeLogger.debugLogin("LoginActivity.class", " login result user id : " + loginResult.getAccessToken().getUserId());
                    // After login succeeds, a Graph "me" request reads the profile. Its callback
                    // decodes the email and id, then sends them with the access token to the
                    // server through callJimmyFBLogin.
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (obj, response) -> {
                        if (obj == null) {
                            OrangeLogger.errorLogin("fbLogin(), Facebook LogIn Error : JSONObject == null ");
                            return;
                        }

                        OrangeLogger.debugLogin("LoginActivity.class", " fb login success " + obj);
                        ModelAccount account = ModelAccount.decodeFBJSON(obj);
                        String fb_Email = account.getFb_Email();
                        String fb_ID = account.getFb_ID();
                        String fb_Token = loginResult.getAccessToken().getToken();

                        OrangeLogger.debugLogin("LoginActivity.class", " fb email : " + fb_Email + "\n fb id : " + fb_ID);
                        showProgressDialog();
                        callJimmyFBLogin(fb_Email, fb_ID, fb_Token);
                    });
                    Bundle parameters = new Bundle();
                    // Limits the Graph reply to these profile fields; ModelAccount.decodeFBJSON
                    // reads the email and id from it.
                    parameters.putString("fields", "id, name, email, gender, birthday");
                    request.setParameters(parameters);
                    request.executeAsync();
                }

                @Override
                public void onCancel() {
                    dismissProgressDialog();
                    showToast("Facebook Login Fail");
                    OrangeLogger.errorLogin("onCancel(), [ Facebook Login Fail ], Might be user cancel it by himself.");
                }

                @Override
                public void onError(FacebookException error) {
                    dismissProgressDialog();
                    showToast("Facebook Login Fail");
                    OrangeLogger.errorLogin("onError(), [ Facebook Login Fail ], " + error.getMessage());
                }
            });
        }
    }

    /**
     * Logs in to the server with WeChat credentials. sKey must be a JSON string; org.json's opt
     * getters give "" for missing text fields and 0 for a missing expires_in. For example,
     * expires_in 7200 is sent as the text "7200".
     */
    public void callJimmyWCLogin(String sKey) {
        OrangeLogger.debugLogin("callJimmyWCLogin");
        showProgressDialog();
        JSONObject object = JSONUtil.toJSObj(sKey);
        String token = object.optString("access_token");
        int exp_second = object.optInt("expires_in");
        String refresh_token = object.optString("refresh_token");
        String openid = object.optString("openid");
        String scope = object.optString("scope");
        String unionid = object.optString("unionid");

        HttpDef.WECHAT_LOGIN.post()
                .addParam("token", token)
                .addParam("refresh_token", refresh_token)
                .addParam("openid", openid)
                .addParam("unionid", unionid)
                .addParam("scope", scope)
                .addParam("expires_in", String.format(Locale.getDefault(), "%d", exp_second))
                .request((response, json) -> {
                    // An empty or null reply ends the attempt; only the progress dialog is handled
                    // and nothing is saved.
                    if (response == null || response.isEmpty()) {
                        OrangeLogger.errorLogin(HttpDef.FB_LOGIN.getTag() + " response is null or empty.");
                        dismissProgressDialog(S.Ptv.SEC_1);
                        return;
                    }

                    OrangeLogger.debugLogin("WECHAT_LOGIN", HttpDef.WECHAT_LOGIN.getTag() + " response = " + response);
                    try {
                        // getBoolean throws JSONException if success is missing or not a boolean,
                        // which is handled by the catch below.
                        boolean is_success = json.getBoolean("success");
                        if (is_success) {
                            // The WeChat access token is passed in next to the reply JSON to build
                            // the account that is saved and synced.
                            ModelAccount account = ModelAccount.decodeWCJimmyJSON(json, token);
                            SpAccount.put(account);
                            OrangeLogger.verboseLogin("syncAccountModel 2");
                            AccountManager.syncAccountModel(account);
                            onLoginFinish(getString(R.string.login_success));
                        } else {
                            dismissProgressDialog();
                            showToast(getString(R.string.wechat_login_fail));
                            OrangeLogger.errorLogin(" Facebook callJimmyWCLogin(), WeChat login fail !");
                        }
                        // Runs after both the success and failure branches, passing S.Ptv.SEC_1 to
                        // dismissProgressDialog.
                        dismissProgressDialog(S.Ptv.SEC_1);

                    } catch (JSONException exception) {
                        OrangeLogger.errorLogin(" Facebook callJimmyWCLogin(), WeChat login fail : " + exception.getMessage());
                        showToast(getString(R.string.wechat_login_fail));
                        dismissProgressDialog(S.Ptv.SEC_1);
                    }
                });
    }

    /**
     * Sends the Facebook email, id and access token to the server. "fbId".toLowerCase() makes the
     * parameter name "fbid".
     */
    private void callJimmyFBLogin(final String sEmail, String sFbId, String sFbToken) {
        HttpDef.FB_LOGIN.post().addParam("email", sEmail)
                .addParam("fbId".toLowerCase(), sFbId)
                .addParam("fbtoken", sFbToken)
                .request((response, object) -> {
                    if (response == null || response.isEmpty()) {
                        OrangeLogger.errorLogin(HttpDef.FB_LOGIN.getTag() + " response is null or empty.");
                        dismissProgressDialog(S.Ptv.SEC_1);
                        return;
                    }

                    OrangeLogger.debugLogin("LoginActivity.class", HttpDef.FB_LOGIN.getTag() + " response = " + response);

                    try {
                        boolean is_success = object.getBoolean("success");
                        if (is_success) {
                            ModelAccount account = ModelAccount.decodeFBJimmyJSON(object);
                            // Replaces the email on the decoded account with the one taken from
                            // the Graph reply before it is saved.
                            account.setEmail(sEmail);
                            SpAccount.put(account);
                            OrangeLogger.verboseLogin("syncAccountModel 3");
                            AccountManager.syncAccountModel(account);
                            onLoginFinish(getString(R.string.login_success));
                        } else {
                            dismissProgressDialog();
                            showToast(getString(R.string.facebook_login_fail));
                            OrangeLogger.errorLogin(" Facebook callJimmyFBLogin(), FB login fail !");
                        }
                        dismissProgressDialog(S.Ptv.SEC_1);

                    } catch (JSONException exception) {
                        OrangeLogger.errorLogin(" Facebook callJimmyFBLogin(), FB login fail : " + exception.getMessage());
                        showToast(getString(R.string.facebook_login_fail));
                        dismissProgressDialog(S.Ptv.SEC_1);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager = Opt.of(callbackManager).getOr(CallbackManager.Factory.create());
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog before the activity goes away.
        dismissProgressDialog();
        super.onDestroy();
    }

    // Feature using back main menu for switch the LoginFragment.
    @Override
    public void onBackPressed() {
        // Back from step 1 or privacy leaves the activity. Back from any other login screen,
        // including helper and success, returns to step 1.
        Fragment fragment = this.getFragmentManager().findFragmentById(R.id.activity_login_main_framelayout);
        if (fragment instanceof LogInFragmentStep1 || fragment instanceof LogInFragmentPrivacy) {
            super.onBackPressed();
        } else if (fragment instanceof LogInFragmentStep2) {
            switchFragment(LogInStep.LOG_IN_STEP1);
        } else {
            switchFragment(LogInStep.LOG_IN_STEP1);
        }
    }

    /**
     * Shows an alert for known login error codes; any other code shows nothing. For example,
     * 4030100 shows the not-activated alert, and its cancel callback resends the activation email
     * to the given address. 4090301 resets the password for the address instead.
     */
    public void showAlertViewWithErrorCode(int errCode, final String email) {
        if (errCode == 4010400 || errCode == 4040101 || errCode == 4040102) {// Wrong-name/password
            final IOSAlertDialog alertView = new IOSAlertDialog(this, getString(R.string.username_or_password_invalid),
                    getString(R.string.please_enter_correct_info),
                    getString(R.string.ok));
            alertView.show(new IOSAlertDialog.OnClickEvent() {
                @Override
                public void confirm() {
                    alertView.dismiss();
                }

                @Override
                public void cancel() {
                    alertView.dismiss();
                }
            });
        } else if (errCode == 4030100) {// Not activated after register
            final IOSAlertDialog alertView = new IOSAlertDialog(this, getString(R.string.account_not_activated),
                    getString(R.string.account_check_email),
                    getString(R.string.ok),
                    getString(R.string.resend_email));
            alertView.show(new IOSAlertDialog.OnClickEvent() {
                @Override
                public void confirm() {
                    alertView.dismiss();
                }

                @Override
                public void cancel() {
                    alertView.dismiss();
                    resendActivityEmail(email);
                }
            });
        } else if (errCode == 4090301) {// ForgetPassword
            final IOSAlertDialog alertView = new IOSAlertDialog(this, getString(R.string.account_used),
                    getString(R.string.account_use_other_email),
                    getString(R.string.ok),
                    getString(R.string.account_forgot_password));
            alertView.show(new IOSAlertDialog.OnClickEvent() {
                @Override
                public void confirm() {
                    alertView.dismiss();
                }

                @Override
                public void cancel() {
                    alertView.dismiss();
                    resetPassword(email);
                }
            });

        } else if (errCode == 4090302) {// Resend-activity-email
            final IOSAlertDialog alertView = new IOSAlertDialog(this, getString(R.string.account_registration_success),
                    getString(R.string.account_check_email),
                    getString(R.string.ok),
                    getString(R.string.resend_email));
            alertView.show(new IOSAlertDialog.OnClickEvent() {
                @Override
                public void confirm() {
                    alertView.dismiss();
                }

                @Override
                public void cancel() {
                    alertView.dismiss();
                    resendActivityEmail(email);
                }
            });

        } else if (errCode == 4090300) {// Account already used with the Facebook login type
            final IOSAlertDialog alertView = new IOSAlertDialog(this, getString(R.string.account_used),
                    getString(R.string.account_login_error_facebook_type),
                    getString(R.string.ok));
            alertView.show(new IOSAlertDialog.OnClickEvent() {
                @Override
                public void confirm() {
                    alertView.dismiss();
                }

                @Override
                public void cancel() {
                    alertView.dismiss();
                }
            });
        }
    }

    /**
     * Confirms that the activation email was resent. Both buttons only close the dialog.
     */
    private void showAlertResendSuccess() {
        final IOSAlertDialog alertView = new IOSAlertDialog(this, getString(R.string.account_email_resend_success),
                getString(R.string.account_check_email),
                getString(R.string.ok));
        alertView.show(new IOSAlertDialog.OnClickEvent() {
            @Override
            public void confirm() {
                alertView.dismiss();
            }

            @Override
            public void cancel() {
                alertView.dismiss();
            }
        });
    }

    /**
     * Shown after a reset request. The message is formatted with the email, and confirming moves
     * to login step 2.
     */
    private void showForgetPwdAlert(String email) {
        final String msg = getString(R.string.account_change_password_msg, email);
        final IOSAlertDialog alertView = new IOSAlertDialog(this, getString(R.string.account_reset_password_ok), msg,
                getString(R.string.ok));
        alertView.show(new IOSAlertDialog.OnClickEvent() {
            @Override
            public void confirm() {
                switchFragment(LogInStep.LOG_IN_STEP2);
                alertView.dismiss();
            }

            @Override
            public void cancel() {
                alertView.dismiss();
            }
        });
    }

    /**
     * Requests a password reset email. If offline, it shows a toast and returns before any
     * progress dialog opens. The request runs in the background with a 15-second timeout, and its
     * reply is handled on the main thread.
     */
    public void resetPassword(String email) {
        if (NetworkManager.isOffLine()) {
            showToastNetWorkOff();
            return;
        }

        showProgressDialog();
        String log_tag = HttpDef.RESET_PASSWORD.getTag();
        HttpDef.RESET_PASSWORD.init().post().addParam("email", email)
                .addParamIf(false, "AppleLanguage", "zh-Hant")
                .requestInBackground()
                .responseOnMainThread(this)
                .timeout(S.SEC_15)
                .request((response, object) -> {
                    if (response == null || response.isEmpty()) {
                        OrangeLogger.errorLogin("HelperFragment", log_tag + " Response is empty or null");
                        dismissProgressDialog();
                        // An empty or null reply counts as a timeout, and the reset alert is not
                        // shown.
                        showToast("Time Out");
                        return;
                    }

                    OrangeLogger.debugLogin("HelperFragment", log_tag + " response = " + response);
                    // The success flag only goes to the log; any non-empty reply shows the reset
                    // alert.
                    boolean is_success = object.optBoolean("success");
                    OrangeLogger.debugLogin("HelperFragment", " isSuccess = " + is_success);
                    dismissProgressDialog();
                    showForgetPwdAlert(email);
                });

        // Runs right after the request is sent, without waiting for the reply, passing
        // S.Ptv.SEC_15 to dismissProgressDialog to match the request timeout.
        dismissProgressDialog(S.Ptv.SEC_15);
    }

    /**
     * Requests a new activation email with the same background request, main-thread reply and
     * 15-second timeout as resetPassword. Any non-empty reply shows the resend-success alert.
     */
    private void resendActivityEmail(String email) {

        if (NetworkManager.isOffLine()) {
            dismissProgressDialog(S.Ptv.SEC_1);
            showToast(getString(R.string.network_offline));
            return;
        }

        showProgressDialog();

        String log_key = HttpDef.LOGIN.getTag();
        HttpDef.RESEND_ACTIVITY.init().post().requestInBackground().responseOnMainThread(this)
                .timeout(S.SEC_15).addParam("email", email)
                .addParamIf(false, "AppleLanguage", "zh-Hant")
                .request((response, object) -> {
                    if (response == null || response.isEmpty()) {
                        OrangeLogger.errorLogin("LogInFragmentStep2", log_key + " response is null or empty !!");
                        dismissProgressDialog();
                        showToast("Time Out");
                        return;
                    }

                    OrangeLogger.debugLogin("LogInFragmentStep2", log_key + " response = " + response);
                    boolean is_success = object.optBoolean("success");
                    OrangeLogger.debugLogin("LogInFragmentStep2", " isSuccess = " + is_success);

                    dismissProgressDialog();
                    showAlertResendSuccess();

                });
        // Like the call after the reset request, this runs as soon as the request is sent and
        // passes S.Ptv.SEC_15 to dismissProgressDialog.
        dismissProgressDialog(S.Ptv.SEC_15);
    }
}
