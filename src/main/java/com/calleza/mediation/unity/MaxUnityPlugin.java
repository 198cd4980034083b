/*
 * Serves as a Unity-facing ad plugin in which every entry point is a static method. Most methods
 * only log and return fixed values. Interstitial, rewarded, rewarded-interstitial and banner calls
 * become JSON command strings sent through ULSdkReflecter.request, and their readiness is read
 * from ULSdkMiddle.checkAdvState. Replies come back as JSON messages to four listeners, which
 * initializeSdk hands to ULSdkMiddle; the listeners turn replies into key=value event strings that
 * forwardUnityEventWithArgs sends to the Unity object "MaxSdkCallbacks". Three static flags record
 * which fullscreen ad is up, and showBannerAtOnce checks them before reopening the banner, both on
 * ad close and on a two-minute Timer started by the first showBanner call.
 */
package com.calleza.mediation.unity;

import android.os.Handler;
import android.util.Log;

import cn.ulsdk.reflecter.ULSdkReflecter;

import com.unity3d.player.ULSdkMiddle;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * All state is static, so every caller in the process shares the same flags, timer and listeners.
 */
public class MaxUnityPlugin {

    private static final String TAG = "MaxUnityPlugin";

    /**
     * Slot ids sent as advId in every request, used as keys for registerResponseListener and
     * checkAdvState, and compared with the advId inside each reply.
     */
    private static final String BANNER_ADV_ID = "4";
    private static final String INTERSTITIAL_ADV_ID = "1";
    private static final String INTER_VIDEO_ADV_ID = "2";
    private static final String VIDEO_ADV_ID = "3";
    /**
     * Values for the adUnitId field of events this class raises on its own. Load events echo the
     * caller's id instead, except the rewarded-interstitial one. INTER_VIDEO_ID is empty, so every
     * rewarded-interstitial event carries an empty adUnitId.
     */
    private static final String BANNER_ID = "BANNER_AD_UNIT_ID";
    private static final String INTERSTITIAL_ID = "INTERSTITIAL_AD_UNIT_ID";
    private static final String INTER_VIDEO_ID = "";
    private static final String VIDEO_ID = "REWARDED_AD_UNIT_ID";

    /// MaxSdk

    @Deprecated
    public static void loadVariables() {
    }

    /**
     * Both arguments are only logged. Unity gets an OnSdkInitializedEvent with fixed
     * consentDialogState and countryCode values before any listener is registered. That event is
     * posted through runOnUiThread, so from a background thread it arrives after this method
     * returns.
     */
    public static void initializeSdk(String signatureOrSdkKey, String userIdentifier) {
        Log.i(TAG, "initializeSdk: " + signatureOrSdkKey + "; " + userIdentifier);
        HashMap<String, String> propsMap = new HashMap<>();
        propsMap.put("name", "OnSdkInitializedEvent");
        propsMap.put("consentDialogState", "2");
        propsMap.put("countryCode", "CN");
        forwardUnityEventWithArgs(propsMap);

        // Each listener is keyed by one slot id, and each one also re-checks advId in the message
        // body, so a reply is acted on only when both match.
        ULSdkMiddle.getInstance().registerResponseListener(INTERSTITIAL_ADV_ID, interstitialListener);
        ULSdkMiddle.getInstance().registerResponseListener(INTER_VIDEO_ADV_ID, interVideoListener);
        ULSdkMiddle.getInstance().registerResponseListener(VIDEO_ADV_ID, videoListener);
        ULSdkMiddle.getInstance().registerResponseListener(BANNER_ADV_ID, bannerListener);

    }

    /**
     * Returns true even before initializeSdk has run, so Unity never waits on initialization.
     */
    public static boolean isInitialized(){
        Log.i(TAG, "isInitialized: ");
        return true;
    }

    /**
     * Matches the consentDialogState value sent in the init event, so the polled state and the
     * event agree.
     */
    public static int getConsentDialogState() {
        Log.i(TAG, "getConsentDialogState: ");
        return 2;
    }

    public static void showMediationDebugger() {
        Log.i(TAG, "showMediationDebugger: ");
    }

    /**
     * Empty string rather than null, so callers that parse it get an empty result instead of a
     * null reference.
     */
    public static String getSdkConfiguration() {
        Log.i(TAG, "getSdkConfiguration: ");
        return "";
    }

    public static String getAvailableMediatedNetworks() {
        Log.i(TAG, "getAvailableMediatedNetworks: ");
        return "";
    }

    /// Utils

