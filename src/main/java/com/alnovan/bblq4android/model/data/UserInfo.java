package com.alnovan.bblq4android.model.data;

/**
 * Profile details persisted by Global under USERINFO, including score, wallet and flags for device
 * password and question.
 */
public class UserInfo {
    public String phone;
    public String nickname;
    public String userId;
    public int score;//积分
    public String icon;
    public String name;
    public boolean hasDevicePwd;//是否设置了存物柜密码
    public boolean hasQuestion;//是否设置验证问题
    public String question;//如果设置过验证问题就显示
    public float wallet;//账户
}
