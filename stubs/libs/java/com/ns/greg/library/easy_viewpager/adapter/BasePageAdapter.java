// Stand-in for easy_viewpager (BasePageAdapter): a small working replacement written for this project (the real package is not served by the registry).
package com.ns.greg.library.easy_viewpager.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter over a list of page views; add and remove change the list and notify the pager.
 */
public class BasePageAdapter<V extends View> extends PagerAdapter
{
    private final List<V> m_pages = new ArrayList<>();

    public BasePageAdapter(V page)
    {
        m_pages.add(page);
    }

    public BasePageAdapter(List<V> pages)
    {
        m_pages.addAll(pages);
    }

    public V get(int position)
    {
        return m_pages.get(position);
    }

    public void add(V page)
    {
        m_pages.add(page);
        notifyDataSetChanged();
    }

    public void remove(int position)
    {
        m_pages.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return m_pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        V page = m_pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Removed pages report POSITION_NONE so the pager destroys them; the others report where
        // they are now.
        int position = m_pages.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }
}
