/*
 * Runs a quick espresso session with the test scale and server. The scale's settings are written
 * so one program is off, E1 is chosen, and two shots are poured by stepping the scale's weight.
 * The shot helper pours, then polls the server's record list until the expected count is saved, so
 * each check on the newest record follows it. Between shots the app goes to the background and
 * back; the reset before the second pour keeps its samples free of the first shot's weights.
 */
package com.landario.jimmy.view.mode_e;

import static com.landario.jimmy.view.mode_e.EModeScreens.result;
import static com.landario.jimmy.view.mode_e.EModeScreens.run;
import static com.landario.jimmy.view.mode_e.EModeScreens.text;
import static com.landario.jimmy.view.mode_e.EModeScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.landario.jimmy.R;
import com.landario.jimmy.Start;
import com.landario.jimmy.ble.comp.JimmyInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuickEspressoTest
{
  /**
   * Server list of the user's records, queried with mode=1 and limit 100 to count saved shots.
   */
  private static final String LIST = "/api/v1/jrecord/list/user";

  /** Pours to the grams in steps of 3 g every half second, then leaves the cup until the shot is saved. */
  static void shot(EModeActivity e, int grams, int saved) throws Exception
  {
    // Weights step up by 3 g over a 100 g base. 30 gives ten steps ending at 130 g, and 18 gives
    // six steps ending at 118 g. A value not divisible by 3 stops at the multiple of 3 below it.
    for (int g = 3; g <= grams; g += 3)
    {
      Host.scale().setWeight(100 + g);
      run(500);
    }
    until(() -> result(LIST, "mode=1&limit=100").length() == saved);
  }

  @Test
  public void programShotsAndBrewRecords() throws Exception
  {
    EModeActivity e = EModeScreens.open("quick@example.com");
    // The scale's settings leave E3 off (as the settings screen sends it).
    e.modeSetting(new byte[]{0x29, 0x1F});
    // Waits until the scale reports the second sent byte at settings index 11, so the program list
    // read next reflects it.
    until(() -> Host.scale().settings()[11] == 0x1F);
    e.findViewById(R.id.layout_mode_home_right_btn_fly).performClick();
    e.findViewById(R.id.layout_mode_home_next_btn).performClick();
    until(() -> e.findViewById(R.id.fragment_emode_brew_records_blank_llv) != null
        && e.findViewById(R.id.fragment_emode_brew_records_blank_llv).getVisibility() == View.VISIBLE);

    // Only the enabled programs; E1 is chosen on the scale (T1 -> T2 -> T3 -> E1).
    e.findViewById(R.id.fragment_emode_brew_records_brew_llv).performClick();
    // The third program's control must be INVISIBLE, not gone, while the first stays VISIBLE.
    until(() -> e.findViewById(R.id.fragment_emode_espresso_state_select_espresso_three_state_ctl) != null
        && e.findViewById(R.id.fragment_emode_espresso_state_select_espresso_three_state_ctl).getVisibility() == View.INVISIBLE);
    assertEquals(View.VISIBLE, e.findViewById(R.id.fragment_emode_espresso_state_select_espresso_one_state_ctl).getVisibility());
    int before = Host.scale().commands().size();
    e.findViewById(R.id.fragment_emode_espresso_state_select_espresso_one_state_btn).performClick();
    until(() -> e.getCurrMode() == JimmyInfo.Mode.E1);
    // Only commands logged after `before` are counted; exactly three "04 00" are expected for the
    // move to E1.
    assertEquals(3, Collections.frequency(Host.scale().commands().subList(before, Host.scale().commands().size()), "04 00"));
    e.findViewById(R.id.fragment_emode_espresso_state_select_next_btn).performClick();
    until(() -> e.findViewById(R.id.fragment_emode_espresso_weight_tv) != null);
    assertEquals("State 1", text(e.getWindow().getDecorView(), R.id.fragment_emode_extraction_title_small_tv));

    // First shot, kept when the weight stays 3 s: CREATE_J_RECORD.
    Host.scale().setWeight(100);
    e.findViewById(R.id.fragment_emode_extraction_reset_img).performClick();
    run(1500);
    shot(e, 30, 1);
    JSONObject first = result(LIST, "mode=1&limit=100").getJSONObject(0);
    assertEquals(30.0, first.getDouble("water"), 0.01);
    assertEquals(1, first.getInt("state"));
    until(() -> text(e.getWindow().getDecorView(), R.id.fragment_emode_extraction_sub_title_tv).equals("Extraction complete"));

    // The app goes to the background and comes back; the next shot starts clean after the reset.
    EModeScreens.awayAndBack();
    run(2000);
    Host.scale().setWeight(100);
    e.findViewById(R.id.fragment_emode_extraction_reset_img).performClick();
    run(1500);
    shot(e, 18, 2);
    JSONArray second = result(LIST, "mode=1&limit=100").getJSONObject(0).getJSONArray("record_data");
    // Fewer than 15 samples, each at most 18 g, show the second record holds none of the first
    // shot's 30 g curve.
    assertTrue(second.length() < 15);
    for (int i = 0; i < second.length(); i++)
    {
      assertTrue(second.getJSONObject(i).toString(), second.getJSONObject(i).getDouble("w") <= 18);
    }

    // The brew records, by date.
    e.findViewById(R.id.fragment_emode_extraction_record_llv).performClick();
    until(() -> Start.visibleTexts(e).contains("2 records "));
  }
}
