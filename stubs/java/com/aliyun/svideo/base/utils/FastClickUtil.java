// Stand-in for the Aliyun short-video UI's FastClickUtil: tells a repeated tap from a new one.
package com.aliyun.svideo.base.utils;

public class FastClickUtil {

    /** Calls closer together than this many milliseconds count as one. */
    public static final long FAST_CLICK_WINDOW_MS = 500;

    private static long lastClickTime;

    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_WINDOW_MS;
        lastClickTime = now;
        return fast;
    }
}
