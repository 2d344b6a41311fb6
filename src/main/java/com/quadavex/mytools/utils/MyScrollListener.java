/*
 * Turns AbsListView scroll callbacks into edge notifications for a watcher. It calls top or noTop
 * when the first item is in view, bottom or noBottom when the last item is in view, and both noTop
 * and noBottom when neither end is visible. With a null watcher nothing happens, and scroll state
 * changes are ignored.
 */
package com.quadavex.mytools.utils;

import android.view.View;
import android.widget.AbsListView;

public class MyScrollListener implements AbsListView.OnScrollListener {

    private MyScrollListenerWatcher scrollListenerWatcher ;

    public MyScrollListener(MyScrollListenerWatcher scrollListenerWatcher) {
        this.scrollListenerWatcher = scrollListenerWatcher;
    }

    public interface MyScrollListenerWatcher{
        void top();
        void bottom();
        void noTop();
        void noBottom();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(scrollListenerWatcher!=null){
            boolean isOther = true;
            // Position 0 alone is not enough: the first child must also sit flush at top 0, so a
            // partly scrolled first row reports noTop.
            if (listView.getFirstVisiblePosition() == 0) {
                isOther = false;
                View firstVisibleItemView = listView.getChildAt(0);
                if (firstVisibleItemView != null) {
                    if (firstVisibleItemView.getTop() == 0) {
                        scrollListenerWatcher.top();
                    }else{
                        scrollListenerWatcher.noTop();
                    }
                }
            }
            // Both ends can match in one call; for example, a three-item list that fits on screen
            // reports top and bottom. The last child's bottom is compared with the list's measured
            // height.
            if (listView.getLastVisiblePosition() == (totalItemCount - 1)) {
                isOther = false;
                View lastVisibleItemView = listView.getChildAt(listView.getChildCount() - 1);
                if (lastVisibleItemView != null) {
                    if(lastVisibleItemView.getBottom() == listView.getMeasuredHeight()){
                        scrollListenerWatcher.bottom();
                    }else{
                        scrollListenerWatcher.noBottom();
                    }
                }
            }
            // Reached only when neither end position matched; with no children, a matching
            // position still fires nothing because getChildAt returns null.
            if(isOther){
                scrollListenerWatcher.noTop();
                scrollListenerWatcher.noBottom();
            }
        }
    }

}
