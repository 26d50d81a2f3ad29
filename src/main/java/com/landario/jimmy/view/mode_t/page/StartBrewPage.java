/*
 * Runs a guided espresso training shot against a recipe, driven by readings from a connected
 * scale. The Next button moves through three stages counted by clickTimes: weigh the portafilter,
 * weigh the dose, then brew live. In the brew stage each onJimmyInfoUpdate goes through
 * handleWeight, which derives a smoothed flow rate, decides when extraction starts and ends, and
 * plots it. When flow drops, calculateResult scores the shot, stores the record locally, uploads
 * it and asks for a rank. Tare and timer restarts are requested by broadcast, and isTareWeight
 * marks a tare not yet confirmed by a zero reading.
 */
package com.landario.jimmy.view.mode_t.page;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.comp.comp.ERecipeData;
import com.landario.jimmy.comp.comp.ERecordData;
import com.landario.jimmy.comp.view.dialog.IOSAlertDialog;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.LocationTrackerManager;
import com.landario.jimmy.manager.net.NetworkManager;
import com.landario.jimmy.view.mode_t.TModeActivity;
import com.landario.jimmy.view.mode_t.TModePageChanger;
import com.landario.jimmy.view.mode_t.data.TModeInfo;
import com.landario.jimmy.view.mode_t.holder.TModeDataHodor;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.Pairs;
import com.library.android_common.component.date.YMDHMS;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.BroadcastUtil;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * All brew state lives in fields, so the "try again" toolbar button and the zero-weight branch of
 * handleWeight are what clear it between shots.
 */
public class StartBrewPage extends BaseTModePage<ERecipeData> {

    private TModeActivity parentActivity;

    private JimmyInfo m_jimmyInfo = null;
    private JimmyInfo.Mode m_targetMode = JimmyInfo.Mode.T2;
    private IOSAlertDialog m_dialog;

    private ERecipeData targetRecipeData;
    /**
     * Output target in grams for the output error in calculateResult; it is a fixed value, not
     * read from the recipe.
     */
    private final double dTargetWeight = 36.5;
    /**
     * Chart x span in seconds; the base line and the extraction-time band are generated from 0 up
     * to this value.
     */
    private final float fXAxis = 35;
    /**
     * Snapshot taken at the first Next press; the second press subtracts it from the current
     * weight to get dBeanWeight, which becomes the record's dose.
     */
    private double dPortafilterWeight = 0;
    private double dBeanWeight = 0;
    private double dNowWeight = 0;
    private int nNowTime = 0;
    /**
     * Stage counter advanced by the Next button: 0 weighs the portafilter, 1 weighs the dose with
     * the portafilter subtracted from the display, 2 or more brews live.
     */
    private int clickTimes = 0;
    /**
     * While true, checkInitState keeps requesting a timer restart or a tare; each flag is cleared
     * once the scale reports exactly zero for that value.
     */
    private boolean bResetTime = true, bResetWeight = true;
    /**
     * Timer restarts counted since the time last read zero; a restart is sent only while the count
     * is below 3, so at most two in a row.
     */
    int nResetTimeCount = 0;
    /**
     * Readings handled since the scale last read zero; checkReadyState waits on it so the
     * four-slot moving average is filled first.
     */
    private int weightCount = 0;
    /**
     * dNewWeight is the change since the previous reading, dLastWeight that previous reading, and
     * dTotalWeight the running sum of changes, used as the shot's output.
     */
    private double dNewWeight = 0, dLastWeight = 0, dTotalWeight = 0;
    private Pairs<Double, Double> values = new Pairs<>(), totalValues = new Pairs<>();
    /**
     * lastTime is the wall-clock time of the previous reading; dTotalTime sums the intervals since
     * the scale last read zero and is the x value of each plotted point.
     */
    private long lastTime = System.currentTimeMillis();
    private double dTotalTime = 0;
    /**
     * dTempFlowRate holds the sum of the last three plotted values (three raw rates at first), to
     * which handleWeight adds each new raw rate before dividing by period.
     */
    double dTempWeight = 0, dTempTime = 0, dTempFlowRate = 0;
    /**
     * allEntries are the smoothed points drawn live; rawEntries keep the unsmoothed rates used for
     * scoring and the stored record.
     */
    List<Entry> allEntries = new ArrayList<>();
    List<Entry> rawEntries = new ArrayList<>();
    /**
     * Largest raw flow rate plotted; it is raised to at least 3 when drawing the band so the band
     * reaches the top of the curve.
     */
    float yMax = 0;
    double dFlowRate = 0;
    /**
     * Index just below the oldest of the three plotted values summed into dTempFlowRate; it
     * advances by one per smoothed point.
     */
    int baseIndex = 0;
    /**
     * bStartDraw is true while extraction is plotted; bFinishDraw is set when it ends and keeps
     * checkReadyState from starting another plot until "try again" clears it.
     */
    boolean bStartDraw = false, bFinishDraw = false;

    // for moving average
    int period = 4;
    /**
     * Rings of the last four weight changes and their time intervals; calculateFlowRate divides
     * their sums, so one uneven interval is averaged out.
     */
    ArrayList<Double> movingAverage = new ArrayList<>(period);
    ArrayList<Double> movingAverageTime = new ArrayList<>(period);
    /**
     * Slot of the ring written most recently.
     */
    int MAIndex = 0;

