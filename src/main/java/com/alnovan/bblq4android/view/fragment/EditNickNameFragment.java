/*
 * Lets the user edit a nickname and send it to the server. init fills the field from the
 * "nickname" argument and wires the done button to editNickName, which checks the text, takes the
 * token from the global user and enqueues an update request whose callback shows the result and
 * pops the page on success. The toolbar arrow and the back key both post PAGE_POP on the default
 * EventBus.
 */
package com.alnovan.bblq4android.view.fragment;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.UpdateUser;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.quadavex.mytools.utils.MyFragment;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * @describtion fragment编辑昵称
 */

public class EditNickNameFragment extends MyFragment {
    Toolbar mToolbar;
    EditText edContent;

    /**
     * 设置toolbar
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
        // Called on every resume so this toolbar becomes the activity's action bar again whenever
        // the page returns to the front.
        initToolbar();
    }

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_edit_nickname;
    }

    /**
     * 返回键总控制
     *
     * @param keyCode
     * @param event
     */
    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // 返回键pop
            case KeyEvent.KEYCODE_BACK:
                // Only a ContainerActivity host gets the pop; other keys and other hosts are
                // ignored.
                if (getmActivity() instanceof ContainerActivity) {
                    EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
                }
                break;
        }
    }

    /**
     * 初始化
     *
     * @param parent
     */
    @Override
    protected void init(View parent) {
        super.init(parent);
        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_edit_nickname);
        edContent = (EditText) parent.findViewById(R.id.ed_content_fragment_edit_nickname);
        // getArguments() must be non-null here, so the page has to be created with an arguments
        // bundle; a missing "nickname" key leaves the field empty.
        edContent.setText(getArguments().getString("nickname"));
        parent.findViewById(R.id.btn_done_fragment_edit_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editNickName();
            }
        });
    }

    /***
     * 修改昵称
     */
    void editNickName() {
        String nickName = edContent.getText().toString();
        // TextUtils.isEmpty rejects only null or zero length, so text made of spaces passes this
        // check and is sent.
        if (TextUtils.isEmpty(nickName)) {
            Toast.makeText(getmActivity(), "昵称不能为空", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, Object> params = new HashMap<>();
            User user = Global.getInstance().getUser(true);
            // With no user the method ends quietly: no request is made and no toast is shown.
            if (user != null) {
                // The token travels in the params map, while the request body carries only the new
                // nickname.
                params.put("token", user.token);
                UpdateUser updateUser = new UpdateUser();
                updateUser.nickname = nickName;
                // enqueue sends the request asynchronously and returns at once; the outcome
                // arrives later in doWhat or error.
                Global.getInstance().getTaskServiceMain().updateUser(params, updateUser).enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData>() {
                    @Override
                    public void doWhat(ResultData data) {
                        // The page closes only when the server reports success. A false state shows
                        // the server's error and leaves the page open, as a call error does.
                        if (data.state) {
                            Toast.makeText(getmActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
                        } else {
                            Toast.makeText(getmActivity(), data.error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(Call<ResultData> call, Throwable t) {

                    }
                }));
            }
        }
    }
}
