package com.landario.jimmy.view.ota;

/**
 * What JimmyBLEService's DFU listener reports to the update screen.
 */
public interface BleUpdateCallBack
{
    void onUpdateCompleted(String deviceAddress);

    /**
     * FragmentDfuDevice uses only percent; the speeds and part counts are not shown there.
     */
    void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal);

    void onError(String deviceAddress, int error, int errorType, String message);
}
