/*
 * Stand-in for the news app (the host that loads this plug-in): its contract for a player
 * controller UI, which the plug-in's own controllers and a host's custom one implement.
 */
package com.tencent.news.dynamicload.pluginInterface.video;

import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.tencent.news.model.pojo.BroadCast;
import com.tencent.news.model.pojo.VideoPublisher;

import java.util.List;

public interface IVideoUIController {
    void setVideoList(List<BroadCast> broadCasts);

    void setTitle(String title);

    void setupPublisher(VideoPublisher publisher, String pvCount);

    void setDefList(int defIndex, String[] definitions);

    void setupVolumeBar(int maxVolume, int volume);

    /** 7001, 7002 or 7003: the play button's state. */
    void setPlayButton(int playState);

    void TimeLine(String cur, String end);

    void setSeekBarProgress(long progress, long secondary);

    void onStop();

    void setListener(OnClickListener playListener, OnClickListener floatListener,
            OnClickListener fullScreenListener, OnClickListener lockScreenListener,
            SeekBar.OnSeekBarChangeListener seekBarListener, SeekBar.OnSeekBarChangeListener volumeListener,
            OnClickListener exitListener, OnTouchListener touchListener, OnClickListener danmuListener,
            OnClickListener startWriteDanmuListener, OnClickListener closeWriteDanmuListener,
            OnSubmitDanmuListener submitDanmuListener, OnClickListener backListener,
            OnClickListener fenpingListener);

    void setCurrnetVid(String vid, boolean fromSwitch);

    void bindLogicalController(IVideoLogicalController controller);

    ViewGroup getDanmuContainer();

    void onInputDanmuStatusChanged(boolean startWriting);

    void setRemoteConfig(boolean danmuOn, boolean recommendOn);

    void applyScreenType(int viewState, boolean show);

    void setVolumeProgressAndThumb(int volume);

    void setLockScreenBtnState(boolean lock);

    void onDanmuStatusChanged(boolean on);

    void setHasDanmu(boolean hasDanmu);

    void setMuteState(boolean mute, int muteAction, int muteVolume);

    void setGlobalMuteIcon(ImageView muteIcon);

    void setOnShareClick(OnClickListener onShareClick);

    boolean alwaysAllowGestures();

    boolean getInnerGestureEnable();
}
