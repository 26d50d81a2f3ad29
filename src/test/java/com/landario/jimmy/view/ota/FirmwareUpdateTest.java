/*
 * Checks five firmware update flows with the test scale and DFU target: the prompt for old builds,
 * the recovery path when the scale is found in DFU mode, the screen for unknown builds, a version
 * chosen from the menu, and a failed upload. Helpers find the prompt dialog and open the next
 * started screen. They also play each upload the app started, reading the firmware package and
 * address from the service Intent. A full update sends the scale part, then the display part, and
 * the main looper is idled between steps so the app's posted work runs.
 */
package com.landario.jimmy.view.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.Start;
import com.landario.jimmy.ble.JimmyBLEService;
import com.landario.jimmy.view.device.DevicesActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.DfuTarget;
import standin.Host;
import standin.JimmyScale;
import tw.valsavo.lib.util.MemoryUtil;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest
{
  @Test
  public void oldBuildIsOfferedAnUpdateThatUploadsScaleThenDisplay() throws Exception
  {
    Host.scale().setBuilds("20200903", "20200904");   // 2.0.2
    Activity home = Start.homeWithScale("ann@example.com");
    Start.waitFor(() -> prompt() != null);
    prompt().findViewById(R.id.tv_cancel).performClick();
    // Cancelling stores the scale's address under FW_UPDATE_CANCEL, which is why the devices
    // screen below shows the banner but no prompt.
    assertEquals(JimmyScale.ADDRESS, MemoryUtil.loadString("FW_UPDATE_CANCEL", ""));

    // later, on the devices screen again: only the banner, no prompt for this scale
    DevicesActivity devices = devices(home);
    assertEquals(View.VISIBLE, devices.findViewById(R.id.layout_fw_update).getVisibility());
    assertNull(prompt());
    devices.findViewById(R.id.layout_fw_update).performClick();
    prompt().findViewById(R.id.tv_ok).performClick();
    Activity fw = opened();
    List<String> texts = Start.visibleTexts(fw);
    assertTrue(texts.toString(), texts.contains("2.0.2") && texts.contains("2.0.3")
        && texts.contains("Firmware 2.0.3 is ready for the scale and its display."));

    BatteryManager battery = fw.getSystemService(BatteryManager.class);
    Shadows.shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
    fw.findViewById(R.id.update_button).performClick();   // the scale's battery is not heard yet
    assertBatteryRefused(fw);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);     // now it is (90 %)
    // With the scale heard, the phone's battery decides: 49 % is refused and 50 % lets the update
    // start.
    Shadows.shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 49);
    fw.findViewById(R.id.update_button).performClick();
    assertBatteryRefused(fw);
    Shadows.shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 50);
    fw.findViewById(R.id.update_button).performClick();
    ShadowLooper.idleMainLooper();
    assertUploadsBoth(fw, "2_0_3");
  }

  @Test
  public void scaleFoundInDfuModeGoesStraightToTheRecoveryUpload() throws Exception
  {
    // A scale advertising as DfuTarg opens the firmware screen with no prompt and uploads 2.0.3.
    Host.scale().setName("DfuTarg");
    Start.homeWithScale("bob@example.com");
    Activity fw = opened();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertTrue(Start.visibleTexts(fw).contains(JimmyBLEService.JIMMY_NEED_TO_UPDATE));
    assertUploadsBoth(fw, "2_0_3");
  }

  @Test
  public void unknownBuildsShowTheNotMatchScreen() throws Exception
  {
    // Builds outside the known ones give the not-match screen, whose OK closes it.
    Host.scale().setBuilds("20190101", "20190102");
    Start.homeWithScale("cy@example.com");
    Activity fw = opened();
    assertTrue(Start.visibleTexts(fw).contains(fw.getString(R.string.fw_not_match_title)));
    fw.findViewById(R.id.ok_button).performClick();
    assertTrue(fw.isFinishing());
  }

  @Test
  public void longPressOnTheFirmwareUpdatesToTheChosenVersion() throws Exception
  {
    Activity fw = chooseFromMenu("dee@example.com", "2.0.1");
    assertUploadsBoth(fw, "2_0_1");
  }

  @Test
  public void failedUploadSaysSoAndOkCloses() throws Exception
  {
    Activity fw = chooseFromMenu("eve@example.com", "2.0.3");
    // The target reports a disconnect for the upload the app started.
    DfuTarget.fail(fw, dfuStarted(), DfuBaseService.ERROR_DEVICE_DISCONNECTED);
    ShadowLooper.idleMainLooper();
    assertTrue(Start.visibleTexts(fw).contains(fw.getString(R.string.pop_update_failed_note)));
    fw.findViewById(R.id.ok_button).performClick();
    assertTrue(fw.isFinishing());
  }

  /** The firmware prompt of the devices screen, or null when none shows. */
  private static Dialog prompt()
  {
    // Dialogs are told apart by their tv_title text; the first showing one titled Firmware Update
    // is returned.
    for (Dialog d : Start.visibleDialogs())
    {
      TextView title = d.findViewById(R.id.tv_title);
      if (title != null && title.getText().toString().equals("Firmware Update"))
      {
        return d;
      }
    }
    return null;
  }

  /** Home's Devices tile: the devices screen of the connected scale, once it shows the scale's firmware. */
  private static DevicesActivity devices(Activity home) throws Exception
  {
    home.findViewById(R.id.activity_home_jimmy_devices_llv).performClick();
    DevicesActivity devices = (DevicesActivity) Start.next();
    TextView version = devices.findViewById(R.id.activity_devices_fm_version_tv);
    // Waits until the version text is non-empty and made only of digits, dots and lowercase
    // letters.
    Start.waitFor(() -> version.getText().toString().matches("[0-9.a-z]+"));
    return devices;
  }

  /** Waits for the screen the app opens next and opens it. */
  private static Activity opened() throws Exception
  {
    // peekNextStartedActivity leaves the Intent queued, so Start.next can still take it.
    Start.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    return Start.next();
  }

  /** A long press on the firmware version of the devices screen and a tap on the version in the menu. */
  private static Activity chooseFromMenu(String email, String version) throws Exception
  {
    DevicesActivity devices = devices(Start.homeWithScale(email));
    // performLongClick returns true only if a listener handled it, so this asserts the menu is
    // wired.
    assertTrue(devices.findViewById(R.id.activity_devices_fm_version_tv).performLongClick());
    ShadowLooper.idleMainLooper();
    ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    for (int i = 0; i < items.getCount(); i++)
    {
      if (items.getItemAtPosition(i).toString().equals(version))
      {
        items.performItemClick(items.getChildAt(i), i, i);
      }
    }
    Activity fw = opened();
    // One second of main-looper time lets the firmware screen finish starting before the caller
    // reads it.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    return fw;
  }

  private static void assertBatteryRefused(Activity fw)
  {
    ShadowLooper.idleMainLooper();
    // The refusal is the latest dialog; it must show the battery note and close on its cancel
    // button.
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertTrue(Start.visibleTexts(fw).contains(fw.getString(R.string.note_connect_list_battery)));
    dialog.findViewById(R.id.button_cancel).performClick();
    assertFalse(dialog.isShowing());
  }

  /** The upload of the scale part (1/2, its percentage), then of the display part (2/2, its percentage), then success. */
  private static void assertUploadsBoth(Activity fw, String version)
  {
    // Expected results of upload(), in order: the scale package to the scale's address, then the
    // display package to the display's address.
    String[] parts = {"fw_scale_" + version + " " + JimmyScale.ADDRESS, "fw_display_" + version + " " + JimmyScale.DISPLAY_ADDRESS};
    for (int i = 0; i < parts.length; i++)
    {
      assertEquals(parts[i], upload(fw));
      List<String> texts = Start.visibleTexts(fw);
      // Part i shows the updating title with (i+1/2), e.g. (1/2) for the scale, and 100 % once its
      // upload is played.
      assertTrue(texts.toString(), texts.contains(fw.getString(R.string.pop_updatig_title) + "(" + (i + 1) + "/2)")
          && texts.contains(fw.getString(R.string.dfu_uploading_percentage, 100)));
      // 200 ms of looper time lets the app start the next part or show success.
      ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }
    assertTrue(Start.visibleTexts(fw).contains(fw.getString(R.string.pop_update_success_note)));
    assertEquals(View.VISIBLE, fw.findViewById(R.id.ok_button).getVisibility());
  }

  /** Plays the DFU target for the upload the app started; returns the package and the address it went to. */
  private static String upload(Activity fw)
  {
    Intent started = dfuStarted();
    Uri uri = started.getParcelableExtra(DfuBaseService.EXTRA_FILE_URI);
    assertTrue(DfuTarget.upload(fw, started));
    ShadowLooper.idleMainLooper();
    // The file URI ends in a raw resource id; its entry name, e.g. fw_scale_2_0_3, plus the device
    // address form the returned string.
    return fw.getResources().getResourceEntryName(Integer.parseInt(uri.getLastPathSegment())) + " "
        + started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS);
  }

  /** The Intent the app last started JimmyDfuService with (through DfuServiceInitiator). */
  private static Intent dfuStarted()
  {
    Application app = RuntimeEnvironment.getApplication();
    Intent dfu = null;
    // getNextStartedService removes each Intent it returns, so the queue is drained and the last
    // JimmyDfuService Intent is kept. A later call sees only uploads started after this one.
    for (Intent i = Shadows.shadowOf(app).getNextStartedService(); i != null; i = Shadows.shadowOf(app).getNextStartedService())
    {
      dfu = i.getComponent().getClassName().equals(JimmyDfuService.class.getName()) ? i : dfu;
    }
    assertTrue("no upload started", dfu != null);
    return dfu;
  }
}
