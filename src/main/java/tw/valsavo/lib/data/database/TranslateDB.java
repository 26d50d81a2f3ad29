/*
 * Keeps translation strings in a SQLite table with one row per keyword and locale, opened through
 * ValsavoDBHelper. The constructor opens a writable database at once, and most methods read and
 * write through mDatabase, so after close() you must call open() before further use. The writers
 * check mDatabase for null; the readers do not. updateTranslationFromXml parses a values XML
 * resource and inserts only the keys not yet stored for a locale, in one transaction on the
 * database of the static singleton.
 */
package tw.valsavo.lib.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import tw.valsavo.lib.data.model.TranslateModel;
import tw.valsavo.lib.log.OrangeLogger;
import tw.valsavo.lib.util.FileUtil;

/**
 * Store xml translation files into sqlite DB
 */
public class TranslateDB {

    /**
     * Log tag passed as the first argument to most OrangeLogger calls in this class.
     */
    static String tag = "ValsavoDB";

    /** Database helper */
    SQLiteOpenHelper mDbHelper;

    /** Application context */
    private final Context mContext;

    /** Database */
    private SQLiteDatabase mDatabase;

    /**
     * updateTranslationFromXml begins, commits and ends its transaction and runs its inserts on
     * this instance's database, not on the receiver's. It must refer to an opened TranslateDB
     * before that call, or a NullPointerException follows.
     */
    public static TranslateDB singleton;


    /**
     * Constructor
     *
     * @param context context
     */
    public TranslateDB(final Context context) {
        OrangeLogger.debugDB(tag, "construct DB");
        mContext = context;

        mDbHelper = new ValsavoDBHelper(context);

        // getWritableDatabase creates the file and runs ValsavoDBHelper.onCreate on first use, so
        // the table exists once the constructor returns.
        mDatabase = mDbHelper.getWritableDatabase();
    }


    /**
     * Open DB
     */
    public void open() {
        OrangeLogger.debugDB(tag, "open DB");
        // Needed after close(), because closing the helper also closes the database object held in
        // mDatabase.
        mDatabase = mDbHelper.getWritableDatabase();

    }


    /**
     * Close DB
     */
    public void close() {
        OrangeLogger.debugDB(tag, "close DB");
        // mDatabase keeps pointing at the closed database, so call open() before any further query
        // or write.
        mDbHelper.close();
    }


    /**
     * Create translate
     *
     * @param translateModel TranslateModel
     * @return Result 0 : Failed, 1 for success
     */
    public int createTranslate(TranslateModel translateModel) {

        if (mDatabase == null) {
            OrangeLogger.errDB("DB null");
            return 0;
        }

        ContentValues values = translateModel.toValues();

        // insert returns the new row ID, or -1 on error. Because (id, locale) is the primary key,
        // inserting a keyword already stored for that locale gives -1, and this method returns 0.
        long lastId = mDatabase.insert(TranslateTable.TABLE_TRANSLATE, null, values);

        // 建立成功
        if (lastId != -1) {
            return 1;

        } else {
            OrangeLogger.errDB(tag, "Translate data create failed: " + lastId);
            return 0;
        }
    }


    /**
     * Writes the model's remaining columns into the row that matches its keyword and locale. If no
     * row matches, nothing is inserted and the logged count is 0.
     */
    public void updateTranslate(TranslateModel aTranslate) {

        OrangeLogger.debugDB(tag, "updateTranslate", "id: " + aTranslate.keyword);

        if (mDatabase == null) {
            OrangeLogger.errDB("DB null");
            return;
        }

        ContentValues values = aTranslate.toValues();

        // Dropping the id and locale keeps the key columns unchanged. The WHERE clause matches both,
        // so only this keyword's row in this locale is updated.
        values.remove(TranslateTable.COLUMN_ID);
        values.remove(TranslateTable.COLUMN_LANG);


        OrangeLogger.debugDB(tag, "updateTranslate", "values: " + values.toString());

        // 更新，其中欄位為 COLUMN_ID = aTranslate.keyword
        int rowCount = mDatabase.update(TranslateTable.TABLE_TRANSLATE, values, TranslateTable.COLUMN_ID + "=? AND " + TranslateTable.COLUMN_LANG + "=?", new String[]{String.valueOf(aTranslate.keyword), aTranslate.lang});
        OrangeLogger.debugDB(tag, "updateTranslate", "Affected row: " + rowCount);

    }


