/*
 * Hands the given list of E-mode pages to BasePageAdapter unchanged, adding no behaviour beyond
 * fixing the page type.
 */
package com.landario.jimmy.view.mode_e.adapter;

import com.landario.jimmy.view.mode_e.page.BaseEModePage;
import com.ns.greg.library.easy_viewpager.adapter.BasePageAdapter;

import java.util.List;

public class EModePageAdapter extends BasePageAdapter<BaseEModePage<?>> {

    public EModePageAdapter(List<BaseEModePage<?>> pages) {
        super(pages);
    }
}
