package com.landario.jimmy.tool;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landario.jimmy.model.ModelPModeProgram;
import com.landario.jimmy.model.WeightRecord;

import java.util.ArrayList;

/**
 * P-mode recipe programs: JSON text for the server and the database, and a recipe read back from
 * a recorded free-style brew.
 */
public class JimmyTools
{
    /**
     * A sample-to-sample weight gain at or above this rate (g/s) counts as pouring.
     */
    private static final double POUR_FLOW_THRESHOLD = 1.0;

    /**
     * Pauses shorter than this (s) between two pours are taken as part of one pour.
     */
    private static final double MIN_PAUSE_SEC = 1.0;

    /**
     * Gson writes the fields as ratio, flow_rate and pause_time, e.g.
     * [{"ratio":2.0,"flow_rate":3.0,"pause_time":0.0}].
     */
    public static String encodeProgramRecipe(ArrayList<ModelPModeProgram> programs)
    {
        return new Gson().toJson(programs);
    }

    /**
     * null, "" or a JSON null give an empty list.
     */
    public static ArrayList<ModelPModeProgram> decodeProgramRecipe(String json)
    {
        if (json == null || json.trim().isEmpty())
        {
            return new ArrayList<>();
        }
        java.lang.reflect.Type type = new TypeToken<ArrayList<ModelPModeProgram>>(){}.getType();
        ArrayList<ModelPModeProgram> programs = new Gson().fromJson(json, type);
        return programs == null ? new ArrayList<ModelPModeProgram>() : programs;
    }

    /**
     * Splits a weight-over-time record into pour and pause steps. A pour step gets the poured
     * grams over beanWeight as ratio and grams per second as flow rate; a pause step gets its
     * length in seconds as pause time. Pauses before the first and after the last pour are left
     * out. Values are rounded to one decimal. Fewer than two samples or no bean weight give an
     * empty list.
     */
    public static ArrayList<ModelPModeProgram> convertToProgramRecipe(ArrayList<WeightRecord> volume, double beanWeight)
    {
        ArrayList<ModelPModeProgram> programs = new ArrayList<>();
        // Two samples make the first interval. A bean weight of 0 would divide by zero in the
        // ratio.
        if (volume == null || volume.size() < 2 || beanWeight <= 0)
        {
            return programs;
        }

        // Runs of sample intervals that are all pouring or all pausing.
        ArrayList<Segment> segments = new ArrayList<>();
        Segment current = null;
        for (int i = 1; i < volume.size(); i++)
        {
            WeightRecord prev = volume.get(i - 1);
            WeightRecord now = volume.get(i);
            double dt = now.t - prev.t;
            double dw = now.w - prev.w;

            boolean pouring;
            if (dt > 0)
            {
                // The rate is in g/s, e.g. 10 g over 2 s is 5 g/s, a pour. Level or falling weight
                // counts as pausing.
                pouring = dw / dt >= POUR_FLOW_THRESHOLD;
            }
            else
            {
                // Two samples with the same time stamp continue the current run.
                pouring = current != null ? current.pouring : dw > 0;
            }

            // Runs therefore alternate between pour and pause. The merge below relies on each
            // inner pause having a pour on both sides.
            if (current == null || current.pouring != pouring)
            {
                // A run starts at the previous sample, so neighbouring runs share their boundary
                // sample and no grams or seconds fall between them.
                current = new Segment(pouring, prev.t, prev.w);
                segments.add(current);
            }
            current.endT = now.t;
            current.endW = now.w;
        }

        // A short pause joins the pours on both sides into one pour.
        for (int i = 1; i < segments.size() - 1; )
        {
            Segment pause = segments.get(i);
            if (!pause.pouring && pause.endT - pause.startT < MIN_PAUSE_SEC)
            {
                Segment before = segments.get(i - 1);
                Segment after = segments.get(i + 1);
                before.endT = after.endT;
                before.endW = after.endW;
                segments.remove(i + 1);
                // The after run is removed first; removing i first would shift it down to i.
                segments.remove(i);
            }
            else
            {
                // Advance only past a kept pause. After a merge, the next pause has moved up to i
                // and is checked next.
                i++;
            }
        }

        while (!segments.isEmpty() && !segments.get(0).pouring)
        {
            segments.remove(0);
        }
        while (!segments.isEmpty() && !segments.get(segments.size() - 1).pouring)
        {
            segments.remove(segments.size() - 1);
        }

        // Example, bean 20 g, samples (0 s, 0 g), (2 s, 10 g), (5 s, 10 g), (7 s, 30 g): pour 0.5
        // at 5.0 g/s, pause 3.0 s, pour 1.0 at 10.0 g/s.
        for (Segment s : segments)
        {
            double sec = s.endT - s.startT;
            if (s.pouring)
            {
                double grams = s.endW - s.startW;
                // Same-time-stamp samples can leave a pour with no length, and a merged pour can
                // end lighter than it started.
                if (sec <= 0 || grams <= 0)
                {
                    continue;
                }
                programs.add(new ModelPModeProgram(round1(grams / beanWeight), round1(grams / sec), 0.0));
            }
            else
            {
                programs.add(new ModelPModeProgram(0.0, 0.0, round1(sec)));
            }
        }
        return programs;
    }

    private static double round1(double value)
    {
        // Half rounds up, e.g. 2.25 gives 2.3.
        return Math.round(value * 10.0) / 10.0;
    }

    private static class Segment
    {
        final boolean pouring;
        final double startT;
        final double startW;
        double endT;
        double endW;

        Segment(boolean pouring, double startT, double startW)
        {
            this.pouring = pouring;
            this.startT = startT;
            this.startW = startW;
        }
    }
}
