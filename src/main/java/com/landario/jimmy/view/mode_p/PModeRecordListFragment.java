/*
 * Lists saved pour-over records from PModeManager, showing a blank layout when there are none, and
 * lets the user delete a record by swipe or open one on the pour-over page. On every resume,
 * updatePModeRecords reloads m_currRecords from the manager, switches the layouts and rebuilds the
 * adapter on that list. It also sets the subtitle and the brew button from the mode of the first
 * record. Swipe and row clicks index m_currRecords directly by position, since the adapter shows
 * that same list. A successful delete reloads the whole page.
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
import com.landario.jimmy.comp.comp.FlowData;
import com.landario.jimmy.model.record.ModelJRecord;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecipe;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecord;
import com.library.android_common.util.LogUtil;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;

import tw.valsavo.lib.log.OrangeLogger;

public class PModeRecordListFragment extends BLEJimmyFragment implements View.OnClickListener {
    enum Mode {
        EMPTY,
        LIST,
    }

    private LinearLayout m_recipeListLayout;
    private LinearLayout m_recipeEmptyLayout;
    /**
     * Brew button; made visible and clickable only when the first record is free-hand.
     */
    private LinearLayout m_llRightBtn;

    private ImageView m_imgBack;
    private TextView m_tvSubTitle;
    private SwipeRecyclerView m_srlvRecipeList;
    // Adapter
    private PModeRecordListAdapter m_pmodeRecordAdapter;
    /**
     * The adapter set on the list; replaced by each rebuild.
     */
    private PModeRecordListAdapter m_pModeRecordAdapter;

    // Data
    private ArrayList<ModelPModeRecord> m_currRecords = new ArrayList<>();

    /**
     * The brew button gets no listener here; updatePModeRecords adds it when the first record is
     * free-hand.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        OrangeLogger.debugLifecycle(this, "onCreateView");

        View v = inflater.inflate(R.layout.fragment_pmode_record_list, container, false);

        m_recipeListLayout = v.findViewById(R.id.fragment_pmode_record_list_llv);
        m_recipeEmptyLayout = v.findViewById(R.id.fragment_pmode_record_list_blank_llv);
        m_llRightBtn = v.findViewById(R.id.fragment_pmode_record_list_brew_llv);
        m_srlvRecipeList = v.findViewById(R.id.fragment_pmode_record_recycle_view);
        m_imgBack = v.findViewById(R.id.fragment_pmode_record_list_back_img);
        m_tvSubTitle = v.findViewById(R.id.fragment_pmode_record_list_sub_title_tv);

        m_imgBack.setOnClickListener(this);

        initSwipeRecycleView();

        return v;
    }

    /**
     * Reloads on every return, so records saved elsewhere appear here.
     */
    @Override
    public void onResume() {
        super.onResume();
        updatePModeRecords();
    }

    /**
     * Back returns to the pour-over page rather than a list page.
     */
    @Override
    public void onClickBackBtn() {
        getParentActivity().switchView(PModeActivity2.PModeStateView2.POUR_OVER_5);
    }

    /**
     * Reads the list fresh from the manager each time; the subtitle and brew button depend only on
     * record 0.
     */
    private void updatePModeRecords() {
        m_currRecords = PModeManager.getPModeRecordList();
        setDisplayMode(m_currRecords.isEmpty() ? Mode.EMPTY : Mode.LIST);
        updateRecycleViewDataSet();

        if (!m_currRecords.isEmpty()) {
            // For a design record, the subtitle is the activity's target recipe name, not a name
            // looked up from the record; for free-hand, it is the fixed free-style string.
            if (m_currRecords.get(0).getMode() == ModelJRecord.JScaleMode.P_MODE_DESIGN) {
                ModelPModeRecipe pModeRecipe = getParentActivity().getPModeInfo().getTargetPRecipe();
                m_tvSubTitle.setText(pModeRecipe.getName());
            } else if (m_currRecords.get(0).getMode() == ModelJRecord.JScaleMode.P_MODE_FREE_HAND) {
                m_llRightBtn.setVisibility(View.VISIBLE);
                m_llRightBtn.setOnClickListener(this);
                m_tvSubTitle.setText(R.string.p_mode_free_style);
            }
        }
    }

    private void initSwipeRecycleView() {
        // An image-only delete item on the right menu, colored from a resource instead of plain
        // red.
        m_srlvRecipeList.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                int width = getParentActivity().getResources().getDimensionPixelSize(R.dimen.sextuple_margin);
                SwipeMenuItem deleteItem = new SwipeMenuItem(getParentActivity())
                                            .setWidth(width)
                                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                                            .setImage(R.drawable.ic_delete_forever_black_48dp)
                                            .setBackgroundColor(getParentActivity().getResources().getColor(R.color.subTitleRedColor));
                rightMenu.addMenuItem(deleteItem);
            }
        });
        // adapterPosition indexes m_currRecords, the same list the adapter was built on.
        m_srlvRecipeList.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                // Close swipe menu for any change operation
                menuBridge.closeMenu();

                PModeManager.deletePModeRecord(m_currRecords.get(adapterPosition).getId(), new PModeManager.OnPModeRecordDeleteListener() {
                    @Override
                    public void onStart() {
                        getParentActivity().showProgressDialog();
                    }

                    @Override
                    public void onDeleteSucc(ArrayList<ModelPModeRecord> pModeRecordLst) {
                        // The value is overwritten straight away by updatePModeRecords, which
                        // reloads the list from the manager on the UI thread, as it sets views.
                        m_currRecords = pModeRecordLst;
                        getParentActivity().runOnUiThread(() -> updatePModeRecords());
                        // The dialog is closed right after the reload is posted, not after it
                        // runs.
                        getParentActivity().dismissProgressDialog();
                    }

                    @Override
                    public void onDeleteFail(String errMsg) {
                        // On failure the list is left unchanged.
                        getParentActivity().dismissProgressDialog();
                    }
                });
            }
        });
        // Pairs the tapped record's data with the flow data of the activity's current brew recipe,
        // not of the record, then opens the pour-over page in FINISH mode.
        m_srlvRecipeList.setOnItemClickListener((view, position) -> {
            FlowData flowData = this.getParentActivity().getPModeBrewRecipe().getFlowData();

            getParentActivity().setPourOverMode(PModePourOverFragment.Mode.FINISH);
            getParentActivity().setPModeBrewRecipeRecordData(m_currRecords.get(position).getRecordData(), flowData);
            getParentActivity().switchView(PModeActivity2.PModeStateView2.POUR_OVER_5);
        });
    }

    /**
     * Detaches the old adapter before setting a new one built on m_currRecords; each call also
     * sets a fresh layout manager.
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
            case R.id.fragment_pmode_record_list_back_img:
                onClickBackBtn();
                break;
            // Calls the device, resets both TW, sets create mode, then switches, so the design
            // page opens in create mode.
            case R.id.fragment_pmode_record_list_brew_llv: {
                getParentActivity().callJimmy();
                getParentActivity().resetBothTW();
                getParentActivity().setRecipeDetailModeCreate();
                getParentActivity().switchView(PModeActivity2.PModeStateView2.DESIGN_RECIPE_PAGE_2);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Returns the static activity instance, not the activity this fragment is attached to.
     */
    private PModeActivity2 getParentActivity() {
        return PModeActivity2.getInstance();
    }

    /**
     * Posted to the UI thread; each case logs the chosen mode before switching the layouts.
     */
    private void setDisplayMode(PModeRecordListFragment.Mode DisplayMode) {
        getParentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (DisplayMode) {
                    case LIST:
                        LogUtil.d(PModeRecordListFragment.class, " Display mode = LIST");
                        m_recipeListLayout.setVisibility(View.VISIBLE);
                        m_recipeEmptyLayout.setVisibility(View.GONE);
                        break;
                    case EMPTY:
                        LogUtil.d(PModeRecordListFragment.class, " Display mode = EMPTY");
                        m_recipeEmptyLayout.setVisibility(View.VISIBLE);
                        m_recipeListLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    // BLE Override
    @Override
    public void onBLEInit() {

    }

    /**
     * These BLE callbacks do nothing; this page does not react to connection changes.
     */
    @Override
    public void onConnectionStateUpdate(int state) {

    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmy) {

    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> deviceList) {

    }

    @Override
    public void onSwitchFinish() {

    }
}
