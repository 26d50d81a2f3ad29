/*
 * Holds only string constants used as keys and fixed values, with no methods. Each member has a
 * literal initializer, so it is a compile-time constant copied into the code that uses it.
 */
package com.library.android_common.constant;

public class HttpCs
{
    public static final String USER = "user";
    public static final String API = "api";
    /**
     * TEST_API and DEV_API end in a hyphen, so they join directly onto the next name segment.
     * HTTPS already includes the "://" separator.
     */
    public static final String TEST_API = "test-";
    public static final String DEV_API = "dev-";
    public static final String HTTPS = "https://";
	public static final String AVATAR = "avatar";
	public static final String NAME = "name";
	public static final String ERROR_CODE = "errcode";
	public static final String BUTTON = "button";
	public static final String DATA = "data";
	/**
	 * The status values are the strings "0" and "1", so compare them with equals against a string,
	 * not as integers.
	 */
	public static final String APP_STATUS_IS_NEW_VERSION = "0";
	public static final String APP_STATUS_IS_OLD_VERSION = "1";
	public static final String ANDROID = "android";
	public static final String ID = "id";
	public static final String RECENTTOKEN = "recentToken";
    public static final String EMAILAUTHSTATE = "emailAuthState";
	public static final String APPLELANGUAGE = "AppleLanguage";
	/**
	 * Two distinct tag strings; equals against one does not match the other.
	 */
	public static final String APPLELANGUAGE_ZH_HANT = "zh-Hant";
	public static final String APPLELANGUAGE_ZH_TW = "zh-TW";
	public static final String VERSION = "version";
	public static final String ERROR_MESSAGE = "errmsg";
	public static final String STATUS = "status";
	public static final String EMAIL = "email";
	public static final String PASSWORD = "password";
	public static final String FB_TOKEN = "fbtoken";
	public static final String FB_ID = "fbid";
	public static final String BIRTHDAY = "birthdat";
	public static final String GENDER = "gender";
	public static final String TOKEN = "token";
	public static final String UUID = "uuid";
    public static final String FLAVOR = "flavor";
    public static final String PHOTO = "photo";
    public static final String DETAIL = "detail";
    public static final String DESCRIPTION = "description";
	public static final String ACTION = "action";
	public static final String TITLE = "title";
	public static final String MESSAGE = "message";
	/**
	 * Boolean values kept as text; compare them with equals, and Boolean.parseBoolean reads each
	 * as the matching boolean.
	 */
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String PAGE = "page";
	public static final String DEVICE = "device";
    /**
     * SEARCH_TYPE and TYPE hold the same string, so either name produces the same key.
     */
    public static final String SEARCH_TYPE = "type";
    public static final String TYPE = "type";
    public static final String KEYWORD = "keyword";
    public static final String PUBLIC_RECIPE = "public";
    public static final String SUCCESS = "success";
    public static final String RESULT = "result";
    public static final String ORIGIN_RECIPE_ID = "origin_recipe_id";
    public static final String PROCESS = "process";
    public static final String WATER = "water";
    public static final String INTRO = "intro";
    public static final String NOTE = "note";
    public static final String DATE_TIME_STAMP = "datetime";
    public static final String ROAST = "roast";
    public static final String ORIGIN = "origin";
}
