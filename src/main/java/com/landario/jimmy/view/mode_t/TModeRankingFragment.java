/*
 * Shows the ranking list for one difficulty mode. onCreateView binds the views, attaches the
 * adapter and sends one ranking request carrying the account token and the numeric value of
 * m_currMode. The response callback decodes each "result" entry into m_rankModels, and the adapter
 * reads that list for its row count and row contents. onResume writes the level subtitle from the
 * same m_currMode, so setMode has to run before the view is created for the request and the
 * subtitle to agree. The back button empties the list and switches the parent activity to recipe
 * selection, and the parent is always fetched through the static TModeActivity.getInstance().
 */
package com.landario.jimmy.view.mode_t;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TModeRankingFragment extends BLEJimmyFragment implements View.OnClickListener
{

    /* ◆ Interface.
    ================================================== */

    public enum RankMode
    {
        /**
         * Each constant carries the number sent as the "mode" request parameter, so EASY is sent
         * as "5", MEDIUM as "6" and HARD as "7".
         */
        EASY(5), MEDIUM(6), HARD(7), ;

        private int m_mode = 5;

        RankMode(int mode)
        {
            m_mode = mode;
        }

        public int mode()
        {
            return m_mode;
        }

    }

    /* ◆ Variable
    ================================================== */

    private LinearLayout m_llvBackBtn;
    private ListView m_lvRankItems;
    private TextView m_tvTitle, m_tvSubTitle;

    /**
     * Defaults to EASY, so if setMode is never called the request asks for mode 5 and the subtitle
     * shows the easy text.
     */
    private RankMode m_currMode = RankMode.EASY;
    /**
     * Shared state: readRankingTopModel clears it and the response callback fills it, the adapter
     * reads it, and the back button clears it again.
     */
    private Lst<ModelRecordRanking> m_rankModels = Lst.of();

    /* ◆ Override
    ================================================== */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_tmode_ranking, container, false);

        /* Var init. */
        m_llvBackBtn = view.findViewById(R.id.fragment_tmode_ranking_back_btn_llv);
        m_lvRankItems = view.findViewById(R.id.fragment_tmode_ranking_item_lv);
        m_tvTitle = view.findViewById(R.id.fragment_tmode_ranking_title);
        m_tvSubTitle = view.findViewById(R.id.fragment_tmode_ranking_sub_title);

        /* Ranking list init. */

        m_lvRankItems.setAdapter(m_baseAdapter);

        /* Add event. */
        m_llvBackBtn.setOnClickListener(this);

        /* Initial background data. */
        readRankingTopModel();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        /* Set mode text. */
        String singleModeText = getParentActivity().getResources().getString(R.string.t_level);
        // Starts as the easy text so modeText always has a value, and the switch below then
        // replaces it for each of the three modes.
        String modeText = getParentActivity().getResources().getString(R.string.recipe_level_easy);

        switch (m_currMode)
        {
            case EASY:
                modeText = getParentActivity().getResources().getString(R.string.recipe_level_easy);
                break;
            case MEDIUM:
                modeText = getParentActivity().getResources().getString(R.string.recipe_level_medium);
                break;
            case HARD:
                modeText = getParentActivity().getResources().getString(R.string.recipe_level_hard);
                break;
        }

        /* ex : >> level : easy */
        String tips = singleModeText + " : " + modeText;
        m_tvSubTitle.setText(tips);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.fragment_tmode_ranking_back_btn_llv:

                // Empties the rows and redraws the list before leaving, so the list stays blank
                // until the next fetch fills it.
                clearAll();

                getParentActivity().switchStateView(TModeActivity.TModeState.SELECT_RECIPE_VIEW);
                break;
        }

    }

    /* ◆ Method
     * ================================================== */

    private void clearAll()
    {
        m_rankModels.clear();
        m_baseAdapter.notifyDataSetChanged();
    }

    /* ◆ Method
     * ================================================== */

    public void setMode(RankMode rankMode)
    {
        // Only stores the mode and sends no request; the value is read later when onCreateView
        // sends the request and when onResume sets the subtitle.
        m_currMode = rankMode;
    }

    /* ◆ Getter
    ================================================== */

    private TModeActivity getParentActivity()
    {
        return TModeActivity.getInstance();
    }

    /* ◆ Domain
    ================================================== */

    private void readRankingTopModel()
    {

        // The dialog shown here is dismissed by each branch of the callback and is also handed to
        // the timed dismiss call at the end of this method.
        getParentActivity().showProgressDialog();

        // Clearing first keeps a second fetch from appending to rows left by an earlier response.
        m_rankModels.clear();

        // The request runs in the background with a 15-second timeout, and the response is
        // delivered on the main thread through the parent activity, which lets the callback update
        // the adapter directly.
        HttpDef.RANKING_MODE_USER
                .post()
                .timeout(S.SEC_15)
                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("mode", "" + m_currMode.mode())
                .requestInBackground()
                .responseOnMainThread(getParentActivity())
                .request((response, json) ->
                {

                    // A missing or empty response, or one that did not parse to JSON, is reported
                    // as a timeout, and the list stays empty because it was cleared before
                    // sending.
                    if (response == null || response.isEmpty() || json == null)
                    {
                        LogUtil.e(TModeRankingFragment.class, " response is null or empty.");
                        getParentActivity().showToast("Time Out");
                        getParentActivity().dismissProgressDialog();
                        return;
                    }

                    String tag = HttpDef.RANKING_MODE_USER.getTag();
                    LogUtil.d(TModeRankingFragment.class, tag + " response = " + response);

                    // optJSONArray returns null when "result" is missing or is not an array, which
                    // leads to the error branch below.
                    JSONArray rankTops = json.optJSONArray("result");

                    if (rankTops == null)
                    {
                        String errorTag = HttpDef.RANKING_MODE_USER.getTag();
                        LogUtil.e(TModeRankingFragment.class, errorTag + " decode json array error !!");
                        getParentActivity().showToast("Time Out");
                        getParentActivity().dismissProgressDialog();
                        return;
                    }

                    ModelRecordRanking rankTop;
                    JSONObject json_rankTop;

                    for (int i = 0; i < rankTops.length(); i++)
                    {
                        json_rankTop = rankTops.optJSONObject(i);

                        // Entries that are not JSON objects are skipped, so row numbers count only
                        // the decoded entries.
                        if (json_rankTop == null)
                            continue;

                        rankTop = ModelRecordRanking.decodeJSON(json_rankTop);
                        m_rankModels.add(rankTop);
                    }

                    // The adapter is notified once after the whole loop, so the list redraws a
                    // single time per response.
                    m_baseAdapter.notifyDataSetChanged();

                    getParentActivity().dismissProgressDialog();
                });

        // Runs as soon as the request is queued, not when it returns, and passes S.Ptv.SEC_15 and
        // a "Time Out" message to the parent's dismiss call.
        getParentActivity().dismissProgressDialog(S.Ptv.SEC_15, "Time Out");
    }

    /* ◆ Override - BLE.
    ================================================== */

    @Override
    public void onBLEInit()
    {
    }

    /**
     * These BLE callbacks do nothing, so this screen does not react to scan, connection or device
     * updates.
     */
    @Override
    public void onClickBackBtn()
    {
    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> devices)
    {
    }

    @Override
    public void onConnectionStateUpdate(int state)
    {
    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo)
    {
    }

    @Override
    public void onSwitchFinish()
    {

    }

    /* ◆ Adapter.
     * ================================================== */

    private BaseAdapter m_baseAdapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            // The row count follows m_rankModels, so it is zero between a clear and the next
            // filled response.
            return m_rankModels.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent)
        {

            // Inflates a new row on every call and ignores the recycled view in v.
            v = LayoutInflater.from(getParentActivity())
                    .inflate(R.layout.comp_tmode_ranking_item, null);

            CircleImageView img = v.findViewById(R.id.comp_tmode_ranking_profile_img);
            TextView num_tv = v.findViewById(R.id.comp_tmode_ranking_num_tv);
            TextView date_tv = v.findViewById(R.id.comp_tmode_ranking_date_tv);
            TextView name_tv = v.findViewById(R.id.comp_tmode_ranking_name_tv);
            TextView score_tv = v.findViewById(R.id.comp_tmode_ranking_score_tv);

            // Ranks are shown 1-based, so position 0 is shown as "1".
            String num = String.valueOf(pos + 1);
            String profileImg = m_rankModels.get(pos).getFbPhoto();
            String date = m_rankModels.get(pos).getCreateAtTimeByYMD();
            String name = m_rankModels.get(pos).getUserName();
            String score = "" + m_rankModels.get(pos).getScore();

            // getFbPhoto must not return null here because isEmpty is called on it, and an empty
            // string loads the default portrait instead.
            if (!profileImg.isEmpty())
            {
                Picasso.get()
                        .load(profileImg)
                        .into(img);
            }
            else
            {
                Picasso.get()
                        .load(R.mipmap.ic_portrait_default)
                        .into(img);
            }

            num_tv.setText(num);
            date_tv.setText(date);
            name_tv.setText(name);
            score_tv.setText(score);

            return v;
        }
    };

}
