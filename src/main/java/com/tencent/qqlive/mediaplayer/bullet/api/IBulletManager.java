package com.tencent.qqlive.mediaplayer.bullet.api;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;

/**
 * Controls the danmu overlay of a TVK_IMediaPlayer. start takes the container the overlay goes
 * into and whether it is visible at first.
 */
public interface IBulletManager {
    
    /**
     *  Login
     */
    void setlogin(String uin, String qq, String token);
    /**
     * Set id string
     */
    void settargetid(String ids);
    
    /**
     * Set callback
     */
    void setCallBack(TVK_IMediaPlayer.OnDanmuStateCallBack callback);

    /**
     * Start to run bullet screen
     */
    void start(TVK_IMediaPlayer mediaPlayer,boolean bulletVisible,ViewGroup container);

    /**
     * Resume
     */
    void resume();
    
    /**
     * Pause
     */
    void pause();

    /**
     * Stop
     */
    void stop();


    /**
     * Get bullet screen view
     * @return View 
     */
    View getBulletView();
    
    
    /**
     * Display or hide the bullet screen
     * @param showBullet   true:show;false:hide
     */
    void toggle(boolean showBullet);


    /**
     * Whether open the bullet screen
     * @return  true:open;false:close
     */
    boolean isOpend();


    /**
     * Release resources
     */
    void release();

    
    /**
     * Set the click listener on the bullet screen
     * @param l   DanmuCallback
     */
    void setOnDanmakuClickListener(TVK_IMediaPlayer.DanmuCallback l);

    /**
     *Change the configuration of the bullet screen 
     */
    void changeBulletConfig(int progress);

    /**
     * Send  comment
     * @param comment         The content of the comment
     */
    void addComment(String comment, String commentUserId);


    /**
     * Praise a comment
     * @param commentId    The ID of the corresponding comment
     */
    void praiseComment(long commentId);


    /**
     * Seek
     * @param position  Current play position
     */
    void seek(long position);


    /**
     * Request the bullet screen targetId
     */
    void requestTargetId(String vid, int definition);
    
    /**
     * Passes a touch event from the host to the bullet screen and returns whether it was handled.
     */
    boolean onTouchEvent(MotionEvent event);
    
}
