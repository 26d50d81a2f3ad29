/*
 * Shows the saved brew recipes for the current option mode in a swipeable list, or a blank layout
 * when there are none. On every resume it asks the parent activity to force a sync, and
 * PModeManager.syncPModeRecipe reports the result through a listener. On finish, the layouts are
 * switched and the adapter is rebuilt with only the recipes matching the activity's option mode.
 * Swiping a row shows a delete item that calls PModeManager.deleteRecipe and rebuilds the list
 * from the returned recipes; tapping a row hands that recipe to the activity and opens the
 * pour-over page. All activity access goes through the static PModeActivity2.getInstance(), and
 * view changes are wrapped in runOnUiThread.
 */
package com.landario.jimmy.view.mode_p;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecipe;
import com.library.android_common.component.common.lst.Lst;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Hashtable;

import tw.valsavo.lib.log.OrangeLogger;

public class PModeRecipeListFragment extends BLEJimmyFragment implements View.OnClickListener {
    /**
     * EMPTY shows the blank layout and hides the list; LIST does the reverse.
     */
    enum Mode {
        EMPTY,
        LIST,
    }

    // UI
    private LinearLayout m_recipeListLayout;
    private LinearLayout m_recipeEmptyLayout;

    private ImageView m_imgBack;
    private TextView m_tvBrew;
    /**
     * Its adapter is replaced on every data update, and its right swipe menu holds the delete
     * item.
     */
    private SwipeRecyclerView m_srlvRecipeList;
    // Adapter
    private PModeRecipeListAdapter2 m_pmodeAdapter;

    // Bottom
    private BottomSheetDialog m_bottomSheetDialog;

    /**
     * initSwipeRecycleView must run after m_srlvRecipeList is found, since it registers listeners
     * on it; no adapter is set here, so the list has no rows until a sync finishes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        OrangeLogger.debugLifecycle(this,"onCreateView");

        View v = inflater.inflate(R.layout.fragment_pmode_recipe_list, container, false);

        m_recipeListLayout = v.findViewById(R.id.fragment_pmode_recipe_list_llv);
        m_recipeEmptyLayout = v.findViewById(R.id.fragment_pmode_recipe_list_blank_llv);
        m_srlvRecipeList = v.findViewById(R.id.fragment_pmode_recipe_recycle_view);
        m_tvBrew = v.findViewById(R.id.fragment_pmode_recipe_list_brew_tv);
        m_imgBack = v.findViewById(R.id.fragment_pmode_recipe_list_back_img);

        // Both views route to onClick, which tells them apart by view id.
        m_tvBrew.setOnClickListener(this);
        m_imgBack.setOnClickListener(this);

        initSwipeRecycleView();
        return v;
    }

    /**
     * Runs on each return to this page, so the list is reloaded every time; the force-sync call
     * comes first, so the status read on the next line is read after that call.
     */
    @Override
    public void onResume() {
        super.onResume();
        getParentActivity().forceSyncPModeRecipeList();
        PModeManager.syncPModeRecipe(getParentActivity().getForceSyncStatus(), new PModeManager.OnPModeRecipeSyncListener() {
            @Override
            public void onStart() {
                getParentActivity().showProgressDialog();
            }

            @Override
            public void onFinish(ArrayList<ModelPModeRecipe> recipeList) {
                // This uses the unfiltered count, but updateRecycleViewDataSet sets the mode again
                // from the filtered list and runs after it, so the filtered count decides which
                // layout stays visible.
                setDisplayMode(recipeList.isEmpty() ? Mode.EMPTY : Mode.LIST);
                // Example: with option mode FREE_HAND and three synced recipes of which one
                // isFreeHandMode, the list shows one row.
                updateRecycleViewDataSet(getByMode(recipeList, getParentActivity().getOptionMode()));
                getParentActivity().dismissProgressDialog();
            }

            @Override
            public void onError(String errMsg) {
                // Only the progress dialog is closed; the layouts and rows keep what they showed
                // before.
                getParentActivity().dismissProgressDialog();
            }
        });
    }

    @Override
    public void onClickBackBtn() {
        getParentActivity().switchView(PModeActivity2.PModeStateView2.BREW_OPTION_PAGE_0);
    }

    /**
     * Filters the values of an id-keyed map; row order follows Hashtable value iteration, not
     * insertion, and a mode other than the two cases adds nothing.
     */
    private Lst<ModelPModeRecipe> getByMode(Hashtable<Long, ModelPModeRecipe> origin, PModeBrewOptionFragment.OptionMode mode) {
        Lst<ModelPModeRecipe> $ = Lst.of();
        Lst.of(origin.values())
            .forEach((idx, data) -> {

                switch (mode) {
                    case FREE_HAND:
                        if (data.isFreeHandMode()) {
                            $.add(data);
                        }

                        break;
                    case DESIGN_RECIPE:
                        if (data.isDesignRecipeMode()) {
                            $.add(data);
                        }
                        break;
                }
            });
        return $;
    }

