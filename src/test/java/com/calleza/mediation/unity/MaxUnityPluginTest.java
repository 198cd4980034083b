/*
 * Exercises MaxUnityPlugin under Robolectric against the ULSdk and UnityPlayer classes in stubs,
 * using ShadowLog as the record of both sides: ULSdk requests are logged as "request: {json}", and
 * Unity events as "MaxSdkCallbacks.ForwardEvent: " followed by key=value lines. Adv id 1 serves
 * interstitials, 2 rewarded interstitials, 3 rewarded ads and 4 the banner. The system property
 * "ulsdk.ready" decides which adv ids have fill, and the main looper's clock is moved by hand to
 * reach delayed hides. The plugin's static timer and showing flags are reset by reflection around
 * every test, so no state carries from one test to the next.
 */
package com.calleza.mediation.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.ULSdkMiddle;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MaxUnityPluginTest {

    /**
     * Clearing "ulsdk.ready" makes every adv id ready, and initializeSdk registers the plugin's
     * listeners. The log is cleared last, so timeline() and events() hold only what the test
     * itself caused.
     */
    @Before
    public void startAsUnity() throws Exception {
        System.clearProperty("ulsdk.ready");
        resetPluginState();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        MaxUnityPlugin.initializeSdk("SDK_KEY", "USER_ID");
        ShadowLog.clear();
    }

    /**
     * Cancels the banner timer so that its thread cannot post into the next test.
     */
    @After
    public void stop() throws Exception {
        System.clearProperty("ulsdk.ready");
        resetPluginState();
    }

    @Test
    public void initializeSdkSendsInitializedEventAndRegistersTheListeners() throws Exception {
        // These listeners fail when called. ULSdkMiddle keeps one listener per adv id, so the
        // second initializeSdk must replace all four for the test to pass.
        for (String advId : Arrays.asList("1", "2", "3", "4")) {
            ULSdkMiddle.getInstance().registerResponseListener(advId, msg -> {
                throw new AssertionError("an earlier listener got " + msg);
            });
        }
        MaxUnityPlugin.initializeSdk("SDK_KEY", "USER_ID");
        Map<String, String> initialized = new HashMap<>();
        initialized.put("name", "OnSdkInitializedEvent");
        initialized.put("consentDialogState", "2");
        initialized.put("countryCode", "CN");
        assertEquals(Collections.singletonList(initialized), events());

        // Code 1 on each id gives a displayed event for ids 1, 2 and 3, in that order, and none
        // for the banner's id 4.
        for (String advId : Arrays.asList("1", "2", "3", "4")) {
            ULSdkMiddle.getInstance().sendMsgToListener(advId, "{\"cmd\":\"/c/openAdvResult\",\"data\":{\"advId\":\"" + advId + "\",\"code\":1}}");
        }
        assertEquals(Arrays.asList("OnSdkInitializedEvent", "OnInterstitialDisplayedEvent",
                "OnRewardedInterstitialAdDisplayedEvent", "OnRewardedAdDisplayedEvent"), timeline());
    }

    @Test
    public void showBannerReportsLoadedTheTimerOpensItAndHideAndDestroyCloseIt() throws Exception {
        // The loaded event is expected at once, while openAdv 4 comes from the timer's own thread,
        // hence waitFor.
        MaxUnityPlugin.showBanner("BANNER");
        waitFor("openAdv 4");
        assertEquals("BANNER", events().get(0).get("adUnitId"));
        MaxUnityPlugin.hideBanner("BANNER");
        MaxUnityPlugin.destroyBanner("BANNER");
        // hideBanner and destroyBanner each send closeAdv 4.
        assertEquals(Arrays.asList("OnBannerAdLoadedEvent", "openAdv 4", "closeAdv 4", "closeAdv 4"), timeline());
    }

    @Test
    public void interstitialIsHiddenFiveSecondsAfterDisplayThenTheBannerReturns() throws Exception {
        MaxUnityPlugin.loadInterstitial("INTER");
        assertEquals("INTER", events().get(0).get("adUnitId"));
        assertTrue(MaxUnityPlugin.isInterstitialReady("INTER"));
        // Showing closes the banner first. ULSdkReflecter then answers openAdv 1 with code 1 on
        // the same thread, and the rewardAdvResult it sends next gives no event for an
        // interstitial.
        MaxUnityPlugin.showInterstitial("INTER", "end");
        List<String> shown = Arrays.asList("OnInterstitialLoadedEvent", "closeAdv 4", "openAdv 1", "OnInterstitialDisplayedEvent");
        assertHiddenAfter(5000, shown, "OnInterstitialHiddenEvent");
    }

    @Test
    public void rewardedAdGivesRewardThenHiddenThenTheBanner() throws Exception {
        MaxUnityPlugin.loadRewardedAd("VIDEO");
        assertTrue(MaxUnityPlugin.isRewardedAdReady("VIDEO"));
        MaxUnityPlugin.showRewardedAd("VIDEO", "life");
        // All of this is synchronous, with no looper idling: the reward, the hidden event and the
        // banner's return follow the display at once.
        assertEquals(Arrays.asList("OnRewardedAdLoadedEvent", "closeAdv 4", "openAdv 3", "OnRewardedAdDisplayedEvent",
                "OnRewardedAdReceivedRewardEvent", "OnRewardedAdHiddenEvent", "openAdv 4"), timeline());
        // Index 2 is the reward event, after loaded (0) and displayed (1).
        assertEquals("1", events().get(2).get("rewardAmount"));
    }

    @Test
    public void rewardedInterstitialIsHiddenOnlyTenSecondsAfterTheReward() throws Exception {
        MaxUnityPlugin.loadRewardedInterstitialAd("INTER_VIDEO");
        // The loaded event carries an empty adUnitId rather than the one passed in.
        assertEquals("", events().get(0).get("adUnitId"));
        assertTrue(MaxUnityPlugin.isRewardedInterstitialAdReady("INTER_VIDEO"));
        MaxUnityPlugin.showRewardedInterstitialAd("INTER_VIDEO", "bonus");
        List<String> rewarded = Arrays.asList("OnRewardedInterstitialAdLoadedEvent", "closeAdv 4", "openAdv 2",
                "OnRewardedInterstitialAdDisplayedEvent", "OnRewardedInterstitialAdReceivedRewardEvent");
        assertEquals("1", events().get(2).get("rewardAmount"));
        // Unlike the rewarded ad, the hide here waits 10000 ms after the reward.
        assertHiddenAfter(10000, rewarded, "OnRewardedInterstitialAdHiddenEvent");
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void queriesAnswerInTheEventFormatAndFromTheActivity() throws Exception {
        Map<String, String> info = new HashMap<>();
        info.put("adUnitId", "UNIT");
        info.put("networkName", "");
        info.put("creativeId", "");
        info.put("placement", "");
        info.put("revenue", "");
        assertEquals(info, parse(MaxUnityPlugin.getAdInfo("UNIT")));
        // Each entry becomes key=value followed by a newline, the same format that parse reads.
        assertEquals("a=b\n", MaxUnityPlugin.propsStrFromDictionary(Collections.singletonMap("a", "b")));
        // getAdValue is expected to give back the key it is asked for.
        assertEquals("revenue", MaxUnityPlugin.getAdValue("UNIT", "revenue"));
        // The xhdpi qualifier on this test makes the expected density 2.0.
        assertEquals(2.0f, MaxUnityPlugin.getScreenDensity(), 0f);
        MaxUnityPlugin.setDoNotSell(false);
        MaxUnityPlugin.setHasUserConsent(false);
        // Both getters are expected to be true even after the setters were given false.
        assertTrue(MaxUnityPlugin.isDoNotSell() && MaxUnityPlugin.hasUserConsent());
        assertEquals(2, MaxUnityPlugin.getConsentDialogState());
    }

    @Test
    public void adsWithNoFillFailToLoadAndToDisplayAndTheBannerReturns() throws Exception {
        // Only the banner's id 4 has fill, so ids 1, 2 and 3 answer openAdv with code 0.
        System.setProperty("ulsdk.ready", "4");
        MaxUnityPlugin.loadInterstitial("INTER");
        MaxUnityPlugin.loadRewardedAd("VIDEO");
        MaxUnityPlugin.loadRewardedInterstitialAd("INTER_VIDEO");
        MaxUnityPlugin.showInterstitial("INTER", "end");
        MaxUnityPlugin.showRewardedAd("VIDEO", "life");
        MaxUnityPlugin.showRewardedInterstitialAd("INTER_VIDEO", "bonus");
        // Each failed show closes the banner, asks for the ad, reopens the banner, and only then
        // reports the failure.
        assertEquals(Arrays.asList("OnInterstitialLoadFailedEvent", "OnRewardedAdLoadFailedEvent",
                "OnRewardedInterstitialAdLoadFailedEvent",
                "closeAdv 4", "openAdv 1", "openAdv 4", "OnInterstitialAdFailedToDisplayEvent",
                "closeAdv 4", "openAdv 3", "openAdv 4", "OnRewardedAdFailedToDisplayEvent",
                "closeAdv 4", "openAdv 2", "openAdv 4", "OnRewardedInterstitialAdFailedToDisplayEvent"), timeline());
        List<Map<String, String>> events = events();
        // Events 0 to 2 are the load failures with errorCode -2; events 3 to 5 are the display
        // failures with -1.
        for (int i = 0; i < 6; i++) {
            assertEquals(i < 3 ? "-2" : "-1", events.get(i).get("errorCode"));
        }

        // "".split(",") gives [""], so no adv id is ready, the banner's included.
        System.setProperty("ulsdk.ready", "");
        MaxUnityPlugin.showBanner("BANNER");
        // showBanner is expected to report this failure at once, without waiting for the timer.
        assertEquals("-1", events().get(6).get("errorCode"));
        assertEquals("OnBannerAdLoadFailedEvent", events().get(6).get("name"));
    }

    @Test
    public void bannerStaysClosedWhileAnotherFullscreenAdShows() throws Exception {
        MaxUnityPlugin.showInterstitial("INTER", "end");
        // After the interstitial is shown, only ids 1 and 4 stay ready, so the rewarded ad on id 3
        // fails.
        System.setProperty("ulsdk.ready", "1,4");
        MaxUnityPlugin.showRewardedAd("VIDEO", "life");
        // No openAdv 4 follows the rewarded failure, because the interstitial is still showing.
        // The banner returns only once, when the interstitial hides after 5000 ms.
        List<String> failed = Arrays.asList("closeAdv 4", "openAdv 1", "OnInterstitialDisplayedEvent",
                "closeAdv 4", "openAdv 3", "OnRewardedAdFailedToDisplayEvent");
        assertHiddenAfter(5000, failed, "OnInterstitialHiddenEvent");
    }

    @Test
    public void messagesWithoutCmdOrDataGiveNoEvent() throws Exception {
        // Sends a message without cmd, one without data, and one that is not JSON. Each reaches
        // the listener directly on this thread, so an exception thrown there would fail the test.
        for (String advId : Arrays.asList("1", "2", "3", "4")) {
            ULSdkMiddle.getInstance().sendMsgToListener(advId, "{\"cmd\":\"/c/openAdvResult\"}");
            ULSdkMiddle.getInstance().sendMsgToListener(advId, "{\"data\":{\"advId\":\"" + advId + "\",\"code\":1}}");
            ULSdkMiddle.getInstance().sendMsgToListener(advId, "not json");
        }
        // Runs past the longest hide delay of 10000 ms, so that a delayed event would also show
        // up.
        idle(10000);
        assertEquals(Collections.emptyList(), timeline());
    }

    /** What reached Unity (event names) and ULSdk ("openAdv 4"), in order. */
    private static List<String> timeline() throws Exception {
        List<String> timeline = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("UnityPlayer")) {
                timeline.add(parse(unityMessage(item)).get("name"));
            } else if (item.tag.equals("ULSdk")) {
                // Strips the "request: " prefix that ULSdkReflecter logs.
                JSONObject request = new JSONObject(item.msg.substring("request: ".length()));
                // "/c/openAdv" with advId "4" becomes "openAdv 4".
                timeline.add(request.getString("cmd").substring(3) + " " + request.getJSONObject("data").getString("advId"));
            }
        }
        return timeline;
    }

    private static List<Map<String, String>> events() {
        List<Map<String, String>> events = new ArrayList<>();
        // Holds only Unity's side, in the order sent, so an index is a position among events
        // alone.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            events.add(parse(unityMessage(item)));
        }
        return events;
    }

    private static String unityMessage(ShadowLog.LogItem item) {
        String prefix = "MaxSdkCallbacks.ForwardEvent: ";
        // Fails, showing the message, unless it went to MaxSdkCallbacks.ForwardEvent.
        assertTrue(item.msg, item.msg.startsWith(prefix));
        return item.msg.substring(prefix.length());
    }

    private static Map<String, String> parse(String props) {
        Map<String, String> map = new HashMap<>();
        for (String line : props.split("\n")) {
            // Splits at the first '=', so a value may itself hold '='. A line with no '=' would
            // throw StringIndexOutOfBoundsException.
            int equals = line.indexOf('=');
            map.put(line.substring(0, equals), line.substring(equals + 1));
        }
        // Every line, the last one included, must end with a newline. split drops the trailing
        // empty piece, so "a=b\n" gives a single entry.
        assertTrue(props.endsWith("\n"));
        return map;
    }

    /** Until millis have passed only the shown events stand; then the hidden event and the banner follow. */
    private static void assertHiddenAfter(long millis, List<String> shown, String hiddenEvent) throws Exception {
        // Stopping 1 ms short pins the delay exactly: for 5000, nothing more appears at 4999 ms,
        // and the hidden event and openAdv 4 appear at 5000 ms.
        idle(millis - 1);
        assertEquals(shown, timeline());
        idle(1);
        List<String> hidden = new ArrayList<>(shown);
        hidden.addAll(Arrays.asList(hiddenEvent, "openAdv 4"));
        assertEquals(hidden, timeline());
    }

    private static void idle(long millis) {
        // Robolectric's main looper is paused, so delayed posts run only when its clock is moved
        // on here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The banner timer runs on its own thread: wait for its request, then deliver what it posted. */
    private static void waitFor(String request) throws Exception {
        // Polls up to 500 times at 10 ms, about 5 s of real time, because the looper clock does
        // not drive the timer thread.
        for (int i = 0; i < 500 && !timeline().contains(request); i++) {
            Thread.sleep(10);
        }
        // Then runs whatever the timer posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(timeline().contains(request));
    }

    private static void resetPluginState() throws Exception {
        // mTimer, isInterShowing, isVideoShowing and isInterVideoShowing are static fields of
        // MaxUnityPlugin. If one is renamed, getDeclaredField throws NoSuchFieldException.
        Field timer = MaxUnityPlugin.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        if (timer.get(null) != null) {
            ((Timer) timer.get(null)).cancel();
        }
        timer.set(null, null);
        // A showing flag left true would keep the banner closed in the next test, as
        // bannerStaysClosedWhileAnotherFullscreenAdShows relies on.
        for (String flag : Arrays.asList("isInterShowing", "isVideoShowing", "isInterVideoShowing")) {
            Field field = MaxUnityPlugin.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, false);
        }
    }
}
