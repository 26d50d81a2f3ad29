/*
 * A recipe is an ordered list of Pour steps, each with a ratio, a flow rate and seconds. parse
 * reads a JSON array into steps, datas writes them back, and poll and peek use the list as a queue
 * from the front. A step whose ratio and flow rate are both exactly 0 is a pause.
 */
package com.landario.jimmy.comp.comp;

import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.util.DoubleUtil;
import com.library.android_common.util.IntUtil;
import com.library.android_common.util.JavaTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeData {

    public static final String RATIO = "ratio";
    public static final String FLOW_RATE = "flow_rate";
    public static final String PAUSE_TIME = "pause_time";
    private Lst<Pour> m_params;

    public static RecipeData build() {
        return new RecipeData();
    }

    /**
     * Each key is read only when its Opt text is non-empty, and getOr(0d) gives 0 when parsing
     * yields nothing. So {"pause_time":5} becomes Pour(0,0,5), which isPause reports as a pause. A
     * JSONException ends the loop with the steps read so far.
     */
    public static RecipeData parse(String json) {
        RecipeData data = new RecipeData();
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObject = arr.getJSONObject(i);
                double ratio = 0;
                if (!Opt.ofJson(jsonObject, RATIO).toString().equals(""))
                    ratio = Opt.ofJson(jsonObject, RATIO).parseToDouble().getOr(0d);

                double flowRate = 0;
                if (!Opt.ofJson(jsonObject, FLOW_RATE).toString().equals(""))
                    flowRate = Opt.ofJson(jsonObject, FLOW_RATE).parseToDouble().getOr(0d);

                double sec = 0;
                if (!Opt.ofJson(jsonObject, PAUSE_TIME).toString().equals(""))
                    sec = Opt.ofJson(jsonObject, PAUSE_TIME).parseToDouble().getOr(0d);

                data.add(ratio, flowRate, sec);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Fills ten steps with values from IntUtil.rangeRandom. Ratio and flow can both come out 0,
     * which makes a pause step.
     */
    public static RecipeData testData(int size) {
        RecipeData time = new RecipeData();
        for (int i = 0; i < 10; i++) {
            time.add(
                    IntUtil.rangeRandom(0, 10),
                    IntUtil.rangeRandom(0, 10),
                    IntUtil.rangeRandom(0, 3));
        }
        return time;
    }

    public RecipeData() {
        m_params = Lst.of();
    }

    /**
     * Appends to the existing steps rather than replacing them.
     */
    public void setParams(Lst<Pour> translateCloudData) {
        m_params.addAll(translateCloudData);
    }

    public void println() {
        JavaTools.println(" data = " + datas());
    }

    public void add(double ratio, double flowRate, double sec) {
        m_params.add(new Pour(ratio, flowRate, sec));
    }

    public Pour get(int index) {
        return m_params.get(index);
    }

    /**
     * On an empty recipe it returns a new Pour(0,0,0), a zero-second pause, instead of null. The
     * head is dropped by storing removeFirst's return value back into m_params.
     */
    public Pour poll() {
        if (isEmpty())
            return new Pour(0, 0, 0);
        Pour re = m_params.getOr(0, new Pour(0, 0, 0));
        m_params = m_params.removeFirst();
        return re;
    }

    public Pour peek() {
        if (isEmpty())
            return new Pour(0, 0, 0);
        return m_params.getOr(0, new Pour(0, 0, 0));
    }

    public int size() {
        return m_params.size();
    }

    public boolean isEmpty() {
        return size() == 0;
    }



    /**
     * An inner, non-static class, so each Pour is tied to a RecipeData instance. add overwrites
     * all three fields instead of accumulating.
     */
    public class Pour {
        double m_ratio;
        double m_flowRate;
        double m_sec;

        public Pour(double ratio, double flowRate, double sec) {
            m_ratio = ratio;
            m_flowRate = flowRate;
            m_sec = sec;
        }

        public void add(double ratio, double flowRate, double sec) {
            m_ratio = ratio;
            m_flowRate = flowRate;
            m_sec = sec;
        }

        public double getRatio() {
            return m_ratio;
        }

        public double getFlowRate() {
            return m_flowRate;
        }

        public int getRatioIntVal() {
            return DoubleUtil.of(m_ratio).intValue();
        }

        public int getFlowRateIntVal() {
            return DoubleUtil.of(m_flowRate).intValue();
        }

        public double getSec() {
            return m_sec;
        }

        public boolean isPause() {
            return m_ratio == 0 && m_flowRate == 0;
        }
    }
    public Lst<Pour> getParams() {
        return m_params;
    }

    /**
     * Pause steps write only pause_time, and other steps write only ratio and flow_rate, so a
     * pour's seconds are not in the output. The trailing comma is trimmed only when a step was
     * written, so an empty recipe gives "[]".
     */
    public String datas() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < m_params.size(); i++) {
            Pour p = m_params.get(i);

            if (p.isPause()) {
                sb.append("{");
                sb.append("\"");
                sb.append(PAUSE_TIME);
                sb.append("\"");
                sb.append(":");
                sb.append(p.getSec());
                sb.append("}");
                sb.append(",");
            } else {
                sb.append("{");
                sb.append("\"");
                sb.append(RATIO);
                sb.append("\"");
                sb.append(":");
                sb.append(p.getRatio());
                sb.append(",");

                sb.append("\"");
                sb.append(FLOW_RATE);
                sb.append("\"");
                sb.append(":");
                sb.append(p.getFlowRate());
                sb.append("}");
                sb.append(",");
            }
        }
        if (m_params.size() > 0) {
            int len = sb.length();
            sb.setLength(len - 1);
        }

        sb.append("]");
        return sb.toString();
    }

    public static void main(String[] args) {
        RecipeData data = testData(13);
        JavaTools.println(" data == " + data.datas());
    }
}
