// Stand-in for easyrecyclerview (OnItemClickListener): a small working replacement written for this project (the real package is not served by the registry).
package com.ray.library.easyrecyclerview.listener;

public interface OnItemClickListener
{
    void onRootViewClick(int position);

    void onSpecificViewClick(int viewId, int position);
}
