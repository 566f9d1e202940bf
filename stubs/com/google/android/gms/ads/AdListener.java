// Stand-in for Google's ad SDK: the ad events the app listens to. No ad loads here, so none is sent.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
