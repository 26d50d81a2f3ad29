/*
 * Turns a ModeRecipeContent into inflated title/value row views, one row per pair returned by
 * getpAllWithoutEmpty on its item data. The work is done in the inner ItemContentView constructor,
 * which writes into the enclosing instance's m_recipeContent, so an outer instance must exist
 * first. getItemContent then returns the rows of the most recently constructed ItemContentView of
 * that outer object.
 */
package com.landario.jimmy.view.mode_p.old;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.model.unuse.ModeRecipeContent;
import com.library.android_common.component.common.Pair;

import java.util.ArrayList;

public class _PModeRecipeContentView
{//RecipeContent
    /**
     * Shared by every ItemContentView of one outer instance; each new ItemContentView replaces the
     * whole list.
     */
    private ArrayList<View> m_recipeContent;
    private Activity m_ctx;

    /*==============================================================================
    **
    ** Constructor Methods
    **
    **============================================================================*/
    public _PModeRecipeContentView() {}


    public class ItemContentView
    {
        /*==============================================================================
        **
        ** Constructor Methods : Getter and Setter
        **
        **============================================================================*/
        public ItemContentView(Activity ctx, ModeRecipeContent _modeRecipeContent)
        {
            m_recipeContent = new ArrayList<>();
            for (Pair<String, String> pair : ModeRecipeContent.getItemData(_modeRecipeContent).getpAllWithoutEmpty()) {
                // The row is inflated with a null parent, so its root layout params are not
                // applied until the caller adds it to a container.
                View item = LayoutInflater.from(ctx)
                        .inflate(R.layout.comp_pmode_recipe_item, null);
                TextView tv_item_title = item.findViewById(R.id.comp_pmode_recipe_item_title_tv);
                TextView tv_item_value = item.findViewById(R.id.comp_pmode_recipe_item_value_tv);
                tv_item_title.setText(pair.k());
                tv_item_value.setText(pair.v());
                m_recipeContent.add(item);
            }
        }

        public ArrayList<View> getItemContent()
        {
            return m_recipeContent;
        }
    }

}
