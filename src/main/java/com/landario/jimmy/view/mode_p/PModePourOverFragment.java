/*
 * Shows one pour-over recipe taken from the parent activity, using a layout chosen by the
 * activity's switch mode. EDIT and VIEW show the recipe id and its step list, while FINISH hides
 * both and draws two result charts with actual-against-target water figures. onCreateView binds
 * every view first and then calls initByMode, which loads the target recipe into m_currRecipe.
 * Every later handler (brew, the more-options sheet and save) works on that same object. All
 * clicks go through one onClick that branches first on the view id and then, for the start/more
 * text, on the current mode.
 */
package com.landario.jimmy.view.mode_p;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.comp.comp.FlowData;
import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecipe;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecord;
import com.library.android_common.util.DoubleUtil;
import com.library.android_common.util.IntUtil;
import com.library.android_common.util.LogUtil;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * Acts as the click listener for the back image, the brew button and the start/more text, and
 * implements the BLEJimmyFragment callbacks at the bottom with empty bodies.
 */
public class PModePourOverFragment extends BLEJimmyFragment implements View.OnClickListener {

    // Fields
    private Mode             m_currMode       = Mode.VIEW;
    /**
     * Filled in initByMode from the activity's PModeInfo. The adapter, setPModeBrewRecipe and
     * createJRecipe all receive this same reference.
     */
    private ModelPModeRecipe m_currRecipe     = null;

    // Fields
    private ImageView             m_imgBackBtn;              // 返回鍵
    private TextView              m_tvRecipeId;              // 食譜編號
    private TextView              m_tvWaterTargetTitle;      // 水量目標Title
    private TextView              m_tvBeanWeight;            // 豆重
    private TextView              m_tvExtractTime;           // 萃取時間s
    private TextView              m_tvWaterVolume;           // g
    private Button                m_btnBrew;                 // 沖煮按鈕
    private TextView              m_tvStartOrMore;           // 儲存為SRecipe or 更多選項
    private LineChart             m_lcResultChart;           // 結果頁 Line Chart
    private LineChart             m_lcResultChartLandscape;  // 結果頁 Line Chart 橫屏
    private LineChart             m_lcFlowRateChart;         // 流速Line Chart
    private LinearLayout          m_llPourOver;
    private LinearLayout          m_llvLineChartLayout;      // 一滴水結果頁Line Chart Layout
    private LinearLayout          m_llvBrewLayout;           // 沖煮按鈕Layout
    private LinearLayout          m_llvRecipeId;             // Recipe ID Layout
    /**
     * Rebuilt on every initRecipePrograms call; the old one is detached from the list first.
     */
    private PModeProcessSettingAdapter m_processSettingAdapter;
    /**
     * Created on the first press of "more" and kept, so later presses reshow the same sheet with
     * its listeners already attached.
     */
    private BottomSheetDialog          m_bottomSheetDialog = null;                          // Bottom Dialog
    private SwipeRecyclerView          m_srlvProgramsView;
    private ConstraintLayout           m_ctlFlowRateLineChart;
    private ConstraintLayout           m_ctlLandscapeLineChart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        OrangeLogger.debugLifecycle(this,"onCreateView");
        // Each view must be bound before initByMode runs, because every branch there writes to
        // these fields.
        View v = inflater.inflate(R.layout.fragment_pmode_pour_over_page, container, false);
        m_srlvProgramsView            = v.findViewById(R.id.fragment_pmode_over_page_srlv);
        m_tvRecipeId                  = v.findViewById(R.id.fragment_pmode_pour_over_page_recipe_id_tv);
        m_tvWaterTargetTitle          = v.findViewById(R.id.fragment_pmode_pour_over_page_water_title_tv);
        m_tvBeanWeight                = v.findViewById(R.id.fragment_pmode_pour_over_page_bean_weight_tv);
        m_tvExtractTime               = v.findViewById(R.id.fragment_pmode_pour_over_page_extract_time_tv);
        m_tvWaterVolume               = v.findViewById(R.id.fragment_pmode_pour_over_page_water_tv);
        m_imgBackBtn                  = v.findViewById(R.id.fragment_pmode_pour_over_page_back_img);
        m_lcResultChart               = v.findViewById(R.id.fragment_pmode_pour_over_result_chart_lc);
        m_lcFlowRateChart             = v.findViewById(R.id.fragment_pmode_pour_over_result_flow_rate_chart_lc);
        m_llPourOver                  = v.findViewById(R.id.fragment_pmode_pour_over_ll);
        m_llvLineChartLayout          = v.findViewById(R.id.fragment_pmode_pour_over_page_chart_view_layout);
        m_llvBrewLayout               = v.findViewById(R.id.fragment_pmode_pour_over_page_brew_llv);
        m_llvRecipeId                 = v.findViewById(R.id.fragment_pmode_pour_over_page_recipe_id_lly);
        m_ctlFlowRateLineChart        = v.findViewById(R.id.fragment_pmode_pour_over_result_flow_rate_chart_ctl);
        m_btnBrew                     = v.findViewById(R.id.fragment_pmode_pour_over_page_brew_btn);
        m_tvStartOrMore               = v.findViewById(R.id.fragment_pmode_pour_over_page_start_tv);
        m_ctlLandscapeLineChart       = v.findViewById(R.id.fragment_pmode_pour_over_result_chart_landscape_ctl);
        m_lcResultChartLandscape      = v.findViewById(R.id.fragment_pmode_pour_over_result_chart_landscape_lc);

