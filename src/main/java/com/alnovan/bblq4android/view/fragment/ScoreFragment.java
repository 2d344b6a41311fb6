/*
 * Shows the user's score and a pull-to-refresh list of score records. init binds the views and
 * wires the list adapter, two links and the refresh gesture. Each onResume rebuilds the toolbar
 * and sends two separate requests: one fills the score text, the other replaces the adapter's
 * list. Going back, from the toolbar arrow or the back key inside ContainerActivity, posts a
 * PAGE_POP EventOrder on the default EventBus instead of popping the page here. Replies come
 * through MyCallBack listeners; a failed user-info request is ignored, and a failed list request
 * only stops the spinner.
 */
package com.alnovan.bblq4android.view.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.ScoreData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.model.data.UserInfo;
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

//我的积分页
public class ScoreFragment extends MyFragment {
    Toolbar mToolbar;
    TextView tvScore;
    RecyclerView rvContent;
    SwipeRefreshLayout srlContent;
    /**
     * Holds the last successful user-info result; within this class it is written only when
     * getUserInfo gets an answer with state true.
     */
    UserInfo mUserInfo;


    /**
     * Created once in init with an empty list; getScore swaps in each successful page of records
     * through upDateData.
     */
    ScoreAdapter mScoreAdapter;

    //设置toolBar
    public void initToolbar() {

        // Runs on every resume, so the activity's support action bar is attached to this toolbar
        // again each time the page returns to the front; the cast assumes the host is an
        // AppCompatActivity.
        mToolbar.setTitle("");

        ((AppCompatActivity) getmActivity()).setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.icon_arrow_left_0_bblq);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment does not remove itself; it posts PAGE_POP with no payload and
                // leaves the pop to whatever subscribes to that event.
                EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests run on every resume, so the score and the list reload after the user comes
        // back from a page opened here.
        initToolbar();

        getUserInfo();
        getScore();
    }

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_score;
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled, and PAGE_POP is posted only when the host is a
        // ContainerActivity; other keys and other hosts get no action here.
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

        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_score);
        tvScore = (TextView) parent.findViewById(R.id.tv_score_fragment_score);
        rvContent = (RecyclerView) parent.findViewById(R.id.rv_content_fragment_score);
        rvContent.setLayoutManager(new LinearLayoutManager(getmActivity()));
        srlContent = (SwipeRefreshLayout) parent.findViewById(R.id.srl_content_fragment_score);

        //信用解读
        parent.findViewById(R.id.tv_rule_fragment_score).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContainerActivity) getmActivity())
                        .showFragment(new WebFragment().setUrl("file:///android_asset/xiniyongjiedu.html").setTitle("信用解读")
                                , R.id.lay_content_activity_container);
            }
        });

        //信用不佳
        parent.findViewById(R.id.tv_bad_fragment_score).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent("bblq.intent.action.Container")
                        .putExtra("CONTAINER_TAG", "BAD_SCORE"));
            }
        });

        // The item-count callback is left empty, so changes in list size trigger nothing on this
        // page.
        rvContent.setAdapter(mScoreAdapter = new ScoreAdapter(getmActivity(),
                new ArrayList<ScoreData>(),
                new MyBaseRecyclerViewAdapter.MyBaseListAdapterListener() {
                    @Override
                    public void watchItemSize(int size) {

                    }
                }));
        // The gap between items is 10 dp, converted to pixels for the current screen's density.
        rvContent.addItemDecoration(new MyBaseItemDecoration(DisplayUtils.dp2px(10,getmActivity())));

        srlContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads only the record list; the score text is refreshed only on resume.
                getScore();
            }
        });

    }



    /**
     * Sends the user's token and, on a successful answer, stores the result and shows its score;
     * with no user nothing is sent and the old text stays.
     */
    void getUserInfo() {

        HashMap<String, Object> params = new HashMap<>();

        User user = Global.getInstance().getUser(true);
        if (user != null) {

            params.put("token", user.token);

            Global.getInstance().getTaskServiceMain().getUserInfo(params)
                    .enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<UserInfo>>() {
                        @Override
                        public void doWhat(ResultData<UserInfo> userInfoResultData) {

                            // refreshInfo reads result.score, so only a successful answer is shown
                            // and kept.
                            if (userInfoResultData.state)
                                refreshInfo(mUserInfo = userInfoResultData.result);

                        }

                        @Override
                        public void error(Call<ResultData<UserInfo>> call, Throwable t) {

                        }
                    }));

        }
    }

    /**
     * String.valueOf turns the score into plain text, so a score of 85 is shown as "85".
     */
    void refreshInfo(UserInfo userInfo) {

        tvScore.setText(String.valueOf(userInfo.score));

    }

    /**
     * Always asks for page 1 ("pn" = 1), so the list only ever holds the first page. Every path
     * stops the refresh spinner: no user, a network failure, and any answer, whether accepted or
     * refused.
     */
    void getScore() {
        HashMap<String, Object> params = new HashMap<>();

        User user = Global.getInstance().getUser(false);
        if (user != null) {

            params.put("token", user.token);
            params.put("pn",1);

            Global.getInstance().getTaskServiceMain().getSoreList(params)
                    .enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<ArrayList<ScoreData>>>() {
                        @Override
                        public void doWhat(ResultData<ArrayList<ScoreData>> arrayListResultData) {

                            // The spinner stops before state is checked, so a refused answer also
                            // ends the refresh.
                            srlContent.setRefreshing(false);

                            if (arrayListResultData.state) {
                                // A refused answer leaves the previous records in the list.
                                mScoreAdapter.upDateData(arrayListResultData.result);
                            }

                        }

                        @Override
                        public void error(Call<ResultData<ArrayList<ScoreData>>> call, Throwable t) {

                            srlContent.setRefreshing(false);

                        }
                    }));

        } else srlContent.setRefreshing(false);
    }
}
