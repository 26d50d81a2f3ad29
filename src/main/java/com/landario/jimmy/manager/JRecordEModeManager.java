/*
 * Keeps drip records in a ListJRecord and turns them into display rows. syncModels replaces the
 * whole list with a new ListJRecord sorted by the standard flag. The other mutators use the list's
 * lock-prefixed methods on the existing object. getModelEModeRecords maps each record to a
 * ModelEModeRecord carrying its date, a fixed "DRIP SCALE" label, water, both times joined with a
 * plus sign, total seconds and standard flag. updateModel relies on removeModel's returned index
 * to put a changed record back where the old one sat. The sync flag is set and reset independently
 * of the list.
 */
package com.landario.jimmy.manager;

import com.landario.jimmy.model.ModelEModeRecord;
import com.landario.jimmy.model.record.ListJRecord;
import com.landario.jimmy.model.record.ModelJRecord;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.ymd.YMD;
import com.library.android_common.util.DoubleUtil;

import java.util.ArrayList;

public class JRecordEModeManager {
    private static ListJRecord sm_ms = new ListJRecord();
    private static boolean sm_bIsAlreadySync = false;

    public static Lst<ModelEModeRecord> getModelEModeRecords() {
        Lst<ModelEModeRecord> ms = Lst.of();
        // The reference is read once, so a syncModels call that swaps sm_ms during the loop does
        // not switch lists mid-iteration.
        ListJRecord localMs = sm_ms;
        for (int i = 0; i < localMs.size(); i++) {
            ModelJRecord jRecord = localMs.lockGet(i);
            // Each time is converted to an int through DoubleUtil and the two are joined, so times
            // 12 and 30 give "12+30".
            int drip_drop1 = DoubleUtil.of(Double.valueOf(jRecord.getTime1())).intValue();
            int drip_drop2 = DoubleUtil.of(Double.valueOf(jRecord.getTime2())).intValue();
            String drip_drop = String.valueOf(drip_drop1) + "+" + String.valueOf(drip_drop2);
            ModelEModeRecord modelEModeRecord = ModelEModeRecord.of(jRecord.getId(),
                    jRecord.getCreated_time().ymd(),
                    "DRIP SCALE",
                    jRecord.getWater(),
                    drip_drop,
                    jRecord.getRecordData().getTotalTimeSec(),
                    jRecord.isStandard()
            );
            ms.add(modelEModeRecord);
        }
        return ms;
    }
    public static ListJRecord getByDate(YMD ymd) {
        return sm_ms.getByYMD(ymd);
    }
    public static void setStdById(long id) {
        sm_ms.setStdById(id);
    }


    public static Lst<ModelJRecord> getModels() {
        return sm_ms.toLst();
    }
    public static void syncModels(Lst<ModelJRecord> ms) {
        // Builds a fresh list object rather than refilling the old one, then orders it by the
        // standard flag.
        sm_ms = new ListJRecord(ms);
        sm_ms.sortByStd();
    }
    public static void setModel(ArrayList<ModelJRecord> ms) {
        sm_ms.lockClear();
        sm_ms.lockAddAll(ms);
    }
    public static void addModel(ModelJRecord model) {
        sm_ms.lockAdd(model);
    }
    public static void addModels(ArrayList<ModelJRecord> ms) {
        sm_ms.addAll(ms);
    }

    /**
     * Removes records whose id matches and returns the index where the last removal happened; with
     * no match it returns 0, the same value as a match at the first position.
     */
    public static int removeModel(long recordId) {
        int removeIndex = 0;
        for (int i = 0; i < sm_ms.size(); i++) {
            if (sm_ms.lockGet(i).getId() == recordId) {
                sm_ms.lockRemove(i);
                removeIndex = i;
            }
        }
        return removeIndex;
    }
    public static void updateModel(ModelJRecord model) {
        // Works as remove and then re-insert at the same index, so a record found at index 3 stays
        // at index 3; a record not yet present is inserted at index 0.
        int removeIndex = removeModel(model.getId());
        sm_ms.lockAdd(removeIndex, model);
    }

    public static void addAllModels(Lst<ModelJRecord> ms) {
        // Drops incoming records whose id is already held before adding, so existing entries win
        // over duplicates.
        Lst<ModelJRecord> addMs = ms.removeIf(model-> {
            return sm_ms.contains(model.getId());
        });
        sm_ms.lockAddAll(addMs);
    }
    public static ModelJRecord getModelById(long recordId) {
        // Scans a list copy from toList; when no id matches, a new empty record comes back instead
        // of null.
        for (ModelJRecord model : sm_ms.toList()) {
            if (model.getId() == recordId) {return model;}
        }
        return new ModelJRecord();
    }
    


    public static void setAlreadySync() {
        sm_bIsAlreadySync = true;
    }
    public static boolean isSync() {
        return sm_bIsAlreadySync;
    }

    public static void clear() {
        sm_bIsAlreadySync = false;
        // Empties the current list object rather than replacing it.
        sm_ms.lockClear();
    }

    public static synchronized void println_d(String msg) {
        for (ModelJRecord jr : sm_ms.toList()) {
            jr.println(JRecordEModeManager.class.getSimpleName() + msg);
        }
    }

    public static synchronized int size() {
        return sm_ms.size();
    }


}
