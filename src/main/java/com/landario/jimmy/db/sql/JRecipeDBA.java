/*
 * Stores brewing recipes (ModelJRecipe) in one SQLite table and reads them back as lists or
 * id-keyed hashtables. Each write goes through toCv, and each read goes through
 * resolveModelJRecipeFromCursor, so those two methods and createTable must list the same columns.
 * The database handle is static and is set by the constructor, so every instance writes to the
 * same table. Each instance also keeps its own id-keyed cache, which getCacheHashtable refreshes
 * on a time interval and which insertUpdateRecipe, update and delete keep in step after their
 * writes.
 */
package com.landario.jimmy.db.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landario.jimmy.model.FlowRecord;
import com.landario.jimmy.model.WeightRecord;
import com.landario.jimmy.model.record.ModelJRecipe;
import com.landario.jimmy.tool.JimmyTools;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.database.SQLTableCreator;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * Instances are made through open or the constructor; read and write methods use sm_db, which
 * stays unset until one instance has been constructed.
 */
public class JRecipeDBA {

    // Names ########################################################################

    public static final String TABLE_NAME = "j_recipe_table";

    /**
     * Column names are shared by createTable, toCv and resolveModelJRecipeFromCursor, so a rename
     * here changes all three together.
     */
    public static final String COL_ID = "id";
    public static final String COL_UUID = "uuid";
    public static final String COL_MODE = "mode";
    public static final String COL_WATER = "water";
    public static final String COL_TIME_1 = "time_1";
    public static final String COL_TIME_2 = "time_2";
    public static final String COL_BEAN_GRAM = "bean_gram";
    public static final String COL_BEAN_DEGREE = "bean_degree";
    public static final String COL_RATIO = "ratio";
    public static final String COL_TEMPERATURE = "temperature";
    public static final String COL_PRESSURE = "pressure";
    public static final String COL_FLOW_DATA = "flow_data";
    public static final String COL_RECORD_DATA = "record_data";
    public static final String COL_RECIPE_DATA = "recipe_data";
    public static final String COL_GRINDER = "grinder";
    public static final String COL_NAME = "name";
    public static final String COL_NOTE = "note";
    public static final String COL_CREATED_AT = "created_at";
    public static final String COL_UPDATED_AT = "updated_at";

    // Db ###########################################################################

    private static SQLiteDatabase sm_db;

    // Cache table ##################################################################

    private Hashtable<Long, ModelJRecipe> cacheHashtable = new Hashtable<>();
    /**
     * Time in System.currentTimeMillis() milliseconds of the last full reload of cacheHashtable; 0
     * until the first reload.
     */
    private long lastUpdateCacheHashtable = 0;

    // Constructor ##################################################################



    public JRecipeDBA(Context ctx) {
        super();

        // The handle is static, so building a second instance replaces it for every instance, and
        // the table SQL runs again each time.
        sm_db = JimmySQLHelper.getDB(ctx);
        sm_db.execSQL(createTable());
    }

    public static JRecipeDBA open(Context ctx) {
        return new JRecipeDBA(ctx);
    }

    // Table ########################################################################

    public static String createTable() {
        return SQLTableCreator.of(TABLE_NAME)
                .addIntCol(COL_ID)
                .addTextCol(COL_UUID)
                .addIntCol(COL_MODE)
                .addRealCol(COL_WATER)
                .addRealCol(COL_TIME_1)
                .addRealCol(COL_TIME_2)
                .addRealCol(COL_BEAN_GRAM)
                .addRealCol(COL_BEAN_DEGREE)
                .addRealCol(COL_RATIO)
                .addRealCol(COL_TEMPERATURE)
                .addRealCol(COL_PRESSURE)
                .addTextCol(COL_FLOW_DATA)
                .addTextCol(COL_RECORD_DATA)
                .addTextCol(COL_RECIPE_DATA)
                .addTextCol(COL_GRINDER)
                .addTextCol(COL_NAME)
                .addTextCol(COL_NOTE)
                .addTextCol(COL_CREATED_AT)
                .addTextCol(COL_UPDATED_AT)
                .getSQL();
    }

    // SQL commands to member #######################################################

    // insert

    public void insert(ModelJRecipe m) {
        OrangeLogger.debugDatabase("Inserting recipe: " + m.name);
        sm_db.insert(TABLE_NAME, null, toCv(m));
    }

    /**
     * Checks the id only against rows that are not dirty (getCleanRecords), so a row that is dirty
     * with the same id does not stop the insert. The check reads the whole table on each call.
     */
    public boolean distinctInsert(ModelJRecipe m) {
        Lst<ModelJRecipe> lstRecipes = getCleanRecords();

        for(ModelJRecipe jRecipe: lstRecipes.toList()) {
            if(m.getId() == jRecipe.getId()) {
                return false;
            }
        }

        insert(m);
        return true;
    }

