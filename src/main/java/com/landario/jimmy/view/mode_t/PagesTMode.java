/*
 * Names the screens of the T mode with fixed integer ids and builds the page object for a screen.
 * produce creates a new BaseTModePage subclass on each call, and the add and detail recipe screens
 * both get a CustomRecipePage. HOME reaches the default case and yields null, so callers must
 * handle that. fromValue turns a stored id back into its constant.
 */
package com.landario.jimmy.view.mode_t;

import android.content.Context;

import com.landario.jimmy.view.mode_t.page.BaseTModePage;
import com.landario.jimmy.view.mode_t.page.CustomRecipeListPage;
import com.landario.jimmy.view.mode_t.page.CustomRecipePage;
import com.landario.jimmy.view.mode_t.page.RecordChartPage;
import com.landario.jimmy.view.mode_t.page.SCAA2017RecipePage;
import com.landario.jimmy.view.mode_t.page.SCAARankingListPage;
import com.landario.jimmy.view.mode_t.page.StartBrewPage;

public enum PagesTMode {

    HOME(0),

    SCAA_2017(1),   //SCAA 2017 推薦配方
    CUSTOM_RECIPE_LIST(2),

    E_RECIPE_ADD(3),
    E_RECIPE_DETAIL(4),
    RANKING_LIST(5),

    START_BREW(6),
    BREW_RESULT(7)
    ;

    /**
     * The -1 initializer is always replaced by the constructor's argument.
     */
    public int value = -1;

    PagesTMode(int value) {
        this.value = value;
    }

    public static BaseTModePage<?> produce(Context context, TModeActivity parentActivity, PagesTMode page) {

        switch (page) {
            case SCAA_2017:
                return new SCAA2017RecipePage(context, parentActivity);

            case CUSTOM_RECIPE_LIST:
                return new CustomRecipeListPage(context, parentActivity);

            case E_RECIPE_ADD:
            // Both screens share one page class; telling add from detail is not done here.
            case E_RECIPE_DETAIL:
                return new CustomRecipePage(context, parentActivity);

            case RANKING_LIST:
                return new SCAARankingListPage(context, parentActivity);

            case START_BREW:
                return new StartBrewPage(context, parentActivity);

            case BREW_RESULT:
                return new RecordChartPage(context, parentActivity);

            // Reached only by HOME, since every other constant has its own case.
            default:
                return null;
        }
    }

    /**
     * Scans the constants in declaration order and returns null for any id not listed, such as 8
     * or -1.
     */
    public static PagesTMode fromValue(int value) {

        for (PagesTMode pages : PagesTMode.values()) {
            if (pages.value == value) {
                return pages;
            }
        }
        return null;
    }
}
