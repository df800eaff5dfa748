/*
 * Stand-in for the news app (the host that loads this plug-in): its contract for the player that
 * the plug-in's VideoPlayManager.createManager returns. The host drives the player only through
 * this type; the plug-in's controllers call the first group on it.
 */
package com.tencent.news.dynamicload.pluginInterface.video;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.news.model.pojo.BroadCast;
import com.tencent.news.model.pojo.DanmuConfig;
import com.tencent.news.model.pojo.VideoParams;
import com.tencent.news.model.pojo.VideoPublisher;
import com.tencent.news.model.pojo.VideoReportInfo;

import java.util.List;

public interface IVideoLogicalController {
    // called by the plug-in's controllers
    int getPlayerStatus();

    int getViewState();

    int getViewSubState();

    boolean canPause();

    boolean isPlayingAD();

    void switchDefinition(String definition);

    void switchVideo(BroadCast broadCast);

    void setDanmuConfig(DanmuConfig config);

    void setDanmuViewHolder(ViewGroup viewHolder);

    // called by the host
    void setVid(String vid, String cid, String pid, int videoType, String title, VideoPublisher publisher,
            String pvCount);

    void setVideoParams(VideoParams params);

    void setBossInfo(VideoReportInfo info);

    void setAdOn(boolean isAdOn);

    void setPlayListener(OnPlayListener listener);

    void setListener(OnFullScreenBackListener fullScreenBackListener, View.OnClickListener cpClickListener,
            View.OnClickListener shareListener);

    void setOnControllerVisibleListener(OnControllerVisibleChangedListener listener);

    void subscribDanmuDataChanged(OnDanmuDataSubscriber subscriber);

    void open(long startPos);

    void openByUrl(String url, long startPos);

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(int msec);

    boolean isPlaying();

    boolean isLive();

    String getVid();

    long getDuration();

    long getCurrentPosition();

    int getBufferPercentage();

    void setViewState(int viewState);

    boolean onBackKeyUp();

    void setOutputMute(boolean mute);

    void getVideoFrame(boolean captureByUser);

    void setVideoList(List<BroadCast> broadCasts);

    void setRemoteConfig(boolean allowDanmu, boolean allowRecommend);

    void toggleController();

    void hideUIElements();

    void recoverUIElement();

    void setTitle(String title);

    void setPvCount(String pvCount);

    void setMatchInfo(String matchInfo);

    void pauseView();

    void resumeView();

    void registerCusController(int key, IVideoUIController controller);

    void switchController(int controllerType);

    View getPlayerView();
}
