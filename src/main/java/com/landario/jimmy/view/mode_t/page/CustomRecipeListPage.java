/*
 * Lists the user's custom recipes. When online it fetches them from the server and copies them
 * into the local recipe table; when offline it reads them from that table. Tapping a row stores
 * that recipe in the shared TModeInfo and broadcasts a change to the detail page, and the
 * toolbar's right button stores a starting recipe and opens the add page. Swiping a row left asks
 * the server to delete the recipe, then removes it from the local table, the backing list and the
 * adapter. Each request shows a progress dialog that is also set to dismiss itself after fifteen
 * seconds.
 */
package com.landario.jimmy.view.mode_t.page;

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

import com.google.gson.Gson;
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
import com.landario.jimmy.view.mode_e.page.EspressoRecipeListPage;
import com.landario.jimmy.view.mode_t.PagesTMode;
import com.landario.jimmy.view.mode_t.TModeActivity;
import com.landario.jimmy.view.mode_t.TModePageChanger;
import com.landario.jimmy.view.mode_t.data.TModeInfo;
import com.landario.jimmy.view.mode_t.holder.TModeDataHodor;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.LogUtil;
import com.ray.library.easyrecyclerview.listener.OnItemClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tw.valsavo.lib.log.OrangeLogger;

public class CustomRecipeListPage extends BaseTModePage<TModeInfo> implements OnItemClickListener {

    private RecyclerView m_rvRecipeList;
    /**
     * Kept in the same order as the adapter's items, so one position indexes both in
     * onRootViewClick and removeRecipe; every successful load replaces it with a newly sorted
     * list.
     */
    private ArrayList<ERecipeData> m_recipeModels = new ArrayList<>();
    private TModeActivity parentActivity;

    /**
     * The red background and the delete icon are created once in findView and redrawn by
     * onChildDraw on every swipe frame.
     */
    private ColorDrawable colorDrawableBackground;
    private Drawable deleteIcon;

    public CustomRecipeListPage(Context context, TModeActivity activity) {
        super(context);

        parentActivity = activity;

        int orientation = this.getResources().getConfiguration().orientation;
        this.findView(orientation);
    }

