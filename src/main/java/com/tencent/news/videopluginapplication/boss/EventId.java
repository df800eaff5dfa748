/*
 * String constants used as event names and property keys for reporting video playback, errors,
 * definition, selection, danmu and multi-stream live actions; callers pass these values, so
 * changing a value changes the key they use.
 */
package com.tencent.news.videopluginapplication.boss;

public class EventId {
    public static final String BOSS_VIDEO_VID = "boss_video_vid";
    public static final String BOSS_VIDEO_CODE = "boss_video_code";
    public static final String BOSS_VIDEO_ERROR = "boss_video_error";
    public static final String BOSS_VIDEO_ERROR_CODE = "boss_video_error_code";
    /**
     * The value ends in "_code_position" even though the constant name has no "CODE"; only the
     * value is seen by whatever reads the key.
     */
    public static final String BOSS_VIDEO_ERROR_POSITION = "boss_video_error_code_position";
    public static final String BOSS_VIDEO_DEFINITION = "boss_video_definition";
    public static final String BOSS_VIDEO_PREPARE = "boss_video_prepared";
    public static final String BOSS_VIDEO_TIME = "boss_video_prepared_time";
    public static final String BOSS_SELECT_VID = "boss_select_vid";
    public static final String BOSS_DANMU_STATE = "danmu_state";
    public static final String BOSS_DANMU_BUTTON_CLICK = "danmu_botton_click";
    public static final String BOSS_DANMU_COMMIT = "danmu_commit";

    /**
     * 视频直播页，点击多流直播button事件（点击进入多流直播页面）
     */
    public static final String BOSS_VIDEO_MULTIPLE_LIVE_BUTTON_CLICK = "boss_video_multiple_live_button_click";

    /**
     * 视频直播页，多流直播页中选择其中一个镜头事件
     */
    public static final String BOSS_VIDEO_MULTIPLE_LIVE_SELECT = "boss_video_multiple_live_select";
}
