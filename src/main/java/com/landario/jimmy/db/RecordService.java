/*
 * Keeps local records and cloud records in step through an Android service. Once a bound client
 * calls register(), a timer first runs after 3 seconds and then every 3 seconds. On each tick it
 * requests one page of T single-mode, T random-mode and E-mode records from LIST_JRECORDS_OF_USER,
 * uploads the first dirty local record through CREATE_J_RECORD, and inserts up to 10 queued cloud
 * records into the local database. Downloaded records go to JRecordTModelManager or EModeManager,
 * and those not already in the database go to the static queue sm_syncToDBList, which the insert
 * step drains under the class lock. Each paging stream has its own waiting flag, saved last-record
 * date and growing limit, and it stops after a page of fewer than 100 records. T-mode paging is
 * switched back on by register(), E-mode paging only by startToRequestEModeFromCloud(), and
 * release() cancels the timer.
 */
package com.landario.jimmy.db;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.landario.jimmy.db.sql.JRecordDBA;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.JRecordTModelManager;
import com.landario.jimmy.manager.LocationTrackerManager;
import com.landario.jimmy.manager.net.NetworkManager;
import com.landario.jimmy.model.record.ModelJRecipe;
import com.landario.jimmy.model.record.ModelJRecord;
import com.landario.jimmy.view.mode_e.EModeManager;
import com.landario.jimmy.view.mode_t.record.TModeRulesRecordFragment_1;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.LogUtil;
import com.library.android_common.util.StrUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * Paging state for each stream lives in instance fields, but the download queue, the E-mode start
 * flag and the E-mode date are static, so code without a reference to the service can feed them
 * through the static methods below.
 */
public class RecordService extends Service {
    // The max record count to load.
    // The record count will be add 100 when the record time is the same day.
    private final int DEFAULT_REQUEST_LIMIT_SIZE = 100;

    // Query record tag for tscale single mode
    private final String TAG_TMODE_SINGLE       = "[ T_SINGLE_MODE ]";
    // Query record tag for tscale random mode
    private final String TAG_TMODE_RANDOM       = "[ T_RANDOM_MODE ]";
    // Query record tag for jscale
    private final String TAG_EMODE = "[ E_MODE ]";

    // Query record log tag for E mode
    private final String ACTION_QUERY_RECORD_FROM_CLOUD = " [ ACTION_SYNC_QUERY_RECORD ]  ";

    // Try to sync dirty record to cloud
    private final String ACTION_SYNC_TO_CLOUD   = " [ ACTION_SYNC_TO_CLOUD ]  ";

    // Try to insert records from cloud into the local database
    private final String ACTION_SYNC_TO_DB = " [ ACTION_SYNC_TO_DB ]  " ;

    // Query record from cloud time period.
    private final long PERIOD_TIME = S.SEC_3.milliSec();
    // Delay time for start query record from cloud in ms;
    private final long  DELAY_TIME = S.SEC_3.milliSec();


    // Keep records from cloud, then add them to group to sync to local database.
    private static Lst<ModelJRecord> sm_syncToDBList = Lst.of();

    // These are property about E mode //
    private static String sm_emodeLastRecordTimes = "";
    // Set this property to true, then start to query record from cloud, and it will set to false,
    // when records size is less than DEFAULT_REQUEST_LIMIT_SIZE for stop to query record from cloud.
    private static boolean sm_startRequestEMode = false;


    private static Lst<ModelJRecipe> recipeSyncToDbList = Lst.of();


    /**
     * Created lazily in register() and set back to null in release(), because a cancelled
     * java.util.Timer or TimerTask cannot be scheduled again.
     */
    private Timer               m_timer = null;
    private TimerTask           m_timerTask = null;
    /**
     * Set by register() and cleared by release(); the timer task does not read this field but uses
     * the context captured from register()'s parameter.
     */
    private Context             m_ctx = null;
    /**
     * Guards register() and release() so a repeated call only logs an error instead of scheduling
     * the task twice or cancelling nothing.
     */
    private boolean             m_bIsTimerStart = false;

    /**
     * One binder for the life of the service, handed to every client in onBind().
     */
    private RecordBinder            m_binder = new RecordBinder();

    private Lst<ModelJRecord>       m_dirtyModelSize = Lst.of();