    public boolean insertUpdateRecipe(ModelJRecipe m) {
        // A 100000 ms interval means the cache is reread from the database only when it is empty
        // or was last loaded more than 100 seconds ago.
        Hashtable<Long, ModelJRecipe> tb = getCacheHashtable(100000);
        ModelJRecipe mDb = tb.get(m.getId());

        if(mDb == null) {
            //输入数据在数据库中不存在，执行插入操作
            insert(m);
            // Stores m itself in the cache, so later changes to m also show in cache reads.
            tb.put(m.getId(), m);   // update cacheHashtable
            return true;
        }
        else {
            // An existing row is replaced only when mDb.before(m) is true; otherwise nothing is
            // written and the method returns false.
            if (mDb.before(m)) {
                // 数据库中现有数据比较旧，更新此数据
                update(m);
                tb.put(m.getId(), m);   // update cacheHashtable
                return true;
            }
        }

        return false;
    }

    // update

    public void update(ModelJRecipe m) {
        // The row is matched on COL_ID with the id built into the SQL text, so every row sharing
        // that id is overwritten.
        sm_db.update(TABLE_NAME, toCv(m), COL_ID+" = " + m.getId(), null);

        // update cacheHashtable
        cacheHashtable.put(m.getId(), m);
    }

    // delete

    public void delete(ModelJRecipe m) {
        // Removes every row with this id, then drops the id from the cache so getCacheHashtable
        // does not return the deleted recipe before its next reload.
        sm_db.delete(TABLE_NAME, COL_ID+" = " + m.getId(), null);
        // update cacheHashtable
        cacheHashtable.remove(m.getId());
    }

    // clear table

    public static void clearTable() {
        JimmySQLHelper.clearTable(TABLE_NAME);
    }

    // select from table

    public Lst<ModelJRecipe> getTable() {
        OrangeLogger.debugDatabase("SELECT recipe table from DB");

        Lst<ModelJRecipe> list = Lst.of();
        Cursor cursor = sm_db.rawQuery("SELECT * FROM "+TABLE_NAME, null);

        // The loop runs getCount() times from the first row; on an empty table the count is 0 and
        // an empty Lst is returned.
        cursor.moveToFirst();

        // 取得各資料
        for (int i=0; i<cursor.getCount(); i++) {
            list.add(resolveModelJRecipeFromCursor(cursor));
            cursor.moveToNext();
        }

        // 因為所有資料都從cursor中取出來放到list 所以可以關閉cursor了
        cursor.close();

        return list;
    }

    /**
     * Reloads the cache when it is empty or older than upDateFreq ms. Example: loaded at t=0 with
     * upDateFreq 100000, a call at t=90000 returns the cached table, while a call at t=100001
     * reloads it. An empty table leaves the cache empty, so each call then reads the database
     * again.
     */
    public Hashtable<Long, ModelJRecipe> getCacheHashtable(long upDateFreq) {
        long currTime = System.currentTimeMillis();
        // cacheHashtable 為空的，直接取出資料放入此 hashtable
        if (cacheHashtable.size() == 0) {
            cacheHashtable = getHashtable();
            lastUpdateCacheHashtable = currTime;
        }
        else {
            // 最近一次更新距離目前時間超過差 upDateFreq 毫秒，需要更新 cacheHashtable
            if (currTime - lastUpdateCacheHashtable > upDateFreq) {
                cacheHashtable = getHashtable();
                lastUpdateCacheHashtable = currTime;
            }
        }
        return cacheHashtable;
    }

    // select from table and return a Hashtable
    public Hashtable<Long, ModelJRecipe> getHashtable() {
        OrangeLogger.debugDatabase("SELECT recipe table from DB, return hashTable");

        Hashtable<Long, ModelJRecipe> hashTable = new Hashtable<>();
        Cursor cursor = sm_db.rawQuery("SELECT * FROM "+TABLE_NAME, null);

        cursor.moveToFirst();

        // 取得各資料
        for (int i=0; i<cursor.getCount(); i++) {
            ModelJRecipe mjRecipe = resolveModelJRecipeFromCursor(cursor);
            // When two rows share an id, the later row read replaces the earlier one in the
            // hashtable.
            hashTable.put(mjRecipe.getId(), mjRecipe);
            cursor.moveToNext();
        }

        // 因為所有資料都從cursor中取出來放到hashtable 所以可以關閉cursor了
        cursor.close();

        return hashTable;
    }

