/*
 * Declares the server API as a Retrofit interface: string constants build each endpoint path from
 * a shared prefix, and each method binds one path to an HTTP verb and a parameter style. Most
 * calls are GETs whose parameters come from a caller-built map sent as the query string. Login and
 * user updates send a converted body, register posts form fields, and the avatar change is
 * multipart. Every call returns a Call of ResultData typed by its payload, so a MyCallBack given
 * to enqueue sees the ResultData body and routes its error_code.
 */
package com.alnovan.bblq4android.utils;

import com.alnovan.bblq4android.model.data.DeviceData;
import com.alnovan.bblq4android.model.data.ItemPlace;
import com.alnovan.bblq4android.model.data.LoginData;
import com.alnovan.bblq4android.model.data.OrderInfo;
import com.alnovan.bblq4android.model.data.OrderInfoWx;
import com.alnovan.bblq4android.model.data.RechargeData;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.ScoreData;
import com.alnovan.bblq4android.model.data.StateData;
import com.alnovan.bblq4android.model.data.UpdateUser;
import com.alnovan.bblq4android.model.data.UseData;
import com.alnovan.bblq4android.model.data.UseHistoryData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.model.data.UserInfo;
import com.alnovan.bblq4android.model.data.ZhiMaData;
import com.alnovan.bblq4android.model.data.ZhiMaScoreData;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

/**
 * @desc 服务器接口
 */
public interface TaskService {
    String rootUrl = "https://www.hoopsapp.example/";
        String model = "/bblq";//接口前缀
    String CLIENT_ID = "YOUR_CLIENT_ID";
    /**
     * Used by a POST whose LoginData body is turned into the request body by the Retrofit
     * instance's converter; unlike most calls it takes no query map.
     */
    String LOGIN = model + "/user/login";// 登录
    String GET_USER_INFO = model + "/user/info";//个人信息
    String RECHARGE_LIST = model + "/user/chargeinfo";//充值信息
    /**
     * Its POST carries both the query map and an UpdateUser body.
     */
    String UPDATE_USER = model + "/user/update";//更新用户信息
    String CHANGE_HEAD_ICON = model + "/user/icon";//头像
    String PLACE = model + "/court/query";//球房列表信息
    /**
     * Answers with StateData describing the service the user currently holds.
     */
    String CURRENTSERVICE = model + "/device/currentservice";//获取用户当前的服务
    /**
     * This endpoint, CLOSE_BOX, USER_BOX and USER_BALL all answer with UseData.
     */
    String GET_BALL_RESULT = model + "/user/useballinfo";//获取用户操作设备的结果
    String CLOSE_BOX = model + "/device/closestoragebox";//关闭用户当前占用的储物柜
    /**
     * Answers with a plain ResultData that has no typed payload.
     */
    String GET_CAPTCHA = model + "/get-phone-captcha";//验证码
    String EXIT = model + "/user/logout";//退出登录
    /**
     * Both charge endpoints are GETs with query parameters; the Alipay one yields OrderInfo and
     * the WeChat one OrderInfoWx.
     */
    String ALIPAY = model + "/alipay/charge/init";//支付宝充值
    String WX_PAY = model + "/wxpay/charge/init";//微信充值
    String ZHI_MA = model + "/user/authentication/init";//获取芝麻信用信息
    /**
     * Its call answers with ResultData of a String.
     */
    String ZHI_MA_CALLBACK = model + "/user/authentication/callback";//芝麻认证回调
    String CHECK_SAFE = model + "/user/secqa";//验证问题安全性
    /**
     * Answers with a list of UseHistoryData.
     */
    String USEHISTORY = model + "/device/usehistory";//获取使用历史
    String USER_BOX = model + "/device/usestoragebox";//使用储物柜
    String USER_BALL = model + "/device/useball";//使用球
    String DEVICE_STATE = model + "/device/state";//设备状态
    /**
     * Answers with ZhiMaScoreData.
     */
    String GET_ZHIMA_SCORE = model + "/user/authentication/zhimascore";//获取芝麻信用加分
    /**
     * Form-encoded POST: phone and language travel as fields in the body, not in a query map.
     */
    String REGISTER = model + "/user/register?";// 注册
    /**
     * Answers with a list of ScoreData.
     */
    String SCORE_LIST = model + "/user/score";// 积分


