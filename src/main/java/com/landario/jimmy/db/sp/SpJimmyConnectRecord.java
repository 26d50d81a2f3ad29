/*
 * Remembers the MAC address of the last connected device and a password for each device address in
 * a private preference file. init has to run first. EMPTY_PASSWORD is both the value returned for
 * an address that was never saved and the value clear writes, so callers compare against it to
 * tell that no password is known.
 */
package com.landario.jimmy.db.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.library.android_common.util.LogUtil;

public class SpJimmyConnectRecord {
  private static final String JIMMY_CONNECT_STATE = "[JIMMY_CONNECT_STATE]";
  private static final String JIMMY_LAST_TIME_CONNECT = "JIMMY_LAST_TIME_CONNECT";
  private static final String JIMMY_PASSWORD = "JIMMY_PASSWORD";
  public static final String EMPTY_PASSWORD = "0000";
  private static SharedPreferences sm_sp;
  private static SharedPreferences.Editor sm_editor;

  public static void init(Context ctx) {
    sm_sp = ctx.getSharedPreferences(JIMMY_CONNECT_STATE, Context.MODE_PRIVATE);
    sm_editor = sm_sp.edit();
  }

  public static void recordConnectedDevice(String macAddress) {
    sm_editor.putString(JIMMY_LAST_TIME_CONNECT, macAddress);
    sm_editor.commit();
  }

  public static String getLastTimeConnectDevice() {
    // Returns an empty string when no device has ever been recorded.
    return sm_sp.getString(JIMMY_LAST_TIME_CONNECT, "");
  }

  public static void put(String macAddress, String password) {
    LogUtil.d(SpJimmyConnectRecord.class, " put() , macAddress = " + macAddress);
    // String concatenation turns a null macAddress into "null", so every null address shares one
    // key.
    sm_editor.putString(JIMMY_PASSWORD + macAddress, password);
    sm_editor.commit();
  }

  public static void clear(String macAddress) {
    put(macAddress, EMPTY_PASSWORD);
  }

  public static String getPassword(String macAddress) {
    String password = sm_sp.getString(JIMMY_PASSWORD + macAddress, EMPTY_PASSWORD);
    // Only the address is logged, never the password.
    LogUtil.d(SpJimmyConnectRecord.class, " getPassword(), macAddress = " + macAddress);
    return password;
  }
}
