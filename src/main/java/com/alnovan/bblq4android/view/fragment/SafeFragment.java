/*
 * Lets the user pick two security questions and type answers, either to set them or, when the
 * "isCheck" argument is true, to verify them. Both spinners are filled from the same string array.
 * Each spinner's listener stores its choice in question1 or question2 and rebuilds the other
 * spinner without that question. The next button runs update, which stops silently unless both
 * questions differ from the placeholder, both answers are non-empty and a user is signed in. It
 * then sends the token plus JSON maps of questions and answers, keyed "1" and "2", to checkSafe or
 * updateUser. On success it shows a toast and posts PAGE_POP.
 */
package com.alnovan.bblq4android.view.fragment;

import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.UpdateUser;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class SafeFragment extends MyFragment {
    Toolbar mToolbar;
    Spinner mSpinner1, mSpinner2;
    /**
     * Both hold placeholder text that update treats as nothing chosen; the spinner listeners
     * overwrite them with the current selection text.
     */
    String question1 = "请选择安全问题";
    String question2 = "请选择安全问题";
    EditText edAnswer1, edAnswer2;
    /**
     * True means verify mode: it changes the title and makes update call checkSafe instead of
     * updateUser.
     */
    boolean isCheck;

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
        return R.layout.fragment_safe;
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
        // Without arguments, isCheck keeps its default of false.
        if (getArguments() != null) {
            isCheck = getArguments().getBoolean("isCheck");
        }
        if (isCheck) {
            ((TextView) parent.findViewById(R.id.tv_title_fragment_safe)).setText("验证安全问题");
        }
        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_safe);
        mSpinner1 = (Spinner) parent.findViewById(R.id.sp_question_0_fragment_safe);
        mSpinner2 = (Spinner) parent.findViewById(R.id.sp_question_1_fragment_safe);

        edAnswer1 = (EditText) parent.findViewById(R.id.ed_answer_0_fragment_safe);
        edAnswer2 = (EditText) parent.findViewById(R.id.ed_answer_1_fragment_safe);
        Resources res = getResources();
        String[] questions = res.getStringArray(R.array.safe_questions);
        // Each spinner gets its own adapter over its own list, so a later removal from one list
        // never affects the other.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getmActivity(), android.R.layout.simple_spinner_item, new ArrayList(Arrays.asList(questions)));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner1.setAdapter(adapter);
        questions = getResources().getStringArray(R.array.safe_questions);
        ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(getmActivity(), android.R.layout.simple_spinner_item, new ArrayList(Arrays.asList(questions)));
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner2.setAdapter(adapter1);
        // Each spinner rebuilds the other one without its own chosen question, keeping the other's selection
        mSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Remembers the question this listener last handled. A repeated selection, such as one
            // fired after the other listener replaced this spinner's adapter, then does not
            // rebuild mSpinner2 again, which stops the two listeners from rebuilding each other
            // endlessly.
            String leftSelect;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Read from the current adapter, not the resource array, because this list may
                // have lost the other spinner's question, so its positions no longer match the
                // array.
                question1 = (String) mSpinner1.getAdapter().getItem(position);
                if (!question1.equals(leftSelect)) {
                    leftSelect = question1;
                    String[] questions = getResources().getStringArray(R.array.safe_questions);
                    // The array is copied into an ArrayList because Arrays.asList is fixed-size,
                    // and the adapter.remove below would throw UnsupportedOperationException on
                    // it.
                    ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getmActivity(), android.R.layout.simple_spinner_item, new ArrayList(Arrays.asList(questions)));
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSpinner2.setAdapter(adapter);
                    // Position 0 is never removed, so choosing the first entry leaves the other
                    // list complete.
                    if (position != 0) {
                        adapter.remove(question1);
                    }
                    // Restores mSpinner2's earlier choice by its text, since its index may have
                    // shifted after the removal; if question2 is not in the new list, no selection
                    // call is made here.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.getItem(i).equals(question2)) {
                            mSpinner2.setSelection(i);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            String leftSelect;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors mSpinner1's listener with the roles swapped: question2 is removed from a
                // fresh mSpinner1 list, and question1 is then reselected by its text.
                question2 = (String) mSpinner2.getAdapter().getItem(position);
                if (!question2.equals(leftSelect)) {
                    leftSelect = question2;
                    String[] questions = getResources().getStringArray(R.array.safe_questions);
                    ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getmActivity(), android.R.layout.simple_spinner_item, new ArrayList(Arrays.asList(questions)));
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSpinner1.setAdapter(adapter);
                    if (position != 0) {
                        adapter.remove(question2);
                    }
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.getItem(i).equals(question1)) {
                            mSpinner1.setSelection(i);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        parent.findViewById(R.id.btn_next_fragment_safe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });
    }

    void update() {
        // Either question still at the placeholder ends the attempt without any message.
        if ("请选择安全问题".equals(question1) || "请选择安全问题".equals(question2)) {
            return;
        }
        String answer1 = edAnswer1.getText().toString();
        String answer2 = edAnswer2.getText().toString();
        // Empty answers also end it silently; the answers are sent as typed, without trimming.
        if (TextUtils.isEmpty(answer1) || TextUtils.isEmpty(answer2)) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        User user = Global.getInstance().getUser(false);
        // With no signed-in user nothing is sent and no message is shown.
        if (user == null) {
            return;
        }
        params.put("token", user.token);
        // Verify mode puts the question and answer JSON strings into the request parameters next
        // to the token.
        if (isCheck) {
            HashMap<String, String> question = new HashMap<>();
            question.put("1", question1);
            question.put("2", question2);
            params.put("question", MyBaseUtils.toJsonData(question));
            HashMap<String, String> answer = new HashMap<>();
            answer.put("1", answer1);
            answer.put("2", answer2);
            params.put("answer", MyBaseUtils.toJsonData(answer));
            Global.getInstance().getTaskServiceMain().checkSafe(params).enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData>() {
                @Override
                public void doWhat(ResultData resultData) {
                    if (resultData.state) {
                        Toast.makeText(getmActivity(), "设置成功", Toast.LENGTH_SHORT).show();
                        // The verify path posts PAGE_POP with null, while the set path below
                        // passes 2.
                        EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
                    } else {
                        // When state is false, the server's error text is shown and the screen
                        // stays open.
                        Toast.makeText(getmActivity(), resultData.error, Toast.LENGTH_SHORT).show();
                    }
                }

                // Network failures end silently, with no toast and no navigation.
                @Override
                public void error(Call<ResultData> call, Throwable t) {

                }
            }));
        } else {
            // Set mode keeps only the token in params and sends the question and answer JSON
            // inside the UpdateUser body.
            UpdateUser updateUser = new UpdateUser();
            HashMap<String, String> question = new HashMap<>();
            question.put("1", question1);
            question.put("2", question2);
            HashMap<String, String> answer = new HashMap<>();
            answer.put("1", answer1);
            answer.put("2", answer2);
            updateUser.question = MyBaseUtils.toJsonData(question);
            updateUser.answer = MyBaseUtils.toJsonData(answer);
            Global.getInstance().getTaskServiceMain().updateUser(params, updateUser).enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData>() {
                @Override
                public void doWhat(ResultData resultData) {
                    if (resultData.state) {
                        Toast.makeText(getmActivity(), "设置成功", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new EventOrder("PAGE_POP", 2));
                    } else {
                        // A rejected update shows the server's error text and leaves the entered
                        // answers in place for another try.
                        Toast.makeText(getmActivity(), resultData.error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void error(Call<ResultData> call, Throwable t) {

                }
            }));
        }
    }
}
