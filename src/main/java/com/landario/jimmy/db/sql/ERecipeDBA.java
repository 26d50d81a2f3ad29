/*
 * Stores recipe records in an SQLite table and mirrors them in a static map keyed by recipe id,
 * which the read methods use instead of querying the table. The constructor opens the database,
 * runs the SQL from createTable and calls syncTable. syncTable reloads the map from the table on a
 * background thread, at most once every ten minutes, and that limit is shared by all instances.
 * Writes go to the table first and then to the map, and update is a delete followed by an insert.
 * The map and the sync timestamp are static, so every instance shares them, and clearTable resets
 * both so the next sync reloads.
 */
package com.landario.jimmy.db.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.landario.jimmy.comp.comp.ERecipeData;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.YMDHMS;
import com.library.android_common.component.date.hms.Min;
import com.library.android_common.database.SQLTableCreator;
import com.library.android_common.util.LogUtil;
import com.library.android_common.util.ThreadUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  E recipe DBA.
 */
public class ERecipeDBA {
	
	/** static variables. */
	private static SQLiteDatabase sm_db;
	/**
	 * Keyed by recipe id, so at most one recipe with id -1 (the dirty marker used below) can be
	 * held here at a time. A second put with the same key replaces the first.
	 */
	public  static ConcurrentHashMap<Long, ERecipeData> sm_ERecipeTable = new ConcurrentHashMap<>();
	/**
	 * Set to the wall-clock millis when a sync was last started; 0 means no sync yet, which makes
	 * the next syncTable reload.
	 */
	public static long sm_lastUpdatedTimeStamp = 0;
	public static final String TABLE_NAME = "e_recipe_table";
	public static final String COL_ID = "id";
	public static final String COL_UUID = "uuid";
	public static final String COL_BEAN_DEGREE = "bean_degree";
	public static final String COL_RATIO = "ratio";
	public static final String COL_TEMPERATURE = "temperature";
	public static final String COL_PRESSURE = "pressure";
	public static final String COL_NAME = "name";
	public static final String COL_DOSE_MIN = "dose_min";
	public static final String COL_DOSE_MAX = "dose_max";
	public static final String COL_BASKET = "basket";
	public static final String COL_OUTPUT_MIN = "output_min";
	public static final String COL_OUTPUT_MAX = "output_max";
	public static final String COL_PRE_INFUSION = "pre_infusion";
	public static final String COL_E_TIME_MIN = "e_time_min";
	public static final String COL_E_TIME_MAX = "e_time_max";
	public static final String COL_LONGITUDE = "longititude";
	public static final String COL_LATITUDE = "latitude";
	public static final String COL_CREATED_TIME = "created_time";
	public static final String COL_UPDATED_TIME = "updated_time";

	/* local variables. */
	private final int DEFAULT_QUERY_SIZE = 100;
	private Thread m_thread = new Thread();
	private OnSyncTableListener m_onSyncTableListener = null;
	private int m_retryDelete = 0;
	/**
	 * A one-shot callback: the two-argument delete sets it, and the one-argument delete fires
	 * onFinish and then clears it.
	 */
	private OnDeleteERecipeCallback m_onDeleteERecipeCallback = null;
	
	/**
	 * Interface , on sync table listener.
	 */
	public interface OnSyncTableListener {
		void onStart();
		/**
		 * count is the number of rows loaded so far; it is reported at 20, 30, 40 and so on, never
		 * at 10.
		 */
		void onSyncing(int count);
		void onSyncFinish();
	}

	public interface OnDeleteERecipeCallback {
		void onFinish();
		void onError();
	}

	public ERecipeDBA(Context context) {
		// The database handle must be assigned before the table is created and synced, because
		// both use it.
		sm_db = JimmySQLHelper.getDB(context);
		sm_db.execSQL(createTable());
		// The sync runs on its own thread, so the map may still be empty or partly filled when the
		// constructor returns.
		syncTable();
	}
	
	/**
	 * Open ERecipeDBA.
	 */
	public static ERecipeDBA open(Context context) {
        return new ERecipeDBA(context);
    }
	
