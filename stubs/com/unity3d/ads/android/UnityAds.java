// Stand-in for the Unity video ad SDK: it is set up, but no video can ever be shown here.
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
    }

    public static void changeActivity(Activity activity) {
    }

    /**
     * Always false here. The real SDK reports true when a video is ready.
     */
    public static boolean canShow() {
        return false;
    }

    public static boolean canShowAds() {
        return false;
    }

    public static void show() {
    }
}