    @Override
    public void findView(int orientation) {
        // Inflates with attachToRoot true, so the layout becomes this page's own child.
        LayoutInflater.from(this.getContext()).inflate(R.layout.comp_espresso_recipe_list, this, true);

        m_rvRecipeList = findViewById(R.id.fragment_espresso_recipe_list_rv);
        m_rvRecipeList.setLayoutManager(new LinearLayoutManager(this.getContext()));
        m_rvRecipeList.setHasFixedSize(true);
        // The adapter starts empty; getERecipeList fills it when updateView runs.
        m_rvRecipeList.setAdapter(new ERecipeListAdapter(this.getContext(), new ArrayList<>(), this));

        deleteIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_delete_forever_black_48dp);
        colorDrawableBackground = new ColorDrawable(Color.parseColor("#ff0000"));

        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);

        // Connectivity is checked only here, so a page built while offline never gets
        // swipe-to-delete, even if the network comes back later.
        if (NetworkManager.isConnected()) {
            itemTouchHelper.attachToRecyclerView(m_rvRecipeList);
        }
    }

    @Override
    public void updateView(TModeInfo info) {
        // Every update reloads the whole list and does not use the passed info.
        getERecipeList();
    }

    @Override
    public void onToolBarLeftButtonClicked() {
        parentActivity.switchStateView(TModeActivity.TModeState.TRAINING_MODE_HOME);
    }

    @Override
    public void onToolBarRightButtonClicked() {
        // The recipe from ModelERecipe.getSCAA2017RecipeData() is stored as the target before the
        // add page opens, so that page starts from it.
        getInfo().setTargetCustomRecipe(ModelERecipe.getSCAA2017RecipeData());

        TModePageChanger.addPage(PagesTMode.E_RECIPE_ADD)
                .broadcast(getContext());
    }

    @Override
    public void decorateToolBar(ImageView leftButton, TextView subTitle, TextView rightButton) {
        subTitle.setText(getResources().getString(R.string.custom_recipe));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getResources().getString(R.string.create_new));
    }

    @Override
    public void onConnectionStateUpdate(int connectionStateCode) {

    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo info) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onRootViewClick(int position) {
        // The position is valid for m_recipeModels because that list holds the same items, in the
        // same order, as the adapter.
        ERecipeData data = m_recipeModels.get(position);
        getInfo().setTargetCustomRecipe(data);

        TModePageChanger.addPage(PagesTMode.E_RECIPE_DETAIL)
                .broadcast(getContext());
    }

    @Override
    public void onSpecificViewClick(int uniqueId, int position) {

    }

    private ERecipeListAdapter getRecipeListAdapter() {
        return (ERecipeListAdapter) m_rvRecipeList.getAdapter();
    }

    private TModeInfo getInfo() {
        return TModeDataHodor.getInstance().getTModeInfo();
    }

    private void getERecipeList() {
        // The timed dismissal is a fallback: each response path normally dismisses the dialog
        // sooner.
        parentActivity.showProgressDialog();
        parentActivity.dismissProgressDialog(S.Ptv.SEC_15);

        if (!NetworkManager.isConnected()) {
            NetworkManager.println_offLine_e(EspressoRecipeListPage.class.getSimpleName());

            ERecipeDBA eRecipeDBA = getInfo().getDbaERecipe();
            // With no recipe accessor the list is left as it was, but the dialog is still
            // dismissed.
            if (eRecipeDBA != null) {
                getRecipeListAdapter().clearItems();

                m_recipeModels.clear();
                m_recipeModels = eRecipeDBA.sortByUpdateDate();

                getRecipeListAdapter().addItems(m_recipeModels);
                getRecipeListAdapter().notifyDataSetChanged();
            }

            parentActivity.dismissProgressDialog();
        } else {
            // Sends a POST in the background with a 15-second timeout and handles the reply on the
            // main thread; the limit parameter asks for at most 100 recipes.
            HttpDef.LIST_E_RECIPE_OF_USER
                    .init()
                    .requestInBackground()
                    .responseOnMainThread(parentActivity)
                    .timeout(S.SEC_15)
                    .post()
                    .addParam("token", AccountManager.getAccountModel().getToken())
                    .addParam("limit", "100")
                    .request((postResult, jsonObject) -> {
                        // Dismissed first, so the dialog closes whatever the reply holds.
                        parentActivity.dismissProgressDialog();

                        if (postResult != null && !postResult.isEmpty()) {
                            OrangeLogger.debugApi(HttpDef.LIST_E_RECIPE_OF_USER.getTag() + " [ Successful ], response = " + postResult);

                            Gson gson = new GsonBuilder().create();
                            ListERecipe listERecipe = gson.fromJson(postResult, ListERecipe.class);

                            // The list is replaced only when the parsed reply has a result and
                            // reports success; otherwise the rows already shown stay.
                            if (listERecipe != null && listERecipe.getResult() != null) {
                                if (listERecipe.isSuccess()) {
                                    getRecipeListAdapter().clearItems();

                                    m_recipeModels = listERecipe.sortByUpdateDate();

                                    getRecipeListAdapter().addItems(m_recipeModels);
                                    getRecipeListAdapter().notifyDataSetChanged();

                                    // Writes the fetched recipes into the local table that the
                                    // offline branch reads later.
                                    getInfo().getDbaERecipe().distinctInsertArray(m_recipeModels);
                                }
                            }
                        } else {
                            OrangeLogger.errorApi("response is null reference !!");
                        }
                    });
        }
    }

    /**
     * The recipe to delete is found by its adapter position at swipe time, and its id is sent to
     * the server.
     */
    private void removeRecipe(final int position) {
        parentActivity.showProgressDialog();
        parentActivity.dismissProgressDialog(S.Ptv.SEC_15);

        HttpDef.DELETE_E_RECIPE
                .init()
                .requestInBackground()
                .responseOnMainThread(parentActivity)
                .timeout(S.SEC_15)
                .post()
                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("id", "" + getRecipeListAdapter().getItem(position).getId())
                .request((postResult, jsonObject) -> {
                    // Both the raw reply and its parsed JSON must be present before anything else
                    // is checked.
                    if (postResult != null && !postResult.isEmpty() && jsonObject != null) {
                        String tag = HttpDef.DELETE_E_RECIPE.getTag();
                        LogUtil.d(CustomRecipeListPage.class, tag + " response = " + postResult);

                        // Only a reply with a result object dismisses the dialog here; otherwise
                        // the fifteen-second timer closes it.
                        if (jsonObject.optJSONObject("result") != null) {
                            parentActivity.dismissProgressDialog();

                            Gson gson = new GsonBuilder().create();
                            ModelERecipe modelERecipe = gson.fromJson(postResult, ModelERecipe.class);

                            if (modelERecipe.isSuccess()) {
                                // The local delete reads the item from the adapter, so it has to
                                // run before removeItem takes that item out.
                                getInfo().getDbaERecipe()
                                        .delete(getRecipeListAdapter().getItem(position));

                                m_recipeModels.remove(position);
                                getRecipeListAdapter().removeItem(position);
                                // notifyItemRemoved is posted to the view's message queue, so it
                                // runs after this callback has finished.
                                post(() -> getRecipeListAdapter().notifyItemRemoved(position));
                            }
                        }
                    } else {
                        LogUtil.e(CustomRecipeListPage.class, " response is null or empty.");
                    }
                });
    }

    /**
     * An inner class, so it reads the outer page's list and drawables directly.
     */
    private class ItemTouchCallback extends ItemTouchHelper.Callback {

        private CustomRecipeListPage instance;

        public ItemTouchCallback(CustomRecipeListPage m) {
            getInstance(m);
        }

        /**
         * Keeps the first page it receives; later calls return that page and ignore their
         * argument.
         */
        public CustomRecipeListPage getInstance(CustomRecipeListPage m) {
            if (instance == null) {
                WeakReference<CustomRecipeListPage> listWeakReference = new WeakReference<>(m);
                instance = listWeakReference.get();
            }

            return instance;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // move is disable && swipe is enable
            return makeMovementFlags(0, ItemTouchHelper.LEFT);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returns false because dragging is turned off, so rows are never reordered.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            int position = viewHolder.getAdapterPosition();

            // An empty list sends no delete request.
            if (m_recipeModels != null && m_recipeModels.size() > 0) {
                removeRecipe(position);
            }

        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            View itemView = viewHolder.itemView;
            // The vertical margin that centres the icon; for example, a 120px row and a 48px icon
            // give (120 - 48) / 2 = 36.
            int iconMarginVertical = (viewHolder.itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;

            // Only left swipes are enabled, so during a swipe dX is negative and the else branch
            // runs. For example, with a row whose right edge is 1080 and dX = -300, the background
            // spans 780..1080. With a 36px margin and a 48px icon, the icon spans 996..1044.
            if (dX > 0) {
                colorDrawableBackground.setBounds(itemView.getLeft(), itemView.getTop(), ((int) dX), itemView.getBottom());
                deleteIcon.setBounds(itemView.getLeft() + iconMarginVertical,
                        itemView.getTop() + iconMarginVertical,
                        itemView.getLeft() + iconMarginVertical + deleteIcon.getIntrinsicWidth(),
                        itemView.getBottom() - iconMarginVertical);
            } else {
                colorDrawableBackground.setBounds(itemView.getRight() + ((int) dX), itemView.getTop(), itemView.getRight(), itemView.getBottom());
                deleteIcon.setBounds(itemView.getRight() - iconMarginVertical - deleteIcon.getIntrinsicWidth(), itemView.getTop() + iconMarginVertical, itemView.getRight() - iconMarginVertical, itemView.getBottom() - iconMarginVertical);
                deleteIcon.setLevel(0);
            }

            colorDrawableBackground.draw(c);
            // Clipping to the uncovered strip shows only as much of the icon as the swipe has
            // revealed; save and restore keep that clip from affecting the row drawing that
            // follows.
            c.save();

            if (dX > 0) {
                c.clipRect(itemView.getLeft(), itemView.getTop(), ((int) dX), itemView.getBottom());
            } else {
                c.clipRect(itemView.getRight() + ((int) dX), itemView.getTop(), itemView.getRight(), itemView.getBottom());
            }

            deleteIcon.draw(c);
            c.restore();
            // The base class draws the row itself, shifted by dX, on top of the background.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
