/*
 * Holds an ordered list of (time, value) samples and derives other forms from it. These forms are
 * per-interval flow speeds, a JSON array string and its parse, running totals, per-second sums,
 * averages stretched over a recipe's step durations, and a pour/pause recipe built from runs of
 * positive and non-positive values. Derived series come back as new instances, while add, addAll,
 * reverse and clear change this one. The two Pairs buffers and m_topWaterVol are scratch state,
 * each written by a single method during one call.
 */
package com.landario.jimmy.comp.comp;

import com.landario.jimmy.view.mode_p.Model.ModelPModeRecipe;
import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.Pairs;
import com.library.android_common.component.common.lst.DouLst;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.util.DoubleUtil;
import com.library.android_common.util.IntUtil;
import com.library.android_common.util.JavaTools;
import com.library.android_common.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordData {
    /**
     * JSON key for each sample's time, written by datas and read back by parse.
     */
    public static final String TIME = "t";
    /**
     * JSON key for each sample's value, written by datas and read back by parse.
     */
    public static final String WEIGHT = "w";
    /**
     * Samples in insertion order, with the time as key; nothing here sorts them, so every method
     * that reads "last" or "first" depends on this order.
     */
    private Lst<Pair<Double, Double>> m_params = Lst.of();

    /**
     * Scratch buffer for the current run of samples with value at or below zero, filled and
     * cleared only by convertToModelPModeRecipe.
     */
    private Pairs<Double, Double> m_pauseRecords = new Pairs<>();
    /**
     * Scratch buffer for the current run of positive samples, filled and cleared only by
     * convertToModelPModeRecipe.
     */
    private Pairs<Double, Double> m_pourRecords = new Pairs<>();

    /**
     * Running maximum for totalWaterVol, kept as a field because the forEach lambda there cannot
     * assign a local variable.
     */
    private double m_topWaterVol = 0d;

    public static RecordData build() {
        return new RecordData();
    }

    /**
     * Emits one point per sample: the rise in value divided by the rise in time since the previous
     * sample, starting from (0, 0). The speed is 0 whenever either difference is not positive, so
     * a falling value or a repeated timestamp never divides by zero. For example, (2, 10) gives
     * speed 5 at second 2, and a following (3, 8) gives 0.
     */
    public FlowData covertToFlowData() {
        FlowData flowData = new FlowData();
        double prevSec = 0d;
        double prevVol = 0d;

        for (Pair<Double, Double> data : m_params.toList()) {
            double curSec = data.k();
            double curVol = data.v();
            double speed = 0d;
            // Both differences must be positive; a zero time gap would otherwise divide by zero
            // and a drop would give a negative speed.
            if (((curSec - prevSec) > 0) && ((curVol - prevVol) > 0)) {
                speed = (curVol - prevVol) / (curSec - prevSec);
            }
            flowData.add(curSec, speed);
            // The previous point advances even when the speed was forced to 0, so the next
            // interval is measured from this sample.
            prevSec = curSec;
            prevVol = curVol;
        }
        
        return flowData;
    }

    /**
     * Builds 30 samples at seconds 1 to 30, each value drawn from IntUtil.rangeRandom(1, 5).
     */
    public static RecordData testData() {
        RecordData data = new RecordData();
        for (double i = 1; i <= 30; i++) {
            int random = IntUtil.rangeRandom(1, 5);
            data.add(i, random);
        }
        return data;
    }

    /**
     * Builds 30 samples at seconds 1 to 30, each value picked at random from four fixed values.
     */
    public static RecordData testData2() {
        RecordData data = new RecordData();
        for (double i = 1; i <= 30; i++) {
            double random = Lst.of(4.5D, 5.1D, 5.2D, 5.6D).randomGet();
            data.add(i, random);
        }
        return data;
    }

    /**
     * Fixed series in the same "data.add(t, v);" form that genFunctions logs, so a recorded run
     * can be pasted back here. It holds long zero stretches, small negative values and repeated
     * timestamps, which exercise the zero-speed branch of covertToFlowData and the pause runs in
     * convertToModelPModeRecipe.
     */
    public static RecordData testFreeStyleData() {
        RecordData data = new RecordData();
        data.add(0.229, 0.0);
        data.add(0.43200000000000005, 0.0);
        data.add(0.6120000000000001, 0.0);
        data.add(0.7100000000000001, 0.0);
        data.add(0.8290000000000001, 0.0);
        data.add(0.929, 0.0);
        data.add(1.1260000000000001, 0.0);
        data.add(1.217, 0.0);
        data.add(1.4440000000000002, 0.0);
        data.add(1.618, 0.0);
        data.add(1.7340000000000002, 0.0);
        data.add(1.9360000000000002, 0.0);
        data.add(2.016, 0.0);
        data.add(2.195, 0.0);
        data.add(2.296, 0.0);
        data.add(2.4829999999999997, 0.0);
        data.add(2.582, 0.0);
        data.add(2.7849999999999997, 0.0);
        data.add(2.881, 0.3);
        data.add(3.09, 5.9);
        data.add(3.292, 1.7);
        data.add(3.3939999999999997, 0.3);
        data.add(3.5689999999999995, 1.3);
        data.add(3.7459999999999996, 2.4);
        data.add(3.8459999999999996, 1.5);
        data.add(4.053, 0.9);
        data.add(4.098, 0.3);
        data.add(4.28, 0.9);
        data.add(4.38, 0.5);
        data.add(4.585, 2.7);
        data.add(4.768, 0.3);
        data.add(4.8629999999999995, 0.0);
        data.add(5.063, 0.5);
        data.add(5.164, 0.4);
        data.add(5.369, 1.7);
        data.add(5.451, 0.3);
        data.add(5.675999999999999, 0.3);
        data.add(5.845999999999999, 0.4);
        data.add(5.935999999999999, 0.6);
        data.add(6.130999999999999, 2.1);
        data.add(6.228999999999999, 0.0);
        data.add(6.443999999999999, 0.1);
        data.add(6.615999999999999, 0.1);
        data.add(6.712999999999999, 0.2);
        data.add(6.9319999999999995, 0.6);
        data.add(7.100999999999999, 3.6);
        data.add(7.200999999999999, 0.4);
        data.add(7.366999999999999, 0.9);
        data.add(7.443999999999999, 1.3);
        data.add(7.634999999999999, 2.6);
        data.add((double) 7.7429999999999986, 0.4);
        data.add(7.947999999999999, 0.9);
        data.add((double) 8.028999999999998, 1.0);
        data.add((double) 8.221999999999998, 2.7);
        data.add((double) 8.316999999999998, 0.9);
        data.add((double) 8.513999999999998, 2.5);
        data.add((double) 8.614999999999998, 0.7);
        data.add((double) 8.800999999999998, 1.8);
        data.add(8.899, 1.0);
        data.add(9.1, 2.0);
        data.add(9.202, 1.0);
        data.add(9.412, 1.7);
        data.add(9.479000000000001, 0.8);
        data.add(9.677000000000001, 0.9);
        data.add(9.877, 1.2);
        data.add(9.967, 0.6);
        data.add(10.166, 0.9);
        data.add(10.383000000000001, 0.5);
        data.add(10.461, 0.4);
        data.add(10.607000000000001, 1.5);
        data.add(10.697000000000001, 0.3);
        data.add(10.895000000000001, 0.6);
        data.add(10.997000000000002, 0.4);
        data.add(11.196000000000002, 1.7);
        data.add(11.278000000000002, 0.6);
        data.add(11.477000000000002, 0.6);
        data.add(11.676000000000002, 2.1);
        data.add(11.770000000000001, 0.4);
        // Same time as the previous sample, so covertToFlowData gives speed 0 here.
        data.add(11.770000000000001, 2.0);
        data.add(11.870000000000001, 0.2);
        data.add(12.073, 1.7);
        data.add(12.251000000000001, 1.4);
        data.add(12.373000000000001, 0.3);
        data.add(12.553, 0.8);
        data.add(12.651000000000002, 0.4);
        data.add(12.858000000000002, 0.0);
        // A negative value is treated like zero, that is, as part of a pause run, by
        // convertToModelPModeRecipe.
        data.add(13.030000000000003, -0.1);
        data.add(13.146000000000003, 0.0);
        data.add(13.319000000000003, 0.0);
        data.add(13.414000000000003, 0.0);
        data.add(13.581000000000003, 0.0);
        data.add(13.664000000000003, 0.0);
        data.add(13.862000000000004, 0.0);
        data.add(14.048000000000004, 0.0);
        data.add(14.162000000000004, 0.0);
        data.add(14.349000000000004, 0.0);
        data.add(14.440000000000003, 0.0);
        data.add(14.647000000000004, 0.0);
        data.add(14.729000000000005, 0.0);
        data.add(14.927000000000005, 0.0);
        data.add(15.027000000000005, 0.0);
        data.add(15.221000000000005, 0.0);
        data.add(15.306000000000006, 0.0);
        data.add(15.511000000000006, 0.0);
        data.add(15.708000000000006, 0.0);
        data.add(15.810000000000006, 0.0);
        data.add(15.994000000000005, 0.0);
        data.add(16.087000000000007, 0.0);
        data.add(16.28000000000001, 0.0);
        data.add(16.375000000000007, 0.0);
        data.add(16.576000000000008, 0.0);
        data.add(16.672000000000008, 0.0);
        data.add(16.834000000000007, 0.0);
        data.add(16.938000000000006, 0.0);
        data.add(17.107000000000006, 0.0);
        data.add(17.203000000000007, 0.0);
        data.add(17.403000000000006, 0.0);
        data.add(17.491000000000007, 0.0);
        data.add(17.713000000000008, 0.0);
        data.add(17.91100000000001, 0.0);
        data.add(18.000000000000007, 0.0);
        data.add(18.208000000000006, 0.0);
        data.add(18.298000000000005, 0.0);
        data.add(18.482000000000006, 0.0);
        data.add(18.567000000000007, 0.0);
        data.add(18.567000000000007, 0.0);
        data.add(18.756000000000007, 0.0);
        data.add(18.867000000000008, 0.0);
        data.add(19.03900000000001, 0.0);
        data.add(19.13600000000001, 0.0);
        data.add(19.35900000000001, 0.0);
        data.add(19.53400000000001, 0.0);
        data.add(19.61900000000001, 0.0);
        data.add(19.83400000000001, 0.0);
        data.add(19.86700000000001, 0.0);
        data.add(20.06700000000001, 0.0);
        data.add(20.15300000000001, 0.0);
        data.add(20.370000000000008, 0.0);
        data.add(20.56800000000001, 0.0);
        data.add(20.654000000000007, 0.0);
        data.add(20.85300000000001, 0.0);
        data.add(21.032000000000007, -0.1);
        data.add(21.130000000000006, 0.1);
        data.add(21.335000000000004, 0.1);
        data.add(21.886000000000003, 0.3);
        data.add(21.967000000000002, 2.7);
        data.add(22.146, 0.2);
        data.add(22.251, 0.0);
        data.add(22.454, 1.9);
        data.add(22.537, 1.9);
        data.add(22.721999999999998, 2.5);
        data.add(22.801999999999996, 0.3);
        data.add(22.978999999999996, 1.6);
        data.add(23.071999999999996, 1.4);
        data.add(23.284999999999997, 3.5);
        data.add(23.484999999999996, 1.3);
        data.add(23.568999999999996, 0.2);
        data.add(23.768999999999995, 1.5);
        data.add(23.854999999999993, 1.0);
        data.add(24.068999999999992, 2.8);
        data.add(24.249999999999993, 0.5);
        data.add(24.348999999999993, 0.1);
        data.add(24.531999999999993, 1.9);
        data.add(24.735999999999994, 1.8);
        data.add(24.834999999999994, 0.7);
        data.add(25.017999999999994, 1.2);
        data.add(25.119999999999994, 0.5);
        data.add(25.338999999999995, 1.4);
        data.add(25.527999999999995, 1.8);
        data.add(25.623999999999995, 0.8);
        data.add(25.826999999999995, 0.7);
        data.add(25.955999999999996, 0.2);
        data.add(26.035999999999994, 1.3);
        data.add(26.133999999999993, 1.1);
        data.add(26.353999999999992, 1.2);
        data.add(26.435999999999993, 0.1);
        data.add(26.635999999999992, 1.1);
        data.add(26.71699999999999, 1.3);
        data.add(26.93999999999999, 1.1);
        data.add(27.01599999999999, 0.4);
        data.add(27.21999999999999, 1.7);
        data.add(27.30099999999999, 1.3);
        data.add(27.502999999999993, 2.9);
        data.add(27.602999999999994, 0.8);
        data.add(27.804999999999996, 3.0);
        data.add(27.882999999999996, 1.2);
        data.add(28.084999999999997, 2.4);
        data.add(28.185, 0.8);
        data.add(28.387, 1.6);
        data.add(28.467, 1.6);
        data.add(28.683, 2.4);
        data.add(28.885, 1.5);
        data.add(29.065, 0.3);
        data.add(29.112000000000002, 0.8);
        data.add(29.329, 1.9);
        data.add(29.505, 1.4);
        data.add(29.598, 0.6);
        data.add(29.8, 1.2);
        data.add(29.982, 2.4);
        data.add(30.08, 0.6);
        data.add(30.278, 2.1);
        data.add((double) 30.363999999999997, 0.3);
        data.add((double) 30.363999999999997, 0.7);
        data.add((double) 30.548999999999996, 1.1);
        data.add((double) 30.647999999999996, 0.5);
        data.add((double) 30.848999999999997, 1.1);
        data.add((double) 30.948999999999998, 0.3);
        data.add((double) 31.153999999999996, 1.1);
        data.add(31.230999999999998, 0.6);
        data.add(31.458, 1.1);
        data.add(31.622999999999998, 0.5);
        data.add(31.712999999999997, 0.0);
        data.add(31.907999999999998, 0.9);
        data.add(32.007999999999996, 0.8);
        data.add(32.178999999999995, 1.6);
        data.add(32.26, 0.6);
        data.add(32.46, 1.2);
        data.add(32.545, 0.5);
        data.add(32.741, 0.9);
        data.add(32.925, 1.9);
        data.add(33.028, 0.8);
        data.add(33.243, 0.8);
        data.add(33.424, 1.3);
        data.add(33.51, 0.5);
        data.add((double) 33.708999999999996, 1.6);
        data.add((double) 33.80799999999999, 1.0);
        data.add((double) 34.00899999999999, 2.5);
        data.add((double) 34.099999999999994, 0.9);
        data.add(34.288, 1.8);
        data.add(34.382999999999996, 0.6);
        data.add((double) 34.593999999999994, 0.9);
        data.add((double) 34.77199999999999, -0.1);
        data.add((double) 34.87199999999999, 0.0);
        data.add(35.074999999999996, 0.0);
        data.add(35.25599999999999, 0.0);
        data.add(35.355999999999995, 0.0);
        data.add(35.401999999999994, 0.0);
        data.add(35.602999999999994, 0.0);
        data.add(35.699999999999996, 0.0);
        data.add(35.92099999999999, 0.0);
        data.add(35.98799999999999, 0.0);
        data.add(36.193999999999996, 0.0);
        data.add(36.38999999999999, 0.0);
        data.add(36.474999999999994, 0.0);
        data.add(36.68899999999999, 0.0);
        data.add(36.87299999999999, 0.0);
        data.add(36.97199999999999, 0.0);
        data.add(37.15199999999999, 0.0);
        data.add((double) 37.249999999999986, 0.0);
        data.add((double) 37.484999999999985, 0.0);
        data.add((double) 37.661999999999985, 0.0);
        data.add((double) 37.76399999999998, 0.0);
        data.add((double) 37.93899999999998, 0.0);
        data.add((double) 38.03699999999998, 0.0);
        data.add(38.223999999999975, 0.0);
        data.add((double) 38.32299999999997, 0.0);
        data.add((double) 38.53899999999997, 0.0);
        data.add((double) 38.67399999999997, 0.0);
        data.add(38.77099999999997, 0.0);
        data.add((double) 38.96999999999997, 0.0);
        data.add((double) 39.15599999999997, 0.0);
        data.add((double) 39.24699999999997, 0.0);
        data.add((double) 39.43899999999997, 0.0);
        data.add((double) 39.64099999999997, 0.0);
        data.add(39.73799999999997, 0.0);
        data.add(39.937999999999974, 0.0);
        data.add((double) 40.498999999999974, 0.0);
        data.add(40.677999999999976, 0.0);
        data.add((double) 40.77699999999997, 0.0);
        data.add(40.955999999999975, 0.0);
        data.add((double) 41.13799999999998, 0.0);
        data.add(41.24099999999998, 0.0);
        data.add((double) 41.45399999999998, 0.0);
        data.add(41.53999999999998, 0.0);
        data.add((double) 41.67399999999998, 0.0);
        data.add(41.77399999999998, 0.0);
        data.add(41.97299999999998, 0.0);
        data.add(42.06799999999998, 0.0);
        data.add((double) 42.27199999999998, 0.0);
        data.add(42.35299999999998, 0.0);
        data.add((double) 42.35299999999998, 0.0);

        return data;
    }

    /**
     * Reads a JSON array of objects, taking each element's time and value with optDouble, which
     * yields NaN when a key is absent or not numeric. If the text is not an array or an element is
     * not an object, the exception is printed and the samples read before it are returned. An
     * empty array gives an empty record.
     */
    public static RecordData parse(String jsonData) {
        RecordData records = new RecordData();

        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                records.add(jsonObject.optDouble(TIME),
                        jsonObject.optDouble(WEIGHT));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return records;
    }

    public int totalTime() {
        // Uses the last sample's time, not the largest, so after reverse this is the earliest
        // recorded time.
        return m_params.isEmpty() ? 0 : DoubleUtil.of(m_params.last().k()).intValue();
    }

    /**
     * Splits the samples into alternating pause and pour steps. Each sample goes into the pause
     * buffer (value ≤ 0) or the pour buffer, and a step is emitted only when the sign flips. For
     * example, (1,0),(2,0),(4,0),(5,3),(6,2),(7,0) gives addPause(3) at (5,3), because 4 − 1 = 3.
     * At (7,0) it gives addPour(5, 5): the volume is 3 + 2, over 6 − 5 = 1 second. A run still
     * open at the end is not emitted.
     */
    public ModelPModeRecipe convertToModelPModeRecipe() {
        ModelPModeRecipe modelPModeRecipe = new ModelPModeRecipe();

        int index = 0;
        // Starts at 0, so a first sample that is positive counts as the end of a pause. The pause
        // buffer is still empty then, so nothing is added.
        double prevVol = 0;

        for (Pair<Double, Double> data : m_params.toList()) {
            index++;
            double curSec = data.k();
            double curVol = data.v();

            // The current sample is buffered before the transition checks, so on a flip it already
            // sits in the buffer of the run it starts, not the run being closed.
            if (curVol <= 0) {
                m_pauseRecords.add(curSec, curVol);
            }
            else {
                m_pourRecords.add(curSec, curVol);
            }

            // 連號 或是 高速取得資訊時, 只要記錄即可
            if (index == 0) {
                continue;
            }
            else if (prevVol <= 0 && curVol <= 0) {}
            else if (prevVol > 0 && curVol > 0) {}
            // 暫停結束的地方
            else if (curVol > 0) {
                if (m_pauseRecords.isEmpty()) {}
                else {
                    Double pauseStartSec = m_pauseRecords.first().k();
                    Double pauseEndSec = m_pauseRecords.last().k();
                    // Pause length is the time span from the first to the last buffered
                    // non-positive sample, converted to an int.
                    int pauseSec = DoubleUtil.of(pauseEndSec - pauseStartSec).intValue();
                    // A zero-length pause leaves its buffer uncleared, so its first time becomes
                    // the start of the next pause and the two runs are measured as one.
                    if (pauseSec > 0) {
                        modelPModeRecipe.addPause(pauseSec);
                        m_pauseRecords.clear();
                    }
                }
            }
            // 出水結束的地方
            else {
                if (m_pourRecords.isEmpty()) {}
                else {
                    // Pour length is the time span of the buffered positive samples; unlike a
                    // pause, the pour buffer is cleared even when this is 0.
                    Double pourEndSec = m_pourRecords.last().k();
                    Double pourStartSec = m_pourRecords.first().k();
                    int pourSec = DoubleUtil.of(pourEndSec - pourStartSec).intValue();
                    double vol = 0d;
                    for (Pair<Double, Double> content : m_pourRecords.toList()) {
                        vol += content.v();
                    }
                    // Pour volume is the sum of the buffered values. The rate is that volume
                    // divided by the run length in whole seconds, counted as at least one.
                    modelPModeRecipe.addPour(vol, (int) (vol / Math.max(pourSec, 1)));
                    m_pourRecords.clear();
                }
            }

            // Updated after the checks so the next sample's flip test compares against this one.
            prevVol = curVol;
        }
        // Drops whatever trailing run is left so the fields start empty on the next call; that run
        // never reaches the recipe.
        m_pourRecords.clear();
        m_pauseRecords.clear();
        return modelPModeRecipe;
    }

    /**
     * Logs each sample as a Java statement "data.add(t, v);" prefixed by filter, the form used in
     * testFreeStyleData.
     */
    public void genFunctions(String filter) {
        m_params.forEach((i, data) -> {
            String content = "  data.add(" + data.k() + ", " + data.v() + ");";
            LogUtil.d(RecordData.class, filter.concat(content));
        });
    }

    public void reverse() {
        // Replaces the list with its reversed order, which changes what totalTime, lastSec,
        // getEModeWater and the other "last"-based methods return.
        m_params = m_params.reverse();
    }

    /**
     * Appends each pair in its given order through add, after any existing samples.
     */
    public void addAll(Pairs<Double, Double> pairs) {
        pairs.forEach((i, data) -> {
            add(data.k(), data.v());
        });
    }

    /**
     * Returns the largest value passed through reSizeDecimal(1). The scan starts from 0, so an
     * empty record or one with no positive value gives 0.
     */
    public double totalWaterVol() {
        m_topWaterVol = 0d;
        m_params.forEach((i, data) -> {
            if (m_topWaterVol < data.v()) {
                m_topWaterVol = data.v();
            }
        });
        return DoubleUtil.of(m_topWaterVol).reSizeDecimal(1);
    }

    public void add(double key, double value) {
        m_params.add(Pair.of(key, value));
    }

    public Pair<Double, Double> get(int index) {
        return m_params.get(index);
    }

    public double getMaxVal() {
        // Maximum over the values only, ignoring the times.
        return DouLst.of(Pairs.of(m_params).toVLst()).max();
    }

    public double getMinVal() {
        // Minimum over the values only, ignoring the times.
        return DouLst.of(Pairs.of(m_params).toVLst()).min();
    }

    public Double lastSec() {
        // Gives 0 for a null or empty list; otherwise it is the last sample's time, which depends
        // on insertion order.
        return m_params == null || m_params.isEmpty() ? Double.valueOf(0D) : m_params.last().k();
    }

    /**
     * Hand-builds the JSON that parse reads. For example, samples (1.0, 2.5) and (2.0, 3.0) become
     * [{"t":1.0,"w":2.5},{"t":2.0,"w":3.0}].
     */
    public String datas() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (Pair<Double, Double> data : m_params.toList()) {
            builder.append("{");
            builder.append("\"").append(TIME).append("\"").append(":").append(data.k());
            builder.append(",");
            builder.append("\"").append(WEIGHT).append("\"").append(":").append(data.v());
            builder.append("}");
            builder.append(",");
        }
        // Removes the comma left after the last object; with no samples nothing is trimmed, so the
        // result is "[]".
        if (m_params.size() > 0) {
            builder.setLength(builder.length() - 1);
        }
        builder.append("]");
        return builder.toString();
    }

    public Lst<Pair<Double, Double>> values() {
        // Returns the record's own list object, so changes through it change this record.
        return m_params;
    }

    public int size() {
        return m_params.size();
    }

    /**
     * Sum of every value, capped at 2000.
     */
    public double getTModeWater() {
        double vol = Pairs.of(m_params.toList()).toVLst().doubleTotal();
        if (vol > 2000.0F) {
            vol = 2000.0F;
        }
        return vol;
    }

    public double getEModeWater() {
        // Last sample's value, 0 when empty, capped at 2000; the same rule as getPModeWater.
        double vol = m_params.size() == 0 ? 0d : Pairs.of(m_params.toList()).toVLst().last();
        if (vol > 2000.0F) {
            vol = 2000.0F;
        }
        return vol;
    }

    public double getPModeWater() {
        // Last sample's value, 0 when empty, capped at 2000.
        double vol = m_params.size() == 0 ? 0d : Pairs.of(m_params.toList()).toVLst().last();
        if (vol > 2000.0F) {
            vol = 2000.0F;
        }
        return vol;
    }

    /**
     * Turns per-sample values into running totals at the same times. For example, values 1, 2, 3
     * become 1, 3, 6.
     */
    public RecordData rawDataToWeightData() {
        RecordData data = new RecordData();

        double w = 0d;
        for (Pair<Double, Double> pair : m_params.toList()) {
            double t = pair.k();
            w += pair.v();
            data.add(t, w);
        }

        return data;
    }

    /**
     *  同1秒內加總的資料
     */
    public RecordData sumBySecData() {
        // Buckets samples by second: bucket n holds samples read before the first one whose time
        // reaches n. A sample with time at or above the current label closes the bucket and starts
        // the next one with its own value. The label rises by only one per sample, so times 0.2,
        // 0.7, 1.1 and 3.5 with values 1 to 4 give (1, 3), (2, 3), (3, 4).
        RecordData data = new RecordData();
        double sum = 0d;
        double sec = 1d;
        for (Pair<Double, Double> pair : m_params.toList()) {
            double curSec = pair.k();
            double vol = pair.v();

            if (curSec >= sec) {
                // The bucket's total goes through reSizeDecimal(1) before it is stored.
                data.add(sec, DoubleUtil.of(sum).reSizeDecimal(1));
                sec++;
                sum = vol;
            }
            else {
                sum += vol;
            }
        }
        // Stores the open last bucket; without any samples nothing is added, so the result is
        // empty.
        if (!m_params.isEmpty()) {
            data.add(sec, DoubleUtil.of(sum).reSizeDecimal(1));
        }
        return data;
    }

    /**
     *  依各步驟的秒數, 將每秒加總資料換算為每1秒的平均
     */
    public RecordData averagePerSecData(ModelPModeRecipe modelPModeRecipe, int dataRecordTime) {
        // For each program that is not an add step, it takes a span: bean_gram × ratio ÷ flowRate
        // for a pour, or the pause time otherwise. It then consumes one per-second sum per whole
        // unit of span, rounding up, so 2.5 takes 3 sums. It stops early if the sums run out. The
        // average divides by the unrounded span and is written once per unit at consecutive times.
        RecordData data = new RecordData();

        RecordData dataBySec = sumBySecData();
        // Position in the per-second sums, shared across programs, so each step continues where
        // the previous one stopped.
        int index = 0;
        double newIndex = 0d;

        for (ModelPModeRecipe.Program program : modelPModeRecipe.getPrograms()) {
            if (program.isAdd()) {
                continue;
            }
            double span = 0d;
            if (program.isPour()) {
                span = (modelPModeRecipe.getBean_gram() * program.getRatio()) / program.getFlowRate();
            } else {
                span = program.getPauseTime();
            }

            double sum = 0d;
            while (span > 0D) {
                if (span > 0 && index < dataBySec.size()) {
                    sum += dataBySec.get(index).v();
                    index++;
                }
                span--;
            }
            // Divides by the exact span, not by the count of sums consumed. A step that outruns
            // the data is therefore averaged over seconds with no samples.
            double avg = sum / (program.isPour() ? ((modelPModeRecipe.getBean_gram() * program.getRatio()) / program.getFlowRate()) : program.getPauseTime());
            avg = DoubleUtil.of(avg).reSizeDecimal(1);

            // Only the very first step writes an extra point at time 0, so time 0 appears twice.
            // For example, with bean 15, ratio 2, flowRate 5 and per-second sums totalling 30, the
            // span is 6 and the average is 5.0. This gives (0,5),(0,5),(1,5)…(5,5), and newIndex
            // ends at 6.
            if (newIndex == 0D) {
                data.add(newIndex, avg);
            }

            // 第0秒已經加進去了
            span = program.isPour() ? ((modelPModeRecipe.getBean_gram() * program.getRatio()) / program.getFlowRate()) : program.getPauseTime();
            // Writes the average at consecutive whole times from newIndex, one per unit of span,
            // rounding up.
            while (span > 0D) {
                data.add(newIndex, avg);
                newIndex++;
                span--;
            }
        }

        return data;
    }

    public int getTotalTimeSec() {
        // Same result as totalTime: the last sample's time as an int, or 0 when empty.
        return m_params.size() == 0 ? 0 : DoubleUtil.of(m_params.last().k()).intValue();
    }

    public int getRecordCount() {
        return m_params.size();
    }

    public void clear() {
        m_params.clear();
    }

    public boolean isWaterVolOverThan2000() {
        // getEModeWater caps at 2000, so this is true exactly when the last value is at least
        // 2000.
        return getEModeWater() >= 2000;
    }

    public void println_d() {
        // Logs every sample with an empty filter prefix.
        println_d("");
    }

    public void println_d(String filter) {
        m_params.forEach(new Lst.IConsumer<Pair<Double, Double>>() {
            @Override
            public void runEach(int i, Pair<Double, Double> data) {
                String sec = String.valueOf(data.k());
                String vol = String.valueOf(data.v());
                // Each line carries the list index and the raw, unrounded time and value.
                LogUtil.d(RecordData.class, filter + " index = " + i + " sec = " + sec + ", vol = " + vol);
            }
        });
    }

    public void println() {
        m_params.forEach(new Lst.IConsumer<Pair<Double, Double>>() {
            @Override
            public void runEach(int i, Pair<Double, Double> data) {
                // Time and value are passed through reSizeDecimal(1) before printing, unlike
                // println_d.
                double sec = DoubleUtil.of(data.k()).reSizeDecimal(1);
                double vol = DoubleUtil.of(data.v()).reSizeDecimal(1);
                JavaTools.println(" index = " + i + ", sec = " + sec + ", vol = " + vol);
            }
        });
    }

    public void println_data() {
        // Prints the same JSON text that datas builds.
        JavaTools.println(datas());
    }

    /**
     * Returns the largest time key, not a value. The scan starts from 0, so it gives 0 for an
     * empty record.
     */
    public double getTopRate() {
        double rate = 0d;
        for (Pair<Double, Double> pair : m_params.toList()) {
            if (rate < pair.k()) {
                rate = pair.k();
            }
        }
        return rate;
    }

    public boolean isEmpty() {
        return m_params.isEmpty();
    }

    public static void main(String[] args) {

    }
}
