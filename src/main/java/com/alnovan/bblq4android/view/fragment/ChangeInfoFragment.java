/*
 * Shows the signed-in user's profile (avatar, nickname, name, phone, verification status) and lets
 * the user change the avatar or open a nickname editor. onResume sets up the toolbar and calls
 * getUserInfo. A successful response is stored in mUserInfo and passed to bindData to fill the
 * views. Tapping the avatar row opens an image selector for one picture; onActivityResult
 * compresses it into the cache directory in a submitted task and uploads it with uploadFile, which
 * calls getUserInfo again on success so the new avatar appears. The nickname row hands the current
 * nickname to an EditNickNameFragment shown inside the ContainerActivity.
 */
package com.alnovan.bblq4android.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.model.data.UserInfo;
import com.alnovan.bblq4android.utils.CommonUtils;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.quadavex.mytools.utils.BaseTask;
import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.TaskPool;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;

/**
 * 修改信息
 */
public class ChangeInfoFragment extends MyFragment {

    Toolbar mToolbar;
    ImageView ivHead;
    TextView tvNickName, tvName, tvAuth, tvPhone;
    UserInfo mUserInfo;

    /**
     * Request code passed to startActivityForResult for the image selector and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_IMAGE = 1;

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
        getUserInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the image selector is handled; a cancelled pick or another
        // request code leaves the page unchanged.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            List<String> mSelectPath;
            // Get the result list of select image paths
            mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);

            // 选择
            TaskPool.getInstance().submitTask(new BaseTask(new BaseTask.BaseTaskListener() {
                @Override
                public void doWhat(Object... mRequestData) {

                    // The file name carries the current time in milliseconds, so each selection
                    // writes its own cache file instead of overwriting the previous one.
                    String tempFilePath = getmActivity().getCacheDir().getAbsolutePath() + File.separator + "cropTemp_" + System.currentTimeMillis() + ".jpg";
                    // mRequestData[0] is read as a file path string. The value given to the
                    // BaseTask is mSelectPath.get(0), which is the only selected path because the
                    // selector is limited to one image in single mode.
                    Bitmap bitmap = BitmapFactory.decodeFile((String) mRequestData[0]);
                    // The decoded bitmap is compressed and written to tempFilePath, and that file,
                    // not the original picture, is what gets uploaded.
                    MyBaseUtils.imageCompressAndSave(bitmap, tempFilePath, 51200L);

                    // 上传
                    uploadFile(tempFilePath);
                }
            }, mSelectPath.get(0)));

        }
    }

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_change_info;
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

        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_change_info);

        ivHead = (ImageView) parent.findViewById(R.id.iv_head_fragment_change_info);
        tvNickName = (TextView) parent.findViewById(R.id.tv_nickname_fragment_change_info);
        tvName = (TextView) parent.findViewById(R.id.tv_name_fragment_change_info);
        tvAuth = (TextView) parent.findViewById(R.id.tv_auth_fragment_change_info);
        tvPhone = (TextView) parent.findViewById(R.id.tv_phone_fragment_change_info);

        parent.findViewById(R.id.tv_title_head_icon_fragment_change_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without WRITE_EXTERNAL_STORAGE the selector is not opened. Instead, a dialog
                // with request code 99 sends the user to the app's system settings, and the user
                // must tap again after granting the permission.
                if (!EasyPermissions.hasPermissions(getmActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new AppSettingsDialog.Builder(getmActivity(),
                            "缺少访问相册及本地文件权限,请点击设置-权限-打开所需权限")
                            .setTitle("帮助")
                            .setPositiveButton("立即设置")
                            .setRequestCode(99)
                            .build()
                            .show();
                } else {
                    // 头像
                    Intent intent = new Intent(getmActivity(), MultiImageSelectorActivity.class);
                    // 是否显示调用相机拍照
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                    // 最大图片选择数量
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
                    // 设置模式 (支持 多选: MultiImageSelectorActivity.MODE_MULTI 单选: MultiImageSelectorActivity.MODE_SINGLE)
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
                    startActivityForResult(intent, REQUEST_IMAGE);
                }

            }
        });
        parent.findViewById(R.id.tv_title_nickname_fragment_change_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                // mUserInfo is set only by a successful getUserInfo response; before that the tap
                // does nothing. The nickname page receives it under the key "nickname".
                if (mUserInfo == null) return;
                mBundle.putString("nickname", mUserInfo.nickname);
                // A new editor page is built on each tap and receives only the nickname. It is
                // placed in lay_content_activity_container, which relies on the host activity
                // being a ContainerActivity.
                EditNickNameFragment mEditNickNameFragment = new EditNickNameFragment();
                mEditNickNameFragment.setArguments(mBundle);
                ((ContainerActivity) getmActivity()).showFragment(mEditNickNameFragment, R.id.lay_content_activity_container);
            }
        });
    }

    //获取用户信息 带登录框
    void getUserInfo() {
        // Runs on every resume and after each successful avatar upload. A response with state
        // false, or a network error, leaves mUserInfo and the views as they were, with nothing
        // shown to the user.
        HashMap<String, Object> map = new HashMap<>();
        User user = Global.getInstance().getUser(true);
        if (user != null) {
            map.put("token", user.token);
            Global.getInstance().getTaskServiceMain().getUserInfo(map)
                    .enqueue(new MyCallBack<ResultData<UserInfo>>(new MyCallBack.Lisener<ResultData<UserInfo>>() {
                        @Override
                        public void doWhat(ResultData<UserInfo> userInfoResultData) {
                            if (userInfoResultData.state) {
                                // mUserInfo is assigned before bindData, so the nickname row later
                                // uses the same data that the views display.
                                bindData(mUserInfo = userInfoResultData.result);
                            }
                        }

                        @Override
                        public void error(Call<ResultData<UserInfo>> call, Throwable t) {
                        }
                    }));
        }
    }

    /**
     * Fills the profile views from one UserInfo. The avatar is loaded only when icon is non-empty,
     * so an empty icon keeps whatever image ivHead already showed. The verification label does not
     * come from userInfo but from the User returned by getUser(true): 已认证 when its type equals
     * User.ZHIMA_PASS, 未认证 for any other type.
     */
    void bindData(UserInfo userInfo) {
        if (!TextUtils.isEmpty(userInfo.icon)) {
            CommonUtils.loadImage(ivHead, userInfo.icon);
        }
        tvNickName.setText(userInfo.nickname);
        tvName.setText(userInfo.name);
        tvPhone.setText(userInfo.phone);
        tvAuth.setText(Global.getInstance().getUser(true).type == User.ZHIMA_PASS ? "已认证" : "未认证");
    }

    //头像上传
    void uploadFile(String filePath) {

        // Builds a multipart request. The compressed image goes in a part named file, carrying its
        // cache file name and an octet-stream body, plus a fixed text description part; the token
        // travels in the map.
        File file = new File(filePath);
        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("application/octet-stream"),
                        file);
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        String descriptionString = "This is a description";
        RequestBody description =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"), descriptionString);

        HashMap<String, Object> map = new HashMap<>();
        User user = Global.getInstance().getUser(true);
        // With no user the upload is skipped and nothing is shown.
        if (user != null) {
            map.put("token", user.token);

            Global.getInstance().getTaskServiceMain().changeHeadIcon(map, description, body)
                    .enqueue(new MyCallBack<ResultData>(new MyCallBack.Lisener<ResultData>() {
                        @Override
                        public void doWhat(ResultData resultData) {
                            if (resultData.state) {
                                // A successful upload fetches the profile again, so bindData loads
                                // the new icon. A response with state false shows nothing.
                                getUserInfo();
                            }
                        }

                        @Override
                        public void error(Call<ResultData> call, Throwable t) {
                            // A network failure shows up as a long toast carrying the throwable's
                            // message.
                            Toast.makeText(getmActivity(), t.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }));
        }
    }

}
