/*
 * Tracks the device position in static latitude and longitude fields shared by every instance.
 * init must supply a Context before updateLocation, because requestLastKnownLocation takes the
 * system LocationManager from it. updateLocation registers the instance with the enabled providers
 * and seeds the coordinates from the last known fix. After that, onLocationChanged keeps them
 * current on the main thread. sm_registered makes sure a newly registering instance unregisters
 * the previous one first.
 */
package com.landario.jimmy.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.library.android_common.util.LogUtil;

import tw.valsavo.lib.log.OrangeLogger;

public class LocationTrackerManager implements LocationListener {

    private final static String TAG = "[LOCATION_TRACKER_MANAGER_EVENT]";
    /**
     * Set only by init; until then it is null, and the getSystemService call would throw a
     * NullPointerException, which the SecurityException handler does not catch.
     */
    private static Context sm_ctx;
    /**
     * Holds the most recently constructed instance, because the constructor assigns it.
     */
    private static LocationTrackerManager sm_instance;

    private boolean m_checkGPS = false;
    private boolean m_checkNetwork = false;
    private boolean m_canGetLocation = false;

    private Location m_loc;
    /**
     * Public and static, so every instance and outside code read the same pair; getInstance treats
     * a value of 0 as "no fix yet".
     */
    public static double sm_latitude;
    public static double sm_longitude;

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    protected LocationManager m_loactionManager;
    // The instance whose updates are requested; a new one that asks again takes its place.
    private static LocationTrackerManager sm_registered;

    public LocationTrackerManager() {
        sm_instance = this;
    }

    public static void init(Context ctx) {
        sm_ctx = ctx;
    }

    public static LocationTrackerManager getInstance() {
        // Creates and returns a fresh instance, which also becomes sm_instance, until both
        // coordinates are non-zero. After a fix at 25.0, 121.5 the cached instance is reused, but
        // a point with latitude exactly 0 still yields a new instance on every call.
        if (sm_instance == null || (sm_longitude == 0 || sm_latitude == 0)) {
            return new LocationTrackerManager();
        }
        return sm_instance;
    }

    /**
     * Takes the phone's last known location into m_loc and copies it; with none (no enabled
     * provider, no fix yet, no permission) the shared coordinates are left unchanged.
     */
    public void updateLocation() {
        m_loc = requestLastKnownLocation();
        if (m_loc != null) {
            sm_latitude = m_loc.getLatitude();
            sm_longitude = m_loc.getLongitude();
        }
    }

    /**
     * Asks the enabled providers (network, GPS) for updates, which reach onLocationChanged on the
     * main thread, and returns their last known location, GPS first.
     */
    private Location requestLastKnownLocation() {
        OrangeLogger.debugBle("getLocation");
        Location loc = null;
        try {
            m_loactionManager = (LocationManager) sm_ctx.getSystemService(Context.LOCATION_SERVICE);
            m_checkGPS = m_loactionManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            m_checkNetwork = m_loactionManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            m_canGetLocation = m_checkGPS || m_checkNetwork;
            // The swap happens only when a provider is enabled and this instance is not already
            // registered, so at most one listener from this class stays subscribed.
            if (m_canGetLocation && sm_registered != this) {
                if (sm_registered != null) {
                    m_loactionManager.removeUpdates(sm_registered);
                }
                sm_registered = this;
            }
            if (m_checkNetwork) {
                m_loactionManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                loc = m_loactionManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (m_checkGPS) {
                m_loactionManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                Location gps = m_loactionManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // A GPS fix takes priority; when GPS has none, the network fix gathered above is
                // kept.
                loc = gps != null ? gps : loc;
            }
        } catch (SecurityException e) {
            // Without permission the error is logged, and whatever location was found before the
            // exception is returned, possibly null.
            LogUtil.e(LocationTrackerManager.class, TAG + " no location permission: " + e.getMessage());
        }
        return loc;
    }

    /**
     * Both getters return the shared static values, so the result does not depend on which
     * instance is asked.
     */
    public double getLatitude() {
        return sm_latitude;
    }

    public double getLongitude() {
        return sm_longitude;
    }

    @Override
    public void onLocationChanged( Location location ) {
        // Writes the static fields, so every instance and getInstance see the new fix.
        sm_longitude = location.getLongitude();
        sm_latitude = location.getLatitude();
        LogUtil.d(LocationTrackerManager.class, TAG + " Location = " + location.toString() + " , Latitude = " + sm_latitude + " , Longitude = " + sm_longitude );
    }

    /**
     * Provider changes need no action; the coordinates keep their last received values.
     */
    @Override
    public void onProviderDisabled( String provider ) {

    }

    @Override
    public void onProviderEnabled( String provider ) {

    }

    @Override
    public void onStatusChanged( String provider, int status, Bundle extras ) {

    }

}
