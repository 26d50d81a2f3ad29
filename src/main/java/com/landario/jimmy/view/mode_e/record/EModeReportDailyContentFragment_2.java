/*
 * Shows the daily report for one brew record: a chart of recorded weight per second against a
 * white flow-rate line from the record's training data, plus the water amount, time and creation
 * hour:minute. The record is read from the EModeActivity singleton when the view is built and kept
 * in a field that the click handler and the server request reuse. The set-as-daily button posts
 * the record id and the start of its day to the server. On success it stores the returned record
 * in EModeManager, syncs, and returns to the daily view on that record's date.
 */
package com.landario.jimmy.view.mode_e.record;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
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
import com.landario.jimmy.comp.view.dialog.IOSAlertDialog;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.net.NetworkManager;
import com.landario.jimmy.model.record.ModelJRecord;
import com.landario.jimmy.tool.DateTimeUtil;
import com.landario.jimmy.tool.ValsavoTools;
import com.landario.jimmy.view.base.BaseFragment;
import com.landario.jimmy.view.mode_e.EModeActivity;
import com.landario.jimmy.view.mode_e.EModeManager;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.hms.HMS;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.component.date.ymd.YMD;
import com.library.android_common.util.LogUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment is its own click listener, so one onClick serves the back row, the status image and
 * the daily-recipe button by switching on the view id.
 */
