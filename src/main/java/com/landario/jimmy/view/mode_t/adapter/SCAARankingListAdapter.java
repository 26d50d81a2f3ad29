/*
 * Fills each ranking row with the record's rank, a circular portrait, user name, creation date and
 * score. The portrait is loaded by Picasso from the record's photo URL, or from a bundled default
 * image when that URL is empty. The click listener given to the constructor is attached to every
 * holder as it is created, so row clicks reach the caller.
 */
package com.landario.jimmy.view.mode_t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.landario.jimmy.R;
import com.landario.jimmy.model.ModelRecordRanking;
import com.library.android_common.component.date.YMDHMS;
import com.ray.library.easyrecyclerview.adapter.SingleVHAdapter;
import com.ray.library.easyrecyclerview.holder.BaseRecyclerViewHolder;
import com.ray.library.easyrecyclerview.listener.OnItemClickListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SCAARankingListAdapter extends SingleVHAdapter<BaseRecyclerViewHolder, ModelRecordRanking> {


    private OnItemClickListener listener;


    public SCAARankingListAdapter(Context context, ArrayList<ModelRecordRanking> modelRecordRankingArrayList, OnItemClickListener mListener) {
        super(context, modelRecordRankingArrayList);
        this.listener = mListener;
    }

    @Override
    protected BaseRecyclerViewHolder onCreateViewHolderImp(ViewGroup parent) {
        BaseRecyclerViewHolder baseRecyclerViewHolder = new BaseRecyclerViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.comp_tmode_espresso_ranking_item, parent, false));
        baseRecyclerViewHolder.setOnItemClickListener(this.listener);
        return baseRecyclerViewHolder;
    }

    @Override
    protected void onBindViewHolderImp(BaseRecyclerViewHolder holder, int position, ModelRecordRanking listItem) {
        // Concatenating with an empty string turns the rank into text before it is shown.
        holder.getTextView(R.id.scaa_2017_ranking_item_no_tv).setText(listItem.getRank() + "");

        CircleImageView userPortailIv = (CircleImageView) holder.getImageView(R.id.scaa_2017_ranking_item_user_portrait_iv);
        String strUrl = listItem.getFbPhoto();

        // An empty URL selects the default portrait resource instead of a network load.
        if(!strUrl.isEmpty()){
            Picasso.get().load(strUrl).into(userPortailIv);
        }else{
            Picasso.get().load(R.mipmap.ic_portrait_default).into(userPortailIv);
        }

        holder.getTextView(R.id.scaa_2017_ranking_item_user_name_iv).setText(listItem.getUserName());
        // The creation time must be an ISO 8601 string; only its year-month-day part is shown, as
        // a dashed date.
        YMDHMS ymdhms = YMDHMS.parseByISO8601(listItem.getCreate_at());
        holder.getTextView(R.id.scaa_2017_ranking_item_date_tv).setText(ymdhms.ymd().toDashString());

        holder.getTextView(R.id.scaa_2017_ranking_item_score_txt_tv).setText(listItem.getScore() + "");



    }

    @Override
    protected int getInitItemCount() {
        return 0;
    }

}
