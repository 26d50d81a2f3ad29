/*
 * Shows one espresso recipe and lets the user view it, edit it or fill in a new one, with the page
 * state held in mode. updateView copies the given recipe into tempRecipe. The name watcher, the
 * picker callbacks and the pre-infusion toggle all write their changes into that copy. The
 * original comes from the shared TModeDataHodor target recipe, and it is what edits are compared
 * with and what a cancel restores. On save, a change to dose, extraction time, output or basket
 * creates a new recipe on the server, while a change only to name, pressure, temperature or
 * pre-infusion updates the existing one. A successful reply is written to the local store and
 * becomes the new target, and the page returns to info mode.
 */
package com.landario.jimmy.view.mode_t.page;

import android.content.Context;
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
import com.landario.jimmy.comp.view.picker.EModeDialogPicker;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.LocationTrackerManager;
import com.landario.jimmy.model.record.ModelERecipe;
import com.landario.jimmy.view.device.DevicesActivity;
import com.landario.jimmy.view.mode_t.PagesTMode;
import com.landario.jimmy.view.mode_t.TModeActivity;
import com.landario.jimmy.view.mode_t.TModePageChanger;
import com.landario.jimmy.view.mode_t.data.TModeInfo;
import com.landario.jimmy.view.mode_t.holder.TModeDataHodor;
import com.library.android_common.component.date.YMDHMS;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.BroadcastUtil;
import com.library.android_common.util.LogUtil;

public class CustomRecipePage extends BaseTModePage<ERecipeData> {

    public enum CustomRecipeMode {
        RECIPE_INFO,
        RECIPE_EDIT,
        RECIPE_ADD
    }

    /**
     * Starts in info mode, so the page is read-only until the toolbar edit button or changeMode
     * switches it.
     */
    private CustomRecipeMode mode = CustomRecipeMode.RECIPE_INFO;
    private TModeActivity parentActivity;
    /**
     * Stays null until onJimmyInfoUpdate delivers the device state, so the start branch of onClick
     * must handle null.
     */
    private JimmyInfo m_jimmyInfo = null;
    /**
     * The device mode requested before brewing whenever the reported current mode differs from it
     * or is still unknown.
     */
    private JimmyInfo.Mode m_targetMode = JimmyInfo.Mode.T2;
    /**
     * Set only in decorateToolBar, and checkMode changes its visibility, so decorateToolBar must
     * run before any checkMode call, including those from changeMode.
     */
    private TextView rightButton;
    private EModeDialogPicker dialogPicker;
    private Gson gson = new GsonBuilder().create();

    /**
     * Editable copy of the shown recipe that every field edit writes into; it stays null until the
     * first updateView.
     */
    private ERecipeData tempRecipe;


    /**
     * ui object
     */
    private LinearLayout llyId;
    private TextView tvNo;
    private EditText etName;
    private TextView tvDose;
    private TextView tvETime;
    private TextView tvOutput;
    private TextView tvPressure;
    private TextView tvTemp;
    private TextView tvPreInfusion;
    private TextView tvBasket;
    private TextView tvDate;
    private Button btnStartTraining;
    private View vLineName;
    private View vLineDose;
    private View vLineETime;
    private View vLineOutput;
    private View vLinePressure;
    private View vLineTemp;
    private View vLinePreInfusion;
    private View vLineBasket;

    public CustomRecipePage(Context context, TModeActivity activity) {
        super(context);
        parentActivity = activity;
        // The orientation is passed on, but findView inflates the same layout whatever its value.
        findView(getResources().getConfiguration().orientation);
    }

