/*
 * Runs the screen where a pour-over recipe is built or edited. The recipe is a list of pour and
 * pause programs, shown in a swipeable list with a header row of settings first and an add row
 * last. On the first resume the page copies the parent activity's brew recipe and sets itself up
 * for CREATE or UPDATE. Header dialogs write name, bean weight, ratio, water and temperature into
 * shared fields, into m_tempPModeRecipe and into the adapter's recipe. Program edits go to the
 * adapter recipe and are mirrored into the mode's source recipe. Saving either sends the recipe
 * through PModeManager or passes the header values on to the hand-free view, and scale readings
 * fill in bean weight until it is locked.
 */
package com.landario.jimmy.view.mode_p;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.comp.view.dialog.IOSNumberInputDialog;
import com.landario.jimmy.comp.view.dialog.RecipeNameInputDialog;
import com.landario.jimmy.comp.view.picker.BeanWeightDialogPicker;
import com.landario.jimmy.comp.view.picker.FlowRateDialogPicker;
import com.landario.jimmy.comp.view.picker.PauseTimeDialogPicker;
import com.landario.jimmy.comp.view.picker.RatioDialogPicker;
import com.landario.jimmy.comp.view.picker.TemperatureDialogPicker;
import com.landario.jimmy.comp.view.picker.WaterRatioDialogPicker;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecipe;
import com.library.android_common.component.date.ymd.YMD;
import com.library.android_common.util.DoubleUtil;
import com.library.android_common.util.LogUtil;
import com.library.android_common.util.StrUtil;
import com.ray.library.easyrecyclerview.listener.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * The header, program rows and add row all report taps through onSpecificViewClick, while onClick
 * only handles the back and save buttons. Every reach to the activity goes through the static
 * PModeActivity2.getInstance(), not the fragment's attached activity.
 */
public class PModeDesignRecipePage extends BLEJimmyFragment implements View.OnClickListener, OnItemClickListener {

	// <editor-fold desc="Component">
	double m_flowRateVal = 0.0;
	/**
	 * Field initializers run at construction, so the date in the default name is fixed when the
	 * fragment is created, not when it is shown. m_recipeName appends the option mode name to this
	 * prefix.
	 */
	private String m_defaultName = YMD.now() + "_";
	private LinearLayout m_llvBackBtn, m_llyRightBtn, m_llyNextBtn, m_llyRecipeId;
	private TextView m_tvRecipeId;
	private SwipeRecyclerView m_srlvPourList;
	private LinearLayoutManager layoutManager;
	/**
	 * Stays null until initByMode builds the first adapter on the first resume, and
	 * getAdapterRecipe() dereferences it, so every dialog callback depends on that resume having
	 * run.
	 */
	private PModeProcessSettingAdapter m_pmodeProcessSettingAdapter = null;

	/**
	 * Working copy in UPDATE mode; in CREATE mode initByMode points it at the same object as
	 * m_tempPModeRecipe.
	 */
	ModelPModeRecipe m_currPModeRecipe = new ModelPModeRecipe();
	/**
	 * Starts from the default recipe and collects the programs in CREATE mode; the header dialogs
	 * write into it in both modes.
	 */
	ModelPModeRecipe m_tempPModeRecipe = ModelPModeRecipe.defaultRecipe();
	/**
	 * Null until the first resume, which is how onResume tells a first resume from a later one.
	 * The back button restores it in UPDATE mode, and a successful update replaces it with the
	 * saved adapter recipe.
	 */
	private ModelPModeRecipe m_oriPModeRecipe;

	// Bottom Sheet Dialog
	private BottomSheetDialog m_bottomSheetDialog = null;

	/**
	 * Captured once when the fragment is constructed, so PModeActivity2.getInstance() must already
	 * return the activity at that point. Later mode changes are not seen here, while initByMode()
	 * reads the mode again when the page first resumes.
	 */
	RecipeDetailMode m_recipeDetailMode = getParentActivity().getRecipeDetailMode(false);

	// Dialog
	private RecipeNameInputDialog m_recipeNameDialog = null;
	/**
	 * The header dialogs are created on first use and then reused, so their listeners are attached
	 * only once.
	 */
	private BeanWeightDialogPicker m_beanDialogPicker = null;
	private RatioDialogPicker m_ratioPicker = null;
	private WaterRatioDialogPicker m_waterRatioPicker = null;
	private TemperatureDialogPicker m_tempDailogPicker = null;
	private Button m_btnNext;
	/**
	 * Serves the header's total-water entry only; pour edits build their own local dialog.
	 */
	IOSNumberInputDialog numberInputDialog =null;

	// </editor-fold>

	// <editor-fold desc="Value">
	// For write jRecipe use
	// Basic
	private String m_recipeName = m_defaultName + getParentActivity().getOptionMode().name();
	/**
	 * These defaults stand until initByMode overwrites them from the recipe on the first resume.
	 */
	private double m_dBeanWeight = 20;
	double m_dRatio = 15;

	// Advance
	double m_waterVol = 300;
	/**
	 * initByMode never reads the temperature from the recipe, so this value stays 80 until the
	 * temperature picker sets it.
	 */
	private int m_tempDegreeC = 80;

	/**
	 * Passed to moveProgramItem by the swipe menu's move-up and move-down items.
	 */
	private enum MoveDirection {
		UP, DOWN,
	}

	/**
	 * CREATE builds a new recipe from defaults and saves it with createJRecipe; UPDATE edits the
	 * activity's current recipe and saves it with updateJRecipe.
	 */
	public enum RecipeDetailMode {
		CREATE, UPDATE
	}
	// </editor-fold>

	// <editor-fold desc="Override">

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		OrangeLogger.debugLifecycle(this, ("onCreateView"));

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View root = inflater.inflate(R.layout.fragment_pmode_pour_over_page, container, false);

		m_llvBackBtn = root.findViewById(R.id.fragment_pmode_pour_over_page_back_llv);

