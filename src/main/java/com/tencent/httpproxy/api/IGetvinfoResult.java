/*
 * A read-only view of a getvinfo result: a success flag and error code, several numeric stream
 * properties, URL and XML strings, logo data, the available formats and a file size. Only getters
 * are declared, so each implementation decides how the values are filled.
 */
package com.tencent.httpproxy.api;

import com.tencent.qqlive.mediaplayer.vinfo.VideoInfo;

import java.util.ArrayList;

public abstract interface IGetvinfoResult
{
  public abstract boolean isSuccess();
  
  public abstract int getErrorCode();
  
  public abstract int getVideoFormat();
  
  public abstract int getPaych();
  
  public abstract int getProgType();
  
  public abstract int getDownloadType();
  
  public abstract int getFragmentCount();
  
  public abstract String getCDNID();
  
  public abstract int getDuration();
  
  public abstract String getPlayURL();
  
  public abstract String getXml();
  
  public abstract String getPlayClipXml();
  
  public abstract String getPlayClipXmlOnline();
  
  public abstract String getClipMp4Xml();
  
  public abstract VideoInfo.LogoInfo getLogoInfo();
  
  public abstract ArrayList<VideoInfo.FormatInfo> getFormatList();
  
  public abstract long getFileSize();
}