    public static void setExceptionHandlerEnabled(boolean enabled) {
        // Only logs; nothing in this class installs or removes a handler.
        Log.i(TAG, "setExceptionHandlerEnabled: " + enabled);

    }

    /**
     * Always false, so callers take their phone-layout path.
     */
    public static boolean isTablet() {
        Log.i(TAG, "isTablet: ");
        return false;
    }

    /**
     * This and the two layout getters below return an empty string for any ad unit.
     */
    public static String getCrossPromoAdLayout(String adUnitIdentifier) {
        Log.i(TAG, "getCrossPromoAdLayout: " + adUnitIdentifier);
        return "";
    }

    public static String getBannerLayout(String adUnitIdentifier) {
        Log.i(TAG, "getBannerLayout: " + adUnitIdentifier);
        return "";
    }

    public static String getMRecLayout(String adUnitIdentifier) {
        Log.i(TAG, "getMRecLayout: " + adUnitIdentifier);
        return "";
    }

    /**
     * The only Utils method that reads the device. It needs UnityPlayer.currentActivity to be set,
     * or the call throws NullPointerException.
     */
    public static float getScreenDensity() {
        Log.i(TAG, "getScreenDensity: ");
        return UnityPlayer.currentActivity.getResources().getDisplayMetrics().density;
    }

    /**
     * Always 0 whatever width is passed.
     */
    public static float getAdaptiveBannerHeight(float view) {
        Log.i(TAG, "getAdaptiveBannerHeight: " + view);
        return 0;
    }

    private static void maybeInitializePlugin() {
        // Only logs; plugin setup happens in initializeSdk.
        Log.i(TAG, "maybeInitializePlugin: ");
    }

    /**
     * Reports the plugin as initialized unconditionally.
     */
    private static boolean isPluginInitialized() {
        Log.i(TAG, "isPluginInitialized: ");
        return true;
    }

    /**
     * Reports readiness unconditionally, matching isInitialized.
     */
    private static boolean isReadyToInteractWithSdk() {
        Log.i(TAG, "isReadyToInteractWithSdk: ");
        return true;
    }

    /// Privacy

    public static void setHasUserConsent(boolean hasUserConsent) {
        // The flag is not stored: after setHasUserConsent(false), hasUserConsent() still returns
        // true.
        Log.i(TAG, "setHasUserConsent: " + hasUserConsent);
    }

    public static boolean hasUserConsent() {
        Log.i(TAG, "hasUserConsent: ");
        return true;
    }

    /**
     * Fixed false; setIsAgeRestrictedUser below does not change it.
     */
    public static boolean isAgeRestrictedUser() {
        Log.i(TAG, "isAgeRestrictedUser: ");
        return false;
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser) {
        Log.i(TAG, "setIsAgeRestrictedUser: " + isAgeRestrictedUser);
    }

    /**
     * Fixed true; setDoNotSell(false) leaves it unchanged.
     */
    public static boolean isDoNotSell() {
        Log.i(TAG, "isDoNotSell: ");
        return true;
    }

    public static void setDoNotSell(boolean isDoNotSell) {
        Log.i(TAG, "setDoNotSell: " + isDoNotSell);
    }

    /// Consent Flow

    public static void showConsentDialog() {
        // Only logs; no dialog is shown and no event is sent back.
        Log.i(TAG, "showConsentDialog: ");
    }

    /// Ad Unit

    public static void setSdkKey(String sdkKey) {
        // The key is only logged; request strings never include it.
        Log.i(TAG, "setSdkKey: " + sdkKey);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId: " + userId);
    }

    /**
     * setMuted is not remembered, so isMuted always returns false.
     */
    public static void setMuted(boolean muted) {
        Log.i(TAG, "setMuted: " + muted);
    }

    /**
     * Logging here always goes through Log.i whatever this flag says.
     */
    public static void setVerboseLogging(boolean enabled) {
        Log.i(TAG, "setVerboseLogging: " + enabled);
    }

    public static boolean isVerboseLoggingEnabled() {
        Log.i(TAG, "isVerboseLoggingEnabled: ");
        return false;
    }

    public static void setCreativeDebuggerEnabled(boolean enabled) {
        Log.i(TAG, "setCreativeDebuggerEnabled: " + enabled);
    }

    public static void setTestDeviceAdvertisingIds(String[] adIds) {
        // Reads adIds.length, so a null array throws NullPointerException before anything is
        // logged.
        Log.i(TAG, "setTestDeviceAdvertisingIds: " + adIds.length);
    }

