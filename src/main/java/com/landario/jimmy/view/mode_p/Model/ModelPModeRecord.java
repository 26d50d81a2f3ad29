/*
 * Extends the ModelJRecord record with one extra long field and offers two static factories that
 * return filled instances. decodeJSON copies a JSONObject into a new record one key at a time. It
 * converts text to numbers through Opt, turns the integer mode and state codes into JScaleMode and
 * EState through the inherited getMode and getState lookups, and passes the nested record_data,
 * the training_data and three ISO 8601 timestamps to their own parsers. testRecord does no parsing
 * and returns a record whose only filled part is a long hard-coded RecordData series. Neither
 * factory touches shared state, so each call yields an independent object.
 */
package com.landario.jimmy.view.mode_p.Model;

import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.comp.comp.TrainingData;
import com.landario.jimmy.model.record.ModelJRecord;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.date.YMDHMS;
import com.library.android_common.util.LogUtil;

import org.json.JSONObject;

/**
 * Adds only jrecipeId to what ModelJRecord holds; every other value decodeJSON fills is an
 * inherited field reached through an inherited setter.
 */
public class ModelPModeRecord extends ModelJRecord {

    //! 直接設定 Proto J 的 P Mode Model
    private long jrecipeId;
    //!> 配方編號

    public ModelPModeRecord(){
        // Starts at 0, and decodeJSON never writes it, so a decoded record reports 0 from
        // getJrecipeId whatever the JSON holds.
        this.jrecipeId = 0;
    }

    /**
     * Returns this class's own field, which is separate from the inherited value that decodeJSON
     * writes through setJrecipe_id; nothing in this class copies one into the other.
     */
    public long getJrecipeId() {
        return jrecipeId;
    }

    /**
     * Accepts any long, zero and negative included, with no check; apart from the constructor,
     * this is the only place that writes the field.
     */
    public void setJrecipeId(long jrecipeId) {
        this.jrecipeId = jrecipeId;
    }

    /**
     * Always returns a non-null record. On null input it returns the constructor defaults;
     * otherwise it fills the fields in a fixed order and returns that same object. No step here
     * checks whether a key exists or whether its text parses, so that outcome is decided by Opt,
     * the parsers and getMode and getState.
     */
    public static ModelPModeRecord decodeJSON(JSONObject jsObj){

        // Created before the null check so that the early return still hands back a usable object
        // rather than null.
        ModelPModeRecord rlt= new ModelPModeRecord();
        // Null is the only input rejected up front; an object missing some keys still goes through
        // every step below.
        if(jsObj == null){
            // Logs under the ModelJRecord tag, not this subclass, so search the logs under that
            // class when tracing a null input.
            LogUtil.e(ModelJRecord.class," decodeJSON(), jsObj is null reference !!");
            return rlt;
        }

        // Each value is read through Opt.ofJson and, for numeric fields, converted with
        // parseToLong, parseToInt or parseToDouble; the result of get() goes straight into the
        // setter with no fallback at this level.
        rlt.setId(                Opt.ofJson(jsObj,"id"           ).parseToLong().get());
        // The uuid is stored as the raw text returned by Opt, without any format check.
        rlt.setUuid(              Opt.ofJson(jsObj,"uuid"         ).get()              );
        rlt.setJscale_id(         Opt.ofJson(jsObj,"jscale_id"    ).parseToLong().get());
        // Writes the inherited recipe id through setJrecipe_id; the jrecipeId field of this class
        // stays at its constructor value of 0.
        rlt.setJrecipe_id(        Opt.ofJson(jsObj,"jrecipe_id"   ).parseToLong().get());
        // Uses JSONObject.optBoolean directly instead of Opt. A missing key, or a value that is
        // neither a boolean nor the text true or false, yields false.
        rlt.setStandard(jsObj.optBoolean("is_standard"));

        // The integer code is turned into a JScaleMode by the inherited getMode lookup before it
        // is set; which codes map to which mode is decided there.
        JScaleMode mode  = getMode(       Opt.ofJson(jsObj,"mode"       ).parseToInt().get()   );
        rlt.setMode(mode);

        // Same pattern as mode: getState maps the integer code to an EState, so an unknown code
        // behaves however getState handles it.
        EState state   = getState(       Opt.ofJson(jsObj,"state"      ).parseToInt().get()   );
        rlt.setState(state);

        // water, time1 and time2 go through parseToDouble and score through parseToInt, so what
        // happens to a fractional score string depends on parseToInt.
        rlt.setWater(               Opt.ofJson(jsObj,"water"        ).parseToDouble().get());
        rlt.setTime1(               Opt.ofJson(jsObj,"time1"        ).parseToDouble().get());
        rlt.setTime2(               Opt.ofJson(jsObj,"time2"        ).parseToDouble().get());
        rlt.setScore(               Opt.ofJson(jsObj,"score"        ).parseToInt().get()   );
        // record_data and training_data arrive as nested text and are handed whole to
        // RecordData.parse and TrainingData.parse, whose results become the record's data objects.
        rlt.setRecordData( RecordData.parse( Opt.ofJson(jsObj,"record_data").get()  ));
        rlt.setTrainingData( TrainingData.parse( Opt.ofJson(jsObj,"training_data").get()  ));

        // One local is reused for the three timestamps, and each is parsed with
        // YMDHMS.parseByISO8601, so the JSON must carry them as ISO 8601 text.
        String timeTemp;
        timeTemp = Opt.ofJson(jsObj,"record_time").get();
        rlt.setRecord_time(YMDHMS.parseByISO8601(timeTemp));
        // created_at and updated_at feed setCreated_time and setUpdated_time, whose names differ
        // from the JSON keys; renaming either side means updating this mapping by hand.
        timeTemp = Opt.ofJson(jsObj,"created_at").get();
        rlt.setCreated_time(YMDHMS.parseByISO8601(timeTemp));
        timeTemp = Opt.ofJson(jsObj,"updated_at").get();
        rlt.setUpdated_time(YMDHMS.parseByISO8601(timeTemp));

        // Returns the same instance created at the top, now filled.
        return rlt;
    }



