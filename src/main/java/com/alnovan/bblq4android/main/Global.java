/*
 * Process-wide singleton holding the Retrofit TaskService, the persisted login state and the
 * IWXAPI handle. init must run once with a Context before the other methods are used: it builds
 * the service, opens the private preferences file, restores the User and UserInfo JSON and the
 * device-password flag, and registers APPID. Each setter updates its in-memory field and writes it
 * back to preferences with apply, so a later init sees the same values. getUser either just reads,
 * or also opens the screen that matches the user's verification level.
 */
package com.alnovan.bblq4android.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.model.data.UserInfo;
import com.alnovan.bblq4android.utils.TaskService;
import com.alnovan.bblq4android.view.fragment.ZhiMaFragment;
import com.quadavex.mytools.utils.MyBaseUtils;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Global {
    /**
     * Intent action for the container activity; getUser picks the screen inside it with the
     * CONTAINER_TAG extra.
     */
    public static final String CONTAINER = "bblq.intent.action.Container";
    public static final String USEBALL = "USEBALL";
    public static final String USEBOX = "USEBOX";
    public static final String APPID = "YOUR_WECHAT_APP_ID";
    /*SharedPreferences*/
    public static final String USERSTR = "USERSTR";
    public static final String USERINFO = "USERINFO";
    public static final String DEVICE_PASSWORD = "DEVICE_PASSWORD";
    /*错误*/
    public static final String TOKEN_ERROR = "TOKEN_ERROR";
    public static final String DEVICE_ERROR = "DEVICE_ERROR";
    public static final String CONNECT_ERROR = "CONNECT_ERROR";
    public static final String UNSETDEVICEPASSWORD_ERROR = "UNSETDEVICEPASSWORD_ERROR";

    private Context mContext;

    private TaskService mTaskServiceMain;
    private SharedPreferences mSharedPreferences;

    private User mUser;
    private UserInfo mUserInfo;
    private IWXAPI msgApi;
    /**
     * Package-private and mirrored in preferences under DEVICE_PASSWORD; init loads false when the
     * key is absent.
     */
    boolean isDevicePassword;

    private Global() {

    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization makes that happen once, even across threads.
     */
    private static class SingleTonHolder {
        private static final Global INSTANCE = new Global();
    }

    public static Global getInstance() {
        return SingleTonHolder.INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        /*retrofit配置*/
        // The system property bblq.baseUrl points the app at another backend (runs and tests use
        // the replacement server on this machine).
        Retrofit mRetrofitMain = new Retrofit.Builder()
                .baseUrl(System.getProperty("bblq.baseUrl", "https://www.hoopservice.example/"))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mTaskServiceMain=mRetrofitMain.create(TaskService.class);

        /*sharedPreferences*/
        mSharedPreferences = context.getSharedPreferences("BBLQ4Android", Context.MODE_PRIVATE);//配置模式
        String userStr = mSharedPreferences.getString(USERSTR, null);
        // setUser(null) stores an empty string, which isEmpty treats like a missing key, so mUser
        // stays null and a non-read-only getUser will open LOGIN.
        if (!TextUtils.isEmpty(userStr))
            mUser = MyBaseUtils.getJsonData(userStr, new TypeToken<User>() {
            });
        String userInfo = mSharedPreferences.getString(USERINFO, null);
        if (!TextUtils.isEmpty(userInfo))
            mUserInfo = MyBaseUtils.getJsonData(userInfo, new TypeToken<UserInfo>() {
            });

        isDevicePassword=mSharedPreferences.getBoolean(DEVICE_PASSWORD,false);

        /*微信登录*/
        msgApi = WXAPIFactory.createWXAPI(context, null);
        // The API is created with a null app id and registered with APPID right after.
        msgApi.registerApp(APPID);
    }

    public TaskService getTaskServiceMain() {
        return mTaskServiceMain;
    }

    /**
     * 获取user
     * @param isGetOnly 是否只是读取，不会弹出其他页面
     * @return 当前用户
     */
    public User getUser(boolean isGetOnly) {
        // Read-only callers get the cached user, possibly null, and no screen is started.
        if(isGetOnly) return mUser;
        // Otherwise the user's type picks a step: no user opens LOGIN, type 0 or 1 opens ZHIMA,
        // type 2 calls ZhiMaFragment.getScore, type 3 or more does nothing. For example, type 1 <
        // IDCARD_PASS (2) opens ZHIMA. The user is returned in every case, null included.
        if (mUser == null)
            mContext.startActivity(new Intent(CONTAINER).putExtra("CONTAINER_TAG", "LOGIN").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        else if(mUser.type<User.IDCARD_PASS) {
            mContext.startActivity(new Intent(CONTAINER).putExtra("CONTAINER_TAG","ZHIMA").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        else if(mUser.type<User.ZHIMA_PASS) {
            ZhiMaFragment.getScore();
        }
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
        // Both branches overwrite the key rather than remove it, and apply writes to disk
        // asynchronously.
        if (user == null) mSharedPreferences.edit().putString(USERSTR, "").apply();
        else mSharedPreferences.edit().putString(USERSTR, MyBaseUtils.toJsonData(user)).apply();
    }

    public UserInfo getmUserInfo() {
        return mUserInfo;
    }

    public void setmUserInfo(UserInfo userInfo) {
        this.mUserInfo = userInfo;
        if(mUserInfo==null) mSharedPreferences.edit().putString(USERINFO,"").apply();
        else mSharedPreferences.edit().putString(USERINFO, MyBaseUtils.toJsonData(userInfo)).apply();
    }

    public IWXAPI getMsgApi() {
        return msgApi;
    }

    public boolean isDevicePassword() {
        return isDevicePassword;
    }

    public void setDevicePassword(boolean devicePassword) {
        isDevicePassword = devicePassword;
        // Kept in step with the field so that init restores the flag after a restart.
        mSharedPreferences.edit().putBoolean(DEVICE_PASSWORD,devicePassword).apply();
    }
}
