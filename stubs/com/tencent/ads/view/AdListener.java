/*
 * Stand-in for the ad SDK (com.tencent.ads): the listener of an ad view. The ad service is not
 * rebuilt; this stand-in always answers no ad.
 */
package com.tencent.ads.view;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;

import java.util.List;

public interface AdListener {
    void onReceiveAd(AdVideoItem[] items, int adType);

    void onFailed(ErrorCode errorCode);

    int reportPlayPosition();

    void onSkipAdClicked();

    void onForceSkipAd();

    void onWarnerTipClick();

    void onLandingViewWillPresent();

    void onLandingViewPresented();

    void onLandingViewClosed();

    void onReturnClicked();

    void onFullScreenClicked();

    int getDevice();

    void onPauseAdApplied();

    void onResumeAdApplied();

    void onGetTickerInfoList(List<AdTickerInfo> tickers);

    void onIvbDestoryed();

    void onReceiveAdSelector(int selector);
}
