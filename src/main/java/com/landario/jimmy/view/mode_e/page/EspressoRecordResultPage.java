/*
 * Shows one finished espresso record as a read-only page. The record and its recipe are read from
 * the shared EModeDataHodor singleton, not from updateView, whose body is empty. The constructor
 * inflates the layout, fills the text fields, then builds the chart, so the views must exist
 * before either data step. The output bar is laid out only after the first layout pass, when its
 * width is known, and its value label and target marker are placed in pixels from that width. The
 * chart stacks four line series: a blue moving average of weight over time, a flat white guide
 * line, a shaded extraction-time band and a white 30-sample moving average.
 */
package com.landario.jimmy.view.mode_e.page;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;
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
import java.util.Collections;
import java.util.List;

public class EspressoRecordResultPage extends BaseEModePage<EModeInfo> {

    private EModeActivity parentActivity;

    private TextView m_tvCreateDate;
    private TextView m_tvCreateTime;
    private TextView m_tvDose;
    private TextView m_tvOutpput;
    private TextView m_tvExtractionTime;
    private LineChart m_lcResultChart;

    /**
     * Display-only bar whose progress is in tenths of a gram, so 36.5 g is progress 365.
     */
    private SeekBar m_sbWater;
    private TextView m_tvWaterValue;
    private ImageView m_ivTargetWater;

    /**
     * Overwritten with the holder's current record on every getTargetRecordData call.
     */
    private ERecordData eRecordData;