		m_llyRightBtn = root.findViewById(R.id.fragment_pmode_pour_over_list_brew_llv);
		m_llyNextBtn = root.findViewById(R.id.fragment_pmode_pour_over_page_brew_llv);
		m_llyRecipeId = root.findViewById(R.id.fragment_pmode_pour_over_page_recipe_id_lly);

		m_tvRecipeId = root.findViewById(R.id.fragment_pmode_pour_over_page_recipe_id_tv);
		m_btnNext = root.findViewById(R.id.fragment_pmode_pour_over_page_brew_btn);

		m_srlvPourList = root.findViewById(R.id.fragment_pmode_over_page_srlv);

		// m_btnNext, not its container m_llyNextBtn, carries the save listener, so only the button
		// itself triggers saving.
		m_llvBackBtn.setOnClickListener(this);
		m_btnNext.setOnClickListener(this);

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The right-hand list button is hidden again on every resume.
		m_llyRightBtn.setVisibility(View.GONE);

		// Refreshed on each resume from the activity's recipe; in CREATE mode the row holding it
		// is made invisible.
		m_tvRecipeId.setText(getParentActivity().getPModeBrewRecipe().getId() + "");

		// Two separate clones are taken. The back button in UPDATE mode can then restore
		// m_oriPModeRecipe untouched by any edits made to m_currPModeRecipe. Only the first resume
		// of the page sets it up, so the edits outlast the app going to the background.
		if (m_oriPModeRecipe == null) {
			m_currPModeRecipe = ModelPModeRecipe.cloneOf(getParentActivity().getPModeBrewRecipe());
			m_oriPModeRecipe = ModelPModeRecipe.cloneOf(m_currPModeRecipe);

			initByMode();
		}

