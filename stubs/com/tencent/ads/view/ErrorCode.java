/*
 * Stand-in for the ad SDK (com.tencent.ads): the error an ad request ends with.
 */
package com.tencent.ads.view;

public class ErrorCode {
}
