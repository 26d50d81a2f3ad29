/*
 * Exercises the E-mode daily report under Robolectric with native graphics on a fixed screen size.
 * Shots are posted to the server on earlier days through the EModeScreens helpers, and the screen
 * is driven from the brew-records list into one day's report. The test then switches days, opens a
 * record's chart, sets it as the day's standard, deletes a record with a long press, and returns
 * from the program choice. The server list is read back to check that the screen's actions really
 * reached it.
 */
package com.landario.jimmy.view.mode_e;

import static com.landario.jimmy.view.mode_e.EModeScreens.api;
import static com.landario.jimmy.view.mode_e.EModeScreens.result;
import static com.landario.jimmy.view.mode_e.EModeScreens.run;
import static com.landario.jimmy.view.mode_e.EModeScreens.text;
import static com.landario.jimmy.view.mode_e.EModeScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.landario.jimmy.R;
import com.landario.jimmy.Start;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DailyReportTest
{
  /**
   * Server path that lists the user's records; queried with mode=1 and a limit of 100, enough for
   * the four shots made here.
   */
  private static final String LIST = "/api/v1/jrecord/list/user";

  /** A quick espresso of an earlier day (E1), made at that local time: 5 samples, 1 g/s up to the water. */
  private static long shot(String localTime, int water) throws Exception
  {
    // The local time is given the system zone's offset and formatted with Z. It is URL-encoded
    // because the offset's plus sign would otherwise be read as a space in the form.
    String at = URLEncoder.encode(LocalDateTime.parse(localTime).atZone(ZoneId.systemDefault())
        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")), StandardCharsets.UTF_8);
    StringBuilder data = new StringBuilder("[");
    for (int t = 1; t <= 5; t++)
    {
      // Weights run from water-4 up to water. For water 30, t = 1..5 gives 26, 27, 28, 29, 30, so
      // the last sample equals the water and the chart's maximum is the water.
      data.append(t > 1 ? "," : "").append("{\"t\":").append(t).append(",\"w\":").append(water - 5 + t).append("}");
    }
    // The new record's id is read from the reply's result, so tests can tell records apart later.
    return api("/api/v1/jrecord/create", "water=" + water + "&jscale_id=0&jrecipe_id=0&is_standard=false&score=0&mode=1&state=1"
        + "&record_time=" + at + "&created_at=" + at + "&time1=1&time2=4&training_data=[]&record_data="
        + URLEncoder.encode(data + "]", StandardCharsets.UTF_8)).getJSONObject("result").getLong("id");
  }

  private static ListView report(EModeActivity e)
  {
    return e.findViewById(R.id.fragment_emode_report_daily_report_lv);
  }

  private static void pickDate(EModeActivity e, String date) throws Exception
  {
    e.findViewById(R.id.fragment_emode_report_daily_date_llv).performClick();
    AlertDialog dates = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    // Clicks every item equal to the wanted date label; if none matches, nothing is clicked and
    // the report stays on its current day.
    for (int i = 0; i < dates.getListView().getCount(); i++)
    {
      if (dates.getListView().getItemAtPosition(i).equals(date))
      {
        dates.getListView().performItemClick(null, i, i);
      }
    }
    // Gives the report time to reload for the chosen day.
    run(300);
  }

  @Test
  public void dayRecordsChartStandardAndDelete() throws Exception
  {
    EModeActivity e = EModeScreens.open("daily@example.com");
    shot("2024-03-01T09:00:00", 30);
    long second = shot("2024-03-01T09:30:00", 32);
    long third = shot("2024-03-01T10:00:00", 28);
    shot("2024-03-02T11:00:00", 31);

    e.findViewById(R.id.layout_mode_home_right_btn_fly).performClick();
    e.findViewById(R.id.layout_mode_home_next_btn).performClick();
    until(() -> Start.visibleTexts(e).contains("2024/03/01"));
    ListView days = e.findViewById(R.id.fragment_emode_brew_records_brew_records_lv);
    days.performItemClick(null, 1, 0); // newest day first
    // The first day has three shots, so its report waits for three rows.
    until(() -> report(e) != null && report(e).getChildCount() == 3);
    assertEquals("2024/03/01", text(e.getWindow().getDecorView(), R.id.fragment_emode_report_daily_date_tv));
    View row = report(e).getChildAt(0);
    assertEquals("Made at", text(row, R.id.comp_emode_report_list_period_title_tv));
    assertEquals("Extraction", text(row, R.id.comp_emode_report_list_extraction_title_tv));

    // Another day from the date list, then back.
    pickDate(e, "2024/03/02");
    until(() -> report(e).getChildCount() == 1);
    // The second day's one shot of 31 g shows with one decimal and a g.
    assertEquals("31.0g", text(report(e).getChildAt(0), R.id.comp_emode_report_list_extraction_value_tv));
    pickDate(e, "2024/03/01");
    until(() -> report(e).getChildCount() == 3);

    // A record's chart, set as the day's standard: it comes first, marked.
    int at32 = -1;
    // Rows are found by their extraction text rather than by position; at32 stays -1 if no row
    // shows 32.0g.
    for (int i = 0; i < 3; i++)
    {
      at32 = text(report(e).getChildAt(i), R.id.comp_emode_report_list_extraction_value_tv).equals("32.0g") ? i : at32;
    }
    // Clicking a row opens that record's chart.
    report(e).performItemClick(report(e).getChildAt(at32), at32, 0);
    until(() -> e.findViewById(R.id.fragment_emode_daily_content_chart_lc) != null);
    LineChart chart = e.findViewById(R.id.fragment_emode_daily_content_chart_lc);
    // Five samples per shot, and the peak is the water, 32.
    assertEquals(5, chart.getData().getDataSetByIndex(0).getEntryCount());
    assertEquals(32f, chart.getData().getDataSetByIndex(0).getYMax(), 0f);
    e.findViewById(R.id.fragment_emode_report_daily_content_set_daily_recipe_btn).performClick();
    until(() -> report(e) != null && report(e).getChildCount() == 3);
    // The standard record moves to the first row and is labelled there.
    assertEquals("Standard", text(report(e).getChildAt(0), R.id.comp_emode_report_list_order_value_tv));
    assertEquals("32.0g", text(report(e).getChildAt(0), R.id.comp_emode_report_list_extraction_value_tv));
    JSONArray all = result(LIST, "mode=1&limit=100");
    for (int i = 0; i < all.length(); i++)
    {
      // Only the record set from the screen is standard on the server; every other record is not.
      assertEquals(all.getJSONObject(i).getLong("id") == second, all.getJSONObject(i).getBoolean("is_standard"));
    }

    // Long press, confirm: deleted on the server and from the day.
    int at28 = -1;
    for (int i = 0; i < 3; i++)
    {
      at28 = text(report(e).getChildAt(i), R.id.comp_emode_report_list_extraction_value_tv).equals("28.0g") ? i : at28;
    }
    // The listener is called directly with the row, the same as a long press on it.
    report(e).getOnItemLongClickListener().onItemLongClick(report(e), report(e).getChildAt(at28), at28, 0);
    // The first shown dialog is the delete confirmation.
    Start.visibleDialogs().get(0).findViewById(R.id.comp_alert_dialog_confirm).performClick();
    // Four shots minus the deleted one leaves three on the server.
    until(() -> result(LIST, "mode=1&limit=100").length() == 3);
    for (int i = 0; i < 3; i++)
    {
      // The deleted record is none of the three left.
      assertFalse(result(LIST, "mode=1&limit=100").getJSONObject(i).getLong("id") == third);
    }
    // The day's report now holds two records.
    until(() -> report(e).getCount() == 2);

    // Change program: the program choice, and back to this day.
    e.findViewById(R.id.fragment_emode_report_daily_change_state_llv).performClick();
    // The program choice replaces the report, and its back control returns to the same day.
    until(() -> e.findViewById(R.id.fragment_emode_espresso_state_select_back_llv) != null);
    e.findViewById(R.id.fragment_emode_espresso_state_select_back_llv).performClick();
    until(() -> report(e) != null && report(e).getChildCount() == 2);
    assertTrue(Start.visibleTexts(e).contains("2024/03/01"));
  }
}
