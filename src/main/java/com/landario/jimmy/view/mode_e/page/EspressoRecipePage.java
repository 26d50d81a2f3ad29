/*
 * Shows one espresso recipe and lets the user view, edit, duplicate or add it, then save it to a
 * server and a local store, or start an extraction on a connected device. The recipe comes from
 * the shared EModeDataHodor info. updateView copies it into tempRecipe, which every edit writes
 * into, so the original stays untouched until a save succeeds. checkMode switches the page between
 * info, edit and add modes by toggling field listeners, underlines and toolbar buttons. On save,
 * checkRecipeDiff chooses between updating a few fields, creating a new recipe or sending nothing;
 * a successful response replaces the shared target recipe and returns the page to info mode.
 */
package com.landario.jimmy.view.mode_e.page;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.comp.comp.ERecipeData;
import com.landario.jimmy.comp.view.dialog.IOSItemDialog;
import com.landario.jimmy.comp.view.picker.EModeDialogPicker;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.LocationTrackerManager;
import com.landario.jimmy.model.record.ModelERecipe;
import com.landario.jimmy.view.device.DevicesActivity;
import com.landario.jimmy.view.mode_e.EModeActivity;
import com.landario.jimmy.view.mode_e.EModePageChanger;
import com.landario.jimmy.view.mode_e.PagesEMode;
import com.landario.jimmy.view.mode_e.data.EModeInfo;
import com.landario.jimmy.view.mode_e.holder.EModeDataHodor;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.YMDHMS;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.BroadcastUtil;
import com.library.android_common.util.LogUtil;

/**
 * Uses ERecipeData as the data type handed to updateView; the page is also the click listener for
 * its own fields and button.
 */
public class EspressoRecipePage extends BaseEModePage<ERecipeData>
{
    /**
     * Host activity, used for resources, connection state, the progress dialog and starting the
     * device screen.
     */
    private EModeActivity   parentActivity;
    /**
     * Toolbar right button, known only after decorateToolBar; checkMode hides it while editing or
     * adding and shows it in info mode.
     */
    private TextView        rightButton;

    private TextView        tvNo;
    private EditText        etName;
    private TextView        tvDose;
    private TextView        tvETime;
    private TextView        tvOutput;
    private TextView        tvPressure;
    private TextView        tvTemp;
    private TextView        tvPreInfusion;
    private TextView        tvBasket;
    private TextView        tvDate;
    
    /**
     * Underlines under each editable field, visible only in edit and add modes.
     */
    private View            vLineName, vLineDose, vLineETime, vLineOutput;
    private View            vLinePressure, vLineTemp, vLinePreInfusion, vLineBasket;
    /**
     * Row holding the recipe number; it is made INVISIBLE, so its space is kept, when adding a new
     * recipe.
     */
    private LinearLayout    llyId;

    private Button          btnStartExtracting;

    /**
     * Working copy of the recipe. updateView replaces it with a clone of its input, and name
     * edits, picker results and the pre-infusion toggle write into it; updateView must run before
     * any name change or add-mode checkMode, since both write into it.
     */
    private ERecipeData     tempRecipe;

    /**
     * Parses server responses into ModelERecipe.
     */
    private Gson            gson;

    /**
     * Starts in RECIPE_INFO and is changed by the toolbar buttons, the More menu, changeMode and
     * successful saves.
     */
    private PageMode        mode;

    /**
     * Last device info delivered by onJimmyInfoUpdate, null until the first delivery.
     */
    private JimmyInfo m_jimmyInfo   = null;
    /**
     * Device mode requested before an extraction; it is compared with the device's current mode to
     * decide whether to broadcast a mode change.
     */
    private JimmyInfo.Mode                        m_targetMode      = JimmyInfo.Mode.T2;

    /**
     * One picker serves every numeric field; each click re-seeds it with tempRecipe and a field
     * mode and replaces its listener, so only the latest field's callback is active.
     */
    private EModeDialogPicker dialogPicker;

