/*
 * Shows each espresso record as a recycler row with its creation time (hour and minute), dose,
 * output and extraction time. Output and time turn red when they fall outside the target recipe's
 * range. The target recipe is fetched from the EModeDataHodor singleton on every lookup, so a row
 * is judged against whichever recipe is current when it is bound. Every holder created shares the
 * single click listener passed to the constructor.
 */
package com.landario.jimmy.view.mode_e.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.comp.comp.ERecipeData;
import com.landario.jimmy.comp.comp.ERecordData;
import com.landario.jimmy.view.mode_e.holder.EModeDataHodor;
import com.library.android_common.component.date.YMDHMS;
import com.ray.library.easyrecyclerview.adapter.SingleVHAdapter;
import com.ray.library.easyrecyclerview.holder.BaseRecyclerViewHolder;
import com.ray.library.easyrecyclerview.listener.OnItemClickListener;

import java.util.ArrayList;

public class ERecordListAdapter extends SingleVHAdapter<BaseRecyclerViewHolder, ERecordData> {

    private OnItemClickListener listener;

    public ERecordListAdapter(Context context, ArrayList<ERecordData> list, OnItemClickListener onItemClickListener) {
        super(context, list);
        listener = onItemClickListener;
    }

    @Override
    protected BaseRecyclerViewHolder onCreateViewHolderImp(ViewGroup parent) {
        // The row is inflated into the parent without being attached; the base adapter adds it.
        BaseRecyclerViewHolder holder = new BaseRecyclerViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.comp_emode_espresso_record_item, parent, false));
        holder.setOnItemClickListener(listener);
        return holder;
    }

    @Override
    protected void onBindViewHolderImp(BaseRecyclerViewHolder holder, int position, ERecordData listItem) {
        // The record's creation time arrives as an ISO 8601 string; only its hour and minute are
        // displayed.
        YMDHMS createdTime = YMDHMS.parseByISO8601(listItem.getCreatedAt());
        holder.getTextView(R.id.espresso_record_item_create_time_tv).setText(createdTime.hms().hm().toString());
        holder.getTextView(R.id.espresso_record_item_input_dose_tv).setText(listItem.getDose() + " g");

        TextView outputTv = holder.getTextView(R.id.espresso_record_item_output_tv);
        // Colour is reset to white before the range check because holders are reused, and a red
        // from an earlier row would otherwise remain.
        outputTv.setTextColor(Color.WHITE);
        // Distinct min and max form an inclusive range; for example, with min 30 and max 36, an
        // output of 37 turns red and 36 stays white.
        if (getRecipe().getOutputMin() != getRecipe().getOutputMax()) {
            if (listItem.getOutput() < getRecipe().getOutputMin() || listItem.getOutput() > getRecipe().getOutputMax()) {
                outputTv.setTextColor(Color.RED);
            }
        } else {
            // Equal min and max mean a single target with a tolerance of 0.5 either side; with a
            // target of 36, 35.6 stays white and 35.4 turns red.
            if (listItem.getOutput() < getRecipe().getOutputMax() - 0.5 || listItem.getOutput() > getRecipe().getOutputMax() + 0.5) {
                outputTv.setTextColor(Color.RED);
            }
        }
        outputTv.setText(listItem.getOutput() + " g");

        TextView etimeTv = holder.getTextView(R.id.espresso_record_item_extraction_time_tv);
        etimeTv.setTextColor(Color.WHITE);
        // Extraction time follows the same two rules as output, with the range or the ±0.5
        // tolerance taken from the recipe's ETime bounds.
        if (getRecipe().getETimeMin() != getRecipe().getETimeMax()) {
            if (listItem.getETime() < getRecipe().getETimeMin() || listItem.getETime() > getRecipe().getETimeMax()) {
                etimeTv.setTextColor(Color.RED);
            }
        } else {
            if (listItem.getETime() < getRecipe().getETimeMax() - 0.5 || listItem.getETime() > getRecipe().getETimeMax() + 0.5) {
                etimeTv.setTextColor(Color.RED);
            }
        }
        etimeTv.setText(listItem.getETime() + " s");
    }

    @Override
    protected int getInitItemCount() {
        return 0;
    }

    /**
     * Called several times per bind, and it walks the singleton each time rather than caching the
     * recipe.
     */
    private ERecipeData getRecipe() {
        return EModeDataHodor.getInstance().getEModeInfo().getTargetEspressoRecipe();
    }
}
