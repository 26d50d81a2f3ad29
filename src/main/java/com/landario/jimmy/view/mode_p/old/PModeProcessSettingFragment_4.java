/*
 * Edits a brewing program as a list of pour steps (ratio and flow rate) and pause steps (seconds),
 * kept in a static list that outlives each view. The first view seeds four default steps from the
 * recipe ratio. A tap edits a step through chained number pickers, a tap past the last step opens
 * an add sheet, and a long press offers delete and move. Every change builds a fresh adapter over
 * the list. Pour edits also recompute the planned-versus-target water label. Back and start
 * navigate through the parent activity's switchStateView.
 */
package com.landario.jimmy.view.mode_p.old;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.comp.view.dialog.IOSItemDialog;
import com.landario.jimmy.comp.view.picker.DialogPicker;
import com.landario.jimmy.comp.view.picker.DialogWaterRatioPicker;
import com.landario.jimmy.model.ModelPModeProgram;
import com.landario.jimmy.view.base.BaseFragment;
import com.landario.jimmy.view.mode_p.old.adapter.PModeProgramListAdapter;
import com.library.android_common.component.common.lst.Lst;

import java.util.ArrayList;
import java.util.Locale;

import tw.valsavo.lib.log.OrangeLogger;

public class PModeProcessSettingFragment_4 extends BaseFragment implements View.OnClickListener {


	private LinearLayout                m_llvBack, m_llvStart;
	private TextView                    m_tvStart;
	private TextView                    m_tvTitle, m_tvSubTitle, m_tvTotalWaterVol;
	private ListView                    m_lvProgramListView;
	/**
	 * Static, so edits survive leaving and re-entering this screen. deleteProgramStep replaces the
	 * reference rather than editing the list in place.
	 */
	public  static ArrayList<ModelPModeProgram> m_modelPrograms = new ArrayList<ModelPModeProgram>();