	/**
	 * Create table.
	 */
	public static String createTable() {
		return SQLTableCreator.of(TABLE_NAME)
				.addIntCol(COL_ID)
				.addTextCol(COL_UUID)
				.addIntCol(COL_BEAN_DEGREE)
				.addIntCol(COL_RATIO)
				.addRealCol(COL_TEMPERATURE)
				.addIntCol(COL_PRESSURE)
				.addTextCol(COL_NAME)
				.addIntCol(COL_DOSE_MIN)
				.addIntCol(COL_DOSE_MAX)
				.addIntCol(COL_BASKET)
				.addRealCol(COL_OUTPUT_MIN)
				.addRealCol(COL_OUTPUT_MAX)
				.addIntCol(COL_PRE_INFUSION)
				.addIntCol(COL_E_TIME_MIN)
				.addIntCol(COL_E_TIME_MAX)
				.addRealCol(COL_LONGITUDE)
				.addRealCol(COL_LATITUDE)
				.addTextCol(COL_CREATED_TIME)
				.addTextCol(COL_UPDATED_TIME)
				.getSQL();
	}
	
	/**
	 * Clear table.
	 */
	public static void clearTable() {
		JimmySQLHelper.clearTable(TABLE_NAME);
		// Resetting the timestamp to 0 forces the next syncTable to reload the map.
		sm_ERecipeTable.clear();
		sm_lastUpdatedTimeStamp = 0;
	}
	
	/**
	 * Remove duplicated from dba.
	 */
	public static Lst<ERecipeData> removeDuplicatedFromDB(Lst<ERecipeData> ms) {
		return ms.removeIf(m -> {
			// Only the map is checked, so a recipe whose row the background sync has not loaded
			// yet stays in the list.
			return sm_ERecipeTable.containsKey(m.getId());
		});
	}
	
	/**
	 * Distinct insert.
	 */
	public boolean distinctInsert(ERecipeData m) {
		// The table is asked too, for rows that the background sync has not loaded yet.
		if (sm_ERecipeTable.containsKey(m.getId())
				|| DatabaseUtils.queryNumEntries(sm_db, TABLE_NAME, COL_ID + " = ?", new String[]{String.valueOf(m.getId())}) > 0) {
			return false;
		}
		insert(m);
		return true;
	}

	public boolean distinctInsertArray(ArrayList<ERecipeData> ms) {
		for (ERecipeData m : ms) {
			if (sm_ERecipeTable.containsKey(m.getId())) {
				// Only name (ignoring case), pressure, temperature and pre-infusion are compared;
				// a change in any other field leaves the stored row as it is.
				ERecipeData dbData = getERecipeById(m.getId());
				if (dbData.getName().equalsIgnoreCase(m.getName()) &&
						dbData.getPressure() == m.getPressure() &&
						dbData.getTemperature() == m.getTemperature() &&
						dbData.isPreInfusion() == m.isPreInfusion()) {
					continue;
				} else {
					// A changed recipe replaces its row and the cached copy.
					update(m);
				}
			}
			else {
				// Ids missing from the map are inserted without checking the table.
				insert(m);
			}
		}
		// The result is true whatever each element led to.
		return true;
	}

	/**
	 *  Insert.
	 */
	public void insert(ERecipeData m) {
		// The row is written before the cache, and the cache entry is replaced even if a row with
		// this id already exists.
		sm_db.insert(TABLE_NAME, null, toCv(m));
		sm_ERecipeTable.put(m.getId(), m);
	}
	
	/**
	 * Update.
	 */
	public void update(ERecipeData m) {
		// Any callback left pending by the two-argument delete fires inside this call.
		delete(m);
		insert(m);
	}
	
	/**
	 * Delete.
	 */
	public void delete(ERecipeData m, OnDeleteERecipeCallback onDeleteERecipeCallback) {
		m_onDeleteERecipeCallback = onDeleteERecipeCallback;
		delete(m);
	}

	/**
	 * Delete.
	 */
	public void delete(ERecipeData m) {
		String whereClause = COL_ID + " = " + m.getId();
		// state is the number of rows removed; 0 means no row matched this id.
		int state = sm_db.delete(TABLE_NAME, whereClause, null);

		if(state == 0) {
			// Each failed attempt sleeps 100 ms on the calling thread and recurses. Trace with a
			// row that never matches: calls 1 to 3 raise the counter to 3, and call 4 stops
			// retrying, so there are 4 attempts and 300 ms of sleep in all. The deepest call fires
			// the callback and clears it, so it runs once.
			if (m_retryDelete < 3) {
				m_retryDelete ++;
				LogUtil.e(ERecipeDBA.class, "[Recipe Status] , ERecipe dba delete fail , retry to delete times = " + m_retryDelete);
				ThreadUtil.sleep(100);
				delete(m);
			}
		}
		m_retryDelete = 0;

		// The map entry is removed even when no row was deleted.
		sm_ERecipeTable.remove(m.getId());
		if (m_onDeleteERecipeCallback != null) {
			m_onDeleteERecipeCallback.onFinish();
			m_onDeleteERecipeCallback = null;
		}
	}
	
