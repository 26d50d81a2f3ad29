/*
 * Each test signs in with its own email through Start.homeWithScale, opens PModeActivity2 and
 * moves through its pages only by clicks, dialog pickers and swipe-menu taps, as a user would.
 * Time passes only through run(), which idles the main looper in 50 ms steps, so the scale's
 * weight frames, the app's timers and the pages' countdowns all advance together. pour() raises
 * the scale's weight from the running total m_gross, so a test sets m_gross when it places the
 * beans and every later pour adds to it. What the app saved is checked on the server with post(),
 * which sends the current account's token, so these checks act as the signed-in user. row()
 * scrolls a list before it reads a row, because a RecyclerView only has view holders for positions
 * that are laid out.
 */
package com.landario.jimmy.view.mode_p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.landario.jimmy.R;
import com.landario.jimmy.Start;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.view.login.LoginActivity;
import com.shawnlin.numberpicker.NumberPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Host;

/**
 * Pour-over mode (P) from the app's start with the stand-in scale connected, through the web API stand-in: the brew
 * option, designing recipes, viewing one with its records, the guided brew and the free-hand brew. The pages of the mode
 * are instrumented so that the clock they time the flow by is the main looper's, which also drives the scale.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.landario.jimmy.view.mode_p")
public class PModeTest
{
  /**
   * The three wheels of the flow-rate dialog; pick(dialog(), FLOW, 0, 4, 5) gives 4.5 g/s.
   */
  private static final int[] FLOW = {R.id.comp_dialog_flow_rate_number_picker1, R.id.comp_dialog_flow_rate_number_picker2,
      R.id.comp_dialog_flow_rate_number_picker3};
  /**
   * Temperature wheels: the values 0, 9, 2 are saved as 92 degrees, and 0, 9, 4 as 94.
   */
  private static final int[] TEMP = {R.id.dialog_temperature_picker1, R.id.dialog_temperature_picker2, R.id.dialog_temperature_picker3};
  private static final int STEPS = R.id.fragment_pmode_over_page_srlv;
  private static final int RECIPES = R.id.fragment_pmode_recipe_recycle_view;
  private static final int RECORDS = R.id.fragment_pmode_record_recycle_view;
  /**
   * The gross weight last put on the scale. It is an instance field, and JUnit makes a new
   * instance for each test, so it starts at 0 in every test.
   */
  private double m_gross = 0;

  @Before
  public void freshProcess()
  {
    PModeManager.clear();   // a new start of the app: no cached recipes or records
  }

  @Test
  public void brewOptionClosesTheModeWhenDualDisplayIsOff() throws Exception
  {
    Activity home = Start.homeWithScale("p-option@example.com");
    home.findViewById(R.id.activity_home_setting_llv).performClick();
    Activity settings = Start.next();
    tap(settings, R.id.fragment_setting_jimmy_goto_jimmy_setting);
    tap(settings, R.id.fragment_setting_jimmy_mode_ctl);
    // The switch only exists once the settings page has loaded, and it is checked once the scale's
    // settings have been read.
    Start.waitFor(() -> settings.findViewById(R.id.dual_display_sw) != null
        && ((Switch) settings.findViewById(R.id.dual_display_sw)).isChecked());   // as read from the scale
    tap(settings, R.id.dual_display_ctl);
    Start.waitFor(() -> Host.scale().settings()[11] == 0x3D);   // dual display off
    home.findViewById(R.id.activity_home_p_mode_llv).performClick();
    PModeActivity2 p = (PModeActivity2) Start.next();
    // With dual display off, entering the mode shows this alert, and its OK button closes the
    // activity.
    Start.waitFor(() -> Start.visibleTexts(p).contains(p.getString(R.string.pmode_no_mode_alert)));
    dialog().findViewById(R.id.button_ok).performClick();
    assertTrue(p.isFinishing());
  }

  @Test
  public void designRecipeFromTheScaleSavesItsSteps() throws Exception
  {
    PModeActivity2 p = designList("p-design@example.com");
    p.findViewById(R.id.fragment_pmode_recipe_list_brew_tv).performClick();
    waitPage(p, PModeDesignRecipePage.class);
    Host.scale().setWeight(18);   // the beans on the scale give the bean weight
    // Row 0 of the steps list holds the recipe info; it shows the bean weight once the scale's 18
    // g frame has been read.
    Start.waitFor(() -> text(row(p, STEPS, 0), R.id.comp_pmode_recipe_info_bean_weight_tv).startsWith("18.0"));
    addStep(p, R.id.content_option1);   // pour 36 g at 4.5 g/s
    pick(dialog(), FLOW, 0, 4, 5);
    dialog().findViewById(R.id.comp_dialog_flow_rate_number_picker_ok).performClick();
    ((EditText) dialog().findViewById(R.id.comp_dialog_ios_number_input_dialog_text)).setText("36");
    dialog().findViewById(R.id.comp_dialog_ios_input_name_dialog_confirm).performClick();
    run(300);
    // Row 0 is the info row and rows 1-4 are the default recipe's four steps, so the new pour
    // lands on row 5.
    assertEquals("36g", text(row(p, STEPS, 5), R.id.comp_pmode_program_pour_weight_tv));
    addStep(p, R.id.content_option2);   // pause 10 s
    // Pause wheels 1 and 0 give 10 s.
    pick(dialog(), new int[]{R.id.comp_dialog_pause_time_picker1, R.id.comp_dialog_pause_time_picker2}, 1, 0);
    dialog().findViewById(R.id.comp_dialog_pause_time_picker_ok).performClick();
    run(300);
    swipeMenu(p, STEPS, 5, 0);   // the new pour moves up
    run(300);
    swipeMenu(p, STEPS, 1, 2);   // the bloom goes
    run(300);
    rename(p, "Morning V60");
    row(p, STEPS, 0).findViewById(R.id.comp_pmode_recipe_info_temp_tv).performClick();
    // 0, 9, 2 on the temperature wheels gives 92 degrees, as the saved recipe shows.
    pick(dialog(), TEMP, 0, 9, 2);
    dialog().findViewById(R.id.dialog_temperature_picker_ok).performClick();
    // The brew button saves the recipe before the pour-over page opens; that page shows the id the
    // server returned.
    p.findViewById(R.id.fragment_pmode_pour_over_page_brew_btn).performClick();
    waitPage(p, PModePourOverFragment.class);

    JSONObject saved = recipes(2).getJSONObject(0);
    assertEquals("Morning V60", saved.getString("name"));
    assertEquals(18, saved.getDouble("bean_gram"), 0);
    assertEquals(92, saved.getInt("temperature"));
    // 14 is the sum of the remaining pours' ratios, 6 + 2 + 6, and the water of 252 is 18 g of
    // beans × 14.
    assertEquals(14, saved.getDouble("ratio"), 0);
    assertEquals(252, saved.getDouble("water"), 0);
    assertEquals("[{\"pause_time\":20},{\"ratio\":6,\"flow_rate\":4},{\"ratio\":2,\"flow_rate\":4.5},{\"ratio\":6,\"flow_rate\":6},"
        + "{\"pause_time\":10}]", saved.getJSONArray("recipe_data").toString().replace(".0,", ",").replace(".0}", "}"));
    assertEquals(String.valueOf(saved.getLong("id")), text(p, R.id.fragment_pmode_pour_over_page_recipe_id_tv));

    p.findViewById(R.id.fragment_pmode_pour_over_page_back_img).performClick();
    waitPage(p, PModeRecipeListFragment.class);
    // On the recipe list, item 0 of a row's swipe menu deletes the recipe.
    swipeMenu(p, RECIPES, rowWith(p, RECIPES, R.id.comp_pmode_recipe_name_tv, "Morning V60"), 0);   // delete
    Start.waitFor(() -> !Start.visibleTexts(p).contains("Morning V60"));
    assertEquals(0, recipes(2).length());
  }

  @Test
  public void recipeRoundTripKeepsTheOtherRecipes() throws Exception
  {
    Activity home = Start.homeWithScale("p-round@example.com");
    // The recipe exists on the server before the mode opens, so the list loads it from there.
    post("/api/v1/jrecipe/create", "mode=2&bean_gram=15&ratio=16&water=240&temperature=90&name=Kalita&recipe_data="
        + "[{\"ratio\":16,\"flow_rate\":5}]");
    PModeActivity2 p = designList(home);
    // Kalita is the only recipe, so it is row 0. Opening it and going back must leave it untouched
    // when the next recipe is saved.
    tapRow(p, RECIPES, 0);   // Kalita is looked at, then left
    waitPage(p, PModePourOverFragment.class);
    p.findViewById(R.id.fragment_pmode_pour_over_page_back_img).performClick();
    waitPage(p, PModeRecipeListFragment.class);
    p.findViewById(R.id.fragment_pmode_recipe_list_brew_tv).performClick();
    waitPage(p, PModeDesignRecipePage.class);
    Host.scale().setWeight(20);
    Start.waitFor(() -> text(row(p, STEPS, 0), R.id.comp_pmode_recipe_info_bean_weight_tv).startsWith("20.0"));
    rename(p, "Round");
    List<String> designed = steps(p);
    // The default design holds four steps.
    assertEquals(4, designed.size());
    p.findViewById(R.id.fragment_pmode_pour_over_page_brew_btn).performClick();
    waitPage(p, PModePourOverFragment.class);
    p.findViewById(R.id.fragment_pmode_pour_over_page_back_img).performClick();
    waitPage(p, PModeRecipeListFragment.class);
    // 300ml is 20 g × 15, the total ratio of the default steps; Kalita's 15.0g and 240ml must
    // still show beside it.
    Start.waitFor(() -> Start.visibleTexts(p).containsAll(List.of("Kalita", "15.0g", "240ml", "Round", "20.0g", "300ml")));

    tapRow(p, RECIPES, rowWith(p, RECIPES, R.id.comp_pmode_recipe_name_tv, "Round"));
    waitPage(p, PModePourOverFragment.class);
    // Reopening the saved recipe lists the same steps as the design page did, so nothing changed
    // on the way to the server and back.
    assertEquals(designed, steps(p));
  }

  @Test
  public void viewRecipeEditsItAndHandlesItsRecords() throws Exception
  {
    Activity home = Start.homeWithScale("p-view@example.com");
    long id = new JSONObject(post("/api/v1/jrecipe/create", "mode=2&bean_gram=12&ratio=15&water=180&temperature=88&name=Origami"
        + "&recipe_data=[{\"ratio\":15,\"flow_rate\":6}]")).getJSONObject("result").getLong("id");
    // Four samples over 30 s ending at 178 g; the second record ends at 150 g instead.
    String samples = "[{\"t\":0,\"w\":0},{\"t\":10,\"w\":60},{\"t\":20,\"w\":120},{\"t\":30,\"w\":178}]";
    long gone = record(id, "2024-05-01T08:00:00Z", samples);
    record(id, "2024-05-02T08:00:00Z", samples.replace("178", "150"));
    PModeActivity2 p = designList(home);
    // Origami is the account's only recipe, so it is row 0.
    tapRow(p, RECIPES, 0);
    waitPage(p, PModePourOverFragment.class);
    assertEquals(String.valueOf(id), text(p, R.id.fragment_pmode_pour_over_page_recipe_id_tv));

    more(p, R.id.content_option1);   // edit: 94 degrees
    waitPage(p, PModeDesignRecipePage.class);
    row(p, STEPS, 0).findViewById(R.id.comp_pmode_recipe_info_temp_tv).performClick();
    pick(dialog(), TEMP, 0, 9, 4);
    dialog().findViewById(R.id.dialog_temperature_picker_ok).performClick();
    // The app goes to the background and comes back: the edit stays.
    awayAndBack(p);
    run(300);
    p.findViewById(R.id.fragment_pmode_pour_over_page_brew_btn).performClick();
    waitPage(p, PModePourOverFragment.class);
    assertEquals(94, recipes(2).getJSONObject(0).getInt("temperature"));
    // Only the temperature changed, so the saved steps are exactly those posted at creation.
    assertEquals("[{\"ratio\":15,\"flow_rate\":6}]", recipes(2).getJSONObject(0).getJSONArray("recipe_data").toString());

    more(p, R.id.content_option2);   // its records, newest first
    waitPage(p, PModeRecordListFragment.class);
    // Both records of the recipe are listed under its name, each shown by its final weight.
    Start.waitFor(() -> Start.visibleTexts(p).containsAll(List.of("Origami", "150.0 g", "178.0 g")));
    post("/api/v1/jrecord/delete", "id=" + gone);   // from another phone
    // The record was already deleted on the server; deleting it here must still drop the row and
    // close the dialog.
    swipeMenu(p, RECORDS, rowWith(p, RECORDS, R.id.comp_pmode_record_item_output_tv, "178.0 g"), 0);   // it leaves this list too
    Start.waitFor(() -> !Start.visibleTexts(p).contains("178.0 g") && Start.visibleDialogs().isEmpty());
    tapRow(p, RECORDS, 0);
    waitPage(p, PModePourOverFragment.class);
    // The record was posted with water=0, yet the page shows 150g, the last sample's weight, over
    // the recipe's 180 g; 30s is its time2, and the chart has the 4 samples.
    assertFinishView(p, "12.0g", "150g/180g", "30s", 4);
    // Back from a record's finish view goes to the recipe list.
    p.onBackPressed();
    waitPage(p, PModeRecipeListFragment.class);
  }

  @Test
  public void guidedBrewFollowsTheStepsAndEndsWithTheBrewsCharts() throws Exception
  {
    Activity home = Start.homeWithScale("p-brew@example.com");
    // 10 g of beans: a 30 g pour (ratio 3) at 5 g/s, a 2 s pause, then a 20 g pour (ratio 2) at 10
    // g/s.
    long id = new JSONObject(post("/api/v1/jrecipe/create", "mode=2&bean_gram=10&ratio=5&water=50&temperature=90&name=Quick"
        + "&recipe_data=[{\"ratio\":3,\"flow_rate\":5},{\"pause_time\":2},{\"ratio\":2,\"flow_rate\":10}]"))
        .getJSONObject("result").getLong("id");
    PModeActivity2 p = designList(home);
    tapRow(p, RECIPES, 0);
    waitPage(p, PModePourOverFragment.class);
    p.findViewById(R.id.fragment_pmode_pour_over_page_brew_btn).performClick();
    waitPage(p, PModeFlowRateFragment.class);
    TextView flow = p.findViewById(R.id.fragment_pmode_flow_rate_view_tv);
    assertTrue(flow.getText().toString().matches("[1-4] s"));   // the countdown
    int before = Host.scale().commands().size();
    // 4.2 s covers the countdown of at most 4 s, after which the brew starts.
    run(4200);
    assertTrue(Host.scale().commands().subList(before, Host.scale().commands().size()).contains("06 00"));   // the scale reset
    ProgressBar step = p.findViewById(R.id.fragment_pmode_flow_rate_view_progressbar2);
    // The first step's target: ratio 3 × 10 g of beans = 30 g.
    assertEquals(30, step.getMax());
    // Leaving the app and coming back keeps the step: no new countdown resets the scale or moves on.
    awayAndBack(p);
    before = Host.scale().commands().size();
    run(4200);
    assertFalse(Host.scale().commands().subList(before, Host.scale().commands().size()).contains("06 00"));
    assertEquals(p.getString(R.string.pour), text(p, R.id.fragment_pmode_flow_rate_flow_rate_title));
    ShadowChoreographer.setPaused(true);   // the page's running animations leave the clock as the pour sets it
    // 8 g over 8 frames is 16 steps of 100 ms, that is 1.6 s, so 8 / 1.6 = 5 g/s.
    pour(8, 8);   // 5 g/s, the step's rate: shown as such and rated perfect
    assertTrue(step.getProgress() >= 7);
    assertEquals(flow.getText().toString(), 5, Double.parseDouble(flow.getText().toString().replace(" g/s", "")), 0.5);
    assertEquals(p.getColor(R.color.tmode_score_mode_color_blue), flow.getCurrentTextColor());
    // 19.2 g in 1.6 s is 12 g/s.
    pour(19.2, 8);   // 12 g/s, 7 above it
    assertEquals(flow.getText().toString(), p.getColor(R.color.tmode_score_mode_color_red),
        ((TextView) p.findViewById(R.id.fragment_tmode_flow_rate_fast_tv)).getCurrentTextColor());
    // 15 g more in 0.6 s brings the step to 42.2 g, past its 30 g target, so the pause starts.
    pour(15, 3);
    run(300);
    assertEquals(p.getString(R.string.pause), text(p, R.id.fragment_pmode_flow_rate_flow_rate_title));
    assertTrue(flow.getText().toString().matches("[1-3] s"));   // the pause counts down
    // The next pour's target is ratio 2 × 10 g = 20 g.
    assertEquals("20g", text(p.findViewById(R.id.fragment_pmode_flow_rate_view_progressbar1_shell), R.id.comp_pmode_flow_rate_dialog_pour_gram));
    // 2.5 s outlasts the 2 s pause, so the second pour has started.
    run(2500);
    // 0.3 g in 0.4 s is 0.75 g/s.
    pour(0.3, 2);   // far too slow
    assertTrue(turns(p, R.id.fragment_tmode_flow_rate_slow_tv, R.color.tmode_score_mode_color_orange));
    // 20 g over 2 s is 10 g/s, the step's rate.
    pour(20, 10);
    run(500);
    p.findViewById(R.id.fragment_pmode_flow_rate_view_progressbar2_shell).performClick();   // done
    waitPage(p, PModePourOverFragment.class);

    JSONObject record = server("/api/v1/jrecord/list/user/recipe", "jrecipe_id=" + id).getJSONArray("result").getJSONObject(0);
    assertEquals(2, record.getInt("mode"));
    assertTrue(record.getDouble("water") > 40);
    assertTrue(record.getDouble("time2") >= 6);
    // The finish view is checked against the record the brew saved: its water over the recipe's 50
    // g, its time2 and its number of samples.
    assertFinishView(p, "10.0g", (int) record.getDouble("water") + "g/50g", (int) record.getDouble("time2") + "s",
        record.getJSONArray("record_data").length());
    Start.screenshot(p, new File("target/pmode-finish.png"));
  }

  @Test
  public void freeHandBrewIsSavedShownAndExported() throws Exception
  {
    PModeActivity2 p = freeHandList("p-free@example.com");
    assertEquals(p.getString(R.string.p_mode_free_style), text(p, R.id.fragment_pmode_record_list_sub_title_tv));
    p.findViewById(R.id.fragment_pmode_record_list_brew_llv).performClick();
    waitPage(p, PModeFreeHandDesignRecipePage.class);
    // The beans go on the scale, and the same 15 g becomes the base for the pours that follow.
    Host.scale().setWeight(m_gross = 15);
    Start.waitFor(() -> text(p, R.id.comp_pmode_recipe_info_bean_weight_tv).equals("15.0g"));
    p.findViewById(R.id.comp_pmode_recipe_info_bean_weight_img).performClick();   // lock
    p.findViewById(R.id.comp_pmode_recipe_info_ratio_tv).performClick();
    // Ratio wheels 1, 6, 0 give 16, so the water is 15 g × 16 = 240.0g.
    pick(dialog(), new int[]{R.id.comp_dialog_ratio_number_picker1, R.id.comp_dialog_ratio_number_picker2,
        R.id.comp_dialog_ratio_number_picker3}, 1, 6, 0);
    dialog().findViewById(R.id.comp_dialog_ratio_number_picker_ok).performClick();
    assertEquals("240.0g", text(p, R.id.comp_pmode_recipe_info_water_tv));
    p.findViewById(R.id.comp_pmode_recipe_info_name_tv).performClick();
    ((EditText) dialog().findViewById(R.id.dialog_recipe_name_inputer_edv)).setText("Sunday");
    dialog().findViewById(R.id.comp_dialog_recipe_name_input_ok).performClick();
    p.findViewById(R.id.fragment_pmode_free_hand_recipe_design_brew_btn).performClick();
    waitPage(p, PModeFreeHandBrewFragment.class);
    assertEquals("07 00", Host.scale().lastCommand());   // tare
    TextView state = p.findViewById(R.id.fragment_pmode_free_hand_pour_tv);
    pour(40, 20);
    // The tare was taken with the beans on the scale, so the 40 g poured shows as 40.0 g.
    assertEquals("40.0 g", text(p, R.id.tv_weight));
    run(2000);
    // Two seconds without weight change show the pause state.
    assertTrue(state.getText().toString().startsWith(p.getString(R.string.pause)));
    pour(60, 15);
    assertTrue(state.getText().toString().startsWith(p.getString(R.string.pour)));
    run(1000);
    p.findViewById(R.id.fragment_pmode_free_style_page_done_tv).performClick();
    waitPage(p, PModeFreeHandResultFragment.class);

    // The free-hand brew is saved as a recipe of mode 9, and its record points to it.
    JSONObject recipe = recipes(9).getJSONObject(0);
    assertEquals("Sunday", recipe.getString("name"));
    JSONArray steps = recipe.getJSONArray("recipe_data");
    assertEquals(steps.toString(), 3, steps.length());   // pour, pause, pour
    assertTrue(steps.getJSONObject(1).has("pause_time"));
    JSONObject record = server("/api/v1/jrecord/list/user", "mode=9").getJSONArray("result").getJSONObject(0);
    assertEquals(recipe.getLong("id"), record.getLong("jrecipe_id"));
    assertEquals("15.0g", text(p, R.id.fragment_pmode_free_style_page_bean_weight_tv));
    // 40 + 60 = 100 g were poured; the pattern accepts 90 to 100 grams over the 240.0g target.
    assertTrue(text(p, R.id.fragment_pmode_free_style_page_water_vol_tv).matches("(9\\d|100)\\.\\d+g/240\\.0g"));
    assertTrue(entries(p, R.id.fragment_pmode_free_style_result_water_volume_lc) > 10);
    assertTrue(entries(p, R.id.fragment_pmode_free_style_result_flow_rate_lc) > 10);

    p.findViewById(R.id.fragment_pmode_free_style_result_chart1_ll).performClick();   // the big chart
    // Tapping the chart asks for landscape, and its close button asks for portrait again.
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
    LineChart dots = p.findViewById(R.id.fragment_pmode_free_style_result_landscape_dot_lc);
    assertTrue(dots.getData().getDataSets().size() >= 2);   // the step marks
    Start.screenshot(p, new File("target/pmode-free-landscape.png"));
    long now = SystemClock.uptimeMillis();
    // A touch at 60 % of the chart's width puts a marker on it for the second screenshot.
    dots.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, dots.getWidth() * 0.6f, dots.getHeight() / 2f, 0));
    Start.screenshot(p, new File("target/pmode-free-marker.png"));
    p.findViewById(R.id.fragment_pmode_free_style_result_landscape_close_iv).performClick();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
    // The activity was not replaced by the orientation changes.
    assertSame(p, PModeActivity2.getInstance());

    p.findViewById(R.id.fragment_pmode_record_list_export_recipe_tv).performClick();
    Start.waitFor(() -> Start.visibleTexts(p).contains(p.getString(R.string.save_complete)));
    // The export saves the free-hand steps as a mode-2 recipe with the same recipe_data.
    assertEquals(recipe.getJSONArray("recipe_data").toString(), recipes(2).getJSONObject(0).getJSONArray("recipe_data").toString());
    dialog().findViewById(R.id.comp_alert_dialog_confirm).performClick();
    waitPage(p, PModeFreeHandRecordListFragment.class);
    tapRow(p, RECORDS, 0);
    waitPage(p, PModeFreeHandResultFragment.class);
    assertEquals("15.0g", text(p, R.id.fragment_pmode_free_style_page_bean_weight_tv));
    p.onBackPressed();
    waitPage(p, PModeFreeHandRecordListFragment.class);
    // Item 0 of the record row's swipe menu deletes it; the list then shows its blank view.
    swipeMenu(p, RECORDS, 0, 0);
    Start.waitFor(() -> p.findViewById(R.id.fragment_pmode_record_list_blank_llv).isShown() && Start.visibleDialogs().isEmpty());
    assertEquals(0, server("/api/v1/jrecord/list/user", "mode=9").getJSONArray("result").length());
  }

  @Test
  public void freeHandBrewWhoseSaveFailsStillOpensAnEmptyResult() throws Exception
  {
    PModeActivity2 p = freeHandList("p-free-error@example.com");
    p.findViewById(R.id.fragment_pmode_record_list_brew_llv).performClick();
    waitPage(p, PModeFreeHandDesignRecipePage.class);
    Host.scale().setWeight(m_gross = 15);
    Start.waitFor(() -> text(p, R.id.comp_pmode_recipe_info_bean_weight_tv).equals("15.0g"));
    p.findViewById(R.id.comp_pmode_recipe_info_bean_weight_img).performClick();
    p.findViewById(R.id.fragment_pmode_free_hand_recipe_design_brew_btn).performClick();
    waitPage(p, PModeFreeHandBrewFragment.class);
    pour(30, 10);
    // The next save is sent with a token the server rejects.
    AccountManager.getAccountModel().setToken("expired");   // the session ends before Done
    p.findViewById(R.id.fragment_pmode_free_style_page_done_tv).performClick();
    waitPage(p, PModeFreeHandResultFragment.class);
    run(300);
    // The failed save leaves the result page without a water value.
    assertEquals("", text(p, R.id.fragment_pmode_free_style_page_water_vol_tv));
  }

  @Test
  public void logoutLeavesNoRecipeOfThePreviousAccount() throws Exception
  {
    Activity home = Start.homeWithScale("p-first@example.com");
    post("/api/v1/jrecipe/create", "mode=2&bean_gram=15&ratio=16&water=240&temperature=90&name=First");
    PModeActivity2 p = designList(home);
    Start.waitFor(() -> Start.visibleTexts(p).contains("First"));
    // The mode is closed so that home can open the settings and log out.
    p.finish();
    home.findViewById(R.id.activity_home_setting_llv).performClick();
    Activity settings = Start.next();
    settings.findViewById(R.id.fragment_setting_account_logout_tv).performClick();
    assertTrue(Start.next() instanceof LoginActivity);
    Start.signedIn("p-second@example.com", "secret1");
    Start.launch();
    Activity second = Start.next();
    second.findViewById(R.id.activity_home_p_mode_llv).performClick();
    PModeActivity2 q = (PModeActivity2) Start.next();
    q.findViewById(R.id.fragment_pmode_brew_option_next_btn).performClick();
    // The second account has no recipes, so the list shows its blank view and nothing cached from
    // the first account.
    Start.waitFor(() -> q.findViewById(R.id.fragment_pmode_recipe_list_blank_llv) != null
        && q.findViewById(R.id.fragment_pmode_recipe_list_blank_llv).isShown());
    assertFalse(Start.visibleTexts(q).contains("First"));
  }

  // ---------------------------------------------------------------------------------------------

  private static PModeActivity2 openPMode(Activity home) throws Exception
  {
    home.findViewById(R.id.activity_home_p_mode_llv).performClick();
    PModeActivity2 p = (PModeActivity2) Start.next();
    // The pages read the scale, so no click is sent before the activity reports the scale
    // connected.
    Start.waitFor(p::isConnected);
    return p;
  }

  private static PModeActivity2 designList(String email) throws Exception
  {
    return designList(Start.homeWithScale(email));
  }

  private static PModeActivity2 designList(Activity home) throws Exception
  {
    PModeActivity2 p = openPMode(home);
    p.findViewById(R.id.fragment_pmode_brew_option_next_btn).performClick();
    waitPage(p, PModeRecipeListFragment.class);
    // Pages load their lists behind a dialog; clicks are sent only after every dialog has gone.
    Start.waitFor(() -> Start.visibleDialogs().isEmpty());
    run(300);
    return p;
  }

  private static PModeActivity2 freeHandList(String email) throws Exception
  {
    PModeActivity2 p = openPMode(Start.homeWithScale(email));
    // The free-hand option must be chosen before next; otherwise next leads to the recipe list.
    p.findViewById(R.id.fragment_pmdoe_brew_option_free_hand_background_flv).performClick();
    p.findViewById(R.id.fragment_pmode_brew_option_next_btn).performClick();
    waitPage(p, PModeFreeHandRecordListFragment.class);
    run(300);
    return p;
  }

  /** The finish view: its texts and both charts drawn from the record's samples. */
  private static void assertFinishView(PModeActivity2 p, String bean, String water, String time, int samples)
  {
    assertEquals(bean, text(p, R.id.fragment_pmode_pour_over_page_bean_weight_tv));
    assertEquals(water, text(p, R.id.fragment_pmode_pour_over_page_water_tv));
    assertEquals(time, text(p, R.id.fragment_pmode_pour_over_page_extract_time_tv));
    // The weight chart's first data set has one entry per record sample.
    assertEquals(samples, ((LineChart) p.findViewById(R.id.fragment_pmode_pour_over_result_chart_lc)).getData().getDataSetByIndex(0).getEntryCount());
    assertTrue(entries(p, R.id.fragment_pmode_pour_over_result_flow_rate_chart_lc) > 0);
  }

  private static int entries(Activity a, int chart)
  {
    return ((LineChart) a.findViewById(chart)).getData().getEntryCount();
  }

  private static void addStep(PModeActivity2 p, int option)
  {
    RecyclerView steps = p.findViewById(STEPS);
    // The last row of the steps list opens the add-step dialog; option is the kind of step to add.
    row(p, STEPS, steps.getAdapter().getItemCount() - 1).performClick();
    dialog().findViewById(option).performClick();
  }

  private static void rename(PModeActivity2 p, String name)
  {
    row(p, STEPS, 0).findViewById(R.id.comp_pmode_recipe_info_name_tv).performClick();
    ((EditText) dialog().findViewById(R.id.dialog_recipe_name_inputer_edv)).setText(name);
    dialog().findViewById(R.id.comp_dialog_recipe_name_input_ok).performClick();
  }

  private static void more(PModeActivity2 p, int option)
  {
    // The start button on the pour-over page opens a menu dialog; option1 edits the recipe,
    // option2 lists its records.
    p.findViewById(R.id.fragment_pmode_pour_over_page_start_tv).performClick();
    dialog().findViewById(option).performClick();
  }

  /** The user leaves the app and comes back to it: the activity pauses and resumes. */
  private static void awayAndBack(Activity a)
  {
    // performPause and performResume are not public, so they are called by reflection;
    // performResume takes a flag and a reason string.
    ReflectionHelpers.callInstanceMethod(Activity.class, a, "performPause");
    ReflectionHelpers.callInstanceMethod(Activity.class, a, "performResume", ClassParameter.from(boolean.class, false),
        ClassParameter.from(String.class, "back"));
  }

  /** Grams poured evenly over frames of the scale (200 ms each). */
  private void pour(double grams, int frames)
  {
    // Each frame is split into two 100 ms steps. pour(8, 8) adds 0.5 g sixteen times over 1.6 s.
    for (int i = 0; i < frames * 2; i++)
    {
      Host.scale().setWeight(m_gross += grams / frames / 2);
      run(100);
    }
  }

  /** Looper time passes: the scale's frames, the app's timers and the clock of the mode's pages. */
  private static void run(int ms)
  {
    for (int i = 0; i < ms; i += 50)
    {
      ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }
  }

  /** Runs the looper, up to 2 s, until the text takes the colour. */
  private static boolean turns(Activity a, int text, int color)
  {
    // 40 tries of 50 ms give the 2 s limit; the colour is read once more after the loop, so a
    // change on the last step still counts.
    for (int i = 0; i < 40 && ((TextView) a.findViewById(text)).getCurrentTextColor() != a.getColor(color); i++)
    {
      run(50);
    }
    return ((TextView) a.findViewById(text)).getCurrentTextColor() == a.getColor(color);
  }

  private static void tap(Activity a, int id) throws Exception
  {
    Start.waitFor(() -> a.findViewById(id) != null && a.findViewById(id).isShown());
    a.findViewById(id).performClick();
  }

  private static void waitPage(PModeActivity2 p, Class<? extends Fragment> page) throws Exception
  {
    // The page is the fragment in the mode's container; the wait also needs every dialog closed,
    // then 300 ms let the page settle.
    Start.waitFor(() -> page.isInstance(p.getFragmentManager().findFragmentById(R.id.activity_pmode_flt)) && Start.visibleDialogs().isEmpty());
    run(300);
  }

  private static View row(Activity a, int list, int position)
  {
    RecyclerView rv = a.findViewById(list);
    rv.scrollToPosition(position);
    // Idling lays out the scrolled list, so the holder for the position is bound before it is
    // read.
    ShadowLooper.idleMainLooper();
    return rv.findViewHolderForAdapterPosition(position).itemView;
  }

  private static int rowWith(Activity a, int list, int id, String text)
  {
    // No upper bound: if the text is never found, row() fails once the position has no view
    // holder.
    for (int i = 0; ; i++)
    {
      if (text(row(a, list, i), id).equals(text))
      {
        return i;
      }
    }
  }

  /** The steps a recipe page lists: pours (number, rate, grams) and pauses. */
  private static List<String> steps(Activity a)
  {
    List<String> steps = new ArrayList<>();
    // Starts at 1 to skip the info row; rows that show neither layout, such as the add row, add
    // nothing.
    for (int i = 1; i < ((RecyclerView) a.findViewById(STEPS)).getAdapter().getItemCount(); i++)
    {
      View row = row(a, STEPS, i);
      if (row.findViewById(R.id.comp_pmode_program_item_pour_lly).isShown())
        steps.add(text(row, R.id.comp_pmode_program_pour_index_tv) + " " + text(row, R.id.comp_pmode_program_pour_rate_tv) + " "
            + text(row, R.id.comp_pmode_program_pour_weight_tv));
      else if (row.findViewById(R.id.comp_pmode_program_item_pause_lly).isShown())
        steps.add(text(row, R.id.comp_pmode_program_set_pause_tv));
    }
    return steps;
  }

  private static void tapRow(Activity a, int list, int position)
  {
    ((ViewGroup) row(a, list, position).findViewById(R.id.swipe_content)).getChildAt(0).performClick();
  }

  /** A tap on an item of the row's swipe menu, as after swiping the row open. */
  private static void swipeMenu(Activity a, int list, int position, int item)
  {
    ((ViewGroup) row(a, list, position).findViewById(R.id.swipe_right)).getChildAt(item).performClick();
  }

  private static Dialog dialog()
  {
    // Idling first lets the dialog opened by the previous click be created.
    ShadowLooper.idleMainLooper();
    return ShadowDialog.getLatestDialog();
  }

  private static void pick(Dialog dialog, int[] wheels, int... values)
  {
    // One value per wheel, in the wheels' order; values must hold at least as many entries as
    // wheels.
    for (int i = 0; i < wheels.length; i++)
    {
      ((NumberPicker) dialog.findViewById(wheels[i])).setValue(values[i]);
    }
  }

  private static String text(Object in, int id)
  {
    View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
    return ((TextView) view).getText().toString();
  }

  private static String post(String path, String form) throws Exception
  {
    // The current account's token is read at each call, so a token changed during a test is the
    // one sent.
    return Start.post(path, "token=" + AccountManager.getAccountModel().getToken() + "&" + form);
  }

  private static JSONObject server(String path, String form) throws Exception
  {
    return new JSONObject(post(path, form));
  }

  private static JSONArray recipes(int mode) throws Exception
  {
    return server("/api/v1/jrecipe/list/user", "mode=" + mode).getJSONArray("result");
  }

  private static long record(long recipe, String time, String samples) throws Exception
  {
    // time2=30 is what the finish view shows as 30s; the weights shown come from the samples.
    return server("/api/v1/jrecord/create", "jrecipe_id=" + recipe + "&jscale_id=0&is_training=0&status=0&mode=2&water=0&time1=0&time2=30&record_time=" + time
        + "&record_data=" + samples).getJSONObject("result").getLong("id");
  }
}