        m_imgBackBtn.setOnClickListener(this);
        m_btnBrew.setOnClickListener(this);
        m_tvStartOrMore.setOnClickListener(this);

        // The mode is read from the activity on each view creation, so a recreated view follows
        // whatever mode the activity holds at that time.
        m_currMode = getParentActivity().getSwitchMode();
        initByMode(m_currMode);

        return v;
    }

    // =============================================================================================

    @Override
    public void onClickBackBtn() {
        // Returns to the recipe list whatever the current mode is.
        getParentActivity().switchView(PModeActivity2.PModeStateView2.RECIPE_LIST_PAGE_1);
    }

    // =============================================================================================

    /**
     * 初始化View 根據模式顯示不同佈局
     * @param mode 模式
     */
    private void initByMode(Mode mode) {
        m_currRecipe = getParentActivity().getPModeInfo().getTargetPRecipe();
        // Dumps the program list to the log before any mode-specific work, including addHeader.
        m_currRecipe.println_programs("[PMODE_PROGRAM_TEST ], recipe info, initByMode, ");

        switch (mode) {
            case EDIT: {
                // onClick's start/more branch handles only VIEW and FINISH, so in EDIT a press on
                // this "start" label reaches its default case.
                m_tvStartOrMore.setText(getParentActivity().getResources().getString(R.string.start));
                initRecipeInfo();
                initRecipePrograms();
            }
            break;
            case VIEW: {
                m_llvBrewLayout.setVisibility(View.VISIBLE);
                m_tvStartOrMore.setText(getParentActivity().getResources().getString(R.string.more));
                initRecipeInfo();
                initRecipePrograms();

                // 選項設定
                if(m_currRecipe.getName().isEmpty()) {
                    String date = m_currRecipe.getCreated_at().ymd().toSlashString();
                    String option = getParentActivity().getOptionMode().name();
                }else{
                    String recipeName = m_currRecipe.getName();
                }
            }
            break;
            case FINISH:
                m_tvStartOrMore.setVisibility(View.GONE);
                m_llvRecipeId.setVisibility(View.GONE);
                m_srlvProgramsView.setVisibility(View.GONE);
                m_btnBrew.setVisibility(View.GONE);
                m_llvLineChartLayout.setVisibility(View.VISIBLE);

                // Builds a title of the form "water volume(actual value/target value)" from three
                // string resources.
                m_tvWaterTargetTitle.setText(getString(R.string.water_volume) + "(" + getString(R.string.actual_value) + "/" + getString(R.string.target_value) + ")");
                m_tvBeanWeight.setText(m_currRecipe.getBean_gram() + "g");
                m_tvExtractTime.setText(m_currRecipe.getRecordData().getTotalTimeSec() + "s");
                // Both weights are cast to int, which truncates the decimals. For example, an
                // actual total of 245.8 against a target of 250.0 shows as "245g/250g".
                m_tvWaterVolume.setText((int) m_currRecipe.getRecordData().totalWaterVol() + "g/" + (int) m_currRecipe.getRecipeWater() + "g");

                // Both charts read the same RecordData from the recipe; the weight chart is built
                // first.
                initWaterVolumeLineChart();
                initFlowRateLineChart();
                break;
            default:
                break;
        }
    }

    // =============================================================================================

    private void initRecipeInfo() {
        if (m_currRecipe == null) {
            LogUtil.e(PModePourOverFragment.class, " initRecipeInfo(), Current Recipe is null");
            return;
        }
        // Concatenating with an empty string turns the id into its decimal text before it is set.
        m_tvRecipeId.setText("" + m_currRecipe.getId());
    }

    private void initRecipePrograms() {
        if (m_currRecipe == null) {
            LogUtil.e(PModePourOverFragment.class, " initRecipePrograms(), Current Recipe is null");
            return;
        }

        // The old adapter is detached before a new one is built, which leaves the list empty while
        // the menu creator is replaced below.
        if (m_processSettingAdapter != null) {
            m_srlvProgramsView.setAdapter(null);
        }
        m_currRecipe.println_programs("[PMODE_PROGRAM_TEST ], before add header");
        // addHeader runs before the adapter is constructed, so the adapter is built on the recipe
        // with the header already added.
        m_currRecipe.addHeader();   // Need to add header
        // The edit flag is true only in EDIT mode; VIEW builds the same list read-only.
        m_processSettingAdapter = new PModeProcessSettingAdapter(getParentActivity(),m_currRecipe,(m_currMode == Mode.EDIT),null);
        m_srlvProgramsView.setLayoutManager(new LinearLayoutManager(getParentActivity()));
        m_currRecipe.println_programs("[PMODE_PROGRAM_TEST ], after add header");

        // Menu
        SwipeMenuCreator rightMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            }
        };
        // SwipeRecyclerView accepts a menu creator only while no adapter is attached. That is why
        // the creator is set here, after the setAdapter(null) above and before the new adapter.
        m_srlvProgramsView.setSwipeMenuCreator(rightMenuCreator);
        m_srlvProgramsView.setAdapter(m_processSettingAdapter);
    }

    /**
     * Fills m_lcResultChart with two data sets: a smoothed curve of the recorded weight over time,
     * and a flat white line at the peak weight across the recorded times.
     */
    private void initWaterVolumeLineChart() {
        if (m_currRecipe == null) {
            LogUtil.e(PModePourOverFragment.class, " initLineChart(), Current Recipe is null");
            return;
        }

        m_llvLineChartLayout.setVisibility(View.VISIBLE);
        FlowData flowData              = m_currRecipe.getFlowData();
        RecordData recordData          = m_currRecipe.getRecordData();
        FlowData flowDataPour          = flowData.toAverageByPours();
        m_currRecipe.getRecipeDataSet(IntUtil.roundOf(flowData.totalTime()).intValue());


        // Initial Line Data
        LineData lineData = new LineData();
        XAxis xAxis       = m_lcResultChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextSize(16);
        // Forcing four labels makes the library space them evenly from the minimum to the maximum,
        // so the labels are not round seconds.
        xAxis.setLabelCount(4, true);
        xAxis.setAxisMinimum(0f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Seconds become minutes and seconds with the fraction truncated: 75 gives 1'15'', 40
        // gives 40'', 59.9 gives 59'', and 0 gives "0".
        xAxis.setValueFormatter((value, axis) -> {

            if (value == 0f) {
                return "0";
            } else {
                int s = (int) value;
                int min = s / 60;
                int sec = s % 60;
                if (min == 0) {
                    if (sec == 0) {
                        return "0";
                    } else {
                        return String.format(Locale.getDefault(), "%d''", sec);
                    }

                } else {
                    return String.format(Locale.getDefault(), "%d'%d''", min, sec);
                }
            }
        });

        YAxis axisLeft = m_lcResultChart.getAxisLeft();
        axisLeft.setTextColor(Color.WHITE);
        axisLeft.setTextSize(16f);
        axisLeft.setAxisLineWidth(1f);
        axisLeft.setAxisMinimum(0f);
        // Two forced labels land on 0 (blanked by the formatter) and the maximum, which is set to
        // yMax below. Only the peak weight is labelled, rounded to a whole number.
        axisLeft.setLabelCount(2, true);
        axisLeft.setDrawGridLines(false);
        axisLeft.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value == 0f) {
                    return "";
                }

                return String.format(Locale.getDefault(), "%.0f", value);
            }
        });


        m_lcResultChart.setDescription(null);
        m_lcResultChart.setPinchZoom(false);
        m_lcResultChart.setDrawGridBackground(false);
        // Touch is off, so this chart cannot be dragged, zoomed or highlighted; the flow-rate
        // chart below keeps touch on.
        m_lcResultChart.setTouchEnabled(false);

        YAxis rightAxis = m_lcResultChart.getAxisRight();
        rightAxis.setEnabled(false);

        m_lcResultChart.getLegend().setEnabled(false);
        m_lcResultChart.setNoDataText("");
        m_lcResultChart.setExtraBottomOffset(5f);

        // FLow
        List<Entry> entriesFlow = new ArrayList<>();
        for (int i = flowData.size() - 1; i >= 0; --i) {
            double x1 = flowData.get(i).k();
            double y1 = flowData.get(i).v();
            entriesFlow.add(new Entry((float) x1, (float) (y1 * 4)));
            // The entries are built in descending x order and MPAndroidChart expects them
            // ascending, so EntryXComparator puts them back in order.
            Collections.sort(entriesFlow, new EntryXComparator());
        }


        LineDataSet lineDataSetFlow = new LineDataSet(entriesFlow, "");
        lineDataSetFlow.setCircleRadius(0);
        lineDataSetFlow.setValueTextColor(0);
        lineDataSetFlow.setDrawFilled(true);
        lineDataSetFlow.setDrawCircles(false);
        lineDataSetFlow.setCubicIntensity(3);
        lineDataSetFlow.setLineWidth(0f);
        lineDataSetFlow.setHighLightColor(getResources().getColor(R.color.jimmyBlue, null));
        lineDataSetFlow.setFillDrawable(getParentActivity().getResources().getDrawable(R.drawable.jimmy_line_chart_fill_background_blue, null));
        lineDataSetFlow.setFillAlpha(255);

        // smooth data
        List<Entry> entriesRSum = new ArrayList<>();
        List<Entry> entries      = new ArrayList<>();
        // yMax ends as the peak recorded value for ordinary positive weights. It sets the axis top
        // and the height of the flat line below.
        float yMax = 0f;
        float sum  = 0f;
        for (int i = 0; i < recordData.size(); i++) {
            float x1 = (new Double(recordData.get(i).k())).floatValue();
            float y1 = (new Double(recordData.get(i).v())).floatValue();
            int idx = i + 1;

            entries.add(new Entry(x1, y1));
            if (yMax == 0 || y1 > yMax) {
                yMax = y1;
            }

            // The first three samples are kept raw. From the fourth on, each point is (sum + y) /
            // 4, and sum is then rebuilt from the smoothed entries at index i-2 through the end.
            // Raw values 10, 20, 30, 40, 50 give 10, 20, 30, then (60+40)/4=25; sum becomes
            // 20+30+25=75, and the next point is (75+50)/4=31.25.
            if (idx < 4) {
                entriesRSum.add(new Entry(x1, y1));
                sum += y1;
            } else {
                float tSum  = sum + y1;
                float avg   = tSum / 4;
                entriesRSum.add(new Entry(x1, avg));

                sum = 0;
                for (int j = (i - 2); j < entriesRSum.size(); j++) {
                    float y = entriesRSum.get(j).getY();
                    // The "= +" form is plain addition, so sum accumulates the y values of the
                    // last three smoothed points.
                    sum = + sum + y;
                }
            }
            Collections.sort(entriesRSum, new EntryXComparator());
        }

        int shColor = getResources().getColor(R.color.jimmyBlue, null);
        LineDataSet lineDataSetSmooth = new LineDataSet(entriesRSum, "");
        lineDataSetSmooth.setCircleRadius(0);
        lineDataSetSmooth.setValueTextColor(0);
        lineDataSetSmooth.setCubicIntensity(3);
        lineDataSetSmooth.setDrawCircles(false);
        lineDataSetSmooth.setDrawFilled(true);
        lineDataSetSmooth.setLineWidth(0f);
        lineDataSetSmooth.setColor(shColor, 255);
        lineDataSetSmooth.setHighLightColor(shColor);
        lineDataSetSmooth.setFillDrawable(getResources().getDrawable(R.drawable.jimmy_line_chart_fill_background_blue, null));
        lineDataSetSmooth.setFillAlpha(255);
        // Pinning the axis top to the peak makes the top label equal the peak and puts the flat
        // line exactly at the chart's upper edge.
        axisLeft.setAxisMaximum(yMax);

        // Recipe
        List<Entry> entriesRecipe = new ArrayList<>();
        for (int i = flowDataPour.size() - 1; i >= 0; --i) {
            double x1 = flowDataPour.get(i).k();
            double y1 = flowDataPour.get(i).v();
            entriesRecipe.add(new Entry((float) x1, (float) (y1 * 4)));
            Collections.sort(entriesRecipe, new EntryXComparator());
        }

        LineDataSet lineDataSetRecipe = new LineDataSet(entriesRecipe, "");
        lineDataSetRecipe.setValueTextColor(0);
        lineDataSetRecipe.setMode(LineDataSet.Mode.LINEAR);
        lineDataSetRecipe.setCubicIntensity(1);
        lineDataSetRecipe.setDrawCircles(false);
        lineDataSetRecipe.setDrawFilled(false);
        lineDataSetRecipe.setLineWidth(3f);
        lineDataSetRecipe.setColor(getResources().getColor(R.color.jimmyLightBlue, null));
        lineDataSetRecipe.setFillAlpha(255);

        // One point at height yMax is added for each recorded time, giving a horizontal line from
        // the first to the last sample.
        List<Entry> entriesRMax = new ArrayList<>();
        for (int i = 0; i < recordData.size(); i++) {
            double x1 = recordData.get(i).k();
            entriesRMax.add(new Entry((float) x1, yMax));
            Collections.sort(entriesRMax, new EntryXComparator());
        }

        LineDataSet lineDataSetRecord = new LineDataSet(entriesRMax, "");
        lineDataSetRecord.setValueTextColor(0);
        lineDataSetRecord.setMode(LineDataSet.Mode.LINEAR);
        lineDataSetRecord.setDrawCircles(false);
        lineDataSetRecord.setDrawFilled(false);
        lineDataSetRecord.setLineWidth(1f);
        lineDataSetRecord.setColor(Color.WHITE);
        lineDataSetRecord.setFillAlpha(255);

        // The filled smooth curve is added before the peak line, so the white line is drawn over
        // the fill.
        lineData.addDataSet(lineDataSetSmooth);
        lineData.addDataSet(lineDataSetRecord);

        m_lcResultChart.setData(lineData);
        m_lcResultChart.invalidate();
    }

    // =============================================================================================

    // 流速Line Chart
    private void initFlowRateLineChart() {
        if (m_currRecipe == null) {
            LogUtil.e(PModePourOverFragment.class, " initLineChart(), Current Recipe is null");
            return;
        }
        m_ctlFlowRateLineChart.setVisibility(View.VISIBLE);
        RecordData recordData = m_currRecipe.getRecordData();
        ArrayList<ModelPModeRecipe.Program> programArrayList = m_currRecipe.getPrograms();

        // Initial Line Data
        LineData lineData = new LineData();

        // X
        XAxis xAxis = m_lcFlowRateChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        // This is a public field of the library axis written directly, not a setter.
        xAxis.mLabelHeight = 20;
        xAxis.setTextSize(16);
        xAxis.setLabelCount(4, true);
        xAxis.setAxisMinimum(0f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter((value, axis) -> {
            if (value == 0f) {
                return "0";
            } else {
                int s   = (int) value;
                int min = s / 60;
                int sec = s % 60;
                if (min == 0) {
                    if (sec == 0) {
                        return "0";
                    } else {
                        return String.format(Locale.getDefault(), "%d''", sec);
                    }
                } else {
                    return String.format(Locale.getDefault(), "%d'%d''", min, sec);
                }
            }
        });

        // Y
        YAxis axisLeft = m_lcFlowRateChart.getAxisLeft();
        axisLeft.setAxisMinimum(1f);
        axisLeft.setTextColor(Color.WHITE);
        axisLeft.setTextSize(16f);
        axisLeft.setAxisLineWidth(1f);
        // This second call replaces the minimum of 1 set above, so the axis starts at 0.
        axisLeft.setAxisMinimum(0f);
        // Six forced labels run evenly from 0 to the automatic maximum.
        axisLeft.setLabelCount(6, true);
        axisLeft.setDrawGridLines(true);
        // Each label value is reduced to zero decimals by DoubleUtil. A zero label is blanked, and
        // any label at or above the axis maximum shows the unit "(g/s)" instead of a number.
        axisLeft.setValueFormatter((value, axis) -> {
            double temp = DoubleUtil.of(Double.valueOf(value))
                    .reSizeDecimal(0);
            if (temp == 0) {
                return "";
            } else if (temp >= axis.getAxisMaximum()) {
                return "(g/s)";
            }

            return String.format(Locale.getDefault(), "%.0f", value);
        });

        m_lcFlowRateChart.setDescription(null);
        m_lcFlowRateChart.setPinchZoom(false);
        m_lcFlowRateChart.setDrawGridBackground(false);
        m_lcFlowRateChart.setTouchEnabled(true);

        YAxis rightAxis = m_lcFlowRateChart.getAxisRight();
        rightAxis.setEnabled(false);

        m_lcFlowRateChart.getLegend().setEnabled(false);
        m_lcFlowRateChart.setNoDataText("");
        m_lcFlowRateChart.setExtraBottomOffset(5f);

        // smooth data
        List<Entry> entriesRSum = new ArrayList<>();
        List<Entry> entries     = new ArrayList<>();
        float yBefore           = 0f;
        float xBefore           = 0f;
        for (int i = 0; i < recordData.size(); i++) {
            double time = recordData.get(i).k();
            double weight = recordData.get(i).v();
            // 起始流量00:00:00
            if (time < 0.5) {
                continue;
            }

            float x1 = (float) time;
            float y1 = (float) weight;

            entries.add(new Entry(x1, y1));
            // The first nine kept samples are plotted at a rate of 0. The tenth is measured
            // against the initial reference of (0, 0), so its rate is y1 / x1.
            if (entries.size() <= 9) {
                entriesRSum.add(new Entry(x1, 0f));
            } else {
                float yDiff = y1 - yBefore;
                float xDiff = x1 - xBefore;
                // From then on the reference point is the entry at index i-8, a window about nine
                // samples wide. For example, 40 g at 5.5 s against 4 g at 1.0 s gives 36 / 4.5 = 8
                // g/s.
                float rate  = yDiff / xDiff;
                // A negative rate, such as when the weight drops between samples, is plotted as 0.
                if (rate < 0) {
                    rate = 0f;
                }

                entriesRSum.add(new Entry(x1, rate));

                int index = i - 8;
                // The scan sets the reference only when index falls inside entries; otherwise the
                // previous reference point is kept.
                for (int j = 0; j < entries.size(); j++) {
                    if (j == index) {
                        xBefore = entries.get(j).getX();
                        yBefore = entries.get(j).getY();
                    }
                }
            }
            Collections.sort(entriesRSum, new EntryXComparator());
        }

        LineDataSet lineDataSetSmooth = new LineDataSet(entriesRSum, "");
        lineDataSetSmooth.setCircleRadius(0);
        lineDataSetSmooth.setValueTextColor(0);
        lineDataSetSmooth.setDrawFilled(true);
        lineDataSetSmooth.setDrawCircles(false);
        lineDataSetSmooth.setCubicIntensity(3);
        lineDataSetSmooth.setLineWidth(0f);
        lineDataSetSmooth.setHighLightColor(getResources().getColor(R.color.jimmyBlue, null));
        lineDataSetSmooth.setFillDrawable(getParentActivity().getResources().getDrawable(R.drawable.jimmy_line_chart_fill_background_blue, null));
        lineDataSetSmooth.setFillAlpha(255);


        // recipe flow rate per pour
        double pourTime = 0;
        int pourIndex = 0;
        List<Entry> entriesRecipe = new ArrayList<>();
        for (int i = 0; i < recordData.size(); i++) {
            double time =  recordData.get(i).k();
            float flowRate = 0;


            if (pourIndex >= programArrayList.size()) {
                entriesRecipe.add(new Entry((float) time, flowRate));
                continue;
            }

            ModelPModeRecipe.Program p = programArrayList.get(pourIndex);
            if (p.getPauseTime() > 0) {
                // The sample that ends a pause still plots 0, and the next program starts from
                // that sample's time.
                if (time - pourTime > p.getPauseTime()) {
                    flowRate = 0;
                    ++pourIndex;
                    if (pourIndex < programArrayList.size()) {
                        pourTime = time;
                    }
                }
            } else {
                // For example, with 15 g of beans, a ratio of 2 and a rate of 5 g/s, the target is
                // 30 g. The pour ends at the first sample at least 6 s after it began, and that
                // sample still shows 5.
                double pourAmount = p.getRatio() * m_currRecipe.getBean_gram();
                double pourWaterAmount = (time - pourTime) * p.getFlowRate();

                flowRate = (float) p.getFlowRate();
                if (pourWaterAmount >= pourAmount) {
                    ++pourIndex;
                    // pourTime is moved only while a further program exists, so the last program's
                    // start time stays fixed.
                    if (pourIndex < programArrayList.size()) {
                        pourTime = time;
                    }
                }
            }
            entriesRecipe.add(new Entry((float) time, flowRate));
        }

        LineDataSet lineDataSetRecipe = new LineDataSet(entriesRecipe, "");
        lineDataSetRecipe.setValueTextColor(0);
        // STEPPED draws horizontal segments between samples, so each program shows as a flat
        // level.
        lineDataSetRecipe.setMode(LineDataSet.Mode.STEPPED);
        lineDataSetRecipe.setCubicIntensity(1);
        lineDataSetRecipe.setDrawCircles(false);
        lineDataSetRecipe.setDrawFilled(false);
        lineDataSetRecipe.setLineWidth(1.5f);
        lineDataSetRecipe.setColor(Color.WHITE);
        lineDataSetRecipe.setFillAlpha(255);

        // The smoothed fill is added first, so the white target steps are drawn over it.
        lineData.addDataSet(lineDataSetSmooth);
        lineData.addDataSet(lineDataSetRecipe);
        m_lcFlowRateChart.setData(lineData);
        m_lcFlowRateChart.invalidate();
    }

    // =============================================================================================

    /**
     * setting option dialog
     */
    private void showMoreButtonOption() {
        if (m_bottomSheetDialog != null) {
            m_bottomSheetDialog.show();
            return;
        }

        m_bottomSheetDialog = new BottomSheetDialog(getParentActivity());
        View v = getParentActivity().getLayoutInflater().inflate(R.layout.dialog_bottom_sheet_2_options, null);
        m_bottomSheetDialog.setContentView(v);
        m_bottomSheetDialog.show();
        // design_bottom_sheet is the Material sheet's container. Clearing its background lets the
        // inflated layout's own background show through.
        FrameLayout frameLayout = m_bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        frameLayout.setBackground(null);

        TextView tvOption1 = m_bottomSheetDialog.findViewById(R.id.tv_option1);
        TextView tvOption2 = m_bottomSheetDialog.findViewById(R.id.tv_option2);
        TextView tvOption3 = m_bottomSheetDialog.findViewById(R.id.tv_option3);
        tvOption1.setText(getParentActivity().getString(R.string.edit));
        tvOption2.setText(getParentActivity().getString(R.string.record));
        tvOption3.setText(getParentActivity().getString(R.string.cancel));

        LinearLayout b1 = m_bottomSheetDialog.findViewById(R.id.content_option1);
        LinearLayout b2 = m_bottomSheetDialog.findViewById(R.id.content_option2);
        LinearLayout b3 = m_bottomSheetDialog.findViewById(R.id.content_option3);

        b1.setOnClickListener(vt -> {
            // Puts the activity into update mode before switching, so the design page opens this
            // recipe for editing.
            getParentActivity().setRecipeDetailModeUpdate();    //To edit mode
            getParentActivity().switchView(PModeActivity2.PModeStateView2.DESIGN_RECIPE_PAGE_2);
            m_bottomSheetDialog.dismiss();
        });

        b2.setOnClickListener(vt -> {
            // Syncs records for this recipe id in the activity's current option mode. On finish it
            // moves to the record list; on error it only closes the progress dialog and stays on
            // this page. The sheet is dismissed at once, without waiting for the sync.
            PModeManager.syncPModeRecordByRecipe(this.m_currRecipe.getId(),
                    getParentActivity().getOptionMode().mode(), new PModeManager.OnPModeRecordSyncListener() {
                        @Override
                        public void onStart() {
                            getParentActivity().showProgressDialog();
                        }

                        @Override
                        public void onFinish(ArrayList<ModelPModeRecord> modelPModeRecordList) {
                            getParentActivity().dismissProgressDialog();
                            getParentActivity().switchView(PModeActivity2.PModeStateView2.RECORD_LIST_PAGE_1_2);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            getParentActivity().dismissProgressDialog();
                        }
                    });
            m_bottomSheetDialog.dismiss();
        });

        b3.setOnClickListener(vt -> {
            m_bottomSheetDialog.dismiss();
        });
    }

    // =============================================================================================
    //region View.OnClickListener
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_pmode_pour_over_page_back_img:
                onClickBackBtn();
                break;
            case R.id.fragment_pmode_pour_over_page_brew_btn:
                // Call Jimmy
                // set PModeBrewRecipe
                // switch page
                if (!isConnected()) {
                    getParentActivity().ifDisconnectConnectIt();
                    return;
                }

                // The recipe is stored on the activity through setPModeBrewRecipe before
                // switchView, so it is already set when the flow-rate page is requested.
                getParentActivity().callJimmy();
                getParentActivity().resetBothTW();
                getParentActivity().setPModeBrewRecipe(m_currRecipe);
                getParentActivity().switchView(PModeActivity2.PModeStateView2.FLOW_RATE_PAGE_3);
                break;
            case R.id.fragment_pmode_pour_over_page_start_tv:
                switch (m_currMode) {
                    case VIEW:
                        showMoreButtonOption();
                        break;
                    case FINISH:
                        this.m_currRecipe.println_programs(PModePourOverFragment.class.getSimpleName());
                        // Saves the finished result as a recipe in DESIGN_RECIPE mode. Success and
                        // error both return to the recipe list; only the error path logs.
                        PModeManager.createJRecipe(this.m_currRecipe, ModelPModeRecipe.PRecipeMode.DESIGN_RECIPE, new PModeManager.OnCreateJRecipeListener() {
                            @Override
                            public void onStart() {
                                getParentActivity().showProgressDialog();
                            }

                            @Override
                            public void onFinish(long id) {
                                // The view is switched before the progress dialog is dismissed, in
                                // both callbacks.
                                getParentActivity().switchView(PModeActivity2.PModeStateView2.RECIPE_LIST_PAGE_1);
                                getParentActivity().dismissProgressDialog();
                            }

                            @Override
                            public void onError() {
                                LogUtil.e(PModePourOverFragment.class, " On Create PMode Recipe Error");
                                getParentActivity().switchView(PModeActivity2.PModeStateView2.RECIPE_LIST_PAGE_1);
                                getParentActivity().dismissProgressDialog();
                            }
                        });
                        break;
                    default:
                        break;
                }
        }
    }

    /**
     * onClick and initByMode each handle only some of these values. RECORD_RESULT reaches the
     * default branches in both.
     */
    public enum Mode {
        VIEW,
        EDIT,
        FINISH,      // 完成一滴水結果頁面
        RECORD_RESULT
    }


    //endregion View.OnClickListener
    // =============================================================================================
    // BLE Jimmy Fragment
    public PModeActivity2 getParentActivity() {
        // Returns the instance held by PModeActivity2 rather than the fragment's host from
        // getActivity(); every activity call in this class goes through here.
        return PModeActivity2.getInstance();
    }

    /**
     * All the BLE callbacks below are empty; this fragment checks the connection only on demand,
     * with isConnected when brew is pressed.
     */
    @Override
    public void onConnectionStateUpdate(int connectionState) {

    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> arrayList) {

    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {

    }

    @Override
    public void onBLEInit() {

    }

    @Override
    public void onSwitchFinish() {

    }
}
