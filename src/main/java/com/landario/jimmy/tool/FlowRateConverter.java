/*
 * Turns sequences of timed scale readings into flow rates, and turns a list of brew program steps
 * into a target flow curve sampled every 0.1 time units. generateFlowRate feeds each reading into
 * a shared static window through recordWeight and asks calculateFlowRate for the slope between the
 * newest reading and the one nine entries earlier. generateTargetFlowRate steps through the
 * program, switching between a pouring state that records the step's flow rate and a pause state
 * that records zero. Both public generators call reset first, so the window and counter are shared
 * by every caller and one run must finish before the next begins. testConvertToFlowRateV1 runs the
 * weight path on built-in sample data and logs the input and output.
 */
package com.landario.jimmy.tool;

import android.util.Log;
import android.util.Pair;

import com.landario.jimmy.model.FlowRecord;
import com.landario.jimmy.model.ModelPModeProgram;
import com.landario.jimmy.model.WeightRecord;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import tw.valsavo.lib.log.OrangeLogger;

public class FlowRateConverter
{
    /**
     * Maps a running sample index to a (time, weight) pair; the index comes from weightIndex, and
     * old keys are deleted so the table stays bounded.
     */
    private static Hashtable<Integer, Pair<Double, Double>> weightDictionary = new Hashtable<>();

    /**
     * Logs every sample, then every computed flow rate, each with one decimal place, so the two
     * lists can be compared line by line.
     */
    public static void testConvertToFlowRateV1()
    {
        ArrayList<WeightRecord> weightRecords = createDummyWeightRecords();
        ArrayList<FlowRecord> flowRates = generateFlowRate( weightRecords );

        for( WeightRecord wt : weightRecords )
        {
            Log.d("FlowRateConverter", String.format(Locale.getDefault(),"weight %.1f %.1f", wt.t, wt.w));
        }

        for( FlowRecord f : flowRates )
        {
            Log.d("FlowRateConverter", String.format(Locale.getDefault(),"flowRates %.1f %.1f", f.t, f.f));
        }
    }

    /**
     * Returns one FlowRecord per input reading, with the same time and in the same order; an empty
     * input gives an empty list. The first nine results are always 0 because calculateFlowRate
     * needs ten recorded readings.
     */
    public static ArrayList<FlowRecord> generateFlowRate(ArrayList<WeightRecord> wtRecords)
    {
        // Clears any readings from an earlier run; otherwise the slope for the first readings
        // would be measured against stale entries.
        reset();

        ArrayList<FlowRecord> flowRates = new ArrayList<>();

        for( WeightRecord wt : wtRecords )
        {
            // The reading must be recorded before the rate is computed, since the rate is taken
            // between the newest entry and the entry nine before it.
            recordWeight( wt.t , wt.w );
            flowRates.add( new FlowRecord( wt.t , calculateFlowRate() ) );
        }

        return flowRates ;
    }

