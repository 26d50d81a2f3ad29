package com.landario.jimmy.model.record;

import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.comp.comp.RecipeData;
import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.comp.comp.TrainingData;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.YMDHMS;
import com.library.android_common.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One brew record of the scale (j_record): espresso shots (E mode), flow-rate trainings (T modes)
 * and pour-over brews (P modes).
 */
public class ModelJRecord {

    /**
     * Record mode as the server and the j_record table store it. 1, 2 and 9 are the ids of
     * ModelJRecipe.JScaleMode (a P record takes its recipe's mode id, PModeManager.createJRecord);
     * 5, 6 and 7 are the recipe training levels the ranking request sends
     * (TModeRankingFragment.RankMode); single and random training take the ids left between them.
     */
    public enum JScaleMode {
        /**
         * These ids are stored by the server and the j_record table, so changing one misreads old
         * records; no constant here has id 8.
         */
        E_MODE(1),
        P_MODE_DESIGN(2),
        TS_MODE(3),
        TR_MODE(4),
        T_RECIPE_EASY(5),
        T_RECIPE_MEDIUM(6),
        T_RECIPE_HARD(7),
        P_MODE_FREE_HAND(9);

        private int m_id = 0;

        JScaleMode(int id) {
            m_id = id;
        }

        public int id() {return m_id;}
        public String strId() {return m_id + "";}
    }

    /**
     * Espresso state of the scale when the record was taken: the E1/E2/E3 program, or the default
     * for every other scale mode.
     */
    public enum EState {
        /**
         * Ids are stored with the record; changing one misreads old records.
         */
        DEFAULT_STATE(0),
        STATE_1(1),
        STATE_2(2),
        STATE_3(3);

        private int m_id = 0;

        EState(int id) {
            m_id = id;
        }

        public int id() {return m_id;}
    }

    /**
     * Score thresholds of the 2nd to 5th star; any positive score earns the first.
     */
    private static final int[] STAR_SCORES = {801, 3001, 4501, 7501};

    /**
     * 0 until a record is saved: a local copy then takes the current timestamp, which isDirtyModel
     * spots, and a server copy the server's id.
     */
    private long id = 0;
    private String uuid = "";
    private long jscale_id = 0;
    private long jrecipe_id = 0;
    private boolean standard = false;
    private double water = 0;
    private double time1 = 0;
    private double time2 = 0;
    private int score = 0;
    /**
     * Matches the getMode fallback, so a new record and one with an unknown mode both read as
     * E_MODE.
     */
    private JScaleMode mode = JScaleMode.E_MODE;
    private EState state = EState.DEFAULT_STATE;
    private double bean_gram = 0;
    private RecordData recordData = new RecordData();
    private TrainingData trainingData = new TrainingData();
    private RecipeData recipeData = new RecipeData();
    /**
     * Null means no record time was given; read it through getRecord_time, which falls back to
     * created_time.
     */
    private YMDHMS record_time = null;
    private YMDHMS created_time = YMDHMS.nowYMDHMS();
    private YMDHMS updated_time = YMDHMS.nowYMDHMS();

