/*
 * Lets the user pick an easy, medium or hard recipe level and shows the top-ranked user names
 * fetched from the ranking server. Each level method restyles the three level buttons and hands
 * the matching ranking record to the parent activity. It also stores the recipe-flow state and
 * recipe mode that the Next button and the activity use. The ranking list is shared state indexed
 * by the level constants: entry 0 belongs to easy, 1 to medium and 2 to hard. onResume reapplies
 * the stored level and either fills the three name labels from the cached list or requests the
 * list, after which the response callback repeats both steps with real data.
 */
package com.landario.jimmy.view.mode_t;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.model.ModelRecordRanking;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only click handling, resume logic and the ranking request do work here; all navigation and
 * shared state go through the single TModeActivity instance.
 */
public class TModeSelectRecipeFragment extends BLEJimmyFragment implements View.OnClickListener{

    /**
     * The level constants double as indexes into m_rankingModels and as values of m_nCurrMode, so
     * reordering them changes which ranking record each level receives.
     */
    public static final int EASY_MODE   = 0;
    public static final int MEDIUM_MODE = 1;
    public static final int HARD_MODE   = 2;

    private LinearLayout m_llvBackBtn;
    private LinearLayout m_llvEasyLevelBtn;
    private LinearLayout m_llvMediumLevelBtn;
    private LinearLayout m_llvHardLevelBtn;
    private LinearLayout m_llvRecordsArea;
    private LinearLayout m_llvRecord1Btn;
    private LinearLayout m_llvRecord2Btn;
    private LinearLayout m_llvRecord3Btn;
    private TextView     m_tvRecordName1;
    private TextView     m_tvRecordName2;
    private TextView     m_tvRecordName3;
    private TextView     m_tvEasyTitle;
    private TextView     m_tvMediumTitle;
    private TextView     m_tvHardTitle;
    private Button       m_btnNext;

    /**
     * Last chosen level, kept on the fragment so onResume can restore the highlight; a value other
     * than the three constants is treated as easy there.
     */
    private int m_nCurrMode = EASY_MODE;
    /**
     * Starts empty, and emptiness is what isReadRecipeFinish uses to decide that a server request
     * is still needed.
     */
    private Lst<ModelRecordRanking>      m_rankingModels = Lst.of(new ModelRecordRanking[0]);
    /**
     * Target of the Next button, overwritten by whichever of easyMode, mediumMode or hardMode ran
     * last.
     */
    private TModeActivity.TModeState m_currState     = TModeActivity.TModeState.SELECT_RECIPE_FLOW_VIEW_EASY;


    /**
     * Only binds views and listeners; styling and data loading wait for onResume, which runs after
     * this, so the view fields are set by the time they are used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tmode_select_recipe, container, false);

        /*control*/
        m_llvBackBtn         = (LinearLayout) view.findViewById(R.id.fragment_tmode_select_recipe_back_btn_llv);
        m_llvEasyLevelBtn    = (LinearLayout) view.findViewById(R.id.fragment_tmode_select_recipe_easy_llv);
        m_llvMediumLevelBtn  = (LinearLayout) view.findViewById(R.id.fragment_tmode_select_recipe_medium_llv);
        m_llvHardLevelBtn    = (LinearLayout) view.findViewById(R.id.fragment_tmode_select_recipe_hard_llv);
        m_llvRecordsArea     = (LinearLayout) view.findViewById(R.id.fragment_tmode_select_recipe_record_llv);
        m_tvRecordName1      = (TextView)     view.findViewById(R.id.fragment_tmode_select_recipe_record1_tv);
        m_tvRecordName2      = (TextView)     view.findViewById(R.id.fragment_tmode_select_recipe_record2_tv);
        m_tvRecordName3      = (TextView)     view.findViewById(R.id.fragment_tmode_select_recipe_record3_tv);
        m_tvEasyTitle        = (TextView)     view.findViewById(R.id.fragment_tmode_select_recipe_easy_title_tv);
        m_tvMediumTitle      = (TextView)     view.findViewById(R.id.fragment_tmode_select_recipe_medium_title_tv);
        m_tvHardTitle        = (TextView)     view.findViewById(R.id.fragment_tmode_select_recipe_hard_title_tv);
        m_btnNext            = (Button)       view.findViewById(R.id.fragment_tmode_select_recipe_next_btn);

        /*set listener*/
        m_llvBackBtn.setOnClickListener(this);
        m_llvEasyLevelBtn.setOnClickListener(this);
        m_llvMediumLevelBtn.setOnClickListener(this);
        m_llvHardLevelBtn.setOnClickListener(this);
        m_btnNext.setOnClickListener(this);
        m_tvRecordName1.setOnClickListener(this);
        m_tvRecordName2.setOnClickListener(this);
        m_tvRecordName3.setOnClickListener(this);

