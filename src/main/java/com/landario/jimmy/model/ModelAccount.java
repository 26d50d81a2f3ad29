package com.landario.jimmy.model;

import com.library.android_common.component.common.Opt;
import com.library.android_common.component.date.ymd.YMD;
import com.library.android_common.util.LogUtil;

import org.json.JSONObject;

/**
 * The signed-in user. An account without a token counts as empty (logged out). Strings are never
 * null and the birth date defaults to today, so the account can always be stored by SpAccount.
 */
public class ModelAccount {

    //----------------------------------------------------------------------------------------
    //Field

    private String token = "";
    private String recentToken = "";
    private long id = 0;
    private String email = "";
    private String password = "";
    private YMD birth = YMD.nowYMD();
    private int sexual = 0;
    private String intro = "";
    private String photo_url = "";
    private String userName = "";
    private String uuid = "";
    private String fbId = "";
    private String fbPhoto = "";

    //----------------------------------------------------------------------------------------
    //Method

    public static ModelAccount create() {
        return new ModelAccount();
    }

    public boolean isEmpty() {
        // Only the token decides: an account with an id and an e-mail but no token is still empty.
        return token.isEmpty();
    }

    public void println(String filter) {
        LogUtil.d(ModelAccount.class, filter + " id = " + id);
        LogUtil.d(ModelAccount.class, filter + " uuid = " + uuid);
        LogUtil.d(ModelAccount.class, filter + " userName = " + userName);
        LogUtil.d(ModelAccount.class, filter + " email = " + email);
        // Token and password are kept out of the log; only whether a token exists is printed.
        LogUtil.d(ModelAccount.class, filter + " has token = " + !isEmpty());
        LogUtil.d(ModelAccount.class, filter + " birth = " + birth.toSlashString());
        LogUtil.d(ModelAccount.class, filter + " sexual = " + sexual);
        LogUtil.d(ModelAccount.class, filter + " intro = " + intro);
        LogUtil.d(ModelAccount.class, filter + " photo_url = " + photo_url);
        LogUtil.d(ModelAccount.class, filter + " fbId = " + fbId);
        LogUtil.d(ModelAccount.class, filter + " fbPhoto = " + fbPhoto);
        LogUtil.d(ModelAccount.class, filter + "------------------------------------------\n");
    }

    //----------------------------------------------------------------------------------------
    //Getter Setter

    public String getToken() {
        return token;
    }

    /**
     * Pass a non-null value: isEmpty calls token.isEmpty().
     */
    public ModelAccount setToken(String token) {
        this.token = token;
        return this;
    }

    public String getRecentToken() {
        return recentToken;
    }

    public ModelAccount setRecentToken(String recentToken) {
        this.recentToken = recentToken;
        return this;
    }

    public long getId() {
        return id;
    }

