/*
 * Holds one scale recipe: its mode, dose, water, times, environment values, pour program, recorded
 * flow and weight samples, and text fields. decodeJSON and decodeJsonArray build instances from
 * org.json objects, reading each key through Opt and passing the three list fields to their own
 * decoders. before, after and compareTo order recipes by their ISO 8601 updated_at. Getters clamp
 * negative dose and times to zero, and getPoursWaterVol and getPoursWaterSum derive the water for
 * each pour from the dose and the program's ratios.
 */
package com.landario.jimmy.model.record;

import com.landario.jimmy.model.FlowRecord;
import com.landario.jimmy.model.ModelPModeProgram;
import com.landario.jimmy.model.WeightRecord;
import com.landario.jimmy.tool.ValsavoTools;
import com.landario.jimmy.tool.JimmyTools;
import com.landario.jimmy.tool.exception.Parse8601Exception;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.lst.DouLst;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.YMDHMS;
import com.library.android_common.util.DoubleUtil;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.valsavo.lib.log.OrangeLogger;

public class ModelJRecipe{

    /**
     * Each mode carries a display text and a numeric id of 1, 2 or 9; getMode(int) maps a decoded
     * id back to its constant.
     */
    public enum JScaleMode{
        E_MODE("Espresso Mode",   1),
        P_MODE("Pour Over Mode",  2),
        FREE_HAND("Free Hand Mode", 9);

        private String m_desc = "";
        private int m_id = 0;

        JScaleMode(String desc, int id){
            m_desc = desc;
            m_id   = id;
        }

        public String desc(){return  m_desc;}
        public int id(){return  m_id;}
        public String strId(){return m_id + "";}
    }

    /**
     * A new instance's id is the timestamp taken at construction; isDirtyModel compares other ids
     * against this digit length.
     */
    private long id   = YMDHMS.timeStamp();
    private String uuid = "";
    /**
     * The default here is P_MODE, but a decoded mode id that matches no constant becomes E_MODE
     * through getMode.
     */
    private JScaleMode mode = JScaleMode.P_MODE;
    public double water = 0;
    public double time1 = 0;
    public double time2 = 0;
    public double bean_gram = 0;
    public double bean_degree = 0;
    public double ratio = 0;
    public double temperature = 0;
    public double pressure = 0;
    public double longitude = 0;
    public double latitude = 0;
    public ArrayList<FlowRecord> flow_data = new ArrayList<>();
    public ArrayList<WeightRecord> record_data = new ArrayList<>();
    public ArrayList<ModelPModeProgram> recipe_data = new ArrayList<>();
    public String grinder = "";
    public String name = "";
    public String note = "";
    public String created_at = "";
    public String updated_at = "";

    /**
     * A null object yields a default recipe (timestamp id, P_MODE, zeros, empty strings and lists)
     * after an error is logged. Otherwise every field is overwritten from its key, with the list
     * fields going through the FlowRecord, WeightRecord and JimmyTools decoders.
     */
    public static ModelJRecipe decodeJSON(JSONObject jsObj) {
        ModelJRecipe record = new ModelJRecipe();

        if (jsObj == null){
            LogUtil.e(ModelJRecipe.class, " decodeJSON(), jsObj is null reference !!");
            return record;
        }

        String format = jsObj.toString();
        LogUtil.d(ModelJRecipe.class, " decodeJSON(), format = " + format);

        record.setId(Opt.ofJson(jsObj, "id").parseToLong().get());
        record.setUuid(Opt.ofJson(jsObj, "uuid").get());
        record.setMode(getMode(Opt.ofJson(jsObj, "mode").parseToInt().get()));
        record.setWater(Opt.ofJson(jsObj, "water").parseToDouble().get());
        record.setTime1(Opt.ofJson(jsObj, "time1").parseToDouble().get());
        record.setTime2(Opt.ofJson(jsObj, "time2").parseToDouble().get());
        record.bean_gram = Opt.ofJson(jsObj, "bean_gram").parseToDouble().get();
        record.bean_degree  = Opt.ofJson(jsObj, "bean_degree").parseToDouble().get();
        record.ratio = Opt.ofJson(jsObj, "ratio").parseToDouble().get();
        record.temperature = Opt.ofJson(jsObj, "temperature").parseToDouble().get();
        record.pressure = Opt.ofJson(jsObj, "pressure").parseToDouble().get();
        record.flow_data = FlowRecord.decodeFlowRecordListJson(Opt.ofJson(jsObj,"flow_data").get());
        record.record_data = WeightRecord.decodeWeightRecordListJson(Opt.ofJson(jsObj, "record_data").get());
        record.recipe_data = JimmyTools.decodeProgramRecipe(Opt.ofJson(jsObj,"recipe_data").get());
        record.grinder = Opt.ofJson(jsObj, "grinder").get();
        record.name = Opt.ofJson(jsObj, "name").get();
        record.note = Opt.ofJson(jsObj, "note").get();
        record.created_at = Opt.ofJson(jsObj, "created_at").get();
        record.updated_at = Opt.ofJson(jsObj, "updated_at").get();
        record.longitude = Opt.ofJson(jsObj, "longitude").parseToDouble().get();
        record.latitude = Opt.ofJson(jsObj, "latitude").parseToDouble().get();

        return record;
    }

