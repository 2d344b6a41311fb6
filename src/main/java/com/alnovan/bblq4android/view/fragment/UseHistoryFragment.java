/*
 * Shows a paged list of use history for the "type" argument, with pull to refresh and loading on
 * scroll. getHistory sends token, page and type. A page 1 reply replaces the list and sets total,
 * and later pages are appended. Pull to refresh and the first load in init request page 1.
 * Reaching the end of the list requests page+1 as long as fewer items than total are held. The
 * refresh spinner doubles as the in-flight flag for scroll loads, and getHistory turns it off on
 * every outcome.
 */
package com.alnovan.bblq4android.view.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.UseHistoryData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.alnovan.bblq4android.view.adapter.UseHistoryAdapter;
import com.quadavex.mytools.utils.DisplayUtils;
import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.adapter.MyBaseItemDecoration;
import com.quadavex.mytools.utils.adapter.MyBaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

public class UseHistoryFragment extends MyFragment {

    SwipeRefreshLayout srlContent;
    RecyclerView rvContent;

    UseHistoryAdapter mUseHistoryAdapter;
    /**
     * Last page requested. It is reset to 1 on refresh and incremented before each scroll load.
     */
    int page = 1;
    /**
     * Item count reported by the server in the page 1 reply, compared against the items held to
     * stop scroll loads.
     */
    int total;

    /**
     * Stays 0 when there are no arguments, and Bundle.getInt also gives 0 for a missing key.
     */
    int type;

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_use_history;
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {

    }

    @Override
    protected void init(View parent) {
        super.init(parent);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
        srlContent = (SwipeRefreshLayout) parent.findViewById(R.id.srl_content_fragment_use_history);
        rvContent = (RecyclerView) parent.findViewById(R.id.rv_content_fragment_use_history);
        rvContent.addItemDecoration(new MyBaseItemDecoration(DisplayUtils.dp2px(10, getmActivity())));
        rvContent.setLayoutManager(new LinearLayoutManager(getmActivity()));
        rvContent.setAdapter(mUseHistoryAdapter = new UseHistoryAdapter(getmActivity(), new ArrayList<>(), new MyBaseRecyclerViewAdapter.MyBaseListAdapterListener() {
            @Override
            public void watchItemSize(int itemSize) {

            }
        }));
        rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean isBottom = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int pastVisibleItems = ((LinearLayoutManager) rvContent.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                // With 10 items, the last fully visible position 9 is >= 9, so the end is reached.
                // An empty list gives -1 (no position) against -1, which also counts as the end.
                if (pastVisibleItems >= mUseHistoryAdapter.getItemCount() - 1) {
                    isBottom = true;
                } else {
                    isBottom = false;
                }
                // load the next page when scrolled to the end and more items remain
                if (isBottom) {
                    // Total comes only from the page 1 reply. Until that arrives it is 0, and no
                    // further pages load. While a page is on its way (the spinner runs) no other
                    // is asked.
                    if (!srlContent.isRefreshing() && mUseHistoryAdapter.getDatas().size() < total) {
                        srlContent.setRefreshing(true);
                        // With total 25 and 20 items held, one more page is requested. At 25 items
                        // the check stops further requests.
                        getHistory(++page);
                    }
                }
            }
        });
        srlContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to page 1 so the reply replaces the list and rereads total rather than
                // appending.
                page = 1;
                getHistory(page);
            }
        });
        page = 1;
        getHistory(page);
    }

    /**
     * Nothing is requested without a user, and a spinner already turned on is then turned off.
     */
    void getHistory(int page) {
        HashMap<String, Object> hashMap = new HashMap<>();
        User user = Global.getInstance().getUser(false);
        if (user != null) {
            hashMap.put("token", user.token);
            hashMap.put("page", page);
            hashMap.put("type", type);
            Global.getInstance().getTaskServiceMain().getUseHistory(hashMap).enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<ArrayList<UseHistoryData>>>() {
                @Override
                public void doWhat(ResultData<ArrayList<UseHistoryData>> re) {
                    // The spinner goes off on every reply, refused ones included, so the scroll
                    // check can request again.
                    srlContent.setRefreshing(false);
                    if (re.state) {
                        // page here is the method parameter, not the field, so the branch follows
                        // the page this request asked for.
                        if (page == 1) {
                            total = re.total;
                            mUseHistoryAdapter.upDateData(re.result);
                        } else {
                            mUseHistoryAdapter.addDatas(re.result);
                        }
                    }
                }

                @Override
                public void error(Call<ResultData<ArrayList<UseHistoryData>>> call, Throwable t) {
                    srlContent.setRefreshing(false);
                }
            }));
        } else srlContent.setRefreshing(false);
    }

}
