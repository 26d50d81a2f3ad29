/*
 * Builds one list row per scanned BLE device: the title shows the device name, or a red update
 * warning for a device in DFU mode, and an icon marks the connected device. The connected MAC
 * address and a pending rename are kept as adapter state. The three notify methods set that state
 * and then ask the list to redraw, and getView reads it while each row is rebuilt.
 */
package com.landario.jimmy.view.device;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.JimmyBLEService;
import com.landario.jimmy.ble.JimmyDevice;
import com.library.android_common.component.common.lst.Lst;

import java.util.Hashtable;

public class DevicesAdapter extends BaseAdapter {
	private boolean m_isBleConnected = false;
	private boolean m_isUpdateDevice = false;
	private String m_newDeviceName = "";
	private String m_connDeviceMacAddress = "";
	private Activity m_act;
	private Hashtable<String, JimmyDevice> m_devices;
	
	/**
	 * The table is kept by reference, so later changes to it show up when the list next redraws.
	 */
	public DevicesAdapter(Activity act, Hashtable<String, JimmyDevice> devices) {
		super();
		m_act = act;
		m_devices = devices;
	}

	@Override
	public int getCount() {
		return m_devices.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not looked up through getItem or getItemId; getView reads the device straight
		// from the table.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no leftover state
		// from an earlier row can carry over.
		View view = LayoutInflater.from(m_act).inflate(R.layout.comp_select_device_view, null);
		TextView m_tvTitle = view.findViewById(R.id.comp_select_device_title_tv);
		// The position indexes into the iteration order of the table's values; if no element
		// exists at that index, optGet yields null.
		JimmyDevice m_device = Lst.of(m_devices.values()).optGet(position).getNullable();

		if (m_device == null) {
			return view;
		}

		if (JimmyBLEService.DFU_DEVICE.equals(m_device.getName())) {
			m_tvTitle.setText(JimmyBLEService.JIMMY_NEED_TO_UPDATE);
			m_tvTitle.setTextColor(m_act.getResources().getColor(R.color.wordRedColor, null));
		}
		else {
			m_tvTitle.setText(m_device == null ? "LANDARIO JIMMY" : m_device.getName());
			m_tvTitle.setTextColor(m_act.getResources().getColor(R.color.wordWhiteColor, null));
		}

		/* 如果在改名後才重新整理清單才要重新更新名稱 */
		if (m_isUpdateDevice && m_device.getMacAddress().equals(m_connDeviceMacAddress)) {
			m_device.updateDeviceName(m_newDeviceName);
			m_tvTitle.setText(m_newDeviceName);
			m_newDeviceName = "";
			m_isUpdateDevice = false;
		}

		/* 確定目前產品是正確的連接裝置才要顯示已連接狀態 */
		if (m_isBleConnected && m_device.getMacAddress().equals(m_connDeviceMacAddress)) {
			view.findViewById(R.id.comp_select_device_connected_icon_img).setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE rather than GONE keeps the icon's space, so titles line up whether or not
			// a row is connected.
			view.findViewById(R.id.comp_select_device_connected_icon_img).setVisibility(View.INVISIBLE);
		}

		return view;
	}

	/***
	 * 裝置更新連接狀態
	 */
	public void notifyChangeWithConnected(String macAddress) {
		m_isBleConnected = true;
		m_connDeviceMacAddress = macAddress;
		super.notifyDataSetChanged();
	}
	
	public void notifyChangeWithDisconnected() {
		m_isBleConnected = false;
		m_connDeviceMacAddress = "";
		super.notifyDataSetChanged();
	}
	
	public void updateDeviceName(String name, String macAddress) {
		m_isUpdateDevice = true;
		m_newDeviceName = name;
		// The flags are set before the redraw so getView sees them; this path also marks the given
		// MAC as connected.
		notifyChangeWithConnected(macAddress);
	}
}
