/*
 * Adds spacing around RecyclerView items, choosing the rule by the layout manager's type: grid
 * items get full space on outer edges and half space between columns, staggered items get half
 * space on every side, and linear items get bottom space, plus top, left and right when isCardList
 * is set. Positions are counted after the first num_header items, and those headers get no
 * offsets.
 */
package com.quadavex.mytools.utils.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class MyBaseItemDecoration extends RecyclerView.ItemDecoration {
    private int space;//（头尾）响应的边距
    private int space_half;//（中间）响应的上下边距
    private int num_header = 0;//有多少个头部（计算的时候剔出）
    private boolean isCardList=false;//是否为卡片式列表（线性布局时左右上也留边距）

    public MyBaseItemDecoration(int space) {
        this.space = space;
        // Integer division: space 20 gives 10 on each inner side, so two neighbouring columns end
        // up 20 apart; an odd space such as 5 gives 2.
        this.space_half = space / 2;
    }

    public MyBaseItemDecoration(int space, int num_header) {
        this.space = space;
        this.space_half = space / 2;
        this.num_header = num_header;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A negative index means the view is one of the headers, so its outRect is left untouched.
        if (getIndex(view,parent) >= 0) {

            // GridLayoutManager extends LinearLayoutManager, so the grid check has to come before
            // the linear one.
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = ((GridLayoutManager) parent.getLayoutManager());
                // Example with 3 spans and space 20: index 0 is row 0, column 0 and gets top 20,
                // left 20, right 10; index 5 is row 1, column 2 and gets top 0, left 10, right 20;
                // every item gets bottom 20.
                if (getIndex(view,parent) / gridLayoutManager.getSpanCount() == 0)
                    outRect.top = space;
                else outRect.top = 0;
                if (getIndex(view,parent) % gridLayoutManager.getSpanCount() == 0)
                    outRect.left = space;
                else outRect.left = space_half;
                if (getIndex(view,parent) % gridLayoutManager.getSpanCount() == gridLayoutManager.getSpanCount() - 1)
                    outRect.right = space;
                else outRect.right = space_half;
                outRect.bottom = space;
            } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                outRect.top = space_half;
                outRect.left = space_half;
                outRect.right = space_half;
                outRect.bottom = space_half;
            } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                // Without isCardList only the bottom is set; with it the first item also gets top
                // space and every item gets left and right space.
                if(isCardList){if(getIndex(view,parent)==0) outRect.top=space;
                else outRect.top=0;
                    outRect.left=space;
                    outRect.right=space;}
                outRect.bottom=space;
            }
        }
    }


    protected int getIndex( View view,RecyclerView parent) {
                // Layout position minus the header count; subclasses can override this to count
                // positions differently.
                return parent.getChildLayoutPosition(view) - num_header;
    }

    public int getSpace() {
        return space;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    public boolean isCardList() {
        return isCardList;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public MyBaseItemDecoration setIsCardList(boolean isCardList) {
        this.isCardList = isCardList;
        return this;
    }


    public int getNum_header() {
        return num_header;
    }

    public void setNum_header(int num_header) {
        this.num_header = num_header;
    }


}