    /**
     * A null input yields a default record instead of null. Keys are those of CREATE_J_RECORD and
     * LIST_JRECORDS_OF_USER results.
     */
    public static ModelJRecord decodeJSON(JSONObject jsObj) {
        ModelJRecord record = new ModelJRecord();

        if (jsObj == null) {
            LogUtil.e(ModelJRecord.class, " decodeJSON(), jsObj is null reference !!");
            return record;
        }

        record.setId(Opt.ofJson(jsObj, "id").parseToLong().get());
        record.setUuid(Opt.ofJson(jsObj, "uuid").get());
        record.setJscale_id(Opt.ofJson(jsObj, "jscale_id").parseToLong().get());
        record.setJrecipe_id(Opt.ofJson(jsObj, "jrecipe_id").parseToLong().get());
        // optBoolean takes a JSON boolean or the text "true"/"false" that getStrStd sends; a
        // missing key reads as false.
        record.setStandard(jsObj.optBoolean("is_standard"));
        // An unknown mode id is logged and read as E_MODE.
        record.setMode(getMode(Opt.ofJson(jsObj, "mode").parseToInt().get()));
        record.setState(getState(Opt.ofJson(jsObj, "state").parseToInt().get()));
        record.setWater(Opt.ofJson(jsObj, "water").parseToDouble().get());
        record.setTime1(Opt.ofJson(jsObj, "time1").parseToDouble().get());
        record.setTime2(Opt.ofJson(jsObj, "time2").parseToDouble().get());
        record.setScore(Opt.ofJson(jsObj, "score").parseToInt().get());
        record.setRecordData(RecordData.parse(Opt.ofJson(jsObj, "record_data").get()));
        // The training data arrives as JSON text inside a string field and is parsed separately;
        // missing or empty text gives no segments.
        record.setTrainingData(TrainingData.parse(Opt.ofJson(jsObj, "training_data").get()));
        record.setRecord_time(YMDHMS.parseByISO8601(Opt.ofJson(jsObj, "record_time").get()));
        record.setCreated_time(YMDHMS.parseByISO8601(Opt.ofJson(jsObj, "created_at").get()));
        record.setUpdated_time(YMDHMS.parseByISO8601(Opt.ofJson(jsObj, "updated_at").get()));

        return record;
    }

    /**
     * Entries that are not JSON objects are logged and skipped, so the result can be shorter than
     * the array.
     */
    public static Lst<ModelJRecord> decodeJSONs(JSONArray jsArr) {
        Lst<ModelJRecord> records = Lst.of();
        if (jsArr == null) {
            return records;
        }

        for (int i = 0; i < jsArr.length(); i++) {
            try {
                // getJSONObject throws for a non-object entry, which only skips that index.
                records.add(decodeJSON(jsArr.getJSONObject(i)));
            } catch (JSONException e) {
                LogUtil.e(ModelJRecord.class, " decodeJSONs(), index " + i + " is not a record: " + e.getMessage());
            }
        }
        return records;
    }

    /**
     * Decodes the reply of SET_AS_J_RECORD_DAILY: its "result" is the record that now is the
     * standard of its day.
     */
    public static ModelJRecord decodeJSONStd(JSONObject response) {
        // A null reply or one without "result" still yields a default record, marked standard
        // below.
        JSONObject result = response == null ? null : response.optJSONObject("result");
        ModelJRecord record = decodeJSON(result);
        // Set after decoding so the flag holds even when the reply's is_standard is missing or
        // false.
        record.setStandard(true);
        return record;
    }

    /**
     * Newest created record first; returns a new list.
     */
    public static Lst<ModelJRecord> sortByDate(Lst<ModelJRecord> records) {
        ArrayList<ModelJRecord> sorted = new ArrayList<>(records.toList());
        // b is compared to a for descending order; Collections.sort is stable, so records with
        // equal times keep their input order.
        Collections.sort(sorted, (a, b) -> b.getCreated_time().toDate().compareTo(a.getCreated_time().toDate()));
        return Lst.of(sorted);
    }

    /**
     * Unknown ids are logged and read as E_MODE.
     */
    public static JScaleMode getMode(int id) {
        for (JScaleMode mode : JScaleMode.values()) {
            if (mode.id() == id) return mode;
        }
        LogUtil.e(ModelJRecord.class, "getMode(), unknown mode id = " + id);
        return JScaleMode.E_MODE;
    }

    public static EState getState(int id) {
        for (EState state : EState.values()) {
            if (state.id() == id) return state;
        }
        // Unknown state ids fall back to the default without logging, unlike getMode.
        return EState.DEFAULT_STATE;
    }

    /**
     * Easy training recipe: 15 g of beans, 225 g of water, bloom then one main pour.
     */
    public static ModelJRecord EASY_RECIPE() {
        ModelJRecord recipe = new ModelJRecord();
        recipe.setMode(JScaleMode.T_RECIPE_EASY);
        // Must be set before the pours: addRecipePour multiplies the ratio by bean_gram. Here 45 g
        // in 15 s, a 30 s pause, then 180 g in 30 s.
        recipe.bean_gram = 15;
        recipe.addRecipePour(3, 3);
        recipe.addRecipePause(30);
        recipe.addRecipePour(12, 6);
        return recipe;
    }