    /**
     * Reads each column by name, so the column order in the table does not matter. The flow,
     * weight-record and recipe columns hold encoded text, which is decoded back into objects with
     * the decoders that match the encoders used in toCv.
     */
    private ModelJRecipe resolveModelJRecipeFromCursor(Cursor cursor) {
        ModelJRecipe m = new ModelJRecipe();

        m.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
        m.setUuid(cursor.getString(cursor.getColumnIndex(COL_UUID)));
        m.setMode(ModelJRecipe.getMode(cursor.getInt(cursor.getColumnIndex(COL_MODE))));
        m.setWater(cursor.getDouble(cursor.getColumnIndex(COL_WATER)));
        m.setTime1(cursor.getDouble(cursor.getColumnIndex(COL_TIME_1)));
        m.setTime2(cursor.getDouble(cursor.getColumnIndex(COL_TIME_2)));
        m.bean_gram = cursor.getDouble(cursor.getColumnIndex(COL_BEAN_GRAM));
        m.bean_degree = cursor.getDouble(cursor.getColumnIndex(COL_BEAN_DEGREE));
        m.ratio = cursor.getDouble(cursor.getColumnIndex(COL_RATIO));
        m.temperature = cursor.getDouble(cursor.getColumnIndex(COL_TEMPERATURE));
        m.pressure = cursor.getDouble(cursor.getColumnIndex(COL_PRESSURE));
        m.bean_gram = cursor.getDouble(cursor.getColumnIndex(COL_BEAN_GRAM));
        m.bean_gram = cursor.getDouble(cursor.getColumnIndex(COL_BEAN_GRAM));
        m.flow_data = FlowRecord.decodeFlowRecordListJson(cursor.getString(cursor.getColumnIndex(COL_FLOW_DATA)));
        m.record_data = WeightRecord.decodeWeightRecordListJson(cursor.getString(cursor.getColumnIndex(COL_RECORD_DATA)));
        m.recipe_data = JimmyTools.decodeProgramRecipe(cursor.getString(cursor.getColumnIndex(COL_RECIPE_DATA)));
        m.grinder = cursor.getString(cursor.getColumnIndex(COL_GRINDER));
        m.name = cursor.getString(cursor.getColumnIndex(COL_NAME));
        m.note = cursor.getString(cursor.getColumnIndex(COL_NOTE));
        m.created_at = cursor.getString(cursor.getColumnIndex(COL_CREATED_AT));
        m.updated_at = cursor.getString(cursor.getColumnIndex(COL_UPDATED_AT));

        return m;
    }

    public Lst<ModelJRecipe> getTableByModeOrder(final ModelJRecipe.JScaleMode selectedMode, final boolean ascendOrder) {
        List<ModelJRecipe> list = new ArrayList<>();
        // The mode's numeric id is put straight into the WHERE clause, and the database does the
        // filtering, unlike getTableByMode, which filters in memory.
        String sql = "SELECT * FROM "+TABLE_NAME
                + " WHERE " + COL_MODE+"="+selectedMode.id();

        OrangeLogger.debugDatabase("SELECT recipe table from DB, return Lst<ModelJRecipe>, sql= " + sql);

        Cursor cursor = sm_db.rawQuery(sql, null);

        cursor.moveToFirst();

        // 取得所有資料
        for (int i=0; i<cursor.getCount(); i++) {
            list.add(resolveModelJRecipeFromCursor(cursor));
            cursor.moveToNext();
        }

        // 因為所有資料都從cursor中取出來放到list 所以可以關閉cursor了
        cursor.close();

        // 依 ModelJRecipe.compareTo 排序，ascendOrder 為 false 時反向
        Collections.sort(list, new Comparator<ModelJRecipe>() {
            @Override
            public int compare(ModelJRecipe o1, ModelJRecipe o2) {
                // Descending order is made by swapping the arguments to compareTo rather than by
                // reversing the sorted list.
                if (ascendOrder) {
                    return o1.compareTo(o2);
                }
                else {
                    return o2.compareTo(o1);
                }
            }
        });

        // Copies the sorted ArrayList into a Lst so it has the same return type as the other
        // select methods.
        Lst<ModelJRecipe> sortedRecipes = Lst.of();

        for (ModelJRecipe item:list)
            sortedRecipes.add(item);

        return sortedRecipes;
    }

