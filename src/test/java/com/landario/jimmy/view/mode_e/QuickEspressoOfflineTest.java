package com.landario.jimmy.view.mode_e;

import static com.landario.jimmy.view.mode_e.EModeScreens.run;
import static com.landario.jimmy.view.mode_e.EModeScreens.until;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.landario.jimmy.R;
import com.landario.jimmy.Start;
import com.landario.jimmy.db.sql.JimmySQLHelper;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.model.ModelAccount;
import com.library.android_common.util.DateUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuickEspressoOfflineTest
{
  /** The rows of j_record_table: "id water" each. */
  private static List<String> localRows()
  {
    List<String> rows = new ArrayList<>();
    try (Cursor c = JimmySQLHelper.getDB(RuntimeEnvironment.getApplication()).rawQuery("SELECT id, water FROM j_record_table", null))
    {
      while (c.moveToNext())
      {
        // Joined as "id water", so the length of the id shows as the position of the space.
        rows.add(c.getLong(0) + " " + c.getDouble(1));
      }
    }
    return rows;
  }

  /** The cup is emptied and Reset tapped, then the grams are poured and left until the shot is kept locally. */
  private static void shot(EModeActivity e, int grams, int kept) throws Exception
  {
    // 100 g is the empty cup. Reset is tapped with it on, so the pour counts from there.
    Host.scale().setWeight(100);
    e.findViewById(R.id.fragment_emode_extraction_reset_img).performClick();
    run(1500);
    // Each step adds 3 g every 500 ms, so 30 g takes ten steps. A target that isn't a multiple of
    // 3 stops at the last multiple below it.
    for (int g = 3; g <= grams; g += 3)
    {
      Host.scale().setWeight(100 + g);
      run(500);
    }
    // kept counts every local row so far, not only this shot's.
    until(() -> localRows().size() == kept);
    run(4000); // the result is looked at
  }

  /** The day's brew list, opened from the extraction screen: its waters. */
  private static List<String> dayWaters(EModeActivity e) throws Exception
  {
    e.findViewById(R.id.fragment_emode_extraction_record_llv).performClick();
    // Exactly one day is listed, since every shot falls on the same day.
    until(() -> e.findViewById(R.id.fragment_emode_brew_records_brew_records_lv) != null
        && ((ListView) e.findViewById(R.id.fragment_emode_brew_records_brew_records_lv)).getChildCount() == 1);
    ((ListView) e.findViewById(R.id.fragment_emode_brew_records_brew_records_lv)).performItemClick(null, 0, 0);
    until(() -> e.findViewById(R.id.fragment_emode_report_daily_report_lv) != null);
    run(300);
    ListView day = e.findViewById(R.id.fragment_emode_report_daily_report_lv);
    List<String> waters = new ArrayList<>();
    for (int i = 0; i < day.getChildCount(); i++)
    {
      waters.add(EModeScreens.text(day.getChildAt(i), R.id.comp_emode_report_list_extraction_value_tv));
    }
    // Sorted as strings. This is right for these two-digit values, but 9.0g or 100.0g would fall
    // out of numeric order.
    waters.sort(null);
    // back to the brew records, Brew, Next: the extraction screen again
    e.findViewById(R.id.fragment_emode_report_daily_back_llv).performClick();
    run(800);
    e.findViewById(R.id.fragment_emode_brew_records_brew_llv).performClick();
    run(800);
    e.findViewById(R.id.fragment_emode_espresso_state_select_next_btn).performClick();
    until(() -> e.findViewById(R.id.fragment_emode_extraction_reset_img) != null);
    return waters;
  }

  @Test
  public void shotsAreKeptWithoutTheServer() throws Exception
  {
    EModeActivity e = EModeScreens.open("offline@example.com");
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // Kept so the same network can be restored later.
    NetworkInfo network = cm.getActiveNetworkInfo();
    // With no active network, shots must be kept without the server.
    Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    e.findViewById(R.id.layout_mode_home_right_btn_fly).performClick();
    e.findViewById(R.id.layout_mode_home_next_btn).performClick();
    run(800);
    e.findViewById(R.id.fragment_emode_brew_records_brew_llv).performClick();
    run(800);
    e.findViewById(R.id.fragment_emode_espresso_state_select_espresso_two_state_btn).performClick();
    run(1500);
    e.findViewById(R.id.fragment_emode_espresso_state_select_next_btn).performClick();
    run(800);

    // Offline: two shots, each a dirty local row (a timestamp id) and each listed with its own water.
    shot(e, 30, 1);
    shot(e, 18, 2);
    // The first row's id has as many digits as the current timestamp, so it was made on the phone.
    assertEquals(String.valueOf(DateUtil.timeStamp()).length(), localRows().get(0).indexOf(' ')); // a local id
    assertEquals(List.of("18.0g", "30.0g"), dayWaters(e));

    // Online, but the server out of reach: the list still comes from the phone, the shot is kept.
    Shadows.shadowOf(cm).setActiveNetworkInfo(network);
    // Loopback port 9 has no API behind it, so requests fail while the network still reads as up.
    System.setProperty("jimmy.api.url", "http://127.0.0.1:9");
    try
    {
      shot(e, 21, 3);
      assertEquals(List.of("18.0g", "21.0g", "30.0g"), dayWaters(e));
    } finally
    {
      // Restored even when the shot fails, so later tests reach the API again.
      System.setProperty("jimmy.api.url", Host.api().url());
    }

    // The server refuses the phone's token: the shot is kept and the list still shows.
    JSONObject login = new JSONObject(Start.post("/api/v3/user/login", "email=offline@example.com&password=secret1"));
    // Both tokens are replaced, so the server refuses the account on its next call.
    login.put("token", "expired").put("recentToken", "expired");
    ModelAccount account = ModelAccount.decodeEmailJSON(login);
    AccountManager.syncAccountModel(account);
    shot(e, 24, 4);
    assertEquals(List.of("18.0g", "21.0g", "24.0g", "30.0g"), dayWaters(e));
  }
}
