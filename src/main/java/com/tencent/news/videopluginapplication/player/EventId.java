/*
 * String keys for tagging video playback report events: the vid, a code, prepared state and time,
 * the definition, and an error with its code and position.
 */
package com.tencent.news.videopluginapplication.player;

public class EventId
{
  public static final String BOSS_VIDEO_VID = "boss_video_vid";
  public static final String BOSS_VIDEO_CODE = "boss_video_code";
  public static final String BOSS_VIDEO_PREPARE = "boss_video_prepared";
  public static final String BOSS_VIDEO_ERROR = "boss_video_error";
  public static final String BOSS_VIDEO_ERROR_CODE = "boss_video_error_code";
  public static final String BOSS_VIDEO_ERROR_POSITION = "boss_video_error_code_position";
  public static final String BOSS_VIDEO_TIME = "boss_video_prepared_time";
  public static final String BOSS_VIDEO_DEFINITION = "boss_video_definition";
}
