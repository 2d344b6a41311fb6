package com.alnovan.bblq4android.model.data;

/**
 * Response envelope: state flags success, result holds the typed payload and error the message.
 */
public class ResultData<Data> {
    public boolean state;
    public int page;
    public int cursor;
    public int limit;
    public Data result;
    public int total;
    public String error;
    public String error_code;
    public String request;
}
