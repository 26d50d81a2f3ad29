/*
 * Runs one espresso shot from start to end. A recipe is created on the server, then picked from
 * the list. The scale that Host.scale() drives is fed weights on the phone's clock. The checks
 * cover the scale commands the page sends, the finished live chart, and the stored record: its
 * output, dose, time, pass flag and score, on the server and in the local SQLite table. run keeps
 * the wall clock and the phone's clock close, so the detected extraction time comes from real
 * pauses between weights.
 */
package com.landario.jimmy.view.mode_e;

import static com.landario.jimmy.view.mode_e.EModeScreens.api;
import static com.landario.jimmy.view.mode_e.EModeScreens.list;
import static com.landario.jimmy.view.mode_e.EModeScreens.page;
import static com.landario.jimmy.view.mode_e.EModeScreens.result;
import static com.landario.jimmy.view.mode_e.EModeScreens.rows;
import static com.landario.jimmy.view.mode_e.EModeScreens.run;
import static com.landario.jimmy.view.mode_e.EModeScreens.tap;
import static com.landario.jimmy.view.mode_e.EModeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.SeekBar;

import com.github.mikephil.charting.charts.LineChart;
import com.landario.jimmy.R;
import com.landario.jimmy.Start;
import com.landario.jimmy.db.sql.JimmySQLHelper;
import com.shawnlin.numberpicker.NumberPicker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EspressoExtractionTest
{
  @Test
  public void shotIsDetectedScoredAndStored() throws Exception
  {
    EModeActivity e = EModeScreens.open("extraction@example.com");
    // A recipe made earlier: 13-30 s, so a shot of about 11 s is early; 22-26 g, so 24 g is its middle.
    long recipeId = api("/api/v1/erecipe/create", "name=Short&dose_min=18&dose_max=20&etime_min=13&etime_max=30"
        + "&output_min=22&output_max=26&pressure=9&temperature=93&preinfusion=0&basket=18").getJSONObject("result").getLong("id");
    // The next button leads to the recipe list, and the one recipe made above is its only row.
    e.findViewById(R.id.layout_mode_home_next_btn).performClick();
    EModeScreens.until(() -> rows(e) == 1);
    list(e).getChildAt(0).performClick();
    run(800);
    page(e).findViewById(R.id.fragment_espresso_recipe_detail_btn).performClick();
    run(800);
    // The first command the scale receives is sent when the recipe's detail button starts the shot
    // page.
    assertEquals("04 00", Host.scale().commands().get(0)); // T1 -> T2

    // The cup goes on: the page tares the scale and resets its timer; program 1 is chosen.
    Host.scale().setWeight(120);
    EModeScreens.until(() -> Host.scale().commands().contains("07 00") && Host.scale().commands().contains("05 00"));
    page(e).findViewById(R.id.page_emode_espresso_extracting_mode_selector_txt_tv).performClick();
    ((NumberPicker) Start.visibleDialogs().get(0).findViewById(R.id.dialog_tmode_picker_d3_np)).setValue(0);
    tap(e, "Confirm");
    assertEquals("Espresso program 1 >", text(page(e), R.id.page_emode_espresso_extracting_mode_selector_txt_tv));
    page(e).findViewById(R.id.page_emode_espresso_extracting_next_btn).performClick();

    // 4 g every 2 s for 12 s: the shot starts with the flow and stops when it ends.
    for (int i = 1; i <= 6; i++)
    {
      Host.scale().setWeight(120 + 4 * i);
      run(2000);
    }
    EModeScreens.until(() -> text(page(e), R.id.page_emode_espresso_extracting_live_state_txt_tv).equals("Extraction complete"));
    LineChart chart = page(e).findViewById(R.id.page_emode_espresso_extracting_live_result_lc);
    // Samples are taken much more often than the six weight steps.
    assertTrue(chart.getData().getDataSetByIndex(0).getEntryCount() > 20);
    // The 24 g output reads as 240 on the water bar.
    assertEquals(240, ((SeekBar) page(e).findViewById(R.id.page_emode_espresso_extracting_live_water_sb)).getProgress());

    EModeScreens.until(() -> result("/api/v1/erecord/list/user/recipe", "erecipe_id=" + recipeId + "&is_training=0&limit=100").length() == 1);
    JSONObject shot = result("/api/v1/erecord/list/user/recipe", "erecipe_id=" + recipeId + "&is_training=0&limit=100").getJSONObject(0);
    assertEquals(24.0, shot.getDouble("output"), 0.01);
    // The stored dose is 19, the middle of the recipe's 18 to 20.
    assertEquals(19.0, shot.getDouble("dose"), 0.01);
    assertFalse(shot.getBoolean("pass"));
    float etime = (float) shot.getDouble("etime");
    // The flow lasts about 12 s and detection cuts part of it, so the measured time falls below
    // the recipe's 13 s minimum.
    assertTrue("early shot: " + etime, etime > 8 && etime < 13);
    // Uneven flow scores 0, the output in the recipe's middle 4000: the time part is measured from 13 s.
    assertEquals((int) ((1f - (13f - etime) / 5f) * 4000f) + 4000, shot.getInt("score"));
    // The local table must link the record to the same recipe id as the server.
    try (Cursor c = JimmySQLHelper.getDB(RuntimeEnvironment.getApplication()).rawQuery("SELECT erecipe_id FROM e_record_table", null))
    {
      assertTrue(c.moveToFirst());
      assertEquals(recipeId, c.getLong(0));
    }
  }
}
