/*
 * Chooses and hands out the download proxy engine for the player, keeping all of its state in
 * statics that every caller shares. A static initializer probes once, at class load, for the P2P
 * and non-P2P engine classes by reflection. getEngine later calls a static instance() method on
 * whichever class was found. applyServerConfig parses a JSON config into p2p switches, a ckey
 * version and vid/cid lists, reconciles them with an override kept through ConfigStorage, and
 * writes that override back. selectEngine and setDownloadType set currentDownloadType, which
 * isDefaultType, getCurrentVersion and getCurrentPlayCdnUrl read.
 */
package com.tencent.httpproxy;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.config.ConfigStorage;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all engine-selection state as statics, so every caller shares one configuration.
 * hasP2pEngine and hasNonP2pEngine tell whether each engine's class is in the build; getEngine
 * returns null for an engine that is not.
 */
public class FacadeFactory {

	private static boolean hasP2pEngine = false;

	private static boolean hasNonP2pEngine = false;

	static {
		// Loading the class only checks that it is on the classpath; a missing class leaves the
		// flag false and is not treated as an error.
		try {
			Class.forName("com.tencent.p2pproxy.DownloadFacade");
			hasP2pEngine = true;
		} catch (ClassNotFoundException e) {
		}
		try {
			Class.forName("com.tencent.nonp2pproxy.DownloadFacade");
			hasNonP2pEngine = true;
		} catch (ClassNotFoundException e) {
		}
	}

	/**
	 * Created lazily by getInstance and then reused for as long as the class stays loaded.
	 */
	private static ProxyEngine engine = null;

	public static boolean enabled = false;
	private static int currentDownloadType = 1; // 当前的下载类型(1-p2p,2-noneP2p),默认为1-P2P
	/**
	 * Set from prefer_p2p in httpproxy_config, and reset to 0 whenever a non-null server config
	 * arrives.
	 */
	private static int preferP2p = 0;
	private static int p2pMode = 1; // p2p模式(1-开启p2p,0-关闭p2p)
	private static int forceNoneP2p = 0; // 强制关闭p2p模式
	private static int useNewP2p = 0; // 新的p2p开启逻辑
	/**
	 * Read from ckey_version; it keeps its previous value when the config has no httpproxy_config
	 * object, and becomes 0 when that object lacks the key.
	 */
	private static int ckeyVersion = 0;
	/**
	 * Both lists are cleared and refilled on each non-null server config, keeping entries in array
	 * order, duplicates included.
	 */
	private static ArrayList<String> p2pVideoIds = new ArrayList<String>();
	private static ArrayList<String> p2pCids = new ArrayList<String>();
	private static int retryLimit = 28;
	private static int bufferSize = 235;

	public static boolean isP2pAvailable() {
		return hasP2pEngine;

	}

