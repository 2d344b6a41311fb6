package com.alnovan.bblq4android.model.data;

/**
 * Logged-in user persisted by Global; getUser compares type with IDCARD_PASS and ZHIMA_PASS to
 * choose the next step.
 */
public class User {
    public static final int PHONE_PASS=1;
    public static final int IDCARD_PASS=2;
    public static final int ZHIMA_PASS=3;
    public String userId;
    public String phone;
    public String email;
    public String token;
    public int type;//0:认证未通过;1:电话认证通过;2:实名认证通过;3:芝麻信用通过
}
