package com.landario.jimmy.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.landario.jimmy.Start;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.db.sql.JRecordDBA;
import com.landario.jimmy.db.sql.JimmySQLHelper;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.model.ModelAccount;
import com.landario.jimmy.model.record.ModelJRecord;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest
{
  @After
  public void stopSync()
  {
    // As HomeActivity.onDestroy and a logout do: the service's timer, the signed-in account and its
    // records would go on into the next tests otherwise.
    RecordManager.getInstance().releaseService();
    AccountManager.clear();
    JRecordDBA.clearTable();
  }

  /**
   * A signed-in user whose account holds records of every mode made on another phone, and a shot pulled
   * while the phone is offline: the shot stays a dirty row until the phone is online, then the server's
   * copy (decoded from what the app sent) replaces it; the training records come down by themselves, the
   * shots once E mode asks for them (fewer than one page of 100).
   */
  @Test
  public void syncFetchesEachModeAndUploadsTheOfflineShotOnceOnline() throws Exception
  {
    ModelAccount account = Start.signedIn("sync@example.com", "secret1");
    String token = account.getToken();
    for (String mode : new String[] {"3", "4", "1", "1"})
    {
      Start.post("/api/v1/jrecord/create", "token=" + token + "&mode=" + mode + "&water=30&score=900"
          + "&record_time=2024-05-01T10:00:00%2B0000&record_data=[{\"t\":1.0,\"w\":30.0}]");
    }
    JSONArray shots = list(token, "1");
    List<Long> fetched = List.of(list(token, "3").getJSONObject(0).getLong("id"), list(token, "4").getJSONObject(0).getLong("id"),
        shots.getJSONObject(0).getLong("id"), shots.getJSONObject(1).getLong("id"));
    setOnline(false);
    Start.launch();

    // The shot as E mode saves it offline (EModeExtractionFragment_3, EModeManager.createJRecord).
    ModelJRecord shot = new ModelJRecord();
    RecordData data = new RecordData();
    data.add(1.0, 2.5);
    data.add(2.0, 18.0);
    data.add(3.0, 36.5);
    shot.setRecordData(data);
    shot.setId(DateUtil.timeStamp());
    shot.setWater(data.getEModeWater());
    shot.setMode(ModelJRecord.JScaleMode.E_MODE);
    shot.setState(JimmyInfo.Mode.E2);
    shot.setTime1(4);
    shot.setTime2(26);
    JRecordDBA.open(RuntimeEnvironment.getApplication()).insert(shot);
    String shotRow = "1/2 36.5 0 4.0+26.0 0 " + shot.getCreated_time().formatISO8601() + " " + data.datas() + " []";
    assertTrue(rows().contains(shot.getId() + " " + shotRow));

    // A record queued for the table (as E mode queues its list) shows that a tick ran while offline:
    // a tick uploads dirty rows before it writes the queue.
    RecordService.addAllSyncToDBRecords(Lst.of(ModelJRecord.decodeJSON(shots.getJSONObject(1))));
    waitReal(() -> ids().contains(fetched.get(3)));
    assertTrue(rows().contains(shot.getId() + " " + shotRow));
    assertEquals(2, list(token, "1").length());

    setOnline(true);
    // The server's copy of the shot, read back through decodeJSON, holds what the phone recorded.
    waitReal(() -> ids().containsAll(fetched.subList(0, 2)) && !ids().contains(shot.getId())
        && rows().stream().anyMatch(r -> r.endsWith(" " + shotRow)));
    assertEquals(36.5, list(token, "1").getJSONObject(0).getDouble("water"), 0);

    // E mode asks for its records: the one page (shorter than 100) comes down whole.
    RecordService.startToRequestEModeFromCloud("");
    waitReal(() -> ids().containsAll(fetched));

    // A training made on the other phone since comes down when the home screen resumes (HomeActivity.onResume).
    long later = new JSONObject(Start.post("/api/v1/jrecord/create", "token=" + token + "&mode=3&water=30&score=800"))
        .getJSONObject("result").getLong("id");
    RecordManager.getInstance().registerService();
    waitReal(() -> ids().contains(later));
  }

  private static JSONArray list(String token, String mode) throws Exception
  {
    return new JSONObject(Start.post("/api/v1/jrecord/list/user", "token=" + token + "&mode=" + mode)).getJSONArray("result");
  }

  /** What NetworkManager asks: the active network of the phone (none when offline). */
  private static void setOnline(boolean online)
  {
    ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    Shadows.shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
  }

  /** The rows of j_record_table: "id mode/state water score time1+time2 standard record_time record_data training_data". */
  private static List<String> rows()
  {
    List<String> rows = new ArrayList<>();
    try (Cursor c = JimmySQLHelper.getDB(RuntimeEnvironment.getApplication()).rawQuery("SELECT id, mode, state, water, score, time_1, time_2,"
        + " standard, record_time, record_data, training_data FROM j_record_table", null))
    {
      while (c.moveToNext())
      {
        rows.add(c.getLong(0) + " " + c.getInt(1) + "/" + c.getInt(2) + " " + c.getDouble(3) + " " + c.getInt(4) + " " + c.getDouble(5)
            + "+" + c.getDouble(6) + " " + c.getInt(7) + " " + c.getString(8) + " " + c.getString(9) + " " + c.getString(10));
      }
    }
    return rows;
  }

  private static List<Long> ids()
  {
    List<Long> ids = new ArrayList<>();
    for (String row : rows())
    {
      ids.add(Long.parseLong(row.substring(0, row.indexOf(' '))));
    }
    return ids;
  }

  /** The sync runs on RecordService's own 3 s timer (wall clock): waits up to 20 s for it, running the main looper meanwhile. */
  private static void waitReal(BooleanSupplier condition) throws InterruptedException
  {
    for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
    {
      ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
      Thread.sleep(50);
    }
    assertTrue("condition not reached: " + rows(), condition.getAsBoolean());
  }
}
