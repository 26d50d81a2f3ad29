/*
 * Lets the user choose between designing a recipe and free-hand brewing, then sends them to the
 * next P-mode page. Tapping an option changes only the local selection and its highlight; the
 * choice goes to PModeActivity2 only when Next is pressed, and onResume loads it back from there.
 * Free hand first syncs recipes and then records, showing progress, before opening the free-hand
 * record list, while design recipe goes straight to the recipe list. readModeSetting registers a
 * device data callback that checks the mode setting byte. If dual display is off, it shows a
 * dialog whose buttons both close the activity.
 */
package com.landario.jimmy.view.mode_p;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecipe;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecord;

import java.util.ArrayList;

import tw.valsavo.lib.log.OrangeLogger;

public class PModeBrewOptionFragment extends BLEJimmyFragment implements View.OnClickListener {
    private Button m_btnNext;
    private LinearLayout m_llvDesignOpt;
    private LinearLayout m_llvFreeHandOpt;
    /**
     * Local selection used for highlighting. It reaches the activity only through the Next button.
     */
    private OptionMode m_currOptMode = OptionMode.DESIGN_RECIPE;
    private ImageView m_imgBack;
    private FrameLayout m_flvDesignView;
    private FrameLayout m_flvFreeHandView;
    /**
     * Result of the last mode-byte check, written only by checkSwitchState.
     */
    private boolean m_bDualDisplaySetting = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        OrangeLogger.debugLifecycle(this, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_pmode_brew_option, null);
        m_btnNext = (Button) rootView.findViewById(R.id.fragment_pmode_brew_option_next_btn);
        m_llvDesignOpt = (LinearLayout) rootView.findViewById(R.id.fragment_pmode_brew_option_design_btn);
        m_llvFreeHandOpt = (LinearLayout) rootView.findViewById(R.id.fragment_pmode_brew_option_free_hand);
        m_imgBack = (ImageView) rootView.findViewById(R.id.fragment_pmode_brew_option_back);
        m_flvDesignView = (FrameLayout) rootView.findViewById(R.id.fragment_pmdoe_brew_option_design_background_flv);
        m_flvFreeHandView= (FrameLayout) rootView.findViewById(R.id.fragment_pmdoe_brew_option_free_hand_background_flv);
        m_btnNext.setOnClickListener(this);
        m_imgBack.setOnClickListener(this);
        m_flvDesignView.setOnClickListener(this);
        m_flvFreeHandView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the selection last confirmed with Next, so returning to this page highlights
        // it. It then registers the mode-setting callback again, because the activity's onPause
        // cleared it.
        m_currOptMode = getParentActivity().getOptionMode();
        updateByMode();
        readModeSetting();
    }

    @Override
    public void onClickBackBtn() {
        // This is the first P-mode page, so back closes the whole activity.
        getParentActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_pmdoe_brew_option_design_background_flv:
                m_currOptMode = OptionMode.DESIGN_RECIPE;
                updateByMode();
                break;
            case R.id.fragment_pmdoe_brew_option_free_hand_background_flv:
                m_currOptMode = OptionMode.FREE_HAND;
                updateByMode();
                break;
            case R.id.fragment_pmode_brew_option_back:
                {
                    onClickBackBtn();
                }
                break;
            case R.id.fragment_pmode_brew_option_next_btn:
                {
                        // Set before branching, so the activity's brew recipe carries the matching
                        // mode for the pages that follow.
                        getParentActivity().setOptionMode(m_currOptMode);
                        switch (m_currOptMode) {
                            case FREE_HAND:
                                // The record sync starts only after the recipe sync finishes, and
                                // the page switches only after both succeed. An error in either
                                // step dismisses the progress dialog and leaves the user on this
                                // page.
                                PModeManager.syncPModeRecipe(true, new PModeManager.OnPModeRecipeSyncListener() {
                                    @Override
                                    public void onStart() {
                                        getParentActivity().showProgressDialog();
                                    }

                                    @Override
                                    public void onFinish(ArrayList<ModelPModeRecipe> pModeRecipes) {
                                        PModeManager.syncPModeRecordByUser(9, new PModeManager.OnPModeRecordSyncListener() {
                                            @Override
                                            public void onStart() {
                                                getParentActivity().showProgressDialog();
                                            }

                                            @Override
                                            public void onFinish(ArrayList<ModelPModeRecord> pModeRecords) {
                                                getParentActivity().dismissProgressDialog();
                                                getParentActivity().switchView(PModeActivity2.PModeStateView2.FREE_HAND_RECORD_LIST);
                                            }

                                            @Override
                                            public void onError(String errMsg) {
                                                getParentActivity().dismissProgressDialog();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(String errMsg) {
                                        getParentActivity().dismissProgressDialog();
                                    }
                                });
                                break;
                            case DESIGN_RECIPE:
                                getParentActivity().switchView(PModeActivity2.PModeStateView2.RECIPE_LIST_PAGE_1);
                                break;
                        }
                }
                break;
        }
    }

    /**
     * The selected option gets the blue background and the other gets the common one, so exactly
     * one is highlighted.
     */
    private void updateByMode() {
        switch (m_currOptMode) {
            case DESIGN_RECIPE:
                m_flvDesignView.setBackgroundResource(R.drawable.jimmy_button_background_blue);
                m_flvFreeHandView.setBackgroundResource(R.drawable.jimmy_common_btn_background);
                break;
            case FREE_HAND:
                m_flvFreeHandView.setBackgroundResource(R.drawable.jimmy_button_background_blue);
                m_flvDesignView.setBackgroundResource(R.drawable.jimmy_common_btn_background);
                break;
        }
    }

    @Override
    public void onBLEInit() {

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

    public void readModeSetting() {
        getParentActivity().setOnDataSettingCallback(data->{
            // Byte 11 is read only when the payload has at least 12 bytes; shorter payloads are
            // ignored.
            if(data.size()>11) {
                byte bModeSetting = data.getByte(11);
                checkSwitchState(bModeSetting);
            }
        });
    }

    private void checkSwitchState(byte bModeSetting) {
        // Bit 1 of the mode setting byte enables dual display
        m_bDualDisplaySetting = (((bModeSetting) & 0x02)==0x02);
        // Example: a byte of 0x03 masked with 0x02 gives 0x02, so dual display is on and no dialog
        // appears. A byte of 0x05 masked gives 0, which opens the warning dialog.
        if(m_bDualDisplaySetting==false) pmodeOffDialog();
    }

    private void pmodeOffDialog() {
        // The dialog is posted to the UI thread, so it is built there whatever thread delivers the
        // data callback.
        getParentActivity().runOnUiThread(() -> {
            View view = LayoutInflater.from(getParentActivity()).inflate(R.layout.firmware_dialog_layout, null);
            AlertDialog dialog = new AlertDialog.Builder(getParentActivity(), R.style.AppTheme_PopDialogTheme).create();
            TextView contentView = (TextView)view.findViewById(R.id.pop_note);
            // OK and Cancel share this listener. Either one cancels the dialog and finishes the
            // activity through onClickBackBtn.
            View.OnClickListener listener = (view1 ->{
                dialog.cancel();
                onClickBackBtn();
            });
            ((Button)view.findViewById(R.id.button_ok)).setOnClickListener(listener);
            ((Button)view.findViewById(R.id.button_cancel)).setOnClickListener(listener);
            dialog.setView(view);
            contentView.setText(R.string.pmode_no_mode_alert);
            dialog.show();
        });
    }

    private PModeActivity2 getParentActivity() {
        // Reaches the activity only through its static handle, which is null before
        // PModeActivity2.onCreate has run.
        return PModeActivity2.getInstance();
    }

    /**
     * Each option carries a fixed int that mode() returns.
     */
    public enum OptionMode {
        DESIGN_RECIPE(2),
        FREE_HAND(9);

        OptionMode(int mode) {
            m_mode = mode;
        }

        public int mode() {
            return m_mode;
        }

        int m_mode;
    }
}
