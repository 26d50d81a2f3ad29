package com.landario.jimmy.view.mode_p.Model;

import com.landario.jimmy.comp.comp.FlowData;
import com.landario.jimmy.comp.comp.RecipeData;
import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.model.record.ModelJRecipe;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.Pair;
import com.library.android_common.component.date.YMDHMS;
import com.library.android_common.component.date.ymd.YMD;
import com.library.android_common.util.DoubleUtil;
import com.library.android_common.util.LogUtil;
import com.library.android_common.util.StrUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Pour-over recipe of P mode: header values (bean, ratio, water, temperature) and the program, an
 * ordered list of pours and pauses. A pour's ratio is its water per gram of bean, so it pours
 * ratio x bean grams. The setting list may also hold a header row (first) and an "add" row
 * (last); those rows are skipped wherever the steps themselves are read.
 */
public class ModelPModeRecipe {

    public enum PRecipeMode {
        DESIGN_RECIPE(2),
        FREE_HAND(9);

        private int m_mode = 2;

        PRecipeMode(int mode) {
            m_mode = mode;
        }

        /** The mode id the server stores for the recipe, the same as ModelJRecipe.JScaleMode. */
        public int mode() {return m_mode;}
    }

    /**
     * One row of the program list.
     */
    public static class Program {

        private enum Type {HEADER, ADD, POUR, PAUSE, NONE}

        /** Placeholder before any step is taken; it is neither a pour nor a pause. */
        public static final Program EMPTY = new Program(Type.NONE, 0, 0, 0);

        private Type m_type;
        private int m_index = 0;
        private double m_ratio;
        private double m_flowRate;
        private int m_pauseTime;

        private Program(Type type, double ratio, double flowRate, int pauseTime) {
            m_type = type;
            m_ratio = ratio;
            m_flowRate = flowRate;
            m_pauseTime = pauseTime;
        }

        /**
         * The index is kept so that a list built from copies, as in cloneOf, needs no renumbering.
         */
        private Program copy() {
            Program program = new Program(m_type, m_ratio, m_flowRate, m_pauseTime);
            program.m_index = m_index;
            return program;
        }

        public boolean isAdd() {
            return m_type == Type.ADD;
        }

        public boolean isPour() {
            return m_type == Type.POUR;
        }

        public boolean isPauseTime() {
            return m_type == Type.PAUSE;
        }

        private boolean isHeader() {
            return m_type == Type.HEADER;
        }

        private boolean isStep() {
            return isPour() || isPauseTime();
        }

        /** Number of the pour, 1..n in list order ("Pour n"); 0 for other rows. */
        public int getIndex() {
            return m_index;
        }

        public double getRatio() {
            return m_ratio;
        }

        public double getFlowRate() {
            return m_flowRate;
        }

        public int getPauseTime() {
            return m_pauseTime;
        }

        /**
         * Grams this pour puts in for the given bean weight, rounded, e.g. ratio 2.5 on 18 g is 45.
         */
        public int getWaterVol(double beanGram) {
            // Math.round rounds half up, e.g. ratio 2.5 on 18.2 g is 45.5, which gives 46.
            return (int) Math.round(m_ratio * beanGram);
        }

        public void updatePauseData(int sec) {
            m_pauseTime = sec;
        }

        @Override
        public String toString() {
            switch (m_type) {
                case POUR:
                    return "Pour " + m_index + ", ratio = " + m_ratio + ", flow rate = " + m_flowRate;
                case PAUSE:
                    return "Pause " + m_pauseTime + " s";
                default:
                    return m_type.name();
            }
        }
    }

    /* The values the design pages start from. */
    private static final double DEFAULT_BEAN_GRAM = 20;
    private static final double DEFAULT_RATIO = 15;
    private static final double DEFAULT_WATER = 300;
    private static final int DEFAULT_TEMP_C = 80;
    /* Default program: a 1:3 bloom at 5 g/s, a 20 s pause, then the rest in two pours at 4 and 6 g/s. */
    private static final double BLOOM_RATIO = 3;

    private long id = 0;
    private ModelJRecipe.JScaleMode mode = ModelJRecipe.JScaleMode.P_MODE;
    private String name = "";
    public double bean_gram = 0;
    private double bean_degree = 0;
    private double ratio = 0;
    private double recipeWater = 0;
    private int tempC = 0;
    private String grinder = "";
    private String note = "";
    private YMDHMS created_at = YMDHMS.nowYMDHMS();
    private YMDHMS updated_at = YMDHMS.nowYMDHMS();
    private RecordData recordData = new RecordData();
    private FlowData flowData = new FlowData();
    private RecipeData recipeData = new RecipeData();
    private ArrayList<Program> programs = new ArrayList<>();

