/*
 * Drives the device screen against a scale that the test controls. The tests cover pairing with a
 * PIN, reading battery and firmware, calling the scale to beep, renaming, clearing and setting the
 * PIN, disconnecting, and reconnecting on a later visit. They also cover rejecting a wrong PIN and
 * rescanning after the link drops. Helpers open the screen from Home after sign-in, pick list rows
 * by their exact title, and answer input dialogs by typing and confirming. The clicking helpers
 * idle the main looper, so each click's work and any dialog it opens are done before the next
 * step. Scale-side results are awaited with Start.waitFor.
 */
package com.landario.jimmy.view.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.landario.jimmy.R;
import com.landario.jimmy.Start;
import com.landario.jimmy.ble.JimmyDevice;
import com.landario.jimmy.ble.JimmyManager;
import com.landario.jimmy.db.sp.SpJimmyConnectRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Host;
import standin.JimmyScale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DevicesActivityTest
{
  /**
   * JUnit builds a new instance for each test method, so this field is read again for every test.
   */
  private final JimmyScale scale = Host.scale();

  @Test
  public void connectWithPinThenCallRenameChangePinDisconnectAndAutoConnectLater() throws Exception
  {
    // The PIN is set before connecting, so pairing must go through the PIN dialog.
    scale.setPassword("1234");
    DevicesActivity devices = openDevices();
    tapScale(devices);
    typeInDialog("1234");
    // The wait covers both the link and the battery text of 90% on screen, so the readings below
    // are present.
    Start.waitFor(() -> scale.isConnected() && text(devices, R.id.activity_device_battery_level_tv).equals("90%"));
    assertEquals("2.0.3", text(devices, R.id.activity_devices_fm_version_tv));
    assertTrue(Start.visibleTexts(devices).contains("JIMMY-0002"));

    // Call JIMMY: a beep a second until OK
    devices.findViewById(R.id.activity_device_call_Jimmy).performClick();
    // Three seconds at one beep a second gives 3 beeps, or 4 if one sounds at the start.
    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    int beeps = scale.beeps();
    assertTrue("beeps " + beeps, beeps >= 3 && beeps <= 4);
    lastDialog().findViewById(R.id.comp_alert_confirm_dialog_confirm_single).performClick();
    // Another three seconds after OK must add no beep.
    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    assertEquals(beeps, scale.beeps());

    // rename (12 characters at most) while a second scale is listed above this one
    BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("98:F9:C7:B0:00:04");
    Shadows.shadowOf(other).setName("JIMMY-0004");
    // The scan-result broadcast puts a second scale into the list. The rename must then leave that
    // row unchanged.
    LocalBroadcastManager.getInstance(devices).sendBroadcast(new Intent("com.landario.jimmy.ble.BROADCAST_DEVICE_SCAN_RESULT_UPDATED")
        .putExtra("com.landario.jimmy.ble.EXTRA_DEVICE_LIST", new JimmyDevice(other, null)));
    menu(devices, "JIMMY-0002", 1);
    // Sixteen characters are typed, and only the first 12, "Morning Brew", are kept.
    typeInDialog("Morning Brew Bar");
    Start.waitFor(() -> Start.visibleTexts(devices).contains("Morning Brew"));
    assertEquals("Morning Brew", scale.name());
    assertTrue(Start.visibleTexts(devices).contains("JIMMY-0004"));
    // The dialog still open after renaming is closed so that lastDialog finds the menu opened
    // next.
    lastDialog().dismiss();

    // erase the PIN, then set another
    menu(devices, "Morning Brew", 2);
    // Confirming an empty PIN erases it, and the scale then reports no password.
    typeInDialog("");
    Start.waitFor(() -> scale.password() == null);
    menu(devices, "Morning Brew", 2);
    typeInDialog("4321");
    Start.waitFor(() -> "4321".equals(scale.password()));

    // disconnect
    menu(devices, "Morning Brew", 0);
    // Both sides are awaited: the scale drops the link and the screen no longer counts itself
    // connected.
    Start.waitFor(() -> !scale.isConnected() && !devices.isConnected());
    assertEquals(View.INVISIBLE, devices.findViewById(R.id.activity_device_call_Jimmy).getVisibility());

    // a later visit connects by itself to the last scale, with the PIN it keeps
    devices.findViewById(R.id.activity_devices_home_llv).performClick();
    Activity home = Start.next();
    home.findViewById(R.id.activity_home_jimmy_devices_llv).performClick();
    DevicesActivity later = (DevicesActivity) Start.next();
    Start.waitFor(() -> scale.isConnected() && later.isConnected());
    // Waiting one more second shows that the automatic link holds, and the next check shows that
    // no PIN dialog was raised for it.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertTrue(scale.isConnected());
    assertTrue(Start.visibleDialogs().stream().noneMatch(d -> d.findViewById(R.id.comp_dialog_ios_input_name_dialog_msg) != null));
  }

  @Test
  public void wrongPinDropsTheLinkAndIsAskedAgain() throws Exception
  {
    scale.setPassword("1234");
    DevicesActivity devices = openDevices();
    tapScale(devices);
    typeInDialog("9999");
    // The scale is recorded as the last device even though its PIN was refused.
    Start.waitFor(() -> JimmyScale.ADDRESS.equals(SpJimmyConnectRecord.getLastTimeConnectDevice()));
    Start.waitFor(() -> !scale.isConnected() && !devices.isConnected());
    // After the refusal, the PIN kept for this address is "0000", not the wrong "9999".
    assertEquals("0000", SpJimmyConnectRecord.getPassword(JimmyScale.ADDRESS));

    tapScale(devices);
    typeInDialog("1234");
    Start.waitFor(() -> scale.isConnected() && devices.isConnected());
    // The idle second proves that the correct PIN keeps the link and is then stored for the
    // address.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertTrue(scale.isConnected());
    assertEquals("1234", SpJimmyConnectRecord.getPassword(JimmyScale.ADDRESS));
  }

  @Test
  public void afterALinkLossTheBluetoothSignScansAgainAndTheScaleReconnects() throws Exception
  {
    DevicesActivity devices = openDevices();
    tapScale(devices);
    Start.waitFor(() -> scale.isConnected() && devices.isConnected());

    scale.dropLink();
    Start.waitFor(() -> !devices.isConnected());
    assertEquals(View.INVISIBLE, devices.findViewById(R.id.activity_device_call_Jimmy).getVisibility());
    assertEquals("---%", text(devices, R.id.activity_device_battery_level_tv));
    // A lost link shows no call button and "---%" battery, and it starts no scan by itself.
    assertFalse(JimmyManager.getJimmyManager(devices, false).isScanning());

    // Tapping the Bluetooth sign is what starts scanning again.
    devices.findViewById(R.id.activity_devices_blue_img).performClick();
    assertTrue(JimmyManager.getJimmyManager(devices, false).isScanning());

    tapScale(devices);
    Start.waitFor(() -> scale.isConnected() && devices.isConnected());
  }

  private static DevicesActivity openDevices() throws Exception
  {
    Start.signedIn("ann@example.com", "secret1");
    Start.launch();
    Start.next().findViewById(R.id.activity_home_jimmy_devices_llv).performClick();
    DevicesActivity devices = (DevicesActivity) Start.next();
    ListView list = devices.findViewById(R.id.activity_devices_list_lv);
    // The list fills only once the scan reports a device, so the helper returns only when at least
    // one row exists.
    Start.waitFor(() -> list.getChildCount() > 0);
    return devices;
  }

  private static void tapScale(DevicesActivity devices)
  {
    tapRow(devices, JimmyScale.NAME);
  }

  /**
   * Only rows laid out as list children are searched, and the title must match exactly. An
   * unlisted name fails the test with an AssertionError.
   */
  private static void tapRow(DevicesActivity devices, String name)
  {
    ListView list = devices.findViewById(R.id.activity_devices_list_lv);
    for (int i = 0; i < list.getChildCount(); i++)
    {
      View row = list.getChildAt(i);
      if (((TextView) row.findViewById(R.id.comp_select_device_title_tv)).getText().toString().equals(name))
      {
        list.performItemClick(row, i, 0);
        ShadowLooper.idleMainLooper();
        return;
      }
    }
    throw new AssertionError(name + " not listed");
  }

  /** Taps the connected scale's row and picks an entry of its menu (0 disconnect, 1 rename, 2 PIN). */
  private static void menu(DevicesActivity devices, String name, int entry)
  {
    tapRow(devices, name);
    lastDialog().findViewById(entry).performClick();
    ShadowLooper.idleMainLooper();
  }

  private static void typeInDialog(String text)
  {
    // The last visible dialog is assumed to be the input dialog. Confirming it runs its action,
    // and the looper is then idled.
    Dialog dialog = lastDialog();
    ((EditText) dialog.findViewById(R.id.comp_dialog_ios_input_name_dialog_msg)).setText(text);
    dialog.findViewById(R.id.comp_dialog_ios_input_name_dialog_confirm).performClick();
    ShadowLooper.idleMainLooper();
  }

  private static Dialog lastDialog()
  {
    // Takes the last entry of Start.visibleDialogs. With no dialog shown, get(-1) throws
    // IndexOutOfBoundsException.
    List<Dialog> dialogs = Start.visibleDialogs();
    return dialogs.get(dialogs.size() - 1);
  }

  private static String text(Activity activity, int id)
  {
    // The view with this id is assumed to be a TextView, and its text is returned as a String.
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
