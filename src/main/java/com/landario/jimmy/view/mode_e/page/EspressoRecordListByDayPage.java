/*
 * Fetches the current user's espresso records for the target recipe from the server and lists them
 * in rows grouped by day. Tapping a row hands that day's map to the next page. updateView starts
 * the request. The callback runs on the main thread, where it closes the progress dialog, parses
 * the JSON with Gson, passes the records to the holder's record store, and refills the adapter.
 * The static eRecordSortByDate list holds the same grouped maps the adapter received, so
 * onRootViewClick can index it by row position. Being offline, or getting an empty result, shows
 * the blank layout instead of the list.
 */
package com.landario.jimmy.view.mode_e.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.comp.comp.ERecordData;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.net.NetworkManager;
import com.landario.jimmy.model.record.ListERecord;
import com.landario.jimmy.view.mode_e.EModeActivity;
import com.landario.jimmy.view.mode_e.EModePageChanger;
import com.landario.jimmy.view.mode_e.PagesEMode;
import com.landario.jimmy.view.mode_e.adapter.ERecordListByDayAdapter;
import com.landario.jimmy.view.mode_e.data.EModeInfo;
import com.landario.jimmy.view.mode_e.holder.EModeDataHodor;
import com.library.android_common.component.date.YMDHMS;
import com.library.android_common.component.date.hms.S;
import com.ray.library.easyrecyclerview.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Map;

import tw.valsavo.lib.log.OrangeLogger;

/**For espresso record list, grouped by day
 *
 */
public class EspressoRecordListByDayPage extends BaseEModePage<EModeInfo> implements OnItemClickListener {

    private RecyclerView m_rvRecordList;
    private ArrayList<ERecordData> m_recordModels = new ArrayList<>();
    /**
     * Static, so the last fetched groups outlive this page instance. Position lookups in
     * onRootViewClick match the rows only because the adapter is filled from this same list, in
     * the same order.
     */
    public static ArrayList<Map<String, ArrayList<ERecordData>>> eRecordSortByDate = new ArrayList<>();
    private ConstraintLayout rvCtl, blankCtl;

    private EModeActivity parentActivity;
    /**
     * Day group chosen by the last tap; it is also stored in the shared EModeInfo for the record
     * list page.
     */
    private Map<String, ArrayList<ERecordData>> targetMap;

    /**
     * The activity is kept because it shows and hides the progress dialog and is the target for
     * delivering responses on the main thread.
     */
    public EspressoRecordListByDayPage(Context context, EModeActivity act){
        super(context);
        this.parentActivity = act;
        int orientation = getResources().getConfiguration().orientation;
        findView(orientation);
    }

    @Override
    public void findView(int orientation) {
        // attachToRoot is true, so the inflated layout becomes a child of this page view.
        LayoutInflater.from(getContext()).inflate(R.layout.comp_espresso_record_list_by_day, this, true);

        rvCtl = findViewById(R.id.espresso_record_by_day_list_rv_ctl);
        blankCtl = findViewById(R.id.espresso_record_list_blank_ctl);

        // ----- List View -----
        m_rvRecordList = (RecyclerView)findViewById(R.id.fragment_espresso_recipe_list_rv);
        m_rvRecordList.setLayoutManager(new LinearLayoutManager(getContext()));
        m_rvRecordList.setHasFixedSize(true);
        // Starts with no rows; items are added only after a successful, non-empty response.
        ERecordListByDayAdapter adapter = new ERecordListByDayAdapter(getContext(), new ArrayList<>(), this);
        m_rvRecordList.setAdapter(adapter);
    }

