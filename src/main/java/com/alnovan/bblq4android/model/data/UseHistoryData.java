package com.alnovan.bblq4android.model.data;

/**
 * Past usage entry with address, consume amount, times, ids and a numeric num.
 */
public class UseHistoryData {
    public String address;
    public float consume;
    public String sn;
    public long startTime;
    public long endTime;
    public String id;
    public String deviceSn;
    public float num;
}
