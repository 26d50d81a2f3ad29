/*
 * Wraps a response whose "result" is a list of ERecipeData, and can reorder that list newest-first
 * by each entry's ISO 8601 update time.
 */
package com.landario.jimmy.model.record;

import com.google.gson.annotations.SerializedName;
import com.landario.jimmy.comp.comp.ERecipeData;
import com.landario.jimmy.comp.comp.ResponseData;
import com.library.android_common.component.date.YMDHMS;

import java.util.ArrayList;
import java.util.Date;

public class ListERecipe extends ResponseData {
    @SerializedName("result")
    private ArrayList<ERecipeData> result;

    public ArrayList<ERecipeData> getResult() {
        return result;
    }


    /**
     * Bubble sort on the held list itself, not a copy. Each pass parses both neighbours' updatedAt
     * and swaps them when the left one is earlier, so update times 1, 3, 2 end as 3, 2, 1. An
     * empty or one-item list skips the loops.
     */
    public ArrayList<ERecipeData> sortByUpdateDate() {
        ArrayList<ERecipeData> list = this.result;

        int n = list.size();

        for (int i = n - 2; i >= 0; i--) {
            for (int j = 0; j <= i; j++) {

                YMDHMS ymdhms1 = YMDHMS.parseByISO8601(list.get(j).getUpdatedAt());
                YMDHMS ymdhms2 = YMDHMS.parseByISO8601(list.get(j + 1).getUpdatedAt());

                Date date1 = ymdhms1.toDate();
                Date date2 = ymdhms2.toDate();

                if(date1.compareTo(date2) == -1) {
                    ERecipeData temp = list.get(j);
                    list.set(j, list.get(j + 1));
                    list.set(j + 1, temp);
                }
            }
        }

        return list;
    }
}
