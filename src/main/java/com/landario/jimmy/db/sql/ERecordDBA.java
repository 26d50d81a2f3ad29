/*
 * Keeps ERecordData rows in an SQLite table and mirrors them in a static in-memory map keyed by
 * record id, which every read method uses instead of querying. Constructing an instance opens the
 * database, runs the create-table SQL and calls syncTable, which reloads the map from the table on
 * a background thread at most once per ten minutes across all instances, because the timestamp is
 * static. Inserts and deletes write the table first and then the map. The background reload
 * reports to a sync listener, and a finished delete reports to a delete callback; each is cleared
 * after one use.
 */
package com.landario.jimmy.db.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.GsonBuilder;
import com.landario.jimmy.comp.comp.ERecordData;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.hms.Min;
import com.library.android_common.database.SQLTableCreator;
import com.library.android_common.util.LogUtil;
import com.library.android_common.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ERecordDBA {
    /**
     * Static and shared by all instances; each constructor reassigns it from JimmySQLHelper.
     */
    private static SQLiteDatabase sm_db;
    private final int DEFAULT_QUERY_SIZE = 100;
    private OnSyncTableListener m_onSyncTableListener = null;
    /**
     * Counts consecutive deletes that removed no row, per instance; reset to 0 once a delete
     * succeeds or three retries are spent.
     */
    private int m_retryDelete = 0;


    /**
     * Held only until the next delete completes, then set back to null, so it fires at most once.
     */
    private OnDeleteERecordCallback m_onDeleteERecordCallback = null;
    public interface OnSyncTableListener {
        public void onStart();
        public void onSyncing(int count);
        public void onSyncFinish();
    }
    public interface OnDeleteERecordCallback {
        public void onFinish();
        public void onError();
    }

    /**
     * Replaced by each reload in syncERecordTable.
     */
    private Thread m_thread = new Thread();

    /**
     * The table must be created before syncTable, or the background SELECT would run against a
     * missing table.
     */
    public ERecordDBA(Context context) {
        sm_db = JimmySQLHelper.getDB(context);
        sm_db.execSQL(createTable());
        syncTable();
    }

    public static ERecordDBA open(Context context) {
        return new ERecordDBA(context);
    }



    public final static String TABLE_NAME = "e_record_table";
    public final static String COL_ID = "id";
    public final static String COL_UUID = "uuid";
    public final static String COL_JSCALE_ID = "jscale_id";
    public final static String COL_ERECIPE_ID = "erecipe_id";
    public final static String COL_RECORD_TIME = "record_time";
    public final static String COL_SCORE = "score";
    public final static String COL_RECORD_DATA = "record_data";
    public final static String COL_DOSE = "dose";
    public final static String COL_ETIME = "etime";
    public final static String COL_OUTPUT = "output";
    public final static String COL_PASS = "pass";
    public final static String COL_RECIPE_ERROR = "recipe_error";
    public final static String COL_IS_TRAINING = "is_training";
    public final static String COL_CREATED_TIME = "created_time";
    public final static String COL_UPDATED_TIME = "updated_time";

    /**
     * Booleans are stored in int columns, and dose, etime and output in real columns; the column
     * names here must match those read in syncERecordTable and written in toCv.
     */
    public static String createTable() {
        return SQLTableCreator.of(TABLE_NAME)
                .addIntCol(COL_ID)
                .addTextCol(COL_UUID)
                .addIntCol(COL_JSCALE_ID)
                .addIntCol(COL_ERECIPE_ID)
                .addTextCol(COL_RECORD_TIME)
                .addIntCol(COL_SCORE)
                .addTextCol(COL_RECORD_DATA)
                .addRealCol(COL_DOSE)
                .addRealCol(COL_ETIME)
                .addRealCol(COL_OUTPUT)
                .addIntCol(COL_PASS)
                .addTextCol(COL_RECIPE_ERROR)
                .addIntCol(COL_IS_TRAINING)
                .addTextCol(COL_CREATED_TIME)
                .addTextCol(COL_UPDATED_TIME)
                .getSQL();
    }

    /**
     * Resetting the timestamp to 0 makes the next syncTable reload at once instead of waiting out
     * the ten-minute window.
     */
    public  static void clearTable()
    {
        JimmySQLHelper.clearTable(TABLE_NAME);
        sm_ERecordTable.clear();
        sm_lastUpdatedTimeStamp = 0;
    }

    /**
     * Every record with id -1 lands on the same key, so the map holds at most one of them at a
     * time.
     */
    public static ConcurrentHashMap<Long, ERecordData> sm_ERecordTable = new ConcurrentHashMap<>();

    public static long sm_lastUpdatedTimeStamp = 0;

    /**
     * Duplicates are judged against the in-memory map only, not the table, so the map should be
     * loaded first.
     */
    public static Lst<ERecordData> removeDuplicatedFromDB( Lst<ERecordData> ms) {
        return ms.removeIf(onlineE -> {
            return sm_ERecordTable.containsKey(onlineE.getId());
        });
    }

    /**
     * Returns false without touching the table when the id is already in the map.
     */
    public boolean distinctInsert(ERecordData m) {
        if (sm_ERecordTable.containsKey(m.getId())) {
            return false;
        }
        this.insert(m);
        return true;
    }

    /**
     * Returns true even when some or all records were skipped as already present.
     */
    public boolean distinctInsertArray(ArrayList<ERecordData> mArray) {
        for (ERecordData m : mArray) {
            if (!sm_ERecordTable.containsKey(m.getId())) {
                this.insert(m);
            }
        }
        return true;
    }

    /**
     * The map entry is put after the table insert, whatever that insert's result.
     */
    public void insert(ERecordData m) {
        ContentValues cv = toCv(m);
        sm_db.insert(TABLE_NAME, null, cv);
        sm_ERecordTable.put(m.getId(), m);

    }

    /**
     * Replaces by id; if no row exists, delete retries and sleeps up to 300 ms before the insert
     * runs.
     */
    public void update(ERecordData m) {
        this.delete(m);
        this.insert(m);
    }

    public void delete(ERecordData m, OnDeleteERecordCallback onDeleteDR) {
        m_onDeleteERecordCallback = onDeleteDR;
        delete(m);
    }
    /**
     * The WHERE clause compares the numeric id, so one call removes every row sharing that id.
     */
    public void delete(ERecordData m) {
        int count = sm_db.delete(TABLE_NAME, COL_ID + " = " + m.getId(), null);
        // retry up to three times when nothing was deleted
        if(count == 0 && m_retryDelete < 3 )
        {
            // Example: the row is missing, so four calls run with three 100 ms sleeps; the fourth
            // falls to the else branch, which still drops the map entry and fires onFinish.
            m_retryDelete++;
            LogUtil.e(ERecordDBA.class, "[Record Status] , ERecord dba delete fail , retry to delete times = " + m_retryDelete);
            ThreadUtil.sleep(100);
            delete(m);
            return;
        }else
        {
            m_retryDelete = 0;
            sm_ERecordTable.remove(m.getId());
            if(m_onDeleteERecordCallback!=null)
            {
                m_onDeleteERecordCallback.onFinish();
                m_onDeleteERecordCallback = null;
            }
        }
    }

    /**
     * Example: the timestamp is 0, so it reloads now; at 9 minutes it skips, and past 10 minutes
     * it reloads. The stamp is taken when the thread starts, not when it finishes.
     */
    public void syncTable() {
        if (sm_lastUpdatedTimeStamp == 0) {
            syncERecordTable();
            sm_lastUpdatedTimeStamp = System.currentTimeMillis();
        }
        else if (System.currentTimeMillis() - sm_lastUpdatedTimeStamp > Min.MIN_10.toMillis()) {
            syncERecordTable();
            sm_lastUpdatedTimeStamp = System.currentTimeMillis();
        }
    }

    public void setOnSyncingListener(OnSyncTableListener onSyncTableListener) {
        m_onSyncTableListener = onSyncTableListener;
    }

    /**
     * Dirty means an id of -1; because of the map keying, at most one record can be returned.
     */
    public Lst<ERecordData> getDirtyRecords() {
        Lst<ERecordData> dirtyRecords = Lst.of();

        for (Map.Entry<Long, ERecordData> entry : sm_ERecordTable.entrySet()) {
            ERecordData ERecordData = entry.getValue();
            if (ERecordData == null) {
                continue;
            }
            dirtyRecords.addIf(ERecordData.getId() == -1L,ERecordData);
        }
        return dirtyRecords;
    }

    /**
     * Returns every mapped record whose id is not -1, the complement of getDirtyRecords.
     */
    public Lst<ERecordData> getCleanRecords() {
        Lst<ERecordData> dirtyERecord = Lst.of();

        for (Long id : sm_ERecordTable.keySet()) {
            ERecordData ERecordData = sm_ERecordTable.get(id);
            if (ERecordData == null) {
                continue;
            }
            if (ERecordData.getId() == -1) {
                continue;
            }
            dirtyERecord.add(ERecordData);
        }
        return dirtyERecord;
    }

    public ERecordData getERecordById(long id)
    {
        return sm_ERecordTable.get(id);
    }

    public int recordSize() {

        return sm_ERecordTable.size();
    }

    public void println_d(String tag) {
        int totalRecordSize = this.recordSize();
        LogUtil.d(ERecordDBA.class, tag + " Total = " + totalRecordSize);
        LogUtil.d(ERecordDBA.class, tag+ "------------------------------------------------------------------------------------" + '\n');
    }

    /**
     * The map is cleared before rows are read, so readers on other threads can see an empty or
     * partly filled map until the loop ends.
     */
    private void syncERecordTable() {
        m_thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (m_onSyncTableListener != null) {
                    m_onSyncTableListener.onStart();
                }

                sm_ERecordTable.clear();
                Cursor cursor = null;
                try {

                    cursor = sm_db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
                    // The loop is bounded by getCount, not by moveToNext's result, so an empty
                    // table skips the body.
                    cursor.moveToFirst();
                    for(int i = 0; i < cursor.getCount();) {
                        ERecordData m = new ERecordData();
                        long id = cursor.getLong(cursor.getColumnIndex(COL_ID));
                        m.setId(id);
                        m.setUuid(cursor.getString(cursor.getColumnIndex(COL_UUID)));
                        m.setJScaleId(cursor.getLong(cursor.getColumnIndex(COL_JSCALE_ID)));
                        m.setERecipeId(cursor.getLong(cursor.getColumnIndex(COL_ERECIPE_ID)));
                        m.setRecordTime(cursor.getString(cursor.getColumnIndex(COL_RECORD_TIME)));
                        m.setScore(cursor.getInt(cursor.getColumnIndex(COL_SCORE)));
                        // record_data holds a Gson JSON array of RecordData, which is turned into
                        // a mutable ArrayList.
                        m.setRecordDataList(new ArrayList<>(Arrays.asList(new GsonBuilder().create().fromJson(cursor.getString(cursor.getColumnIndex(COL_RECORD_DATA)), ERecordData.RecordData[].class))));
                        m.setDose(cursor.getDouble(cursor.getColumnIndex(COL_DOSE)));
                        m.setETime(cursor.getDouble(cursor.getColumnIndex(COL_ETIME)));
                        m.setOutput(cursor.getDouble(cursor.getColumnIndex(COL_OUTPUT)));
                        // Stored ints map to booleans as non-zero for true, matching getPassInt
                        // and getIsTrainingInt in toCv.
                        m.setPass(cursor.getInt(cursor.getColumnIndex(COL_PASS)) != 0);
                        m.setRecipeError(cursor.getString(cursor.getColumnIndex(COL_RECIPE_ERROR)));
                        m.setIsTraining(cursor.getInt(cursor.getColumnIndex(COL_IS_TRAINING)) != 0);
                        m.setCreatedAt(cursor.getString(cursor.getColumnIndex(COL_CREATED_TIME)));
                        m.setUpdatedAt(cursor.getString(cursor.getColumnIndex(COL_UPDATED_TIME)));
                        sm_ERecordTable.put(id, m);
                        cursor.moveToNext();
                        i++;
                        // report progress every ten records
                        if(i > 10 && i % 10 == 0) {
                            // Because 10 itself fails i > 10, the first report is 20; with 25 rows
                            // only onSyncing(20) is sent.
                            if (m_onSyncTableListener != null) m_onSyncTableListener.onSyncing(i);
                        }
                    }

                } catch (SQLException e) {
                    // Only SQLException is caught; the finally block still closes the cursor and
                    // signals the finish.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if(m_onSyncTableListener != null)
                    {
                        // Cleared after finishing, so a listener serves one reload and must be set
                        // again for the next.
                        m_onSyncTableListener.onSyncFinish();
                        m_onSyncTableListener = null;

                    }
                }
            }
        });
        m_thread.start();
    }

    // ========================object-translator====================================================
    private ContentValues toCv(ERecordData m) {
        ContentValues cv = new ContentValues();
        cv.put(COL_ID, m.getId());
        cv.put(COL_UUID, m.getUuid());
        cv.put(COL_JSCALE_ID, m.getJScaleId());
        cv.put(COL_ERECIPE_ID, m.getERecipeId());
        cv.put(COL_RECORD_TIME, m.getRecordTime());
        // The score int is widened to long for the integer column.
        cv.put(COL_SCORE, (long) m.getScore());
        cv.put(COL_RECORD_DATA, m.getRecordDataListToJson());
        cv.put(COL_DOSE, m.getDose());
        cv.put(COL_ETIME, m.getETime());
        cv.put(COL_OUTPUT, m.getOutput());
        cv.put(COL_PASS, m.getPassInt());
        // A null recipe error is stored as an empty string, so after a reload it comes back as ""
        // rather than null.
        if (m.getRecipeError() == null) {
            cv.put(COL_RECIPE_ERROR, "");
        } else {
            cv.put(COL_RECIPE_ERROR, m.getRecipeError());
        }
        cv.put(COL_IS_TRAINING, m.getIsTrainingInt());
        cv.put(COL_CREATED_TIME, m.getCreatedAt());
        cv.put(COL_UPDATED_TIME, m.getUpdatedAt());
        return cv;
    }

}
