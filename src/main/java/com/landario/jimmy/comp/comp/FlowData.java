/*
 * Records a brew as (time, flow) samples in insertion order and reshapes them into other forms.
 * parse and datas read and write the same JSON array of {"t","f"} objects. toAverageByPours
 * flattens each run of positive flow to its mean, sumBySecData bins flow into whole seconds, and
 * convertToModelPModeRecipe turns runs into pour and pause steps. In both conversions a sample
 * with flow at or below zero counts as a pause. The two record lists are scratch state for
 * convertToModelPModeRecipe and are emptied before it returns.
 */
package com.landario.jimmy.comp.comp;

import com.landario.jimmy.view.mode_p.Model.ModelPModeRecipe;
import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.Pairs;
import com.library.android_common.component.common.lst.DouLst;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.util.DoubleUtil;
import com.library.android_common.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {
 * "t" : 時間
 * "f" : 流速
 * }
 *
 */
public class FlowData {
    public static final String TIME = "t";
    public static final String FLOW = "f";

    public static FlowData build(){
        return new FlowData();
    }

    /**
     * Missing keys become NaN through optDouble; a JSONException stops the loop and returns the
     * samples read so far, so bad input yields a partial or empty FlowData rather than an
     * exception.
     */
    public static FlowData parse(String json){
        FlowData data = new FlowData();
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json1 = arr.getJSONObject(i);
                data.add(json1.optDouble(TIME), json1.optDouble(FLOW));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public Pair<Double, Double> get(int index){
        return m_params.get(index);
    }

    /**
     * Each pair is (seconds, flow). Only m_params survives between calls; the two record lists
     * below are filled and cleared inside convertToModelPModeRecipe.
     */
    private Lst<Pair<Double, Double>> m_params = Lst.of();
    private Pairs<Double, Double> m_pauseRecords = new Pairs<>();
    private Pairs<Double, Double> m_pourRecords = new Pairs<>();

    public int size(){
        return m_params.size();
    }

    public boolean isEmpty(){
        return m_params.isEmpty();
    }

    /**
     * Every sample goes into the pause or pour list, and a step is emitted only when flow crosses
     * zero. Example: (0,0),(1,0),(2,0),(3,5),(4,5),(5,0). At t=3 the pause span 2-0 gives
     * addPause(2). At t=5 the pour list (3,5),(4,5) gives sec 1 and vol 10, so addPour(10,10).
     */
    public ModelPModeRecipe convertToModelPModeRecipe(){
        ModelPModeRecipe modelRecipeData = new ModelPModeRecipe();
        int index = 0;
        double preFlow = 0;
        for(Pair<Double, Double> pair : m_params.toList() ){
            index++;
            double recodeTime = pair.k();
            double flow = pair.v();
            if(flow <= 0){
                m_pauseRecords.add(recodeTime, flow);
            }else{
                m_pourRecords.add(recodeTime, flow);
            }
            if(index == 0){
                preFlow = flow;
                continue;
            }
            //same will skip
            if(preFlow <= 0 && flow <= 0){
                preFlow = flow;
                continue;
            }
            if(preFlow > 0 && flow > 0){
                preFlow = flow;
                continue;
            }
            //open flow valve
            if(flow > 0){
                if(!m_pauseRecords.isEmpty()){
                    int sec = DoubleUtil.of(m_pauseRecords.last().k() - m_pauseRecords.first().k()).intValue();
                    // A pause shorter than one second is not emitted, and its records stay in the
                    // list, so they join the next pause run.
                    if(sec > 0){
                        modelRecipeData.addPause(sec);
                        m_pauseRecords.clear();
                    }
                }
            }else{
                if(!m_pourRecords.isEmpty()){
                    // Pour duration is truncated the same way; with a single pour sample, or
                    // samples under one second apart, sec is 0 and the run is counted as one second.
                    int sec = DoubleUtil.of(m_pourRecords.last().k() - m_pourRecords.first().k()).intValue();
                    double vol = 0;
                    for(Pair<Double, Double> p : m_pourRecords.toList()){
                        vol += p.v();
                    }
                    int flowLevel = (int) (vol / Math.max(sec, 1));
                    modelRecipeData.addPour(vol, flowLevel);
                    m_pourRecords.clear();
                }
            }
            preFlow = flow;
        }
        // A pour run that is never followed by a non-positive sample is dropped here without
        // producing a step.
        m_pourRecords.clear();
        m_pauseRecords.clear();
        return modelRecipeData;
    }

    public void clear(){
        m_params.clear();
    }

    public void add(double sec, double flowRate){
        m_params.add(Pair.of(sec, flowRate));
    }

    public Lst<Pair<Double, Double>> getResult(){
        return m_params;
    }

    //返回所有注水平均後的流速
    public FlowData toAverageByPours(){
        FlowData data = new FlowData();

        // Example: (1,2),(2,4),(3,0) becomes (1,3),(2,3),(3,0). Averaged samples keep their own
        // times and are written before the pause sample that ended them, so the output stays in
        // input order.
        removeEmpty();
        DouLst pourIdxs = new DouLst();
        double flow = 0;
        for(int i = 0; i < m_params.size(); i++){
            Pair<Double, Double> p = m_params.get(i);
            if(p.v() <= 0 ){
                if(pourIdxs.size() > 0){
                    double res = flow / pourIdxs.size();
                    pourIdxs.forEach((index, v) -> data.add(v, res));
                    pourIdxs.clear();
                    flow = 0;
                }
                data.add(p.k(), p.v());
            }else{
                // pourIdxs collects the times of the current run, and flow sums its rates for the
                // mean.
                pourIdxs.add(p.k());
              flow += p.v();
            }
        }
        // A pour still running at the end of the data is averaged the same way.
        if(pourIdxs.size() > 0){
            double res = flow / pourIdxs.size();
            pourIdxs.forEach((index, v) -> data.add(v, res));
        }
        return data;
    }

    public void removeEmpty(){
        // Drops only samples where both time and flow are at or below zero, such as (0,0).
        // Positive-time pauses are kept.
        m_params.removeIf((v) -> v.v() <= 0 && v.k() <= 0);
    }

    public double totalTime(){
        // Returns the time of the last added sample. This equals the duration only when samples
        // were added in time order.
        return  m_params.isEmpty() ? 0d : m_params.last().k();
    }

    /**
     * Sums flow into one-second bins labelled 1, 2, 3 and so on. Example: (0.5,2),(0.8,3),(1.2,4)
     * gives (1,5.0),(2,4.0). A sample at exactly t=1.0 falls into bin 2 because the loop closes
     * bin 1 before adding it.
     */
    public FlowData sumBySecData(){
        FlowData data = new FlowData();
        double  totalFlow = 0;
        double time = 1;
        for(Pair<Double, Double> p : m_params.toList()){
            double sec = p.k();
            double f = p.v();
            // A gap in time closes each skipped bin with 0, and a non-positive sum is also written
            // as 0. Each bin's sum goes through reSizeDecimal(1).
            while(sec >= time){
                double thisTimeFlow = totalFlow <= 0 ? 0  : DoubleUtil.of(totalFlow).reSizeDecimal(1).doubleValue();
                data.add(time, thisTimeFlow);
                time = time + 1;
                totalFlow = 0;
            }//while
            totalFlow += f;
        }
        // The last open bin is written only when its sum is positive.
        if(totalFlow > 0){
            data.add(time, DoubleUtil.of(totalFlow).reSizeDecimal(1).doubleValue());
        }
        return data;
    }

    //目前只回傳空的 RecipeData
    public RecipeData toRecipeData( double flowRatio){
        RecipeData recipeData = new RecipeData();
        FlowData flowData =  sumBySecData();

        return recipeData;
    }

    /**
     * Output matches parse's input format, so parse(datas()) rebuilds the same samples. The
     * trailing comma is cut only when at least one entry was written, so an empty list gives "[]".
     */
    public String datas(){
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for(Pair<Double, Double> p : m_params.toList()){
            sb.append("{");
            sb.append("\"");
            sb.append(TIME);
            sb.append("\"");
            sb.append(":");
            sb.append(p.k());
            sb.append(",");
            sb.append("\"");
            sb.append(FLOW);
            sb.append("\"");
            sb.append(":");
            sb.append(p.v());
            sb.append("}");
            sb.append(",");
        }
        if(m_params.size() > 0){
            int len = sb.length();
            sb.setLength(len - 1);
        }
        sb.append("]");
        return sb.toString();
    }


    public void println_d(String filter){
        m_params.forEach(new Lst.IConsumer<Pair<Double, Double>>() {
            @Override
            public void runEach(int i, Pair<Double, Double> v) {
                String sec = String.valueOf(v.k());
                String flow = String.valueOf(v.v());
                LogUtil.d(RecordData.class,  filter + " index = " + i + " sec = " + sec + ", vol = " + flow);
            }
        });
    }
}