		// Logs both recipes on every resume, not only the first.
		m_currPModeRecipe.println_programs("[PMODE_PROGRAM_TEST ], design init curr recipe, ");
		m_tempPModeRecipe.println_programs("[PMODE_PROGRAM_TEST ], design init temp recipe, ");
	}

	@Override
	public void onRootViewClick(int index) {

	}

	/**
	 * In UPDATE mode the untouched original goes back into the activity, so unsaved edits are
	 * dropped and the pour-over view reopens in VIEW mode. In CREATE mode it simply returns to the
	 * recipe list without saving anything.
	 */
	@Override
	public void onClickBackBtn() {
		if(m_recipeDetailMode == RecipeDetailMode.UPDATE) {
			getParentActivity().setPModeBrewRecipe(m_oriPModeRecipe);
			getParentActivity().setPourOverMode(PModePourOverFragment.Mode.VIEW);
			getParentActivity().switchView(PModeActivity2.PModeStateView2.POUR_OVER_5);
		}else {
			getParentActivity().switchView(PModeActivity2.PModeStateView2.RECIPE_LIST_PAGE_1);
		}
	}

	// </editor-fold>

	// <editor-fold desc="Getter">

	private PModeActivity2 getParentActivity() {
		return PModeActivity2.getInstance();
	}

	/**
	 * Precondition: the adapter must exist. Most edits are applied to this recipe first and then
	 * mirrored into the mode's source recipe.
	 */
	final ModelPModeRecipe getAdapterRecipe() {
		return m_pmodeProcessSettingAdapter.getAdapterRecipe();
	}

	// </editor-fold>

	// <editor-fold desc="Private Tools">

	private void initByMode() {
		// Reads the mode from the activity again, while m_recipeDetailMode keeps the value
		// captured at construction.
		RecipeDetailMode mode = getParentActivity().getRecipeDetailMode(false);
		switch (mode) {
			case CREATE:
				// INVISIBLE keeps the ID row's space in the layout, whereas GONE would collapse
				// it.
				m_llyRecipeId.setVisibility(View.INVISIBLE);
				// Default programs are built and the pour index reset when the page first resumes.
				m_tempPModeRecipe.createDefaultPrograms();
				m_tempPModeRecipe.resetPourIndex();
				// The chained assignment makes m_currPModeRecipe the same object as
				// m_tempPModeRecipe. The copy taken from the activity in onResume is dropped, and
				// the fields take the default recipe's bean weight, water and ratio.
				m_dBeanWeight = (m_currPModeRecipe = m_tempPModeRecipe).getBean_gram();
				m_waterVol = m_currPModeRecipe.getRecipeWater();
				m_dRatio = m_currPModeRecipe.getRatio();

				m_llyNextBtn.setVisibility(View.VISIBLE);
				m_btnNext.setText(R.string.save);

				// Builds the first adapter and registers the swipe listeners.
				updateProcessingAdapterByRecipe(m_currPModeRecipe);
				break;
			case UPDATE:
				m_llyRecipeId.setVisibility(View.VISIBLE);
				m_llyNextBtn.setVisibility(View.VISIBLE);
				// UPDATE copies the existing recipe's name and totals into the fields, so each
				// header dialog opens at the saved values.
				m_recipeName = m_currPModeRecipe.getName();
				m_dBeanWeight = m_currPModeRecipe.getBean_gram();
				m_waterVol = m_currPModeRecipe.getRecipeWater();
				m_dRatio = m_currPModeRecipe.getRatio();
				m_btnNext.setText(R.string.save);
				updateProcessingAdapterByRecipe(m_currPModeRecipe);
				break;
		}
	}

	/**
	 * 有 recipe source 可刷新時再修改 *
	 */
	final void updateProcessingAdapterByRecipe(final ModelPModeRecipe targetRecipe) {
		// The fifth adapter argument starts true in UPDATE and false in CREATE. Once an adapter
		// exists in CREATE mode, the old adapter's isSetBeanWeight() is carried over, so
		// rebuilding the list does not unlock a bean weight already set.
		boolean clock = m_recipeDetailMode == RecipeDetailMode.UPDATE;
		if (m_pmodeProcessSettingAdapter != null) {
			if(m_recipeDetailMode == RecipeDetailMode.CREATE)
				clock = m_pmodeProcessSettingAdapter.isSetBeanWeight();

			// The old adapter is detached before its replacement is attached.
			m_srlvPourList.setAdapter(null);
		}
		// A new layout manager is made on every rebuild; onClick and onJimmyInfoUpdate use this
		// field to find the header row.
		layoutManager = new LinearLayoutManager(getParentActivity());
		m_srlvPourList.setLayoutManager(layoutManager);

		m_pmodeProcessSettingAdapter = new PModeProcessSettingAdapter(getParentActivity(), targetRecipe, this, true, clock);
		// Swipe listeners are registered again with the new adapter's recipe, so their first-row
		// and last-row checks use its current size.
		initSwipeRecycleViewByRecipe(getAdapterRecipe());
		m_srlvPourList.setAdapter(m_pmodeProcessSettingAdapter);
	}

	/**
	 * Bottom sheet offering pour, pause or cancel, opened from the add row. It is built once and
	 * then reshown, so the option listeners below are attached only on the first call.
	 */
	private void showBrewActionDialog() {
		if (m_bottomSheetDialog != null) {
			m_bottomSheetDialog.show();
			return;
		}
		m_bottomSheetDialog = new BottomSheetDialog(getParentActivity());
		m_bottomSheetDialog.setContentView(getParentActivity().getLayoutInflater().inflate(R.layout.dialog_bottom_sheet_2_options, null));
		m_bottomSheetDialog.show();
		// Clears the material sheet container's default background so only the inflated layout's
		// own background shows.
		FrameLayout bottomSheet = m_bottomSheetDialog.findViewById(com.landario.jimmy.R.id.design_bottom_sheet); // from material design library module
		bottomSheet.setBackground(null);

		TextView tvOption1 = m_bottomSheetDialog.findViewById(R.id.tv_option1);
		TextView tvOption2 = m_bottomSheetDialog.findViewById(R.id.tv_option2);
		TextView tvOption3 = m_bottomSheetDialog.findViewById(R.id.tv_option3);

		tvOption1.setText(getParentActivity().getString(R.string.pour));
		tvOption2.setText(getParentActivity().getString(R.string.pause));
		tvOption3.setText(getParentActivity().getString(R.string.cancel));

		LinearLayout llyOption1 = m_bottomSheetDialog.findViewById(R.id.content_option1);
		LinearLayout llyOption2 = m_bottomSheetDialog.findViewById(R.id.content_option2);
		LinearLayout llyOption3 = m_bottomSheetDialog.findViewById(R.id.content_option3);

		// Adding a pour takes two steps: pick a flow rate, then enter the water amount for that
		// pour.
		llyOption1.setOnClickListener(view -> {
			m_bottomSheetDialog.dismiss();
			FlowRateDialogPicker flowPicker = new FlowRateDialogPicker(getParentActivity());

			flowPicker.setOnNumberPickerListener(flowRateVal -> {
				// A rate below 0.1 is ignored and the picker stays open.
				if (flowRateVal < 0.1) {
					return;
				}
				flowPicker.dismiss();
				m_flowRateVal = flowRateVal;

				final IOSNumberInputDialog dialog = new IOSNumberInputDialog(getParentActivity());
				dialog.setTitle(getResources().getString(R.string.water));
				dialog.setOnClickListener(new IOSNumberInputDialog.OnButtonClickListener() {

					@Override
					public void onCancel() {
						dialog.dismiss();
					}

					@Override
					public void onConfirm(String number){
						// Empty, unparseable or non-positive input returns with the dialog still
						// open; a value above 0 but below 1 is raised to 1, so 0.4 becomes 1.0.
						if (number.isEmpty()) {
							return;
						}
						double targetWater;
						try {
							targetWater = Double.parseDouble(number);
							if (!(targetWater > 0.0)) {
								return;
							}
						} catch (Exception e) {
							return;
						}

						if (targetWater < 1.0) {
							targetWater = 1.0;
						}
						dialog.dismiss();

						final double busyWaterValue = targetWater;
						// A pour is stored as water per gram of beans, kept to three decimals: 50
						// g of water with 20 g of beans gives 2.5.
						double calculateBusyRatio = DoubleUtil.of(busyWaterValue / getAdapterRecipe().getBean_gram()).reSizeDecimal(3);
						getAdapterRecipe().addPour(calculateBusyRatio, m_flowRateVal);

						// After the pour is added, totals are recomputed from the programs and the
						// list is rebuilt so the new row appears.
						getAdapterRecipe().updateByPrograms();

						updateProcessingAdapterByRecipe(getAdapterRecipe());

						getAdapterRecipe().getRatioByPrograms();
						// Total water is ratio times bean grams to one decimal, for example 15 ×
						// 20 = 300.0, and the fields then follow the adapter recipe.
						getAdapterRecipe().setRecipeWater(
								DoubleUtil.of(getAdapterRecipe().getRatio() * getAdapterRecipe().getBean_gram())
										.reSizeDecimal(1)
						);
						m_dRatio = getAdapterRecipe().getRatio();
						m_waterVol = getAdapterRecipe().getRecipeWater();


						// The same pour is added to the mode's source recipe: m_tempPModeRecipe in
						// CREATE mode, m_currPModeRecipe in UPDATE mode.
						if (m_recipeDetailMode == RecipeDetailMode.CREATE) {
							m_tempPModeRecipe.addPour(calculateBusyRatio, m_flowRateVal);
							m_tempPModeRecipe.updateByPrograms();
						}else {
							m_currPModeRecipe.addPour(calculateBusyRatio, m_flowRateVal);
							m_currPModeRecipe.updateByPrograms();
						}
					}
				});
				dialog.show();
			});
			flowPicker.show();
		});

		// A pause is added to the mode's source recipe, and the list is rebuilt from that recipe
		// rather than from the adapter's.
		llyOption2.setOnClickListener(view -> {
			m_bottomSheetDialog.dismiss();
			PauseTimeDialogPicker pausePicker = new PauseTimeDialogPicker(getParentActivity());


			pausePicker.setOnNumberPickerListener(pauseTime -> {
				if (m_recipeDetailMode == RecipeDetailMode.CREATE) {
					m_tempPModeRecipe.addPause(pauseTime);
					updateProcessingAdapterByRecipe(m_tempPModeRecipe);
				}else {
					m_currPModeRecipe.addPause(pauseTime);
					updateProcessingAdapterByRecipe(m_currPModeRecipe);
				}
				pausePicker.dismiss();
			});
			pausePicker.show();
		});

		llyOption3.setOnClickListener(view -> {
			m_bottomSheetDialog.dismiss();
		});
	}

	// <editor-fold desc="Init">
	private void initSwipeRecycleViewByRecipe(ModelPModeRecipe adapterRecipe) {
		// The view type is compared with row 0 and the last row index, so neither the header nor
		// the add row gets move or delete items when the view type equals the row position.
		m_srlvPourList.setSwipeMenuCreator((leftMenu, rightMenu, viewType) -> {
			// 首項與末項不提供選單
			if (viewType != 0 && viewType != adapterRecipe.size() - 1) {
				int width = getParentActivity().getResources().getDimensionPixelSize(R.dimen.quadruple_margin);
				// Item height is the sextuple margin less a half margin.
				int height = getParentActivity().getResources().getDimensionPixelSize(R.dimen.sextuple_margin) - getParentActivity().getResources().getDimensionPixelSize(R.dimen.half_margin);

				SwipeMenuItem moveUpItem = new SwipeMenuItem(getParentActivity()); // 各自的建立實作項目
				moveUpItem.setWidth(width);
				moveUpItem.setHeight(height);
				moveUpItem.setBackgroundColor(Color.DKGRAY);
				moveUpItem.setTextColor(Color.WHITE);
				moveUpItem.setText(getParentActivity().getString(R.string.move_up));
				moveUpItem.setTextSize(20);

				SwipeMenuItem moveDownItem = new SwipeMenuItem(getParentActivity()); // 各自的建立實作項目
				moveDownItem.setWidth(width);
				moveDownItem.setHeight(height);
				moveDownItem.setBackgroundColor(Color.LTGRAY);
				moveDownItem.setTextColor(Color.WHITE);
				moveDownItem.setText(getParentActivity().getString(R.string.move_down));
				moveDownItem.setTextSize(20);

				SwipeMenuItem deleteItem = new SwipeMenuItem(getParentActivity()); // 各自的建立實作項目
				deleteItem.setWidth(width);
				deleteItem.setHeight(height);
				deleteItem.setBackgroundColor(Color.RED);
				deleteItem.setTextColor(Color.WHITE);
				deleteItem.setText(getParentActivity().getString(R.string.delete));
				deleteItem.setTextSize(20);

				// The order items are added in sets the index menuBridge.getPosition() returns
				// below (0 up, 1 down, 2 delete), so the two must change together.
				rightMenu.addMenuItem(moveUpItem); // 加至 MenuItem
				rightMenu.addMenuItem(moveDownItem); // 加至 MenuItem
				rightMenu.addMenuItem(deleteItem); // 加至 MenuItem
			}
		});

		/*Option Click listener*/
		m_srlvPourList.setOnItemMenuClickListener((menuBridge, adapterPosition) -> {
			menuBridge.closeMenu();

			int position = menuBridge.getPosition(); // 取得哪個
			switch (position) {
				case 0: // 0 代表第一個 需在此類別中加以定義對應之項目
					moveProgramItem(adapterPosition, MoveDirection.UP);
					break;
				case 1: // 1 代表第二個 需在此類別中加以定義對應之項目
					moveProgramItem(adapterPosition, MoveDirection.DOWN);
					break;
				case 2: // 2 代表第三個 需在此類別中加以定義對應之項目
					// The row is removed through the adapter, then the totals are read back from
					// the recipe captured when these listeners were registered.
					m_pmodeProcessSettingAdapter.removePosition(adapterPosition);
					m_dRatio = adapterRecipe.getRatio();
					m_waterVol = adapterRecipe.getRecipeWater();

					switch (m_recipeDetailMode) {
						case UPDATE:
							// Adapter positions count the header row. When the source recipe has
							// no header entry, one is subtracted, so row 3 maps to source index 2.
							int currPosition = m_currPModeRecipe.hasHeader() ? adapterPosition : adapterPosition - 1;
							m_currPModeRecipe.remove(currPosition);
							break;
						case CREATE:
						default:
							int tempPosition = m_tempPModeRecipe.hasHeader() ? adapterPosition : adapterPosition - 1;
							m_tempPModeRecipe.remove(tempPosition);
							break;
					}
					break;
				default:
					break;
			}
		});

		// When a swiped program row returns to idle, the list is rebuilt; the header and add rows
		// are skipped.
		m_srlvPourList.setOnItemStateChangedListener((viewHolder, actionState) -> {
			int position = viewHolder.getAdapterPosition();
			if (position != 0 && position != adapterRecipe.size() - 1) {
				if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
					updateProcessingAdapterByRecipe(adapterRecipe);
				}
			}
		});
	}
	// </editor-fold>

	// <editor-fold desc="Method">
	/*    Header Item Dialogs    */
	private void showRecipeNameInputDialog() {
		if (m_recipeNameDialog != null) {
			m_recipeNameDialog.show(m_recipeName);
			return;
		}

		m_recipeNameDialog = new RecipeNameInputDialog(getParentActivity());
		// The name goes to the field, the temp recipe and the adapter recipe. getChildAt(0) is the
		// first laid-out child, which is the header only while the list is scrolled to the top.
		m_recipeNameDialog.setOnTextConfirmListener(recipeName -> {
			m_recipeName = recipeName;
			m_tempPModeRecipe.setName(recipeName);
			getAdapterRecipe().setName(m_recipeName);
			TextView tvRecipeName = m_srlvPourList.getChildAt(0).findViewById(R.id.comp_pmode_recipe_info_name_tv);
			tvRecipeName.setText(recipeName);
		});
		m_recipeNameDialog.show(m_recipeName);
	}

	private void showBeanWeightDialog() {
		m_tempPModeRecipe.println_programs("[PMODE_PROGRAM_TEST ], before set bean weight,");

		if (m_beanDialogPicker != null) {
			m_beanDialogPicker.show(m_dBeanWeight);
			return;
		}

		m_beanDialogPicker = new BeanWeightDialogPicker(getParentActivity());
		// Choosing a weight by hand swaps the header icon to the locked image, and water is
		// recomputed from beans × ratio.
		m_beanDialogPicker.setOnBeanWeightPickListener(beanWeight -> {
			m_dBeanWeight = beanWeight;
			m_tempPModeRecipe.setBean_gram(m_dBeanWeight);
			getAdapterRecipe().setBean_gram(m_dBeanWeight);
			ImageView ivBeanWeightImg = m_srlvPourList.getChildAt(0).findViewById(R.id.comp_pmode_recipe_info_bean_weight_img);
			ivBeanWeightImg.setImageDrawable(getParentActivity().getDrawable(R.drawable.ic_locked_bean_weight));
			/* 自動注水 */
			updateRecipeParamBy(/*Bean weight*/true);
			// The fifth argument true is the same flag that updateProcessingAdapterByRecipe later
			// carries over from isSetBeanWeight(). Unlike that method, this rebuild neither
			// registers the swipe listeners again nor makes a new layout manager.
			if (m_pmodeProcessSettingAdapter != null) {
				m_srlvPourList.setAdapter(null);
			}

			if (m_recipeDetailMode == RecipeDetailMode.CREATE)
				m_pmodeProcessSettingAdapter = new PModeProcessSettingAdapter(getParentActivity(), m_tempPModeRecipe, this, true, true);
			else
				m_pmodeProcessSettingAdapter = new PModeProcessSettingAdapter(getParentActivity(), getAdapterRecipe(), this, true, true);
			m_srlvPourList.setAdapter(m_pmodeProcessSettingAdapter);
			m_beanDialogPicker.dismiss();
		});
		m_beanDialogPicker.show(m_dBeanWeight);
	}

	private void showRatioDialog() {
		if (m_ratioPicker != null) {
			m_ratioPicker.show(m_dRatio);
			return;
		}

		m_ratioPicker = new RatioDialogPicker(getParentActivity());
		m_ratioPicker.setOnNumberPickerListener(ratio -> {
			// A ratio of zero or less is ignored; anything below 10 is raised to 10, so 8 becomes
			// 10 while 16.5 stays 16.5.
			if (ratio > 0.0) {
				m_ratioPicker.dismiss();
				if (ratio < 10.0)
					m_dRatio = 10;
				else
					m_dRatio = ratio;

				m_tempPModeRecipe.setRatio(m_dRatio);
				getAdapterRecipe().setRatio(m_dRatio);
				// The header shows the ratio as "1 : 15.0".
				TextView tvRatio = m_srlvPourList.getChildAt(0).findViewById(R.id.comp_pmode_recipe_info_ratio_tv);
				tvRatio.setText("1 : " + m_dRatio);
				/* 自動注水 */
				updateRecipeParamBy(true);
				if (m_pmodeProcessSettingAdapter != null) {
					m_srlvPourList.setAdapter(null);
				}

				// Java evaluates the arguments first, so isSetBeanWeight() is read from the old
				// adapter before the field is replaced.
				if (m_recipeDetailMode == RecipeDetailMode.CREATE)
					m_pmodeProcessSettingAdapter = new PModeProcessSettingAdapter(getParentActivity(), m_tempPModeRecipe, this, true, m_pmodeProcessSettingAdapter.isSetBeanWeight());
				else
					m_pmodeProcessSettingAdapter = new PModeProcessSettingAdapter(getParentActivity(), getAdapterRecipe(), this, true, true);
				m_srlvPourList.setAdapter(m_pmodeProcessSettingAdapter);
			}
		});
		m_ratioPicker.show(m_dRatio);
	}

	private void showWaterSumDialog() {
		if (numberInputDialog != null) {
			// The cast truncates, so 300.7 ml is shown as 300.
			numberInputDialog.setNumber((int) m_waterVol);
			numberInputDialog.show();
			return;
		}
		numberInputDialog = new IOSNumberInputDialog(getParentActivity());
		numberInputDialog.setTitle(getResources().getString(R.string.water));
		numberInputDialog.setNumber((int) m_waterVol);
		numberInputDialog.setOnClickListener(new IOSNumberInputDialog.OnButtonClickListener() {
			@Override
			public void onCancel() {
				numberInputDialog.dismiss();
			}

			@Override
			public void onConfirm(String number){
				double targetWater;
				try {
					// There is no empty check here, but parseDouble throws on an empty string and
					// the catch returns with the dialog still open.
					targetWater = Double.parseDouble(number);
					if (!(targetWater > 0.0)) {
						return;
					}
				} catch (Exception e) {
					return;
				}

				if (targetWater < 1.0) {
					targetWater = 1.0;
				}
				numberInputDialog.dismiss();
				m_waterVol = targetWater;
				// Water drives the ratio: 300 ml with 20 g gives 15.0. With 150 ml and 20 g the
				// ratio would be 7.5, so it becomes 10 and water is raised to 200.0 before being
				// stored below.
				updateRecipeParamBy(/*Water*/false);

				m_tempPModeRecipe.setRecipeWater(m_waterVol);
				getAdapterRecipe().setRecipeWater(m_waterVol);

				if (m_pmodeProcessSettingAdapter != null) {
					m_srlvPourList.setAdapter(null);
				}

				if (m_recipeDetailMode == RecipeDetailMode.CREATE)
					m_pmodeProcessSettingAdapter = new PModeProcessSettingAdapter(getParentActivity(), m_tempPModeRecipe, PModeDesignRecipePage.this, true, m_pmodeProcessSettingAdapter.isSetBeanWeight());
				else
					m_pmodeProcessSettingAdapter = new PModeProcessSettingAdapter(getParentActivity(), getAdapterRecipe(), PModeDesignRecipePage.this, true, true);
				m_srlvPourList.setAdapter(m_pmodeProcessSettingAdapter);
			}
		});
		numberInputDialog.show();

	}

	private void showTempDialogPicker() {
		if (m_tempDailogPicker != null) {
			m_tempDailogPicker.show(m_tempDegreeC);
			return;
		}

		m_tempDailogPicker = new TemperatureDialogPicker(getParentActivity());
		m_tempDailogPicker.setOnTemperaturePickerListener((value, fahrenheit) -> {
			// value is in Celsius and is truncated to an int before storing, so 92.6 is kept as
			// 92.
			m_tempDegreeC = (int) value;
			m_tempPModeRecipe.setTempC(m_tempDegreeC);
			getAdapterRecipe().setTempC(m_tempDegreeC);

			String targetTemp;
			Double valueD = value;
			int valueC = valueD.intValue();
			valueD = fahrenheit;
			int valueF = valueD.intValue();

			// Both readings are truncated for display, so 92.6 °C and 198.7 °F show as 198 °F and
			// 92 ℃.
			targetTemp = valueF + " °F /" + StrUtil.spaceOf(valueC + "") + " ℃ ";

			TextView tvTemperature = m_srlvPourList.getChildAt(0).findViewById(R.id.comp_pmode_recipe_info_temp_tv);
			tvTemperature.setText(targetTemp);
		});
		m_tempDailogPicker.show(m_tempDegreeC);
	}

	/**
	 * 根據輸入重新計算得水量或比例
	 */
	private void updateRecipeParamBy(boolean beanWeight) {
		// With true, water is recomputed as beans × ratio, 20 × 15 = 300.0. With false, the ratio
		// is recomputed from water instead, and the guard below prevents a division by zero.
		if (beanWeight) { //Bean weight
			m_waterVol = DoubleUtil.of(m_dBeanWeight * m_dRatio).reSizeDecimal(1);
			m_tempPModeRecipe.setRecipeWater(m_waterVol);
			getAdapterRecipe().setRecipeWater(m_waterVol);
		} else { //Ratio
			if (m_waterVol <= 0.0 || m_dBeanWeight <= 0.0) {
				return;
			}
			m_dRatio = DoubleUtil.of(m_waterVol / m_dBeanWeight).reSizeDecimal(1);
			if (m_dRatio < 10.0) {
				m_dRatio = 10;
				m_waterVol = DoubleUtil.of(m_dBeanWeight * 10).reSizeDecimal(1);
			}
			m_tempPModeRecipe.setRatio(m_dRatio);
			getAdapterRecipe().setRatio(m_dRatio);
		}
	}

	/**
	 * Water 至少 > 0
	 * Bean weight 大於 0
	 */
	private boolean checkAllInputIsReady() {
		// Saving needs both bean weight and water to be above zero.
		return !(m_dBeanWeight <= 0.0) && !(m_waterVol <= 0.0);
	}
	/*    Header Item Dialogs    */

	final void updateTempRecipeProgram(int indexToSet, ModelPModeRecipe.Program programToSet) {
		// Mirrors an edit made at an adapter position into the mode's source recipe, taking one
		// off the index when that recipe has no header entry. Indices up to and including size()
		// are accepted.
		if (m_recipeDetailMode == RecipeDetailMode.CREATE) {
			if (indexToSet <= m_tempPModeRecipe.size()) {
				if (m_tempPModeRecipe.hasHeader()) {
					m_tempPModeRecipe.replace(indexToSet, programToSet);
				} else {
					m_tempPModeRecipe.replace(indexToSet - 1, programToSet);
				}
			}
		} else {
			if (indexToSet <= m_currPModeRecipe.size()) {
				if (m_currPModeRecipe.hasHeader()) {
					m_currPModeRecipe.replace(indexToSet, programToSet);
				} else {
					m_currPModeRecipe.replace(indexToSet - 1, programToSet);
				}
			}
		}
	}

	/*    Item Dialogs    */

	/**
	 * Swap 註冊與操作
	 */
	private void moveProgramItem(int targetPosition, MoveDirection direction) {
		switch (direction) {
			case UP:
				// UP needs a program below the first (position 2 or more), a last row that is the
				// add row, and a target that is not the last row. With header, three programs and
				// add (size 5), only rows 2 and 3 can move up.
				if (targetPosition <= 1 || !getAdapterRecipe().get(getAdapterRecipe().size() - 1).isAdd() || targetPosition == getAdapterRecipe().size() - 1) {
					return;
				}
				if (targetPosition - 1 > 0) {
					swapItem(targetPosition, targetPosition - 1);
				}
				break;
			case DOWN:
				// DOWN refuses the last program (size - 2), which sits just above the add row; in
				// the same five-row example, rows 1 and 2 can move down.
				if (targetPosition <= 0 || !getAdapterRecipe().get(getAdapterRecipe().size() - 1).isAdd() || targetPosition == getAdapterRecipe().size() - 2) {
					return;
				}
				if (targetPosition + 1 != getAdapterRecipe().size() - 1) {
					swapItem(targetPosition, targetPosition + 1);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 拖拉或 swipe 左/右移 所造成位置 swap 操作 (Adapter 和 Data source)
	 */
	private void swapItem(int fromPosition, int toPosition) {
		// The adapter rows are swapped first, then the same swap is applied to the source recipe.
		m_pmodeProcessSettingAdapter.swapPosition(fromPosition, toPosition);

		swapSource(fromPosition, toPosition);
	}

	/**
	 * Swap 腳位調整
	 */
	private void swapSource(int fromPosition, int targetPosition) {
		// Uses the same header offset as delete: without a header entry, both indices drop by one.
		switch (m_recipeDetailMode) {
			case UPDATE:
				if (!m_currPModeRecipe.hasHeader()) {
					fromPosition--;
					targetPosition--;
				}
				m_currPModeRecipe.swap(fromPosition, targetPosition);
				break;
			case CREATE:
			default:
				if (!m_tempPModeRecipe.hasHeader()) {
					fromPosition--;
					targetPosition--;
				}
				m_tempPModeRecipe.swap(fromPosition, targetPosition);
				break;
		}
	}
	/*    Item Dialogs    */
	// </editor-fold>

	// </editor-fold>

	// <editor-fold desc="Implement">

	// <editor-fold desc="View">

	// <editor-fold desc="Click Event">
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.fragment_pmode_pour_over_page_back_llv:
				onClickBackBtn();
				break;
			case R.id.fragment_pmode_pour_over_page_brew_btn:
				if (!checkAllInputIsReady()) {
					LogUtil.d(PModeDesignRecipePage.class, ("Bean weight or water is zero!!"));
					return;
				}

				// The name is read from the header row's visible text while that row is laid out,
				// and from m_recipeName when it is scrolled off screen.
				View headerView = layoutManager.findViewByPosition(0);
				String recipeName = headerView != null
						? ((TextView) headerView.findViewById(R.id.comp_pmode_recipe_info_name_tv)).getText().toString()
						: m_recipeName;
				// An empty name blocks saving and only logs.
				if (recipeName == null || recipeName.isEmpty()) {
					LogUtil.d(PModeDesignRecipePage.class, ("Recipe name is empty!!"));
					return;
				}

				// In the DESIGN_RECIPE option mode the recipe is saved; any other mode hands the
				// header values to the hand-free view without saving.
				final boolean isBrewMode = getParentActivity().getOptionMode() == PModeBrewOptionFragment.OptionMode.DESIGN_RECIPE;


				final double finalTotalWater = m_waterVol;
				String currentMode = String.valueOf(m_recipeDetailMode);
				LogUtil.d(PModeDesignRecipePage.class, " [Water_Vol_Checker], is BrewMode = " + isBrewMode + ", water =  " + finalTotalWater + ", recipe detail mode = " + currentMode);

				if (isBrewMode) {
					// Uses m_recipeName, not the header text read above.
					getParentActivity().setPModeBrewRecipeInfo(m_recipeName, m_dBeanWeight, m_dRatio, m_waterVol, m_tempDegreeC);

					switch (m_recipeDetailMode) {
						case UPDATE:
							// UPDATE saves the adapter recipe. On finish it becomes the new
							// original, so a later back press restores the saved version, and it
							// becomes the activity's target and brew recipe. On error the page
							// still goes to the pour-over view, and the activity's recipe is left
							// unchanged.
							PModeManager.updateJRecipe(getAdapterRecipe(), new PModeManager.OnUpdateJRecipeListener() {
								@Override
								public void onStart() {
									getParentActivity().showProgressDialog();
								}

								@Override
								public void onFinish() {
									m_oriPModeRecipe = getAdapterRecipe();
									getParentActivity().setPourOverMode(PModePourOverFragment.Mode.VIEW);
									getParentActivity().getPModeInfo().setTargetPRecipe(getAdapterRecipe());
									getParentActivity().setPModeBrewRecipe(getAdapterRecipe());
									getParentActivity().switchView(PModeActivity2.PModeStateView2.POUR_OVER_5);
									getParentActivity().dismissProgressDialog();
								}

								@Override
								public void onError() {
									getParentActivity().setPourOverMode(PModePourOverFragment.Mode.VIEW);
									getParentActivity().switchView(PModeActivity2.PModeStateView2.POUR_OVER_5);
									getParentActivity().dismissProgressDialog();
								}
							});
							break;
						case CREATE:
						default:
							m_tempPModeRecipe.println_programs("[PMODE_PROGRAM_TEST ], before create recipe, programs");
							// The totals and the recipe data are taken from the programs before
							// createJRecipe sends the recipe.
							m_tempPModeRecipe.updateByPrograms();
							m_tempPModeRecipe.parseProgramsToRecipeData();
							// The id returned in onFinish is stored on m_tempPModeRecipe before
							// that recipe becomes the activity's brew recipe; on error the page
							// returns to the recipe list.
							PModeManager.createJRecipe(
									m_tempPModeRecipe,
									ModelPModeRecipe.PRecipeMode.DESIGN_RECIPE,
									new PModeManager.OnCreateJRecipeListener() {
										@Override
										public void onStart() {
											getParentActivity().showProgressDialog();
										}

										@Override
										public void onFinish(long recipeId) {
											m_tempPModeRecipe.setId(recipeId);

											getParentActivity().setPourOverMode(PModePourOverFragment.Mode.VIEW);
											getParentActivity().setPModeBrewRecipe(m_tempPModeRecipe);
											getParentActivity().switchView(PModeActivity2.PModeStateView2.POUR_OVER_5);

											getParentActivity().dismissProgressDialog();
										}

										@Override
										public void onError() {
											LogUtil.e(PModeDesignRecipePage.class, (" On Create PMode Recipe Error"));
											getParentActivity().switchView(PModeActivity2.PModeStateView2.RECIPE_LIST_PAGE_1);
											getParentActivity().dismissProgressDialog();
										}
									}
							);
							break;
					}
				} else {
					// Passes the header values to the hand-free view without saving a recipe.
					getParentActivity().setFreeHandRecipeInfo(m_recipeName, m_dBeanWeight, m_dRatio, m_waterVol, m_tempDegreeC);
					getParentActivity().switchView(PModeActivity2.PModeStateView2.HAND_FREE_6);
				}
				break;
			default:
				break;
		}
	}

	// </editor-fold>

	// <editor-fold desc="Item">

	/**
	 * @param specificViewId (BEAN  / WATER / TEMP ......
	 */
	@Override
	public void onSpecificViewClick(int specificViewId, int position) {
		// Row 0 is the header, routed by the tapped view's id. The last row opens the pour/pause
		// sheet, but only when bean weight is above zero, because pours are stored per gram of
		// beans. Any other row edits a pour or a pause.
		if (position == 0) {
			switch (specificViewId) {
				case R.id.comp_pmode_recipe_info_name_tv:
					showRecipeNameInputDialog();
					break;
				case R.id.comp_pmode_recipe_info_temp_tv:
					showTempDialogPicker();
					break;
				case R.id.comp_pmode_recipe_info_ratio_tv:
					showRatioDialog();
					break;
				case R.id.comp_pmode_recipe_info_bean_weight_tv:
					showBeanWeightDialog();
					break;
				case R.id.comp_pmode_recipe_info_water_tv:
					showWaterSumDialog();
					break;
				default:
					break;
			}
		} else if (position == m_pmodeProcessSettingAdapter.getItemCount() - 1) { /*Last one*/
			if (m_dBeanWeight <= 0) {
				getParentActivity().showConfirmDialog(getString(R.string.please_input_bean_weight));
			} else {
				showBrewActionDialog();
			}
		} else {
			ModelPModeRecipe.Program targetProgram = m_pmodeProcessSettingAdapter.getTargetProgram(position);
			if (targetProgram.isPour()) {
				FlowRateDialogPicker flowPicker = new FlowRateDialogPicker(getParentActivity());

				flowPicker.setOnNumberPickerListener(flowRateVal -> {
					if (flowRateVal < 0.1) {
						return;
					}
					flowPicker.dismiss();
					m_flowRateVal = flowRateVal;

					// This dialog is local to the pour edit, so showWaterSumDialog() keeps its own
					// instance and listener.
					final IOSNumberInputDialog numberInputDialog = new IOSNumberInputDialog(getParentActivity());
					numberInputDialog.setTitle(getResources().getString(R.string.water));
					// Prefills the pour's water as ratio × bean grams, rounded: 2.5 × 20 = 50.
					numberInputDialog.setNumber((int) Math.round(targetProgram.getRatio() * getAdapterRecipe().getBean_gram()));

					numberInputDialog.setOnClickListener(new IOSNumberInputDialog.OnButtonClickListener() {
						@Override
						public void onCancel() {
							numberInputDialog.dismiss();
						}

						@Override
						public void onConfirm(String number){
							if (number.isEmpty()) {
								return;
							}
							double targetWater;
							try {
								targetWater = Double.parseDouble(number);
								if (!(targetWater > 0.0)) {
									return;
								}
							} catch (Exception e) {
								return;
							}

							if (targetWater < 1.0) {
								targetWater = 1.0;
							}
							numberInputDialog.dismiss();
							// A null result means nothing is mirrored, but the list and totals are
							// still refreshed.
							ModelPModeRecipe.Program program = getAdapterRecipe().updatePourDataByWater(position, targetWater, m_flowRateVal);
							if (program != null) {
								updateTempRecipeProgram(position, program);
							}

							updateProcessingAdapterByRecipe(getAdapterRecipe());

							getAdapterRecipe().getRatioByPrograms();
							getAdapterRecipe().setRecipeWater(
									DoubleUtil.of(getAdapterRecipe().getRatio() * getAdapterRecipe().getBean_gram())
											.reSizeDecimal(1)
							);
							m_dRatio = getAdapterRecipe().getRatio();
							m_waterVol = getAdapterRecipe().getRecipeWater();
						}
					});
					numberInputDialog.show();
				});
				// Opens the picker at the program's current flow rate.
				flowPicker.show(targetProgram.getFlowRate());
			} else if (targetProgram.isPauseTime()) {
				PauseTimeDialogPicker pausePicker = new PauseTimeDialogPicker(getParentActivity());
				pausePicker.setOnNumberPickerListener(pauseTime -> {
					pausePicker.dismiss();
					// The adapter recipe is indexed by row position directly, while
					// updateTempRecipeProgram applies the header offset for the source recipe.
					targetProgram.updatePauseData(pauseTime);
					getAdapterRecipe().replace(position, targetProgram);
					updateProcessingAdapterByRecipe(getAdapterRecipe());
					updateTempRecipeProgram(position, targetProgram);
				});
				pausePicker.show(targetProgram.getPauseTime());
			}
		}
	}

	// </editor-fold>

	// </editor-fold>

	// <editor-fold desc="Listener">
	@Override
	public void onBLEInit() {

	}

	/**
	 * Left empty; the only BLE event this page handles is the scale reading in onJimmyInfoUpdate.
	 */
	@Override
	public void onConnectionStateUpdate(int connectionState) {

	}

	@Override
	public void onScanDevicesUpdate(ArrayList<BluetoothDevice> arrayList) {

	}

	@Override
	public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {
		// Scale readings of zero or more set the bean weight only while it is unlocked and only
		// when the value has changed. The header text is updated only if its row is laid out, for
		// example as "18.5 g".
		double fromScaleValue = jimmyInfo.getWeight();
		if (fromScaleValue >= 0) {
			if (!m_pmodeProcessSettingAdapter.isSetBeanWeight()) {
				if (m_dBeanWeight != fromScaleValue) {
					m_dBeanWeight = fromScaleValue;
					m_tempPModeRecipe.setBean_gram(m_dBeanWeight);
					getAdapterRecipe().setBean_gram(m_dBeanWeight);
					View headerView = layoutManager.findViewByPosition(0);
					if (headerView != null) {
						TextView tvBeanWeight = headerView.findViewById(R.id.comp_pmode_recipe_info_bean_weight_tv);
						tvBeanWeight.setText(m_dBeanWeight + " " + "g");
					}
				}
			}
		}
	}

	@Override
	public void onSwitchFinish() {

	}
	// </editor-fold>

	// </editor-fold>
	// </editor-fold>

}
