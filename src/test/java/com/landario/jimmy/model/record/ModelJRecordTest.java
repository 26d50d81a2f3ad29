/*
 * Checks record and recipe models against the server's create endpoint and the app's id tables. A
 * record is built the way the training-finish screen uploads it, posted as a form, and decoded
 * back from the reply. Mode and state enums are looked up by their numeric ids and matched against
 * the ids that ranking and P-mode recipes share. A recipe's poured-water sum is computed while the
 * default locale writes decimals with a comma. The only shared state the tests touch is the
 * default locale, which the last test restores.
 */
package com.landario.jimmy.model.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.landario.jimmy.Start;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.comp.comp.TrainingData;
import com.landario.jimmy.model.record.ModelJRecord.EState;
import com.landario.jimmy.model.record.ModelJRecord.JScaleMode;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecord;
import com.landario.jimmy.view.mode_t.TModeRankingFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ModelJRecordTest
{
  /** A recipe training as TModeFinishedFragment_5 sends it to CREATE_J_RECORD, decoded from the reply. */
  @Test
  public void decodeJSONReadsBackWhatTheAppSends() throws Exception
  {
    // The form below needs a valid token, so the user signs in before anything is posted.
    String token = Start.signedIn("decode@example.com", "secret1").getToken();
    ModelJRecord m = ModelJRecord.MEDIUM_RECIPE();
    m.setStandard(true);
    m.setScore(4600);
    TrainingData targets = new TrainingData();
    targets.add(0, 15, 3);
    targets.add(15, 45, 5.5);
    m.setTrainingData(targets);
    RecordData weights = new RecordData();
    weights.add(1.0, 3.1);
    weights.add(2.0, 6.4);
    m.setRecordData(weights);
    // Water comes from getTModeWater over the record data, and the mode goes up as its numeric id.
    // The time and both JSON lists are URL-encoded because the ISO time holds '+' and the lists
    // hold quotes and braces, which would otherwise be read as form syntax.
    String form = "token=" + token + "&water=" + m.getRecordData().getTModeWater() + "&jscale_id=0&jrecipe_id=0&is_standard="
        + m.getStrStd() + "&score=" + m.getScore() + "&mode=" + m.getMode().id() + "&record_time="
        + enc(m.getCreated_time().formatISO8601()) + "&time1=0&time2=0&training_data=" + enc(targets.datas()) + "&record_data="
        + enc(weights.datas()) + "&longitude=0.0&latitude=0.0";
    JSONObject result = new JSONObject(Start.post("/api/v1/jrecord/create", form)).getJSONObject("result");

    ModelJRecord d = ModelJRecord.decodeJSON(result);
    assertEquals(result.getLong("id"), d.getId());
    // A model decoded from the server's reply is expected to count as clean, unlike one that was
    // only saved on the phone.
    assertFalse(d.isDirtyModel());
    assertSame(JScaleMode.T_RECIPE_MEDIUM, d.getMode());
    assertTrue(d.isStandard() && d.isRecipeMode());
    assertEquals(4600, d.getScore());
    assertEquals(targets.datas(), d.getTrainingData().datas());
    assertEquals(weights.datas(), d.getRecordData().datas());
    // The upload sent the model's creation time as record_time, so the decoded record time must
    // format to the same ISO string.
    assertEquals(m.getCreated_time().formatISO8601(), d.getRecord_time().formatISO8601());
    // The array holds a record and a plain string, and only one model comes out, so the string
    // entry yields no model.
    assertEquals(1, ModelJRecord.decodeJSONs(new JSONArray().put(result).put("not a record")).size());
  }

  @Test
  public void modesAndStatesAreFoundByTheirIds() throws Exception
  {
    // Round trip for every mode: its id finds the same constant, and strId is the decimal text of
    // that id.
    for (JScaleMode mode : JScaleMode.values())
    {
      assertSame(mode, ModelJRecord.getMode(mode.id()));
      assertEquals(String.valueOf(mode.id()), mode.strId());
    }
    // The ids the server shares with the ranking request and the P-mode recipes.
    assertEquals(TModeRankingFragment.RankMode.EASY.mode(), JScaleMode.T_RECIPE_EASY.id());
    assertEquals(TModeRankingFragment.RankMode.MEDIUM.mode(), JScaleMode.T_RECIPE_MEDIUM.id());
    assertEquals(TModeRankingFragment.RankMode.HARD.mode(), JScaleMode.T_RECIPE_HARD.id());
    assertEquals(ModelJRecipe.JScaleMode.E_MODE.id(), JScaleMode.E_MODE.id());
    assertEquals(ModelJRecipe.JScaleMode.P_MODE.id(), JScaleMode.P_MODE_DESIGN.id());
    assertEquals(ModelJRecipe.JScaleMode.FREE_HAND.id(), JScaleMode.P_MODE_FREE_HAND.id());
    // A P-mode reply with mode 9 decodes as free-hand, and id 8 resolves to E mode.
    assertSame(JScaleMode.P_MODE_FREE_HAND, ModelPModeRecord.decodeJSON(new JSONObject().put("mode", 9).put("state", 0)).getMode());
    assertSame(JScaleMode.E_MODE, ModelJRecord.getMode(8));
    // A stored recipe's mode is read back by its id, as JRecipeDBA writes it.
    for (ModelJRecipe.JScaleMode mode : ModelJRecipe.JScaleMode.values())
    {
      assertSame(mode, ModelJRecipe.decodeJSON(new JSONObject().put("mode", mode.id())).getMode());
    }

    for (EState state : EState.values())
    {
      assertSame(state, ModelJRecord.getState(state.id()));
    }
    // An id that matches no state, here -1, falls back to DEFAULT_STATE instead of failing.
    assertSame(EState.DEFAULT_STATE, ModelJRecord.getState(-1));
    ModelJRecord m = new ModelJRecord();
    // The two arrays pair up by position: E1, E2 and E3 map to states 1 to 3, and T2 maps to the
    // default state.
    JimmyInfo.Mode[] scaleModes = {JimmyInfo.Mode.E1, JimmyInfo.Mode.E2, JimmyInfo.Mode.E3, JimmyInfo.Mode.T2};
    EState[] states = {EState.STATE_1, EState.STATE_2, EState.STATE_3, EState.DEFAULT_STATE};
    for (int i = 0; i < scaleModes.length; i++)
    {
      m.setState(scaleModes[i]);
      assertSame(states[i], ModelJRecord.getState(m.getState().id()));
    }
  }

  /** Rounded sums are parsed back as numbers, so a comma-decimal locale must not turn them into 0. */
  @Test
  public void aRecipesWaterSumHoldsInACommaDecimalLocale() throws Exception
  {
    Locale before = Locale.getDefault();
    // The default locale is changed for the whole JVM, so the finally block below must put it back
    // for later tests.
    Locale.setDefault(Locale.GERMANY);
    try
    {
      ModelJRecipe recipe = ModelJRecipe.decodeJSON(new JSONObject().put("mode", 2).put("bean_gram", 15)
          .put("recipe_data", "[{\"ratio\":2.5,\"flow_rate\":4},{\"pause_time\":10},{\"ratio\":3,\"flow_rate\":5}]"));
      // Worked example: 15 g of beans at ratios 2.5 and 3 give 37.5 + 45 = 82.5. The pause entry
      // has no ratio and adds nothing.
      assertEquals(82.5, recipe.getPoursWaterSum(), 0);
    }
    finally
    {
      Locale.setDefault(before);
    }
  }

  private static String enc(String s)
  {
    // This encodes with an explicit charset, so the result does not depend on the platform
    // default.
    return URLEncoder.encode(s, StandardCharsets.UTF_8);
  }
}
