/*
 * Builds the T-mode results screen once a session ends, then saves the session record. All of its
 * data comes from the ModelJRecord held by the TModeActivity instance: the total score text, the
 * star rating, and a chart with two series. One series is the recorded values drawn as a filled
 * area, the other is the training flow-rate line drawn over it. While the view is being created,
 * the record is posted to the server. When there is no connection or the server returns an empty
 * response, the record is stored locally instead. The buttons hand control back to the activity by
 * switching its state.
 */
package com.landario.jimmy.view.mode_t;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.comp.comp.TrainingData;
import com.landario.jimmy.comp.view.layout.RatingBarView;
import com.landario.jimmy.db.sql.JRecordDBA;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.JRecordTModelManager;
import com.landario.jimmy.manager.LocationTrackerManager;
import com.landario.jimmy.manager.net.NetworkManager;
import com.landario.jimmy.model.record.ModelJRecord;
import com.landario.jimmy.view.base.BaseFragment;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.YMDHMS;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * TMode 練習完成
 */
public class TModeFinishedFragment_5 extends BaseFragment implements View.OnClickListener {
    /**
     * UI
     */
    private Button m_btnLeaveTmode;
    private Button m_btnTryAgain;
    private LineChart m_lcResultChart;
    private TextView m_tvTotalScore;
    private LinearLayout m_llvBackIcon;
    private RatingBarView m_ratingBarView;

    public static final double sm_discountScore = 1d;

    /* Score thresholds */
    public static Lst<Integer> sm_scoreRules = Lst.of(801, 3001, 4501, 7501);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* fragment xml */
        View view = inflater.inflate(R.layout.fragment_tmode_training_finished, container, false);
        m_btnLeaveTmode = view.findViewById(R.id.fragment_tmode_training_finished_leave_btn);
        m_llvBackIcon = view.findViewById(R.id.fragment_tmode_training_back_icon_llv);
        m_tvTotalScore = view.findViewById(R.id.fragment_tmode_training_finished_totalscore_tv);
        m_btnTryAgain = view.findViewById(R.id.fragment_tmode_training_finished_try_again_btn);
        m_ratingBarView = view.findViewById(R.id.fragment_tmode_star_rating_bar_view);
        m_lcResultChart = view.findViewById(R.id.fragment_tmode_finish_result_chart_lc);

        /* Listener */
        m_btnTryAgain.setOnClickListener(this);
        m_llvBackIcon.setOnClickListener(this);
        m_btnLeaveTmode.setOnClickListener(this);

        /* RatingBarView not Clickable */
        m_ratingBarView.setClickable(false);
        m_ratingBarView.setEnabled(false);

        /* Setting Value */
        m_tvTotalScore.setText(String.valueOf(this.getParentActivity().getTotalScore()));

