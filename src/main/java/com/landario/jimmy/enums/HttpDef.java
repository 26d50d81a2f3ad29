/*
 * Each constant names one backend endpoint (a description and a URL) and also serves as a reusable
 * request builder. Callers call init() to clear the previous request, add params, form fields,
 * files or a raw body, and pick post(), get(), form() or raw(). They can also set a timeout,
 * background mode and an activity, then call request() or println_d(). Both of those feed into
 * launchConn, which dispatches on the chosen connection type and hands the response text and
 * parsed JSON to an HttpDefResponse. Enum constants are single instances, so every caller using
 * the same constant shares all of this builder state, while trigger_f uploads a file directly
 * without it.
 */
package com.landario.jimmy.enums;

import android.app.Activity;
import android.util.Log;

import com.landario.jimmy.manager.AccountManager;
import com.library.android_common.component.ThreadPool;
import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.component.http.HttpFiles;
import com.library.android_common.component.http.HttpFormData;
import com.library.android_common.component.http.HttpGets;
import com.library.android_common.component.http.HttpRaw;
import com.library.android_common.component.http.comp.Raw;
import com.library.android_common.component.http.method.HttpPoster;
import com.library.android_common.constant.HttpCs;
import com.library.android_common.util.JSONUtil;
import com.library.android_common.util.LogUtil;
import com.library.android_common.util.StrUtil;
import com.library.android_common.util.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

import tw.valsavo.lib.log.OrangeLogger;

public enum HttpDef
{
  /**
   * The test URLs do not start with either API host, so hostOf leaves them unchanged even when
   * jimmy.api.url is set.
   */
  TEST("測試用", "http://headers.jsontest.com/"),  // To test http connection
  TEST_PIC("測試用的圖片", "https://image.freepik.com/free-photo/cute-cat-picture_1122-449.jpg"),
  TEST_PIC_1("測試用的圖片", "https://image.freepik.com/free-photo/cute-cat-picture_1122-500.jpg"),
  TEST_PIC_2("測試用的圖片", "https://image.freepik.com/free-photo/cute-cat-picture_1122-501.jpg"),
  TEST_PIC_3("測試用的圖片", "https://image.freepik.com/free-photo/cute-cat-picture_1122-502.jpg"),

  TEST_TIME_OUT_URL("TEST", "https://www.google.com:81"),

  // ACCOUNT PART
  FB_LOGIN("FB 登入", "https://api3.coffee-service.example/api/v3/user/jimmyfblogin"),
  WECHAT_LOGIN("WeChat 登入", "https://api3.coffee-service.example/api/v3/user/wechat/jimmy"),
  LOGIN("登入", "https://api3.coffee-service.example/api/v3/user/login"),
  REGISTER_ACCOUNT("建立帳號", "https://api3.coffee-service.example/api/v3/user/create"),
  UPDATE_ACCOUNT("更新帳號", "https://api3.coffee-service.example/api/v3/user/update"),
  RESET_PASSWORD("重置密碼", "https://api3.coffee-service.example/api/v3/user/resetpassword"),
  CHANGE_PASSWORD("更改密碼", "https://api3.coffee-service.example/api/v3/user/changepassword"),

  // ACCOUNT - PHOTO
  GET_USER_INFO("取得使用者帳號資訊", "https://api3.coffee-service.example/api/v3/user/get"),
  UPLOAD_USER_PHOTO("上傳使用者圖像", "https://api3.coffee-service.example/api/v3/user/photo/add"),
  GET_TARGET_USER_PHOTO("取得使用者圖像", "https://api3.coffee-service.example/api/v3/photo/get"),

  // RESEND
  RESEND_ACTIVITY("重寄認證信", "https://api3.coffee-service.example/api/v3/user/activate/create"),