    /**
     * Medium training recipe: 15 g of beans, 240 g of water in three pours at rising rates.
     */
    public static ModelJRecord MEDIUM_RECIPE() {
        ModelJRecord recipe = new ModelJRecord();
        recipe.setMode(JScaleMode.T_RECIPE_MEDIUM);
        // Pours: 45 g in 15 s, 105 g in 21 s, 90 g in 15 s.
        recipe.bean_gram = 15;
        recipe.addRecipePour(3, 3);
        recipe.addRecipePause(30);
        recipe.addRecipePour(7, 5);
        recipe.addRecipePause(10);
        recipe.addRecipePour(6, 6);
        return recipe;
    }

    /**
     * Hard training recipe: 20 g of beans, 320 g of water in four pours whose rate changes every
     * time.
     */
    public static ModelJRecord HARD_RECIPE() {
        ModelJRecord recipe = new ModelJRecord();
        recipe.setMode(JScaleMode.T_RECIPE_HARD);
        // Pours: 40 g in 20 s, 120 g in 30 s, 80 g in 10 s, 80 g in 16 s.
        recipe.bean_gram = 20;
        recipe.addRecipePour(2, 2);
        recipe.addRecipePause(30);
        recipe.addRecipePour(6, 4);
        recipe.addRecipePause(10);
        recipe.addRecipePour(4, 8);
        recipe.addRecipePause(10);
        recipe.addRecipePour(4, 5);
        return recipe;
    }

    /**
     * A pour of ratio x bean grams at flowRate g/s lasts the seconds that takes, e.g. ratio 3 on
     * 15 g at 3 g/s lasts 15 s; the water of the recipe grows by the poured grams.
     */
    private void addRecipePour(double ratio, double flowRate) {
        double grams = ratio * bean_gram;
        // The duration divides by flowRate, so a pour needs a positive rate; pauses go through
        // addRecipePause instead.
        recipeData.add(ratio, flowRate, grams / flowRate);
        // Only pours add to the water; a recipe starts at 0 g.
        water += grams;
    }

    private void addRecipePause(int sec) {
        // A pause is stored as ratio 0 and rate 0 with just its length in seconds.
        recipeData.add(0, 0, sec);
    }

    /**
     * True while the id still has the length of a timestamp, i.e. the record was saved locally and
     * has not received a server id yet.
     */
    public boolean isDirtyModel() {
        // Only digit counts are compared, so an unsaved record with id 0 (one digit) is not dirty.
        return String.valueOf(id).length() == String.valueOf(YMDHMS.timeStamp()).length();
    }

    public boolean isSingleMode() {
        return mode == JScaleMode.TS_MODE;
    }

    public boolean isRandomMode() {
        return mode == JScaleMode.TR_MODE;
    }

    public boolean isRecipeMode() {
        return mode == JScaleMode.T_RECIPE_EASY
                || mode == JScaleMode.T_RECIPE_MEDIUM
                || mode == JScaleMode.T_RECIPE_HARD;
    }

    /**
     * 0 stars for no score, then one star plus one for each threshold reached (0..5).
     */
    public int getStars() {
        // Example: 800 gives 1 star, 3000 gives 2, 3001 gives 3, and 7501 or more gives 5.
        if (score <= 0) return 0;
        int stars = 1;
        for (int threshold : STAR_SCORES) {
            if (score >= threshold) stars++;
        }
        return stars;
    }

    public String getStrScore() {
        return String.valueOf(score);
    }

    /**
     * The is_standard value sent to the server: "true" or "false", as decodeJSON reads it back.
     */
    public String getStrStd() {
        return String.valueOf(standard);
    }

    /**
     * Both timers truncated and joined, e.g. 3.7 and 12.2 give "3+12".
     */
    public String getTtime() {
        return (int) getTime1() + "+" + (int) getTime2();
    }

