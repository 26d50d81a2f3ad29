/*
 * Shows a P-mode recipe in a RecyclerView as one header row followed by one row per program. Every
 * row inflates a single layout holding four sections (recipe info, pour, pause, add), and binding
 * leaves one of them visible. The constructors copy the given recipe through
 * ModelPModeRecipe.cloneOf and make sure position 0 is a header. In edit mode they also append a
 * button entry, which binds as the trailing Add row. Swaps and removals edit that adapter-owned
 * recipe and then notify the RecyclerView, while clicks go through each ViewHolder to the shared
 * OnItemClickListener as a view id plus an adapter position.
 */
package com.landario.jimmy.view.mode_p;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landario.jimmy.R;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecipe;
import com.library.android_common.util.DoubleUtil;
import com.ray.library.easyrecyclerview.listener.OnItemClickListener;

public class PModeProcessSettingAdapter extends RecyclerView.Adapter<PModeProcessSettingAdapter.ViewHolder> {
    /**
     * Counts the holders onCreateViewHolder has created and is used there as a program position to
     * pick the first visible section; it wraps to 0 once it reaches the recipe size.
     */
    private int m_index = 0;
    private PModeActivity2 m_act;
    private ModelPModeRecipe m_pmodeRecipe;
    private boolean m_isEditMode = false;
    /**
     * isSetBeanWeight is only a flag exposed through isSetBeanWeight(); isWeightLocked decides, in
     * create mode, whether the header shows the locked bean-weight icon.
     */
    private boolean m_isCreateMode = false, isSetBeanWeight = false, isWeightLocked = false;
    private OnItemClickListener listener;

    public PModeProcessSettingAdapter(PModeActivity2 act, ModelPModeRecipe pmodeRecipe, boolean isEdit, OnItemClickListener listener) {
        m_act = act;
        // The header insertion and the edit-mode button below act on this instance, which is also
        // what getAdapterRecipe returns.
        m_pmodeRecipe = ModelPModeRecipe.cloneOf(pmodeRecipe);
        if (!m_pmodeRecipe.hasHeader()) {
            m_pmodeRecipe.addHeader();
        }
        m_isEditMode = isEdit;
        this.listener = listener;
        // In edit mode the list gets a trailing button entry, so getItemCount includes it and
        // onBindViewHolder shows the Add section at the last position; otherwise checkIsViewMode
        // is called on the recipe instead.
        if (m_isEditMode) {
            m_pmodeRecipe.addBtn();
        } else {
            m_pmodeRecipe.checkIsViewMode();
        }
    }

    public PModeProcessSettingAdapter(PModeActivity2 act, ModelPModeRecipe pmodeRecipe, OnItemClickListener listener) {
        this(act, pmodeRecipe, true, listener);
    }

    /**
     * Create-mode entry point, always in edit mode; a locked weight also raises the
     * isSetBeanWeight flag right away.
     */
    public PModeProcessSettingAdapter(PModeActivity2 act, ModelPModeRecipe pmodeRecipe, OnItemClickListener listener, boolean isCreate, boolean weightLocked) {
        this(act, pmodeRecipe, true, listener);
        m_isCreateMode = isCreate;
        isWeightLocked = weightLocked;
        if (isWeightLocked) {
            setBeanWeight();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // More holders than items can be requested over the adapter's life, so the counter
        // restarts at 0 instead of reading past the end of the recipe.
        if (m_index >= m_pmodeRecipe.size()) {
            m_index = 0;
        }
        ModelPModeRecipe.Program program = m_pmodeRecipe.get(m_index);

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comp_pmode_program_item_all, null);
        hideProgramView(view);
        // viewType is not consulted, so the section chosen here depends only on creation order;
        // onBindViewHolder chooses again through showProgramByType for header, Add, pause and pour
        // rows.
        if (m_index == 0) {
            view.findViewById(R.id.comp_pmode_program_item_recipe_info_lly).
                    setVisibility(View.VISIBLE);
        } else {
            if (program.isAdd()) {
                view.findViewById(R.id.comp_pmode_program_item_add_lly).
                        setVisibility(View.VISIBLE);
            } else {
                if (program.isPauseTime()) {
                    view.findViewById(R.id.comp_pmode_program_item_pause_lly).
                            setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.comp_pmode_program_item_pour_lly).
                            setVisibility(View.VISIBLE);
                }
            }

        }
        m_index++;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The program is fetched before the null check on holder, so position must lie inside the
        // recipe even when holder is null.
        ModelPModeRecipe.Program program = m_pmodeRecipe.get(position);

