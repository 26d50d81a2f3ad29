/*
 * Drives the T mode activity through whole training runs under Robolectric. Each test signs a user
 * in, opens training from the home screen, taps through the pages by view id, feeds weights to the
 * scale from Host.scale(), then checks the screens, the charts and the records the server returns.
 * Time passes only through let(): pour() turns a flow rate into a weight step every 100 ms, and
 * tap(), clickText() and swipeLeft() each end with slide() so that transitions settle before the
 * next assertion. Other users and their records are posted through Start.post before a test opens
 * the app, so rankings have entries to compare against.
 */
package com.landario.jimmy.view.mode_t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.landario.jimmy.R;
import com.landario.jimmy.Start;
import com.landario.jimmy.db.sql.JRecordDBA;
import com.landario.jimmy.manager.AccountManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import standin.Host;

/**
 * Training mode (T), each job from the app's start with the stand-in scale connected. The run pours by setting the
 * stand-in's weight over looper time. The flow-rate page and the brew page time the scale's frames with
 * System.currentTimeMillis, so those two classes are instrumented: their clock is then the looper's. The choreographer
 * is paused from the start so that the flow-rate page's endless animations don't run the clock on by themselves, and
 * slide() draws frames, as a phone's display does, so that the espresso pager's slides come to rest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.landario.jimmy.view.mode_t.TModeFlowRateFragment_3",
    "com.landario.jimmy.view.mode_t.page.StartBrewPage"})
public class TModeActivityTest
{
  // The activity reached by open(). Every view lookup in the helpers goes through it, so open()
  // must run first in each test.
  private TModeActivity m_t;
  // Drawing target reused by slide(). It is created on the first call, at the decor view's size at
  // that moment.
  private Canvas m_canvas;
  // Running weight fed to the scale. pour() adds to it, so each pour continues from where the
  // previous one stopped, and brew() sets it to the dosed weight first. It starts at 0 for every
  // test because JUnit builds a new instance for each test method.
  private double m_grams;

  @Test
  public void singleFlowRateTrainingIsScoredChartedAndStored() throws Exception
  {
    open("t-single@tmode.example");
    tap(R.id.layout_mode_home_next_btn);
    tap(R.id.fragment_tmode_training_next_btn);
    assertEquals("Single flow rate", text(R.id.fragment_tmode_velocity_subtitle_tv));
    tap(R.id.fragment_tmode_velocity_start_training_btn);
    assertEquals("the scale is tared", "07 00", Host.scale().lastCommand());
    assertEquals(View.VISIBLE, m_t.findViewById(R.id.fragment_tmode_flow_rate_countdown_layout_llv).getVisibility());
    // Idling 3.5 s lets the countdown run out, and the score panel is then expected in its place.
    let(3500);
    assertEquals(View.VISIBLE, m_t.findViewById(R.id.fragment_tmode_flow_rate_score_layout_llv).getVisibility());
    // At 4 g/s this is 150 steps of 0.4 g, 60 g in 15 s. The second pour adds 16.5 s, for 31.5 s
    // in all.
    pour(4, 15);
    assertEquals("4", text(R.id.fragment_tmode_flow_rate_water_speed_tv));
    assertEquals("Excellent", text(R.id.fragment_tmode_flow_rate_score_state_tv));
    pour(4, 16.5);
    finished();

    // The score on the result page must match both the server record and the local database row
    // with that record's id.
    int score = Integer.parseInt(text(R.id.fragment_tmode_training_finished_totalscore_tv));
    assertTrue("5 stars: " + score, score >= 7501);
    LineData chart = ((LineChart) m_t.findViewById(R.id.fragment_tmode_finish_result_chart_lc)).getData();
    // The first data set is expected to hold 31 entries, and the second is expected to read 4 at
    // index 10, the rate poured throughout.
    assertEquals(31, chart.getDataSetByIndex(0).getEntryCount());
    assertEquals(4f, chart.getDataSetByIndex(1).getEntryForIndex(10).getY(), 0);
    JSONObject record = records("/api/v1/jrecord/list/user", "mode=3").getJSONObject(0);
    assertEquals(score, record.getInt("score"));
    assertEquals(4.0, record.getJSONArray("training_data").getJSONObject(0).getDouble("flow_rate"), 0);
    assertEquals(score, JRecordDBA.open(m_t).getModelById(record.getLong("id")).getScore());
  }

  @Test
  public void randomTrainingRunsThreeLapsAtShuffledRates() throws Exception
  {
    open("t-random@tmode.example");
    tap(R.id.layout_mode_home_next_btn);
    tap(R.id.fragment_tmode_training_random_mode_btn_flv);
    tap(R.id.fragment_tmode_training_next_btn);
    // Random mode is expected to preselect one minute, which the three 20-second laps below fill.
    assertEquals("one minute is the time shown chosen", R.drawable.jimmy_textview_background_radius_blue,
        Shadows.shadowOf(m_t.findViewById(R.id.fragment_tmode_velocity_1min_tv).getBackground()).getCreatedFromResId());
    tap(R.id.fragment_tmode_velocity_start_training_btn);
    int[] rates = new int[3];
    for (int lap = 0; lap < 3; lap++)
    {
      // Each lap opens with 4 s of idle. The page then shows that lap's target rate, which is
      // poured for the 20 s its clock shows.
      let(4000);
      rates[lap] = Integer.parseInt(text(R.id.fragment_tmode_flow_rate_vol_tv));
      assertEquals("00'20''", text(R.id.fragment_tmode_flow_rate_time_clock_tv));
      pour(rates[lap], 20);
    }
    finished();
    // Only the set is compared, so any order of 2, 4 and 8 passes.
    assertEquals(new HashSet<>(Arrays.asList(2, 4, 8)), new HashSet<>(Arrays.asList(rates[0], rates[1], rates[2])));

    JSONObject record = records("/api/v1/jrecord/list/user", "mode=4").getJSONObject(0);
    JSONArray laps = record.getJSONArray("training_data");
    // The expected start and end second of each lap in the stored record. Each lap after the first
    // starts one second after the previous one ends.
    int[][] slots = {{0, 20}, {21, 40}, {41, 60}};
    for (int lap = 0; lap < 3; lap++)
    {
      assertEquals(slots[lap][0], laps.getJSONObject(lap).getInt("start"));
      assertEquals(slots[lap][1], laps.getJSONObject(lap).getInt("end"));
      assertEquals(rates[lap], laps.getJSONObject(lap).getDouble("flow_rate"), 0);
    }
    // Sixty record_data entries are expected for the 60 s of pouring.
    assertEquals(60, record.getJSONArray("record_data").length());
    assertTrue(Integer.parseInt(text(R.id.fragment_tmode_training_finished_totalscore_tv)) >= 7501);
  }

  @Test
  public void recipeLevelsShowTopBaristasAndPoursAndTrainTheEasyRecipe() throws Exception
  {
    String other = otherUser("tann");
    Start.post("/api/v1/jrecord/create", "token=" + other + "&mode=5&score=3100");
    Start.post("/api/v1/jrecord/create", "token=" + other + "&mode=7&score=900");
    open("t-recipe@tmode.example");
    tap(R.id.layout_mode_home_next_btn);
    tap(R.id.fragment_tmode_training_recipe_mode_btn_flv);
    tap(R.id.fragment_tmode_training_next_btn);
    // This waits for the ranking fetch to fill the first slot. The other user's mode 5 and mode 7
    // records are expected in slots one and three, and slot two stays empty because no mode 6
    // record was posted.
    Start.waitFor(() -> text(R.id.fragment_tmode_select_recipe_record1_tv).length() > 0);
    assertEquals("tann", text(R.id.fragment_tmode_select_recipe_record1_tv));
    assertEquals("", text(R.id.fragment_tmode_select_recipe_record2_tv));
    assertEquals("tann", text(R.id.fragment_tmode_select_recipe_record3_tv));

    // The hard level is opened only to check its parameters, 320 g of water and seven rows, before
    // going back to pick the easy one.
    tap(R.id.fragment_tmode_select_recipe_hard_llv);
    tap(R.id.fragment_tmode_select_recipe_next_btn);
    assertEquals("Water : 320g", text(R.id.fragment_select_recipe_parameter_water_tv));
    assertEquals(7, ((ListView) m_t.findViewById(R.id.fragment_select_recipe_parameter_item_lv)).getAdapter().getCount());
    tap(R.id.fragment_select_recipe_flow_rate_back_llv);
    tap(R.id.fragment_tmode_select_recipe_easy_llv);
    tap(R.id.fragment_tmode_select_recipe_next_btn);
    assertEquals("Level : Easy", text(R.id.fragment_select_recipe_parameter_level_tv));
    assertEquals("Bean : 15g", text(R.id.fragment_select_recipe_parameter_bean_tv));
    tap(R.id.fragment_select_recipe_parameter_start_training_btn);
    let(4000);
    assertEquals("Pour 1", text(R.id.fragment_tmode_flow_rate_pour_progress_tv));
    pour(3, 15);
    // After the first 15 s pour, 10 s of idle is expected to show the pause with 6 as the next
    // rate. A further 20 s of idle then precedes a 31 s pour at 6 g/s.
    let(10000);
    assertEquals("Pause", ((TextView) ((ViewGroup) m_t.findViewById(R.id.fragment_tmode_flow_rate_pause_layout)).getChildAt(1)).getText().toString());
    assertEquals("6", text(R.id.fragment_tmode_flow_rate_vol_tv));
    let(20000);
    pour(6, 31);
    finished();

    int score = Integer.parseInt(text(R.id.fragment_tmode_training_finished_totalscore_tv));
    JSONObject record = records("/api/v1/jrecord/list/user", "mode=5").getJSONObject(0);
    assertEquals(score, record.getInt("score"));
    assertEquals(3, record.getJSONArray("training_data").length());
    assertEquals(45, record.getJSONArray("record_data").length());
  }

  @Test
  public void rankingRecordsAndRules() throws Exception
  {
    String other = otherUser("tbob");
    // The mode 6 scores, 4000 here and 2500 below, feed the medium ranking. The two mode 3 records
    // share the same two-point record_data, which later becomes the record chart's two entries.
    Start.post("/api/v1/jrecord/create", "token=" + other + "&mode=6&score=4000");
    open("t-records@tmode.example");
    String data = "&record_data=[{\"t\":1,\"w\":3.5},{\"t\":2,\"w\":4.2}]&training_data=[{\"start\":0,\"end\":30,\"flow_rate\":4}]";
    Start.post("/api/v1/jrecord/create", "token=" + token() + "&mode=3&score=900" + data);
    Start.post("/api/v1/jrecord/create", "token=" + token() + "&mode=3&score=5000" + data);
    Start.post("/api/v1/jrecord/create", "token=" + token() + "&mode=6&score=2500");
    tap(R.id.layout_mode_home_next_btn);

    tap(R.id.fragment_tmode_training_rules_btn);
    assertTrue(text(R.id.fragment_tmode_training_rules_txt_tv).startsWith("Pour water onto the scale"));
    tap(R.id.fragment_tmode_training_rules_ok_btn);

    tap(R.id.fragment_tmode_training_record_llv);
    // This waits until no dialog is showing before the mode switcher opens its own.
    Start.waitFor(() -> Start.visibleDialogs().isEmpty());
    tap(R.id.fragment_tmode_rules_record_switch_mode_btn_llv);
    clickText("Single");
    ListView list = m_t.findViewById(R.id.fragment_tmode_rules_record_list_lv);
    Start.waitFor(() -> list.getAdapter().getCount() == 2);
    // Rows are expected in descending order of score.
    assertEquals("5000", rowText(list, 0, R.id.comp_tmode_record_list_score_tv));
    assertEquals("900", rowText(list, 1, R.id.comp_tmode_record_list_score_tv));
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    assertEquals("5000", text(R.id.fragment_tmode_record_total_score));
    assertEquals(2, ((LineChart) m_t.findViewById(R.id.fragment_tmode_record_chartview)).getData().getDataSetByIndex(0).getEntryCount());
    tap(R.id.fragment_tmode_record_ok_btn);
    // Long-pressing row 1, the 900 record, and confirming with OK should remove it from the list
    // and from the server.
    list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
    clickText("OK");
    Start.waitFor(() -> list.getAdapter().getCount() == 1);
    assertEquals(1, records("/api/v1/jrecord/list/user", "mode=3").length());

    tap(R.id.fragment_tmode_rules_record_back_llv);
    tap(R.id.fragment_tmode_training_recipe_mode_btn_flv);
    tap(R.id.fragment_tmode_training_next_btn);
    Start.waitFor(() -> text(R.id.fragment_tmode_select_recipe_record2_tv).equals("tbob"));
    tap(R.id.fragment_tmode_select_recipe_record2_tv);
    ListView ranking = m_t.findViewById(R.id.fragment_tmode_ranking_item_lv);
    Start.waitFor(() -> ranking.getAdapter().getCount() == 2);
    assertEquals("Level : Medium", text(R.id.fragment_tmode_ranking_sub_title));
    // The other user's 4000 is expected above the signed-in user's 2500.
    assertEquals("tbob", rowText(ranking, 0, R.id.comp_tmode_ranking_name_tv));
    assertEquals("2500", rowText(ranking, 1, R.id.comp_tmode_ranking_score_tv));
  }

  @Test
  public void scaa2017EspressoTrainingScoresRanksStoresAndTriesAgain() throws Exception
  {
    String other = otherUser("tcid");
    // This gives the SCAA 2017 recipe another user's shot with a score of 9999. Its two
    // record_data points are the chart entries checked at the end.
    Start.post("/api/v1/erecord/create", "token=" + other + "&erecipe_id=1&score=9999&is_training=1&etime=26&output=36"
        + "&record_data=[{\"t\":1.0,\"w\":1.3},{\"t\":26.0,\"w\":1.2}]");
    open("t-scaa@tmode.example");
    tap(R.id.layout_mode_home_right_btn_fly);
    tap(R.id.layout_mode_home_next_btn);
    clickText("SCAA 2017");
    tap(R.id.fragment_espresso_recipe_start_training_btn);
    assertTrue("the scale goes to T2", Host.scale().commands().contains("04 00"));
    brew();
    // The 27 s shot falls inside the 25-30 s window, so the time error is expected to read zero.
    assertEquals("25-30 s", text(R.id.page_tmode_espresso_start_brew_live_time_txt_tv));
    assertEquals("0.0 s", text(R.id.page_tmode_espresso_start_brew_live_time_error_txt_tv));
    int score = Integer.parseInt(text(R.id.page_tmode_espresso_start_brew_live_score_txt_tv));
    assertTrue("" + score, score > 9000);
    Start.waitFor(() -> Start.visibleDialogs().isEmpty());
    JSONObject record = records("/api/v1/erecord/list/user/recipe", "erecipe_id=1").getJSONObject(0);
    assertEquals(score, record.getInt("score"));
    assertTrue(record.getBoolean("is_training"));
    assertEquals(18.5, record.getDouble("dose"), 0);
    JSONArray scaa = records("/api/v1/erecord/list/recipe/userRanking", "");
    int higher = 0;
    for (int i = 0; i < scaa.length(); i++)
    {
      higher += scaa.getJSONObject(i).getInt("score") > score ? 1 : 0;
    }
    // The rank is one plus the number of scores above this one. If only the 9999 shot beats it,
    // the page must show 2.
    String rank = "" + (higher + 1);
    assertTrue(higher >= 1);
    Start.waitFor(() -> text(R.id.page_tmode_espresso_start_brew_live_rank_txt_tv).equals(rank));

    // Trying again hides the result panel and sends the scale the same command the single test
    // expects after its tare.
    tap(R.id.right_tv);
    assertEquals(View.GONE, m_t.findViewById(R.id.page_tmode_espresso_start_brew_live_brew_result_lly).getVisibility());
    assertEquals("07 00", Host.scale().lastCommand());

    // The brew page is left through its dialog, and right_tv then opens the recipe's ranking list.
    tap(R.id.left_iv);
    clickText("Leave");
    slide();
    tap(R.id.right_tv);
    RecyclerView ranking = m_t.findViewById(R.id.fragment_espresso_recipe_list_rv);
    // This waits until the list holds as many rows as the ranking fetched above.
    Start.waitFor(() -> ranking.getAdapter().getItemCount() == scaa.length());
    slide();
    // The top row is expected to be the 9999 shot. Its detail page shows the 36 g output that was
    // posted with it.
    assertEquals("tcid", ((TextView) ranking.getChildAt(0).findViewById(R.id.scaa_2017_ranking_item_user_name_iv)).getText().toString());
    ranking.getChildAt(0).performClick();
    Start.waitFor(() -> m_t.findViewById(R.id.espresso_record_item_result_lc) != null);
    slide();
    assertEquals("36.0 g", text(R.id.espresso_record_item_output_tv));
    assertEquals(2, ((LineChart) m_t.findViewById(R.id.espresso_record_item_result_lc)).getData().getDataSetByIndex(0).getEntryCount());
  }

  @Test
  public void customRecipesListAddEditDeleteThenTrain() throws Exception
  {
    open("t-custom@tmode.example");
    // The recipe posted before the list opens is expected to be its only row.
    Start.post("/api/v1/erecipe/create", "token=" + token() + "&name=Old+shot&dose_min=17&dose_max=18&etime_min=24&etime_max=28"
        + "&output_min=34&output_max=36&pressure=9&temperature=92&preinfusion=0&basket=18");
    tap(R.id.layout_mode_home_right_btn_fly);
    tap(R.id.layout_mode_home_next_btn);
    clickText("Custom recipe");
    RecyclerView list = m_t.findViewById(R.id.fragment_espresso_recipe_list_rv);
    Start.waitFor(() -> list.getAdapter().getItemCount() == 1);

    // right_tv opens a blank recipe. The detail button saves it, and its label changes to Start
    // training once the server has answered.
    tap(R.id.right_tv);
    ((EditText) m_t.findViewById(R.id.fragment_espresso_recipe_name_txt_et)).setText("House blend");
    tap(R.id.fragment_espresso_recipe_detail_btn);
    Start.waitFor(() -> text(R.id.fragment_espresso_recipe_detail_btn).equals("Start training"));
    // The newest recipe is expected first in the user's list, with pre-infusion on although it was
    // never tapped.
    JSONObject added = records("/api/v1/erecipe/list/user", "").getJSONObject(0);
    assertEquals("House blend", added.getString("name"));
    assertTrue(added.getBoolean("preinfusion"));

    tap(R.id.right_tv);
    // Tapping pre-infusion turns it off, and the save is expected to carry that to the server.
    tap(R.id.fragment_espresso_recipe_pre_infusion_txt_tv);
    tap(R.id.fragment_espresso_recipe_detail_btn);
    Start.waitFor(() -> text(R.id.fragment_espresso_recipe_detail_btn).equals("Start training"));
    assertFalse("pre-infusion is updated", records("/api/v1/erecipe/list/user", "").getJSONObject(0).getBoolean("preinfusion"));
    assertEquals("No", text(R.id.fragment_espresso_recipe_pre_infusion_txt_tv));

    tap(R.id.left_iv);
    // Going back lists both recipes.
    Start.waitFor(() -> list.getAdapter().getItemCount() == 2);
    slide();
    // Swiping row 1 away deletes the posted recipe. House blend remains, as the later name check
    // confirms.
    swipeLeft(list, list.getChildAt(1));
    Start.waitFor(() -> list.getAdapter().getItemCount() == 1);
    assertEquals(1, records("/api/v1/erecipe/list/user", "").length());

    list.getChildAt(0).performClick();
    slide();
    assertEquals("House blend", text(R.id.fragment_espresso_recipe_name_txt_et));
    tap(R.id.fragment_espresso_recipe_detail_btn);
    brew();
    assertTrue(Integer.parseInt(text(R.id.page_tmode_espresso_start_brew_live_score_txt_tv)) > 9000);
  }

  /** The signed-in user's way to training mode with the stand-in scale connected. */
  private void open(String email) throws Exception
  {
    // Pausing has to come before the launch, so that the choreographer processes no frames except
    // those slide() draws.
    ShadowChoreographer.setPaused(true);
    Activity home = Start.homeWithScale(email);
    home.findViewById(R.id.activity_home_t_mode_llv).performClick();
    // The click on the home screen's T mode entry starts the activity that Start.next() hands
    // back.
    m_t = (TModeActivity) Start.next();
    slide();
  }

  /** One espresso shot on the brew page: portafilter 380 g, dose 18.5 g, then 36.5 g in 27 s. */
  private void brew()
  {
    // The scale first reads 380 g and then 398.5 g, so the page shows 18.5 g as the dose, the same
    // dose the record later stores.
    Host.scale().setWeight(380);
    frames();
    assertEquals("380.0g", text(R.id.page_tmode_espresso_start_brew_jimmy_weight_txt_tv));
    tap(R.id.page_tmode_espresso_start_brew_next_btn);
    Host.scale().setWeight(398.5);
    frames();
    assertEquals("18.5g", text(R.id.page_tmode_espresso_start_brew_jimmy_weight_txt_tv));
    tap(R.id.page_tmode_espresso_start_brew_next_btn);
    let(1000);
    m_grams = 398.5;
    // Starting from 398.5 g, 270 steps of 0.135 g add 36.45 g over 27 s.
    pour(1.35, 27);
    // Three seconds with no weight change are expected to end the shot and show the result panel.
    let(3000);
    assertEquals(View.VISIBLE, m_t.findViewById(R.id.page_tmode_espresso_start_brew_live_brew_result_lly).getVisibility());
  }

  /** The result page is shown and its upload answered. */
  private void finished() throws InterruptedException
  {
    // Polls until the result page's score view exists and no dialog remains, the upload's dialog
    // included.
    Start.waitFor(() -> m_t.findViewById(R.id.fragment_tmode_training_finished_totalscore_tv) != null && Start.visibleDialogs().isEmpty());
  }

  private void pour(double gramsPerSecond, double seconds)
  {
    // The step count is seconds × 10, rounded. For example, pour(4, 16.5) makes 165 steps of 0.4 g
    // each, 66 g in total.
    for (int i = 0; i < Math.round(seconds * 10); i++)
    {
      m_grams += gramsPerSecond / 10;
      Host.scale().setWeight(m_grams);
      let(100);
    }
  }

  /** The scale's frames for 0.6 s, in steps: one long idle skips the frames due meanwhile while a layout pass holds the queue. */
  private void frames()
  {
    // Thirty idles of 20 ms each, 600 ms in all.
    for (int i = 0; i < 30; i++)
    {
      let(20);
    }
  }

  private void let(long ms)
  {
    // Runs every main-looper task due within ms and moves the looper's clock on by that amount.
    ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
  }

  private void tap(int id)
  {
    // A view id that is absent from the current layout makes this throw NullPointerException.
    m_t.findViewById(id).performClick();
    slide();
  }

  /** Draws frames for 0.8 s, as the display does: Robolectric draws nothing itself and the pager's slide needs it. */
  private void slide()
  {
    View root = m_t.getWindow().getDecorView();
    // The bitmap is sized only once. The 20 ms idle first lets the decor view's first layout give
    // it a size, since Bitmap.createBitmap rejects a zero width or height.
    if (m_canvas == null)
    {
      let(20);
      m_canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
    }
    // Fifty frames drawn 16 ms apart, 800 ms in all.
    for (int i = 0; i < 50; i++)
    {
      let(16);
      root.draw(m_canvas);
    }
  }

  private String text(int id)
  {
    return ((TextView) m_t.findViewById(id)).getText().toString();
  }

  private static String rowText(ListView list, int position, int id)
  {
    // Building the row with a null convertView reads the adapter's data whether or not that row is
    // on screen.
    return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
  }

  private void clickText(String text)
  {
    // The first visible dialog holding a view with this text wins. If no dialog holds one, the
    // method throws AssertionError.
    for (Dialog dialog : Start.visibleDialogs())
    {
      View view = Start.find(dialog.getWindow().getDecorView(), text);
      if (view != null)
      {
        view.performClick();
        slide();
        return;
      }
    }
    throw new AssertionError("no " + text + " in the dialogs");
  }

  /** A finger drags the row to the left across the list. */
  private void swipeLeft(View list, View row)
  {
    long down = SystemClock.uptimeMillis();
    // The finger goes down 10 px inside the row's right edge at its vertical middle, in the list's
    // coordinates. For a 720 px row it starts at 710 and moves 72 px left on each step, reaching
    // -10 after ten steps.
    float x = row.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
    list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 1; i <= 10; i++)
    {
      let(16);
      list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 10f, y, 0));
    }
    // Lifting at x 0 ends the drag at the list's left edge.
    list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, y, 0));
    slide();
  }

  private static String token()
  {
    return AccountManager.getAccountModel().getToken();
  }

  private static String otherUser(String name) throws Exception
  {
    // Creates, activates and logs in another account, then returns its token so records can be
    // posted under that account.
    Start.post("/api/v3/user/create", "name=" + name + "&email=" + name + "@tmode.example&password=secret1&password_confirmation=secret1");
    Start.activate(name + "@tmode.example");
    return new JSONObject(Start.post("/api/v3/user/login", "email=" + name + "@tmode.example&password=secret1")).getString("token");
  }

  private static JSONArray records(String path, String form) throws Exception
  {
    // Posts the signed-in token together with the form and returns the reply's result array. An
    // empty form leaves a trailing ampersand in the body.
    return new JSONObject(Start.post(path, "token=" + token() + "&" + form)).getJSONArray("result");
  }
}
