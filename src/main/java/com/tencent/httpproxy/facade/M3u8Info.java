/*
 * Integer-valued queries on an HLS task, one taking a segment index; ProxyFacade.getM3u8Info
 * returns it.
 */
package com.tencent.httpproxy.facade;

public abstract interface M3u8Info
{
  public abstract int getM3U8();

  public abstract int getTS(int tsIndex);

  public abstract int getkey();

  public abstract int getvinfo();

  public abstract int syncTime();
}
