/*
 * Keeps an in-memory cache of E mode records, keyed by record id and shared by every instance
 * through static tables, and fills it from the local database and from a server list request. sync
 * runs both loads; each sets its own ready flag and calls checkIsListJRecordBothReady, which
 * reports to the stored listener only once both flags are set. createJRecord posts a new record to
 * the server when online and writes it to the database and cache in the response, or writes it
 * locally at once when offline. The static add, update and clear methods let other code change the
 * shared cache directly.
 */
package com.landario.jimmy.view.mode_e;

import com.landario.jimmy.db.RecordService;
import com.landario.jimmy.db.sql.JRecordDBA;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.LocationTrackerManager;
import com.landario.jimmy.manager.net.NetworkManager;
import com.landario.jimmy.model.record.ListJRecord;
import com.landario.jimmy.model.record.ModelJRecipe;
import com.landario.jimmy.model.record.ModelJRecord;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.component.date.ymd.YMD;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class EModeManager
{
    /**
     * Listener for one sync; it is cleared after onFinish, so each sync(callBack) call needs its
     * own listener.
     */
    public interface OnListJRecordSyncListener
    {
        void onFinish(Lst<ModelJRecord> JRecords);

        void onError();
    }

    public interface OnSetAsDailyStdListener
    {
        void onFinish(ModelJRecord newDailyStdJRecord);
    }

    private EModeActivity m_activity;

    /**
     * Ready flags for the two halves of a sync; both must be true before the listener is told, and
     * both are reset together once they are.
     */
    private boolean m_isListJRecordApiReady;
    private boolean m_isListJRecordDBReady;
    private OnListJRecordSyncListener m_listJRecordCallBack;

    /**
     * Static, so every EModeManager and the static helpers see the same records; a put with an
     * existing id replaces the older record.
     */
    private static Hashtable<Long, ModelJRecord> sm_jRecords;
    private static Hashtable<Long, ModelJRecipe> sm_jRecipes;

    static
    {
        sm_jRecords = new Hashtable<>();
        sm_jRecipes = new Hashtable<>();
    }

    public EModeManager(EModeActivity activity)
    {
        m_activity = activity;

        m_isListJRecordApiReady = false;
        m_isListJRecordDBReady = false;
        m_listJRecordCallBack = null;
    }

    public void createJRecord(ModelJRecord jRecord)
    {
        // Offline, the record goes straight to the database and cache; online, both writes wait
        // for the server response in syncApiCreateJRecord.
        if (NetworkManager.isOffLine())
        {
            JRecordDBA.open(m_activity).insert(jRecord);

            sm_jRecords.put(jRecord.getId(), jRecord);

            return;
        }

        syncApiCreateJRecord(jRecord);

        // Runs right after the request is issued, so the logged ids may not yet include the record
        // being created.
        println_records();
    }

    public void updateJRecord(ModelJRecord jRecord)
    {

    }

    public void deleteJRecord(ModelJRecord jRecord, JRecordDBA.OnDeleteRecordCallback callback)
    {
        // An empty cache ends the call before the database delete runs, so the callback is not
        // invoked.
        if (sm_jRecords.isEmpty())
            return;

        sm_jRecords.remove(jRecord.getId());

        final JRecordDBA dba = new JRecordDBA(m_activity);
        dba.delete(jRecord, callback);
    }

    public void createJRecipe(ModelJRecipe jRecipe)
    {

    }

    public void updateJRecipe(ModelJRecipe jRecipe)
    {

    }

    public void deleteJRecipe(ModelJRecipe jRecipe)
    {

    }

    public static void addModelJRecords(Lst<ModelJRecord> jRecords)
    {
        // Merges by id: any cached record with the same id is replaced.
        jRecords.toList().forEach(jRecord -> sm_jRecords.put(jRecord.getId(), jRecord));
    }

    public static void addModelJRecord(ModelJRecord jRecord)
    {
        sm_jRecords.put(jRecord.getId(), jRecord);
    }

    public static void updateModelJRecord(ModelJRecord jRecord)
    {
        sm_jRecords.put(jRecord.getId(), jRecord);
    }

    public void sync(OnListJRecordSyncListener callBack)
    {
        // Kept in a field because checkIsListJRecordBothReady may fire later, from the server
        // response.
        m_listJRecordCallBack = callBack;

        sync();
    }

    public void sync()
    {
        // The dialog is shown before either load starts; the load paths below close it.
        m_activity.showAutoDismissProgressDialog(S.Ptv.SEC_15);

        if (NetworkManager.isConnected())
        {
            syncOnline();
        }
        else
        {
            syncOffline();
        }
    }

    public ArrayList<ModelJRecord> getJRecords()
    {
        return Lst.of(sm_jRecords.values()).toList();
    }

    public ArrayList<ModelJRecipe> getJRecipes()
    {
        return Lst.of(sm_jRecipes.values()).toList();
    }

    /**
     * Matches by comparing the text form of each record's creation day with the given day, so
     * every cached record created on that calendar day is included.
     */
    public ListJRecord getByYMD(YMD ymd)
    {
        ListJRecord listJRecord = new ListJRecord();
        for (ModelJRecord jRecord: sm_jRecords.values())
        {
            if (jRecord.getCreated_time().ymd().toString().equals(ymd.toString()))
            {
                listJRecord.add(jRecord);
            }
        }

        return listJRecord;
    }

    public static void clear()
    {
        sm_jRecipes.clear();
        sm_jRecords.clear();
    }

    public void println_records()
    {
        int size = sm_jRecords.size();
        String message1 = " JRecord size = " + size;
        LogUtil.d(EModeManager.class, message1);

        // Logs each cached id with its position in the key enumeration.
        Lst.of(sm_jRecords.keys()).forEach((i, key) ->
        {
            String id = String.valueOf(key);
            String message2 = "i = " + i + " , id = " + id;
            LogUtil.d(EModeManager.class, message2);
        });

    }


    /*********************************************************************************************
     *
     * private void sync methods ...
     *
     */

    private void syncOffline()
    {
        // No server request runs offline, so the API half is marked ready up front and the
        // database load alone completes the sync.
        m_isListJRecordApiReady = true;

        syncDBListJRecord();

        m_activity.dismissProgressDialog();
    }

    private void syncOnline()
    {
        // The request is sent in the background, so the database load below runs without waiting
        // for it; whichever half finishes second triggers the report.
        syncApiListJRecord();

        syncDBListJRecord();
    }

    private void syncDBListJRecord()
    {
        final JRecordDBA dba = new JRecordDBA(m_activity);
        // Only records stored in E mode are loaded; each replaces any cached record with the same
        // id.
        dba.getTableByMode(ModelJRecord.JScaleMode.E_MODE).forEach((i, model_jRecord) ->
        {
            sm_jRecords.put(model_jRecord.getId(), model_jRecord);
        });

        m_isListJRecordDBReady = true;
        checkIsListJRecordBothReady();
    }

    private void checkIsListJRecordBothReady()
    {
        // Example: online, the database load sets its flag while the API flag is still false, so
        // the call returns here; the later response sets the API flag and the report goes out.
        if ( !(m_isListJRecordApiReady && m_isListJRecordDBReady) )
        {
            return;
        }

        // Flags are reset before any report, so the next sync starts with both halves pending even
        // if this one ends in an error.
        m_isListJRecordApiReady = false;
        m_isListJRecordDBReady = false;

        final String CONS_TAG = "checkIsListJRecordBothReady(), ";

        if (m_listJRecordCallBack == null)
        {
            LogUtil.e(EModeManager.class, " ListJRecordCallBack is null ");
            return;
        }

        if (m_activity == null)
        {
            LogUtil.e(EModeManager.class, " Activity is null ");

            m_listJRecordCallBack.onError();

            return;
        }

        // An empty cache after both loads is reported through onError, not as an empty onFinish.
        if (sm_jRecords.isEmpty())
        {
            LogUtil.e(EModeManager.class, CONS_TAG + "JRecord is empty. ");

            m_listJRecordCallBack.onError();

            return;
        }

        // onFinish is posted to the UI thread, while the error paths above call onError on the
        // current thread.
        m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_listJRecordCallBack.onFinish( Lst.of(sm_jRecords.values()) );

                // Cleared after delivery, so a later sync without a listener cannot reach this
                // one.
                m_listJRecordCallBack = null;
            }
        });
    }

    private void syncApiCreateJRecord(final ModelJRecord newJRecord)
    {
        final HttpDef httpDef = HttpDef.CREATE_J_RECORD;

        // jscale_id and jrecipe_id are always sent as "0"; location comes from the tracker at the
        // moment the request is built.
        httpDef.post()
                .requestInBackground()
                .responseOnMainThread(m_activity)
                .timeout(S.SEC_15)

                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("water", "" + newJRecord.getRecordData().getEModeWater())
                .addParam("jscale_id", "0")
                .addParam("jrecipe_id", "0")
                .addParam("is_standard", newJRecord.getStrStd())
                .addParam("score", "" + newJRecord.getScore())
                .addParam("mode", "" + newJRecord.getMode().id())
                .addParam("state", "" + newJRecord.getState().id())
                .addParam("record_time", newJRecord.getCreated_time().formatISO8601())
                .addParam("time1", "" + newJRecord.getTime1())
                .addParam("time2", "" + newJRecord.getTime2())
                .addParam("training_data", newJRecord.getTrainingData().datas())
                .addParam("record_data", newJRecord.getRecordData().datas())
                .addParam("longitude", "" + LocationTrackerManager.getInstance().getLongitude())
                .addParam("latitude", "" + LocationTrackerManager.getInstance().getLatitude())

                .request(new HttpDef.HttpDefResponse()
                {
                    @Override
                    public void response(String response, JSONObject jsObj)
                    {
                        // With no response body the record is kept locally as if offline, and the
                        // progress dialog is closed.
                        if (response == null || response.isEmpty())
                        {
                            LogUtil.e(EModeManager.class, httpDef.getTag() + " response == null or Empty");

                            JRecordDBA.open(m_activity).insert(newJRecord);

                            sm_jRecords.put(newJRecord.getId(), newJRecord);

                            m_activity.dismissProgressDialog();

                            return;
                        }

                        LogUtil.d(EModeManager.class, httpDef.getTag() + " response = " + response);

                        final Opt<Boolean> opt_jsObjSuccess = Opt.ofJson(jsObj, "success").parseToBoolean();
                        if (!opt_jsObjSuccess.get())
                        {
                            LogUtil.e(EModeExtractionFragment_3.class,httpDef.getTag() + " Http Success = false");
                            // A refused record is kept locally, as on an empty response.
                            JRecordDBA.open(m_activity).insert(newJRecord);
                            sm_jRecords.put(newJRecord.getId(), newJRecord);
                            return;
                        }

                        LogUtil.d(EModeManager.class, httpDef.getTag() + " response = " + response);

                        // On success the record decoded from the server result is stored, not the
                        // local newJRecord, so its cache key comes from that decoded record.
                        final Opt<JSONObject> opt_jsObjResult = Opt.ofJson(jsObj ,"result").toJsonObj();
                        ModelJRecord eModeJRecord = ModelJRecord.decodeJSON(opt_jsObjResult.get());

                        JRecordDBA.open(m_activity).insert(eModeJRecord);
                        sm_jRecords.put(eModeJRecord.getId(), eModeJRecord);
                    }
                });
    }

    private void syncApiListJRecord()
    {
        final HttpDef httpDef = HttpDef.LIST_JRECORDS_OF_USER;

        // Asks for at most 100 E mode records for the account token from AccountManager.
        httpDef.init()
                .post()
                .requestInBackground()
                .responseOnMainThread(m_activity)
                .timeout()

                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("mode", ModelJRecord.JScaleMode.E_MODE.strId())
                .addParam("limit", "100")

                .request((response, jsObj) ->
                {
                    // On an empty response the sync goes on with the local records alone.
                    if (response == null || response.isEmpty())
                    {
                        final String responseTag = httpDef.getTag();
                        LogUtil.e(EModeManager.class, responseTag + " response is null or empty ");
                        m_activity.dismissProgressDialog();
                        m_isListJRecordApiReady = true;
                        checkIsListJRecordBothReady();
                        return;
                    }

                    String tag = httpDef.getTag();
                    LogUtil.d(EModeManager.class, tag + " response = " + response);

                    // A null array is handled like an empty response: the API half is marked ready
                    // with no records added.
                    final JSONArray jsArrResultJRecords = Opt.ofJson(jsObj, "result").toJsonArray().getNullable();

                    if ( LogUtil.Check.e( jsArrResultJRecords == null, EModeManager.class, " getEModeJRecordsFromCloud(), JSONArray is null " ) )
                    {
                        m_activity.dismissProgressDialog();
                        m_isListJRecordApiReady = true;
                        checkIsListJRecordBothReady();
                        return;
                    }

                    // Starts from an empty array so the decoded records can be appended.
                    final Lst<ModelJRecord> decodedJRecords = Lst.of(new ModelJRecord[0]);
                    decodedJRecords.addAll(ModelJRecord.decodeJSONs(jsArrResultJRecords));

                    decodedJRecords.forEach((i, model_jRecord) -> sm_jRecords.put(model_jRecord.getId(), model_jRecord));

                    // Only when records arrived are they handed to RecordService for the database,
                    // and a further cloud request starts from the day of the last decoded record,
                    // as a dash-separated date.
                    if (decodedJRecords.isNotEmpty())
                    {
                        RecordService.addAllSyncToDBRecords(decodedJRecords);
                        RecordService.startToRequestEModeFromCloud( decodedJRecords.last().getRecord_time().ymd().toDashString() );
                    }

                    m_activity.dismissProgressDialog();

                    m_isListJRecordApiReady = true;
                    checkIsListJRecordBothReady();
                });

        m_activity.dismissProgressDialog(S.Ptv.SEC_5);
    }


}
