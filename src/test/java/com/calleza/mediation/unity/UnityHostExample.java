/*
 * Plays one game session against the plugin, moving real time and the main looper's clock between
 * steps so that the banner timer and the delayed hides take place.
 */
package com.calleza.mediation.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Example host: does the Unity side's part, calling the plugin as a game does, and prints every
 * request that reaches ULSdk and every event that reaches Unity. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playAsAGame() {
        // Prints each Log call as it is made, so the ULSdk requests and Unity events appear in
        // order.
        ShadowLog.stream = System.out;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        MaxUnityPlugin.initializeSdk("SDK_KEY", "USER_ID");
        MaxUnityPlugin.showBanner("BANNER_AD_UNIT_ID");
        // Gives the banner timer time to post its openAdv 4.
        runFor(1);
        MaxUnityPlugin.loadInterstitial("INTERSTITIAL_AD_UNIT_ID");
        MaxUnityPlugin.showInterstitial("INTERSTITIAL_AD_UNIT_ID", "level_end");
        // Six seconds pass the interstitial's 5000 ms hide delay, after which the banner is asked
        // for again.
        runFor(6);
        MaxUnityPlugin.loadRewardedAd("REWARDED_AD_UNIT_ID");
        MaxUnityPlugin.showRewardedAd("REWARDED_AD_UNIT_ID", "extra_life");
        runFor(1);
        MaxUnityPlugin.loadRewardedInterstitialAd("");
        MaxUnityPlugin.showRewardedInterstitialAd("", "bonus");
        // Eleven seconds pass the rewarded interstitial's 10000 ms hide delay.
        runFor(11);
        System.out.println("getAdInfo: " + MaxUnityPlugin.getAdInfo("BANNER_AD_UNIT_ID"));
        System.out.println("getScreenDensity: " + MaxUnityPlugin.getScreenDensity());
        MaxUnityPlugin.hideBanner("BANNER_AD_UNIT_ID");
        runFor(1);
    }

    /** Lets the main looper run through the given seconds, delivering what is due. */
    private static void runFor(int seconds) {
        try {
            Thread.sleep(100); // the banner timer posts from its own thread
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Runs the main-looper posts that fall due within the given seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
