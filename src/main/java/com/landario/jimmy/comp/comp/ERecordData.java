/*
 * Models one recorded espresso extraction for Gson: ids linking it to a scale and a recipe, the
 * measured dose, extraction time and output, a pass flag, an error text and a series of
 * time/weight points. covertFromEntry turns chart entries into that point series, and two helpers
 * build JSON strings by hand, one for the point series and one for how far time and output fall
 * outside an ERecipeData's ranges. The boolean fields also have 1/0 getters.
 */
package com.landario.jimmy.comp.comp;

import com.github.mikephil.charting.data.Entry;
import com.google.gson.annotations.SerializedName;
import com.library.android_common.component.date.YMDHMS;
import com.library.android_common.util.DoubleUtil;

import java.util.ArrayList;
import java.util.List;

public class ERecordData {

    @SerializedName("id")
    private long id = -1;

    @SerializedName("uuid")
    private String uuid = "";

    @SerializedName("jscale_id")
    private long jScaleId = 0;

    @SerializedName("erecipe_id")
    private long eRecipeId = 0;

    @SerializedName("record_time")
    private String recordTime = YMDHMS.nowYMDHMS().formatISO8601();

    @SerializedName("score")
    private long score = 0;

    /**
     * Has no initializer, so it stays null until set by the setter or by JSON;
     * getRecordDataListToJson needs it set.
     */
    @SerializedName("record_data")
    private ArrayList<RecordData> recordDataList;

    @SerializedName("dose")
    private double dose = 0;

    @SerializedName("etime")
    private double eTime = 0;

    @SerializedName("output")
    private double output = 0;

    /**
     * pass and isTraining default to false.
     */
    @SerializedName("pass")
    private boolean pass;

    @SerializedName("recipe_error")
    private String recipeError = "";

    @SerializedName("is_training")
    private boolean isTraining;

    @SerializedName("created_at")
    private String createdAt = YMDHMS.nowYMDHMS().formatISO8601();

    @SerializedName("updated_at")
    private String updatedAt = YMDHMS.nowYMDHMS().formatISO8601();


