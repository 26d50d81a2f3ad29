/*
 * Lets the user set up a new pour recipe (name, bean weight, brew ratio, water volume and
 * temperature) and then moves the parent activity to its next state. The values live in static
 * fields, so they outlast this fragment and carry over to later instances; resetPourParams puts
 * them back to their defaults. Bean weight follows the scale readings passed to onJimmyInfoUpdate
 * until it is locked, either with the lock icon or by typing a weight. Water volume is normally
 * derived as ratio times bean weight. Each value view opens an edit dialog whose OK handler parses
 * the input, stores it and refreshes the views that depend on it.
 */
package com.landario.jimmy.view.mode_p.old;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.comp.view.picker.DialogWaterRatioPicker;
import com.landario.jimmy.model.ModelPModeProgram;
import com.landario.jimmy.view.base.BaseFragment;
import com.library.android_common.component.date.ymd.YMD;

import java.util.ArrayList;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * The fragment itself handles clicks for the back row, Next button, tare icon, lock icon and
 * recipe name; the other value views use their own anonymous listeners.
 */
public class PModeRecipeFragment_2a extends BaseFragment implements View.OnClickListener {

    /** layout */
    private LinearLayout m_llvBack;
    /**
     * Caption labels bound in onCreateView; of these only m_tvErrorMsg is written here, and it is
     * cleared to empty each time the view is created.
     */
    private TextView m_tvTitle;
    private TextView m_tvBeanWeight;
    private TextView m_tvRatio;
    private TextView m_tvWaterVol;
    private TextView m_tvTemperature;
    private TextView m_tvErrorMsg;

    /**
     * Value views that show the static recipe values and open their edit dialogs when tapped; they
     * stay null until onCreateView binds them, which is why some update methods check for null
     * first.
     */
    private TextView recipeNameTextView;
    private TextView waterVolumeTextView;
    private TextView beanWeightTextView;
    private TextView temperatureTextview;
    private TextView ratioTextView;

    /**
     * <p>if true, bean weight is locked and is not updated from the scale.</p>
     * <p>if false, bean weight is unlocked, newRecipeBeanWeight follows the scale.</p>
     */
    private static boolean weightLocked = false;

    /** views */
    private ImageView m_imgLock;
    /**
     * m_imgFilter acts as the tare button, while m_imgLock flips weightLocked and shows which
     * state it is in.
     */
    private ImageView m_imgFilter;

    private Button m_btnNext;

    /** new recipe's name
     *  default is the pour recipe title followed by today's date
     *  set in onCreateView() */
    public static String newRecipeName = "";

    /** new recipe's bean weight
     *  set in onJimmyInfoUpdate() when weightLocked is false
     *  shown in updateBeanWeightDisplay */
    public static double newRecipeBeanWeight = 0;

    /** default 90
     *  shown in updateTempearature() */
    public static int newRecipeTemperature = 90;

    /** new recipe's water volume in ml */
    public static double newRecipeWaterVolume;

    /** new recipe's default water ratio
     * shown in updateRatioDisplay */
    public static double newRecipeRatio = 15d;

    /**
     * Puts every recipe value, the lock included, back to its starting default; because the fields
     * are static, earlier entries otherwise carry into the next instance. No views are refreshed
     * here.
     */
    public static void resetPourParams(){
        OrangeLogger.debug("resetPourParams");
        newRecipeRatio = 15d;

        newRecipeName = "";
        newRecipeTemperature = 90;
        newRecipeBeanWeight = 0;
        newRecipeWaterVolume = 0;
        weightLocked = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pmode_recipe, container, false);
        m_llvBack = (LinearLayout) view.findViewById(R.id.fragment_pmode_recipe_back_llv);
        m_tvTitle = (TextView) view.findViewById(R.id.fragment_pmode_recipe_title_tv);
        m_tvBeanWeight = (TextView) view.findViewById(R.id.fragment_pmode_recipe_bean_title_tv);
        m_tvRatio = (TextView) view.findViewById(R.id.fragment_pmode_recipe_ratio_title_tv);
        m_tvWaterVol = (TextView) view.findViewById(R.id.fragment_pmode_recipe_water_title_tv);
        m_tvTemperature = (TextView) view.findViewById(R.id.temperature_label);
        m_tvErrorMsg = (TextView) view.findViewById(R.id.fragment_pmode_recipe_error_msg_tv);