	/**
	 *
	 * 下发的配置：首先是服务器下发的真正配置，其次是本地存储的下发的被修改后的配置\
	 * force_none_p2p:强制不开启p2p\
	 * use_new_p2p:是否开启新的p2p逻辑\
	 * httpproxy_config： 播放器配置
	 */
	public synchronized static void applyServerConfig(String serverConfig,
			String localConfig, Context context) {
		String info = "QQLiveDownloader getInstance------";
		if (localConfig == null) {

			Logger.log(null, 54, 30, "FacadeFactory.java",
					info + "m下发配置");
		} else {

			Logger.log(null, 57, 30, "FacadeFactory.java", info + "本体存储");
		}
		Logger.log(null, 61, 30, "FacadeFactory.java", info
				+ "serverConfig" + serverConfig);

		// A null serverConfig leaves every setting untouched, even when localConfig or context is
		// given.
		if (serverConfig != null) {
			// Reset before parsing so that a config without prefer_p2p, p2p_videos or p2p_cids ends
			// up with 0 and empty lists, not stale values.
			preferP2p = 0;
			p2pVideoIds.clear();
			p2pCids.clear();
			try {
				JSONObject json = new JSONObject(serverConfig);

				JSONObject jsonObject = json.optJSONObject("httpproxy_config");

				JSONObject jsonObjectLocal = null;
				// A malformed localConfig throws JSONException here, which skips everything below
				// but keeps the reset done above.
				if (localConfig != null)
					jsonObjectLocal = new JSONObject(localConfig);

				if (jsonObject != null) {
					ckeyVersion = jsonObject.optInt("ckey_version");
					// 是否开启p2p
					preferP2p = jsonObject.optInt("prefer_p2p");

					// check localConfig
					if (localConfig != null) {
						// A passed local config replaces the server's switches; optInt yields 0
						// for a missing key, so an absent force_none_p2p counts as not forced.
						forceNoneP2p = jsonObjectLocal
								.optInt("force_none_p2p");
						useNewP2p = jsonObjectLocal.optInt("use_new_p2p");
						Logger.log("FacadeFactory.java", 102, 30,
								"FacadeFactory.java",
								"无法服务器下发配置，获取本地配置：" + "forceNoneP2P="
										+ forceNoneP2p + ",useNewP2P="
										+ useNewP2p);
					} else {
						forceNoneP2p = jsonObject.optInt("force_none_p2p");
						useNewP2p = jsonObject.optInt("use_new_p2p");
						Logger.log("FacadeFactory.java", 107, 30,
								"FacadeFactory.java", "获取服务器下发配置：" + "forceNoneP2P="
										+ forceNoneP2p + ",useNewP2P="
										+ useNewP2p);
					}

					// check localConfig
					String lastConfig = null;
					if (context != null)
						lastConfig = ConfigStorage.getOverrideConfig(context);
					// Reconciles the stored override with the switches just read, testing branches
					// in order, so a stored force_none_p2p of 1 always sets p2pMode to 0. Example:
					// stored force=0,use=0 with server force=0,use=1 reaches the last branch,
					// which sets p2pMode to 1 and stores use_new_p2p=1. If no branch matches,
					// p2pMode keeps its old value.
					if (context != null && lastConfig != null) {
						JSONObject jsonLastConfig = new JSONObject(lastConfig);
						int local_force_none_p2p = jsonLastConfig
								.optInt("force_none_p2p");
						int local_use_new_p2p = jsonLastConfig
								.optInt("use_new_p2p");
						Logger.log("FacadeFactory.java", 116, 30,
								"FacadeFactory.java",
								"获取本地配置进行比较：" + "force="
										+ local_force_none_p2p
										+ ",useNew="
										+ local_use_new_p2p);
						if (local_force_none_p2p == 1) {
							p2pMode = 0;
						} else if (local_use_new_p2p == 1 && forceNoneP2p == 0
								&& useNewP2p == 0) {
							p2pMode = 1;
						} else if (local_use_new_p2p == 1 && forceNoneP2p == 0
								&& useNewP2p == 1) {
							// (force=0,use=1)，表示强制开启p2p，使用新逻辑
							p2pMode = 1;
						} else if (local_use_new_p2p == 1 && forceNoneP2p == 1) {
							// (force=1,use=1)，新逻辑关闭p2p
							p2pMode = 0;
							// Marks the stored override as forced off, so later passes take the
							// first branch.
							jsonLastConfig.remove("force_none_p2p");
							jsonLastConfig.put("force_none_p2p", 1);
						} else if (local_use_new_p2p == 0 && forceNoneP2p == 1) {
							// (force=1,use=0，表示强制关闭p2p，使用老逻辑)
							p2pMode = 0;
							jsonLastConfig.remove("force_none_p2p");
							jsonLastConfig.put("force_none_p2p", 1);
						} else if (local_use_new_p2p == 0 && forceNoneP2p == 0
								&& useNewP2p == 1) {
							p2pMode = 1;
							jsonLastConfig.remove("use_new_p2p");
							jsonLastConfig.put("use_new_p2p", 1);
						}
						Logger.log("FacadeFactory.java", 151, 30,
								"FacadeFactory.java",
								"变更后的配置信息：" + jsonLastConfig.toString());
						// Written back on every pass through this block, whether or not a branch
						// changed it.
						ConfigStorage.setOverrideConfig(context,
								jsonLastConfig.toString());
					}

					JSONArray videoIds = jsonObject.optJSONArray("p2p_videos");

					if (videoIds != null) {
						for (int i = 0; i < videoIds.length(); i++) {
							String id = videoIds.optString(i);
							p2pVideoIds.add(id);
						}
					}

					JSONArray cids = jsonObject.optJSONArray("p2p_cids");

					if (cids != null) {
						for (int i = 0; i < cids.length(); i++) {
							String cid = cids.optString(i);
							p2pCids.add(cid);
						}
					}

				}

			} catch (JSONException e) {
				// Only the message is logged; fields set before the failure keep their new values.
				Logger.log(null, 0, 10, "FacadeFactory.java", e.getMessage());
			}
		}

	}

