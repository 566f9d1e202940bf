/*
 * Shows a splash screen while a Google interstitial loads, then opens MainActivity. If the ad
 * loads first, it is shown and MainActivity opens once it is closed. If 5 seconds pass first,
 * MainActivity opens straight away. The started flag lets only the first of these paths act.
 */
package com.solritia.fingerdynamometersimulator;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashScreen extends AppCompatActivity{

    InterstitialAd mInterstitialAd;

    /**
     * Set by whichever comes first, the ad loading or the timeout, so the other path does nothing.
     */
    boolean started;

    Handler handler;
    Runnable timeout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice(getString(R.string.tester_id));
        final AdRequest adRequest = adRequestBuilder.build();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.banner_inter));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // An ad that loads after the timeout has already opened MainActivity is never
                // shown.
                if (!started) {
                    started = true;
                    mInterstitialAd.show();
                }
            }
            @Override
            public void onAdClosed() {
                // Runs only after the ad shown by onAdLoaded is closed; finish removes the splash
                // from the back stack.
                startActivity(new Intent(SplashScreen.this, MainActivity.class));
                finish();
            }
        });

        mInterstitialAd.loadAd(adRequest);

        // если реклама не загрузилась за 5 секунд, переходим на главный экран
        handler = new Handler();
        // The Runnable is kept in a field so onStop can remove it and onRestart can post it again.
        handler.postDelayed(timeout = new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    started = true;
                    startActivity(new Intent(SplashScreen.this, MainActivity.class));
                    finish();
                }
            }
        }, 5000);


    }

    // Leaving the splash screen stops the timeout, and coming back starts it again.
    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(timeout);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The timeout starts over with the full 5000 ms, not the time that was left.
        handler.postDelayed(timeout, 5000);
    }
}