    //----------------------------------------------------------------------------------------
    // Static

    public static ModelPModeRecipe defaultRecipe() {
        ModelPModeRecipe recipe = new ModelPModeRecipe();
        // Starts with no program rows. createDefaultPrograms adds the steps.
        recipe.setName(YMD.now() + "_" + PRecipeMode.DESIGN_RECIPE.name());
        recipe.setBean_gram(DEFAULT_BEAN_GRAM);
        recipe.setRatio(DEFAULT_RATIO);
        recipe.setRecipeWater(DEFAULT_WATER);
        recipe.setTempC(DEFAULT_TEMP_C);
        return recipe;
    }

    /**
     * A deep copy: changing the copy's values, programs or brew data leaves the source untouched.
     */
    public static ModelPModeRecipe cloneOf(ModelPModeRecipe src) {
        ModelPModeRecipe recipe = new ModelPModeRecipe();
        recipe.id = src.id;
        recipe.mode = src.mode;
        recipe.name = src.name;
        recipe.bean_gram = src.bean_gram;
        recipe.bean_degree = src.bean_degree;
        recipe.ratio = src.ratio;
        recipe.recipeWater = src.recipeWater;
        recipe.tempC = src.tempC;
        recipe.grinder = src.grinder;
        recipe.note = src.note;
        recipe.created_at = src.created_at;
        recipe.updated_at = src.updated_at;
        recipe.setRecordData(src.recordData);
        recipe.setFlowRateData(src.flowData);
        // Rows are copied, so renumbering or editing the copy's rows leaves the source's rows as
        // they are.
        for (Program program : src.programs) {
            recipe.programs.add(program.copy());
        }
        return recipe;
    }

    /**
     * A recipe of LIST/CREATE/UPDATE_J_RECIPE. Mode is matched by id (2 design, 9 free hand);
     * missing values keep their defaults and nothing is thrown.
     */
    public static ModelPModeRecipe decodeJSON(JSONObject jsObj) {
        ModelPModeRecipe recipe = new ModelPModeRecipe();

        if (jsObj == null) {
            LogUtil.e(ModelPModeRecipe.class, " decodeJSON(), jsObj is null reference !!");
            return recipe;
        }

        recipe.setId(Opt.ofJson(jsObj, "id").parseToLong().get());
        int modeId = Opt.ofJson(jsObj, "mode").parseToInt().get();
        // Any id other than 9, including a missing one, is read as a design recipe.
        if (modeId == PRecipeMode.FREE_HAND.mode()) {
            recipe.setPRecipeModeFreeHand();
        } else {
            recipe.setPRecipeModeDesignRecipe();
        }
        recipe.setName(Opt.ofJson(jsObj, "name").getOrStrEmpty());
        recipe.setBean_gram(Opt.ofJson(jsObj, "bean_gram").parseToDouble().get());
        recipe.bean_degree = Opt.ofJson(jsObj, "bean_degree").parseToDouble().get();
        recipe.setRatio(Opt.ofJson(jsObj, "ratio").parseToDouble().get());
        recipe.setRecipeWater(Opt.ofJson(jsObj, "water").parseToDouble().get());
        recipe.setTempC(DoubleUtil.of(Opt.ofJson(jsObj, "temperature").parseToDouble().get()).intValue());
        recipe.grinder = Opt.ofJson(jsObj, "grinder").getOrStrEmpty();
        recipe.note = Opt.ofJson(jsObj, "note").getOrStrEmpty();
        recipe.flowData = FlowData.parse(Opt.ofJson(jsObj, "flow_data").get());
        recipe.recordData = RecordData.parse(Opt.ofJson(jsObj, "record_data").get());

        // addPour and addPause renumber the pours, so the decoded pours come out as 1..n.
        RecipeData steps = RecipeData.parse(Opt.ofJson(jsObj, "recipe_data").get());
        for (int i = 0; i < steps.size(); i++) {
            RecipeData.Pour step = steps.get(i);
            if (step.isPause()) {
                recipe.addPause(DoubleUtil.of(step.getSec()).intValue());
            } else {
                recipe.addPour(step.getRatio(), step.getFlowRate());
            }
        }

        recipe.created_at = YMDHMS.parseByISO8601(Opt.ofJson(jsObj, "created_at").get());
        recipe.updated_at = YMDHMS.parseByISO8601(Opt.ofJson(jsObj, "updated_at").get());
        return recipe;
    }

