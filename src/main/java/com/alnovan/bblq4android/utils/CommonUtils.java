/*
 * Shared keys and size limits, plus data-binding adapters that fill an ImageView from a URL
 * through the Universal Image Loader singleton or from a resource id. A view that sets both
 * imageUrl and imagePlaceHolder gets the three-argument adapter; imageUrl alone gets the
 * two-argument one.
 */
package com.alnovan.bblq4android.utils;

import android.databinding.BindingAdapter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * @desc 通用的一些常量和方法
 */
public class CommonUtils {

    public static final String USERINFO = "USERINFO";
    public static final String TASKDETAIL = "TASKDETAIL";
    public static final String BUCKET="cover";//bucket
    //照片上传大小的限制
    public static final long UPLOADLIMIT=50*1024;
    //照片裁剪大小的限制
    public static final long CROPLIMIT=512*1024;

    /**
     * @desc 加载网络图片
     */
    @BindingAdapter("bind:imageUrl")
    public static void loadImage(ImageView view, String url) {
        // Clearing first keeps a reused view from showing its old picture while the new one loads.
        view.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(url,view);
    }
    /**
     * @desc 加载本地图片
     */
    @BindingAdapter("bind:imageDrawable")
    public static void loadImage(ImageView view, int rsc_id) {
        view.setImageBitmap(null);
        // An id of -1 leaves the view empty.
        if (rsc_id!=-1)
            view.setImageResource(rsc_id);
    }
    /**
     * @desc 加载网络图片,显示加载占位图
     * @param view 图片的对象
     * @param newValue 图片的url
     * @param drawable 图片的占位图
     */
    @BindingAdapter({"bind:imageUrl", "bind:imagePlaceHolder"})
    public static void loadImage(ImageView view, String newValue, Drawable drawable) {
        view.setImageBitmap(null);
        // Fades in over 1000 ms only for images fetched from the network, not from the disk or
        // memory cache; the placeholder covers empty URIs and failures, and nothing shows while
        // loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(1000,true, false, false)).showImageForEmptyUri(drawable)//uri为空时显示
                                                                       .showImageOnFail(drawable)//加载失败显示
                                                                       .showImageOnLoading(null)//加载中显示
                                                                       .build();
        ImageLoader.getInstance().displayImage(newValue, view, options);
    }

}
