package com.alnovan.bblq4android.model.data;

/**
 * Pairs a bizNo string with an integer score.
 */
public class ZhiMaScoreData {
    public String bizNo;
    public int score;
}
