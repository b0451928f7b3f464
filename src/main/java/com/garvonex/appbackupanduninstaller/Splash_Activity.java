package com.garvonex.appbackupanduninstaller;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.InterstitialAd;

/**
 * Launcher. It starts loading the interstitial that the other screens show once it has loaded,
 * then opens the main screen and finishes.
 */
public class Splash_Activity extends AppCompatActivity {

    public static InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        interstitialAd.loadAd();
        Intent i = new Intent(this, SA_MainActivity.class);
        i.putExtra("isaddshow", "isaddshow");
        startActivity(i);
        finish();
    }
}
