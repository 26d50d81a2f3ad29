/*
 * Shows the user's espresso recipes in a scrolling list and lets a left swipe delete one. Each
 * updateView reloads the list through getERecipeList, which reads the local recipe database when
 * offline and otherwise posts to the server, sorts the results by update date, refills the adapter
 * and copies them into the database. Row taps and the toolbar's right button store a target recipe
 * in the shared mode info, then broadcast a page change. The inner ItemTouchCallback turns a swipe
 * into removeRecipe and paints a red strip with a delete icon under the sliding row.
 * m_recipeModels and the adapter's items are always cleared and refilled together, so one position
 * indexes both.
 */
package com.landario.jimmy.view.mode_e.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.comp.adapter.ERecipeListAdapter;
import com.landario.jimmy.comp.comp.ERecipeData;
import com.landario.jimmy.db.sql.ERecipeDBA;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.net.NetworkManager;
import com.landario.jimmy.model.record.ListERecipe;
import com.landario.jimmy.model.record.ModelERecipe;
import com.landario.jimmy.view.mode_e.EModeActivity;
import com.landario.jimmy.view.mode_e.EModePageChanger;
import com.landario.jimmy.view.mode_e.PagesEMode;
import com.landario.jimmy.view.mode_e.data.EModeInfo;
import com.landario.jimmy.view.mode_e.holder.EModeDataHodor;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.LogUtil;
import com.ray.library.easyrecyclerview.listener.OnItemClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * Passes itself to the adapter as the click listener, so row taps arrive in onRootViewClick with
 * the row's adapter position.
 */
public class EspressoRecipeListPage extends BaseEModePage<EModeInfo> implements OnItemClickListener {


    private RecyclerView m_rvRecipeList;

    /**
     * Indexed by adapter position in onRootViewClick and removeRecipe, so it must hold the same
     * items in the same order as the adapter.
     */
    private ArrayList<ERecipeData> m_recipeModels = new ArrayList<>();

    /**
     * Created once in findView and reused by onChildDraw on every frame of a swipe.
     */
    private Drawable deleteIcon;
    private ColorDrawable colorDrawableBackground;

    /**
     * Used for the progress dialog and for state switching, and as the target that receives server
     * responses on the main thread.
     */
    private EModeActivity parentActivity;

    public EspressoRecipeListPage(Context context, EModeActivity parent) {
        super(context);
        parentActivity = parent;

        // Builds the whole view tree at construction, using the orientation current at that
        // moment.
        findView(this.getResources().getConfiguration().orientation);
    }

    @Override
    public void findView(int orientation) {
        LayoutInflater.from(getContext()).inflate(R.layout.comp_espresso_recipe_list, this, true);

        m_rvRecipeList = (RecyclerView) findViewById(R.id.fragment_espresso_recipe_list_rv);
        m_rvRecipeList.setLayoutManager(new LinearLayoutManager(getContext()));
        m_rvRecipeList.setHasFixedSize(true);
        // Starts empty; getERecipeList fills it when updateView runs.
        m_rvRecipeList.setAdapter(new ERecipeListAdapter(getContext(), new ArrayList<>(), this));

        deleteIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_delete_forever_black_48dp);
        colorDrawableBackground = new ColorDrawable(Color.parseColor("#ff0000"));