        return view;
    }

    /**
     * The BLE callbacks below are required by BLEJimmyFragment but do nothing on this screen.
     */
    @Override
    public void onBLEInit() {
        /*not use*/
    }

    @Override
    public void onClickBackBtn() {
        /*not use*/
    }

    @Override
    public void onConnectionStateUpdate(int nCurrConnectionState) {
        /*not use*/
    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> aDevicesArray) {
        /*not use*/
    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {
        /*not use*/
    }

    @Override
    public void onSwitchFinish() {
        /*not use*/
    }

    @Override
    public void onResume() {
        super.onResume();


        /*update default value by mode select*/
        switch (m_nCurrMode){
            // The level is reapplied on every resume because the level methods push mode and
            // ranking state into the shared activity, which TModeTrainingBaristaFragment_1 also
            // writes with setTMode; the default label sits with EASY_MODE so any unexpected value
            // falls through to easy.
            default:
            case EASY_MODE:
                easyMode();
                break;
            case MEDIUM_MODE:
                mediumMode();
                break;
            case HARD_MODE:
                hardMode();
                break;
        }

        // Example: after a load that stored three records, later resumes take this branch and
        // never request again; if the response gave no usable records the list stays empty and
        // each resume requests again.
        if(isReadRecipeFinish()){
            /*show top user*/
            m_llvRecordsArea.setVisibility(View.VISIBLE);
            // Label i shows the user name of ranking entry i, with ModelRecordRanking.EMPTY passed
            // as the fallback, so with only two records the third label shows the EMPTY record's
            // name.
            Lst.of(m_tvRecordName1, m_tvRecordName2, m_tvRecordName3).forEach((i, tv) -> tv.setText(m_rankingModels.optGetOr(i, ModelRecordRanking.EMPTY).getUserName()));
        } else {
            /*read recipe and show top user*/
            readRankingTopUser();
        }
    }

    /**
     * Level clicks restyle first and then store m_nCurrMode, so a later resume restores the same
     * choice.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragment_tmode_select_recipe_back_btn_llv:
                getParentActivity().switchStateView(TModeActivity.TModeState.TRAINING_MODE);
                break;
            case R.id.fragment_tmode_select_recipe_easy_llv:
                easyMode();
                m_nCurrMode = EASY_MODE;
                break;
            case R.id.fragment_tmode_select_recipe_medium_llv:
                mediumMode();
                m_nCurrMode = MEDIUM_MODE;
                break;
            case R.id.fragment_tmode_select_recipe_hard_llv:
                hardMode();
                m_nCurrMode = HARD_MODE;
                break;
            case R.id.fragment_tmode_select_recipe_next_btn:
                /*goto the recipe flow page of the current mode(e,m,h)*/
                getParentActivity().switchStateView(m_currState);
                break;
            // Each record label opens the ranking view for the level whose index it shows,
            // regardless of the level currently selected.
            case R.id.fragment_tmode_select_recipe_record1_tv:
                getParentActivity().switchStateView(TModeActivity.TModeState.RANKING_MODE_VIEW_EASY);
                break;
            case R.id.fragment_tmode_select_recipe_record2_tv:
                getParentActivity().switchStateView(TModeActivity.TModeState.RANKING_MODE_VIEW_MEDIUM);
                break;
            case R.id.fragment_tmode_select_recipe_record3_tv:
                getParentActivity().switchStateView(TModeActivity.TModeState.RANKING_MODE_VIEW_HARD);
                break;
        }
    }

    /**
     * Switch UI and save current mode value, also setupt current state to parent activity
     */
    private void hardMode() {
        // Highlights hard in blue and greys the other two, hands ranking entry 2 to the activity
        // (EMPTY while the list is not loaded), and sets the state Next opens and the activity's
        // recipe mode. It does not change m_nCurrMode; the click handler does that after calling
        // it.
        m_llvHardLevelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.jimmy_button_background_blue));
        m_llvMediumLevelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.jimmy_common_btn_background));
        m_llvEasyLevelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.jimmy_common_btn_background));
        m_tvHardTitle.setTextColor(Color.WHITE);
        m_tvMediumTitle.setTextColor(Color.GRAY);
        m_tvEasyTitle.setTextColor(Color.GRAY);
        ModelRecordRanking modelRecordRanking = m_rankingModels.optGetOr(HARD_MODE, ModelRecordRanking.EMPTY);
        getParentActivity().setCurrentRankingModel(modelRecordRanking);
        m_currState = TModeActivity.TModeState.SELECT_RECIPE_FLOW_VIEW_HARD;
        getParentActivity().setTMode(TModeActivity.Mode.RECIPE_HARD);
    }

    /**
     * Switch UI and save current mode value, also setupt current state to parent activity
     */
    private void mediumMode() {
        // Same steps as hardMode using index 1 and the medium state and mode; m_nCurrMode is again
        // left to the caller.
        m_llvMediumLevelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.jimmy_button_background_blue));
        m_llvEasyLevelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.jimmy_common_btn_background));
        m_llvHardLevelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.jimmy_common_btn_background));
        m_tvMediumTitle.setTextColor(Color.WHITE);
        m_tvEasyTitle.setTextColor(Color.GRAY);
        m_tvHardTitle.setTextColor(Color.GRAY);
        ModelRecordRanking modelRecordRanking = m_rankingModels.optGetOr(MEDIUM_MODE, ModelRecordRanking.EMPTY);
        getParentActivity().setCurrentRankingModel(modelRecordRanking);
        m_currState = TModeActivity.TModeState.SELECT_RECIPE_FLOW_VIEW_MEDIUM;
        getParentActivity().setTMode(TModeActivity.Mode.RECIPE_MEDIUM);
    }

    /**
     * Switch UI and save current mode value, also setupt current state to parent activity
     */
    private void easyMode() {
        // Same steps with index 0; this is also the branch onResume falls back to for the default
        // level.
        m_llvEasyLevelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.jimmy_button_background_blue));
        m_llvMediumLevelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.jimmy_common_btn_background));
        m_llvHardLevelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.jimmy_common_btn_background));
        m_tvEasyTitle.setTextColor(Color.WHITE);
        m_tvMediumTitle.setTextColor(Color.GRAY);
        m_tvHardTitle.setTextColor(Color.GRAY);
        ModelRecordRanking modelRecordRanking = m_rankingModels.optGetOr(EASY_MODE, ModelRecordRanking.EMPTY);
        getParentActivity().setCurrentRankingModel(modelRecordRanking);
        m_currState = TModeActivity.TModeState.SELECT_RECIPE_FLOW_VIEW_EASY;
        getParentActivity().setTMode(TModeActivity.Mode.RECIPE_EASY);
    }

    /**
     * call recipe top user API
     */
    private void readRankingTopUser(){
        // Posts the account token with a 15-second timeout; the request runs in the background and
        // the callback runs on the main thread through the parent activity, which the view updates
        // below need. Any early return leaves the list unchanged, so when nothing was stored the
        // next resume asks again.
        HttpDef.RANKING_TOP_USER.post()
                .timeout(S.SEC_15)
                .addParam("token", AccountManager.getAccountModel().getToken())
                .requestInBackground()
                .responseOnMainThread(getParentActivity())
                .request((response, json) -> {
                    // A null or empty body or an unparsed JSON object is logged and ignored.
                    if(response == null || response.isEmpty() || json == null){
                        LogUtil.e(TModeSelectRecipeFragment.class, " response is null or empty.");
                        return;
                    }

                    LogUtil.d(TModeSelectRecipeFragment.class, HttpDef.RANKING_TOP_USER.getTag() + " response = " + response);

                    /*get response json*/
                    JSONArray recordjsonArray = json.optJSONArray("result");
                    // A response without a "result" array is treated as a decode error.
                    if(recordjsonArray == null){
                        LogUtil.e(TModeSelectRecipeFragment.class, HttpDef.RANKING_TOP_USER.getTag() + " decode json array error !!");
                        return;
                    }

                    /*decode ranking records*/
                    for (int index = 0 ; index < recordjsonArray.length() ; index++){
                        // Entries that are not JSON objects are skipped without a placeholder, so
                        // later records move down one index and land on a different level.
                        JSONObject recordJson = recordjsonArray.optJSONObject(index);
                        if(recordJson == null){
                            continue;
                        }
                        /*add model*/
                        ModelRecordRanking modelRecordRanking = ModelRecordRanking.decodeJSON(recordJson);
                        // Records are appended in server order; array position alone decides which
                        // level each record belongs to.
                        m_rankingModels.add(modelRecordRanking);
                    }

                    /*show top user*/
                    m_llvRecordsArea.setVisibility(View.VISIBLE);
                    // Same label fill as in onResume, now using the freshly stored records.
                    Lst.of(m_tvRecordName1, m_tvRecordName2, m_tvRecordName3).forEach((i, tv) -> tv.setText(m_rankingModels.optGetOr(i, ModelRecordRanking.EMPTY).getUserName()));

                    /*set value of the current mode*/
                    ModelRecordRanking modelRecordRanking = m_rankingModels.optGetOr(m_nCurrMode, ModelRecordRanking.EMPTY);
                    // The level method run in onResume handed EMPTY to the activity before the
                    // data arrived; this replaces it with the record for the level selected now,
                    // for example index 1 if the user chose medium while waiting.
                    getParentActivity().setCurrentRankingModel(modelRecordRanking);
                });
    }

    /**
     * check recipe is finish
     * @return true if read finish, false if not yet finish
     */
    private boolean isReadRecipeFinish(){
        // Returns true as soon as at least one record is stored, even if fewer than three arrived.
        return !m_rankingModels.isEmpty();
    }

    /**
     * get the parent activity.
     * @return {@link TModeActivity} instance.
     */
    private TModeActivity getParentActivity(){
        // Resolves the activity through TModeActivity's static getInstance instead of the
        // fragment's host, so every call here depends on that instance having been set.
        return TModeActivity.getInstance();
    }
}
