/*
 * Hosts the P mode screens as six fragments that take turns in a single container, chosen through
 * switchStateView by a PModeState value. Scale updates from the Bluetooth base class are forwarded
 * to the recipe, pour and freestyle fragments, and the scale mode is pushed again at a throttled
 * rate. Fragments reach this activity through the static getInstance reference, which onCreate
 * sets before the first screen is shown.
 */
package com.landario.jimmy.view.mode_p.old;

import android.app.Fragment;
import android.os.Bundle;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.JimmyDevice;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyActivity;

import tw.valsavo.lib.log.OrangeLogger;

public class PModeActivity extends BLEJimmyActivity {

	private final static String TAG = "PModeActivity";

	/**
	 * Counts updates that arrive outside modes T1 and T2; it is never reset.
	 */
	int sendSwitchSlowerCounter = 0;

	private PModeRecipeFragment_2a m_recipeFragment;
	public PModePourFragment_3 m_pourFragment;

	public PModeFreeStyleFragment_2b m_freeStyleFragment;

	private PModeRecipeListFragment_1 m_recipeListFragment;
	private PModeRecipeContentFragment_5 m_recipeContentFragment;
	public  static boolean          isDesignRecipe      = true;

	private PModeProcessSettingFragment_4 m_processSettingFragment;

	/**
	 * Each value maps to exactly one fragment in switchStateView.
	 */
	public static enum PModeState {
		RECIPE_LIST,
		SET_RECIPE,
		RECIPE_CONTENT,
		POUR_MODE,
		FREESTYLE_MODE,
		PROCESS_SETTING,
	}

	@Override
	public void onJimmyInfoUpdate(JimmyInfo jimmyInfo){
		OrangeLogger.debugBle("Weight in(g): " + jimmyInfo.getWeightInGram());

		// Updates go to these fragments even when they are not on screen; the null checks cover
		// updates that arrive before init has created them.
		if(m_recipeFragment != null)
			m_recipeFragment.onJimmyInfoUpdate(jimmyInfo);

		if(m_pourFragment != null)
			m_pourFragment.onJimmyInfoUpdate(jimmyInfo);

		if (m_freeStyleFragment != null)
			m_freeStyleFragment.onJimmyInfoUpdate(jimmyInfo);


		// T1 and T2 leave the counter alone. Any other mode raises it, and every fourth such
		// update calls switchJimmyMode: updates 4, 8, 12 and so on.
		switch (jimmyInfo.getCurrMode()){
			case T1:
			case T2:
				break;

			default:
				if(++sendSwitchSlowerCounter % 4 == 0){
					switchJimmyMode();
				}
				break;
		}
	}

	@Override
	public void onBLEInit() {

	}

	@Override
	public void onScanDevicesUpdate(JimmyDevice jimmyDevice) {

	}

	@Override
	public void onConnectionStateUpdate(int state) {

	}

	public void sendTareCommand() {
		// When disconnected, the command is logged and dropped instead of being sent.
		if(!isJimmyConnected()){
			OrangeLogger.errorBle("Send tare command, JIMMY disconnected");
			return;
		}

		tareJimmyWeight();
	}

	public boolean isJimmyConnected() {
		return isConnected();
	}

	/*------------------------------lifecycle-------------------------*/

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		OrangeLogger.debugLifecycle(TAG, "onCreate");

		setContentView(R.layout.activity_pmode, false);
		// The static reference must be set before any fragment runs, because the fragments find
		// this activity only through getInstance.
		m_sm_self = this;
		init();

		// The recipe list is the starting screen.
		switchStateView(PModeState.RECIPE_LIST);
	}

	private void init() {

		// Each fragment is created once here and reused by every later switchStateView call.
		m_pourFragment = new PModePourFragment_3();
		m_freeStyleFragment = new PModeFreeStyleFragment_2b();
		m_processSettingFragment = new PModeProcessSettingFragment_4();
		m_recipeContentFragment = new PModeRecipeContentFragment_5();
		m_recipeFragment = new PModeRecipeFragment_2a();
		m_recipeListFragment = new PModeRecipeListFragment_1();
	}

	/**
	 * replace removes whatever fragment is in the container. commit only schedules the change, so
	 * getActiveFragment can still return the previous fragment right after a switch.
	 */
	private void switchFragment(Fragment fragment){
		getFragmentManager().beginTransaction()
			.replace(R.id.activity_pmode_flt, fragment)
			.commit();
	}

	/**
	 * Each onCreate overwrites this reference; getInstance returns it, or null before the first
	 * onCreate.
	 */
	private static PModeActivity m_sm_self = null;
	public static PModeActivity getInstance(){
		return m_sm_self;
	}

	public void switchStateView(PModeState target) {
		switch (target) {
			case RECIPE_LIST:
				switchFragment(m_recipeListFragment);
				break;
			case SET_RECIPE:
				switchFragment(m_recipeFragment);
				break;
			case RECIPE_CONTENT:
				switchFragment(m_recipeContentFragment);
				break;
			case POUR_MODE:
				switchFragment(m_pourFragment);
				break;
			case FREESTYLE_MODE:
				switchFragment(m_freeStyleFragment);
				break;
			case PROCESS_SETTING:
				switchFragment(m_processSettingFragment);
				break;
		}
	}
	public Fragment getActiveFragment() {
		// Returns the fragment currently in the container, or null if none is attached.
		return getFragmentManager().findFragmentById(R.id.activity_pmode_flt);
	}

	/**
	 * True only while the pour fragment occupies the container.
	 */
	public boolean isPourFragmentActive() {
		return (getActiveFragment() instanceof PModePourFragment_3) ? true : false;
	}
	public boolean isFreestyleFragmentActive() {
		return (getActiveFragment() instanceof PModeFreeStyleFragment_2b) ? true : false;
	}
}
