/*
 * Keeps comments in insertion order in a growable list. getComments returns that same list, so
 * edits made through it show in getCount and getComment.
 */
package com.tencent.qqlive.mediaplayer.bullet.controller;

import java.util.ArrayList;

/**
 * 弹幕列表类
 *
 */
public class CommentList {
	private final ArrayList<Comment> comments = new ArrayList<Comment>();

	/**
	 * 获取列表数量
	 * @return
	 */
	public int getCount() {
		return comments.size();
	}

	/**
	 * 获取列表项
	 * @param index
	 * @return 索引位置的弹幕
	 */
	public Comment getComment(int index) {
		// index must be in 0..getCount()-1, or ArrayList.get throws IndexOutOfBoundsException.
		return comments.get(index);
	}

	public ArrayList<Comment> getComments(){
		return comments;
	}

	public void addComment(Comment comment){
		comments.add(comment);
	}


}
