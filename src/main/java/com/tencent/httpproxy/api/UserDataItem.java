/*
 * Immutable carrier of one key/value pair and its type flag; the constructor sets all three fields
 * and they are read directly.
 */
package com.tencent.httpproxy.api;

/**
 * One item of user data handed to the download engines: a key and its value, type 1 when the value
 * is a number in text, 0 for plain text.
 */
public class UserDataItem {
    public final int type;
    public final String key;
    public final String value;

    public UserDataItem(int type, String key, String value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }
}
