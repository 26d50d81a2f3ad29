package com.landario.jimmy.tool;

import tw.valsavo.lib.ble.ValsavoBleUtil;

/**
 * Log labels.
 */
public class Tag
{
    /**
     * Name of a BluetoothGatt connection state, e.g. STATE_CONNECTED.
     */
    public static String getBleStateCode(int state)
    {
        // Same result as ValsavoBleUtil.getBleStateCode for every state.
        return ValsavoBleUtil.getBleStateCode(state);
    }
}
