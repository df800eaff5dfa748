/*
 * Static, mutable settings that the host and the players read and write at run time. PlayerConfig
 * holds static player switches, and AdConfig holds a per-instance set of ad options. getAdConfig
 * hands every caller the one shared AdPlayerConfig.globalConfig instance, so a change made through
 * one caller is seen by all.
 */
package com.tencent.qqlive.mediaplayer.config;

import com.tencent.qqlive.mediaplayer.utils.Logger;

/**
 * The SDK's settings: how the players behave and which ads are asked for.
 */
public class MediaPlayerConfig {

    /**
     * Every field is static, so there is one set per process and no instance is needed.
     */
    public static class PlayerConfig {
        /**
         * Base URL ("http://host:port") of the video-info and comment servers. Empty until the
         * host sets it; no server is named in the code.
         */
        public static String server_url = "";
        /** The system player gets its surface before prepare rather than after. */
        public static boolean system_player_set_surface_on_open = true;
        /** stop() runs on a worker thread and waits for it (up to 2.5 s). */
        public static boolean sys_player_asyn_stop = false;
        /** Buffering is judged from the position not moving, besides the player's info events. */
        public static boolean check_buffer_by_position = true;
        /** ms before the end within which an early completion still counts as the end. */
        public static int on_completion_threshold = 30000;
        /** ms after start before a player still at its start position is moved 500 ms on. */
        public static int start_auto_seek_delay_time = 5000;
        /** Resolve vids through the local download proxy when an engine is there. */
        public static boolean use_proxy = false;
        public static int use_proxy_max_retry = 3;
        /** The ckey version the proxy signs requests with. */
        public static int encrypt_ver = 0;
        /** 0 or less: worked out from the device. */
        public static int vod_device_level = 0;
        public static boolean is_use_neonso_for_arch64 = false;
        /** ms around the pause position in which the pause ad's capture may look. */
        public static int ad_post_seek_search_range = 0;
    }

    /**
     * Ad settings. Negative limits mean no limit.
     */
    public static class AdConfig {
        public boolean use_ad = true;
        public boolean pause_use_ad = true;
        public boolean ivb_use_ad = true;
        /** s the pause ad waits for its frame. */
        public int pause_ad_captureimage_timeout = 3;
        public int ad_times_one_day = -1;
        public int num_of_ad_for_one_video = -1;
        public String skip_ad_text = "";
        public boolean offline_video_use_ad = false;
        public int get_ad_timeout = -1;
        public int min_interval_ad = -1;
        public int min_interval_thesame_ad = -1;
        public int min_videosize_for_show_skip_button = -1;
        public boolean is_show_ad_detail = true;
        public int show_ad_detail_time = -1;
        public int show_ad_mode = 0;
        public int min_videosize_for_play_ad = -1;
        public boolean full_screen_can_click = true;
        public boolean is_use_mma = false;
        public String url_list = "";
        public int url_list_type = 0;
        public boolean isSpecielDealForSkipWarner = false;
        public boolean show_return = true;
        public boolean show_countdown = true;
        public boolean show_skip = true;
        public boolean show_outputmute = true;
        public boolean show_detail = true;
        public boolean show_fullscreen = true;
        public boolean use_fullscreen_click_detail = true;
        public int statusBarHeight = 0;

        /**
         * Logs only the three ad switches and the status-bar height, not every field.
         */
        public void printAdConfig() {
            Logger.log("MediaPlayerConfig.java", 0, 50, "MediaPlayerMgr", "ad config, use_ad: "
                    + use_ad + ", pause_use_ad: " + pause_use_ad + ", ivb_use_ad: " + ivb_use_ad
                    + ", statusBarHeight: " + statusBarHeight);
        }
    }

    public static class AdPlayerConfig {
        /** The ad settings that every cid uses. */
        public static final AdConfig globalConfig = new AdConfig();
    }

    /**
     * The cid is not consulted, and the shared instance itself is returned, not a copy.
     */
    public static AdConfig getAdConfig(String cid) {
        return AdPlayerConfig.globalConfig;
    }
}
