/*
 * Wraps one interstitial ad for a screen. The constructor creates the ad for the given ad unit and
 * requests an ad right away. Every show method then requests a fresh ad, so the next call has one
 * loading. The delayed variants sleep on a background thread and post back to the UI thread
 * through the context, so that context must be an Activity. The public static strings name the ad
 * unit each screen passes in.
 */
package ru.tortador.lab.thememanager.Managers;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager{

    public static String THEME_ACTIVITY = "YOUR_AD_UNIT_ID_1";
    public static String FONT_GENERATOR_STEP1 = "YOUR_AD_UNIT_ID_2";
    public static String FONT_INSTALL_ACTIVITY = "YOUR_AD_UNIT_ID_1";
    public static String ICON_DOWN_ACTIVITY = "YOUR_AD_UNIT_ID_3";
    public static String MAIN_ACTIVITY = "YOUR_AD_UNIT_ID_4";

    private String adUnit;
    private Context context;
    private AdRequest adRequest;
    private InterstitialAd interstitialAd;

    public AdManager(Context context, String adUnit){
        this.context = context;
        this.adUnit = adUnit;
        // Order matters: loadAdRequest calls loadAd on interstitialAd, so the ad object has to
        // exist first.
        initAdView();
        loadAdRequest();
    }

    private void initAdView(){
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnit);
    }

    private void loadAdRequest(){
        // A new request is built on every call, registering fixed test devices and the emulator so
        // those receive test ads.
        adRequest = new AdRequest.Builder()
                .addTestDevice("B9287CA07173C8AE5EBC11444364ACDF")
                .addTestDevice("0F16C5AE03B834D19AED1F77889DAA6D")
                .addTestDevice("0954B14D8E8D0BEE5EB51A838996C066")
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

        interstitialAd.loadAd(adRequest);
    }

    public void showAd(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(interstitialAd.isLoaded()){
                            interstitialAd.show();
                        }
                        // Reload whether or not an ad was shown, so an ad that had not loaded yet
                        // gets another attempt.
                        loadAdRequest();
                    }
                });
            }
        }).start();
    }

    public void showAd_shortDelay(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(interstitialAd.isLoaded()){
                            interstitialAd.show();
                        }
                        loadAdRequest();
                    }
                });
            }
        }).start();
    }

    public void showAd_noDelay(){
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }
        // Same show-then-reload step as the delayed variants, run at once on the caller's thread.
        loadAdRequest();
    }

    public boolean isAdLoaded(){
        return interstitialAd.isLoaded();
    }

    public void addAdListener(AdListener adListener){
        interstitialAd.setAdListener(adListener);
        // Reloads after attaching the listener so the listener receives the callbacks of this new
        // request.
        loadAdRequest();
    }

}
