/*
 * Ready notification, registered through ProxyFacade.setCallback; it carries no arguments.
 */
package com.tencent.httpproxy.facade;

public interface ProxyCallback
{
  public abstract void onReady();
}