    public EspressoRecipePage(Context context, EModeActivity activity)
    {
        super(context);
        mode                                = PageMode.RECIPE_INFO;
        gson                                = new GsonBuilder().create();
        parentActivity                      = activity;
        // Views are inflated and bound at construction, so every view field is set before
        // updateView or checkMode can run.
        findView(getResources().getConfiguration().orientation);
    }

    @Override
    public void findView(int pageOrientation)
    {
        // Inflates into this page itself (attachToRoot true), so the findViewById calls below
        // search the page's own hierarchy.
        LayoutInflater.from(getContext()).inflate(R.layout.page_espresso_recipe_detail, this, true);

        llyId                               = (LinearLayout) findViewById(R.id.fragment_espresso_recipe_no_lly);
        tvNo                                = (TextView)     findViewById(R.id.fragment_espresso_recipe_no_txt_tv);
        etName                              = (EditText)     findViewById(R.id.fragment_espresso_recipe_name_txt_et);
        tvDose                              = (TextView)     findViewById(R.id.fragment_espresso_recipe_input_dose_txt_tv);
        tvETime                             = (TextView)     findViewById(R.id.fragment_espresso_recipe_extraction_time_txt_tv);
        tvOutput                            = (TextView)     findViewById(R.id.fragment_espresso_recipe_output_txt_tv);
        tvPressure                          = (TextView)     findViewById(R.id.fragment_espresso_recipe_pressure_txt_tv);
        tvTemp                              = (TextView)     findViewById(R.id.fragment_espresso_recipe_temperature_txt_tv);
        tvPreInfusion                       = (TextView)     findViewById(R.id.fragment_espresso_recipe_pre_infusion_txt_tv);
        tvBasket                            = (TextView)     findViewById(R.id.fragment_espresso_recipe_basket_txt_tv);
        tvDate                              = (TextView)     findViewById(R.id.fragment_espresso_recipe_date_txt_tv);

        vLineName                           = (View)         findViewById(R.id.fragment_espresso_recipe_name_line);
        vLineDose                           = (View)         findViewById(R.id.fragment_espresso_recipe_input_dose_line);
        vLineETime                          = (View)         findViewById(R.id.fragment_espresso_recipe_extraction_time_line);
        vLineOutput                         = (View)         findViewById(R.id.fragment_espresso_recipe_output_line);
        vLinePressure                       = (View)         findViewById(R.id.fragment_espresso_recipe_pressure_line);
        vLineTemp                           = (View)         findViewById(R.id.fragment_espresso_recipe_temperature_line);
        vLinePreInfusion                    = (View)         findViewById(R.id.fragment_espresso_recipe_pre_infusion_line);
        vLineBasket                         = (View)         findViewById(R.id.fragment_espresso_recipe_basket_line);

        btnStartExtracting                  = findViewById(R.id.fragment_espresso_recipe_detail_btn);

        // The start/save button always routes to onClick; the field views get this listener only
        // from checkMode, in edit and add modes.
        btnStartExtracting.setOnClickListener(this);

        // Pressing Done drops focus and hides the cursor; returning false lets the system still
        // apply its own handling of the action.
        etName.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) ->
        {
            if(actionId == EditorInfo.IME_ACTION_DONE)
            {
                etName.clearFocus();
                etName.setCursorVisible(false);
            }
            return false;
        });

        etName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s,
                                            int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                // The cursor, hidden by Done or by checkMode, reappears once text is typed, but
                // not when the field is emptied.
                if(s.length() > 0 && !etName.isCursorVisible())
                    etName.setCursorVisible(true);

                // Every change, including the setText calls in updateView and in checkMode's add
                // branch, copies the name into tempRecipe, which is set once updateView has run.
                tempRecipe.setName(s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s,
                                        int start, int before, int count) {}
        });

        dialogPicker = new EModeDialogPicker(getContext());
    }

    @Override
    public void updateView(ERecipeData updateData)
    {
        // Cloned first so the name listener fired by etName.setText below writes into the new copy
        // and never into the shared original.
        tempRecipe = ERecipeData.clone(updateData);

        tvNo.setText("" + updateData.getId());
        etName.setText(updateData.getName());

        // Equal bounds show one value, otherwise a range; for example a dose of 18 to 20 shows as
        // 18-20 g. Extraction time and output follow the same rule.
        if(updateData.getDoseMin() == updateData.getDoseMax())
            tvDose.setText(updateData.getDoseMin() + " g");
        else
            tvDose.setText(updateData.getDoseMin() + "-" + updateData.getDoseMax() + " g");

        if(updateData.getETimeMin() == updateData.getETimeMax())
            tvETime.setText(updateData.getETimeMin() + " s");
        else
            tvETime.setText(updateData.getETimeMin() + "-" + updateData.getETimeMax() + " s");

        if(updateData.getOutputMin() == updateData.getOutputMax())
            tvOutput.setText(updateData.getOutputMin() + " g");
        else
            tvOutput.setText(updateData.getOutputMin() + "-" + updateData.getOutputMax() + " g");

        tvPressure.setText(updateData.getPressure() + " bars");

        // Uses the same Yes and No labels that the pre-infusion toggle in onClick writes.
        String preInfusion = updateData.isPreInfusion() ? "Yes" : "No";
        tvPreInfusion.setText(preInfusion);

        // Shown in Fahrenheit with the Celsius value in brackets; see getTemperatureString.
        tvTemp.setText(getTemperatureString(updateData.getTemperature()));

        tvBasket.setText(updateData.getBasket() + " g");

        // The update time is an ISO 8601 string; only its date part is shown, dash separated.
        YMDHMS ymdhms = YMDHMS.parseByISO8601(updateData.getUpdatedAt());
        String dt = ymdhms.ymd().toDashString();
        tvDate.setText(dt);

        // Label for info mode; when checkMode runs after this, as in finishSaveRecipeData, its
        // label replaces this one.
        btnStartExtracting.setText(R.string.start_extracting);
    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo)
    {
        // Only stored here; it is read when the start button is pressed in info mode.
        m_jimmyInfo = jimmyInfo;
    }

    @Override
    public void onToolBarLeftButtonClicked()
    {
        // In edit mode the back button cancels: refilling from the shared original also replaces
        // tempRecipe, dropping all unsaved edits. In info and add modes it leaves the page.
        if(mode == PageMode.RECIPE_EDIT)
        {
            mode = PageMode.RECIPE_INFO;
            updateView(getOriRecipe());
            checkMode();
        }
        else
            EModePageChanger.previousPage(getContext());
    }

    @Override
    public void onToolBarRightButtonClicked()
    {
        String btn01 = parentActivity.getResources().getString(R.string.edit);
        String btn02 = parentActivity.getResources().getString(R.string.record_list);
        String btn03 = parentActivity.getResources().getString(R.string.duplicate);
        String btnCancel = parentActivity.getResources().getString(R.string.cancel);
        // Menu items are indexed 0 edit, 1 record list, 2 duplicate; the Cancel extra button only
        // closes the dialog.
        IOSItemDialog dialog = new IOSItemDialog(parentActivity, Lst.of(btn01, btn02, btn03).toList());
        dialog.setButtonHeightMedium();
        dialog.setGravityBottom();
        dialog.setExtraButton(btnCancel, () ->
        {
            dialog.dismiss();
        });

        dialog.show((which, iv) ->
        {
            // Index 0 falls to the default branch, which enters edit mode.
            switch(which)
            {
                case 1:
                    EModePageChanger.addPage(PagesEMode.ESPRESSO_RECORD_LIST_BY_DAY).broadcast(getContext());
                    break;
                case 2:
                    // Duplicate discards any unsaved edits by recopying the original, then posts
                    // it as a new recipe whose server result becomes the target recipe.
                    tempRecipe = ERecipeData.clone(getOriRecipe());
                    createNewRecipe();
                    break;
                default:
                    mode = PageMode.RECIPE_EDIT;
                    checkMode();
                    break;
            }
            dialog.dismiss();
        });
    }

    @Override
    public void decorateToolBar(ImageView buttonLeft, TextView main, TextView sub, TextView buttonRight)
    {
        // Kept so checkMode can hide or show it; the checkMode call at the end makes the toolbar
        // match the current mode from the start.
        rightButton = buttonRight;
        main.setText(R.string.mode);
        sub.setVisibility(View.GONE);
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setBackgroundColor(Color.TRANSPARENT);
        buttonRight.setText(getResources().getString(R.string.more));
        sub.setVisibility(View.GONE);
        checkMode();
    }

    @Override
    public void onClick(View v)
    {
        // Field cases are reached only in edit or add mode, since checkMode removes their
        // listeners otherwise; only the button case can run in info mode.
        switch(v.getId())
        {
            case R.id.fragment_espresso_recipe_name_txt_et:
                etName.setCursorVisible(true);
                break;
            case R.id.fragment_espresso_recipe_input_dose_txt_tv:

                // Picker cases share one pattern: seed the picker with tempRecipe and a field
                // mode, and on pick store the chosen values in tempRecipe and show minStr in the
                // field. Nothing is sent until Save.
                dialogPicker.setMode(tempRecipe, EModeDialogPicker.Mode.INPUT_DOSE);
                dialogPicker.setOnTmodePickListener((minVal, maxVal, minStr, maxStr) ->
                {
                    tempRecipe.setDoseMin((int)minVal);
                    tempRecipe.setDoseMax((int) maxVal);
                    tvDose.setText(minStr);
                });
                dialogPicker.show();
                break;
            case R.id.fragment_espresso_recipe_extraction_time_txt_tv:

                dialogPicker.setMode(tempRecipe, EModeDialogPicker.Mode.EXTRATION_TIME);
                dialogPicker.setOnTmodePickListener((minVal, maxVal, minStr, maxStr) ->
                {
                    tempRecipe.setETimeMin((int) minVal);
                    tempRecipe.setETimeMax((int) maxVal);
                    tvETime.setText(minStr);
                });
                dialogPicker.show();
                break;
            case R.id.fragment_espresso_recipe_output_txt_tv:

                dialogPicker.setMode(tempRecipe, EModeDialogPicker.Mode.OUTPUT);
                dialogPicker.setOnTmodePickListener((minVal, maxVal, minStr, maxStr) ->
                {
                    // Output values are stored as picked, without the int cast used for dose and
                    // time.
                    tempRecipe.setOutputMin(minVal);
                    tempRecipe.setOutputMax(maxVal);
                    tvOutput.setText(minStr);
                });
                dialogPicker.show();
                break;
            case R.id.fragment_espresso_recipe_pressure_txt_tv:

                dialogPicker.setMode(tempRecipe, EModeDialogPicker.Mode.PRESSURE);
                dialogPicker.setOnTmodePickListener((minVal, maxVal, minStr, maxStr) ->
                {
                    // Single-value fields (pressure, temperature, basket) store maxVal; pressure
                    // and basket are cast to int.
                    tempRecipe.setPressure((int)maxVal);
                    tvPressure.setText(minStr);
                });
                dialogPicker.show();
                break;
            case R.id.fragment_espresso_recipe_temperature_txt_tv:

                dialogPicker.setMode(tempRecipe, EModeDialogPicker.Mode.TEMPERATURE);
                dialogPicker.setOnTmodePickListener((minVal, maxVal, minStr, maxStr) ->
                {
                    tempRecipe.setTemperature(maxVal);
                    tvTemp.setText(minStr);
                });
                dialogPicker.show();
                break;
            case R.id.fragment_espresso_recipe_pre_infusion_txt_tv:
                // Pre-infusion needs no picker: each tap flips the flag and its Yes/No label.
                if(tempRecipe.isPreInfusion())
                {
                    tempRecipe.setPreInfusion(false);
                    tvPreInfusion.setText("No");
                }
                else
                {
                    tempRecipe.setPreInfusion(true);
                    tvPreInfusion.setText("Yes");
                }
                break;
            case R.id.fragment_espresso_recipe_basket_txt_tv:

                dialogPicker.setMode(tempRecipe, EModeDialogPicker.Mode.BASKET);
                dialogPicker.setOnTmodePickListener((minVal, maxVal, minStr, maxStr) ->
                {
                    tempRecipe.setBasket((int)maxVal);
                    tvBasket.setText(minStr);
                });
                dialogPicker.show();
                break;
            case R.id.fragment_espresso_recipe_detail_btn:
                // The button saves in edit mode, creates in add mode and starts an extraction in
                // info mode.
                if(mode == PageMode.RECIPE_EDIT)
                {
                    etName.clearFocus();
                    checkRecipeDiff();
                }
                else if(mode == PageMode.RECIPE_ADD)
                {
                    etName.clearFocus();
                    createNewRecipe();
                }
                else
                {
                    if(!parentActivity.isConnected())             // Connect to JIMMY
                    {
                        // Opens the device screen with a flag and returns, so no extraction page
                        // is pushed until the device connects.
                        parentActivity.getActManager()
                                          .putBooleanExtra("AFTER_CONNECTION_FINISH_PAGE", true)
                                          .start(DevicesActivity.class)
                                          .retrieve();
                        return;
                    }
                    parentActivity.checkDualDisplayMode();

                    // m_jimmyInfo is set only by onJimmyInfoUpdate; before that the current mode is
                    // unknown and a mode change is broadcast, as when the device is not in T2.
                    if(m_jimmyInfo == null || m_jimmyInfo.getCurrMode() != m_targetMode)
                        BroadcastUtil.onBroadcast("emode.jimmy.change.mode").putExtra("emode.jimmy.mode", m_targetMode.getValue()).broadcast(getContext());

                    // Pushed after the possible mode-change broadcast, so the change request goes
                    // out before the extraction page opens.
                    EModePageChanger.addPage(PagesEMode.ESPRESSO_START_EXTRACTING).broadcast(getContext());
                }
                break;
        }
    }

    @Override
    public void onConnectionStateUpdate(int currState) { }

    /**
     * Lets the host set the mode, for example RECIPE_ADD for a new recipe; tempRecipe and
     * rightButton must already be set, since checkMode uses both.
     */
    public void changeMode(PageMode setterMode)
    {
        mode = setterMode;
        checkMode();
    }

    private EModeInfo   getInfo()
    {
        // Shared singleton state: the original recipe is read from here and saved results are
        // written back here.
        return (EModeDataHodor.getInstance().getEModeInfo());
    }

    private ERecipeData getOriRecipe()
    {
        return getInfo().getTargetEspressoRecipe();
    }

    private void checkMode()
    {
        // Edit and add modes make the fields editable, info mode locks them; the visibility value
        // drives the name field's enabled state, the listeners and the underlines below.
        int visibility;
        if(mode == PageMode.RECIPE_EDIT || mode == PageMode.RECIPE_ADD)
        {
            if(mode == PageMode.RECIPE_ADD)
            {
                llyId.setVisibility(View.INVISIBLE);
                // Clearing the name fires the text listener, so tempRecipe's name becomes empty
                // too, while its other values from the last updateView stay as a starting point.
                etName.setText("");
            }
            etName.setCursorVisible(false);
            btnStartExtracting.setText(R.string.save);
            rightButton.setVisibility(View.GONE);
            visibility = View.VISIBLE;
        }
        else
        {
            llyId.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            btnStartExtracting.setText(R.string.start_training);
            visibility = View.GONE;
        }

        etName.setEnabled(visibility == View.VISIBLE);

        // A null listener makes the field views ignore taps in info mode.
        EspressoRecipePage clickListenerView = visibility == View.VISIBLE ? this : null;

        etName.setOnClickListener(clickListenerView);
        tvDose.setOnClickListener(clickListenerView);
        tvETime.setOnClickListener(clickListenerView);
        tvOutput.setOnClickListener(clickListenerView);
        tvPressure.setOnClickListener(clickListenerView);
        tvTemp.setOnClickListener(clickListenerView);
        tvPreInfusion.setOnClickListener(clickListenerView);
        tvBasket.setOnClickListener(clickListenerView);

        vLineName.setVisibility(visibility);
        vLineDose.setVisibility(visibility);
        vLineETime.setVisibility(visibility);
        vLineOutput.setVisibility(visibility);
        vLinePressure.setVisibility(visibility);
        vLineTemp.setVisibility(visibility);
        vLinePreInfusion.setVisibility(visibility);
        vLineBasket.setVisibility(visibility);
    }

    private String getTemperatureString(double tempVal)
    {
        // Celsius to Fahrenheit, each rounded to one decimal: 93 gives 93 * 1.8 + 32 = 199.4, so
        // the string is 199.4°F(93.0°C).
        double tempF = (tempVal * 1.8) + 32;

        return Math.round(tempF * 10) / 10.0 + "°F" +
               "(" + Math.round(tempVal * 10) / 10.0 + "°C)";
    }

    private void checkRecipeDiff()
    {
        // The progress dialog is shown and also scheduled to close after 15 seconds. If neither
        // request branch runs, it is closed right away and the page returns to info mode.
        parentActivity.showProgressDialog();
        parentActivity.dismissProgressDialog(S.Ptv.SEC_15);

        // Name (ignoring case), pressure, temperature and pre-infusion are the fields the update
        // request sends; a change in dose, time, output or basket instead forces a new recipe.
        // Only a new name updates; a basket change from 18 to 20 creates a recipe even with a new
        // name; no change, or a name differing only in case, sends nothing.
        ERecipeData oriRecipe                     = getOriRecipe();
        boolean             recipeNeedToAddtoDB             = checkCreateNewRecipe();

        if(oriRecipe.getName().equalsIgnoreCase(tempRecipe.getName())               &&
           oriRecipe.getPressure()       == tempRecipe.getPressure()                &&
           oriRecipe.getTemperature()    == tempRecipe.getTemperature()             &&
           oriRecipe.isPreInfusion()     == tempRecipe.isPreInfusion())
        {
            if(recipeNeedToAddtoDB)
                createNewRecipe();
            else
            {
                // No request is made: the dialog closes at once and the page returns to info mode
                // with the original recipe.
                parentActivity.dismissProgressDialog();
                finishSaveRecipeData(oriRecipe);
            }
        }
        else
        {
            if(recipeNeedToAddtoDB)
                createNewRecipe();
            else
                updateERecipe();
        }
    }

    private boolean checkCreateNewRecipe()
    {
        // True when any range bound or the basket differs from the original; none of these fields
        // is part of the update request.
        ERecipeData oriRecipe = getOriRecipe();

        return oriRecipe.getDoseMin()     != tempRecipe.getDoseMin()   ||
               oriRecipe.getDoseMax()     != tempRecipe.getDoseMax()   ||
               oriRecipe.getETimeMin()    != tempRecipe.getETimeMin()  ||
               oriRecipe.getETimeMax()    != tempRecipe.getETimeMax()  ||
               oriRecipe.getOutputMin()   != tempRecipe.getOutputMin() ||
               oriRecipe.getOutputMax()   != tempRecipe.getOutputMax() ||
               oriRecipe.getBasket()      != tempRecipe.getBasket();
    }

    private void finishSaveRecipeData(ERecipeData recipe)
    {
        // updateView first, then checkMode, so the shown data comes from the saved recipe and the
        // controls from info mode.
        updateView(recipe);
        mode = PageMode.RECIPE_INFO;
        checkMode();
    }

    private void updateERecipe()
    {
        // Posts only the id and the four fields checkRecipeDiff compares; the callback runs on the
        // main thread with a 15-second timeout.
        HttpDef.UPDATE_E_RECIPE
                .init().requestInBackground().responseOnMainThread(parentActivity).timeout(S.SEC_15)
                .post()
                .addParam("token",                      AccountManager.getAccountModel().getToken())
                .addParam("id",                         "" + tempRecipe.getId())
                .addParam("name",                       tempRecipe.getName())
                .addParam("pressure",                   "" + tempRecipe.getPressure())
                .addParam("temperature",                "" + tempRecipe.getTemperature())
                .addParam("preinfusion",                "" + tempRecipe.getPreInfusion())
                .request((response, jsonObject) ->
                {
                    // On an empty response the dialog is not dismissed here and the page stays in
                    // edit mode; the dialog then closes through the scheduled dismissal.
                    if(response == null || response.isEmpty() || jsonObject == null)
                    {
                        LogUtil.e(EspressoRecipePage.class, " response is null or empty.");
                        return;
                    }

                    String tag = HttpDef.UPDATE_E_RECIPE.getTag();
                    LogUtil.d(EspressoRecipePage.class, tag + " response = " + response);
                    parentActivity.dismissProgressDialog();

                    ModelERecipe modelERecipe = gson.fromJson(response, ModelERecipe.class);

                    // Success means errCode 0 and an empty errMsg; the local store and the shared
                    // target then take the server's record. On any other result the dialog is
                    // already dismissed and the page stays in edit mode.
                    if(modelERecipe.errCode == 0 && modelERecipe.errMsg.isEmpty() == true)
                    {
                        getInfo().getDbaERecipe().update(modelERecipe.getResult());
                        getInfo().setTargetEspressoRecipe(modelERecipe.getResult());

                        finishSaveRecipeData(modelERecipe.getResult());
                    }
                });
    }

    private void createNewRecipe()
    {

        // Shows and schedules the progress dialog itself, since the duplicate menu item calls this
        // directly as well as checkRecipeDiff.
        parentActivity.showProgressDialog();
        parentActivity.dismissProgressDialog(S.Ptv.SEC_15);

        // Sends every recipe value plus the current location, so the new record carries all fields
        // of tempRecipe.
        HttpDef.CREATE_E_RECIPE
                .init().requestInBackground().responseOnMainThread(parentActivity).timeout(S.SEC_15)
                .post()
                .addParam("token",                      AccountManager.getAccountModel().getToken())
                .addParam("bean_degree",                "" + tempRecipe.getBeanDegree())
                .addParam("ratio",                      "" + tempRecipe.getRatio())
                .addParam("name",                       tempRecipe.getName())
                .addParam("dose_min",                   "" + tempRecipe.getDoseMin())
                .addParam("dose_max",                   "" + tempRecipe.getDoseMax())
                .addParam("etime_min",                  "" + tempRecipe.getETimeMin())
                .addParam("etime_max",                  "" + tempRecipe.getETimeMax())
                .addParam("output_min",                 "" + tempRecipe.getOutputMin())
                .addParam("output_max",                 "" + tempRecipe.getOutputMax())
                .addParam("pressure",                   "" + tempRecipe.getPressure())
                .addParam("temperature",                "" + tempRecipe.getTemperature())
                .addParam("preinfusion",                "" + tempRecipe.getPreInfusion())
                .addParam("basket",                     "" + tempRecipe.getBasket())
                .addParam("longitude",                  "" + LocationTrackerManager.getInstance().getLongitude())
                .addParam("latitude",                   "" + LocationTrackerManager.getInstance().getLatitude())
                .request((response, jsonObject) ->
                {
                    if(response == null || response.isEmpty() || jsonObject == null)
                    {
                        LogUtil.e(EspressoRecipePage.class, " response is null or empty.");
                        return;
                    }

                    String tag = HttpDef.CREATE_E_RECIPE.getTag();
                    LogUtil.d(EspressoRecipePage.class, tag + " response = " + response);
                    parentActivity.dismissProgressDialog();

                    ModelERecipe modelERecipe = gson.fromJson(response, ModelERecipe.class);

                    if(modelERecipe.errCode == 0 && modelERecipe.errMsg.isEmpty() == true)
                    {
                        // The created record is passed to distinctInsert on the local store, then
                        // becomes the target recipe, and the page returns to info mode.
                        getInfo().getDbaERecipe().distinctInsert(modelERecipe.getResult());
                        getInfo().setTargetEspressoRecipe(modelERecipe.getResult());

                        finishSaveRecipeData(modelERecipe.getResult());
                    }
                });
    }

    /**
     * RECIPE_INFO shows a read-only recipe, RECIPE_EDIT edits the current one and RECIPE_ADD edits
     * a new one with the number row hidden.
     */
    public enum PageMode
    {
        RECIPE_INFO,
        RECIPE_EDIT,
        RECIPE_ADD
    }
}