    /**
     * Decodes elements in order; any element that throws is printed and skipped. The result can
     * therefore be shorter than the array: three elements with a failing middle one give two
     * recipes.
     */
    public static Lst<ModelJRecipe> decodeJsonArray(JSONArray jsArr){
        Lst<ModelJRecipe> tmp = Lst.of();

        for (int i = 0; i < jsArr.length(); i++) {
            try {
                tmp.add(ModelJRecipe.decodeJSON(jsArr.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return tmp;
    }

    /**
     * True only when both updated_at strings parse and this one is strictly later. Equal times
     * return false, and so does a parse failure, after its error is printed.
     */
    public boolean after(ModelJRecipe that){

        try {
            return ValsavoTools.getDateFromIso8601(updated_at).after(ValsavoTools.getDateFromIso8601(that.updated_at));
        } catch (Parse8601Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Mirrors after: strictly earlier gives true, while equal or unparsable times give false.
     */
    public boolean before(ModelJRecipe that){
        try {
            return ValsavoTools.getDateFromIso8601(updated_at).before(ValsavoTools.getDateFromIso8601(that.updated_at));
        } catch (Parse8601Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void println_debug(String filter){}

    /**
     * Logs id, name, uuid, mode, water, the clamped times, both timestamps and the coordinates,
     * each prefixed with filter, then a separator line.
     */
    public void println(String filter){
        long _id = getId();
        LogUtil.d(ModelJRecipe.class, filter + " id = " + _id);

        String _name = getName();
        LogUtil.d(ModelJRecipe.class, filter + " name = " + _name);

        String _uuid = getUuid();
        LogUtil.d(ModelJRecipe.class, filter + " uuid = " + _uuid);

        String _mode = getMode().name();
        LogUtil.d(ModelJRecipe.class, filter + " Mode = " + _mode);

        double _water = getWater();
        LogUtil.d(ModelJRecipe.class, filter + " Water = " + _water);

        double _time1 = getTime1();
        LogUtil.d(ModelJRecipe.class, filter + " Time 1 = " + _time1);

        double _time2 = getTime2();
        LogUtil.d(ModelJRecipe.class, filter + " Time 2 = " + _time2);

        String _createdAt = created_at;
        LogUtil.d(ModelJRecipe.class, filter + " created_at = " + _createdAt);

        String _updatedAt = updated_at;
        LogUtil.d(ModelJRecipe.class, filter + " updated_at = " + _updatedAt);

        double _longitude = longitude;
        LogUtil.d(ModelJRecipe.class, filter + " longitude = " + _longitude);

        double _latitude = latitude;
        LogUtil.d(ModelJRecipe.class, filter + " latitude = " + _latitude);

        LogUtil.d( ModelJRecipe.class,filter+"------------------------------------------\n");
    }

    /**
     * True when id has as many decimal digits as the current timestamp, which holds for the
     * construction default. An id decoded as 42 has two digits and gives false unless the
     * timestamp is also that short.
     */
    public boolean isDirtyModel(){
        return String.valueOf(id).length() == String.valueOf(YMDHMS.timeStamp()).length();
    }

    /**
     * The value is matched against each constant's id(); ids that match no constant fall back to
     * E_MODE.
     */
    public static JScaleMode getMode(int id){
        for (JScaleMode m : JScaleMode.values()) {
            if (m.id() == id) return m;
        }
        LogUtil.e(ModelJRecipe.class, "getJscaleMode(), error index of mode = " + id);
        return JScaleMode.E_MODE;
    }

    public String getName() {
        return name;
    }

    /**
     * A negative stored dose reads as 0, so getPoursWaterVol never multiplies by a negative dose.
     */
    public double getBean_gram() {
        if(bean_gram < 0) return 0;
        else return bean_gram;
    }

    public double getRatio() {
        return ratio;
    }

    public String getCreated_at() {
        return created_at;
    }

    /**
     * A null or empty created_at falls back to today's date. Otherwise the date part of the ISO
     * 8601 value is formatted with "/" between its parts.
     */
    public String getCreated_at_toYMDString() {
        if(created_at == null || created_at.isEmpty()){
            return YMDHMS.nowYMDHMS().ymd().toSymbolString("/");
        }
        else {
            return YMDHMS.parseByISO8601(created_at).ymd().toSymbolString("/");
        }
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getTemperature() {
        return temperature;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public double getWater() {
        return water;
    }

    public void setWater(double water) {
        this.water = water;
    }

    /**
     * A negative time1 reads as 0, while setTime1 still stores the raw value.
     */
    public double getTime1() {
        if(time1 < 0 ) return 0;
        else return time1;
    }

    public void setTime1(double time1) {
        this.time1 = time1;
    }

    /**
     * A negative time2 reads as 0, the same clamp as getTime1.
     */
    public double getTime2() {
        if(time2 < 0 ) return 0;
        else             return time2;
    }

    public void setTime2(double time2) {
        this.time2 = time2;
    }

    public JScaleMode getMode() {
        return mode;
    }

    public void setMode(JScaleMode mode) {
        this.mode = mode;
    }

    /**
     * Returns 0, after logging, for null or for any object whose runtime class is not exactly
     * ModelJRecipe. Otherwise it returns -1, 1 or 0 by updated_at through before and after. It
     * also returns 0 when either timestamp fails to parse, since both helpers then return false.
     */
    public int compareTo(Object object) {

        if(object == null){
            OrangeLogger.err("compare null object with ModelJRecipe");
            return 0;
        }

        if(!object.getClass().equals(ModelJRecipe.class)) {
            OrangeLogger.err("compare wrong object with ModelJRecipe");
            return 0;
        }

        ModelJRecipe that = (ModelJRecipe) object;

        if (this.before(that)){
            return -1;
        }
        else if (this.after(that)){
            return 1;
        }
        else {
            return 0;
        }
    }

    /**
     * Adds the volumes of all pours and reduces the total to one decimal place through
     * DoubleUtil.reSizeDecimal(1).
     */
    public double getPoursWaterSum() {
        double sum = 0.0;
        sum = DouLst.of(getPoursWaterVol()).sum();
        sum = DoubleUtil.of(sum).reSizeDecimal(1);
        return sum;
    }

    /** number of index is equal to number of pours.  */
    public ArrayList<Double> getPoursWaterVol(){
        double dose = getBean_gram();

        ArrayList<Double> result = new ArrayList<>();
        // Pause steps add no entry. Each other step's volume is its ratio times the clamped dose,
        // so ratio 2.5 with dose 15 gives 37.5. An empty recipe_data gives an empty list.
        for (ModelPModeProgram entry : recipe_data) {
            if (entry.isPause()) continue;
            result.add(entry.getRatio() * dose);
        } // end for
        return result;
    }
}
