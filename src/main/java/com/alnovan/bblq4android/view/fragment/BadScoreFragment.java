/*
 * Lists the current user's score records in a pull-to-refresh RecyclerView and shows an
 * empty-state view when the list has no items. init wires the views, the ScoreAdapter and the
 * refresh listener. onResume then sets up the toolbar and calls getScore, so the list reloads each
 * time the page resumes as well as on each pull. getScore fills the adapter from the server
 * response, and the adapter reports its item count back through watchItemSize to toggle the empty
 * view. Back navigation posts a PAGE_POP EventOrder on the default EventBus.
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
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.ScoreData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.alnovan.bblq4android.view.adapter.ScoreAdapter;
import com.quadavex.mytools.utils.DisplayUtils;
import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.adapter.MyBaseItemDecoration;
import com.quadavex.mytools.utils.adapter.MyBaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class BadScoreFragment extends MyFragment {

    Toolbar mToolbar;
    RecyclerView rvContent;
    View layEmpty;
    SwipeRefreshLayout srlContent;
    ScoreAdapter mScoreAdapter;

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
        initToolbar();
        // The list is fetched again on every resume, not only when the page is first created.
        getScore();
    }

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_bad_score;
    }

    @Override
    public void onKeyDown(int keycode, KeyEvent event) {
        // Only the back key is handled, and only while the host is a ContainerActivity; otherwise
        // nothing is posted.
        switch (keycode) {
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

        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_bad_score);
        rvContent = (RecyclerView) parent.findViewById(R.id.rv_content_fragment_bad_score);
        srlContent = (SwipeRefreshLayout) parent.findViewById(R.id.srl_content_fragment_bad_score);
        layEmpty = parent.findViewById(R.id.lay_empty_fragment_bad_score);

        // The adapter starts with an empty list. Its watchItemSize callback shows layEmpty when
        // the size is 0 and hides it for any other count, so the empty view follows each data
        // update.
        rvContent.setAdapter(mScoreAdapter = new ScoreAdapter(getmActivity(), new ArrayList<ScoreData>(), new MyBaseRecyclerViewAdapter.MyBaseListAdapterListener() {
            @Override
            public void watchItemSize(int size) {
                if (size == 0) {
                    layEmpty.setVisibility(View.VISIBLE);
                } else {
                    layEmpty.setVisibility(View.GONE);
                }
            }
        }));
        rvContent.setLayoutManager(new LinearLayoutManager(getmActivity()));
        // Items are separated by a 10 dp gap, converted to pixels for the current screen.
        rvContent.addItemDecoration(new MyBaseItemDecoration(DisplayUtils.dp2px(10, getmActivity())));

        srlContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getScore();
            }
        });
    }

    /**
     * Sends the user's token and a fixed pn of -1 to getSoreList. The spinner is stopped both on a
     * response and on a network error. The adapter data is replaced only when the response state
     * is true, so a failed result keeps the rows already shown.
     */
    void getScore() {
        HashMap<String, Object> map = new HashMap<>();
        // Passes false, unlike the getUserInfo calls that pass true. With no user, nothing is
        // requested and a pulled spinner stops.
        User user = Global.getInstance().getUser(false);
        if (user != null) {
            map.put("token", user.token);
            map.put("pn", -1);
            Global.getInstance().getTaskServiceMain().getSoreList(map)
                    .enqueue(new MyCallBack<ResultData<ArrayList<ScoreData>>>(new MyCallBack.Lisener<ResultData<ArrayList<ScoreData>>>() {
                        @Override
                        public void doWhat(ResultData<ArrayList<ScoreData>> arrayListResultData) {
                            srlContent.setRefreshing(false);
                            if (arrayListResultData.state)
                                mScoreAdapter.upDateData(arrayListResultData.result);
                        }

                        @Override
                        public void error(Call<ResultData<ArrayList<ScoreData>>> call, Throwable t) {
                            srlContent.setRefreshing(false);
                        }
                    }));
        } else srlContent.setRefreshing(false);
    }
}
