package com.landario.jimmy.tool.exception;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * App language chosen in the settings, applied to an activity's base context.
 */
public class LangUtils
{
    /**
     * Codes as stored by the language picker: 1 en-US, 2 zh-TW, 3 zh-CN, 4 ja-JP, 5 ko-KR,
     * 7 es-ES, 8 it-IT. 0 (nothing chosen) or any other code keeps the system locale and returns
     * base unchanged.
     */
    public static Context getAttachBaseContext(Context base, int languageCode)
    {
        Locale locale = getLocale(languageCode);
        if (locale == null)
        {
            return base;
        }
        // Works on a copy, because setting the locale on base's own configuration would change
        // base's resources too. createConfigurationContext returns a new context instead.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }

    private static Locale getLocale(int languageCode)
    {
        // null means no override. Code 6 has no locale here and, like 0, keeps the system one.
        switch (languageCode)
        {
            case 1:
                return Locale.forLanguageTag("en-US");
            case 2:
                return Locale.forLanguageTag("zh-TW");
            case 3:
                return Locale.forLanguageTag("zh-CN");
            case 4:
                return Locale.forLanguageTag("ja-JP");
            case 5:
                return Locale.forLanguageTag("ko-KR");
            case 7:
                return Locale.forLanguageTag("es-ES");
            case 8:
                return Locale.forLanguageTag("it-IT");
            default:
                return null;
        }
    }
}