        // The rating and chart setters read the bound view fields, so they must run after the
        // findViewById calls. The upload starts each time this view is created.
        this.setStarRatingBar();
        this.setResultChartData();
        this.uploadRecipeToCloud();
        return view;
    }

    @Override
    public void onClick(View view) {
        // "Try again" returns to the flow-rate page. The leave button and the back icon both
        // return to the training-mode state, but only the leave button calls resetFragment first.
        switch (view.getId()) {
            /* try again */
            case R.id.fragment_tmode_training_finished_try_again_btn:
                this.getParentActivity().switchStateView(TModeActivity.TModeState.FLOW_RATE_PAGE);
                break;
            case R.id.fragment_tmode_training_finished_leave_btn:
                    this.getParentActivity().resetFragment();
                    this.getParentActivity().switchStateView(TModeActivity.TModeState.TRAINING_MODE);
                    this.getParentActivity().refresh();
                break;
            case R.id.fragment_tmode_training_back_icon_llv:
                this.getParentActivity().switchStateView(TModeActivity.TModeState.TRAINING_MODE);
                this.getParentActivity().refresh();
                break;
        }
    }

    /**
     * Resolves the host through TModeActivity's static instance rather than through the activity
     * this fragment is attached to.
     */
    private TModeActivity getParentActivity() {
        return TModeActivity.getInstance();
    }

    /**
     * 回傳 TMode 分數至 Cloud
     * 連線失敗即儲存
     */
    private void uploadRecipeToCloud() {
        getParentActivity().showProgressDialog();
        getParentActivity().dismissProgressDialog(S.Ptv.SEC_15);

        /*  未連線 */
        if (!NetworkManager.isConnected()) {
            NetworkManager.println_offLine_e(TModeFinishedFragment_5.class.getSimpleName());
            ModelJRecord m = getParentActivity().getModelJRecord();
            m.setId(YMDHMS.timeStamp());
            insertJRecordToDB(m);
            getParentActivity().dismissProgressDialog();
            return;
        }
        ModelJRecord m = getParentActivity().getModelJRecord();
        String mode = m.getMode().strId();
        LogUtil.d(TModeFinishedFragment_5.class, "mode id = " + mode);

        // The response is delivered on the main thread, so the callback can touch the dialog and
        // the activity directly. Numeric fields are sent as strings by concatenating them with an
        // empty string, and jscale_id, jrecipe_id, time1 and time2 are always sent as "0".
        HttpDef.CREATE_J_RECORD.post().requestInBackground().responseOnMainThread(getParentActivity()).timeout(S.SEC_15)
                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("water", (m.getRecordData().getTModeWater()) + "")
                .addParam("jscale_id", "0")
                .addParam("jrecipe_id", "0")
                .addParam("is_standard", m.getStrStd())
                .addParam("score", m.getScore() + "")
                .addParam("mode", m.getMode().id() + "")
                .addParam("record_time", m.getCreated_time().formatISO8601())
                .addParam("time1", "0")
                .addParam("time2", "0")
                .addParam("training_data", m.getTrainingData().datas())
                .addParam("record_data", m.getRecordData().datas())
                .addParam("longitude", LocationTrackerManager.getInstance().getLongitude() + "")
                .addParam("latitude", LocationTrackerManager.getInstance().getLatitude() + "")
                .request(new HttpDef.HttpDefResponse() {
                    @Override
                    public void response(String response, JSONObject jsObj) {
                        // A null or empty response is handled exactly like the offline case: the
                        // record gets a timestamp id and is stored locally.
                        if (response == null || response.isEmpty()) {
                            LogUtil.e(TModeFinishedFragment_5.class, HttpDef.CREATE_J_RECORD.getTag() + " response == null or Empty");
                            OrangeLogger.errorApi(HttpDef.CREATE_J_RECORD.getTag() + " response == null or Empty");
                            /* 伺服器無回應，儲存至 SQL */
                            ModelJRecord m = getParentActivity().getModelJRecord();
                            m.setId(YMDHMS.timeStamp());
                            insertJRecordToDB(m);
                            getParentActivity().dismissProgressDialog();
                            return;
                        }
                        boolean isSuccess = Opt.ofJson(jsObj, "success").parseToBoolean().get();
                        // When the server answers with success false, nothing is stored, locally
                        // or in the manager. The dialog is only closed, with a one-second value.
                        if (!isSuccess) {
                            LogUtil.e(TModeFinishedFragment_5.class, HttpDef.CREATE_J_RECORD.getTag() + " Http Success = false");
                            getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
                            return;
                        }
                        LogUtil.d(TModeFinishedFragment_5.class, HttpDef.CREATE_J_RECORD.getTag() + " response = " + response);
                        OrangeLogger.debugApi(HttpDef.CREATE_J_RECORD.getTag() + " response = " + response);
                        // On success, the server's "result" object is decoded into a new model,
                        // and that server copy is stored, not the local record.
                        ModelJRecord model = ModelJRecord.decodeJSON(Opt.ofJson(jsObj, "result").toJsonObj().get());
                        JRecordDBA.open(getParentActivity()).insert(model);
                        JRecordTModelManager.addModel(model);
                        getParentActivity().dismissProgressDialog();
                    }
                });
    }

    /**
     * Writes the model to the local database and also registers it with JRecordTModelManager, so
     * both stores hold the same record.
     */
    public void insertJRecordToDB(ModelJRecord m) {
        JRecordDBA.open(getParentActivity()).insert(m);
        JRecordTModelManager.addModel(m);
    }

    /**
     * 星星評分
     */
    private void setStarRatingBar() {
        // The star count is taken from the record. It is passed with false, and the view has
        // already been made non-clickable in onCreateView.
        m_ratingBarView.setStar(getParentActivity().getModelJRecord().getStars(), false);
    }

    /**
     * 結果圖表
     */
    private void setResultChartData() {
        ModelJRecord m = getParentActivity().getModelJRecord();
        RecordData recordData = m.getRecordData();
        TrainingData trainingData = m.getTrainingData();
        LineData mCharData = new LineData();

        m_lcResultChart.setDescription(null);
        m_lcResultChart.setPinchZoom(false);
        m_lcResultChart.setDrawGridBackground(false);
        m_lcResultChart.setTouchEnabled(true);

        XAxis xAxis = m_lcResultChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return String.valueOf((int) value).concat("s");
            }
        });

        /* Margin */
        xAxis.setSpaceMax(5f);
        /* X軸最後一個點 */
        if (m.isRecipeMode()) {
            // Recipe mode sets the axis end from the number of samples; with 31 samples, drawn at
            // x = 1 to 31, the axis ends at 31 seconds.
            xAxis.setAxisMaximum(recordData.values().size()); // 秒
        } else {
            // Outside recipe mode the axis length is fixed: 30 seconds in single mode, otherwise
            // 60.
            int max = m.isSingleMode()?(30):(60);
            xAxis.setAxisMaximum(max); // 秒
        }
        xAxis.setAxisMinimum(0f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(12);
        /* X軸刻度 */
        xAxis.setLabelCount(5);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Value 0 is handled first so the origin shows a bare "0" rather than a seconds
                // mark.
                if (value == 0f) {
                    return "0";
                }

                int i = (int) value;
                // The value is split into minutes and seconds. For example, 75 gives m=1 and s=15,
                // shown as "1'15''"; 30 gives "30''"; and 60 gives "1'0''".
                int m = i / 60;
                int s = i % 60;
                String timeValue;
                if (m == 0) {
                    //  < 1 min
                    if (s == 0) {
                        timeValue = "0";
                    } else {
                        timeValue = String.format(Locale.getDefault(), "%d''", s);
                    }
                } else {
                    //  > 1 min
                    timeValue = String.format(Locale.getDefault(), "%d'%d''", m, s);
                }
                return timeValue;
            }
        });

        xAxis.setDrawAxisLine(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);


        /* Y Left Axis : 加水面積 */
        YAxis leftAxis = m_lcResultChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setAxisMinimum(1f);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(12);
        leftAxis.setLabelCount(5);
        leftAxis.setAxisLineWidth(1);
        leftAxis.setAxisMinimum(0f);
        // Passing true forces exactly five evenly spaced labels between the minimum of 0 and the
        // top of the data.
        leftAxis.setLabelCount(5, true);
        leftAxis.setDrawGridLines(false);
        /* Y Right Axis : hidden */
        m_lcResultChart.setDrawGridBackground(false);
        YAxis rightAxis = m_lcResultChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = m_lcResultChart.getLegend();
        l.setEnabled(false);
        // Both axes animate over 1000 ms when the chart first draws.
        m_lcResultChart.animateXY(1000, 1000);
        m_lcResultChart.setNoDataText("");
        m_lcResultChart.setDescription(null);

        /* Chart 1 : 実際加水面積 */
        List<Entry> values = new ArrayList<>();
        // The loop walks the samples from last to first and sorts after each add. The list
        // therefore always ends in ascending x order, which the chart library expects for line
        // data.
        for (int i = recordData.size() - 1; i >= 0; i--) {
            /* index, value */
            double f = (Double) ((Pair) recordData.values().get(i)).v();
            // Sample i is drawn at x = i + 1, so the first sample sits at 1 second rather than at
            // the origin.
            Entry entry = new Entry(i + 1, new Double(f).floatValue());
            values.add(entry);
            Collections.sort(values, new EntryXComparator());
        }

        // The line width and circles are zeroed and the fill is fully opaque, so this series shows
        // only as a solid blue area.
        LineDataSet setArea = new LineDataSet(values, ""); // 加水面積
        setArea.setCircleRadius(0f);
        setArea.setValueTextColor(Color.TRANSPARENT);
        setArea.setDrawFilled(true);

        setArea.setDrawCircles(false);
        setArea.setCubicIntensity(3.0f);

        setArea.setLineWidth(0f);
        setArea.setHighLightColor(getResources().getColor(R.color.jimmyBlue));
        setArea.setFillColor(getResources().getColor(R.color.jimmyBlue));
        setArea.setFillAlpha(255);
        mCharData.addDataSet(setArea);

        /* TMode and Recipe mutation chart */
        /* chart2 : 流速 */
        Lst<Integer> lineValue;

        // The flow rate line is sized to the same length as the x axis: sample count, or 30 or 60
        // seconds.
        if(m.isRecipeMode()){
            lineValue =  trainingData.toFlowRateLine(recordData.values().size());
        }else {
            int max = m.isSingleMode()?(30):(60);
            lineValue =  trainingData.toFlowRateLine(max);
        }

        List<Entry> yVals = new ArrayList<>();
        // Each flow-rate value is placed at x = i + 1, which lines it up second by second with the
        // area series. For example, the tenth value sits at x = 10.
        for (int i = 0; i < lineValue.size(); i++) {
            yVals.add(new Entry(i + 1, lineValue.get(i)));
            Collections.sort(yVals, new EntryXComparator());
        }

        LineDataSet speedDataSet = new LineDataSet(yVals, ""); // 流速
        speedDataSet.setValueTextColor(Color.TRANSPARENT);
        /* LineDataSet.Mode.LINEAR : 直線 */
        speedDataSet.setMode(LineDataSet.Mode.LINEAR);
        speedDataSet.setCubicIntensity(1f);

        speedDataSet.setDrawCircles(false);
        speedDataSet.setDrawFilled(false);
        speedDataSet.setLineWidth(2f);
        speedDataSet.setColor(Color.WHITE);
        speedDataSet.setFillAlpha(255);
        mCharData.addDataSet(speedDataSet);

        // Both data sets are attached in a single LineData, and invalidate forces a redraw with
        // the new data.
        m_lcResultChart.setData(mCharData);
        m_lcResultChart.invalidate();
    }

    /**
     * These helpers read the activity's current mode, whereas the chart code uses the mode checks
     * on ModelJRecord.
     */
    private boolean isSingleMode() {
        return this.getParentActivity().getMode() == TModeActivity.Mode.SINGLE;
    }

    private boolean isRandomMode() {
        return this.getParentActivity().getMode() == TModeActivity.Mode.RANDOM;
    }

    /**
     * Any of the three recipe difficulties counts as recipe mode.
     */
    private boolean isRecipeMode() {
        return this.getParentActivity().getMode() == TModeActivity.Mode.RECIPE_EASY
                || this.getParentActivity().getMode() == TModeActivity.Mode.RECIPE_MEDIUM
                || this.getParentActivity().getMode() == TModeActivity.Mode.RECIPE_HARD;
    }
}
