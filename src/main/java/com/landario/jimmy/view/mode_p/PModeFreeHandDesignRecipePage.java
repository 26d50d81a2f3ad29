/*
 * Lets the user design a free-hand pour-over recipe, with name, bean weight, ratio, water and
 * temperature, and then start brewing with it. The values live in plain fields and are copied into
 * m_tempPModeRecipe each time they change. Live scale readings from onJimmyInfoUpdate fill
 * m_dNowBeanWeight until the bean weight is locked, either by the lock image or by the bean weight
 * picker. The ratio and water pickers each work out the other value through updateRecipeParamBy.
 * Brewing needs a locked, positive weight; it tares the scale, hands the values to the parent
 * activity and switches to the next brew view.
 */
package com.landario.jimmy.view.mode_p;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.comp.view.dialog.RecipeNameInputDialog;
import com.landario.jimmy.comp.view.picker.BeanWeightDialogPicker;
import com.landario.jimmy.comp.view.picker.RatioDialogPicker;
import com.landario.jimmy.comp.view.picker.TemperatureDialogPicker;
import com.landario.jimmy.comp.view.picker.WaterRatioDialogPicker;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecipe;
import com.library.android_common.util.DoubleUtil;

import java.util.ArrayList;

import tw.valsavo.lib.log.OrangeLogger;

public class PModeFreeHandDesignRecipePage extends BLEJimmyFragment implements View.OnClickListener {

    private TextView m_tvRecipeName;
    private TextView m_tvBeanWeight;
    private TextView m_tvRatio;
    private TextView m_tvWaterVol;
    private TextView m_tvTempDegree;
    private ImageView m_ivBack;
    private ImageView m_imgBeanWeightCorrect;
    private Button    m_btnBrew;

    private View m_vNameLine;
    private View m_vBeanWeightLine;
    private View m_vRatioLine;
    private View m_vWaterLine;
    private View m_vTemperatureLine;

    private RecipeNameInputDialog m_recipeNameDialog = null;
    private BeanWeightDialogPicker m_beanDialogPicker = null;
    private RatioDialogPicker m_ratioPicker = null;
    private WaterRatioDialogPicker m_waterRatioPicker = null;
    private TemperatureDialogPicker m_tempDailogPicker = null;

    /**
     * A working recipe kept in step with the fields below; the only value read back from it is the
     * formatted temperature text.
     */
    private ModelPModeRecipe m_tempPModeRecipe = ModelPModeRecipe.defaultRecipe();
    private String m_recipeName = "";
    /**
     * m_dBeanWeight is the locked weight used for brewing, while m_dNowBeanWeight is the latest
     * live reading from the scale.
     */
    private double m_dBeanWeight = 0;
    private double m_dNowBeanWeight = 0;

    /**
     * Stored as water per gram of beans, so 15.0 shows as "1 : 15.0", and 20 g of beans gives 300
     * g of water.
     */
    private double m_dRatio = 15.0D;
    private double m_waterVol = 0;
    private int m_tempDegreeC = 80;
    /**
     * While false, scale updates overwrite the bean weight text; once true, updates are ignored
     * and brewing is allowed.
     */
    private boolean isSetBeanWeight = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        OrangeLogger.debugLifecycle(this, "onCreateView");
        View mView = inflater.inflate(R.layout.fragment_pmode_free_hand_create_recipe_page, container, false);
        m_ivBack = mView.findViewById(R.id.fragment_pmode_pour_over_page_back_img);
        m_tvRecipeName = mView.findViewById(R.id.comp_pmode_recipe_info_name_tv);
        m_tvBeanWeight = mView.findViewById(R.id.comp_pmode_recipe_info_bean_weight_tv);
        m_tvRatio = mView.findViewById(R.id.comp_pmode_recipe_info_ratio_tv);
        m_tvWaterVol = mView.findViewById(R.id.comp_pmode_recipe_info_water_tv);
        m_tvTempDegree = mView.findViewById(R.id.comp_pmode_recipe_info_temp_tv);
        m_imgBeanWeightCorrect = mView.findViewById(R.id.comp_pmode_recipe_info_bean_weight_img);
        // This listener is set once per view, while the other listeners are set in onResume.
        m_imgBeanWeightCorrect.setOnClickListener(this);
        m_btnBrew = mView.findViewById(R.id.fragment_pmode_free_hand_recipe_design_brew_btn);
        m_vNameLine = mView.findViewById(R.id.comp_pmode_recipe_info_name_line_v);
        m_vBeanWeightLine = mView.findViewById(R.id.comp_pmode_recipe_info_bean_weight_line_v);
        m_vRatioLine = mView.findViewById(R.id.comp_pmode_recipe_info_ratio_line_v);
        m_vWaterLine = mView.findViewById(R.id.comp_pmode_recipe_info_water_line_v);
        m_vTemperatureLine = mView.findViewById(R.id.comp_pmode_recipe_info_temp_line_v);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume shows the values again from the fields, so edits made earlier on this
        // fragment instance are kept.
        m_vNameLine.setVisibility(View.VISIBLE);
        m_vBeanWeightLine.setVisibility(View.VISIBLE);
        m_vRatioLine.setVisibility(View.VISIBLE);
        m_vWaterLine.setVisibility(View.VISIBLE);
        m_vTemperatureLine.setVisibility(View.VISIBLE);
        m_imgBeanWeightCorrect.setVisibility(View.VISIBLE);

