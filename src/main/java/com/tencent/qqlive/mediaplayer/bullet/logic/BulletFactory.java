/*
 * Static helpers for building bullet items: create maps a comment type to an item class and gives
 * it its own Track of the configured duration, and parse stores the text. markStart and markEnd
 * time one list build through a single static timestamp, so overlapping builds share it.
 */
package com.tencent.qqlive.mediaplayer.bullet.logic;

import android.os.SystemClock;

import com.tencent.qqlive.mediaplayer.bullet.data.BulletSettings;
import com.tencent.qqlive.mediaplayer.bullet.item.BulletItem;
import com.tencent.qqlive.mediaplayer.bullet.item.DelayedScrollBullet;
import com.tencent.qqlive.mediaplayer.bullet.item.FloatingBullet;
import com.tencent.qqlive.mediaplayer.bullet.item.PlaceholderBullet;
import com.tencent.qqlive.mediaplayer.bullet.item.ScrollBullet;
import com.tencent.qqlive.mediaplayer.bullet.item.SlideBullet;
import com.tencent.qqlive.mediaplayer.utils.Logger;

/**
 * Makes the item of a comment type: 0 placeholder, 8 delayed scroll, 9 scroll, 10 floating, and a
 * slide item for 1 and any other type. Each stays on screen the settings' duration.
 */
public class BulletFactory {
    private static final String FILENAME = "BulletFactory";
    private static long sMarkTime;

    public static BulletItem create(int type) {
        // With the default 6 seconds, this gives a Track of 6000 ms, and a new Track is made per
        // item.
        Track track = new Track(BulletSettings.getInstance().getDuration() * 1000L);
        BulletItem item;
        switch (type) {
            case 0:
                // The placeholder gets its track through the field rather than through a
                // constructor.
                item = new PlaceholderBullet("");
                item.track = track;
                break;
            case 8:
                item = new DelayedScrollBullet(track);
                break;
            case 9:
                item = new ScrollBullet(track);
                break;
            case 10:
                item = new FloatingBullet(track);
                break;
            default:
                item = new SlideBullet(track);
                break;
        }
        return item;
    }

    public static void parse(BulletItem item, String desc) {
        // The text is stored as given, with no parsing.
        item.content = desc;
    }

    public static void markStart() {
        sMarkTime = SystemClock.uptimeMillis();
    }

    public static void markEnd() {
        Logger.log(FILENAME, 0, 50, "MediaPlayerMgr",
                "bullet list built in " + (SystemClock.uptimeMillis() - sMarkTime) + "ms");
    }
}
