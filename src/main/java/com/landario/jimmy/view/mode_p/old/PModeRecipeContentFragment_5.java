/*
 * Shows one pour-mode recipe held in the static editingRecipe and lets the user edit it in place:
 * name, note, temperature and an ordered list of pour and pause steps. Which edits are allowed
 * depends on the static recipeContentType: SAVE and EDIT allow changes and DISPLAY does not. After
 * every edit, updateEditableLayout rebuilds the list adapter and, when asked, the chart. The chart
 * plots the measured flow rate against the target flow rate worked out from the steps. The
 * top-right button either posts the recipe to the server and stores the reply in the local
 * database, or in DISPLAY mode opens a sheet to brew the recipe again or to start editing it.
 */
package com.landario.jimmy.view.mode_p.old;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.landario.jimmy.R;
import com.landario.jimmy.comp.comp.RecordData;
import com.landario.jimmy.comp.view.picker.DialogPicker;
import com.landario.jimmy.comp.view.picker.DialogWaterRatioPicker;
import com.landario.jimmy.db.sql.JRecipeDBA;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.JRecipePModeManager;
import com.landario.jimmy.manager.LocationTrackerManager;
import com.landario.jimmy.model.FlowRecord;
import com.landario.jimmy.model.ModelPModeProgram;
import com.landario.jimmy.model.WeightRecord;
import com.landario.jimmy.model.record.ModelJRecipe;
import com.landario.jimmy.tool.FlowRateConverter;
import com.landario.jimmy.tool.JimmyTools;
import com.landario.jimmy.view.base.BaseFragment;
import com.landario.jimmy.view.mode_p.old.adapter.PModeProgramListAdapter;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * Every handler reads and writes the shared static recipe directly, so there is no per-instance
 * copy. Navigation goes through the PModeActivity singleton returned by getParentActivity.
 */
public class PModeRecipeContentFragment_5 extends BaseFragment implements View.OnClickListener{

    /**
     * SAVE and EDIT behave the same on screen; the difference is that saving EDIT sends
     * UPDATE_J_RECIPE, while SAVE sends CREATE_J_RECIPE and then returns to the recipe list.
     */
    public enum PModeRecipeContentType {
        SAVE, DISPLAY, EDIT;
    }

    /**
     * onCreateView reads this field, so it must be set before the view is created. It is static,
     * so it outlives the fragment, and changes made here are seen by any other code that holds the
     * same object.
     */
    public static ModelJRecipe editingRecipe = new ModelJRecipe();
    /**
     * Read by contentChangable, updateEditableLayout, onClick and updateRecipe. It is switched to
     * EDIT from the bottom sheet and to DISPLAY after a successful save.
     */
    public static PModeRecipeContentType recipeContentType = PModeRecipeContentType.DISPLAY;

    private LinearLayout m_llvBack, m_llvMore, m_llvPourItem;
    private TextView m_tvMore, m_tvNote, m_tvTitle;
    TextView waterRatioTextView, waterVolumeTextView, beanWeightTextView , temperatureTextview;
    private TextView recipeNameTextView;
    /**
     * Underline views that updateEditableLayout shows in SAVE and EDIT and hides in DISPLAY, so
     * the name and temperature look editable only when they can be changed.
     */
    View recipeLineView, temperatureLineView;
    private LineChart lineChartView;
    private ListView programListView;
    /**
     * Kept as a field so the option click listeners can hide the sheet after acting.
     */
    BottomSheetDialog mBottomDialogNotificationAction;

