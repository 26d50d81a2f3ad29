/*
 * Hosts the P-mode pages in one container and holds the state those pages share. onCreate sets the
 * layout, initialises PModeManager, publishes the activity through a static reference and shows
 * the brew option page. switchView then swaps the fragment in the container. Fragments read and
 * write the shared brew recipe, free-hand result recipe, option mode, pour-over mode, detail mode
 * and force-sync flag through getInstance(). The BLE callbacks re-read the mode setting when the
 * device connects, and keep asking it to switch mode while it reports any mode other than T2.
 */
package com.landario.jimmy.view.mode_p;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.JimmyDevice;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyActivity;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.comp.comp.FlowData;
import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.model.record.ModelJRecipe;
import com.landario.jimmy.view.device.DevicesActivity;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecipe;
import com.landario.jimmy.view.mode_p.PModeDesignRecipePage.RecipeDetailMode;
import com.landario.jimmy.view.mode_p.data.PModeInfo;
import com.landario.jimmy.view.mode_p.holder.PModeDataHodor;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;

import tw.valsavo.lib.log.OrangeLogger;

public class PModeActivity2 extends BLEJimmyActivity {
    /**
     * Static handle returned by getInstance(). It is null until the first onCreate, and each later
     * onCreate overwrites it with the newest activity.
     */
    private static PModeActivity2 sm_self;
    /**
     * True between onPause and onResume. It blocks the mode-setting read that a connection update
     * would otherwise start.
     */
    private boolean isPause = false;
    private PModeFlowRateFragment m_pmodeFlowRateFragment;
    private PModeRecipeListFragment m_pmodeRecipeListFragment;
    private PModeDesignRecipePage m_pmodeDesignRecipe;
    private PModeProcessSettingFragment m_pmodeProcessSettingFragment;
    private PModePourOverFragment m_pmodePourOverFragment;
    private PModeFreeHandBrewFragment m_pmodeHandFreeFragment;
    private PModeFreeHandResultFragment m_pmodeFreeStyleResultFragment;
    private PModeBrewOptionFragment m_pmodeBrewOptioonFragment;
    private PModeRecordListFragment m_pmodeRecordListFragment;
    /**
     * The fragment now shown in the container. onBackPressed forwards to it, and switchFragment
     * removes it before showing the next one.
     */
    private Fragment m_currFragment = null;
    private PModeFreeHandDesignRecipePage m_pmodeFreeHandDesignFragment;
    /**
     * Tells the design page whether it edits an existing recipe or creates a new one. UPDATE can
     * be consumed once through getRecipeDetailMode(true).
     */
    private RecipeDetailMode m_currRecipeDetailMode = RecipeDetailMode.CREATE;
    private PModeBrewOptionFragment.OptionMode m_currOptionMode = PModeBrewOptionFragment.OptionMode.DESIGN_RECIPE;
    private PModePourOverFragment.Mode m_pmodeSwitchMode = PModePourOverFragment.Mode.VIEW;
    /**
     * The recipe being brewed. setPModeBrewRecipe replaces this object, while the other setters
     * change it in place.
     */
    private ModelPModeRecipe m_brewPModeRecipe = new ModelPModeRecipe();
    /**
     * Separate recipe that collects the inputs and results of a free-hand brew, kept apart from
     * m_brewPModeRecipe.
     */
    private ModelPModeRecipe m_freeStyleResultRecipe = new ModelPModeRecipe();
    /**
     * One-shot flag: forceSyncPModeRecipeList sets it, and the first getForceSyncStatus call
     * clears it.
     */
    private boolean m_isForce = false;
    /**
     * Counts JimmyInfo updates that report a mode other than T2. It is never reset, so the
     * every-fourth rhythm carries on across mode changes.
     */
    int sendSwitchSlowerCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrangeLogger.debugLifecycle(this, "onCreate2");
        setContentView(R.layout.activity_pmode, false);
        PModeManager.init(this);
        // The static handle is set before the first page is shown, because the brew option
        // fragment reaches this activity only through getInstance().
        sm_self = this;
        init();
        switchView(PModeStateView2.BREW_OPTION_PAGE_0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        // Drops the data-setting callback, so a mode byte that arrives while paused cannot open
        // the warning dialog. The brew option fragment registers it again in its onResume.
        setOnDataSettingCallback(null);
    }

    private void init() {
        // Puts a fresh PModeInfo into the shared holder, so a target recipe from an earlier
        // session does not carry over into this one.
        PModeDataHodor.getInstance().setPModeInfo(new PModeInfo());
        setPortraitOrientation();
        m_pmodeFlowRateFragment = new PModeFlowRateFragment();
        m_pmodeRecipeListFragment = new PModeRecipeListFragment();
        m_pmodeDesignRecipe = new PModeDesignRecipePage();
        m_pmodeProcessSettingFragment = new PModeProcessSettingFragment();
        m_pmodePourOverFragment = new PModePourOverFragment();
        m_pmodeHandFreeFragment = new PModeFreeHandBrewFragment();
        m_pmodeFreeStyleResultFragment = new PModeFreeHandResultFragment();
        m_pmodeBrewOptioonFragment = new PModeBrewOptionFragment();
        m_pmodeRecordListFragment = new PModeRecordListFragment();
        m_pmodeFreeHandDesignFragment = new PModeFreeHandDesignRecipePage();
    }

