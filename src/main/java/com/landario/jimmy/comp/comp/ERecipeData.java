/*
 * Holds one espresso recipe as a Gson model, each field mapped to a snake_case JSON key by
 * @SerializedName, with plain getters and setters. A new instance gets a timestamp id and the
 * current time as ISO 8601 creation and update strings, so an unsaved recipe already has an id and
 * dates. clone builds a partial copy, and toString lists a subset of fields one per line.
 */
package com.landario.jimmy.comp.comp;

import com.google.gson.annotations.SerializedName;
import com.library.android_common.component.date.YMDHMS;

/**
 * Gson builds this class through its no-argument constructor, so keys missing from the JSON keep
 * the initial values below, such as ratio 1 and preinfusion true.
 */
public class ERecipeData {

    @SerializedName("id")
    private long id = YMDHMS.timeStamp();

    @SerializedName("uuid")
    private String uuid = "";

    @SerializedName("temperature")
    private double temperature = 0;

    @SerializedName("pressure")
    private int pressure = 0;

    @SerializedName("name")
    private String name = "";

    /**
     * Dose, output and extraction time are each kept as a min/max pair; the list adapter shows a
     * single value when the two ends are equal.
     */
    @SerializedName("dose_min")
    private int doseMin = 0;

    @SerializedName("dose_max")
    private int doseMax = 0;

    @SerializedName("basket")
    private int basket = 0;

    /**
     * Output bounds are doubles while dose and time bounds are ints, so output text keeps a
     * decimal part such as 36.0.
     */
    @SerializedName("output_min")
    private double outputMin = 0;

    @SerializedName("output_max")
    private double outputMax = 0;

    /**
     * Defaults to true; getPreInfusion exposes it as 1 or 0.
     */
    @SerializedName("preinfusion")
    private boolean preInfusion = true;

    @SerializedName("etime_min")
    private int eTimeMin = 0;

    @SerializedName("etime_max")
    private int eTimeMax = 0;

    @SerializedName("latitude")
    private double latitude = 0;

    @SerializedName("longitude")
    private double longitude = 0;

    /**
     * Both timestamps are ISO 8601 strings taken at construction; the recipe adapter parses
     * updatedAt back with YMDHMS.parseByISO8601.
     */
    @SerializedName("created_at")
    private String createdAt = YMDHMS.nowYMDHMS().formatISO8601();

    @SerializedName("updated_at")
    private String updatedAt = YMDHMS.nowYMDHMS().formatISO8601();

    @SerializedName("bean_degree")
    private double beanDegree = 0;

    /**
     * Defaults to 1 rather than 0, and clone does not copy it.
     */
    @SerializedName("ratio")
    private double ratio = 1;

    @SerializedName("grinder")
    private String grinder = "";

    @SerializedName("note")
    private String note = "";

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

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public int getPressure() {
        return pressure;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDoseMin() {
        return doseMin;
    }

    public void setDoseMin(int doseMin) {
        this.doseMin = doseMin;
    }

    public int getDoseMax() {
        return doseMax;
    }

    public void setDoseMax(int doseMax) {
        this.doseMax = doseMax;
    }

    public int getBasket() {
        return basket;
    }

    public void setBasket(int basket) {
        this.basket = basket;
    }

    public double getOutputMin() {
        return outputMin;
    }

    public void setOutputMin(double outputMin) {
        this.outputMin = outputMin;
    }

    public double getOutputMax() {
        return outputMax;
    }

    public void setOutputMax(double outputMax) {
        this.outputMax = outputMax;
    }

    /**
     * Integer form of preInfusion: true gives 1, false gives 0.
     */
    public int getPreInfusion() {
        return preInfusion ? 1 : 0;
    }

    public boolean isPreInfusion() {
        return preInfusion;
    }

    public void setPreInfusion(boolean preInfusion) {
        this.preInfusion = preInfusion;
    }

    public int getETimeMin() {
        return eTimeMin;
    }

    public void setETimeMin(int eTimeMin) {
        this.eTimeMin = eTimeMin;
    }

    public int getETimeMax() {
        return eTimeMax;
    }

    public void setETimeMax(int eTimeMax) {
        this.eTimeMax = eTimeMax;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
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

    public double getBeanDegree() {
        return beanDegree;
    }

    public void setBeanDegree(double beanDegree) {
        this.beanDegree = beanDegree;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public String getGrinder() {
        return grinder;
    }

    public void setGrinder(String grinder) {
        this.grinder = grinder;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Copies identity, name, the three ranges, pressure, temperature, preinfusion, basket and both
     * timestamps into a fresh object. Latitude, longitude, bean degree, ratio, grinder and note
     * are not copied and keep the new object's defaults: 0, ratio 1 and empty strings. String
     * fields share the same immutable instances.
     */
    public static ERecipeData clone(ERecipeData targetRecipeData) {

        // The constructor stamps a new id and dates, which the setters below replace with the
        // source's values.
        ERecipeData newRecipeData = new ERecipeData();

        newRecipeData.setId(targetRecipeData.getId());
        newRecipeData.setUuid(targetRecipeData.getUuid());

        newRecipeData.setName(targetRecipeData.getName());

        newRecipeData.setDoseMin(targetRecipeData.getDoseMin());
        newRecipeData.setDoseMax(targetRecipeData.getDoseMax());

        newRecipeData.setETimeMin(targetRecipeData.getETimeMin());
        newRecipeData.setETimeMax(targetRecipeData.getETimeMax());

        newRecipeData.setOutputMin(targetRecipeData.getOutputMin());
        newRecipeData.setOutputMax(targetRecipeData.getOutputMax());

        newRecipeData.setPressure(targetRecipeData.getPressure());
        newRecipeData.setTemperature(targetRecipeData.getTemperature());
        newRecipeData.setPreInfusion(targetRecipeData.isPreInfusion());
        newRecipeData.setBasket(targetRecipeData.getBasket());

        newRecipeData.setCreatedAt(targetRecipeData.getCreatedAt());
        newRecipeData.setUpdatedAt(targetRecipeData.getUpdatedAt());

        return newRecipeData;
    }

    @Override
    public String toString() {

        // Lists id through updatedAt one per line; location, bean degree, ratio, grinder and note
        // are left out.
        String logStr = "";

        logStr += ("id = " + id + "\n");
        logStr += ("uuid = " + uuid + "\n");

        logStr += ("temperature = " + temperature + "\n");
        logStr += ("pressure = " + pressure + "\n");
        logStr += ("name = " + name + "\n");
        logStr += ("doseMin = " + doseMin + "\n");
        logStr += ("doseMax = " + doseMax + "\n");
        logStr += ("basket = " + basket + "\n");
        logStr += ("outputMin = " + outputMin + "\n");
        logStr += ("outputMax = " + outputMax + "\n");
        logStr += ("preInfusion = " + preInfusion + "\n");
        logStr += ("eTimeMin = " + eTimeMin + "\n");
        logStr += ("eTimeMax = " + eTimeMax + "\n");
        logStr += ("createdAt = " + createdAt + "\n");
        logStr += ("updatedAt = " + updatedAt + "\n");

        return logStr;
    }
}