    /**
     * Loads the whole table and keeps each recipe whose mode id matches one of the given modes.
     * Passing the same mode twice adds each matching recipe twice, and passing no modes returns an
     * empty Lst.
     */
    public Lst<ModelJRecipe> getTableByMode(ModelJRecipe.JScaleMode... selectedModes) {
        Lst<ModelJRecipe> lstRecipes = Lst.of();
        Lst<Integer> lstSelectedMode = Lst.of();

        for (ModelJRecipe.JScaleMode m:selectedModes) {
            lstSelectedMode.add(Integer.valueOf(m.id()));
        }

        Lst<ModelJRecipe> allRecipes = getTable();

        for(ModelJRecipe m: allRecipes.toList()) {
            for (Integer modeId:lstSelectedMode.toList()) {
                if (m.getMode().id() == modeId.intValue()) {
                    lstRecipes.add(m);
                }
            }
        }

        return lstRecipes;
    }

    /**
     * Filters the full table in memory on isDirtyModel(); getCleanRecords keeps the rest, so
     * together the two lists hold every row.
     */
    public Lst<ModelJRecipe> getDirtyRecords() {
        Lst<ModelJRecipe> dirtyRecipes = Lst.of();

        Lst<ModelJRecipe> lstRecipes = getTable();

        for(ModelJRecipe m: lstRecipes.toList()) {
            if(m.isDirtyModel()) {
                dirtyRecipes.add(m);
            }
        }

        return dirtyRecipes;
    }

    public Lst<ModelJRecipe> getCleanRecords() {
        Lst<ModelJRecipe> cleanRecipes = Lst.of();

        Lst<ModelJRecipe> lstRecipes = getTable();

        for(ModelJRecipe m: lstRecipes.toList()) {
            if(!m.isDirtyModel()) {
                cleanRecipes.add(m);
            }
        }

        return cleanRecipes;
    }

    /**
     * Counts rows by running a full SELECT and reading the cursor's count, then closes the cursor.
     */
    public int recordSize() {
        Cursor cursor = sm_db.rawQuery("SELECT * FROM "+TABLE_NAME, null);
        int size = cursor.getCount();
        cursor.close();
        return size;
    }

    public int getPTypeSize() {
        return getModeSize(ModelJRecipe.JScaleMode.P_MODE);
    }

    /**
     * Loads every row and counts those whose getMode() is the same object as mode.
     */
    public int getModeSize(ModelJRecipe.JScaleMode mode) {
        int size = 0;
        Lst<ModelJRecipe> lstRecipes = getTable();

        for(ModelJRecipe m: lstRecipes.toList()) {
            if(m.getMode() == mode) {
                size++;
            }
        }

        return size;
    }

    /**
     * Writes the total row count and the P_MODE row count to the debug log under the given label.
     */
    public void println_d(String label) {
        int size;

        size = recordSize();
        LogUtil.d(JRecipeDBA.class, label + " Total = " + size);

        size = getPTypeSize();
        LogUtil.d(JRecipeDBA.class, label + " P Mode Size = " + size);

        LogUtil.d(JRecipeDBA.class, label + "------------------------------------------------------------------------------------\n");
    }

//----------------------------------------------------------------------------------------------------------------------

    private ContentValues toCv(ModelJRecipe recipe) {
        ContentValues cv = new ContentValues();

        // The id is written explicitly, so the update and delete statements that match on COL_ID
        // find the row stored here.
        cv.put(COL_ID, recipe.getId());
        cv.put(COL_UUID, recipe.getUuid());
        // The mode is stored as its numeric id, and resolveModelJRecipeFromCursor turns that id
        // back into a mode through ModelJRecipe.getMode.
        cv.put(COL_MODE, recipe.getMode().id());
        cv.put(COL_WATER, recipe.getWater());
        cv.put(COL_TIME_1, recipe.getTime1());
        cv.put(COL_TIME_2, recipe.getTime2());
        cv.put(COL_BEAN_GRAM, recipe.bean_gram);
        cv.put(COL_BEAN_DEGREE, recipe.bean_degree);
        cv.put(COL_RATIO, recipe.ratio);
        cv.put(COL_TEMPERATURE, recipe.temperature);
        cv.put(COL_PRESSURE, recipe.pressure);
        // List and recipe fields are encoded to text here. Their decoders are used when reading,
        // so an encoding change must be made on both sides.
        cv.put(COL_FLOW_DATA, FlowRecord.encodeFlowRecordList(recipe.flow_data));
        cv.put(COL_RECORD_DATA, WeightRecord.encodeWeightRecordList(recipe.record_data));
        cv.put(COL_RECIPE_DATA, JimmyTools.encodeProgramRecipe(recipe.recipe_data));
        cv.put(COL_GRINDER, recipe.grinder);
        cv.put(COL_NAME, recipe.name);
        cv.put(COL_NOTE, recipe.note);
        cv.put(COL_CREATED_AT, recipe.created_at);
        cv.put(COL_UPDATED_AT, recipe.updated_at);

        return cv;
    }
}