    /**
     * Rounds half up to the given decimals without going through locale formatting, e.g.
     * roundOf(2.25, 1) is 2.3.
     */
    private static double roundOf(double value, int decimals) {
        double scale = Math.pow(10, decimals);
        // Math.round rounds half toward positive infinity, so -2.25 gives -2.2, not -2.3.
        return Math.round(value * scale) / scale;
    }

    private static RecordData copyOf(RecordData src) {
        RecordData copy = new RecordData();
        // Copied sample by sample, so clearing the source later leaves the copy's samples in
        // place.
        for (Pair<Double, Double> sample : src.values().toList()) {
            copy.add(sample.k(), sample.v());
        }
        return copy;
    }

    private static FlowData copyOf(FlowData src) {
        FlowData copy = new FlowData();
        for (Pair<Double, Double> sample : src.getResult().toList()) {
            copy.add(sample.k(), sample.v());
        }
        return copy;
    }

    //----------------------------------------------------------------------------------------
    // Program list

    public ArrayList<Program> getPrograms() {
        // This is the live list. Rows added or moved through it are not renumbered until
        // resetPourIndex or updateByPrograms runs.
        return programs;
    }

    public void setPrograms(ArrayList<Program> programs) {
        // The list is new, but its rows are the caller's own; renumbering writes into rows the
        // caller also holds.
        this.programs = new ArrayList<>(programs);
        resetPourIndex();
    }

    /** Row at the position, header and add rows included. */
    public Program get(int position) {
        return programs.get(position);
    }

    /** Number of rows, header and add rows included. */
    public int size() {
        return programs.size();
    }

    /** True when no pour or pause is left. */
    public boolean isEmpty() {
        for (Program program : programs) {
            if (program.isStep()) return false;
        }
        return true;
    }

    /**
     * Removes and returns the next pour or pause, dropping the rows before it; EMPTY when none is
     * left.
     */
    public Program poll() {
        while (!programs.isEmpty()) {
            // Header and add rows are dropped on the way, and the list shrinks with each call.
            Program program = programs.remove(0);
            if (program.isStep()) return program;
        }
        return Program.EMPTY;
    }

    public void clearPrograms() {
        programs.clear();
    }

    public void addPour(double ratio, double flowRate) {
        addStep(new Program(Program.Type.POUR, ratio, flowRate, 0));
    }

    public void addPause(int sec) {
        addStep(new Program(Program.Type.PAUSE, 0, 0, sec));
    }

    /** Steps go after the last step, i.e. before a trailing add row. */
    private void addStep(Program program) {
        int position = programs.size();
        // Without this, a new step would land after the add row and the add row would stop being
        // last.
        if (position > 0 && programs.get(position - 1).isAdd()) {
            position--;
        }
        programs.add(position, program);
        resetPourIndex();
    }

    /** Positions outside the list are ignored. */
    public void replace(int position, Program program) {
        if (position < 0 || position >= programs.size()) return;
        programs.set(position, program);
        resetPourIndex();
    }

    public void swap(int from, int to) {
        // Indices outside the list are ignored without notice, as in replace and remove.
        if (from < 0 || to < 0 || from >= programs.size() || to >= programs.size()) return;
        Collections.swap(programs, from, to);
        resetPourIndex();
    }

    public void remove(int position) {
        if (position < 0 || position >= programs.size()) return;
        programs.remove(position);
        resetPourIndex();
    }

    /** Numbers the pours 1..n in list order. */
    public void resetPourIndex() {
        int index = 0;
        for (Program program : programs) {
            if (program.isPour()) {
                program.m_index = ++index;
            }
        }
    }

    /**
     * Gives an empty program the default steps: a 1:3 bloom at 5 g/s, a 20 s pause and the rest of
     * the ratio in two equal pours at 4 and 6 g/s (ratio 15 gives 3, 6, 6). A program that already
     * has steps is kept.
     */
    public void createDefaultPrograms() {
        if (!isEmpty()) return;

        // A ratio of 3 or less cannot hold the bloom plus two pours, so the default 15 is used.
        // Ratio 16 gives 3, 6.5 and 6.5.
        double total = ratio > BLOOM_RATIO ? ratio : DEFAULT_RATIO;
        // Only the steps are added here; ratio and water stay as they are until updateByPrograms.
        double rest = roundOf((total - BLOOM_RATIO) / 2, 3);
        addPour(BLOOM_RATIO, 5);
        addPause(20);
        addPour(rest, 4);
        addPour(rest, 6);
    }