    // T mode available properties
    // Save the record time from cloud
    private String          m_lastRecordTimesTSMode = "";
    /**
     * Each saved date holds the dash-formatted day of the last record on the previous page and is
     * sent as record_time on the next request; an empty string means the request goes out without
     * a record_time.
     */
    private String         m_lastRecordTimesTRMode = "";

    // Requests are async, so we need to save a variable for check status is waiting query.
    // For E Mode
    private boolean         m_isWaitingEModeListRecord = false;
    /**
     * Each waiting flag is set just before its request and cleared on every callback path, so a
     * tick skips that stream while its earlier request has not answered.
     */
    private boolean         m_isWaitingEModeDirtyRecord = false;
    // For T Mode
    private boolean         m_isWaitingTRModeRecord = false;
    private boolean         m_isWaitingTSModeRecord = false;


    // Whether to keep querying records
    // For t Mode
    private boolean         m_startToSyncTSRecord= true;
    /**
     * Once false, the stream makes no more requests until register() sets it back to true.
     */
    private boolean         m_startToSyncTRRecord = true;

    // Count for choose to get request limit size
    private int                 m_requestSizeEMode = DEFAULT_REQUEST_LIMIT_SIZE;
    /**
     * Each limit starts at 100 and grows by 100 while consecutive pages end on the same day, for
     * example 100, 200, 300; it returns to 100 once a page ends on another day or paging stops.
     */
    private int                 m_requestSizeTSMode = DEFAULT_REQUEST_LIMIT_SIZE;
    private int                 m_requestSizeTRMode = DEFAULT_REQUEST_LIMIT_SIZE;

    // Save last record id
    private long                   m_lastRecordId = 0;


    /**
     * Must be called before any syncing happens. The resets of the T-mode flags come before the
     * already-started check, so a second call while the timer runs still restarts T-mode paging
     * without scheduling anything new.
     */
    public void register(final Context ctx) {
        m_ctx = ctx;
        // Each resume of the home screen turns ended T mode paging back on. It starts again from
        // the newest, so records made elsewhere since, or those of another account, come down too.
        m_startToSyncTSRecord = m_startToSyncTRRecord = true;
        if (m_bIsTimerStart) {
            OrangeLogger.errorApi("RecordService", "Timer is already start." );
            return;
        }

        // After release() both objects are null, so a later register() builds a fresh timer and a
        // fresh task that captures the new context.
        if (m_timer == null) {
            m_timer = new Timer();
        }

        if (m_timerTask == null) {
            // The steps run in this order on the timer thread. The three download steps only send
            // requests, and their records reach sm_syncToDBList from the callbacks, so they are
            // inserted by syncCloudRecordToDB on a later tick rather than in the same run.
            m_timerTask = new TimerTask() {
                @Override
                public void run() {
                    syncTModeSingleRecord();
                    syncTModeRandomRecord();
                    syncEModeRecord();
                    syncDirtyModelToCloud(ctx);
                    syncCloudRecordToDB(ctx);
                }
            };
        }
        // Fixed-delay scheduling: the first run comes after DELAY_TIME, and each later run comes
        // PERIOD_TIME after the previous run started, shifted by any lateness of that run.
        m_timer.schedule(m_timerTask, DELAY_TIME, PERIOD_TIME);
        m_bIsTimerStart = true;

        OrangeLogger.verboseApi("RecordService", "RecordService Launching ..." );
    }


    public void release() {
        // The context is dropped even when the timer is already stopped. Saved dates, limits and
        // waiting flags are left as they are, so a later register() carries on from them, apart
        // from the T-mode start flags it resets.
        m_ctx = null;
        if (!m_bIsTimerStart) {
            OrangeLogger.errorApi("RecordService", "Timer is already stop." );
            return;
        }
        if (m_timer != null) {
            // Both the timer and the task are cancelled and then nulled, since neither can be
            // reused after cancel().
            m_timer.cancel();
        }

        if (m_timerTask != null) {
            m_timerTask.cancel();
        }

        m_timer = null;
        m_timerTask = null;

        m_bIsTimerStart = false;

        OrangeLogger.verboseApi("RecordService", "Stop sync to cloud" );
    }


    /**
     * Locks on RecordService.class, the same lock syncCloudRecordToDB holds while it drains and
     * reassigns the queue, so an add cannot land on a list that is about to be replaced.
     */
    public static synchronized void addSyncToDBRecord(ModelJRecord model) {
        sm_syncToDBList.add(model);
    }

