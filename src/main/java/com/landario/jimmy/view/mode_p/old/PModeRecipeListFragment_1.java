/*
 * Shows the signed-in user's P-mode recipes as a list, or a blank placeholder when there are none,
 * and lets the user open a recipe or start brewing. onCreateView binds the views, renders whatever
 * m_recipes currently holds, then posts a list request. Its main-thread callback replaces
 * m_recipes, writes each decoded recipe into the local recipe database and re-renders. The brew
 * row either routes to the device screen when not connected or opens a two-option bottom sheet.
 * Item taps hand the chosen recipe to PModeRecipeContentFragment_5 through its static fields
 * before switching the activity state, and the delete dialog's callback removes the recipe locally
 * and posts a refresh message to mHandler.
 */
package com.landario.jimmy.view.mode_p.old;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.landario.jimmy.R;
import com.landario.jimmy.application.JimmyApplication;
import com.landario.jimmy.db.sql.JRecipeDBA;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.model.record.ModelJRecipe;
import com.landario.jimmy.view.base.BaseFragment;
import com.landario.jimmy.view.device.DevicesActivity;
import com.landario.jimmy.view.mode_p.old.adapter.PModeRecipeListAdapter;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.component.date.ymd.YMD;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.valsavo.lib.log.OrangeLogger;

