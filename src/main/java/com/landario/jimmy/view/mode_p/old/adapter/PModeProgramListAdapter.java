/*
 * Feeds a ListView with the steps of a pour program, one row per step showing a generated name,
 * the flow rate, and either the ratio and water volume (pours) or the pause seconds (pauses). When
 * allowAdd is set, one more row using the add layout follows the steps. getCount, getItemViewType
 * and getView all split on whether the position is below the list size, so the list and that flag
 * together decide which layout each row gets. Water volume comes from each step's ratio and the
 * bean weight given at construction.
 */
package com.landario.jimmy.view.mode_p.old.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.model.ModelPModeProgram;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;
import java.util.Locale;

public class PModeProgramListAdapter extends BaseAdapter {

    private ViewHolder m_viewHolder;
    private Activity m_activity;
    private ArrayList<ModelPModeProgram> mProgramList;
    /**
     * Multiplier for each step's ratio when the water volume is shown.
     */
    private double beanWeight;
    private boolean allowAdd;

    public PModeProgramListAdapter(Activity ctx, ArrayList<ModelPModeProgram> recipe, double beanWeight, boolean allowAdd) {

        this.m_activity = ctx;
        this.mProgramList = recipe;
        this.beanWeight = beanWeight;
        this.allowAdd = allowAdd;
    }

    /**
     * With allowAdd the last position equals mProgramList.size() and has no model entry, so code
     * must never index the list with it.
     */
    @Override
    public int getCount() {

        // 編輯模式可以加入program步驟
        if (allowAdd)
            return mProgramList.size() + 1;
        else
            return mProgramList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        // Type 0 is a step row and type 1 is the add row. The ListView only hands getView a
        // recycled view of the same type, so each branch of getView can reuse convertView without
        // checking its layout.
        if (position < mProgramList.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Builds the label by counting the pauses and pours placed before pos, so labels depend on
     * order and change when steps are moved.
     */
    public String getStepName(ArrayList<ModelPModeProgram> programList, int pos) {

        ModelPModeProgram program = programList.get(pos);

        // 取前面編號
        int pourNum = 0;
        int pauseNum = 0;

        String name = "";

        // Only steps strictly before pos are counted; the step itself is handled below.
        for (int i = 0; i < pos; i++) {

            ModelPModeProgram tempProgram = programList.get(i);

            if (tempProgram.isPause()) {
                pauseNum++;
            } else {
                pourNum++;
            }
        }

        if (program.isPause()) {

            // For [pour, pause, pour, pause], the pause at index 1 sees pauseNum 0 and gets the
            // bare pause string, while the pause at index 3 sees pauseNum 1 and gets the pause
            // string followed by " 1".
            if (pauseNum == 0)
                name = m_activity.getString(R.string.pause);
            else
                name = m_activity.getString(R.string.pause) + " " + pauseNum;
        } else {
            // Pours are numbered from 1. In [pour, pause, pour], index 2 sees pourNum 1, which is
            // incremented to 2.
            name = m_activity.getString(R.string.pour) + " " + (++pourNum);
        }
        return name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (position < mProgramList.size()) {

            if (convertView == null) {

                LayoutInflater inflater = LayoutInflater.from(m_activity);
                convertView = inflater.inflate(R.layout.comp_pmode_program_list, null);
            }

            // The views are looked up again on every call, because the holder is not stored in the
            // view's tag.
            m_viewHolder = new ViewHolder(
                    (TextView) convertView.findViewById(R.id.comp_pmode_program_name_tv),
                    (TextView) convertView.findViewById(R.id.comp_pmode_program_flow_rate_tv),
                    (TextView) convertView.findViewById(R.id.comp_pmode_program_ratio_tv),
                    (TextView) convertView.findViewById(R.id.comp_pmode_program_volume_tv),
                    (LinearLayout) convertView.findViewById(R.id.cell_linear_layout),
                    (ImageView) convertView.findViewById(R.id.comp_pmode_program_water_img),
                    (ImageView) convertView.findViewById(R.id.comp_pmode_program_flow_img),
                    (TextView) convertView.findViewById(R.id.mls_tv)

            );

            m_viewHolder.m_tvName.setText(getStepName(mProgramList, position));

            ModelPModeProgram program = mProgramList.get(position);

            m_viewHolder.m_tvRate.setText(String.format(Locale.getDefault(),
                    "%.0f", program.getFlowRate()));

            m_viewHolder.m_tvRatio.setText(String.format(Locale.getDefault(),
                    "(1:%.0f)", program.getRatio()));

            double ratio = program.getRatio();
            double weight = beanWeight;

            LogUtil.d(PModeProgramListAdapter.class, "Adapter info ratio = " + ratio + ", weight = " + weight);

            // Rounded to whole ml. For example, ratio 15 with beanWeight 20 gives 300, shown as
            // "300ml".
            m_viewHolder.m_tvVolume.setText(String.format(Locale.getDefault(),
                    "%.0fml", program.getRatio() * beanWeight));

            // Pause rows hide the ratio, volume, icons and ml label. They overwrite the rate text
            // set above with the pause time in seconds.
            if (program.isPause()) {

                m_viewHolder.m_tvRatio.setVisibility(View.GONE);
                m_viewHolder.m_tvVolume.setVisibility(View.GONE);
                m_viewHolder.image1.setVisibility(View.GONE);
                m_viewHolder.image2.setVisibility(View.GONE);
                m_viewHolder.mlsTextView.setVisibility(View.GONE);

                m_viewHolder.m_tvRate.setText(String.format(Locale.getDefault(),
                        "%.0fs", program.getPauseTime()));

                m_viewHolder.bgLayout.setBackgroundResource(R.drawable.rounded_corner_orange);
            } else {

                m_viewHolder.bgLayout.setBackgroundResource(R.drawable.rounded_corner_blue);

                // Visibility has to be restored because a recycled view may come from a pause row
                // that hid these views.
                m_viewHolder.m_tvRatio.setVisibility(View.VISIBLE);
                m_viewHolder.m_tvVolume.setVisibility(View.VISIBLE);
                m_viewHolder.image1.setVisibility(View.VISIBLE);
                m_viewHolder.image2.setVisibility(View.VISIBLE);
                m_viewHolder.mlsTextView.setVisibility(View.VISIBLE);

            }
        } else {

            // The add row shows a fixed layout, so it only needs inflating.
            if (convertView == null) {

                LayoutInflater inflater = LayoutInflater.from(m_activity);
                convertView = inflater.inflate(R.layout.comp_pmode_program_add, null);
            }
        }

        return convertView;
    }

    class ViewHolder {

        private TextView m_tvName;
        private TextView m_tvRate;
        private TextView m_tvRatio;
        private TextView m_tvVolume;
        private LinearLayout bgLayout;
        private ImageView image1, image2;
        private TextView mlsTextView;

        ViewHolder(TextView name, TextView rate, TextView ratio, TextView volume,
                   LinearLayout bgLayout, ImageView image1, ImageView image2, TextView mlsTextView) {
            m_tvName = name;
            m_tvRate = rate;
            m_tvRatio = ratio;
            m_tvVolume = volume;
            this.bgLayout = bgLayout;
            this.image1 = image1;
            this.image2 = image2;
            this.mlsTextView = mlsTextView;
        }
    }
}
