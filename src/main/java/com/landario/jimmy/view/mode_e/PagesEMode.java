/*
 * Lists the E mode pages with fixed int values 1 to 8 that travel in broadcasts, maps an int back
 * to its page, and builds the page view for each page.
 */
package com.landario.jimmy.view.mode_e;

import android.content.Context;

import com.landario.jimmy.view.mode_e.page.BaseEModePage;
import com.landario.jimmy.view.mode_e.page.EspressoDailyAnalysisPage;
import com.landario.jimmy.view.mode_e.page.EspressoExtractingPage;
import com.landario.jimmy.view.mode_e.page.EspressoRecipeListPage;
import com.landario.jimmy.view.mode_e.page.EspressoRecipePage;
import com.landario.jimmy.view.mode_e.page.EspressoRecordListByDayPage;
import com.landario.jimmy.view.mode_e.page.EspressoRecordListPage;
import com.landario.jimmy.view.mode_e.page.EspressoRecordResultPage;

public enum PagesEMode
{
    ESPRESSO_RECIPE_LIST(1),
    ESPRESSO_RECIPE_INFO(2),
    ESPRESSO_RECIPE_ADD(3),
    ESPRESSO_RECORD_LIST_BY_DAY(4),
    ESPRESSO_RECORD_LIST(5),
    ESPRESSO_DAILY_ANALYSIS(6),
    ESPRESSO_START_EXTRACTING(7),
    ESPRESSO_RECORD_RESULT(8),
    ;

    /**
     * The number sent as KEY_PAGE_INDEX; fromValue matches on it, so values must stay unique.
     */
    public int value;

    PagesEMode(int value)
    {
        this.value = value;
    }

    /**
     * Linear scan over the eight constants; for example 3 gives ESPRESSO_RECIPE_ADD, while 0 or 9
     * gives null, so callers must check the result before calling produce.
     */
    public static PagesEMode fromValue(int value)
    {
        for (PagesEMode pagesEMode: PagesEMode.values())
        {
            if (pagesEMode.value == value)
                return pagesEMode;
        }
        return null;
    }

    public static BaseEModePage<?> produce(Context context, EModeActivity parent, PagesEMode pagesEMode)
    {
        BaseEModePage<?> result;
        // A null pagesEMode throws NullPointerException at this switch, and each of the eight
        // constants has a case, so the default null is not reached for a non-null argument.
        switch (pagesEMode)
        {
            case ESPRESSO_RECIPE_LIST:
                result = new EspressoRecipeListPage(context, parent);
                break;
            // Adding and viewing a recipe share one page class; both get a new EspressoRecipePage.
            case ESPRESSO_RECIPE_ADD:
            case ESPRESSO_RECIPE_INFO:
                result = new EspressoRecipePage(context, parent);
                break;
            case ESPRESSO_RECORD_LIST_BY_DAY:
                result = new EspressoRecordListByDayPage(context, parent);
                break;
            case ESPRESSO_RECORD_LIST:
                result = new EspressoRecordListPage(context, parent);
                break;
            case ESPRESSO_DAILY_ANALYSIS:
                result = new EspressoDailyAnalysisPage(context, parent);
                break;
            case ESPRESSO_START_EXTRACTING:
                result = new EspressoExtractingPage(context, parent);
                break;
            case ESPRESSO_RECORD_RESULT:
                result = new EspressoRecordResultPage(context, parent);
                break;
            default:
                result = null;
                break;
        }
        return result;
    }
}
