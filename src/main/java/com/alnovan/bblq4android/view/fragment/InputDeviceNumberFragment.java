/*
 * Collects an eight-character device number typed into one edit field and mirrors it character by
 * character into eight display boxes. The fragment is its own TextWatcher, attached in onResume
 * and detached in onPause, and afterTextChanged redraws the boxes and shows the done button only
 * at exactly eight characters. Done posts the entered text as an INPUT_RESULT EventOrder, then
 * PAGE_POP, on the default EventBus.
 */
package com.alnovan.bblq4android.view.fragment;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.quadavex.mytools.utils.MyFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * @describtion fragment设置设备编号
 */

public class InputDeviceNumberFragment extends MyFragment implements TextWatcher {

    Toolbar mToolbar;
    /**
     * Box i shows character i of the field; init fills the list in order 0 to 7, so list position
     * must match the box order in the layout.
     */
    ArrayList<TextView> tvPasswords;
    EditText edContent;
    Button btnDone;
    /**
     * Starts at 0 and is overwritten with the text length on each change.
     */
    int index = 0;


    /**
     * 设置toolbar
     */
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
        // Adding here and removing in onPause keeps one registration per resume; adding without
        // removing would attach the watcher again on each resume and run afterTextChanged several
        // times per edit.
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
        return R.layout.fragment_input_device_number;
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
        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_input_device_number);
        tvPasswords = new ArrayList<>();
        tvPasswords.add((TextView) parent.findViewById(R.id.tv_password_0_fragment_input_device_number));
        tvPasswords.add((TextView) parent.findViewById(R.id.tv_password_1_fragment_input_device_number));
        tvPasswords.add((TextView) parent.findViewById(R.id.tv_password_2_fragment_input_device_number));
        tvPasswords.add((TextView) parent.findViewById(R.id.tv_password_3_fragment_input_device_number));
        tvPasswords.add((TextView) parent.findViewById(R.id.tv_password_4_fragment_input_device_number));
        tvPasswords.add((TextView) parent.findViewById(R.id.tv_password_5_fragment_input_device_number));
        tvPasswords.add((TextView) parent.findViewById(R.id.tv_password_6_fragment_input_device_number));
        tvPasswords.add((TextView) parent.findViewById(R.id.tv_password_7_fragment_input_device_number));

        edContent = (EditText) parent.findViewById(R.id.ed_content_fragment_set_device);
        // Gives the field focus at once so key input goes straight to it.
        edContent.requestFocus();
        btnDone = (Button) parent.findViewById(R.id.btn_done_fragment_input_device_number);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is posted before the pop order; since the button is visible only at
                // eight characters, the text sent normally has eight characters.
                EventBus.getDefault().post(new EventOrder("INPUT_RESULT", edContent.getText().toString()));
                EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * 监听密码
     *
     * @param s
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Each box shows the character at its place and boxes past the text are empty, so an edit
        // of several characters at once (a paste, a cut) keeps them in step; index counts the
        // filled boxes. Example: typing 1 then 2 gives index 2; deleting one gives length 1, so
        // index drops to 1 and box 1 is cleared.
        for (int i = 0; i < tvPasswords.size(); i++)
            tvPasswords.get(i).setText(i < s.length() ? s.subSequence(i, i + 1) : null);
        // Example: 7 characters hides the button, 8 shows it, and 9 hides it again while the boxes
        // still show only the first eight.
        index = s.length();
        if (index == 8) {
            btnDone.setVisibility(View.VISIBLE);
        } else {
            btnDone.setVisibility(View.GONE);
        }
    }
}
