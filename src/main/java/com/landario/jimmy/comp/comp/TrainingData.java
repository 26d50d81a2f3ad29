package com.landario.jimmy.comp.comp;

import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.util.DoubleUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Target flow rate of a training run as segments: from start second to end second (both
 * inclusive) the target is rate g/s. Stored and sent as a JSON array of
 * {"start": s, "end": s, "flow_rate": r}.
 */
public class TrainingData {

    public static final String START = "start";
    public static final String END = "end";
    public static final String FLOW_RATE = "flow_rate";

    /**
     * Kept in add order: datas() writes segments in this order, and toFlowRateLine lets the
     * earliest matching segment win where segments overlap.
     */
    private Lst<Segment> m_segments = Lst.of();

    /**
     * Reads what datas() writes. Text that is not a JSON array (null, "") gives an empty result;
     * samples read before a malformed entry are kept.
     */
    public static TrainingData parse(String json) {
        TrainingData data = new TrainingData();
        if (json == null || json.isEmpty()) {
            return data;
        }

        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // A missing start or end reads as 0 and a missing rate as 0, so an entry without
                // an end covers only second 0, which toFlowRateLine never asks about.
                data.add(obj.optInt(START), obj.optInt(END), obj.optDouble(FLOW_RATE, 0d));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void add(int startSec, int endSec, double flowRate) {
        m_segments.add(new Segment(startSec, endSec, flowRate));
    }

    /**
     * One target value per second for seconds 1..seconds (callers plot value i at x = i + 1). A
     * second takes the rate of the first segment that holds it, and 0 when none does; rates are
     * truncated like the target shown on the training page. Example: segments (0,20,2) and
     * (21,40,4) give 2 for seconds 1..20 and 4 for 21..40.
     */
    public Lst<Integer> toFlowRateLine(int seconds) {
        Lst<Integer> line = Lst.of();

        // Starts at 1, so second 0 is never looked up; seconds of 0 or less give an empty line.
        for (int sec = 1; sec <= seconds; sec++) {
            int rate = 0;
            for (Segment segment : m_segments.toList()) {
                if (segment.m_start <= sec && sec <= segment.m_end) {
                    rate = DoubleUtil.of(segment.m_flowRate).intValue();
                    break;
                }
            }
            line.add(rate);
        }
        return line;
    }

    public String datas() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (Segment segment : m_segments.toList()) {
            sb.append("{");
            sb.append("\"").append(START).append("\"").append(":").append(segment.m_start);
            sb.append(",");
            sb.append("\"").append(END).append("\"").append(":").append(segment.m_end);
            sb.append(",");
            // The rate is written with Java's double formatting, e.g. 4 as 4.0, which parse reads
            // back as the same value.
            sb.append("\"").append(FLOW_RATE).append("\"").append(":").append(segment.m_flowRate);
            sb.append("}");
            sb.append(",");
        }
        if (m_segments.size() > 0) {
            // Drops the comma after the last object, so an empty list stays "[]".
            sb.setLength(sb.length() - 1);
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Stored as given: a segment whose start is after its end covers no second.
     */
    private static class Segment {
        int m_start;
        int m_end;
        double m_flowRate;

        Segment(int start, int end, double flowRate) {
            m_start = start;
            m_end = end;
            m_flowRate = flowRate;
        }
    }
}