    /** Puts the one header row first; calling it again moves it back to the top. */
    public void addHeader() {
        removeRows(Program.Type.HEADER);
        // Inserted at 0 after the old header rows are removed, so at most one header exists and it
        // is first.
        programs.add(0, new Program(Program.Type.HEADER, 0, 0, 0));
    }

    public boolean hasHeader() {
        return !programs.isEmpty() && programs.get(0).isHeader();
    }

    /** Ends the list with the one add row of the edit mode. */
    public void addBtn() {
        removeRows(Program.Type.ADD);
        programs.add(new Program(Program.Type.ADD, 0, 0, 0));
    }

    /** View mode has no add row. */
    public void checkIsViewMode() {
        removeAddButton();
    }

    public void removeAddButton() {
        removeRows(Program.Type.ADD);
    }

    private void removeRows(Program.Type type) {
        // Walks backwards so that removing a row does not shift the rows still to be checked.
        for (int i = programs.size() - 1; i >= 0; i--) {
            if (programs.get(i).m_type == type) {
                programs.remove(i);
            }
        }
    }

    /**
     * Sets the pour at the position to pour the given grams at the given rate (ratio = grams /
     * bean, 3 decimals) and returns it; null when that row is not a pour or there is no bean
     * weight.
     */
    public Program updatePourDataByWater(int position, double water, double flowRate) {
        if (position < 0 || position >= programs.size()) return null;
        Program program = programs.get(position);
        // With no bean weight the ratio would divide by zero, so the row is left unchanged.
        if (!program.isPour() || bean_gram <= 0) return null;

        // For example, 45 g on 18 g gives ratio 2.5. The recipe ratio and water follow only after
        // updateByPrograms.
        program.m_ratio = roundOf(water / bean_gram, 3);
        program.m_flowRate = flowRate;
        return program;
    }

    /**
     * Sum of the pour ratios, which also becomes the recipe ratio; with no pour the ratio is kept.
     */
    public double getRatioByPrograms() {
        double sum = 0;
        boolean hasPour = false;
        for (Program program : programs) {
            if (program.isPour()) {
                sum += program.getRatio();
                hasPour = true;
            }
        }
        if (hasPour) {
            // Writes the recipe ratio as a side effect, e.g. pours 3, 6 and 6 make it 15.
            ratio = roundOf(sum, 3);
        }
        return ratio;
    }

    /**
     * After a change of the list: renumbers the pours and, when there are pours, takes ratio and
     * water from them (water = ratio x bean, 1 decimal).
     */
    public void updateByPrograms() {
        resetPourIndex();
        for (Program program : programs) {
            if (program.isPour()) {
                // Runs once on the first pour found, since getRatioByPrograms already sums all of
                // them. For example, ratio 15 on 20 g gives water 300.0.
                getRatioByPrograms();
                recipeWater = roundOf(ratio * bean_gram, 1);
                return;
            }
        }
    }

    //----------------------------------------------------------------------------------------
    // Brew data

    /**
     * Turns the brewed flow data into the program: each pause of the flow becomes a pause and
     * each pour a pour whose ratio is its grams over the bean weight. Replaces the earlier
     * program.
     */
    public void covertFlowDataToPrograms() {
        ModelPModeRecipe converted = flowData.convertToModelPModeRecipe();
        // The header and add rows go too, so the list holds only steps afterwards.
        programs.clear();
        for (Program program : converted.programs) {
            if (program.isPauseTime()) {
                addPause(program.getPauseTime());
            } else if (program.isPour()) {
                // convertToModelPModeRecipe gives the grams of the pour as its ratio.
                double grams = program.getRatio();
                // With no bean weight, the grams are kept as the ratio, since there is nothing to
                // divide by.
                double pourRatio = bean_gram > 0 ? roundOf(grams / bean_gram, 3) : grams;
                addPour(pourRatio, program.getFlowRate());
            }
        }
    }

    /**
     * Rebuilds the recipe data (what recipe_data sends) from the pours and pauses of the program.
     */
    public void parseProgramsToRecipeData() {
        // Built fresh on each call, so edits to the program always show here. Header and add rows
        // are not sent.
        recipeData = RecipeData.build();
        for (Program program : programs) {
            if (program.isPour()) {
                recipeData.add(program.getRatio(), program.getFlowRate(), 0);
            } else if (program.isPauseTime()) {
                recipeData.add(0, 0, program.getPauseTime());
            }
        }
    }