	/*---------------------------lifecycle-------------------------------*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {


		View view = inflater.inflate(R.layout.fragment_pmode_process_setting, container, false);
		m_llvBack = (LinearLayout) view.findViewById(R.id.fragment_pmode_process_setting_back_llv);
		m_llvStart = (LinearLayout) view.findViewById(R.id.fragment_pmode_process_setting_start_llv);
		m_tvStart = (TextView) view.findViewById(R.id.fragment_pmode_process_setting_start_tv);
		m_tvTitle = (TextView) view.findViewById(R.id.fragment_pmode_process_setting_title_tv);
		m_tvSubTitle = (TextView) view.findViewById(R.id.fragment_pmode_process_setting_sub_title_tv);
		m_tvTotalWaterVol = (TextView) view.findViewById(R.id.fragment_pmode_process_setting_total_volume_tv);

		m_lvProgramListView = (ListView) view.findViewById(R.id.fragment_pmode_process_setting_program_list);

		m_llvBack.setOnClickListener(this);
		m_llvStart.setOnClickListener(this);

		// Splits the recipe ratio left after the opening 3 into two equal pours. For ratio 15: (15
		// - 3) / 2 = 6, giving steps 3, 6 and 6, which sum to 15.
		final double middleRatio = (PModeRecipeFragment_2a.newRecipeRatio-3)/2;

		// Seeds only an empty list: pour at ratio 3 and flow 5, a 20-second pause, then two
		// middleRatio pours at flows 4 and 6. Arguments run ratio, flow rate, pause time, matching
		// setValues.
		if (m_modelPrograms.size() == 0) {
			m_modelPrograms.add(new ModelPModeProgram(3, 5, 0));
			m_modelPrograms.add(new ModelPModeProgram(0, 0, 20));
			m_modelPrograms.add(new ModelPModeProgram(middleRatio, 4, 0));
			m_modelPrograms.add(new ModelPModeProgram(middleRatio, 6, 0));
		}

		PModeProgramListAdapter adapter = new PModeProgramListAdapter(getParentActivity(), m_modelPrograms
			,PModeRecipeFragment_2a.newRecipeBeanWeight,true);

		m_lvProgramListView.setAdapter(adapter);

		m_lvProgramListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				OrangeLogger.debug("click on list, position=" + position + ", l="+l);

				// Only logs; handling continues either way.
				if (adapterView == null){
					OrangeLogger.err("adapterView is null!! ");
				}

				// Any position at or past the last step is handled as the add row.
				if (position < m_modelPrograms.size()){
				final ModelPModeProgram currentItem = m_modelPrograms.get(position);
				currentItem.printDebug();

				// Pour edit chains two dialogs, flow rate first and then ratio. The item changes
				// only when both are confirmed.
				if (currentItem.isPause()==false){
					// Truncated for the picker's starting value, so a ratio of 6.5 opens at 6.
					final int currentRatio = (int)currentItem.getRatio();

						new DialogPicker(getParentActivity(), getParentActivity().getResources().getString(R.string.flow_rate), "", 2, DialogPicker.DecimalPlace.NONE, (int) currentItem.getFlowRate(), "g/s").show(new DialogPicker.OnConfirmFlowRateListener() {
							@Override
							public void onConfirm(String selectedNumber) {
								OrangeLogger.debug("select flow rate : " + selectedNumber);

								// Relies on the picker returning numeric text; otherwise
								// parseDouble throws NumberFormatException.
								final double flowRate = Double.parseDouble(selectedNumber);
								DialogWaterRatioPicker dialogWaterRatioPicker = new DialogWaterRatioPicker(getParentActivity(),currentRatio);
								dialogWaterRatioPicker.setTitle("");
								dialogWaterRatioPicker.show(new DialogWaterRatioPicker.OnConfirmFlowRateListener() {
									@Override
									public void onConfirm(int selectedRadio) {
										OrangeLogger.debug("select ratio = 1:" + selectedRadio);
										// Writing a pause time of 0 keeps the item a pour step.
										currentItem.setValues(selectedRadio, flowRate, 0);
										// A new adapter is set rather than notifying the old one,
										// so the list redraws from the current shared list.
										PModeProgramListAdapter adapter = new PModeProgramListAdapter(getParentActivity(), m_modelPrograms, PModeRecipeFragment_2a.newRecipeBeanWeight, true);
										m_lvProgramListView.setAdapter(adapter);
										// Planned volume is the sum of ratio times bean weight.
										// Pause steps add nothing because their ratio is 0. With
										// bean weight 20 and ratios 3, 0, 6, 6, this gives 300.
										double totalWaterVolmne = 0;
										for (ModelPModeProgram m:m_modelPrograms){
											totalWaterVolmne = totalWaterVolmne + m.getRatio()*PModeRecipeFragment_2a.newRecipeBeanWeight;
										}
										// Shows planned over target (recipe ratio times bean
										// weight), using the default locale because no Locale is
										// passed.
										m_tvTotalWaterVol.setText(String.format("%.0f/%.0f ml", totalWaterVolmne, PModeRecipeFragment_2a.newRecipeRatio * PModeRecipeFragment_2a.newRecipeBeanWeight));

									}
								});



							}
						});
				}else{ //if pause
					// Truncated to a whole second for the picker's starting value.
					final int currentPauseTime = (int)currentItem.getPauseTime();
					new DialogPicker(getParentActivity(), getString(R.string.pause), "", 2, DialogPicker.DecimalPlace.NONE, currentPauseTime, "s").show(new DialogPicker.OnConfirmFlowRateListener() {
						@Override
						public void onConfirm(String selectedNumber) {
							double selectedPauseTime = Double.parseDouble(selectedNumber);
							// Pause steps keep ratio and flow at 0, so the total label stays valid
							// without a recompute.
							currentItem.setValues(0,0,selectedPauseTime);
							PModeProgramListAdapter adapter = new PModeProgramListAdapter(getParentActivity(), m_modelPrograms, PModeRecipeFragment_2a.newRecipeBeanWeight,true);
							m_lvProgramListView.setAdapter(adapter);

						}
					});

					}
				}else{ //if position == last item (+)
					showAddStepActionSheet();
				}
			}
		});
		m_lvProgramListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				// A long press on the add row returns false, so no sheet appears and the event is
				// not consumed.
				if(i < m_modelPrograms.size()){
					ModelPModeProgram item = m_modelPrograms.get(i);
					item.printDebug();
					// The index is captured now; the move actions use it when the dialog item is
					// picked.
					getStepEditActionSheet(item, i).show();
					return true;
				}
				return false;
			}
		});
		// The first label uses the seed formula 3 + 2 × middleRatio instead of summing the list.
		// With ratio 15 and bean weight 20, both sides read 300.
		m_tvTotalWaterVol.setText(String.format(Locale.getDefault(),"%.0f/%.0f ml", PModeRecipeFragment_2a.newRecipeBeanWeight * (middleRatio * 2 + 3), PModeRecipeFragment_2a.newRecipeRatio * PModeRecipeFragment_2a.newRecipeBeanWeight));

		return view;
	}

	/**
	 * Offers Pour, Pause or Cancel. Each choice dismisses the sheet at once, and the follow-up
	 * pickers stay open on their own.
	 */
	public void showAddStepActionSheet() {
		String title = getParentActivity().getResources().getString(R.string.new_step);
		String[] items = {getParentActivity().getResources().getString(R.string.pour)
			, getParentActivity().getResources().getString(R.string.pause)
			, getParentActivity().getResources().getString(R.string.cancel)};

		final IOSItemDialog itemDialog = new IOSItemDialog(getParentActivity(),title, Lst.of(items).toList());
		itemDialog.show(new IOSItemDialog.OnItemClicklistener(){
			@Override
			public void onItemClick(int position, View view) {
				switch (position) {
					case 0: //Pour
						OrangeLogger.debug("add new POUR record.");
						// A new pour starts the flow picker at 3 and, next, the ratio picker at 6.
						new DialogPicker(getParentActivity(), getParentActivity().getResources().getString(R.string.flow_rate), "", 2, DialogPicker.DecimalPlace.NONE, 3, "ml/s").show(new DialogPicker.OnConfirmFlowRateListener() {
							@Override
							public void onConfirm(String selectedNumber) {
								OrangeLogger.debug("select flow rate : " + selectedNumber);

								final double flowRate = Double.parseDouble(selectedNumber);
								DialogWaterRatioPicker dialogWaterRatioPicker = new DialogWaterRatioPicker(getParentActivity(),6);
								dialogWaterRatioPicker.setTitle("");
								dialogWaterRatioPicker.show(new DialogWaterRatioPicker.OnConfirmFlowRateListener() {
									@Override
									public void onConfirm(int selectedRadio) {
										OrangeLogger.debug("select ratio = 1:" + selectedRadio);

										// New steps are always appended at the end of the program.
										m_modelPrograms.add(new ModelPModeProgram(selectedRadio, flowRate, 0));
										PModeProgramListAdapter adapter = new PModeProgramListAdapter(getParentActivity(), m_modelPrograms, PModeRecipeFragment_2a.newRecipeBeanWeight, true);
										m_lvProgramListView.setAdapter(adapter);
										double totalWaterVolmne = 0;
										for (ModelPModeProgram m:m_modelPrograms){
											totalWaterVolmne = totalWaterVolmne + m.getRatio()*PModeRecipeFragment_2a.newRecipeBeanWeight;
										}
										m_tvTotalWaterVol.setText(String.format("%.0f/%.0f ml", totalWaterVolmne, PModeRecipeFragment_2a.newRecipeRatio * PModeRecipeFragment_2a.newRecipeBeanWeight));

									}
								});



							}
						});
						itemDialog.dismiss();
						break;
					case 1://Pause
						OrangeLogger.debug("add new PAUSE record.");
						new DialogPicker(getParentActivity(), getParentActivity().getResources().getString(R.string.pause), "", 2, DialogPicker.DecimalPlace.NONE, 10, "s").show(new DialogPicker.OnConfirmFlowRateListener() {
							@Override
							public void onConfirm(String selectedNumber) {
								OrangeLogger.debug("select Pause second : " + selectedNumber);
								double pauseSecond = Double.parseDouble(selectedNumber);
								// Appends a pause; the total label is left as is because pauses
								// carry ratio 0.
								m_modelPrograms.add(new ModelPModeProgram(0,0,pauseSecond));
								PModeProgramListAdapter adapter = new PModeProgramListAdapter(getParentActivity(), m_modelPrograms, PModeRecipeFragment_2a.newRecipeBeanWeight,true);
								m_lvProgramListView.setAdapter(adapter);
							}
						});
						itemDialog.dismiss();
						break;
					case 2://Cancel
						itemDialog.dismiss();
						break;
				}
			}});


	}

