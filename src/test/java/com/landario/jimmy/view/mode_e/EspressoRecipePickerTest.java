/*
 * Creates an espresso recipe through the app's number-picker dialog and checks each picked value
 * on the server. It then edits that recipe and saves without changes, expecting a plain return
 * with no progress dialog and no second recipe. The pick helper fills the dialog's tens and ones
 * wheels per value and confirms each one, so a range of two values is entered in one opening of
 * the dialog.
 */
package com.landario.jimmy.view.mode_e;

import static com.landario.jimmy.view.mode_e.EModeScreens.page;
import static com.landario.jimmy.view.mode_e.EModeScreens.result;
import static com.landario.jimmy.view.mode_e.EModeScreens.run;
import static com.landario.jimmy.view.mode_e.EModeScreens.tap;
import static com.landario.jimmy.view.mode_e.EModeScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.landario.jimmy.R;
import com.landario.jimmy.Start;
import com.shawnlin.numberpicker.NumberPicker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** In its own class: the recipe it makes stays in the local table that EspressoRecipeTest lists offline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EspressoRecipePickerTest
{
  /**
   * Server path listing the user's recipes; this user starts with none, so exactly one entry
   * follows the save.
   */
  private static final String LIST = "/api/v1/erecipe/list/user";

  /** One picker serves every field: each range takes two confirms, the basket its own whole grams. */
  @Test
  public void eachPickedFieldKeepsItsOwnValueAndAnUnchangedSaveReturns() throws Exception
  {
    EModeActivity e = EModeScreens.open("pickers@example.com");
    e.findViewById(R.id.layout_mode_home_next_btn).performClick();
    run(1000);
    // The title bar's right button opens the recipe form that the name field and pickers below
    // fill in.
    e.findViewById(R.id.right_tv).performClick();
    run(800);
    ((EditText) page(e).findViewById(R.id.fragment_espresso_recipe_name_txt_et)).setText("Picked");
    // Single values: pressure here and the basket below take one confirm each.
    pick(e, R.id.fragment_espresso_recipe_pressure_txt_tv, 8);
    // Ranges take two values, minimum then maximum, in one opening of the dialog.
    pick(e, R.id.fragment_espresso_recipe_input_dose_txt_tv, 17, 19);
    pick(e, R.id.fragment_espresso_recipe_extraction_time_txt_tv, 25, 32);
    pick(e, R.id.fragment_espresso_recipe_basket_txt_tv, 18);
    page(e).findViewById(R.id.fragment_espresso_recipe_detail_btn).performClick();
    // The save is done in the background, so this waits until the server lists the recipe.
    until(() -> result(LIST, "limit=100").length() == 1);
    JSONObject created = result(LIST, "limit=100").getJSONObject(0);
    assertEquals(8, created.getInt("pressure"));
    assertEquals(17, created.getInt("dose_min"));
    assertEquals(19, created.getInt("dose_max"));
    assertEquals(25, created.getInt("etime_min"));
    assertEquals(32, created.getInt("etime_max"));
    assertEquals(18, created.getInt("basket"));

    // Edit, then save with nothing changed: back to the recipe's info, no dialog left.
    until(() -> e.findViewById(R.id.right_tv).getVisibility() == View.VISIBLE);
    e.findViewById(R.id.right_tv).performClick();
    tap(e, "Edit");
    page(e).findViewById(R.id.fragment_espresso_recipe_detail_btn).performClick();
    run(1000);
    assertEquals(View.VISIBLE, e.findViewById(R.id.right_tv).getVisibility());
    // Saving nothing new must not leave a progress dialog behind.
    assertFalse(e.isProgressDialogShowing());
    // The unchanged save must not create another recipe.
    assertEquals(1, result(LIST, "limit=100").length());
  }

  /** Opens a field's picker and confirms each value: tens and ones where both wheels show, else the one wheel. */
  private static void pick(EModeActivity e, int field, int... values)
  {
    // The field opens the picker, and the dialog shown first is taken as it.
    page(e).findViewById(field).performClick();
    Dialog d = Start.visibleDialogs().get(0);
    NumberPicker tens = d.findViewById(R.id.dialog_tmode_picker_d2_np);
    NumberPicker ones = d.findViewById(R.id.dialog_tmode_picker_d3_np);
    for (int v : values)
    {
      // Where the tens wheel shows, 25 is set as tens 2 and ones 5; otherwise the ones wheel takes
      // the whole value, such as 8 or 18.
      if (tens.getVisibility() == View.VISIBLE)
      {
        tens.setValue(v / 10);
        ones.setValue(v % 10);
      }
      else
      {
        ones.setValue(v);
      }
      // The same dialog must still be open for a range's second value, as d is looked up only
      // once.
      d.findViewById(R.id.dialog_tmode_picker_ok_btn).performClick();
    }
  }
}
