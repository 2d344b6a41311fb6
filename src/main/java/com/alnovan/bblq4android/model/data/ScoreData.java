package com.alnovan.bblq4android.model.data;

/**
 * Score record for a user with name, string score and creation time.
 */
public class ScoreData {
    public String id;
    public String userId;
    public String name;
    public int type;//0身份证,1芝麻信用
    public String score;
    public long createTime;
}