	/**
	 * Returns the dialog without showing it; the long-press handler calls show.
	 */
	public AlertDialog getStepEditActionSheet(final ModelPModeProgram editTarget, final int position) {
		String[] selectItem = {getParentActivity().getResources().getString(R.string.delete)
			,getParentActivity().getResources().getString(R.string.move_up)
			,getParentActivity().getResources().getString(R.string.move_down)
			,getParentActivity().getResources().getString(R.string.cancel)};


		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getParentActivity().getResources().getString(R.string.select_action_bellowed)).setItems(selectItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int clickedPosition) {
				OrangeLogger.debug("select option : " + clickedPosition);
				switch (clickedPosition){
					case 0://Delete
						// Deletes by object identity, not by the stored position.
						deleteProgramStep(editTarget);
						break;
					case 1://MoveUp
						moveProgramStep(position,-1);
						break;
					case 2://MoveDown
						moveProgramStep(position,1);
						break;
					case 3://Cancel
						break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		return  dialog;
	}

	private void deleteProgramStep(ModelPModeProgram editTarget) {
		// Copies every element except those that are the same object as editTarget, so all
		// occurrences of that object are removed and equal-valued steps stay.
		ArrayList<ModelPModeProgram> newList = new ArrayList<ModelPModeProgram>();
		for (ModelPModeProgram m : m_modelPrograms){
			if (m != editTarget)
				newList.add(m);
		}
		m_modelPrograms = newList;

		PModeProgramListAdapter adapter = new PModeProgramListAdapter(getParentActivity(), m_modelPrograms, PModeRecipeFragment_2a.newRecipeBeanWeight,true);
		m_lvProgramListView.setAdapter(adapter);
	}

	/**
	 * Swaps the step at targetIndex with its neighbour at targetIndex + offset. Moves past either
	 * end return silently: moving index 0 up gives -1 < 0.
	 */
	private void moveProgramStep(int targetIndex, int offset) {
		if(m_modelPrograms == null){
			return;
		}
		if(targetIndex + offset < 0){
			return;
		}
		if(targetIndex + offset >= m_modelPrograms.size()){
			return;
		}

		ModelPModeProgram currentItem = m_modelPrograms.get(targetIndex);

		// Only reachable if the list holds null elements; the user sees a toast instead.
		if(currentItem == null) {
			getParentActivity().showToast(getParentActivity().getResources().getString(R.string.data_not_found));
			return;
		}

		ModelPModeProgram targetItem = m_modelPrograms.get(targetIndex + offset);

		if(targetItem == null) {
			getParentActivity().showToast(getParentActivity().getResources().getString(R.string.operation_failed));
			return;
		}

		//swap list
		m_modelPrograms.set(targetIndex + offset, currentItem);
		// Both references are read before either set, so the two writes complete the swap without
		// a temporary.
		m_modelPrograms.set(targetIndex, targetItem);

		PModeProgramListAdapter adapter = new PModeProgramListAdapter(getParentActivity(), m_modelPrograms, PModeRecipeFragment_2a.newRecipeBeanWeight,true);
		m_lvProgramListView.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		// Back returns to the recipe setting screen; Start opens pour mode.
		switch (v.getId()) {
		case R.id.fragment_pmode_process_setting_back_llv:
			getParentActivity().switchStateView(PModeActivity.PModeState.SET_RECIPE);
			break;
		case R.id.fragment_pmode_process_setting_start_llv:
			getParentActivity().switchStateView(PModeActivity.PModeState.POUR_MODE);
			break;
		}
	}

	private PModeActivity getParentActivity() {
		// Returns null if no PModeActivity has run onCreate.
		return (PModeActivity)PModeActivity.getInstance();
	}
}
