/*
 * Stand-in for the ad SDK (com.tencent.ads): what the host hands the ad views for its own
 * services (none here).
 */
package com.tencent.ads.view;

public interface AdServiceHandler {
}
