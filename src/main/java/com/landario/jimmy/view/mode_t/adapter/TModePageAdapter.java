/*
 * Supplies BaseTModePage pages to the base pager adapter, built either from a single page or from
 * a list of pages.
 */
package com.landario.jimmy.view.mode_t.adapter;

import com.landario.jimmy.view.mode_t.page.BaseTModePage;
import com.ns.greg.library.easy_viewpager.adapter.BasePageAdapter;

import java.util.List;

public class TModePageAdapter extends BasePageAdapter<BaseTModePage<?>> {

    public TModePageAdapter(BaseTModePage<?> view) {
        super(view);
    }

    public TModePageAdapter(List<BaseTModePage<?>> views) {
        super(views);
    }
}
