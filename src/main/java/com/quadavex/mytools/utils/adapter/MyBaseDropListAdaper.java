/*
 * Extends the list adapter with a separate drop-down view path, as spinner-style widgets use, plus
 * a hint string kept for subclasses to read.
 */
package com.quadavex.mytools.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class MyBaseDropListAdaper<Data> extends MyBaseListAdapter<Data> {
    private String hint;

    public MyBaseDropListAdaper(Context context, String hint, ArrayList<Data> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
        super(context, datas, myBaseListAdapterListener);
        this.hint = hint;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A drop-down row is inflated and given its holder only when nothing is recycled; binding
        // then runs on every call with the item at that position.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(getDropLayout(position), null);
            convertView.setTag(getDropViewHolder(convertView, position));
        }
        bindDropView(convertView, (ViewHolder) convertView.getTag(), getDatas().get(position), position);
        return convertView;
    }

    protected abstract void bindDropView(View dropView, ViewHolder dropViewHolder, Data data, int position);

    protected abstract ViewHolder getDropViewHolder(View dropView, int position);

    protected abstract int getDropLayout(int position);

    public String getHint() {
        return hint;
    }
}