public class EModeReportDailyContentFragment_2 extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "EModeReportDailyContent";

    private LinearLayout m_llvBack;
    private LinearLayout m_llvStatus;

    private TextView m_tvTitle;
    private TextView m_tvTitleSmall;
    private TextView m_tvStatus;
    private TextView m_tvSubTitle;
    private TextView m_tvOrderTitle;
    private TextView m_tvExtractionTitle;
    private TextView m_tvTimeTitle;

    private TextView m_tvOrderValue;
    private TextView m_tvExtractionValue;
    private TextView m_tvTimeValue;
    private TextView m_tvCreationTimeValue;

    private ImageView m_imgStatus;

    private LineChart m_lcChart;

    private Button m_btnDailyRecipe;

    /**
     * Starts as an empty model but is replaced in onCreateView before any click can happen;
     * onClick and setAsStd read the id and times from this instance.
     */
    private ModelJRecord m_currJRecord = new ModelJRecord();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emode_report_daily_content,container,false);

        m_llvBack = (LinearLayout) view.findViewById(R.id.fragment_emode_report_daily_content_back_llv);
        m_llvStatus = (LinearLayout) view.findViewById(R.id.fragment_emode_report_daily_content_data_status_llv);
        m_tvTitle = (TextView) view.findViewById(R.id.fragment_emode_report_daily_content_title_tv);
        m_tvTitleSmall = (TextView) view.findViewById(R.id.fragment_emode_report_daily_content_title_small_tv);
        m_tvStatus = (TextView) view.findViewById(R.id.fragment_emode_report_daily_content_status_tv);
        m_tvSubTitle = (TextView) view.findViewById(R.id.fragment_emode_report_daily_content_sub_title_tv);
        m_tvOrderTitle = (TextView) view.findViewById(R.id.fragment_emode_report_daily_content_order_title_tv);
        m_tvExtractionTitle = (TextView) view.findViewById(R.id.fragment_emode_report_daily_content_extraction_title_tv);
        m_tvTimeTitle = (TextView) view.findViewById(R.id.fragment_emode_report_daily_content_time_title_tv);
        m_tvOrderValue = (TextView) view.findViewById(R.id.fragment_emode_report_daily_content_order_value_tv);
        m_tvExtractionValue = (TextView) view.findViewById(R.id.fragment_emode_report_daily_content_extraction_value_tv);
        m_tvTimeValue = (TextView) view.findViewById(R.id.fragment_emode_report_daily_content_time_value_tv);
        m_tvCreationTimeValue = (TextView) view.findViewById(R.id.fragment_emode_report_daily_content_creation_time_value_tv);
        m_imgStatus = (ImageView) view.findViewById(R.id.fragment_emode_report_daily_content_status_img);
        m_lcChart = (LineChart) view.findViewById(R.id.fragment_emode_daily_content_chart_lc);
        m_btnDailyRecipe = (Button) view.findViewById(R.id.fragment_emode_report_daily_content_set_daily_recipe_btn);

        m_llvBack.setOnClickListener(this);
        m_imgStatus.setOnClickListener(this);
        m_btnDailyRecipe.setOnClickListener(this);

        // The assignment inside the call fetches the current record from the parent activity,
        // stores it in the field and draws the chart from the same object.
        setResultChartData(m_currJRecord = getParentActivity().getCurrJRecord());
        m_tvExtractionValue.setText(m_currJRecord.getWater()+"g");
        m_tvTimeValue.setText(m_currJRecord.getTtime()+"t");

        // With no record time the creation label is cleared rather than left with the layout's
        // default text.
        if( m_currJRecord.getRecord_time() != null ){
            HMS hms = m_currJRecord.getRecord_time().hms();
            m_tvCreationTimeValue.setText(hms.hour() + ":" + hms.min());
        }else{
            m_tvCreationTimeValue.setText("");
        }

        // The button only offers to make a record standard, so it is hidden when the record
        // already is one.
        m_btnDailyRecipe.setVisibility( m_currJRecord.isStandard() ? View.GONE : View.VISIBLE );

        return view;
    }

    @Override
    public void onClick(View v) {

        switch ( v.getId() ){

            case R.id.fragment_emode_report_daily_content_back_llv:
                getParentActivity().switchStateView(EModeActivity.EModeState.DAILY_STATE);
                break;

            case R.id.fragment_emode_report_daily_content_set_daily_recipe_btn:
                // The day comes from the record time, or from the created time if that is missing;
                // if both are null the button does nothing.
                YMD ymd = null;

                if( m_currJRecord.getRecord_time() != null ){
                    ymd = m_currJRecord.getRecord_time().ymd();
                }
                else if( m_currJRecord.getCreated_time() != null ){
                    ymd = m_currJRecord.getCreated_time().ymd();
                }

                if( ymd != null ){

                    try {
                        // Converts the date to midnight of that day in milliseconds, then formats
                        // it with getDateString8601 as the record_start_time sent to the server.
                        long mills = DateTimeUtil.getStartOfDayInMillis(ymd.toDashString());
                        setAsStd(ValsavoTools.getDateString8601(mills));


                    } catch (ParseException e) {
                        Log.d(TAG, "record_start_time ParseException : " + ymd.toDashString());
                    }
                }

                break;

            case R.id.fragment_emode_report_daily_content_status_img:

                // Leaving needs confirmation: confirm switches to the brew records view, while
                // cancel only closes the dialog.
                final IOSAlertDialog dialog = new IOSAlertDialog(getParentActivity(),
                        getString(R.string.confirm_action),
                        getString(R.string.confirm_leave_espresso),
                        getString(R.string.confirm_leave),
                        getString(R.string.confirm_stay));

                dialog.show(new IOSAlertDialog.OnClickEvent() {

                    @Override
                    public void confirm() {

                        getParentActivity().switchStateView(EModeActivity.EModeState.BREW_RECORDS_STATE);
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel() {

                        dialog.dismiss();
                    }
                });

                break;
        }
    }

    /**
     * Every activity call in this fragment goes through the static EModeActivity.getInstance()
     * rather than the fragment's attached activity.
     */
    private EModeActivity getParentActivity(){
        return EModeActivity.getInstance();
    }

    /**
     * Marks the current record as the daily standard on the server, then resyncs the record list
     * before navigating. The caller supplies the start-of-day timestamp.
     */
    private void setAsStd(String record_start_time) {
        // The progress dialog is shown before the offline check, so the offline branch has to
        // dismiss it before returning.
        getParentActivity().showAutoDismissProgressDialog(S.Ptv.SEC_15);

        if( NetworkManager.isOffLine() ){
            getParentActivity().showToast(getParentActivity().getResources().getString(R.string.network_offline));
            getParentActivity().dismissProgressDialog();
            return;
        }

        final long id = m_currJRecord.getId();

        // The response is delivered on the main thread through the parent activity, which lets the
        // callback change dialogs and views directly.
        HttpDef.SET_AS_J_RECORD_DAILY
                .post()
                .requestInBackground()
                .responseOnMainThread(getParentActivity())
                .timeout(S.SEC_15)
                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("id", "" + id)
                .addParam("record_start_time", "" + record_start_time)
                .request(new HttpDef.HttpDefResponse() {

                    @Override
                    public void response(String response, JSONObject jsObj) {

                        // An empty reply still refreshes the activity's data and goes back to the
                        // daily view.
                        if (response == null || response.isEmpty()) {
                            LogUtil.e(EModeReportDailyContentFragment_2.class, " response is null or empty.");
                            getParentActivity().dismissProgressDialog();
                            getParentActivity().notifyDataSetChanged();
                            getParentActivity().switchStateView(EModeActivity.EModeState.DAILY_STATE);
                            return;
                        }

                        // optBoolean yields false when the key is absent, so a reply without
                        // "success" takes the failure branch and leaves the view unchanged.
                        boolean success = jsObj.optBoolean("success");

                        if(!success){
                            LogUtil.e(EModeReportDailyContentFragment_2.class, " Success = " + success);
                            return;
                        }

                        // This local TAG shadows the class constant and holds the endpoint's own
                        // tag for the log line.
                        String TAG = HttpDef.SET_AS_J_RECORD_DAILY.getTag();
                        LogUtil.d(EModeReportDailyContentFragment_2.class, TAG + " response : " + response);

                        // The server's copy of the record is decoded and written into EModeManager
                        // before the sync, so the synced list includes the new standard.
                        final ModelJRecord m = ModelJRecord.decodeJSONStd(jsObj);
                        m.println(getSimpleClassName() + HttpDef.SET_AS_J_RECORD_DAILY.getTag() + " ModelJRecord : ");
                        EModeManager.updateModelJRecord(m);

                        // Navigation happens only in onFinish; onError is empty, so a failed sync
                        // leaves the user on this screen.
                        getParentActivity().getEModeManager().sync(new EModeManager.OnListJRecordSyncListener() {
                               @Override
                               public void onFinish(Lst<ModelJRecord> lst) {
                                   // The daily view is pointed at the date the returned record was
                                   // created, so it opens on that record's day.
                                   getParentActivity().setCurrYMDDate(m.getCreated_time().ymd());
                                   getParentActivity().notifyDataSetChanged();
                                   getParentActivity().switchStateView(EModeActivity.EModeState.DAILY_STATE);
                               }

                               @Override
                               public void onError() {

                               }
                           }
                        );
                    }
                });

        // Runs as soon as request() returns, not when the reply arrives.
        getParentActivity().dismissProgressDialog(S.Ptv.SEC_15);

    }

    /**
     * Shows the status row only when the parent activity's extraction flag is set.
     */
    private void showRecordMark() {
        m_llvStatus.setVisibility(getParentActivity().getIsExtractionGoTo() ? View.VISIBLE: View.GONE);
    }

    /**
     * Configures the chart, then builds two data sets. The filled curve holds the recorded values,
     * one point per index starting at x = 1. The white line is the training flow-rate line sized
     * to the recorded total seconds.
     */
    private void setResultChartData(ModelJRecord mModelJRecord) {

        RecordData recordData = mModelJRecord.getRecordData();
        TrainingData trainingData = mModelJRecord.getTrainingData();

        m_lcChart.getDescription().setEnabled(false);

        // enable touch gestures
        m_lcChart.setTouchEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        m_lcChart.setPinchZoom(false);

        m_lcChart.setDrawGridBackground(false);

        XAxis xAxis = m_lcChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        // X labels show the whole-second value, so 12.7 is labelled "12s".
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return String.valueOf((int)value).concat("s");
            }
        });

        xAxis.setSpaceMax(5);

        // Points start at x = 1, so the axis runs from 1 to total seconds plus one. With 30 s the
        // range is 1 to 31, with 5 units of extra space after the maximum.
        xAxis.setAxisMaximum(mModelJRecord.getRecordData().getTotalTimeSec()+1);
        xAxis.setAxisMinimum(1);

        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(12);

        xAxis.setLabelCount(5);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis axisLeft = m_lcChart.getAxisLeft();
        axisLeft.setEnabled(true);
        axisLeft.setDrawGridLines(false);
        axisLeft.setAxisMinimum(1);
        axisLeft.setTextColor(Color.WHITE);
        axisLeft.setTextSize(12);
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Y labels are whole grams, starting at 1.
        axisLeft.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return String.valueOf((int)value).concat("g");
            }
        });

        m_lcChart.getAxisRight().setEnabled(false);
        m_lcChart.getLegend().setEnabled(false);
        m_lcChart.animateXY(1000, 1000);
        // An empty string means a chart without data shows no placeholder text.
        m_lcChart.setNoDataText("");
        m_lcChart.setDescription(null);

        List<Entry> values = new ArrayList<>();

        // Points are added from the last value to the first, and the list is re-sorted by x after
        // each add, so the chart gets ascending x. For values 2.7, 5.2, 8.9 the inserts are (3,8),
        // (2,5) and (1,2), which sort to (1,2), (2,5), (3,8).
        for(int i = recordData.values().size()-1; i >= 0; i--) {
            // Double.intValue truncates toward zero, so 8.9 g is plotted as 8.
            values.add(new Entry(i + 1, new Double(recordData.values().get(i).v()).intValue()));
            Collections.sort(values, new EntryXComparator());
        }

        LineDataSet set1 = new LineDataSet(values, "");
        set1.setValueTextColor(Color.TRANSPARENT);
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setCubicIntensity(0.2f);
        set1.setDrawCircles(false);
        set1.setDrawFilled(true);
        // With zero line width only the blue fill under the cubic curve is visible.
        set1.setLineWidth(0f);
        set1.setHighLightColor(getResources().getColor(R.color.jimmyBlue));
        set1.setFillColor(getResources().getColor(R.color.jimmyBlue));
        set1.setFillAlpha(5000);

        // toFlowRateLine takes the recorded total seconds, and each element becomes one point at x
        // = index + 1, the same offset as the recorded curve.
        Lst<Integer> lstEmodeFlowRateLine = trainingData.toFlowRateLine(recordData.getTotalTimeSec());
        List<Entry> values1 = new ArrayList<>();
        // The loop already runs in ascending x, so the sort after each add keeps the order
        // unchanged.
        for( int i = 0; i < lstEmodeFlowRateLine.toList().size(); i++ ){
            values1.add(new Entry(i+1, lstEmodeFlowRateLine.get(i)));
            Collections.sort(values1, new EntryXComparator());
        }

        LineDataSet set2 = new LineDataSet(values1, "");
        set2.setValueTextColor(Color.TRANSPARENT);
        set2.setMode(LineDataSet.Mode.LINEAR);
        set2.setCubicIntensity(0.2f);
        set2.setDrawCircles(false);
        set2.setDrawFilled(false);
        set2.setLineWidth(1f);
        set2.setColor(Color.WHITE);
        set2.setHighLightColor(getResources().getColor(R.color.jimmyBlue));
        set2.setFillColor(getResources().getColor(R.color.jimmyBlue));
        set2.setFillAlpha(0);

        // The recorded set is listed first, so the white flow-rate line is drawn over the filled
        // area.
        LineData data = new LineData(set1, set2);

        // set data
        m_lcChart.setData(data);
        // Redraws the chart with the new data.
        m_lcChart.invalidate();
    }

}