  // J -Record
  LIST_JRECORDS_OF_USER("取得使用者所有的 J Record", "https://scale.coffee-service.example/api/v1/jrecord/list/user"),
  LIST_JRECORDS_OF_USER_BY_RECIPE("取得使用者配方下所有的 J Record", "https://scale.coffee-service.example/api/v1/jrecord/list/user/recipe"),
  CREATE_J_RECORD("創建 J Record", "https://scale.coffee-service.example/api/v1/jrecord/create"),
  DELETE_J_RECORD("刪除 J Recipe", "https://scale.coffee-service.example/api/v1/jrecord/delete"),
  SET_AS_J_RECORD_DAILY("設定為當日 Standard.", "https://scale.coffee-service.example/api/v1/jrecord/set/daily/recipe"),

  //J - Recipe
  CREATE_J_RECIPE("創建 J Recipe", "https://scale.coffee-service.example/api/v1/jrecipe/create"),
  LIST_JRECIPE_OF_USER("取得使用者所有的 J Record", "https://scale.coffee-service.example/api/v1/jrecipe/list/user"),
  UPDATE_J_RECIPE("更新 J Recipe", "https://scale.coffee-service.example/api/v1/jrecipe/update"),
  DELETE_J_RECIPE("刪除 J Recipe", "https://scale.coffee-service.example/api/v1/jrecipe/delete"),

  // SCORE
  RANKING_TOP_USER("JRecord Ranking Top 3", "https://scale.coffee-service.example/api/v1/jrecord/list/recipe/topUser"),
  RANKING_MODE_USER(" JRecord Ranking Model For User", "https://scale.coffee-service.example/api/v1/jrecord/list/recipe/userRanking"),

  // E Record
  CREATE_E_RECORD("Create E Record", "https://scale.coffee-service.example/api/v1/erecord/create"),
  DELETE_E_RECORD("Delete E Record by id", "https://scale.coffee-service.example/api/v1/erecord/delete"),
  LIST_E_RECORDS_OF_USER_BY_RECIPE("List E Records of User by Recipe", "https://scale.coffee-service.example/api/v1/erecord/list/user/recipe"),
  LIST_E_RECORDS_OF_USER_BY_RECIPE_DATE("List E Records of User by Recipe and Date", "https://scale.coffee-service.example/api/v1/erecord/list/user/recipeDaily"),
  LIST_E_RECORDS_OF_USER_BY_SCORE("List E Records of User by Score", "https://scale.coffee-service.example/api/v1/erecord/list/user/score"),
  LIST_DAILY_E_RECIPE_STATE("List Daily E Recipe State", "https://scale.coffee-service.example/api/v1/erecord/list/user/listDailyStat"),
  GET_TEMP_RANK_BY_SCORE("Get Temporary ERecord Rank by Score", "https://scale.coffee-service.example/api/v1/erecord/get/rankByScore"),
  GET_SCAA_E_RECORDS_RANKING_OF_USER("Get SCAA ERecord Ranking of User", "https://scale.coffee-service.example/api/v1/erecord/list/recipe/userRanking"),
  GET_E_RECORDS_TEMP_RANK_BY_SCORE("Get E Record Temp Rank by Score", "https://scale.coffee-service.example/api/v1/erecord/list/get/rankByScore"),
  GET_TARGET_E_RECORDS_DATA("Get Target E Record Data", "https://scale.coffee-service.example/api/v1/erecord/get/rankRecord"),

  // E Recipe
  CREATE_E_RECIPE("Create E Recipe", "https://scale.coffee-service.example/api/v1/erecipe/create"),
  DELETE_E_RECIPE("Delete E Recipe", "https://scale.coffee-service.example/api/v1/erecipe/delete"),
  UPDATE_E_RECIPE("Update E Recipe or Create E Recipe", "https://scale.coffee-service.example/api/v1/erecipe/update"),
  LIST_E_RECIPE_OF_USER("List E Recipes of user", "https://scale.coffee-service.example/api/v1/erecipe/list/user"),

  ;


  public static final int ERROR_CODE_INVALID_J_RECORD = 422;

  private static final String RAW_DATA = "[ RAW_DATA ]";
  private static final String FORM_DATA = "[ FORM_DATA ]";
  private static final String POST_METHOD = "[ POST ]";
  private static final String GET_METHOD = "[ GET ]";

  /**
   * Always this; the builder methods return it so calls chain on the shared constant.
   */
  private HttpDef m_self = null;

  private HttpDefResponse m_Res;

