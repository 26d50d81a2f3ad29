package com.landario.jimmy.comp.comp;

import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.lst.Lst;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Water volume steps of a pour as (second, volume) pairs, in the order they were added.
 */
public class WaterVolStep {

    /**
     * In add order, and a second may appear more than once; getStepsBySec merges those.
     */
    private Lst<Pair<Integer, Integer>> m_steps = Lst.of();

    public void addStep(int sec, int vol) {
        m_steps.add(Pair.of(sec, vol));
    }

    public Lst<Pair<Integer, Integer>> getSteps() {
        return m_steps;
    }

    /**
     * One pair per second, in order of first appearance: steps added for the same second are
     * summed. Example: steps (1, 3), (1, 2), (2, 4) give (1.0, 5), (2.0, 4).
     */
    public Lst<Pair<Double, Integer>> getStepsBySec() {
        LinkedHashMap<Integer, Integer> volBySec = new LinkedHashMap<>();
        for (Pair<Integer, Integer> step : m_steps.toList()) {
            // Null means the second is new; the LinkedHashMap keeps it at the position of its
            // first step.
            Integer vol = volBySec.get(step.k());
            volBySec.put(step.k(), vol == null ? step.v() : vol + step.v());
        }

        Lst<Pair<Double, Integer>> result = Lst.of();
        for (Map.Entry<Integer, Integer> entry : volBySec.entrySet()) {
            // Seconds are widened to double; summed volumes stay integers.
            result.add(Pair.of(entry.getKey().doubleValue(), entry.getValue()));
        }
        return result;
    }

    /**
     * Sample pour for the chart test page: 60 seconds at 3 to 5 g each second, with a 10 s pause
     * after the first 15 s bloom.
     */
    public void setFakeData2() {
        // Replaces any steps already added instead of appending to them.
        m_steps.clear();
        for (int sec = 0; sec < 60; sec++) {
            if (sec >= 15 && sec < 25) {
                addStep(sec, 0);
            } else {
                // Cycles 3, 4, 5: second 0 gets 3, 1 gets 4, 2 gets 5, 3 gets 3 again.
                addStep(sec, 3 + sec % 3);
            }
        }
    }
}
