package com.alnovan.bblq4android.view.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alnovan.bblq4android.ItemPlaceBinding;
import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.model.data.ItemPlace;
import com.alnovan.bblq4android.utils.CommonUtils;
import com.quadavex.mytools.utils.adapter.MyBaseRecyclerViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Shows places with item_place. The binding fills only the name; cover, address, opening time and
 * type are set here.
 */
public class PlaceAdapter extends MyBaseRecyclerViewAdapter<ItemPlace> {
    public PlaceAdapter(Context context, ArrayList<ItemPlace> itemPlaces, MyBaseRecyclerViewAdapter.MyBaseListAdapterListener myBaseListAdapterListener) {
        super(context, itemPlaces, myBaseListAdapterListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView attaches the item view itself.
        return new ViewHolder(DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.item_place, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(getData(position));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ItemPlaceBinding binding;

        public ViewHolder(ItemPlaceBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(ItemPlace data) {
            binding.setData(data);
            CommonUtils.loadImage(binding.ivCoverItemPlace, data.picture);
            binding.tvAddressItemPlace.setText(getAddress(data));
            // start and end are millisecond times; only the hour and minute are shown, for
            // example "08:00-22:00".
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            binding.tvTimeItemPlace.setText(format.format(new Date(data.start)) + "-" + format.format(new Date(data.end)));
            // Only a type of exactly 1 is indoor; any other value shows outdoor.
            binding.tvTypeItemPlace.setText(data.type == 1 ? "室内" : "室外");
        }

        /**
         * Joins province, city, district and detail, leaving out empty parts and a part equal to
         * the one before it, so "北京市" "北京市" "昌平区" gives "北京市昌平区".
         */
        String getAddress(ItemPlace data) {
            StringBuilder address = new StringBuilder();
            String last = null;
            for (String part : new String[]{data.province, data.city, data.district, data.detail}) {
                if (!TextUtils.isEmpty(part) && !part.equals(last)) {
                    address.append(part);
                }
                last = part;
            }
            return address.toString();
        }
    }
}
