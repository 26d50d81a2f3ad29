// Stand-in for easyrecyclerview (BaseRecyclerViewHolder): a small working replacement written for this project (the real package is not served by the registry).
package com.ray.library.easyrecyclerview.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ray.library.easyrecyclerview.listener.OnItemClickListener;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder
{
    public BaseRecyclerViewHolder(View itemView)
    {
        super(itemView);
    }

    public TextView getTextView(int id)
    {
        return itemView.findViewById(id);
    }

    public ImageView getImageView(int id)
    {
        return itemView.findViewById(id);
    }

    /**
     * A click on the row reports the row's current adapter position.
     */
    public void setOnItemClickListener(OnItemClickListener listener)
    {
        itemView.setOnClickListener(v -> listener.onRootViewClick(getAdapterPosition()));
    }
}
