/*
 * Collects a four-digit device password through one EditText whose text is copied into four
 * TextView boxes. Once the text reaches four characters, update sends the MD5 of that text to the
 * server. After a successful save, getUserInfo reads the profile and posts PAGE_FINISH or SAFE,
 * depending on whether a security question exists. The text listener is added in onResume and
 * removed in onPause, so edits are mirrored only while the page is in front. init also shows an
 * explanatory dialog and masks the phone number.
 */
package com.alnovan.bblq4android.view.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.UpdateUser;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.model.data.UserInfo;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

//设置设备密码
public class SetDevicePasswordFragment extends MyFragment implements TextWatcher {
    Toolbar mToolbar;
    /**
     * The four boxes in display order; afterTextChanged uses the list position as the character
     * position, so this order must match the layout.
     */
    ArrayList<TextView> tvPasswords;
    EditText edContent;

    /**
     * Number of filled boxes, kept equal to the text length after every change; reaching 4 sends
     * the password.
     */
    int index = 0;


    //设置toolBar
    private void setToolBar() {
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
        // Paired with the removal in onPause, so exactly one registration is live per resume;
        // adding it again without removing it would make every edit run afterTextChanged twice.
        edContent.addTextChangedListener(this);
        setToolBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        edContent.removeTextChangedListener(this);
    }

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_set_device;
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

        // Shown every time init runs; the OK button only closes the dialog.
        new AlertDialog.Builder(getmActivity())
                .setMessage("设备密码，由注册手机号和四\n位数字密码组成，用于每次打\n开篮球箱和储物柜")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();


        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_set_device_password);

        // Masks the phone by keeping the first three characters and everything from index 7 on, so
        // "12345678901" is shown as "123****8901".
        String phone = Global.getInstance().getUser(true).phone;
        //手机号
        ((TextView) parent.findViewById(R.id.tv_phone_fragment_set_device_password)).setText(phone.subSequence(0, 3) +
                "****" + phone.substring(7));


        tvPasswords = new ArrayList<>();

        tvPasswords.add((TextView) parent.findViewById(R.id.tv_password_0_fragment_set_device));
        tvPasswords.add((TextView) parent.findViewById(R.id.tv_password_1_fragment_set_device));
        tvPasswords.add((TextView) parent.findViewById(R.id.tv_password_2_fragment_set_device));
        tvPasswords.add((TextView) parent.findViewById(R.id.tv_password_3_fragment_set_device));

        edContent = (EditText) parent.findViewById(R.id.ed_content_fragment_set_device);


        // Focus starts in the input, so typed digits go straight into it.
        edContent.requestFocus();


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each box shows the character at its place and boxes past the text are empty, so an edit
        // of several characters at once (a paste, a cut) keeps them in step; index counts the
        // filled boxes. Typing 1, 2, 3 then deleting moves index 1, 2, 3, then 2, and clears box 2.
        for (int i = 0; i < tvPasswords.size(); i++)
            tvPasswords.get(i).setText(i < s.length() ? s.subSequence(i, i + 1) : null);
        index = s.length();

        // Sends only when the length is exactly 4; deleting to 3 and typing again sends again, and
        // any other length sends nothing.
        if (index == 4) {
            update(s.toString());
        }

    }

    /**
     * The request carries the token as a parameter and an UpdateUser body with only storagepass
     * set, the MD5 of the four characters, so the plain digits are not sent. With no user nothing
     * is sent, and a network failure shows nothing.
     */
    void update(String password) {

        HashMap<String, Object> params = new HashMap<>();

        User user = Global.getInstance().getUser(false);
        if (user != null) {

            params.put("token", user.token);

            UpdateUser updateUser = new UpdateUser();
            updateUser.storagepass = MyBaseUtils.md5(password);


            Global.getInstance().getTaskServiceMain().updateUser(params, updateUser)
                    .
                            enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData>() {
                                @Override
                                public void doWhat(ResultData resultData) {

                                    if (resultData.state) {
                                        Toast.makeText(getmActivity(), "设置成功", Toast.LENGTH_SHORT).show();

                                        // After a save, the profile is read again to decide which
                                        // page comes next.
                                        getUserInfo();
                                    } else {
                                        Toast.makeText(getmActivity(), resultData.error, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void error(Call<ResultData> call, Throwable t) {

                                }
                            }));

        }

    }

    /**
     * Called only after a successful save. A network failure leaves the user on this page with no
     * message.
     */
    void getUserInfo() {

        HashMap<String, Object> params = new HashMap<>();

        User user = Global.getInstance().getUser(false);
        if (user != null) {

            params.put("token", user.token);

            Global.getInstance().getTaskServiceMain().getUserInfo(params)
                    .enqueue(new MyCallBack<>(new MyCallBack.Lisener<ResultData<UserInfo>>() {
                        @Override
                        public void doWhat(ResultData<UserInfo> userInfoResultData) {

                            // If a security question is already set, PAGE_FINISH is posted.
                            // Otherwise SAFE is posted. A refused lookup shows the server's error.
                            if (!userInfoResultData.state) {
                                Toast.makeText(getmActivity(), userInfoResultData.error, Toast.LENGTH_SHORT).show();
                            } else if (userInfoResultData.result.hasQuestion) {
                                EventBus.getDefault().post(new EventOrder("PAGE_FINISH", null));
                            } else {
                                EventBus.getDefault().post(new EventOrder("SAFE", null));
                            }

                        }

                        @Override
                        public void error(Call<ResultData<UserInfo>> call, Throwable t) {

                        }
                    }));
        }
    }
}
