/*
 * Empty interface; it declares no methods or constants.
 */
package com.tencent.httpproxy.facade;

public interface ProxyTag {
}
