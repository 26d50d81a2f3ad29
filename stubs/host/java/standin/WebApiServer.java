// Stand-in for the app's web API server (the real server can't be had here): a small working replacement that keeps its state in memory.
// Run alone: javac -d /tmp/webapi/out stubs/host/java/standin/WebApiServer.java && java -cp /tmp/webapi/out standin.WebApiServer
// (prints the base URL, e.g. http://127.0.0.1:41234, and serves until the process is killed).
package standin;

/*
 * Serves the paths of both hosts of enums/HttpDef.java (/api/v3/user/... and /api/v1/...) on 127.0.0.1, plus
 * GET /photos/<name> for uploaded photos and GET /activate/<key>, the link of an activation mail, which activates
 * its account. Requests come form-urlencoded, multipart/form-data or as a raw JSON body
 * (UPDATE_ACCOUNT); every answer is a JSON object with HTTP status 200.
 *
 * Envelope
 *   success: {"success":true,"errcode":0,"errmsg":"", ...}
 *   failure: {"success":false,"errcode":N,"errmsg":"TEXT", ...}; an unknown or missing token gives errcode 4010100 and
 *   errmsg "TOKEN_NOT_FOUND". Login/sign-up codes: 4010400 missing input or passwords not matching, 4040101 no such
 *   e-mail, 4040102 wrong password, 4090300 e-mail belongs to a Facebook account (no password), 4090301 e-mail used.
 *   An account made by REGISTER_ACCOUNT is not activated until the link of an activation mail (sent on sign-up and
 *   on RESEND_ACTIVITY) is opened: until then its LOGIN fails with 4030100 "ACCOUNT_NOT_ACTIVATED". Facebook and
 *   WeChat accounts are active at once.
 *   CREATE_J_RECORD with a non-numeric mode or an unreadable record_time fails with errcode 422.
 *
 * Account ("user" object; LOGIN, FB_LOGIN, WECHAT_LOGIN also put "token" and "recentToken" (same value) beside it;
 * GET_USER_INFO, UPDATE_ACCOUNT, UPLOAD_USER_PHOTO and REGISTER_ACCOUNT answer "user" only, no token):
 *   id (number), uuid, userName, email, fbId, photo, fbPhoto (photo and fbPhoto both hold the uploaded photo URL,
 *   http://127.0.0.1:PORT/photos/..., or ""), userType ("email" | "facebook" | "wechat"), emailAuthState (1 when
 *   activated, else 0).
 *   FB_LOGIN finds the account by fbid, else by e-mail (and links the fbid), else creates one.
 *   WECHAT_LOGIN finds or creates the account by unionid (openid when unionid is empty).
 *
 * Records and recipes: every field the app sends (except token and id) is stored and echoed under the same name;
 * the server adds id (number), uuid (the owner's user uuid), created_at, updated_at (yyyy-MM-dd'T'HH:mm:ssZ, UTC),
 * and fills the keys below when the app did not send them. Numbers come back as JSON numbers; is_standard, pass,
 * is_training, preinfusion as JSON booleans ("1"/"true" sent = true); record_data, training_data, flow_data and
 * recipe_data as the JSON array/object the app sent (as a string when it was not JSON).
 *   J record:  id uuid jscale_id jrecipe_id is_standard mode state water time1 time2 score record_data training_data
 *              record_time longitude latitude created_at updated_at (+ status, is_training when sent)
 *   J recipe:  id uuid mode water time1 time2 bean_gram bean_degree ratio temperature pressure flow_data record_data
 *              recipe_data grinder name note longitude latitude created_at updated_at
 *   E record:  id uuid jscale_id erecipe_id record_time score record_data dose etime output pass recipe_error
 *              is_training longitude latitude created_at updated_at
 *   E recipe:  id uuid name temperature pressure dose_min dose_max basket output_min output_max preinfusion etime_min
 *              etime_max bean_degree ratio grinder note longitude latitude created_at updated_at
 *   E recipe ids start at 2: id 1 is the app's built-in SCAA 2017 recipe, whose records form the SCAA ranking.
 *   Single entity answers: {"result":{entity}} (create, update, delete, SET_AS_J_RECORD_DAILY, GET_TARGET_E_RECORDS_DATA).
 *   Lists: {"result":[entities]}, records newest record_time first, recipes newest updated_at first; "limit" caps the
 *   count; record_time "yyyy-MM-dd" keeps records of that day and before, a full ISO time keeps records up to it.
 *   Deleting a record that was already deleted fails with detail "Record was deleted" ("Recipe was deleted" for J recipes).
 *
 * Ranking entry: rank id uuid mode score created_at userName fbPhoto (id, uuid, mode, score, created_at of the user's
 * best record; one entry per user, highest score first, rank from 1).
 *   RANKING_TOP_USER: three entries, the top of J record modes 5, 6, 7 (easy, medium, hard) in that order; a level
 *   with no record gives an entry with id 0, rank 0 and empty created_at/userName.
 *   RANKING_MODE_USER: the ranking of J records of the sent mode. GET_SCAA_E_RECORDS_RANKING_OF_USER: the ranking of
 *   E records with erecipe_id 1. GET_TEMP_RANK_BY_SCORE: {"result":{"rank":N}}, the place the sent score would take there.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebApiServer
{
  private static final int ERR_TOKEN = 4010100;
  private static final int ERR_INPUT = 4010400;
  private static final int ERR_NOT_FOUND = 4040000;
  private static final int ERR_INVALID_J_RECORD = 422;
  private static final long SCAA_RECIPE_ID = 1;

  private static final DateTimeFormatter TIME_OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC);
  private static final DateTimeFormatter TIME_IN = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm[:ss][.SSS][XXX][XX]");
  private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?");
  private static final Set<String> JSON_KEYS = Set.of("record_data", "training_data", "flow_data", "recipe_data");
  private static final Set<String> BOOL_KEYS = Set.of("is_standard", "pass", "is_training", "preinfusion");
  private static final Set<String> TEXT_KEYS = Set.of("name", "note", "grinder", "recipe_error", "record_time");
  private static final Map<String, String> DEFAULTS = Map.of(
      "jrecord", "{\"jscale_id\":0,\"jrecipe_id\":0,\"is_standard\":false,\"mode\":0,\"state\":0,\"water\":0,\"time1\":0,"
          + "\"time2\":0,\"score\":0,\"record_data\":[],\"training_data\":[],\"longitude\":0,\"latitude\":0}",
      "jrecipe", "{\"mode\":0,\"water\":0,\"time1\":0,\"time2\":0,\"bean_gram\":0,\"bean_degree\":0,\"ratio\":0,\"temperature\":0,"
          + "\"pressure\":0,\"flow_data\":[],\"record_data\":[],\"recipe_data\":[],\"grinder\":\"\",\"name\":\"\",\"note\":\"\","
          + "\"longitude\":0,\"latitude\":0}",
      "erecord", "{\"jscale_id\":0,\"erecipe_id\":0,\"score\":0,\"record_data\":[],\"dose\":0,\"etime\":0,\"output\":0,"
          + "\"pass\":false,\"recipe_error\":\"\",\"is_training\":false,\"longitude\":0,\"latitude\":0}",
      "erecipe", "{\"name\":\"\",\"temperature\":0,\"pressure\":0,\"dose_min\":0,\"dose_max\":0,\"basket\":0,\"output_min\":0,"
          + "\"output_max\":0,\"preinfusion\":false,\"etime_min\":0,\"etime_max\":0,\"bean_degree\":0,\"ratio\":1,"
          + "\"grinder\":\"\",\"note\":\"\",\"longitude\":0,\"latitude\":0}");

  private final HttpServer m_server;
  private final ExecutorService m_pool;
  private final Map<String, Route> m_routes = new HashMap<>();
  private final Map<Long, Account> m_accounts = new LinkedHashMap<>();
  private final Map<String, Long> m_tokens = new HashMap<>();
  private final Map<String, Map<Long, Entity>> m_store = new HashMap<>();
  private final Map<String, Long> m_nextIds = new HashMap<>();
  private final Set<String> m_deleted = new HashSet<>();
  private final Map<String, Part> m_photos = new HashMap<>();
  private final List<String> m_mails = new ArrayList<>();
  private final Map<String, Long> m_activations = new HashMap<>();
  private long m_seq = 0;

  public static WebApiServer start() throws IOException
  {
    return new WebApiServer();
  }

  public static void main(String[] args) throws IOException
  {
    System.out.println(start().url());
  }

  private WebApiServer() throws IOException
  {
    for (String kind : DEFAULTS.keySet()) {
      m_store.put(kind, new LinkedHashMap<>());
      m_nextIds.put(kind, kind.equals("erecipe") ? SCAA_RECIPE_ID + 1 : 1L);
    }
    m_nextIds.put("user", 1L);
    accountRoutes();
    jRoutes();
    eRoutes();
    m_pool = Executors.newFixedThreadPool(4, r ->
    {
      Thread t = new Thread(r, "web-api-stand-in");
      t.setDaemon(true);
      return t;
    });
    m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    m_server.createContext("/", this::handle);
    m_server.setExecutor(m_pool);
    m_server.start();
  }

  public String url()
  {
    return "http://127.0.0.1:" + m_server.getAddress().getPort();
  }

  public void stop()
  {
    m_server.stop(0);
    m_pool.shutdownNow();
  }

  /**
   * The mails the server would have sent, oldest first: "reset-password <email>" and "activation <email> <link>".
   */
  public synchronized List<String> sentMails()
  {
    return new ArrayList<>(m_mails);
  }

  // ---------------------------------------------------------------------------------------------
  // Accounts

  private void accountRoutes()
  {
    on("/api/v3/user/login", false, (r, a) ->
    {
      if (r.p("email").isEmpty() || r.p("password").isEmpty())
        return fail(ERR_INPUT, "EMAIL_OR_PASSWORD_EMPTY");
      Account u = byEmail(r.p("email"));
      if (u == null)
        return fail(4040101, "USER_NOT_FOUND");
      if (u.m_password == null)
        return fail(4090300, "ACCOUNT_USED_WITH_FACEBOOK");
      if (!u.m_password.equals(r.p("password")))
        return fail(4040102, "PASSWORD_WRONG");
      if (!u.m_active)
        return fail(4030100, "ACCOUNT_NOT_ACTIVATED");
      return login(u);
    });
    on("/api/v3/user/create", false, (r, a) ->
    {
      String email = r.p("email"), password = r.p("password");
      if (email.isEmpty() || password.isEmpty() || !password.equals(r.p("password_confirmation")))
        return fail(ERR_INPUT, "INVALID_INPUT");
      Account u = byEmail(email);
      if (u != null)
        return u.m_password == null ? fail(4090300, "ACCOUNT_USED_WITH_FACEBOOK") : fail(4090301, "EMAIL_USED");
      u = newAccount("email");
      u.m_name = r.p("name");
      u.m_email = email;
      u.m_password = password;
      u.m_active = false;
      if (r.m_files.containsKey("photo"))
        u.m_photo = storePhoto(r.m_files.get("photo"));
      mail("activation", email);
      return ok("user", u.toJson());
    });
    on("/api/v3/user/jimmyfblogin", false, (r, a) ->
    {
      String fbId = r.p("fbid"), email = r.p("email");
      if (fbId.isEmpty())
        return fail(ERR_INPUT, "FB_ID_EMPTY");
      Account u = findAccount(x -> x.m_fbId.equals(fbId));
      if (u == null && !email.isEmpty())
        u = byEmail(email);
      if (u == null) {
        u = newAccount("facebook");
        u.m_email = email;
      }
      u.m_fbId = fbId;
      return login(u);
    });
    on("/api/v3/user/wechat/jimmy", false, (r, a) ->
    {
      String wxId = r.p("unionid").isEmpty() ? r.p("openid") : r.p("unionid");
      if (wxId.isEmpty())
        return fail(ERR_INPUT, "WECHAT_ID_EMPTY");
      Account u = findAccount(x -> x.m_wxId.equals(wxId));
      if (u == null) {
        u = newAccount("wechat");
        u.m_wxId = wxId;
      }
      return login(u);
    });
    on("/api/v3/user/get", true, (r, a) -> ok("user", a.toJson()));
    on("/api/v3/user/update", true, (r, a) ->
    {
      if (r.m_json.get("update") instanceof List<?> updates) {
        for (Object item : updates) {
          if (item instanceof Map<?, ?> m && m.get("userName") instanceof String name)
            a.m_name = name;
        }
      }
      return ok("user", a.toJson());
    });
    on("/api/v3/user/photo/add", true, (r, a) ->
    {
      if (!r.m_files.containsKey("photo"))
        return fail(ERR_INPUT, "PHOTO_EMPTY");
      a.m_photo = storePhoto(r.m_files.get("photo"));
      return ok("user", a.toJson());
    });
    on("/api/v3/user/changepassword", true, (r, a) ->
    {
      if (a.m_password == null || !a.m_password.equals(r.p("oldPassword")))
        return fail(ERR_INPUT, "OLD_PASSWORD_WRONG");
      if (r.p("newPassword").isEmpty() || !r.p("newPassword").equals(r.p("newPassword_confirmation")))
        return fail(ERR_INPUT, "NEW_PASSWORD_INVALID");
      a.m_password = r.p("newPassword");
      return ok();
    });
    on("/api/v3/user/resetpassword", false, (r, a) -> mail("reset-password", r.p("email")));
    on("/api/v3/user/activate/create", false, (r, a) -> mail("activation", r.p("email")));
  }

  private Map<String, Object> login(Account u)
  {
    String token = UUID.randomUUID().toString().replace("-", "");
    m_tokens.put(token, u.m_id);
    return ok("token", token, "recentToken", token, "user", u.toJson());
  }

  private Map<String, Object> mail(String what, String email)
  {
    Account u = byEmail(email);
    if (u == null)
      return fail(4040101, "USER_NOT_FOUND");
    String link = "";
    if (what.equals("activation")) {
      String key = UUID.randomUUID().toString().replace("-", "");
      m_activations.put(key, u.m_id);
      link = " " + url() + "/activate/" + key;
    }
    m_mails.add(what + " " + email + link);
    return ok();
  }

  private Account newAccount(String type)
  {
    Account u = new Account();
    u.m_id = nextId("user");
    u.m_uuid = UUID.randomUUID().toString();
    u.m_type = type;
    m_accounts.put(u.m_id, u);
    return u;
  }

  private Account byEmail(String email)
  {
    return email.isEmpty() ? null : findAccount(x -> x.m_email.equalsIgnoreCase(email));
  }

  private Account findAccount(Predicate<Account> which)
  {
    return m_accounts.values().stream().filter(which).findFirst().orElse(null);
  }

  private String storePhoto(Part photo)
  {
    String name = photo.m_fileName;
    String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
    String key = "p" + (m_photos.size() + 1) + ext;
    m_photos.put(key, photo);
    return url() + "/photos/" + key;
  }

  // ---------------------------------------------------------------------------------------------
  // J records, J recipes and their rankings

  private void jRoutes()
  {
    on("/api/v1/jrecord/create", true, (r, a) ->
    {
      boolean timeOk = r.p("record_time").isEmpty() || instant(r.p("record_time")) != null;
      if (!(value("mode", r.p("mode")) instanceof Num) || !timeOk)
        return fail(ERR_INVALID_J_RECORD, "INVALID_J_RECORD");
      return ok("result", create("jrecord", a, r).m_f);
    });
    on("/api/v1/jrecord/list/user", true, (r, a) ->
        list("jrecord", a, r, "record_time", e -> match(e, "mode", r.p("mode")) && upTo(e, r.p("record_time"))));
    on("/api/v1/jrecord/list/user/recipe", true, (r, a) ->
        list("jrecord", a, r, "record_time", e -> match(e, "jrecipe_id", r.p("jrecipe_id"))
            && match(e, "is_training", r.p("is_training")) && upTo(e, r.p("record_time"))));
    on("/api/v1/jrecord/delete", true, (r, a) -> delete("jrecord", a, r, "Record was deleted"));
    on("/api/v1/jrecord/set/daily/recipe", true, (r, a) ->
    {
      Entity e = find("jrecord", a, r.p("id"));
      if (e == null)
        return fail(ERR_NOT_FOUND, "RECORD_NOT_FOUND");
      String start = r.p("record_start_time");
      String day = day(start.isEmpty() ? e.m_f.get("record_time") : start);
      for (Entity o : m_store.get("jrecord").values()) {
        if (o != e && o.m_owner == a.m_id && Boolean.TRUE.equals(o.m_f.get("is_standard"))
            && day(o.m_f.get("record_time")).equals(day) && num(o.m_f.get("mode")) == num(e.m_f.get("mode"))) {
          o.m_f.put("is_standard", false);
          o.m_f.put("updated_at", now());
        }
      }
      e.m_f.put("is_standard", true);
      e.m_f.put("updated_at", now());
      return ok("result", e.m_f);
    });
    on("/api/v1/jrecipe/create", true, (r, a) -> ok("result", create("jrecipe", a, r).m_f));
    on("/api/v1/jrecipe/update", true, (r, a) ->
    {
      Entity e = find("jrecipe", a, r.p("id"));
      if (e == null)
        return fail(ERR_NOT_FOUND, "RECIPE_NOT_FOUND");
      apply(e, r);
      return ok("result", e.m_f);
    });
    on("/api/v1/jrecipe/list/user", true, (r, a) -> list("jrecipe", a, r, "updated_at", e -> match(e, "mode", r.p("mode"))));
    on("/api/v1/jrecipe/delete", true, (r, a) -> delete("jrecipe", a, r, "Recipe was deleted"));
    on("/api/v1/jrecord/list/recipe/topUser", true, (r, a) ->
    {
      List<Object> tops = new ArrayList<>();
      for (String mode : List.of("5", "6", "7")) {
        List<Map<String, Object>> ranking = ranking("jrecord", e -> match(e, "mode", mode));
        tops.add(ranking.isEmpty() ? entry(0, 0, "", value("mode", mode), 0, "", "", "") : ranking.get(0));
      }
      return ok("result", tops);
    });
    on("/api/v1/jrecord/list/recipe/userRanking", true, (r, a) ->
        ok("result", ranking("jrecord", e -> match(e, "mode", r.p("mode")))));
  }

  // ---------------------------------------------------------------------------------------------
  // E records, E recipes and the SCAA ranking

  private void eRoutes()
  {
    Predicate<Entity> scaa = e -> match(e, "erecipe_id", "" + SCAA_RECIPE_ID);
    on("/api/v1/erecord/create", true, (r, a) -> ok("result", create("erecord", a, r).m_f));
    on("/api/v1/erecord/list/user/recipe", true, (r, a) ->
        list("erecord", a, r, "record_time", e -> match(e, "erecipe_id", r.p("erecipe_id"))
            && match(e, "is_training", r.p("is_training")) && upTo(e, r.p("record_time"))));
    on("/api/v1/erecord/get/rankByScore", true, (r, a) ->
    {
      double score = num(value("score", r.p("score")));
      long higher = ranking("erecord", scaa).stream().filter(x -> num(x.get("score")) > score).count();
      return ok("result", Map.of("rank", higher + 1));
    });
    on("/api/v1/erecord/list/recipe/userRanking", true, (r, a) -> ok("result", ranking("erecord", scaa)));
    on("/api/v1/erecord/get/rankRecord", true, (r, a) ->
    {
      Entity e = m_store.get("erecord").get(parseId(r.p("id")));
      if (e == null || !(r.p("uuid").isEmpty() || r.p("uuid").equals(e.m_f.get("uuid"))))
        return fail(ERR_NOT_FOUND, "RECORD_NOT_FOUND");
      return ok("result", e.m_f);
    });
    on("/api/v1/erecipe/create", true, (r, a) -> ok("result", create("erecipe", a, r).m_f));
    on("/api/v1/erecipe/update", true, (r, a) ->
    {
      // Updates the user's recipe with that id, or creates a new one when there is none.
      Entity e = find("erecipe", a, r.p("id"));
      if (e == null)
        return ok("result", create("erecipe", a, r).m_f);
      apply(e, r);
      return ok("result", e.m_f);
    });
    on("/api/v1/erecipe/list/user", true, (r, a) -> list("erecipe", a, r, "updated_at", e -> true));
    on("/api/v1/erecipe/delete", true, (r, a) -> delete("erecipe", a, r, "Recipe was deleted"));
  }

  // ---------------------------------------------------------------------------------------------
  // Generic per-user store

  private Entity create(String kind, Account a, Req r)
  {
    Entity e = new Entity(nextId(kind), a.m_id);
    e.m_f.put("id", e.m_id);
    e.m_f.put("uuid", a.m_uuid);
    e.m_f.putAll(objectOf(DEFAULTS.get(kind)));
    String now = now();
    if (kind.endsWith("record"))
      e.m_f.put("record_time", now);
    e.m_f.put("created_at", now);
    apply(e, r);
    e.m_f.put("updated_at", now);
    m_store.get(kind).put(e.m_id, e);
    return e;
  }

  private void apply(Entity e, Req r)
  {
    r.m_params.forEach((k, v) ->
    {
      if (!k.equals("token") && !k.equals("id"))
        e.m_f.put(k, value(k, v));
    });
    e.m_f.put("updated_at", now());
    e.m_touched = ++m_seq;
  }

  private Entity find(String kind, Account a, String id)
  {
    Entity e = m_store.get(kind).get(parseId(id));
    return e != null && e.m_owner == a.m_id ? e : null;
  }

  private Map<String, Object> list(String kind, Account a, Req r, String timeKey, Predicate<Entity> which)
  {
    int limit;
    try {
      limit = Integer.parseInt(r.p("limit"));
    }
    catch (NumberFormatException e) {
      limit = Integer.MAX_VALUE;
    }
    List<Object> out = new ArrayList<>();
    m_store.get(kind).values().stream().filter(e -> e.m_owner == a.m_id && which.test(e))
        .sorted(Comparator.comparingLong((Entity e) -> when(e, timeKey)).thenComparingLong(e -> e.m_touched).reversed())
        .limit(limit).forEach(e -> out.add(e.m_f));
    return ok("result", out);
  }

  private Map<String, Object> delete(String kind, Account a, Req r, String goneDetail)
  {
    Entity e = find(kind, a, r.p("id"));
    if (e == null) {
      boolean gone = m_deleted.contains(kind + a.m_id + ":" + r.p("id"));
      return fail(ERR_NOT_FOUND, "NOT_FOUND", "detail", gone ? goneDetail : "Not found");
    }
    m_store.get(kind).remove(e.m_id);
    m_deleted.add(kind + a.m_id + ":" + e.m_id);
    return ok("result", e.m_f, "detail", "Deleted");
  }

  /**
   * One entry per user: the user's best record among those picked, highest score first (earlier record first on a tie).
   */
  private List<Map<String, Object>> ranking(String kind, Predicate<Entity> which)
  {
    Map<Long, Entity> best = new HashMap<>();
    for (Entity e : m_store.get(kind).values()) {
      Entity b = best.get(e.m_owner);
      if (which.test(e) && (b == null || num(e.m_f.get("score")) > num(b.m_f.get("score"))))
        best.put(e.m_owner, e);
    }
    List<Entity> sorted = new ArrayList<>(best.values());
    sorted.sort(Comparator.comparingDouble((Entity e) -> -num(e.m_f.get("score"))).thenComparingLong(e -> e.m_id));
    List<Map<String, Object>> out = new ArrayList<>();
    for (Entity e : sorted) {
      Account u = m_accounts.get(e.m_owner);
      out.add(entry(out.size() + 1, e.m_id, u.m_uuid, e.m_f.getOrDefault("mode", 0L), e.m_f.get("score"),
          e.m_f.get("created_at"), u.m_name, u.m_photo));
    }
    return out;
  }

  private static Map<String, Object> entry(int rank, long id, String uuid, Object mode, Object score, Object createdAt,
      String userName, String photo)
  {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("rank", rank);
    m.put("id", id);
    m.put("uuid", uuid);
    m.put("mode", mode);
    m.put("score", score);
    m.put("created_at", createdAt);
    m.put("userName", userName);
    m.put("fbPhoto", photo);
    return m;
  }

  private long nextId(String kind)
  {
    long id = m_nextIds.get(kind);
    m_nextIds.put(kind, id + 1);
    return id;
  }

  /**
   * Turns a sent form value into the JSON value stored for that key.
   */
  private static Object value(String key, String v)
  {
    if (BOOL_KEYS.contains(key))
      return v.equals("1") || v.equalsIgnoreCase("true");
    if (JSON_KEYS.contains(key)) {
      try {
        Object o = new Parser(v).parse();
        return o instanceof Map || o instanceof List ? o : v;
      }
      catch (RuntimeException e) {
        return v;
      }
    }
    return !TEXT_KEYS.contains(key) && NUMBER.matcher(v).matches() ? new Num(v) : v;
  }

  private static boolean match(Entity e, String key, String want)
  {
    if (want.isEmpty())
      return true;
    Object have = e.m_f.get(key), w = value(key, want);
    if (w instanceof Num)
      return have != null && num(have) == num(w);
    return w.equals(have);
  }

  /**
   * A date (yyyy-MM-dd) keeps records of that day and before; a full time keeps records up to that instant.
   */
  private static boolean upTo(Entity e, String time)
  {
    if (time.isEmpty())
      return true;
    if (time.length() == 10)
      return day(e.m_f.get("record_time")).compareTo(time) <= 0;
    Long max = instant(time);
    return max == null || when(e, "record_time") <= max;
  }

  private static long when(Entity e, String key)
  {
    Long t = instant(e.m_f.get(key));
    return t != null ? t : e.m_created;
  }

  private static String day(Object time)
  {
    String s = String.valueOf(time);
    return s.length() >= 10 ? s.substring(0, 10) : s;
  }

  private static Long instant(Object time)
  {
    try {
      return OffsetDateTime.parse(String.valueOf(time), TIME_IN).toInstant().toEpochMilli();
    }
    catch (DateTimeParseException e) {
      return null;
    }
  }

  private static String now()
  {
    return TIME_OUT.format(Instant.now());
  }

  private static long parseId(String id)
  {
    try {
      return Long.parseLong(id.trim());
    }
    catch (NumberFormatException e) {
      return -1;
    }
  }

  private static double num(Object o)
  {
    if (o instanceof Num n)
      return Double.parseDouble(n.m_raw);
    if (o instanceof Number n)
      return n.doubleValue();
    return 0;
  }

  private static Map<String, Object> ok(Object... kv)
  {
    return reply(true, 0, "", kv);
  }

  private static Map<String, Object> fail(int code, String msg, Object... kv)
  {
    return reply(false, code, msg, kv);
  }

  private static Map<String, Object> reply(boolean success, int code, String msg, Object... kv)
  {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("success", success);
    m.put("errcode", code);
    m.put("errmsg", msg);
    for (int i = 0; i < kv.length; i += 2)
      m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> objectOf(String json)
  {
    return (Map<String, Object>) new Parser(json).parse();
  }

  // ---------------------------------------------------------------------------------------------
  // HTTP

  private void on(String path, boolean needsToken, Api api)
  {
    m_routes.put(path, new Route(needsToken, api));
  }

  private void handle(HttpExchange ex) throws IOException
  {
    try {
      String path = ex.getRequestURI().getPath();
      if (ex.getRequestMethod().equals("GET") && path.startsWith("/photos/")) {
        Part photo;
        synchronized (this) {
          photo = m_photos.get(path.substring("/photos/".length()));
        }
        if (photo == null)
          send(ex, 404, "text/plain", "no such photo".getBytes(StandardCharsets.UTF_8));
        else
          send(ex, 200, photo.m_type, photo.m_data);
        return;
      }
      if (ex.getRequestMethod().equals("GET") && path.startsWith("/activate/")) {
        Account u;
        synchronized (this) {
          u = m_accounts.get(m_activations.get(path.substring("/activate/".length())));
          if (u != null)
            u.m_active = true;
        }
        send(ex, u == null ? 404 : 200, "text/plain", (u == null ? "no such link" : "activated").getBytes(StandardCharsets.UTF_8));
        return;
      }
      Req r = new Req(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
      Route route = m_routes.get(path);
      Map<String, Object> out;
      synchronized (this) {
        Long userId = m_tokens.get(r.p("token"));
        if (route == null)
          out = fail(404, "NOT_FOUND");
        else if (route.m_needsToken && userId == null)
          out = fail(ERR_TOKEN, "TOKEN_NOT_FOUND");
        else
          out = route.m_api.call(r, route.m_needsToken ? m_accounts.get(userId) : null);
        byte[] body = toJson(out).getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "application/json; charset=utf-8", body);
      }
    }
    catch (RuntimeException e) {
      e.printStackTrace();
      send(ex, 500, "application/json; charset=utf-8", toJson(fail(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
    }
    finally {
      ex.close();
    }
  }

  private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
  {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(body);
    }
  }

  private interface Api
  {
    Map<String, Object> call(Req r, Account a);
  }

  private record Route(boolean m_needsToken, Api m_api)
  {
  }

  /**
   * A JSON number kept as the text it was sent as.
   */
  private record Num(String m_raw)
  {
  }

  private record Part(String m_fileName, String m_type, byte[] m_data)
  {
  }

  private static final class Entity
  {
    final long m_id;
    final long m_owner;
    final long m_created = System.currentTimeMillis();
    long m_touched;
    final Map<String, Object> m_f = new LinkedHashMap<>();

    Entity(long id, long owner)
    {
      m_id = id;
      m_owner = owner;
    }
  }

  private static final class Account
  {
    long m_id;
    String m_uuid;
    String m_type;
    String m_name = "";
    String m_email = "";
    String m_password = null;
    String m_fbId = "";
    String m_wxId = "";
    String m_photo = "";
    boolean m_active = true;

    Map<String, Object> toJson()
    {
      Map<String, Object> m = new LinkedHashMap<>();
      m.put("id", m_id);
      m.put("uuid", m_uuid);
      m.put("userName", m_name);
      m.put("email", m_email);
      m.put("fbId", m_fbId);
      m.put("photo", m_photo);
      m.put("fbPhoto", m_photo);
      m.put("userType", m_type);
      m.put("emailAuthState", m_active ? 1 : 0);
      return m;
    }
  }

  /**
   * The request fields: form-urlencoded or multipart text parts in m_params, multipart files in m_files, a raw JSON
   * object body in m_json.
   */
  private static final class Req
  {
    final Map<String, String> m_params = new LinkedHashMap<>();
    final Map<String, Part> m_files = new HashMap<>();
    Map<?, ?> m_json = Map.of();

    Req(String contentType, byte[] body)
    {
      String type = contentType == null ? "" : contentType;
      Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
      String text = new String(body, StandardCharsets.UTF_8);
      if (type.startsWith("multipart/") && boundary.find())
        multipart(body, boundary.group(1));
      else if (text.trim().startsWith("{"))
        m_json = (Map<?, ?>) new Parser(text).parse();
      else if (!text.isEmpty()) {
        for (String pair : text.split("&")) {
          int eq = pair.indexOf('=');
          String k = eq < 0 ? pair : pair.substring(0, eq);
          m_params.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
              eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
      }
    }

    String p(String key)
    {
      String v = m_params.get(key);
      if (v == null && m_json.get(key) instanceof String s)
        v = s;
      return v == null ? "" : v;
    }

    private void multipart(byte[] body, String boundary)
    {
      byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
      int pos = indexOf(body, delim, 0);
      while (pos >= 0 && pos + delim.length + 1 < body.length && body[pos + delim.length] != '-') {
        int headStart = pos + delim.length + 2;
        int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
        int next = indexOf(body, delim, headEnd + 4);
        if (headEnd < 0 || next < 0)
          return;
        String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
        byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
        String name = header(head, "[;\\s]name=\"([^\"]*)\"");
        String fileName = header(head, "filename=\"([^\"]*)\"");
        if (fileName == null)
          m_params.put(name, new String(data, StandardCharsets.UTF_8));
        else {
          String partType = header(head, "(?i)content-type:\\s*([^\\r\\n]+)");
          if (partType == null || partType.trim().equals("application/octet-stream"))
            partType = fileName.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
          m_files.put(name, new Part(fileName, partType.trim(), data));
        }
        pos = next;
      }
    }

    private static String header(String head, String regex)
    {
      Matcher m = Pattern.compile(regex).matcher(head);
      return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from)
    {
      for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
        int j = 0;
        while (j < what.length && data[i + j] == what[j])
          j++;
        if (j == what.length)
          return i;
      }
      return -1;
    }
  }

  // ---------------------------------------------------------------------------------------------
  // JSON

  private static String toJson(Object o)
  {
    StringBuilder sb = new StringBuilder();
    write(sb, o);
    return sb.toString();
  }

  private static void write(StringBuilder sb, Object o)
  {
    if (o instanceof Map<?, ?> m) {
      sb.append('{');
      m.forEach((k, v) ->
      {
        if (sb.charAt(sb.length() - 1) != '{')
          sb.append(',');
        write(sb, String.valueOf(k));
        sb.append(':');
        write(sb, v);
      });
      sb.append('}');
    }
    else if (o instanceof Collection<?> c) {
      sb.append('[');
      for (Object v : c) {
        if (sb.charAt(sb.length() - 1) != '[')
          sb.append(',');
        write(sb, v);
      }
      sb.append(']');
    }
    else if (o instanceof String s) {
      sb.append('"');
      for (char ch : s.toCharArray()) {
        switch (ch) {
          case '"': sb.append("\\\""); break;
          case '\\': sb.append("\\\\"); break;
          case '\n': sb.append("\\n"); break;
          case '\r': sb.append("\\r"); break;
          case '\t': sb.append("\\t"); break;
          default:
            if (ch < 0x20)
              sb.append(String.format("\\u%04x", (int) ch));
            else
              sb.append(ch);
        }
      }
      sb.append('"');
    }
    else if (o instanceof Num n)
      sb.append(n.m_raw);
    else
      sb.append(o);
  }

  /**
   * A minimal JSON reader: objects become LinkedHashMap, arrays ArrayList, numbers Num, plus String, Boolean and null.
   */
  private static final class Parser
  {
    private final String m_s;
    private int m_i = 0;

    Parser(String s)
    {
      m_s = s;
    }

    Object parse()
    {
      Object v = value();
      skip();
      if (m_i != m_s.length())
        throw new IllegalArgumentException("JSON: trailing text at " + m_i);
      return v;
    }

    private Object value()
    {
      skip();
      if (m_i >= m_s.length())
        throw new IllegalArgumentException("JSON: unexpected end");
      char c = m_s.charAt(m_i);
      if (c == '{') {
        Map<String, Object> m = new LinkedHashMap<>();
        m_i++;
        skip();
        if (peek('}'))
          return m;
        do {
          skip();
          String k = string();
          skip();
          expect(':');
          m.put(k, value());
          skip();
        } while (peek(','));
        expect('}');
        return m;
      }
      if (c == '[') {
        List<Object> l = new ArrayList<>();
        m_i++;
        skip();
        if (peek(']'))
          return l;
        do {
          l.add(value());
          skip();
        } while (peek(','));
        expect(']');
        return l;
      }
      if (c == '"')
        return string();
      for (String word : new String[] {"true", "false", "null"}) {
        if (m_s.startsWith(word, m_i)) {
          m_i += word.length();
          return word.equals("null") ? null : Boolean.valueOf(word);
        }
      }
      Matcher m = NUMBER.matcher(m_s).region(m_i, m_s.length());
      if (!m.lookingAt())
        throw new IllegalArgumentException("JSON: bad value at " + m_i);
      m_i = m.end();
      return new Num(m.group());
    }

    private String string()
    {
      expect('"');
      StringBuilder sb = new StringBuilder();
      while (m_i < m_s.length() && m_s.charAt(m_i) != '"') {
        char c = m_s.charAt(m_i++);
        if (c == '\\') {
          char e = m_s.charAt(m_i++);
          switch (e) {
            case 'n': sb.append('\n'); break;
            case 'r': sb.append('\r'); break;
            case 't': sb.append('\t'); break;
            case 'b': sb.append('\b'); break;
            case 'f': sb.append('\f'); break;
            case 'u': sb.append((char) Integer.parseInt(m_s.substring(m_i, m_i + 4), 16)); m_i += 4; break;
            default: sb.append(e);
          }
        }
        else
          sb.append(c);
      }
      expect('"');
      return sb.toString();
    }

    private boolean peek(char c)
    {
      if (m_i < m_s.length() && m_s.charAt(m_i) == c) {
        m_i++;
        return true;
      }
      return false;
    }

    private void expect(char c)
    {
      if (!peek(c))
        throw new IllegalArgumentException("JSON: expected '" + c + "' at " + m_i);
    }

    private void skip()
    {
      while (m_i < m_s.length() && Character.isWhitespace(m_s.charAt(m_i)))
        m_i++;
    }
  }
}
