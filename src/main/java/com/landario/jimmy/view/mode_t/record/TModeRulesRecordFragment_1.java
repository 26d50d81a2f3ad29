/*
 * Shows the signed-in user's T-mode training records as a ranked list, and opens one record as a
 * chart with its stars and score. Records come from the JRecordTModelManager cache, from the local
 * JRecordDBA table when offline, or from the server when a mode is picked in the switch dialog.
 * Every path stores the chosen list in m_records, sorts it, and then calls updateUIByCurrentMode,
 * which also writes the mode code back to TModeActivity. The list adapter reads m_records
 * directly, so any reassignment of it must be followed by notifyDataSetChanged. A tap opens the
 * chart, and a long press deletes the record through the server.
 */
package com.landario.jimmy.view.mode_t.record;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.comp.comp.TrainingData;
import com.landario.jimmy.comp.view.dialog.IOSAlertDialog;
import com.landario.jimmy.comp.view.dialog.IOSItemDialog;
import com.landario.jimmy.comp.view.layout.RatingBarView;
import com.landario.jimmy.db.sql.JRecordDBA;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.JRecordTModelManager;
import com.landario.jimmy.manager.net.NetworkManager;
import com.landario.jimmy.model.record.ModelJRecord;
import com.landario.jimmy.view.mode_t.TModeActivity;
import com.library.android_common.component.TimeCounter;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.LogUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TModeRulesRecordFragment_1 extends BLEJimmyFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener
{

    //==============================================================================================
    //      V i e w s
    //==============================================================================================

    private LinearLayout            m_llvBack,
                                    m_llvBlank,
                                    m_llvModeBtn,
                                    m_llvlist,
                                    m_llvChartViewArea,
            m_llvRecordArea;

    private TextView                m_tvTitle,
                                    m_tvBlankTxt,
                                    m_tvUserName,
                                    m_tvModeTxt,
            m_tvScoreTxt;

    private ImageView               m_imgSticker,
                                    m_imgBlank;

    /**
     * Chart view that setResultChartData fills with two data sets: the recorded samples as a
     * filled area and the flow-rate line from the record's training data.
     */
    private LineChart               m_lcResultChart;
    private ListView                m_lvRecord;

    private Button                  m_btnOk;

    /**
     * Star display for the record opened in chart view; onCreateView makes it display-only.
     */
    private RatingBarView           m_ratingBarView;

    //==============================================================================================
    //      V a r i a b l e s
    //==============================================================================================
    private RecordAdapter           m_recordAdapter;
    /**
     * m_records is the list the adapter and the item listeners index into. m_singleRecords and
     * m_randomRecords are refilled from JRecordTModelManager on every updateUIByCurrentMode call.
     */
    private Lst<ModelJRecord>       m_records = Lst.of(), m_singleRecords = Lst.of(), m_randomRecords = Lst.of();
    // 1001 = single records, 1002 = random records, 1003 = records loaded by the mode dialog
    private int                     m_nCurrentMode = 1001;

    /**
     * Binds every view, connects the click listeners to this fragment, loads the user's photo and
     * name, and attaches the adapter. The list starts with whatever m_records holds, which is
     * empty on first creation; onResume then loads the data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_tmode_rules_record, container, false);

        //==========================================================================================
        //              I n i t   V i e w s
        //==========================================================================================
        m_llvBack               = (LinearLayout) view.findViewById(R.id.fragment_tmode_rules_record_back_llv);
        m_llvlist               = (LinearLayout) view.findViewById(R.id.fragment_tmode_rules_record_list_llv);
        m_llvBlank              = (LinearLayout) view.findViewById(R.id.fragment_tmode_rules_record_blank_llv);
        m_llvModeBtn            = (LinearLayout) view.findViewById(R.id.fragment_tmode_rules_record_switch_mode_btn_llv);

        m_tvTitle               = (TextView)     view.findViewById(R.id.fragment_tmode_rules_record_title_tv);
        m_tvModeTxt             = (TextView)     view.findViewById(R.id.fragment_tmode_rules_record_mode_text_tv);
        m_tvUserName            = (TextView)     view.findViewById(R.id.fragment_tmode_rules_record_user_name_tv);
        m_tvBlankTxt            = (TextView)     view.findViewById(R.id.fragment_tmode_rules_record_blank_txt_tv);
        m_imgSticker            = (ImageView)    view.findViewById(R.id.fragment_tmode_rules_record_sticker_img);
        m_imgBlank              = (ImageView)    view.findViewById(R.id.fragment_tmode_rules_record_blank_img);
        m_lvRecord              = (ListView)     view.findViewById(R.id.fragment_tmode_rules_record_list_lv);

        m_lcResultChart         = view.findViewById(R.id.fragment_tmode_record_chartview);
        m_btnOk                 = view.findViewById(R.id.fragment_tmode_record_ok_btn);
        m_llvRecordArea         = view.findViewById(R.id.fragment_tmode_rules_record_view);
        m_llvChartViewArea      = view.findViewById(R.id.fragment_tmode_record_chart_view_llv);
        m_ratingBarView         = view.findViewById(R.id.fragment_tmode_record_star_size);
        m_tvScoreTxt            = view.findViewById(R.id.fragment_tmode_record_total_score);
        //==========================================================================================
        //              I n i t   V a r i a b l e s
        //==========================================================================================
        m_recordAdapter = new RecordAdapter();

        //==========================================================================================
        //              S e t   E v e n t   L i s t e n e r
        //==========================================================================================
        m_llvBack.setOnClickListener(this::onClick);
        m_llvModeBtn.setOnClickListener(this::onClick);
        m_btnOk.setOnClickListener(this::onClick);
        m_lvRecord.setOnItemClickListener(this::onItemClick);
        m_lvRecord.setOnItemLongClickListener(this::onItemLongClick);
        // The rating bar is only a display here, so both clicks and the enabled state are switched
        // off.
        m_ratingBarView.setClickable(false);
        m_ratingBarView.setEnabled(false);
        loadPic();
        m_tvUserName.setText(AccountManager.getAccountModel().getUserName());
        m_lvRecord.setAdapter(m_recordAdapter);
        return view;
    }

    /**
     * When the manager has already synced, the cached single and random lists are reused and the
     * mode stored in the activity is shown again. Otherwise a sync is started and the single mode
     * is shown right away, before the sync's callbacks have delivered any records.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(JRecordTModelManager.isSync()) {
            m_singleRecords = JRecordTModelManager.getSingleModels();
            m_randomRecords = JRecordTModelManager.getRandomModels();
            m_records   = m_singleRecords;
            sortRecordByScore();
            updateUIByCurrentMode(getParentActivity().getCurrentMode());
            return;
        }
        // syncJRecordsToManager only schedules its loads, so updateUIByCurrentMode(1001) runs
        // against the manager's current lists; the callbacks refresh the view later.
        syncJRecordsToManager();
        updateUIByCurrentMode(1001);
    }

    /**
     * Handles the back row, the mode switch row and the OK button of the chart view. Each is bound
     * to this method in onCreateView.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.fragment_tmode_rules_record_back_llv:

                getParentActivity().switchStateView(TModeActivity.TModeState.TRAINING_MODE);

                break;
            case R.id.fragment_tmode_rules_record_switch_mode_btn_llv:

                String recipe = getParentActivity().getResources().getString(R.string.single);
                String training = getParentActivity().getResources().getString(R.string.random);
                String easy = getParentActivity().getResources().getString(R.string.recipe) + " : " + getParentActivity().getResources().getString(R.string.recipe_level_easy);
                String medium = getParentActivity().getResources().getString(R.string.recipe) + " : " + getParentActivity().getResources().getString(R.string.recipe_level_medium);
                String hard = getParentActivity().getResources().getString(R.string.recipe) + " : " + getParentActivity().getResources().getString(R.string.recipe_level_hard);
                String cancel = getParentActivity().getResources().getString(R.string.cancel);

                // Five choices in a fixed order: single, random, then the three recipe levels. The
                // position handler below depends on this order, so adding or moving a label means
                // changing both places.
                Lst<String> lstAction = Lst.of(recipe, training, easy, medium, hard);

                IOSItemDialog dialog = new IOSItemDialog(getParentActivity(), lstAction.toList());
                dialog.setButtonHeightMedium();
                dialog.setGravityBottom();
                dialog.setExtraButton(cancel,
                        new IOSItemDialog.OnExtraButtonClickListener() {
                            @Override
                            public void onExtraClick() {
                                dialog.dismiss();
                            }
                        });
                dialog.show(new IOSItemDialog.OnItemClicklistener() {
                    @Override
                    public void onItemClick(int position, View v) {
                        // The mode label copies the text of the tapped dialog button. For example,
                        // tapping the fourth item shows the recipe medium text and requests
                        // T_RECIPE_MEDIUM.
                        m_tvModeTxt.setText(((Button) v).getText().toString());

                        // Every choice, including single and random, is fetched from the server
                        // and shown as mode 1003. The cached manager lists are not used on this
                        // path.
                        switch (position) {
                            case 0:
                                callRecordRecipeApi(ModelJRecord.JScaleMode.TS_MODE);
                                break;
                            case 1:
                                callRecordRecipeApi(ModelJRecord.JScaleMode.TR_MODE);
                                break;
                            case 2:
                                callRecordRecipeApi(ModelJRecord.JScaleMode.T_RECIPE_EASY);
                                break;
                            case 3:
                                callRecordRecipeApi(ModelJRecord.JScaleMode.T_RECIPE_MEDIUM);
                                break;
                            case 4:
                                callRecordRecipeApi(ModelJRecord.JScaleMode.T_RECIPE_HARD);
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                break;

            case R.id.fragment_tmode_record_ok_btn:

                // Returning from the chart hides the chart area and shows the list area again.
                setChartViewMode(false);

                break;

            default:
                break;
        }
    }

    //==============================================================================================
    //      B a s i c   A P I
    //==============================================================================================
    private void setStarRatingBar(ModelJRecord reocrds) {
        // Shows the star count of the record opened in the chart. Stars are set with the same
        // false flag that recordItem uses for list rows.
        m_ratingBarView.setStar(reocrds.getStars(), false);
    }

    /**
     * Requests all of the user's records for one scale mode, sending the account token and the
     * mode's strId. The reply replaces m_records and is shown as mode 1003. A null or empty reply
     * ends with a "Time Out" toast, and a missing "result" array ends with a "Fail" toast. In both
     * cases m_records is left unchanged.
     */
    private void callRecordRecipeApi(ModelJRecord.JScaleMode jScaleMode)
    {
        getParentActivity().showProgressDialog();

        HttpDef.LIST_JRECORDS_OF_USER.post().requestInBackground().responseOnMainThread(getParentActivity()).timeout()
                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("mode", jScaleMode.strId())
                .request((response, jsonObject) -> {
                    // Both the raw text and the parsed object must be present before the result
                    // array is read.
                    if (response == null || jsonObject == null || response.isEmpty())
                    {
                        getParentActivity().dismissProgressDialog();
                        getParentActivity().showToast("Time Out");
                        LogUtil.e(TModeRulesRecordFragment_1.class, " response is empty or null");
                        return;
                    }
                    String tag = HttpDef.LIST_JRECORDS_OF_USER.getTag();
                    LogUtil.d(TModeRulesRecordFragment_1.class, tag + "response = " + response);
                    // Reads the "result" field as a JSON array; it is null when absent, which the
                    // check below handles.
                    JSONArray jsa = Opt.ofJson(jsonObject, "result").toJsonArray().get();
                    if (LogUtil.Check.e(jsa == null, TModeRulesRecordFragment_1.class, " getRecordsFormCloud(), JSONArray is null ")) {
                        getParentActivity().dismissProgressDialog();
                        getParentActivity().showToast("Fail");
                        return;
                    }
                    // The decoded list replaces m_records outright; the cached single and random
                    // lists are not touched.
                    m_records = ModelJRecord.decodeJSONs(jsa);
                    //============================================================================================================
                    sortRecordByScore();
                    m_recordAdapter.notifyDataSetChanged();
                    // Mode 1003 keeps this m_records as it is, because the sort and the adapter
                    // refresh above have already been done.
                    updateUIByCurrentMode(1003);
                    //============================================================================================================
                    getParentActivity().dismissProgressDialog();
                });

        // The timed overload, called with SEC_15, covers the case where the callback never runs.
        getParentActivity().dismissProgressDialog(S.Ptv.SEC_15);
    }

    /**
     * Builds a score list that matches m_records index for index. That list is passed as the sort
     * key, and the sorted list is reversed. For scores 40, 90, 70, the two lists line up as 40↔r0,
     * 90↔r1, 70↔r2 before sorting. The result is assigned back to m_records, so any caller that
     * keeps an older reference to the list still holds the previous order.
     */
    private void sortRecordByScore() {
        Lst<Integer> scorePool = Lst.of();
        m_records.forEach((index, data) -> scorePool.add(data.getScore()));
        m_records = m_records.sort(Lst.SortMethod.INSERT, scorePool).reverse();
    }

    /**
     * Fills JRecordTModelManager and the local lists, then marks the manager as synced so that
     * onResume can use the cache next time. Offline, the records come from the local database;
     * online, they are read from the manager when a two-second counter finishes.
     */
    private void syncJRecordsToManager() {

        m_singleRecords.clear();
        m_randomRecords.clear();
        getParentActivity().showProgressDialog();

        // Offline path: only the TS and TR mode tables are loaded, so recipe records never reach
        // the manager's single and random lists.
        if (NetworkManager.isOffLine()) {

            JRecordDBA dba = JRecordDBA.open(getParentActivity());
            // When the table already has rows, they are loaded at once. The sync listener below
            // loads the table again when the database reports its sync as finished.
            if (dba.recordSize() != 0) {
                JRecordTModelManager.syncModels(dba.getTableByMode(ModelJRecord.JScaleMode.TS_MODE, ModelJRecord.JScaleMode.TR_MODE));
                m_singleRecords = JRecordTModelManager.getSingleModels();
                m_randomRecords = JRecordTModelManager.getRandomModels();
                m_records       = m_singleRecords;
                sortRecordByScore();
                JRecordTModelManager.setAlreadySync();
                // The UI update is posted to the main thread, so this code may run from a database
                // callback.
                getParentActivity().runOnUiThread(()->updateUIByCurrentMode(getParentActivity().getCurrentMode()));

                getParentActivity().dismissProgressDialog();
            }

            // onStart and onSyncing are left empty; only the finish event reloads the table and
            // updates the UI.
            dba.setOnSyncingListener(new JRecordDBA.OnSyncTableListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSyncing(int progress) {

                }

                @Override
                public void onSyncFinish() {
                    // Same steps as the immediate load above. They are repeated so that rows
                    // written during the sync also appear.
                    JRecordTModelManager.syncModels(dba.getTableByMode(ModelJRecord.JScaleMode.TS_MODE, ModelJRecord.JScaleMode.TR_MODE));
                    m_singleRecords = JRecordTModelManager.getSingleModels();
                    m_randomRecords = JRecordTModelManager.getRandomModels();
                    m_records       = m_singleRecords;
                    sortRecordByScore();
                    JRecordTModelManager.setAlreadySync();
                    getParentActivity().runOnUiThread(()->updateUIByCurrentMode(getParentActivity().getCurrentMode()));
                    getParentActivity().dismissProgressDialog();
                }
            });
            // A timed dismissal, called with SEC_5, covers the case of an empty table where no
            // finish event arrives.
            getParentActivity().dismissProgressDialog(S.Ptv.SEC_5);

            return;
        }

        // Online path: a listener on the shared two-second counter S.SEC_2 reads the manager's
        // lists when it finishes. This path refreshes the list through updateRecordView and the
        // adapter, not through updateUIByCurrentMode.
        S.SEC_2.setOnCountDownListener(new TimeCounter.OnCountingListener() {
            @Override
            public void onTick(long remainTime) {

            }

            @Override
            public void onFinish() {
                m_singleRecords = JRecordTModelManager.getSingleModels();
                m_randomRecords = JRecordTModelManager.getRandomModels();
                m_records       = m_singleRecords;
                sortRecordByScore();
                JRecordTModelManager.setAlreadySync();
                // Toggles between the list and the blank placeholder by checking whether m_records
                // is empty. It must run after m_records is assigned.
                updateRecordView();
                m_recordAdapter.notifyDataSetChanged();
                getParentActivity().dismissProgressDialog();
            }
        });
        // Timed dismissal for this path, called with SEC_5.
        getParentActivity().dismissProgressDialog(S.Ptv.SEC_5);
    }

    /**
     * Maps a mode code to the list shown and stores the code in m_nCurrentMode and in the
     * activity. The single and random lists are always reloaded from the manager first.
     */
    private void updateUIByCurrentMode(int mode) {
        m_singleRecords = JRecordTModelManager.getSingleModels();
        m_randomRecords = JRecordTModelManager.getRandomModels();
        switch (mode) {
            // Any code other than 1002 or 1003 falls back to the single list, so an unknown stored
            // mode shows single records.
            default:
                m_nCurrentMode = 1001;
                getParentActivity().setCurrentMode(m_nCurrentMode);
                m_records = m_singleRecords;
                updateRecordView();
                sortRecordByScore();
                m_recordAdapter.notifyDataSetChanged();

                break;
            case 1002:
                m_nCurrentMode = 1002;
                getParentActivity().setCurrentMode(m_nCurrentMode);
                m_records = m_randomRecords;
                updateRecordView();
                sortRecordByScore();
                m_recordAdapter.notifyDataSetChanged();

                break;
            // 1003 leaves m_records as the last server result and only updates the blank state. It
            // relies on callRecordRecipeApi having already sorted the list and refreshed the
            // adapter.
            case 1003:
                m_nCurrentMode = 1003;
                getParentActivity().setCurrentMode(m_nCurrentMode);
                updateRecordView();

                break;
        }

    }



    //==============================================================================================
    //      U I   A P I
    //==============================================================================================
    private void updateRecordView()
    {
        // For an empty list, only the placeholder is visible; for a list with items, only the list
        // is visible.
        boolean isFlipBlank = m_records.isEmpty();
        m_llvlist.setVisibility(isFlipBlank ? View.GONE : View.VISIBLE);
        m_llvBlank.setVisibility(isFlipBlank ? View.VISIBLE : View.GONE);
    }

    /**
     * Every activity call in this fragment goes through the static TModeActivity instance, not the
     * fragment's own host, so that instance must exist while these callbacks run.
     */
    private TModeActivity getParentActivity() {
        return TModeActivity.getInstance();
    }

    /**
     * Builds one list row for m_records at the given position. A new view is inflated on every
     * call and convertView is not reused.
     */
    private View recordItem(int position) {
        // == comp_tmode_record_list.xml
        View row;
        // == Inflate the list row layout
        row = getParentActivity().getLayoutInflater().inflate(R.layout.comp_tmode_record_list, null);
        // Layout ID
        TextView tvId = row.findViewById(R.id.comp_tmode_record_list_index_tv);
        // The rank shown is one-based, so position 0 displays "1". Because m_records is kept
        // sorted, this number is the record's rank by score.
        tvId.setText(String.valueOf(position + 1));

        TextView tvScore = row.findViewById(R.id.comp_tmode_record_list_score_tv);
        tvScore.setText(m_records.get(position).getStrScore());

        TextView tvDate = row.findViewById(R.id.comp_tmode_record_list_date_tv);
        // Shows the creation date as year, month and day in slash form.
        tvDate.setText(m_records.get(position).getCreated_time().ymd().toSlashString());

        RatingBarView ratingBar = row.findViewById(R.id.comp_tmode_record_list_score_rating_rbv);
        ratingBar.setStar(m_records.get(position).getStars(), false);
        ratingBar.setClickable(false);
        return row;
    }

    //===============================================
    private void loadPic() {
        // An empty photo address loads the default portrait; if a non-empty address fails to load,
        // the error image is that same default.
        if (!AccountManager.getAccountModel().getFbPhoto().isEmpty()) {
            Picasso.get().load(AccountManager.getAccountModel().getFbPhoto()).error(R.mipmap.ic_portrait_default).into(m_imgSticker);
        } else {
            Picasso.get().load(R.mipmap.ic_portrait_default).into(m_imgSticker);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getOr returns an empty ModelJRecord if the position is outside m_records, so the chart
        // is still built, from an empty record.
        final ModelJRecord record = m_records.getOr(position, new ModelJRecord());
        setResultChartData(record);
        setStarRatingBar(record);
        m_tvScoreTxt.setText(record.getStrScore());
        setChartViewMode(true);
    }

    /**
     * Exactly one of the chart area and the record area is visible at a time.
     */
    private void setChartViewMode(boolean isChartMode) {
        if (isChartMode) {
            m_llvChartViewArea.setVisibility(View.VISIBLE);
            m_llvRecordArea.setVisibility(View.GONE);
        } else {
            m_llvChartViewArea.setVisibility(View.GONE);
            m_llvRecordArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for confirmation, then deletes the pressed record through the server. The position is
     * captured now and used again when confirm runs.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        IOSAlertDialog dialog = new IOSAlertDialog();
        dialog.setContent(getParentActivity(), getParentActivity().getResources().getString(R.string.confirm_delete_recipe), "");

        dialog.show(new IOSAlertDialog.OnClickEvent()
        {
            @Override
            public void confirm()
            {
                ModelJRecord model = m_records.getOr(position, new ModelJRecord());
                deleteRecordById(model.getId(), position);
                dialog.dismiss();
            }

            @Override
            public void cancel()
            {
                dialog.dismiss();
            }
        });
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    /**
     * Sends the token and the record id to the delete endpoint. On success, the row at the given
     * position is removed from m_records. This is correct only if m_records has not been
     * reassigned or re-sorted between the long press and the reply.
     */
    private void deleteRecordById(long recripeId, int position) {
        getParentActivity().showProgressDialog();
        HttpDef.DELETE_J_RECORD.init().post()
               .addParam("token", AccountManager.getAccountModel().getToken())
               .addParam("id", recripeId + "")
               .requestInBackground()
               .responseOnMainThread(getParentActivity()).timeout()
               .request(new HttpDef.HttpDefResponse()
               {

                   @Override
                   public void response(String response, JSONObject jsonObject) {
                       // A missing reply ends with a "Fail" toast, and the list is left unchanged.
                       if (response == null || response.isEmpty() | jsonObject == null) {
                           LogUtil.e(TModeRulesRecordFragment_1.class, " response is null or empty !");
                           getParentActivity().showToast("Fail");
                           getParentActivity().dismissProgressDialog();
                           return;
                       }
                       boolean isSuccess = Opt.ofJson(jsonObject, "success").parseToBoolean().get();
                       String detail = Opt.ofJson(jsonObject, "detail").getOrStrEmpty();
                       // A reply with the detail "Record was deleted" is treated like success even
                       // when the success flag is false, so a record that is already gone is still
                       // removed from the list.
                       if (!isSuccess && !detail.equals("Record was deleted"))
                       {
                           getParentActivity().showToast("Time Out");
                           getParentActivity().dismissProgressDialog();
                           return;
                       }

                       // Removes the row locally instead of reloading, then refreshes the adapter
                       // so the ranks shift up by one.
                       m_records.remove(position);
                       m_recordAdapter.notifyDataSetChanged();

                       getParentActivity().showToast(getParentActivity().getResources().getString(R.string.success));
                       getParentActivity().dismissProgressDialog();
                       getParentActivity().dismissProgressDialog();
                   }
               });
        getParentActivity().dismissProgressDialog(S.Ptv.SEC_15);
    }

    /**
     * Sets up the chart's axes for the record's mode, then adds two data sets: the recorded
     * samples as a filled blue area, and the training data's flow-rate line in white. Both series
     * start at x = 1.
     */
    private void setResultChartData(ModelJRecord record) {
        RecordData recordData = record.getRecordData();
        TrainingData trainingData = record.getTrainingData();
        LineData data = new LineData();
        m_lcResultChart.setDescription(null);
        m_lcResultChart.setPinchZoom(false);
        m_lcResultChart.setDrawGridBackground(false);
        m_lcResultChart.setTouchEnabled(true);

        XAxis xAxis = m_lcResultChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        // This formatter is replaced by the one set further down, which is the one that is used.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return String.valueOf((int)value).concat("s");
            }
        });
        xAxis.setSpaceMax(5f);
        // Recipe records have no fixed length, so the axis ends at the last sample, x = the sample
        // count. Single and random records use fixed 30 s and 60 s windows.
        if (record.isRecipeMode()) {
            // For example, a recipe record with 90 samples gets an x-axis that ends at 90.
            xAxis.setAxisMaximum(recordData.values().size());
        } else {
            xAxis.setAxisMaximum(record.isSingleMode() ? 30f : 60f);
        }
        xAxis.setAxisMinimum(0f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(12f);
        xAxis.setLabelCount(5);
        // Turns an axis value in seconds into minute and second marks. For example, 75 gives
        // 1'15'', 30 gives 30'', 120 gives 2'0'', and 0 gives "0". Fractions are dropped by the
        // int cast.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String sec = "";
                if(value == 0) return "0";
                else{
                    int second = (int) value;
                    int minutes = second /60 ;
                    int seconds = second %60 ;
                    if(minutes == 0){
                        if(seconds == 0){
                            return 0+"";
                        }else {
                            sec = String.format(Locale.getDefault(),"%d''" , seconds );
                        }
                    }else {
                        sec = String.format(Locale.getDefault(),"%d'%d''",minutes,seconds);
                    }
                }

                return sec;
            }
        });
        xAxis.setDrawAxisLine(true);
        xAxis.setPosition(
                XAxis.XAxisPosition.BOTTOM
        );

        YAxis leftAxis = m_lcResultChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setAxisMinimum(1);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(12f);
        leftAxis.setLabelCount(5);
        leftAxis.setAxisLineWidth(1f);
        // This later call sets the minimum that applies, so the y-axis starts at 0.
        leftAxis.setAxisMinimum(0f);
        // Passing true forces exactly five evenly spaced labels between the axis minimum and
        // maximum.
        leftAxis.setLabelCount(5, true); //set numbers of value in Y axis
        leftAxis.setDrawGridLines(false);

        m_lcResultChart.setDrawGridBackground(false);

        m_lcResultChart.getAxisRight().setEnabled(false);
        Legend legend = m_lcResultChart.getLegend();
        legend.setEnabled(false);

        m_lcResultChart.animateXY(1000, 1000);
        m_lcResultChart.setNoDataText("");
        m_lcResultChart.setDescription(null);

        // ========================================= //

        List<Entry> values = new ArrayList<>();

        // Walks the samples from last to first and sorts by x after each add. MPAndroidChart line
        // data sets expect entries in ascending x order, so the final list runs from x = 1 to x =
        // size.
        for (int index = recordData.size() - 1; index >= 0; index--) {

            // Sample index i is placed at x = i + 1, so a record with 3 samples plots them at x =
            // 1, 2 and 3.
            values.add(new Entry(index + 1, new Double(recordData.values().get(index).v()).floatValue()));
            Collections.sort(values, new EntryXComparator());
        }

        LineDataSet set1 = new LineDataSet(values, "");


        set1.setCircleRadius(0f);
        set1.setValueTextColor(Color.TRANSPARENT);
        // With a zero line width and a fully opaque fill, the samples show as a solid blue area,
        // not as a line.
        set1.setDrawFilled(true);
        set1.setDrawCircles(false);
        set1.setCubicIntensity(3f);
        set1.setLineWidth(0f);
        set1.setHighLightColor(getResources().getColor(R.color.jimmyBlue));
        set1.setFillColor(getResources().getColor(R.color.jimmyBlue));
        set1.setFillAlpha(255);
        data.addDataSet(set1);
        Lst<Integer> flowRateLine;
        if (record.isRecipeMode()) {
            // The flow-rate line gets the same length as the x-axis: the sample count for recipes,
            // otherwise 30 or 60 points.
            flowRateLine = trainingData.toFlowRateLine(recordData.values().size());
        } else {
            flowRateLine = trainingData.toFlowRateLine(record.isSingleMode() ? 30 : 60);
        }

        List<Entry> flowRates = new ArrayList<>();

        for (int i = 0; i < flowRateLine.size(); i++) {

            // Points are one-based like the samples, so flow-rate point 0 lines up with sample 0
            // at x = 1.
            flowRates.add(new Entry(i + 1, flowRateLine.get(i)));
            Collections.sort(flowRates, new EntryXComparator());
        }

        LineDataSet flowRateLineSet = new LineDataSet(flowRates, "");

        flowRateLineSet.setValueTextColor(Color.TRANSPARENT);
        flowRateLineSet.setMode(LineDataSet.Mode.LINEAR);
        flowRateLineSet.setCubicIntensity(1f);
        flowRateLineSet.setDrawCircles(false);
        flowRateLineSet.setDrawFilled(false);
        flowRateLineSet.setLineWidth(2f);
        flowRateLineSet.setColor(Color.WHITE);
        flowRateLineSet.setFillAlpha(255);
        data.addDataSet(flowRateLineSet);
        // The chart is invalidated after the data is set so that it redraws with the new data
        // sets.
        m_lcResultChart.setData(data);
        m_lcResultChart.invalidate();

    }

    //==============================================================================================
    //      B a s i c   A P I
    //==============================================================================================
    @Override public void onBLEInit() {}
    /**
     * This screen does not react to BLE events; these callbacks are left empty.
     */
    @Override public void onConnectionStateUpdate(int connectionState) {}
    @Override public void onScanDevicesUpdate(ArrayList<BluetoothDevice> alScanDevices) {}
    @Override public void onSwitchFinish() {}
    @Override public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {}
    @Override public void onClickBackBtn() {}



    //==============================================================================================
    //      I n n e r   C l a s s
    //==============================================================================================
    public class RecordAdapter extends BaseAdapter
    {
        /**
         * The row count follows m_records directly, so each reassignment of m_records needs
         * notifyDataSetChanged.
         */
        @Override public int getCount() { return m_records.size(); }
        /**
         * Items and ids are not provided through the adapter; the listeners read m_records by
         * position.
         */
        @Override public Object getItem(int position) { return null; }
        @Override public long getItemId(int position) { return 0; }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Delegates to recordItem, which builds a fresh row for the record at this position.
            return TModeRulesRecordFragment_1.this.recordItem(position);
        }
    }

}
