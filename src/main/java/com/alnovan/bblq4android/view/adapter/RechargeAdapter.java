/*
 * Recycler adapter that shows recharge records. It inflates item_recharge through data binding and
 * passes the list and click listener to MyBaseRecyclerViewAdapter, which provides getContext and
 * getData.
 */
package com.alnovan.bblq4android.view.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alnovan.bblq4android.ItemRechargeBinding;
import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.model.data.RechargeData;
import com.quadavex.mytools.utils.adapter.MyBaseRecyclerViewAdapter;

import java.util.ArrayList;

public class RechargeAdapter extends MyBaseRecyclerViewAdapter<RechargeData> {
    public RechargeAdapter(Context context, ArrayList<RechargeData> scoreDatas, MyBaseRecyclerViewAdapter.MyBaseListAdapterListener myBaseListAdapterListener) {
        super(context, scoreDatas, myBaseListAdapterListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row view itself.
        return new ViewHolder(DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.item_recharge, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(getData(position));
    }

    /**
     * Holds the generated binding so bind can set the row's data variable without looking up views
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ItemRechargeBinding binding;

        public ViewHolder(ItemRechargeBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(RechargeData data) {
            binding.setData(data);
        }
    }
}
