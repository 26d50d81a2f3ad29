/*
 * Holds the signed-in account in one static field and refreshes it from the server. syncUserInfo
 * first checks connectivity and login state, then posts the stored token to GET_USER_INFO in the
 * background. If the reply carries a true success flag, it replaces the account with the decoded
 * reply, restores the old token, saves the result through SpAccount.put and calls onFinish. Each
 * early exit reports its reason through onError. syncAccountModel and clear replace the field
 * directly, and login state is simply whether the held account is non-empty.
 */
package com.landario.jimmy.manager;

import com.landario.jimmy.db.sp.SpAccount;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.net.NetworkManager;
import com.landario.jimmy.model.ModelAccount;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.LogUtil;

import org.json.JSONObject;

import tw.valsavo.lib.log.OrangeLogger;

public class AccountManager {

    /**
     * Starts as an empty model, so isLogin is false until syncAccountModel or a successful sync
     * fills it; clear puts a new empty model back.
     */
    private static ModelAccount sm_account = new ModelAccount();

    public static void syncUserInfo(OnSyncUserInfoListener listener) {
        if (NetworkManager.isOffLine()) {
            LogUtil.e(AccountManager.class, " network is not available !");
            listener.onError("network is not available !");
            return;
        }
        if (isLogin() == false) {
            LogUtil.e(AccountManager.class, " is logout status, stop to sync");
            listener.onError("is logout status, stop to sync");
            return;
        }
        OrangeLogger.debugApi("GET_USER_INFO");
        HttpDef.GET_USER_INFO.init().post().timeout(S.SEC_15).requestInBackground().addParam("token", sm_account.getToken()).request(new HttpDef.HttpDefResponse() {
            @Override
            public void response(String response, JSONObject jsObj) {
                if (response == null || response.isEmpty() == true) {
                    LogUtil.e(AccountManager.class, " response is null or empty !!");
                    listener.onError("response is null or empty");
                    return;
                }
                OrangeLogger.debugApi("GET_USER_INFO response = " + response);
                boolean isSuccess = Opt.ofJson(jsObj, "success").parseToBoolean().get();
                if (isSuccess == false) {
                    // The server's errmsg value becomes the listener's error text.
                    listener.onError(Opt.ofJson(jsObj, "errmsg").toString());
                    return;
                }
                String token = sm_account.getToken();
                sm_account = ModelAccount.decodeGetUserInfo(jsObj);
                OrangeLogger.verboseLogin("set sm_account = " + sm_account.getEmail());
                sm_account.setToken(token);
                sm_account.println(AccountManager.class.getSimpleName());
                // Persisting happens after the token is restored, so the saved copy also carries
                // the token.
                SpAccount.put(sm_account);
                listener.onFinish();
            }
        });
    }
    public static ModelAccount getAccountModel() {
        return sm_account;
    }
    public static void syncAccountModel(ModelAccount account) {
        sm_account = account;
        OrangeLogger.verboseLogin("set sm_account(2) = " + sm_account.getEmail());
    }

    public static boolean isEmpty() {
        return sm_account.isEmpty();
    }
    public static boolean isLogin() {
        return !sm_account.isEmpty();
    }
    public static void clear() {
        sm_account = new ModelAccount();
    }
    public interface OnSyncUserInfoListener {
        void onFinish();
        void onError(String errmsg);
    }
}
