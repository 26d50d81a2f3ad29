/*
 * Holds one time/weight sample, with static helpers that turn a list of samples into a JSON array
 * through Gson and back, and log it. Gson writes the public fields by name, so the keys are "t"
 * and "w". testGetJsonString builds five samples, logs them, encodes and decodes them, and logs
 * the result to show the round trip.
 */
package com.landario.jimmy.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * WeightRecord is to represents as a single weight record
 *    - the time
 *    - the weight
 * of the specific time
 *
 */
public class WeightRecord {

    /**
     * The field names are the JSON keys; renaming them changes the encoded form and stops JSON
     * already stored under the old keys from filling the fields.
     */
    public double t;        // time
    public double w;        // weight

    public WeightRecord(double t, double w) {
        this.t = t;
        this.w = w;
    }

    public static String encodeWeightRecordList(ArrayList<WeightRecord> weightRecordArrayList) {
        return new Gson().toJson(weightRecordArrayList);
    }

    public static ArrayList<WeightRecord> decodeWeightRecordListJson(String jsonString) {
        Gson gson = new Gson();
        // The TypeToken subclass keeps the element type so Gson builds WeightRecord objects rather
        // than generic maps.
        java.lang.reflect.Type type = new TypeToken<ArrayList<WeightRecord>>(){}.getType();
        // Gson returns null for null input, so callers must handle a null list.
        return (ArrayList<WeightRecord>) gson.fromJson(jsonString, type);
    }

    public static void printList(ArrayList<WeightRecord> weightRecordArrayList) {
        OrangeLogger.debugModule("****** ArrayList<WeightRecord> ******");
        for(WeightRecord iter: weightRecordArrayList) {
            // Plain concatenation with no rounding, so (2.3, 1.9) logs as "2.3 , 1.9".
            OrangeLogger.debugModule("   " + iter.t + " , " + iter.w);
        }
    }

    public static void testGetJsonString() {
        ArrayList<WeightRecord> weightRecordArrayList = new ArrayList<>();

        weightRecordArrayList.add(new WeightRecord(1.0, 0.5));
        weightRecordArrayList.add(new WeightRecord(1.5, 0.7));
        weightRecordArrayList.add(new WeightRecord(2.0, 1.2));
        weightRecordArrayList.add(new WeightRecord(2.3, 1.9));
        weightRecordArrayList.add(new WeightRecord(3.1, 3.0));
        printList(weightRecordArrayList);

        String jsonString = encodeWeightRecordList(weightRecordArrayList);
        OrangeLogger.debugModule("convet to json: " + jsonString);

        ArrayList<WeightRecord> decodedWeightRecordArrayList = decodeWeightRecordListJson(jsonString);
        OrangeLogger.debugModule("Decoded as follow: ");
        printList(decodedWeightRecordArrayList);

    }


}