	/**
	 * Sync up table contents.
	 */
	public void syncTable() {
		if (sm_lastUpdatedTimeStamp == 0) {
			syncERecipeTable();
			sm_lastUpdatedTimeStamp = System.currentTimeMillis();
		} else {
			// Example: after a sync at time t, a call at t plus 5 minutes does nothing, and a call
			// at t plus 11 minutes reloads.
			if ((System.currentTimeMillis() - sm_lastUpdatedTimeStamp) > Min.MIN_10.toMillis()) {
				syncERecipeTable();
				// The stamp is taken when the thread starts, not when loading ends.
				sm_lastUpdatedTimeStamp = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * Set on syncing listener to get sync progress from query.
	 */
	public void setOnSyncingListener(OnSyncTableListener onSyncTableListener) {
        // The sync thread clears this listener after onSyncFinish, so it serves a single sync.
        m_onSyncTableListener = onSyncTableListener;
	}
	
	/**
	 * Get dirty data, those with id -1.
	 */
	public Lst<ERecipeData> getDirtyRecipes() {
		final Lst<ERecipeData> recipes = Lst.of();
		sm_ERecipeTable.entrySet().forEach(entry -> {
			final ERecipeData m = entry.getValue();
			if (m == null) {
				return;
			}
			// An id of -1 marks a recipe as dirty.
			recipes.addIf(m.getId() == -1, m);
		});
		return recipes;
	}
	
	/**
	 * Get clean data, those with an id other than -1.
	 */
	public Lst<ERecipeData> getCleanRecipes() {
		Lst<ERecipeData> recipes = Lst.of();
		for (Long id : sm_ERecipeTable.keySet()) {
			final ERecipeData m = sm_ERecipeTable.get(id);
			if (m == null) {
				continue;
			}
			if (m.getId() == -1) {
				continue;
			}
			recipes.add(m);
		}
		return recipes;
	}
	
	/**
	 * get all arraylist of clean recipe data
	 * TWO-LAYER-BUBBLE-SORTING : sort by update date, newest first
	 */
	public ArrayList<ERecipeData> sortByUpdateDate() {
		ArrayList<ERecipeData> recipe_arraylist = getCleanRecipes().toList();
		ERecipeData tmp_temperuture;
		// This is a bubble sort in descending order of updated time. Each outer pass moves the
		// oldest of the first i+2 items to index i+1. With 0 or 1 items, i starts below 0 and
		// nothing runs.
		for (int i = recipe_arraylist.size() - 2; i >= 0; i--) {
			for (int j = 0; j <= i; j++) {
				YMDHMS ymdhms = YMDHMS.parseByISO8601(recipe_arraylist.get(j).getUpdatedAt());
				YMDHMS next_ymdhms = YMDHMS.parseByISO8601(recipe_arraylist.get(j + 1).getUpdatedAt());
				// Date.compareTo returns -1 when the first date is earlier, so an older item is
				// swapped behind a newer one. Both timestamps are parsed again on every
				// comparison.
				if (ymdhms.toDate().compareTo(next_ymdhms.toDate()) == -1) {
					tmp_temperuture = recipe_arraylist.get(j);
					recipe_arraylist.set(j, recipe_arraylist.get(j + 1));
					recipe_arraylist.set(j + 1, tmp_temperuture);
				}
			}
		}
        return recipe_arraylist;
	}

	/**
	 * get recipe data {@link ERecipeData} by ID
	 */
	public ERecipeData getERecipeById(long id) {
		// Returns null for ids that are absent or not yet loaded by the sync.
		return sm_ERecipeTable.get(id);
	}

	public int recipeSize() {
        return sm_ERecipeTable.size();
	}
	
	/**
	 * Log recipe total.
	 */
	public void println_d(String prefix) {
		int total = recipeSize();
		LogUtil.d(ERecipeDBA.class, prefix + " Total = " + total);
		LogUtil.d(ERecipeDBA.class, prefix + "------------------------------------------------------------------------------------\n");
	}
	
	private void syncERecipeTable() {
        m_thread = new Thread(() -> {
			if (m_onSyncTableListener != null) {
				m_onSyncTableListener.onStart();
			}

			// The map is emptied before reading, so readers on other threads see a partial map
			// until the loop ends.
			sm_ERecipeTable.clear();
			Cursor cursor = null;
			try {
				cursor = sm_db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
				cursor.moveToFirst();
				int count = 0;
				// The loop is bounded by getCount, so an empty table skips it entirely.
				while (count < cursor.getCount()) {
					ERecipeData m = new ERecipeData();
					long id = cursor.getLong(cursor.getColumnIndex(COL_ID));
					m.setId(id);
					m.setUuid(cursor.getString(cursor.getColumnIndex(COL_UUID)));
					m.setBeanDegree(cursor.getDouble(cursor.getColumnIndex(COL_BEAN_DEGREE)));
					m.setRatio(cursor.getDouble(cursor.getColumnIndex(COL_RATIO)));
					m.setTemperature(cursor.getDouble(cursor.getColumnIndex(COL_TEMPERATURE)));
					m.setPressure(cursor.getInt(cursor.getColumnIndex(COL_PRESSURE)));
					m.setName(cursor.getString(cursor.getColumnIndex(COL_NAME)));
					m.setDoseMin(cursor.getInt(cursor.getColumnIndex(COL_DOSE_MIN)));
					m.setDoseMax(cursor.getInt(cursor.getColumnIndex(COL_DOSE_MAX)));
					m.setBasket(cursor.getInt(cursor.getColumnIndex(COL_BASKET)));
					m.setOutputMin(cursor.getDouble(cursor.getColumnIndex(COL_OUTPUT_MIN)));
					m.setOutputMax(cursor.getDouble(cursor.getColumnIndex(COL_OUTPUT_MAX)));
					// Only a stored value of 1 counts as true.
					boolean preInfusion = (cursor.getInt(cursor.getColumnIndex(COL_PRE_INFUSION)) == 1);
					m.setPreInfusion(preInfusion);
					m.setETimeMin(cursor.getInt(cursor.getColumnIndex(COL_E_TIME_MIN)));
					m.setETimeMax(cursor.getInt(cursor.getColumnIndex(COL_E_TIME_MAX)));
					m.setLongitude(cursor.getDouble(cursor.getColumnIndex(COL_LONGITUDE)));
					m.setLatitude(cursor.getDouble(cursor.getColumnIndex(COL_LATITUDE)));
					m.setCreatedAt(cursor.getString(cursor.getColumnIndex(COL_CREATED_TIME)));
					m.setUpdatedAt(cursor.getString(cursor.getColumnIndex(COL_UPDATED_TIME)));

					sm_ERecipeTable.put(id, m);

					cursor.moveToNext();
					count ++;
					if (count > 10) {
						if (count % 10 == 0) {
							if (m_onSyncTableListener != null) {
								m_onSyncTableListener.onSyncing(count);
							}
						}
					}
				}
				
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				
				if (m_onSyncTableListener != null) {
					m_onSyncTableListener.onSyncFinish();
					m_onSyncTableListener = null;
				}
			}
        });
        m_thread.start();
	}
	
	private ContentValues toCv(ERecipeData m) {
		// Column for column, this is the reverse of the reading in syncERecipeTable.
		ContentValues cv = new ContentValues();
		cv.put(COL_ID, m.getId());
		cv.put(COL_UUID, m.getUuid());
		cv.put(COL_BEAN_DEGREE, m.getBeanDegree());
		cv.put(COL_RATIO, m.getRatio());
		cv.put(COL_TEMPERATURE, m.getTemperature());
		cv.put(COL_PRESSURE, m.getPressure());
		cv.put(COL_NAME, m.getName());
		cv.put(COL_DOSE_MIN, m.getDoseMin());
		cv.put(COL_DOSE_MAX, m.getDoseMax());
		cv.put(COL_BASKET, m.getBasket());
		cv.put(COL_OUTPUT_MIN, m.getOutputMin());
		cv.put(COL_OUTPUT_MAX, m.getOutputMax());
		cv.put(COL_PRE_INFUSION, m.getPreInfusion());
		cv.put(COL_E_TIME_MIN, m.getETimeMin());
		cv.put(COL_E_TIME_MAX, m.getETimeMax());
		cv.put(COL_LONGITUDE, m.getLongitude());
		cv.put(COL_LATITUDE, m.getLatitude());
		cv.put(COL_CREATED_TIME, m.getCreatedAt());
		cv.put(COL_UPDATED_TIME, m.getUpdatedAt());
		return cv;
	}
}
