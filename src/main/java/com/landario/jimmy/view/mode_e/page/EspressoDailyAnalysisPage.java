/*
 * Shows one day's espresso records as two hourly charts under the day's date. updateView first
 * loads the records from the shared EModeInfo into m_recordModels, and only then builds the error
 * chart and the dose chart, which both read that list. Each chart buckets records by creation hour
 * into 24 slots and draws white bars for records per hour on the left axis. Over the bars each
 * chart draws a blue line: failed records per hour in the error chart, and the average dose per
 * hour on the right axis in the dose chart.
 */
package com.landario.jimmy.view.mode_e.page;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.comp.comp.ERecipeData;
import com.landario.jimmy.comp.comp.ERecordData;
import com.landario.jimmy.view.mode_e.EModeActivity;
import com.landario.jimmy.view.mode_e.EModePageChanger;
import com.landario.jimmy.view.mode_e.data.EModeInfo;
import com.landario.jimmy.view.mode_e.holder.EModeDataHodor;
import com.library.android_common.component.date.YMDHMS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EspressoDailyAnalysisPage extends BaseEModePage<ERecipeData> {
    private TextView tvRecordDate;
    private CombinedChart ccErrorChart, ccDoseChart;

    private EModeActivity parentActivity;
    /**
     * Records of the day being shown, replaced by getRecordDateDashString on every updateView.
     */
    private ArrayList<ERecordData> m_recordModels = new ArrayList<>();

    public EspressoDailyAnalysisPage(Context context, EModeActivity parentActivity) {
        super(context);
        this.parentActivity = parentActivity;
        // Views are bound at construction so updateView can use them straight away.
        findView(getResources().getConfiguration().orientation);
    }

    @Override
    public void onToolBarLeftButtonClicked() {
        EModePageChanger.previousPage(getContext());
    }

    @Override
    public void decorateToolBar(ImageView leftImgBtn, TextView tvToolBarTitle, TextView pageTitle, TextView rightBtn) {
        tvToolBarTitle.setText(R.string.daily_analysis);
        rightBtn.setVisibility(GONE);
    }

    @Override
    public void findView(int orientation) {
        LayoutInflater.from(getContext()).inflate(R.layout.page_espresso_daily_analysis, this, true);

        tvRecordDate = findViewById(R.id.espresso_daily_analysis_record_date_tv);
        ccErrorChart = findViewById(R.id.espresso_daily_analysis_error_cc);
        ccDoseChart = findViewById(R.id.espresso_daily_analysis_dose_cc);
    }

    @Override
    public void updateView(ERecipeData bundle) {
        // Order matters: getRecordDateDashString fills m_recordModels, and the two chart builders
        // that follow read it; building the charts first would plot the previous list.
        tvRecordDate.setText(getRecordDateDashString());
        setErrorChart();
        setDoseChart();
    }

    private void setErrorChart() {
        CombinedData combinedData = new CombinedData();

        ccErrorChart.getDescription().setEnabled(false);
        ccErrorChart.setPinchZoom(false); //x, y兩軸不會同時縮放
        ccErrorChart.setDrawGridBackground(false);

        ccErrorChart.setTouchEnabled(true);
        ccErrorChart.getAxisRight().setEnabled(true); //右側Y軸
        ccErrorChart.getLegend().setEnabled(false);
        ccErrorChart.setNoDataText("");
        // Resets any zoom or drag left from an earlier update before new data is set.
        ccErrorChart.fitScreen();

        ccErrorChart.setBackgroundColor(Color.TRANSPARENT);
        ccErrorChart.setDrawGridBackground(false);
        ccErrorChart.setDrawBarShadow(false);
        ccErrorChart.setHighlightFullBarEnabled(false);

        // Bars are drawn first so the line lies on top of them.
        ccErrorChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
        });

        //region X axis
        XAxis xAxis = ccErrorChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        // The axis runs from -1 to 24, one padding slot either side of the hours; this formatter
        // blanks those slots so only hours 0 to 23 get labels, cut to whole numbers.
        xAxis.setValueFormatter((value, axis) -> {
            if (value < 0 || value >= 24) return "";
            return String.valueOf((int) value);
        });

        xAxis.setSpaceMax(5);
        xAxis.setAxisMaximum(24);
        xAxis.setAxisMinimum(-1);
        xAxis.setGranularity(1);
        xAxis.setLabelCount(14);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(12);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //endregion

        //region left Y axis
        YAxis yAxisLeft = ccErrorChart.getAxisLeft();
        // Counts are labelled as whole numbers and any negative tick is left blank.
        yAxisLeft.setValueFormatter((value, axis) -> {
            if (value < 0) return "";
            return String.valueOf((int) value);
        });
        yAxisLeft.setEnabled(true);
        yAxisLeft.setAxisMinimum(0);
        yAxisLeft.setTextColor(Color.WHITE);
        yAxisLeft.setTextSize(12);
        // Forces exactly five evenly spaced labels between 0 and the maximum that is set once the
        // data is built.
        yAxisLeft.setLabelCount(5, true);
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setDrawGridLines(true);
        //endregion

        //region right Y axis
        YAxis yAxisRight = ccErrorChart.getAxisRight();
        yAxisRight.setEnabled(true);
        yAxisRight.setDrawAxisLine(true);
        yAxisRight.setDrawGridLines(false);
        //endregion

        //region Set Data
        List<Entry> entryList = new ArrayList<>();
        List<BarEntry> barEntries = new ArrayList<>();

        // Per-hour tallies indexed by hour of day: every record, and those whose isPass is false.
        int[] todayRecords = new int[24];
        int[] errorRecords = new int[24];

        for (int i = 0; i < m_recordModels.size(); i++) {
            // The creation hour indexes the 24-slot arrays directly, so it has to fall in 0 to 23.
            int hour = YMDHMS.parseByISO8601(m_recordModels.get(i).getCreatedAt()).hms().hour().hour();

            todayRecords[hour]++;
            if (!m_recordModels.get(i).isPass())
                errorRecords[hour]++;
        }

        // Every hour gets an entry, empty hours included, so the line runs through them at zero
        // instead of skipping them.
        for (int i = 0; i < 24; i++) {
            entryList.add(new Entry(i, errorRecords[i]));
            barEntries.add(new BarEntry(i, todayRecords[i]));
        }
        //endregion

        BarDataSet barDataSet = new BarDataSet(barEntries, "");
        barDataSet.setColor(Color.WHITE);
        barDataSet.setValueTextColor(Color.TRANSPARENT);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        BarData barData = new BarData(barDataSet);
        barData.setBarWidth(0.6f);
        combinedData.setData(barData);

        LineData lineData = new LineData();
        // No axis dependency is set, so the line takes the library's default left axis and shares
        // the bar scale; failures in an hour never exceed the records in it, so the line stays
        // within the bar range.
        LineDataSet lineDataSet = new LineDataSet(entryList, "");
        lineDataSet.setValueTextColor(Color.TRANSPARENT);
        lineDataSet.setMode(LineDataSet.Mode.LINEAR);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setLineWidth(1);
        lineDataSet.setColor(getResources().getColor(R.color.emode_line_chart_legend_blue, null));
        lineData.addDataSet(lineDataSet);
        combinedData.setData(lineData);

        // Headroom above the tallest bar. Example: 3 records at hour 9, one of them failed, gives
        // a bar of 3, a line point of 1 and a left maximum of 8. It is set here because it needs
        // the built bar data.
        yAxisLeft.setAxisMaximum(barData.getYMax() + 5);

        ccErrorChart.setData(combinedData);
        ccErrorChart.invalidate();
    }

    private void setDoseChart() {
        CombinedData combinedData = new CombinedData();

        ccDoseChart.getDescription().setEnabled(false);
        ccDoseChart.setPinchZoom(false); //x, y兩軸不會同時縮放
        ccDoseChart.setDrawGridBackground(false);

        ccDoseChart.setTouchEnabled(true);
        ccDoseChart.getAxisRight().setEnabled(true); //右側Y軸
        ccDoseChart.getLegend().setEnabled(false);
        ccDoseChart.setNoDataText("");
        ccDoseChart.fitScreen();

        ccDoseChart.setBackgroundColor(Color.TRANSPARENT);
        ccDoseChart.setDrawGridBackground(false);
        ccDoseChart.setDrawBarShadow(false);
        ccDoseChart.setHighlightFullBarEnabled(false);

        ccDoseChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
        });

        //region X axis
        XAxis xAxis = ccDoseChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter((value, axis) -> {
            if (value < 0 || value >= 24) return "";
            return String.valueOf((int) value);
        });

        xAxis.setSpaceMax(5);
        xAxis.setAxisMaximum(24);
        xAxis.setAxisMinimum(-1);
        xAxis.setGranularity(1);
        xAxis.setLabelCount(14);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(12);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //endregion

        //region left Y axis
        YAxis yAxisLeft = ccDoseChart.getAxisLeft();
        yAxisLeft.setValueFormatter((value, axis) -> {
            if (value < 0) return "";
            return String.valueOf((int) value);
        });
        yAxisLeft.setEnabled(true);
        yAxisLeft.setAxisMinimum(0);
        yAxisLeft.setTextColor(Color.WHITE);
        yAxisLeft.setTextSize(12);
        yAxisLeft.setLabelCount(5, true);
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setDrawGridLines(true);
        //endregion

        //region right Y axis
        YAxis yAxisRight = ccDoseChart.getAxisRight();
        yAxisRight.setEnabled(true);
        // The right axis carries the average-dose line, so it starts at 0 and its labels take the
        // line's blue.
        yAxisRight.setAxisMinimum(0);
        yAxisRight.setTextColor(getResources().getColor(R.color.emode_line_chart_legend_blue, null));
        yAxisRight.setTextSize(12);
        yAxisRight.setLabelCount(5, true);
        yAxisRight.setDrawAxisLine(true);
        yAxisRight.setDrawGridLines(false);
        //endregion

        //region Set Data
        List<Entry> entryList = new ArrayList<>();
        List<BarEntry> barEntries = new ArrayList<>();

        int[] todayRecords = new int[24];
        // Sum of doses per hour, divided later by that hour's record count.
        double[] totalDose = new double[24];

        for (int i = 0; i < m_recordModels.size(); i++) {
            int hour = YMDHMS.parseByISO8601(m_recordModels.get(i).getCreatedAt()).hms().hour().hour();

            todayRecords[hour]++;
            totalDose[hour] += m_recordModels.get(i).getDose();
        }

        for (int i = 0; i < 24; i++) {
            // Hours with records plot their mean dose, and empty hours plot 0 so no division by
            // zero occurs. Example: two records at hour 8 with doses 18.0 and 20.0 give a bar of 2
            // and a line point of 19.0.
            if (todayRecords[i] > 0) {
                entryList.add(new Entry(i, (float) (totalDose[i] / todayRecords[i])));
            } else {
                entryList.add(new Entry(i, 0));
            }

            barEntries.add(new BarEntry(i, todayRecords[i]));
        }
        //endregion

        BarDataSet barDataSet = new BarDataSet(barEntries, "");
        barDataSet.setColor(Color.WHITE);
        barDataSet.setValueTextColor(Color.TRANSPARENT);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        BarData barData = new BarData(barDataSet);
        barData.setBarWidth(0.6f);
        combinedData.setData(barData);

        // Left maximum is the tallest bar plus 5, as in the error chart.
        yAxisLeft.setAxisMaximum(barData.getYMax() + 5);

        LineData lineData = new LineData();
        LineDataSet lineDataSet = new LineDataSet(entryList, "");
        lineDataSet.setValueTextColor(Color.TRANSPARENT);
        lineDataSet.setMode(LineDataSet.Mode.LINEAR);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setLineWidth(1);
        lineDataSet.setColor(getResources().getColor(R.color.emode_line_chart_legend_blue, null));
        // Binds the line to the right axis so doses and record counts keep separate scales.
        lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        lineData.addDataSet(lineDataSet);
        combinedData.setData(lineData);

        // The right axis tops out at the highest hourly mean, so the line's peak meets the top of
        // the chart; in the example above, with no other records, that is 19.0.
        yAxisRight.setAxisMaximum(lineData.getYMax());

        ccDoseChart.setData(combinedData);
        ccDoseChart.invalidate();
    }

    private EModeInfo getInfo() {
        // Looks up the shared EModeInfo on every call, so the page follows whatever object the
        // holder holds at that moment.
        return EModeDataHodor.getInstance().getEModeInfo();
    }

    // Loads the records of the first map entry and returns the date of its first record
    private String getRecordDateDashString() {
        Map<String, ArrayList<ERecordData>> targetMap = getInfo().getTargetMap();
        Iterator<Map.Entry<String, ArrayList<ERecordData>>> entries = targetMap.entrySet().iterator();
        // Requires the target map to be set and to hold at least one entry whose list has at least
        // one record, since the first entry and its first record are read without checks.
        Map.Entry<String, ArrayList<ERecordData>> next = entries.next();

        // The field now refers to the map's own list, not a copy, and both charts read it.
        m_recordModels = next.getValue();
        // The date shown is the first record's creation time, formatted as a dash-separated year,
        // month and day.
        return YMDHMS.parseByISO8601(m_recordModels.get(0).getCreatedAt()).ymd().toDashString();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onConnectionStateUpdate(int state) {
    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {
    }
}