    /**
     * Copies each chart Entry's x as time and y as weight, widening the floats to double and
     * passing each through DoubleUtil reSizeDecimal(1). Order is kept, an empty list gives an
     * empty result, and a null list throws.
     */
    public static ArrayList<RecordData> covertFromEntry(List<Entry> entryList) {

        ArrayList<RecordData> recordDataList = new ArrayList<>();

        for (Entry entry : entryList) {

            RecordData recordData = new RecordData();

            // The outer class writes RecordData's private fields directly, since RecordData has no
            // setters.
            recordData.recordDataTime = new DoubleUtil(Double.valueOf(entry.getX())).reSizeDecimal(1);
            recordData.recordDataWeight = new DoubleUtil(Double.valueOf(entry.getY())).reSizeDecimal(1);

            recordDataList.add(recordData);
        }
        return recordDataList;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getJScaleId() {
        return jScaleId;
    }

    public void setJScaleId(long jScaleId) {
        this.jScaleId = jScaleId;
    }

    public long getERecipeId() {
        return eRecipeId;
    }

    public void setERecipeId(long eRecipeId) {
        this.eRecipeId = eRecipeId;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public ArrayList<RecordData> getRecordDataList() {
        return recordDataList;
    }

    public void setRecordDataList(ArrayList<RecordData> recordDataList) {
        this.recordDataList = recordDataList;
    }

    public double getDose() {
        return dose;
    }

    public void setDose(double dose) {
        this.dose = dose;
    }

    public double getETime() {
        return eTime;
    }

    public void setETime(double eTime) {
        this.eTime = eTime;
    }

    public double getOutput() {
        return output;
    }

    public void setOutput(double output) {
        this.output = output;
    }

    public int getPassInt() {
        return pass ? 1 : 0;
    }

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public String getRecipeError() {
        return recipeError;
    }

    public void setRecipeError(String recipeError) {
        this.recipeError = recipeError;
    }

    public int getIsTrainingInt() {
        return isTraining ? 1 : 0;
    }

    public boolean isTraining() {
        return isTraining;
    }

    public void setIsTraining(boolean traning) {
        isTraining = traning;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Builds the point list as compact JSON by hand, one {"t":time,"w":weight} object per point.
     * Two points (1.0, 2.5) and (1.5, 3.0) give [{"t":1.0,"w":2.5},{"t":1.5,"w":3.0}]; an empty
     * list gives [].
     */
    public String getRecordDataListToJson() {
        StringBuilder sb = new StringBuilder();

        sb.append("[");

        ArrayList<RecordData> recordDataList = getRecordDataList();
        for (RecordData recordData : recordDataList) {
            sb.append("{");
            sb.append("\"");
            sb.append("t");
            sb.append("\"");
            sb.append(":");
            sb.append(recordData.recordDataTime);
            sb.append(",");
            sb.append("\"");
            sb.append("w");
            sb.append("\"");
            sb.append(":");
            sb.append(recordData.recordDataWeight);
            sb.append("}");
            sb.append(",");
        }

        // Each object is followed by a comma, so the last one is trimmed; with no points only "["
        // was written and nothing may be cut.
        if (recordDataList.size() > 0) {
            sb.setLength(sb.length() - 1);
        }

        sb.append("]");
        return sb.toString();
    }


    /**
     * One sample of the extraction curve, serialized with the short keys t and w that the
     * hand-built JSON also uses.
     */
    public static class RecordData {

        @SerializedName("t")
        private double recordDataTime = 0;

        @SerializedName("w")
        private double recordDataWeight = 0;

        public double getRecordDataTime() {
            return recordDataTime;
        }

        public double getRecordDataWeight() {
            return recordDataWeight;
        }
    }

    /**
     * Reports how far this record's extraction time and output lie outside the recipe's min/max
     * bounds, as whole units truncated toward zero. With a recipe time range of 25 to 30 and eTime
     * 33.7, time_error is (int) 3.7 = 3; output 30 against a 36 minimum gives output_error 6, so
     * the result is {"time_error":3,"output_error":6}. Values inside both ranges give {}, and an
     * excess under 1 writes 0.
     */
    public String getRecipeErrorToJson(ERecipeData eRecipeData) {

        StringBuilder sb = new StringBuilder();
        sb.append("{");

        // Bounds are inclusive, so a time equal to either end writes no key.
        if (eTime < eRecipeData.getETimeMin() || eTime > eRecipeData.getETimeMax()) {

            sb.append("\"");
            sb.append("time_error");
            sb.append("\"");
            sb.append(":");

            if (eTime < eRecipeData.getETimeMin()) {

                sb.append((int) (eRecipeData.getETimeMin() - eTime));
            } else {

                sb.append((int) (eTime - eRecipeData.getETimeMax()));
            }
        }

        // Same inclusive check for output, against the recipe's output bounds.
        if (output < eRecipeData.getOutputMin() || output > eRecipeData.getOutputMax()) {

            // separator only when a time error was written before
            if (sb.length() > 1) {
                sb.append(",");
            }
            sb.append("\"");
            sb.append("output_error");
            sb.append("\"");
            sb.append(":");

            if (output < eRecipeData.getOutputMin()) {

                sb.append((int) (eRecipeData.getOutputMin() - output));
            } else {

                sb.append((int) (output - eRecipeData.getOutputMax()));
            }
        }

        sb.append("}");

        return sb.toString();
    }

    @Override
    public String toString() {

        // Logs every scalar field one per line; the point list is not included.
        String logStr = "";

        logStr += ("id = " + id + "\n");
        logStr += ("uuid = " + uuid + "\n");

        logStr += ("jScaleId = " + jScaleId + "\n");
        logStr += ("eRecipeId = " + eRecipeId + "\n");

        logStr += ("recordTime = " + recordTime + "\n");
        logStr += ("score = " + score + "\n");

        logStr += ("dose = " + dose + "\n");
        logStr += ("eTime = " + eTime + "\n");
        logStr += ("output = " + output + "\n");

        logStr += ("pass = " + pass + "\n");
        logStr += ("recipeError = " + recipeError + "\n");

        logStr += ("isTraining = " + isTraining + "\n");

        logStr += ("createdAt = " + createdAt + "\n");
        logStr += ("updatedAt = " + updatedAt + "\n");

        return logStr;
    }
}
