/*
 * Abstract BaseAdapter over an ArrayList, where subclasses supply a layout, a view holder and a
 * bind step. Each data edit ends in notifyDataSetChanged or notifyDataSetInvalidated, and both
 * overrides report the new item count to an optional MyBaseListAdapterListener after notifying the
 * widget. The list is held by reference, so edits through the adapter also change the caller's
 * list and the other way round.
 */
package com.quadavex.mytools.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MyBaseListAdapter<Data> extends BaseAdapter {

    private Context context;
    private ArrayList<Data> datas;
    private MyBaseListAdapterListener myBaseListAdapterListener;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (myBaseListAdapterListener != null) {
            // Reads the size of the list held at this moment, so the listener sees the count after
            // the edit that triggered the call.
            myBaseListAdapterListener.watchItemSize(getDatas().size());
        }
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        if (myBaseListAdapterListener != null) {
            myBaseListAdapterListener.watchItemSize(getDatas().size());
        }
    }

    private MyBaseListAdapter(Context context, ArrayList<Data> datas) {
        this.context = context;
        this.datas = datas;
    }

    public MyBaseListAdapter(Context context, ArrayList<Data> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
        this.context = context;
        this.datas = datas;
        this.myBaseListAdapterListener = myBaseListAdapterListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return datas != null ? datas.size() : 0;
    }

    public void upDateData(ArrayList<Data> arrayList) {
        upDateData(arrayList, false);
    }

    public Data getDataByIndex(int index) {
        // Unlike getData, this does no range check, so an index outside the list throws.
        return datas != null ? datas.get(index) : null;
    }

    public Data getFirstData() {
        return datas.size() > 0 ? datas.get(0) : null;
    }

    public Data getLastData() {
        return datas.size() > 0 ? datas.get(datas.size() - 1) : null;
    }

    protected Data getData(int index) {
        // Out-of-range indexes, including -1, give null rather than throwing.
        return (index >= 0 && index < getDatas().size()) ? getDatas().get(index) : null;
    }

    /**
     * Replaces the list reference with the given one; invalidated mode tells the widget the old
     * data is no longer valid, otherwise it is told the data changed.
     */
    public void upDateData(ArrayList<Data> arrayList, boolean isInvalidated) {
        datas = arrayList;
        if (isInvalidated) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    public void upDateData() {
        upDateData(false);
    }

    public void upDateData(boolean isInvalidated) {
        if (isInvalidated) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    public void upDateData(Data newdata, int index) {
        // -1 is what indexOf returns for an absent item, so upDateData(originData, newData) does
        // nothing when originData is not in the list.
        if (index != -1 && index < getDatas().size()) {
            getDatas().set(index, newdata);
            notifyDataSetChanged();
        }
    }

    public void upDateData(Data originData, Data newData) {
        int index = getDatas().indexOf(originData);
        upDateData(newData, index);
    }

    public void removeData(int index) {
        if (index < 0 || index >= datas.size()) {
            return;
        }
        datas.remove(index);
        upDateData();
    }

    public void removeData(Data data) {
        // Removes the first element equal to data and notifies even when none matched.
        datas.remove(data);
        upDateData();
    }

    public void addData(Data data) {
        // A null list is replaced by a new empty one before adding.
        if (datas == null) datas = new ArrayList<>();
        datas.add(data);
        upDateData();
    }

    public void addData(Data data, int index) {
        if (datas == null) datas = new ArrayList<>();
        datas.add(index, data);
        upDateData();
    }

    public void addDatas(List<Data> Datas) {
        if (Datas != null) {
            datas.addAll(Datas);
            upDateData();
        }
    }

    public void addDataInsertFirst(Data data) {
        addData(data, 0);
    }

    @Override
    public Object getItem(int position) {
        return datas != null ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow positions rather than data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Hook order on a fresh view: getLayout, setLayoutParams, getViewHolder (kept in the
        // view's tag), doSomeThingInitital; reSetLayoutParams and bindView then run on every call,
        // recycled views included. getLayout is consulted only when inflating, so a recycled view
        // keeps the layout it was inflated with.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(getLayout(position), null);
            setLayoutParams(convertView);
            convertView.setTag(getViewHolder(convertView, position));
            doSomeThingInitital(convertView);
        }
        reSetLayoutParams(convertView, position);
        bindView(convertView, (ViewHolder) convertView.getTag(), datas.get(position), position);
        return convertView;
    }



    protected Context getContext() {
        return context;
    }

    public ArrayList<Data> getDatas() {
        return datas;
    }

    protected abstract void bindView(View itemView, ViewHolder viewHolder, Data data, int position);

    protected abstract ViewHolder getViewHolder(View itemView, int position);

    protected void reSetLayoutParams(View itemView, final int position) {
    }

    protected abstract void setLayoutParams(View itemView);

    protected void doSomeThingInitital(View convertView) {
    }

    protected abstract int getLayout(int position);

    public MyBaseListAdapterListener getMyBaseListAdapterListener() {
        return myBaseListAdapterListener;
    }

    public void setMyBaseListAdapterListener(MyBaseListAdapterListener myBaseListAdapterListener) {
        this.myBaseListAdapterListener = myBaseListAdapterListener;
    }

    /**
     * Subclass holders extend this and are read back from the view's tag in getView.
     */
    protected abstract class ViewHolder {
    }

    // 数据变化后回调当前的条目数
    public interface MyBaseListAdapterListener {
        public void watchItemSize(int size);
    }
}
