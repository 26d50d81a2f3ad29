/*
 * Drives E mode's espresso recipe screens through the app's own views and checks each action
 * against the server's recipe list, read with the EModeScreens helpers. The single test builds one
 * history step by step: it creates a recipe, edits it, duplicates it, swipes the copy away,
 * reopens the mode online and then offline, and finally lets another phone change the list. Each
 * stage relies on what the stage before left on the server and in e_recipe_table, so the stages
 * cannot be reordered. Saves and list loads finish later than the click that starts them, so each
 * check waits on a condition passed to until.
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
import static com.landario.jimmy.view.mode_e.EModeScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.landario.jimmy.R;
import com.landario.jimmy.Start;
import com.landario.jimmy.db.sql.ERecipeDBA;
import com.shawnlin.numberpicker.NumberPicker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EspressoRecipeTest
{
  /**
   * Every query passes limit=100, far above the two recipes the account ever holds at once, so one
   * page is the whole list.
   */
  private static final String LIST = "/api/v1/erecipe/list/user";

  @Test
  public void addEditDuplicateAndDeleteRecipes() throws Exception
  {
    EModeActivity e = EModeScreens.open("recipes@example.com");
    // The mode's home page leads to the recipe list; run(1000) lets that list load before its
    // toolbar button is tapped.
    e.findViewById(R.id.layout_mode_home_next_btn).performClick();
    run(1000);

    // Create new: the SCAA 2017 preset under a new name.
    e.findViewById(R.id.right_tv).performClick();
    run(800);
    ((EditText) page(e).findViewById(R.id.fragment_espresso_recipe_name_txt_et)).setText("House");
    page(e).findViewById(R.id.fragment_espresso_recipe_detail_btn).performClick();
    // Waiting for exactly one recipe also means a save that was sent twice would fail here.
    until(() -> result(LIST, "limit=100").length() == 1);
    JSONObject created = result(LIST, "limit=100").getJSONObject(0);
    assertEquals("House", created.getString("name"));
    // Only the name was typed, so the dose and extraction-time bounds come from the preset.
    assertEquals(18, created.getInt("dose_min"));
    assertEquals(30, created.getInt("etime_max"));
    // The page shows the new recipe's id once the save has answered; optString keeps it as text to
    // compare with the label.
    until(() -> text(page(e), R.id.fragment_espresso_recipe_no_txt_tv).equals(created.optString("id")));

    // Edit: name, pressure (picker) and pre-infusion go to UPDATE_E_RECIPE.
    e.findViewById(R.id.right_tv).performClick();
    tap(e, "Edit");
    ((EditText) page(e).findViewById(R.id.fragment_espresso_recipe_name_txt_et)).setText("House 2");
    page(e).findViewById(R.id.fragment_espresso_recipe_pressure_txt_tv).performClick();
    ((NumberPicker) Start.visibleDialogs().get(0).findViewById(R.id.dialog_tmode_picker_d3_np)).setValue(10);
    tap(e, "Confirm");
    // The tap turns pre-infusion off, as the false read back below shows.
    page(e).findViewById(R.id.fragment_espresso_recipe_pre_infusion_txt_tv).performClick();
    page(e).findViewById(R.id.fragment_espresso_recipe_detail_btn).performClick();
    // The name is polled first; once it has changed, the same update also carries the pressure and
    // pre-infusion checked next.
    until(() -> result(LIST, "limit=100").getJSONObject(0).getString("name").equals("House 2"));
    JSONObject updated = result(LIST, "limit=100").getJSONObject(0);
    // The id is unchanged, so the edit updated the recipe instead of creating a second one.
    assertEquals(created.getLong("id"), updated.getLong("id"));
    assertEquals(10, updated.getInt("pressure"));
    assertFalse(updated.getBoolean("preinfusion"));
    // The toolbar button shows again only after the edit has settled, so the pressure label is
    // read after that.
    until(() -> e.findViewById(R.id.right_tv).getVisibility() == View.VISIBLE);
    assertEquals("10 bars", text(page(e), R.id.fragment_espresso_recipe_pressure_txt_tv));

    // Duplicate: a second recipe with the same values.
    e.findViewById(R.id.right_tv).performClick();
    tap(e, "Duplicate");
    until(() -> result(LIST, "limit=100").length() == 2);
    // The list is newest first, so index 0 is the duplicate, which keeps the edited values.
    JSONObject copy = result(LIST, "limit=100").getJSONObject(0);
    assertEquals("House 2", copy.getString("name"));
    assertEquals(10, copy.getInt("pressure"));

    // Back on the list, the newest (the copy) is swiped away.
    e.findViewById(R.id.left_iv).performClick();
    until(() -> rows(e) == 2);
    // Row 0 is the copy, the newest recipe; swiping it left deletes it on the server.
    EModeScreens.swipeLeft(list(e).getChildAt(0));
    until(() -> result(LIST, "limit=100").length() == 1);
    assertEquals(created.getLong("id"), result(LIST, "limit=100").getJSONObject(0).getLong("id"));
    until(() -> list(e).getAdapter().getItemCount() == 1);

    // Reopened, then reopened offline (from e_recipe_table): the edited recipe.
    for (boolean online : new boolean[]{true, false})
    {
      ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
      // The first pass keeps the default network info and so reads online; the second clears the
      // active network, which the app sees as offline.
      if (!online)
      {
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
      }
      EModeActivity again = EModeScreens.reopen();
      again.findViewById(R.id.layout_mode_home_next_btn).performClick();
      until(() -> rows(again) == 1);
      assertEquals("House 2", text(list(again).getChildAt(0), R.id.espresso_recipe_item_name));
      // The dose is shown as the min-max range of the recipe.
      assertEquals("18-20g", text(list(again).getChildAt(0), R.id.espresso_recipe_item_input_dose_tv));
    }

    // Another phone adds a recipe, then saves House 2 unchanged, then renamed: the list read online reaches
    // e_recipe_table each time, and the next start of the app reads it from there offline.
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // A recipe made through the API stands for another phone, so the app only learns of it by
    // reading the list online.
    api("/api/v1/erecipe/create", "name=Other&dose_min=18&dose_max=20&pressure=9&temperature=93&preinfusion=0");
    // Pass one saves House 2 under the same name; pass two renames it to House 3. Both must reach
    // the table.
    for (String name : new String[]{"House 2", "House 3"})
    {
      api("/api/v1/erecipe/update", "id=" + created.getLong("id") + "&name=" + name);
      Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
          ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
      EModeActivity online = EModeScreens.reopen();
      online.findViewById(R.id.layout_mode_home_next_btn).performClick();
      until(() -> rows(online) == 2);
      // Offline again before the reload, so what follows can only come from e_recipe_table.
      Shadows.shadowOf(cm).setActiveNetworkInfo(null);
      // As at the app's next start, the cache is emptied and its timestamp zeroed before open()
      // reads the table again.
      ERecipeDBA.sm_ERecipeTable.clear();
      ERecipeDBA.sm_lastUpdatedTimeStamp = 0;
      ERecipeDBA.open(RuntimeEnvironment.getApplication());
      // Two rows, House and Other: the unchanged save left no duplicate row.
      Start.waitFor(() -> ERecipeDBA.sm_ERecipeTable.size() == 2);
      EModeActivity offline = EModeScreens.reopen();
      offline.findViewById(R.id.layout_mode_home_next_btn).performClick();
      until(() -> rows(offline) == 2);
      // Either row may hold the name, so the order of the offline list is not checked.
      assertTrue(List.of(text(list(offline).getChildAt(0), R.id.espresso_recipe_item_name),
          text(list(offline).getChildAt(1), R.id.espresso_recipe_item_name)).contains(name));
    }
  }
}
