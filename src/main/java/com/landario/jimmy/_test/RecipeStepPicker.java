/*
 * Skeleton picker: the constructor runs init, and main builds one instance and hands it a listener
 * whose two callbacks have empty bodies.
 */
package com.landario.jimmy._test;

public class RecipeStepPicker {

    public static void main(String[] args) {
        new RecipeStepPicker().setOnPcikerFinishListener(new OnRecipePickerFinishListener() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onFirstWaterFinish() {

            }
        });
    }

    public RecipeStepPicker() {
        init();
    }

    private void init() {
    }

    public void setOnPcikerFinishListener(OnRecipePickerFinishListener onPcikerFinishListener) {
    }

    /**
     * Listener contract with two hooks, onFirstWaterFinish and onFinish; any implementer must
     * supply both.
     */
    public interface OnRecipePickerFinishListener {
        public void onFirstWaterFinish();

        public void onFinish();
    }

}