        if (holder == null) {
            return;
        }
        if (position == 0) {
            holder.showProgramByType(ViewHolder.Type.Info);
            holder.m_tvRecipeName.setText(m_pmodeRecipe.getName());
            holder.m_tvBeanWeight.setText(m_pmodeRecipe.getBean_gram() + "g");

            // 算比例
            double ratioSum = 0;
            // Example: a bean weight of 15 and program ratios 3, 5 and 7 give a ratioSum of 15,
            // shown as "1 : " plus the result of reSizeDecimal(1). They give a waterSum of 15*3 +
            // 15*5 + 15*7 = 225, shown as "225g".
            double waterSum = 0;
            for (ModelPModeRecipe.Program pr : m_pmodeRecipe.getPrograms()) {
                ratioSum += pr.getRatio();
                waterSum += (pr.getRatio() * m_pmodeRecipe.getBean_gram());
            }
            holder.m_tvRatio.setText("1 : " + DoubleUtil.of(ratioSum).reSizeDecimal(1));

            // When the programs add up to no water, for example when every ratio is zero, the
            // header falls back to the recipe's own getRecipeWater value, rounded.
            if (waterSum <= 0) {
                holder.m_tvWaterVol.setText(Math.round(m_pmodeRecipe.getRecipeWater())  + "g");
            } else {
                holder.m_tvWaterVol.setText(Math.round(waterSum) + "g");
            }
            holder.m_tvTempDegree.setText(m_pmodeRecipe.getPourRecipeDegreeFormat());

            // Outside edit mode the header gets no click listener, no field underlines and no
            // bean-weight icon, so it stays read-only.
            if (!m_isEditMode) {
                return;
            }
            holder.setOnItemClickListener(listener);
            holder.setItemClickable();
            holder.m_imgBeanWeightCorrect.setVisibility(View.VISIBLE);
            // In create mode the locked icon is set only when the weight is locked; otherwise the
            // ImageView keeps the drawable it already had. Outside create mode the locked icon is
            // always used.
            if (m_isCreateMode) {
                if (isWeightLocked) {
                    holder.m_imgBeanWeightCorrect.setImageDrawable(m_act.getDrawable(R.drawable.ic_locked_bean_weight));
                }
            } else {
                holder.m_imgBeanWeightCorrect.setImageDrawable(m_act.getDrawable(R.drawable.ic_locked_bean_weight));
            }
            holder.m_vNameLine.setVisibility(View.VISIBLE);
            holder.m_vBeanWeightLine.setVisibility(View.VISIBLE);
            holder.m_vRatioLine.setVisibility(View.VISIBLE);
            holder.m_vWaterLine.setVisibility(View.VISIBLE);
            holder.m_vTemperatureLine.setVisibility(View.VISIBLE);
            // The holder is the click listener of each header field, so its onClick reports that
            // field's view id and the listener can tell which value was tapped.
            holder.m_tvRecipeName.setOnClickListener(holder);
            holder.m_tvBeanWeight.setOnClickListener(holder);
            holder.m_tvRatio.setOnClickListener(holder);
            holder.m_tvWaterVol.setOnClickListener(holder);
            holder.m_tvTempDegree.setOnClickListener(holder);

        } else {

            // Program rows are clickable in every mode; only the header depends on edit mode.
            holder.setOnItemClickListener(listener);
            holder.setItemClickable();
            // In edit mode the last position is the button entry added in the constructor, so it
            // shows the Add section and skips the pause and pour binding.
            if (m_isEditMode) {
                if (position == m_pmodeRecipe.size() - 1) {
                    if (position == m_pmodeRecipe.size() - 1) {
                        holder.showProgramByType(ViewHolder.Type.Add);
                    }
                    return;
                }
            }

            // The pause and pour checks are independent. If a program reported both, pour wins,
            // because showProgramByType hides the other sections first. If it reports neither,
            // visibility stays as creation or an earlier bind left it.
            if (m_pmodeRecipe.get(position).isPauseTime()) {
                holder.showProgramByType(ViewHolder.Type.Pause);
                holder.m_tvPauseSec.setText(program.getPauseTime() + "s");
            }

            if (m_pmodeRecipe.get(position).isPour()) {
                holder.showProgramByType(ViewHolder.Type.Pour);
                holder.m_tvPourRatio.setText("1 : " + DoubleUtil.of(program.getRatio()).reSizeDecimal(1));

                // Pour water is this step's ratio times the bean weight, rounded: a ratio of 3
                // with 15 g of beans shows "45g".
                String weight = Math.round(program.getRatio() * m_pmodeRecipe.getBean_gram()) + "g";
                holder.m_tvPourWeight.setText(weight);
                holder.m_tvPourIndex.setText(m_act.getString(R.string.pmode_pour) + " " + program.getIndex());
                holder.m_tvPourRate.setText(program.getFlowRate() + "");
            }
        }
    }

    /**
     * The count includes the header row and, in edit mode, the trailing Add row.
     */
    @Override
    public int getItemCount() {
        return m_pmodeRecipe.size();
    }

    public boolean isEditMode() {
        return m_isEditMode;
    }

    public boolean isSetBeanWeight() {
        return isSetBeanWeight;
    }

    /**
     * Only sets the flag; nothing here changes the recipe's bean weight or clears the flag again.
     */
    public void setBeanWeight() {
        isSetBeanWeight = true;
    }


    /**
     * get program at position
     *
     * @param p program position
     */
    public ModelPModeRecipe.Program getTargetProgram(int p) {
        return m_pmodeRecipe.get(p);
    }

    /**
     * Returns the adapter's own recipe, as changed by swapPosition and removePosition, with the
     * header and any button entry it added.
     */
    public ModelPModeRecipe getAdapterRecipe() {
        return m_pmodeRecipe;
    }

    /**
     * swap two positions
     *
     * @param src   position
     * @param index position
     */
    public void swapPosition(int src, int index) {
        // Locking on the recipe keeps the swap and the header repair together for any code that
        // synchronizes on the same recipe object.
        synchronized (m_pmodeRecipe) {
            m_pmodeRecipe.swap(src, index);
            // A swap involving position 0 can move the header away, so the header is re-added when
            // it is missing.
            if (!m_pmodeRecipe.hasHeader()) {
                m_pmodeRecipe.addHeader();
            }
            // notifyItemMoved animates the move; the two notifyItemChanged calls then rebind both
            // rows so their content matches their new positions.
            notifyItemMoved(src, index);
            notifyItemChanged(src);
            notifyItemChanged(index);
        }
    }

    private void hideProgramView(View view) {
        // every section starts visible; the matching one is chosen in onCreateViewHolder and on bind
        view.findViewById(R.id.comp_pmode_program_item_recipe_info_lly).
                setVisibility(View.VISIBLE);
        view.findViewById(R.id.comp_pmode_program_item_add_lly).
                setVisibility(View.VISIBLE);
        view.findViewById(R.id.comp_pmode_program_item_pause_lly).
                setVisibility(View.VISIBLE);
        view.findViewById(R.id.comp_pmode_program_item_pour_lly).
                setVisibility(View.VISIBLE);
    }

    /**
     * remove position
     *
     * @param p program position
     */
    public void removePosition(int p) {
        // The removal is announced before updateByPrograms runs. notifyDataSetChanged afterwards
        // rebinds every row, so values derived from the whole recipe, such as the header totals,
        // are drawn again.
        m_pmodeRecipe.remove(p);
        notifyItemRemoved(p);
        m_pmodeRecipe.updateByPrograms();
        notifyDataSetChanged();
        // The header check runs after the notifications; the rebinding they request happens on a
        // later layout pass, by which time the header is back in place.
        if (!m_pmodeRecipe.hasHeader()) {
            m_pmodeRecipe.addHeader();
        }
    }

    /**
     * Each holder keeps references to all four sections and to the header fields of the shared
     * layout, and shows one section at a time through showProgramByType.
     */
    static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private enum Type {
            Info, Pour, Pause, Add
        }

        private TextView m_tvPauseSec, m_tvPourIndex, m_tvPourRate, m_tvPourWeight;
        private TextView m_tvPourRatio, m_tvRecipeName, m_tvBeanWeight, m_tvRatio;
        private TextView m_tvWaterVol, m_tvTempDegree;
        private ImageView m_imgBeanWeightCorrect;
        private LinearLayout llyPause, llyPour, llyAdd, llyRecipeInfo;
        private View m_vNameLine, m_vBeanWeightLine, m_vRatioLine, m_vWaterLine, m_vTemperatureLine;
        private OnItemClickListener onItemClickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            llyPause = (LinearLayout)
                    itemView.findViewById(R.id.comp_pmode_program_item_pause_lly);
            m_tvPauseSec = (TextView)
                    itemView.findViewById(R.id.comp_pmode_program_set_pause_tv);
            llyPour = (LinearLayout)
                    itemView.findViewById(R.id.comp_pmode_program_item_pour_lly);
            m_tvPourIndex = (TextView)
                    itemView.findViewById(R.id.comp_pmode_program_pour_index_tv);
            m_tvPourRate = (TextView)
                    itemView.findViewById(R.id.comp_pmode_program_pour_rate_tv);
            m_tvPourWeight = (TextView)
                    itemView.findViewById(R.id.comp_pmode_program_pour_weight_tv);
            m_tvPourRatio = (TextView)
                    itemView.findViewById(R.id.comp_pmode_program_pour_ratio_tv);
            llyAdd = (LinearLayout)
                    itemView.findViewById(R.id.comp_pmode_program_item_add_lly);
            llyRecipeInfo = (LinearLayout)
                    itemView.findViewById(R.id.comp_pmode_program_item_recipe_info_lly);
            m_tvRecipeName = (TextView)
                    itemView.findViewById(R.id.comp_pmode_recipe_info_name_tv);
            m_tvBeanWeight = (TextView)
                    itemView.findViewById(R.id.comp_pmode_recipe_info_bean_weight_tv);
            m_tvRatio = (TextView)
                    itemView.findViewById(R.id.comp_pmode_recipe_info_ratio_tv);
            m_tvWaterVol = (TextView)
                    itemView.findViewById(R.id.comp_pmode_recipe_info_water_tv);
            m_tvTempDegree = (TextView)
                    itemView.findViewById(R.id.comp_pmode_recipe_info_temp_tv);
            m_imgBeanWeightCorrect = (ImageView)
                    itemView.findViewById(R.id.comp_pmode_recipe_info_bean_weight_img);
            m_vNameLine = (View) itemView.findViewById(R.id.comp_pmode_recipe_info_name_line_v);
            m_vBeanWeightLine = (View) itemView.findViewById(R.id.comp_pmode_recipe_info_bean_weight_line_v);
            m_vRatioLine = (View) itemView.findViewById(R.id.comp_pmode_recipe_info_ratio_line_v);
            m_vWaterLine = (View) itemView.findViewById(R.id.comp_pmode_recipe_info_water_line_v);
            m_vTemperatureLine = (View) itemView.findViewById(R.id.comp_pmode_recipe_info_temp_line_v);
        }

        /**
         * Only the first listener sticks. Later calls, made on every bind, are ignored, so a
         * recycled holder keeps the listener it was first given.
         */
        public void setOnItemClickListener(OnItemClickListener listener) {
            if (this.onItemClickListener == null) {
                this.onItemClickListener = listener;
            }
        }

        public void setItemClickable() {
            itemView.setOnClickListener(this);
        }

        public void disableClickable() {
            itemView.setOnClickListener(null);
        }

        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                // A tap on the whole row reports the row view's id, and a tap on a header field
                // reports that field's id. getAdapterPosition can be RecyclerView.NO_POSITION
                // while a removal is still waiting for layout.
                onItemClickListener.onSpecificViewClick(view.getId(), getAdapterPosition());
            }
        }

        public void hideProgram() {
            llyRecipeInfo.setVisibility(View.GONE);
            llyPour.setVisibility(View.GONE);
            llyPause.setVisibility(View.GONE);
            llyAdd.setVisibility(View.GONE);
        }

        /**
         * Hiding all four sections first leaves exactly one visible after the call.
         */
        public void showProgramByType(ViewHolder.Type type) {
            hideProgram();
            switch (type) {
                case Info: {
                    llyRecipeInfo.setVisibility(View.VISIBLE);
                    break;
                }

                case Pour: {
                    llyPour.setVisibility(View.VISIBLE);
                    break;
                }

                case Pause: {
                    llyPause.setVisibility(View.VISIBLE);
                    break;
                }

                case Add: {
                    llyAdd.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }
}