public class PModeRecipeListFragment_1 extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private LinearLayout    m_llvBack;
    private LinearLayout    m_llvBrew;
    private LinearLayout    m_llvRecipeList;
    private LinearLayout    m_llvBlank;

    private TextView        m_tvBrew;
    private TextView        m_tvTitle;
    private TextView        m_tvTitleSmall;
    private TextView        m_tvSubTitle;
    private TextView        m_tvBlankTxt;

    private ImageView       m_imgBlank;
    private ListView        m_lvRecipeList;

    /**
     * Backing list for the adapter; it starts empty, so the first render in onCreateView shows the
     * blank layout until the cloud response arrives. The response callback and sortByDate assign a
     * new list to it rather than changing it in place.
     */
    private Lst<ModelJRecipe>   m_recipes = Lst.of();
    private PModeRecipeListAdapter m_recipeListAdapter;
    /**
     * Size of m_recipes at the last render; getRecordsFormCloud reads it to decide whether the
     * progress dialog is needed.
     */
    private int                    recipeCount = 0;

    private SwipeRecyclerView                       m_swipeRecycleView;
    private RecyclerView.LayoutManager m_layoutManager;

    BottomSheetDialog                                          mBottomDialogNotificationAction;

    /**
     * Bound to the main looper, so a message sent from any thread re-renders on the UI thread;
     * only a Bundle whose MESSAGE_KEY equals recipe_updated triggers a refresh, and any other
     * message is ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(Looper.getMainLooper()){
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(@NonNull Message msg) {
            Object messageKey = msg.getData().get("MESSAGE_KEY");
            // Calling equals on the constant means a message without that key (null) is simply
            // ignored instead of throwing.
            if ("recipe_updated".equals(messageKey)) {
                OrangeLogger.debug("REQUEST to update recipe.");
                updateRecipeListFromDB();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_pmode_recipe_list, container, false);

        // Init item in the view.
        {
            m_llvBack             = rootView.findViewById(R.id.fragment_pmode_recipe_list_brew_llv);
            m_llvBrew             = rootView.findViewById(R.id.fragment_pmode_recipe_list_brew_llv);
            m_llvRecipeList       = rootView.findViewById(R.id.fragment_pmode_recipe_list_llv);
            m_llvBlank            = rootView.findViewById(R.id.fragment_pmode_recipe_list_blank_llv);
            m_tvBrew              = rootView.findViewById(R.id.fragment_pmode_recipe_list_brew_tv);
            m_tvTitle             = rootView.findViewById(R.id.fragment_pmode_recipe_list_title_tv);
            m_tvTitleSmall        = rootView.findViewById(R.id.fragment_pmode_recipe_list_title_small_tv);
            m_tvSubTitle          = rootView.findViewById(R.id.fragment_pmode_recipe_list_sub_title_tv);
            m_tvBlankTxt          = rootView.findViewById(R.id.fragment_pmode_recipe_list_blank_txt_tv);
            // The placeholder text is read from the host activity's resources, so
            // getParentActivity must already return a live instance here.
            m_tvBlankTxt.setText(this.getParentActivity().getResources().getString(R.string.brew_a_good_coffee_and_record));
            m_imgBlank            = rootView.findViewById(R.id.fragment_pmode_recipe_list_blank_img);
            m_lvRecipeList        = rootView.findViewById(R.id.fragment_pmode_recipe_list_lv);

            m_llvBack.setOnClickListener(this);
            m_llvBrew.setOnClickListener(this);
            m_lvRecipeList.setOnItemClickListener(this);
        }
        // Rendering before the request goes out sets recipeCount (zero on a fresh fragment), which
        // getRecordsFormCloud checks next to decide on the spinner.
        this.updateRecipeListFromDB();

        // Fetch the recipes from the cloud.
        {
            getRecordsFormCloud(ModelJRecipe.JScaleMode.P_MODE);
        }

        return rootView;
    }

    private void updateRecipeListFromDB()
    {
        // A new adapter is built from m_recipes.toList() on each call rather than updating the old
        // one, so whatever m_recipes holds at call time is what the list shows.
        m_recipeListAdapter = new PModeRecipeListAdapter(this.getParentActivity(), m_recipes.toList());
        recipeCount = m_recipes.size();
        m_lvRecipeList.setAdapter(m_recipeListAdapter);
        m_recipeListAdapter.notifyDataSetChanged();
        {
            // ================ Blank / list ================
            if (m_recipes.size() == 0)
            {
                // Empty list: show the placeholder image and text and hide the list container;
                // with one or more recipes the two swap.
                m_llvBlank.setVisibility(View.VISIBLE);
                m_llvRecipeList.setVisibility(View.GONE);
            }
            else {
                m_llvBlank.setVisibility(View.GONE);
                m_llvRecipeList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Orders m_recipes by creation date: each recipe's slash-formatted date is parsed into a
     * number, collected in the same order as m_recipes so key i belongs to recipe i, then the list
     * is sorted by those keys with the INSERT method and reversed.
     */
    private void sortByDate()
    {
        Lst<Integer> dateLst =  Lst.of();
        m_recipes.forEach((i, recipe) -> {
            YMD ymd = YMD.ofSlash(recipe.getCreated_at_toYMDString());
            dateLst.add((int) ymd.toNum());
        });
        m_recipes = m_recipes.sort(Lst.SortMethod.INSERT, dateLst).reverse();
    }

    @Override
    public void onClick(View view)
    {
        // Both click listeners registered in onCreateView arrive here, and only a view carrying
        // the brew row's id is acted on.
        if (view.getId() == R.id.fragment_pmode_recipe_list_brew_llv)
        {
            // Not connected yet: go to the device page first.
            if(getParentActivity().isJimmyConnected() == false)
            {
                // When isJimmyConnected is false, DevicesActivity is started with
                // AFTER_CONNECTION_FINISH_PAGE set to true, and the return keeps the brew sheet
                // from opening.
                this.getParentActivity().getActManager().putBooleanExtra("AFTER_CONNECTION_FINISH_PAGE", true).start(DevicesActivity.class).retrieve();
                return;
            }
            this.showBrewMethodActionSheet();
        }
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The content fragment takes its mode and recipe from these static fields, not from
        // arguments, so both must be set before the state switch below.
        PModeRecipeContentFragment_5.recipeContentType = PModeRecipeContentFragment_5.PModeRecipeContentType.DISPLAY;
        // position indexes the adapter built from m_recipes at the last render, so the recipe
        // matches the row the user tapped.
        PModeRecipeContentFragment_5.editingRecipe      = (ModelJRecipe) m_recipeListAdapter.getItem(position);
        this.getParentActivity().switchStateView(PModeActivity.PModeState.RECIPE_CONTENT);
    }

    /*==============================================================================
    **
    ** API Methods                 :
    **
    **============================================================================*/
    /*****
     * Loads the user's P mode recipes from the cloud and stores them locally.
     */
    private void getRecordsFormCloud(ModelJRecipe.JScaleMode _jimmyMode)
    {
        // The spinner is shown only when nothing was rendered yet; with a non-empty list on screen
        // the refresh runs without blocking it.
        if(recipeCount == 0)
        {
            this.getParentActivity().showProgressDialog();
        }

        // POSTs in the background with a 15-second timeout and delivers the callback on the main
        // thread, so the callback may touch views directly; the request always sends mode P_MODE
        // and a limit of 100.
        HttpDef.LIST_JRECIPE_OF_USER.init().requestInBackground().responseOnMainThread(this.getParentActivity()).timeout(S.SEC_15).post()
                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("mode", ModelJRecipe.JScaleMode.P_MODE.strId())
                .addParam("limit", "100")
                .request(new HttpDef.HttpDefResponse()
                {
                    @Override
                    public void response(String _resp, JSONObject _jsObj)
                    {
                        // Dismissed before any check, so an empty or unparsable response still
                        // clears the spinner.
                        getParentActivity().dismissProgressDialog();
                        // Case None
                        if(_resp == null || _resp.isEmpty()){
                            OrangeLogger.errorApi("response is null reference !!");
                            return;
                        }
                        // Log information
                        {
                            OrangeLogger.debugApi(HttpDef.LIST_JRECIPE_OF_USER.getTag() + " [ Successful ], response = " + _resp);
                        }

                        try
                        {
                            // Case None
                            JSONArray jArray = (JSONArray) Opt.ofJson(_jsObj, "result").toJsonArray().get();
                            // When the result field yields no array, the method returns with the
                            // current list and database left as they were.
                            if(jArray == null){
                                OrangeLogger.errorApi(HttpDef.LIST_JRECIPE_OF_USER.getTag() + " [ Successful ], JSONArray is null ");
                                return;
                            }

                            Lst<ModelJRecipe> tmp = ModelJRecipe.decodeJsonArray(jArray);
                            // m_recipes takes the server list as decoded, in response order; it is
                            // not read back from the database.
                            m_recipes = ModelJRecipe.decodeJsonArray(jArray);
                            JRecipeDBA db = JRecipeDBA.open(JimmyApplication.sm_ctx);
                            // The loop only inserts or updates, so local rows that are absent from
                            // the response stay in the database.
                            for ( int i =0; i < tmp.size(); i++ )
                            {
                                db.insertUpdateRecipe(tmp.get(i));
                            }
                            // update list
                            updateRecipeListFromDB();
                        }
                        catch(RuntimeException e)
                        {
                            // Only RuntimeExceptions from decoding or the database writes are
                            // caught; in that case the list is not re-rendered.
                            OrangeLogger.errorApi(HttpDef.LIST_JRECIPE_OF_USER.getTag() + " [ failed ], response not parsable : " + _resp);
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*==============================================================================
    **
    ** Component Methods : Dialog, Toast
    **
    **============================================================================*/
    private void showBrewMethodActionSheet()
    {
        // Any failure while building the sheet is only printed, so the tap then has no visible
        // effect.
        try
        {
            // initialize
            View view = getParentActivity().getLayoutInflater().inflate(R.layout.dialog_bottom_sheet_2_options, null);//载入View
            // A new dialog is built on every brew tap and replaces the one held in the field.
            mBottomDialogNotificationAction = new BottomSheetDialog(getParentActivity());
            mBottomDialogNotificationAction.setContentView(view);//载入View

            // The sheet is shown before the lookups below; clearing the design_bottom_sheet
            // container's background lets the inflated layout's own background show.
            mBottomDialogNotificationAction.show();
            FrameLayout bottomSheet =  mBottomDialogNotificationAction.findViewById(R.id.design_bottom_sheet);
            bottomSheet.setBackground(null);
            // Set option text
            {
                TextView titleTV;
                // option1
                {
                    titleTV = mBottomDialogNotificationAction.findViewById(R.id.tv_option1);
                    // Each option view is null-checked, so the sheet still opens if the layout
                    // lacks one.
                    if(titleTV != null)
                    {
                        titleTV.setText(getParentActivity().getResources().getString(R.string.p_mode_design_recipe));
                    }
                }

                // option2
                {
                    titleTV = mBottomDialogNotificationAction.findViewById(R.id.tv_option2);
                    if(titleTV != null)
                    {
                        titleTV.setText(getParentActivity().getResources().getString(R.string.p_mode_free_style));
                    }
                }
            }
            // Set option view listener
            {
                LinearLayout view1 = mBottomDialogNotificationAction.findViewById(R.id.content_option1);
                if(view1 != null)
                {
                    view1.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Design path: isDesignRecipe is set and resetPourParams runs before
                            // the state switch, so the SET_RECIPE screen sees both.
                            PModeActivity.isDesignRecipe = true;
                            PModeRecipeFragment_2a.resetPourParams();
                            getParentActivity().switchStateView(PModeActivity.PModeState.SET_RECIPE);
                            // hide keeps the dialog object, but the next brew tap builds a fresh
                            // sheet anyway.
                            mBottomDialogNotificationAction.hide();
                        }
                    });
                }
                LinearLayout view2 = mBottomDialogNotificationAction.findViewById(R.id.content_option2);
                if(view2 != null)
                {
                    view2.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Free-style path: same target state, but isDesignRecipe is false and
                            // resetPourParams is not called.
                            PModeActivity.isDesignRecipe = false;
                            getParentActivity().switchStateView(PModeActivity.PModeState.SET_RECIPE);
                            mBottomDialogNotificationAction.hide();
                        }
                    });
                }
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Builds, without showing, a confirm dialog titled with the delete prompt and showing the
     * recipe name; the caller must call show(). OK deletes on the server, then in the local
     * database, then refreshes through mHandler, while Cancel only closes the dialog.
     */
    private AlertDialog confirmDeleteDialog(final ModelJRecipe recipe)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        {
            builder.setTitle(this.getParentActivity().getResources().getString(R.string.confirm_delete_recipe));
            builder.setMessage(recipe.name);
            builder.setPositiveButton(this.getParentActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    getParentActivity().showProgressDialog();
                    //call api delete.
                    HttpDef.DELETE_J_RECIPE.init().post().timeout().requestInBackground()
                            .responseOnMainThread(getParentActivity())
                            .addParam("token", AccountManager.getAccountModel().getToken())
                            .addParam("id", recipe.getId()+"")
                            .request(new HttpDef.HttpDefResponse()
                            {
                                @Override
                                public void response(String _resp, JSONObject _jsObj)
                                {
                                    // Cleared first so every response, empty or not, removes the
                                    // spinner.
                                    getParentActivity().dismissProgressDialog();
                                    // CASE : None
                                    if(_resp == null || _resp.isEmpty()){
                                        OrangeLogger.errorApi("DELETE_J_RECIPE response is null reference !!");
                                        return;
                                    }
                                    // Log information
                                    {
                                        OrangeLogger.debugApi(HttpDef.DELETE_J_RECIPE.getTag() + " [ Successful ], response = " + _resp);
                                    }

                                    //handle delete.
                                    JRecipeDBA.open(getParentActivity()).delete(recipe);

                                    //update UI.
                                    Message msg = new Message();
                                    // The refresh goes through mHandler with the recipe_updated
                                    // key, the only message it acts on, and it re-renders from
                                    // m_recipes.
                                    Bundle data = new Bundle();
                                    data.putString("MESSAGE_KEY", "recipe_updated");
                                    msg.setData(data);
                                    mHandler.sendMessage(msg);

                                }
                            });
                }
            });
            builder.setNegativeButton(this.getParentActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialoginterface, int i)
                {
                }
            });
        }
        return builder.create();
    }

    /**
     * The host is resolved through PModeActivity's static getInstance instead of the fragment's
     * attached activity, and every dialog, resource lookup and state switch in this fragment goes
     * through it.
     */
    private PModeActivity getParentActivity()
    {
        return PModeActivity.getInstance();
    }
}
