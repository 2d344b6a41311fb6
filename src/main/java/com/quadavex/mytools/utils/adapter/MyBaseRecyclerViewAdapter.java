/*
 * Abstract RecyclerView.Adapter over an ArrayList held by reference, giving subclasses list
 * editing with change notifications and a context. Whole-list operations go through upDateData(),
 * which calls notifyDataSetChanged and reports the item count to an optional listener; single-item
 * updates and additions use notifyItemChanged or notifyItemInserted and skip the listener.
 * Internal reads go through getDatasInside, which swaps a null list for an empty one.
 */
package com.quadavex.mytools.utils.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class MyBaseRecyclerViewAdapter<Data>
        extends RecyclerView.Adapter {

    private ArrayList<Data> datas = new ArrayList<>();
    private MyBaseListAdapterListener myBaseListAdapterListener;
    private Context context;

    public MyBaseRecyclerViewAdapter(Context context, ArrayList<Data> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
        this.context = context;
        this.datas = datas;
        this.myBaseListAdapterListener = myBaseListAdapterListener;
    }

    @Override
    public int getItemCount() {
        // getDatasInside never returns null, so the count is 0 when no list was given.
        return getDatasInside(false).size();
    }

    public void upDateData() {
        notifyDataSetChanged();
        if (myBaseListAdapterListener != null && datas != null) {
            myBaseListAdapterListener.watchItemSize(getItemCount());
        }
    }

    public void upDateData(ArrayList<Data> datas) {
        this.datas = datas;
        upDateData();
    }

    public void upDateData(Data originData, Data newData) {
        int index = getDatas().indexOf(originData);
        upDateData(newData, index);
    }

    public void upDateData(Data newdata, int index) {
        if (index != -1 && index < getDatas().size()) {
            getDatas().set(index, newdata);
            // Only that row is rebound, and the size listener is not called.
            notifyItemChanged(index);
        }
    }

    public void upDateData(int index) {
        if (index != -1 && index < getDatas().size()) {
            notifyItemChanged(index);
        }
    }

    public void addDatas(List<Data> Datas) {
        if (Datas != null) {
            getDatasInside(false).addAll(Datas);
            upDateData();
        }
    }

    public void addData(Data Data) {
        addData(Data, -1);
    }

    public void addData(Data Data, int index) {
        // -1 appends: with 3 items the new one goes to index 3 and notifyItemInserted(3) is sent;
        // any other index inserts there and shifts later items.
        if (index == -1) {
            getDatasInside(false).add(Data);
            notifyItemInserted(getDatasInside(false).size() - 1);
        } else {
            getDatasInside(false).add(index, Data);
            notifyItemInserted(index);
        }
    }

    public void removeData(Data Data) {
        removeData(getDatasInside(false).indexOf(Data));
    }

    public void removeData(int index) {
        // indexOf gives -1 for an absent item, so removeData(Data) does nothing then.
        if (index != -1) {
            getDatasInside(false).remove(index);
            upDateData();
        }
    }


    /**
     * Creates and keeps an empty list when none is held, so callers can add to the result
     * directly.
     */
    protected ArrayList<Data> getDatasInside(boolean isNeedCopy) {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        return datas;
    }

    /**
     * Returns the adapter's own list; edits made through it show only after an upDateData call.
     */
    public ArrayList<Data> getDatas() {
        return getDatasInside(true);
    }

    protected Data getData(int index) {
        return (index >= 0 && index < getDatasInside(false).size()) ? getDatasInside(false).get(index) : null;
    }

    protected Context getContext() {
        return context;
    }

    public interface MyBaseListAdapterListener {
        public void watchItemSize(int size);
    }
}
