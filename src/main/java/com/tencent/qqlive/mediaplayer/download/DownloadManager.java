/*
 * Fetches one vid's video info over HTTP and parses it. startPlay builds the /getvinfo query and
 * starts a thread that runs request, which reads the body, parses it into an Answer and passes the
 * result to answer. answer always stores the result and the code before it decides whether to call
 * the listener, so getVideoInfo and getErrorCode are set even after stop. The open-API values are
 * read when startPlay builds the query, and the cookie and listener are read by the worker, so all
 * must be set before startPlay.
 */
package com.tencent.qqlive.mediaplayer.download;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.httpproxy.facade.DownloadControl;
import com.tencent.httpproxy.facade.VideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The video-info client, one per play task: asks the server at PlayerConfig.server_url for a vid
 * in a definition (GET /getvinfo) and hands the answer, on its own thread, to the play listener:
 * setTask(0, info) when the server answered code 0 (the non-proxy path plays no DRM, drm id 0),
 * else setLimit(errorCode, httpCode). The answer, the error one too, stays readable here.
 *
 * The answer: <vinfo><code/><exem/><vid/><title/><live/><defn/> (the current definition)
 * <fmt/>... (each definition) <url/><duration/> (s) <size/> (bytes)</vinfo>.
 */
public class DownloadManager {
    /** No answer: no connection, or an HTTP status other than 200 (then the second argument). */
    public static final int ERROR_NETWORK = 1001;
    /** An answer that is no video info. */
    public static final int ERROR_ANSWER = 1002;
    private static final int TIMEOUT_MS = 10000;

    /**
     * Not volatile: the listener is set before startPlay, and Thread.start orders that write
     * before the worker's reads.
     */
    private DownloadControl mPlayListener = null;
    private String mCookie = "";
    private String mOpenId = "";
    private String mAccessToken = "";
    /**
     * Volatile because stop is called from a different thread than the worker that checks the
     * flag.
     */
    private volatile boolean mStopped = false;
    private volatile VideoInfo mVideoInfo = null;
    private volatile int mErrorCode = 0;

    public void setPlayListener(DownloadControl listener) {
        mPlayListener = listener;
    }

    public void setCookie(String cookie) {
        // Null becomes empty, and an empty cookie means no Cookie header is sent.
        mCookie = cookie == null ? "" : cookie;
    }

    public void setOpenApi(String appId, String userId, String openId, String token) {
        // appId and userId are not stored. An empty openId leaves openid and access_token out of
        // the query.
        mOpenId = openId == null ? "" : openId;
        mAccessToken = token == null ? "" : token;
    }

