/*
 * Shows one recycler row per day of espresso records. Each item is a map, and only its first
 * entry's record list is read. The row shows the month and day, the year, the cup count, the dose
 * from failed cups with the failed share by count, and the total dose. Every created holder shares
 * the click listener given at construction.
 */
package com.landario.jimmy.view.mode_e.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.landario.jimmy.R;
import com.landario.jimmy.comp.comp.ERecordData;
import com.library.android_common.component.date.YMDHMS;
import com.library.android_common.util.DoubleUtil;
import com.ray.library.easyrecyclerview.adapter.SingleVHAdapter;
import com.ray.library.easyrecyclerview.holder.BaseRecyclerViewHolder;
import com.ray.library.easyrecyclerview.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Map;

public class ERecordListByDayAdapter extends SingleVHAdapter<BaseRecyclerViewHolder, Map<String, ArrayList<ERecordData>>> {

    private OnItemClickListener listener;

    public ERecordListByDayAdapter(Context context, ArrayList<Map<String, ArrayList<ERecordData>>> list, OnItemClickListener onItemClickListener) {
        super(context, list);
        listener = onItemClickListener;
    }

    @Override
    protected BaseRecyclerViewHolder onCreateViewHolderImp(ViewGroup parent) {
        BaseRecyclerViewHolder holder = new BaseRecyclerViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.comp_emode_espresso_record_by_day_item, parent, false));
        holder.setOnItemClickListener(listener);
        return holder;
    }

    @Override
    protected void onBindViewHolderImp(BaseRecyclerViewHolder holder, int position, Map<String, ArrayList<ERecordData>> listMap) {
        // An empty map binds nothing, so the row keeps whatever text it already had.
        if (!listMap.isEmpty()) {
            // The map key is ignored, and the date comes from the first record. That list must be
            // non-empty, or get(0) throws.
            ArrayList<ERecordData> list = listMap.entrySet().iterator().next().getValue();
            YMDHMS createdTime = YMDHMS.parseByISO8601(list.get(0).getCreatedAt());
            holder.getTextView(R.id.espresso_record_by_day_item_create_month_day_tv).setText(createdTime.ymd().md().toDashString());
            holder.getTextView(R.id.espresso_record_by_day_item_create_year_tv).setText(createdTime.ymd().y().strYear());

            holder.getTextView(R.id.espresso_record_by_day_item_cup_count_tv).setText(list.size() + "");

            int failCount = 0;
            double failDose = 0;
            double totalDose = 0;
            // A single pass counts failed cups and sums both their dose and the total dose.
            for (ERecordData data : list) {
                if (!data.isPass()) {
                    failCount++;
                    failDose += data.getDose();
                }
                totalDose += data.getDose();
            }

            // The failure percentage is by cup count, not by dose; 1 failed cup out of 4 gives
            // 25.0.
            double per = ((double) failCount / list.size()) * 100;
            DoubleUtil perUtil = new DoubleUtil(per);
            // The failed dose is printed as the raw double, while the percentage is cut to one
            // decimal by DoubleUtil.
            String failDoseText = failDose + " g(" + perUtil.reSizeDecimal(1) + "%)";
            holder.getTextView(R.id.espresso_record_by_day_item_fail_dose_count_tv).setText(failDoseText);

            // The total dose is also reduced to one decimal before the gram suffix is added.
            DoubleUtil totalUtil = new DoubleUtil(totalDose);
            holder.getTextView(R.id.espresso_record_by_day_item_total_dose_tv).setText(totalUtil.reSizeDecimal(1) + " g");
        }
    }

    @Override
    protected int getInitItemCount() {
        return 0;
    }
}
