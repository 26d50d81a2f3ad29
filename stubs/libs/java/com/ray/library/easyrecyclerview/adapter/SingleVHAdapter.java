// Stand-in for easyrecyclerview (SingleVHAdapter): a small working replacement written for this project (the real package is not served by the registry).
package com.ray.library.easyrecyclerview.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ray.library.easyrecyclerview.holder.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter with one view-holder type over a list of items. The item methods change
 * the list only; callers notify the adapter themselves.
 */
public abstract class SingleVHAdapter<VH extends BaseRecyclerViewHolder, T> extends RecyclerView.Adapter<VH>
{
    private final Context      m_context;
    private final ArrayList<T> m_items;

    public SingleVHAdapter(Context context, ArrayList<T> items)
    {
        m_context = context;
        m_items = items;
    }

    protected abstract VH onCreateViewHolderImp(ViewGroup parent);

    protected abstract void onBindViewHolderImp(VH holder, int position, T item);

    /**
     * Rows the adapter shows besides its items; they are bound with a null item.
     */
    protected abstract int getInitItemCount();

    public Context getContext()
    {
        return m_context;
    }

    public T getItem(int position)
    {
        return m_items.get(position);
    }

    public void addItems(List<T> items)
    {
        m_items.addAll(items);
    }

    public void clearItems()
    {
        m_items.clear();
    }

    public void removeItem(int position)
    {
        m_items.remove(position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return onCreateViewHolderImp(parent);
    }

    @Override
    public void onBindViewHolder(VH holder, int position)
    {
        onBindViewHolderImp(holder, position, position < m_items.size() ? m_items.get(position) : null);
    }

    @Override
    public int getItemCount()
    {
        return m_items.size() + getInitItemCount();
    }
}
