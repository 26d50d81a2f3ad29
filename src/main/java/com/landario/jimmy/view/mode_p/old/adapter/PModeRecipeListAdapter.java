/*
 * Lists saved recipes in a ListView, one row per ModelJRecipe showing its name, creation date,
 * bean grams, total poured water in ml and temperature. getView inflates the row layout only when
 * no recycled view is supplied. It keeps the looked-up TextViews in a ViewHolder stored as the
 * view's tag, so later calls only rebind the text. The list is held by reference, so changes the
 * caller makes to it appear after the ListView is refreshed.
 */
package com.landario.jimmy.view.mode_p.old.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.model.record.ModelJRecipe;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;

public class PModeRecipeListAdapter extends BaseAdapter {

    /**
     * Holds the holder of the row most recently bound, reassigned on each getView call.
     */
    private ViewHolder m_viewHolder;
    private Activity m_ctx;
    private ArrayList<ModelJRecipe> mRecipeList;

    public PModeRecipeListAdapter(Activity ctx, ArrayList<ModelJRecipe> list) {

        m_ctx = ctx;
        mRecipeList = list;
    }

    @Override
    public int getCount() {
        return mRecipeList.size();
    }

    @Override
    public Object getItem(int pos) {
        return mRecipeList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(m_ctx);

            convertView = inflater.inflate(R.layout.comp_pmode_recipe_list, null);

            m_viewHolder = new ViewHolder(
                    (TextView) convertView.findViewById(R.id.comp_pmode_recipe_name_tv),
                    (TextView) convertView.findViewById(R.id.comp_pmode_recipe_date_tv),
                    (TextView) convertView.findViewById(R.id.comp_pmode_recipe_bean_tv),
                    (TextView) convertView.findViewById(R.id.comp_pmode_recipe_water_vol_tv),
                    (TextView) convertView.findViewById(R.id.comp_pmode_recipe_temperature_tv)
            );
            // Storing the holder in the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(m_viewHolder);
        } else {
            // This cast relies on every recycled view having been created by the branch above,
            // which always sets the tag.
            m_viewHolder = (ViewHolder) convertView.getTag();
        }

        ModelJRecipe recipe = mRecipeList.get(pos);

        LogUtil.d(PModeRecipeListAdapter.class, "[ p mode recipe list adapter ], pos = " + pos);
        // Logs the recipe on every bind, including each time a row scrolls back into view.
        recipe.println("[ p mode recipe list adapter ]");

        m_viewHolder.m_tvName.setText(recipe.getName());
        m_viewHolder.m_tvDate.setText(recipe.getCreated_at_toYMDString());
        // Units are appended as plain strings to the values' default string form, with no locale
        // formatting.
        m_viewHolder.m_tvBean.setText(recipe.getBean_gram() + "g");
        m_viewHolder.m_tvWaterVol.setText(recipe.getPoursWaterSum() + "ml");
        m_viewHolder.m_tvTemperature.setText(recipe.getTemperature() + "℃");

        return convertView;
    }

    class ViewHolder {

        private TextView m_tvName;
        private TextView m_tvDate;
        private TextView m_tvBean;
        private TextView m_tvWaterVol;
        private TextView m_tvTemperature;

        ViewHolder(TextView name, TextView date, TextView bean, TextView water_vol,
                   TextView temperature) {
            m_tvName = name;
            m_tvDate = date;
            m_tvBean = bean;
            m_tvWaterVol = water_vol;
            m_tvTemperature = temperature;
        }
    }
}
