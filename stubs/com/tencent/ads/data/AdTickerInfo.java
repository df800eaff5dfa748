/*
 * Stand-in for the ad SDK (com.tencent.ads): a ticker entry of an ad answer.
 */
package com.tencent.ads.data;

public class AdTickerInfo {
}
