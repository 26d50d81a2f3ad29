// Stand-in for easy_viewpager (EasyViewPager): a small working replacement written for this project (the real package is not served by the registry).
package com.ns.greg.library.easy_viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose touch paging can be switched off; pages then change only through setCurrentItem.
 */
public class EasyViewPager extends ViewPager
{
    private boolean m_swipeEnable = true;

    public EasyViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setSwipeEnable(boolean enable)
    {
        m_swipeEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return m_swipeEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return m_swipeEnable && super.onTouchEvent(ev);
    }
}
