/*
 * Builds an IBulletController by loading BulletController by name and calling its (Context,
 * boolean) constructor, but only when UIconfig.BULLET_ENABLE is set. Type 1 passes false and type
 * 2 passes true. Type 0, any other type, or a disabled flag returns null. Any failure in lookup,
 * construction or the cast is logged and also yields null.
 */
package com.tencent.qqlive.mediaplayer.bullet.manager;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.utils.Logger;

public class BulletControllerFactory {
	public static IBulletController createBulletController(Context context, int type) {
    IBulletController controller = null;
    if (UIconfig.BULLET_ENABLE) {
        switch(type) {
        case 0:
            controller = null;
            break;
        case 1:
            try {
            	Class<?> controllerClass = Class.forName("com.tencent.qqlive.mediaplayer.bullet.BulletController");
            	try {
            		// Needs a public (Context, boolean) constructor. A class that does not
            		// implement IBulletController fails the cast, which the outer catch logs.
            		controller = (IBulletController) controllerClass.getConstructor(Class.forName("android.content.Context"), boolean.class).newInstance(context, Boolean.valueOf(false));
            	} catch (ClassNotFoundException e) {
            		Logger.log("", 0, 10, "MediaPlayerMgr", "createBulletManager failed, " + e.toString());
            	}
            } catch (Throwable t) {
            	Logger.log("", 0, 10, "MediaPlayerMgr", "createBulletManager failed, " + t.toString());
                controller = null;
            }
            break;
        case 2:
        	try {
        		Class<?> controllerClass = Class.forName("com.tencent.qqlive.mediaplayer.bullet.BulletController");
        		try {
                	// Same path as type 1, except the boolean argument is true.
                	controller = (IBulletController) controllerClass.getConstructor(Class.forName("android.content.Context"), boolean.class).newInstance(context, Boolean.valueOf(true));
                } catch (ClassNotFoundException e) {
                	Logger.log("", 0, 10, "MediaPlayerMgr", "createBulletManager failed, " + e.toString());
                	controller = null;
                }
            } catch (Throwable t) {
            	Logger.log("", 0, 10, "MediaPlayerMgr", "createBulletManager failed, " + t.toString());
                controller = null;
            }
            break;
        }
    }
    return controller;
}
}
