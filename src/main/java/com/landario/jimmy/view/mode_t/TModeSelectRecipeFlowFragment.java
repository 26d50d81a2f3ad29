/*
 * Shows the bean weight, water weight, level and pour steps of a chosen preset recipe before
 * training. setLevel picks one of three preset ModelJRecord recipes and a level label. onResume
 * writes the parameter texts and rebinds the adapter, which shows each RecipeData step as either a
 * pause row or a numbered pour row. Start training opens DevicesActivity when no device is
 * connected; otherwise it hands the recipe to the parent, tares the scale and switches to the flow
 * rate page. setLevel reads resources through the parent instance and must run before onResume for
 * the chosen level to be shown.
 */
package com.landario.jimmy.view.mode_t;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.comp.comp.RecipeData;
import com.landario.jimmy.model.record.ModelJRecord;
import com.landario.jimmy.view.device.DevicesActivity;

import java.util.ArrayList;

public class TModeSelectRecipeFlowFragment extends BLEJimmyFragment implements View.OnClickListener
{

    /* ◆ Interface.
    ================================================== */

    public enum Level
    {EASY, MEDIUM, HARD}

    /* ◆ Variable
    ================================================== */

    private TextView m_tvLevel, m_tvBeanWeight, m_tvWaterWeight;
    private Button m_btnStartTraining;
    private ListView m_lvRecipeItem;
    private LinearLayout m_llvBtnBack;

    /**
     * Defaults to the easy recipe, but m_level stays empty until setLevel runs, so the level line
     * then shows " : " with no label.
     */
    private ModelJRecord m_currRecipe = ModelJRecord.EASY_RECIPE();
    private String m_level = "";
    /**
     * Reset on each resume and recomputed from scratch for every pour row in getView, so its value
     * never depends on the order in which rows are drawn.
     */
    private int m_pourCount = 0;

    /* ◆ Override
     * ================================================== */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        /* Init view. */
        View view = inflater.inflate(R.layout.fragment_select_recipe_flow_rate, null);

        /* Var init. */
        m_tvLevel = view.findViewById(R.id.fragment_select_recipe_parameter_level_tv);
        m_tvBeanWeight = view.findViewById(R.id.fragment_select_recipe_parameter_bean_tv);
        m_tvWaterWeight = view.findViewById(R.id.fragment_select_recipe_parameter_water_tv);
        m_lvRecipeItem = view.findViewById(R.id.fragment_select_recipe_parameter_item_lv);
        m_btnStartTraining = view.findViewById(R.id.fragment_select_recipe_parameter_start_training_btn);
        m_llvBtnBack = view.findViewById(R.id.fragment_select_recipe_flow_rate_back_llv);

        /* Add event. */
        m_llvBtnBack.setOnClickListener(this);
        m_btnStartTraining.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        m_pourCount = 0;

        String beanText = getParentActivity().getResources().getString(R.string.bean);
        // intValue truncates the weight, so 18.7 g is shown as "18g".
        String bean_gram = " : " + new Double(m_currRecipe.getBean_gram()).intValue() + "g";
        String waterText = getParentActivity().getResources().getString(R.string.water);
        String water = " : " + new Double(m_currRecipe.getWater()).intValue() + "g";
        String parameter = getParentActivity().getResources().getString(R.string.t_level);
        String level = " : " + m_level;

        m_tvBeanWeight.setText(beanText + bean_gram);
        m_tvWaterWeight.setText(waterText + water);
        m_tvLevel.setText(parameter + level);

