/*
 * Keeps recipe models in one static list plus a flag recording whether a sync has been done.
 * syncModels empties and refills the existing list, while setModel swaps in the caller's list
 * object, so later adds and clear then act on that caller's list. getModelById scans linearly and
 * returns a new empty model, not null, when no id matches.
 */
package com.landario.jimmy.manager;

import com.landario.jimmy.model.record.ModelJRecipe;
import com.library.android_common.component.common.lst.Lst;

import java.util.ArrayList;

public class JRecipePModeManager {


    private static ArrayList<ModelJRecipe> sm_ms = new ArrayList<>();
    private static boolean sm_bIsAlreadySync = false;

    /**
     * Returns the stored list itself, so caller edits change the held models.
     */
    public static ArrayList<ModelJRecipe> getModels() {
        return sm_ms;
    }


    public static void syncModels(Lst<ModelJRecipe> ms) {
        sm_ms.clear();
        sm_ms.addAll(ms.toList());
    }
    public static void setModel(ArrayList<ModelJRecipe> ms) {
        sm_ms = ms;
    }
    public static void addModel(ModelJRecipe model) {
        sm_ms.add(model);
    }
    public static void addAllModels(Lst<ModelJRecipe> ms) {
        sm_ms.addAll(ms.toList());
    }
    public static ModelJRecipe getModelById(long recordId) {
        for (ModelJRecipe model : sm_ms) {
            if (model.getId() == recordId) {return model;}
        }
        return new ModelJRecipe();
    }
    


    public static void setAlreadySync() {
        sm_bIsAlreadySync = true;
    }
    public static boolean isSync() {
        return sm_bIsAlreadySync;
    }

    /**
     * Resets both the flag and the list contents, keeping the same list object.
     */
    public static void clear() {
        sm_bIsAlreadySync = false;
        sm_ms.clear();
    }
    public static boolean isEmpty() {
        return sm_ms.isEmpty();
    }
}