    // view
    private ImageView ivPortafilter, ivCoffee, ivTargetWater;
    private TextView tvTargetTime, tvTargetWeight, tvInstruction, tvWeight, subTitleView, rightButton, tvWaterValue, tvState;
    private TextView tvTimeErr, tvOutputErr, tvFlowRateErr, tvScore, tvRank;
    private ConstraintLayout cslInstruction, cslLiveChart;
    private LinearLayout llyBrewResult, llyRank;
    private SeekBar sbWater;
    private LineChart lcResultChart;
    LineDataSet blueLiveDataSet;
    LineDataSet whiteBaseDataSet;
    LineDataSet whiteETimeRange;
    private LineData lineData;
    /**
     * x position of the "0.0 g" label taken the first time weight is not positive, reused
     * afterwards so the label stays put while weight is zero.
     */
    float initWaterX = 0;
    private Button btnNext;

    // record data
    private ERecordData liveResultRecord;

    // calculate result
    float fFlowRateError = 0, fTimeError = 0;
    /**
     * Results of calculateResult: fFlowRateError is the mean absolute flow deviation, fTimeError
     * the seconds outside the time band, dOutputError the grams off dTargetWeight.
     */
    double dOutputError = 0;
    /**
     * Set whenever a tare is requested and cleared only when checkInitState sees a weight of
     * exactly zero; while set, the seek bar shows zero and handleWeight ignores readings at the
     * start of a shot.
     */
    boolean isTareWeight = false;

    /**
     * Inflates the layout immediately for the current orientation, so the views exist before
     * updateView or decorateToolBar are called.
     */
    public StartBrewPage(Context context, TModeActivity parentActivity) {
        super(context);
        this.parentActivity = parentActivity;

        final Configuration configuration = getResources().getConfiguration();
        findView(configuration.orientation);
    }

    @Override
    public void onConnectionStateUpdate(int state) {

    }

