/*
 * Binds saved brew records into list rows showing the recipe name, the creation date and time, the
 * total water volume in grams and the total time in seconds. The adapter keeps the list reference
 * it is given, so its rows and count follow that list. Each recipe name is looked up through
 * PModeManager.getRecipeById by the record's recipe id.
 */
package com.landario.jimmy.view.mode_p;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landario.jimmy.R;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecipe;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecord;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;

public class PModeRecordListAdapter extends RecyclerView.Adapter<PModeRecordListAdapter.ViewHolder>{
    private ArrayList<ModelPModeRecord> m_recordList;

    public PModeRecordListAdapter(ArrayList<ModelPModeRecord> recordLst) {
        m_recordList = recordLst;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // With a null parent, the root's layout_* attributes have no parent to apply to, so the
        // layout manager supplies default layout params.
        View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comp_pmode_record_list_item,null);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        ModelPModeRecord record = m_recordList.get(i);

        // A null entry is logged, and the holder's texts are left as they were.
        if(record == null){
            LogUtil.d(PModeRecordListAdapter.class, " Record is null !");
            return;
        }

        ModelPModeRecipe recipe = PModeManager.getRecipeById(record.getJrecipe_id());
        // When no recipe matches the id, the name is not set, so a reused holder keeps the name it
        // showed before.
        if(recipe != null) {
            viewHolder.m_tvRecipeName.setText( recipe.getName() );
        }

        // The date in slash form and the time cut to hours and minutes are joined by one space.
        viewHolder.m_tvDate.setText( record.getCreated_time().ymd().toSlashString()
                                    + " "
                                    + record.getCreated_time().hms().hm().toString()
                                    );
        // Volume is shown with a " g" suffix and time with " s", as raw values from the record
        // data.
        viewHolder.m_tvTotalWeight.setText(record.getRecordData().totalWaterVol() + " g");
        viewHolder.m_tvTotalTime.setText(record.getRecordData().totalTime() + " s");

    }

    @Override
    public int getItemCount() {
        return m_recordList.size();
    }

    /**
     * Finds the four text views once per inflated row so that binding does not search the layout
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView m_tvRecipeName;
        private TextView m_tvDate;
        private TextView m_tvTotalWeight;
        private TextView m_tvTotalTime;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            m_tvRecipeName = itemView.findViewById(R.id.comp_pmode_record_item_recipe_name_tv);
            m_tvDate = itemView.findViewById(R.id.comp_pmode_record_item_date_tv);
            m_tvTotalWeight = itemView.findViewById(R.id.comp_pmode_record_item_output_tv);
            m_tvTotalTime = itemView.findViewById(R.id.comp_pmode_record_item_extract_time_tv);
        }
    }
}
