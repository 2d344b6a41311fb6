/*
 * Subclasses the library's ZXingView, keeps its two layout constructors unchanged, and adds
 * getCamera, which hands out the inherited mCamera field so other code can reach the camera.
 */
package com.alnovan.bblq4android.utils;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

/**
* @desc 扫码界面类,对外提供相机对象
 */

public class MyZXingView extends ZXingView {

    public MyZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Camera getCamera(){
        return mCamera;
    }
}