    public static synchronized void addAllSyncToDBRecords(Lst<ModelJRecord> list) {
        sm_syncToDBList.addAll(list);
    }


    public static void addAllSyncToDbRecipeList(Lst<ModelJRecipe> list) {
        recipeSyncToDbList.addAll(list);
    }


    /**
     * Turns on E-mode paging starting from the given date. The next tick sends the first request
     * with that record_time, or with none if the date is empty, and the E-mode limit keeps
     * whatever value it had.
     */
    public static void startToRequestEModeFromCloud(String lastRecordDate) {
        sm_emodeLastRecordTimes = lastRecordDate;
        OrangeLogger.verboseApi("RecordService", "[ lastRecordDate ], first = " + sm_emodeLastRecordTimes);
        sm_startRequestEMode = true;
    }



    /**
     * Pages T single-mode records down one request per tick. The guards run in a fixed order
     * (offline, logged out, still waiting, finished), and each returns without touching the saved
     * date or the limit.
     */
    private void syncTModeSingleRecord() {
        // Check network status
        if (NetworkManager.isOffLine()) {
            OrangeLogger.verboseApi("RecordService", TAG_TMODE_SINGLE + StrUtil.bracketsOf(" OFFLINE ") + " syncTModeSingleRecord(), Stop to sync.");
            return;
        }
        // Check login status if it is false, then stop to request
        if (!AccountManager.isLogin()) {
            OrangeLogger.verboseApi("RecordService", TAG_TMODE_SINGLE + "syncTModeSingleRecord(), is log out, stop to query.");
            return;
        }
        OrangeLogger.verboseApi("RecordService", TAG_TMODE_SINGLE + "syncTModeSingleRecord(), Start to request records from cloud, T Mode Manager size = " + JRecordTModelManager.size());
        if (m_isWaitingTSModeRecord) {
            OrangeLogger.verboseApi("RecordService", TAG_TMODE_SINGLE + "syncTModeSingleRecord(), is waiting response, stop to query.");
            return;
        }
        if (!m_startToSyncTSRecord) {
            OrangeLogger.verboseApi("RecordService", TAG_TMODE_SINGLE + "syncTModeSingleRecord(), Action done stop to request to cloud.");
            return;
        }
        m_isWaitingTSModeRecord = true;
        // Get jrecord of t mode
        OrangeLogger.verboseApi("LIST_JRECORDS_OF_USER");
        // The record_time sent here is the day saved from the previous page, so each request
        // continues from where the last one ended, and the first request after a reset carries no
        // date.
        HttpDef.LIST_JRECORDS_OF_USER.init()
            .post()
            .timeout(S.SEC_15)
            .addParam("token", AccountManager.getAccountModel().getToken())
            .addParam("mode", ModelJRecord.JScaleMode.TS_MODE.strId())
            .addParam("limit", "" + m_requestSizeTSMode)
            .addParamIf(!m_lastRecordTimesTSMode.isEmpty(), "record_time" , m_lastRecordTimesTSMode)
            .logParams(TAG_TMODE_SINGLE)
            .request((response, jsObj)-> {
                // On an empty response or a missing result, only the waiting flag is cleared, so
                // the next tick repeats the same request with the same date and limit.
                if (response == null || response.isEmpty()) {
                    OrangeLogger.verboseApi("RecordService", TAG_TMODE_SINGLE + " response is null or empty");
                    m_isWaitingTSModeRecord = false;
                    return;
                }
                OrangeLogger.verboseApi("RecordService", "LIST_JRECORDS_OF_USER single. response = " + response);
                JSONArray resultArray = Opt.ofJson(jsObj, "result").toJsonArray().getNullable();
                if (resultArray == null) {
                    OrangeLogger.verboseApi("RecordService", TAG_TMODE_SINGLE + " there is no result.");
                    m_isWaitingTSModeRecord = false;
                    return;
                }
                OrangeLogger.verboseApi("RecordService", TAG_TMODE_SINGLE + " Response Size = " + resultArray.length());
                // Parse response get record list
                Lst<ModelJRecord> records = ModelJRecord.decodeJSONs(resultArray).backReSize(DEFAULT_REQUEST_LIMIT_SIZE);
                // Check record is continual
                ModelJRecord m = records.optGet(records.size() - 1).getNullable();
                long lastRecordId = m == null ? 0 : m.getId();
                // The manager-level duplicate check is skipped while the manager holds nothing.
                if (JRecordTModelManager.size() != 0) {
                    // Check a record is already add to manager
                    records = JRecordTModelManager.removeDuplicated(records);
                }
                // Check save lastRecordTimes is continue to query
                if (m == null || !m.getRecord_time().ymd().toDashString().equals(m_lastRecordTimesTSMode)) {
                    // Example: if the saved day is D and this page again ends on day D, the limit
                    // goes from 100 to 200 for the next request. If the page ends on another day,
                    // or is empty, the limit goes back to 100.
                    m_requestSizeTSMode = DEFAULT_REQUEST_LIMIT_SIZE;
                } else {
                    m_requestSizeTSMode += DEFAULT_REQUEST_LIMIT_SIZE;
                }
                if (m != null) {
                    // An empty page leaves the saved date as it was, but then records.size() is 0,
                    // so paging stops below anyway.
                    m_lastRecordTimesTSMode = m.getRecord_time().ymd().toDashString();
                }
                OrangeLogger.verboseApi("RecordService", TAG_TMODE_SINGLE + " before add to manager = " + records.size());
                // Add to manager
                JRecordTModelManager.addAllModels(records);
                OrangeLogger.verboseApi("RecordService", HttpDef.LIST_JRECORDS_OF_USER.getTag() + TAG_TMODE_SINGLE + " JRecord Manage Size = " + JRecordTModelManager.size());
                // Add to manager group
                Lst<ModelJRecord> tempList = JRecordDBA.removeDuplicatedFromDB(records);
                addAllSyncToDBRecords(tempList);

                m_isWaitingTSModeRecord = false;
                // Tested after duplicate removal, so a full page that was all known records also
                // ends single-mode syncing until register() runs again.
                if (records.size() < DEFAULT_REQUEST_LIMIT_SIZE) {
                    OrangeLogger.verboseApi("RecordService", HttpDef.LIST_JRECORDS_OF_USER.getTag() + TAG_TMODE_SINGLE + "[ lastRecordDate ], Record id = " + lastRecordId + ", Last record id = " + m_lastRecordId + " Stop to request ");
                    m_lastRecordTimesTSMode = "";
                    m_startToSyncTSRecord = false;
                    m_requestSizeTSMode = DEFAULT_REQUEST_LIMIT_SIZE;
                }

            });
    }



