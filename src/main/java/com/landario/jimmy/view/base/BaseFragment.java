package com.landario.jimmy.view.base;

import android.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Base of the app's framework fragments (android.app.Fragment, shown through
 * getFragmentManager()).
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Holds this fragment only weakly and adds no strong reference to it.
     */
    private final WeakReference<Fragment> m_weakSelf = new WeakReference<Fragment>(this);

    /**
     * Class name without the package, used as a log tag.
     */
    public String getSimpleClassName() {
        // The runtime subclass, e.g. "SuccessFragment", not BaseFragment.
        return getClass().getSimpleName();
    }

    /**
     * This fragment, read through a weak reference.
     */
    public Fragment getWeakReferencee() {
        return m_weakSelf.get();
    }
}
