/*
 * Walks the espresso records screens against the test server. Four shots of one recipe are created
 * through the API on two past days. The app then goes from the recipe list to the records by day,
 * one day's records, one record's result and the day's hourly analysis. Each step waits on a row
 * count or a fixed run delay before reading views, so the order of taps and waits matters.
 */
package com.landario.jimmy.view.mode_e;

import static com.landario.jimmy.view.mode_e.EModeScreens.api;
import static com.landario.jimmy.view.mode_e.EModeScreens.list;
import static com.landario.jimmy.view.mode_e.EModeScreens.page;
import static com.landario.jimmy.view.mode_e.EModeScreens.rows;
import static com.landario.jimmy.view.mode_e.EModeScreens.run;
import static com.landario.jimmy.view.mode_e.EModeScreens.tap;
import static com.landario.jimmy.view.mode_e.EModeScreens.text;
import static com.landario.jimmy.view.mode_e.EModeScreens.until;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.landario.jimmy.R;
import com.landario.jimmy.db.sql.JimmySQLHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EspressoRecordsTest
{
  /**
   * Six time and weight samples shared by every shot; the result chart later has one entry per
   * sample, hence the 6 asserted below.
   */
  private static final String SHOT = "[{\"t\":0.2,\"w\":0.5},{\"t\":0.4,\"w\":1.8},{\"t\":0.6,\"w\":2.1},{\"t\":0.8,\"w\":2.0},"
      + "{\"t\":1.0,\"w\":1.9},{\"t\":1.2,\"w\":0.6}]";

  /** A shot of an earlier day, brewed at that local time. */
  private static void shot(long recipe, String localTime, double dose, double output, double etime, boolean pass) throws Exception
  {
    // The local time gets the device zone and a numeric offset such as +0100, then is URL-encoded
    // because a bare '+' in a form body would be read as a space.
    String at = URLEncoder.encode(LocalDateTime.parse(localTime).atZone(ZoneId.systemDefault())
        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")), StandardCharsets.UTF_8);
    api("/api/v1/erecord/create", "jscale_id=0&erecipe_id=" + recipe + "&record_time=" + at + "&created_at=" + at + "&score=5000"
        + "&record_data=" + URLEncoder.encode(SHOT, StandardCharsets.UTF_8) + "&dose=" + dose + "&output=" + output + "&etime=" + etime
        + "&pass=" + (pass ? 1 : 0) + "&is_training=0");
  }

  @Test
  public void recordsByDayDayListResultAndAnalysis() throws Exception
  {
    EModeActivity e = EModeScreens.open("records@example.com");
    // A single recipe, so the recipe list below has one row; its output range of 36 to 38 is what
    // the 40 g shot at 09:40 falls outside.
    long recipe = api("/api/v1/erecipe/create", "name=House&dose_min=18&dose_max=20&etime_min=25&etime_max=30"
        + "&output_min=36&output_max=38&pressure=9&temperature=93&preinfusion=0&basket=18").getJSONObject("result").getLong("id");
    // Three shots on 03-01 (two in hour 9, one in hour 15, one failed) and one on 03-02 give the
    // by-day list two rows.
    shot(recipe, "2024-03-01T09:10:00", 19, 37, 27, true);
    shot(recipe, "2024-03-01T09:40:00", 18, 40, 22, false);
    shot(recipe, "2024-03-01T15:05:00", 20, 36.5, 26, true);
    shot(recipe, "2024-03-02T10:00:00", 19, 37, 28, true);

    e.findViewById(R.id.layout_mode_home_next_btn).performClick();
    until(() -> rows(e) == 1);
    list(e).getChildAt(0).performClick();
    run(800);
    e.findViewById(R.id.right_tv).performClick();
    tap(e, "Record list");

    // By day, newest first; the fetched records are kept in e_record_table.
    until(() -> rows(e) == 2);
    run(800); // the pager settles
    // Index 1 is 03-01 because the newer 03-02 comes first. Doses 19 + 18 + 20 give 57.0 g; the
    // failed shot used 18 g, and 1 of 3 cups is 33.3%.
    View day1 = list(e).getChildAt(1);
    assertEquals("03-01", text(day1, R.id.espresso_record_by_day_item_create_month_day_tv));
    assertEquals("3", text(day1, R.id.espresso_record_by_day_item_cup_count_tv));
    assertEquals("18.0 g(33.3%)", text(day1, R.id.espresso_record_by_day_item_fail_dose_count_tv));
    assertEquals("57.0 g", text(day1, R.id.espresso_record_by_day_item_total_dose_tv));
    // The count of 4 includes the 03-02 record, not only the day shown.
    try (Cursor c = JimmySQLHelper.getDB(RuntimeEnvironment.getApplication()).rawQuery("SELECT id FROM e_record_table", null))
    {
      assertEquals(4, c.getCount());
    }

    // The day's records: the failed one in red where it left the recipe.
    day1.performClick();
    until(() -> rows(e) == 3);
    run(800);
    assertEquals("2024-03-01", text(page(e), R.id.espresso_record_list_record_date_tv));
    // Newest first within the day: 15:05, then 09:40, then 09:10. The 40 g output at 09:40 is over
    // the 38 g maximum, so it is red, while 36.5 g at 15:05 stays white.
    View failed = list(e).getChildAt(1);
    assertEquals("09:40", text(failed, R.id.espresso_record_item_create_time_tv));
    assertEquals(Color.RED, ((TextView) failed.findViewById(R.id.espresso_record_item_output_tv)).getCurrentTextColor());
    assertEquals(Color.WHITE, ((TextView) list(e).getChildAt(0).findViewById(R.id.espresso_record_item_output_tv)).getCurrentTextColor());

    // A record's result against the recipe.
    list(e).getChildAt(2).performClick();
    run(1500);
    assertEquals("09:10", text(page(e), R.id.espresso_record_item_create_time_tv));
    assertEquals("37.0 g", text(page(e), R.id.espresso_record_item_output_tv));
    LineChart result = page(e).findViewById(R.id.espresso_record_item_result_lc);
    assertEquals(6, result.getData().getDataSetByIndex(0).getEntryCount());

    // The day hour by hour: shots, failed shots and mean dose.
    e.findViewById(R.id.left_iv).performClick();
    run(1000);
    e.findViewById(R.id.right_tv).performClick();
    run(1500);
    CombinedChart errors = page(e).findViewById(R.id.espresso_daily_analysis_error_cc);
    // The entry index is the hour: hour 9 holds the 09:10 and 09:40 shots, hour 15 the 15:05 shot.
    assertEquals(2f, errors.getData().getBarData().getDataSetByIndex(0).getEntryForIndex(9).getY(), 0f);
    assertEquals(1f, errors.getData().getBarData().getDataSetByIndex(0).getEntryForIndex(15).getY(), 0f);
    assertEquals(1f, errors.getData().getLineData().getDataSetByIndex(0).getEntryForIndex(9).getY(), 0f);
    CombinedChart doses = page(e).findViewById(R.id.espresso_daily_analysis_dose_cc);
    // The mean dose at hour 9 is (19 + 18) / 2 = 18.5.
    assertEquals(18.5f, doses.getData().getLineData().getDataSetByIndex(0).getEntryForIndex(9).getY(), 0f);
  }
}
