package com.renvovik.plugin.ali.rtc.base;

import com.mitabex.rtc.DingRtcEngine;

/**
 * Receives engine events for a call; DingRtcEngine types carry the states and reasons passed in.
 */
public interface RtcEngineEventHandler {
    /**
     * \~chinese
     * 加入频道回调
     *
     * @param result 返回结果码
     * @param channel 频道名称
     * @param userId 用户ID
     * @param elapsed 耗时
     *
     * \~english
     * callback of joining channel.
     *
     * @param result result code
     * @param channel channel name
     * @param userId userId
     * @param elapsed the time cost of joining channel.
     */
    public void onJoinChannelResult(int result, String channel, String userId, int elapsed);

    /**
     * \~chinese
     * 远程用户上线提示
     *
     * @param userId 用户ID
     * @param elapsed 耗时
     *
     * \~english
     * notify of one remote user's arriving in the channel.
     *
     * @param userId userId
     * @param elapsed the time cost of joining channel.
     */
    public void onRemoteUserOnLineNotify(String userId, int elapsed);

    /**
     * \~chinese
     * 远程用户下线提示
     *
     * @param userId 用户ID
     * @param reason 用户下线原因
     *
     * \~english
     * notify of one remote user's leaving the channel.
     *
     * @param userId userId
     * @param reason 用户下线原因
     */
    public void onRemoteUserOffLineNotify(String userId, DingRtcEngine.DingRtcUserOfflineReason reason);

    /**
     * Reports the subscribe state of a remote user's screen share changing from oldState to
     * newState in the given channel, with the time since the last state change.
     */
    public void onScreenShareSubscribeStateChanged(String userId, DingRtcEngine.DingRtcSubscribeState oldState, DingRtcEngine.DingRtcSubscribeState newState, int elapseSinceLastState, String channel);

    /**
     * Reports the local screen share publish state changing from oldState to newState in the given
     * channel, with the time since the last state change.
     */
    public void onScreenSharePublishStateChanged(DingRtcEngine.DingRtcPublishState oldState, DingRtcEngine.DingRtcPublishState newState, int elapseSinceLastState, String channel);

    /**
     * \~chinese
     * 音视频track状态同步通知，用于common模式下获取远端音视频track
     *
     * @param audioTrack 用户音频的Track状态
     * @param videoTrack 用户视频的Track状态
     *
     * \~english
     * notify audio_track_state and video_track_state for common mode.
     *
     * @param audioTrack audio_track_state
     * @param videoTrack video_track_state
     */
    public void onRemoteTrackAvailableNotify(String userId, DingRtcEngine.DingRtcAudioTrack audioTrack, DingRtcEngine.DingRtcVideoTrack videoTrack);

    /**
     * \~chinese
     * 用户是否启用视频流
     *
     * @param uid 用户ID
     * @param enabled 是否启用视频流
     *
     * \~english
     * Whether the user enables video stream.
     *
     * @param uid userId
     * @param enabled enable or disable.
     */
    public void onUserVideoEnabled(String uid, boolean enabled);


    /**
     * \~chinese
     * 离开频道结果回调
     *
     * @param result 离开频道结果，0表示成功离开。
     * @param statics 返回通话时长信息
     *
     * \~english
     * Onleavechannel result callback
     *
     * @param result result code
     * @param statics  count
     */
    public void onLeaveChannelResult(int result, DingRtcEngine.DingRtcStats statics);

    /**
     * \~chinese
     * 出错信息回报
     *
     * @param error 错误码
     * @param msg 错误信息文字说明
     *
     * \~english
     * Error information report
     *
     * @param error    错误码
     * @param msg   错误信息文字说明
     */
    public void onOccurError(int error, String msg);

}
