package com.landario.jimmy.view.ota;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.landario.jimmy.R;

/**
 * Function pane shown when the scale's builds are not in update.json: a message and an OK that
 * closes the update screen.
 */
public class FragmentNotMatchDevice extends Fragment
{
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_not_match_device, container, false);

        // The layout must hold ok_button; a null from findViewById would throw at
        // setOnClickListener.
        Button okButton = (Button) v.findViewById(R.id.ok_button);
        okButton.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // Leaves upgrade mode as FragmentUpdate's OK does, since the
                                // activity turned it on in onCreate.
                                getActivity().finish();
                                FirmwareUpdateActivity.getInstance().setUpgradeFirmwareMode(false);
                            }
                        }
                );

        return v;
    }
}