    /**
     * Returns a record built from constants instead of JSON. Only RecordData is set; every other
     * field keeps its constructor default, including jrecipeId at 0. Each call creates a new
     * record and a new RecordData, so changing one result leaves later calls unaffected.
     */
    public static ModelPModeRecord testRecord(){
        ModelPModeRecord rlt = new ModelPModeRecord();


        // Pairs are appended in call order, and the first argument runs from 0.126 up to 58.446
        // across the list. The second argument alternates between stretches of zeros and stretches
        // of nonzero values.
        RecordData rec = new RecordData();
        // Opening run of pairs whose second argument is 0, lasting through 1.504.
        rec.add(0.126,0 );
        rec.add(0.148,0 );
        rec.add(0.25,0 );
        rec.add(0.345,0 );
        rec.add(0.436,0 );
        rec.add(0.539,0 );
        rec.add(0.635,0 );
        rec.add(0.728,0 );
        rec.add(0.827,0 );
        rec.add(0.926,0 );
        rec.add(1.118,0 );
        rec.add(1.216,0 );
        rec.add(1.311,0 );
        rec.add(1.408,0 );
        rec.add(1.504,0 );
        // First nonzero stretch, lasting up to 10.191. It opens with small values, 0.1 to 0.3,
        // then one larger value, 2.4. After that it settles around 0.5 to 0.6, with 1.0 to 1.2
        // recurring about every tenth pair.
        rec.add(1.6,0.1);
        rec.add(1.646,0.2);
        rec.add(1.748,0.3);
        rec.add(1.842,0.3);
        rec.add(1.94,2.4);
        rec.add(2.146,1.2);
        rec.add(2.228,0.5);
        rec.add(2.323,0.6);
        rec.add(2.431,0.6);
        rec.add(2.517,0.5);
        rec.add(2.616,0.5);
        rec.add(2.719,0.6);
        rec.add(2.811,0.6);
        rec.add(2.905,0.5);
        rec.add(3.005,0.5);
        rec.add(3.197,1.1);
        rec.add(3.297,0.6);
        rec.add(3.388,0.5);
        rec.add(3.484,0.6);
        rec.add(3.58,0.5);
        rec.add(3.674,0.6);
        rec.add(3.775,0.5);
        rec.add(3.87,0.6);
        rec.add(3.966,0.6);
        rec.add(4.066,0.5);
        rec.add(4.259,1.0);
        rec.add(4.359,0.6);
        rec.add(4.449,0.6);
        rec.add(4.545,0.6);
        rec.add(4.644,0.5);
        rec.add(4.743,0.6);
        rec.add(4.838,0.6);
        rec.add(4.884,0.5);
        rec.add(4.971,0.5);
        rec.add(5.069,0.5);
        rec.add(5.267,1.1);
        rec.add(5.362,0.6);
        rec.add(5.46,0.6);
        rec.add(5.565,0.5);
        rec.add(5.655,0.5);
        rec.add(5.751,0.7);
        rec.add(5.848,0.4);
        rec.add(5.945,0.7);
        rec.add(6.042,0.5);
        rec.add(6.141,0.5);
        rec.add(6.331,1.1);
        rec.add(6.429,0.6);
        rec.add(6.525,0.6);
        rec.add(6.634,0.5);
        rec.add(6.717,0.5);
        rec.add(6.819,0.5);
        rec.add(6.916,0.6);
        rec.add(7.012,0.6);
        rec.add(7.107,0.5);
        rec.add(7.202,0.5);
        rec.add(7.395,1.2);
        rec.add(7.492,0.6);
        rec.add(7.591,0.5);
        rec.add(7.687,0.6);
        rec.add(7.784,0.6);
        rec.add(7.879,0.5);
        rec.add(7.977,0.5);
        rec.add(8.07,0.6);
        rec.add(8.118,0.6);
        rec.add(8.266,0.5);
        rec.add(8.41,1.2);
        rec.add(8.502,0.5);
        rec.add(8.606,0.5);
        rec.add(8.697,0.6);
        rec.add(8.799,0.5);
        rec.add(8.89,0.6);
        rec.add(8.988,0.6);
        rec.add(9.088,0.5);
        rec.add(9.212,0.6);
        rec.add(9.283,0.5);
        rec.add(9.473,1.1);
        rec.add(9.573,0.4);
        rec.add(9.661,0.6);
        rec.add(9.761,0.6);
        rec.add(9.862,0.6);
        rec.add(9.958,0.6);
        rec.add(10.047,0.5);
        rec.add(10.191,0.6);
        // A long run with second argument 0 follows, from 10.241 through 21.307.
        rec.add(10.241,0 );
        rec.add(10.342,0 );
        rec.add(10.547,0 );
        rec.add(10.632,0 );
        rec.add(10.729,0 );
        rec.add(10.829,0 );
        rec.add(10.922,0 );
        rec.add(11.018,0 );
        rec.add(11.12,0 );
        rec.add(11.217,0 );
        rec.add(11.321,0 );
        rec.add(11.358,0 );
        rec.add(11.59,0 );
        rec.add(11.653,0 );
        rec.add(11.744,0 );
        rec.add(11.841,0 );
        rec.add(11.941,0 );
        rec.add(12.037,0 );
        rec.add(12.133,0 );
        rec.add(12.231,0 );
        rec.add(12.326,0 );
        rec.add(12.427,0 );
        rec.add(12.62,0 );
        rec.add(12.721,0 );
        rec.add(12.822,0 );
        rec.add(12.912,0 );
        rec.add(13.011,0 );
        rec.add(13.108,0 );
        rec.add(13.203,0 );
        rec.add(13.302,0 );
        rec.add(13.394,0 );
        rec.add(13.504,0 );
        rec.add(13.687,0 );
        rec.add(13.786,0 );
        rec.add(13.882,0 );
        rec.add(13.98,0 );
        rec.add(14.076,0 );
        rec.add(14.222,0 );
        rec.add(14.278,0 );
        rec.add(14.366,0 );
        rec.add(14.466,0 );
        rec.add(14.557,0 );
        rec.add(14.705,0 );
        rec.add(14.793,0 );
        rec.add(14.893,0 );
        rec.add(14.995,0 );
        rec.add(15.139,0 );
        rec.add(15.185,0 );
        rec.add(15.291,0 );
        rec.add(15.379,0 );
        rec.add(15.48,0 );
        rec.add(15.574,0 );
        rec.add(15.768,0 );
        rec.add(15.863,0 );
        rec.add(15.96,0 );
        rec.add(16.063,0 );
        rec.add(16.152,0 );
        rec.add(16.255,0 );
        rec.add(16.344,0 );
        rec.add(16.446,0 );
        rec.add(16.54,0 );
        rec.add(16.636,0 );
        rec.add(16.83,0 );
        rec.add(16.93,0 );
        rec.add(17.025,0 );
        rec.add(17.121,0 );
        rec.add(17.218,0 );
        rec.add(17.32,0 );
        rec.add(17.41,0 );
        rec.add(17.511,0 );
        rec.add(17.606,0 );
        rec.add(17.708,0 );
        rec.add(17.854,0 );
        rec.add(17.946,0 );
        rec.add(18.046,0 );
        rec.add(18.141,0 );
        rec.add(18.256,0 );
        rec.add(18.351,0 );
        rec.add(18.429,0 );
        rec.add(18.525,0 );
        rec.add(18.62,0 );
        rec.add(18.72,0 );
        rec.add(18.914,0 );
        rec.add(19.011,0 );
        rec.add(19.107,0 );
        rec.add(19.207,0 );
        rec.add(19.303,0 );
        rec.add(19.399,0 );
        rec.add(19.545,0 );
        rec.add(19.59,0 );
        rec.add(19.691,0 );
        rec.add(19.786,0 );
        rec.add(19.988,0 );
        rec.add(20.083,0 );
        rec.add(20.12,0 );
        rec.add(20.191,0 );
        rec.add(20.293,0 );
        rec.add(20.387,0 );
        rec.add(20.485,0 );
        rec.add(20.587,0 );
        rec.add(20.681,0 );
        rec.add(20.775,0 );
        rec.add(20.873,0 );
        rec.add(20.919,0 );
        rec.add(21.018,0 );
        rec.add(21.211,0 );
        rec.add(21.307,0 );
        // Second nonzero stretch, lasting up to 36.234. Like the first, it opens with 0.1 to 0.3
        // and a spike of 2.5, then stays near 0.5 to 0.6. It holds a 3.1 at 29.106 and a single 0
        // at 29.293 inside it.
        rec.add(21.404,0.1);
        rec.add(21.501,0.2);
        rec.add(21.598,0.3);
        rec.add(21.694,0.3);
        rec.add(21.793,2.5);
        rec.add(21.889,0.6);
        rec.add(21.983,0.4);
        rec.add(22.081,0.7);
        rec.add(22.286,1.1);
        rec.add(22.372,0.6);
        rec.add(22.47,0.6);
        rec.add(22.566,0.5);
        rec.add(22.665,0.5);
        rec.add(22.76,0.6);
        rec.add(22.856,0.5);
        rec.add(22.954,0.6);
        rec.add(23.048,0.5);
        rec.add(23.147,0.5);
        rec.add(23.343,1.2);
        rec.add(23.441,0.5);
        rec.add(23.537,0.6);
        rec.add(23.639,0.5);
        rec.add(23.73,0.5);
        rec.add(23.826,0.5);
        rec.add(23.922,0.7);
        rec.add(24.02,0.5);
        rec.add(24.124,0.6);
        rec.add(24.209,0.5);
        rec.add(24.359,1.1);
        rec.add(24.452,0.6);
        rec.add(24.551,0.5);
        rec.add(24.643,0.7);
        rec.add(24.744,0.5);
        rec.add(24.89,0.4);
        rec.add(24.938,0.6);
        rec.add(25.033,0.6);
        rec.add(25.137,0.5);
        rec.add(25.224,0.6);
        rec.add(25.417,1.1);
        rec.add(25.514,0.5);
        rec.add(25.611,0.6);
        rec.add(25.709,0.5);
        rec.add(25.809,0.6);
        rec.add(25.9,0.5);
        rec.add(25.996,0.6);
        rec.add(26.145,0.6);
        rec.add(26.189,0.6);
        rec.add(26.29,0.5);
        rec.add(26.481,1.1);
        rec.add(26.58,0.5);
        rec.add(26.675,0.6);
        rec.add(26.771,0.6);
        rec.add(26.866,0.5);
        rec.add(26.968,0.6);
        rec.add(27.062,0.5);
        rec.add(27.165,0.5);
        rec.add(27.254,0.6);
        rec.add(27.352,0.6);
        rec.add(27.494,1.0);
        rec.add(27.588,0.6);
        rec.add(27.692,0.5);
        rec.add(27.786,0.5);
        rec.add(27.886,0.7);
        rec.add(27.983,0.5);
        rec.add(28.082,0.6);
        rec.add(28.179,0.6);
        rec.add(28.274,0.5);
        rec.add(28.375,0.5);
        rec.add(28.564,1.1);
        rec.add(28.661,0.5);
        rec.add(29.106,3.1);
        rec.add(29.195,0.6);
        // The one zero inside the second nonzero stretch; the pairs on either side are nonzero.
        rec.add(29.293,0 );
        rec.add(29.392,0.4);
        rec.add(29.583,1.2);
        rec.add(29.678,0.6);
        rec.add(29.778,0.5);
        rec.add(29.874,0.6);
        rec.add(29.972,0.6);
        rec.add(30.07,0.5);
        rec.add(30.165,0.5);
        rec.add(30.26,0.5);
        rec.add(30.359,0.6);
        rec.add(30.409,0.6);
        rec.add(30.601,1.0);
        rec.add(30.702,0.7);
        rec.add(30.792,0.5);
        rec.add(30.887,0.5);
        rec.add(30.988,0.5);
        rec.add(31.087,0.7);
        rec.add(31.177,0.5);
        rec.add(31.274,0.6);
        rec.add(31.379,0.6);
        rec.add(31.469,0.5);
        rec.add(31.666,1.1);
        rec.add(31.762,0.5);
        rec.add(31.855,0.5);
        rec.add(31.952,0.6);
        rec.add(32.048,0.6);
        rec.add(32.153,0.5);
        rec.add(32.247,0.6);
        rec.add(32.339,0.5);
        rec.add(32.442,0.5);
        rec.add(32.537,0.6);
        rec.add(32.728,1.2);
        rec.add(32.824,0.5);
        rec.add(32.926,0.5);
        rec.add(33.072,0.6);
        rec.add(33.132,0.6);
        rec.add(33.217,0.4);
        rec.add(33.309,0.6);
        rec.add(33.405,0.6);
        rec.add(33.508,0.5);
        rec.add(33.549,0.5);
        rec.add(33.745,1.2);
        rec.add(33.841,0.5);
        rec.add(33.946,0.6);
        rec.add(34.038,0.5);
        rec.add(34.134,0.6);
        rec.add(34.231,0.6);
        rec.add(34.326,0.5);
        rec.add(34.427,0.5);
        rec.add(34.522,0.7);
        rec.add(34.618,0.5);
        rec.add(34.809,1.1);
        rec.add(34.91,0.5);
        rec.add(35.007,0.7);
        rec.add(35.103,0.6);
        rec.add(35.202,0.4);
        rec.add(35.302,0.5);
        rec.add(35.393,0.7);
        rec.add(35.488,0.5);
        rec.add(35.489,0.5);
        rec.add(35.585,0.6);
        rec.add(35.652,0.6);
        rec.add(35.749,0.5);
        rec.add(35.849,0.5);
        rec.add(35.946,0.6);
        rec.add(36.096,0.6);
        rec.add(36.141,0.4);
        rec.add(36.234,0.6);
        // Zero run from 36.329 to 38.025, written with 0.0 in place of the bare 0 used in the
        // other zero runs.
        rec.add(36.329,0.0);
        rec.add(36.432,0.0);
        rec.add(36.627,0.0);
        rec.add(36.668,0.0);
        rec.add(36.765,0.0);
        rec.add(36.865,0.0);
        rec.add(36.962,0.0);
        rec.add(37.058,0.0);
        rec.add(37.155,0.0);
        rec.add(37.249,0.0);
        rec.add(37.353,0.0);
        rec.add(37.445,0.0);
        rec.add(37.647,0.0);
        rec.add(37.728,0.0);
        rec.add(37.834,0.0);
        rec.add(37.928,0.0);
        rec.add(38.025,0.0);
        // Third nonzero stretch, lasting up to 53.65. It opens with 0.2 to 0.4 and a spike of 3.7,
        // and its values sit higher than before: mostly 0.7 to 1.0, with 1.6 to 1.9 about every
        // tenth pair.
        rec.add(38.123,0.2);
        rec.add(38.218,0.2);
        rec.add(38.313,0.4);
        rec.add(38.413,3.7);
        rec.add(38.51,0.9);
        rec.add(38.719,1.7);
        rec.add(38.793,0.8);
        rec.add(38.905,0.8);
        rec.add(38.993,0.9);
        rec.add(39.093,0.8);
        rec.add(39.194,1.0);
        rec.add(39.282,0.7);
        rec.add(39.383,0.9);
        rec.add(39.474,0.9);
        rec.add(39.573,0.7);
        rec.add(39.765,1.7);
        rec.add(39.863,0.9);
        rec.add(39.916,0.7);
        rec.add(40.013,1.0);
        rec.add(40.113,0.8);
        rec.add(40.207,0.9);
        rec.add(40.295,0.8);
        rec.add(40.4,0.8);
        rec.add(40.493,0.8);
        rec.add(40.593,1.0);
        rec.add(40.784,1.7);
        rec.add(40.883,0.8);
        rec.add(40.978,0.8);
        rec.add(41.075,0.8);
        rec.add(41.17,0.9);
        rec.add(41.265,0.8);
        rec.add(41.364,0.9);
        rec.add(41.468,0.8);
        rec.add(41.557,0.8);
        rec.add(41.652,1.0);
        rec.add(41.847,1.7);
        rec.add(41.945,0.8);
        rec.add(42.041,0.9);
        rec.add(42.14,0.8);
        rec.add(42.234,0.8);
        rec.add(42.334,0.8);
        rec.add(42.432,0.9);
        rec.add(42.519,0.9);
        rec.add(42.62,0.7);
        rec.add(42.719,0.9);
        rec.add(42.911,1.7);
        rec.add(43.008,0.8);
        rec.add(43.102,0.8);
        rec.add(43.151,0.8);
        rec.add(43.256,1.0);
        rec.add(43.347,0.8);
        rec.add(43.443,0.8);
        rec.add(43.537,0.9);
        rec.add(43.636,0.8);
        rec.add(43.731,0.9);
        rec.add(43.926,1.7);
        rec.add(44.023,0.9);
        rec.add(44.12,0.7);
        rec.add(44.216,0.8);
        rec.add(44.315,1.0);
        rec.add(44.412,0.7);
        rec.add(44.509,1.0);
        rec.add(44.605,0.9);
        rec.add(44.701,0.7);
        rec.add(44.798,0.8);
        rec.add(44.991,1.7);
        rec.add(45.091,1.0);
        rec.add(45.189,0.6);
        rec.add(45.284,1.0);
        rec.add(45.379,0.8);
        rec.add(45.476,0.9);
        rec.add(45.571,0.8);
        rec.add(45.67,0.9);
        rec.add(45.768,0.7);
        rec.add(45.862,1.0);
        rec.add(46.055,1.7);
        rec.add(46.155,0.8);
        rec.add(46.25,0.8);
        rec.add(46.345,0.9);
        rec.add(46.393,0.8);
        rec.add(46.493,0.9);
        rec.add(46.583,0.8);
        rec.add(46.686,0.9);
        rec.add(46.78,0.9);
        rec.add(46.882,0.8);
        rec.add(47.073,1.7);
        rec.add(47.168,0.9);
        rec.add(47.262,0.7);
        rec.add(47.362,0.9);
        rec.add(47.457,0.8);
        rec.add(47.558,0.9);
        rec.add(47.652,0.8);
        rec.add(47.749,0.9);
        rec.add(47.844,0.8);
        rec.add(47.943,0.9);
        rec.add(48.137,1.6);
        rec.add(48.231,0.8);
        rec.add(48.328,0.9);
        rec.add(48.424,0.8);
        rec.add(48.528,0.9);
        rec.add(48.616,0.8);
        rec.add(48.714,0.9);
        rec.add(48.811,0.8);
        rec.add(48.912,0.9);
        rec.add(49.006,0.8);
        rec.add(49.202,1.8);
        rec.add(49.299,0.7);
        rec.add(49.395,0.9);
        rec.add(49.49,0.8);
        rec.add(49.583,0.9);
        rec.add(49.636,0.8);
        rec.add(49.738,0.9);
        rec.add(49.827,0.9);
        rec.add(49.93,0.8);
        rec.add(50.022,0.7);
        rec.add(50.216,1.9);
        rec.add(50.312,0.8);
        rec.add(50.409,0.8);
        rec.add(50.509,0.8);
        rec.add(50.609,0.8);
        rec.add(50.696,0.9);
        rec.add(50.793,0.8);
        rec.add(50.893,0.9);
        rec.add(50.986,0.9);
        rec.add(51.085,0.8);
        rec.add(51.298,1.7);
        rec.add(51.382,0.8);
        rec.add(51.468,0.9);
        rec.add(51.563,0.8);
        rec.add(51.664,0.8);
        rec.add(51.76,0.8);
        rec.add(51.861,0.9);
        rec.add(51.954,0.9);
        rec.add(52.05,0.9);
        rec.add(52.146,0.8);
        rec.add(52.349,1.7);
        rec.add(52.437,0.8);
        rec.add(52.534,0.8);
        rec.add(52.632,0.9);
        rec.add(52.728,1.0);
        rec.add(52.825,0.8);
        rec.add(52.875,0.7);
        rec.add(52.973,0.9);
        rec.add(53.068,0.8);
        rec.add(53.166,0.9);
        rec.add(53.362,1.6);
        rec.add(53.455,0.9);
        rec.add(53.549,0.9);
        rec.add(53.65,0.8);
        // Closing run of zeros, from 53.744 to the last pair at 58.446.
        rec.add(53.744,0 );
        rec.add(53.841,0 );
        rec.add(53.938,0 );
        rec.add(54.034,0 );
        rec.add(54.136,0 );
        rec.add(54.231,0 );
        rec.add(54.426,0 );
        rec.add(54.519,0 );
        rec.add(54.618,0 );
        rec.add(54.715,0 );
        rec.add(54.811,0 );
        rec.add(54.907,0 );
        rec.add(55.006,0 );
        rec.add(55.1,0 );
        rec.add(55.2,0 );
        rec.add(55.297,0 );
        rec.add(55.49,0 );
        rec.add(55.593,0 );
        rec.add(55.684,0 );
        rec.add(55.781,0 );
        rec.add(55.879,0 );
        rec.add(55.976,0 );
        rec.add(56.079,0 );
        rec.add(56.119,0 );
        rec.add(56.217,0 );
        rec.add(56.316,0 );
        rec.add(56.506,0 );
        rec.add(56.608,0 );
        rec.add(56.701,0 );
        rec.add(56.797,0 );
        rec.add(56.895,0 );
        rec.add(56.992,0 );
        rec.add(57.091,0 );
        rec.add(57.188,0 );
        rec.add(57.284,0 );
        rec.add(57.381,0 );
        rec.add(57.575,0 );
        rec.add(57.671,0 );
        rec.add(57.769,0 );
        rec.add(57.867,0 );
        rec.add(57.963,0 );
        rec.add(58.064,0 );
        rec.add(58.157,0 );
        rec.add(58.257,0 );
        rec.add(58.363,0 );
        rec.add(58.446,0 );


        // Attached only after every pair has been added, so the returned record holds the complete
        // series.
        rlt.setRecordData(rec);
        return rlt;
    }


}