    /**
     * Keeps input order; only the case for the given mode is tested, so each recipe is added at
     * most once, and any other mode yields an empty list.
     */
    private ArrayList<ModelPModeRecipe> getByMode(ArrayList<ModelPModeRecipe> lst, PModeBrewOptionFragment.OptionMode mode) {
        ArrayList<ModelPModeRecipe> $ = new ArrayList<>();
        lst.forEach(o -> {
            switch (mode) {
                case FREE_HAND:
                    if (o.isFreeHandMode()) {
                        $.add(o);
                    }

                    break;
                case DESIGN_RECIPE:
                    if (o.isDesignRecipeMode()) {
                        $.add(o);
                    }
                    break;
            }
        });
        return $;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_pmode_recipe_list_back_img: {
                onClickBackBtn();
                break;
            }
            case R.id.fragment_pmode_recipe_list_brew_tv: {
                // With no connection the tap only starts connecting and returns, so the user must
                // tap again once connected.
                if (!isConnected()) {
                    getParentActivity().ifDisconnectConnectIt();
                    return;
                }

                // The recipe detail is set to create mode before the switch, so the design page
                // opens in create mode.
                getParentActivity().callJimmy();
                getParentActivity().resetBothTW();
                getParentActivity().setRecipeDetailModeCreate();
                getParentActivity().switchView(PModeActivity2.PModeStateView2.DESIGN_RECIPE_PAGE_2);

                break;
            }
            // Options 1 to 3 each close m_bottomSheetDialog when it exists and is showing; only
            // option 1 also switches to the design page.
            case R.id.content_option1: {
                // 進入新增 Recipe
                getParentActivity().switchView(PModeActivity2.PModeStateView2.DESIGN_RECIPE_PAGE_2);
                if (m_bottomSheetDialog != null && m_bottomSheetDialog.isShowing()) {
                    m_bottomSheetDialog.dismiss();
                }
                break;
            }
            case R.id.content_option2:
            case R.id.content_option3:
                if (m_bottomSheetDialog != null && m_bottomSheetDialog.isShowing()) {
                    m_bottomSheetDialog.dismiss();
                }

                break;
        }
    }

    /**
     * Posted to the UI thread, so it can be called from the sync and delete callbacks.
     */
    private void setDisplayMode(PModeRecipeListFragment.Mode displayMode) {
        getParentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (displayMode) {
                    case LIST:
                        m_recipeListLayout.setVisibility(View.VISIBLE);
                        m_recipeEmptyLayout.setVisibility(View.GONE);

                        break;
                    case EMPTY:
                        m_recipeEmptyLayout.setVisibility(View.VISIBLE);
                        m_recipeListLayout.setVisibility(View.GONE);

                        break;
                }
            }
        });
    }

    /**
     * Registers the delete menu creator, the menu-click delete and the row click on the list.
     */
    private void initSwipeRecycleView() {
        m_srlvRecipeList.setSwipeMenuCreator((leftMenu, rightMenu, position) -> {
            // Width is a dimension resource in pixels; MATCH_PARENT height makes the item fill the
            // row.
            int width = getParentActivity().getResources().getDimensionPixelSize(R.dimen.sextuple_margin);
            SwipeMenuItem deleteItem = new SwipeMenuItem(getParentActivity())
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setBackgroundColor(Color.RED)
                    .setTextColor(Color.WHITE)
                    .setText(getParentActivity().getString(R.string.delete))
                    .setTextSize(20);
            // Only the right menu gets an item, and the menu-click listener does not check which
            // item was hit, so any menu click deletes.
            rightMenu.addMenuItem(deleteItem);

        });
        m_srlvRecipeList.setOnItemMenuClickListener((menuBridge, adapterPosition) -> {
            // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
            menuBridge.closeMenu();

            // When getRecipe gives null for this position, the tap does nothing beyond closing the
            // menu.
            ModelPModeRecipe recipe = m_pmodeAdapter.getRecipe(adapterPosition);
            if (recipe == null) {
                return;
            }
            PModeManager.deleteRecipe(recipe.getId(), new PModeManager.OnDeleteRecipeListener() {
                @Override
                public void onStart() {
                    getParentActivity().showProgressDialog();
                }

                @Override
                public void onDeleteSucc(ArrayList<ModelPModeRecipe> recipeList) {
                    // Rebuilds from the list returned after the delete, filtered by option mode as
                    // in onResume.
                    updateRecycleViewDataSet(getByMode(recipeList, getParentActivity().getOptionMode()));
                    getParentActivity().dismissProgressDialog();
                }

                @Override
                public void onDeleteFail(String errMsg) {
                    // On failure the rows stay as they were.
                    getParentActivity().dismissProgressDialog();
                }
            });

        });
        // The pour-over page is set to VIEW mode and given the tapped recipe before the switch, so
        // both are in place when it opens.
        m_srlvRecipeList.setOnItemClickListener((view, position) -> {
            getParentActivity().setPourOverMode(PModePourOverFragment.Mode.VIEW);
            getParentActivity().setPModeBrewRecipe(m_pmodeAdapter.get(position));
            getParentActivity().switchView(PModeActivity2.PModeStateView2.POUR_OVER_5);
        });
    }

    /**
     * Builds a new adapter and layout manager on each call instead of updating the old one;
     * m_pmodeAdapter then holds the list last shown, which the delete and click listeners index by
     * position.
     */
    final void updateRecycleViewDataSet(ArrayList<ModelPModeRecipe> recipeList) {
        getParentActivity().runOnUiThread(() -> {
                setDisplayMode(recipeList.isEmpty() ? Mode.EMPTY : Mode.LIST);
                m_pmodeAdapter = new PModeRecipeListAdapter2(getParentActivity(), recipeList);
                m_srlvRecipeList.setAdapter(m_pmodeAdapter);
                m_srlvRecipeList.setLayoutManager(new LinearLayoutManager(getParentActivity()));
                m_pmodeAdapter.notifyDataSetChanged();

        });
    }

    /**
     * Returns the static activity instance, not the activity this fragment is attached to.
     */
    final PModeActivity2 getParentActivity() {
        return PModeActivity2.getInstance();
    }

    // BLE Override
    @Override
    public void onBLEInit() {

    }

    /**
     * These BLE callbacks do nothing; this page checks the link only through isConnected in
     * onClick.
     */
    @Override
    public void onConnectionStateUpdate(int state) {

    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmy) {

    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> deviceList) {

    }

    @Override
    public void onSwitchFinish() {

    }

}
