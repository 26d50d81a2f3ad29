/*
 * Wraps a response whose "result" is a single ERecipeData, and offers a fixed built-in
 * ERecipeData.
 */
package com.landario.jimmy.model.record;

import com.google.gson.annotations.SerializedName;
import com.landario.jimmy.comp.comp.ERecipeData;
import com.landario.jimmy.comp.comp.ResponseData;

public class ModelERecipe extends ResponseData {

    @SerializedName("result")
    private ERecipeData result;

    public ERecipeData getResult() {
        return result;
    }

    /**
     * Builds a new ERecipeData with id 1 and fixed min and max bounds. The output bounds are both
     * 36.5, so output is one exact value rather than a range.
     */
    public static ERecipeData getSCAA2017RecipeData(){
        ERecipeData test = new ERecipeData();

        test.setId(1L);
        test.setDoseMin(18);
        test.setDoseMax(20);

        test.setETimeMin(25);
        test.setETimeMax(30);

        test.setOutputMin(36.5);
        test.setOutputMax(36.5);

        test.setPressure(9);
        test.setTemperature(93.0);
        test.setPreInfusion(true);
        test.setBasket(18);

        return test;
    }


}