    /**
     * Simulates the program at 0.1 steps from time 0 and returns the target flow for each tick. A
     * pouring step ends once flowRate × elapsed time reaches beanWeight × ratio; a pause step ends
     * once its pauseTime has passed. The list must have at least one step, because step 0 is read
     * before the loop.
     */
    public static ArrayList<FlowRecord> generateTargetFlowRate(ArrayList<ModelPModeProgram> programRecipeList, double beanWeight)
    {
        OrangeLogger.debugModule("***************** generateTargetFlowRate ********************");
        for (ModelPModeProgram program : programRecipeList)
        {
            program.printDebug();
        }

        // Clears the shared weight window and counter; this method itself records no weights.
        reset();

        ArrayList<FlowRecord> targetFlowRateList = new ArrayList<>();

        // index is the current program step; lastSwitchTime is the tick when that step's pour or
        // pause began, so elapsed time is ts − lastSwitchTime.
        int index = 0;
        double lastSwitchTime = 0;

        // Only the first step's state comes from isPause; every later step's state is chosen by
        // whether its pauseTime is above zero.
        boolean isWater = !programRecipeList.get(index).isPause();

        // ts builds up by repeated double addition, so its values drift slightly from exact
        // tenths, and a run is capped at 10000 time units, about 100000 ticks.
        for (double ts = 0 ; ts < 10000 ; ts += 0.1)
        {
            // Ends the simulation one tick after the last step finishes, so no record is added
            // past the program.
            if(index >= programRecipeList.size())
            {
                break;
            }

            ModelPModeProgram program = programRecipeList.get(index);

            if( isWater )//出水狀態
            {
                // The switching tick itself is still recorded at the finishing step's rate; the
                // next step takes effect from the following tick.
                targetFlowRateList.add( new FlowRecord( ts , program.getFlowRate() ) );

                // Example: beanWeight 20 and ratio 2 give a target of 40.
                double targetBrewedBeanWeight = beanWeight * program.getRatio();
                // Continuing the example with flowRate 4, delivery reaches 40 near ts 10. A step
                // with flowRate 0 and a positive target only ends when ts reaches the cap.
                double currentBrewedBeanWeight = program.getFlowRate() * (ts - lastSwitchTime) ;

                // A step reached here that has a positive pauseTime is spent entirely as a pause;
                // its own pour is never simulated, and the step after it comes next.
                if( currentBrewedBeanWeight >= targetBrewedBeanWeight )
                {
                    ++index ;
                    if(index < programRecipeList.size())
                    {
                        program = programRecipeList.get( index  );
                        double pauseTime = program.getPauseTime();
                        // Both branches restart the elapsed-time clock at this tick; only the next
                        // state differs.
                        if( pauseTime > 0 )
                        {
                            lastSwitchTime = ts;
                            isWater = false;
                        }
                        else
                        {
                            lastSwitchTime = ts;
                            isWater = true;
                        }
                    }
                }
            }
            else //暫停狀態
            {
                // During a pause the target flow is recorded as zero, whatever the step's flowRate.
                targetFlowRateList.add( new FlowRecord( ts , 0 ) );

                // The comparison is strict, so a pauseTime of 3 begun at ts 10 ends on the first
                // tick after 13, roughly 13.1.
                if( ts - lastSwitchTime > program.getPauseTime() )
                {
                    ++index ;
                    if(index < programRecipeList.size())
                    {
                        program = programRecipeList.get( index  );
                        double pauseTime = program.getPauseTime();
                        if( pauseTime > 0 )
                        {
                            lastSwitchTime = ts;
                            isWater = false;
                        }
                        else
                        {
                            lastSwitchTime = ts;
                            isWater = true;
                        }
                    }
                }
            }
        }

        // Logs every generated tick with one decimal place; for long programs this means up to
        // about 100000 log lines.
        OrangeLogger.debugModule("Bean weight = " + beanWeight);
        for( FlowRecord f : targetFlowRateList )
        {
            double t = f == null ? 0 : f.t;
            double fr = f == null ? 0 : f.f;
            OrangeLogger.debugModule(String.format(Locale.getDefault()," t(%.1f)  f(%.1f)", t , fr ));
        }
        OrangeLogger.debugModule("***************** generateTargetFlowRate  done ********************");
        return targetFlowRateList;
    }

    /**
     * Number of readings recorded since the last reset; it is also the key the next reading will
     * use.
     */
    static int weightIndex = 0;

    /**
     * Replaces the table instead of clearing it, and restarts the key sequence at 0.
     */
    private static void reset()
    {
        weightIndex = 0;
        weightDictionary = new Hashtable<>();
    }

    /**
     * Stores the reading under the current count, then advances the count.
     */
    private static void recordWeight(double t , double weight)
    {
        weightDictionary.put(weightIndex, new Pair<>( t , weight));

        ++weightIndex;

        // 只保留最近 1000 筆
        if(weightIndex > 1000)
        {
            // Each call past the thousandth drops the key 1000 below the new count; at weightIndex
            // 1001, key 1 is removed. Keys nine back, which calculateFlowRate reads, are never
            // removed.
            weightDictionary.remove( weightIndex - 1000 );
        }
    }

