/*
 * Keeps translations in memory, keyed first by language code and then by source text, and applies
 * them to strings and Android views. setString fills the tables, for example from
 * loadLanguagesFromDB. getString reads them, falling back to DEFAULT_LANG and finally to the
 * source text itself. translate and the view walkers look up with the static currentLang, which
 * setLanguage sets and also saves through MemoryUtil. All state is static and shared by every
 * caller.
 */
package tw.valsavo.lib.lang;

import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import tw.valsavo.lib.data.database.TranslateDB;
import tw.valsavo.lib.data.model.TranslateModel;
import tw.valsavo.lib.log.OrangeLogger;
import tw.valsavo.lib.util.MemoryUtil;

public class LangUtil {
    public static final String DEFAULT_LANG = "en";
    public static final String FIELD_DEFAULT_LANG = "FIELD_DEFAULT_LANG";
    static String currentLang;
    /**
     * The outer key is a language code, and the inner map goes from source text to translation;
     * Hashtable synchronizes each single get or put.
     */
    static Hashtable<String, Hashtable<String, String>> translateHash = new Hashtable<>();

    public static void setString(String lang, String key, String value) {
        if (lang == null) {
            OrangeLogger.errorModule("LangUtil.setString", "lang null, key= (" + key + ") value=(" + value + ")");
        }
        // A language's table is created on first use, so no setup is needed; a repeated key
        // replaces the earlier value.
        Hashtable<String, String> table = translateHash.get(lang);
        if (table == null) {
            table = new Hashtable<>();
            translateHash.put(lang, table);
        }
        table.put(key, value);
    }

    public static String getString(String language, String content) {
        if (language == null) {
            OrangeLogger.errorModule("LangUtil.setString", "lang null, key= (" +
                    content + ")");
        }
        // A lookup for an unknown language also inserts an empty table, so getLangList can then
        // list that language with no entries.
        Hashtable<String, String> table = translateHash.get(language);
        if (table == null) {
            table = new Hashtable<>();
            translateHash.put(language, table);
        }
        // Search order is requested language, then DEFAULT_LANG, then the content itself: with
        // only en holding Start=Start!, a fr lookup of Start gives Start! and of Stop gives Stop.
        String str = table.get(content);
        if (str != null) // found
            return str;


        // not found, try default language
        table = translateHash.get(DEFAULT_LANG);
        if (table == null) {
            table = new Hashtable<>();
            translateHash.put(DEFAULT_LANG, table);
        }
        str = table.get(content);
        if (str == null) {
            // even both failed print log and return content
            OrangeLogger.warningModule("LangUtil.getString",
                    "str null, content= (" +
                            content + ") currentLang=(" + language + ")");
            return content;
        } else {
            return str;
        }
    }

    /**
     * currentLang falls back to DEFAULT_LANG for null, while MemoryUtil.save receives the argument
     * as given.
     */
    public static void setLanguage(String lang) {
        if (lang == null) {
            currentLang = DEFAULT_LANG;
        } else {
            currentLang = lang;
        }
        MemoryUtil.save(FIELD_DEFAULT_LANG, lang);
        OrangeLogger.debugLang( "language set to : " + currentLang);
    }

    public static List<String> getLangList() {
        return new ArrayList<>(translateHash.keySet());
    }

    /**
     * On the first call with no language set, this initializes lazily and also saves DEFAULT_LANG
     * through setLanguage.
     */
    public static String getCurrentLang() {
        if (currentLang == null) {
            currentLang = DEFAULT_LANG;
            setLanguage(DEFAULT_LANG);
        }
        return currentLang;
    }

    public static void loadLanguagesFromDB() {
        // Each row goes through setString, so a later row with the same language and keyword
        // overwrites an earlier one, and entries absent from the database remain.
        List<TranslateModel> list = TranslateDB.singleton.getAllTranslateModel();
        for (TranslateModel model : list) {
            setString(model.lang, model.keyword, model.value);
        }
    }

    public static void clearAll() {
        // Replaces the whole map but keeps currentLang, so lookups return the content unchanged
        // until tables are reloaded.
        translateHash = new Hashtable<>();
    }

    public static String translate(String content) { // input source string
        // if translation is not ready, directly return the content
        return getString(currentLang, content);
    }

    public static void translate(TextView txtView, String content) {
        if (txtView == null) {
            OrangeLogger.errorModule("LangUtil.set", "textView null");
            return;
        }
        String str = getString(currentLang, content);
        if (str == null) {
            OrangeLogger.errorModule("LangUtil.set",
                    "str null, content= (" +
                            content + ") currentLang=(" + currentLang + ")");
            return;
        }
        txtView.setText(str);

    }

    public static void translateActivity(final AppCompatActivity activity) {
        // Posts the walk to the UI thread, where views may be changed; translateDialog runs on the
        // calling thread instead.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View root = activity.findViewById(android.R.id.content).getRootView();
                translateView(root);
            }
        });
    }

    public static void translateDialog(Dialog dialog) {
        View root = dialog.findViewById(android.R.id.content).getRootView();
        translateView(root);
    }

    /**
     * Recurses depth first through ViewGroups, and Button and EditText take the TextView branch as
     * subclasses. The trimmed text is the lookup key, so a second pass after switching language
     * looks up the already translated text.
     */
    public static void translateView(View view) {
        // Each recursive call has its own try, so an exception in one child is logged and its
        // siblings are still processed.
        try {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    translateView(vg.getChildAt(i));
                }
            } else if (view instanceof TextView) {
                TextView textView = (TextView) view;
                if (textView.getText() != null) {
                    String tempString = textView.getText().toString().trim();
                    if (tempString.length() > 0) {
                        String translation = getString(currentLang, tempString);
                        if (translation != null) {
                            textView.setText(translation);
                        }
                    }
                }
                if (textView.getHint() != null) {
                    String tempHintString = textView.getHint().toString().trim();
                    if (tempHintString.length() > 0) {
                        String translation = getString(currentLang, tempHintString);
                        if (translation != null) {
                            textView.setHint(translation);
                        }
                    }
                }
                // getAutofillHints exists only from API 26; each hint is looked up separately, and
                // a miss keeps the hint unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String[] hints = textView.getAutofillHints();
                    if (hints != null) {
                        String[] hintsTranslation = new String[hints.length];

                        for (int i = 0; i < hints.length; i++) {
                            String tempString = hints[i];
                            String translation = getString(currentLang, tempString);
                            if (translation == null) {
                                hintsTranslation[i] = tempString; // keep original hint
                            } else {
                                hintsTranslation[i] = translation;
                            }
                        }

                        textView.setAutofillHints(hintsTranslation);
                    }
                }
            }
        } catch (Exception e) {
            OrangeLogger.errorModule("LangUtil", e.toString());
        }
    }
}
