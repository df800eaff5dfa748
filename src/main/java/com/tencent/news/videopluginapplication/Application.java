/*
 * Android application class that keeps itself as a process-wide instance, posts work to the main
 * thread through one shared Handler, and sets up the video SDK at startup. onCreate first
 * initialises the video SDK with the app key and the user's uin, then checks whether the ad SDK's
 * classes can be linked. If they cannot, it sets mForceCloseAD so that other code can switch ads
 * off.
 */
package com.tencent.news.videopluginapplication;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.ErrorCode;
import com.tencent.news.dynamicload.pluginInterface.video.VideoPluginClient;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import java.util.List;

public class Application extends android.app.Application {

    /**
     * True on API level 16 and lower, fixed once when the class loads.
     */
    public static final boolean FIX_TEXTURE_VIEW_BUG = Build.VERSION.SDK_INT <= 16;

    /**
     * Set in the constructor, so it stays null until the framework has created the application
     * object.
     */
    private static Application mInstance;

    /**
     * UI线程Handler
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static Application getInstance() {
        return mInstance;
    }

    /**
     * 运行在UI线程
     *
     * @param action
     */
    public void runOnUIThread(Runnable action) {
        // Even when called on the main thread, the action is queued and runs after the current
        // message, not inline.
        mMainHandler.post(action);
    }

    /**
     * 延时在UI线程运行
     *
     * @param action
     * @param delayMillis
     */
    public void runOnUIThreadDelay(Runnable action, long delayMillis) {
        mMainHandler.postDelayed(action, delayMillis);
    }

    /**
     * 移除UI线程的Runnable
     *
     * @param action
     */
    public void cancelRunnableOnUIThread(Runnable action) {
        // Matches by Runnable identity, so pass the same instance that was posted; an action that
        // is already running is not stopped.
        mMainHandler.removeCallbacks(action);
    }

    public Application() {
        // Assigning here rather than in onCreate makes getInstance usable while onCreate is still
        // running.
        mInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The key is a compile-time constant, so it is already set here even though it is declared
        // further down.
        TVK_SDKMgr.initSdk(getApplicationContext(), mAppKeyFormVideoSDK,
                VideoPluginClient.getUin());
        tryAdLinkError();
    }

    /**
     * Stays false unless tryAdLinkError catches a failure; nothing in this class resets it
     * afterwards.
     */
    public boolean mForceCloseAD = false;

    // Instantiating an AdListener fails if the ad SDK classes cannot be linked; ads are then disabled
    private void tryAdLinkError() {
        try {
            AdListener adListener = new AdListener() {
                @Override
                public void onReceiveAd(AdVideoItem[] adVideoItems, int index) {

                }

                @Override
                public void onFailed(ErrorCode errorCode) {

                }

                @Override
                public int reportPlayPosition() {
                    return 0;
                }

                @Override
                public void onSkipAdClicked() {
                }

                @Override
                public void onForceSkipAd() {
                }

                @Override
                public void onWarnerTipClick() {
                }

                @Override
                public void onLandingViewWillPresent() {
                }

                @Override
                public void onLandingViewPresented() {
                }

                @Override
                public void onLandingViewClosed() {
                }

                @Override
                public void onReturnClicked() {
                }

                @Override
                public void onFullScreenClicked() {
                }

                @Override
                public int getDevice() {
                    return 0;
                }

                @Override
                public void onPauseAdApplied() {
                }

                @Override
                public void onResumeAdApplied() {

                }

                @Override
                public void onGetTickerInfoList(List<AdTickerInfo> tickers) {
                }

                @Override
                public void onIvbDestoryed() {

                }

                @Override
                public void onReceiveAdSelector(int selector) {

                }
            };
        } catch (Throwable t) {
            mForceCloseAD = true;
        }
    }

    // txAppkey
    private static final String mAppKeyFormVideoSDK = "YOUR_VIDEO_SDK_APP_KEY";

}
