/*
 * Keeps the rows of j_record_table together with a static in-memory map of the same records keyed
 * by id, and every read method answers from that map rather than from SQLite. Opening creates the
 * table and, at most once per ten minutes across all instances, starts a background thread that
 * empties the map and refills it from every row, reporting progress to an OnSyncTableListener.
 * Writes go to the database first and then to the map, and update is a delete followed by an
 * insert. The map and the sync timestamp are shared by every instance, while the listener, delete
 * callback and retry counter belong to one instance.
 */
package com.landario.jimmy.db.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.comp.comp.TrainingData;
import com.landario.jimmy.model.record.ModelJRecord;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.YMDHMS;
import com.library.android_common.component.date.hms.Min;
import com.library.android_common.database.SQLTableCreator;
import com.library.android_common.util.LogUtil;
import com.library.android_common.util.ThreadUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JRecordDBA
{
    /**
     * Shared by all instances. It is emptied when a load starts and refilled row by row, so a
     * reader during a load can see part of the table.
     */
    public static ConcurrentHashMap<Long, ModelJRecord> sm_recordTable = new ConcurrentHashMap<>();
    private static SQLiteDatabase sm_db;
    public static final String TABLE_NAME = "j_record_table";
    public static final String COL_ID = "id";
    public static final String COL_UUID = "uuid";
    public static final String COL_JSCALE_ID = "jscale_id";
    public static final String COL_JRECIPE_ID = "jrecipe_id";
    public static final String COL_STANDARD = "standard";
    public static final String COL_WATER = "water";
    public static final String COL_TIME_1 = "time_1";
    public static final String COL_TIME_2 = "time_2";
    public static final String COL_SCORE = "score";
    public static final String COL_RECORD_TIME = "record_time";
    public static final String COL_CREATED_TIME = "created_time";
    public static final String COL_UPDATED_TIME = "updated_time";
    public static final String COL_MODE = "mode";
    public static final String COL_STATE = "state";
    public static final String COL_RECORD_DATA = "record_data";
    public static final String COL_TRAINING_DATA = "training_data";
    /**
     * Wall-clock milliseconds when the last load started, not when it finished. Zero means nothing
     * is loaded yet, so the next syncTable loads at once.
     */
    public static long sm_lastUpdatedTimeStamp = 0;
    private final int DEFAULT_QUERY_SIZE = 100;
    /**
     * An unstarted thread reports isAlive as false until the first load begins, and
     * setOnSyncingListener depends on that.
     */
    private Thread m_thread = new Thread();
    private OnSyncTableListener m_onSyncTableListener = null;
    private int m_retryDelete = 0;
    private OnDeleteRecordCallback m_onDeleteRecordCallback = null;

    /**
     * Takes the shared connection from JimmySQLHelper and runs the CREATE statement on every open.
     * The syncTable call returns before the load thread has finished.
     */
    public JRecordDBA(Context ctx) {
        JRecordDBA.sm_db = JimmySQLHelper.getDB(ctx);
        JRecordDBA.sm_db.execSQL(createTable());

        syncTable();
    }

    public static JRecordDBA open(Context ctx) {
        return new JRecordDBA(ctx);
    }

    /**
     * JimmySQLHelper also uses this statement to recreate the table. A new column must be added
     * here, in toCv and in the load loop.
     */
    public static String createTable() {
        return SQLTableCreator.of(TABLE_NAME)
                .addIntCol(COL_ID)
                .addTextCol(COL_UUID)
                .addIntCol(COL_JSCALE_ID)
                .addIntCol(COL_JRECIPE_ID)
                .addIntCol(COL_STANDARD)
                .addRealCol(COL_WATER)
                .addRealCol(COL_TIME_1)
                .addRealCol(COL_TIME_2)
                .addIntCol(COL_SCORE)
                .addTextCol(COL_RECORD_TIME)
                .addTextCol(COL_CREATED_TIME)
                .addTextCol(COL_UPDATED_TIME)
                .addIntCol(COL_MODE)
                .addIntCol(COL_STATE)
                .addTextCol(COL_RECORD_DATA)
                .addTextCol(COL_TRAINING_DATA)
                .getSQL();
    }

    /**
     * Duplicates are checked against the cache and, when the cache has no entry, against the
     * database, so an id is not inserted twice while syncRecordTable is still loading.
     */
    public boolean distinctInsert(ModelJRecord m) {
        if(sm_recordTable.containsKey(m.getId()) || existsInDB(m.getId())) {
            return false;
        }
        else {
            insert(m);
        }

        return true;
    }

    /**
     * Binds the id as a parameter and asks for at most one row. moveToFirst is true only when such
     * a row exists, and the cursor is closed on every path.
     */
    private boolean existsInDB(long id) {
        Cursor cursor = sm_db.rawQuery("SELECT 1 FROM " + TABLE_NAME + " WHERE " + COL_ID + " = ? LIMIT 1", new String[]{String.valueOf(id)});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * The cache holds the same object as m, so changes made to m later show through the cache
     * until the next load.
     */
    public void insert(ModelJRecord m) {
        ContentValues cv = toCv(m);
        JRecordDBA.sm_db.insert(TABLE_NAME, null, cv);
        sm_recordTable.put(m.getId(), m);
    }

    /**
     * For a record with no stored row, delete finds nothing and sleeps through three 100 ms
     * retries before the insert runs.
     */
    public void update(ModelJRecord m) {
        delete(m);
        insert(m);
    }

    /**
     * delete calls this callback and then clears it, so a later plain delete has no callback.
     */
    public void delete(ModelJRecord m, OnDeleteRecordCallback callback) {
        m_onDeleteRecordCallback = callback;
        delete(m);
    }

    public void delete(ModelJRecord m) {
        // delete returns the number of rows removed. On zero, the method sleeps 100 ms and calls
        // itself again, up to four attempts in all: failures raise the counter to 1, 2 and then 3,
        // and at 3 no further retry is made.
        if(sm_db.delete(TABLE_NAME, COL_ID + " = " + m.getId(), null) == 0) {
            if(m_retryDelete < 3) {
                ++m_retryDelete;
                LogUtil.e(JRecordDBA.class, "[Record Status] , JRecord dba delete fail , retry to delete times = " + m_retryDelete);
                ThreadUtil.sleep(100);
                delete(m);
            }
        }

        // These lines run whether or not a row was removed, so the cache entry goes and onFinish
        // fires even after every attempt fails. Each recursion level repeats them, but only the
        // innermost level sees the callback.
        m_retryDelete = 0;
        sm_recordTable.remove(m.getId());

        if(m_onDeleteRecordCallback != null) {
            m_onDeleteRecordCallback.onFinish();
            m_onDeleteRecordCallback = null;
        }
    }

    public void syncTable() {
        // The first call in the process, or the first after clearTable, loads at once. Later calls
        // load only when more than ten minutes have passed since the last load started, so opening
        // again inside that window reuses the map.
        if (sm_lastUpdatedTimeStamp == 0) {
            syncRecordTable();
            sm_lastUpdatedTimeStamp = System.currentTimeMillis();
        }
        else if (System.currentTimeMillis() - sm_lastUpdatedTimeStamp > Min.MIN_10.toMillis()) {
            syncRecordTable();
            sm_lastUpdatedTimeStamp = System.currentTimeMillis();
        }
    }

    /**
     * Zeroing the timestamp makes the next open load again, and that load finds the recreated
     * table empty.
     */
    public static void clearTable() {
        JimmySQLHelper.clearTable(TABLE_NAME);
        sm_recordTable.clear();
        sm_lastUpdatedTimeStamp = 0;
    }

    /**
     * Ids are checked against the cache only, so during a load this keeps records whose rows have
     * not been read yet.
     */
    public static Lst<ModelJRecord> removeDuplicatedFromDB(Lst<ModelJRecord> ms) {
        return ms.removeIf(ir -> sm_recordTable.containsKey(ir.getId()));
    }

    /**
     * Converts the modes to ids and keeps each cached record whose mode id is among them. With no
     * modes the result is empty, and the order follows the map's iteration.
     */
    public Lst<ModelJRecord> getTableByMode(ModelJRecord.JScaleMode ... modes) {
        Lst<ModelJRecord> matchedRecords = Lst.of();
        Lst<Integer> modeIdLst = Lst.of();

        for(ModelJRecord.JScaleMode mode : modes) {
            modeIdLst.add(mode.id());
        }

        for(Map.Entry<Long, ModelJRecord> entry : sm_recordTable.entrySet()) {
            ModelJRecord model = entry.getValue();
            matchedRecords.addIf(modeIdLst.contains(model.getMode().id()), model);
        }
        return matchedRecords;
    }

    /**
     * open() has already started the load, so one that has ended by now reports its end at once.
     */
    public synchronized void setOnSyncingListener(OnSyncTableListener onSyncTableListener) {
        // Uses the same lock as the end of the load, which replaces m_thread, so a listener is
        // either stored before the finish check or told at once. onStart reaches only a listener
        // that was set before the thread began.
        if (m_thread.isAlive()) {
            m_onSyncTableListener = onSyncTableListener;
        } else {
            onSyncTableListener.onSyncFinish();
        }
    }

    public Lst<ModelJRecord> getDirtyRecords() {
        Lst<ModelJRecord> dirtyRecordLst = Lst.of();
        for(Map.Entry<Long, ModelJRecord> entry : sm_recordTable.entrySet()) {
            ModelJRecord model = entry.getValue();
            if(model == null) continue;

            dirtyRecordLst.addIf(model.isDirtyModel(), model);
        }

        return dirtyRecordLst;
    }

    public Lst<ModelJRecord> getCleanRecords() {
        Lst<ModelJRecord> dirtyRecordLst = Lst.of();
        for(long id : sm_recordTable.keySet()) {
            ModelJRecord model = sm_recordTable.get(id);
            // A key removed by another thread between keySet and get reads as null here, so it is
            // skipped.
            if(model == null) continue;

            if(!model.isDirtyModel()) {
                dirtyRecordLst.add(model);
            }
        }
        return dirtyRecordLst;
    }

    /**
     * Never returns null. An unknown id yields a new, empty ModelJRecord.
     */
    public ModelJRecord getModelById(long id) {
        ModelJRecord model = sm_recordTable.get(id);

        if(model == null) {
            return new ModelJRecord();
        }

        return model;
    }

    public interface OnSyncTableListener {
        void onStart();
        void onSyncing(int index);
        void onSyncFinish();
    }

    public int recordSize() {
        return sm_recordTable.size();
    }

    public int getETypeSize() {
        return getModeSize(ModelJRecord.JScaleMode.E_MODE);
    }

    public int getTSTypeSize() {
        return getModeSize(ModelJRecord.JScaleMode.TS_MODE);
    }

    public int getTRTypeSize() {
        return getModeSize(ModelJRecord.JScaleMode.TR_MODE);
    }

    public int getModeSize(ModelJRecord.JScaleMode mode) {
        int size = 0;
        for(long id : sm_recordTable.keySet()) {
            ModelJRecord m = sm_recordTable.get(id);

            // A key removed between keySet and get reads as null, so it is skipped.
            if(m == null) continue;

            if(sm_recordTable.get(id).getMode() == mode) {
                ++size;
            }
        }

        return size;
    }

    /**
     * Records of any mode other than these three are counted only in the total.
     */
    public void println_d(String filter) {
        int totalSize = recordSize();
        LogUtil.d(JRecordDBA.class, filter + " Total = " + totalSize);
        int eTypeSize = getETypeSize();
        LogUtil.d(JRecordDBA.class, filter + " E Mode Size = " + eTypeSize);
        int tsTypeSize = getTSTypeSize();
        LogUtil.d(JRecordDBA.class, filter + " T Single Mode Size = " + tsTypeSize);
        int trTypeSize = getTRTypeSize();
        LogUtil.d(JRecordDBA.class, filter + " T Random Mode Size = " + trTypeSize);
        LogUtil.d(JRecordDBA.class, filter + "------------------------------------------------------------------------------------\n");
    }

    public void println_byMode_d(ModelJRecord.JScaleMode mode, String filter) {
        getTableByMode(mode).forEach((i, modelJRecord) -> {
            modelJRecord.println(filter);
        });
    }

    private void syncRecordTable() {
        m_thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if(m_onSyncTableListener != null) {
                    m_onSyncTableListener.onStart();
                }

                // Clearing before the query keeps rows deleted from SQLite out of the cache.
                // Readers see an empty or partial map until the loop ends.
                sm_recordTable.clear();
                final String QUERY_ALL = "SELECT * FROM " + TABLE_NAME;
                Cursor cursor = null;

                try {
                    cursor = sm_db.rawQuery(QUERY_ALL, null);
                    cursor.moveToFirst();

                    int count = 0;
                    // i and the cursor advance together, so exactly getCount rows are read. An
                    // empty table skips the loop.
                    for (int i = 0; i < cursor.getCount(); ++i, cursor.moveToNext()) {
                        ModelJRecord model = new ModelJRecord();
                        long id = cursor.getLong(cursor.getColumnIndex(COL_ID));
                        model.setId(id);
                        model.setUuid(cursor.getString(cursor.getColumnIndex(COL_UUID)));
                        model.setJrecipe_id(cursor.getLong(cursor.getColumnIndex(COL_JRECIPE_ID)));
                        model.setJscale_id(cursor.getLong(cursor.getColumnIndex(COL_JSCALE_ID)));
                        // toCv stores the Boolean as an integer, and any non-zero value reads back
                        // as true.
                        model.setStandard(cursor.getInt(cursor.getColumnIndex(COL_STANDARD)) != 0);
                        model.setWater(cursor.getDouble(cursor.getColumnIndex(COL_WATER)));
                        model.setTime1(cursor.getDouble(cursor.getColumnIndex(COL_TIME_1)));
                        model.setTime2(cursor.getDouble(cursor.getColumnIndex(COL_TIME_2)));
                        model.setScore(cursor.getInt(cursor.getColumnIndex(COL_SCORE)));
                        model.setRecord_time(YMDHMS.parseByISO8601(cursor.getString(cursor.getColumnIndex(COL_RECORD_TIME))));
                        model.setCreated_time(YMDHMS.parseByISO8601(cursor.getString(cursor.getColumnIndex(COL_CREATED_TIME))));
                        model.setUpdated_time(YMDHMS.parseByISO8601(cursor.getString(cursor.getColumnIndex(COL_UPDATED_TIME))));
                        model.setMode(ModelJRecord.getMode(cursor.getInt(cursor.getColumnIndex(COL_MODE))));
                        model.setState(ModelJRecord.getState(cursor.getInt(cursor.getColumnIndex(COL_STATE))));
                        model.setRecordData(RecordData.parse(cursor.getString(cursor.getColumnIndex(COL_RECORD_DATA))));
                        model.setTrainingData(TrainingData.parse(cursor.getString(cursor.getColumnIndex(COL_TRAINING_DATA))));

                        sm_recordTable.put(id, model);

                        // report progress every 10 loaded rows
                        ++count;
                        // Because of count > 10, the first report is onSyncing(20). With 25 rows
                        // only 20 is reported, and 19 rows or fewer produce no report.
                        if (count > 10 && count % 10 == 0) {
                            if (m_onSyncTableListener != null) {
                                m_onSyncTableListener.onSyncing(count);
                            }
                        }
                    }

                } catch (SQLException e) {
                    // Only SQLException is caught here, and the finally block still closes the
                    // cursor and reports the finish.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }

                    // The finish call and the thread reset happen under one lock. The listener is
                    // then cleared so it is told only once.
                    synchronized (JRecordDBA.this) {
                        if(m_onSyncTableListener != null) {
                            m_onSyncTableListener.onSyncFinish();
                            m_onSyncTableListener = null;
                        }
                        // An unstarted thread, as before the first load: a listener set from now on
                        // is told at once.
                        m_thread = new Thread();
                    }
                }
            }
        });

        m_thread.start();
    }

    /**
     * Does the reverse of the load loop: times become ISO 8601 text, and mode and state become
     * their ids. The three times, mode, state and both data objects must be non-null, or the
     * method calls here throw.
     */
    private ContentValues toCv(ModelJRecord m) {
        ContentValues cv = new ContentValues();
        cv.put(COL_ID, m.getId());
        cv.put(COL_UUID, m.getUuid());
        cv.put(COL_JSCALE_ID, m.getJscale_id());
        cv.put(COL_JRECIPE_ID, m.getJrecipe_id());
        cv.put(COL_STANDARD, m.isStandard());
        cv.put(COL_WATER, m.getWater());
        cv.put(COL_TIME_1, m.getTime1());
        cv.put(COL_TIME_2, m.getTime2());
        cv.put(COL_SCORE, m.getScore());
        cv.put(COL_RECORD_TIME, m.getRecord_time().formatISO8601());
        cv.put(COL_CREATED_TIME, m.getCreated_time().formatISO8601());
        cv.put(COL_UPDATED_TIME, m.getUpdated_time().formatISO8601());
        cv.put(COL_MODE, m.getMode().id());
        cv.put(COL_STATE, m.getState().id());
        cv.put(COL_RECORD_DATA, m.getRecordData().datas());
        cv.put(COL_TRAINING_DATA, m.getTrainingData().datas());

        return cv;
    }

    public interface OnDeleteRecordCallback {
        void onFinish();
        void onError();
    }
}
