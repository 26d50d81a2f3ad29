// Stand-in for the WeChat app and its sign-in server (a sign-in service that can't be had here): a small working
// replacement that plays their part under Robolectric for one WeChat user signed in on this phone.
package standin;

/*
 * install(): WeChat is installed (package com.tencent.mm, signed with the certificate the WeChat SDK checks, put in
 * through Robolectric's ShadowPackageManager) and its sign-in server runs on 127.0.0.1; the system property
 * wechat.api.url (read by the app's wxapi.WXEntryActivity) points at it.
 *
 * answerAuth(): what WeChat does when the user confirms the sign-in: it takes the request the SDK started
 * (com.tencent.mm/.plugin.base.stub.WXEntryActivity with a SendAuth.Req bundle) and starts the asking app's
 * <package>.wxapi.WXEntryActivity with a SendAuth.Resp bundle (a new code, the request's state echoed) and the
 * message fields the SDK's handleIntent checks (wx_token_key, _mmessage_*, checksum).
 *
 * Sign-in server: GET /sns/oauth2/access_token?appid&secret&code&grant_type=authorization_code gives, once per issued
 * code, {"access_token","expires_in":7200,"refresh_token","openid","scope","unionid"}; an unknown or used code gives
 * {"errcode":40029,"errmsg":"invalid code"}.
 */

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class WeChat
{
  public static final String PACKAGE = "com.tencent.mm";
  private static final String SDK_ENTRY = "com.tencent.mm.plugin.base.stub.WXEntryActivity";

  private static HttpServer sm_server;
  private static final Set<String> sm_codes = ConcurrentHashMap.newKeySet();

  /** The WeChat user signed in on this phone. */
  private final String m_openId = "o" + UUID.randomUUID().toString().replace("-", "").substring(0, 27);
  private final String m_unionId = "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 27);

  private WeChat()
  {
  }

  /** Installs WeChat on the phone of this run, with a new signed-in WeChat user. */
  public static WeChat install() throws Exception
  {
    PackageInfo info = new PackageInfo();
    info.packageName = PACKAGE;
    info.signatures = new Signature[] {new Signature(signature())};
    Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    WeChat weChat = new WeChat();
    serve(weChat);
    return weChat;
  }

  /**
   * Answers the sign-in request that the app last sent to WeChat, as the user confirming it: starts the app's
   * WXEntryActivity with the response. Fails when the app sent none.
   */
  public void answerAuth() throws Exception
  {
    Application app = RuntimeEnvironment.getApplication();
    Intent request = Shadows.shadowOf(app).getNextStartedActivity();
    if (request == null || !SDK_ENTRY.equals(request.getComponent().getClassName()))
    {
      throw new AssertionError("no request sent to WeChat: " + request);
    }
    SendAuth.Req req = new SendAuth.Req(request.getExtras());
    SendAuth.Resp resp = new SendAuth.Resp();
    resp.code = UUID.randomUUID().toString().replace("-", "");
    resp.state = req.state;
    // Always answers as confirmed, unlike real WeChat, which can also answer with a cancel or a
    // denial.
    resp.errCode = 0;
    sm_codes.add(resp.code);

    Bundle bundle = new Bundle();
    resp.toBundle(bundle);
    String appPackage = request.getStringExtra("_mmessage_appPackage");
    String content = "weixin://sendresp?appid=" + appPackage;
    Intent answer = new Intent().setClassName(appPackage, appPackage + ".wxapi.WXEntryActivity")
        .putExtras(bundle)
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
        .putExtra("_mmessage_appPackage", PACKAGE)
        .putExtra("_mmessage_content", content)
        .putExtra("_mmessage_checksum", checksum(content, Build.SDK_INT, PACKAGE))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    app.startActivity(answer);
  }

  /** The certificate the SDK expects WeChat to be signed with (its own constant). */
  private static String signature() throws ReflectiveOperationException
  {
    java.lang.reflect.Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
    field.setAccessible(true);
    return (String) field.get(null);
  }

  /** The message checksum of WeChat's intents: MD5 (lower-case hex) of a slice of content, version and package. */
  private static byte[] checksum(String content, int sdkVersion, String appPackage) throws NoSuchAlgorithmException
  {
    String text = (content + sdkVersion + appPackage + "mMcShCsTr").substring(1, 9);
    StringBuilder hex = new StringBuilder();
    for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes()))
    {
      hex.append(String.format("%02x", b));
    }
    return hex.toString().getBytes();
  }

  private static synchronized void serve(WeChat user)
  {
    try
    {
      if (sm_server == null)
      {
        sm_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sm_server.start();
      }
      else
      {
        sm_server.removeContext("/sns/oauth2/access_token");
      }
    } catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
    // Codes are shared across installs, so any code redeems as the newest user, while a real code
    // belongs to the user who confirmed it.
    sm_server.createContext("/sns/oauth2/access_token", ex -> user.token(ex));
    System.setProperty("wechat.api.url", "http://127.0.0.1:" + sm_server.getAddress().getPort());
  }

  private void token(HttpExchange ex) throws IOException
  {
    Map<String, String> query = new HashMap<>();
    String raw = ex.getRequestURI().getRawQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&"))
    {
      int eq = pair.indexOf('=');
      if (eq > 0)
      {
        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    String body;
    // appid and secret go unchecked and codes never expire here; the real service checks both and
    // lets codes lapse.
    if ("authorization_code".equals(query.get("grant_type")) && query.get("code") != null && sm_codes.remove(query.get("code")))
    {
      String token = UUID.randomUUID().toString().replace("-", "");
      // Scope is fixed here, whereas the real service reports the scope granted.
      body = "{\"access_token\":\"" + token + "\",\"expires_in\":7200,\"refresh_token\":\"r" + token + "\",\"openid\":\""
          + m_openId + "\",\"scope\":\"snsapi_userinfo\",\"unionid\":\"" + m_unionId + "\"}";
    }
    else
    {
      body = "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = ex.getResponseBody())
    {
      out.write(bytes);
    }
  }
}
