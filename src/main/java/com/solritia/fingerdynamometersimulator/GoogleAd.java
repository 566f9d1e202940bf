/*
 * Loads both Google Mobile Ads formats for one activity. The constructor casts the context to
 * Activity, prepares a full-screen interstitial and then loads the banner found in that activity's
 * layout. The interstitial requests a new ad each time one is closed, so showInterstitial can be
 * called again and again and shows an ad whenever one has finished loading.
 */
package com.solritia.fingerdynamometersimulator;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Настройки показа рекламы
 */
public class GoogleAd extends Application {

    // полноэкранная реклама
    public InterstitialAd interstitial;
    Activity activity;

    public GoogleAd(Context context) {

        // The context must be an Activity whose content view is already set, because initBanner
        // looks up the adVi view in it; MainActivity builds this object after setContentView.
        activity = (Activity)context;

        initInterstitial(context);
        initBanner(context);
    }

    //
    // ИНИЦИАЛИЗАЦИЯ БАННЕРА
    //
    private void initBanner(Context context){

        // инициализация баннера
        AdView mAdView = activity.findViewById(R.id.adVi);
        AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
        adRequestBannerBuilder.addTestDevice(context.getString(R.string.tester_id));
        AdRequest adRequestBanner = adRequestBannerBuilder.build();
        mAdView.loadAd(adRequestBanner);

    }

    //
    // ИНИЦИАЛИЗАЦИЯ ПОЛНОЭКРАННОГО БАННЕРА
    //

    private void initInterstitial(Context context){
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(R.string.banner_inter));

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice(context.getString(R.string.tester_id));
        final AdRequest adRequest = adRequestBuilder.build();

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading again on close keeps an ad ready for the next showInterstitial call,
                // reusing the same request built above.
                interstitial.loadAd(adRequest);
            }
        });

        interstitial.loadAd(adRequest);
    }

    //
    // ПОКАЗ ПОЛНОЭКРАННОГО БАННЕРА С ЗАДЕРЖКОЙ
    //
    public void showInterstitial(int delay){

        // задержка перед отображением
        new Handler().postDelayed(new Runnable() {
            // The Handler is bound to the looper of the thread that calls showInterstitial, so the
            // call has to come from a thread with a looper, such as the UI thread.
            @Override
            public void run() {
                // If nothing has loaded when the delay ends, the call does nothing and nothing is
                // queued for later.
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        }, delay);
    }

}