  private String m_sDesc = "";
  private String m_sUrl = "";
  private String m_sCookie = "";

  private String m_sCLength = "";
  private String m_sCType = "";
  private String m_sConnType = "";
  private String m_sTag = "";

  /**
   * One pool per constant; only the background POST branch submits work to it.
   */
  private ThreadPool m_tp = new ThreadPool();
  /**
   * Body for raw(). addRaw replaces it outright, addRawObject and addRawArray add to the current
   * one, and the RAW branch swaps in a new empty Raw after each request.
   */
  private Raw m_raw = Raw.create();

  /**
   * Read only by the FORM_DATA branch, directly from the field rather than from a snapshot.
   */
  private Lst<Pair<String, String>> m_formParams = Lst.of();
  private Lst<Pair<String, File>> m_formFiles = Lst.of();

  /**
   * Both constructors replace this with a LinkedHashMap, so params are sent and logged in
   * insertion order; a repeated key keeps its first position but takes the last value.
   */
  private Map<String, String> m_Map = new HashMap<>();
  private ArrayList<?> m_Lst = new ArrayList<>();
  /**
   * Only its name is used, as the log tag in launchConn; println_d sets it.
   */
  private Class<?> m_Cls = HttpDef.class;

  private boolean m_bIsRunOnBackground = false;
  /**
   * Read only by the background Jsoup POST; init() does not reset it, so a timeout set for one
   * request stays on the constant for later ones.
   */
  private int m_millis = 1000 * S.SEC_15.sec();
  private Activity m_activity = null;

  /**
   * Stores the endpoint data and uses the constant name as the tag; the class-list overload also
   * fills m_Lst, which getPairs returns.
   */
  HttpDef(String sDesc, String sUrl)
  {
    m_sDesc = sDesc;
    m_sUrl = sUrl;
    m_Map = new LinkedHashMap<>();
    m_self = this;
    m_sTag = this.name();
  }

  HttpDef(String sDesc, String sUrl, Class<?>... cls)
  {
    m_sDesc = sDesc;
    m_sUrl = sUrl;
    m_Lst = Lst.of(cls).toList();
    m_Map = new LinkedHashMap<>();
    m_self = this;
    m_sTag = this.name();
  }

  /**
   * The system property "jimmy.api.url" (e.g. http://127.0.0.1:8080) points both API hosts at another server.
   */
  private static String hostOf(String sUrl)
  {
    String host = System.getProperty("jimmy.api.url");
    return host == null ? sUrl : sUrl.replaceFirst("^https://(api3|scale)\\.coffee-service\\.example", host);
  }

  /**
   * Every send path goes through this, while trigger_f and the launchConn entry log print the
   * unmapped m_sUrl.
   */
  public String getUrl()
  {
    return hostOf(m_sUrl);
  }

  public String getsDesc()
  {
    return m_sDesc;
  }

  public ArrayList<?> getPairs()
  {
    return m_Lst;
  }

  public String getCookie()
  {
    return m_sCookie;
  }

  public String getCType()
  {
    return m_sCType;
  }

  public String getCLength()
  {
    return m_sCLength;
  }

  public String getTag()
  {
    return StrUtil.bracketsOf(StrUtil.spaceOf(m_sTag));
  }

  /**
   * post(), get(), form() and raw() all write the same field, so the last one called decides the
   * branch; init() does not clear it, so it carries over to the next request on the constant.
   */
  public HttpDef post()
  {
    m_sConnType = POST_METHOD;
    return m_self;
  }

  public HttpDef get()
  {
    m_sConnType = GET_METHOD;
    return m_self;
  }

  public HttpDef form()
  {
    m_sConnType = FORM_DATA;
    return m_self;
  }

  public HttpDef raw()
  {
    m_sConnType = RAW_DATA;
    return m_self;
  }

  /**
   * Only the POST branch checks this; the other branches block the calling thread until their task
   * finishes.
   */
  public HttpDef requestInBackground()
  {
    m_bIsRunOnBackground = true;
    return m_self;
  }

  /**
   * Only the background POST uses this activity, to move the callback onto the UI thread.
   */
  public HttpDef responseOnMainThread(Activity activity)
  {
    m_activity = activity;
    return m_self;
  }