    /**
     * Asks for vid in format; the headers go along as query parameters ("otype" and the like).
     * Returns taskId at once; the answer comes later.
     */
    public int startPlay(int taskId, String platform, String vid, String format, boolean isHls,
            boolean useEpisode, String memoryFile, int useCache, Map<String, String> headers) {
        // server_url is read at each start, so a changed base applies to the next request. While
        // it is empty, the URL has no scheme, new URL throws in request, and the answer is
        // ERROR_NETWORK. Uri.Builder encodes each value, so a vid containing '&' stays one
        // parameter.
        Uri.Builder builder = Uri.parse(MediaPlayerConfig.PlayerConfig.server_url + "/getvinfo").buildUpon()
                .appendQueryParameter("vid", vid)
                .appendQueryParameter("defn", format == null ? "" : format)
                .appendQueryParameter("platform", platform == null ? "" : platform);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                // Appended after vid, defn and platform, so a header with one of those names adds
                // a second parameter rather than replacing the first. DownloadFacade always
                // supplies otype=xml here.
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        if (!TextUtils.isEmpty(mOpenId)) {
            builder.appendQueryParameter("openid", mOpenId).appendQueryParameter("access_token", mAccessToken);
        }
        final String url = builder.build().toString();
        Logger.log("DownloadManager.java", 0, 40, "MediaPlayerMgr", "getvinfo task:" + taskId + ", url:" + url);
        // One thread per request. Nothing joins or interrupts it, and stop only silences the
        // callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(url);
            }
        }, "DownloadManager").start();
        return taskId;
    }

    /**
     * No callback after this.
     */
    public void stop() {
        mStopped = true;
    }

    /**
     * The parsed answer, null until one came or when none could be read.
     */
    public VideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    private void request(String url) {
        // Stays 0 when the connection fails before a status arrives. So setLimit(1001, 0) means no
        // HTTP answer at all, while setLimit(1001, 404) means the server replied 404.
        int httpCode = 0;
        String xml;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (!TextUtils.isEmpty(mCookie)) {
                conn.setRequestProperty("Cookie", mCookie);
            }
            try {
                // getResponseCode opens the connection and sends the request.
                httpCode = conn.getResponseCode();
                if (httpCode != HttpURLConnection.HTTP_OK) {
                    // The body of a non-200 reply is not read. The return inside the try still
                    // runs the finally, so the connection is released.
                    answer(ERROR_NETWORK, httpCode, null);
                    return;
                }
                xml = readAll(conn.getInputStream());
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            Logger.log("DownloadManager.java", 0, 10, "MediaPlayerMgr", "getvinfo failed: " + e);
            // Any exception lands here, from a malformed URL to a 10 s timeout or a read error.
            // httpCode keeps any status already read, so a read failure after a 200 reports (1001,
            // 200).
            answer(ERROR_NETWORK, httpCode, null);
            return;
        }
        Answer info;
        try {
            // Parsing sits outside the network try so that a malformed body reports ERROR_ANSWER
            // rather than ERROR_NETWORK.
            info = parse(xml);
        } catch (Exception e) {
            Logger.log("DownloadManager.java", 0, 10, "MediaPlayerMgr", "getvinfo answer unreadable: " + e);
            answer(ERROR_ANSWER, httpCode, null);
            return;
        }
        // The server's own code becomes the error code. 0 calls setTask; any other value calls
        // setLimit, and the parsed info is still stored so the error answer stays readable.
        answer(info.mCode, httpCode, info);
    }

    private void answer(int code, int httpCode, VideoInfo info) {
        // Stored before the stop check, so a stopped task still records its result.
        mVideoInfo = info;
        mErrorCode = code;
        // Read once into a local, so the null check and the call use the same listener.
        DownloadControl listener = mPlayListener;
        if (mStopped || listener == null) {
            return;
        }
        Logger.log("DownloadManager.java", 0, 40, "MediaPlayerMgr", "getvinfo code:" + code + ", http:" + httpCode);
        if (code == 0) {
            listener.setTask(0, info);
        } else {
            listener.setLimit(code, httpCode);
        }
    }

    private static String readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // With a 4096-byte buffer, read returns at least one byte or -1 at the end of the
            // stream, so > 0 ends the loop exactly at the end.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decoded as UTF-8 whatever charset the response names.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
    }

    private static Answer parse(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        String code = text(root, "code");
        // A root other than vinfo, or no code element anywhere below it, is rejected, and request
        // reports that as ERROR_ANSWER.
        if (!"vinfo".equals(root.getTagName()) || code == null) {
            throw new Exception("no video info");
        }
        Answer info = new Answer();
        info.mXml = xml;
        // A non-numeric code throws NumberFormatException, which request also reports as
        // ERROR_ANSWER. The code is not trimmed, so surrounding whitespace throws too, unlike
        // duration and size.
        info.mCode = Integer.parseInt(code);
        info.mUrl = text(root, "url");
        // A missing or empty element reads as 0; with no duration element, getDuration() is 0.
        info.mDuration = toInt(text(root, "duration"));
        String size = text(root, "size");
        // A long, because sizes above 2^31 - 1 bytes do not fit an int; 3000000000 still parses.
        info.mFileSize = TextUtils.isEmpty(size) ? 0 : Long.parseLong(size.trim());
        TVK_NetVideoInfo net = info.mNetVideoInfo;
        net.setmExem(toInt(text(root, "exem")));
        String title = text(root, "title");
        net.setmTitle(title == null ? "" : title);
        String cur = text(root, "defn");
        // getElementsByTagName searches all descendants in document order, so each fmt adds one
        // DefnInfo in the order the server listed them.
        NodeList fmts = root.getElementsByTagName("fmt");
        for (int i = 0; i < fmts.getLength(); i++) {
            TVK_NetVideoInfo.DefnInfo defn = new TVK_NetVideoInfo.DefnInfo(fmts.item(i).getTextContent());
            net.addDefinition(defn);
            // cur is null when defn is absent, and then equals is false for every fmt, so no
            // current definition is set. If two fmts match, the later one wins.
            if (defn.getmDefn().equals(cur)) {
                net.setCurDefinition(defn);
            }
        }
        return info;
    }

    private static String text(Element root, String tag) {
        NodeList list = root.getElementsByTagName(tag);
        // Only the first match counts, and getTextContent includes the text of nested elements. A
        // present but empty element gives "" rather than null.
        return list.getLength() == 0 ? null : list.item(0).getTextContent();
    }

    private static int toInt(String text) {
        // Trimmed, so newlines around the number in the XML do not break parsing.
        return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text.trim());
    }

    /**
     * One answer; getVideoInfo() is the TVK_NetVideoInfo (title, definitions, current one, exem).
     */
    private static class Answer implements VideoInfo {
        /**
         * The server's code; 0 is the value that sends the answer to setTask rather than setLimit.
         */
        private int mCode;
        private String mXml;
        private String mUrl;
        private int mDuration;
        private long mFileSize;
        /**
         * Filled by parse and handed out as the plain Object of getVideoInfo.
         */
        private final TVK_NetVideoInfo mNetVideoInfo = new TVK_NetVideoInfo();

        @Override
        public int getProgType() {
            return 0;
        }

        @Override
        public String getPlayURL() {
            // Null when the answer had no url element; DownloadFacade.getUrl turns that into an
            // empty string.
            return mUrl;
        }

        @Override
        public String getPlayClipXml() {
            return null;
        }

        @Override
        public String getPlayClipXmlOnline() {
            return null;
        }

        @Override
        public int getVideoFormat() {
            return 0;
        }

        /**
         * 1: one file played by its URL.
         */
        @Override
        public int getDownloadType() {
            return 1;
        }

        @Override
        public int getPaych() {
            return 0;
        }

        @Override
        public int getDuration() {
            return mDuration;
        }

        @Override
        public String getXml() {
            // The raw body, kept whole so that callers can read fields parse does not extract.
            return mXml;
        }

        @Override
        public String getCDNID() {
            return "";
        }

        @Override
        public long getFileSize() {
            return mFileSize;
        }

        @Override
        public Object getVideoInfo() {
            return mNetVideoInfo;
        }
    }
}
