/*
 * A plain holder pairing a tip text with an image resource id and a share id.
 */
package com.tencent.news.videopluginapplication.player.model;

public class ShareItem {
	public String tips;
	public int imageRes;
	public int shareId;
	
	public ShareItem(String tip, int image, int id) {
		this.tips = tip;
		this.imageRes = image;
		this.shareId = id;
	}
}
