/*
 * Treats each direct child as a selectable item. init, which must be called by hand after the
 * children are in place, tags each child with its index and gives it a click handler. A click
 * records the index and calls onItemChange. That method scrolls an enclosing HorizontalScrollView
 * and then tells the listener to unselect every child and select the clicked one. setNowSelect
 * runs the same path from code. Children added after init get no tag or handler.
 */
package com.quadavex.mytools.widget.TabLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 本控件用于处理特殊按键组
 */
public class MyTabLayout4CustomLayout extends LinearLayout{
    private OnItemChangeListener itemChangeListener;
    private int nowSelect=0;
    /**
     * Number of item widths to leave to the left of the selected item after scrolling; indexes
     * below this do not scroll.
     */
    private int leftNum=1;
    public MyTabLayout4CustomLayout(Context context) {
        super(context);
    }

    public MyTabLayout4CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     *初始化方法；需要手动调用
     */
    public void init(){
        for(int i=0;i<getChildCount();i++){
            View v=getChildAt(i);
            // The index tag is read back on click and in onItemChange, so onItemChange needs init
            // to have run first.
            v.setTag(i);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    nowSelect=(Integer) v.getTag();
                    onItemChange(v);
                }
            });
        }
    }

    private void onItemChange(View v){
        // The scroll view must be the grandparent, since the row is expected inside one wrapper
        // view. Example with leftNum 1: an item at index 3 with left 300 and width 100 scrolls to
        // 200, so one item width shows before it.
        if( v.getParent().getParent() instanceof HorizontalScrollView && (Integer) v.getTag()-leftNum>=0){
            int right=v.getLeft();
            right-=leftNum*v.getWidth();
            ((HorizontalScrollView) v.getParent().getParent()).smoothScrollTo(right, 0);
        }

        if(itemChangeListener!=null){
            // Every child is unselected before the chosen one is selected, so exactly one ends up
            // selected.
            for(int i=0;i<getChildCount();i++)
                itemChangeListener.itemUnSelect(getChildAt(i));
            itemChangeListener.itemSelect(v, nowSelect);
        }
    }

    public OnItemChangeListener getItemChangeListener() {
        return itemChangeListener;
    }

    public void setItemChangeListener(OnItemChangeListener itemChangeListener) {
        this.itemChangeListener = itemChangeListener;
    }

    public int getNowSelect() {
        return nowSelect;
    }

    /**
     * Negative values skip the selection path; an index at or past the child count gives a null
     * child.
     */
    public void setNowSelect(int nowSelect) {
        this.nowSelect = nowSelect;
        if(getChildCount()!=0 && nowSelect>=0)
            onItemChange(getChildAt(nowSelect));
    }

    public int getLeftNum() {
        return leftNum;
    }

    public void setLeftNum(int leftNum) {
        this.leftNum = leftNum;
    }

    public static interface OnItemChangeListener {
        public void itemSelect(View v,int index);
        public void itemUnSelect(View v);
    }
}
