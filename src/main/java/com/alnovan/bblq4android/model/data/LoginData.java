/*
 * Login request body built by LoginModel; clientId and pType have fixed defaults, so the
 * constructor sets only the caller's four values.
 */
package com.alnovan.bblq4android.model.data;

public class LoginData {
    public String phone;
    public String captcha;
    public Double latitude;
    public Double longitude;
    public String clientId="YOUR_CLIENT_ID";
    public int pType=2;//客户端类型（1：ios;2:android）

    public LoginData(String phone,String captcha,Double latitude,Double longitude){
        this.phone=phone;
        this.captcha=captcha;
        this.latitude=latitude;
        this.longitude=longitude;
    }
}
