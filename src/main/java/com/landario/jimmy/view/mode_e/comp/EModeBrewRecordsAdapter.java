/*
 * ListView adapter for ModelDateRecord entries. Each row shows the record's date with slashes, its
 * record count with a singular or plural label, and its device name. Every getView call inflates a
 * fresh row and builds a new ViewHolder, ignoring the recycled view passed in. Positions are the
 * only handle on items, since getItem gives null and getItemId gives 0.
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
import com.landario.jimmy.model.ModelDateRecord;
import com.library.android_common.util.StrUtil;

import java.util.ArrayList;

public class EModeBrewRecordsAdapter extends BaseAdapter {
    private final String STR_RECORDS = "Records";
    private Activity m_ctx;
    private ArrayList<ModelDateRecord> m_records;
    /**
     * Holds only the holder of the row built most recently; each getView call overwrites it.
     */
    private ViewHolder m_viewHolder;

    public EModeBrewRecordsAdapter(Activity ctx, ArrayList<ModelDateRecord> records) {
        m_ctx = ctx;
        m_records = records;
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
        // A new row is inflated on every call, so the holder is never reused across rows.
        View viewItem = LayoutInflater.from(m_ctx).inflate(R.layout.comp_emode_brew_records_list, null);
        m_viewHolder = new ViewHolder((LinearLayout) viewItem.findViewById(R.id.comp_emode_brew_records_list_item_llv), (TextView) viewItem.findViewById(R.id.comp_emode_brew_records_list_item_name_tv),
                (TextView) viewItem.findViewById(R.id.comp_emode_brew_records_list_item_records_tv), (TextView) viewItem.findViewById(R.id.comp_emode_brew_records_list_item_date_tv));

        ModelDateRecord pos = m_records.get(i);
        m_viewHolder.m_tvDate.setText(pos.getYmd().toSlashString());

        // Counts of 0 and 1 both take the singular label; a count of 3 becomes "3" followed by the
        // many_records string as returned by StrUtil.spaceOf.
        if (pos.getSize() <= 1) {
            m_viewHolder.m_tvRecords.setText(pos.getSize() + StrUtil.spaceOf(m_ctx.getResources().getString(R.string.single_record)));
        } else {
            m_viewHolder.m_tvRecords.setText(pos.getSize() + StrUtil.spaceOf(m_ctx.getResources().getString(R.string.many_records)));
        }
        m_viewHolder.m_tvName.setText(pos.getDeviceName());

        return viewItem;
    }


    /**
     * Groups the four looked-up row views so binding can reach them by field.
     */
    class ViewHolder {
        private TextView m_tvName, m_tvRecords, m_tvDate;
        private LinearLayout m_llvItem;

        ViewHolder(LinearLayout llv_item, TextView tv_name, TextView tv_records, TextView tv_date) {
            m_llvItem = llv_item;
            m_tvName = tv_name;
            m_tvRecords = tv_records;
            m_tvDate = tv_date;
        }
    }
}
