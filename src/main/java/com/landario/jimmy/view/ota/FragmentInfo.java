/*
 * Shows the device name and its current firmware version in the note area, reading both from the
 * arguments that FirmwareUpdateActivity.switchNoteFragment sets.
 */
package com.landario.jimmy.view.ota;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.JimmyBLEService;

public class FragmentInfo extends Fragment
{
    private String mScaleName = "";
    private String mVersionCode = "";

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without arguments both fields stay "", so the name is blank and the version row stays
        // visible with empty text.
        if (getArguments() != null)
        {
            mScaleName = getArguments().getString("scaleName");
            mVersionCode = getArguments().getString("versionCode");
        }


    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflating with a null parent means the root layout's own layout parameters are not
        // applied.
        View v = inflater.inflate(R.layout.fragment_info, null);


        TextView deviceName = (TextView)v.findViewById(R.id.device_name_value);
        TextView deviceFirmwareVersion = (TextView) v.findViewById(R.id.device_firmware_version);
        TextView deviceFirmwareVersionValue = (TextView) v.findViewById(R.id.device_firmware_version_value);

        // A device advertising the DFU name gets a red warning text in place of its name.
        if (JimmyBLEService.DFU_DEVICE.equals(mScaleName))
        {
            deviceName.setText(JimmyBLEService.JIMMY_NEED_TO_UPDATE);
            deviceName.setTextColor(getResources().getColor(R.color.wordRedColor, null));
        }
        else
        {
            deviceName.setText(mScaleName);
            deviceName.setTextColor(getResources().getColor(R.color.wordWhiteColor, null));
        }

        // Only null hides the row. INVISIBLE keeps its space in the layout, and an empty string
        // still shows the row.
        if (mVersionCode==null)
        {
            deviceFirmwareVersion.setVisibility(View.INVISIBLE);
            deviceFirmwareVersionValue.setVisibility(View.INVISIBLE);
        }
        else
        {
            deviceFirmwareVersionValue.setVisibility(View.VISIBLE);
            deviceFirmwareVersionValue.setText(mVersionCode);
        }

        return v;
    }
}