  /**
   * Clears params, form fields, files, the raw body, m_Lst, background mode and activity, but
   * leaves the connection type, timeout, callback and m_Cls. Call it first, or values from the
   * previous request on the same constant are sent again.
   */
  public HttpDef init()
  {
    m_raw.clear();
    m_formParams.clear();
    m_formFiles.clear();
    m_Map.clear();
    m_Lst.clear();
    m_bIsRunOnBackground = false;
    m_activity = null;
    return m_self;
  }

  public HttpDef addParamToken()
  {
    // Reads the token from AccountManager when this is called, not when the request runs.
    m_Map.put("token", AccountManager.getAccountModel().getToken());
    return m_self;
  }

  public HttpDef addParam(String sKey, String sVal)
  {
    m_Map.put(sKey, sVal);
    return m_self;
  }

  /**
   * The *If variants do nothing when enable is false, so optional fields can stay inside one
   * chained call.
   */
  public HttpDef addParamIf(boolean enable, String sKey, String sVal)
  {
    if(enable){
      addParam(sKey, sVal);
    }
    return m_self;
  }

  public HttpDef addFormData(String sKey, String sVal)
  {
    m_formParams.add(Pair.of(sKey, sVal));
    return m_self;
  }

  public HttpDef addFormFile(String sKey, File f)
  {
    m_formFiles.add(Pair.of(sKey, f));
    return m_self;
  }

  public HttpDef addFormFileIf(boolean enable, String sKey, File f)
  {
    if(enable == true){
      addFormFile(sKey, f);
    }
    return m_self;
  }

  public HttpDef addFormDataIf(boolean enable, String sKey, String sVal)
  {
    if(enable){
      addFormData(sKey, sVal);
    }
    return m_self;
  }

  /**
   * Keeps the caller's Raw object itself, so later addRawObject calls write into that same object.
   */
  public HttpDef addRaw(Raw raw){
    m_raw = raw;
    return m_self;
  }

  public HttpDef addRawObject(String key, String val){
    m_raw.addObject(key, val);
    return m_self;
  }

  public HttpDef addRawArray(String key, Pair<String, String>... ps){
    m_raw.addArray(key, ps);
    return m_self;
  }

  public HttpDef addRawObjectIf(boolean enable, String key, String val){
    if(enable){
      addRawObject(key, val);
    }
    return m_self;
  }

  public HttpDef addRawArrayIf(boolean enable, String key, Pair<String, String>... ps){
    if(enable){
      addRawArray(key, ps);
    }
    return m_self;
  }

  public HttpDef addRawIf(boolean enable, Raw raw)
  {
    if(enable){
      addRaw(raw);
    }
    return m_self;
  }

  /**
   * Sets the same S.SEC_15 value that the field starts with.
   */
  public HttpDef timeout()
  {
    timeout(S.SEC_15.milliSec());
    return m_self;
  }

  public HttpDef timeout(int millis)
  {
    m_millis = millis;
    return m_self;
  }

  /**
   * The int cast wraps values above Integer.MAX_VALUE, e.g. 3,000,000,000 becomes -1,294,967,296.
   */
  public HttpDef timeout(long millis)
  {
    m_millis = (int)millis;
    return m_self;
  }

  public HttpDef timeout(S sec)
  {
    timeout(sec.milliSec());
    return m_self;
  }

  /**
   * Logs m_Map only; form fields, files and the raw body are not printed. The filter prefixes each
   * line so the output can be searched.
   */
  public HttpDef logParams(String filter)
  {
    if(m_Map.size() == 0){
      LogUtil.d(HttpDef.class, filter + " params is empty.");
      return m_self;
    }
    Set<Map.Entry<String, String>> set = m_Map.entrySet();
    for(Map.Entry<String, String> entry : set){
      String key = entry.getKey();
      String val = entry.getValue();
      LogUtil.d(HttpDef.class, filter + " Key = " + key + ",  Val = " + val);
    }
    return m_self;
  }