    /**
     * The order of steps matters: the four recipe text views must be bound before updateRecipeInfo
     * runs, and recipeLineView and temperatureLineView must be bound before the final
     * updateEditableLayout call, which sets their visibility. That final call replaces the first
     * adapter with one that matches the current mode and rebuilds the chart again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup  container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pmode_recipe_content, container, false);



        m_llvBack  = view.findViewById(R.id.fragment_pmode_content_back_llv);
        m_llvMore = view.findViewById(R.id.fragment_pmode_content_more_llv);
        m_llvPourItem = view.findViewById(R.id.fragment_pmode_recipe_content_pour_item_llv);

        m_tvMore = view.findViewById(R.id.fragment_pmode_content_more_tv);
        m_tvTitle = view.findViewById(R.id.fragment_pmode_content_title_tv);
        recipeNameTextView = view.findViewById(R.id.fragment_pmode_content_sub_title_tv);
        recipeNameTextView.setText(editingRecipe.name);
        recipeNameTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each edit handler checks contentChangable first, so taps in DISPLAY mode do
                // nothing.
                if (!contentChangable()) return;
                getRecipeNameDialog().show();
            }
        });

        m_tvNote = view.findViewById(R.id.fragment_pmode_recipe_content_note_tv);
        m_tvNote.setText(editingRecipe.note);
        m_tvNote.setHint(getParentActivity().getString(R.string.leave_a_note));
        m_tvNote.setHintTextColor(Color.WHITE);
        m_tvNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!contentChangable()) return;
                getNoteDialog().show();
            }
        });

        programListView = view.findViewById(R.id.fragment_pmode_recipe_content_pour_item_lv);

        beanWeightTextView = view.findViewById(R.id.fragment_pmode_recipe_content_bean_tv);
        waterRatioTextView = view.findViewById(R.id.fragment_pmode_recipe_content_ratio_tv);
        waterVolumeTextView = view.findViewById(R.id.fragment_pmode_recipe_content_water_tv);
        temperatureTextview = view.findViewById(R.id.fragment_pmode_recipe_content_temperature_tv);


        // Fills the bean, ratio, water and temperature labels from the recipe as loaded, before
        // any edit.
        updateRecipeInfo();
//        温度
        temperatureTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!contentChangable()) return;

                getTempeartureDialog().show();
            }
        });

        lineChartView = view.findViewById(R.id.fragment_pmode_recipe_content_line_chart);
        setupLineChart();

        // This first adapter is always built non-addable. updateEditableLayout at the end of
        // onCreateView replaces it, using the addable flag that fits the mode.
        PModeProgramListAdapter adapter = new PModeProgramListAdapter(getParentActivity(), editingRecipe.recipe_data, editingRecipe.bean_gram, false);
        programListView.setAdapter(adapter);
        programListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1, final int position, long l) {
                if (!contentChangable()) return;
                OrangeLogger.debug("click on list, position=" + position + ", l=" + l );
                if (adapterView == null) OrangeLogger.err("adapterView is null!! ");

                // Positions within recipe_data are existing steps. A tap past the last step opens
                // the add-step sheet instead, which covers an extra row the adapter may show.
                if (position < editingRecipe.recipe_data.size()) {
                    final ModelPModeProgram modelPModeProgram = editingRecipe.recipe_data.get(position);
                    modelPModeProgram.printDebug();
                    if (!modelPModeProgram.isPause()) { // edit POUR
                        // The current ratio and flow rate are cut to whole numbers to seed the
                        // pickers, so a flow rate of 3.7 ml/s opens the picker at 3.
                        int ratio = (int)modelPModeProgram.getRatio();
                        DialogPicker dialog1 = new DialogPicker(getParentActivity(), getParentActivity().getString(R.string.flow_rate), "", 2, DialogPicker.DecimalPlace.NONE, (int)modelPModeProgram.getFlowRate(), "ml/s");
                        final int finalRatio = ratio;
                        dialog1.show(new DialogPicker.OnConfirmFlowRateListener() {
                            @Override
                            public void onConfirm(String number) {
                                OrangeLogger.debug("select flow rate : " + number);
                                final double flowRate = Double.parseDouble(number);

                                // The second picker opens only after the flow rate is confirmed.
                                // Cancelling either picker leaves the step unchanged.
                                DialogWaterRatioPicker dialog2 = new DialogWaterRatioPicker(getParentActivity(), finalRatio);
                                dialog2.setTitle("");
                                dialog2.show(new DialogWaterRatioPicker.OnConfirmFlowRateListener() {
                                    @Override
                                    public void onConfirm(int selectedNumber) {
                                        OrangeLogger.debug("select ratio = 1:" + selectedNumber);
                                        // Writes a pour: the chosen ratio, the chosen flow rate,
                                        // and a pause time of 0.
                                        modelPModeProgram.setValues(selectedNumber, flowRate, 0f);

                                        // The water total depends on each step's ratio, so it is
                                        // recomputed before the list and chart are redrawn.
                                        updateRecipeWater();
                                        updateEditableLayout(true);
                                    }
                                });
                            }
                        });

                    }
                    else { // edit PAUSE
                        // A pause step keeps its length in the pause-time field. Only that field
                        // is edited here, and ratio and flow rate are written as 0.
                        int pauseSecond = (int)modelPModeProgram.getPauseTime();
                        DialogPicker dialog1 = new DialogPicker(getParentActivity(), getParentActivity().getString(R.string.pause), "", 2, DialogPicker.DecimalPlace.NONE, pauseSecond, "s");
                        dialog1.show(new DialogPicker.OnConfirmFlowRateListener() {
                            @Override
                            public void onConfirm(String number) {
                                double pause_sec = Double.parseDouble(number);
                                modelPModeProgram.setValues(0f, 0f, pause_sec);
                                updateEditableLayout(true);
                            }
                        });

                    }

                } else {
                    // Shown for the position past the last step, where a new pour or pause can be
                    // appended.
                    getAddStepActionSheet().show();

                }

            }
        });

        programListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Returning false in DISPLAY mode or on the add row leaves the long press
                // unhandled. Returning true on a step consumes it after the action sheet opens.
                if (!contentChangable()) return false;
                if (position < editingRecipe.recipe_data.size()) {
                    ModelPModeProgram modelPModeProgram = editingRecipe.recipe_data.get(position);
                    modelPModeProgram.printDebug();
                    getStepEditActionSheet(modelPModeProgram, position).show();
                    return true;
                } else {
                    return false; // new step item
                }
            }
        });
        m_llvBack.setOnClickListener(this);
        m_llvMore.setOnClickListener(this);
        // These views are bound after the list listeners are set but before updateEditableLayout,
        // which dereferences them.
        recipeLineView = view.findViewById(R.id.view_line_recipe_name);
        temperatureLineView = view.findViewById(R.id.view_line_temperature);

        // Brings the button text, the underlines, the list adapter and the chart in line with
        // recipeContentType.
        updateEditableLayout(true);

        return view;

    }

    /**
     * Formats with the device locale, so the separator may be a comma. For bean_gram 15, ratio 16
     * and temperature 92 it shows "15.0g", "1:16" and "92℃". The water label uses getPoursWaterSum
     * rather than the water field.
     */
    private void updateRecipeInfo(){
        beanWeightTextView.setText(String.format(Locale.getDefault(), "%.1fg", editingRecipe.bean_gram));
        waterRatioTextView.setText(String.format(Locale.getDefault(), "1:%.0f", editingRecipe.ratio));
        waterVolumeTextView.setText(String.format(Locale.getDefault(), "%.1fml",editingRecipe.getPoursWaterSum()));
        temperatureTextview.setText(String.format(Locale.getDefault(), "%.0f℃",editingRecipe.temperature));
    }

