/*
 * Shows a fixed SCAA 2017 recipe and starts a training brew with it. If no device is connected, a
 * tap on the start button sends the user to the device list. Otherwise it stores the recipe in the
 * shared TModeDataHodor holder, broadcasts a switch to mode T2 when needed and pushes the
 * start-brew page. The toolbar leads back to the training-mode home or on to the ranking list.
 */
package com.landario.jimmy.view.mode_t.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.model.record.ModelERecipe;
import com.landario.jimmy.view.device.DevicesActivity;
import com.landario.jimmy.view.mode_t.PagesTMode;
import com.landario.jimmy.view.mode_t.TModeActivity;
import com.landario.jimmy.view.mode_t.TModePageChanger;
import com.landario.jimmy.view.mode_t.holder.TModeDataHodor;
import com.library.android_common.util.BroadcastUtil;

public class SCAA2017RecipePage extends BaseTModePage<ModelERecipe> {

    private Button m_btnStartTraining;
    private TModeActivity parentActivity;
    private JimmyInfo m_jimmyInfo = null;
    /**
     * Mode the device must be in before brewing; it is compared with the last reported mode.
     */
    private JimmyInfo.Mode m_targetMode = JimmyInfo.Mode.T2;

    public SCAA2017RecipePage(Context context, TModeActivity activity) {
        super(context);
        parentActivity = activity;
        findView(getResources().getConfiguration().orientation);
    }

    @Override
    public void findView(int orientation) {
        LayoutInflater.from(getContext()).inflate(R.layout.page_tmode_espresso_scaa_recipe, this, true);

        m_btnStartTraining = findViewById(R.id.fragment_espresso_recipe_start_training_btn);
        m_btnStartTraining.setOnClickListener(this);
    }

    @Override
    public void updateView(ModelERecipe data) {

    }

    @Override
    public void onConnectionStateUpdate(int state) {

    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {
        m_jimmyInfo = jimmyInfo;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_espresso_recipe_start_training_btn:

                // Without a connection nothing is stored and no page is pushed. The flag extra
                // goes to DevicesActivity, and the user taps again once connected.
                if (!parentActivity.isConnected()) {
                    parentActivity.getActManager()
                            .putBooleanExtra("AFTER_CONNECTION_FINISH_PAGE", true)
                            .start(DevicesActivity.class)
                            .retrieve();
                    return;
                }

                // The recipe goes into the shared holder before the start-brew page is pushed.
                TModeDataHodor.getInstance().getTModeInfo().setTargetCustomRecipe(ModelERecipe.getSCAA2017RecipeData());

                // m_jimmyInfo is set only by onJimmyInfoUpdate. If no update has arrived yet, the
                // current mode is unknown and the mode change is broadcast.
                if (m_jimmyInfo == null || m_jimmyInfo.getCurrMode() != m_targetMode) {
                    BroadcastUtil.onBroadcast("tmode.jimmy.change.mode")
                            .putExtra("tmode.jimmy.mode", m_targetMode.getValue())
                            .broadcast(getContext());
                }

                TModePageChanger.addPage(PagesTMode.START_BREW)
                        .broadcast(getContext());

                break;
        }
    }

    @Override
    public void onToolBarLeftButtonClicked() {
        // Leaves by switching the activity's state view rather than popping the previous page.
        parentActivity.switchStateView(TModeActivity.TModeState.TRAINING_MODE_HOME);
    }

    @Override
    public void decorateToolBar(ImageView ivLeft, TextView tvTitle, TextView tvRight) {
        tvTitle.setText(getResources().getString(R.string.scaa_2017_barista_camp_suggestion));
        tvRight.setVisibility(View.VISIBLE);
        // The right toolbar text opens the ranking list through onToolBarRightButtonClicked.
        tvRight.setText(getResources().getString(R.string.t_ranking));
    }

    @Override
    public void onToolBarRightButtonClicked() {
        TModePageChanger.addPage(PagesTMode.RANKING_LIST)
                .broadcast(getContext());
    }
}
