/*
 * Keeps the chosen language in its own preference file under two separate keys: a string code and
 * an integer index, which this code stores independently and never keeps in step. init has to run
 * first. clear writes an empty string instead of removing the key, and an empty string is also
 * what get returns when nothing was saved, so isEmpty and getOr treat both cases the same way.
 */
package com.landario.jimmy.db.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.library.android_common.component.common.Opt;
import com.library.android_common.util.LogUtil;

public class SpCurrentLanguage {

    private static final String SP_CURRENT_LANGUAGE = "sp_current_language";

    private static final String CURRENT_LANGUAGE = "current_language_use";
    private static final String SAVE_LANGUAGE = "save_language";

    private static SharedPreferences sm_sp;
    private static SharedPreferences.Editor sm_editor;

    public static void init(Context ctx) {
        sm_sp = ctx.getSharedPreferences(SP_CURRENT_LANGUAGE, Context.MODE_PRIVATE);
        sm_editor = sm_sp.edit();
    }

    public static void put(String language) {
        sm_editor.putString(CURRENT_LANGUAGE, language);
        sm_editor.commit();
    }

    public static String get() {
        String language = sm_sp.getString(CURRENT_LANGUAGE, "");
        LogUtil.d(SpCurrentLanguage.class, " current language  = " + language);
        return language;
    }

    /**
     * Falls back to defaultLanguage when the stored value is empty; for example, with nothing
     * saved, getOr("en") returns "en".
     */
    public static String getOr(String defaultLanguage) {
        return Opt.of(get())
                .notStrEmpty()
                .getOr(defaultLanguage);
    }


    public static boolean isEmpty() {
        return get().isEmpty();
    }

    public static void clear() {
        put("");
    }

    public static void putInt(int index) {
        sm_editor.putInt(SAVE_LANGUAGE, index);
        sm_editor.commit();
    }

    public static int getInt() {
        // Defaults to index 0 when nothing was saved, so an unset index cannot be told apart from
        // a saved 0.
        int language = sm_sp.getInt(SAVE_LANGUAGE, 0);
        LogUtil.d(SpCurrentLanguage.class, " current language  = " + language);
        return language;
    }
}
