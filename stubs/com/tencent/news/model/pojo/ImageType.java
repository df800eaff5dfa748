/*
 * Stand-in for the news app (the host that loads this plug-in): the size class of an image its
 * loader fetches.
 */
package com.tencent.news.model.pojo;

public enum ImageType {
    SMALL_IMAGE
}
