// Stand-in for the danmu comment server: target ids, comments, posting and praise, in memory,
// seeded from the catalogue's danmu.txt, and the avatars that it names. Mount it with
// addHandler("/danmu", service).
package com.tencent.qqlive.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers JSON (the protocol of the SDK's CommentModel, PostCommentModel, TargetIdRequester):
 * GET /danmu/target?vid=.. gives the vid's target id (made on first ask) and hasDanmu;
 * GET /danmu/comments?target=..&live=0|1&time=s gives on demand the comments within WINDOW s of
 * time, live the newest LIVE_MAX after time, with status 0, 1 closed or 2 unknown target;
 * POST /danmu/post {targetId, content, timePoint, uin} adds a comment;
 * POST /danmu/praise {targetId, commentId} counts a praise;
 * GET /danmu/avatar/NAME serves an avatar image that the seed names, from the seed's folder; a
 * comment's headUrl is its URL here, "" for none.
 */
public class DanmuService implements HttpHandler {
    private static final int WINDOW = 5;
    private static final int LIVE_MAX = 50;

    private static class Comment {
        long id;
        long timePoint;
        String nick;
        String content;
        String uin = "";
        int praise;
        String avatar = "";
    }

    /** vid to target id */
    private final Map<String, String> mTargets = new HashMap<String, String>();
    private final Set<String> mClosed = new HashSet<String>();
    private final Map<String, List<Comment>> mComments = new HashMap<String, List<Comment>>();
    private long mLastId;
    private final File mFolder;
    /** what a comment's avatar name is put after to make its headUrl */
    private final String mAvatarUrl;
    private final Set<String> mAvatars = new HashSet<String>();

    /**
     * baseUrl: "http://host:port" of the server it is mounted on.
     */
    public DanmuService(File seed, String baseUrl) throws IOException {
        mFolder = seed.getParentFile();
        mAvatarUrl = baseUrl + "/danmu/avatar/";
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(seed), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|");
                String target = target(f[0].trim());
                if (f.length == 2 && "closed".equals(f[1].trim())) {
                    mClosed.add(target);
                } else {
                    Comment c = add(target, Long.parseLong(f[1].trim()), f[2].trim(), f[3].trim(), "");
                    c.praise = Integer.parseInt(f[4].trim());
                    c.avatar = f.length > 5 ? f[5].trim() : "";
                    if (c.avatar.length() > 0) {
                        mAvatars.add(c.avatar);
                    }
                }
            }
        } finally {
            reader.close();
        }
    }

    private String target(String vid) {
        String target = mTargets.get(vid);
        if (target == null) {
            target = String.valueOf(1001 + mTargets.size());
            mTargets.put(vid, target);
            mComments.put(target, new ArrayList<Comment>());
        }
        return target;
    }

    private Comment add(String target, long timePoint, String nick, String content, String uin) {
        Comment c = new Comment();
        c.id = ++mLastId;
        c.timePoint = timePoint;
        c.nick = nick;
        c.content = content;
        c.uin = uin;
        mComments.get(target).add(c);
        return c;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/danmu/avatar/")) {
            sendAvatar(exchange, path.substring("/danmu/avatar/".length()));
            return;
        }
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String answer = handle(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), body.toString("UTF-8"));
        byte[] bytes = (answer == null ? "{}" : answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * The JSON answer to a request, null when there is no such request.
     */
    public synchronized String handle(String method, String path, String query, String body) {
        try {
            Map<String, String> q = query(query);
            JSONObject answer = new JSONObject();
            if ("GET".equals(method) && "/danmu/target".equals(path)) {
                String target = target(q.get("vid"));
                answer.put("targetId", target).put("hasDanmu", !mClosed.contains(target));
            } else if ("GET".equals(method) && "/danmu/comments".equals(path)) {
                comments(q.get("target"), "1".equals(q.get("live")), Long.parseLong(q.get("time")), answer);
            } else if ("POST".equals(method) && "/danmu/post".equals(path)) {
                JSONObject b = new JSONObject(body);
                List<Comment> list = open(b.optString("targetId"));
                String content = b.optString("content").trim();
                if (list == null || content.length() == 0) {
                    return answer.put("status", 1).toString();
                }
                Comment c = add(b.optString("targetId"), b.optLong("timePoint"), "", content, b.optString("uin"));
                answer.put("status", 0).put("commentId", c.id);
            } else if ("POST".equals(method) && "/danmu/praise".equals(path)) {
                JSONObject b = new JSONObject(body);
                Comment c = find(open(b.optString("targetId")), b.optLong("commentId"));
                if (c == null) {
                    return answer.put("status", 1).toString();
                }
                answer.put("status", 0).put("praiseCount", ++c.praise);
            } else {
                return null;
            }
            return answer.toString();
        } catch (JSONException e) {
            return "{\"status\":1}";
        } catch (RuntimeException e) {
            return "{\"status\":1}";
        }
    }

    /** The comments of a target that is known and open, else null. */
    private List<Comment> open(String target) {
        return mClosed.contains(target) ? null : mComments.get(target);
    }

    private static Comment find(List<Comment> list, long id) {
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).id == id) {
                return list.get(i);
            }
        }
        return null;
    }

    private void comments(String target, boolean live, long time, JSONObject answer) throws JSONException {
        List<Comment> all = mComments.get(target);
        int status = all == null ? 2 : mClosed.contains(target) ? 1 : 0;
        JSONArray array = new JSONArray();
        long latest = time;
        if (status == 0) {
            List<Comment> picked = new ArrayList<Comment>();
            for (Comment c : all) {
                if (live ? c.timePoint > time : Math.abs(c.timePoint - time) < WINDOW) {
                    picked.add(c);
                }
            }
            if (live && picked.size() > LIVE_MAX) {
                picked = picked.subList(picked.size() - LIVE_MAX, picked.size());
            }
            for (Comment c : picked) {
                latest = Math.max(latest, c.timePoint);
                array.put(new JSONObject().put("commentId", c.id).put("timePoint", c.timePoint)
                        .put("nickName", c.nick).put("content", c.content)
                        .put("headUrl", c.avatar.length() == 0 ? "" : mAvatarUrl + c.avatar)
                        .put("commentType", c.nick.length() == 0 ? 0 : 1).put("friendFlag", 0)
                        .put("selfFlag", 0).put("praiseCount", c.praise));
            }
        }
        answer.put("status", status).put("latestTime", latest).put("serverTime", System.currentTimeMillis())
                .put("comments", array);
    }

    private void sendAvatar(HttpExchange exchange, String name) throws IOException {
        File file = new File(mFolder, name);
        if (!mAvatars.contains(name) || !file.isFile()) {
            VideoBackend.send(exchange, 404, "text/plain", "no such avatar");
            return;
        }
        VideoBackend.send(exchange, file, "image/png");
    }

    private static Map<String, String> query(String query) {
        Map<String, String> map = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (IOException e) {
                        // UTF-8 is always there
                    }
                }
            }
        }
        return map;
    }
}
