/*
 * Shows live scale readings for the connected device and drives its timer, tare, mode and unit
 * controls. BLE callbacks feed onJimmyInfoUpdate, which stores the latest JimmyInfo, writes
 * weight, time and units, updates a per-second flow rate and sets indicator visibility by mode. A
 * background loop runs while m_isFragmentAlive is true; it reads the stored info and, in T3 mode,
 * posts WATER_ON messages that blink the water indicator. A second thread counts timer taps over a
 * 500 ms window and then posts TIMER_CLICK. Both threads reach views and commands only through
 * mHandler on the main looper.
 */
package com.landario.jimmy.view.mode_j;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.library.android_common.component.common.lst.DouLst;

import java.util.ArrayList;

import tw.valsavo.lib.log.OrangeLogger;

public class JModeEspressoStateFragment extends BLEJimmyFragment implements View.OnClickListener {

	/**
	 * Cleared in onPause and set again wherever a new state thread starts. The loop in runnable
	 * exits once it reads false.
	 */
	boolean m_isFragmentAlive = true;
	private LinearLayout m_llvBack, m_llvWater, m_llvCupFull, m_llvCupEmpty, m_llvUnitSwitcher;
	private TextView m_tvWeight, m_tvUnit, m_tvTime, m_tvSubTitle, m_tvTitle, m_tvTitleSmall,
			m_tvUnitTitle, m_tvFlowRate;
	private ImageView m_imgSwitch, m_imgTimer, m_imgTare;
	/**
	 * Most recent info from onJimmyInfoUpdate, null until the first update arrives. The state loop
	 * reads it from its own thread.
	 */
	private JimmyInfo m_jimmyInfo = null;

	/**
	 * waterOn is the visibility last sent to mHandler, so a message goes out only when it changes.
	 * waterCounter is the blink phase.
	 */
	boolean waterOn = false;
	int waterCounter = 0;

