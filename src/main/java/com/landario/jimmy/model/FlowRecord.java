/*
 * Holds one time/flow sample, with static helpers that turn a list of samples into a JSON array
 * through Gson and back, and log it. Gson writes the public fields by name, so each sample becomes
 * an object with keys "t" and "f". testGetJsonString builds five samples, logs them, encodes them,
 * decodes the JSON and logs the decoded list to check the round trip.
 */
package com.landario.jimmy.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Locale;

import tw.valsavo.lib.log.OrangeLogger;

public class FlowRecord {

    /**
     * The field names are the JSON keys. Renaming t or f changes the encoded form, and JSON
     * already stored under the old keys would no longer fill the fields.
     */
    public double t;        // time
    public double f;        // flow

    public FlowRecord(double time, double flow) {
        t = time;
        f = flow;
    }

    public static String encodeFlowRecordList(ArrayList<FlowRecord> flowRateRecordArrayList) {
        return new Gson().toJson(flowRateRecordArrayList);
    }

    public static ArrayList<FlowRecord> decodeFlowRecordListJson(String jsonString) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic ArrayList<FlowRecord> type, which
        // erasure would otherwise lose. Gson needs it to build FlowRecord elements rather than
        // generic maps.
        java.lang.reflect.Type type = new TypeToken<ArrayList<FlowRecord>>(){}.getType();
        // Gson returns null when jsonString is null, so callers must handle a null list.
        return (ArrayList<FlowRecord>) gson.fromJson(jsonString, type);
    }

    public void printDebug() {
        // Plain concatenation, so (1.5, 0.7) logs as "(1.5,0.7)".
        OrangeLogger.debugModule("FlowRecord", "(" + t + "," + f + ")");
    }

    public static void printList(ArrayList<FlowRecord> flowRateRecordArrayList) {
        OrangeLogger.debugModule("****** ArrayList<FlowRecord> ******");
        for(FlowRecord iter: flowRateRecordArrayList) {
            // One decimal place, using the default locale: 2.3 prints as "2.3" and 0.75 as "0.8".
            // Some locales print a decimal comma instead.
            OrangeLogger.debugModule(String.format(Locale.getDefault(), "    t(%.1f), f(%.1f)", iter.t, iter.f));
        }
    }

    public static void testGetJsonString() {
        ArrayList<FlowRecord> flowRateRecordArrayList = new ArrayList<>();

        flowRateRecordArrayList.add(new FlowRecord(1.0, 0.5));
        flowRateRecordArrayList.add(new FlowRecord(1.5, 0.7));
        flowRateRecordArrayList.add(new FlowRecord(2.0, 1.2));
        flowRateRecordArrayList.add(new FlowRecord(2.3, 1.9));
        flowRateRecordArrayList.add(new FlowRecord(3.1, 3.0));
        printList(flowRateRecordArrayList);

        String jsonString = encodeFlowRecordList(flowRateRecordArrayList);
        OrangeLogger.debugModule("convet to json: " + jsonString);

        ArrayList<FlowRecord> flowRateRecordArrayListDecoded = decodeFlowRecordListJson(jsonString);
        OrangeLogger.debugModule("Decoded as follow: ");
        printList(flowRateRecordArrayListDecoded);

    }
}
