/*
 * Lists the user's SCAA espresso record rankings fetched from the server and opens the brew-result
 * page for a tapped row. The constructor inflates an empty list and starts the request at once;
 * each JSON object in the response's result array is decoded and appended to the adapter. A tap
 * looks the record up in the local record database kept in the shared TModeDataHodor holder. If
 * the record is not there, it is downloaded and inserted before the result page opens. The
 * database reaches the holder only in updateView, so that call must come before a row is tapped.
 */
package com.landario.jimmy.view.mode_t.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.comp.comp.ERecordData;
import com.landario.jimmy.db.sql.ERecordDBA;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.model.ModelRecordRanking;
import com.landario.jimmy.model.record.ModelERecord;
import com.landario.jimmy.view.mode_t.PagesTMode;
import com.landario.jimmy.view.mode_t.TModeActivity;
import com.landario.jimmy.view.mode_t.TModePageChanger;
import com.landario.jimmy.view.mode_t.adapter.SCAARankingListAdapter;
import com.landario.jimmy.view.mode_t.data.TModeInfo;
import com.landario.jimmy.view.mode_t.holder.TModeDataHodor;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.LogUtil;
import com.ray.library.easyrecyclerview.listener.OnItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SCAARankingListPage extends BaseTModePage<TModeInfo> implements OnItemClickListener {

    private RecyclerView m_rvRankingList;
    /**
     * Collects every decoded ranking from the response before it is handed to the adapter.
     */
    private ArrayList<ModelRecordRanking> m_rankingModels = new ArrayList<>();
    private TModeActivity parentActivity;

    public SCAARankingListPage(Context context, TModeActivity activity) {
        super(context);
        parentActivity = activity;
        findView(getResources().getConfiguration().orientation);
        getSCAARankingList();
    }

    @Override
    public void findView(int orientation) {
        LayoutInflater.from(getContext()).inflate(R.layout.comp_espresso_recipe_list, this, true);

        m_rvRankingList = findViewById(R.id.fragment_espresso_recipe_list_rv);
        m_rvRankingList.setLayoutManager(new LinearLayoutManager(getContext()));
        m_rvRankingList.setHasFixedSize(true);
        // Starts with an empty list; rows arrive only after the ranking response.
        m_rvRankingList.setAdapter(new SCAARankingListAdapter(getContext(), new ArrayList<>(), this));
    }

    @Override
    public void updateView(TModeInfo data) {

        // Opens the record database with the activity as context and shares it through the holder,
        // where onRootViewClick reads it.
        ERecordDBA dBA = ERecordDBA.open(parentActivity);
        TModeDataHodor.getInstance().getTModeInfo().setDbaERecord(dBA);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {

    }

    @Override
    public void onConnectionStateUpdate(int state) {

    }

    @Override
    public void onToolBarLeftButtonClicked() {
        TModePageChanger.previousPage(getContext());
    }

    @Override
    public void onToolBarRightButtonClicked() {

    }

    @Override
    public void decorateToolBar(ImageView ivLeft, TextView tvTitle, TextView tvRight) {
        tvRight.setVisibility(View.GONE);
    }

    private SCAARankingListAdapter getRankingListAdapter() {
        // The adapter set in findView, cast back to its own type for item access.
        return (SCAARankingListAdapter) m_rvRankingList.getAdapter();
    }

    private void getSCAARankingList() {
        // The dialog is shown, and a dismissal after 15 seconds is scheduled to match the request
        // timeout; the callback dismisses it sooner.
        parentActivity.showProgressDialog();
        parentActivity.dismissProgressDialog(S.Ptv.SEC_15);
        HttpDef.GET_SCAA_E_RECORDS_RANKING_OF_USER.init()
                .requestInBackground()
                .responseOnMainThread(parentActivity)
                .timeout(S.SEC_15)
                .post()
                .addParam("token", AccountManager.getAccountModel().getToken())
                .request((res, jo) -> {
                    parentActivity.dismissProgressDialog();
                    // A missing body or JSON object ends the callback after logging, and the list
                    // stays empty.
                    if (null == res || res.isEmpty() || null == jo) {
                        LogUtil.e(SCAARankingListPage.class, " response is null or empty.");
                        return;
                    }

                    String tag = HttpDef.GET_SCAA_E_RECORDS_RANKING_OF_USER.getTag();
                    LogUtil.d(SCAARankingListPage.class, tag + " response = " + res);

                    JSONArray resultJsonArray = jo.optJSONArray("result");
                    if (null == resultJsonArray) {
                        LogUtil.e(SCAARankingListPage.class, tag + " decode json array error !!");
                        return;
                    }

                    for (int i = 0; i < resultJsonArray.length(); ++i) {

                        JSONObject resultJo = resultJsonArray.optJSONObject(i);
                        // Null array elements are skipped.
                        if (null != resultJo) {
                            ModelRecordRanking rankingListModel = ModelRecordRanking.decodeJSON(resultJo);
                            m_rankingModels.add(rankingListModel);
                        }
                    }
                    // Only a non-empty list reaches the adapter, followed by a full refresh.
                    if (null != m_rankingModels && m_rankingModels.size() > 0) {
                        getRankingListAdapter().addItems(m_rankingModels);
                        getRankingListAdapter().notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onRootViewClick(int position) {
        // The local database is tried first, so a stored record opens with no network request.
        ERecordDBA dba = TModeDataHodor.getInstance().getTModeInfo().getDbaERecord();
        ERecordData target = dba.getERecordById(getRankingListAdapter().getItem(position).getId());
        if (target != null) {
            TModeDataHodor.getInstance().getTModeInfo().setTargetRankingRecord(target);
            TModePageChanger.addPage(PagesTMode.BREW_RESULT).broadcast(getContext());
            return;
        }

        HttpDef.GET_TARGET_E_RECORDS_DATA.init()
                .requestInBackground()
                .responseOnMainThread(parentActivity)
                .timeout(S.SEC_15)
                .post()
                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("id", getRankingListAdapter().getItem(position).getId() + "")
                .addParam("uuid", getRankingListAdapter().getItem(position).getUuid())
                .request((res, jo) -> {
                    parentActivity.dismissProgressDialog();
                    if (null == res || res.isEmpty() || null == jo) {

                        LogUtil.e(SCAARankingListPage.class, " response is null or empty.");
                        return;
                    }

                    String tag = HttpDef.GET_TARGET_E_RECORDS_DATA.getTag();
                    LogUtil.d(SCAARankingListPage.class, tag + " response = " + res);

                    Gson gson = new GsonBuilder().create();
                    // The whole raw response is parsed with Gson into a ModelERecord; jo serves
                    // only the null check above.
                    ModelERecord model = gson.fromJson(res, ModelERecord.class);

                    // The result is inserted into the local database before it becomes the target
                    // and the result page is pushed. A failure response or empty result leaves the
                    // page as it is.
                    if (null != model.getResult() && model.isSuccess()) {

                        dba.distinctInsert(model.getResult());
                        TModeDataHodor.getInstance().getTModeInfo().setTargetRankingRecord(model.getResult());
                        TModePageChanger.addPage(PagesTMode.BREW_RESULT).broadcast(getContext());
                    }
                });
    }

    @Override
    public void onSpecificViewClick(int viewId, int position) {

    }
}
