package com.tencent.qqlive.mediaplayer.uicontroller.api;

import android.content.Context;

import java.lang.reflect.Constructor;

import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.utils.Logger;

/**
 * 控制器工厂， 用于创建控制器
 *
 */
public class ControllerFactory {
	
	// 通过反射创建 UIController
	public static MediaController createMediaController(Context context) {
		MediaController media = null;
		try {
			// NONE_STYLE returns null without loading any class. Callers must handle null, which
			// is also returned after any failure below.
			if (UIconfig.mScheme == UIconfig.SCHEME.NONE_STYLE)
				return null;

			// Looked up at run time by the name set with setControllerName, else the default one. A
			// missing class, missing constructor or failed cast is caught and logged, and the
			// method returns null.
			Class controllerClass = Class.forName(ControllerFactory.controllerName != null
					? ControllerFactory.controllerName : "com.tencent.qqlive.mediaplayer.uicontroller.UIController");
			Class controllerPara = Class.forName("android.content.Context");
			Constructor constructor = controllerClass.getConstructor(controllerPara);
			media = (MediaController) constructor.newInstance(context);
		} catch (Throwable e) {
			Logger.log("UIFactory", 0, 50, "MediaPlayermgr", "createMediaController error");
		}

		return media;
	}

	public static String controllerName = null;

	// 设置控制器名称
	public static void setControllerName(String cName) {
		controllerName = cName;
	}
}
