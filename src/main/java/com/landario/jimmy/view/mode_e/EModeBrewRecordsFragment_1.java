/*
 * Shows brew records grouped by date and lets the user open one day or start a new brew. Creating
 * the view stores this instance in a static field, binds the views and asks the parent activity's
 * EModeManager to sync records. The sync callback turns the records into date groups, builds the
 * list adapter over them and shows either the list or the blank layout. Tapping a row stores that
 * group's date on the activity and switches to the daily state. The brew button opens the devices
 * screen when not connected; otherwise it switches to the select state and sets a flag that
 * isFromBrewPage reports.
 */
package com.landario.jimmy.view.mode_e;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.model.ModelDateRecord;
import com.landario.jimmy.model.ModelEModeRecord;
import com.landario.jimmy.model.record.ModelJRecord;
import com.landario.jimmy.view.device.DevicesActivity;
import com.landario.jimmy.view.mode_e.comp.EModeBrewRecordsAdapter;
import com.library.android_common.component.common.lst.Lst;

import java.util.ArrayList;

public class EModeBrewRecordsFragment_1 extends BLEJimmyFragment implements
        View.OnClickListener,
        AdapterView.OnItemClickListener {

    private LinearLayout m_llvBack;
    private LinearLayout m_llvBrew;
    private LinearLayout m_llvBrewRecords;
    private LinearLayout m_llvBlank;

    private TextView m_tvTitle;
    private TextView m_tvTitleSmall;

    private TextView m_tvBrew;
    private TextView m_tvBlankTxt;

    private ListView m_lvBrewRecords;

    private ImageView m_imgBlank;

    private EModeBrewRecordsAdapter m_brewRecordsAdapter;

    /**
     * Set to true only in onClick's connected branch and never cleared here, so once set it stays
     * true for the life of this instance.
     */
    private boolean m_bIsFromBrewRecordsPage = false;

    /**
     * Assigned in onCreateView, so getInstance returns null until a view has been created, and
     * afterwards returns the latest instance.
     */
    private static EModeBrewRecordsFragment_1 sm_self;

    /**
     * Starts empty rather than null so onError's isEmpty check works even if no sync has finished
     * yet; onItemClick indexes it by row position.
     */
    private ArrayList<ModelDateRecord> m_records = new ArrayList<>();

    ///////////////////////////////////////////////////////////////////////////
    // Init.
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onBLEInit() {

    }

    ///////////////////////////////////////////////////////////////////////////
    // Override Function.
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sm_self = this;

        View rootView = inflater.inflate(R.layout.fragment_emode_brew_records, container, false);
        m_llvBack = rootView.findViewById(R.id.fragment_emode_brew_records_back_llv);
        m_llvBrew = rootView.findViewById(R.id.fragment_emode_brew_records_brew_llv);
        m_llvBrewRecords = rootView.findViewById(R.id.fragment_emode_brew_records_brew_records_llv);
        m_llvBlank = rootView.findViewById(R.id.fragment_emode_brew_records_blank_llv);

        m_tvTitle = rootView.findViewById(R.id.fragment_emode_brew_records_title_tv);
        m_tvTitleSmall = rootView.findViewById(R.id.fragment_emode_brew_records_title_small_tv);
        m_tvBrew = rootView.findViewById(R.id.fragment_emode_brew_records_brew_tv);
        m_tvBlankTxt = rootView.findViewById(R.id.fragment_emode_brew_records_blank_txt_tv);

        m_lvBrewRecords = rootView.findViewById(R.id.fragment_emode_brew_records_brew_records_lv);

        m_imgBlank = rootView.findViewById(R.id.fragment_emode_brew_records_blank_img);

        m_llvBack.setOnClickListener(this);
        m_llvBrew.setOnClickListener(this);
        m_lvBrewRecords.setOnItemClickListener(this);

        // A sync starts on every view creation; the list stays empty until the callback below
        // runs.
        getParentActivity().getEModeManager().sync(m_onListJRecordSyncCallBack);

        return rootView;
    }

    private EModeManager.OnListJRecordSyncListener m_onListJRecordSyncCallBack = new EModeManager.OnListJRecordSyncListener() {
        @Override
        public void onFinish(Lst<ModelJRecord> lstJRecord) {
            // 將ModelJRecord變成ModelEModeRecord
            Lst<ModelEModeRecord> lstEModeRecord = ModelEModeRecord.toModelEModeRecords(lstJRecord);
            // 依日期整理後反轉順序
            m_records = ModelEModeRecord.toDateRecords(lstEModeRecord.toList()).reverse().toList();

            // A new adapter is built over the same list that onItemClick reads, so row positions
            // and m_records indices match.
            m_brewRecordsAdapter = new EModeBrewRecordsAdapter(getParentActivity(), m_records);
            m_lvBrewRecords.setAdapter(m_brewRecordsAdapter);

            m_brewRecordsAdapter.notifyDataSetChanged();
            // With zero date groups the blank layout is shown and the list hidden; with one or
            // more it is the reverse.
            m_llvBlank.setVisibility(m_records.isEmpty() ? View.VISIBLE : View.GONE);
            m_llvBrewRecords.setVisibility(m_records.isEmpty() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onError() {
            // On failure m_records keeps its earlier contents, so a list from an earlier sync
            // stays visible; before any sync it is empty and the blank layout shows.
            getParentActivity().runOnUiThread(() -> {
                m_llvBlank.setVisibility(m_records.isEmpty() ? View.VISIBLE : View.GONE);
                m_llvBrewRecords.setVisibility(m_records.isEmpty() ? View.GONE : View.VISIBLE);
            });
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    ///////////////////////////////////////////////////////////////////////////
    // implements
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_emode_brew_records_brew_llv:
                // When disconnected, the devices activity is started with
                // AFTER_CONNECTION_FINISH_PAGE set to true, and the flag below is left unchanged.
                if (!isConnected()) {
                    getParentActivity().getActManager()
                            .putBooleanExtra("AFTER_CONNECTION_FINISH_PAGE", true)
                            .start(DevicesActivity.class)
                            .retrieve();
                } else {
                    getParentActivity().switchStateView(EModeActivity.EModeState.STATE_SELECT_STATE);
                    m_bIsFromBrewRecordsPage = true;
                }
                break;
            case R.id.fragment_emode_brew_records_back_llv:
                getParentActivity().switchStateView(EModeActivity.EModeState.ESPRESSO_HOME_STATE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the reversed list, so row 0 is the last group that toDateRecords
        // produced; its ymd becomes the activity's current date before the daily state is shown.
        getParentActivity().setCurrYMDDate(m_records.get(position).getYmd());
        getParentActivity().switchStateView(EModeActivity.EModeState.DAILY_STATE);
        getParentActivity().setIsExtractionGoTo(false);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 返回鍵
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onClickBackBtn() {

    }

    ///////////////////////////////////////////////////////////////////////////
    // 連接狀態更新
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onConnectionStateUpdate(int iStateValue) {

    }

    ///////////////////////////////////////////////////////////////////////////
    // Jimmy Info更新通知
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {

    }

    @Override
    public void onSwitchFinish() {

    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> bluetoothDevices) {

    }

    ///////////////////////////////////////////////////////////////////////////
    // get
    ///////////////////////////////////////////////////////////////////////////

    private EModeActivity getParentActivity() {
        // Resolved through EModeActivity's static accessor rather than the fragment's host.
        return EModeActivity.getInstance();
    }

    public boolean isFromBrewPage() {
        return m_bIsFromBrewRecordsPage;
    }

    public static EModeBrewRecordsFragment_1 getInstance() {
        return sm_self;
    }
}
