/*
 * Lists the saved free-hand brew records and lets the user delete, open or add one. Records come
 * from PModeManager into m_currRecords, and each refresh rebuilds the adapter on the UI thread and
 * switches between the list layout and the empty layout. Swipe positions and tap positions index
 * m_currRecords, so it must hold the same list the adapter was built from. A swipe deletes through
 * PModeManager with a progress dialog and then reloads. The brew button opens the recipe design
 * page only while connected.
 */
package com.landario.jimmy.view.mode_p;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecord;
import com.library.android_common.util.LogUtil;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;

public class PModeFreeHandRecordListFragment extends BLEJimmyFragment implements View.OnClickListener {

    private ImageView      m_imgBack;
    private LinearLayout   m_llRightBtn;
    private TextView       m_tvSubTitle;
    private LinearLayout   m_recipeListLayout;
    private LinearLayout   m_recipeEmptyLayout;

    private SwipeRecyclerView m_srlvRecipeList;
    private PModeRecordListAdapter m_pModeRecordAdapter;
    /**
     * Replaced as a whole on each refresh; rows are looked up here by adapter position.
     */
    ArrayList<ModelPModeRecord> m_currRecords = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_pmode_record_list, container, false);
        m_recipeListLayout = mView.findViewById( R.id.fragment_pmode_record_list_llv );
        m_recipeEmptyLayout = mView.findViewById( R.id.fragment_pmode_record_list_blank_llv );
        m_llRightBtn = mView.findViewById( R.id.fragment_pmode_record_list_brew_llv );
        m_srlvRecipeList = mView.findViewById( R.id.fragment_pmode_record_recycle_view );
        m_imgBack = mView.findViewById( R.id.fragment_pmode_record_list_back_img );
        m_tvSubTitle = mView.findViewById(R.id.fragment_pmode_record_list_sub_title_tv);
        m_imgBack.setOnClickListener(this);
        // The swipe menu and the item listeners are installed once for each created view.
        initSwipeRecycleView();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records are reloaded on every resume, so a record saved on another page shows when the
        // user returns.
        updatePModeRecords();
    }

    @Override
    public void onClickBackBtn() {
        getParentActivity().switchView(PModeActivity2.PModeStateView2.BREW_OPTION_PAGE_0);
    }

    /**
     * The steps run in this order: fetch, choose a layout, rebuild the adapter, then set up the
     * subtitle and the brew button. The brew button's listener is attached here, not in
     * onCreateView.
     */
    final void updatePModeRecords() {
        m_currRecords = PModeManager.getPModeRecordList();
        // Uses the Mode enum of PModeRecordListFragment, not the one declared in this class.
        setDisplayMode(m_currRecords.isEmpty() ? PModeRecordListFragment.Mode.EMPTY : PModeRecordListFragment.Mode.LIST);
        updateRecycleViewDataSet();
        this.m_tvSubTitle.setText(R.string.p_mode_free_style);
        this.m_llRightBtn.setVisibility(View.VISIBLE);
        this.m_llRightBtn.setOnClickListener(this);
    }

    private void initSwipeRecycleView() {
        // Every row gets the same single red delete item; its width comes from the sextuple_margin
        // dimension and its height fills the row.
        m_srlvRecipeList.setSwipeMenuCreator((leftMenu, menu, viewType) -> {
            int width = getParentActivity().getResources().getDimensionPixelSize(R.dimen.sextuple_margin);
            SwipeMenuItem deleteItem = new SwipeMenuItem(getParentActivity());
            deleteItem.setWidth(width);
            deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            deleteItem.setImage(R.drawable.ic_delete_forever_black_48dp);
            deleteItem.setBackgroundColor(
                    getParentActivity().getResources().getColor(R.color.subTitleRedColor)
            );
            menu.addMenuItem(deleteItem);
        });
        // The menu closes first, then the record at the swiped position is deleted by its id.
        m_srlvRecipeList.setOnItemMenuClickListener((bridge, position) -> {
            // Close menu
            bridge.closeMenu();
            PModeManager.deletePModeRecord(m_currRecords.get(position).getId(),
                                           new PModeManager.OnPModeRecordDeleteListener() {
                                               @Override
                                               public void onStart() {
                                                   getParentActivity().showProgressDialog();
                                               }

                                               @Override
                                               public void onDeleteSucc(ArrayList<ModelPModeRecord> records) {
                                                   // The list from the delete callback is assigned
                                                   // here, but updatePModeRecords refetches it from
                                                   // PModeManager at once, on the UI thread, as it
                                                   // sets views.
                                                   m_currRecords = records;
                                                   getParentActivity().runOnUiThread(() -> updatePModeRecords());
                                                   getParentActivity().dismissProgressDialog();
                                               }

                                               @Override
                                               public void onDeleteFail(String errMsg) {
                                                   // On failure only the progress dialog is closed; the
                                                   // list is not reloaded and the error message is not
                                                   // shown.
                                                   getParentActivity().dismissProgressDialog();
                                               }
                                           });
        });
        m_srlvRecipeList.setOnItemClickListener((view, position) -> {
            // The tapped record is stored on the activity's P-mode info before switching to the
            // result view.
            getParentActivity().getPModeInfo().setTargetPRecord( m_currRecords.get(position));
            getParentActivity().switchView(PModeActivity2.PModeStateView2.HAND_FREE_RESULT_7);
        });
    }

    /**
     * Each refresh builds a new adapter and a new layout manager instead of updating the old ones.
     * The old adapter is detached first.
     */
    private void updateRecycleViewDataSet() {
        getParentActivity().runOnUiThread(() -> {
            if (m_pModeRecordAdapter != null) {
                m_srlvRecipeList.setAdapter(null);
            }
            m_pModeRecordAdapter = new PModeRecordListAdapter(m_currRecords);
            m_srlvRecipeList.setAdapter(m_pModeRecordAdapter);
            m_srlvRecipeList.setLayoutManager(new LinearLayoutManager(getParentActivity()));
            m_pModeRecordAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_pmode_record_list_back_img : {
                onClickBackBtn();
            } break;

            case R.id.fragment_pmode_record_list_brew_llv : {
                // When disconnected, a tap only asks the activity to connect; the user has to tap
                // again to go on.
                if( !isConnected() ) {
                    getParentActivity().ifDisconnectConnectIt();
                } else {
                    // When connected, the activity calls the Jimmy, resets both, prepares a new
                    // free-hand recipe page and then shows it, in that order.
                    getParentActivity().callJimmy();
                    getParentActivity().resetBothTW();
                    getParentActivity().createFreeHandNewJRcipePage();
                    getParentActivity().switchView(PModeActivity2.PModeStateView2.FREE_HAND_DESIGN_RECIPE);
                }
            } break;
        }
    }

    final PModeActivity2 getParentActivity() {
        return PModeActivity2.getInstance();
    }

    /**
     * The switch is posted to the UI thread. Exactly one of the two layouts is visible after it
     * runs.
     */
    private void setDisplayMode( PModeRecordListFragment.Mode displayMode ) {
        getParentActivity().runOnUiThread(new Runnable() {
            public void run() {
                switch (displayMode) {
                    case LIST: {
                        // The log lines are tagged with PModeRecordListFragment's class.
                        LogUtil.d( PModeRecordListFragment.class , " Display mode = LIST" );
                        m_recipeListLayout.setVisibility(View.VISIBLE);
                        m_recipeEmptyLayout.setVisibility(View.GONE);
                    }  break;

                    case EMPTY: {
                        LogUtil.d( PModeRecordListFragment.class , " Display mode = EMPTY" );
                        m_recipeEmptyLayout.setVisibility(View.VISIBLE);
                        m_recipeListLayout.setVisibility(View.GONE);
                    } break;
                }
            }
        });
    }
    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> devices) {

    }

    @Override
    public void onConnectionStateUpdate(int connectionState) {

    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {

    }

    @Override
    public void onSwitchFinish() {

    }

    @Override
    public void onBLEInit() {
        // do nothing
    }

    enum Mode {
        EMPTY, LIST
    }
}