    @Override
    public void onConnectionStateUpdate(int state) {

    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {

    }

    @Override
    public void updateView(EModeInfo bundle) {
        // Each update sends a new request; the bundle argument is not read, and the recipe comes
        // from the shared holder.
        getERecordList();
    }

    @Override
    public void onToolBarLeftButtonClicked() {

        EModePageChanger.previousPage(getContext());
    }

    @Override
    public void onToolBarRightButtonClicked() {
        EModePageChanger.addPage(PagesEMode.ESPRESSO_RECIPE_ADD).broadcast(getContext());
    }

    @Override
    public void decorateToolBar(ImageView leftButton, TextView mainTitleView, TextView subTitleView, TextView rightButton) {
        mainTitleView.setText(R.string.record_list);
        subTitleView.setVisibility(VISIBLE);
        // Requires a target recipe in the shared EModeInfo before the toolbar is decorated.
        subTitleView.setText(getInfo().getTargetEspressoRecipe().getName());
        rightButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private ERecordListByDayAdapter getRecordListAdapter(){
        return (ERecordListByDayAdapter) m_rvRecordList.getAdapter();
    }

    @Override
    public void onRootViewClick(int position) {
        // Position indexes the static grouped list, e.g. tapping the third row takes the third day
        // map.
        targetMap = eRecordSortByDate.get(position);

        EModeDataHodor.getInstance().getEModeInfo().setTargetMap(targetMap);

        EModePageChanger.addPage(PagesEMode.ESPRESSO_RECORD_LIST).broadcast(getContext());

    }

    @Override
    public void onSpecificViewClick(int id, int position) {

    }

    private EModeInfo getInfo(){
        return EModeDataHodor.getInstance().getEModeInfo();
    }

    private void getERecordList(){

        // When offline, the blank layout is shown and no request is sent. The dialog was never
        // opened, so there is nothing to dismiss.
        if(!NetworkManager.isConnected()){
            rvCtl.setVisibility(GONE);
            blankCtl.setVisibility(VISIBLE);
            return;
        }else
            parentActivity.showProgressDialog();

        // POST with a 15-second timeout, asking for up to 100 non-training records of this recipe.
        // record_time is the current time in ISO 8601. The response arrives on the main thread, so
        // the callback may touch views.
        HttpDef.LIST_E_RECORDS_OF_USER_BY_RECIPE
                .init()
                .requestInBackground()
                .responseOnMainThread(parentActivity)
                .timeout(S.SEC_15)
                .post()
                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("erecipe_id", ""+getInfo().getTargetEspressoRecipe().getId())
                .addParam("is_training", "0")
                .addParam("record_time", YMDHMS.nowYMDHMS().formatISO8601())
                .addParam("limit", "100")
                .request((s, object) -> {
                    // Runs before any check, so the dialog closes on every response, including
                    // empty or unparseable ones.
                    parentActivity.dismissProgressDialog();
                    if(s == null || s.isEmpty())
                        OrangeLogger.errorApi("response is null reference !!");
                    else{
                        OrangeLogger.debugApi(HttpDef.LIST_E_RECORDS_OF_USER_BY_RECIPE.getTag()+" [ Successful ]" + ", response = " + s);
                        Gson gson = new GsonBuilder().create();
                        ListERecord response;
                        try {
                            // Malformed JSON makes Gson throw JsonParseException. Catching it
                            // leaves response null, so the current list and visibility stay
                            // unchanged.
                            response = gson.fromJson(s, ListERecord.class);
                        } catch (JsonParseException e) {
                            OrangeLogger.errorApi("response parse failed: " + e.getMessage());
                            response = null;
                        }

                        // Views change only for a successful reply that carries a non-null result.
                        if(response != null && response.getResult() != null && response.isSuccess()){

                            if(response.getResult().isEmpty()){
                                rvCtl.setVisibility(GONE);
                                blankCtl.setVisibility(VISIBLE);
                            }else{

                                rvCtl.setVisibility(VISIBLE);
                                blankCtl.setVisibility(GONE);

                                // Records go to the holder's distinctInsertArray before the list
                                // is rebuilt.
                                EModeDataHodor.getInstance().getEModeInfo().getDbaERecord().distinctInsertArray(response.getResult());

                                getRecordListAdapter().clearItems();
                                // Replaces the static list with the response's grouped maps before
                                // they are added to the adapter, keeping the lookup list and the
                                // rows in step.
                                eRecordSortByDate = response.getRecordMapList();
                                getRecordListAdapter().addItems(eRecordSortByDate);
                                getRecordListAdapter().notifyDataSetChanged();
                        }}
                    }

                });
    }
}
