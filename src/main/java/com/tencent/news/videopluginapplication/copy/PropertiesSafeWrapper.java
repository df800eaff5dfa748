/*
 * A Properties subclass that never stores a null key and never stores a null value. A null key or
 * name is dropped with an error logged through SLog and a printed stack trace, which shows the
 * calling site. A null value is logged the same way and then stored as an empty string. Reads with
 * a null name return "" instead of throwing.
 */
package com.tencent.news.videopluginapplication.copy;

import com.tencent.news.videopluginapplication.player.utils.SLog;

import java.util.Hashtable;
import java.util.Properties;

public class PropertiesSafeWrapper extends Properties {

    public PropertiesSafeWrapper() {
        super();
    }

    /**
     * Copies every entry of the given table; a null or empty table leaves the instance empty
     * instead of failing.
     */
    public PropertiesSafeWrapper(Hashtable<Object, Object> mappedProperties) {
        if (mappedProperties != null && mappedProperties.size() > 0) {
            putAll(mappedProperties);
        }
    }

    @Override
    public Object setProperty(String name, String value) {
        // Stays null when the name is null, so the caller cannot tell a dropped call from a new
        // key.
        Object ret = null;
        if (name == null) {
            SLog.e("PropertiesSafeWrapper", "Null Properties: [name] is null when setProperty()");
            new Exception().printStackTrace();
        } else {
            if (value == null) {
                SLog.e("PropertiesSafeWrapper", "Null Properties: [value] is null when setProperty()");
                new Exception().printStackTrace();
                // Replaced before the super call, so a stored value is never null.
                value = "";
            }
            ret = super.setProperty(name, value);
        }
        return ret;
    }

    @Override
    public synchronized Object put(Object key, Object value) {
        Object ret = null;
        if (key == null) {
            SLog.e("PropertiesSafeWrapper", "Null Properties: [key] is null when put()");
            new Exception().printStackTrace();
        } else {
            if (value == null) {
                SLog.e("PropertiesSafeWrapper", "Null Properties: [value] is null when put()");
                new Exception().printStackTrace();
                value = "";
            }
            ret = super.put(key, value);
        }
        return ret;
    }

    @Override
    public String getProperty(String name) {
        // A null name yields "", but a non-null name with no entry still yields null from the
        // superclass lookup.
        String ret = "";
        if (name == null) {
            SLog.e("PropertiesSafeWrapper", "Null Properties: [name] is null when getProperty()");
            new Exception().printStackTrace();
        } else {
            ret = super.getProperty(name);
        }
        return ret;
    }

    @Override
    public String getProperty(String name, String defaultValue) {
        // A null name returns "" and ignores defaultValue; for a non-null name, defaultValue is
        // returned only when the key is absent.
        String ret = "";
        if (name == null) {
            SLog.e("PropertiesSafeWrapper", "Null Properties: [name] is null when getProperty()");
            new Exception().printStackTrace();
        } else {
            ret = super.getProperty(name, defaultValue);
        }
        return ret;
    }
}