    /**
     * Same flow as syncTModeSingleRecord, but with TR_MODE and the TR fields, so random-mode
     * paging keeps its own date, limit and flags and stops on its own.
     */
    private void syncTModeRandomRecord() {
        // Check network status
        if (NetworkManager.isOffLine()) {
            OrangeLogger.verboseApi("RecordService", TAG_TMODE_RANDOM + StrUtil.bracketsOf(" OFFLINE ") + " syncTModeRandomRecord(), Stop to sync.");
            return;
        }
        // Check login status if it is false, then stop to request
        if (!AccountManager.isLogin()) {
            OrangeLogger.verboseApi("RecordService", TAG_TMODE_RANDOM + "syncTModeRandomRecord(), is log out, stop to query.");
            return;
        }
        OrangeLogger.verboseApi("RecordService", TAG_TMODE_RANDOM + "syncTModeRandomRecord(), Start to request records from cloud, T Mode Manager size = " + JRecordTModelManager.size());
        if (m_isWaitingTRModeRecord) {
            OrangeLogger.verboseApi("RecordService", TAG_TMODE_RANDOM + "syncTModeRandomRecord(), is waiting response, stop to query.");
            return;
        }
        if (!m_startToSyncTRRecord) {
            OrangeLogger.verboseApi("RecordService", TAG_TMODE_RANDOM + "syncTModeRandomRecord(), Action done stop to request to cloud.");
            return;
        }
        m_isWaitingTRModeRecord = true;
        OrangeLogger.verboseApi("LIST_JRECORDS_OF_USER");
        HttpDef.LIST_JRECORDS_OF_USER.init()
            .post()
            .timeout(S.SEC_15)
            .addParam("token", AccountManager.getAccountModel().getToken())
            .addParam("mode", ModelJRecord.JScaleMode.TR_MODE.strId())
            .addParam("limit", "" + m_requestSizeTRMode)
            .addParamIf(!m_lastRecordTimesTRMode.isEmpty(), "record_time" , m_lastRecordTimesTRMode)
            .logParams(TAG_TMODE_RANDOM)
            .request((response, jsObj) -> {
                // As in single mode, a failed response leaves the date, the limit and the start
                // flag unchanged, so the same request is retried on the next tick.
                if (response == null || response.isEmpty()) {
                    LogUtil.e(RecordService.class,TAG_TMODE_RANDOM + " response is null or empty");
                    m_isWaitingTRModeRecord = false;
                    return;
                }
                OrangeLogger.verboseApi("RecordService", TAG_TMODE_RANDOM + " response = " + response);
                JSONArray resultArray = Opt.ofJson(jsObj, "result").toJsonArray().getNullable();
                if (resultArray == null) {
                    LogUtil.e(RecordService.class, TAG_TMODE_RANDOM + " there is no result.");
                    m_isWaitingTRModeRecord = false;
                    return;
                }
                OrangeLogger.verboseApi("RecordService", TAG_TMODE_RANDOM + " Response Size = " + resultArray.length());
                // Parse response get record list
                Lst<ModelJRecord> records = ModelJRecord.decodeJSONs(resultArray).backReSize(DEFAULT_REQUEST_LIMIT_SIZE);
                ModelJRecord m = records.optGet(records.size() - 1).getNullable();
                long lastRecordId = m == null ? 0 : m.getId();
                if (JRecordTModelManager.size() != 0) {
                    // Check a record is already add to manager
                    records = JRecordTModelManager.removeDuplicated(records);
                }
                OrangeLogger.verboseApi("RecordService", TAG_TMODE_RANDOM + " After remove duplicated record size = " + records.size());
                // Check save lastRecordTimes is continue to query
                if (m == null || !m.getRecord_time().ymd().toDashString().equals(m_lastRecordTimesTRMode)) {
                    // Same rule as single mode: a page ending on the saved day adds 100 to the
                    // next limit, and any other page resets it to 100.
                    m_requestSizeTRMode = DEFAULT_REQUEST_LIMIT_SIZE;
                } else {
                    m_requestSizeTRMode += DEFAULT_REQUEST_LIMIT_SIZE;
                }
                if (m != null) {
                    m_lastRecordTimesTRMode = m.getRecord_time().ymd().toDashString();
                }
                OrangeLogger.verboseApi("RecordService", TAG_TMODE_RANDOM + " before add to manager = " + records.size());
                // Add to manager
                JRecordTModelManager.addAllModels(records);
                OrangeLogger.verboseApi("RecordService", HttpDef.LIST_JRECORDS_OF_USER.getTag() + TAG_TMODE_RANDOM + " JRecord Manage Size = " + JRecordTModelManager.size());
                // Add to manager group
                Lst<ModelJRecord> tempList = JRecordDBA.removeDuplicatedFromDB(records);
                addAllSyncToDBRecords(tempList);

                m_isWaitingTRModeRecord = false;
                // Tested after both duplicate checks, so a page whose records were all already
                // known also ends random-mode paging.
                if (records.size() < DEFAULT_REQUEST_LIMIT_SIZE) {
                    OrangeLogger.verboseApi("RecordService", HttpDef.LIST_JRECORDS_OF_USER.getTag() + TAG_TMODE_RANDOM + "[ lastRecordDate ], Record id = " + lastRecordId + " Stop to request ");

                    // As in single mode, the saved date is reset here, so when syncing is turned
                    // back on the random-mode query starts again without a record_time.
                    m_lastRecordTimesTRMode = "";
                    m_startToSyncTRRecord = false;
                    m_requestSizeTRMode = DEFAULT_REQUEST_LIMIT_SIZE;
                }
            });
    }



