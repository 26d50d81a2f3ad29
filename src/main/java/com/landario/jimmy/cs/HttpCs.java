/*
 * Holds string constants shared across the app, most of them parameter or field names for HTTP
 * requests and responses about accounts, login tokens, recipes, brewing records, paging and
 * passwords. A few entries are fixed values rather than keys, such as the app status flags, the
 * language codes and a server message text. Every field is public static final and set from a
 * literal, so each is a compile-time constant copied into the classes that use it, and a changed
 * value only reaches those classes once they are recompiled.
 */
package com.landario.jimmy.cs;

public class HttpCs {
    /**
     * Plain fragments rather than a full address, so callers have to join HTTPS, API and DEV_API
     * themselves.
     */
    public static final String HTTPS = "https://";
    public static final String API = "api";
    public static final String DEV_API = "dev-";

    public static final String MESSAGE = "message";
    public static final String TITLE = "title";


    public static final String FBPHOTO = "fbPhoto";
    public static final String USER_TYPE = "userType";
    public static final String USER_SN = "userSn";
    public static final String FBTOKEN = "fbToken";
    public static final String RECENTTOKEN = "recentToken";

    // log & token =========================
    public static final String ID = "id";
    public static final String TOKEN = "token";
    public static final String UUID = "uuid";
    public static final String USER = "user";
    public static final String OPENID = "openid";
    public static final String UNIONID = "unionid";

    public static final String USER_NAME = "userName";
    public static final String USER_EMAIL = "userEmail";

    // facebook======================
    public static final String FB_ID = "fbId";
    /**
     * Differs from FBTOKEN only in letter case, and JSON keys are case-sensitive, so "fbtoken" and
     * "fbToken" are two separate keys.
     */
    public static final String FB_TOKEN = "fbtoken";

    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String ACTION = "action";

    /**
     * The status values are the strings "0" and "1", not numbers, so compare them with equals
     * against the text received.
     */
    public static final String APP_STATUS_IS_NEW_VERSION = "0";
    public static final String APP_STATUS_IS_OLD_VERSION = "1";

    public static final String ANDROID= "android";
    /**
     * Two traditional Chinese codes are kept, so code that matches that language has both
     * spellings to check.
     */
    public static final String APPLELANGUAGE = "AppleLanguage";
    public static final String APPLELANGUAGE_ZH_HANT = "zh-Hant";
    public static final String APPLELANGUAGE_ZH_TW = "zh-TW";

    public static final String RESULT = "result";
    /**
     * The error fields use the short names errcode and errmsg, unlike the camel-case and
     * snake-case keys used elsewhere here.
     */
    public static final String ERROR_CODE = "errcode";
    public static final String ERROR_MESSAGE = "errmsg";

    /**
     * Boolean and status words are kept as strings, for comparison with text values in a payload
     * rather than with parsed booleans.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String SUCCESS = "success";
    public static final String ORIGIN = "origin";

    public static final String KEYWORD  = "keyword";
    public static final String ORIGIN_RECIPE_ID  = "origin_recipe_id";
    public static final String LIMIT  = "limit";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String PHOTO  = "photo";
    /**
     * SEARCH_TYPE and TYPE both hold "type", so either constant names the same key.
     */
    public static final String SEARCH_TYPE = "type";
    public static final String PASS  = "pass";

    public static final String NOTE = "note";

    public static final String FLAVOR  = "flavor";
    public static final String RECORD_DATA  = "record_data";

    public static final String TEMPERATURE  = "temperature";
    public static final String GRINDER  = "grinder";
    public static final String ROAST  = "roast";
    public static final String BEAN_DEGREE  = "bean_degree";
    public static final String SCORE  = "score";
    public static final String OUTPUT  = "output";
    public static final String TYPE  = "type";


    /**
     * Each bound comes as a min/max pair under its own key; the _error keys below sit beside them
     * in the same naming style.
     */
    public static final String OUTPUT_MIN  = "output_min";
    public static final String OUTPUT_MAX  = "output_max";
    public static final String DOSE_MIN  = "dose_min";
    public static final String DOSE_MAX  = "dose_max";
    public static final String E_TIME_MIN  = "etime_min";
    public static final String E_TIME_MAX  = "etime_max";
    public static final String OUTPUT_ERROR  = "output_error";
    public static final String RECIPE_ERROR  = "recipe_error";
    public static final String TIME_ERROR  = "time_error";


    public static final String MODE  = "mode";
    public static final String BASKET  = "basket";
    public static final String RATIO  = "ratio";
    public static final String DOSE  = "dose";
    public static final String EMAIL  = "email";
    public static final String S_FACEBOOK_EMAIL  = "s_facebook_email";

    public static final String EMAIL_AUTH_STATE = "emailAuthState";
    public static final String NOTIFICATION_COUNT = "notificationCount";

    public static final String NAME  = "name";
    public static final String AVATAR  = "avatar";
    public static final String INTRO  = "intro";
    public static final String VERSION  = "version";
    public static final String E_TIME  = "etime";
    public static final String PRE_INFUSION  = "preinfusion";
    public static final String WATER  = "water";
    public static final String PRESSURE  = "pressure";


    // [recipe] =======================================
    public static final String J_RECIPE_ID = "jrecipe_id";
    public static final String PUBLIC_RECIPE = "public";
    public static final String E_RECIPE_ID = "erecipe_id";
    public static final String J_SCALE_ID = "jscale_id";
    public static final String IS_TRAINING = "is_training";
    public static final String UPDATE_COUNT = "update_count";
    public static final String RECORD_TIME = "record_time";
    public static final String UPDATE = "update";
    /**
     * One-letter keys, so a payload has to use exactly "t" and "w" for these two entries.
     */
    public static final String RECORD_DATA_TIME = "t";
    public static final String RECORD_DATA_WEIGHT = "w";
    public static final String STATE = "state";
    public static final String BUTTON = "button";
    public static final String PROCESS = "process";
    public static final String DEVICE = "device";
    public static final String CREATE_TIME_STAMP = "createTimeStamp";
    public static final String DATE_TIME_STAMP = "datetime";
    public static final String CREATE_DATE = "createDate";

    public static final String TIME1 = "time1";
    public static final String TIME2 = "time2";


    // paging ===========================
    public static final String CREATE_AT = "create_at";

    public static final String DATA = "data";
    public static final String PAGE = "page";

    public static final String RANK = "rank";
    public static final String DETAIL = "detail";

    public static final String OLD_PASSWORD = "oldPassword";
    public static final String PASSWORD = "password";
    /**
     * The confirmation keys differ in case style: "password_confirmation" here and
     * "newPassword_confirmation" for the new password, and each has to be matched exactly.
     */
    public static final String PASSWORD_CONFIRMATION = "password_confirmation";

    public static final String NEW_PASSWORD = "newPassword";
    public static final String NEW_PASSWORD_CONFIRMATION = "newPassword_confirmation";

    public static final String EXPIRES = "expires_in";
    public static final String SCOPE = "scope";
    public static final String DELETE_COUNT = "delete_count";

    public static final String LATITUTE = "latitude";
    public static final String LONGITUTE = "longitude";

    /**
     * A message text rather than a key; matching it needs the exact wording, including the capital
     * R.
     */
    public static final String RECIPE_WAS_DELETED = "Recipe was deleted";
    public static final String USER_LEVEL = "userLevel";


    public static final String BIRTHDAY = "birthdat";
    public static final String GENDER = "gender";
    public static final String DESCRIPTION = "description";
    public static final String STATUS = "status";

}
