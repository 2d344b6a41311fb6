package com.alnovan.bblq4android.model.data;

/**
 * Wraps a single zhimaAuthUrl string.
 */
public class ZhiMaData {
    public String zhimaAuthUrl;
}
