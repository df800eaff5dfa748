/*
 * Declares everything a host uses to drive one player. A vid, or a bare URL, is opened with a
 * start offset and an end skip. Playback is then steered with start, pause, seek and stop, and
 * release ends it. Results come back through listeners, set one per kind, while danmu data
 * subscribers are added. Every player callback receives the player itself; controller clicks
 * receive video info instead.
 */
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.bullet.controller.Comment;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.ArrayList;

/**
 * The SDK's media player, made by {@link TVK_IProxyFactory#createMediaPlayer}. It plays a vid or a
 * URL into the video view it was made on and reports through the listeners below.
 */
public interface TVK_IMediaPlayer {

    /* ===== opening and playback ===== */

    void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo,
            String definition, long startPositionMilsec, long skipEndMilsec);

    /**
     * The URL form takes no TVK_UserInfo, TVK_PlayerVideoInfo or definition, so none of those
     * travels with this call. The two millisecond values mean the same as in openMediaPlayer.
     */
    void openMediaPlayerByUrl(Context context, String url, long startPositionMilsec,
            long skipEndMilsec);

    void start();

    void pause();

    void stop();

    void release();

    /**
     * Takes an int while getDuration and getCurrentPostion return long. A target beyond
     * 2,147,483,647 ms, about 24.8 days, cannot be expressed here.
     */
    void seekTo(int positionMilsec);

    void switchDefinition(String definition);

    void updateUserInfo(TVK_UserInfo userInfo);

    void updatePlayerVideoView(IVideoViewBase videoView);

    /**
     * Declares a checked Exception, so every caller must catch or rethrow it.
     */
    void attachControllerView() throws Exception;

    boolean onTouchEvent(View view, MotionEvent event);

    void setXYaxis(int type);

    void setOutputMute(boolean isMute);

    boolean getOutputMute();

    long getDuration();

    long getCurrentPostion();

    int getBufferPercent();

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    boolean isPauseing();

    /**
     * Declares IllegalAccessException, as attachDanmuView does; callers must handle it.
     */
    int captureImageInTime(int width, int height) throws IllegalAccessException;

    boolean getRecommandState();

    void informShowRecommend();

    /* ===== ads ===== */

    String getAdPlayMode(int type);

    boolean isPlayingAD();

    void setAdConfig(boolean isOn);

    void setAdMaxWin();

    void setAdMinWin();

    void onSkipAdResult(boolean isSucceed);

    boolean isAdMidPagePresent();

    void removeAdMidPagePresent();

    /* ===== danmu ===== */

    void attachDanmuView() throws IllegalAccessException;

    void setDanmuHolderView(ViewGroup holder);

    void setDanmuConfig(TVK_DanmuConfig config);

    void startPlayDanmu();

    void stopPlayDanmu();

    void addDanmuContent(String cookie, String content);

    /**
     * Adds rather than sets. Subscribers receive lists of Comment, not the DMComment objects
     * CommentModel builds.
     */
    void addDanmuDataSubscriber(DanmuDataSubscriber subscriber);

    /* ===== listeners ===== */

    void setOnVideoPreparingListener(OnVideoPreparingListener l);

    void setOnVideoPreparedListener(OnVideoPreparedListener l);

    void setOnCompletionListener(OnCompletionListener l);

    void setOnSeekCompleteListener(OnSeekCompleteListener l);

    void setOnErrorListener(OnErrorListener l);

    void setOnInfoListener(OnInfoListener l);

    void setOnNetVideoInfoListener(OnNetVideoInfoListener l);

    void setOnPreAdListener(OnPreAdListener l);

    void setOnMidAdListener(OnMidAdListener l);

    void setOnPostrollAdListener(OnPostrollAdListener l);

    void setOnAdClickedListener(OnAdClickedListener l);

    void setOnControllerClickListener(OnControllerClickListener l);

    void setOnDanmuStateCallBack(OnDanmuStateCallBack l);

    void setOnCaptureImageListener(OnCaptureImageListener l);

    /**
     * Passing the player to each callback lets one listener object serve several players and tell
     * which one called.
     */
    interface OnVideoPreparingListener {
        void onVideoPreparing(TVK_IMediaPlayer mpImpl);
    }

    interface OnVideoPreparedListener {
        void onVideoPrepared(TVK_IMediaPlayer mpImpl);
    }

    interface OnCompletionListener {
        void onCompletion(TVK_IMediaPlayer mpImpl);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(TVK_IMediaPlayer mpImpl);
    }

    /**
     * model is the module that failed (101 video info, 104 live info, others the player); what is
     * its code; extra is the position in ms; info may carry the {@link TVK_NetVideoInfo}.
     */
    interface OnErrorListener {
        /**
         * info is typed Object; check it is a TVK_NetVideoInfo before casting.
         */
        boolean onError(TVK_IMediaPlayer mpImpl, int model, int what, int extra, String detail,
                Object info);
    }

    /**
     * what 21 is buffering start, 22 buffering end.
     */
    interface OnInfoListener {
        /**
         * extra is typed Object, so its type has to be checked per what code.
         */
        boolean onInfo(TVK_IMediaPlayer mpImpl, int what, Object extra);
    }

    interface OnNetVideoInfoListener {
        void onNetVideoInfo(TVK_IMediaPlayer mpImpl, TVK_NetVideoInfo netVideoInfo);
    }

    interface OnPreAdListener {
        void onPreAdPreparing(TVK_IMediaPlayer mpImpl);

        void onPreAdPrepared(TVK_IMediaPlayer mpImpl, long adDuration);
    }

    interface OnMidAdListener {
        void onMidAdStartCountdown(TVK_IMediaPlayer mpImpl, long countdown, long adDuration);

        void onMidAdCountdown(TVK_IMediaPlayer mpImpl, long countdown);

        void onMidAdEndCountdown(TVK_IMediaPlayer mpImpl, long adDuration);

        void onMidAdPlayCompleted(TVK_IMediaPlayer mpImpl);
    }

    interface OnPostrollAdListener {
        void onPostrollAdPreparing(TVK_IMediaPlayer mpImpl);

        void onPostrollAdPrepared(TVK_IMediaPlayer mpImpl, long adDuration);
    }

    interface OnAdClickedListener {
        void onAdReturnClick(TVK_IMediaPlayer mpImpl);

        void onAdSkipClick(TVK_IMediaPlayer mpImpl, boolean isCopyrightForPreAd);

        void onAdFullScreenClick(TVK_IMediaPlayer mpImpl);

        void onAdExitFullScreenClick(TVK_IMediaPlayer mpImpl);

        void onAdWarnerTipClick(TVK_IMediaPlayer mpImpl);

        void onLandingViewClosed(TVK_IMediaPlayer mpImpl);
    }

    interface OnControllerClickListener {
        /**
         * Controller clicks carry a TVK_PlayerVideoInfo rather than the player. A listener serving
         * several players has to tell them apart by vid or cid.
         */
        void onAttationClick(TVK_PlayerVideoInfo videoInfo);

        void onCacheClick(TVK_PlayerVideoInfo videoInfo);

        void onBackClick(TVK_PlayerVideoInfo videoInfo);

        void onBackOnFullScreenClick(TVK_PlayerVideoInfo videoInfo);

        void onFullScreenClick(TVK_PlayerVideoInfo videoInfo);

        void onFeedbackClick(TVK_PlayerVideoInfo videoInfo);

        /**
         * RecommadInfo carries a vid, cid and title, the same values a TVK_PlayerVideoInfo is set
         * up with.
         */
        void onReopenClick(TVK_NetVideoInfo.RecommadInfo recommadInfo);
    }

    interface OnCaptureImageListener {
        void onCaptureImageSucceed(TVK_IMediaPlayer mpImpl, int id, int width, int height,
                Bitmap bitmap);

        void onCaptureImageFailed(TVK_IMediaPlayer mpImpl, int id, int errCode);
    }

    interface OnDanmuStateCallBack {
        void OnGetDanmuState(Boolean hasDanmu, String targetId);
    }

    interface DanmuCallback {
        void onDanmaClick(TVK_PlayerVideoInfo videoInfo);
    }

    interface DanmuDataSubscriber {
        void onDanmuDataLoad(ArrayList<Comment> comments);
    }
}
