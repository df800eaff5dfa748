/*
 * Stand-in for the ad SDK (com.tencent.ads): one ad clip of an answer.
 */
package com.tencent.ads.data;

public class AdVideoItem {
}