    /**
     * Only logs the id of the recipe being shown; the screen is not refreshed on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        long id = editingRecipe.getId();
        LogUtil.d(PModeRecipeContentFragment_5.class," Current Recipe Id = "+id);
    }

    /**
     * The item order fixes the meaning of which: 0 deletes, 1 swaps with the step above, 2 swaps
     * with the step below. Index 3 (cancel) matches no case, so the dialog just closes.
     */
    public AlertDialog getStepEditActionSheet(final ModelPModeProgram modelPModeProgram, final int position){
        String actionDelete = getParentActivity().getString(R.string.delete);
        String actionMoveUp = getParentActivity().getString(R.string.move_up);
        String actionMoveDown = getParentActivity().getString(R.string.move_down);
        String actionCancel = getParentActivity().getString(R.string.cancel);

        final String[] actionNames = {actionDelete, actionMoveUp, actionMoveDown, actionCancel};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getParentActivity().getString(R.string.select_action_bellowed))
                .setItems(actionNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OrangeLogger.debug("select option : " + which);
                        switch (which) {
                            case 0: // delete
                                deleteProgramStep(modelPModeProgram);
                                break;
                            case 1: // move up
                                moveProgramStep(position, -1);
                                break;
                            case 2: // move down
                                moveProgramStep(position, 1);
                                break;
                        }

                    }
                });
        return builder.create();
    }

    /**
     * Builds a new list that leaves out the given step, compared by reference, not by equals. Only
     * that one object is removed even if another step holds the same values. The recipe then
     * points to the new list instead of changing the old one.
     */
    private void deleteProgramStep(ModelPModeProgram modelPModeProgram) {
        ArrayList<ModelPModeProgram> records = new ArrayList<ModelPModeProgram>();
        for (ModelPModeProgram r : editingRecipe.recipe_data) {
            if (r != modelPModeProgram) {
                records.add(r);
            }
        }
        editingRecipe.recipe_data = records;
        // This refreshes the labels and recomputes editingRecipe.water and editingRecipe.ratio
        // from the remaining steps.
        updateRecipeInfo();
        // Recomputes water from the remaining steps, and the ratio too when bean_gram is positive,
        // then refreshes those two labels.
        updateRecipeWater();
        updateEditableLayout(true);
    }

    /**
     * Swaps the step at index with its neighbour at index plus offset. Moves off either end are
     * ignored: moving up from 0 gives -1, and moving down from the last index reaches size, so
     * both return without change. For index 2 and offset -1, steps 2 and 1 trade places.
     */
    private void moveProgramStep(int index, int offset) {
        if (editingRecipe.recipe_data == null)
            return;

        int dstIndex = index + offset;
        if (dstIndex < 0)
            return;

        if (dstIndex >= editingRecipe.recipe_data.size())
            return;

        ModelPModeProgram src = editingRecipe.recipe_data.get(index);
        if (src == null) {
            getParentActivity().showToast(getParentActivity().getString(R.string.data_not_found));
            return;
        }

        ModelPModeProgram dst = editingRecipe.recipe_data.get(dstIndex);
        if (dst == null) {
            getParentActivity().showToast(getParentActivity().getString(R.string.operation_failed));
            return;
        }
        // Two set calls swap the two entries in place, so the list keeps its size and the other
        // steps keep their order.
        editingRecipe.recipe_data.set(dstIndex, src);
        editingRecipe.recipe_data.set(index, dst);
        updateEditableLayout(true);
    }

    /**
     * New steps are always appended at the end of recipe_data. Option 0 asks for a pour in two
     * pickers, option 1 asks for a pause, and cancel does nothing.
     */
    public AlertDialog getAddStepActionSheet(){
        String actionPour = getParentActivity().getString(R.string.pour);
        String actionPause = getParentActivity().getString(R.string.pause);
        String actionCancel = getParentActivity().getString(R.string.cancel);

        final String[] actionNames = {actionPour, actionPause, actionCancel};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getParentActivity().getString(R.string.new_step))
                .setItems(actionNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OrangeLogger.debug("getAddStepActionSheet select option : " + which);
                        switch (which) {
                            case 0: // pour
                                OrangeLogger.debug("add new POUR record.");
                                // A new pour starts the picker at 3 ml/s. The ratio picker that
                                // follows starts at 6.
                                DialogPicker dialog1 = new DialogPicker(getParentActivity(), getParentActivity().getString(R.string.flow_rate), "", 2, DialogPicker.DecimalPlace.NONE, 3, "ml/s");
                                dialog1.show(new DialogPicker.OnConfirmFlowRateListener() {
                                    @Override
                                    public void onConfirm(String number) {
                                        OrangeLogger.debug("select flow rate : " + number);
                                        final double val = Double.parseDouble(number);

                                        DialogWaterRatioPicker dialog = new DialogWaterRatioPicker(getParentActivity(), 6);
                                        dialog.setTitle("");
                                        dialog.show(new DialogWaterRatioPicker.OnConfirmFlowRateListener() {
                                            @Override
                                            public void onConfirm(int selectedNumber) {
                                                OrangeLogger.debug("select ratio = 1:" + selectedNumber);
                                                // Adds a pour with the chosen ratio and flow rate
                                                // and a pause of 0. Water is recomputed after the
                                                // list is redrawn.
                                                ModelPModeProgram m = new ModelPModeProgram(selectedNumber, val, 0f);
                                                editingRecipe.recipe_data.add(m);
                                                updateEditableLayout(true);
                                                updateRecipeWater();
                                            }
                                        });

                                    }
                                });
                                break;
                            case 1: // pause
                                OrangeLogger.debug("add new PAUSE record.");
                                // A new pause starts at 10 s and stores only the pause time. Ratio
                                // and flow rate are 0, so it adds nothing to the water total.
                                DialogPicker dialog2 = new DialogPicker(getParentActivity(), getParentActivity().getString(R.string.pause), "", 2, DialogPicker.DecimalPlace.NONE, 10, "s");
                                dialog2.show(new DialogPicker.OnConfirmFlowRateListener() {
                                    @Override
                                    public void onConfirm(String number) {
                                        OrangeLogger.debug("select Pause second : " + number);
                                        double pause_sec = Double.parseDouble(number);
                                        ModelPModeProgram modelProgram = new ModelPModeProgram(0f, 0f, pause_sec);
                                        editingRecipe.recipe_data.add(modelProgram);
                                        updateEditableLayout(true);
                                    }
                                });
                                break;
                        }
                    }
                });
        return builder.create();
    }

    /**
     * The updateCharts flag lets a mode switch without data changes skip rebuilding the chart, as
     * the edit option in the bottom sheet does with false.
     */
    private void updateEditableLayout(boolean updateCharts) {

        // SAVE and EDIT set up the same editable layout: a save label, visible underlines and an
        // addable list.
        switch (recipeContentType) {
            case SAVE:
                m_tvMore.setText(getParentActivity().getString(R.string.save));
                recipeLineView.setVisibility(View.VISIBLE);
                temperatureLineView.setVisibility(View.VISIBLE);
                updateProgramList(true , updateCharts);
                break;
            case EDIT:
                m_tvMore.setText(getParentActivity().getString(R.string.save));
                recipeLineView.setVisibility(View.VISIBLE);
                temperatureLineView.setVisibility(View.VISIBLE);
                updateProgramList(true , updateCharts);
                break;
            // DISPLAY swaps the button to "more", which later opens the brew-again/edit sheet, and
            // hides the underlines.
            case DISPLAY:
                m_tvMore.setText(getParentActivity().getString(R.string.more));
                recipeLineView.setVisibility(View.GONE);
                temperatureLineView.setVisibility(View.GONE);
                updateProgramList(false ,updateCharts);
                break;
            default:
        }
    }

    /**
     * Water is the sum of each step's ratio times the bean weight. A pause step has ratio 0 and
     * adds nothing. With 15 g of beans and pours at ratios 6 and 10, water is 90 + 150 = 240, and
     * the ratio becomes 240 / 15 = 16, shown as "1:16".
     */
    private void updateRecipeWater() {
        // Reset first, because the loop adds to the field instead of assigning it.
        editingRecipe.water = 0;
        for (ModelPModeProgram m : editingRecipe.recipe_data) {
            editingRecipe.water += (m.getRatio() * editingRecipe.bean_gram);
        }

        waterVolumeTextView.setText(String.format(Locale.getDefault(),"%.1fml",editingRecipe.getPoursWaterSum()));
        // With zero bean weight the ratio and its label keep their old values, which avoids
        // dividing by zero.
        if (editingRecipe.bean_gram > 0) {
            editingRecipe.ratio = editingRecipe.water / editingRecipe.bean_gram;
            waterRatioTextView.setText(String.format(Locale.getDefault(),"1:%.0f", editingRecipe.ratio));
        }
    }


    /**
     * Any mode other than SAVE or EDIT is treated as read-only, including values added to the enum
     * later.
     */
    private boolean contentChangable() {
        switch (recipeContentType) {
            case SAVE:
            case EDIT:
                return true;
            case DISPLAY:
            default:
                return false;
        }
    }
    /**
     * Builds a fresh adapter on every call instead of notifying the old one, so it always reflects
     * the current recipe_data list. This matters after deleteProgramStep replaces that list.
     */
    private void updateProgramList(boolean addable, boolean updateLineChart) {
        PModeProgramListAdapter adapter = new PModeProgramListAdapter(getParentActivity(), editingRecipe.recipe_data, editingRecipe.bean_gram, addable);
        programListView.setAdapter(adapter);

        if (updateLineChart) setupLineChart();
    }
    /**
     * Edits the name only when OK is pressed. The text box is filled with the current name, and
     * cancel leaves the recipe unchanged.
     */
    private androidx.appcompat.app.AlertDialog getRecipeNameDialog(){
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(getParentActivity());
        final EditText edittext = new EditText(getParentActivity());
        edittext.setInputType(InputType.TYPE_CLASS_TEXT);
        edittext.setText(editingRecipe.name);

        alert.setTitle(getParentActivity().getString(R.string.recipe_name));

        alert.setView(edittext);

        alert.setPositiveButton(getParentActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Any text is accepted, including empty text, and is shown at once in the
                // subtitle.
                editingRecipe.name = edittext.getText().toString();
                recipeNameTextView.setText(editingRecipe.name);
            }
        });

        alert.setNegativeButton(getParentActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        return alert.create();
    }
    /**
     * The input type limits the keyboard to digits, and the value is parsed as a whole number of
     * degrees on OK.
     */
    private androidx.appcompat.app.AlertDialog getTempeartureDialog(){
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(getParentActivity());
        final EditText edittext = new EditText(getParentActivity());
        // The current temperature is rounded to a whole number to fill the box, so 92.6 shows as
        // 93.
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        edittext.setText(String.format(Locale.getDefault(),"%.0f",editingRecipe.temperature));
        alert.setTitle(getParentActivity().getString(R.string.temperature));

        alert.setView(edittext);

        alert.setPositiveButton(getParentActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // Empty or too-large input makes parseInt throw. The catch below logs it and
                    // leaves the old temperature and label as they were.
                    editingRecipe.temperature = Integer.parseInt(edittext.getText().toString());
                    updateTempearature();
                } catch (NumberFormatException e){
                    OrangeLogger.err("getTempeartureDialog failed: " + edittext.getText().toString());
                    e.printStackTrace();
                }
            }
        });

        alert.setNegativeButton(getParentActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        return alert.create();
    }
    /**
     * Returns early if the label is not bound yet. Unlike updateRecipeInfo, it builds the text by
     * plain concatenation instead of the "%.0f℃" format.
     */
    private void updateTempearature() {
        if (temperatureTextview == null)    return;
        String temp = editingRecipe.temperature + "℃";
        temperatureTextview.setText(temp);

    }

    /**
     * Works like the name dialog: the note is replaced only on OK, and empty text is allowed.
     */
    private androidx.appcompat.app.AlertDialog getNoteDialog(){
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(getParentActivity());
        final EditText edittext = new EditText(getParentActivity());
        edittext.setInputType(InputType.TYPE_CLASS_TEXT);
        edittext.setText(editingRecipe.note);
        alert.setTitle(getParentActivity().getString(R.string.note));

        alert.setView(edittext);

        alert.setPositiveButton(getParentActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                editingRecipe.note = edittext.getText().toString();
                m_tvNote.setText(editingRecipe.note);
            }
        });

        alert.setNegativeButton(getParentActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        return alert.create();
    }

    /**
     * Turns each key/value pair of the record into a WeightRecord, in order, narrowing both
     * doubles to float.
     */
    ArrayList<WeightRecord> toWeightRecordList(RecordData recordData) {
        ArrayList<WeightRecord> result = new ArrayList<WeightRecord>();
        for (int i = 0; i < recordData.values().size(); i ++) {
            Pair<Double, Double> d = recordData.values().get(i);
            result.add(new WeightRecord(d.k().floatValue(), d.v().floatValue()));
        }
        return result;
    }


    /**
     * Rebuilds the whole chart from the current recipe every time it is called. The first series
     * is the measured flow and the second is the target flow from the steps. maxFlowRate is
     * tracked across both series so the left-axis formatter can put the unit label near the top.
     */
    private void setupLineChart() {
        lineChartView.setDrawGridBackground(false);

        LineData data = new LineData();

        ArrayList<WeightRecord> weightRecords = editingRecipe.record_data;
        WeightRecord.printList(weightRecords);

        // 實測流速
        List<Entry> actualFlowRate = new ArrayList<Entry>();
        ArrayList<FlowRecord> flowRecords = editingRecipe.flow_data;
        // With no stored flow data, the measured line is derived from the weight records instead,
        // so recipes saved with only weights still get a curve.
        if (flowRecords.size() == 0) {
            flowRecords = FlowRateConverter.generateFlowRate(weightRecords); // 用 weight 生成流速
        }
        OrangeLogger.debugPour("actual flow rate line");
        // Starts at 0 so that, with no points, every left-axis value at or above -0.1 gets the
        // unit label.
        double maxFlowRate = 0;
        for (FlowRecord r : flowRecords) {
            r.printDebug();
            actualFlowRate.add(new Entry(((float)r.t), (float)r.f));
            if (r.f > maxFlowRate) maxFlowRate = r.f;
        }
        LineDataSet actualFlowLine = new LineDataSet(actualFlowRate, getParentActivity().getString(R.string.actual_value));
        actualFlowLine.setColors(Lst.of(Color.rgb(75, 165, 240)).toList());
        actualFlowLine.setCircleRadius(0f);
        actualFlowLine.setValueTextColor(Color.TRANSPARENT);
        actualFlowLine.setDrawFilled(false);
        actualFlowLine.setDrawCircles(false);
        actualFlowLine.setLineWidth(3f);
        data.addDataSet(actualFlowLine);

        // 目標流速
        ArrayList<FlowRecord> targetFlowRecord = FlowRateConverter.generateTargetFlowRate(editingRecipe.recipe_data, editingRecipe.bean_gram);
        List<Entry> targetFlowRate = new ArrayList<Entry>();
        // The target line comes from the step list and bean weight. Edits to steps or ratios
        // change this line on the next rebuild, while the measured line stays the same.
        OrangeLogger.debugPour("Target flow rate line");
        for (FlowRecord r : targetFlowRecord) {
            r.printDebug();
            targetFlowRate.add(new Entry((float)r.t, (float)r.f));
            if (r.f > maxFlowRate) maxFlowRate = r.f;
        }
        LineDataSet targetFlowLine = new LineDataSet(targetFlowRate, getParentActivity().getString(R.string.target_value));
        targetFlowLine.setColors(Lst.of(Color.WHITE).toList());
        targetFlowLine.setCircleRadius(0f);
        targetFlowLine.setValueTextColor(Color.TRANSPARENT);
        targetFlowLine.setDrawFilled(false);
        targetFlowLine.setDrawCircles(false);
        targetFlowLine.setLineWidth(3f);
        data.addDataSet(targetFlowLine);

        // Both data sets must be added before setData, because the chart reads the LineData once
        // here.
        lineChartView.setData(data);
        lineChartView.setDragEnabled(false);
        lineChartView.setClickable(false);
        Description desc = new Description();
        desc.setText("");
        lineChartView.setDescription(desc);

        XAxis x = lineChartView.getXAxis();
        x.setDrawGridLines(false);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setTextColor(Color.WHITE);
        // Shows seconds as minutes and seconds, with fractions dropped. For 75 it shows "1'15''",
        // for 45 it shows "45''", and for 0 it shows "0".
        x.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value == 0) return "0";
                int totalSecond = (int)value;
                int minutes = totalSecond / 60;
                int seconds = totalSecond % 60;

                if (minutes == 0) {
                    if (seconds == 0)
                        return "0";
                    else
                        return String.format(Locale.getDefault(), "%d''", seconds);
                }
                else {

                    return String.format(Locale.getDefault(), "%d'%d''", minutes, seconds);
                }

            }
        });
        // Forcing 4 evenly spaced labels from a minimum of 0 keeps the time axis starting at the
        // brew start.
        x.setLabelCount(4, true);
        x.setAxisMinimum(0);
        x.setTextSize(12f);
        x.setDrawAxisLine(true);
        x.setAxisLineColor(Color.WHITE);
        x.setAxisLineWidth(1f);

        YAxis yLeft = lineChartView.getAxisLeft();
        yLeft.setDrawGridLines(false);
        yLeft.setDrawAxisLine(true);
        yLeft.setAxisLineColor(Color.WHITE);
        yLeft.setAxisLineWidth(1f);
        yLeft.setAxisMinimum(0);
        yLeft.setTextSize(12f);
        yLeft.setLabelCount(5, true);
        yLeft.setTextColor(Color.WHITE);
        // Copied to a final local so the anonymous formatter can read the maximum found above.
        final double finalMaxYvalue = maxFlowRate;
        yLeft.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Labels more than 0.1 below the largest flow value show as whole numbers. Any
                // label at or above that point shows the unit text "(ml/s)" instead of a number.
                if (value < finalMaxYvalue - 0.1) {
                    return String.format(Locale.getDefault(), "%.0f", value);
                }
                else
                    return String.format(Locale.getDefault(), "(ml/s)", value);
            }
        });

        // Only the left axis is shown; the right axis is turned off entirely.
        YAxis yRight = lineChartView.getAxisRight();
        yRight.setDrawGridLines(false);
        yRight.setDrawAxisLine(false);
        yRight.setDrawLabels(false);
        yRight.setEnabled(false);
        lineChartView.getLegend().setEnabled(true);
        lineChartView.getLegend().setTextColor(Color.WHITE);
        lineChartView.getLegend().setTextSize(19f);

        lineChartView.invalidate();

    }

    /**
     * The back button always returns to the recipe list, even when there are unsaved edits. The
     * more button's action depends on the mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_pmode_content_back_llv:
                getParentActivity().switchStateView(PModeActivity.PModeState.RECIPE_LIST);
                break;
            case R.id.fragment_pmode_content_more_llv:

                // SAVE creates and leaves, EDIT updates and stays (switching to DISPLAY on
                // success), and DISPLAY opens the options sheet.
                switch (recipeContentType) {
                    case SAVE:
                        saveNewRecipe();
                        break;
                    case EDIT:
                        updateRecipe();
                        break;
                    case DISPLAY:
                        showDialogNotificationAction();
                        break;
                }


                break;

        }
    }

    /**
     * The request runs in the background, so the switch to the list happens right after it is
     * sent, before its response arrives.
     */
    private void saveNewRecipe() {
        updateRecipe();
        getParentActivity().switchStateView(PModeActivity.PModeState.RECIPE_LIST);
    }


    /**
     * Posts the whole recipe as form parameters: the steps, weights and flows encoded as strings,
     * plus the current location. EDIT uses UPDATE_J_RECIPE and the other modes use
     * CREATE_J_RECIPE. On success the returned recipe is stored locally and the screen goes
     * read-only.
     */
    private void updateRecipe() {
        ArrayList<WeightRecord> weightRecords = editingRecipe.record_data;
        String flow_data = FlowRecord.encodeFlowRecordList(editingRecipe.flow_data);
        OrangeLogger.debugPour("***** Updating JimmyRecipe *****");
        // A weight list must start at time 0. A first record with a later time is moved to 0 in
        // place, which also changes editingRecipe.record_data, before it is encoded.
        if (weightRecords.size() > 0 && weightRecords.get(0).t > 0) {
            OrangeLogger.debugPour("   error first record found: time = " + weightRecords.get(0).t);
            weightRecords.get(0).t = 0;
        }
        String record_data = WeightRecord.encodeWeightRecordList(weightRecords);
        OrangeLogger.debugPour("recordJson: " + record_data);
        String recipe_data = JimmyTools.encodeProgramRecipe(editingRecipe.recipe_data);
        OrangeLogger.debugPour("recipeJson: " + recipe_data);

        OrangeLogger.debugApi("saveNewRecipe");

        OrangeLogger.debugApi("updating recipe.... ");
        getParentActivity().showProgressDialog();

        HttpDef def;

        // SAVE, and DISPLAY too if it ever reached here, maps to create. Only EDIT maps to update.
        if (recipeContentType == PModeRecipeContentType.EDIT) {
            def = HttpDef.UPDATE_J_RECIPE;
        } else {
            def = HttpDef.CREATE_J_RECIPE;
        }

        LogUtil.d(PModeRecipeContentFragment_5.class," PModeRecipe Content is Create J Recipe  == " + ( recipeContentType == PModeRecipeContentType.EDIT));
        double water = editingRecipe.water;
        LogUtil.d(PModeRecipeContentFragment_5.class," Current Mode Recipe water = "+water);
        long id = editingRecipe.getId();
        LogUtil.d(PModeRecipeContentFragment_5.class," Current Mode Recipe id = "+id);
        // The location is read once when the request is built. Whatever values the tracker holds
        // at that moment are sent.
        LocationTrackerManager locationTrackerManager = LocationTrackerManager.getInstance();
        final double latitude = locationTrackerManager.getLatitude();
        final double longitude = locationTrackerManager.getLongitude();

        LogUtil.d(PModeRecipeContentFragment_5.class,"[GPS] def type = "+def.name()+" , Latitude = "+latitude+" , longitude = "+longitude);

        // The "mode" parameter is added only for create requests. Every request sends the recipe
        // id, a bean degree of "0" and an empty grinder.
        def.post()
                .init()
                .requestInBackground()
                .responseOnMainThread(getParentActivity())
                .timeout(S.SEC_15)
                .addParamIf(def == HttpDef.CREATE_J_RECIPE, "mode",                 ModelJRecipe.JScaleMode.P_MODE.strId())
                .addParam("token",                          AccountManager.getAccountModel().getToken())
                .addParam("id",                             "" + editingRecipe.getId())
                .addParam("bean_gram",                      "" + editingRecipe.getBean_gram())
                .addParam("bean_degree",                    "0")
                .addParam("ratio",                          "" + editingRecipe.ratio)
                .addParam("temperature",                    "" + editingRecipe.temperature)
                .addParam("flow_data",                      flow_data)
                .addParam("record_data",                    record_data)
                .addParam("recipe_data",                    recipe_data)
                .addParam("grinder",                        "")
                .addParam("name",                           editingRecipe.name)
                .addParam("note",                           editingRecipe.note)
                .addParam("longitude"                       , ""+longitude)
                .addParam("latitude"                        , ""+latitude)
                .request(new HttpDef.HttpDefResponse() {
                    @Override
                    public void response(String strResponse, JSONObject jsonObj) {
                        getParentActivity().dismissProgressDialog();
                        // A null or empty body counts as a failure, and so does a body whose
                        // "success" is false. Both show the same update-failed toast, and the
                        // screen stays in its editable mode.
                        if (strResponse != null && !strResponse.isEmpty()) {
                            Boolean isSuccess = Opt.ofJson(jsonObj, "success")
                                    .parseToBoolean().get();

                            // The progress dialog has already been dismissed, so every branch
                            // below ends with the dialog gone.
                            if (isSuccess) {
                                OrangeLogger.debugApi(def + " response = " + strResponse);
                                ModelJRecipe m = ModelJRecipe.decodeJSON(
                                        Opt.ofJson(jsonObj, "result")
                                                .toJsonObj().get());

                                // The recipe returned by the server, not the local editingRecipe,
                                // is written with an insert-or-update. Any values the server sets
                                // end up in the database.
                                JRecipeDBA dba = JRecipeDBA.open(getParentActivity());
                                dba.insertUpdateRecipe(m);


                                // After a successful save the screen becomes read-only, and the
                                // layout and chart are rebuilt to match.
                                recipeContentType = PModeRecipeContentType.DISPLAY;
                                updateEditableLayout(true);
                            } else {
                                OrangeLogger.errorApi(def + " Http Success = false , response = " + strResponse);
                                getParentActivity().showToast(getParentActivity().getString(R.string.update_failed));
                            }
                        } else {
                            OrangeLogger.errorApi(def.getTag() + " response == null or Empty");
                            getParentActivity().showToast(getParentActivity().getString(R.string.update_failed));
                        }
                    }
                });

    }

    /**
     * Writes a recipe to the local database with a plain insert and then adds it to
     * JRecipePModeManager, so both hold the same model.
     */
    public void insertJRecipeToDB(ModelJRecipe m) {
        JRecipeDBA dba = JRecipeDBA.open(getParentActivity());
        dba.insert(m);

        // 添加至 RecipeManager
        JRecipePModeManager.addModel(m);
    }


    /**
     * Builds a two-option bottom sheet: option 1 brews this recipe again and option 2 switches to
     * editing. Any exception while building it is caught and printed, so the screen keeps running
     * without the sheet.
     */
    private void showDialogNotificationAction(){
        try {
            View viewDialogNotificationAction = getParentActivity().getLayoutInflater().inflate(R.layout.dialog_bottom_sheet_2_options, null);

            mBottomDialogNotificationAction = new BottomSheetDialog(getParentActivity());
            mBottomDialogNotificationAction.setContentView(viewDialogNotificationAction);
            mBottomDialogNotificationAction.show();
            FrameLayout bottomSheet = ( FrameLayout) mBottomDialogNotificationAction.findViewById( R.id.design_bottom_sheet);
            // Clears the sheet container's default background so that only the inflated layout's
            // own background shows.
            bottomSheet.setBackground(null);

            TextView tvOption1 = (TextView) mBottomDialogNotificationAction.findViewById(R.id.tv_option1);
            if(tvOption1 != null){
                tvOption1.setText(getParentActivity().getString(R.string.p_mode_brew_again));
            }
            TextView tvOption2 = (TextView) mBottomDialogNotificationAction.findViewById(R.id.tv_option2);
            if(tvOption2 != null){
                tvOption2.setText(getParentActivity().getString(R.string.edit_recipe));
            }
            final LinearLayout llOption1 = (LinearLayout) mBottomDialogNotificationAction.findViewById(R.id.content_option1);
            if (llOption1 != null) {
                llOption1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Copies the recipe settings into the static fields read by the pour flow,
                        // then switches to pour mode. The temperature is cut to an int on the way.
                        setupNewPour(PModeRecipeContentFragment_5.editingRecipe.recipe_data,
                                PModeRecipeContentFragment_5.editingRecipe.bean_gram,
                                PModeRecipeContentFragment_5.editingRecipe.name,
                                PModeRecipeContentFragment_5.editingRecipe.ratio,
                                (int)PModeRecipeContentFragment_5.editingRecipe.temperature);
                        getParentActivity().switchStateView(PModeActivity.PModeState.POUR_MODE);
                        mBottomDialogNotificationAction.hide();
                    }
                });
            }
            final LinearLayout llOption2 = (LinearLayout) mBottomDialogNotificationAction.findViewById(R.id.content_option2);
            if (llOption2 != null) {
                llOption2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Switches to EDIT without redrawing the chart, because the data has not
                        // changed, only whether it can be edited.
                        recipeContentType = PModeRecipeContentType.EDIT;
                        updateEditableLayout(false);
                        mBottomDialogNotificationAction.hide();
                    }
                });
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
    /**
     * Hands the recipe to other screens through their static fields. The step list is passed as
     * the same ArrayList object, so later changes to it through either screen affect both.
     */
    private void setupNewPour(ArrayList<ModelPModeProgram> modelPModeProgram, double beanWeight, String recipeName, double ratio, int temperature) {
        PModeRecipeFragment_2a.newRecipeBeanWeight = beanWeight;
        PModeRecipeFragment_2a.newRecipeName = recipeName;
        PModeRecipeFragment_2a.newRecipeRatio = ratio;
        // Water volume is always reset to 0 here, whatever the recipe's water total is.
        PModeRecipeFragment_2a.newRecipeWaterVolume = 0;
        PModeRecipeFragment_2a.newRecipeTemperature = temperature;

        PModeProcessSettingFragment_4.m_modelPrograms = modelPModeProgram;
    }


    /**
     * Returns the activity singleton, not the activity this fragment is attached to. Every string
     * lookup, toast and screen switch here depends on that instance being set.
     */
    private PModeActivity getParentActivity(){
        return PModeActivity.getInstance();
    }
}
