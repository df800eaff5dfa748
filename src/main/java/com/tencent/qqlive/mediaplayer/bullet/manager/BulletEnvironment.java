/*
 * Holds the danmu wiring for a player: the click and state callbacks, a list of data subscribers,
 * the container view and the danmu config. Callback setters and notifiers are synchronized on this
 * object, and the subscriber list has its own lock. The container and config fields are read and
 * written without locking.
 */
package com.tencent.qqlive.mediaplayer.bullet.manager;

import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.api.TVK_DanmuConfig;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.bullet.controller.Comment;

import java.util.ArrayList;
import java.util.Iterator;

public class BulletEnvironment {
	
	private TVK_IMediaPlayer.DanmuCallback danmuCallback;
    private TVK_IMediaPlayer.OnDanmuStateCallBack danmuStateCallback;
    private ViewGroup container;
    private TVK_DanmuConfig danmuConfig;
    private ArrayList<TVK_IMediaPlayer.DanmuDataSubscriber> dataSubscribers = new ArrayList();
	
	public synchronized void setDanmuCallback(TVK_IMediaPlayer.DanmuCallback callback) {
        this.danmuCallback = callback;
    }
	
	/**
	 * The callback runs while this object's lock is held, so the other synchronized methods wait
	 * until it returns.
	 */
	public synchronized void notifyDanmuClick(TVK_PlayerVideoInfo info) {
        if(danmuCallback != null) {
            danmuCallback.onDanmaClick(info);
        }
    }
	
	public synchronized void setDanmuStateCallback(TVK_IMediaPlayer.OnDanmuStateCallBack callback){
		this.danmuStateCallback = callback;		
	}
	public synchronized void notifyDanmuState(boolean status,String message){
		if(null != danmuStateCallback){
			danmuStateCallback.OnGetDanmuState(status, message);
		}
  }
	
	/**
	 * Duplicates are kept, so a subscriber added twice is notified twice per dispatch.
	 */
	public void addDataSubscriber(TVK_IMediaPlayer.DanmuDataSubscriber subscriber) {
        synchronized(this.dataSubscribers) {            
            this.dataSubscribers.add(subscriber);            
        }
    }
	
	public void dispatchDanmuData(ArrayList<Comment> comments) {
        // Copy under the lock so subscribers are notified without holding it
        ArrayList subscribers = new ArrayList();
        synchronized(this.dataSubscribers) {
            subscribers.addAll(this.dataSubscribers);        
        }
        
        Iterator<TVK_IMediaPlayer.DanmuDataSubscriber> itS = subscribers.iterator();
        while (itS.hasNext()) {
            // Subscribers are called in the order they were added, on the caller's thread.
            itS.next().onDanmuDataLoad(comments);
        }
    }
	
	public void setContainer(ViewGroup container) {
        this.container = container;
    }
	
	public ViewGroup getContainer() {
        return this.container;
    }
	
	public void setDanmuConfig(TVK_DanmuConfig danmuConfig) {
        this.danmuConfig = danmuConfig;
    }
	
	public boolean isMeasureByContent() {
        // False when no config has been set.
        return this.danmuConfig != null ? this.danmuConfig.mMeasureByContent : false;
    }
	
	public TVK_DanmuConfig getDanmuConfig() {
        return this.danmuConfig;
    }

}
