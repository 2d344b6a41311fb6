/*
 * Recycler adapter for score records. It binds each row through item_score and then rewrites the
 * score text so that positive values carry a plus sign.
 */
package com.alnovan.bblq4android.view.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alnovan.bblq4android.ItemScoreBinding;
import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.model.data.ScoreData;
import com.quadavex.mytools.utils.adapter.MyBaseRecyclerViewAdapter;

import java.util.ArrayList;

public class ScoreAdapter extends MyBaseRecyclerViewAdapter<ScoreData> {
    public ScoreAdapter(Context context, ArrayList<ScoreData> scoreDatas, MyBaseRecyclerViewAdapter.MyBaseListAdapterListener myBaseListAdapterListener) {
        super(context, scoreDatas, myBaseListAdapterListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with attachToParent false, because RecyclerView attaches them.
        return new ViewHolder(DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.item_score, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(getData(position));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ItemScoreBinding binding;

        public ViewHolder(ItemScoreBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(ScoreData data) {
            // The whole record goes to the layout first; the score view text is then set directly
            // from the formatted string.
            binding.setData(data);
            // score must be a string that holds an integer, or Integer.valueOf throws
            // NumberFormatException. For example, "5" becomes "+5", while "0" and "-3" are shown
            // unchanged.
            String score = data.score;
            if (Integer.valueOf(score) > 0) {
                score = "+" + score;
            }
            binding.tvScoreItemScore.setText(score);
        }
    }
}