    @Override
    public void findView(int orientation) {
        LayoutInflater.from(getContext()).inflate(R.layout.page_espresso_recipe_detail, this, true);
        llyId = findViewById(R.id.fragment_espresso_recipe_no_lly);
        tvNo = findViewById(R.id.fragment_espresso_recipe_no_txt_tv);
        etName = findViewById(R.id.fragment_espresso_recipe_name_txt_et);
        tvDose = findViewById(R.id.fragment_espresso_recipe_input_dose_txt_tv);
        tvETime = findViewById(R.id.fragment_espresso_recipe_extraction_time_txt_tv);
        tvOutput = findViewById(R.id.fragment_espresso_recipe_output_txt_tv);
        tvPressure = findViewById(R.id.fragment_espresso_recipe_pressure_txt_tv);
        tvTemp = findViewById(R.id.fragment_espresso_recipe_temperature_txt_tv);
        tvPreInfusion = findViewById(R.id.fragment_espresso_recipe_pre_infusion_txt_tv);
        tvBasket = findViewById(R.id.fragment_espresso_recipe_basket_txt_tv);
        tvDate = findViewById(R.id.fragment_espresso_recipe_date_txt_tv);
        vLineName = findViewById(R.id.fragment_espresso_recipe_name_line);
        vLineDose = findViewById(R.id.fragment_espresso_recipe_input_dose_line);
        vLineETime = findViewById(R.id.fragment_espresso_recipe_extraction_time_line);
        vLineOutput = findViewById(R.id.fragment_espresso_recipe_output_line);
        vLinePressure = findViewById(R.id.fragment_espresso_recipe_pressure_line);
        vLineTemp = findViewById(R.id.fragment_espresso_recipe_temperature_line);
        vLinePreInfusion = findViewById(R.id.fragment_espresso_recipe_pre_infusion_line);
        vLineBasket = findViewById(R.id.fragment_espresso_recipe_basket_line);
        btnStartTraining = findViewById(R.id.fragment_espresso_recipe_detail_btn);
        btnStartTraining.setOnClickListener(this);
        // Done hides the cursor and drops focus. Returning false leaves the action unconsumed, so
        // the system's default handling for Done still runs.
        etName.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                etName.clearFocus();
                etName.setCursorVisible(false);
            }
            return false;
        });
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cursor is hidden on Done or on entering edit mode, and typing shows it
                // again.
                if(s.length() > 0 && !etName.isCursorVisible()) {
                    etName.setCursorVisible(true);
                }
                // Runs on every text change, including setText from updateView and the clearing in
                // checkMode, so tempRecipe must exist before any of those happen.
                tempRecipe.setName(s.toString());
            }
        });

        dialogPicker = new EModeDialogPicker(getContext());
    }

    @Override
    public void updateView(ERecipeData recipe) {
        // The clone must be made before etName.setText below, because that call fires the watcher,
        // which writes the name into tempRecipe.
        tempRecipe = ERecipeData.clone(recipe);
        tvNo.setText("" + recipe.getId());
        etName.setText(recipe.getName());
        // A range whose ends are equal is shown as one value; for example, dose 18 and 18 shows
        // "18 g", while 18 and 20 shows "18-20 g". Extraction time and output below follow the
        // same rule.
        if(recipe.getDoseMin() == recipe.getDoseMax()) {
            tvDose.setText(recipe.getDoseMin() + " g");
        } else {
            tvDose.setText(recipe.getDoseMin() + "-" + recipe.getDoseMax() + " g");
        }
        if(recipe.getETimeMin() == recipe.getETimeMax()) {
            tvETime.setText(recipe.getETimeMin() + " s");
        } else {
            tvETime.setText(recipe.getETimeMin() + "-" + recipe.getETimeMax() + " s");
        }
        if(recipe.getOutputMin() == recipe.getOutputMax()) {
            tvOutput.setText(recipe.getOutputMin() + " g");
        } else {
            tvOutput.setText(recipe.getOutputMin() + "-" + recipe.getOutputMax() + " g");
        }
        tvPressure.setText(recipe.getPressure() + " bars");
        tvTemp.setText(getTemperatureString(recipe.getTemperature()));
        String tempStr = recipe.isPreInfusion() ? "Yes" : "No";
        tvPreInfusion.setText(tempStr);
        tvBasket.setText(recipe.getBasket() + " g");
        // updatedAt is parsed as ISO 8601, and only its year-month-day part is shown, joined by
        // dashes.
        String updateTime = YMDHMS.parseByISO8601(recipe.getUpdatedAt()).ymd().toDashString();
        tvDate.setText(updateTime);
    }

    @Override
    public void onConnectionStateUpdate(int state) {

    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {
        m_jimmyInfo = jimmyInfo;
    }

    @Override
    public void onToolBarLeftButtonClicked() {
        // In edit mode, the left button discards the edits by reloading the stored original and
        // returning to info. In add or info mode, it leaves the page.
        if(mode == CustomRecipeMode.RECIPE_EDIT) {
            mode = CustomRecipeMode.RECIPE_INFO;
            updateView(getOriRecipe());
            checkMode();
        } else {
            TModePageChanger.previousPage(getContext());
        }
    }

    @Override
    public void onToolBarRightButtonClicked() {
        // The right button is visible only in info mode, since checkMode hides it in edit and add,
        // so this always moves from info to edit.
        mode = CustomRecipeMode.RECIPE_EDIT;
        checkMode();
    }

    @Override
    public void decorateToolBar(ImageView left, TextView title, TextView right) {
        // Kept so that checkMode can hide the edit button while editing and show it again
        // afterwards.
        rightButton = right;
        title.setText(getResources().getString(R.string.scaa_2017_barista_camp_suggestion));
        right.setVisibility(View.VISIBLE);
        right.setText(getResources().getString(R.string.edit));
        // The title text is set but then hidden, so the toolbar shows no title on this page.
        title.setVisibility(View.GONE);
        checkMode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_espresso_recipe_detail_btn:
                // The same button means Save in edit and add mode, and Start training in info
                // mode; its label is set in checkMode.
                if(mode == CustomRecipeMode.RECIPE_EDIT) {
                    // Focus is cleared first so that the name field is no longer being edited when
                    // the save reads tempRecipe.
                    etName.clearFocus();
                    checkRecipeDiff();
                } else if(mode == CustomRecipeMode.RECIPE_ADD) {
                    etName.clearFocus();
                    createNewRecipe();
                } else {
                    // With no device connected, the devices screen opens with a flag for after the
                    // connection, and no brew starts.
                    if(!parentActivity.isConnected()) {
                        parentActivity.getActManager().putBooleanExtra("AFTER_CONNECTION_FINISH_PAGE", true)
                                .start(DevicesActivity.class)
                                .retrieve();
                        return;
                    }
                    // m_jimmyInfo is delivered through onJimmyInfoUpdate; before that the current
                    // mode is unknown and the switch to T2 is asked for, as when it differs.
                    if(m_jimmyInfo == null || m_jimmyInfo.getCurrMode() != m_targetMode) {
                        BroadcastUtil.onBroadcast("tmode.jimmy.change.mode")
                                .putExtra("tmode.jimmy.mode", m_targetMode.getValue())
                                .broadcast(getContext());
                    }
                    // The brew page is added whether or not a mode change was broadcast.
                    TModePageChanger.addPage(PagesTMode.START_BREW).broadcast(getContext());
                }
                break;
            case R.id.fragment_espresso_recipe_input_dose_txt_tv:
                dialogPicker.setMode(tempRecipe, EModeDialogPicker.Mode.INPUT_DOSE);
                // The picker returns numbers and a display string. The dose keeps only the integer
                // part, so 18.7 becomes 18, and the label shows the picker's string rather than
                // the stored value.
                dialogPicker.setOnTmodePickListener((minValueD, maxValueD, minValue, maxValue) -> {
                    tempRecipe.setDoseMin((int)minValueD);
                    tempRecipe.setDoseMax((int)maxValueD);
                    tvDose.setText(minValue);
                });
                dialogPicker.show();
                break;
            case R.id.fragment_espresso_recipe_extraction_time_txt_tv:
                dialogPicker.setMode(tempRecipe, EModeDialogPicker.Mode.EXTRATION_TIME);
                dialogPicker.setOnTmodePickListener((minValueD, maxValueD, minValue, maxValue) -> {
                    tempRecipe.setETimeMin((int)minValueD);
                    tempRecipe.setETimeMax((int)maxValueD);
                    tvETime.setText(minValue);
                });
                dialogPicker.show();
                break;
            case R.id.fragment_espresso_recipe_output_txt_tv:
                dialogPicker.setMode(tempRecipe, EModeDialogPicker.Mode.OUTPUT);
                dialogPicker.setOnTmodePickListener((minValueD, maxValueD, minValue, maxValue) -> {
                    // Unlike dose and time, output is stored without a cast to int, so fractional
                    // values are kept.
                    tempRecipe.setOutputMin(minValueD);
                    tempRecipe.setOutputMax(maxValueD);
                    tvOutput.setText(minValue);
                });
                dialogPicker.show();
                break;
            case R.id.fragment_espresso_recipe_pressure_txt_tv:
                dialogPicker.setMode(tempRecipe, EModeDialogPicker.Mode.PRESSURE);
                dialogPicker.setOnTmodePickListener((minValueD, maxValueD, minValue, maxValue) -> {
                    // The picker gives one value here, and only maxValueD is stored, truncated to
                    // int.
                    tempRecipe.setPressure((int)maxValueD);
                    tvPressure.setText(minValue);
                });
                dialogPicker.show();
                break;
            case R.id.fragment_espresso_recipe_temperature_txt_tv:
                dialogPicker.setMode(tempRecipe, EModeDialogPicker.Mode.TEMPERATURE);
                dialogPicker.setOnTmodePickListener((minValueD, maxValueD, minValue, maxValue) -> {
                    // Temperature keeps the picker's double as is; checkRecipeDiff later compares
                    // it with != against the original.
                    tempRecipe.setTemperature(maxValueD);
                    tvTemp.setText(minValue);
                });
                dialogPicker.show();
                break;
            case R.id.fragment_espresso_recipe_pre_infusion_txt_tv:
                // Pre-infusion has no picker. Each tap flips the flag in tempRecipe and updates
                // the label to match.
                if(tempRecipe.isPreInfusion()) {
                    tempRecipe.setPreInfusion(false);
                    tvPreInfusion.setText("No");
                } else {
                    tempRecipe.setPreInfusion(true);
                    tvPreInfusion.setText("Yes");
                }
                break;
            case R.id.fragment_espresso_recipe_basket_txt_tv:
                dialogPicker.setMode(tempRecipe, EModeDialogPicker.Mode.BASKET);
                dialogPicker.setOnTmodePickListener((minValueD, maxValueD, minValue, maxValue) -> {
                    tempRecipe.setBasket((int)maxValueD);
                    tvBasket.setText(minValue);
                });
                dialogPicker.show();
                break;
            case R.id.fragment_espresso_recipe_name_txt_et:
                // Reachable only in edit or add mode, because checkMode attaches this listener to
                // the name field only then.
                etName.setCursorVisible(true);
                break;
        }
    }

    private TModeInfo getInfo() {
        // All pages share this singleton state, which holds the target recipe and the local recipe
        // store.
        return TModeDataHodor.getInstance().getTModeInfo();
    }

    private ERecipeData getOriRecipe() {
        // The saved version of the recipe. Edits are compared with it, a cancel restores it, and
        // it is replaced after a successful save.
        return getInfo().getTargetCustomRecipe();
    }

    private void checkMode() {
        // In info mode, the listener stays null, so the fields cannot be tapped, the name is
        // disabled and the underlines are hidden.
        View.OnClickListener listener = null;
        int visibility = View.GONE;
        boolean enabled = false;
        if(mode == CustomRecipeMode.RECIPE_EDIT || mode == CustomRecipeMode.RECIPE_ADD) {
            if(mode == CustomRecipeMode.RECIPE_ADD) {
                // Add mode hides the id row with INVISIBLE, which keeps its space in the layout.
                // It also clears the name, which sets tempRecipe's name to empty through the
                // watcher.
                llyId.setVisibility(View.INVISIBLE);
                etName.setText("");
            }
            etName.setCursorVisible(false);
            listener = this;
            visibility = View.VISIBLE;
            enabled = true;
            btnStartTraining.setText(R.string.save);
            // The edit button is hidden while editing, so edit mode can be left only through Save
            // or the left button.
            rightButton.setVisibility(View.GONE);
        } else {
            llyId.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            btnStartTraining.setText(R.string.start_training);
        }
        etName.setEnabled(enabled);
        etName.setOnClickListener(listener);
        tvDose.setOnClickListener(listener);
        tvETime.setOnClickListener(listener);
        tvOutput.setOnClickListener(listener);
        tvPressure.setOnClickListener(listener);
        tvTemp.setOnClickListener(listener);
        tvPreInfusion.setOnClickListener(listener);
        tvBasket.setOnClickListener(listener);
        vLineName.setVisibility(visibility);
        vLineDose.setVisibility(visibility);
        vLineETime.setVisibility(visibility);
        vLineOutput.setVisibility(visibility);
        vLinePressure.setVisibility(visibility);
        vLineTemp.setVisibility(visibility);
        vLinePreInfusion.setVisibility(visibility);
        vLineBasket.setVisibility(visibility);
    }

    /**
     * Rounds to one decimal in both scales. For example, 93.46 gives round(934.6)=935, so 93.5°C,
     * and 93.46*1.8+32=200.228 gives round(2002.28)=2002, so 200.2°F. The result is
     * "200.2°F(93.5°C)".
     */
    private String getTemperatureString(double d) {
        String c = (double)Math.round(d * 10) / 10 + "°C";
        String f = (double)Math.round((d * 1.8 + 32) * 10) / 10 + "°F";
        return f + "(" + c + ")";
    }

    private void checkRecipeDiff() {
        // The progress dialog is shown before any request and is dismissed in the reply callbacks,
        // or directly below when there is nothing to save.
        parentActivity.showProgressDialog();
        parentActivity.dismissProgressDialog(S.Ptv.SEC_15);
        ERecipeData d = getOriRecipe();
        boolean createNew = checkCreateNewRecipe();
        // Names are compared without regard to case, so renaming "Morning" to "morning" counts as
        // no change. If any of these four fields differ, something is sent, either a full new
        // recipe or an update of these fields.
        if(!d.getName().equalsIgnoreCase(tempRecipe.getName()) ||
                d.getPressure() != tempRecipe.getPressure() ||
                d.getTemperature() != tempRecipe.getTemperature() ||
                d.isPreInfusion() != tempRecipe.isPreInfusion()) {
            if(createNew) {
                createNewRecipe();
            } else {
                updateERecipe();
            }
        } else {
            // Only fields that need a new recipe changed, or nothing did. If nothing changed, no
            // request is made, the dialog is closed and the page returns to info mode.
            if(createNew){
                createNewRecipe();
            } else {
                parentActivity.dismissProgressDialog();
                finishSaveRecipeData(d);
            }
        }
    }

    /**
     * True when any dose, extraction time, output or basket bound differs from the original. Those
     * edits are saved as a new recipe instead of an update.
     */
    private boolean checkCreateNewRecipe() {
        ERecipeData d = getOriRecipe();
        return d.getDoseMin() != tempRecipe.getDoseMin() ||
                d.getDoseMax() != tempRecipe.getDoseMax() ||
                d.getETimeMin() != tempRecipe.getETimeMin() ||
                d.getETimeMax() != tempRecipe.getETimeMax() ||
                d.getOutputMin() != tempRecipe.getOutputMin() ||
                d.getOutputMax() != tempRecipe.getOutputMax() ||
                d.getBasket() != tempRecipe.getBasket();
    }

    /**
     * Lets other code set the page mode, for example RECIPE_ADD. updateView and decorateToolBar
     * must have run first, because checkMode touches rightButton and add mode fires the name
     * watcher.
     */
    public void changeMode(CustomRecipeMode mode) {
        this.mode = mode;
        checkMode();
    }

    private void finishSaveRecipeData(ERecipeData data) {
        // Shows the saved values, which resets tempRecipe to a copy of them, and then switches the
        // page back to read-only.
        updateView(data);
        mode = CustomRecipeMode.RECIPE_INFO;
        checkMode();
    }

    /**
     * Sends only the id, name, pressure, temperature and pre-infusion fields with the account
     * token. The reply callback runs on the main thread of the parent activity.
     */
    private void updateERecipe() {
        HttpDef.UPDATE_E_RECIPE
                .init()
                .requestInBackground()
                .responseOnMainThread(parentActivity)
                .timeout(S.SEC_15)
                .post()
                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("id", "" + tempRecipe.getId())
                .addParam("name", tempRecipe.getName())
                .addParam("pressure", "" + tempRecipe.getPressure())
                .addParam("temperature", "" + tempRecipe.getTemperature())
                .addParam("preinfusion", "" + tempRecipe.getPreInfusion())
                .request((response, object) -> {
                    // The dialog is dismissed only on a non-empty reply with a non-null object.
                    // For a null or empty reply, the failure is just logged.
                    if(response != null && !response.isEmpty() && object != null) {
                        String tag = HttpDef.UPDATE_E_RECIPE.getTag();
                        LogUtil.d(CustomRecipePage.class, tag + " response = " + response);
                        parentActivity.dismissProgressDialog();
                        ModelERecipe model = gson.fromJson(response, ModelERecipe.class);
                        // Success means errCode 0 and an empty errMsg. On any other result, the
                        // page stays in edit mode with the user's edits kept in tempRecipe.
                        if(model.errCode == 0 && model.errMsg.isEmpty()) {
                            // The local store is updated first, then the shared target is updated,
                            // so that later cancels and comparisons use the saved version.
                            getInfo().getDbaERecipe().update(model.getResult());
                            TModeDataHodor.getInstance().getTModeInfo().setTargetCustomRecipe(model.getResult());
                            finishSaveRecipeData(model.getResult());
                        }
                    } else {
                        LogUtil.e(CustomRecipePage.class, " response is null or empty.");
                    }
                });
    }

    /**
     * Sends every field of tempRecipe, including bean degree and ratio carried over from the
     * clone, along with the current location from the tracker.
     */
    private void createNewRecipe() {
        HttpDef.CREATE_E_RECIPE
                .init()
                .requestInBackground()
                .responseOnMainThread(parentActivity)
                .timeout(S.SEC_15)
                .post()
                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("bean_degree", "" + tempRecipe.getBeanDegree())
                .addParam("ratio", "" + tempRecipe.getRatio())
                .addParam("name", tempRecipe.getName())
                .addParam("dose_min", "" + tempRecipe.getDoseMin())
                .addParam("dose_max", "" + tempRecipe.getDoseMax())
                .addParam("etime_min", "" + tempRecipe.getETimeMin())
                .addParam("etime_max", "" + tempRecipe.getETimeMax())
                .addParam("output_min", "" + tempRecipe.getOutputMin())
                .addParam("output_max", "" + tempRecipe.getOutputMax())
                .addParam("pressure", "" + tempRecipe.getPressure())
                .addParam("temperature", "" + tempRecipe.getTemperature())
                .addParam("preinfusion", "" + tempRecipe.getPreInfusion())
                .addParam("basket", "" + tempRecipe.getBasket())
                .addParam("longitude", "" + LocationTrackerManager.getInstance().getLongitude())
                .addParam("latitude", "" + LocationTrackerManager.getInstance().getLatitude())
                .request((response, object) -> {
                    if(response != null && !response.isEmpty() && object != null) {
                        String tag = HttpDef.CREATE_E_RECIPE.getTag();
                        LogUtil.d(CustomRecipePage.class, tag + " response = " + response);
                        parentActivity.dismissProgressDialog();
                        ModelERecipe model = gson.fromJson(response, ModelERecipe.class);
                        if(model.errCode == 0 && model.errMsg.isEmpty()) {
                            // The returned recipe is inserted into the local store through
                            // distinctInsert and becomes the target, so the page then shows the
                            // new recipe's id and date.
                            getInfo().getDbaERecipe().distinctInsert(model.getResult());
                            getInfo().setTargetCustomRecipe(model.getResult());
                            finishSaveRecipeData(model.getResult());
                        }
                    } else {
                        LogUtil.e(CustomRecipePage.class, " response is null or empty.");
                    }
                });
    }
}
