// Stand-in for easy_viewpager (TransformerFactory): a small working replacement written for this project (the real package is not served by the registry).
package com.ns.greg.library.easy_viewpager.transformer;

import androidx.viewpager.widget.ViewPager;

public final class TransformerFactory
{
    private TransformerFactory()
    {
    }

    /**
     * Accordion paging: the page leaving folds into its outer edge while the incoming one unfolds.
     */
    public static ViewPager.PageTransformer orderAccordionTranformer()
    {
        return (page, position) ->
        {
            float p = Math.max(-1f, Math.min(1f, position));
            page.setPivotX(p < 0 ? 0 : page.getWidth());
            page.setScaleX(p < 0 ? 1f + p : 1f - p);
        };
    }
}