        // swipe-to-delete is only available while online
        ItemTouchCallback callback = new ItemTouchCallback(this);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        // Connectivity is checked once, when the page is built; going online later does not attach
        // the helper.
        if(NetworkManager.isConnected())
            helper.attachToRecyclerView(m_rvRecipeList);

    }

    @Override
    public void updateView(EModeInfo modeInfo) {

        // Every update reloads the list instead of reusing what is already shown.
        getERecipeList();

    }

    @Override
    public void decorateToolBar(ImageView img_left, TextView txv_mainTitle, TextView txv_subTitle, TextView txv_right) {
        txv_mainTitle.setText(R.string.mode);
        txv_subTitle.setText(getResources().getString(R.string.recipe_list));
        txv_right.setVisibility(View.VISIBLE);
        txv_right.setText(getResources().getString(R.string.create_new));
    }

    @Override
    public void onToolBarLeftButtonClicked() {
        parentActivity.switchStateView(EModeActivity.EModeState.ESPRESSO_HOME_STATE);
    }

    @Override
    public void onToolBarRightButtonClicked() {
        // A new recipe starts from the data ModelERecipe supplies and becomes the target before
        // the add page opens, so that page can read it from the shared info.
        ERecipeData recipe = ModelERecipe.getSCAA2017RecipeData();
        getInfo().setTargetEspressoRecipe(recipe);
        EModePageChanger.addPage(PagesEMode.ESPRESSO_RECIPE_ADD).broadcast(getContext());
    }

    @Override
    public void onSpecificViewClick(int id, int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }


    // ================================================================================================================
    // ===== override ( RecyclerViewListener ) =====
    // ================================================================================================================

    @Override
    public void onRootViewClick(int position) {
        // Reads the recipe from m_recipeModels at the adapter position, which relies on both lists
        // staying in step.
        ERecipeData recipeData = m_recipeModels.get(position);
        getInfo().setTargetEspressoRecipe(recipeData);
        EModePageChanger.addPage(PagesEMode.ESPRESSO_RECIPE_INFO).broadcast(getContext());
    }

    @Override
    public void onConnectionStateUpdate(int connectionState) { }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo info) { }

    // ================================================================================================================
    // ===== private methods =====
    // ================================================================================================================

    private EModeInfo getInfo() {
        // The mode info comes from a single shared holder, so the target recipe set here is what
        // the next page sees.
        return EModeDataHodor.getInstance().getEModeInfo();
    }
    private ERecipeListAdapter getRecipeListAdapter() {
        return (ERecipeListAdapter) m_rvRecipeList.getAdapter();
    }

    private void getERecipeList() {
        parentActivity.showProgressDialog();
        // Schedules a dismissal after 15 seconds as a fallback in case no response arrives; the
        // normal paths also dismiss the dialog explicitly.
        parentActivity.dismissProgressDialog(S.Ptv.SEC_15);

        if (!NetworkManager.isConnected()) {
            NetworkManager.println_offLine_e(EspressoRecipeListPage.class.getSimpleName());
            ERecipeDBA recipeDBA = getInfo().getDbaERecipe();
            // With no database the offline path leaves the current list as it is and only closes
            // the dialog.
            if(recipeDBA!=null) {
                getRecipeListAdapter().clearItems();
                m_recipeModels.clear();
                // sortByUpdateDate supplies the list that replaces the field, so the clear above
                // only empties the previous list.
                m_recipeModels = recipeDBA.sortByUpdateDate();
                getRecipeListAdapter().addItems(m_recipeModels);
                getRecipeListAdapter().notifyDataSetChanged();
            }
            parentActivity.dismissProgressDialog();
            return;
        }
        // Asks for at most 100 recipes; the reply is delivered on the main thread through
        // parentActivity, so the adapter can be changed directly in the callback.
        HttpDef.LIST_E_RECIPE_OF_USER.init()
                .requestInBackground()
                .responseOnMainThread(parentActivity)
                .timeout(S.SEC_15)
                .post()
                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("limit", "100")
                .request((response, jsonObject) -> {

                    // Dismissed first so the dialog closes on every response, including empty
                    // ones.
                    parentActivity.dismissProgressDialog();

                    // An empty or missing response keeps the list that is already shown.
                    if (response == null || response.isEmpty()) {
                        OrangeLogger.errorApi("response is null reference !!");
                        return;
                    }

                    OrangeLogger.debugApi(HttpDef.LIST_E_RECIPE_OF_USER.getTag() + " [ Successful ], response = " + response);

                    ListERecipe list = new GsonBuilder().create().fromJson(response, ListERecipe.class);
                    // The list is replaced only when parsing succeeded, a result is present and
                    // the server reports success; otherwise the old rows stay.
                    if (list != null && list.getResult() !=null && list.isSuccess()) {

                        getRecipeListAdapter().clearItems();
                        m_recipeModels.clear();
                        m_recipeModels =  list.sortByUpdateDate();
                        getRecipeListAdapter().addItems(m_recipeModels);
                        getRecipeListAdapter().notifyDataSetChanged();

                        // Stores the fetched recipes in the local database, which is what the
                        // offline branch reads back later.
                        if (getInfo().getDbaERecipe() != null)
                            getInfo().getDbaERecipe().distinctInsertArray(m_recipeModels);
                    }
                });
    }

    /**
     * Deletes the recipe at an adapter position on the server, then locally; any failure puts the
     * swiped row back.
     */
    private void removeRecipe(int position) {

        parentActivity.showProgressDialog();
        parentActivity.dismissProgressDialog(S.Ptv.SEC_15);

        HttpDef.DELETE_E_RECIPE.init()
                .requestInBackground()
                .responseOnMainThread(parentActivity)
                .timeout(S.SEC_15)
                .post()
                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("id", "" + getRecipeListAdapter().getItem(position).getId())
                .request((response, jsonObject) -> {

                    // notifyItemChanged rebinds the swiped row, which makes ItemTouchHelper draw
                    // it back in place instead of leaving a gap.
                    if (response == null || response.isEmpty() || jsonObject == null) {
                        LogUtil.e(EspressoRecipeListPage.class, " response is null or empty.");
                        getRecipeListAdapter().notifyItemChanged(position);
                        return;
                    }
                    String msg = HttpDef.DELETE_E_RECIPE.getTag() + " response = " + response;
                    LogUtil.d(EspressoRecipeListPage.class, msg);

                    JSONObject json = jsonObject.optJSONObject("result");
                    if (json != null) {

                        // Paths that skip this line leave the dialog to the 15 second scheduled
                        // dismissal.
                        parentActivity.dismissProgressDialog();

                        ModelERecipe model = new GsonBuilder().create().fromJson(response, ModelERecipe.class);
                        if (model.isSuccess()) {
                            // The item is read from the adapter before removeItem runs; after
                            // removal the position would point at the next recipe.
                            getInfo().getDbaERecipe().delete(getRecipeListAdapter().getItem(position));
                            m_recipeModels.remove(position);
                            getRecipeListAdapter().removeItem(position);
                            // Posted to the view's queue so the removal animation starts after the
                            // current callback has finished.
                            post(() -> {
                                getRecipeListAdapter().notifyItemRemoved(position);
                            });
                            return;
                        }
                    }
                    // Reached when "result" is missing or the server reports failure; rebinding
                    // restores the row.
                    getRecipeListAdapter().notifyItemChanged(position);
                });
    }

    /**
     * An inner class, so it reads the page's drawables and m_recipeModels and calls removeRecipe
     * directly.
     */
    private class ItemTouchCallback extends ItemTouchHelper.Callback {

        private EspressoRecipeListPage instance;

        public ItemTouchCallback(EspressoRecipeListPage reference) {
            getInstance(reference);
        }

        /**
         * Stores only the first page passed in; later calls return that stored page unchanged.
         */
        public EspressoRecipeListPage getInstance(EspressoRecipeListPage reference) {

            if (instance == null) {
                WeakReference weakReference = new WeakReference(reference);
                instance = (EspressoRecipeListPage) weakReference.get();
            }
            return instance;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Drag flags are zero in getMovementFlags, so reordering never starts and this
            // returning false has no effect on the list.
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only left swipes are enabled; drags are off.
            int swipeFlags = ItemTouchHelper.LEFT;
            return makeMovementFlags(0, swipeFlags);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            int position = viewHolder.getAdapterPosition();
            // Skips the server call when the list is empty.
            if(m_recipeModels!=null && m_recipeModels.size()>0)
                removeRecipe(position);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            View itemView = viewHolder.itemView;

            // Centres the icon vertically and reuses the same gap as its horizontal inset; a 200
            // px row with a 96 px icon gives 52, so the icon spans top+52 to bottom-52.
            int iconMarginVertical = (viewHolder.itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;

            if (dX > 0) {
                colorDrawableBackground.setBounds(itemView.getLeft(), itemView.getTop(), (int) dX, itemView.getBottom());
                deleteIcon.setBounds(itemView.getLeft() + iconMarginVertical,
                        itemView.getTop() + iconMarginVertical,
                        itemView.getLeft() + iconMarginVertical + deleteIcon.getIntrinsicWidth(), itemView.getBottom() - iconMarginVertical);
            }
            else {
                // dX is negative on a left swipe, so the strip spans from the revealed edge to the
                // right edge; right 1080 and dX -300 give 780 to 1080.
                colorDrawableBackground.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                deleteIcon.setBounds(
                        itemView.getRight() - iconMarginVertical - deleteIcon.getIntrinsicWidth(),
                        itemView.getTop() + iconMarginVertical,
                        itemView.getRight() - iconMarginVertical,
                        itemView.getBottom() - iconMarginVertical);
                deleteIcon.setLevel(0);
            }

            colorDrawableBackground.draw(c);
            // Saving the canvas lets the clip below be undone before the row itself is drawn.
            c.save();

            // Clips the icon to the revealed strip, so it appears gradually as the row slides away
            // instead of drawing over the row.
            if (dX > 0)
                c.clipRect(itemView.getLeft(), itemView.getTop(), (int) dX, itemView.getBottom());
            else
                c.clipRect(itemView.getRight() + (int)dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());

            deleteIcon.draw(c);
            // Restoring removes the clip; without it the row drawn by super would also be clipped.
            c.restore();
            // The base class draws the row shifted by dX on top of the strip and icon.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

}
