/*
 * Hands out one shared factory that builds either of the two video-view kinds and a
 * MediaPlayerManager for a given view. The view is made first, then passed to createMediaPlayer,
 * which plays into it for the player's whole life unless the view is swapped later.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_IProxyFactory;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_Scroll;

/**
 * The factory TVK_SDKMgr hands out: SurfaceView- or TextureView-based video views, and the media
 * player on one of them.
 */
public class MediaPlayerFactory implements TVK_IProxyFactory {
    /**
     * Built when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final MediaPlayerFactory sInstance = new MediaPlayerFactory();

    public static MediaPlayerFactory getInstance() {
        return sInstance;
    }

    @Override
    public IVideoViewBase createVideoView(Context context) {
        return new TVK_PlayerVideoView(context);
    }

    @Override
    public IVideoViewBase createVideoView_Scroll(Context context) {
        return new TVK_PlayerVideoView_Scroll(context);
    }

    @Override
    public TVK_IMediaPlayer createMediaPlayer(Context context, IVideoViewBase videoView) {
        return new MediaPlayerManager(context, videoView);
    }
}
