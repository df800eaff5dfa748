/*
 * Turns the ad SDK's AdVideoItem arrays into player input, either as a CLIPMP4 XML string or as a
 * list of ClipInfo, in a network form and a cached form. The cached builders take PlayInfo
 * entries, which parsePlayInfoXml reads from a playinfo XML document, and use a local file where
 * an entry's index matches the clip's position. buildPlayInfoXml writes the per-clip download
 * description, applyAdConfig copies per-cid player settings into the shared AppAdConfig, and
 * getMid fetches and caches a statistics id. All state is static, so every caller shares the
 * cached mid.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.service.AppAdConfig;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.utils.BitFlagParser;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class VideoAdUtils {

	/**
	 * Holds the first non-empty mid returned by StatConfig; while it stays null or empty, each
	 * getMid call asks StatConfig again.
	 */
	private static String cachedMid = null;
	
	
	/**
	 * One playable clip: the url and the duration exactly as read from the AdVideoItem, without
	 * the ×1000 scaling the XML builders apply.
	 */
	public static class ClipInfo {
		private String url;
		private long duration;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public long getDuration() {
			return duration;
		}

		public void setDuration(long duration) {
			this.duration = duration;
		}

	}
	
	/**
	 * One cached clip read back by parsePlayInfoXml; index is the clip's position in the
	 * AdVideoItem array and is what the local builders match against.
	 */
	public static class PlayInfo {
		private String localUrl;
		private String dataId;
		private int index;

		public String getLocalUrl() {
			return localUrl;
		}

		public void setLocalUrl(String localUrl) {
			this.localUrl = localUrl;
		}

		public String getDataId() {
			return dataId;
		}

		public void setDataId(String dataId) {
			this.dataId = dataId;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

	}
	

	// 组 XML 内容(网络播放用)
	public static String buildClipXml(AdVideoItem[] videoItems) throws Exception {
		// Only the first url of each item is used, and buildUrlXml throws on an empty one, so one
		// bad item aborts the whole string.
		String xmlString = new String();
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xmlString += "<CLIPMP4>\n";
		xmlString += "<ADURL>1</ADURL>\n";
		xmlString += "<CLIPSINFO>\n";
		for (int nIndex = 0; nIndex < videoItems.length; nIndex++) {
			xmlString += "<CLIPINFO>\n";
			xmlString += buildUrlXml((String) videoItems[nIndex].getUrlList().get(0));
			xmlString += "<DURATION>";
			// The item duration is scaled by 1000 before it is written, e.g. 15 becomes
			// <DURATION>15000</DURATION>.
			xmlString += videoItems[nIndex].getDuration() * 1000;
			xmlString += "</DURATION>\n";
			xmlString += "</CLIPINFO>\n";
		}
		xmlString += "</CLIPSINFO>\n";
		xmlString += "</CLIPMP4>\n";
		return xmlString;
	}

	// 组片段列表(网络播放用)
	public static ArrayList<ClipInfo> buildClipList(AdVideoItem[] videoItems) throws Exception {
		ArrayList<VideoAdUtils.ClipInfo> clipList = new ArrayList<ClipInfo>();
		for (int nIndex = 0; nIndex < videoItems.length; nIndex++) {
			// Rejects an empty first url up front with the clip index in the message, mirroring
			// the check buildUrlXml makes for the XML form.
			if (TextUtils.isEmpty((CharSequence) videoItems[nIndex].getUrlList().get(0))) {
				throw new Exception("PackUrlForSinglePlay url is null, index: " + nIndex);
			}
			ClipInfo clipInfo = new ClipInfo();
			clipInfo.setUrl((String) videoItems[nIndex].getUrlList().get(0));
			clipInfo.setDuration(videoItems[nIndex].getDuration());
			clipList.add(clipInfo);
		}

		return clipList;
	}

	// 组 XML 内容(播放缓存广告用)
	public static String buildLocalClipXml(AdVideoItem[] videoItems, ArrayList<PlayInfo> playInfolist) throws Exception {
		// For each position the first PlayInfo with the same index wins and later duplicates are
		// ignored; a null list makes every clip fall back to its network url.
		boolean found = false;
		String xmlString = new String();
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xmlString += "<CLIPMP4>\n";
		xmlString += "<ADURL>1</ADURL>\n";
		xmlString += "<CLIPSINFO>\n";
		for (int nIndex = 0; nIndex < videoItems.length; nIndex++) {
			// Reset per clip so a match for an earlier index does not suppress the network
			// fallback for this one.
			found = false;
			if (playInfolist != null) {
				for (PlayInfo playInfo : playInfolist) {
					if (nIndex == playInfo.getIndex()) {
						xmlString += "<CLIPINFO>\n";
						xmlString += buildUrlXml(playInfo.getLocalUrl());
						xmlString += "<DURATION>";
						// The duration always comes from the AdVideoItem, even when the url comes
						// from the cached PlayInfo.
						xmlString += videoItems[nIndex].getDuration() * 1000;
						xmlString += "</DURATION>\n";
						xmlString += "</CLIPINFO>\n";
						found = true;
						break;
					}
				}
			}
			if (!found) { // 没有找到缓存片，使用网络播放。
				xmlString += "<CLIPINFO>\n";
				xmlString += buildUrlXml((String) videoItems[nIndex].getUrlList().get(0));
				xmlString += "<DURATION>";
				xmlString += videoItems[nIndex].getDuration() * 1000;
				xmlString += "</DURATION>\n";
				xmlString += "</CLIPINFO>\n";
			}
		}
		xmlString += "</CLIPSINFO>\n";
		xmlString += "</CLIPMP4>\n";
		return xmlString;
	}

	// 组片段列表(播放缓存广告用)
	public static ArrayList<ClipInfo> buildLocalClipList(AdVideoItem[] videoItems, ArrayList<PlayInfo> playInfolist) throws Exception {
		// Same matching rules as buildLocalClipXml, e.g. entries with index 0 and 2 over three
		// items yield local, network, local.
		boolean found = false;
		ArrayList<VideoAdUtils.ClipInfo> clipList = new ArrayList<ClipInfo>();
		for (int nIndex = 0; nIndex < videoItems.length; nIndex++) {
			found = false;
			if (playInfolist != null) {
				for (PlayInfo playInfo : playInfolist) {
					if (nIndex == playInfo.getIndex()) {
						ClipInfo clipInfo = new ClipInfo();
						clipInfo.setUrl(playInfo.getLocalUrl());
						clipInfo.setDuration(videoItems[nIndex].getDuration());
						clipList.add(clipInfo);
						found = true;
						break;
					}
				}
			}
			if (!found) { // 没有找到缓存片，使用网络播放。
				ClipInfo clipInfo = new ClipInfo();
				clipInfo.setUrl((String) videoItems[nIndex].getUrlList().get(0));
				clipInfo.setDuration(videoItems[nIndex].getDuration());
				clipList.add(clipInfo);
			}
		}

		return clipList;
	}

	// 组 PlayInfo XML 内容
	public static String buildPlayInfoXml(AdVideoItem[] videoItems) {
		// Cached items are skipped, but the index written is still the item's array position, so
		// index values in the output can have gaps such as 0 and 2.
		String xmlString = new String();
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n";
		xmlString += "<root>\n";
		
		for (int nIndex = 0; nIndex < videoItems.length; nIndex++) {
			if (videoItems[nIndex].isCache()) { // 不写缓存片 PlayInfo.xml
				continue;
			}

			xmlString += "<playinfo>\n";
			xmlString += "<index>\n";
			xmlString += Integer.toString(nIndex);
			xmlString += "</index>\n";
			xmlString += "<vid>\n";
			xmlString += videoItems[nIndex].getVid();
			xmlString += "</vid>\n";
            xmlString += "<dltype>\n";
            int dltype = 6;
            xmlString += dltype;
            xmlString += "</dltype>\n";
			xmlString += "<format>\n";
			xmlString += videoItems[nIndex].getDefinition();
			xmlString += "</format>\n";
			xmlString += "<url>\n";
			for (String url : (ArrayList<String>) videoItems[nIndex].getUrlList()) {
	            xmlString += "<address>\n";
				// Only the addresses go through htmlEncode, so an & in a url is written as &amp;
				// and the XML stays well formed for it.
				xmlString += TextUtils.htmlEncode(url);
				xmlString += "</address>\n";
			}
			xmlString += "</url>\n";
			xmlString += "<savepath>\n";
			xmlString += videoItems[nIndex].getSavePath();
			xmlString += "</savepath>\n";
			xmlString += "<formatid>\n";
			xmlString += videoItems[nIndex].getCodeFormat();
			xmlString += "</formatid>\n";
			xmlString += "<filesize>";
			xmlString += videoItems[nIndex].getFileSize();
			xmlString += "</filesize>\n";
			xmlString += "<bitrate>";
			xmlString += videoItems[nIndex].getCodeRate();
			xmlString += "</bitrate>\n";
			xmlString += "</playinfo>\n";
		}
		xmlString += "</root>\n";
		return xmlString;
	}

	// 解析 PlayInfo.xml
	public static ArrayList<PlayInfo> parsePlayInfoXml(String dwXmlString) {
		// Never throws for the caught parser errors: they are logged and whatever entries were
		// collected, usually none, are returned.
		ArrayList<PlayInfo> playInfolist = new ArrayList<PlayInfo>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Rejects any DOCTYPE in the input, so such a document fails with SAXException and
				// yields an empty list; if the parser lacks this feature, parsing goes on with its
				// defaults.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// 平台不支持该特性时按默认方式解析
			}
			Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(dwXmlString)));

			NodeList downloadinfos = document.getElementsByTagName("playinfo");

			// Every playinfo element becomes one PlayInfo even if it has none of the known
			// children; a missing index leaves the int at 0.
			for (int count01 = 0; count01 < downloadinfos.getLength(); count01++) {
				PlayInfo playInfo = new PlayInfo();
				Node downloadinfo = downloadinfos.item(count01);
				NodeList childnodes = downloadinfo.getChildNodes();

				for (int count02 = 0; count02 < childnodes.getLength(); count02++) {
					// Child names are compared ignoring case, and a repeated child overwrites the
					// value set by an earlier one.
					if (childnodes.item(count02).getNodeName().equalsIgnoreCase("localurl")) {
						playInfo.setLocalUrl(childnodes.item(count02).getTextContent());
					} else if (childnodes.item(count02).getNodeName().equalsIgnoreCase("dataid")) {
						playInfo.setDataId(childnodes.item(count02).getTextContent());
					} else if (childnodes.item(count02).getNodeName().equalsIgnoreCase("index")) {
						playInfo.setIndex(BitFlagParser.parseInt(childnodes.item(count02).getTextContent(), 0));
					}
				}
				playInfolist.add(playInfo);
			}
		} catch (DOMException e) {
			Logger.log("VideoAdUtils.java", 0, 10, "MediaPlayerMgr", "parseDwXml, DOMException");
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			Logger.log("VideoAdUtils.java", 0, 10, "MediaPlayerMgr", "parseDwXml, ParserConfigurationException");
			e.printStackTrace();
		} catch (SAXException e) {
			Logger.log("VideoAdUtils.java", 0, 10, "MediaPlayerMgr", "parseDwXml, SAXException");
			e.printStackTrace();
		} catch (IOException e) {
			Logger.log("VideoAdUtils.java", 0, 10, "MediaPlayerMgr", "parseDwXml, IOException");
			e.printStackTrace();
		}

		return playInfolist;

	}

	/**
	 * Splits the url at each &: the first part becomes <URL> and each later part a <CLIPPARAM>,
	 * e.g. a?x=1&k=2&t=3 gives URL a?x=1 and CLIPPARAM k=2 and t=3.
	 */
	private static String buildUrlXml(String url) throws Exception {
		String result = new String();

		if (TextUtils.isEmpty(url)) {
			// 失败
			throw new Exception("parseURL url is NULL");
		}

		String[] urlStr = url.split("&");

		if (urlStr != null) {
			for (int i = 0; i < urlStr.length; i++) {
				if (i == 0) {
					result += "<URL>";
					result += urlStr[i];
					result += "</URL>\n";
				} else {
					result += "<CLIPPARAM>";
					result += urlStr[i];
					result += "</CLIPPARAM>\n";
				}
			}
		}

		return result;
	}

	/**
	 * Copies the per-cid config into the shared AppAdConfig; loadAd in VideoIvbAdImpl calls it
	 * just before building each request, so the last call wins for the whole process.
	 */
	public static void applyAdConfig(TVK_PlayerVideoInfo videoInfo) {
		AppAdConfig appAdConfig = AppAdConfig.getInstance();

		// 配置值小于 0 时填 -99
		MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfig(videoInfo.getCid());
		
		// For example, ad_times_one_day of -1 is sent as -99, while 0 passes through unchanged.
		if (adConfig.ad_times_one_day >= 0)
			appAdConfig.setMaxAdFrequencyPerDay(adConfig.ad_times_one_day);
		else
			appAdConfig.setMaxAdFrequencyPerDay(-99);
		
		if (adConfig.num_of_ad_for_one_video >= 0)
			appAdConfig.setMaxAdAmount(adConfig.num_of_ad_for_one_video);
		else
			appAdConfig.setMaxAdAmount(-99);

		appAdConfig.setChid(DecoderSelector.getChid());
		appAdConfig.setSkipAdText(adConfig.skip_ad_text);
		appAdConfig.setEnableAdForCacheVideo(adConfig.offline_video_use_ad);
		appAdConfig.setAdRequestTimeout(adConfig.get_ad_timeout);
		appAdConfig.setMinAdInterval(adConfig.min_interval_ad);
		appAdConfig.setMaxSameAdInterval(adConfig.min_interval_thesame_ad);
		appAdConfig.setSkipAdThreshold(adConfig.min_videosize_for_show_skip_button);
		appAdConfig.setIsShowAdDetailButton(adConfig.is_show_ad_detail);
		appAdConfig.setAdDetailShowTime(adConfig.show_ad_detail_time);
		appAdConfig.setOpenLandingPageWay(adConfig.show_ad_mode);
		appAdConfig.setMinVideoDurationForAd(adConfig.min_videosize_for_play_ad);
		appAdConfig.setSupportFullscreenClick(adConfig.full_screen_can_click);
		appAdConfig.setUseMma(adConfig.is_use_mma);
		// Only a url_list_type of 0 sets the flag to true; every other value sends false.
		appAdConfig.setInterceptList(adConfig.url_list, adConfig.url_list_type==0);
		appAdConfig.setEnableWarnerHaveAd(adConfig.isSpecielDealForSkipWarner);

		appAdConfig.setAppUI(adConfig.show_return, adConfig.show_countdown, adConfig.show_skip, adConfig.show_outputmute,
				adConfig.show_detail, adConfig.show_fullscreen);
		appAdConfig.setUseFullScreenClick(adConfig.use_fullscreen_click_detail);
		appAdConfig.setStatusBarHeight(adConfig.statusBarHeight);
	}

	/**
	 * Returns the cached mid when it is non-empty; otherwise asks StatConfig and caches the
	 * answer, even an empty one, which is then asked again next time.
	 */
	public static String getMid(Context context) {
		String mid = "";

		if (!TextUtils.isEmpty(cachedMid)) {
			mid = cachedMid;
		} else {
			try {
				mid = com.tencent.omg.stat.StatConfig.getMid(context);
				cachedMid = mid;
			} catch (Throwable e) {
				Logger.logException("MediaPlayerMgr", e);
				// Here cachedMid is null or empty, so a failed lookup returns null or an empty
				// string rather than the initial "".
				mid = cachedMid;
			}
		}

		return mid;
	}
}
