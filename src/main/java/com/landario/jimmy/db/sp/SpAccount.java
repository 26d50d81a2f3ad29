/*
 * Stores the signed-in account in a private SharedPreferences file and rebuilds a ModelAccount
 * from it. init has to run before any other method, because every method works through the static
 * preference and editor it creates; SpManager.init does this. put writes every field and commits
 * synchronously. get fills each field from the file and uses a default when the key is missing.
 * isAlreadyLogin treats any non-empty token as a logged-in account.
 */
package com.landario.jimmy.db.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.landario.jimmy.model.ModelAccount;
import com.library.android_common.component.date.ymd.YMD;

import tw.valsavo.lib.log.OrangeLogger;

public class SpAccount {

    private static final String JIMMY_ACCOUNT = "[jimmy_account]";


    private static final String TOKEN = "TOKEN";            // String
    private static final String ID = "ID";                  // long
    private static final String EMAIL = "EMAIL";            // String
    private static final String PASSWORD = "PASSWORD";      // String
    private static final String USER_NAME = "USER_NAME";   // String

    private static final String BIRTH = "BIRTH";            // String
    private static final String SEXUAL = "SEXUAL";          // int
    private static final String INTRO = "INTRO";            // String
    private static final String PHOTOURL = "PHOTOURL";      // String
    private static final String UUID = "UUID";              // String

    private static final String FB_ID = "FB_ID";            // String
    private static final String FB_PHOTO = "FB_PHOTO";      // String

    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor sm_editor;


    public static void init(Context ctx) {
        sharedPreferences = ctx.getSharedPreferences(JIMMY_ACCOUNT, Context.MODE_PRIVATE);
        sm_editor = sharedPreferences.edit();
    }

    public static void put(ModelAccount account) {
        sm_editor.putString(TOKEN, account.getToken());
        sm_editor.putLong(ID, account.getId());
        sm_editor.putString(EMAIL, account.getEmail());
        sm_editor.putString(PASSWORD, account.getPassword());
        // Birth is stored as text in slash form and read back with YMD.ofSlash, so the writer and
        // the reader must agree on that format.
        sm_editor.putString(BIRTH, account.getBirth().toSlashString());
        sm_editor.putInt(SEXUAL, account.getSexual());
        sm_editor.putString(INTRO, account.getIntro());
        sm_editor.putString(PHOTOURL, account.getPhoto_url());
        sm_editor.putString(USER_NAME, account.getUserName());
        sm_editor.putString(UUID, account.getUuid());
        sm_editor.putString(FB_ID, account.getFbId());
        sm_editor.putString(FB_PHOTO, account.getFbPhoto());

        // commit writes to disk on the calling thread and returns whether it succeeded; that
        // result is ignored here.
        sm_editor.commit();
    }

    public static ModelAccount get() {

        // The token is read here only for the log line; the builder below reads it again.
        String setToken = sharedPreferences.getString(TOKEN, "");
        OrangeLogger.verboseLogin("ModelAccount.get() setToken token: " + setToken);



        // Missing keys fall back to an empty string, an id of 0 and sexual 0, while a missing
        // birth falls back to today's date, so an account with no saved birth comes back dated to
        // the current day.
        ModelAccount model = ModelAccount.create()
                .setToken(sharedPreferences.getString(TOKEN, ""))
                .setId(sharedPreferences.getLong(ID, 0))
                .setBirth(YMD.ofSlash(sharedPreferences.getString(BIRTH, YMD.nowYMD().toSlashString())))
                .setPassword(sharedPreferences.getString(PASSWORD, ""))
                .setEmail(sharedPreferences.getString(EMAIL, ""))
                .setIntro(sharedPreferences.getString(INTRO, ""))
                .setPhoto_url(sharedPreferences.getString(PHOTOURL, ""))
                .setSexual(sharedPreferences.getInt(SEXUAL, 0))
                .setUserName(sharedPreferences.getString(USER_NAME, ""))
                .setUuid(sharedPreferences.getString(UUID, ""))
                .setFbId(sharedPreferences.getString(FB_ID, ""))
                .setFbPhoto(sharedPreferences.getString(FB_PHOTO, ""));
        return model;
    }

    public static void clear() {
        // Removes every key in this file, not only the token, so isAlreadyLogin returns false
        // afterwards and get returns only defaults.
        sm_editor.clear();
        sm_editor.commit();
    }

    public static boolean isAlreadyLogin() {
        return !sharedPreferences.getString(TOKEN, "").isEmpty();
    }
}
