/*
 * Answers whether the running platform is at API level 14 (Ice Cream Sandwich) or later.
 */
package com.tencent.news.videopluginapplication.player.utils;

import android.os.Build;

/**
 * Checks of the platform version the player runs on.
 */
public class Version {

	public static boolean hasIceCreamSandwich() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
