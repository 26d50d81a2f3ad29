/*
 * Holds one process-wide SQLiteDatabase in a static field, opened lazily by init or getDB and
 * reused while it stays open. allTables pairs each table name with its CREATE statement. onCreate
 * runs those statements on a new database, while onUpgrade only drops the tables and leaves
 * re-creation to JRecordDBA's constructor, which runs its CREATE on every open. The static helpers
 * clear, drop, recreate, count and log tables through the same connection, so init or getDB must
 * run first.
 */
package com.landario.jimmy.db.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.Pairs;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.util.LogUtil;
import com.library.android_common.util.StrUtil;

import java.util.ArrayList;

public class JimmySQLHelper extends SQLiteOpenHelper
{
    public static final String JIMMY_DATABASE = "JIMMY_SCALE_DATABASE";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, and that drops
     * every stored record.
     */
    public static final int DB_VERSION = 57;
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
    private static SQLiteDatabase m_db;
    /**
     * Built once when the class loads. A table must be registered here to be created, dropped and
     * cleared along with the others.
     */
    private static ArrayList<Pair<String, String>> allTables = Lst.of(
                    Pair.of(JRecordDBA.TABLE_NAME, JRecordDBA.createTable()))
            .toList();

    /**
     * Opens a connection only when none exists or the last one was closed. getDB makes the same
     * check and also returns the connection.
     */
    public static void init(Context ctx) {
        if(m_db == null || !m_db.isOpen()) {
            m_db = new JimmySQLHelper(ctx, JIMMY_DATABASE, null, DB_VERSION).getWritableDatabase();
        }
    }

    public JimmySQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public JimmySQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for(Pair<String, String> pair : allTables) {
            db.execSQL(pair.v());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops each registered table without recreating it.
        for(Pair<String, String> pair : allTables) {
            db.execSQL(DROP_TABLE.concat(pair.k()));
        }
    }

    /**
     * Reads every name in sqlite_master through the static connection, so the list includes tables
     * that are not in allTables.
     */
    public ArrayList<String> getAllTablesName() {
        ArrayList<String> names = new ArrayList<>();
        String queryTableNameSQL = "SELECT name FROM sqlite_master WHERE type= 'table'";

        Cursor cursor = m_db.rawQuery(queryTableNameSQL, null);
        cursor.moveToFirst();

        for(int i = 0; i < cursor.getCount(); ++i) {
            names.add(cursor.getString(0));
            cursor.moveToNext();
        }

        cursor.close();

        return names;
    }

    public static SQLiteDatabase getDB(Context ctx) {
        if(m_db == null || !m_db.isOpen()) {
            m_db = new JimmySQLHelper(ctx, JIMMY_DATABASE, null, DB_VERSION).getWritableDatabase();
        }

        return m_db;
    }

    public static void clearAllTable() {
        Pairs.of(allTables).toKLst().forEach(new Lst.IConsumer<String>() {
            @Override
            public void runEach(int index, String s) {
                JimmySQLHelper.clearTable(s);
            }
        });
    }

    public static void clearTable(String sTableName) {
        // Clearing is done by dropping and recreating the table, which also resets the schema to
        // the current CREATE statement. A table not in allTables is only dropped; its DBA creates
        // it again when next opened. This needs init or getDB to have run first, or m_db is null.
        m_db.execSQL("DROP TABLE IF EXISTS " + sTableName);
        String createSQL = Pairs.of(allTables).getValbyKey(sTableName);
        if (createSQL != null) m_db.execSQL(createSQL);
    }

    public static void dropTable(String tableName) {
        m_db.execSQL(DROP_TABLE + tableName);
    }

    /**
     * Drops and recreates each registered table, so its rows are lost. JRecordDBA's cache and
     * timestamp are left unchanged.
     */
    public static void updateTables() {
        for(Pair<String, String> pair : allTables) {
            m_db.execSQL(DROP_TABLE.concat(pair.k()));
            m_db.execSQL(pair.v());
        }
    }

    public static void println_d(String tableName, String filter) {
        if(m_db == null) return;

        String lineSeparator = "// ------------------------------------------------------------------------------------\n";
        String headline = StrUtil.bracketsOf(StrUtil.spaceOf(tableName));
        String msg = String.format("Table %s :\n", headline + ", Table Size = " + size(tableName));
        final String QUERY_ALL = "SELECT * FROM " + tableName;
        Cursor cursor = m_db.rawQuery(QUERY_ALL, null);

        if(cursor.moveToFirst()) {
            String[] columnNames = cursor.getColumnNames();
            // Adds each row to one message, with every column on its own line between separator
            // lines.
            do {
                msg += lineSeparator;

                for(String columnName : columnNames) {
                    msg += String.format("%s: %s\n",  columnName, cursor.getString(cursor.getColumnIndex(columnName)));
                }

                msg += lineSeparator;

            } while(cursor.moveToNext());
        }

        cursor.close();

        LogUtil.d(JimmySQLHelper.class, filter.concat(" - " + msg));
    }

    /**
     * Counts rows by querying all of them and taking the cursor's count.
     */
    public static int size(String tableName) {
        final String QUERY_ALL = " SELECT * From " + tableName;
        Cursor cursor = m_db.rawQuery(QUERY_ALL, null);
        int size = cursor.getCount();
        cursor.close();
        return size;
    }

    public static void tablesPrintln_d(final String filter) {
        // Logs the tables in the order of allTables.
        for(Pair<String, String> pair : allTables ) {
            println_d(pair.k(), filter);
        }
    }
}