    public ModelAccount setId(long id) {
        this.id = id;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public ModelAccount setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public ModelAccount setPassword(String password) {
        this.password = password;
        return this;
    }

    public YMD getBirth() {
        return birth;
    }

    public ModelAccount setBirth(YMD birth) {
        this.birth = birth;
        return this;
    }

    public int getSexual() {
        return sexual;
    }

    public ModelAccount setSexual(int sexual) {
        this.sexual = sexual;
        return this;
    }

    public String getIntro() {
        return intro;
    }

    public ModelAccount setIntro(String intro) {
        this.intro = intro;
        return this;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public ModelAccount setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public ModelAccount setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public ModelAccount setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public String getFbId() {
        return fbId;
    }

    public ModelAccount setFbId(String fbId) {
        this.fbId = fbId;
        return this;
    }

    /**
     * The portrait shown on the setting and profile pages.
     */
    public String getFbPhoto() {
        return fbPhoto;
    }

    public ModelAccount setFbPhoto(String fbPhoto) {
        this.fbPhoto = fbPhoto;
        return this;
    }

    /**
     * On an account from decodeFBJSON: the e-mail of the Facebook user.
     */
    public String getFb_Email() {
        // Same field as getEmail, so on a server account this is the login e-mail.
        return email;
    }

    /**
     * On an account from decodeFBJSON: the id of the Facebook user.
     */
    public String getFb_ID() {
        // Same field as getFbId.
        return fbId;
    }

    //----------------------------------------------------------------------------------------
    //Static Method

    /**
     * Reply of LOGIN: {success, result: {token, recentToken, user: {...}}}.
     */
    public static ModelAccount decodeEmailJSON(JSONObject reply) {
        return decodeLogin(reply);
    }

    /**
     * Reply of FB_LOGIN, shaped like the e-mail login reply.
     */
    public static ModelAccount decodeFBJimmyJSON(JSONObject reply) {
        return decodeLogin(reply);
    }

    /**
     * Reply of WECHAT_LOGIN, shaped like the e-mail login reply. The WeChat access token that was
     * sent as "token" stays the session token when the reply carries none.
     */
    public static ModelAccount decodeWCJimmyJSON(JSONObject reply, String wechatToken) {
        ModelAccount account = decodeLogin(reply);
        // decodeLogin always overwrites the token, so empty here means the reply carried none.
        if (account.isEmpty()) {
            // The null check keeps the token non-null for isEmpty.
            account.setToken(wechatToken == null ? "" : wechatToken);
        }
        return account;
    }

    /**
     * The Facebook Graph "me" object (fields id, name, email, gender, birthday); no token.
     */
    public static ModelAccount decodeFBJSON(JSONObject me) {
        // No token is set here, so the result counts as empty until one is.
        ModelAccount account = new ModelAccount();
        if (me == null) {
            LogUtil.e(ModelAccount.class, " decodeFBJSON(), jsObj is null reference !!");
            return account;
        }

        account.setFbId(Opt.ofJson(me, "id").getOrStrEmpty());
        account.setUserName(Opt.ofJson(me, "name").getOrStrEmpty());
        account.setEmail(Opt.ofJson(me, "email").getOrStrEmpty());
        account.setSexual(sexualOf(Opt.ofJson(me, "gender").getOrStrEmpty()));
        // Graph gives the birthday as MM/DD/YYYY.
        String birthday = Opt.ofJson(me, "birthday").getOrStrEmpty();
        String[] mdy = birthday.split("/");
        // Only a full month/day/year is used, e.g. "05/31/1990" becomes "1990-05-31"; a birthday
        // with fewer parts keeps today's default.
        if (mdy.length == 3) {
            account.setBirth(birthOf(mdy[2] + "-" + mdy[0] + "-" + mdy[1]));
        }
        return account;
    }

    /**
     * Reply of GET_USER_INFO: {success, result: {user: {...}}}; it carries no token.
     */
    public static ModelAccount decodeGetUserInfo(JSONObject reply) {
        return decodeUser(userOf(reply));
    }

    /**
     * Reply of UPLOAD_USER_PHOTO: the updated user, whose fbPhoto (or photo) is the new portrait.
     */
    public static ModelAccount decodeUploadPhotoJSON(JSONObject reply) {
        return decodeUser(userOf(reply));
    }

    /**
     * Reply of UPDATE_ACCOUNT: the updated user.
     */
    public static ModelAccount decodeUploadAccountJSON(JSONObject reply) {
        return decodeUser(userOf(reply));
    }

    private static ModelAccount decodeLogin(JSONObject reply) {
        // User fields first, then the token and recentToken, which sit in the result beside the
        // user, not inside it.
        ModelAccount account = decodeUser(userOf(reply));
        JSONObject result = resultOf(reply);
        account.setToken(Opt.ofJson(result, "token").getOrStrEmpty());
        account.setRecentToken(Opt.ofJson(result, "recentToken").getOrStrEmpty());
        return account;
    }

    /**
     * The "result" object of a reply, or the reply itself when it has none.
     */
    private static JSONObject resultOf(JSONObject reply) {
        if (reply == null) return null;
        JSONObject result = reply.optJSONObject("result");
        // Falling back to the reply lets a reply with its fields at the top level decode too.
        return result == null ? reply : result;
    }

    /**
     * The "user" object inside the result, or the result itself when it has none.
     */
    private static JSONObject userOf(JSONObject reply) {
        JSONObject result = resultOf(reply);
        if (result == null) return null;
        JSONObject user = result.optJSONObject("user");
        // Falls back the same way, so a result holding the user fields directly still decodes.
        return user == null ? result : user;
    }

    private static ModelAccount decodeUser(JSONObject user) {
        ModelAccount account = new ModelAccount();
        if (user == null) {
            LogUtil.e(ModelAccount.class, " decodeUser(), jsObj is null reference !!");
            return account;
        }

        account.setId(Opt.ofJson(user, "id").parseToLong().get());
        account.setUuid(Opt.ofJson(user, "uuid").getOrStrEmpty());
        account.setUserName(Opt.ofJson(user, "userName").getOrStrEmpty());
        String email = Opt.ofJson(user, "email").getOrStrEmpty();
        // An empty "email" falls back to "userEmail".
        account.setEmail(email.isEmpty() ? Opt.ofJson(user, "userEmail").getOrStrEmpty() : email);
        // The key "birthdat" is read as spelled; a missing or unreadable value gives today through
        // birthOf.
        account.setBirth(birthOf(Opt.ofJson(user, "birthdat").getOrStrEmpty()));
        account.setSexual(sexualOf(Opt.ofJson(user, "gender").getOrStrEmpty()));
        account.setIntro(Opt.ofJson(user, "description").getOrStrEmpty());
        // Must be set before the fbPhoto fallback below, which copies it.
        account.setPhoto_url(Opt.ofJson(user, "photo").getOrStrEmpty());
        account.setFbId(Opt.ofJson(user, "fbId").getOrStrEmpty());
        // Users without a Facebook picture show the photo they uploaded.
        String fbPhoto = Opt.ofJson(user, "fbPhoto").getOrStrEmpty();
        account.setFbPhoto(fbPhoto.isEmpty() ? account.getPhoto_url() : fbPhoto);
        return account;
    }

    /**
     * A number is kept as sent; "male" is 1, "female" 2, anything else 0.
     */
    private static int sexualOf(String gender) {
        // At most nine digits always fit in an int, so parseInt cannot overflow; negative or
        // longer numbers fall through to 0.
        if (gender.matches("\\d{1,9}")) return Integer.parseInt(gender);
        if (gender.equalsIgnoreCase("male")) return 1;
        if (gender.equalsIgnoreCase("female")) return 2;
        return 0;
    }

    /**
     * Reads YYYY-MM-DD (a longer ISO 8601 date-time is cut to its date); a missing or invalid date
     * gives today, like SpAccount does for a missing one.
     */
    private static YMD birthOf(String date) {
        try {
            // E.g. "1990-05-31T08:00:00Z" is cut to "1990-05-31".
            return YMD.ofDash(date.length() > 10 ? date.substring(0, 10) : date);
        } catch (RuntimeException e) {
            return YMD.nowYMD();
        }
    }
}
