package com.tencent.qqlive.mediaplayer.player;

import android.media.MediaPlayer;

/**
 * The platform player that SystemMediaPlayerManager drives.
 */
public class ExtendedMediaPlayer extends MediaPlayer {
}