    /**
     * Pages E-mode records down. Unlike T mode, it is switched on by the static flag set in
     * startToRequestEModeFromCloud(), sends no logParams, and puts the page into EModeManager
     * without the manager-level duplicate check.
     */
    private void syncEModeRecord() {
        // Check network status
        if (NetworkManager.isOffLine()) {
            OrangeLogger.verboseApi("RecordService", ACTION_QUERY_RECORD_FROM_CLOUD + StrUtil.bracketsOf(" OFFLINE ") + " syncEModeRecord(), Stop to sync.");
            return;
        }
        // Check login status if it is false, then stop to request
        if (!AccountManager.isLogin()) {
            OrangeLogger.verboseApi("RecordService", ACTION_QUERY_RECORD_FROM_CLOUD + " is log out, stop to query.");
            return;
        }
        if (m_isWaitingEModeListRecord) {
            OrangeLogger.verboseApi("RecordService", ACTION_QUERY_RECORD_FROM_CLOUD + " is waiting response, stop to query.");
            return;
        }
        OrangeLogger.verboseApi("RecordService", ACTION_QUERY_RECORD_FROM_CLOUD + "[ lastRecordDate ], Start to query records, last record date = " + sm_emodeLastRecordTimes + ", query record limit = " + m_requestSizeEMode  );
        // The waiting check comes before this one, so a request still waiting for its answer keeps
        // the stream blocked even after the start flag has been turned off.
        if (!sm_startRequestEMode) {
            OrangeLogger.verboseApi("RecordService", ACTION_QUERY_RECORD_FROM_CLOUD + "Query times is 0, Stop to query.");
            return;
        }
        m_isWaitingEModeListRecord = true;
        HttpDef.LIST_JRECORDS_OF_USER.init()
            .post()
            .timeout(S.SEC_15)
            .addParam("token", AccountManager.getAccountModel().getToken())
            .addParam("mode", ModelJRecord.JScaleMode.E_MODE.strId())
            .addParam("limit", "" + m_requestSizeEMode)
            .addParamIf(!sm_emodeLastRecordTimes.isEmpty(), "record_time" , sm_emodeLastRecordTimes)
            .request((response, jsObj)-> {
                if (response == null || response.isEmpty()) {
                    LogUtil.e(RecordService.class, ACTION_QUERY_RECORD_FROM_CLOUD + " response is null or empty");
                    m_isWaitingEModeListRecord = false;
                    return;
                }
                OrangeLogger.verboseApi("RecordService", HttpDef.LIST_JRECORDS_OF_USER.getTag() + " [ Successful ], response = " + response);
                JSONArray resultArray = Opt.ofJson(jsObj, "result").toJsonArray().getNullable();
                if (LogUtil.Check.d(resultArray == null, TModeRulesRecordFragment_1.class, " getEModeJRecordsFromCloud(), JSONArray is null ")) {
                    m_isWaitingEModeListRecord = false;
                    return;
                }
                // Parse response get record list
                Lst<ModelJRecord>records = ModelJRecord.decodeJSONs(resultArray).backReSize(DEFAULT_REQUEST_LIMIT_SIZE);
                OrangeLogger.verboseApi("RecordService", HttpDef.LIST_JRECORDS_OF_USER.getTag() + ACTION_QUERY_RECORD_FROM_CLOUD + " Response Size = " + records.size());
                // Check record is continual
                ModelJRecord m = records.optGet(records.size() - 1).getNullable();
                long lastRecordId = m == null ? 0 : m.getId();
                OrangeLogger.verboseApi("RecordService", HttpDef.LIST_JRECORDS_OF_USER.getTag() + ACTION_QUERY_RECORD_FROM_CLOUD + "[ lastRecordDate ], Record id = " + lastRecordId + ", Last record id = " + m_lastRecordId);
                // A short page is the last one: its records are added to EModeManager and queued
                // for the database, then the query stops; the saved date does not move.
                if (records.size() < DEFAULT_REQUEST_LIMIT_SIZE) {
                    LogUtil.e(RecordService.class, HttpDef.LIST_JRECORDS_OF_USER.getTag() + ACTION_QUERY_RECORD_FROM_CLOUD + "[ lastRecordDate ], Record id = " + lastRecordId + ", Last record id = " + m_lastRecordId + " Stop to request ");
                    EModeManager.addModelJRecords(records);
                    addAllSyncToDBRecords(JRecordDBA.removeDuplicatedFromDB(records));
                    sm_startRequestEMode = false;
                    m_isWaitingEModeListRecord = false;
                    m_requestSizeEMode = DEFAULT_REQUEST_LIMIT_SIZE;
                    return;
                }
                // Check save lastRecordTimes is continue to query
                if (m != null && m.getRecord_time().ymd().toDashString().equals(sm_emodeLastRecordTimes)) {
                    m_requestSizeEMode += DEFAULT_REQUEST_LIMIT_SIZE;
                } else {
                    m_requestSizeEMode = DEFAULT_REQUEST_LIMIT_SIZE;
                }
                if (m != null) {
                    sm_emodeLastRecordTimes = m.getRecord_time().ymd().toDashString();
                }
                OrangeLogger.verboseApi("RecordService", "[ lastRecordDate ], m_lastRecordTimes = " + sm_emodeLastRecordTimes);

                if (m != null) {
                    // Updated only from full pages and used only in log lines.
                    m_lastRecordId = m.getId();
                }
                // Add records to the E mode manager
                EModeManager.addModelJRecords(records);
                // Add record to db if the record is not in DB
                Lst<ModelJRecord> tempList = JRecordDBA.removeDuplicatedFromDB(records);
                addAllSyncToDBRecords(tempList);
                m_isWaitingEModeListRecord= false;
            });
    }




