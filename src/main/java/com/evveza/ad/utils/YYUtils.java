/*
 * Static helpers shared by the ad code: dp-to-pixel conversion, string resource lookup, MD5 hex
 * hashing and a material id built from it, bounded random ints, and Glide image loading. None of
 * them keeps state between calls.
 */
package com.evveza.ad.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.security.MessageDigest;
import java.util.Random;

public class YYUtils {

    private static final String TAG = "YYUtils";



    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel. For example,
     * 10dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }



    public static String generateMaterialId(String scene,
                                            String ads,
                                            String theme,
                                            String host,
                                            String eventId) {
        String joined = "";
        // A null scene is appended as the text "null", while the four later parts turn null into
        // an empty string.
        joined += scene;
        joined += ads == null ? "" : ads;
        joined += theme == null ? "" : theme;
        joined += host == null ? "" : host;
        joined += eventId == null ? "" : eventId;
        // md5 already yields lowercase hex, so toLowerCase only guards the format. The same five
        // inputs always give the same id.
        return md5(joined).toLowerCase();
    }



    public static int getRandom(int min, int max) {
        Random random = new Random();
        // max must be positive or nextInt throws. For min=2 and max=5, nextInt(5) gives 0 to 4, %
        // 4 maps these to 0 to 3 (4 wraps to 0), and +2 gives 2 to 5.
        int resValue = random.nextInt(max) % (max - min + 1) + min;
        return resValue;
    }

    public static String getString(Context context, int stringId) {
        return context.getString(stringId);
    }

    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] bytes = md5.digest(string.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                // The mask turns the signed byte into 0 to 255, so toHexString gives no
                // sign-extended ffffff prefix. For example, byte -1 becomes ff.
                String temp = Integer.toHexString(b & 0xff);
                // Single digits get a leading zero, so 0x0a becomes 0a. This keeps every byte two
                // characters long and the whole result 32 characters.
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result.append(temp);
            }
            return result.toString();
        } catch (Exception e) {
            // On any failure the trace is printed and the method returns the same empty string it
            // returns for empty input.
            e.printStackTrace();
        }
        return "";
    }



    public static void loadImage(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Glide.with(imageView) ties the request to that view's lifecycle. The empty-url return
        // above leaves the current image untouched.
        Glide.with(imageView).load(url).into(imageView);
    }

}
