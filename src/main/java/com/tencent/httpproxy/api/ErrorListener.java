/*
 * Callback interface that takes error and warning messages as plain strings.
 */
package com.tencent.httpproxy.api;

public interface ErrorListener {
    public void onError(String error);

    public void onWarning(String warning);
}
