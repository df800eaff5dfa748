package com.tencent.qqlive.mediaplayer.uicontroller.api;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

/**
 * 播放控制器
 *
 */
public interface MediaController {

	/**
	 * 添加视图到播放器
	 */
	void attachTo(ViewGroup view, TVK_IMediaPlayer mediaPlayer);

	/**
	 * 获取是否是推荐页的状态 
	 */
	boolean getIsRecommand();

	/**
	 * surface创建
	 */
	void onSurfaceCreated();

	/**
	 * surface销毁
	 */
	void onSurfaceDestoryed();

	/**
	 * 初始化播放控制器
	 * @param context  上下文
	 * @param tvkUserInfo  播放用户信息
	 * @param tvkPlayerVideoInfo  视频信息
	 * @param fileIndex 文件索引
	 * @param mSkipHeadVal 片头跳过时间
	 * @param mSkipTailVal 片尾跳过时间
	 */
	void initController(Context context, TVK_UserInfo tvkUserInfo, TVK_PlayerVideoInfo tvkPlayerVideoInfo,
			String fileIndex, long mSkipHeadVal, long mSkipTailVal);
	
	/**
	 * 重新设置控制器界面
	 */
	void resetUI();

	
	/**
	 * 当待播放视频信息还在加载中时，告知控制器
	 */
	void informPreLoad();

	/**
	 * 显示推荐信息
	 */
	void InformShowRecommend();
	
	/**
	 * 告知控制器播放器已经开始播放
	 */
	void informJustStart(boolean isSeamlessSwitch);

	/**
	 * 告知控制器播放已经暂停
	 */
	void informJustPause(boolean isOnPrepared);

	/**
	 * 告知控制器播放已经从暂停恢复播放
	 */
	void informJustResume(boolean isOnPrepared);

	/**
	 * 处理控制器小窗口
	 * @param isMiniWindow 是否是小窗口
	 */
	void dealMiniWindow(boolean isMiniWindow);

	/**
	 * 处理触摸事件
	 */
	boolean ontouchevent(MotionEvent ev);
	
    /**
     * Passes the player's click callback to the controller. Implementations are created by
     * ControllerFactory through reflection. A class implementing this interface must therefore
     * have a public constructor taking only a Context.
     */
    void setOnControllerClickListener(TVK_IMediaPlayer.OnControllerClickListener listener);
}
