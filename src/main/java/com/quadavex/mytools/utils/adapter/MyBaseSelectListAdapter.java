/*
 * Adds selection state to the list adapter: one selected item with its index, and a separate list
 * of selected items for multi-select toggling. When a subclass overrides isPopSelected to return
 * true, the constructor snapshots the starting items into dataOrigins and setDataSelected rebuilds
 * the shown list from that snapshot without the chosen item. Each selection change ends in
 * notifyDataSetChanged, so the size listener is called as well.
 */
package com.quadavex.mytools.utils.adapter;

import android.content.Context;

import java.util.ArrayList;

public abstract class MyBaseSelectListAdapter<Data> extends MyBaseListAdapter<Data> {
    private Data dataSelected = null;//被选中的那个值
    private int selectIndex = -1;//被选中项的列表，对某些控件赋值需要
    private ArrayList<Data> dataCopys;
    private ArrayList<Data> dataOrigins;
    private ArrayList<Data> selectDatas = new ArrayList<>();

    public MyBaseSelectListAdapter(Context context, ArrayList<Data> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
        super(context, datas, myBaseListAdapterListener);
        // isPopSelected is called from the constructor, so a subclass override runs before the
        // subclass's own fields are initialised and must not depend on them.
        if (isPopSelected()) {
            dataOrigins = new ArrayList<>();
            for (Data data : datas) {
                dataOrigins.add(data);
            }
        }
        if (!initSelected()) {
            selectIndex = -1;
            return;
        }
    }

    public void setDataSelected(Data dataSelected) {
        this.dataSelected = dataSelected;
        setSelectIndex(getDatas().indexOf(dataSelected));
        if (!isPopSelected()) {
            notifyDataSetChanged();
            return;
        }
        // Example: with origins A, B, C, selecting B shows A, C; selecting A next shows B, C,
        // because the list is rebuilt from the origins each time. Items are compared by identity,
        // not equals.
        dataCopys = new ArrayList<>();
        for (Data data : dataOrigins) {
            if (data == dataSelected) continue;
            dataCopys.add(data);
        }
        // The selected item is not in the new list, so the index, which was of the old list,
        // points at no item there and the next toggle does not compare it.
        selectIndex = -1;
        upDateData(dataCopys);
    }


    public Data getDataSelected() {
        return dataSelected;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        if (isPopSelected()) {
            // In pop mode, passing the index already held clears it to -1, so repeating the call
            // toggles.
            this.selectIndex = this.selectIndex == selectIndex ? -1 : selectIndex;
        } else this.selectIndex = selectIndex;
        // getData gives null for -1 or any index outside the list.
        dataSelected = getData(this.selectIndex);
        notifyDataSetChanged();
    }

    protected void addToSelects(Data data) {
        selectDatas.add(data);
        notifyDataSetChanged();
    }

    protected void deleteFromSelects(Data data) {
        selectDatas.remove(data);
        notifyDataSetChanged();
    }

    public void changeSelects(Data data) {
        // Membership is tested with equals through indexOf, so the item is added only when absent.
        if (isSelect(data)) deleteFromSelects(data);
        else addToSelects(data);
    }

    public ArrayList<Data> getSelectDatas() {
        return selectDatas;
    }

    public void cleanSelects() {
        // Clears both the single selection and the multi-select list.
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
}
