package com.quadavex.mytools.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small static helpers: JSON, click throttling, text spans, hashing, keyboard, images, app and
 * network info.
 */
public class MyBaseUtils {
    /**
     * Clicks closer than this to the last accepted click are dropped.
     */
    private static final long MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime = 0;

    /**
     * Last result of getNetConnectState, null until the first check.
     */
    private static Boolean netConnectState;

    private static Gson gson = new Gson();

    public static String toJsonData(Object object) {
        return gson.toJson(object);
    }

    /**
     * The anonymous TypeToken subclass keeps the full generic type, for example
     * new TypeToken&lt;User&gt;() {}.
     */
    public static <T> T getJsonData(String json, TypeToken<T> typeToken) {
        return gson.fromJson(json, typeToken.getType());
    }

    /**
     * True when the click may go through: at least 500 ms since the last accepted click. Only an
     * accepted click resets the time, so steady tapping still passes every 500 ms.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    /**
     * Mainland mobile number: 11 digits starting with 1.
     */
    public static boolean checkPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * Colours the first occurrence of target in text. If target is not in text, the text is
     * returned without spans.
     */
    public static SpannableString getColorText(String text, int color, String target) {
        SpannableString spannableString = new SpannableString(text);
        int start = text.indexOf(target);
        if (start != -1) {
            spannableString.setSpan(new ForegroundColorSpan(color), start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Sets the first occurrence of target to size pixels. Spans already on text (such as those of
     * getColorText) are kept.
     */
    public static SpannableString getSizeText(CharSequence text, int size, String target) {
        SpannableString spannableString = new SpannableString(text);
        int start = text.toString().indexOf(target);
        if (start != -1) {
            spannableString.setSpan(new AbsoluteSizeSpan(size), start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits.
     */
    public static String md5(String string) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Hides the soft keyboard of the activity's window. A null activity, or a window without a
     * decor view yet, is left alone.
     */
    public static void hideSoftInputPan(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // peekDecorView does not create the decor, so this is safe before setContentView.
            view = activity.getWindow().peekDecorView();
        }
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Writes bitmap as a JPEG of at most maxSize bytes to filePath. The quality drops in steps of
     * 10 down to 10; if that is still too large the picture is shrunk to 80% per step. Returns the
     * file, or null if it could not be written.
     */
    public static File imageCompressAndSave(Bitmap bitmap, String filePath, long maxSize) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        while (outputStream.size() > maxSize && quality > 10) {
            quality -= 10;
            outputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        }
        Bitmap scaled = bitmap;
        while (outputStream.size() > maxSize && scaled.getWidth() > 1 && scaled.getHeight() > 1) {
            Bitmap smaller = Bitmap.createScaledBitmap(scaled,
                    Math.max(1, scaled.getWidth() * 8 / 10), Math.max(1, scaled.getHeight() * 8 / 10), true);
            // Only the copies made here are recycled, never the caller's bitmap.
            if (scaled != bitmap) {
                scaled.recycle();
            }
            scaled = smaller;
            outputStream.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        }
        if (scaled != bitmap) {
            scaled.recycle();
        }

        File file = new File(filePath);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            outputStream.writeTo(fileOutputStream);
            fileOutputStream.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * versionName from the manifest of the context's package.
     */
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * Whether the device is connected. The answer is kept; isRefresh true (or no earlier check)
     * asks the system again, as MyBaseBroadcastReceiver does on every broadcast.
     */
    public static boolean getNetConnectState(Context context, boolean isRefresh) {
        if (isRefresh || netConnectState == null) {
            netConnectState = NetWorkUtils.isNetworkConnected(context);
        }
        return netConnectState;
    }
}
