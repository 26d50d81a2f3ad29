package com.landario.jimmy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.landario.jimmy.R;
import com.landario.jimmy.view.login.LoginActivity;
import com.library.android_common.component.common.Pair;
import com.library.android_common.component.http.HttpGets;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.concurrent.ExecutionException;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * WeChat hands the answer to the auth request of LoginActivity.wcLogin to this activity (the SDK
 * looks for <package>.wxapi.WXEntryActivity). The answer's code is exchanged for the oauth2 token
 * JSON at the WeChat sign-in server, which goes on to LoginActivity.callJimmyWCLogin.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // Intents the SDK does not recognise close the activity at once.
        if (!WXAPIFactory.createWXAPI(this, APP_ID, true).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // LoginActivity must still be alive; both paths below call it.
        LoginActivity login = LoginActivity.getLoginActivityInstance();
        String token = "";
        // Only a successful SendAuth answer asks for a token; cancel, denial and other answer
        // types take the failure path.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // get() in requestToken waits for the HTTP task to finish before onResp goes on.
            token = requestToken(((SendAuth.Resp) resp).code);
        }
        // Logs only whether a token came, not its content.
        OrangeLogger.debugLogin("WXEntryActivity", "errCode = " + resp.errCode + ", token received = " + !token.isEmpty());
        if (token.isEmpty()) {
            login.showToast(getString(R.string.wechat_login_fail));
            login.dismissProgressDialog();
        } else {
            login.callJimmyWCLogin(token);
        }
        // Closes in every case, after LoginActivity was given the result.
        finish();
    }

    /**
     * The oauth2 access token JSON for the code, or "" when the server gives none. The system
     * property "wechat.api.url" (e.g. http://127.0.0.1:8080) points at another sign-in server.
     */
    private String requestToken(String code) {
        String url = System.getProperty("wechat.api.url", "https://api.weixin.qq.com")
                + "/sns/oauth2/access_token?appid=" + APP_ID + "&secret=" + APP_SECRET
                + "&code=" + code + "&grant_type=authorization_code";
        try {
            Pair<String, JSONObject> result = new HttpGets().execute(Pair.of("URL", url)).get();
            // The whole body goes on, not only access_token, and only when the parsed JSON has
            // that field.
            return result.v() != null && result.v().has("access_token") ? result.k() : "";
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return "";
        }
    }
}