    // 以最新一筆與往前第 10 筆的重量差計算流速
    private static double calculateFlowRate()
    {
        // Fewer than ten readings give no flow rate, so the first nine calls return 0.
        if(weightIndex < 10) return 0;

        Pair<Double,Double> nowPair  = weightDictionary.get( weightIndex - 1 );

        if( nowPair == null )
        {
            OrangeLogger.err("weight 10 not found");
            return 0;
        }

        Pair<Double,Double> last10Pair  = weightDictionary.get( weightIndex - 10 );

        if( last10Pair == null )
        {
            OrangeLogger.err("weight 10 not found");
            return 0;
        }

        // Slope of weight against time between keys weightIndex−1 and weightIndex−10. With the
        // sample data at weightIndex 10: (23.3 − 5.9) / (1.8 − 0.0) = 17.4 / 1.8 ≈ 9.67. Equal
        // times give Infinity or NaN from the double division rather than an exception.
        double flow = (nowPair.second - last10Pair.second) / (nowPair.first - last10Pair.first ) ;
        return flow ;
    }

    /**
     * Builds sample readings from time 0 to 45.8, with weight rising from 5.9 to 150.2. The series
     * has flat stretches and some repeated timestamps, such as two readings at 10.
     */
    private static ArrayList<WeightRecord> createDummyWeightRecords()
    {
        ArrayList<WeightRecord> weightLst = new ArrayList<>();

        weightLst.add(new WeightRecord(0.0,5.9));
        weightLst.add(new WeightRecord(0.2,8.7));
        weightLst.add(new WeightRecord(0.4,11.3));
        weightLst.add(new WeightRecord(0.7,13.5));
        weightLst.add(new WeightRecord(0.8,15.4));
        weightLst.add(new WeightRecord(1,17.2));
        weightLst.add(new WeightRecord(1.1,18.8));
        weightLst.add(new WeightRecord(1.4,20.3));
        weightLst.add(new WeightRecord(1.6,21.8));
        weightLst.add(new WeightRecord(1.8,23.3));
        weightLst.add(new WeightRecord(2,24.9));
        weightLst.add(new WeightRecord(2.2,26.3));
        weightLst.add(new WeightRecord(2.3,26.6));
        weightLst.add(new WeightRecord(2.6,26.7));
        weightLst.add(new WeightRecord(2.7,26.5));
        weightLst.add(new WeightRecord(2.9,26.5));
        weightLst.add(new WeightRecord(3.1,26.5));
        weightLst.add(new WeightRecord(3.3,26.5));
        weightLst.add(new WeightRecord(3.6,26.5));
        weightLst.add(new WeightRecord(3.7,26.5));
        weightLst.add(new WeightRecord(3.9,26.5));
        weightLst.add(new WeightRecord(4.1,26.5));
        weightLst.add(new WeightRecord(4.3,26.6));
        weightLst.add(new WeightRecord(4.5,26.6));
        weightLst.add(new WeightRecord(4.7,26.6));
        weightLst.add(new WeightRecord(4.9,26.6));
        weightLst.add(new WeightRecord(5.1,26.6));
        weightLst.add(new WeightRecord(5.3,26.6));
        weightLst.add(new WeightRecord(5.5,26.6));
        weightLst.add(new WeightRecord(5.8,26.6));
        weightLst.add(new WeightRecord(5.9,26.6));
        weightLst.add(new WeightRecord(6.1,26.6));
        weightLst.add(new WeightRecord(6.4,26.6));
        weightLst.add(new WeightRecord(6.5,26.6));
        weightLst.add(new WeightRecord(6.7,26.6));
        weightLst.add(new WeightRecord(6.9,26.6));
        weightLst.add(new WeightRecord(7.1,26.6));
        weightLst.add(new WeightRecord(7.3,26.6));
        weightLst.add(new WeightRecord(7.5,26.6));
        weightLst.add(new WeightRecord(7.7,26.6));
        weightLst.add(new WeightRecord(7.9,26.6));
        weightLst.add(new WeightRecord(8,26.6));
        weightLst.add(new WeightRecord(8.3,26.6));
        weightLst.add(new WeightRecord(8.4,26.6));
        weightLst.add(new WeightRecord(8.6,26.6));
        weightLst.add(new WeightRecord(8.9,26.6));
        weightLst.add(new WeightRecord(9,26.6));
        weightLst.add(new WeightRecord(9.2,26.6));
        weightLst.add(new WeightRecord(9.4,26.6));
        weightLst.add(new WeightRecord(9.9,26.6));
        weightLst.add(new WeightRecord(10,26.6));
        weightLst.add(new WeightRecord(10,26.6));
        weightLst.add(new WeightRecord(10.2,26.6));
        weightLst.add(new WeightRecord(10.4,26.6));
        weightLst.add(new WeightRecord(10.6,26.6));
        weightLst.add(new WeightRecord(10.9,26.6));
        weightLst.add(new WeightRecord(11,26.6));
        weightLst.add(new WeightRecord(11.3,26.6));
        weightLst.add(new WeightRecord(11.4,26.6));
        weightLst.add(new WeightRecord(11.6,26.6));
        weightLst.add(new WeightRecord(11.8,26.6));
        weightLst.add(new WeightRecord(12,26.6));
        weightLst.add(new WeightRecord(12.2,26.6));
        weightLst.add(new WeightRecord(12.4,26.6));
        weightLst.add(new WeightRecord(12.5,26.6));
        weightLst.add(new WeightRecord(12.8,26.6));
        weightLst.add(new WeightRecord(13,26.6));
        weightLst.add(new WeightRecord(13.3,26.6));
        weightLst.add(new WeightRecord(13.3,26.6));
        weightLst.add(new WeightRecord(13.6,26.6));
        weightLst.add(new WeightRecord(13.7,26.6));
        weightLst.add(new WeightRecord(14,26.6));
        weightLst.add(new WeightRecord(14.2,26.6));
        weightLst.add(new WeightRecord(14.3,26.6));
        weightLst.add(new WeightRecord(14.6,26.6));
        weightLst.add(new WeightRecord(14.7,26.6));
        weightLst.add(new WeightRecord(15,26.6));
        weightLst.add(new WeightRecord(15.1,26.6));
        weightLst.add(new WeightRecord(15.3,26.6));
        weightLst.add(new WeightRecord(15.5,26.6));
        weightLst.add(new WeightRecord(15.7,26.6));
        weightLst.add(new WeightRecord(15.9,26.6));
        weightLst.add(new WeightRecord(16.1,26.6));
        weightLst.add(new WeightRecord(16.3,26.6));
        weightLst.add(new WeightRecord(16.5,26.6));
        weightLst.add(new WeightRecord(16.7,26.6));
        weightLst.add(new WeightRecord(16.9,26.6));
        weightLst.add(new WeightRecord(17.1,26.6));
        weightLst.add(new WeightRecord(17.3,26.6));
        weightLst.add(new WeightRecord(17.5,26.6));
        weightLst.add(new WeightRecord(17.7,26.6));
        weightLst.add(new WeightRecord(17.9,26.6));
        weightLst.add(new WeightRecord(18.2,26.6));
        weightLst.add(new WeightRecord(18.4,26.6));
        weightLst.add(new WeightRecord(18.5,26.6));
        weightLst.add(new WeightRecord(18.7,26.6));
        weightLst.add(new WeightRecord(18.9,26.6));
        weightLst.add(new WeightRecord(19.1,26.6));
        weightLst.add(new WeightRecord(19.3,26.6));
        weightLst.add(new WeightRecord(19.5,26.6));
        weightLst.add(new WeightRecord(19.7,26.6));
        weightLst.add(new WeightRecord(19.9,26.6));
        weightLst.add(new WeightRecord(20,26.6));
        weightLst.add(new WeightRecord(20.3,26.6));
        weightLst.add(new WeightRecord(20.4,26.6));
        weightLst.add(new WeightRecord(20.6,26.6));
        weightLst.add(new WeightRecord(20.8,26.6));
        weightLst.add(new WeightRecord(21,26.6));
        weightLst.add(new WeightRecord(21.2,26.6));
        weightLst.add(new WeightRecord(21.4,26.6));
        weightLst.add(new WeightRecord(21.6,26.6));
        weightLst.add(new WeightRecord(21.8,26.6));
        weightLst.add(new WeightRecord(22.1,26.6));
        weightLst.add(new WeightRecord(22.2,26.6));
        weightLst.add(new WeightRecord(22.4,26.6));
        weightLst.add(new WeightRecord(22.7,26.6));
        weightLst.add(new WeightRecord(22.8,26.6));
        weightLst.add(new WeightRecord(23,26.6));
        weightLst.add(new WeightRecord(23.2,26.6));
        weightLst.add(new WeightRecord(23.4,26.6));
        weightLst.add(new WeightRecord(23.6,26.6));
        weightLst.add(new WeightRecord(23.8,26.6));
        weightLst.add(new WeightRecord(24,26.6));
        weightLst.add(new WeightRecord(24.2,26.6));
        weightLst.add(new WeightRecord(24.4,26.6));
        weightLst.add(new WeightRecord(24.6,26.6));
        weightLst.add(new WeightRecord(24.8,26.6));
        weightLst.add(new WeightRecord(25,26.6));
        weightLst.add(new WeightRecord(25.2,26.6));
        weightLst.add(new WeightRecord(25.4,26.6));
        // Weight leaves the long 26.6 plateau here, so the computed rate turns positive again nine
        // readings after this point.
        weightLst.add(new WeightRecord(25.7,27.3));
        weightLst.add(new WeightRecord(25.7,33.6));
        weightLst.add(new WeightRecord(26,36.7));
        weightLst.add(new WeightRecord(26.3,39.6));
        weightLst.add(new WeightRecord(26.3,42.1));
        weightLst.add(new WeightRecord(26.6,44.5));
        weightLst.add(new WeightRecord(26.7,47));
        weightLst.add(new WeightRecord(26.9,49.6));
        weightLst.add(new WeightRecord(27.1,51.9));
        weightLst.add(new WeightRecord(27.3,54.2));
        weightLst.add(new WeightRecord(27.5,56.3));
        weightLst.add(new WeightRecord(27.7,58.2));
        weightLst.add(new WeightRecord(27.9,60));
        weightLst.add(new WeightRecord(28.1,61.6));
        weightLst.add(new WeightRecord(28.3,62.5));
        weightLst.add(new WeightRecord(28.5,63.5));
        weightLst.add(new WeightRecord(28.7,64.6));
        weightLst.add(new WeightRecord(28.9,66));
        weightLst.add(new WeightRecord(29.1,67.2));
        weightLst.add(new WeightRecord(29.3,68.5));
        weightLst.add(new WeightRecord(29.5,70.1));
        weightLst.add(new WeightRecord(29.7,71.9));
        weightLst.add(new WeightRecord(29.9,73.8));
        weightLst.add(new WeightRecord(30.1,75.7));
        weightLst.add(new WeightRecord(30.3,77.5));
        weightLst.add(new WeightRecord(30.5,79.2));
        weightLst.add(new WeightRecord(30.7,80.9));
        weightLst.add(new WeightRecord(30.9,82.4));
        weightLst.add(new WeightRecord(31.1,83.9));
        weightLst.add(new WeightRecord(31.3,84.9));
        // Weight holds near 84.7 from here to about time 38.9, so the computed rate falls back to
        // about zero.
        weightLst.add(new WeightRecord(31.5,84.7));
        weightLst.add(new WeightRecord(31.7,84.7));
        weightLst.add(new WeightRecord(31.9,84.7));
        weightLst.add(new WeightRecord(32,84.7));
        weightLst.add(new WeightRecord(32.2,84.7));
        weightLst.add(new WeightRecord(32.4,84.7));
        weightLst.add(new WeightRecord(32.6,84.7));
        weightLst.add(new WeightRecord(32.8,84.7));
        weightLst.add(new WeightRecord(33,84.7));
        weightLst.add(new WeightRecord(33.2,84.7));
        weightLst.add(new WeightRecord(33.5,84.7));
        weightLst.add(new WeightRecord(33.6,84.7));
        weightLst.add(new WeightRecord(33.8,84.7));
        weightLst.add(new WeightRecord(34.1,84.7));
        weightLst.add(new WeightRecord(34.2,84.7));
        weightLst.add(new WeightRecord(34.4,84.7));
        weightLst.add(new WeightRecord(34.6,84.7));
        weightLst.add(new WeightRecord(34.8,84.7));
        weightLst.add(new WeightRecord(35,84.7));
        weightLst.add(new WeightRecord(35.2,84.7));
        weightLst.add(new WeightRecord(35.4,84.7));
        weightLst.add(new WeightRecord(35.6,84.7));
        weightLst.add(new WeightRecord(35.9,84.7));
        weightLst.add(new WeightRecord(36,84.7));
        weightLst.add(new WeightRecord(36.2,84.7));
        weightLst.add(new WeightRecord(36.4,84.7));
        weightLst.add(new WeightRecord(36.6,84.7));
        weightLst.add(new WeightRecord(36.8,84.7));
        weightLst.add(new WeightRecord(37,84.7));
        weightLst.add(new WeightRecord(37.2,84.7));
        weightLst.add(new WeightRecord(37.4,84.7));
        weightLst.add(new WeightRecord(37.7,84.7));
        weightLst.add(new WeightRecord(37.7,84.7));
        weightLst.add(new WeightRecord(38,84.7));
        weightLst.add(new WeightRecord(38.1,84.7));
        weightLst.add(new WeightRecord(38.3,84.7));
        weightLst.add(new WeightRecord(38.6,84.7));
        weightLst.add(new WeightRecord(38.7,84.7));
        weightLst.add(new WeightRecord(38.9,84.6));
        weightLst.add(new WeightRecord(39.2,85));
        // Final rise to the last reading; the list is returned in time order, as generateFlowRate
        // expects.
        weightLst.add(new WeightRecord(39.3,89.4));
        weightLst.add(new WeightRecord(39.5,92.3));
        weightLst.add(new WeightRecord(39.7,95.2));
        weightLst.add(new WeightRecord(39.9,97.7));
        weightLst.add(new WeightRecord(40.1,99.8));
        weightLst.add(new WeightRecord(40.3,101.9));
        weightLst.add(new WeightRecord(40.5,103.9));
        weightLst.add(new WeightRecord(40.7,105.9));
        weightLst.add(new WeightRecord(40.9,108.3));
        weightLst.add(new WeightRecord(41.1,110));
        weightLst.add(new WeightRecord(41.3,112.1));
        weightLst.add(new WeightRecord(41.5,114));
        weightLst.add(new WeightRecord(41.7,116.1));
        weightLst.add(new WeightRecord(41.9,118.2));
        weightLst.add(new WeightRecord(42.1,120.2));
        weightLst.add(new WeightRecord(42.3,122.1));
        weightLst.add(new WeightRecord(42.5,124.2));
        weightLst.add(new WeightRecord(42.7,126.3));
        weightLst.add(new WeightRecord(42.9,128.1));
        weightLst.add(new WeightRecord(43.1,130.1));
        weightLst.add(new WeightRecord(43.3,132));
        weightLst.add(new WeightRecord(43.4,133.9));
        weightLst.add(new WeightRecord(43.7,135.8));
        weightLst.add(new WeightRecord(43.9,137.1));
        weightLst.add(new WeightRecord(44.1,138.5));
        weightLst.add(new WeightRecord(44.3,139.9));
        weightLst.add(new WeightRecord(44.4,141.3));
        weightLst.add(new WeightRecord(44.6,142.4));
        weightLst.add(new WeightRecord(44.9,143.7));
        weightLst.add(new WeightRecord(45,145));
        weightLst.add(new WeightRecord(45.2,146.4));
        weightLst.add(new WeightRecord(45.4,147.8));
        weightLst.add(new WeightRecord(45.7,148.9));
        weightLst.add(new WeightRecord(45.8,150.2));

        return weightLst;
    }
}
