package com.alnovan.bblq4android.model.data;

/**
 * Recharge order record with amount, creation time, state code and payment type code.
 */
public class RechargeData {
    public String id;
    public String userId;
    public float chargeQuota;
    public long createTime;
    public int state;//0新建订单,1下单成功,2下单失败,3支付成功9,支付失败
    public int type;//0:支付宝;1:微信
}
