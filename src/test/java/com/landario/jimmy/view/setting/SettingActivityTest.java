package com.landario.jimmy.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.landario.jimmy.R;
import com.landario.jimmy.Start;
import com.landario.jimmy.ble.BLEJimmyGattAttributes;
import com.landario.jimmy.ble.JimmyManager;
import com.landario.jimmy.view.device.DevicesActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Host;
import standin.JimmyScale;

/** The settings screens with the stand-in scale connected: the scale's settings, calibration and the enabled modes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingActivityTest
{
  /** The app's scale manager outlives a test (a static): the link is ended so that the next test connects anew. */
  @After
  public void disconnect() throws Exception
  {
    JimmyManager manager = JimmyManager.getJimmyManager(RuntimeEnvironment.getApplication(), false);
    if (manager.isConnected())
    {
      // enqueue only queues the request; the wait holds until the link is actually down.
      manager.disconnect().enqueue();
      Start.waitFor(() -> !manager.isConnected());
    }
  }

  @Test
  public void scaleSettingsShowWhatTheScaleHoldsAndWriteTheChoices() throws Exception
  {
    Activity settings = scaleSettings("settings@example.com");
    JimmyScale scale = Host.scale();
    // The scale's starting values, read when the page opens.
    assertTrue(Start.visibleTexts(settings).containsAll(List.of("10 min.", "Level 1", "2%(40g)")));
    assertEquals("10 min.", text(settings, R.id.fragment_setting_jimmy_hibernate_mode_btn));

    pick(settings, R.id.fragment_setting_jimmy_auto_turn_off_llv, "30 min.");
    pick(settings, R.id.fragment_setting_jimmy_speed_trace_llv, "Level 3");
    pick(settings, R.id.fragment_setting_jimmy_tare_range_llv, "50%(1000g)");
    pick(settings, R.id.fragment_setting_jimmy_hibernate_mode_llv, "5 min.");
    // The second hibernate pick is dismissed with CANCEL. It sends nothing, so four commands are
    // expected, not five.
    pick(settings, R.id.fragment_setting_jimmy_hibernate_mode_llv, "CANCEL");
    Start.waitFor(() -> scale.commands().size() == 4);
    // One command per choice, in pick order: "30 min." goes as "15 04", "Level 3" as "16 03",
    // "50%(1000g)" as "17 01" and "5 min." as "1A 00".
    assertEquals(List.of("15 04", "16 03", "17 01", "1A 00"), scale.commands());
    byte[] held = scale.settings();
    // The picks land in bytes 0, 1, 2 and 5 of what the scale holds, equal to each command's
    // second byte.
    assertEquals(List.of(4, 3, 1, 0), List.of((int) held[0], (int) held[1], (int) held[2], (int) held[5]));

    // Back to the main settings page and in again: the rows show what the scale now reports.
    settings.findViewById(R.id.fragment_setting_jimmy_back_btn_llv).performClick();
    // The rows are read on entering the page, so leaving and reopening shows what the scale
    // reports, not the labels tapped.
    reopen(settings);
    assertEquals("30 min.", text(settings, R.id.fragment_setting_jimmy_auto_turn_off_btn));
    assertEquals("Level 3", text(settings, R.id.fragment_setting_jimmy_speed_trace_btn));
    assertEquals("50%(1000g)", text(settings, R.id.fragment_setting_jimmy_tare_range_btn));
    assertEquals("5 min.", text(settings, R.id.fragment_setting_jimmy_hibernate_mode_btn));

    // Reset to default: confirmed, the scale takes its defaults and the app says so.
    settings.findViewById(R.id.fragment_setting_jimmy_reset_jimmy).performClick();
    ShadowLooper.idleMainLooper();
    // The first confirm answers the reset question; the second one, below, closes the "Setting
    // Recover" note.
    confirm();
    Start.waitFor(() -> Start.visibleTexts(settings).contains("Setting Recover"));
    assertEquals("1B", scale.lastCommand());
    // After the reset, byte 0 is back to 2, which the page shows as "10 min.".
    assertEquals(2, scale.settings()[0]);
    confirm();
    settings.findViewById(R.id.fragment_setting_jimmy_back_btn_llv).performClick();
    reopen(settings);
    assertEquals("10 min.", text(settings, R.id.fragment_setting_jimmy_auto_turn_off_btn));

    // Switch off: confirmed, the scale goes off, the app says so and falls back to the main settings page.
    settings.findViewById(R.id.fragment_setting_jimmy_turn_off_jimmy).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(Start.visibleTexts(settings).contains("Switch off JIMMY ?"));
    confirm();
    // Waits for both the dropped link and the note, whichever comes first.
    Start.waitFor(() -> !scale.isConnected() && Start.visibleTexts(settings).contains("JIMMY is off !!"));
    assertTrue(scale.lastCommand().startsWith("1C"));
    // The scale page is gone once its back row can no longer be found; the language row shows the
    // main page is back.
    Start.waitFor(() -> settings.findViewById(R.id.fragment_setting_jimmy_back_btn_llv) == null);
    assertNotNull(settings.findViewById(R.id.fragment_setting_language));
  }

  @Test
  public void calibrationSendsItsCommandAndBackReturnsTheScaleToNormal() throws Exception
  {
    SettingActivity settings = scaleSettings("calibration@example.com");
    JimmyScale scale = Host.scale();
    // Each calibration sends "0F" with its kind as the second byte: 00 single, 01 three, 02 two
    // point. Leaving a calibration sends "12 00", which calibrate waits for.
    calibrate(settings, R.id.fragment_setting_jimmy_single_point_weight, "0F 00", "Single-point calibration",
        R.id.fragment_single_point_cal_back_llv);
    calibrate(settings, R.id.fragment_setting_jimmy_three_point_weight, "0F 01", "Three-point calibration",
        R.id.fragment_three_point_cal_back_llv);

    // A scale set to Korea-1 (country 2, version 0) calibrates on two points.
    settings.switchCountry(BLEJimmyGattAttributes.CMD_SWITCH_COUNTRY_KOREA);
    settings.switchCountry(BLEJimmyGattAttributes.CMD_SWITCH_COUNTRY_VERSION1);
    Start.waitFor(() -> scale.settings()[8] == 2);
    settings.findViewById(R.id.fragment_setting_jimmy_back_btn_llv).performClick();
    reopen(settings);
    // For this country the same row becomes two-point calibration and sends "0F 02".
    assertEquals("Two-point weight calibration", text(settings, R.id.fragment_setting_jimmy_three_point_weight));
    calibrate(settings, R.id.fragment_setting_jimmy_three_point_weight, "0F 02", "Two-point calibration",
        R.id.fragment_two_point_cal_back_llv);
  }

  @Test
  public void modeSwitchesShowAndWriteTheEnabledModes() throws Exception
  {
    SettingActivity settings = scaleSettings("modes@example.com");
    JimmyScale scale = Host.scale();
    settings.findViewById(R.id.fragment_setting_jimmy_mode_ctl).performClick();
    settle();
    int[] switches = {R.id.dual_display_sw, R.id.pour_over_sw, R.id.espresso1_sw, R.id.espresso2_sw, R.id.espresso3_sw};
    for (int id : switches)
    {
      assertTrue(((Switch) settings.findViewById(id)).isChecked());
    }
    // Espresso 2 off, then dual display off: each tap writes the whole mask (bit 0x01 always set).
    settings.findViewById(R.id.espresso2_ctl).performClick();
    settings.findViewById(R.id.dual_display_ctl).performClick();
    Start.waitFor(() -> scale.commands().size() == 2);
    assertEquals(List.of("29 2F", "29 2D"), scale.commands());
    assertEquals(0x2D, scale.settings()[11]);

    settings.findViewById(R.id.fragment_mode_setting_back_iv).performClick();
    settle();
    // Leaving the mode page sends "12 00", the same as leaving a calibration.
    assertEquals("12 00", scale.lastCommand());
    settings.findViewById(R.id.fragment_setting_jimmy_mode_ctl).performClick();
    settle();
    boolean[] shown = new boolean[5];
    for (int i = 0; i < 5; i++)
    {
      shown[i] = ((Switch) settings.findViewById(switches[i])).isChecked();
    }
    // Reopened, the switches follow mask 0x2D: dual display and espresso 2 off, the rest on.
    assertEquals("[false, true, true, false, true]", java.util.Arrays.toString(shown));

    // The pour-over mode needs dual display: with it off, it says so and closes.
    settings.findViewById(R.id.fragment_mode_setting_back_iv).performClick();
    settle();
    settings.findViewById(R.id.fragment_setting_jimmy_back_btn_llv).performClick();
    settle();
    settings.findViewById(R.id.fragment_setting_home_llv).performClick();
    Start.next().findViewById(R.id.activity_home_p_mode_llv).performClick();
    Activity pourOver = Start.next();
    String alert = settings.getString(R.string.pmode_no_mode_alert);
    Start.waitFor(() -> Start.visibleTexts(pourOver).contains(alert));
    // The alert is the first visible dialog with a button_ok; get() fails the test if none has
    // one.
    Start.visibleDialogs().stream().map(d -> d.<View>findViewById(R.id.button_ok)).filter(b -> b != null).findFirst().get().performClick();
    assertTrue(pourOver.isFinishing());
  }

  @Test
  public void withoutScaleTheScaleRowSendsToTheDevicesScreen() throws Exception
  {
    // Connected: the main settings page offers the scale's settings. The scale then goes out of reach.
    Activity home = Start.homeWithScale("noscale@example.com");
    home.findViewById(R.id.activity_home_setting_llv).performClick();
    SettingActivity settings = (SettingActivity) Start.next();
    View row = settings.findViewById(R.id.fragment_setting_jimmy_goto_jimmy_setting);
    assertTrue(row.isShown());
    // The link is dropped from the scale's side, not by the app.
    Host.scale().dropLink();
    JimmyManager manager = JimmyManager.getJimmyManager(settings, false);
    Start.waitFor(() -> !manager.isConnected());
    row.performClick();
    Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
    assertEquals(DevicesActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("AFTER_CONNECTION_FINISH_PAGE", false));
    // The settings page stays on its main page after the tap.
    assertNotNull(settings.findViewById(R.id.fragment_setting_language));

    // Opened again without a scale, the page does not offer the row.
    settings.findViewById(R.id.fragment_setting_home_llv).performClick();
    Start.next().findViewById(R.id.activity_home_setting_llv).performClick();
    assertFalse(Start.next().findViewById(R.id.fragment_setting_jimmy_goto_jimmy_setting).isShown());
  }

  /** The stand-in scale connected, Home's settings tile, the Scale settings row: the scale settings page. */
  static SettingActivity scaleSettings(String email) throws Exception
  {
    Activity home = Start.homeWithScale(email);
    home.findViewById(R.id.activity_home_setting_llv).performClick();
    SettingActivity settings = (SettingActivity) Start.next();
    // The settle calls in reopen cover the settings page's first load before the scale row is
    // tapped.
    reopen(settings);
    return settings;
  }

  /** A tap on the Scale settings row of the main settings page, and the wait for the scale's settings. */
  private static void reopen(Activity settings) throws Exception
  {
    settle();
    settings.findViewById(R.id.fragment_setting_jimmy_goto_jimmy_setting).performClick();
    settle();
  }

  private static void calibrate(Activity settings, int row, String command, String title, int back) throws Exception
  {
    JimmyScale scale = Host.scale();
    settings.findViewById(row).performClick();
    Start.waitFor(() -> command.equals(scale.lastCommand()));
    settle();
    assertTrue(Start.visibleTexts(settings).contains(title));
    settings.findViewById(back).performClick();
    Start.waitFor(() -> "12 00".equals(scale.lastCommand()));
    settle();
    assertNotNull(settings.findViewById(R.id.fragment_setting_jimmy_reset_jimmy));
  }

  /** Opens a row's dialog and taps the item with the given text. */
  private static void pick(Activity settings, int row, String item)
  {
    settings.findViewById(row).performClick();
    ShadowLooper.idleMainLooper();
    // Only the first visible dialog is searched, so each pick must leave none open, as checked
    // below.
    Start.find(Start.visibleDialogs().get(0).getWindow().getDecorView(), item).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(Start.visibleDialogs().isEmpty());
  }

  /** Taps the confirm button of the dialog shown. */
  private static void confirm()
  {
    View decor = Start.visibleDialogs().get(0).getWindow().getDecorView();
    View button = decor.findViewById(R.id.comp_alert_confirm_dialog_confirm);
    // A note with a single button shows only confirm_single, while a question shows confirm.
    if (!button.isShown())
    {
      button = decor.findViewById(R.id.comp_alert_confirm_dialog_confirm_single);
    }
    button.performClick();
    ShadowLooper.idleMainLooper();
  }

  private static String text(Activity activity, int id)
  {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** Runs the looper for a second: the settings read and the page switch come through. */
  private static void settle()
  {
    // Advances the looper clock by a second, so posts delayed within it run too; a plain idle runs
    // only those already due.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
  }
}
