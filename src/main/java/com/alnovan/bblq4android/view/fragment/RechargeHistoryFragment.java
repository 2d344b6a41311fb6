/*
 * Shows the signed-in user's recharge records in a pull-to-refresh list, with a back button. init
 * binds the views and attaches an empty RechargeAdapter. Every onResume sets up the toolbar and
 * calls getList, and a swipe calls getList again. getList sends the user's token to
 * getRechargeList and hands a successful result to the adapter, and every outcome stops the
 * refresh spinner. Going back, from the toolbar arrow or the back key, only posts a PAGE_POP
 * EventOrder on the default EventBus.
 */
package com.alnovan.bblq4android.view.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.RechargeData;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.alnovan.bblq4android.view.adapter.RechargeAdapter;
import com.quadavex.mytools.utils.DisplayUtils;
import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.adapter.MyBaseItemDecoration;
import com.quadavex.mytools.utils.adapter.MyBaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class RechargeHistoryFragment extends MyFragment {
    Toolbar mToolbar;
    RecyclerView rvContent;
    SwipeRefreshLayout srlContent;
    RechargeAdapter mRechargeAdapter;

    /**
     * Needs mToolbar assigned by init first. The cast assumes the host is an AppCompatActivity,
     * and the click listener is set again on each resume.
     */
    public void initToolbar() {
        mToolbar.setTitle("");
        ((AppCompatActivity) getmActivity()).setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.icon_arrow_left_0_bblq);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen always refetches the list, not only on
        // first display.
        initToolbar();
        getList();
    }

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_recharge_history;
    }

    /**
     * Only the back key is handled, and only when hosted in ContainerActivity; other keys and
     * other hosts do nothing here.
     */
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
        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_recharge_history);
        rvContent = (RecyclerView) parent.findViewById(R.id.rv_content_fragment_recharge_history);
        srlContent = (SwipeRefreshLayout) parent.findViewById(R.id.srl_content_fragment_recharge_history);
        // The adapter starts with an empty list and is kept in mRechargeAdapter so getList can
        // replace its data later; the item-size callback ignores the size it receives.
        rvContent.setAdapter(mRechargeAdapter = new RechargeAdapter(getmActivity(), new ArrayList<>(), new MyBaseRecyclerViewAdapter.MyBaseListAdapterListener() {
            @Override
            public void watchItemSize(int size) {

            }
        }));
        rvContent.setLayoutManager(new LinearLayoutManager(getmActivity()));
        // Item spacing is 10 dp converted to pixels for the current screen density.
        rvContent.addItemDecoration(new MyBaseItemDecoration(DisplayUtils.dp2px(10, getmActivity())));
        // A pull refetches the whole list; getList's callbacks turn the spinner off.
        srlContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });


    }

    /**
     * With no signed-in user no request is sent, the list keeps whatever it showed before and a
     * pulled spinner stops.
     */
    void getList() {
        HashMap<String, Object> params = new HashMap<>();
        User user = Global.getInstance().getUser(false);
        if (user != null) {
            params.put("token", user.token);
            Global.getInstance().getTaskServiceMain().getRechargeList(params).enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<ArrayList<RechargeData>>>() {
                @Override
                public void doWhat(ResultData<ArrayList<RechargeData>> arrayListResultData) {
                    // Stopped before the state check, so a rejected response still ends the
                    // spinner.
                    srlContent.setRefreshing(false);
                    // When state is false the previous items stay on screen unchanged.
                    if (arrayListResultData.state) {
                        mRechargeAdapter.upDateData(arrayListResultData.result);
                    }
                }

                @Override
                public void error(Call<ResultData<ArrayList<RechargeData>>> call, Throwable t) {
                    // A network failure only stops the spinner; the list keeps its old contents
                    // and no message is shown.
                    srlContent.setRefreshing(false);
                }
            }));
        } else srlContent.setRefreshing(false);
    }
}