        m_ivBack.setOnClickListener(this);
        m_tvRecipeName.setOnClickListener(this);
        m_tvBeanWeight.setOnClickListener(this);
        m_tvRatio.setOnClickListener(this);
        m_tvWaterVol.setOnClickListener(this);
        m_tvTempDegree.setOnClickListener(this);
        m_btnBrew.setOnClickListener(this);
        m_tvRecipeName.setText( m_recipeName );
        m_tvBeanWeight.setText( m_dBeanWeight + "g" );
        m_tvRatio.setText("1 : " + m_dRatio);
        m_tvWaterVol.setText(m_waterVol + "g");
        m_tvTempDegree.setText(m_tempPModeRecipe.getPourRecipeDegreeFormat());

        // Only the locked icon is restored here; when unlocked, the image keeps whatever the
        // layout or the last toggle set.
        if( this.isSetBeanWeight ) {
           this.m_imgBeanWeightCorrect.setImageDrawable(getParentActivity().getDrawable(R.drawable.ic_locked_bean_weight));
        }
    }

    @Override
    public void onClickBackBtn() {
        getParentActivity().switchView(PModeActivity2.PModeStateView2.FREE_HAND_RECORD_LIST);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fragment_pmode_pour_over_page_back_img : {
                onClickBackBtn();
            }     break;

            case R.id.comp_pmode_recipe_info_name_tv : {
                showRecipeInputDialog();
            } break;

            case R.id.comp_pmode_recipe_info_bean_weight_img: {
                // Unlocking keeps m_dBeanWeight but greys the brew button, and live readings show
                // again on the next scale update.
                if(this.isSetBeanWeight) {
                    this.isSetBeanWeight = false;
                    this.m_imgBeanWeightCorrect.setImageDrawable(getParentActivity().getDrawable(R.mipmap.ic_lock_bean_weight));
                    this.m_btnBrew.setBackgroundResource(R.drawable.jimmy_button_background_holo);
                } else {
                     // Locking takes the current live reading and needs it to be positive; a zero
                     // or negative reading leaves the tap with no effect.
                     if( this.m_dNowBeanWeight > 0 ) {
                         this.isSetBeanWeight = true;
                         this.m_dBeanWeight = this.m_dNowBeanWeight;
                         this.m_tempPModeRecipe.setBean_gram(this.m_dNowBeanWeight);
                         this.m_tvBeanWeight.setText( this.m_dBeanWeight + "g" );
                         this.m_imgBeanWeightCorrect.setImageDrawable(getParentActivity().getDrawable(R.drawable.ic_locked_bean_weight));
                         if(this.m_dBeanWeight > 0) {
                             this.m_btnBrew.setBackgroundResource(R.drawable.jimmy_button_background_blue);
                         } else {
                             this.m_btnBrew.setBackgroundResource(R.drawable.jimmy_button_background_holo);
                         }

                         // Water is worked out from the new weight and the current ratio, e.g.
                         // 18.5 g × 15.0 = 277.5 g.
                         updateRecipeParamBy(true);
                      }
                }
            } break;

            case R.id.comp_pmode_recipe_info_bean_weight_tv:{
                showBeanWeightDialog();
            } break;

            case R.id.comp_pmode_recipe_info_ratio_tv:{
                showRatioDialog();
            } break;

            case R.id.comp_pmode_recipe_info_water_tv:{
                showWaterRatioDialog();
            } break;

            case R.id.comp_pmode_recipe_info_temp_tv:{
                showTempDialogPicker();
            } break;

            case R.id.fragment_pmode_free_hand_recipe_design_brew_btn : {
                // Without a locked, positive weight the tap does nothing. Otherwise the scale is
                // tared first, then the recipe values go to the activity before the view changes.
                if(this.isSetBeanWeight && this.m_dBeanWeight > 0) {
                    tareJimmyWeight();
                    getParentActivity().setFreeHandRecipeInfo(this.m_recipeName, this.m_dBeanWeight, this.m_dRatio, this.m_waterVol, this.m_tempDegreeC);
                    getParentActivity().switchView(PModeActivity2.PModeStateView2.HAND_FREE_6);
                }
            } break;
        }

    }

    /**
     * Each dialog on this page is built on first use and reused after that, so its listener is
     * attached only once, when it is created.
     */
    private void showRecipeInputDialog() {
        if(m_recipeNameDialog != null) {
            m_recipeNameDialog.show(m_recipeName);
        } else {
            m_recipeNameDialog = new RecipeNameInputDialog(getParentActivity());
            m_recipeNameDialog.setOnTextConfirmListener(name -> {
                m_recipeName = name;
                m_tempPModeRecipe.setName(name);
                m_tvRecipeName.setText( m_recipeName );
            });
            m_recipeNameDialog.show(m_recipeName);
        }
    }

    /**
     * The picker opens on the locked weight if there is one, otherwise on a positive live reading,
     * otherwise on 0.0.
     */
    private void showBeanWeightDialog() {
        m_tempPModeRecipe.println_programs("[PMODE_PROGRAM_TEST ], before set bean weight,");
        if(m_beanDialogPicker != null) {
            if(isSetBeanWeight) {
                m_beanDialogPicker.show(m_dBeanWeight);
            } else {
                if(m_dNowBeanWeight > 0) {
                    m_beanDialogPicker.show(m_dNowBeanWeight);
                } else {
                    m_beanDialogPicker.show(0.0);
                }
            }
        } else {
            m_beanDialogPicker = new BeanWeightDialogPicker( getParentActivity() );
            if(isSetBeanWeight) {
                m_beanDialogPicker.show(m_dBeanWeight);
            } else {
                if(m_dNowBeanWeight > 0) {
                    m_beanDialogPicker.show(m_dNowBeanWeight);
                } else {
                    m_beanDialogPicker.show(0.0);
                }
            }
            // A pick locks the weight just as the lock image does, but it takes any value the
            // picker returns; a 0 pick keeps the button grey and brewing blocked.
            m_beanDialogPicker.setOnBeanWeightPickListener(dBeanWeight -> {
                isSetBeanWeight = true;
                m_dBeanWeight = dBeanWeight;
                m_tempPModeRecipe.setBean_gram(dBeanWeight);
                m_tvBeanWeight.setText( m_dBeanWeight + "g" );
                m_imgBeanWeightCorrect.setImageDrawable(getParentActivity().getDrawable(R.drawable.ic_locked_bean_weight));
                if(m_dBeanWeight > 0) {
                    m_btnBrew.setBackgroundResource(R.drawable.jimmy_button_background_blue);
                } else {
                    m_btnBrew.setBackgroundResource(R.drawable.jimmy_button_background_holo);
                }
                updateRecipeParamBy(true);
                m_beanDialogPicker.dismiss();
            });
        }
    }

    /**
     * A new ratio works out the water again from the current bean weight.
     */
    private void showRatioDialog() {
        if(m_ratioPicker != null) {
            m_ratioPicker.show(m_dRatio);
        } else {
            m_ratioPicker = new RatioDialogPicker( getParentActivity() );
            m_ratioPicker.setOnNumberPickerListener(ratio -> {
                m_dRatio = ratio;
                m_tempPModeRecipe.setRatio(ratio);
                m_tvRatio.setText( "1 : " + m_dRatio );
                updateRecipeParamBy(true);
                m_ratioPicker.dismiss();
            });
            m_ratioPicker.show(m_dRatio);
        }
    }

    /**
     * A new water amount works out the ratio again from the current bean weight.
     */
    private void showWaterRatioDialog() {
        if(m_waterRatioPicker != null) {
            m_waterRatioPicker.show(m_waterVol);
        } else {
            m_waterRatioPicker = new WaterRatioDialogPicker( getParentActivity() );
            m_waterRatioPicker.setOnWaterVolPickerListener(vol -> {
                m_waterVol = vol;
                m_tempPModeRecipe.setRecipeWater(vol);
                m_tvWaterVol.setText( m_waterVol + "g" );
                updateRecipeParamBy(false);
                m_waterRatioPicker.dismiss();
            });
            m_waterRatioPicker.show(m_waterVol);
        }
    }

    /**
     * The temperature listener does not dismiss the picker. It stores the Celsius value and
     * ignores the Fahrenheit value it is given.
     */
    private void showTempDialogPicker() {
        if(m_tempDailogPicker != null) {
            m_tempDailogPicker.show(m_tempDegreeC);
        } else {
            m_tempDailogPicker = new TemperatureDialogPicker(getParentActivity());
            m_tempDailogPicker.setOnTemperaturePickerListener(new TemperatureDialogPicker.OnTemperaturePickListener() {
                @Override
                public void onPick(double temperature_c, double temperature_f) {
                    // The cast drops the fraction, e.g. 92.7 °C becomes 92.
                    m_tempDegreeC = (int) temperature_c;
                    m_tempPModeRecipe.setTempC( m_tempDegreeC );
                    m_tvTempDegree.setText( m_tempPModeRecipe.getPourRecipeDegreeFormat());
                }
            });
            m_tempDailogPicker.show(m_tempDegreeC);
        }
    }

    /**
     * True derives water as bean × ratio; false derives ratio as water / bean, e.g. 300 g / 20 g =
     * 15.0. Both results pass through reSizeDecimal(1).
     */
    private void updateRecipeParamBy( boolean _isByBeanWeight ) {
        if( _isByBeanWeight ) {
            // With no bean weight yet, this sets the water to 0.
            this.m_waterVol = DoubleUtil.of(m_dBeanWeight * m_dRatio).reSizeDecimal(1);
            this.m_tempPModeRecipe.setRecipeWater(this.m_waterVol);
            this.m_tvWaterVol.setText( m_waterVol + "g" );
        } else {
            // Skips the division when either value is zero or negative, so the ratio is never set
            // from a division by zero.
            if(this.m_waterVol <= 0 || this.m_dBeanWeight <= 0) {
                return;
            }
            this.m_dRatio = DoubleUtil.of(this.m_waterVol / this.m_dBeanWeight).reSizeDecimal(1);
            this.m_tempPModeRecipe.setRatio(this.m_dRatio);
            this.m_tvRatio.setText( "1 : " + m_dRatio );
        }
    }

    /**
     * Reaches the activity through its static instance, not through the activity this fragment is
     * attached to.
     */
    private PModeActivity2 getParentActivity() {
        return PModeActivity2.getInstance();
    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> devices) {

    }

    @Override
    public void onConnectionStateUpdate(int connectionState) {

    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {
       // Live readings update only the displayed and pending weight; the locked weight stays as it
       // is.
       if(!isSetBeanWeight) {
           m_dNowBeanWeight = DoubleUtil.of(jimmyInfo.getWeight()).reSizeDecimal(1);
           m_tvBeanWeight.setText(m_dNowBeanWeight + "g");
       }
    }

    @Override
    public void onSwitchFinish() {

    }

    @Override
    public void onBLEInit() {
        // do nothing
    }
}
