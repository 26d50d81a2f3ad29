/*
 * Lets the user edit the ordered list of pour and pause steps of the parent activity's brew
 * recipe, shown as a list that can be swiped and dragged. On each resume the fragment fetches the
 * recipe from the activity, calls createDefaultPrograms and resetPourIndex on it, and rebuilds the
 * adapter. Each later edit goes to that same recipe object and then rebuilds the list or notifies
 * the adapter: adding a pour or a pause through the pickers, deleting through the swipe menu, or
 * dragging to reorder. The last row is set apart: tapping it opens the add-step sheet, it gets no
 * delete menu, and dragging it is refused. The start button saves the recipe through PModeManager
 * in UPDATE mode and otherwise moves on to the flow rate page.
 */
package com.landario.jimmy.view.mode_p;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.comp.view.picker.FlowRateDialogPicker;
import com.landario.jimmy.comp.view.picker.PauseTimeDialogPicker;
import com.landario.jimmy.comp.view.picker.RatioDialogPicker;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecipe;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import java.util.ArrayList;

import tw.valsavo.lib.log.OrangeLogger;

public class PModeProcessSettingFragment
    extends BLEJimmyFragment
    implements View.OnClickListener
{
    private ImageView m_imgBack;
    private SwipeRecyclerView m_srlvPourList;
    private TextView m_tvStart;

    /**
     * Replaced with a new instance by updateProcessingAdapter after each add, delete or finished
     * drag, and set to null in onDestroy.
     */
    private PModeProcessSettingAdapter m_pmodeProcessSettingAdapter = null;
    /**
     * Holds an empty recipe only until onResume replaces it with what the parent activity's
     * getPModeBrewRecipe returns; every edit on this page goes to that object.
     */
    ModelPModeRecipe m_currPModeRecipe = new ModelPModeRecipe();


    //--------------------------------------------------------------------------------------------------------
    // Bluetooth
    //--------------------------------------------------------------------------------------------------------
    @Override
    public void onBLEInit() { }

    /**
     * The Bluetooth callbacks do nothing here, so scan results, device info and connection changes
     * have no effect on this page.
     */
    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> arrDevices) { }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) { }

    @Override
    public void onConnectionStateUpdate(int connState) { }



    //--------------------------------------------------------------------------------------------------------
    // 生命週期
    //--------------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        OrangeLogger.debugLifecycle(this, "onCreateView");
        View fragmentView = inflater.inflate(R.layout.fragment_pmode_process_setting_page, container, false);

        m_imgBack = fragmentView.findViewById(R.id.fragment_pmode_process_setting_page_back_img);
        m_tvStart = fragmentView.findViewById(R.id.fragment_pmode_process_setting_page_start_tv);
        m_srlvPourList = fragmentView.findViewById(R.id.fragment_pmode_process_setting_page_swrlv);

        m_imgBack.setOnClickListener(this);
        m_tvStart.setOnClickListener(this);

        // A long press starts a drag; the move listener and the state listener set in
        // initSwipeRecycleView decide what the drag does to the recipe.
        m_srlvPourList.setLongPressDragEnabled(true);
        return fragmentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The recipe is fetched again on every resume, so coming back from another page shows the
        // activity's current steps; default programs and the pour index are set up before the list
        // is built from it.
        m_currPModeRecipe = getParentActivity().getPModeBrewRecipe();
        m_currPModeRecipe.createDefaultPrograms();
        m_currPModeRecipe.resetPourIndex();
        updateProcessingAdapter();
        initByMode();
    }

    private void initByMode()
    {
        // m_recipeDetailMode is read once, when the fragment instance is constructed, so in UPDATE
        // mode the start button reads as Save; every other mode keeps the layout's own text.
        switch (m_recipeDetailMode)
        {
            case UPDATE:
                m_tvStart.setText(getParentActivity().getResources().getString(R.string.save));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        m_srlvPourList.setAdapter(null);
        m_pmodeProcessSettingAdapter = null;
    }

    @Override
    public void onSwitchFinish() { }

    /**返回鍵*/
    @Override
    public void onClickBackBtn()
    {
        // Going back does not undo anything: edits already made to the recipe object stay in it.
        getParentActivity().switchView(PModeActivity2.PModeStateView2.DESIGN_RECIPE_PAGE_2);
    }

    /**按鍵監聽*/
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.fragment_pmode_process_setting_page_back_img:
                onClickBackBtn();
                break;

            case R.id.fragment_pmode_process_setting_page_start_tv:
                // In UPDATE mode the recipe is saved and the user lands on the pour-over page in
                // VIEW mode; any other mode continues to the flow rate page without saving.
                switch (m_recipeDetailMode)
                {
                    case UPDATE:
                    {
                        PModeManager.updateJRecipe(m_currPModeRecipe, new PModeManager.OnUpdateJRecipeListener()
                        {
                            @Override
                            public void onStart()
                            {
                                getParentActivity().showProgressDialog();
                            }

                            @Override
                            public void onFinish()
                            {
                                // onFinish and onError take the same steps, so after a save the
                                // progress dialog closes and the pour-over page opens in VIEW mode
                                // whether the save succeeded or failed.
                                getParentActivity().setPourOverMode(PModePourOverFragment.Mode.VIEW);
                                getParentActivity().switchView(PModeActivity2.PModeStateView2.POUR_OVER_5);
                                getParentActivity().dismissProgressDialog();
                            }

                            @Override
                            public void onError()
                            {
                                getParentActivity().setPourOverMode(PModePourOverFragment.Mode.VIEW);
                                getParentActivity().switchView(PModeActivity2.PModeStateView2.POUR_OVER_5);
                                getParentActivity().dismissProgressDialog();
                            }
                        });
                    }
                    break;

                    default:
                    {
                        getParentActivity().switchView(PModeActivity2.PModeStateView2.FLOW_RATE_PAGE_3);
                    }
                    break;
                }

                break;
        }
    }

    /**更新資料，將替換舊表格，更新UI和資料*/
    final void updateProcessingAdapter()
    {
        // The whole list is rebuilt, not updated item by item: the old adapter is detached, and a
        // new adapter, a new LinearLayoutManager and all the listeners are set again.
        if(m_pmodeProcessSettingAdapter!=null) m_srlvPourList.setAdapter(null);

        m_pmodeProcessSettingAdapter = new PModeProcessSettingAdapter(getParentActivity(), m_currPModeRecipe, null);



        m_srlvPourList.setLayoutManager(new LinearLayoutManager(getParentActivity()));
        // 當條目被單機時回調的監聽器。
        m_srlvPourList.setOnItemClickListener((itemView, position) -> {
            // 當點擊最後一項時
            if(position == m_currPModeRecipe.size()-1)
                showBrewActionDialog();
        });

        // The last-row rules (no delete menu, no drag) are set up here and in the click listener
        // above, because that row is the entry point for adding steps.
        initSwipeRecycleView();

        m_srlvPourList.setAdapter(m_pmodeProcessSettingAdapter);

        // Logs the current step list with a fixed tag after every rebuild.
        m_currPModeRecipe.println_programs("[PMODE_PROGRAM_TEST ]");
    }

    private BottomSheetDialog m_bottomSheetDialog = null;
    /**
     * Set when the fragment object is constructed, through the activity's static instance, so the
     * activity has to exist by then, and later mode changes in the activity are not seen by this
     * fragment.
     */
    private PModeDesignRecipePage.RecipeDetailMode m_recipeDetailMode=getParentActivity().getRecipeDetailMode(true);
    /**
     * m_flowRateVal holds the flow rate from the first picker until the ratio picker finishes; the
     * two values are then passed to addPour in the order ratio, then flow rate.
     */
    double m_flowRateVal=0d, m_ratio=0d;
    private void showBrewActionDialog()
    {
        // The sheet is built once and then shown again on later taps; its option listeners are
        // wired only on the first build and read the current fields whenever they run.
        if (m_bottomSheetDialog != null)
        {
            m_bottomSheetDialog.show();
        }
        else
        {
            m_bottomSheetDialog = new BottomSheetDialog(getParentActivity());
            m_bottomSheetDialog.setContentView(getParentActivity().getLayoutInflater().inflate(R.layout.dialog_bottom_sheet_2_options, null));

            m_bottomSheetDialog.show();

            // design_bottom_sheet is the Material library's sheet container; clearing its
            // background lets the inflated layout's own background show through.
            FrameLayout bottomSheet = m_bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            bottomSheet.setBackground(null);
            TextView tvOption1 = m_bottomSheetDialog.findViewById(R.id.tv_option1);
            TextView tvOption2 = m_bottomSheetDialog.findViewById(R.id.tv_option2);
            TextView tvOption3 = m_bottomSheetDialog.findViewById(R.id.tv_option3);

            tvOption1.setText(getParentActivity().getString(R.string.pour));
            tvOption2.setText(getParentActivity().getString(R.string.pause));
            tvOption3.setText(getParentActivity().getString(R.string.cancel));

            LinearLayout contentOption1 = m_bottomSheetDialog.findViewById(R.id.content_option1);
            LinearLayout contentOption2 = m_bottomSheetDialog.findViewById(R.id.content_option2);
            LinearLayout contentOption3 = m_bottomSheetDialog.findViewById(R.id.content_option3);

            // A pour takes two picks, flow rate first and then ratio; the step is added only
            // inside the ratio picker's callback, so closing at either stage leaves the recipe
            // unchanged.
            contentOption1.setOnClickListener(view -> {
                m_bottomSheetDialog.dismiss();
                FlowRateDialogPicker picker = new FlowRateDialogPicker(getParentActivity());
                picker.setOnNumberPickerListener(new FlowRateDialogPicker.OnNumberPickListener() {
                    @Override
                    public void onPick(double val) {
                        m_flowRateVal = val;
                        picker.dismiss();

                        RatioDialogPicker gramPicker = new RatioDialogPicker(getParentActivity());
                        gramPicker.setOnNumberPickerListener(new RatioDialogPicker.OnRatioPickListener() {
                            @Override
                            public void onPick(double ratio) {
                                m_ratio = ratio;
                                // The list is rebuilt right after addPour so that the new step
                                // shows at once.
                                m_currPModeRecipe.addPour(m_ratio, m_flowRateVal);
                                updateProcessingAdapter();
                                gramPicker.dismiss();
                            }
                        });
                        gramPicker.show();
                    }
                });
                picker.show();
            });

            contentOption2.setOnClickListener(view -> {
                m_bottomSheetDialog.dismiss();
                PauseTimeDialogPicker picker = new PauseTimeDialogPicker(getParentActivity());
                picker.setOnNumberPickerListener(new PauseTimeDialogPicker.OnNumberPickListener() {
                    @Override
                    public void onPick(int time) {
                        // The pause length comes from the picker as an int and is added before the
                        // list is rebuilt.
                        m_currPModeRecipe.addPause(time);
                        updateProcessingAdapter();
                        picker.dismiss();
                    }
                });
                picker.show();
            });
            contentOption3.setOnClickListener(view -> m_bottomSheetDialog.dismiss());
        }
    }

    /**創建SwipeRecyclerView及設置層聽器*/
    private void initSwipeRecycleView()
    {
        // 設置菜單創建器。
        m_srlvPourList.setSwipeMenuCreator(new SwipeMenuCreator()
        {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position)
            {
                // The last row gets no menu, so it cannot be deleted by swiping; with 4 rows, for
                // example, position 3 returns here and positions 0 to 2 each get a Delete item.
                if(position == m_currPModeRecipe.size()-1)
                    return;

                // The button width comes from a dimension resource, and the button's height fills
                // the row.
                int width = getParentActivity().getResources().getDimensionPixelSize(R.dimen.sextuple_margin);

                SwipeMenuItem deleteItem = new SwipeMenuItem(getParentActivity());
                deleteItem.setWidth(width);
                deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                deleteItem.setBackgroundColor(Color.BLACK);
                deleteItem.setTextColor(Color.RED);
                deleteItem.setText(getParentActivity().getString(R.string.delete));
                deleteItem.setTextSize(20);

                rightMenu.addMenuItem(deleteItem);
            }
        });

        // 菜單單機事件
        m_srlvPourList.setOnItemMenuClickListener(new OnItemMenuClickListener()
        {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int position)
            {
                // position is that of the swiped row, which is never the last row since that row
                // has no menu; the step is removed from the recipe before the list is rebuilt so
                // the rows match the data.
                menuBridge.closeMenu();
                m_currPModeRecipe.remove(position);
                updateProcessingAdapter();
                m_currPModeRecipe.println_programs("[PMODE_PROGRAM_TEST ]");
            }
        });

        // 設置此監聽器以回調條目拖動和向左或向右滑動。
        m_srlvPourList.setOnItemMoveListener(new OnItemMoveListener() {
            // 當條目被拖動時
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder)
            {
                // Dragging the last row is refused by returning false. Otherwise the recipe steps
                // are swapped before the adapter is told of the move, so the data matches the row
                // order; dragging row 0 onto row 1, for example, swaps steps 0 and 1 and then
                // reports a move from 0 to 1.
                int fromPos = srcHolder.getAdapterPosition();
                int toPos = targetHolder.getAdapterPosition();
                if (fromPos == m_currPModeRecipe.size() - 1) {
                    return false;
                }
                m_currPModeRecipe.swap(fromPos, toPos);
                m_pmodeProcessSettingAdapter.notifyItemMoved(fromPos, toPos);
                return true;
            }

            // 當條目向左或向右滑動時
            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) { }
        });

        // When a drag on any row but the last one ends, the state goes to idle and the whole list
        // is rebuilt, so every row is bound again in its new order.
        m_srlvPourList.setOnItemStateChangedListener(new OnItemStateChangedListener()
        {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
            {
                // 最後一項不處理
                if(viewHolder.getAdapterPosition() == m_currPModeRecipe.size()-1)
                    return;

                // 拖動結束時
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE)
                    updateProcessingAdapter();
            }
        });
    }

    /**
     * Looked up through PModeActivity2's static getInstance rather than through the fragment's
     * attachment, which is what lets the m_recipeDetailMode initializer call it at construction.
     */
    private PModeActivity2 getParentActivity()
    {
        return PModeActivity2.getInstance();
    }
}