        recipeNameTextView = (TextView) view.findViewById(R.id.fragment_pmode_recipe_name_tv);
        beanWeightTextView = (TextView) view.findViewById(R.id.fragment_pmode_recipe_bean_tv);
        ratioTextView = (TextView) view.findViewById(R.id.fragment_pmode_recipe_ratio_tv);
        waterVolumeTextView = (TextView) view.findViewById(R.id.fragment_pmode_recipe_water_tv);
        temperatureTextview = (TextView) view.findViewById(R.id.comp_pmode_recipe_temperature_tv);

        m_btnNext = (Button) view.findViewById(R.id.fragment_pmode_recipe_next_btn);

        m_imgLock = (ImageView) view.findViewById(R.id.fragment_pmode_recipe_bean_lock_img);
        m_imgFilter = (ImageView) view.findViewById(R.id.fragment_pmode_recipe_tare_img);

        m_llvBack.setOnClickListener(this);
        m_btnNext.setOnClickListener(this);
        m_imgFilter.setOnClickListener(this);
        m_imgLock.setOnClickListener(this);
        recipeNameTextView.setOnClickListener(this);

        // The accepted value from this dialog also locks the weight, so later scale readings stop
        // replacing it.
        beanWeightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrangeLogger.debug("click on bean Weight");
                getBeanWeightDialog().show();
            }
        });

        // Shown before the listener is attached so the view reflects any ratio already held in the
        // static field.
        updateRatioDisplay();
        ratioTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current ratio; the confirmed whole number replaces it
                // and water is recomputed from the unchanged bean weight, e.g. 1:16 with 20 g
                // gives 320.0 ml.
                DialogWaterRatioPicker dialog = new DialogWaterRatioPicker(getParentActivity(), newRecipeRatio);
                dialog.setTitle("");
                dialog.show(new DialogWaterRatioPicker.OnConfirmFlowRateListener() {
                    @Override
                    public void onConfirm(int finalNumber) {
                        OrangeLogger.debug("select newRecipeRatio = 1:" + finalNumber);
                        newRecipeRatio = finalNumber;

                        updateRatioDisplay();

                        updateWaterVolume();
                    }
                });
            }
        });

        // updateBeanWeightDisplay reads beanWeightTextView and m_imgLock without null checks, so
        // it has to run after the findViewById calls above.
        updateBeanWeightDisplay();
        // Recomputes water from ratio and weight, replacing any volume kept from an earlier
        // instance.
        updateWaterVolume();
        waterVolumeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View randomViewHere) {
                getWaterVolumeDialog().show();
            }
        });

        // The name is rebuilt on every view creation from the localized pour-recipe title and
        // today's date in dash form, replacing any name typed earlier.
        newRecipeName = getParentActivity().getResources().getString(R.string.p_mode_pour_recipe) + " " + YMD.nowYMD().toDashString();
        OrangeLogger.debug("newRecipeName: " + newRecipeName);
        recipeNameTextView.setText(newRecipeName);

        m_tvErrorMsg.setText("");

        updateTempearature();
        temperatureTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrangeLogger.debug("click on newRecipeTemperature");
                getTempeartureDialog().show();
            }
        });

        return view;
    }

    /**
     * Shows the temperature with a Celsius sign; when the view is not yet bound the call does
     * nothing.
     */
    private void updateTempearature() {
        if (temperatureTextview == null) {
            return;
        }
        String tempDisplay = newRecipeTemperature + "℃";
        temperatureTextview.setText(tempDisplay);
    }

    /**
     * Stores ratio × bean weight even when the view is not bound, e.g. 15 × 18.0 g = 270.0 ml,
     * shown to one decimal.
     */
    private void updateWaterVolume() {
        newRecipeWaterVolume = newRecipeRatio * newRecipeBeanWeight;
        if (waterVolumeTextView != null) {
            String text = String.format("%.1fml", newRecipeWaterVolume);
            waterVolumeTextView.setText(text);
        }
    }

    /**
     * %.0f rounds the ratio to a whole number for display, so a ratio of 15.6 derived in the water
     * dialog shows as 1 : 16.
     */
    private void updateRatioDisplay() {
        if(ratioTextView != null){
            ratioTextView.setText(String.format("1 : %.0f", newRecipeRatio));
        }
    }

    /**
     * Writes the weight to one decimal and picks the lock icon from weightLocked: a drawable when
     * locked, a mipmap when unlocked.
     */
    private void updateBeanWeightDisplay() {
        beanWeightTextView.setText(String.format("%.1f", newRecipeBeanWeight) + "g");
        if (weightLocked) {
            m_imgLock.setImageResource(R.drawable.ic_locked_bean_weight);
        } else {
            m_imgLock.setImageResource(R.mipmap.ic_lock_bean_weight);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_pmode_recipe_back_llv:  //返回設定列表
                getParentActivity().switchStateView(PModeActivity.PModeState.RECIPE_LIST);
                break;

            case R.id.fragment_pmode_recipe_next_btn:
                // In design mode the ratio is split into a list of pour programs that is handed to
                // the process-setting screen; otherwise the user goes straight to freestyle mode.
                if (PModeActivity.isDesignRecipe) {
                    // split the ratio left after the first 3 into two pouring stages
                    double firstStageRatio = newRecipeRatio - 3;
                    // An odd remainder is rounded up before halving so the first stage takes the
                    // larger half: ratio 16 leaves 13, giving stages of 7 and 6; ratio 15 leaves
                    // 12, giving 6 and 6.
                    if (firstStageRatio % 2 == 1) {
                        firstStageRatio += 1;
                        firstStageRatio /= 2;
                    } else {
                        firstStageRatio /= 2;
                    }

                    final ArrayList<ModelPModeProgram> result = new ArrayList<>();
                    // Above 3 the list begins with a fixed 3-ratio program and a (0, 0, 20)
                    // program, then adds each stage only if it is above zero. Ratio 4 leaves 1, so
                    // the first stage is 1 and the second is 0, giving three programs. At 3 or
                    // below a single program carries the whole ratio.
                    if (newRecipeRatio > 3) {
                        result.add(new ModelPModeProgram(3d, 5, 0));
                        result.add(new ModelPModeProgram(0d, 0, 20));
                        if (firstStageRatio > 0) {
                            result.add(new ModelPModeProgram(firstStageRatio, 4, 0));
                        }
                        double secondStageRatio = newRecipeRatio - 3 - firstStageRatio;
                        if (secondStageRatio > 0) {
                            result.add(new ModelPModeProgram(secondStageRatio, 6, 0));
                        }
                    } else {
                        result.add(new ModelPModeProgram(newRecipeRatio, 5, 0));
                    }

                    // The list reaches the next screen only through this static field, which is
                    // set ahead of the state switch.
                    PModeProcessSettingFragment_4.m_modelPrograms = result;
                    getParentActivity().switchStateView(PModeActivity.PModeState.PROCESS_SETTING);
                } else {
                    getParentActivity().switchStateView(PModeActivity.PModeState.FREESTYLE_MODE);
                }
                break;

            case R.id.fragment_pmode_recipe_tare_img: //tare
                // Taring goes through the parent activity; this fragment keeps no weight state of
                // its own for it.
                getParentActivity().sendTareCommand();
                break;

            case R.id.fragment_pmode_recipe_bean_lock_img:
                // Only the flag and icon change here; the shown weight stays as it is until the
                // next scale reading arrives while unlocked.
                weightLocked = !weightLocked;
                updateBeanWeightDisplay();
                break;

            case R.id.fragment_pmode_recipe_name_tv:
                getRecipeNameDialog().show();
                break;
        }
    }


    /**
     * <p>when bean weighting not locked, change newRecipeBeanWeight to current weight, and view</p>
     */
    public void onJimmyInfoUpdate(final JimmyInfo info) {
        // Drops readings that arrive while the fragment is not attached to an activity.
        if(!isAdded()){
            return;
        }
        // While unlocked, each reading replaces the bean weight and recomputes water, e.g. 18.0 g
        // at 1:15 gives 270.0 ml; the lock icon is left alone.
        if (!weightLocked) {
            newRecipeBeanWeight = info.getWeightInGram();

            updateWaterVolume();
            if(beanWeightTextView != null) {
                beanWeightTextView.setText(String.format("%.1f", newRecipeBeanWeight) + "g");
            }
        }
    }

    /**
     * A new dialog is built on each tap, prefilled with the current name; OK stores the text
     * exactly as typed, empty text included.
     */
    private AlertDialog getRecipeNameDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getParentActivity());
        final EditText edittext = new EditText(getParentActivity());
        edittext.setInputType(InputType.TYPE_CLASS_TEXT);
        edittext.setText(newRecipeName);
        alert.setTitle(getParentActivity().getResources().getString(R.string.recipe_name));
        alert.setView(edittext);

        alert.setPositiveButton(getParentActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                newRecipeName = edittext.getText().toString();
                recipeNameTextView.setText(newRecipeName);
            }
        });

        alert.setNegativeButton(getParentActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        return alert.create();
    }

    /**
     * Prefilled with the raw double, e.g. 18.0. OK parses it, shows it to one decimal, locks the
     * weight and recomputes water. Text that does not parse is logged and leaves every value and
     * the lock unchanged.
     */
    private AlertDialog getBeanWeightDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getParentActivity());
        final EditText edittext = new EditText(getParentActivity());
        edittext.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        edittext.setText("" + newRecipeBeanWeight);
        alert.setTitle(getParentActivity().getResources().getString(R.string.bean_weight));
        alert.setView(edittext);

        alert.setPositiveButton(getParentActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try{
                    newRecipeBeanWeight = Double.parseDouble(edittext.getText().toString());
                    beanWeightTextView.setText(String.format("%.1f", newRecipeBeanWeight) + "g");

                    weightLocked = true;
                    m_imgLock.setImageResource(R.drawable.ic_locked_bean_weight);

                    updateWaterVolume();
                }catch (NumberFormatException e) {
                    OrangeLogger.err("Parse bean weight failed: " + edittext.getText().toString());
                    e.printStackTrace();
                }
            }
        });

        alert.setNegativeButton(getParentActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        return alert.create();
    }

    private AlertDialog getWaterVolumeDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getParentActivity());
        final EditText edittext = new EditText(getParentActivity());
        edittext.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);

        // Prefilled with the current volume rounded to one decimal.
        edittext.setText(String.format("%.1f", newRecipeWaterVolume));
        alert.setTitle(getParentActivity().getResources().getString(R.string.water_volume));
        alert.setView(edittext);

        alert.setPositiveButton(getParentActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    newRecipeWaterVolume = Double.parseDouble(edittext.getText().toString());
                    final String text = String.format("%.1fml", newRecipeWaterVolume);
                    waterVolumeTextView.setText(text);

                    // The typed volume is kept and the other value is derived from it. With a
                    // weight above zero, ratio = volume / weight, e.g. 300 ml / 20 g = 15. With no
                    // weight and the lock on, or with a zero ratio, the ratio falls back to 15 and
                    // the weight stays as it was. Otherwise weight = volume / ratio, e.g. 300 ml
                    // at 15 gives 20 g, and the weight is locked so scale readings keep it.
                    if(newRecipeBeanWeight > 0) newRecipeRatio = newRecipeWaterVolume / newRecipeBeanWeight;
                    else if(weightLocked){
                        OrangeLogger.err("newRecipeBeanWeight is 0, newRecipeRatio set to 15");
                        newRecipeRatio = 15;
                    }
                    else if(newRecipeRatio == 0){
                        OrangeLogger.err("newRecipeRatio was 0, changed to 15");
                        newRecipeRatio = 15;
                    }
                    else {
                        weightLocked = true;
                        newRecipeBeanWeight = newRecipeWaterVolume / newRecipeRatio;
                        updateBeanWeightDisplay();
                    }
                    // The ratio display is refreshed in every branch; water is not recomputed
                    // here, so the typed volume stays on screen.
                    updateRatioDisplay();

                } catch (NumberFormatException e) {
                    OrangeLogger.err("getWaterVolumeDialog input: " + edittext.getText().toString());
                    e.printStackTrace();
                }
            }
        });
        alert.setNegativeButton(getParentActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        return alert.create();
    }

    private AlertDialog getTempeartureDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getParentActivity());
        final EditText edittext = new EditText(getParentActivity());
        // TYPE_CLASS_NUMBER without the decimal flag asks for whole numbers, matching the
        // Integer.parseInt below.
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        edittext.setText("" + newRecipeTemperature);
        alert.setTitle(getParentActivity().getResources().getString(R.string.temperature));
        alert.setView(edittext);

        alert.setPositiveButton(getParentActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try{
                    // Any integer that parses is stored; a failed parse is logged and keeps the
                    // previous temperature.
                    newRecipeTemperature = Integer.parseInt(edittext.getText().toString());
                    updateTempearature();
                } catch (NumberFormatException e) {
                    OrangeLogger.err("getTempeartureDialog failed: " + edittext.getText().toString());
                    e.printStackTrace();
                }
            }
        });

        alert.setNegativeButton(getParentActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        return alert.create();
    }

    /**
     * The activity comes from PModeActivity.getInstance() rather than from the fragment's own
     * attachment, so every dialog, string lookup and state switch here goes through that shared
     * instance.
     */
    private PModeActivity getParentActivity() {
        return PModeActivity.getInstance();
    }
}
