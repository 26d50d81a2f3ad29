/*
 * Wraps a response whose "result" is a list of ERecordData, and splits that list into day groups
 * by each record's ISO 8601 creation time. Each group is a one-entry map from the day string to
 * that day's records, and groups keep input order.
 */
package com.landario.jimmy.model.record;

import com.google.gson.annotations.SerializedName;
import com.landario.jimmy.comp.comp.ERecordData;
import com.landario.jimmy.comp.comp.ResponseData;
import com.library.android_common.component.date.YMDHMS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ListERecord extends ResponseData {

    @SerializedName("result")
    private ArrayList<ERecordData> result;

    public ArrayList<ERecordData> getResult() {
        return result;
    }


    /**
     * Only consecutive records of the same day are grouped, so days A, B, A give three groups. For
     * days A, A, B, indexes 0 and 1 collect into one run. Index 2 is last and on a new day, so it
     * first flushes {A:[r0, r1]} and then emits {B:[r2]}. An empty result gives an empty list.
     */
    public ArrayList<Map<String, ArrayList<ERecordData>>> getRecordMapList(){

        ArrayList<Map<String, ArrayList<ERecordData>>> list = new ArrayList<>();
        Map<String, ArrayList<ERecordData>> mapResult = new HashMap<>();
        ArrayList<ERecordData> arrayList = new ArrayList<>();

        String lastItemDateTime = "";

        for (int i = 0; i < getResult().size(); i++) {

            ERecordData eRecordData = getResult().get(i);
            String dateTime = YMDHMS.parseByISO8601(eRecordData.getCreatedAt()).ymd().toDashString();

            // lastItemDateTime is still empty only while the first record is handled, so this
            // branch starts the first run. A one-record list is emitted here because the last-item
            // branch never sees index 0.
            if(lastItemDateTime.length() == 0){

                arrayList.add(eRecordData);

                if(getResult().size() == 1){

                    // Copies are stored because the working list and map are cleared right after;
                    // storing them directly would empty every emitted group.
                    mapResult.put(dateTime, new ArrayList<>(arrayList));

                    list.add(new HashMap<>(mapResult));

                    arrayList.clear();
                    mapResult.clear();
                }
            }
            else if(i == getResult().size() - 1) {
                // the last record starts its own group when its day differs
                if(!lastItemDateTime.equalsIgnoreCase(dateTime)){
                    mapResult.put(lastItemDateTime, new ArrayList<>(arrayList));
                    list.add(new HashMap<>(mapResult));
                    arrayList.clear();
                    mapResult.clear();
                    lastItemDateTime = dateTime;
                }

                arrayList.add(eRecordData);

                mapResult.put(lastItemDateTime, new ArrayList<>(arrayList));

                list.add(new HashMap<>(mapResult));

                arrayList.clear();
                mapResult.clear();
            }
            else{

                if(lastItemDateTime.equalsIgnoreCase(dateTime)){
                    arrayList.add(eRecordData);
                }
                else {
                    mapResult.put(lastItemDateTime, new ArrayList<>(arrayList));

                    list.add(new HashMap<>(mapResult));

                    arrayList.clear();
                    mapResult.clear();
                    arrayList.add(eRecordData);
                }
            }

            lastItemDateTime = dateTime;
        }

        return list;
    }
}