    /**
     * 发送验证码
     */
    @GET(TaskService.GET_CAPTCHA)
    Call<ResultData> getCaptcha(@QueryMap Map<String, Object> options);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST(TaskService.REGISTER)
    Call<ResultData<User>> register(@Field("phone") String phone, @Field("language") String language);

    /**
     * 登录
     */
    @POST(TaskService.LOGIN)
    Call<ResultData<User>> login(@Body LoginData loginData);

    /**
     * 退出
     */
    @GET(TaskService.EXIT)
    Call<ResultData> exit(@QueryMap Map<String, Object> options);

    /**
     * 获取信息
     */
    @GET(TaskService.GET_USER_INFO)
    Call<ResultData<UserInfo>> getUserInfo(@QueryMap Map<String, Object> options);

    /**
     * 更新用户信息
     */
    @POST(TaskService.UPDATE_USER)
    Call<ResultData> updateUser(@QueryMap Map<String, Object> options,@Body UpdateUser updateUser);


    /**
     * 更改头像
     */
    @Multipart
    @POST(TaskService.CHANGE_HEAD_ICON)
    Call<ResultData> changeHeadIcon(@QueryMap Map<String, Object> options, @Part("description") RequestBody description,
                                    @Part MultipartBody.Part file);
    /**
     * 充值列表
     */
    @GET(TaskService.RECHARGE_LIST)
    Call<ResultData<ArrayList<RechargeData>>> getRechargeList(@QueryMap Map<String, Object> options);
    /**
     * 球房列表
     */
    @GET(TaskService.PLACE)
    Call<ResultData<ArrayList<ItemPlace>>> getPlace(@QueryMap Map<String, Object> options);

    /**
     * 检查用户有没有在用的服务
     */
    @GET(TaskService.CURRENTSERVICE)
    Call<ResultData<StateData>> getCurrentService(@QueryMap Map<String, Object> options);

    /**
     * 关闭用户的储物柜
     */
    @GET(TaskService.CLOSE_BOX)
    Call<ResultData<UseData>> closeBox(@QueryMap Map<String, Object> options);
    /**
     * 使用球
     */
    @GET(TaskService.USER_BALL)
    Call<ResultData<UseData>> useBall(@QueryMap Map<String, Object> options);

    /**
     * 使用储物柜
     */
    @GET(TaskService.USER_BOX)
    Call<ResultData<UseData>> useBox(@QueryMap Map<String, Object> options);

    /**
     * 获取用户操作设备的结果
     */
    @GET(TaskService.GET_BALL_RESULT)
    Call<ResultData<UseData>> getBallResult(@QueryMap Map<String, Object> options);

    /**
     * 使用历史
     */
    @GET(TaskService.USEHISTORY)
    Call<ResultData<ArrayList<UseHistoryData>>> getUseHistory(@QueryMap Map<String, Object> options);

    /**
     * 支付宝充值
     */
    @GET(TaskService.ALIPAY)
    Call<ResultData<OrderInfo>> getOrderAlipay(@QueryMap Map<String, Object> options);

    /**
     * 微信支付
     */
    @GET(TaskService.WX_PAY)
    Call<ResultData<OrderInfoWx>> getOrderWXpay(@QueryMap Map<String, Object> options);

    /**
     * 芝麻信用
     */
    @GET(TaskService.ZHI_MA)
    Call<ResultData<ZhiMaData>> initZhiMa(@QueryMap Map<String, Object> options);


    /**
     * 通知服务器芝麻认证完成
     */
    @GET(TaskService.ZHI_MA_CALLBACK)
    Call<ResultData<String>> zhiMaCallBack(@QueryMap Map<String, Object> options);


    /**
     * 检查安全性问题
     */
    @GET(TaskService.CHECK_SAFE)
    Call<ResultData> checkSafe(@QueryMap Map<String, Object> options);
    /**
     * 获取设备状态
     */
    @GET(TaskService.DEVICE_STATE)
    Call<ResultData<DeviceData>> getDeviceState(@QueryMap Map<String, Object> options);

    /**
     * 获取芝麻信用积分接口
     */
    @GET(TaskService.GET_ZHIMA_SCORE)
    Call<ResultData<ZhiMaScoreData>> getZHiMaScore(@QueryMap Map<String, Object> options);

    /**
     * 积分列表
     */
    @GET(TaskService.SCORE_LIST)
    Call<ResultData<ArrayList<ScoreData>>> getSoreList(@QueryMap Map<String, Object> options);
}