    /**
     * Inflates and binds the views, routes the Next button to onClick, and defers the first seek
     * bar drawing until the bar has been laid out and has a width.
     */
    @Override
    public void findView(int screenDirection) {
        LayoutInflater.from(getContext()).inflate(R.layout.page_tmode_espresso_start_brew, this, true);

        cslInstruction = findViewById(R.id.page_tmode_espresso_start_brew_instruction_ctl);
        tvTargetTime = findViewById(R.id.page_tmode_espresso_start_brew_live_time_txt_tv);
        tvTargetWeight = findViewById(R.id.page_tmode_espresso_start_brew_live_output_txt_tv);
        tvInstruction = findViewById(R.id.page_tmode_espresso_start_brew_instruction_txt_tv);
        tvWeight = findViewById(R.id.page_tmode_espresso_start_brew_jimmy_weight_txt_tv);
        ivPortafilter = findViewById(R.id.page_tmode_espresso_start_brew_portafilter_iv);
        ivCoffee = findViewById(R.id.page_tmode_espresso_start_brew_coffee_iv);
        btnNext = findViewById(R.id.page_tmode_espresso_start_brew_next_btn);
        btnNext.setOnClickListener(this);

        cslLiveChart = findViewById(R.id.page_tmode_espresso_start_brew_live_line_chart_ctl);
        llyBrewResult = findViewById(R.id.page_tmode_espresso_start_brew_live_brew_result_lly);
        sbWater = findViewById(R.id.page_tmode_espresso_start_brew_live_water_sb);
        tvState = findViewById(R.id.page_tmode_espresso_start_brew_live_state_txt_tv);
        tvWaterValue = findViewById(R.id.page_tmode_espresso_start_brew_live_water_sb_value_tv);
        ivTargetWater = findViewById(R.id.page_tmode_espresso_start_brew_live_target_water_iv);
        tvTimeErr = findViewById(R.id.page_tmode_espresso_start_brew_live_time_error_txt_tv);
        tvOutputErr = findViewById(R.id.page_tmode_espresso_start_brew_live_output_error_txt_tv);
        tvFlowRateErr = findViewById(R.id.page_tmode_espresso_start_brew_live_flow_rate_error_txt_tv);
        tvScore = findViewById(R.id.page_tmode_espresso_start_brew_live_score_txt_tv);
        tvRank = findViewById(R.id.page_tmode_espresso_start_brew_live_rank_txt_tv);
        llyRank = findViewById(R.id.page_tmode_espresso_start_brew_live_rank_lly);

        lcResultChart = findViewById(R.id.page_tmode_espresso_start_brew_live_result_lc);

        sbWater.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                float tmpProgress = progress;
                float tmpMax = seekBar.getMax();
                float tmpWidth = seekBar.getWidth();

                // Centres the value label over the thumb: range fraction times bar width, offset
                // by the bar's x, minus half the label width. Progress is in tenths of a gram, so
                // 183 shows "18.3".
                float tmpX = (tmpProgress / tmpMax) * tmpWidth + seekBar.getX() - tvWaterValue.getWidth() / 2f;
                tvWaterValue.setX(tmpX);
                tvWaterValue.setText("" + (tmpProgress / 10f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbWater.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the listener runs once; drawSeekBar needs the measured width
                // and reads targetRecipeData, so it relies on updateView having run by the first
                // layout.
                sbWater.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                drawSeekBar();
            }
        });
    }

    /**
     * Copies the recipe, returns the page to the instruction state with chart and result hidden,
     * and writes the target output and time ranges.
     */
    @Override
    public void updateView(ERecipeData eRecipeData) {
        getTModeInfo().syncDbaERecord();

        targetRecipeData = ERecipeData.clone(eRecipeData);
        ivCoffee.setVisibility(GONE);

        cslLiveChart.setVisibility(INVISIBLE);
        llyBrewResult.setVisibility(GONE);

        float fLeft = (float) eRecipeData.getOutputMax() - .5f;
        float fRight = (float) eRecipeData.getOutputMax() + .5f;
        // When min and max are equal the range is shown as max ± 0.5, so a 36 g target reads
        // "35.5-36.5 g"; the time range below follows the same rule.
        tvTargetWeight.setText(eRecipeData.getOutputMin() != eRecipeData.getOutputMax() ? eRecipeData.getOutputMin() + "-" + eRecipeData.getOutputMax() + " g" : fLeft + "-" + fRight + " g");

        fLeft = eRecipeData.getETimeMax() - .5f;
        fRight = eRecipeData.getETimeMax() + .5f;
        tvTargetTime.setText(eRecipeData.getETimeMin() != eRecipeData.getETimeMax() ? eRecipeData.getETimeMin() + "-" + eRecipeData.getETimeMax() + " s" : fLeft + "-" + fRight + " s");

        // A positive reading at this point is tared so the portafilter stage starts from zero.
        if (dNowWeight > 0) {
            tareJimmyWeight();
        }
    }

    /**
     * Stores the reading, runs the start-up tare and timer checks, then writes the weight text for
     * the current stage; only the brewing stage passes the reading on to handleWeight.
     */
    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {
        m_jimmyInfo = jimmyInfo;

        dNowWeight = jimmyInfo.getWeight();
        nNowTime = m_jimmyInfo.getTime();

        checkInitState();

        // A negative weight is tared rather than displayed.
        if (dNowWeight < 0) {
            tareJimmyWeight();
        } else {
            if (clickTimes == 1) {
                // The dose stage shows net weight rounded to one decimal and clamped at zero: a
                // 168.3 g reading over a 150.0 g portafilter shows "18.3g".
                double tmp = Math.round((dNowWeight - dPortafilterWeight) * 10.0) / 10.0;
                tvWeight.setText(tmp > 0 ? tmp + "g" : "0.0g");
            } else {
                tvWeight.setText(dNowWeight + "g");

                if (clickTimes == 2) {
                    handleWeight();
                }
            }
        }
    }

    /**
     * Repeats a timer restart and a tare on each reading until the scale reports zero time and
     * zero weight; restarts stop after two until time reads zero again.
     */
    private void checkInitState() {
        if (nNowTime == 0) {
            bResetTime = false;
            nResetTimeCount = 0;
        } else if (bResetTime && (nNowTime >= 0)) {
            nResetTimeCount++;

            if (nResetTimeCount < 3) {
                resetJimmyTime();
            }
        }

        // Exact zero also clears isTareWeight, which is how a pending tare is confirmed.
        if (dNowWeight == 0) {
            bResetWeight = false;
            isTareWeight = false;
        } else if (bResetWeight && (dNowWeight >= 0)) {
            tareJimmyWeight();
        }
    }

    /**
     * Handles one brewing-stage reading: resets on zero weight, updates flow rate, may start the
     * plot, then appends a smoothed point or, once flow has dropped, finishes the shot.
     */
    private void handleWeight() {
        // Zero weight means a fresh start after a tare: restart the timer (at most twice), clear
        // the per-shot counters and time, and still call calculateFlowRate so dLastWeight follows
        // the scale down to zero.
        if (dNowWeight == 0) {
            if (nNowTime == 0) {
                nResetTimeCount = 0;
            } else if (nNowTime > 0) {
                if(++nResetTimeCount < 3){
                    resetJimmyTime();
                }
            }

            weightCount = 0;
            lastTime = System.currentTimeMillis();
            dTotalTime = 0;
            values.clear();
            totalValues.clear();
            bStartDraw = false;
            dTempWeight = 0;
            dTempTime = 0;
            dTempFlowRate = 0;
            calculateFlowRate();
            return;
        } else if ((weightCount == 0) && (isTareWeight)) {
            return;
        }

        weightCount++;

        calculateFlowRate();

        if (!bStartDraw && !bFinishDraw) {
            checkReadyState();
        }

        // Time accumulates from the wall clock between readings, not from the scale's timer;
        // calculateFlowRate ran above with the same lastTime, so both use the same interval.
        double timeDifference = (System.currentTimeMillis() - lastTime) / 1000.0;
        dTotalTime += timeDifference;
        lastTime = System.currentTimeMillis();

        // Points are plotted while flow is above 0.4 g/s, or regardless while less than 11 s has
        // accumulated since the last zero reading; after that a drop to 0.4 g/s or below ends the
        // shot in the branch below.
        if((bStartDraw) && ((dFlowRate > 0.4d) || dTotalTime < 11)) {
            float xTime = new Double(getRound(dTotalTime, 2)).floatValue();
            float flowRate = new Double(getRound(dFlowRate, 2)).floatValue();

            // yMax tracks the raw peak, which sets the band height.
            if (yMax == 0 || flowRate > yMax) {
                yMax = flowRate;
            }

            rawEntries.add(new Entry(xTime, flowRate));

            Entry entry;
            // The first three points are plotted raw; each later one is the mean of the last three
            // plotted values and the new raw rate. With plotted 1.0, 1.2, 1.4 and a raw 2.0 the
            // point is 5.6 / 4 = 1.4 g/s, clamped at zero.
            if (allEntries.size() >= 3) {
                dTempFlowRate += flowRate;

                float tempFlowRate = (float)new Double(getRound(dTempFlowRate, 2)).floatValue()/period;

                if(tempFlowRate < 0) {
                    tempFlowRate = 0;
                }

                entry = new Entry(xTime, tempFlowRate);
                allEntries.add(entry);
                // Rebuilds the sum from the three newest plotted values, indices size-1 down to
                // baseIndex+1, which is why baseIndex advances by one each time.
                dTempFlowRate = 0;
                for(int i = allEntries.size() - 1; i > baseIndex; i--) {
                    dTempFlowRate += allEntries.get(i).getY();
                }

                baseIndex++;
            } else {
                entry = new Entry(xTime, flowRate);
                allEntries.add(entry);
                dTempFlowRate += flowRate;
            }

            // Keeps entries in x order, as the chart library draws them in list order.
            Collections.sort(allEntries, new EntryXComparator());

            if(bFinishDraw) {
                return;
            }
            lineData = new LineData();

            //region 藍色
            int blueLineColor = getResources().getColor(R.color.jimmyBlue, null);

            blueLiveDataSet = new LineDataSet(allEntries, "");
            blueLiveDataSet.setCircleRadius(0);
            //setchart_value
            blueLiveDataSet.setValueTextColor(Color.TRANSPARENT);
            //平滑曲線
            blueLiveDataSet.setCubicIntensity(10);
            //不畫曲線的圓点
            blueLiveDataSet.setDrawCircles(false);
            //畫出填充塊狀顏色
            blueLiveDataSet.setDrawFilled(true);
            //分隔线厚度
            blueLiveDataSet.setLineWidth(0);
            //分隔线颜色
            blueLiveDataSet.setColor(blueLineColor,255);
            //highlight
            blueLiveDataSet.setHighLightColor(blueLineColor);
            //填充圖
            blueLiveDataSet.setFillDrawable(getResources().getDrawable(R.drawable.jimmy_line_chart_fill_background_blue, null));

            lineData.addDataSet(blueLiveDataSet);
            //endregion

            // add base line
            lineData.addDataSet(whiteBaseDataSet);

            //drawETimeRange
            List<Entry> tempEntries = new ArrayList<>();
            int min = targetRecipeData.getETimeMin();
            int max = targetRecipeData.getETimeMax();
            // The band is sampled every 0.1 s at height yMax (at least 3), across min to max, or
            // min ± 0.5 s when they are equal, so it spans the curve's full height.
            for (float i = 0; i <= fXAxis; i+=0.1f) {
                if(yMax < 3) {
                    yMax = 3;
                }
                if (min == max) {
                    if(i >= min - 0.5f && i <= min + 0.5f) {
                        tempEntries.add(new Entry(i, yMax));
                    }
                } else if(i >= min && i <= max) {
                    tempEntries.add(new Entry(i, yMax));
                }
            }

            whiteETimeRange.clear();
            whiteETimeRange.setValues(tempEntries);

            lineData.addDataSet(whiteETimeRange);

            lcResultChart.setData(lineData);
            lcResultChart.invalidate();
            // Moves the seek bar and its label to the current weight.
            drawSeekBar();
        } else if (bStartDraw && !rawEntries.isEmpty()) {
            resetJimmyTime();
            bStartDraw = false;
            bFinishDraw = true;
            dTempFlowRate = 0;
            baseIndex = 0;
            llyBrewResult.setVisibility(VISIBLE);
            llyRank.setVisibility(INVISIBLE);
            rightButton.setVisibility(VISIBLE);
            tvState.setVisibility(GONE);
            calculateResult();
        }
    }

    /**
     * Works from weight changes, not absolute weight. Until four samples exist dFlowRate keeps its
     * previous value; then it is summed change over summed time, e.g. 0.5+0.5+0.6+0.4 = 2.0 g over
     * four 0.25 s intervals gives 2.0 g/s.
     */
    private void calculateFlowRate() {
        double timeDifference = (System.currentTimeMillis() - lastTime) / 1000.0;

        dNewWeight = dNowWeight - dLastWeight;

        dTotalWeight += dNewWeight;
        dLastWeight = dNowWeight;

        if(movingAverage.size() < period) {
            movingAverage.add(dNewWeight);
            movingAverageTime.add(timeDifference);
        } else {
            // Once the rings are full, the index is advanced first and that slot overwritten, so
            // slots are replaced in rotation.
            MAIndex = (MAIndex + 1) % period;
            movingAverage.set(MAIndex, dNewWeight);
            movingAverageTime.set(MAIndex, timeDifference);

            double tempW = 0, tempT = 0;
            for(int i = 0; i < movingAverage.size(); i++) {
                tempW += movingAverage.get(i);
                tempT += movingAverageTime.get(i);
            }

            dFlowRate = getRound(tempW/tempT, 2);
        }
    }

    /**
     * A rate above 30 g/s on the fifth reading is treated as a disturbance of the scale and tared
     * unless a tare is pending; otherwise, after more than five readings with no pending tare,
     * flow above 0.25 g/s starts the timer and the live plot.
     */
    private void checkReadyState() {
        if((weightCount == 5) && (dFlowRate > 30)) {
            if (!isTareWeight) {
                tareJimmyWeight();
            }
        } else if(!isTareWeight && (weightCount > 5) && (dFlowRate > 0.25)) {
            resetJimmyTime();
            tvState.setText(R.string.extracting);
            bStartDraw = true;
        }
    }

    /**
     * The bar works in tenths of a gram over output max plus 5 g, so a 36 g max gives 410.
     * Progress is weight*10 below max*10 with no tare pending, zero for negative weight or pending
     * tare, and otherwise stays at the full range.
     */
    private void drawSeekBar() {
        double min = targetRecipeData.getOutputMin();
        double max = targetRecipeData.getOutputMax();
        float maxTmp = (float) sbWater.getWidth();
        int progressTmp = (int)((5 + max)*10);

        sbWater.setMax(progressTmp);
        if(dNowWeight < (max*10) && dNowWeight >= 0 && !isTareWeight) {
            progressTmp = (int)(dNowWeight*10);
        } else if(dNowWeight < 0 || isTareWeight) {
            progressTmp = 0;
        }
        sbWater.setProgress(progressTmp);

        float maxW = sbWater.getMax();
        float progressW = sbWater.getProgress();
        float scaleW = progressW/maxW;
        float xTmp = sbWater.getX() + maxTmp*scaleW - tvWaterValue.getWidth()/2f;

        // While weight or accumulated output is not positive, the label reads "0.0 g" at the
        // position stored in initWaterX.
        if (dTotalWeight <= 0 || dNowWeight <= 0) {
            tvWaterValue.setText("0.0" + " g");
            if(initWaterX == 0) {
                initWaterX = xTmp;
            }
            xTmp = initWaterX;

        } else {
            tvWaterValue.setText(getRound(dNowWeight, 1) + " g");
        }

        tvWaterValue.setX(xTmp);

        // scale is pixels per tenth of a gram, so scale*10 is one gram. A 820 px bar with range
        // 410 gives 20 px per gram; a single 36 g target is drawn 20 px wide starting at 710 px.
        float scale = sbWater.getWidth() / maxW;
        int targetWidth = (int)(scale * 10);
        xTmp = (float) min * scale * 10 - targetWidth/2f;

        if (min != max) {
            // For a range, the marker spans max-min grams and its x is the range midpoint moved
            // left by 0.8 g.
            targetWidth = (int)((max - min) * scale * 10);
            xTmp = (float) (min + (max - min)/2 - 0.8) * scale * 10;
        }
        ivTargetWater.setX(xTmp);
        ivTargetWater.getLayoutParams().width = targetWidth;
        ivTargetWater.invalidate();
    }

    /**
     * Builds a 30-sample moving average of the raw curve, scores the shot out of 10000 (2000 for
     * steady flow, 4000 for time, 4000 for output), adds the result line to the chart, then saves,
     * uploads and requests a rank. Needs a non-empty rawEntries, which handleWeight ensures.
     */
    private void calculateResult() {
        int flowRateWindowSize = 30;

        List<Entry> outputEntries = new ArrayList<>();
        int size = 0, sumIndex = 0;
        float sum = 0;
        float averageFlowRate;
        // Windows ending in the last 3 seconds are left out of the result line and the error,
        // dropping the tail of the shot.
        double eTimeLimit = rawEntries.get((rawEntries.size() - 1)).getX() - 3.0;

        // average each raw sample over the preceding window and accumulate its deviation
        for(int i = 0; i < rawEntries.size(); i++) {
            float pos = rawEntries.get(i).getX();
            float flowRate = rawEntries.get(i).getY();

            // The first 29 samples only fill the window.
            if(i < flowRateWindowSize -1) {
                sum += flowRate;
            } else {
                sum += flowRate;

                if((pos <= eTimeLimit)) {
                    averageFlowRate = sum/(flowRateWindowSize);

                    outputEntries.add(new Entry(pos, averageFlowRate));

                    if(flowRate > averageFlowRate) {
                        fFlowRateError += flowRate - averageFlowRate;
                    } else {
                        fFlowRateError += averageFlowRate - flowRate;
                    }
                }

                // After each window the sum is rebuilt from 29 raw samples starting at
                // outputEntries.size(), so adding the next sample gives the window ending there:
                // after the first point it re-sums raw 1..29 and the next pass adds raw 30.
                sum = 0;
                sumIndex = flowRateWindowSize + outputEntries.size() - 1;
                if(sumIndex < rawEntries.size()) {
                    size = outputEntries.size();
                    for(int j = size; j < sumIndex; j++ ) {
                        sum += rawEntries.get(j).getY();
                    }
                }
            }

            Collections.sort(outputEntries, new EntryXComparator());
        }

        // Swaps the band at index 2 for a faint copy (fill alpha 50) and lays the white smoothed
        // line on top.
        lineData = lcResultChart.getData();
        lineData.removeDataSet(2);
        whiteETimeRange.setFillAlpha(50);
        lineData.addDataSet(whiteETimeRange);

        LineDataSet resultLineDataSet = new LineDataSet(outputEntries, "");
        //setchart_value
        resultLineDataSet.setValueTextColor(Color.TRANSPARENT);
        //平滑曲線
        resultLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        resultLineDataSet.setCubicIntensity(0.2f);
        //不畫曲線的圓点
        resultLineDataSet.setDrawCircles(false);
        //畫出填充塊狀顏色
        resultLineDataSet.setDrawFilled(false);
        //分隔线厚度
        resultLineDataSet.setLineWidth(1);
        //分隔线颜色
        resultLineDataSet.setColor(Color.WHITE,255);
        lineData.addDataSet(resultLineDataSet);

        lcResultChart.notifyDataSetChanged();
        lcResultChart.invalidate();

        // Averages the deviations into a mean absolute error. Below 1.1 g/s it earns 2000 minus
        // the excess over 0.1, cast to int: an error of 0.5 gives 1999.
        fFlowRateError = fFlowRateError/outputEntries.size();
        int score = 0;
        if(fFlowRateError < 1.1f) {
            score += (int)(2000 - (fFlowRateError - 0.1f < 0? 0 : fFlowRateError - 0.1f));
        }
        tvFlowRateErr.setText(getRound(fFlowRateError, 1) + " g/s");

        float time = rawEntries.get(rawEntries.size() - 1).getX();
        float flowBottom = targetRecipeData.getETimeMin();
        float flowTop = targetRecipeData.getETimeMax();

        // A single-value time target is widened to ±0.5 s, matching the text written in
        // updateView.
        if (flowBottom == flowTop) {
            flowBottom -= .5f;
            flowTop += .5f;
        }

        if(time > flowBottom && time < flowTop) {
            fTimeError = 0;
        } else if(time < flowBottom) {
            fTimeError = flowBottom - time;
        } else if(time > flowTop) {
            fTimeError = time - flowTop;
        }

        // Time points fall linearly to zero at 5 s off the band: 1.5 s off gives 4000 * 0.7 =
        // 2800.
        if(fTimeError < 5) {
            score += (int)(4000 * (1 - fTimeError/5));
        }
        tvTimeErr.setText(getRound(fTimeError, 1) + " s");

        // output
        if(dTotalWeight == dTargetWeight) {
            dOutputError = 0;
        } else if(dTotalWeight < dTargetWeight) {
            dOutputError = dTargetWeight - dTotalWeight;
        } else if(dTotalWeight > dTargetWeight) {
            dOutputError = dTotalWeight - dTargetWeight;
        }

        // Output points fall the same way against dTargetWeight: 35.5 g is 1 g off and earns 4000
        // * 0.8 = 3200.
        if(dOutputError < 5) {
            score += (int)(4000 * (1 - dOutputError/5));
        }

        tvOutputErr.setText(getRound(dOutputError, 1) + " g");

        tvScore.setText(score + "");
        liveResultRecord.setScore(score);

        // rank
        getTempRankByScore(score);
        // updateLiveResultRecord must run before the upload because it fills the fields that
        // uploadERecordToCloud sends.
        updateLiveResultRecord();
        uploadERecordToCloud();
    }

    /**
     * Fills the record from this shot: raw curve, dose (15 when no positive bean weight was
     * measured), extraction time as the last raw x, and output rounded to one decimal, then stores
     * it with distinctInsert.
     */
    private void updateLiveResultRecord() {
        liveResultRecord.setRecordTime(YMDHMS.nowYMDHMS().formatISO8601());
        liveResultRecord.setRecordDataList(ERecordData.covertFromEntry(rawEntries));
        liveResultRecord.setDose(dBeanWeight <= 0 ? 15 : getRound(dBeanWeight, 1));
        liveResultRecord.setETime(rawEntries.get(rawEntries.size() - 1).getX());
        liveResultRecord.setOutput(getRound(dTotalWeight, 1));

        getTModeInfo().getDbaERecord().distinctInsert(liveResultRecord);
    }

    // --- T-Mode Toolbar click event ---

    @Override
    public void onToolBarLeftButtonClicked() {
        // Before the brewing stage the page goes straight back; during brewing the user must
        // confirm leaving.
        if (clickTimes < 2) {
            back2Previous();
        } else {
            checkLeaveDialog();
        }
    }

    /**
     * "Try again": tares, returns to the live-chart state and clears totals, entries and the
     * chart; weightCount, dTotalTime and the drawing flag are cleared by handleWeight once the
     * tared scale reads zero.
     */
    @Override
    public void onToolBarRightButtonClicked() {
        tareJimmyWeight();
        rightButton.setVisibility(GONE);
        tvState.setVisibility(VISIBLE);
        llyBrewResult.setVisibility(GONE);
        bFinishDraw = false;
        dTotalWeight = 0;
        dLastWeight = 0;
        fFlowRateError = 0;
        allEntries.clear();
        rawEntries.clear();
        initLineChartData();
        tvWaterValue.setText(0.0 + " g");
        drawSeekBar();

        initLiveResultRecord();
    }

    /**
     * Keeps the toolbar views for later stage changes; the right button starts hidden, labelled
     * "try again", and handleWeight shows it when a shot ends.
     */
    @Override
    public void decorateToolBar(ImageView ivLeft, TextView subTitleView, TextView ivRight) {
        this.subTitleView = subTitleView;
        this.rightButton = ivRight;
        this.subTitleView.setText(getResources().getString(R.string.weight_portafilter));
        ivRight.setVisibility(View.GONE);
        ivRight.setText(R.string.try_again);
    }

    // --- Next button --

    @Override
    public void onClick(View v) {
        // The first press saves the portafilter weight and shows the dose instruction, formatted
        // with 18 and 20; each later press takes the dose as current weight minus portafilter,
        // tares, and opens the live chart with a fresh record.
        if (v.getId() == R.id.page_tmode_espresso_start_brew_next_btn) {
            clickTimes++;
            if (clickTimes == 1) {
                subTitleView.setText(R.string.weight_dose);
                String tmp = String.format(getContext().getString(R.string.instruction_msg2), 18, 20);
                tvInstruction.setText(tmp);
                ivPortafilter.setImageResource(R.mipmap.ic_portafilter_full);
                ivCoffee.setVisibility(VISIBLE);

                dPortafilterWeight = dNowWeight;
            } else {
                subTitleView.setText(R.string.scaa_2017_barista_camp_suggestion);
                dBeanWeight = dNowWeight - dPortafilterWeight;

                tareJimmyWeight();
                cslInstruction.setVisibility(GONE);
                cslLiveChart.setVisibility(VISIBLE);
                initLineChart();
                initLiveResultRecord();
            }
        }
    }

    // --- Init Line Chart ---
    private void initLineChart() {
        // Fixes the x axis to 0-35 s with seven labels, starts the y axis at 0 with three labels,
        // hides legend, description and right axis, then builds the initial data.
        lcResultChart.getDescription().setEnabled(false);
        lcResultChart.setPinchZoom(false);

        lcResultChart.setDrawGridBackground(false);
        lcResultChart.setTouchEnabled(true);
        //鎖定右邊Y軸
        lcResultChart.getAxisRight().setEnabled(false);

        Legend legend = lcResultChart.getLegend();
        legend.setEnabled(false);

        lcResultChart.setNoDataText("");
        lcResultChart.setDescription(null);
        lcResultChart.fitScreen();

        //Defining x-axis value and setting its properties
        XAxis xAxis = lcResultChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return String.valueOf((int)value).concat("s");
            }
        });
        xAxis.setSpaceMax(5);
        xAxis.setAxisMaximum(35);
        xAxis.setAxisMinimum(0);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(12f);
        xAxis.setLabelCount(7, true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        //Defining y-axis value and setting its properties
        YAxis yAxis = lcResultChart.getAxisLeft();
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The zero label is blanked and the top label replaced by the unit.
                if(value == 0) {
                    return "";
                } else if(value == axis.mAxisMaximum) {
                    return "(g/s)";
                } else {
                    return String.valueOf((int)value);
                }
            }
        });
        yAxis.setEnabled(true);
        yAxis.setAxisMinimum(0f);
        yAxis.setTextColor(Color.WHITE);
        yAxis.setTextSize(12f);
        yAxis.setLabelCount(3, true);
        yAxis.setDrawAxisLine(true);
        yAxis.setDrawGridLines(false);

        initLineChartData();
    }

    /**
     * Creates the base line at 1.3 g/s on each whole second from 0 to 34 and the time band at
     * height 3 with full fill; here the base is index 0 and the band index 1 until handleWeight
     * adds the blue curve.
     */
    private void initLineChartData() {
        lineData = new LineData();

        //region 白色
        //initBaseWhiteline
        List<Entry> whiteEntries = new ArrayList<>();
        for(int i = 0; i < fXAxis; i++) {
            whiteEntries.add(new Entry(i,1.3f));
        }

        whiteBaseDataSet = new LineDataSet(whiteEntries, "");
        //setchart_value
        whiteBaseDataSet.setValueTextColor(Color.TRANSPARENT);
        //不要曲線
        whiteBaseDataSet.setMode(LineDataSet.Mode.LINEAR);
        //不畫曲線的圓点
        whiteBaseDataSet.setDrawCircles(false);
        //畫出填充塊狀顏色
        whiteBaseDataSet.setDrawFilled(false);
        //分隔线厚度
        whiteBaseDataSet.setLineWidth(1);
        //分隔线颜色
        whiteBaseDataSet.setColor(Color.WHITE,255);

        lineData.addDataSet(whiteBaseDataSet);
        //endregion

        //drawETimeRange
        List<Entry> tempEntries = new ArrayList<>();
        int min = targetRecipeData.getETimeMin();
        int max = targetRecipeData.getETimeMax();
        
        for (float i = 0; i <= fXAxis; i+=0.1f) {
            if (min == max) {
                if(i >= min - 0.5f && i <= min + 0.5f) {
                    tempEntries.add(new Entry(i, 3));
                }
            } else if(i >= min && i <= max) {
                tempEntries.add(new Entry(i, 3));
            }
        }

        whiteETimeRange = new LineDataSet(tempEntries, "");
        whiteETimeRange.setValueTextColor(Color.TRANSPARENT);
        whiteETimeRange.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        whiteETimeRange.setDrawCircles(false);
        whiteETimeRange.setDrawFilled(true);
        whiteETimeRange.setLineWidth(0);
        whiteETimeRange.setColor(Color.WHITE,50);
        whiteETimeRange.setFillColor(Color.WHITE);
        whiteETimeRange.setFillAlpha(255);

        lineData.addDataSet(whiteETimeRange);
        lcResultChart.setData(lineData);
        lcResultChart.invalidate();
    }

    /**
     * Starts a record with fixed defaults; score and measured values are filled in later by
     * calculateResult and updateLiveResultRecord.
     */
    private void initLiveResultRecord() {
        liveResultRecord = new ERecordData();

        liveResultRecord.setJScaleId(0);
        liveResultRecord.setERecipeId(1);
        liveResultRecord.setPass(false);
        liveResultRecord.setRecipeError("{}");
        liveResultRecord.setIsTraining(true);
    }

    // --- common method ---

    private double getRound(double num, int point) {
        // For point 1 or less the factor is 10: 1.26 becomes 1.3. For a larger point the loop
        // multiplies by 10 point times on top of 10, so point 2 uses 1000: 1.23456 becomes 1.235.
        int tmpLevel = 10;
        double tmpNum = 10;

        if(point > 1) {
            for(int i = 0; i < point; i++) {
                tmpLevel *= 10;
                tmpNum *= 10;
            }
        }

        return Math.round(num*tmpLevel)/tmpNum;
    }

    /**
     * Marks the tare pending before broadcasting it, so readings that arrive before the scale
     * reports zero are skipped by handleWeight.
     */
    private void tareJimmyWeight() {
        isTareWeight = true;
        BroadcastUtil.onBroadcast("tmode.jimmy.tare.weight")
                .broadcast(getContext());
    }

    /**
     * Broadcasts the timer action; it is sent when extraction starts, when it ends, and while
     * clearing a non-zero timer after a zero weight.
     */
    private void resetJimmyTime() {
        BroadcastUtil.onBroadcast("tmode.jimmy.start.count")
                .broadcast(getContext());
    }

    /**
     * Posts the score with the account token; only a reply holding a "result" object reveals the
     * rank row with its "rank" value, otherwise the row stays hidden as set when the shot ended.
     */
    private void getTempRankByScore(final int score) {
        HttpDef.GET_TEMP_RANK_BY_SCORE
                .init()
                .requestInBackground()
                .responseOnMainThread(parentActivity)
                .timeout(S.SEC_15)
                .post()
                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("score", "" + score)
                .request((response, result) -> {
                    if (response == null || response.isEmpty() || result == null) {
                        LogUtil.e(StartBrewPage.class, " response is null or empty.");
                        return;
                    }
                    LogUtil.d(StartBrewPage.class, HttpDef.GET_TEMP_RANK_BY_SCORE.getTag() + " response = " + response);

                    final JSONObject resultJson = result.optJSONObject("result");
                    if (resultJson == null) {
                        return;
                    }
                    llyRank.setVisibility(VISIBLE);
                    int rank = Opt.ofJson(resultJson, "rank").parseToInt().get();
                    tvRank.setText(Integer.valueOf(rank).toString());
                });
    }

    /**
     * Shows the progress dialog and passes a 15-second value to dismissProgressDialog; when
     * offline it logs and dismisses at once. The reply callback dismisses the dialog and logs the
     * response.
     */
    private void uploadERecordToCloud() {
        parentActivity.showProgressDialog();
        parentActivity.dismissProgressDialog(S.Ptv.SEC_15);

        if (!NetworkManager.isConnected()) {
            NetworkManager.println_offLine_e(StartBrewPage.class.getSimpleName());
            parentActivity.dismissProgressDialog();
            return;
        }

        if (liveResultRecord == null) {
            return;
        }

        HttpDef.CREATE_E_RECORD
                .init()
                .requestInBackground()
                .responseOnMainThread(parentActivity)
                .timeout(S.SEC_15)
                .post()
                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("jscale_id", "" + liveResultRecord.getJScaleId())
                .addParam("erecipe_id", "1")
                .addParam("record_time", liveResultRecord.getRecordTime())
                .addParam("score", "" + liveResultRecord.getScore())
                .addParam("record_data", liveResultRecord.getRecordDataListToJson())
                .addParam("dose", "" + liveResultRecord.getDose())
                .addParam("etime", "" + liveResultRecord.getETime())
                .addParam("output", "" + liveResultRecord.getOutput())
                .addParam("pass", "" + liveResultRecord.getPassInt())
                .addParam("is_training", "" + liveResultRecord.getIsTrainingInt())
                .addParam("longitude", "" + LocationTrackerManager.getInstance().getLongitude())
                .addParam("latitude", "" + LocationTrackerManager.getInstance().getLatitude())
                .request((response, result) -> {
                    parentActivity.dismissProgressDialog();

                    if (response == null || response.isEmpty() || result == null) {
                        LogUtil.e(StartBrewPage.class, " response is null or empty.");
                        return;
                    }
                    LogUtil.d(StartBrewPage.class, HttpDef.CREATE_E_RECORD.getTag() + " response = " + response);
                });
    }

    // --- utility ---

    private TModeInfo getTModeInfo() {
        return TModeDataHodor.getInstance()
                .getTModeInfo();
    }

    // --- Leave dialog ---

    private void checkLeaveDialog() {

        // Confirm leaves the page and closes the dialog; cancel only closes it.
        m_dialog = new IOSAlertDialog(parentActivity, parentActivity.getString(R.string.confirm_action),
                parentActivity.getString(R.string.leave_training_mode), parentActivity.getString(R.string.confirm_leave),
                parentActivity.getString(R.string.confirm_stay));
        m_dialog.show(new IOSAlertDialog.OnClickEvent() {
            @Override
            public void confirm() {
                back2Previous();
                m_dialog.dismiss();
            }

            @Override
            public void cancel() {
                m_dialog.dismiss();
            }
        });
    }

    // --- Back to Previous ---

    private void back2Previous() {
        TModePageChanger.previousPage(getContext());
    }
}
