/*
 * Shows the records of one day group picked on the by-day page, under a header with that day's
 * date and the target recipe's dose, output and extraction-time ranges. updateView reads the day
 * map from the shared EModeInfo holder and fills the adapter with the value of its first entry. It
 * then takes the date from the first record's creation time. Tapping a record stores it as the
 * target record and opens the result page; the right toolbar button opens the daily analysis page.
 */
package com.landario.jimmy.view.mode_e.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.comp.comp.ERecipeData;
import com.landario.jimmy.comp.comp.ERecordData;
import com.landario.jimmy.view.mode_e.EModeActivity;
import com.landario.jimmy.view.mode_e.EModePageChanger;
import com.landario.jimmy.view.mode_e.PagesEMode;
import com.landario.jimmy.view.mode_e.adapter.ERecordListAdapter;
import com.landario.jimmy.view.mode_e.data.EModeInfo;
import com.landario.jimmy.view.mode_e.holder.EModeDataHodor;
import com.library.android_common.component.date.YMDHMS;
import com.ray.library.easyrecyclerview.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Map;

/**For espresso record list
 *
 */
public class EspressoRecordListPage extends BaseEModePage<EModeInfo> implements OnItemClickListener {

    private RecyclerView m_rvRecordList;
    /**
     * Records currently shown; onRootViewClick indexes this list by row position, so it must stay
     * the same list handed to the adapter.
     */
    private ArrayList<ERecordData> m_recordModels = new ArrayList<>();
    private TextView tvRecordDate, tvRecipeInputDose, tvRecipeOutput, tvRecipeETime;
    private EModeActivity parentActivity;

    /**
     * The layout is inflated at construction, but the data is loaded only in updateView.
     */
    public EspressoRecordListPage(Context context, EModeActivity act){
        super(context);
        this.parentActivity = act;
        int orientation = getResources().getConfiguration().orientation;
        findView(orientation);
    }

    @Override
    public void findView(int orientation) {
        LayoutInflater.from(getContext()).inflate(R.layout.comp_espresso_record_list, this, true);
        // ----- Recipe Info -----
        tvRecordDate = findViewById(R.id.espresso_record_list_record_date_tv);
        tvRecipeInputDose = findViewById(R.id.espresso_record_list_input_dose_tv);
        tvRecipeOutput = findViewById(R.id.espresso_record_list_output_tv);
        tvRecipeETime = findViewById(R.id.espresso_record_list_extraction_time_tv);
        // ----- List View -----
        m_rvRecordList = (RecyclerView)findViewById(R.id.fragment_espresso_recipe_list_rv);
        m_rvRecordList.setLayoutManager(new LinearLayoutManager(getContext()));
        m_rvRecordList.setHasFixedSize(true);
        ERecordListAdapter adapter = new ERecordListAdapter(getContext(), new ArrayList<>(), this);
        m_rvRecordList.setAdapter(adapter);
    }

    @Override
    public void onConnectionStateUpdate(int state) {

    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {

    }

    @Override
    public void updateView(EModeInfo bundle) {
        // Must run first, because it sets m_recordModels, which the next line reads. The next line
        // also requires at least one record.
        getTargetMap();
        // The creation time is parsed as ISO 8601; only its year-month-day part is shown, as a
        // dash-separated string.
        YMDHMS targetYMDHMS = YMDHMS.parseByISO8601(m_recordModels.get(0).getCreatedAt());
        tvRecordDate.setText(targetYMDHMS.ymd().toDashString());
        initViewData();

    }

    @Override
    public void onToolBarLeftButtonClicked() {
        EModePageChanger.previousPage(getContext());
    }

    @Override
    public void onToolBarRightButtonClicked() {
        EModePageChanger.addPage(PagesEMode.ESPRESSO_DAILY_ANALYSIS).broadcast(getContext());
    }

    @Override
    public void decorateToolBar(ImageView leftButton, TextView mainTitleView, TextView subTitleView, TextView rightButton) {
        mainTitleView.setText(R.string.record_list);
        subTitleView.setText(getInfo().getTargetEspressoRecipe().getName());
        rightButton.setVisibility(View.VISIBLE);
        // Text is cleared so only the chart icon background shows on the button.
        rightButton.setText("");
        rightButton.setBackgroundResource(R.mipmap.ic_line_chart);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private void initViewData(){
        ERecipeData model = getInfo().getTargetEspressoRecipe();

        // Equal bounds print one value, e.g. min 18 and max 18 give "18 g"; 18 and 20 give "18-20
        // g". The same rule is used for time and output.
        if(model.getDoseMin() == model.getDoseMax()){
            tvRecipeInputDose.setText(model.getDoseMin() +" g");
        }
        else{
            tvRecipeInputDose.setText(model.getDoseMin() +"-"+model.getDoseMax()+" g");
        }

        if(model.getETimeMin() == model.getETimeMax()){
            tvRecipeETime.setText(model.getETimeMin() +" s");
        }
        else{
            tvRecipeETime.setText(model.getETimeMin() +"-"+model.getETimeMax()+" s");
        }

        if(model.getOutputMin() == model.getOutputMax()){
            tvRecipeOutput.setText(model.getOutputMin() +" g");
        }
        else{
            tvRecipeOutput.setText(model.getOutputMin() +"-"+model.getOutputMax()+" g");
        }

    }

    private ERecordListAdapter getRecordListAdapter(){
        return (ERecordListAdapter) m_rvRecordList.getAdapter();
    }

    @Override
    public void onRootViewClick(int position) {
        // The tapped record becomes the target record in the shared holder, which the result page
        // added next can then read.
        ERecordData targetEspressoAnalytic = m_recordModels.get(position);

        EModeDataHodor.getInstance().getEModeInfo().setTargetEspressoRecord(targetEspressoAnalytic);

        EModePageChanger.addPage(PagesEMode.ESPRESSO_RECORD_RESULT).broadcast(getContext());
    }

    @Override
    public void onSpecificViewClick(int id, int position) {

    }

    private EModeInfo getInfo(){
        return EModeDataHodor.getInstance().getEModeInfo();
    }

    private void getTargetMap(){

        // Takes the value of the map's first entry only; the by-day page stores a single day's map
        // here, so its records are this day's records.
        m_recordModels = EModeDataHodor.getInstance().getEModeInfo().getTargetMap()
                .entrySet().iterator().next().getValue();

        // Clearing, then adding, then notifying replaces all rows instead of adding to rows left
        // from an earlier day.
        getRecordListAdapter().clearItems();
        getRecordListAdapter().addItems(m_recordModels);
        getRecordListAdapter().notifyDataSetChanged();
    }
}