    public boolean isRecipeDataEmpty() {
        // Rebuilds the recipe data as a side effect.
        parseProgramsToRecipeData();
        return recipeData.isEmpty();
    }

    /** The program as recipe_data JSON, always from the current program. */
    public String toJsonRecipeData() {
        parseProgramsToRecipeData();
        return recipeData.datas();
    }

    public String toJsonRecordData() {
        return recordData.datas();
    }

    public String toJsonFlowData() {
        return flowData.datas();
    }

    /**
     * The record averaged per second over each step of the program (RecordData.averagePerSecData).
     * Pours without a flow rate have no duration and are left out.
     */
    public RecordData getRecipeDataSet(int totalSec) {
        // Works on a clone, so this recipe's program is left as it is.
        ModelPModeRecipe steps = cloneOf(this);
        steps.programs.clear();
        for (Program program : programs) {
            // A pour with no flow rate has no duration, because its grams over its rate would
            // divide by zero.
            if (program.isPauseTime() || (program.isPour() && program.getFlowRate() > 0)) {
                steps.programs.add(program.copy());
            }
        }
        return recordData.averagePerSecData(steps, totalSec);
    }

    public RecordData getRecordData() {
        return recordData;
    }

    /** Keeps a copy, so clearing the caller's data later does not empty the recipe's. */
    public void setRecordData(RecordData recordData) {
        this.recordData = copyOf(recordData);
    }

    public FlowData getFlowData() {
        return flowData;
    }

    /** Keeps a copy, like setRecordData. */
    public void setFlowRateData(FlowData flowData) {
        this.flowData = copyOf(flowData);
    }

    public void println_programs(String filter) {
        LogUtil.d(ModelPModeRecipe.class, filter + " id = " + id + ", name = " + name + ", mode = " + mode.name()
                + ", bean = " + bean_gram + ", ratio = " + ratio + ", water = " + recipeWater + ", size = " + programs.size());
        for (int i = 0; i < programs.size(); i++) {
            LogUtil.d(ModelPModeRecipe.class, filter + " " + i + ". " + programs.get(i));
        }
    }

    //----------------------------------------------------------------------------------------
    // Getter Setter

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ModelJRecipe.JScaleMode getMode() {
        return mode;
    }

    public void setMode(ModelJRecipe.JScaleMode mode) {
        this.mode = mode;
    }

    public PRecipeMode getPRecipeMode() {
        // Any mode other than FREE_HAND counts as a design recipe.
        return mode == ModelJRecipe.JScaleMode.FREE_HAND ? PRecipeMode.FREE_HAND : PRecipeMode.DESIGN_RECIPE;
    }

    public void setPRecipeModeDesignRecipe() {
        mode = ModelJRecipe.JScaleMode.P_MODE;
    }

    public void setPRecipeModeFreeHand() {
        mode = ModelJRecipe.JScaleMode.FREE_HAND;
    }

    public boolean isFreeHandMode() {
        return getPRecipeMode() == PRecipeMode.FREE_HAND;
    }

    public boolean isDesignRecipeMode() {
        return getPRecipeMode() == PRecipeMode.DESIGN_RECIPE;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getBean_gram() {
        return bean_gram;
    }

    public void setBean_gram(double bean_gram) {
        this.bean_gram = bean_gram;
    }

    public double getBean_degree() {
        return bean_degree;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public double getRecipeWater() {
        return recipeWater;
    }

    public void setRecipeWater(double recipeWater) {
        this.recipeWater = recipeWater;
    }

    public int getTempC() {
        return tempC;
    }

    public void setTempC(int tempC) {
        this.tempC = tempC;
    }

    /**
     * Both scales, each truncated, like the design page writes it, e.g. 80 ℃ gives
     * "176 °F / 80  ℃ ".
     */
    public String getPourRecipeDegreeFormat() {
        // The cast truncates toward zero, e.g. 37 ℃ is 98.6 and gives 98.
        int fahrenheit = (int) (1.8 * tempC + 32);
        return fahrenheit + " °F /" + StrUtil.spaceOf(tempC + "") + " ℃ ";
    }

    public String getGrinder() {
        return grinder;
    }

    public String getNote() {
        return note;
    }

    public YMDHMS getCreated_at() {
        return created_at;
    }

    public YMDHMS getUpdated_at() {
        return updated_at;
    }

    /** Update day as yyyy/MM/dd. */
    public String getUpdated_at_toYMDString() {
        return updated_at.ymd().toSlashString();
    }
}
