/*
 * Adds single and multi selection to the RecyclerView adapter, with an optional cap on how many
 * items the multi-select list may hold. Single selection stores an item and its index; multi
 * selection keeps selectDatas and rebinds only the toggled row. When isPopSelected returns true,
 * setDataSelected also toggles the item in selectDatas instead of only refreshing the list.
 */
package com.quadavex.mytools.utils.adapter;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

public abstract class MyBaseSelectRecyclerAdapter<Data> extends MyBaseRecyclerViewAdapter<Data> {
    /**
     * Zero or a negative value means no cap.
     */
    public int selectLimit = -1;//选择的最大数目，只在多选的情况下起作用
    private Data dataSelected = null;//被选中的那个值
    private int selectIndex = -1;//被选中项的列表，对某些控件赋值需要
    private ArrayList<Data> selectDatas = new ArrayList<>();//被选中的数据列表，多选的情况下起作用
    public MyBaseSelectRecyclerAdapter(Context context, ArrayList<Data> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
        super(context, datas, myBaseListAdapterListener);
        if (!initSelected()) {
            selectIndex = -1;
            return;
        }
    }

    public void setDataSelected(Data dataSelected) {
        this.dataSelected = dataSelected;
        // Unlike setSelectIndex, this sets the index directly with no toggle; it is -1 when the
        // item is not in the list.
        selectIndex = getDatasInside(false).indexOf(dataSelected);
        if (!isPopSelected()) {
            notifyDataSetChanged();
            return;
        }
        changeSelects(dataSelected);
    }


    public Data getDataSelected() {
        return dataSelected;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        if (isPopSelected()) {
            // In pop mode, passing the index already held clears it to -1.
            this.selectIndex = this.selectIndex == selectIndex ? -1 : selectIndex;
        } else this.selectIndex = selectIndex;
        dataSelected = getData(this.selectIndex);
        notifyDataSetChanged();
    }

    protected void addToSelects(Data data) {
        // Duplicates are ignored. Example: with a limit of 2 and two items already selected, a
        // third is refused with a short toast showing the limit, and nothing is added.
        if (selectDatas.indexOf(data) != -1) return;
        if (selectLimit > 0 && selectDatas.size() >= selectLimit) {
            Toast.makeText(getContext(), "最多选择" + selectLimit + "项", Toast.LENGTH_SHORT).show();
            return;
        }
        selectDatas.add(data);
        // Only the row holding the item is rebound, found with indexOf in the shown list.
        notifyItemChanged(getDatas().indexOf(data));
    }

    protected void deleteFromSelects(Data data) {
        if (selectDatas.indexOf(data) == -1) return;
        selectDatas.remove(data);
        notifyItemChanged(getDatas().indexOf(data));
    }

    public void changeSelects(Data data) {
        if (isSelect(data)) deleteFromSelects(data);
        else addToSelects(data);
    }

    public ArrayList<Data> getSelectDatas() {
        return selectDatas;
    }

    public void cleanSelects() {
        // Resets single and multi selection together and rebinds every row.
        selectDatas.clear();
        selectIndex = -1;
        dataSelected = null;
        notifyDataSetChanged();
    }

    public boolean isSelect(Data data) {
        return selectDatas.indexOf(data) != -1 ? true : false;
    }

    protected boolean initSelected() {
        return true;
    }

    protected boolean isPopSelected() {
        return false;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }
}