    public void setPortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void setLandscapeOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onBackPressed() {
        // With no fragment shown, back presses do nothing. Otherwise the current fragment, which
        // is cast to BLEJimmyFragment, decides what back does.
        if(m_currFragment!=null) {
            ((BLEJimmyFragment) m_currFragment).onClickBackBtn();
        }
    }

    enum PModeStateView2 {
        BREW_OPTION_PAGE_0,
        RECIPE_LIST_PAGE_1,
        RECORD_LIST_PAGE_1_2,
        FREE_HAND_RECORD_LIST,
        FREE_HAND_DESIGN_RECIPE,
        DESIGN_RECIPE_PAGE_2,
        FLOW_RATE_PAGE_3,
        PROCESS_SETTING_4,
        POUR_OVER_5,
        HAND_FREE_6,
        HAND_FREE_RESULT_7;
    }

    /**
     * Every case except FREE_HAND_DESIGN_RECIPE builds a new fragment instance. The free-hand
     * design page reuses m_pmodeFreeHandDesignFragment until createFreeHandNewJRcipePage replaces
     * it.
     */
    public void switchView(PModeStateView2 stateView) {
        switch (stateView) {
            case FLOW_RATE_PAGE_3:
                switchFragment(new PModeFlowRateFragment());
                break;
            case DESIGN_RECIPE_PAGE_2:
                switchFragment(new PModeDesignRecipePage());
                break;
            case RECIPE_LIST_PAGE_1:
                switchFragment(new PModeRecipeListFragment());
                break;
            case RECORD_LIST_PAGE_1_2:
                switchFragment(new PModeRecordListFragment());
                break;
            case PROCESS_SETTING_4:
                switchFragment(new PModeProcessSettingFragment());
                break;
            case POUR_OVER_5:
                switchFragment(new PModePourOverFragment());
                break;
            case BREW_OPTION_PAGE_0:
                switchFragment(new PModeBrewOptionFragment());
                break;
            case HAND_FREE_6:
                switchFragment(new PModeFreeHandBrewFragment());
                break;
            case HAND_FREE_RESULT_7:
                switchFragment(new PModeFreeHandResultFragment());
                break;
            case FREE_HAND_RECORD_LIST:
                switchFragment(new PModeFreeHandRecordListFragment());
                break;
            case FREE_HAND_DESIGN_RECIPE:
                switchFragment(m_pmodeFreeHandDesignFragment);
                break;
        }
    }

    private void switchFragment(Fragment targetFragment) {
        if(m_currFragment!=null) {
            // The old fragment is removed in its own transaction before replace adds the new one
            // to activity_pmode_flt. Both commits run asynchronously, after this method returns.
            getFragmentManager().beginTransaction().remove(m_currFragment).commit();
        }
        getFragmentManager().beginTransaction().replace(R.id.activity_pmode_flt, targetFragment).commit();
        // Recorded right away, so a back press or the next switch acts on the new page even before
        // its transaction has run.
        m_currFragment = targetFragment;
    }

    public static PModeActivity2 getInstance() {
        return sm_self;
    }

    public void createFreeHandNewJRcipePage() {
        m_pmodeFreeHandDesignFragment = new PModeFreeHandDesignRecipePage();
    }

    public void setRecipeDetailModeUpdate() {
        m_currRecipeDetailMode = RecipeDetailMode.UPDATE;
    }

    public void setRecipeDetailModeCreate() {
        m_currRecipeDetailMode = RecipeDetailMode.CREATE;
    }

    /**
     * Returns the stored mode. When clearModeWhileIsUpdate is true and the mode is UPDATE, it
     * returns UPDATE once and resets to CREATE, so a second call with true gives CREATE. With
     * false, the mode is returned and left unchanged.
     */
    public RecipeDetailMode getRecipeDetailMode(boolean clearModeWhileIsUpdate) {
        if(clearModeWhileIsUpdate==true&&m_currRecipeDetailMode==RecipeDetailMode.UPDATE) {
            m_currRecipeDetailMode = RecipeDetailMode.CREATE;
            return RecipeDetailMode.UPDATE;
        } else {
            return m_currRecipeDetailMode;
        }
    }

    /**
     * Stores the choice and tags the object currently held in m_brewPModeRecipe with the matching
     * mode. A recipe passed later to setPModeBrewRecipe does not receive this tag.
     */
    public void setOptionMode(PModeBrewOptionFragment.OptionMode currOptionMode) {
        m_currOptionMode = currOptionMode;
        switch (m_currOptionMode) {
            case DESIGN_RECIPE:
                m_brewPModeRecipe.setPRecipeModeDesignRecipe();
                break;
            case FREE_HAND:
                m_brewPModeRecipe.setPRecipeModeFreeHand();
                break;
        }
    }