        // Setting the adapter again on each resume rebuilds the list from the current
        // m_currRecipe, which picks up a level chosen through setLevel.
        m_lvRecipeItem.setAdapter(m_poursAdapter);
    }


    /* ◆ Setter.
    ================================================== */

    public void setLevel(Level level)
    {

        // Each of the three constants has its own case, so default is not reached by them, and a
        // null level throws NullPointerException when the switch runs.
        switch (level)
        {
            case EASY:
                m_currRecipe = ModelJRecord.EASY_RECIPE();
                m_level = getParentActivity().getResources().getString(R.string.recipe_level_easy);
                break;
            case MEDIUM:
                m_currRecipe = ModelJRecord.MEDIUM_RECIPE();
                m_level = getParentActivity().getResources().getString(R.string.recipe_level_medium);
                break;
            case HARD:
                m_currRecipe = ModelJRecord.HARD_RECIPE();
                m_level = getParentActivity().getResources().getString(R.string.recipe_level_hard);
                break;
            default:
                return;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.fragment_select_recipe_flow_rate_back_llv:
                getParentActivity().switchStateView(TModeActivity.TModeState.SELECT_RECIPE_VIEW);
                break;

            case R.id.fragment_select_recipe_parameter_start_training_btn:

                // Without a connection the parent starts DevicesActivity with
                // AFTER_CONNECTION_FINISH_PAGE set to true and returns before the recipe is stored
                // or the scale is tared.
                if (!isConnected())
                {
                    getParentActivity().getActManager()
                            .putBooleanExtra("AFTER_CONNECTION_FINISH_PAGE", true)
                            .start(DevicesActivity.class)
                            .retrieve();

                    return;
                }

                // The steps run in order: store the recipe on the parent, tare the scale, then
                // switch to the flow rate page.
                getParentActivity().setModelJRecord(m_currRecipe);

                getParentActivity().tareJimmyWeight();

                getParentActivity().switchStateView(TModeActivity.TModeState.FLOW_RATE_PAGE);

                break;
        }

    }

    /* ◆ Getter.
    ================================================== */

    private TModeActivity getParentActivity()
    {
        return TModeActivity.getInstance();
    }

    /* ◆ Override - BLE.
    ================================================== */

    @Override
    public void onBLEInit()
    {
    }

    /**
     * These BLE callbacks do nothing; the connection is only checked when start training is
     * pressed.
     */
    @Override
    public void onClickBackBtn()
    {
    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> devices)
    {
    }

    @Override
    public void onConnectionStateUpdate(int state)
    {
    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo)
    {

    }

    @Override
    public void onSwitchFinish()
    {

    }

    /* ◆ Adapter
    ================================================== */

    private BaseAdapter m_poursAdapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            // Pauses count as rows too, so a recipe of three pours and two pauses produces five
            // rows.
            return m_currRecipe.getRecipeData().size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            RecipeData.Pour pour = m_currRecipe.getRecipeData().get(position);

            // A pause row shows only its length in seconds, for example "30s".
            if (pour.isPause())
            {
                // A new row is inflated on every call and the recycled convertView is ignored.
                convertView = LayoutInflater
                        .from(getParentActivity())
                        .inflate(R.layout.comp_select_recipe_data_pause_light_red, null);

                TextView pause_sec = convertView.findViewById(R.id.comp_select_recipe_data_pause_sec_tv);
                pause_sec.setText(pour.getSec() + "s");


            }
            else
            {
                /* Pour number = count of non-pause items up to this position. */
                m_pourCount = 0;
                // For steps [pour, pause, pour], position 2 counts indices 0 and 2 and is labelled
                // "Pour 2".
                for (int i = 0; i <= position; i++)
                    if (!m_currRecipe.getRecipeData().get(i).isPause())
                        m_pourCount++;

                convertView = LayoutInflater
                        .from(getParentActivity())
                        .inflate(R.layout.comp_select_recipe_data_pours_blue, null);

                ((TextView) convertView.findViewById(R.id.comp_select_recipe_data_pour_tv))
                        .setText(getParentActivity().getResources().getString(R.string.pour) + " " + m_pourCount);

                ((TextView) convertView.findViewById(R.id.comp_select_recipe_data_ratio_tv))
                        .setText("(1:" + pour.getRatio() + ")");

                ((TextView) convertView.findViewById(R.id.comp_select_recipe_data_flowrate_tv))
                        .setText(String.valueOf(pour.getFlowRateIntVal()));

                // The volume is the pour ratio times the bean grams, truncated, so a ratio of 15
                // with 20 g of beans gives "300ml".
                int vol = new Double(pour.getRatio() * m_currRecipe.getBean_gram()).intValue();

                ((TextView) convertView.findViewById(R.id.comp_select_recipe_data_vol_tv))
                        .setText(vol + "ml");

            }

            return convertView;
        }
    };

}
