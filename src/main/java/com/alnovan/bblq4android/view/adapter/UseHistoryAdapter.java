/*
 * Recycler adapter for usage history records. It binds each row through item_use_history and fills
 * in the usage duration computed from the record's start and end times.
 */
package com.alnovan.bblq4android.view.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alnovan.bblq4android.ItemHistoryBinding;
import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.model.data.UseHistoryData;
import com.quadavex.mytools.utils.adapter.MyBaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class UseHistoryAdapter extends MyBaseRecyclerViewAdapter<UseHistoryData> {
    public UseHistoryAdapter(Context context, ArrayList<UseHistoryData> useHistoryDatas, MyBaseRecyclerViewAdapter.MyBaseListAdapterListener myBaseListAdapterListener) {
        super(context, useHistoryDatas, myBaseListAdapterListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with attachToParent false so RecyclerView can attach them.
        return new ViewHolder(DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.item_use_history, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(getData(position));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ItemHistoryBinding binding;

        public ViewHolder(ItemHistoryBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(UseHistoryData data) {
            binding.setData(data);
            // The times are taken as milliseconds, and the difference is truncated to whole
            // minutes before the minutes suffix is added. For example, 150000 ms gives 2 and 59999
            // ms gives 0, and an end time before the start time gives a count of zero or less.
            binding.tvUseTimeItemUseHistory.setText(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(data.endTime - data.startTime)) + "分钟");
        }
    }
}