    /**
     * Order matters: setRecordData and setResultChartData write into views that findView looks up,
     * so calling either one first would hit null fields.
     */
    public EspressoRecordResultPage(Context context , EModeActivity activity) {
        super(context);
        parentActivity = activity;

        findView(getResources().getConfiguration().orientation);
        setRecordData();
        setResultChartData();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void decorateToolBar(ImageView leftButton, TextView mainTitleView, TextView subTitleView, TextView rightButton) {
        // Only the right button is hidden; the other toolbar views are left as given.
        rightButton.setVisibility(GONE);
    }

    @Override
    public void findView(int orientation) {

        LayoutInflater.from(getContext()).inflate(R.layout.page_espresso_record_result , this , true);

        m_tvCreateDate = findViewById(R.id.espresso_record_item_create_date_tv);
        m_tvCreateTime = findViewById(R.id.espresso_record_item_create_time_tv);
        m_tvDose = findViewById(R.id.espresso_record_item_input_dose_tv);
        m_tvOutpput = findViewById(R.id.espresso_record_item_output_tv);
        m_tvExtractionTime = findViewById(R.id.espresso_record_item_extraction_time_tv);
        m_lcResultChart = findViewById(R.id.espresso_record_item_result_lc);

        m_sbWater = findViewById(R.id.espresso_record_item_water_sb);
        m_tvWaterValue = findViewById(R.id.espresso_record_item_water_sb_value_tv);
        m_ivTargetWater = findViewById(R.id.espresso_record_item_target_water_iv);

        m_sbWater.setClickable(false);
        m_sbWater.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Centres the value label over the thumb. With max 450, a 900 px bar and progress
                // 360, the thumb sits 720 px from the bar's left edge, and the label's x is bar x
                // + 720 minus half the label width. The text is progress divided by 10, so 360
                // shows "36.0".
                int progress_int = progress;
                float percent = progress_int/(float)seekBar.getMax();
                float thumb_x = percent*seekBar.getWidth();

                m_tvWaterValue.setText(progress_int/10f+"");
                float x = seekBar.getX()+thumb_x-(m_tvWaterValue.getWidth()/2f);
                m_tvWaterValue.setX(x);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Runs once after the first layout pass, because the bar's width is 0 before then and
        // every pixel position below is scaled from it. Removing the listener first stops later
        // layouts from redoing the work.
        m_sbWater.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                m_sbWater.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                double target_min = getTargetRecipeData().getOutputMin();
                double target_max = getTargetRecipeData().getOutputMax();

                // The bar spans from 0 to 5 g above the recipe's top output, in tenths, so a 40 g
                // maximum gives 450.
                int sb_max = (int)((target_max + 5) * 10);

                float sb_width = m_sbWater.getWidth();

                m_sbWater.setMax(sb_max);

                // The output is compared with target_max times ten. An output of 36 against a
                // maximum of 40 passes (36 < 400) and gives progress 360, while an output not
                // below that bound fills the bar.
                int sb_progress = getTargetRecordData().getOutput() < target_max * 10 ? (int) (getTargetRecordData().getOutput() * 10) : sb_max;

                m_sbWater.setProgress(sb_progress);
                // setProgress fires onProgressChanged, which writes progress/10; this line
                // replaces that text with the record's output value.
                m_tvWaterValue.setText(getTargetRecordData().getOutput() + "");

                float percent = m_sbWater.getProgress() / (float) m_sbWater.getMax();

                float thumb_center = percent * sb_width;

                float thumb_x = m_sbWater.getX() + thumb_center - (m_tvWaterValue.getWidth() / 2f);

                // Measuring with unspecified specs gives the label's natural width for its new
                // text, which the edge check below uses.
                m_tvWaterValue.measure(0, 0);

                // A label that would run past the page's right edge is pinned flush to it. With a
                // 1080 px page and a 120 px label, an x of 1000 becomes 960.
                if (thumb_x + m_tvWaterValue.getMeasuredWidth() >= getWidth()) {
                    thumb_x = getWidth() - m_tvWaterValue.getMeasuredWidth();
                }

                m_tvWaterValue.setX(thumb_x);

                //  目標出液量區間標示
                float pixel_in_max = sb_width / m_sbWater.getMax();
                // pixel_in_max is pixels per tenth of a gram, so ten of them make one gram: a 900
                // px bar over max 450 gives 2 px per tenth and a 20 px marker. For a single target
                // value the marker is centred on it, so a target of 30 gives x = bar x + 600 − 10.
                int image_width = (int) (pixel_in_max * 10);
                float target_x = m_sbWater.getX() + (float) target_min * pixel_in_max * 10 - image_width / 2f;

                // With a target range the marker is as wide as max minus min. With 30 to 40 g and
                // 20 px per gram it is 200 px, and its x is taken at the 30 g point.
                if (target_min != target_max) {
                    image_width = (int) ((target_max - target_min) * pixel_in_max * 10);

                    target_x = m_sbWater.getX() + (float) target_min * pixel_in_max * 10;
                }

                m_ivTargetWater.setX(target_x);
                // The layout width is written in place; invalidate then asks for a redraw.
                m_ivTargetWater.getLayoutParams().width = image_width;
                m_ivTargetWater.invalidate();

                // Disabled only after positioning, so the bar shows the record but does not react
                // to touch.
                m_sbWater.setEnabled(false);
            }
        });

    }

    @Override
    public void updateView(EModeInfo bundle) {

    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {

    }

    @Override
    public void onConnectionStateUpdate(int state) {

    }

    @Override
    public void onToolBarLeftButtonClicked() {
        // The toolbar's back button returns to the previous E-mode page.
        EModePageChanger.previousPage(getContext());
    }

    private ERecordData getTargetRecordData() {
        // Each call reads the holder again and stores the result in eRecordData, so every call
        // sees the holder's record at that moment.
        return this.eRecordData = EModeDataHodor.getInstance().getEModeInfo().getTargetEspressoRecord();
    }

    private ERecipeData getTargetRecipeData() {
        // The recipe supplies the target output range used by the bar and the extraction-time
        // range used by the chart band.
        return EModeDataHodor.getInstance().getEModeInfo().getTargetEspressoRecipe();
    }

    private void setRecordData() {
        // createdAt is parsed as ISO 8601. The date is shown in slash form and the time only to
        // the minute.
        YMDHMS ymdhms = YMDHMS.parseByISO8601(getTargetRecordData().getCreatedAt());

        m_tvCreateDate.setText(ymdhms.ymd().toSlashString());
        m_tvCreateTime.setText(ymdhms.hms().hm().toString());
        m_tvDose.setText(getTargetRecordData().getDose() + " g");
        m_tvOutpput.setText(getTargetRecordData().getOutput() + " g");
        m_tvExtractionTime.setText(getTargetRecordData().getETime() + " s");
    }

    private void setResultChartData() {

        // Needs at least one sample, because the white-line step later reads the last element and
        // an empty list throws there.
        final ArrayList<ERecordData.RecordData> sourceData =  getTargetRecordData().getRecordDataList();
        LineData data = new LineData();

        // MPAndroidChart 整體視覺設定
        m_lcResultChart.getDescription().setEnabled(false);
        m_lcResultChart.setPinchZoom(false);
        m_lcResultChart.setDrawGridBackground(false);
        m_lcResultChart.setTouchEnabled(true);
        m_lcResultChart.getAxisRight().setEnabled(false);
        m_lcResultChart.getLegend().setEnabled(false);
        m_lcResultChart.setNoDataText("");
        m_lcResultChart.setDescription(null);

        // x軸位置與外觀
        XAxis xAxis = m_lcResultChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        // X labels are whole seconds with "s" appended, so a value of 17.5 shows as "17s".
        xAxis.setValueFormatter((value, axis) -> String.valueOf((int) value).concat("s"));
        xAxis.setSpaceMax(5);
        xAxis.setAxisMaximum(35);
        xAxis.setAxisMinimum(0f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(12);
        xAxis.setLabelCount(7, true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // y軸位置與外觀
        final YAxis yAxis = m_lcResultChart.getAxisLeft();
        // The 0 label is left blank so the origin shows no number; other values are cut to whole
        // numbers.
        yAxis.setValueFormatter((value, axis) -> {
            if (value == 0f)
                return "";
            return String.valueOf((int) value);
        });

        yAxis.setEnabled(true);
        yAxis.setAxisMinimum(0f);
        yAxis.setTextColor(Color.WHITE);
        yAxis.setTextSize(12f);
        yAxis.setLabelCount(1);
        yAxis.setDrawAxisLine(true);
        yAxis.setDrawGridLines(false);


        // 1、entries 為平滑後資料
        // 2、rawEntries 放原始資料（用於計算白色平滑折線）
        List<Entry> entries = new ArrayList<>();
        List<Entry> rawEntries = new ArrayList<>();
        float temp = 0f, maxValue = 0f;

        for (int i = 0; i < sourceData.size(); i++) {

            // 時間點放[x], 重量放[Y]
            float viewTime = new Double(sourceData.get(i).getRecordDataTime()).floatValue();
            float viewWeight = new Double(sourceData.get(i).getRecordDataWeight()).floatValue();

            rawEntries.add(new Entry(viewTime, viewWeight));
            // maxValue keeps the largest weight seen and later sets the height of the extraction
            // band.
            if (maxValue == 0 || viewWeight > maxValue) {
                maxValue = viewWeight;
            }
            // The first three samples are plotted raw. From the fourth sample on, each point is
            // the mean of the current weight and the y of the three previous plotted points, which
            // may already be averaged. Weights 0,1,2,3,4 plot 0,1,2,1.5 and then (1+2+1.5+4)/4 =
            // 2.125. The running sum is rebuilt from entries i-2 to i by index.
            int originDataSize = 4;
            if (i < originDataSize - 1) {
                entries.add(new Entry(viewTime, viewWeight));
                temp += viewWeight;
            } else {
                entries.add(new Entry(viewTime, (temp + viewWeight) / 4));
                temp = 0;
                for (int j = i - originDataSize + 2; j < entries.size(); j++) {
                    temp += entries.get(j).getY();
                }
            }
            // Sorting by x on every pass leaves the list as built when sample times already rise,
            // and the index-based window above depends on that order.
            Collections.sort(entries, new EntryXComparator());
        }

        // 藍色主折線圖
        final int mainColor = getResources().getColor(R.color.jimmyBlue ,null);
        LineDataSet mainSet = new LineDataSet(entries, "");
        mainSet.setCircleRadius(0f);
        mainSet.setValueTextColor(Color.TRANSPARENT);
        mainSet.setCubicIntensity(3);
        mainSet.setDrawCircles(false);
        mainSet.setDrawFilled(true);
        mainSet.setLineWidth(0f);
        mainSet.setColor(mainColor, 255);
        mainSet.setHighLightColor(mainColor);
        mainSet.setFillDrawable(getResources().getDrawable(R.drawable.jimmy_line_chart_fill_background_blue , null));
        mainSet.setFillAlpha(255);
        data.addDataSet(mainSet);

        // 白色參考線
        List<Entry> referenceCircleEntries = new ArrayList<>();
        float referenceValue = 1.3f;
        // One point per whole second from 0 to the axis maximum of 35, which gives 36 points at y
        // 1.3.
        for (int i = 0; i <= xAxis.mAxisMaximum; i++) {
            referenceCircleEntries.add(new Entry(i, referenceValue));
        }

        LineDataSet referenceCircleSet = new LineDataSet(referenceCircleEntries, "");
        referenceCircleSet.setValueTextColor(Color.TRANSPARENT);
        referenceCircleSet.setMode(LineDataSet.Mode.LINEAR);
        referenceCircleSet.setDrawCircles(false);
        referenceCircleSet.setDrawFilled(false);
        referenceCircleSet.setLineWidth(1f);
        referenceCircleSet.setColor(Color.WHITE, 255);
        data.addDataSet(referenceCircleSet);

        //  萃取時間區間條

        List<Entry> extractionColumnEntries = new ArrayList<>();
        int startValue = getTargetRecipeData().getETimeMin();
        int endValue = getTargetRecipeData().getETimeMax();
        float _columnValue = maxValue;

        // The band is sampled every 0.1 s across the axis at the height of the largest weight.
        // When min equals max, it widens to one second centred on that time, so 28 gives 27.5 to
        // 28.5; otherwise it runs from min to max, for example 25 to 30.
        for (float i = 0; i <= 35; i += 0.1f) {
            if (startValue==endValue){
                if(i >= startValue -0.5 && i <= endValue+0.5){
                    extractionColumnEntries.add(new Entry(i, _columnValue));
                }
            }else if (i >= startValue && i <= endValue) {
                extractionColumnEntries.add(new Entry(i, _columnValue));
            }
        }

        LineDataSet extractionColumnSet = new LineDataSet(extractionColumnEntries, "");
        extractionColumnSet.setValueTextColor(Color.TRANSPARENT);
        extractionColumnSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        extractionColumnSet.setDrawCircles(false);
        extractionColumnSet.setDrawFilled(true);
        extractionColumnSet.setLineWidth(1f);
        extractionColumnSet.setColor(Color.WHITE, 50);
        extractionColumnSet.setFillColor(Color.WHITE);
        extractionColumnSet.setFillAlpha(100);

        data.addDataSet(extractionColumnSet);

        // 白色平滑折線圖（最後 3 秒不顯示）
        List<Entry> smoothEntries = new ArrayList<>();
        // Samples later than three seconds before the last sample's time are left out of the white
        // line.
        double lastX = sourceData.get(sourceData.size() - 1).getRecordDataTime() - 3;
        float tempWeight = 0;
        // Each point is the mean of 30 raw weights ending at the current sample, so fewer than 30
        // samples give no white line. With exactly 30 samples, the single point sits at the 30th
        // sample's time and holds the mean of all 30.
        for (int i = 0; i < rawEntries.size(); i++) {
            float x = rawEntries.get(i).getX();
            float y = rawEntries.get(i).getY();

            // 以 30 筆資料來進行平滑化
            if (i < 29) {
                tempWeight += y;
            } else {
                tempWeight += y;
                if (x <= lastX) {
                    smoothEntries.add(new Entry(x, tempWeight / 30));
                }
                // The running sum is rebuilt from the 29 raw samples starting at the index equal
                // to the number of points already added. When fewer than 30 samples remain after
                // that, it restarts from zero.
                if (smoothEntries.size() + 30 < rawEntries.size()) {
                    tempWeight = 0;
                    for (int j = smoothEntries.size(); j < smoothEntries.size() + 29; j++) {
                        tempWeight += rawEntries.get(j).getY();
                    }
                } else {
                    tempWeight = 0;
                }
            }
            Collections.sort(smoothEntries, new EntryXComparator());
        }

        LineDataSet smoothSet = new LineDataSet(smoothEntries, "");
        smoothSet.setValueTextColor(Color.TRANSPARENT);
        smoothSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        smoothSet.setCubicIntensity(0.2f);
        smoothSet.setDrawCircles(false);
        smoothSet.setDrawFilled(false);
        smoothSet.setLineWidth(1f);
        smoothSet.setColor(Color.WHITE, 255);
        data.addDataSet(smoothSet);

        // setData hands all four series to the chart, and invalidate redraws it with them.
        m_lcResultChart.setData(data);
        m_lcResultChart.invalidate();
    }
}
