package com.landario.jimmy.manager;

import com.landario.jimmy.model.record.ModelJRecord;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps records in a map keyed by record id, so adding a record whose id is already present
 * replaces the earlier one. syncModels clears the map and refills it, while addModel and
 * addAllModels merge into what is there. getSingleModels and getRandomModels filter by the
 * record's mode flag and return the matches sorted by date. getModels returns an unsorted snapshot
 * in map iteration order. removeDuplicated filters an incoming list against ids already held.
 */
public class JRecordTModelManager {
    /**
     * ConcurrentHashMap lets the readers below iterate while other threads put or clear without a
     * ConcurrentModificationException.
     */
    private static ConcurrentHashMap<Long, ModelJRecord> sm_map = new ConcurrentHashMap<>();
    private static boolean sm_bIsAlreadySync = false;


    public static boolean contains(long recordId) {
        return sm_map.containsKey(recordId);
    }
    
    
    public static ArrayList<ModelJRecord> getModels() {
        ArrayList<ModelJRecord> ms = new ArrayList<>();
        for (Map.Entry<Long, ModelJRecord> record : sm_map.entrySet()) {
            if (record.getValue() == null) { continue; }
            ms.add(record.getValue());
        }
        return ms;
    }
    public static Lst<ModelJRecord> removeDuplicated(Lst<ModelJRecord> singleLst) {
        // Keeps only records whose id is not yet in the map: with id 5 held, an input of 4, 5, 6
        // returns 4 and 6.
        return singleLst.removeIf(model-> {
            return sm_map.containsKey(model.getId());
        });
    }
    public static Lst<ModelJRecord> getSingleModels() {
        Lst<ModelJRecord> ms = Lst.of();
        for (Map.Entry<Long, ModelJRecord> record : sm_map.entrySet()) {
            if (record.getValue() == null) { continue; }
            if (record.getValue().isSingleMode() == true) {
                ms.add(record.getValue());
            }
        }
        return ModelJRecord.sortByDate(ms);
    }

    public static Lst<ModelJRecord> getRandomModels() {
        Lst<ModelJRecord> ms = Lst.of();
        for (Map.Entry<Long, ModelJRecord> record : sm_map.entrySet()) {
            if (record.getValue() == null) { continue; }
            if (record.getValue().isRandomMode() == true) {
                ms.add(record.getValue());
            }
        }
        return ModelJRecord.sortByDate(ms);
    }


    public static void syncModels(Lst<ModelJRecord> ms) {
        // Clearing first drops ids that are absent from the new list; addAllModels below skips
        // this step and only merges.
        sm_map.clear();
        ms.forEach((index, model)-> {
            sm_map.put(model.getId(), model);
        });
    }

    public static void addModel(ModelJRecord model) {
        sm_map.put(model.getId(), model);
    }

    public static void addAllModels(Lst<ModelJRecord> ms) {
        ms.forEach((index, model)-> {
            sm_map.put(model.getId(), model);
        });
        int size = sm_map.size();
        LogUtil.d(JRecordTModelManager.class, " map size = " + size);
    }
    public static ModelJRecord getModelById(long recordId) {
        // Returns null for an unknown id, unlike the other managers, which hand back an empty
        // model.
        return sm_map.get(recordId);
    }
    

    public static void setAlreadySync() {
        sm_bIsAlreadySync = true;
    }
    public static boolean isSync() {
        return sm_bIsAlreadySync;
    }

    public static void clear() {
        // Resets the sync flag together with the contents.
        sm_bIsAlreadySync = false;
        sm_map.clear();
    }
    public static boolean isEmpty() {
        return sm_map.isEmpty();
    }
    public static int size() { return sm_map.size(); }
}