    public static boolean isMuted() {
        Log.i(TAG, "isMuted: ");
        return false;
    }

    /// Data collection

    public static void setUserSegmentField(String field, String value) {
        Log.i(TAG, "setUserSegmentField: " + field + "; " + value);
    }

    /// Events

    public static void trackEvent(String name, String parametersJSON) {
        // Events are only logged; parametersJSON is not parsed.
        Log.i(TAG, "trackEvent: " + name + "; " + parametersJSON);
    }

    /// Cross Promo Ads

    public static void createCrossPromoAd(String adUnitIdentifier, float x, float y, float width,
            float height, float rotation) {
        // Cross-promo methods below take their arguments only for the log line and send no
        // request.
        Log.i(TAG, "createCrossPromoAd: " + adUnitIdentifier + "; " + x + "; " + y + "; " + width + "; " + height + "; " + rotation);
    }

    public static void showCrossPromoAd(String adUnitIdentifier) {
        Log.i(TAG, "showCrossPromoAd: " + adUnitIdentifier);
    }

    public static void hideCrossPromoAd(String adUnitIdentifier) {
        Log.i(TAG, "hideCrossPromoAd: " + adUnitIdentifier);

    }

    public static void updateCrossPromoAdPosition(String adUnitIdentifier, float x, float y, float width, float height, float rotation) {
        Log.i(TAG, "updateCrossPromoAdPosition: " + adUnitIdentifier + "; " + x + "; " + y + "; " + width + "; " + height + "; " + rotation);
    }

    public static void setCrossPromoAdPlacement(String adUnitIdentifier, String crossPromoPlacement) {
        Log.i(TAG, "setCrossPromoAdPlacement: " + adUnitIdentifier + "; " + crossPromoPlacement);
    }

    public static void destroyCrossPromoAd(String adUnitIdentifier) {
        Log.i(TAG, "destroyCrossPromoAd: " + adUnitIdentifier);
    }

    /// Banners

    public static void createBanner(String adUnitIdentifier, float x, float y) {
        // Neither createBanner overload creates anything. The banner is opened by
        // showBannerAtOnce, which showBanner starts.
        Log.i(TAG, "createBanner: " + adUnitIdentifier + "; " + x + "; " + y);
    }

    public static void createBanner(String adUnitIdentifier, String bannerPosition) {
        Log.i(TAG, "createBanner: " + adUnitIdentifier + "; " + bannerPosition);
    }

    public static void setBannerBackgroundColor(String adUnitIdentifier, String hexColorCode) {
        // Color and placement are logged only and never reach the request JSON.
        Log.i(TAG, "setBannerBackgroundColor: " + adUnitIdentifier + "; " + hexColorCode);
    }

    public static void setBannerPlacement(String adUnitIdentifier, String
            bannerPlacement) {
        Log.i(TAG, "setBannerPlacement: " + adUnitIdentifier + "; " + bannerPlacement);
    }

    public static void updateBannerPosition(String adUnitIdentifier, float x, float y) {
        // Both updateBannerPosition overloads ignore their position.
        Log.i(TAG, "updateBannerPosition: " + adUnitIdentifier + "; " + x + "; " + y);
    }

    public static void updateBannerPosition(String adUnitIdentifier, String bannerPosition) {
        Log.i(TAG, "updateBannerPosition: " + adUnitIdentifier + "; " + bannerPosition);
    }

    public static void setBannerWidth(String adUnitIdentifier, float widthDp) {
        // Width is logged only.
        Log.i(TAG, "setBannerWidth: " + adUnitIdentifier + "; " + widthDp);
    }