    /**
     * Drains at most 10 queued records per tick; for example, 25 queued records are inserted as
     * 10, then 10, then 5 over three ticks. The empty check reads the size outside the lock, and a
     * record added just after it waits for the next tick.
     */
    private void syncCloudRecordToDB(Context ctx) {
        if (sm_syncToDBList.size() <= 0) {
            OrangeLogger.verboseApi("RecordService", ACTION_SYNC_TO_DB + "syncCloudRecordToDB(), Stop to insert to database , record size = 0");
            return;
        }
        OrangeLogger.verboseApi("RecordService", ACTION_SYNC_TO_DB + "syncCloudRecordToDB(), Start to insert to db, insert size = " + sm_syncToDBList.size());
        JRecordDBA dba = JRecordDBA.open(ctx);
        int insertSuccessSize = 0;
        // Held while the loop runs and the list is replaced, so an addSyncToDBRecord call made
        // during the drain blocks until the new list is in place and its record is not lost.
        synchronized (RecordService.class) {
            for (int i = 0; i < 10; i++) {
                // optGet gives null past the end. With 3 queued records, i = 0, 1 and 2 are
                // inserted, i = 3 breaks the loop, and removeFirst(3) drops exactly those three.
                ModelJRecord m = sm_syncToDBList.optGet(i).getNullable();
                // Counted after the null check, so removeFirst is asked only for the records
                // that were inserted.
                if (m == null) {
                    OrangeLogger.errorApi("RecordService", ACTION_SYNC_TO_DB + " syncCloudRecordToDB(), Stop to insert cause list size is less than 10, insert success size = " + insertSuccessSize);
                    break;
                }
                insertSuccessSize++;
                // The counter is raised before the insert and the insert's outcome is not checked,
                // so each record reached here is removed from the queue.
                dba.distinctInsert(m);
                OrangeLogger.verboseApi("RecordService", ACTION_SYNC_TO_DB + " syncCloudRecordToDB(), insert successful, " + (i + 1) + ". id = " + m.getId());
            }
            // Reassigns the shared static list after the loop, under the same lock the callers
            // that add records use.
            sm_syncToDBList = sm_syncToDBList.removeFirst(insertSuccessSize);
        }
    }



