/*
 * Binds a list of ERecipeData into rows of the espresso recipe item layout, showing each recipe's
 * name, update date and its dose, output and extraction-time ranges. Every created holder gets the
 * one click listener passed to the constructor.
 */
package com.landario.jimmy.comp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landario.jimmy.R;
import com.landario.jimmy.comp.comp.ERecipeData;
import com.library.android_common.component.date.YMDHMS;
import com.ray.library.easyrecyclerview.adapter.SingleVHAdapter;
import com.ray.library.easyrecyclerview.holder.BaseRecyclerViewHolder;
import com.ray.library.easyrecyclerview.listener.OnItemClickListener;

import java.util.ArrayList;

public class ERecipeListAdapter extends SingleVHAdapter<BaseRecyclerViewHolder, ERecipeData> {

    private OnItemClickListener listener;

    public ERecipeListAdapter(Context context, ArrayList<ERecipeData> listItems, OnItemClickListener listener) {
        super(context, listItems);

        this.listener = listener;
    }

    @Override
    protected BaseRecyclerViewHolder onCreateViewHolderImp(ViewGroup parent) {

        // The row is inflated with attachToRoot false, since the RecyclerView attaches it itself.
        BaseRecyclerViewHolder baseRecyclerViewHolder = new BaseRecyclerViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.comp_tmode_espresso_recipe_item, parent, false));

        baseRecyclerViewHolder.setOnItemClickListener(listener);

        return baseRecyclerViewHolder;
    }

    @Override
    protected void onBindViewHolderImp(BaseRecyclerViewHolder holder, int index, ERecipeData listItem) {

        holder.getTextView(R.id.espresso_recipe_item_name).setText(listItem.getName());

        // updatedAt must be ISO 8601 text, and only its year-month-day part is shown, in slash
        // form.
        YMDHMS updateDate = YMDHMS.parseByISO8601(listItem.getUpdatedAt());
        holder.getTextView(R.id.espresso_recipe_item_update_time_tv).setText(updateDate.ymd().toSlashString());

        // A range collapses to one value when both ends are equal: dose 18 and 18 gives "18g", 18
        // and 20 gives "18-20g". Output is a double, so it prints as "36.0g" or "36.0-40.5g", and
        // its ends must be exactly equal to collapse.
        String doseStr = listItem.getDoseMin() == listItem.getDoseMax() ? listItem.getDoseMin() + "g" :
                listItem.getDoseMin() + "-" + listItem.getDoseMax() + "g";
        holder.getTextView(R.id.espresso_recipe_item_input_dose_tv).setText(doseStr);

        String outputStr = listItem.getOutputMin() == listItem.getOutputMax() ? listItem.getOutputMin() + "g" :
                listItem.getOutputMin() + "-" + listItem.getOutputMax() + "g";
        holder.getTextView(R.id.espresso_recipe_item_output_tv).setText(outputStr);

        String eTimeStr = listItem.getETimeMin() == listItem.getETimeMax() ? listItem.getETimeMin() + "s" :
                listItem.getETimeMin() + "-" + listItem.getETimeMax() + "s";
        holder.getTextView(R.id.espresso_recipe_item_extraction_time_tv).setText(eTimeStr);

        holder.getImageView(R.id.espresso_recipe_item_line_iv).setVisibility(View.VISIBLE);
    }

    @Override
    protected int getInitItemCount() {
        return 0;
    }
}
