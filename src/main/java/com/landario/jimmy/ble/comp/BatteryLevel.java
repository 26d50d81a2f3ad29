/*
 * Converts a raw battery reading into a percentage using a fixed table of eleven
 * percentage/reading pairs. The reading constructor and setBatteryLevel both run cal, which stores
 * the result for getPercentage and getStrPercentage; the no-argument constructor leaves it at 0
 * until setBatteryLevel is called. cal returns a table key directly on an exact match, returns 100
 * or 0 when no entry lies above or below the reading, and otherwise places the reading in one of
 * ten sub-steps between its two neighbouring entries.
 */
package com.landario.jimmy.ble.comp;

import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.Pairs;
import com.library.android_common.component.common.lst.DouLst;
import com.library.android_common.component.common.lst.IntLst;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.util.DoubleUtil;
import com.library.android_common.util.IntUtil;

public class BatteryLevel {

    /**
     * Keys and readings both run in descending order, so neighbouring entries bracket a reading
     * between them.
     */
    private static final Pairs<Integer, Integer> 
    BATTERY_LEVEL_FORMULA = Pairs.of(100, 232)
                 .add(90, 219)
                 .add(80, 195)
                 .add(70, 183)
                 .add(60, 160)
                 .add(50, 146)
                 .add(40, 143)
                 .add(30, 133)
                 .add(20, 128)
                 .add(10, 116)
                 .add(0, 19)
                 ;

    private final int POWER_MAX = 100;
    private final int POWER_MIN = 0;
    private int m_percentage = 0;

    public BatteryLevel() {}

    public BatteryLevel(int batteryLevel) {
        cal(batteryLevel);
    }
    
    private void cal(int batteryLevel) {
        Pairs<Integer, Integer> batteryLevelFormula = BATTERY_LEVEL_FORMULA;
        int equalPercentage = batteryLevelFormula.optGetKeyByVal(batteryLevel).getOr(-1);

        if (equalPercentage != -1) { // If some value of V is equal to batteryLevel, return its key;
            m_percentage = equalPercentage;
            return;
        }

        // Indices of the entries bracketing the reading, as the examples below show (80/195 above,
        // 70/183 below); -1 means no entry on that side.
        Pair<Integer, Integer> rangePair = IntLst.of(batteryLevelFormula.toVLst()).rangesIndex(batteryLevel);
        int posIndex = rangePair.k();
        int negIndex = rangePair.v();

        if (posIndex == -1) {
            m_percentage = POWER_MAX;
            return;
        }
        else if (negIndex == -1) {
            m_percentage = POWER_MIN;
            return;
        }

        int posK = batteryLevelFormula.get(posIndex).k(); // ex 80
        double negK = batteryLevelFormula.get(negIndex).k(); // ex 70

        int posV = batteryLevelFormula.get(posIndex).v(); // ex 195
        int negV = batteryLevelFormula.get(negIndex).v(); // ex 183

        double rangeVArea = posV - negV; // v range ex. 195 → 183

        int step = 10; // 10 block in percentage sections

        DouLst evenSteps = DouLst.equalSeriesOf(
            step, rangeVArea
        ).reverse();
        
        double level = batteryLevel; 

        IntLst rvLst = evenSteps.toRoundIntLst();
        // Rounded distance above the lower entry, e.g. a reading of 189 gives 189 - 183 = 6 within
        // the 12-wide 183..195 span.
        Integer offsetInRange = IntUtil.roundOf(level - negV);

        // Position of that offset among the ten rounded steps; a -1 from the lookup falls back to
        // 0.
        int rangeSectionIdx = rvLst.rangesIndex(
            offsetInRange.intValue()
        ).optK().not(-1).getOr(0);

        // Counts down from the upper key: index 0 gives negK + 10, which is 80 in the example, and
        // larger indices move the result toward negK, 70.
        double percentage = negK + (step - rangeSectionIdx);

        m_percentage = DoubleUtil.of(percentage).intValue();
    }
    
    public void setBatteryLevel(int batteryLevel) {
        cal(batteryLevel);
    }

    public int getPercentage() {
        return m_percentage;
    }

    public String getStrPercentage() {
        return String.valueOf(m_percentage);
    }

    /**
     * Constructs a BatteryLevel for each value from Lst.accumulateOf(250) and discards it; nothing
     * is printed.
     */
    public static void main(String [] args) {

        Lst.accumulateOf(250).forEach(new Lst.IConsumer<Integer>() {
            @Override
            public void runEach(int index, Integer v) {
                new BatteryLevel(v);
            }
        });

    }
    
}
