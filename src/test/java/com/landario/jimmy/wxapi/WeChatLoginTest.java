/*
 * Checks the WeChat tile on the login page. Without WeChat installed it only shows a toast. Once
 * WeChat is installed, an auth answer opens the WeChat entry activity, which finishes and leads to
 * home, and the server then holds a user of type wechat.
 */
package com.landario.jimmy.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.landario.jimmy.R;
import com.landario.jimmy.Start;
import com.landario.jimmy.db.sp.SpAccount;
import com.landario.jimmy.view.home.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.WeChat;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest
{
  @Test
  public void weChatTileLogsInThroughWeChatAndReachesHome() throws Exception
  {
    Activity login = Start.consented();
    Start.click(login.findViewById(R.id.fragment_login_step1_wc_flv));
    assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());

    WeChat weChat = WeChat.install();
    Start.click(login.findViewById(R.id.fragment_login_step1_wc_flv));
    // The answer follows the second tap, after a request has been made.
    weChat.answerAuth();
    Activity entry = Start.next();
    assertTrue(entry instanceof WXEntryActivity);
    assertTrue(entry.isFinishing());
    assertTrue(Start.next() instanceof HomeActivity);

    String token = SpAccount.get().getToken();
    JSONObject user = new JSONObject(Start.post("/api/v3/user/get", "token=" + token)).getJSONObject("user");
    assertEquals("wechat", user.getString("userType"));
  }
}