	final Runnable runnable = new Runnable() {
		@Override
		public void run() {

			while (m_isFragmentAlive) {

				JModeEspressoStateFragment fragment = (JModeEspressoStateFragment) getFragmentManager()
						.findFragmentByTag("espressoStateFragment");
				// The 100 ms sleep is reached only while the tagged fragment is visible.
				if (fragment != null && fragment.isVisible()) {

					try {
						if (m_jimmyInfo != null) {

							// Blink the water indicator, only in T3 mode
							if (m_jimmyInfo.getCurrMode() == JimmyInfo.Mode.T3) {
								// The counter steps once per 100 ms sleep. Values 1 to 5 show the
								// water indicator and 0 hides it, so over a 600 ms cycle it is
								// visible for 500 ms and hidden for 100 ms.
								waterCounter++;

								// counter cycles through 0..5, water is off only while it is 0
								if (waterCounter > 5) {
									waterCounter = 0;
								}

								if (waterCounter < 1) {
									if (waterOn) {
										waterOn = false;

										// A fresh Message and Bundle are built for each send. The
										// handler acts only on the WATER_ON key here.
										Message msg_m_mHandler = new Message();
										Bundle data_m_mHandler = new Bundle();
										data_m_mHandler.putBoolean("WATER_ON", waterOn);
										msg_m_mHandler.setData(data_m_mHandler);
										mHandler.sendMessage(msg_m_mHandler);
									}
								} else {
									if (!waterOn) {
										waterOn = true;

										Message msg_m_mHandler = new Message();
										Bundle data_m_mHandler = new Bundle();
										data_m_mHandler.putBoolean("WATER_ON", waterOn);
										msg_m_mHandler.setData(data_m_mHandler);
										mHandler.sendMessage(msg_m_mHandler);
									}
								}
							}
						}
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	static final int DOUBLE_CLICK_TIME = 500;    //超過此時間後，若無動作則啟動雙擊模式判斷

	/**
	 * Bound to the main looper, so view changes and device commands triggered from the background
	 * threads run on the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();

			// Each key is checked on its own, so a single message could carry both a WATER_ON and
			// a TIMER_CLICK action.
			if (data.containsKey("WATER_ON")) {

				// Toggle the water indicator for the animation
				if (data.getBoolean("WATER_ON")) {
					m_llvWater.setVisibility(View.VISIBLE);
				} else {
					m_llvWater.setVisibility(View.GONE);
				}
			}

			if (data.containsKey("TIMER_CLICK")) {
				int clickCount = data.getInt("TIMER_CLICK");
				switch (clickCount) {
					case 1:
						//只button點一下
						OrangeLogger.debugBle("switching timer");

						// reset the time so the timer starts from 0
						resetJimmyTime();
						// Each reset command is followed by callJimmy, the same order used for
						// tare in onClick.
						callJimmy();

						break;
					case 2:
						//只button點兩下(雙擊)
						OrangeLogger.debugBle("clear both timer and weighing");
						resetBothTW();
						callJimmy();
						break;
					default:
						OrangeLogger.err("Unknown action: click count = " + clickCount);
						break;
				}
			}
		}
	};
	/**
	 * doubleClickThreadStart keeps a second window thread from starting while one is pending.
	 * clickCount counts timer taps in the current window. Both are reset when doubleClickRunnable
	 * ends.
	 */
	boolean doubleClickThreadStart = false;
	int clickCount = 0;

	final Runnable doubleClickRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(DOUBLE_CLICK_TIME);   //睡個雙擊的時間
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Taps are read once, after the sleep. For example, taps at 0 ms and 300 ms give 2 and
			// a TIMER_CLICK of 2. A third tap in the same window gives 3, which falls to the
			// default case and is only logged.
			int count = clickCount;

			switch (count) {
				case 1:
					Message msg_m_mHandler = new Message();
					Bundle data_m_mHandler = new Bundle();
					data_m_mHandler.putInt("TIMER_CLICK", 1);
					msg_m_mHandler.setData(data_m_mHandler);
					mHandler.sendMessage(msg_m_mHandler);
					break;
				case 2:
					Message msg_m_mHandler1 = new Message();
					Bundle data_m_mHandler1 = new Bundle();
					data_m_mHandler1.putInt("TIMER_CLICK", 2);
					msg_m_mHandler1.setData(data_m_mHandler1);
					mHandler.sendMessage(msg_m_mHandler1);
					break;
				default:
					OrangeLogger.err("Unknown action: click count = " + clickCount);
					break;
			}

			// Reset after the message is sent, so the next tap opens a new window.
			doubleClickThreadStart = false;
			clickCount = 0;
		}
	};

	/**
	 * Start of the current flow-rate window. m_vals collects the per-update weight gains within
	 * that window.
	 */
	private long m_lastTimeMillis = System.currentTimeMillis();
	private DouLst m_vals = DouLst.of();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_jmode_espresso_state, container, false);
		m_llvBack = (LinearLayout) rootView.findViewById(R.id.fragment_login_step2_cancel_btn_llv);
		m_llvWater = (LinearLayout) rootView.findViewById(R.id.fragment_jmode_espresso_state_water_llv);
		m_llvCupFull = (LinearLayout) rootView.findViewById(R.id.fragment_jmode_espresso_state_cup_full_llv);
		m_llvCupEmpty = (LinearLayout) rootView.findViewById(R.id.fragment_jmode_espresso_state_cup_empty_llv);
		m_tvTitle = (TextView) rootView.findViewById(R.id.fragment_jmode_espresso_title_tv);
		m_tvTitleSmall = (TextView) rootView.findViewById(R.id.fragment_jmode_espresso_title_small_tv);
		m_tvSubTitle = (TextView) rootView.findViewById(R.id.fragment_jmode_espresso_sub_title_tv);
		m_tvWeight = (TextView) rootView.findViewById(R.id.fragment_jmode_espresso_weight_tv);
		m_tvUnit = (TextView) rootView.findViewById(R.id.fragment_jmode_espresso_unit_tv);
		m_tvTime = (TextView) rootView.findViewById(R.id.fragment_jmode_espresso_time_tv);
		m_tvUnitTitle = (TextView) rootView.findViewById(R.id.fragment_jmode_espresso_state_unit_title_tv);
		m_tvFlowRate = (TextView) rootView.findViewById(R.id.fragment_jmode_flow_rate_tv);
		m_imgSwitch = (ImageView) rootView.findViewById(R.id.fragment_jmode_espresso_switch_img);
		m_imgTimer = (ImageView) rootView.findViewById(R.id.fragment_jmode_espresso_timer_img);
		m_imgTare = (ImageView) rootView.findViewById(R.id.fragment_jmode_espresso_tare_img);
		m_llvUnitSwitcher = (LinearLayout) rootView.findViewById(R.id.fragment_jmode_espresso_state_unit_switcher_btn);

		m_llvBack.setOnClickListener(this);
		m_imgSwitch.setOnClickListener(this);
		m_imgTimer.setOnClickListener(this);
		m_imgTare.setOnClickListener(this);
		m_llvUnitSwitcher.setOnClickListener(this);

		// Each created view starts one state thread. onResume starts another only after onPause
		// has cleared the flag.
		new Thread(runnable).start();
		m_isFragmentAlive = true;
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		OrangeLogger.debug("onPause, state thread kill");
		// The running loop sees false on its next check and returns, which ends that thread.
		m_isFragmentAlive = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A restart happens only after a pause. On the first resume the flag is still true, and
		// the thread started in onCreateView keeps running.
		if (!m_isFragmentAlive) {
			OrangeLogger.debug("state thread re-start");
			new Thread(runnable).start();
			m_isFragmentAlive = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fragment_login_step2_cancel_btn_llv:
				// Back closes the whole parent activity.
				getParentActivity().finish();
				break;
			case R.id.fragment_jmode_espresso_switch_img:
				switchJimmyMode(1);
				break;
			case R.id.fragment_jmode_espresso_tare_img:
				// reset weight
				tareJimmyWeight();
				callJimmy();
				break;
			case R.id.fragment_jmode_espresso_timer_img:
				// The first tap starts the 500 ms window thread. Later taps before it ends only
				// raise clickCount.
				if (!doubleClickThreadStart) {
					//如果thread沒有被開始就開始
					doubleClickThreadStart = true;
					new Thread(doubleClickRunnable).start();
				}
				clickCount++;
				break;
			case R.id.fragment_jmode_espresso_state_unit_switcher_btn:
				callJimmy();
				getParentActivity().switchUnit();
				break;
		}
	}

	/**
	 * Weight from the previous update, used to compute the gain in calFlowRatePerSec.
	 */
	double lastWeight = 0;

	/**
	 * The flow rate shown is the sum of the positive weight gains collected in a window longer
	 * than one second; drops and unchanged readings add 0. For example, gains of 0.4, 0.5 and -0.1
	 * are stored as 0.4, 0.5 and 0.0 and summed when the window closes. The label always gets
	 * "g/s"; the update that closes the window adds no value to the list.
	 */
	private void calFlowRatePerSec(JimmyInfo jimmyInfo) {
		double currWeight = jimmyInfo.getWeight();
		double diffWeight = currWeight - lastWeight;

		long diffTime = System.currentTimeMillis() - m_lastTimeMillis;
		if (diffTime > 1000) {
			m_tvFlowRate.setText(m_vals.sum(1) + "g/s");
			m_vals.clear();
			m_lastTimeMillis = System.currentTimeMillis();
		} else {
			if (diffWeight > 0) {
				m_vals.add(diffWeight);
			} else {
				m_vals.add(0.0);
			}
		}
		// Updated on every call, including the one that closes the window, so the next gain is
		// measured from this reading.
		lastWeight = jimmyInfo.getWeight();
	}

	@Override
	public void onBLEInit() {

	}

	@Override
	public void onClickBackBtn() {

	}

	@Override
	public void onSwitchFinish() {

	}

	@Override
	public void onConnectionStateUpdate(int state) {
		// Callbacks may arrive while the fragment is not added; returning early avoids touching
		// views and the parent activity.
		if (!isAdded())
			return;
		getParentActivity().ifDisconnectConnectIt();
	}

	@Override
	public void onScanDevicesUpdate(ArrayList<BluetoothDevice> btDeviceList) {
	}

	@Override
	public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {
		if (!isAdded())
			return;

		// Stored before the views change, so the state loop reads the current mode.
		m_jimmyInfo = jimmyInfo;
		m_tvWeight.setText(jimmyInfo.getWeightInfo());

		calFlowRatePerSec(jimmyInfo);

		// The label set in calFlowRatePerSec ends in "g/s". In ounce mode every "g" becomes "oz",
		// and in gram mode every "oz" turns back to "g". The unit title shows the other unit's
		// name.
		if (m_jimmyInfo.isGram()) {
			m_tvUnit.setText("g");
			m_tvUnitTitle.setText("ounce");
			m_tvFlowRate.setTextSize(40);
			m_tvFlowRate.setText(m_tvFlowRate.getText().toString().replace("oz", "g"));
		} else {
			m_tvUnit.setText("oz");
			m_tvUnitTitle.setText("gram");
			m_tvFlowRate.setTextSize(30);
			m_tvFlowRate.setText(m_tvFlowRate.getText().toString().replace("g", "oz"));
		}
		m_tvTime.setText(m_jimmyInfo.getTimeInfo());

		// Each mode sets the water, empty-cup and full-cup indicators, the time text, the timer
		// button and the subtitle. T3 leaves the water indicator to the blink loop.
		switch (m_jimmyInfo.getCurrMode()) {
			case E1:
				//it's for water on without any animation
				m_llvWater.setVisibility(View.VISIBLE);
				m_llvCupEmpty.setVisibility(View.GONE);
				m_llvCupFull.setVisibility(View.GONE);
				m_tvTime.setVisibility(View.VISIBLE);
				m_tvSubTitle.setText(getString(R.string.espresso_1_state));
				m_imgTimer.setVisibility(View.VISIBLE);
				break;
			case E2:
				m_llvWater.setVisibility(View.VISIBLE);
				m_llvCupEmpty.setVisibility(View.VISIBLE);
				m_llvCupFull.setVisibility(View.GONE);

				m_tvTime.setVisibility(View.VISIBLE);
				m_tvSubTitle.setText(getString(R.string.espresso_2_state));
				m_imgTimer.setVisibility(View.VISIBLE);
				break;
			case E3:
				m_llvWater.setVisibility(View.GONE);
				m_llvCupEmpty.setVisibility(View.VISIBLE);
				m_llvCupFull.setVisibility(View.VISIBLE);
				m_tvTime.setVisibility(View.VISIBLE);
				m_tvSubTitle.setText(getString(R.string.espresso_3_state));
				m_imgTimer.setVisibility(View.VISIBLE);
				break;
			case T1:
				m_llvWater.setVisibility(View.GONE);
				m_llvCupEmpty.setVisibility(View.GONE);
				m_llvCupFull.setVisibility(View.GONE);
				// T1 clears and hides the time and hides the timer button, leaving the weight
				// only.
				m_tvTime.setText("");
				m_tvTime.setVisibility(View.INVISIBLE);
				m_tvSubTitle.setText(getString(R.string.jimmy_state_weighing));
				m_imgTimer.setVisibility(View.GONE);
				break;

			case T2:
				m_llvWater.setVisibility(View.GONE);
				m_llvCupEmpty.setVisibility(View.GONE);
				m_llvCupFull.setVisibility(View.GONE);
				m_tvTime.setVisibility(View.VISIBLE);
				m_tvSubTitle.setText(getString(R.string.jimmy_state_dual_display));
				m_imgTimer.setVisibility(View.VISIBLE);
				break;
			case T3:
				m_llvCupEmpty.setVisibility(View.GONE);
				m_llvCupFull.setVisibility(View.GONE);
				m_tvTime.setVisibility(View.VISIBLE);
				m_tvSubTitle.setText(getString(R.string.jimmy_state_pour_over));
				m_imgTimer.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Goes through the static instance rather than the attached activity, so it returns whichever
	 * JModeActivity last ran onCreate.
	 */
	private JModeActivity getParentActivity() {
		return JModeActivity.getInstance();
	}

}
