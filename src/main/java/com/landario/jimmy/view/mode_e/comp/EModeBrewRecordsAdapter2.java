/*
 * RecyclerView adapter with the same rows as the ListView records adapter: date with slashes,
 * record count with a singular or plural label, and device name. Each holder finds its views once
 * when it is created, and onBindViewHolder only fills them from the record at the bound position.
 * The record list is kept by reference, so the item count follows that list.
 */
package com.landario.jimmy.view.mode_e.comp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landario.jimmy.R;
import com.landario.jimmy.model.ModelDateRecord;
import com.library.android_common.util.StrUtil;

import java.util.ArrayList;

public class EModeBrewRecordsAdapter2 extends RecyclerView.Adapter<EModeBrewRecordsAdapter2.ViewHolder> {

    private Activity m_ctx;
    private ArrayList<ModelDateRecord> m_records;

    /**
     * Views are looked up once per holder here rather than on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView m_tvName, m_tvRecords, m_tvDate;
        private LinearLayout m_llvItem;

        public
        ViewHolder(View v) {
            super(v);
            m_llvItem = v.findViewById(R.id.comp_emode_brew_records_list_item_llv);
            m_tvName = v.findViewById(R.id.comp_emode_brew_records_list_item_name_tv);
            m_tvRecords = v.findViewById(R.id.comp_emode_brew_records_list_item_records_tv);
            m_tvDate = v.findViewById(R.id.comp_emode_brew_records_list_item_date_tv);
        }
    }

    public EModeBrewRecordsAdapter2(Activity ctx, ArrayList<ModelDateRecord> records) {
        m_ctx = ctx;
        m_records = records;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with the parent's context but without a parent root.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comp_emode_brew_records_list, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        ModelDateRecord pos = m_records.get(i);

        // Logs each record with the "[EMODE_RECORD]" tag whenever a row is bound.
        pos.println("[EMODE_RECORD]");
        viewHolder.m_tvDate.setText(pos.getYmd().toSlashString());

        // A size of 0 or 1 takes the single_record label, and larger sizes take many_records.
        if (pos.getSize() <= 1) {
            viewHolder.m_tvRecords.setText(pos.getSize() + StrUtil.spaceOf(m_ctx.getResources().getString(R.string.single_record)));
        } else {
            viewHolder.m_tvRecords.setText(pos.getSize() + StrUtil.spaceOf(m_ctx.getResources().getString(R.string.many_records)));
        }

        viewHolder.m_tvName.setText(pos.getDeviceName());
    }

    @Override
    public int getItemCount() {
        // The item count reads the shared list live, so changes to it show up on the next layout
        // query.
        return m_records.size();
    }


}
