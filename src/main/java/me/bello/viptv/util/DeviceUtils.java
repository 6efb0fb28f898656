/*
 * Reports the display's width and height in pixels as a two-element array, width first.
 */
package me.bello.viptv.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtils {

    //  屏幕宽高（像素）
    public static int[] getDeviceMetric(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
