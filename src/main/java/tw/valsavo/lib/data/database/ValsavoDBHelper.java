/*
 * Opens valsavo.db at version 1 and creates the translation table the first time the file is
 * opened. On a version change it drops and recreates that table, losing all stored rows.
 */
package tw.valsavo.lib.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * ValsaVo database
 */
public class ValsavoDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the next open call onUpgrade, which discards every translation.
     */
    public static final int DB_VERSION = 1;
    public static final String DB_FILE_NAME = "valsavo.db";

    public ValsavoDBHelper(final Context context) {
        super(context, DB_FILE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        OrangeLogger.debugDB("CREATE DB: ", TranslateTable.SQL_CREATE);
        db.execSQL(TranslateTable.SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 刪除表格
        OrangeLogger.debugDB("DELETE DB: ", TranslateTable.SQL_DELETE);
        // The drop comes before onCreate because CREATE TABLE fails while the table still exists.
        db.execSQL(TranslateTable.SQL_DELETE);

        // 重建資料庫
        onCreate(db);
    }
}
