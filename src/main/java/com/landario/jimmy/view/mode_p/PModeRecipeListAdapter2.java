/*
 * Shows a list of recipes as rows with name, date, bean weight, water volume and temperature. The
 * adapter keeps the list it is given and reads it on every bind and every count, so changes the
 * owner makes to that list show up once the adapter is notified. getRecipe and get are two
 * identical ways to look up a recipe by position.
 */
package com.landario.jimmy.view.mode_p;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landario.jimmy.R;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecipe;

import java.util.ArrayList;

public class PModeRecipeListAdapter2 extends RecyclerView.Adapter<PModeRecipeListAdapter2.ViewHolder>
{
    class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView  m_tvName, m_tvDate, m_tvBean, m_tvWaterVol, m_tvTemperature;

        public ViewHolder(View itemView)
        {
            super(itemView);

            this.m_tvName        = itemView.findViewById(R.id.comp_pmode_recipe_name_tv);
            this.m_tvDate        = itemView.findViewById(R.id.comp_pmode_recipe_date_tv);
            this.m_tvBean        = itemView.findViewById(R.id.comp_pmode_recipe_bean_tv);
            this.m_tvWaterVol    = itemView.findViewById(R.id.comp_pmode_recipe_water_vol_tv);
            this.m_tvTemperature = itemView.findViewById(R.id.comp_pmode_recipe_temperature_tv);
        }
    }

    private Activity m_ctx;
    private ViewHolder m_viewHolder;
    private ArrayList<ModelPModeRecipe> m_recipeList;

    /**
     * The list is stored by reference, not copied, so the caller and the adapter share the same
     * ArrayList.
     */
    public PModeRecipeListAdapter2(Activity ctx, ArrayList<ModelPModeRecipe> list)
    {
        this.m_ctx = ctx;
        this.m_recipeList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comp_pmode_recipe_list, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        ModelPModeRecipe recipe = m_recipeList.get(position);
        holder.m_tvName.setText(recipe.getName());
        holder.m_tvDate.setText(recipe.getUpdated_at_toYMDString());
        holder.m_tvBean.setText(recipe.getBean_gram()+"g");
        // Water is rounded to the nearest whole millilitre, so 249.6 shows as 250ml; bean grams
        // are shown as returned, with a g suffix.
        holder.m_tvWaterVol.setText(Math.round(recipe.getRecipeWater()) + "ml");
        holder.m_tvTemperature.setText(recipe.getPourRecipeDegreeFormat());
    }

    @Override
    public int getItemCount() {
        return m_recipeList.size();
    }

    /**
     * Like get below, this throws IndexOutOfBoundsException for a position outside the list.
     */
    public ModelPModeRecipe getRecipe(int position)
    {
        return m_recipeList.get(position);
    }

    /**
     * Returns the same count as getItemCount.
     */
    public int size()
    {
        return m_recipeList.size();
    }

    public ModelPModeRecipe get(int index)
    {
        return m_recipeList.get(index);
    }
}