    public static void showBanner(String adUnitIdentifier) {
        // The load result is reported from the current checkAdvState answer, not from a new load.
        // The caller's adUnitIdentifier is echoed back. The first call also starts the timer that
        // actually opens the banner.
        Log.i(TAG, "showBanner: " + adUnitIdentifier);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> localHashMap = new HashMap<>();
                // Banner failures report errorCode -1, while fullscreen load failures below report
                // -2.
                if(!ULSdkMiddle.getInstance().checkAdvState(BANNER_ADV_ID)){
                    Log.i(TAG, "showBanner: not ready");
                    localHashMap.put("name", "OnBannerAdLoadFailedEvent");
                    localHashMap.put("errorCode", "-1");
                }else {
                    localHashMap.put("name", "OnBannerAdLoadedEvent");
                }
                localHashMap.put("adUnitId", adUnitIdentifier);
                forwardUnityEventWithArgs(localHashMap);

                // Periodically re-open the banner every two minutes
                if(mTimer == null) {
                    mTimer = new Timer();
                    // Delay 0 fires the first showBannerAtOnce at once, then every 120000 ms (2
                    // min). It runs on the Timer's own thread, not the UI thread.
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            showBannerAtOnce();
                        }
                    }, 0, 120000);
                }
            }
        });
    }

    public static void hideBanner(String adUnitIdentifier) {
        // Sends closeAdv for BANNER_ADV_ID. The timer keeps running, so the banner is reopened on
        // the next tick unless a fullscreen flag is set.
        Log.i(TAG, "hideBanner: " + adUnitIdentifier);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // userData is a JSON string holding "{}", not a nested object; every request in
                // this class uses the same shape.
                String request = "{\"cmd\":\"/c/closeAdv\",\"data\":{\"advId\": \""+BANNER_ADV_ID+"\",\"userData\":\"{}\"}}";
                ULSdkReflecter.getInstance().request(request);
            }
        });
    }

    public static void destroyBanner(String adUnitIdentifier) {
        // Sends the same closeAdv request as hideBanner, and mTimer is left as it was.
        Log.i(TAG, "destroyBanner: " + adUnitIdentifier);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String request = "{\"cmd\":\"/c/closeAdv\",\"data\":{\"advId\": \""+BANNER_ADV_ID+"\",\"userData\":\"{}\"}}";
                ULSdkReflecter.getInstance().request(request);
            }
        });
    }

    public static void setBannerExtraParameter(String adUnitIdentifier, String key, String val) {
        Log.i(TAG, "setBannerExtraParameter: " + adUnitIdentifier + "; " + key + "; " + val);
    }

    /**
     * Every field except adUnitId is empty. The result is a key=value block in HashMap order, not
     * a JSON string.
     */
    public static String getAdInfo(String adUnitIdentifier) {
        Log.i(TAG, "getAdInfo: " + adUnitIdentifier);
        HashMap<String, String> propsMap = new HashMap<>();
        propsMap.put("adUnitId", adUnitIdentifier);
        propsMap.put("networkName", "");
        propsMap.put("creativeId", "");
        propsMap.put("placement", "");
        propsMap.put("revenue", "");
        return propsStrFromDictionary(propsMap);
    }

    /**
     * Echoes the key back, e.g. getAdValue(id, "revenue") returns "revenue".
     */
    public static String getAdValue(String adUnitIdentifier, String key) {
        Log.i(TAG, "getAdValue: " + adUnitIdentifier + "; " + key);
        return key;
    }

    /// MRECS

    public static void createMRec(String adUnitIdentifier, float x, float y) {
        // MRec methods only log; no MRec slot id exists among the constants above.
        Log.i(TAG, "createMRec: " + adUnitIdentifier + "; " + x + "; " + y);
    }

    public static void createMRec(String adUnitIdentifier, String position) {
        Log.i(TAG, "createMRec: " + adUnitIdentifier + "; " + position);
    }

    public static void updateMRecPosition(String adUnitIdentifier, float x, float y) {
        Log.i(TAG, "updateMRecPosition: " + adUnitIdentifier + "; " + x + "; " + y);
    }

    public static void updateMRecPosition(String adUnitIdentifier, String position) {
        Log.i(TAG, "updateMRecPosition: " + adUnitIdentifier + "; " + position);
    }

    public static void setMRecPlacement(String adUnitIdentifier, String placement) {
        Log.i(TAG, "setMRecPlacement: " + adUnitIdentifier + "; " + placement);
    }

    public static void showMRec(String adUnitIdentifier) {
        Log.i(TAG, "showMRec: " + adUnitIdentifier);
    }

    public static void hideMRec(String adUnitIdentifier) {
        Log.i(TAG, "hideMRec: " + adUnitIdentifier);
    }

    public static void destroyMRec(String adUnitIdentifier) {
        Log.i(TAG, "destroyMRec: " + adUnitIdentifier);
    }

    public static void setMRecExtraParameter(String adUnitIdentifier, String key, String val) {
        Log.i(TAG, "setMRecExtraParameter: " + adUnitIdentifier + "; " + key + "; " + val);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        // Returns true for any key, even when defaultValue is false.
        Log.i(TAG, "getBoolean: " + key + "; " + defaultValue);
        return true;
    }

    public static String getString(String key, String defaultValue) {
        // Returns an empty string for any key, never defaultValue.
        Log.i(TAG, "getString: " + key + "; " + defaultValue);
        return "";
    }

    /// Interstitials

    public static void loadInterstitial(final String adUnitId) {
        // Like showBanner, this reports readiness instead of loading. If
        // checkAdvState(INTERSTITIAL_ADV_ID) is false, Unity gets OnInterstitialLoadFailedEvent
        // with errorCode -2. The caller's adUnitId is echoed.
        Log.i(TAG, "loadInterstitial: " + adUnitId);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> localHashMap = new HashMap<>();
                // The empty id is fine because isInterstitialReady only logs its argument.
                if(isInterstitialReady("")) {
                    localHashMap.put("name", "OnInterstitialLoadedEvent");
                }else {
                    localHashMap.put("name", "OnInterstitialLoadFailedEvent");
                    localHashMap.put("errorCode", "-2");
                }
                localHashMap.put("adUnitId", adUnitId);
                forwardUnityEventWithArgs(localHashMap);
            }
        });
    }

    public static boolean isInterstitialReady(String adUnitId) {
        // Readiness comes only from the fixed INTERSTITIAL_ADV_ID slot, so every ad unit id gives
        // the same answer.
        Log.i(TAG, "isInterstitialReady: " + adUnitId);
        return ULSdkMiddle.getInstance().checkAdvState(INTERSTITIAL_ADV_ID);
    }

    public static void showInterstitial(String adUnitId, String placement) {
        // The outcome arrives later as openAdvResult in interstitialListener. That reply, or the
        // delay after it, clears isInterShowing.
        Log.i(TAG, "showInterstitial: " + adUnitId + "; " + placement);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is set before anything else, so a timer tick on its own thread that
                // reads it afterwards will not reopen the banner over the ad.
                isInterShowing = true;
                // hideBanner uses runOnUiThread. Called from the UI thread, it runs at once, so
                // closeAdv for the banner is sent before the openAdv request below.
                hideBanner(BANNER_ID);
                String request = "{\"cmd\":\"/c/openAdv\",\"data\":{\"advId\": \""+INTERSTITIAL_ADV_ID+"\",\"userData\":\"{}\"}}";
                ULSdkReflecter.getInstance().request(request);
            }
        });
    }

    public static void setInterstitialExtraParameter(String adUnitIdentifier, String key, String val) {
        Log.i(TAG, "setInterstitialExtraParameter: " + adUnitIdentifier + "; " + key + "; " + val);
    }

    /// Rewarded Ads

    public static void loadRewardedAd(final String adUnitId) {
        // Same readiness-based reporting as loadInterstitial, but it checks VIDEO_ADV_ID.
        Log.i(TAG, "loadRewardedAd: " + adUnitId);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> localHashMap = new HashMap<>();
                if(isRewardedAdReady("")) {
                    localHashMap.put("name", "OnRewardedAdLoadedEvent");
                }else {
                    localHashMap.put("name", "OnRewardedAdLoadFailedEvent");
                    localHashMap.put("errorCode", "-2");
                }
                localHashMap.put("adUnitId", adUnitId);
                forwardUnityEventWithArgs(localHashMap);
            }
        });
    }

    /**
     * Checks the fixed VIDEO_ADV_ID slot; adUnitId is only logged.
     */
    public static boolean isRewardedAdReady(String adUnitId) {
        Log.i(TAG, "isRewardedAdReady: " + adUnitId);
        return ULSdkMiddle.getInstance().checkAdvState(VIDEO_ADV_ID);
    }

    public static void showRewardedAd(String adUnitId, String placement) {
        // isVideoShowing is cleared only by videoListener, on a reward result or a failed display.
        // A displayed ad that never reports a reward leaves the banner suppressed.
        Log.i(TAG, "showRewardedAd: " + adUnitId + "; " + placement);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isVideoShowing = true;
                hideBanner(BANNER_ID);
                String request = "{\"cmd\":\"/c/openAdv\",\"data\":{\"advId\": \""+VIDEO_ADV_ID+"\",\"userData\":\"{}\"}}";
                ULSdkReflecter.getInstance().request(request);
            }
        });
    }

    public static void setRewardedAdExtraParameter(String adUnitIdentifier, String key, String val) {
        Log.i(TAG, "setRewardedAdExtraParameter: " + adUnitIdentifier + "; " + key + "; " + val);
    }

    /// Rewarded Interstitial Ads

    public static void loadRewardedInterstitialAd(final String adUnitIdentifier) {
        // Unlike the other load methods, the event sent here has an empty adUnitId instead of the
        // caller's id.
        Log.i(TAG, "loadRewardedInterstitialAd: " + adUnitIdentifier);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> localHashMap = new HashMap<>();
                if(isRewardedInterstitialAdReady("")) {
                    localHashMap.put("name", "OnRewardedInterstitialAdLoadedEvent");
                }else {
                    localHashMap.put("name", "OnRewardedInterstitialAdLoadFailedEvent");
                    localHashMap.put("errorCode", "-2");
                }
                localHashMap.put("adUnitId", "");
                forwardUnityEventWithArgs(localHashMap);
            }
        });
    }

    /**
     * Checks the fixed INTER_VIDEO_ADV_ID slot.
     */
    public static boolean isRewardedInterstitialAdReady(final String adUnitIdentifier) {
        Log.i(TAG, "isRewardedInterstitialAdReady: " + adUnitIdentifier);
        return ULSdkMiddle.getInstance().checkAdvState(INTER_VIDEO_ADV_ID);
    }

    public static void showRewardedInterstitialAd(String adUnitId, String placement) {
        // Follows the same order as showInterstitial: set the flag, close the banner, then send
        // openAdv. interVideoListener clears the flag later.
        Log.i(TAG, "showRewardedInterstitialAd: " + adUnitId + "; " + placement);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isInterVideoShowing = true;
                hideBanner(BANNER_ID);
                String request = "{\"cmd\":\"/c/openAdv\",\"data\":{\"advId\": \""+INTER_VIDEO_ADV_ID+"\",\"userData\":\"{}\"}}";
                ULSdkReflecter.getInstance().request(request);
            }
        });
    }

    public static void setRewardedInterstitialAdExtraParameter(String adUnitIdentifier, String key, String val) {
        Log.i(TAG, "setRewardedInterstitialAdExtraParameter: " + adUnitIdentifier + "; " + key + "; " + val);
    }

    /**
     * The hidden event is timed, not reported by the SDK. It fires 5000 ms after a successful
     * display. new Handler() binds to the calling thread's looper; the only caller is the
     * UI-thread runnable in interstitialListener, so the callback runs on the main thread.
     */
    private static void delayReturnInterHidden(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> localHashMap = new HashMap<>();
                localHashMap.put("adUnitId", INTERSTITIAL_ID);
                localHashMap.put("name", "OnInterstitialHiddenEvent");
                forwardUnityEventWithArgs(localHashMap);

                // The flag is cleared before showBannerAtOnce, which checks it, so the banner can
                // come back as soon as no other fullscreen ad is up.
                isInterShowing = false;
                showBannerAtOnce();
            }
        }, 5000);
    }

    private static void delayReturnInterVideoHidden(){
        // Started by the reward result, not by display. For example, a reward at time t yields the
        // reward event at t and the hidden event plus banner reopen at t + 10000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> localHashMap = new HashMap<>();
                localHashMap.put("name", "OnRewardedInterstitialAdHiddenEvent");
                localHashMap.put("adUnitId", INTER_VIDEO_ID);
                forwardUnityEventWithArgs(localHashMap);

                isInterVideoShowing = false;
                showBannerAtOnce();
            }
        }, 10000);
    }

    /**
     * Fullscreen-ad flags. The show methods set them, and listener or Handler runnables on the
     * main thread clear them. showBannerAtOnce reads them from both the UI thread and the Timer
     * thread.
     */
    private static boolean isInterShowing = false;
    private static boolean isInterVideoShowing = false;
    private static boolean isVideoShowing = false;
    /**
     * Each reply is parsed on the UI thread. cmd and data are read before the switch, so a message
     * missing either throws JSONException, is printed, and produces no event. A cmd not in the
     * switch is ignored.
     */
    private static ULSdkMiddle.ULResponseListener interstitialListener = new ULSdkMiddle.ULResponseListener() {
        @Override
        public void receiveMsgFromSdk(final String message) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        String cmd = jsonObject.getString("cmd");
                        JSONObject data = jsonObject.getJSONObject("data");
                        switch (cmd) {
                            case "/c/rewardAdvResult":
                                String rewardAdvId = data.getString("advId");
                                if(INTERSTITIAL_ADV_ID.equals(rewardAdvId)){

                                }
                                break;
                            case "/c/openAdvResult":
                                String openAdvId = data.getString("advId");
                                if(INTERSTITIAL_ADV_ID.equals(openAdvId)){
                                    // A code of 1 counts as displayed; any other value counts as a
                                    // display failure.
                                    int code = data.getInt("code");
                                    HashMap<String, String> localHashMap = new HashMap<>();
                                    if(code == 1){
                                        localHashMap.put("name", "OnInterstitialDisplayedEvent");
                                        localHashMap.put("adUnitId", INTERSTITIAL_ID);

                                        // Displayed reports OnInterstitialDisplayedEvent now and
                                        // leaves isInterShowing set until the delayed hidden
                                        // event.
                                        delayReturnInterHidden();
                                    }else {
                                        localHashMap.put("name", "OnInterstitialAdFailedToDisplayEvent");
                                        localHashMap.put("adUnitId", INTERSTITIAL_ID);
                                        localHashMap.put("errorCode", "-1");

                                        // On failure, the flag is cleared at once and the banner
                                        // is reopened, because no hidden event will follow.
                                        isInterShowing = false;
                                        showBannerAtOnce();
                                    }
                                    forwardUnityEventWithArgs(localHashMap);
                                }
                                break;
                            // The state map is iterated, but nothing is raised for Unity and no
                            // flag changes.
                            case "/c/getAdvStateResult":
                                JSONObject states = data.getJSONObject("states");
                                Iterator<String> iterator = states.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    if (INTERSTITIAL_ADV_ID.equals(key)) {
                                    }
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Handles the rewarded-interstitial slot. A reward reply and the timer it starts, or a failed
     * display, are what clear isInterVideoShowing.
     */
    private static ULSdkMiddle.ULResponseListener interVideoListener = new ULSdkMiddle.ULResponseListener() {
        @Override
        public void receiveMsgFromSdk(final String message) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        String cmd = jsonObject.getString("cmd");
                        JSONObject data = jsonObject.getJSONObject("data");
                        switch (cmd) {
                            case "/c/rewardAdvResult":
                                String rewardAdvId = data.getString("advId");
                                if(INTER_VIDEO_ADV_ID.equals(rewardAdvId)){
                                    HashMap<String, String> localHashMap = new HashMap<>();
                                    // The reward is always reported with an empty label and amount
                                    // "1", whatever the reply holds.
                                    localHashMap.put("name", "OnRewardedInterstitialAdReceivedRewardEvent");
                                    localHashMap.put("adUnitId", INTER_VIDEO_ID);
                                    localHashMap.put("rewardLabel", "");
                                    localHashMap.put("rewardAmount", "1");
                                    forwardUnityEventWithArgs(localHashMap);
                                    delayReturnInterVideoHidden();
                                }
                                break;
                            case "/c/openAdvResult":
                                String openAdvId = data.getString("advId");
                                if(INTER_VIDEO_ADV_ID.equals(openAdvId)){
                                    int code = data.getInt("code");
                                    HashMap<String, String> localHashMap = new HashMap<>();
                                    // A successful display only reports the event and leaves the
                                    // flag for delayReturnInterVideoHidden to clear.
                                    if(code == 1){
                                        localHashMap.put("name", "OnRewardedInterstitialAdDisplayedEvent");
                                        localHashMap.put("adUnitId", INTER_VIDEO_ID);
                                    }else {
                                        localHashMap.put("name", "OnRewardedInterstitialAdFailedToDisplayEvent");
                                        localHashMap.put("adUnitId", INTER_VIDEO_ID);
                                        localHashMap.put("errorCode", "-1");

                                        isInterVideoShowing = false;
                                        showBannerAtOnce();
                                    }
                                    forwardUnityEventWithArgs(localHashMap);
                                }
                                break;
                            case "/c/getAdvStateResult":
                                JSONObject states = data.getJSONObject("states");
                                Iterator<String> iterator = states.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    if (INTER_VIDEO_ADV_ID.equals(key)) {
                                    }
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Handles the rewarded slot. Unlike the other fullscreen listeners, it raises the hidden event
     * at once when the reward arrives instead of after a delay.
     */
    private static ULSdkMiddle.ULResponseListener videoListener = new ULSdkMiddle.ULResponseListener() {
        @Override
        public void receiveMsgFromSdk(final String message) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        String cmd = jsonObject.getString("cmd");
                        JSONObject data = jsonObject.getJSONObject("data");
                        switch (cmd) {
                            case "/c/rewardAdvResult":
                                String rewardAdvId = data.getString("advId");
                                if(VIDEO_ADV_ID.equals(rewardAdvId)){
                                    HashMap<String, String> localHashMap = new HashMap<>();
                                    localHashMap.put("name", "OnRewardedAdReceivedRewardEvent");
                                    localHashMap.put("adUnitId", VIDEO_ID);
                                    localHashMap.put("rewardLabel", "");
                                    localHashMap.put("rewardAmount", "1");
                                    // The order is the reward event, then OnRewardedAdHiddenEvent,
                                    // then clearing the flag and reopening the banner. Because
                                    // each forward is posted in turn, Unity sees the reward before
                                    // the hide.
                                    forwardUnityEventWithArgs(localHashMap);

                                    HashMap<String, String> localHashMap2 = new HashMap<>();
                                    localHashMap2.put("name", "OnRewardedAdHiddenEvent");
                                    localHashMap2.put("adUnitId", VIDEO_ID);
                                    forwardUnityEventWithArgs(localHashMap2);

                                    isVideoShowing = false;
                                    showBannerAtOnce();
                                }
                                break;
                            case "/c/openAdvResult":
                                String openAdvId = data.getString("advId");
                                if(VIDEO_ADV_ID.equals(openAdvId)){
                                    int code = data.getInt("code");
                                    HashMap<String, String> localHashMap = new HashMap<>();
                                    if(code == 1){
                                        localHashMap.put("name", "OnRewardedAdDisplayedEvent");
                                        localHashMap.put("adUnitId", VIDEO_ID);
                                    }else {
                                        localHashMap.put("name", "OnRewardedAdFailedToDisplayEvent");
                                        localHashMap.put("adUnitId", VIDEO_ID);
                                        localHashMap.put("errorCode", "-1");

                                        // A failed display is the only other path that clears
                                        // isVideoShowing.
                                        isVideoShowing = false;
                                        showBannerAtOnce();
                                    }
                                    forwardUnityEventWithArgs(localHashMap);
                                }
                                break;
                            case "/c/getAdvStateResult":
                                JSONObject states = data.getJSONObject("states");
                                Iterator<String> iterator = states.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    if (VIDEO_ADV_ID.equals(key)) {
                                    }
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Stays null until the first showBanner runnable creates it, and that Timer is reused for the
     * process lifetime.
     */
    private static Timer mTimer = null;

    // Opens the banner unless a fullscreen ad is currently showing
    private static void showBannerAtOnce(){
        // For example, while isVideoShowing is true a timer tick sends nothing, and the next tick
        // 2 min later tries again. Each close path calls this directly, so the banner need not
        // wait for a tick.
        if(!isInterShowing && !isVideoShowing && !isInterVideoShowing){
            String request = "{\"cmd\":\"/c/openAdv\",\"data\":{\"advId\": \""+BANNER_ADV_ID+"\",\"userData\":\"{}\"}}";
            ULSdkReflecter.getInstance().request(request);
        }
    }

    /**
     * Banner replies produce no Unity event and change no state. For the banner's openAdvResult,
     * reading code throws, and the exception is printed, only if code is missing.
     * getAdvStateResult falls through the switch.
     */
    private static ULSdkMiddle.ULResponseListener bannerListener = new ULSdkMiddle.ULResponseListener() {
        @Override
        public void receiveMsgFromSdk(final String message) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        String cmd = jsonObject.getString("cmd");
                        JSONObject data = jsonObject.getJSONObject("data");
                        switch (cmd) {
                            case "/c/rewardAdvResult":
                                String rewardAdvId = data.getString("advId");
                                if(BANNER_ADV_ID.equals(rewardAdvId)){

                                }
                                break;
                            case "/c/openAdvResult":
                                String openAdvId = data.getString("advId");
                                if(BANNER_ADV_ID.equals(openAdvId)){
                                    data.getInt("code");
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /// Event Listener

    public static String propsStrFromDictionary(Map<String, String> event)
    {
        // Each entry becomes "key=value\n". For example, {name=X, adUnitId=Y} gives lines in
        // HashMap iteration order, not insertion order. A null value is appended as the text
        // "null".
        StringBuilder result = new StringBuilder();

        for (Map.Entry<String, String> kvp : event.entrySet()) {
            result.append(kvp.getKey()).append("=").append(kvp.getValue()).append("\n");
        }

        return result.toString();
    }

    private static void forwardUnityEventWithArgs(final Map<String, String> props)
    {
        // From the UI thread, runOnUiThread runs the block at once; from other threads, it queues
        // it. Either way UnitySendMessage is called on the UI thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String propsStr = propsStrFromDictionary(props);
                Log.i(TAG, "run: " + propsStr);
                // Every event goes to the ForwardEvent method on the "MaxSdkCallbacks" Unity
                // object, which receives the whole key=value block as one string.
                UnityPlayer.UnitySendMessage("MaxSdkCallbacks", "ForwardEvent", propsStr);
            }
        });
    }

}
