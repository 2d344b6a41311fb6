package com.alnovan.bblq4android.model.data;

/**
 * One usage record: num, consume amount, start and end times, and serial and id fields.
 */
public class UseData{
    public String num;
    public float consume;
    public long endTime;
    public String sn;
    public long startTime;

    public String ballSn;
    public String id;
    public String type;
    public String deviceSn;
}
