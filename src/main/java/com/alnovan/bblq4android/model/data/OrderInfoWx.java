package com.alnovan.bblq4android.model.data;

/**
 * Payment order fields, all strings: appid, noncestr, packagestr, partnerid, prepayid, timestamp,
 * sign.
 */
public class OrderInfoWx {
    public String appid;
    public String noncestr;
    public String packagestr;
    public String partnerid;
    public String prepayid;
    public String timestamp;
    public String sign;
}