    public PModeBrewOptionFragment.OptionMode getOptionMode() {
        return m_currOptionMode;
    }

    public void setPourOverMode(PModePourOverFragment.Mode switchMode) {
        m_pmodeSwitchMode = switchMode;
    }

    public PModePourOverFragment.Mode getSwitchMode() {
        return m_pmodeSwitchMode;
    }

    public ModelPModeRecipe getPModeBrewRecipe() {
        return m_brewPModeRecipe;
    }

    public void setPModeBrewRecipeRecordData(RecordData recordData, FlowData flowData) {
        m_brewPModeRecipe.setRecordData(recordData);
        m_brewPModeRecipe.setFlowRateData(flowData);
    }

    public void setPModeBrewPrograms(ArrayList<ModelPModeRecipe.Program> programs) {
        m_brewPModeRecipe.setPrograms(programs);
    }

    public void setPModeBrewRecipe(ModelPModeRecipe selectedPModeRecipe) {
        // PModeInfo's target and m_brewPModeRecipe now point at the same object, so later in-place
        // setters here change the PModeInfo target as well.
        getPModeInfo().setTargetPRecipe(selectedPModeRecipe);
        m_brewPModeRecipe = selectedPModeRecipe;
    }

    public void setPModeBrewRecipeInfo(String recipeName, double beanGram, double ratio, double compWater, int tempC) {
        m_brewPModeRecipe.setBean_gram(beanGram);
        m_brewPModeRecipe.setRatio(ratio);
        m_brewPModeRecipe.setRecipeWater(compWater);
        m_brewPModeRecipe.setTempC(tempC);
        m_brewPModeRecipe.setName(recipeName);
    }

    public PModeInfo getPModeInfo() {
        return PModeDataHodor.getInstance().getPModeInfo();
    }

    public void ifDisconnectConnectIt() {
        // Opens DevicesActivity with the AFTER_CONNECTION_FINISH_PAGE extra set to true.
        getActManager().putBooleanExtra("AFTER_CONNECTION_FINISH_PAGE",true)
                .start(DevicesActivity.class)
                .retrieve();
    }

    public void setFreeHandRecipeInfo(String recipeName, double beanGram, double ratio, double compWater, int tempC) {
        LogUtil.d(PModeActivity2.class," [Water_Vol_Checker], water =  "+compWater);
        m_freeStyleResultRecipe.setBean_gram(beanGram);
        m_freeStyleResultRecipe.setRatio(ratio);
        m_freeStyleResultRecipe.setRecipeWater(compWater);
        m_freeStyleResultRecipe.setTempC(tempC);
        m_freeStyleResultRecipe.setName(recipeName);
    }

    /**
     * Stores both data sets first, then converts the flow data to programs and parses those
     * programs into recipe data. Finally it marks the recipe FREE_HAND and makes it the PModeInfo
     * target.
     */
    public void setPModeFreeStyleResult(RecordData recordData, FlowData flowData) {
        m_freeStyleResultRecipe.setRecordData(recordData);
        m_freeStyleResultRecipe.setFlowRateData(flowData);
        m_freeStyleResultRecipe.covertFlowDataToPrograms();
        m_freeStyleResultRecipe.parseProgramsToRecipeData();
        m_freeStyleResultRecipe.setMode(ModelJRecipe.JScaleMode.FREE_HAND);
        getPModeInfo().setTargetPRecipe(m_freeStyleResultRecipe);
    }

    public ModelPModeRecipe getFreeStyleResultRecipe() {
        return m_freeStyleResultRecipe;
    }

    public void forceSyncPModeRecipeList() {
        m_isForce = true;
    }

    /**
     * Reads and clears the flag in one call: after forceSyncPModeRecipeList, the first call
     * returns true and every later call returns false until the flag is set again.
     */
    public boolean getForceSyncStatus() {
        if(m_isForce == true) {
            m_isForce = false;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBLEInit() {

    }

    @Override
    public void onScanDevicesUpdate(JimmyDevice device) {

    }

    @Override
    public void onConnectionStateUpdate(int connectionState) {
        switch (connectionState) {
            // 2: connected
            case 2:
                // Acts only on state 2 and only while the activity is not paused. The read goes
                // through the brew option fragment instance built in init.
                if(m_pmodeBrewOptioonFragment!=null && isPause == false)
                    m_pmodeBrewOptioonFragment.readModeSetting();
                break;
        }
    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {
        // T2 leaves the counter alone. Any other mode increments it first, so switchJimmyMode runs
        // on the 4th, 8th, 12th and later such updates.
        switch (jimmyInfo.getCurrMode()) {
            case T2:
                break;
            default:
                {
                    // Throttle mode switch requests to every fourth update
                    if(++sendSwitchSlowerCounter%4==0) {
                        switchJimmyMode();
                    }
                }
                break;
        }
    }
}