    /**
     * Insert or update translation
     *
     * @param translateModel TranslateModel
     */
    public int updateCreateTranslate(TranslateModel translateModel) {

        if (mDatabase == null) {
            OrangeLogger.errDB("DB null");
            return 0;
        }

        // An equal stored row returns 0 without writing, so a result of 0 means either unchanged
        // or failed.
        TranslateModel translate = getTranslate(translateModel.keyword, translateModel.lang);
        if (translate != null) {
            if (translate.equals(translateModel)) {
                return 0;
            }

            // Update
            ContentValues values = translateModel.toValues();

            values.remove(TranslateTable.COLUMN_ID);
            values.remove(TranslateTable.COLUMN_LANG);

            String where = TranslateTable.COLUMN_ID + "=? AND " + TranslateTable.COLUMN_LANG + "=?";
            String[] whereArgs = new String[]{ translateModel.keyword, translateModel.lang};
            // The affected count is 1 when the keyword-locale row exists, so callers get 1 both
            // for a changed update and for a successful insert.
            int updateRowCount = mDatabase.update(TranslateTable.TABLE_TRANSLATE, values, where, whereArgs);

            return updateRowCount;

        } else {
            // Insert
            return createTranslate(translateModel);
        }
    }


    /**
     * A null WHERE clause deletes every row in every locale, so the count logged afterwards should
     * be 0.
     */
    public void removeAllTranslates() {
        OrangeLogger.debugDB(tag, "removeAllTranslates");

        if (mDatabase == null) {
            OrangeLogger.errDB("DB null");
            return;
        }

        mDatabase.delete(TranslateTable.TABLE_TRANSLATE, null, null);

        OrangeLogger.debugDB(tag, "Translate count: " + getTranslateModelCount());
    }


    /**
     * Matches on keyword only, so that keyword is removed in every locale. A keyword stored in
     * three locales logs affected row 3.
     */
    public void deleteTranslate(String translateId) {
        OrangeLogger.debugDB(tag, "deleteTranslate");

        if (mDatabase == null) {
            OrangeLogger.errDB("DB null");
            return;
        }

        int count = mDatabase.delete(TranslateTable.TABLE_TRANSLATE,
                TranslateTable.COLUMN_ID + "=?", new String[]{translateId});

        OrangeLogger.debugDB(tag, "affected row: " + count);
        OrangeLogger.debugDB(tag, "Translate count: " + getTranslateModelCount());
    }


    public long getTranslateModelCount() {
        return DatabaseUtils.queryNumEntries(mDatabase, TranslateTable.TABLE_TRANSLATE);
    }


