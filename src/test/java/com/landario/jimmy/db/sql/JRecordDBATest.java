package com.landario.jimmy.db.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.landario.jimmy.Start;
import com.landario.jimmy.comp.comp.ERecipeData;
import com.landario.jimmy.comp.comp.ERecordData;
import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.comp.comp.TrainingData;
import com.landario.jimmy.model.record.ModelJRecord;
import com.library.android_common.component.date.YMDHMS;
import com.library.android_common.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class JRecordDBATest
{
  /**
   * The record table as the modes use it: made at the first start, rows written, read back after a
   * restart, sorted into dirty and clean, deleted; logout empties it and leaves it usable, and clearing a
   * table that JimmySQLHelper does not list only drops it (its DBA makes it again).
   */
  @Test
  public void recordsAreStoredReadBackDeletedAndClearedAtLogout() throws Exception
  {
    Context ctx = RuntimeEnvironment.getApplication();
    assertTrue(tables().contains(JRecordDBA.TABLE_NAME));

    // The database stays open for the whole process, so rows of earlier tests may be there.
    int before = JimmySQLHelper.size(JRecordDBA.TABLE_NAME);
    JRecordDBA dba = JRecordDBA.open(ctx);
    ModelJRecord training = new ModelJRecord();
    training.setId(DateUtil.timeStamp());
    training.setMode(ModelJRecord.JScaleMode.TR_MODE);
    training.setScore(3500);
    TrainingData targets = new TrainingData();
    targets.add(0, 20, 4);
    targets.add(21, 40, 6.5);
    training.setTrainingData(targets);
    RecordData weights = new RecordData();
    weights.add(1.0, 4.2);
    weights.add(2.0, 8.9);
    training.setRecordData(weights);
    ModelJRecord shot = new ModelJRecord();
    shot.setId(900000042);
    shot.setStandard(true);
    shot.setState(ModelJRecord.EState.STATE_3);
    shot.setWater(36.5);
    shot.setTime1(3.5);
    shot.setTime2(25);
    shot.setRecord_time(YMDHMS.parseByISO8601("2024-05-01T10:00:00+0000"));
    dba.insert(training);
    dba.insert(shot);

    // The next start reads the table back into the shared cache.
    JRecordDBA.sm_recordTable.clear();
    JRecordDBA.sm_lastUpdatedTimeStamp = 0;
    JRecordDBA reopened = JRecordDBA.open(ctx);
    Start.waitFor(() -> reopened.recordSize() == before + 2);
    ModelJRecord t = reopened.getModelById(training.getId());
    assertEquals(ModelJRecord.JScaleMode.TR_MODE, t.getMode());
    assertEquals(3500, t.getScore());
    assertEquals(targets.datas(), t.getTrainingData().datas());
    assertEquals(weights.datas(), t.getRecordData().datas());
    assertEquals(training.getCreated_time().formatISO8601(), t.getCreated_time().formatISO8601());
    ModelJRecord s = reopened.getModelById(900000042);
    assertTrue(s.isStandard());
    assertEquals(ModelJRecord.EState.STATE_3, s.getState());
    assertEquals("36.5 3.5 25.0", s.getWater() + " " + s.getTime1() + " " + s.getTime2());
    assertEquals(shot.getRecord_time().formatISO8601(), s.getRecord_time().formatISO8601());
    assertTrue(reopened.getTableByMode(ModelJRecord.JScaleMode.TR_MODE, ModelJRecord.JScaleMode.TS_MODE).contains(t));
    assertFalse(reopened.getTableByMode(ModelJRecord.JScaleMode.TR_MODE, ModelJRecord.JScaleMode.TS_MODE).contains(s));
    assertTrue(reopened.getDirtyRecords().contains(t) && !reopened.getDirtyRecords().contains(s));
    assertTrue(reopened.getCleanRecords().contains(s) && !reopened.getCleanRecords().contains(t));

    reopened.delete(s);
    assertEquals(before + 1, JimmySQLHelper.size(JRecordDBA.TABLE_NAME));
    assertFalse(JRecordDBA.sm_recordTable.containsKey(900000042L));

    // Logout (SettingFragment.logout).
    JRecordDBA.clearTable();
    assertEquals(0, JimmySQLHelper.size(JRecordDBA.TABLE_NAME));
    assertEquals(0, reopened.recordSize());
    reopened.insert(shot);
    assertEquals(1, JimmySQLHelper.size(JRecordDBA.TABLE_NAME));

    ERecordDBA.clearTable();
    assertFalse(tables().contains(ERecordDBA.TABLE_NAME));
    ERecordData eRecord = new ERecordData();
    eRecord.setRecordDataList(new ArrayList<>());
    ERecordDBA.open(ctx).insert(eRecord);
    assertEquals(1, JimmySQLHelper.size(ERecordDBA.TABLE_NAME));
    JRecordDBA.clearTable();
    ERecordDBA.clearTable();
  }

  /**
   * open() starts the load of the table before its caller can set a listener (TModeRulesRecordFragment_1
   * offline): a load that has already ended is reported at once. A recipe saved again while a load has
   * emptied the recipe cache is not stored twice.
   */
  @Test
  public void aLoadThatHasEndedReachesItsListenerAndARecipeIsStoredOnce() throws Exception
  {
    Context ctx = RuntimeEnvironment.getApplication();
    JRecordDBA.sm_lastUpdatedTimeStamp = 0;
    JRecordDBA dba = JRecordDBA.open(ctx);
    ((Thread) ReflectionHelpers.getField(dba, "m_thread")).join();
    boolean[] finished = {false};
    dba.setOnSyncingListener(new JRecordDBA.OnSyncTableListener()
    {
      @Override public void onStart() {}
      @Override public void onSyncing(int count) {}
      @Override public void onSyncFinish() { finished[0] = true; }
    });
    assertTrue(finished[0]);

    ERecipeDBA recipes = ERecipeDBA.open(ctx);
    ((Thread) ReflectionHelpers.getField(recipes, "m_thread")).join();
    ERecipeData recipe = new ERecipeData();
    recipe.setId(DateUtil.timeStamp());
    int before = JimmySQLHelper.size(ERecipeDBA.TABLE_NAME);
    assertTrue(recipes.distinctInsert(recipe));
    ERecipeDBA.sm_ERecipeTable.clear();   // as a load starts
    assertFalse(recipes.distinctInsert(recipe));
    assertEquals(before + 1, JimmySQLHelper.size(ERecipeDBA.TABLE_NAME));
  }

  private static ArrayList<String> tables()
  {
    ArrayList<String> names = new ArrayList<>();
    try (Cursor c = JimmySQLHelper.getDB(RuntimeEnvironment.getApplication()).rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null))
    {
      while (c.moveToNext())
      {
        names.add(c.getString(0));
      }
    }
    return names;
  }
}
