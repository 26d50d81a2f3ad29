/*
 * Keeps an in-memory cache of the user's brewing recipes and brew records, and keeps it in step
 * with the server through HttpDef requests run in the background. Whenever a request is sent, the
 * listener first gets onStart. The response handler then edits the cache and reports either a
 * finish or an error callback. Recipes are held in pmodeRecipeList with the id-keyed map
 * sm_pmodeRecipes, and records likewise in pmodeRecordList and sm_pmodeRecord. The sort helpers
 * reorder a list newest first and rebuild its map from it. init must be given an activity before a
 * recipe sync response arrives, and clear resets the caches and sync markers.
 */
package com.landario.jimmy.view.mode_p;

import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.LocationTrackerManager;
import com.landario.jimmy.view.base.BaseActivity;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecipe;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecord;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.date.YMDHMS;
import com.library.android_common.component.date.hms.Min;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PModeManager {

	/**
	 * Recipes keyed by id. sortRecipeByUpdateDate replaces this field with a new map rebuilt from
	 * the list, so read the field again after a sync rather than keeping an old reference.
	 */
	public static Hashtable<Long, ModelPModeRecipe> sm_pmodeRecipes = new Hashtable<>();
	/**
	 * Records keyed by id. sortRecordByCreateDate assigns a new map to this field, so a reference
	 * taken earlier no longer sees later changes.
	 */
	public static Hashtable<Long, ModelPModeRecord> sm_pmodeRecord = new Hashtable<>();

	/**
	 * Activity from the first init call. The recipe sync callback dismisses its progress dialog
	 * through it, so it must be set before syncPModeRecipe gets a response.
	 */
	private static BaseActivity sm_instance = null;

	/**
	 * Time the last two-pass recipe sync completed. 0 means no sync since start or since clear,
	 * which makes the next non-forced syncPModeRecipe go to the server.
	 */
	private static long sm_lastUpdateTimeMillis = 0;

	/**
	 * Recipe whose records pmodeRecordList currently holds. 0 means the list is not tied to one
	 * recipe, so the next syncPModeRecordByRecipe fetches again.
	 */
	private static long sm_lastRecordListRecipeId = 0;

	/**
	 * Recipe cache in display order: newest update first after a sort, with new creations appended
	 * at the end until the next sort.
	 */
	private static ArrayList<ModelPModeRecipe> pmodeRecipeList = new ArrayList<>();

	/**
	 * store user all brewing logs
	 */
	private static ArrayList<ModelPModeRecord> pmodeRecordList = new ArrayList<>();
	/**
	 * Mode sent on the current recipe request pass: 2 on the first pass and 9 on the second. It
	 * goes back to 2 when a sync completes or gets an empty response.
	 */
	private static int sm_nSyncMode = 2;
	/**
	 * Number of recipe request passes handled in the current sync; the sync completes when this
	 * reaches 2.
	 */
	private static int sm_nSyncTimes = 0;


    /**
     * Only the first activity passed is kept; later calls are ignored, and clear does not reset
     * it.
     */
    public static void init(final BaseActivity instance) {
        if (sm_instance == null) {
            sm_instance = instance;
        }
    }



    /**
     * Drops the cached recipes and records, e.g. at logout, so the next account starts empty.
     */
    public static void clear() {
        sm_pmodeRecipes.clear();
        sm_pmodeRecord.clear();
        pmodeRecipeList.clear();
        pmodeRecordList.clear();
        // Zeroing the timestamp makes the next syncPModeRecipe fetch from the server instead of
        // returning the emptied list.
        sm_lastUpdateTimeMillis = 0;
        sm_lastRecordListRecipeId = 0;
    }

    /**
     * Returns the live map, not a copy.
     */
    public static Hashtable<Long, ModelPModeRecord> getCurrPModeRecord() {
        return sm_pmodeRecord;
    }

    /**
     * Returns the live list, which the sync, create and delete callbacks edit in place.
     */
    public static ArrayList<ModelPModeRecord> getPModeRecordList() {
        return pmodeRecordList;
    }

    /**
     * Replaces the record cache with all the user's records for the given mode. The caches are
     * emptied before the request, so a failed response leaves them empty; a null listener sends
     * nothing and leaves the cache untouched.
     */
    public static void syncPModeRecordByUser(final int mode, final OnPModeRecordSyncListener listener) {
        if (listener == null) {
            return;
        }

        sm_pmodeRecord.clear();
        pmodeRecordList.clear();
        // Reset so that a later syncPModeRecordByRecipe does not take this user-wide list for one
        // recipe's records.
        sm_lastRecordListRecipeId = 0;
        listener.onStart();

        HttpDef.LIST_JRECORDS_OF_USER.init().post().requestInBackground()
                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("mode", "" + mode)
                .logParams("syncPModeRecordByUser()")
                .request(new HttpDef.HttpDefResponse() {
                    @Override
                    public void response(String response, JSONObject jsObj) {
                        if (response == null || response.isEmpty()) {
                            LogUtil.e(PModeManager.class, HttpDef.LIST_JRECORDS_OF_USER.getTag() + "syncPModeRecordByUser(), response is empty = "
                                    + (response != null && response.isEmpty()) + " , response is null = " + (response == null));
                            listener.onError("syncPModeRecordByUser(), response is empty or null !");
                            return;
                        }
                        LogUtil.d(PModeManager.class, "syncPModeRecordByUser(), response = " + response);

                        // A missing or non-array result is an error, while an empty array finishes
                        // with an empty list.
                        JSONArray result = jsObj.optJSONArray("result");
                        if (result == null) {
                            listener.onError("syncPModeRecordByUser(), Result is null, maybe is decode Opt JSONArr error !!");
                            return;
                        }

                        for (int i = 0; i < result.length(); ++i) {
                            JSONObject result_x = result.optJSONObject(i);
                            // A non-object entry stops the loop; entries decoded before it are
                            // kept and the sync still finishes.
                            if (result_x == null) {
                                LogUtil.e(PModeManager.class, "syncPModeRecordByUser(), code \"result.optJSONObject(i)\" is null ");
                                break;
                            }

                            ModelPModeRecord record = ModelPModeRecord.decodeJSON(result_x);
                            // An id already in the list is skipped, so the first copy in the
                            // response wins.
                            if (findRecordIndex(record.getId()) == -1) {
                                pmodeRecordList.add(record);
                            }
                        }

                        // The sort also rebuilds sm_pmodeRecord, which is the only way the map
                        // gets filled during this sync.
                        pmodeRecordList = sortRecordByCreateDate();

                        listener.onFinish(pmodeRecordList);
                    }
                });
    }

    /**
     * Current Recipe's Record.
     */
    public static void syncPModeRecordByRecipe(final long recipeId, final int mode, final OnPModeRecordSyncListener listener) {
        if (listener == null) {
            return;
        }

        // When the same recipe is asked for again and the list is non-empty, the cache is returned
        // with no request and no onStart. An empty list is always fetched again.
        if (sm_lastRecordListRecipeId == recipeId && !pmodeRecordList.isEmpty()) {
            listener.onFinish(pmodeRecordList);
            return;
        }

        // The id is stored before the request. If the request fails, the list stays empty and tied
        // to this recipe, and the empty-list check above still forces a refetch.
        sm_lastRecordListRecipeId = recipeId;
        sm_pmodeRecord.clear();
        pmodeRecordList.clear();
        listener.onStart();

        HttpDef.LIST_JRECORDS_OF_USER_BY_RECIPE.init().post().requestInBackground()
                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("jrecipe_id", "" + recipeId)
                .addParam("is_training", "0")
                .addParam("record_time", YMDHMS.nowYMDHMS().formatISO8601())
                .logParams("syncPModeRecordByRecipe()")
                .request(new HttpDef.HttpDefResponse() {
                    @Override
                    public void response(String response, JSONObject jsObj) {
                        if (response == null || response.isEmpty()) {
                            LogUtil.e(PModeManager.class, HttpDef.LIST_JRECORDS_OF_USER_BY_RECIPE.getTag() + "syncPModeRecordByRecipe(), response is empty = "
                                    + (response != null && response.isEmpty()) + " , response is null = " + (response == null));
                            listener.onError("syncPModeRecordByRecipe(), response is empty or null !");
                            return;
                        }
                        LogUtil.d(PModeManager.class, "syncPModeRecordByRecipe(), response = " + response);

                        JSONArray result = jsObj.optJSONArray("result");
                        if (result == null) {
                            listener.onError("syncPModeRecordByRecipe(), Result is null, maybe is decode Opt JSONArr error !!");
                            return;
                        }

                        // Same decoding rules as the user-wide sync: stop at the first non-object
                        // entry, and keep the first copy of each id.
                        for (int i = 0; i < result.length(); ++i) {
                            JSONObject result_x = result.optJSONObject(i);
                            if (result_x == null) {
                                LogUtil.e(PModeManager.class, "syncPModeRecordByRecipe(), code \"result.optJSONObject(i)\" is null ");
                                break;
                            }

                            ModelPModeRecord record = ModelPModeRecord.decodeJSON(result_x);
                            if (findRecordIndex(record.getId()) == -1) {
                                pmodeRecordList.add(record);
                            }
                        }

                        pmodeRecordList = sortRecordByCreateDate();

                        listener.onFinish(pmodeRecordList);
                    }
                });
    }

    /**
     * Asks the server to delete one record and, on success, drops it from both record caches. The
     * listener gets the remaining list.
     */
    public static void deletePModeRecord(final long recordId, final OnPModeRecordDeleteListener listener) {
        if (listener == null) {
            LogUtil.e(PModeManager.class, " deletePModeRecord(), listener is null !");
            return;
        }

        listener.onStart();

    	HttpDef.DELETE_J_RECORD.init().post().requestInBackground()
                .addParamToken()
                .addParam("id", "" + recordId)
                .request(new HttpDef.HttpDefResponse() {
                    @Override
                    public void response(String response, JSONObject jsObj) {
                        if (response == null || response.isEmpty()) {
                            LogUtil.e(PModeManager.class, " deletePModeRecord(), response is null or empty !!");
                            listener.onDeleteFail("response is null or empty !!");
                            return;
                        }
                        LogUtil.d(PModeManager.class, " deletePModeRecord(), deletePModeRecord(), response = " + response);

                        // optBoolean yields false when the field is missing, so such a response
                        // succeeds only through the detail text.
                        boolean success = jsObj.optBoolean("success");
                        String detail = jsObj.optString("detail", "");
                        LogUtil.d(PModeManager.class, " deletePModeRecord(), delete success = " + success);
                        // A response whose detail reads "Record was deleted" is treated as success
                        // even when the success flag is false.
                        if (success || detail.equals("Record was deleted")) {
                            sm_pmodeRecord.remove(recordId);
                            // removeIf drops every list entry with this id, not just the first.
                            pmodeRecordList.removeIf(record -> record.getId() == recordId);
                            listener.onDeleteSucc(pmodeRecordList);
                        } else {
                            listener.onDeleteFail("success is false");
                        }
                    }
                });
    }

    /**
     * Callbacks for record syncs. A cache hit in syncPModeRecordByRecipe calls onFinish without
     * onStart.
     */
    public interface OnPModeRecordSyncListener {

    	public void onStart();
    	public void onFinish(final ArrayList<ModelPModeRecord> records);
    	public void onError(final String message);
    }

    public interface OnPModeRecordDeleteListener {

    	public void onStart();
    	public void onDeleteSucc(final ArrayList<ModelPModeRecord> records);
    	public void onDeleteFail(final String message);
    }


	/**
	 * Non-forced sync: answers from the cache when it is recent enough.
	 */
	public static void syncPModeRecipe(final OnPModeRecipeSyncListener listener) {
		syncPModeRecipe(false, listener);
	}

    /**
     * When bForceUpdate is false, this chooses between the cache and a forced sync. When it is
     * true, it runs two request passes, mode 2 then mode 9, merges both results into the recipe
     * cache and calls onFinish once after the second pass. A null listener returns before anything
     * is sent.
     */
    public static void syncPModeRecipe(final boolean bForceUpdate, final OnPModeRecipeSyncListener listener) {
        if (listener == null) {
            return;
        }

        if (!bForceUpdate) {
            // Never synced since start or clear, so the cache cannot be used.
            if (sm_lastUpdateTimeMillis == 0) {
                syncPModeRecipe(true, listener);
                LogUtil.d(PModeManager.class, HttpDef.LIST_JRECIPE_OF_USER.getTag() + "syncPModeRecipe(), first time to sync PMode recipe !");
                return;
            }

            // Elapsed time since the last completed sync. For example, if a sync ended three
            // minutes ago the cached list is returned; once more than Min.MIN_10 has passed, a
            // forced sync runs.
            long nLeftTimes = System.currentTimeMillis() - sm_lastUpdateTimeMillis;
            LogUtil.d(PModeManager.class, HttpDef.LIST_JRECIPE_OF_USER.getTag() + "syncPModeRecipe(), Left Times = " + nLeftTimes);
            if (nLeftTimes > Min.MIN_10.toMillis()) {
                syncPModeRecipe(true, listener);
            } else {
                listener.onFinish(pmodeRecipeList);
            }
            return;
        }

        // Each pass calls this, so a full two-pass sync calls onStart twice.
        listener.onStart();

        LogUtil.d(PModeManager.class, HttpDef.LIST_JRECIPE_OF_USER.getTag() + "syncPModeRecipe(), Start to sync PMode recipe, syncMode = "
                + sm_nSyncMode + " , Sync times = " + sm_nSyncTimes);

        // Connect to server to sync pmode recipe data.
        HttpDef.LIST_JRECIPE_OF_USER.init().requestInBackground().timeout(S.SEC_15).post()
                .addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("mode", "" + sm_nSyncMode)
                .addParam("limit", "100")
                .request(new HttpDef.HttpDefResponse() {
                    @Override
                    public void response(String response, JSONObject jsObj) {
                        // Needs sm_instance from init; the dialog is dismissed before the response
                        // is checked.
                        sm_instance.dismissProgressDialog();
						if (response == null || response.isEmpty()) {
							LogUtil.e(PModeManager.class, HttpDef.LIST_JRECIPE_OF_USER.getTag() + "syncPModeRecipe(), response is empty = "
									+ (response != null && response.isEmpty()) + " , response is null = " + (response == null));
							// Resetting the pass state makes the next sync start again at mode 2.
							// sm_lastUpdateTimeMillis is left as it was.
							sm_nSyncMode = 2;
							sm_nSyncTimes = 0;
							listener.onError("response is empty or null !");
							return;
						}
						LogUtil.d(PModeManager.class, HttpDef.LIST_JRECIPE_OF_USER.getTag() + "syncPModeRecipe(), [ Successful ], response = " + response);
						try {
							JSONArray result = Opt.ofJson(jsObj, "result").toJsonArray().get();

							if (result == null) {
								LogUtil.d(PModeManager.class, HttpDef.LIST_JRECIPE_OF_USER.getTag() + "syncPModeRecipe(), [ Successful ], JSONArray is null ");
								sm_nSyncMode = 2;
								sm_nSyncTimes = 0;
								listener.onError(" JSONArray decode Error !");
								return;
							}

							// getJSONObject throws JSONException for a non-object entry, and that
							// exception is caught below.
							for (int i = 0; i < result.length(); ++i) {
								ModelPModeRecipe recipe = ModelPModeRecipe.decodeJSON(result.getJSONObject(i));
								recipe.println_programs("[PMODE_PROGRAM_TEST ], after decodeJSON ");
								// A recipe already cached is replaced by the one from the server.
								// The sort at the end then rebuilds the map from the list.
								int index = findRecipeIndex(recipe.getId());
								if (index == -1) {
									pmodeRecipeList.add(recipe);
								} else {
									pmodeRecipeList.set(index, recipe);
								}
								sm_pmodeRecipes.put(recipe.getId(), recipe);
							}

							LogUtil.d(PModeManager.class, HttpDef.LIST_JRECIPE_OF_USER.getTag() + "syncPModeRecipe(), recipes size = "
									+ sm_pmodeRecipes.size() + ", list size = " + pmodeRecipeList.size());

							// Sorts the list in place and replaces sm_pmodeRecipes with a map
							// rebuilt from it.
							pmodeRecipeList = sortRecipeByUpdateDate();
						} catch (RuntimeException runException) {
							listener.onError(runException.getMessage());
						} catch (JSONException eJSON) {
							listener.onError(eJSON.getMessage());
						}

						LogUtil.d(PModeManager.class, HttpDef.LIST_JRECIPE_OF_USER.getTag() + "syncPModeRecipe(), finish PMode.");
						// Trace: the first pass leaves the count at 1, so the mode becomes 9 and a
						// second forced pass runs. The second pass leaves the count at 2, which
						// resets the mode to 2 and the count to 0, stamps the time and calls
						// onFinish with the merged list.
						sm_nSyncTimes++;
						if (sm_nSyncTimes < 2) {
							sm_nSyncMode = 9;
							syncPModeRecipe(bForceUpdate, listener);
						} else {
						    sm_nSyncMode = 2;
							sm_nSyncTimes = 0;
							sm_lastUpdateTimeMillis = System.currentTimeMillis();
							listener.onFinish(pmodeRecipeList);
						}

                    }
                });
    }

    /**
     * 將得到的 List 轉為 Map
     */
    public static Hashtable<Long, ModelPModeRecipe> convertRecipeListToMap(final ArrayList<ModelPModeRecipe> recipes) {
        // A later recipe with the same id overwrites the earlier one; an empty list gives an empty
        // map.
        Hashtable<Long, ModelPModeRecipe> recipeMap = new Hashtable<>();
        for (ModelPModeRecipe recipe : recipes) {
            recipeMap.put(recipe.getId(), recipe);
        }
        return recipeMap;
    }

    /**
     * Same conversion for records: a later duplicate id overwrites the earlier one.
     */
    public static Hashtable<Long, ModelPModeRecord> convertRecordListToMap(final ArrayList<ModelPModeRecord> records) {
        Hashtable<Long, ModelPModeRecord> recordMap = new Hashtable<>();
        for (ModelPModeRecord record : records) {
            recordMap.put(record.getId(), record);
        }
        return recordMap;
    }

    /**
     * 將所有 recipe 以 updateDate 排序
     */
    public static ArrayList<ModelPModeRecipe> sortRecipeByUpdateDate() {
        // Sorts pmodeRecipeList itself, not a copy. The bubble sort swaps neighbours when the
        // first has the earlier updated_at, leaving the newest first. Example: update times 1, 3,
        // 2. The first pass swaps to 3, 1, 2 and then to 3, 2, 1; the next pass finds 3 before 2
        // and stops. With zero or one recipe the loops do not run.
        ArrayList<ModelPModeRecipe> sortedRecipes = pmodeRecipeList;
        for (int i = sortedRecipes.size() - 2; i >= 0; --i) {
            for (int j = 0; j <= i; ++j) {
                YMDHMS first = sortedRecipes.get(j).getUpdated_at();
                YMDHMS next  = sortedRecipes.get(j + 1).getUpdated_at();
                if (first.toDate().compareTo(next.toDate()) == -1) {
                    ModelPModeRecipe tmpRecipe = sortedRecipes.get(j);
                    sortedRecipes.set(j, sortedRecipes.get(j + 1));
                    sortedRecipes.set(j + 1, tmpRecipe);
                }
            }
        }
        // The map is rebuilt so it holds exactly the recipes now in the list.
        sm_pmodeRecipes = new Hashtable<>(convertRecipeListToMap(sortedRecipes));
        return sortedRecipes;
    }

    public static ArrayList<ModelPModeRecord> sortRecordByCreateDate() {
        // Same in-place newest-first bubble sort, keyed on created_time, followed by a rebuild of
        // sm_pmodeRecord.
        ArrayList<ModelPModeRecord> sortedRecords = pmodeRecordList;
        for (int i = sortedRecords.size() - 2; i >= 0; --i) {
            for (int j = 0; j <= i; ++j) {
                YMDHMS first = sortedRecords.get(j).getCreated_time();
                YMDHMS next  = sortedRecords.get(j + 1).getCreated_time();
                if (first.toDate().compareTo(next.toDate()) == -1) {
                    ModelPModeRecord tmpRecipe = sortedRecords.get(j);
                    sortedRecords.set(j, sortedRecords.get(j + 1));
                    sortedRecords.set(j + 1, tmpRecipe);
                }
            }
        }
        sm_pmodeRecord = new Hashtable<>(convertRecordListToMap(sortedRecords));
        return sortedRecords;
    }

	/**
	 * 以 PModeBrewOptionFragment.OptionMode mode 來得到
	 *	 Recipe 列表.
	 */
	private ArrayList<ModelPModeRecipe> getByMode(PModeBrewOptionFragment.OptionMode mode) {
		// Filters the cached recipes by option mode. Any mode other than FREE_HAND and
		// DESIGN_RECIPE matches nothing and yields an empty list.
		ArrayList<ModelPModeRecipe> list = new ArrayList<>();
		pmodeRecipeList.forEach(recipe -> {
			switch (mode){
				case FREE_HAND:
					if (recipe.isFreeHandMode()){
						list.add(recipe);
					}
					break;
				case DESIGN_RECIPE:
					if (recipe.isDesignRecipeMode()){
						list.add(recipe);
					}
					break;
			}
		});

		return list;
	}

    /**
     * 以 RecipeId 來得到 ModelPModeRecipe
     */
    public static ModelPModeRecipe getRecipeById(long recipeId) {
        // Scans the list rather than the map and returns the first match, or null when the id is
        // not cached.
        for (int i = 0; i < pmodeRecipeList.size(); ++i) {
            if (pmodeRecipeList.get(i).getId() == recipeId) {
                return pmodeRecipeList.get(i);
            }
        }
        return null;
    }

    /**
     * Delete Recipe by RecipeId
     */
    public static void deleteRecipe(final long recipeId, final OnDeleteRecipeListener listener) {
    	if (listener == null) {
			return;
		}
    	listener.onStart();


    	HttpDef.DELETE_J_RECIPE.init()
    			.post()
    			.timeout()
    			.requestInBackground()
    			.addParam("token", AccountManager.getAccountModel().getToken())
    			.addParam("id", "" + recipeId)
    			.request((response, jsObj) -> {
					if (response == null || response.isEmpty()) {
						LogUtil.e(PModeManager.class, " deleteRecipe(), response is null or empty.");
						listener.onDeleteFail(" response is null or empty.");
						return;
					}

					// Only the success flag counts here; unlike deletePModeRecord, the detail text
					// is not checked.
					boolean success = jsObj.optBoolean("success");
					LogUtil.d(PModeManager.class, "Could delete success = " + success);
					LogUtil.d(PModeManager.class, "deleteRecipe(), response = " + response);
					if (success) {
						sm_pmodeRecipes.remove(recipeId);
						pmodeRecipeList.removeIf(recipe -> recipe.getId() == recipeId);
						listener.onDeleteSucc(pmodeRecipeList);
					} else {
						listener.onDeleteFail("success is false");
					}
				});

    }


    public interface OnPModeRecipeSyncListener {
    	public void onStart();
    	public void onFinish(final ArrayList<ModelPModeRecipe> recipes);
    	public void onError(final String message);
    }

    public interface OnDeleteRecipeListener {
    	public void onStart();
    	public void onDeleteSucc(final ArrayList<ModelPModeRecipe> recipes);
    	public void onDeleteFail(final String message);
    }

    /**
     * Index of the first recipe in the list with this id, or -1.
     */
    private static int findRecipeIndex(long recipeId) {
    	for (int i = 0; i < pmodeRecipeList.size(); ++i) {
    		if (pmodeRecipeList.get(i).getId() == recipeId) {
    			return i;
    		}
    	}
    	return -1;
    }
    /**
     * Compares the argument with record ids; used to skip records already in the list.
     */
    private static int findRecordIndex(long recipeId) {
    	for (int i = 0; i < pmodeRecordList.size(); ++i) {
    		if (pmodeRecordList.get(i).getId() == recipeId) {
    			return i;
    		}
    	}
    	return -1;
    }

	/**
	 * 編輯已存在的 Recipe, 上傳到 Server 後以回傳的 Recipe 更新本地資料
	 */
	public static void updateJRecipe(final ModelPModeRecipe recipe, final OnUpdateJRecipeListener listener) {
    	if (listener == null) {
			return;
		}

		// Location is read once, when the call is made, and sent with the recipe.
		LocationTrackerManager locationManager = LocationTrackerManager.getInstance();
		double latitude = locationManager.getLatitude();
		double longitude = locationManager.getLongitude();

		LogUtil.d(PModeManager.class, " UpdateJRecipe(), Start to update J Recipe");
    	listener.onStart();
    	HttpDef.UPDATE_J_RECIPE.init()
		.post()
		.timeout()
		.requestInBackground()
		.addParam("id", "" + recipe.getId())
		.addParam("token", AccountManager.getAccountModel().getToken())
		.addParam("mode", "" + recipe.getPRecipeMode().mode())
		.addParam("bean_gram", "" + recipe.getBean_gram())
		.addParam("bean_degree", "" + recipe.getBean_degree())
		.addParam("ratio", "" + recipe.getRatio())
		.addParam("temperature", "" + recipe.getTempC())
		.addParam("flow_data", recipe.toJsonFlowData())
		.addParam("water", "" + recipe.getRecipeWater())
		.addParam("record_data", recipe.toJsonRecordData())
		.addParam("recipe_data", recipe.toJsonRecipeData())
		.addParam("grinder", recipe.getGrinder())
		.addParam("name", recipe.getName())
		.addParam("note", recipe.getNote())
		.addParam("longitude", "" + longitude)
		.addParam("latitude", "" + latitude)
		.request((response, jsObj) -> {
			if (response == null || response.isEmpty()) {
				LogUtil.e(PModeManager.class, "  UpdateJRecipe(), response is null or empty");
				listener.onError();
				return;
			}

			boolean bSuccess = Opt.ofJson(jsObj, "success").parseToBoolean().get();
			// A response without a true success flag reports onError and leaves the cache
			// untouched.
			if (!bSuccess) {
			    listener.onError();
				return;
			}
			LogUtil.d(PModeManager.class, " UpdateJRecipe(), response = " + response);
			// Assumes the result object decodes. The id from the response, not the one sent,
			// selects the entry to replace; a recipe not cached is added.
			ModelPModeRecipe newRecipe = ModelPModeRecipe.decodeJSON(Opt.ofJson(jsObj, "result").toJsonObj().get());
			sm_pmodeRecipes.put(newRecipe.getId(), newRecipe);
			int index = findRecipeIndex(newRecipe.getId());
			if (index == -1) {
				pmodeRecipeList.add(newRecipe);
			} else {
				pmodeRecipeList.set(index, newRecipe);
			}
			// The list is not re-sorted here, so an updated recipe keeps its old position and a
			// newly added one sits at the end.
			listener.onFinish();
		});
    }

    public interface OnUpdateJRecipeListener {
    	public void onFinish();
    	public void onStart();
    	public void onError();
    }

	/**
	 * onFinish receives the id the server gave the new recipe.
	 */
	public interface OnCreateJRecipeListener {
		public void onStart();
		public void onFinish(final long recipeId);
		public void onError();
	}

    /**
     * Creates a new recipe on the server using newMode rather than the recipe's own mode. The
     * grinder is a fixed value, and recipe_data is sent only when the recipe has some.
     */
    public static void createJRecipe(final ModelPModeRecipe recipe, final ModelPModeRecipe.PRecipeMode newMode, final OnCreateJRecipeListener listener) {
		if (listener == null) {
			return;
		}

		LocationTrackerManager locationManager = LocationTrackerManager.getInstance();
		double latitude = locationManager.getLatitude();
		double longitude = locationManager.getLongitude();

		LogUtil.d(PModeManager.class, " createJRecipe(), Start to create J Recipe");
		listener.onStart();
		HttpDef.CREATE_J_RECIPE.init()
				.post()
				.timeout()
				.requestInBackground()
				.addParam("token", AccountManager.getAccountModel().getToken())
				.addParam("mode", "" + newMode.mode())
				.addParam("bean_gram", "" + recipe.getBean_gram())
				.addParam("bean_degree", "" + recipe.getBean_degree())
				.addParam("ratio", "" + recipe.getRatio())
				.addParam("temperature", "" + recipe.getTempC())
				.addParam("water", "" + recipe.getRecipeWater())
				.addParamIf(!recipe.isRecipeDataEmpty(), "recipe_data", recipe.toJsonRecipeData())
				.addParam("grinder", "V6")
				.addParam("name", recipe.getName())
				.addParam("note", recipe.getNote())
				.addParam("longitude", "" + longitude)
				.addParam("latitude", "" + latitude)
				.logParams("createJRecipe(),")
				.request((response, jsObj) -> {
					if (response == null || response.isEmpty()) {
						LogUtil.e(PModeManager.class, " createJRecipe(), response is null or empty");
						listener.onError();
						return;
					}
					boolean bSuccess = Opt.ofJson(jsObj, "success").parseToBoolean().get();
					if (!bSuccess) {
						listener.onError();
						return;
					}
					LogUtil.d(PModeManager.class, "createJRecipe(), response = " + response);
					ModelPModeRecipe newRecipe = ModelPModeRecipe.decodeJSON(Opt.ofJson(jsObj, "result").toJsonObj().get());
					sm_pmodeRecipes.put(newRecipe.getId(), newRecipe);
					// Appended without a sort, so the new recipe stays at the end of the list
					// until the next sort.
					pmodeRecipeList.add(newRecipe);
					listener.onFinish(newRecipe.getId());
				});
	}

	/**
	 * Export FreeStyle Recipe
	 */
	public static void exportFreeStyleRecipe(final ModelPModeRecipe recipe, final OnCreateJRecipeListener listener) {
		// Same request as createJRecipe but with the mode fixed at 2, and the list is re-sorted
		// after the new recipe is added.
		if (listener == null) {
			return;
		}

		LocationTrackerManager locationManager = LocationTrackerManager.getInstance();
		double latitude = locationManager.getLatitude();
		double longitude = locationManager.getLongitude();

		LogUtil.d(PModeManager.class, " exportFreeStyleRecipe(), Start to create J Recipe");
		listener.onStart();
		HttpDef.CREATE_J_RECIPE.init()
				.post()
				.timeout()
				.requestInBackground()
				.addParam("token", AccountManager.getAccountModel().getToken())
				.addParam("mode", "" + 2)
				.addParam("bean_gram", "" + recipe.getBean_gram())
				.addParam("bean_degree", "" + recipe.getBean_degree())
				.addParam("ratio", "" + recipe.getRatio())
				.addParam("temperature", "" + recipe.getTempC())
				.addParam("water", "" + recipe.getRecipeWater())
				.addParamIf(!recipe.isRecipeDataEmpty(), "recipe_data", recipe.toJsonRecipeData())
				.addParam("grinder", "V6")
				.addParam("name", recipe.getName())
				.addParam("note", recipe.getNote())
				.addParam("longitude", "" + longitude)
				.addParam("latitude", "" + latitude)
				.logParams("exportFreeStyleRecipe(),")
				.request((response, jsObj) -> {
					if (response == null || response.isEmpty()) {
						LogUtil.e(PModeManager.class, " exportFreeStyleRecipe(), response is null or empty");
						listener.onError();
						return;
					}
					boolean bSuccess = Opt.ofJson(jsObj, "success").parseToBoolean().get();
					if (!bSuccess) {
						listener.onError();
						return;
					}
					LogUtil.d(PModeManager.class, "exportFreeStyleRecipe(), response = " + response);
					ModelPModeRecipe newRecipe = ModelPModeRecipe.decodeJSON(Opt.ofJson(jsObj, "result").toJsonObj().get());
					sm_pmodeRecipes.put(newRecipe.getId(), newRecipe);
					pmodeRecipeList.add(newRecipe);
					// The sort also rebuilds sm_pmodeRecipes from the list.
					pmodeRecipeList = sortRecipeByUpdateDate();
					listener.onFinish(newRecipe.getId());
				});
	}

    /**
     * Create And Upload A Record Data to Server
     */
    public static void createJRecord(final ModelPModeRecipe recipe, final OnCreateJRecordListener listener) {
    	// Uploads the recipe's current record data as a new brew record and adds the server's copy
    	// to the record cache.
    	if (listener == null) {
			return;
		}

    	LocationTrackerManager locationManager = LocationTrackerManager.getInstance();
		double latitude = locationManager.getLatitude();
		double longitude = locationManager.getLongitude();

    	int mode = recipe.getMode().id();
		LogUtil.d(PModeManager.class, " CreateJRecord(), Start to create J Record, mode = " + mode);
    	listener.onStart();

    	// jscale_id, is_training, status and time1 are sent as 0. time2 carries the record's total
    	// time, and water carries its total volume.
    	HttpDef.CREATE_J_RECORD.init()
    	.post()
    	.timeout()
    	.requestInBackground()
		.addParam("token", AccountManager.getAccountModel().getToken())
		.addParam("jscale_id", "0")
		.addParam("jrecipe_id", "" + recipe.getId())
    	.addParam("is_training", "0")
		.addParam("status", "0")
		.addParam("mode", "" + recipe.getMode().id())
		.addParam("water", "" + recipe.getRecordData().totalWaterVol())
		.addParam("time1", "0")
		.addParam("time2", "" + recipe.getRecordData().totalTime())
		.addParam("record_time", YMDHMS.nowYMDHMS().formatISO8601())
		.addParam("record_data", recipe.getRecordData().datas())
		.addParam("longitude", "" + longitude)
		.addParam("latitude", "" + latitude)
		.request((response, jsObj) -> {
			if (response == null || response.isEmpty()) {
				LogUtil.e(PModeManager.class, "  CreateJRecord(), response is null or empty");
				listener.onError();
				return;
			}
			boolean bSuccess = Opt.ofJson(jsObj, "success").parseToBoolean().get();
			if (!bSuccess) {
				listener.onError();
				return;
			}
			LogUtil.d(PModeManager.class, " CreateJRecord(), response = " + response);
			ModelPModeRecord newRecord = ModelPModeRecord.decodeJSON(Opt.ofJson(jsObj, "result").toJsonObj().get());

			// A record id already in the list is not added twice.
			if (findRecordIndex(newRecord.getId()) == -1) {
				pmodeRecordList.add(newRecord);
			}

			// A record for a different recipe now sits in the list, so clearing the marker makes
			// the next syncPModeRecordByRecipe fetch instead of returning this mixed list.
			if (recipe.getId() != sm_lastRecordListRecipeId) {
				sm_lastRecordListRecipeId = 0;
			}
			// The sort below rebuilds sm_pmodeRecord from the list anyway, which also covers this
			// entry.
			sm_pmodeRecord.put(newRecord.getId(), newRecord);
			pmodeRecordList = sortRecordByCreateDate();
			listener.onFinish(newRecord);
		});
    }
    /**
     * onFinish receives the record decoded from the server response.
     */
    public interface OnCreateJRecordListener {
    	public void onStart();
    	public void onFinish(final ModelPModeRecord moduleRecord);
    	public void onError();
    }

}