    /**
     * Utility method to run when we create the database
     */
    public void seedDatabase(List<TranslateModel> dataItemList) {
        // Seeding runs only on an empty table, so a list passed after any row exists is ignored
        // entirely.
        long count = getTranslateModelCount();

        if (count == 0) {
            for (TranslateModel dataItem: dataItemList) {
                // Each item is inserted on its own, so earlier rows stay and the loop moves on
                // after a failure. Duplicates inside the list just make createTranslate return 0.
                try {
                    createTranslate(dataItem);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 取得所有語系列表
     *
     * @return languages
     */
    public List<String> getAllLocale() {
        OrangeLogger.debugDB(tag, "getAllLocale");

        List<String> languages = new ArrayList<>();

        // distinct=true makes each locale appear once, however many keywords it holds. With no
        // orderBy, the list keeps whatever order SQLite returns.
        Cursor cursor = mDatabase.query(
                true, /* distinct - Return only unique values */
                TranslateTable.TABLE_TRANSLATE, /* table */
                new String[]{ TranslateTable.COLUMN_LANG },  /* columns */
                null, /* selection - WHERE clause (excluding the WHERE itself) */
                null, /* selectionArgs - WHERE clause args */
                null, /* groupBy - A filter declaring how to group rows */
                null, /* having - A filter declare which row groups to include in the cursor */
                null, /* orderBy - How to order the rows */
                null  /* limit - limits the number of rows returned */
        );

        while (cursor.moveToNext()) {
            String language = cursor.getString(cursor.getColumnIndex(TranslateTable.COLUMN_LANG));
            OrangeLogger.vbDB(tag, "Got locale: " + language);

            languages.add(language);
        }

        cursor.close();

        return languages;
    }


    /**
     * Get all TranslateModel
     *
     * @return list of TranslateModel
     */
    public List<TranslateModel> getAllTranslateModel() {
        OrangeLogger.debugDB(tag, "getAllTranslateModel");

        List<TranslateModel> list = new ArrayList<TranslateModel>();

        // Rows come back sorted by update timestamp, newest first.
        Cursor cursor = mDatabase.query(
                TranslateTable.TABLE_TRANSLATE, /* FROM */
                TranslateTable.ALL_COLUMNS,    /* COLUMNS */
                null,                 /* WHERE clause */
                null,                 /* WHERE clause ARGS */
                null,                 /* GROUP BY */
                null,                 /* HAVING */
                TranslateTable.COLUMN_UPDATE_TIMESTAMP + " DESC" /* ORDER BY */
        );

        while (cursor.moveToNext()) {
            TranslateModel translateModel = new TranslateModel();

            // Set column values into TranslateModel object
            translateModel.keyword = cursor.getString(cursor.getColumnIndex(TranslateTable.COLUMN_ID));
            translateModel.lang = cursor.getString(cursor.getColumnIndex(TranslateTable.COLUMN_LANG));
            translateModel.value = cursor.getString(cursor.getColumnIndex(TranslateTable.COLUMN_VALUE));
            translateModel.updateTimestamp = cursor.getLong(cursor.getColumnIndex(TranslateTable.COLUMN_UPDATE_TIMESTAMP));

            list.add(translateModel);
        }

        cursor.close();

        return list;
    }


    /**
     * Get the TranslateModel object
     *
     * @param translateId TranslateModel keyword (ID)
     * @param translateLang translate language
     * @return TranslateModel, otherwise NULL
     */
    public TranslateModel getTranslate(String translateId, String translateLang) {

        // At most one row can match, since id and locale form the primary key. The loop below
        // therefore fills the model at most once, and the result stays null when nothing matches.
        Cursor cursor = mDatabase.query(
                TranslateTable.TABLE_TRANSLATE, /* FROM */
                TranslateTable.ALL_COLUMNS,    /* COLUMNS */
                TranslateTable.COLUMN_ID + "=? AND " + TranslateTable.COLUMN_LANG + "=?",                 /* WHERE clause */

                new String[]{ translateId, translateLang}, /* WHERE clause ARGS */

                null,                         /* GROUP BY */
                null,                         /* HAVING */
                TranslateTable.COLUMN_UPDATE_TIMESTAMP + " DESC" /* ORDER BY */
        );


        TranslateModel translateModel = null;

        while (cursor.moveToNext()) {
            translateModel = new TranslateModel();

            // Set column values into TranslateModel object
            translateModel.keyword = cursor.getString(cursor.getColumnIndex(TranslateTable.COLUMN_ID));
            translateModel.lang = cursor.getString(cursor.getColumnIndex(TranslateTable.COLUMN_LANG));
            translateModel.value = cursor.getString(cursor.getColumnIndex(TranslateTable.COLUMN_VALUE));
            translateModel.updateTimestamp = cursor.getLong(cursor.getColumnIndex(TranslateTable.COLUMN_UPDATE_TIMESTAMP));
        }
        cursor.close();

        return translateModel;
    }


    /**
     * Input xml translation file into database
     *
     * @param context context
     * @param locale locale
     * @param resId xml resource ID
     */
    public void updateTranslationFromXml(final Context context, final String locale, final int resId) {
        // The whole resource is loaded as one string through FileUtil before parsing starts.
        String strData = FileUtil.loadValuesFile(context, resId);

        // All inserts from this file share one transaction. setTransactionSuccessful is reached
        // only when parsing finishes, so endTransaction in finally either commits them together
        // or, on a parse, IO or insert exception, rolls every one back.
        singleton.mDatabase.beginTransaction();

        try {
            XmlPullParserFactory pullParserFactory;

            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);

            XmlPullParser parser = pullParserFactory.newPullParser();

            parser.setInput(new StringReader(strData));

            // Events are handled in document order: a START_TAG records its name attribute as the
            // pending key, and the following TEXT event supplies the value.
            int event = parser.getEventType();

            String key = null;
            String value;
            int count = 0;
            while (event != XmlPullParser.END_DOCUMENT) {

                switch (event) {
                    // Every start tag overwrites key. A tag without a name attribute, such as the
                    // root element, sets it to null, so its text is skipped.
                    case XmlPullParser.START_TAG:
                        // <string name="xxxxxx">
                        key = parser.getAttributeValue(null, "name");
                        break;


                    case XmlPullParser.TEXT:
                        value = parser.getText();

                        // Stored rows are never changed here; only keys absent for this locale are
                        // inserted. For example, a file with keys a and b, where a already exists,
                        // inserts one row and logs update count = 1.
                        if (key != null) {
                            // Search current translate key in database
                            TranslateModel translate = getTranslate(key, locale);
                            if (translate == null) {

                                // String has not exist in database, need insert
                                TranslateModel translateModel = new TranslateModel(key, locale, value);

                                ContentValues values = translateModel.toValues();

                                // insertOrThrow throws on a constraint error instead of returning
                                // -1. That skips the commit and rolls back the whole file.
                                singleton.mDatabase.insertOrThrow(TranslateTable.TABLE_TRANSLATE, null, values);

                                count ++;

                                // Clearing the key after an insert stops later text, such as
                                // whitespace after the end tag, from being stored under the same
                                // key.
                                key = null;
                            }
                        }
                        break;
                }
                event = parser.next();
            }

            OrangeLogger.debugDB(tag, "locale = (" + locale + ") , update count = " + count);

            singleton.mDatabase.setTransactionSuccessful();

        } catch (XmlPullParserException | IOException e) {
            // Parse and IO errors are printed and swallowed, so the caller gets no exception and
            // the transaction rolls back.
            e.printStackTrace();

        } finally {
            singleton.mDatabase.endTransaction();
        }
    }

}