  /**
   * Runs the request with no callback, so the result only reaches the logs. Clearing m_Res keeps a
   * callback from an earlier request from firing. cls[0] becomes the log tag, and calling this
   * with no argument throws ArrayIndexOutOfBoundsException.
   */
  public void println_d(Class<?>... cls)
  {
    m_Res = null;
    m_Cls = cls[0];
    OrangeLogger.debugApi("m_Cls: " + cls[0]);
    launchConn();
  }

  public void request(HttpDefResponse res)
  {
    // res.toString() throws NullPointerException for a null callback before anything is sent;
    // println_d is the callback-free path.
    OrangeLogger.verboseApi("calling launchConn with callback: " + res.toString());
    m_Res = res;
    launchConn();
  }

  /**
   * Uploads one file plus form fields through HttpFiles, ignoring the builder lists and connection
   * type. It blocks on get() until the upload finishes and calls res on the calling thread. On
   * InterruptedException or ExecutionException the callback is never called.
   */
  public void trigger_f(List<Pair<String, String>> formP, Pair<String, File> pair, HttpDefResponse res)
  {
    String tag = m_self.name();

    m_Res = res;
    Log.d(HttpDef.class.getSimpleName(), StrUtil.bracketsOf(tag) + " URL : " + m_sUrl);

    try {

      Pair<String, Pair<List<Pair<String, String>>, Pair<String, File>>> out = Pair.of(m_self.getUrl(), Pair.of(formP, pair));
      Pair<String, JSONObject> result = new HttpFiles().execute(out).get();

      Log.d(HttpCs.class.getSimpleName(), StrUtil.bracketsOf(tag) + " Http File Loader : " + result.k());

      if(res != null){
        res.response(result.k(), result.v());
      }

    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    }

  }

