/*
 * Asks the user to answer one of their security questions and, when the server accepts the answer,
 * posts a SETDEVICE EventOrder on the default EventBus. init looks up the views, records each
 * spinner selection in question1, wires the next button to update, and calls getUserInfo, which
 * fills the spinner with the two questions parsed from the user's profile. update sends the chosen
 * question and the typed answer to checkSafe. Back navigation, from the toolbar arrow or from the
 * back key inside a ContainerActivity, posts PAGE_POP.
 */
package com.alnovan.bblq4android.view.fragment;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.model.data.UserInfo;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.quadavex.mytools.utils.MyFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 验证
 */
public class CheckSafeFragment extends MyFragment {

    Toolbar mToolbar;
    Spinner mSpinner1;
    EditText edAnswer1;

    /**
     * Starts as the placeholder text that update compares against, so no check is sent until the
     * spinner reports a real selection.
     */
    String question1 = "请选择安全问题";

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
    }

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_check_safe;
    }


    @Override
    public void onKeyDown(int keycode, KeyEvent event) {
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

        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_check_safe);
        mSpinner1 = (Spinner) parent.findViewById(R.id.sp_question_0_fragment_check_safe);
        edAnswer1 = (EditText) parent.findViewById(R.id.ed_answer_0_fragment_check_safe);

        mSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            String leftSelect;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the text of the chosen item, which becomes the question sent with the
                // answer.
                question1 = (String) mSpinner1.getAdapter().getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        parent.findViewById(R.id.btn_next_fragment_check_safe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });

        // The questions are loaded when init runs rather than in onResume, so resuming the page
        // does not fetch them again.
        getUserInfo();
    }

    //检测用户是否安全
    void update() {
        //是否填了选项
        if (!"请选择安全问题".equals(question1)) {
            // Reached only when a question other than the placeholder is selected. An empty answer
            // ends update with no request and no message, and so does a missing user.
            String answer1 = edAnswer1.getText().toString();
            //是否填了答案
            if (!TextUtils.isEmpty(answer1)) {

                HashMap<String, Object> map = new HashMap<>();
                User user = Global.getInstance().getUser(false);
                if (user != null) {
                    map.put("token", user.token);
                    map.put("question", question1);
                    map.put("answer", answer1);
                    Global.getInstance().getTaskServiceMain().checkSafe(map)
                            .enqueue(new MyCallBack<ResultData>(new MyCallBack.Lisener<ResultData>() {
                                @Override
                                public void doWhat(ResultData resultData) {
                                    if (resultData.state) {
                                        Toast.makeText(getmActivity(), "验证成功", Toast.LENGTH_SHORT).show();
                                        // On success the next step is left to SETDEVICE
                                        // subscribers. On failure the server's error text is shown
                                        // in a toast and the page stays open.
                                        EventBus.getDefault().post(new EventOrder("SETDEVICE", null));
                                    } else {
                                        Toast.makeText(getmActivity(), resultData.error, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                // A network error is ignored: no toast and no event.
                                @Override
                                public void error(Call<ResultData> call, Throwable t) {
                                }
                            }));
                }

            }
        }
    }

    //获取用户信息 带登录框
    void getUserInfo() {
        HashMap<String, Object> map = new HashMap<>();
        User user = Global.getInstance().getUser(true);
        if (user != null) {
            map.put("token", user.token);
            Global.getInstance().getTaskServiceMain().getUserInfo(map)
                    .enqueue(new MyCallBack<ResultData<UserInfo>>(new MyCallBack.Lisener<ResultData<UserInfo>>() {
                        @Override
                        public void doWhat(ResultData<UserInfo> userInfoResultData) {
                            if (userInfoResultData.state) {
                                //题库
                                getResources();
                                // Parsing example, following the format note below: a question
                                // value of {"qs1":"A","qs2":"B"} becomes {qs1:A,qs2:B} once the
                                // quotes are stripped. Splitting on commas gives {qs1:A and
                                // qs2:B}. The text after each colon is A and B}, and dropping the
                                // last character of the second gives B, so the spinner offers A
                                // and B.
                                String question = userInfoResultData.result.question.replaceAll("\"", "");
                                // 格式: {qs1:题1,qs2:题2}
                                String[] temp = question.split(",");
                                String qs1 = temp[0].split(":")[1];
                                String qs2 = temp[1].split(":")[1];

                                String qs3 = qs2.substring(0, qs2.length() - 1);

                                String[] tips = new String[]{qs1, qs3};

                                // The spinner items are exactly these two parsed questions. The
                                // placeholder is not among them, so question1 leaves its initial
                                // value once an item is selected.
                                ArrayAdapter<CharSequence> mArrayAdapter = new ArrayAdapter(getmActivity(),
                                        android.R.layout.simple_spinner_item, new ArrayList<>(Arrays.asList(tips)));
                                mArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                mSpinner1.setAdapter(mArrayAdapter);


                            }
                        }

                        @Override
                        public void error(Call<ResultData<UserInfo>> call, Throwable t) {
                        }
                    }));
        }
    }

}
