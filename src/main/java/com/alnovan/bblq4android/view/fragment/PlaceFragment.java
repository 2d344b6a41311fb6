/*
 * Shows places in a list that can be pulled down to refresh and that loads more pages as it
 * scrolls. init finds the swipe layout and the RecyclerView, attaches a PlaceAdapter over an empty
 * list and requests page 1. Pulling down resets to page 1, and reaching the bottom asks for the
 * next page. page and total are shared by the scroll listener, the refresh listener and the
 * response callback in getPlace. Back posts PAGE_POP on EventBus when the host is
 * ContainerActivity.
 */
package com.alnovan.bblq4android.view.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.ItemPlace;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.alnovan.bblq4android.view.adapter.PlaceAdapter;
import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.adapter.MyBaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class PlaceFragment extends MyFragment {

    SwipeRefreshLayout srlContent;
    RecyclerView rvContent;

    PlaceAdapter mPlaceAdapter;
    /**
     * Number of the last page requested, starting at 1; the scroll listener advances it before
     * asking for more, and refresh resets it.
     */
    int page = 1;
    /**
     * Item count reported by the server with page 1; paging stops once the adapter holds this many
     * items.
     */
    int total;

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_place;
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (getmActivity() instanceof ContainerActivity) {
                    EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
                }
                break;
        }
    }

    @Override
    protected void init(View parent) {
        super.init(parent);

        srlContent = (SwipeRefreshLayout) parent.findViewById(R.id.srl_content_fragment_place);
        rvContent = (RecyclerView) parent.findViewById(R.id.rv_content_fragment_place);

        rvContent.setLayoutManager(new LinearLayoutManager(getmActivity()));
        // The size-watch callback is empty, so changes in item count trigger nothing here.
        rvContent.setAdapter(mPlaceAdapter = new PlaceAdapter(getmActivity(), new ArrayList<ItemPlace>(), new MyBaseRecyclerViewAdapter.MyBaseListAdapterListener() {
            @Override
            public void watchItemSize(int size) {
            }
        }));

        rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean isBottom = false;//是否滑到底部

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A new page is requested while the last item is fully visible and fewer items are
                // loaded than total and no page is on its way (the spinner runs until it answers).
                // total stays 0 until page 1 answers, so no paging happens before then.
                int lastVisibleItemPosition = ((LinearLayoutManager) rvContent.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                // Example: with 20 items loaded, last fully visible position 19 meets 19 >= 19 and
                // counts as the bottom; an empty list gives -1 >= -1, which is also the bottom.
                if (lastVisibleItemPosition >= mPlaceAdapter.getItemCount() - 1) {
                    isBottom = true;
                } else {
                    isBottom = false;
                }
                if (isBottom && !srlContent.isRefreshing() && mPlaceAdapter.getDatas().size() < total) {
                    srlContent.setRefreshing(true);
                    ++page;
                    getPlace(page);
                }
            }
        });
        srlContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull shows SwipeRefreshLayout's own spinner, and getPlace turns it off in
                // every outcome.
                page = 1;
                getPlace(page);
            }
        });

        // Initial load of page 1, sent without turning the spinner on.
        page = 1;
        getPlace(1);
    }

    /**
     * The page argument is captured so each response knows which page it belongs to. Page 1
     * replaces the data and sets total, and later pages are appended. With no user nothing is
     * sent and the spinner stops. A response with state false, or an error, only stops the spinner.
     */
    void getPlace(final int page) {
        HashMap<String, Object> params = new HashMap<>();

        User user = Global.getInstance().getUser(false);

        if (user != null) {
            params.put("token", user.token);
            // Province, city and district are constant strings, so every request asks for the same
            // area.
            params.put("province", "北京市");
            params.put("city", "北京市");
            params.put("district", "昌平区");
            params.put("page", page);
            Global.getInstance().getTaskServiceMain().getPlace(params)
                    .enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<ArrayList<ItemPlace>>>() {
                        @Override
                        public void doWhat(ResultData<ArrayList<ItemPlace>> arrayListResultData) {
                            // The spinner stops before state is checked, so it also stops for
                            // refused replies.
                            srlContent.setRefreshing(false);
                            if (arrayListResultData.state) {
                                if (page == 1) {
                                    // total is taken only from page 1 replies; later pages keep
                                    // the value from the first page.
                                    total = arrayListResultData.total;
                                    mPlaceAdapter.upDateData(arrayListResultData.result);
                                } else {
                                    mPlaceAdapter.addDatas(arrayListResultData.result);
                                }
                            }
                        }

                        @Override
                        public void error(Call<ResultData<ArrayList<ItemPlace>>> call, Throwable t) {
                            srlContent.setRefreshing(false);
                        }
                    }));
        } else srlContent.setRefreshing(false);

    }
}