    public void println(String filter) {
        LogUtil.d(ModelJRecord.class, filter + " id = " + id);
        LogUtil.d(ModelJRecord.class, filter + " uuid = " + uuid);
        LogUtil.d(ModelJRecord.class, filter + " Mode = " + mode.name());
        LogUtil.d(ModelJRecord.class, filter + " State = " + state.name());
        LogUtil.d(ModelJRecord.class, filter + " Standard = " + standard);
        LogUtil.d(ModelJRecord.class, filter + " Water = " + water);
        LogUtil.d(ModelJRecord.class, filter + " Time 1 = " + time1);
        LogUtil.d(ModelJRecord.class, filter + " Time 2 = " + time2);
        LogUtil.d(ModelJRecord.class, filter + " Score = " + score);
        // Uses the getter, so a record without a record time logs its created time.
        LogUtil.d(ModelJRecord.class, filter + " record_time = " + getRecord_time().formatISO8601());
        LogUtil.d(ModelJRecord.class, filter + " created_time = " + created_time.formatISO8601());
        LogUtil.d(ModelJRecord.class, filter + " updated_time = " + updated_time.formatISO8601());
        LogUtil.d(ModelJRecord.class, filter + " record_data = " + recordData.datas());
        LogUtil.d(ModelJRecord.class, filter + " training_data = " + trainingData.datas());
        LogUtil.d(ModelJRecord.class, filter + "------------------------------------------\n");
    }

    public void println_debug(String filter) {
        LogUtil.d(ModelJRecord.class, filter + " id = " + id + ", mode = " + mode.name() + ", score = " + score
                + ", water = " + water + ", created_time = " + created_time.date());
    }

    public void println_byIdDateStd(String filter) {
        LogUtil.d(ModelJRecord.class, filter + " id = " + id + ", date = " + created_time.ymd().toSlashString()
                + ", standard = " + standard);
    }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getJscale_id() {
        return jscale_id;
    }

    public void setJscale_id(long jscale_id) {
        this.jscale_id = jscale_id;
    }

    public long getJrecipe_id() {
        return jrecipe_id;
    }

    public void setJrecipe_id(long jrecipe_id) {
        this.jrecipe_id = jrecipe_id;
    }

    public boolean isStandard() {
        return standard;
    }

    public void setStandard(boolean standard) {
        this.standard = standard;
    }

    public double getWater() {
        return water;
    }

    public void setWater(double water) {
        this.water = water;
    }

    public double getTime1() {
        // Negative values read as 0, like ModelJRecipe.
        if (time1 < 0) return 0;
        else return time1;
    }

    public void setTime1(double time1) {
        this.time1 = time1;
    }

    public double getTime2() {
        if (time2 < 0) return 0;
        else return time2;
    }

    public void setTime2(double time2) {
        this.time2 = time2;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public JScaleMode getMode() {
        return mode;
    }

    public void setMode(JScaleMode mode) {
        this.mode = mode;
    }

    public EState getState() {
        return state;
    }

    public void setState(EState state) {
        this.state = state;
    }

    /**
     * The espresso programs E1..E3 give STATE_1..STATE_3; the training modes T1..T3 the default.
     */
    public void setState(JimmyInfo.Mode scaleMode) {
        // scaleMode must not be null: a switch on a null enum throws NullPointerException.
        switch (scaleMode) {
            case E1:
                this.state = EState.STATE_1;
                break;
            case E2:
                this.state = EState.STATE_2;
                break;
            case E3:
                this.state = EState.STATE_3;
                break;
            default:
                this.state = EState.DEFAULT_STATE;
                break;
        }
    }

    public double getBean_gram() {
        return bean_gram;
    }

    public RecipeData getRecipeData() {
        return recipeData;
    }

    public RecordData getRecordData() {
        return recordData;
    }

    public void setRecordData(RecordData recordData) {
        this.recordData = recordData;
    }

    public TrainingData getTrainingData() {
        return trainingData;
    }

    public void setTrainingData(TrainingData trainingData) {
        this.trainingData = trainingData;
    }

    /**
     * The time the brew was taken; a record that was never given one (made on this phone) was
     * taken when it was created.
     */
    public YMDHMS getRecord_time() {
        return record_time == null ? created_time : record_time;
    }

    public void setRecord_time(YMDHMS record_time) {
        this.record_time = record_time;
    }

    public YMDHMS getCreated_time() {
        return created_time;
    }

    public void setCreated_time(YMDHMS created_time) {
        this.created_time = created_time;
    }

    public YMDHMS getUpdated_time() {
        return updated_time;
    }

    public void setUpdated_time(YMDHMS updated_time) {
        this.updated_time = updated_time;
    }
}