  private void launchConn()
  {
    OrangeLogger.debugApi("launchConn " + HttpDef.class.getSimpleName() + StrUtil.bracketsOf(m_self.name()) + " URL : " + m_sUrl);
    // checkStatus only logs; with no type set, the switch falls to default and nothing is sent or
    // called back.
    checkStatus();
    String tag = m_self.name();
    // This request's params, callback and activity, taken now: the constant is shared, and a request made on it
    // before this one answers (RecordService's sync every 3 s) replaces them.
    final Map<String, String> params = new LinkedHashMap<>(m_Map);
    final HttpDefResponse res = m_Res;
    final Activity activity = m_activity;
    // Both POST branches use the snapshot. GET sends only the URL, and FORM_DATA and RAW_DATA read
    // the live fields m_formParams, m_formFiles and m_raw.
    switch(m_sConnType)
    {

      case POST_METHOD:
        if (m_bIsRunOnBackground){
          // Labels the pool task with the class name and tag.
          m_tp.setAction(HttpDef.class.getSimpleName() + ", " + this.getTag());
          m_tp.execute(new Runnable()
          {
            @Override
            public void run()
            {
              String body = "";
              try
              {
                // maxBodySize(0) removes Jsoup's body size limit. ignoreHttpErrors returns 4xx and
                // 5xx bodies instead of throwing, and ignoreContentType lets JSON through.
                // getUrl() and m_millis are read when the task runs, not when it is queued.
                Connection con = Jsoup.connect(getUrl()).maxBodySize(0).ignoreHttpErrors(true).ignoreContentType(true)
                                      .method(Connection.Method.POST).timeout(m_millis);
                Set<Map.Entry<String, String>> set = params.entrySet();
                for(Map.Entry<String, String> entry : set){
                  con.data(entry.getKey(), entry.getValue());
                }
                // If any of the caught exceptions occurs, body stays empty and the callback below
                // still runs.
                body = con.execute().body();
              }
              catch (SocketTimeoutException e)
              {
                e.printStackTrace();
              }
              catch (IOException e)
              {
                e.printStackTrace();
              }
              catch (UncheckedIOException e)
              {
                e.printStackTrace();
              }

              final JSONObject jsObj = JSONUtil.toJSObj(body);
              // Only pass the body on when it parses as JSON
              final String response = jsObj != null? body : "";

              // Logged at error level whether or not the call succeeded, tagged with the m_Cls
              // name.
              Log.e(m_Cls.getName(),  StrUtil.bracketsOf(tag) +  " [ POST Method ]  result : " + body);
              if(res != null){
                // The callback is posted to the UI thread only when running off the main thread
                // with an activity set; otherwise it runs directly on the pool thread.
                if (! ThreadUtil.isMainThread() && activity != null)
                {
                  activity.runOnUiThread(new Runnable()
                  {
                    @Override
                    public void run()
                    {
                      res.response(response, jsObj);
                    }
                  });
                }
                else
                {
                  res.response(response, jsObj);
                }
              }
            }
          });
        }
        else
        {
          try
          {
            // Copies the snapshot into the pair list that HttpPoster takes, keeping map order.
            List<Pair<String, String>> data = new ArrayList<>();
            Set<Map.Entry<String, String>> set = params.entrySet();
            for(Map.Entry<String, String> entry : set){
              data.add(Pair.of(entry.getKey(), entry.getValue()));
            }

            // get() blocks the caller until HttpPoster finishes, including when the caller is the
            // main thread. If either exception is caught, the callback is not called.
            Pair<String, JSONObject> result = new HttpPoster().execute(Pair.of(data, m_self.getUrl())).get();
            Log.d(m_Cls.getName(), StrUtil.bracketsOf(tag) + " [ POST Method ]  result : " + result.k());

            if (res != null)
            {
              res.response(result.k(), result.v());
            }
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
          catch (ExecutionException e)
          {
            e.printStackTrace();
          }
        }
        break;

      case GET_METHOD:
        // Starting at ("", null) means the callback still runs, with an empty string and null
        // JSON, when the GET fails.
        Pair<String, JSONObject> result = Pair.of("", null);
        try
        {
          // Only the URL is passed, so params added with addParam do not reach this request.
          result = new HttpGets().execute(Pair.of("URL", m_self.getUrl())).get();
          Log.d(m_Cls.getName(), StrUtil.bracketsOf(tag) + " [ GET Method ]  result : " + result.k());
        } catch (InterruptedException e)
        {
          e.printStackTrace();
        } catch (ExecutionException e)
        {
          e.printStackTrace();
        }
        if(res != null){
          res.response(result.k(), result.v());
        }
      break;

      case FORM_DATA:
        String url = m_self.getUrl();

        try {
          // Sends the live form lists, so fields and files from an earlier request are sent again
          // unless init() cleared them.
          Pair<String, JSONObject> out = new HttpFormData().execute(
              Pair.of(url, Pair.of(m_formParams, m_formFiles))).get();

          Log.d(m_Cls.getName(), StrUtil.bracketsOf(tag) + "[ FORM DATA ]  result : " + url);
          if(res != null){
            res.response(out.k(), out.v());
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        } catch (ExecutionException e) {
          e.printStackTrace();
        }
      break;

      case RAW_DATA:
        try {

          Pair<String, JSONObject> out = new HttpRaw().execute(Pair.of(m_raw, m_self.getUrl())).get();

          Log.d(m_Cls.getName(), StrUtil.bracketsOf(tag) + "[ RAW DATA ]  result : " + m_self.getUrl());
          if(res != null){
            res.response(out.k(), out.v());
          }

        } catch (InterruptedException e) {
          e.printStackTrace();
        } catch (ExecutionException e) {
          e.printStackTrace();
        }

        // Replaces the body with a fresh Raw after each raw request, even after an exception, so
        // the next addRawObject calls start from an empty body.
        m_raw = new Raw();

        m_raw = new Raw();
      break;

      default:
      break;

    }
  }


  /**
   * Only logs a reminder when no connection type was chosen; it does not stop launchConn.
   */
  private void checkStatus()
  {
    if(m_sConnType.isEmpty())
    {
      Log.e(HttpDef.class.getName(),
          HttpDef.class.getName().concat("Connection method please set [ Get ] or [ Post ] or [ Form ] or [ Raw ]."));
    }
  }

  /**
   * Gets the response text and its parsed JSON. For the background POST the text is empty unless
   * it parsed, and for a failed GET the arguments are an empty string and null.
   */
  public interface HttpDefResponse
  {
    void response(String response, JSONObject jsobj);
  }
}