    /**
     * Uploads one dirty local record per tick, always the first one returned by getDirtyRecords. A
     * record stays dirty in the database until its callback deletes or replaces it, so a failed
     * upload is picked up again on the next tick.
     */
    private void syncDirtyModelToCloud(Context ctx) {
        if (NetworkManager.isOffLine()) {
            OrangeLogger.verboseApi("RecordService", ACTION_SYNC_TO_CLOUD + StrUtil.bracketsOf(" OFFLINE ") + " syncDirtyModelToCloud(), Stop to sync.");
            return;
        }
        // Only one upload can be pending at a time; the flag is cleared on every callback path
        // below.
        if (m_isWaitingEModeDirtyRecord) {
            OrangeLogger.verboseApi("RecordService", ACTION_SYNC_TO_CLOUD + "syncDirtyModelToCloud(), is waiting response !!");
            return;
        }
        final JRecordDBA dba = JRecordDBA.open(ctx);
        Lst<ModelJRecord> dirtyList = dba.getDirtyRecords();
        if (dirtyList.size() <= 0) {
            OrangeLogger.verboseApi("RecordService", ACTION_SYNC_TO_CLOUD + "syncDirtyModelToCloud(), There is no dirty records. size = 0");
            return;
        }
        OrangeLogger.verboseApi("RecordService", ACTION_SYNC_TO_CLOUD + "syncDirtyModelToCloud(), dirty model size = " + dirtyList.size());
        final ModelJRecord newModel = dirtyList.first();
        m_isWaitingEModeDirtyRecord = true;
        OrangeLogger.verboseApi("RecordService", ACTION_SYNC_TO_CLOUD + "syncDirtyModelToCloud(), Start to Sync to cloud");
        // The location is refreshed and then read right away, and the coordinates are sent along
        // with the record.
        LocationTrackerManager manager = LocationTrackerManager.getInstance();
        manager.updateLocation();
        double longitude = manager.getLongitude();
        double latitude = manager.getLatitude();
        HttpDef.CREATE_J_RECORD.init()
            .post()
            .timeout(S.SEC_15)
            .addParam("token", AccountManager.getAccountModel().getToken())
            .addParam("water", "" + newModel.getRecordData().getEModeWater())
            .addParam("jscale_id", "" + 0) // TODO need to add this parameter
            .addParam("jrecipe_id", "" + 0) // TODO need to add this parameter
            .addParam("score", "" + newModel.getScore())
            .addParam("mode", "" + newModel.getMode().id())
            .addParam("state", "" + newModel.getState().id())
            .addParam("is_standard", newModel.getStrStd())
            .addParam("record_time", newModel.getCreated_time().formatISO8601())
            .addParam("time1", "" + newModel.getTime1())
            .addParam("time2", "" + newModel.getTime2())
            .addParam("training_data", newModel.getTrainingData().datas())
            .addParam("record_data", newModel.getRecordData().datas())
            .addParam("longitude", "" + longitude)
            .addParam("latitude", "" + latitude)
            .request(new HttpDef.HttpDefResponse() {
                @Override
                public void response(String response, JSONObject jsObj) {
                    if (response == null || response.isEmpty()) {
                        OrangeLogger.errorApi("RecordService", ACTION_SYNC_TO_CLOUD + "syncDirtyModelToCloud(), response is null or empty.");
                        m_isWaitingEModeDirtyRecord = false;
                        return;
                    }
                    // When success is false the local row stays dirty and is retried, except for
                    // error code 422, where the row is deleted so it is not sent again.
                    if (!Opt.ofJson(jsObj, "success").parseToBoolean().get()) {
                        // An empty or non-numeric errcode is treated as an error other than 422.
                        int errorCode = 0;
                        try {
                            errorCode = Integer.parseInt( Opt.ofJson(jsObj, "errcode").getOrStrEmpty());
                        } catch (NumberFormatException e) {
                            // errorCode stays 0
                        }
                        if (errorCode == 422) {
                            dba.delete(newModel);
                        }
                        OrangeLogger.errorApi("RecordService", HttpDef.CREATE_J_RECORD.getTag() + ACTION_SYNC_TO_CLOUD + "syncDirtyModelToCloud(), Http Success = false \n Response = " + response );
                        m_isWaitingEModeDirtyRecord = false;
                        return;
                    }
                    OrangeLogger.verboseApi("RecordService", HttpDef.CREATE_J_RECORD.getTag() + ACTION_SYNC_TO_CLOUD + "syncDirtyModelToCloud(), response = " + response);
                    // On success, the dirty row is swapped for the server's returned version in
                    // the database and handed to EModeManager; the waiting flag is cleared only
                    // after that, so the next tick does not pick the same row again.
                    ModelJRecord syncModel = ModelJRecord.decodeJSON(Opt.ofJson(jsObj, "result").toJsonObj().get());
                    dba.delete(newModel);
                    dba.insert(syncModel);
                    // Update to emode manager
                    EModeManager.addModelJRecord(syncModel);
                    m_isWaitingEModeDirtyRecord = false;
                }
            });
    }


    /**
     *  ========================================================
     *  Override
     *  ========================================================
     * */
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder; the timer runs only after the client calls
        // getService().register(...).
        return m_binder;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only logs here; the timer is stopped only through release().
        OrangeLogger.debugLifecycle("RecordService", " Application destroy !!");
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        OrangeLogger.debugLifecycle("RecordService", " Application task removed !!");
        // When the user removes the app's task, the service stops itself, which leads to
        // onDestroy().
        RecordService.this.stopSelf();
    }






    /**
     * A non-static inner class, so getService() hands a bound client the enclosing service
     * instance, which it uses to call register() and release().
     */
    public class RecordBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }
}
