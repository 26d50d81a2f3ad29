/*
 * ListView adapter for a ListJRecord day report. Each row shows an order number or a standard
 * label, water in grams, ttime with a "t" suffix, and the hour and minute it was recorded. The
 * constructor reads the list's standard-record count once into m_startIndex. getView then numbers
 * the non-standard rows relative to that count, so the numbering stays fixed even if the list
 * changes later. Each call inflates a fresh row and builds a new holder, and it sets the four
 * column titles and every value colour explicitly for each row.
 */
package com.landario.jimmy.view.mode_e.comp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.model.record.ListJRecord;
import com.landario.jimmy.model.record.ModelJRecord;
import com.library.android_common.component.date.hms.HMS;

public class EModeReportDailyAdapter extends BaseAdapter {
    private Activity m_ctx;
    /**
     * The position at which numbering of ordinary records begins. It is read from getStdSize()
     * once in the constructor.
     */
    private int m_startIndex = 0;
    private ListJRecord m_records;
    /**
     * Holds only the holder of the row built most recently.
     */
    private ViewHolder m_viewHolder;

    public EModeReportDailyAdapter(Activity ctx, ListJRecord records) {
        m_ctx = ctx;
        m_records = records;
        m_startIndex = records.getStdSize();
    }

    @Override
    public int getCount() {
        return m_records.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View viewItem = LayoutInflater.from(m_ctx).inflate(R.layout.comp_emode_report_list, null);
        m_viewHolder = new ViewHolder((LinearLayout) viewItem.findViewById(R.id.comp_emode_report_list_item_llv),
                (LinearLayout) viewItem.findViewById(R.id.comp_emode_report_list_all_title_llv),
                (TextView) viewItem.findViewById(R.id.comp_emode_report_list_order_title_tv),
                (TextView) viewItem.findViewById(R.id.comp_emode_report_list_extraction_title_tv),
                (TextView) viewItem.findViewById(R.id.comp_emode_report_list_period_title_tv),
                (TextView) viewItem.findViewById(R.id.comp_emode_report_list_time_title_tv),
                (TextView) viewItem.findViewById(R.id.comp_emode_report_list_order_value_tv),
                (TextView) viewItem.findViewById(R.id.comp_emode_report_list_extraction_value_tv),
                (TextView) viewItem.findViewById(R.id.comp_emode_report_list_time_value_tv),
                (TextView) viewItem.findViewById(R.id.comp_emode_report_list_creation_time_value_tv),
                viewItem.findViewById(R.id.comp_emode_report_list_divider_v));

        // The column titles are written into every row, because each row is inflated fresh.
        m_viewHolder.m_tvOrderTitle.setText(R.string.record_order);
        m_viewHolder.m_tvExtractionTitle.setText(R.string.record_extraction);
        m_viewHolder.m_tvPeriodTitle.setText(R.string.record_period);
        m_viewHolder.m_tvTimeTitle.setText(R.string.record_time);

        ModelJRecord pos = m_records.get(i);
        // Numbering starts at 1 at position m_startIndex; with 2 standard records, position 2
        // shows 1 and position 4 shows 3. It lines up only when standard records take the leading
        // positions.
        int order = (i - m_startIndex + 1);

        m_viewHolder.m_tvExtraction.setText(pos.getWater() + "g");
        m_viewHolder.m_tvTime.setText(pos.getTtime() + "t");

        // A missing record time leaves the creation-time cell blank rather than failing.
        if (pos.getRecord_time() != null) {
            HMS hms = pos.getRecord_time().hms();
            // Hour and minute are joined with a colon exactly as HMS returns them.
            m_viewHolder.m_tvCreationTime.setText(hms.hour() + ":" + hms.min());
        } else {
            m_viewHolder.m_tvCreationTime.setText("");
        }

        // Standard rows are drawn in the brand blue and show the daily_standard label in place of
        // a number. Other rows are drawn in white with their computed order.
        if (pos.isStandard()) {
            m_viewHolder.m_tvOrder.setTextColor(m_ctx.getColor(R.color.jimmyBlue));
            m_viewHolder.m_tvExtraction.setTextColor(m_ctx.getColor(R.color.jimmyBlue));
            m_viewHolder.m_tvTime.setTextColor(m_ctx.getColor(R.color.jimmyBlue));
            m_viewHolder.m_tvCreationTime.setTextColor(m_ctx.getColor(R.color.jimmyBlue));
            m_viewHolder.m_tvOrder.setText(m_ctx.getResources().getString(R.string.daily_standard));
        } else {
            m_viewHolder.m_tvOrder.setTextColor(m_ctx.getColor(R.color.WHITE));
            m_viewHolder.m_tvExtraction.setTextColor(m_ctx.getColor(R.color.WHITE));
            m_viewHolder.m_tvTime.setTextColor(m_ctx.getColor(R.color.WHITE));
            m_viewHolder.m_tvCreationTime.setTextColor(m_ctx.getColor(R.color.WHITE));
            m_viewHolder.m_tvOrder.setText(String.valueOf(order));
        }

        return viewItem;
    }


    /**
     * Bundles the eleven views found in one report row.
     */
    class ViewHolder {
        private LinearLayout m_llvItem, m_llvAllTitle;
        private TextView m_tvOrderTitle, m_tvExtractionTitle, m_tvPeriodTitle, m_tvTimeTitle,
                m_tvOrder, m_tvExtraction, m_tvTime, m_tvCreationTime;
        private View m_vDivider;

        ViewHolder(LinearLayout llv_item, LinearLayout llv_allTitle, TextView tvOrderTitle, TextView tvExtractionTitle,
                   TextView tvPeriodTitle, TextView tvTimeTitle, TextView tvOrder, TextView tvExtraction, TextView tvTime,
                   TextView tvCreationTime, View vDivider) {
            m_llvItem = llv_item;
            m_llvAllTitle = llv_allTitle;
            m_tvOrderTitle = tvOrderTitle;
            m_tvExtractionTitle = tvExtractionTitle;
            m_tvPeriodTitle = tvPeriodTitle;
            m_tvTimeTitle = tvTimeTitle;
            m_tvOrder = tvOrder;
            m_tvExtraction = tvExtraction;
            m_tvTime = tvTime;
            m_tvCreationTime = tvCreationTime;
            m_vDivider = vDivider;
        }
    }
}
