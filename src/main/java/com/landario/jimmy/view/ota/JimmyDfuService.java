package com.landario.jimmy.view.ota;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service JimmyBLEService.innerDoUpload starts; tapping its progress notification
 * opens the firmware update screen.
 */
public class JimmyDfuService extends DfuBaseService
{
    @Override
    protected Class<? extends Activity> getNotificationTarget()
    {
        // The library points its notification's intent at this activity class.
        return FirmwareUpdateActivity.class;
    }
}