	// 1-p2p, 2-nonP2p, 其余类型没有对应的引擎
	public static synchronized ProxyEngine getEngine(int type) {
		// Each lookup repeats the reflective call; instance() is invoked with a null receiver, as
		// a static method, and any failure is printed and yields null.
		switch (type) {
		case 1: {
			if (hasP2pEngine) {
				try {
					Class<?> c = Class
							.forName("com.tencent.p2pproxy.DownloadFacade");
					Method m = c.getMethod("instance");
					return (ProxyEngine) m.invoke(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}

		case 2: {
			if (hasNonP2pEngine) {
				try {
					Class<?> c = Class
							.forName("com.tencent.nonp2pproxy.DownloadFacade");
					Method m = c.getMethod("instance");
					return (ProxyEngine) m.invoke(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}

		}
		return null;
	}

	/**
	 * 根据vid和format生成videoformat
	 */
	public static String joinVidAndFormat(String vid, String format) {
		// Example: vid "abc" and format "mp4" give "abc.mp4"; a null or empty part is logged and
		// gives an empty string.
		if (!TextUtils.isEmpty(vid) && !TextUtils.isEmpty(format)) {
			return vid + "." + format;
		} else {
			Logger.log("FacadeFactory.java", 377, 10, "FacadeFactory.java",
					String.format("vid = %s, format = %s", vid, format));
			return "";
		}

	}

	/**
	 * 是否默认P2P模式ProxyEngine
	 */
	public synchronized static boolean isDefaultType() {
		return currentDownloadType == 1;
	}

	/**
	 * 设置默认下载方式
	 */
	public synchronized static void setDownloadType(int type) {
		currentDownloadType = type;
	}

	public synchronized static int getDownloadType() {
		return currentDownloadType;
	}

	public synchronized static String getCurrentVersion() {
		// getEngine runs twice here, once for the null check and once for the call.
		return (getEngine(currentDownloadType) != null) ? getEngine(
				currentDownloadType).getVersion() : "";
	}

	public synchronized static String getP2pVersion() {
		return (getEngine(1) != null) ? getEngine(
				1).getVersion() : "";
	}

	public synchronized static ProxyEngine selectEngine(String vid,
			String format, String tvkeyString) {

		ProxyEngine proxyEngine = null;
		// The vid, format and tvkey arguments play no part in the choice; only whether the P2P
		// class was found decides it, and the chosen type is stored for the getters above.
		if (hasP2pEngine) {
			currentDownloadType = 1;
			proxyEngine = getEngine(1);
		} else {
			currentDownloadType = 3;
			proxyEngine = getEngine(3);
		}

		return proxyEngine;
	}

	/**
	 * 返回合适的下载方式
	 */
	public synchronized static ProxyEngine getInstance() {
		// Lazy creation under the class lock, so concurrent callers get the same instance.
		if (engine == null) {
			engine = new AutoFacade();
		}
		return engine;
	}

	public static int getCkeyVersion() {
		return ckeyVersion;
	}

	/**
	 * 获取当前最新的cdnurl
	 */
	public synchronized static String getCurrentPlayCdnUrl() {
		return (getEngine(currentDownloadType) != null) ? getEngine(
				currentDownloadType).getCurrentPlayCDNURL() : "";
	}

	/**
	 * True when at least one engine class was found at class load; only the static initializer
	 * sets these flags.
	 */
	public static boolean isAnyEngineEnabled() {
		return hasP2pEngine || hasNonP2pEngine;
	}
}
