/*
 * Turns the engine's event callbacks into a fan-out for RtcEngineEventHandler objects. Each
 * callback first calls the superclass on the calling thread. Nine of them then post one loop to
 * the Handler: join and leave results, screen-share publish and subscribe changes, errors, remote
 * user online and offline, remote track available, and user video enabled. That loop hands the
 * same arguments to every registered handler in registration order. All other callbacks stop at
 * the superclass, so handlers never see them. Handlers join and leave through addHandler and
 * removeHandler, which may be called at any time, even from inside a delivered event.
 */
package com.renvovik.plugin.ali.rtc;

import android.os.Handler;

import com.mitabex.rtc.DingRtcEngine;
import com.mitabex.rtc.DingRtcEngineEventListener;
import com.renvovik.plugin.ali.rtc.base.RtcEngineEventHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtcEngineEventListener extends DingRtcEngineEventListener {

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this listener, so
     * posted loops run there; on a thread without a Looper the constructor throws.
     */
    private Handler handler = new Handler();

    /**
     * Always posts, even when already on the Handler's thread, so delivery comes after the current
     * callback returns and in the order events were posted.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Copy-on-write: each posted loop walks the handlers as they were when it began, so a handler
     * may add or remove itself while an event is delivered.
     */
    private List<RtcEngineEventHandler> handlers = new CopyOnWriteArrayList<>();

    /**
     * Duplicates are kept: a handler added twice gets each event twice.
     */
    public void addHandler(RtcEngineEventHandler handler) {
        handlers.add(handler);
    }

    /**
     * Removes one occurrence; a handler that was never added is ignored.
     */
    public void removeHandler(RtcEngineEventHandler handler) {
        handlers.remove(handler);
    }

    /***
     *异步调用joinChannel方法加入rtc channel，通过该回调返回加入结果;
     *
     *@param result
     *result == 0 代表加入成功，其他看错误码
     *@param channel
     *当前用户加入的channel;
     *@param uid
     *当前加入channel的用户uid;
     *@param elapsed
     *加入channel所花费的时间，单位是毫秒；*/
    @Override
    public void onJoinChannelResult(
            int result,final  String channel,final  String uid, int elapsed) {
        // Superclass first, synchronously, then the posted fan-out; the lambda captures the
        // arguments as they are at this moment.
        super.onJoinChannelResult(result, channel, uid, elapsed);
        runOnUiThread(() -> {
            // If a handler throws, the remaining handlers in this loop are skipped and the
            // exception leaves the Handler's message dispatch.
            for (RtcEngineEventHandler handler : handlers) {
                handler.onJoinChannelResult(result, channel, uid, elapsed);
            }
        });
    }

    /***
     *异步调用leaveChannel方法离开rtc channel，通过该回调返回离开结果;
     *
     *@param result
     *result == 0 代表离开成功，其他看错误码
     *@param stats
     * 当前会话的通话质量统计信息;
     */
    @Override
    public void onLeaveChannelResult(int result, DingRtcEngine.DingRtcStats stats) {
        super.onLeaveChannelResult(result, stats);
        runOnUiThread(() -> {
            for (RtcEngineEventHandler handler : handlers) {
                handler.onLeaveChannelResult(result, stats);
            }
        });
    }

    /*** 收到channel剩余时间回调
     *
     * @param totalRemaining
     * 总剩余时间，单位s;
     **/
    @Override
    public void onChannelRemainingTimeNotify(int totalRemaining) {
        // Not forwarded: the remaining time reaches only the superclass.
        super.onChannelRemainingTimeNotify(totalRemaining);
    }

    @Override
    public void onAudioPublishStateChanged(DingRtcEngine.DingRtcPublishState oldState, DingRtcEngine.DingRtcPublishState newState, int elapseSinceLastState, String channel) {
        // Pass-through, like every callback here without a posted loop: handlers learn nothing of
        // audio publish changes.
        super.onAudioPublishStateChanged(oldState, newState, elapseSinceLastState, channel);

    }

    @Override
    public void onVideoPublishStateChanged(DingRtcEngine.DingRtcPublishState oldState, DingRtcEngine.DingRtcPublishState newState, int elapseSinceLastState, String channel) {
        super.onVideoPublishStateChanged(oldState, newState, elapseSinceLastState, channel);

    }

    @Override
    public void onDualStreamPublishStateChanged(DingRtcEngine.DingRtcPublishState oldState, DingRtcEngine.DingRtcPublishState newState, int elapseSinceLastState, String channel) {
        super.onDualStreamPublishStateChanged(oldState, newState, elapseSinceLastState, channel);

    }

    @Override
    public void onScreenSharePublishStateChanged(DingRtcEngine.DingRtcPublishState oldState, DingRtcEngine.DingRtcPublishState newState, int elapseSinceLastState, String channel) {
        super.onScreenSharePublishStateChanged(oldState, newState, elapseSinceLastState, channel);
        // Each loop iterates the snapshot current when it starts, not when it was posted, so a
        // handler added while this post waits still receives the event.
        runOnUiThread(() -> {
            for (RtcEngineEventHandler handler : handlers) {
                handler.onScreenSharePublishStateChanged(oldState, newState, elapseSinceLastState, channel);
            }
        });
    }

    @Override
    public void onAudioSubscribeStateChanged(String uid, DingRtcEngine.DingRtcSubscribeState oldState, DingRtcEngine.DingRtcSubscribeState newState, int elapseSinceLastState, String channel) {
        super.onAudioSubscribeStateChanged(uid, oldState, newState, elapseSinceLastState, channel);

    }

    @Override
    public void onVideoSubscribeStateChanged(String uid, DingRtcEngine.DingRtcSubscribeState oldState, DingRtcEngine.DingRtcSubscribeState newState, int elapseSinceLastState, String channel) {
        // Camera video subscribe changes stop here; only screen-share subscribe changes are
        // forwarded.
        super.onVideoSubscribeStateChanged(uid, oldState, newState, elapseSinceLastState, channel);

    }

    @Override
    public void onSubscribeStreamTypeChanged(String uid, DingRtcEngine.DingRtcVideoStreamType oldStream, DingRtcEngine.DingRtcVideoStreamType newStream, int elapseSinceLastState, String channel) {
        super.onSubscribeStreamTypeChanged(uid, oldStream, newStream, elapseSinceLastState, channel);

    }

    /*** 远端共享屏幕流的订阅状态改变回调;
     * @param uid
     * 远端用户id
     * @param oldState
     * 老的状态
     * @param newState
     * 新的状态
     * @param elapseSinceLastState
     * 距离上次改变所经过的时间
     * @param channel
     * 频道名
     * */
    @Override
    public void onScreenShareSubscribeStateChanged(String uid, DingRtcEngine.DingRtcSubscribeState oldState, DingRtcEngine.DingRtcSubscribeState newState, int elapseSinceLastState, String channel) {
        super.onScreenShareSubscribeStateChanged(uid, oldState, newState, elapseSinceLastState, channel);
        runOnUiThread(() -> {
            for (RtcEngineEventHandler handler : handlers) {
                handler.onScreenShareSubscribeStateChanged(uid, oldState, newState, elapseSinceLastState, channel);
            }
        });
    }

    @Override
    public void onNetworkQualityChanged(String uid, DingRtcEngine.DingRtcNetworkQuality upQuality, DingRtcEngine.DingRtcNetworkQuality downQuality) {
        // Network quality reports are not forwarded.
        super.onNetworkQualityChanged(uid, upQuality, downQuality);

    }

    @Override
    public void onOccurWarning(int warn, String msg) {
        super.onOccurWarning(warn, msg);

    }

    @Override
    public void onOccurError(int error, String msg) {
        super.onOccurError(error, msg);
        // Errors are forwarded but warnings are not, so handlers never receive warnings.
        runOnUiThread(() -> {
            for (RtcEngineEventHandler handler : handlers) {
                handler.onOccurError(error, msg);
            }
        });
    }

    @Override
    public void onPerformanceLow() {
        super.onPerformanceLow();

    }

    @Override
    public void onPermormanceRecovery() {
        super.onPermormanceRecovery();

    }

    @Override
    public void onConnectionLost() {
        // Lost connections, reconnect attempts and recovery all stop at the superclass; handlers
        // are not told of them.
        super.onConnectionLost();

    }

    @Override
    public void onTryToReconnect() {
        super.onTryToReconnect();

    }

    @Override
    public void onConnectionRecovery() {
        super.onConnectionRecovery();

    }

    @Override
    public void onConnectionStatusChanged(DingRtcEngine.DingRtcConnectionStatus peerState, DingRtcEngine.DingRtcConnectionStatusChangeReason reason) {
        super.onConnectionStatusChanged(peerState, reason);

    }

    /*** 收到远端上线通知
     *
     * @param uid
     * 上线用户id;
     * @param elapsed
     * 加入channel所花费的时间，单位是毫秒；*/
    @Override
    public void onRemoteUserOnLineNotify(String uid, int elapsed) {
        // Forwarded with the join elapsed time unchanged.
        super.onRemoteUserOnLineNotify(uid, elapsed);


        runOnUiThread(() -> {
            for (RtcEngineEventHandler handler : handlers) {
                handler.onRemoteUserOnLineNotify(uid, elapsed);
            }
        });
    }

    /*** 收到远端下线通知
     *
     * @param uid
     * 下线用户id;
     * @param reason
     * 下线原因;*
     */
    @Override
    public void onRemoteUserOffLineNotify(String uid, DingRtcEngine.DingRtcUserOfflineReason reason) {
        // Forwarded for every remote user whatever the uid; any filtering by user is up to each
        // handler.
        super.onRemoteUserOffLineNotify(uid, reason);

        // FloatWindowService removes itself here; the copy-on-write list lets the loop go on.
        runOnUiThread(() -> {
            for (RtcEngineEventHandler handler : handlers) {
                handler.onRemoteUserOffLineNotify(uid, reason);
            }
        });
    }

    /*** 收到远端轨道是否可用通知;
     *
     * @param uid
     * 上线用户id;
     * @param audioTrack
     * 当前远端用户的音频轨道;
     * @param videoTrack
     * 当前远端用户的视频轨道
     */
    @Override
    public void onRemoteTrackAvailableNotify(String uid, DingRtcEngine.DingRtcAudioTrack audioTrack, DingRtcEngine.DingRtcVideoTrack videoTrack) {
        super.onRemoteTrackAvailableNotify(uid, audioTrack, videoTrack);
        // Track values pass through unfiltered, so handlers see every audio and video track
        // combination the engine reports.
        runOnUiThread(() -> {
            for (RtcEngineEventHandler handler : handlers) {
                handler.onRemoteTrackAvailableNotify(uid, audioTrack, videoTrack);
            }
        });
    }

    @Override
    public void onFirstRemoteVideoFrameDrawn(String uid, DingRtcEngine.DingRtcVideoTrack videoTrack, int width, int height, int elapsed) {
        // First-frame and render-size events, local and remote, are not forwarded.
        super.onFirstRemoteVideoFrameDrawn(uid, videoTrack, width, height, elapsed);

    }

    @Override
    public void onRenderRemoteVideoSizeChanged(String uid, DingRtcEngine.DingRtcVideoTrack videoTrack, int oldWidth, int oldHeight, int width, int height) {
        super.onRenderRemoteVideoSizeChanged(uid, videoTrack, oldWidth, oldHeight, width, height);

    }

    @Override
    public void onRenderLocalVideoSizeChanged(DingRtcEngine.DingRtcVideoTrack videoTrack, int oldWidth, int oldHeight, int width, int height) {
        super.onRenderLocalVideoSizeChanged(videoTrack, oldWidth, oldHeight, width, height);

    }

    @Override
    public void onFirstLocalVideoFrameDrawn(int width, int height, int elapsed) {
        super.onFirstLocalVideoFrameDrawn(width, height, elapsed);

    }

    @Override
    public void onFirstVideoFrameReceived(String uid, DingRtcEngine.DingRtcVideoTrack videoTrack, int elapsed) {
        super.onFirstVideoFrameReceived(uid, videoTrack, elapsed);

    }

    @Override
    public void onFirstVideoPacketSend(DingRtcEngine.DingRtcVideoTrack videoTrack, int elapsed) {
        super.onFirstVideoPacketSend(videoTrack, elapsed);

    }

    @Override
    public void onFirstAudioPacketSent(String uid, int elapsed) {
        super.onFirstAudioPacketSent(uid, elapsed);

    }


    @Override
    public void onFirstVideoPacketReceived(String uid, DingRtcEngine.DingRtcVideoTrack videoTrack, int elapsed) {
        super.onFirstVideoPacketReceived(uid, videoTrack, elapsed);

    }

    @Override
    public void onFirstAudioPacketReceived(String uid, int elapsed) {
        super.onFirstAudioPacketReceived(uid, elapsed);

    }


    /*** 离开频道
     *
     * @param reason
     * 离开频道原因
     * */
    @Override
    public void onBye(int reason) {
        // onBye is not forwarded; handlers see leaving only through onLeaveChannelResult.
        super.onBye(reason);

    }

    @Override
    public void onDingRtcStats(DingRtcEngine.DingRtcStats stats) {
        super.onDingRtcStats(stats);

    }

    @Override
    public void onUserAudioMuted(final String uid,final boolean mute) {
        // Audio mute changes stop here, as do video mute changes below; only onUserVideoEnabled
        // reaches handlers.
        super.onUserAudioMuted(uid, mute);

    }

    /*** 返回远端用户发布视频状态
     *
     * @param uid
     * 用户ID
     * @param mute
     * true:发布暂停
     * false:发布继续
     * @param videoTrack
     * 对应DingRtcVideoTrack
     */
    @Override
    public void onUserVideoMuted(final String uid, final boolean mute, DingRtcEngine.DingRtcVideoTrack videoTrack) {
        super.onUserVideoMuted(uid, mute, videoTrack);

    }

    /*** 返回远端用户视频是否可用
     *
     * @param uid
     * 用户ID
     * @param available
     * true 远端视频可用
     * false 远端视频不可用
     */
    @Override
    public void onUserVideoEnabled(String uid, boolean available) {
        super.onUserVideoEnabled(uid, available);
        // The available flag is handed on unchanged as the handlers' enabled flag.
        runOnUiThread(() -> {
            for (RtcEngineEventHandler handler : handlers) {
                handler.onUserVideoEnabled(uid, available);
            }
        });
    }

    @Override
    public void onUserWillResignActive(String uid) {
        super.onUserWillResignActive(uid);

    }

    @Override
    public void onUserWillBecomeActive(String uid) {
        super.onUserWillBecomeActive(uid);

    }

    /**
     * Audio interruptions and activity changes of remote users are not forwarded.
     */
    @Override
    public void onUserAudioInterruptedBegin(String uid) {
        super.onUserAudioInterruptedBegin(uid);

    }

    @Override
    public void onUserAudioInterruptedEnded(String uid) {
        super.onUserAudioInterruptedEnded(uid);

    }

    @Override
    public void onMediaRecordEvent(int event, String filePath) {
        super.onMediaRecordEvent(event, filePath);

    }

    /**
     * Statistics callbacks, here and below, reach only the superclass.
     */
    @Override
    public void onRtcLocalVideoStats(DingRtcEngine.DingRtcLocalVideoStats localVideoStats) {
        super.onRtcLocalVideoStats(localVideoStats);

    }

    @Override
    public void onRtcRemoteVideoStats(DingRtcEngine.DingRtcRemoteVideoStats remoteVideoStats) {
        super.onRtcRemoteVideoStats(remoteVideoStats);

    }

    @Override
    public void onRtcRemoteAudioStats(DingRtcEngine.DingRtcRemoteAudioStats remoteAudioStats) {
        super.onRtcRemoteAudioStats(remoteAudioStats);

    }

    @Override
    public void onRtcLocalAudioStats(DingRtcEngine.DingRtcLocalAudioStats localAudioStats) {
        super.onRtcLocalAudioStats(localAudioStats);

    }

    /*** 当Android设备的音频焦点发生改变时, 会收到该回调
     *
     * @param focusChange
     * 焦点类型：
     * AUDIOFOCUS_GAIN = 1;  //获取音频焦点
     * AUDIOFOCUS_GAIN_TRANSIENT = 2; //临时获取焦点
     * AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK = 3; //临时获取焦点，其他应用可降低音量继续播放
     * AUDIOFOCUS_LOSS = -1;      //失去焦点
     * AUDIOFOCUS_LOSS_TRANSIENT = -2; //临时失去焦点
     * AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK = -3; //临时失去焦点，可降低音量继续播放
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Audio focus changes are not forwarded.
        super.onAudioFocusChange(focusChange);

    }

    @Override
    public void onAudioRouteChanged(DingRtcEngine.DingRtcAudioRouteType routing) {
        super.onAudioRouteChanged(routing);

    }

    @Override
    public void onAudioVolumeIndication(List<DingRtcEngine.DingRtcAudioVolumeInfo> speakers) {
        // Volume and level reports stop here.
        super.onAudioVolumeIndication(speakers);

    }

    @Override
    public void onRecordingDeviceAudioLevel(int level) {
        super.onRecordingDeviceAudioLevel(level);

    }

    @Override
    public void onPlayoutDeviceAudioLevel(int level) {
        super.onPlayoutDeviceAudioLevel(level);

    }

    @Override
    public void onAudioPlayoutEnded() {
        super.onAudioPlayoutEnded();

    }

    /**
     * Audio and video device state changes are not forwarded.
     */
    @Override
    public void onAudioDeviceStateChanged(String deviceName, int deviceState, int deviceError) {
        super.onAudioDeviceStateChanged(deviceName, deviceState, deviceError);

    }

    @Override
    public void onVideoDeviceStateChanged(String deviceId, int deviceType, int deviceState) {
        super.onVideoDeviceStateChanged(deviceId, deviceType, deviceState);

    }

    @Override
    public void onRemoteVideoResolutionChanged(String uid, DingRtcEngine.DingRtcVideoTrack videoTrack, int videoNewSubType, int videoOldSubType, int elapseSinceLastState, int elapsed) {
        // Remote resolution changes stop here too.
        super.onRemoteVideoResolutionChanged(uid, videoTrack, videoNewSubType, videoOldSubType, elapseSinceLastState, elapsed);

    }

    /*** 接口调用回调, 该回调会在调用某些接口后返回结果;
     *
     * @param result
     * API执行结果, 0代表成功;
     * @param apiName
     * api名称;
     * @param param
     * 附加参数;*
     */
    @Override
    public void onApiCalledExecuted(int result, String apiName, String param) {
        // API call results are not forwarded.
        super.onApiCalledExecuted(result, apiName, param);

    }

    /*** 图片快照完成回调
     *
     * @param sourceid
     * 屏幕或窗口的ID，或者远端用户的ID
     * @param videoTrack
     *      参考DingRtcVideoTrack
     * @param path
     * 图片保存的路径
     * @param ret
     * 结果，true 成功
     */
    @Override
    public void onSnapshotComplete(String sourceid, DingRtcEngine.DingRtcVideoTrack videoTrack, String path, boolean ret) {
        super.onSnapshotComplete(sourceid, videoTrack, path, ret);

    }

    @Override
    public void onMediaExtensionMsgReceived(String uid, byte[] message) {
        // The message bytes reach only the superclass.
        super.onMediaExtensionMsgReceived(uid, message);

    }

    @Override
    public void onAudioMixingStateChanged(DingRtcEngine.DingRtcAudioMixingStatusConfig status) {
        super.onAudioMixingStateChanged(status);

    }

    /*** audio音频组列表回调.
     *
     * @param list
     * 音频组列表.
     */
    @Override
    public void onListAllAudioGroups(List<String> list) {
        // Audio group callbacks, from here to the end, are all pass-through, and none of them is
        // posted to handlers.
        super.onListAllAudioGroups(list);

    }

    /*** audio 组加入回调
     *
     * @param result
     * 结果，0成功.
     */
    @Override
    public void onAudioGroupJoinResult(int result, String groupId, String uid, List<DingRtcEngine.DingRtcAudioGroupMember> list) {
        super.onAudioGroupJoinResult(result, groupId, uid, list);

    }


    /*** audio 组离开回调
     *
     * @param result
     * 结果，0成功.
     */
    @Override
    public void onAudioGroupLeaveResult(int result, String groupId, String uid) {
        super.onAudioGroupLeaveResult(result, groupId, uid);

    }

    /*** audio 解散回调
     *
     * @param result
     * 结果，0成功.
     */
    @Override
    public void onAudioGroupDismissResult(int result, String groupId, String uid) {
        super.onAudioGroupDismissResult(result, groupId, uid);

    }

    /*** audio 混音结果回调
     *
     * @param code
     * 结果，0成功.
     */
    @Override
    public void onAudioGroupMixResult(String uid, boolean mix, int code, String message) {
        super.onAudioGroupMixResult(uid, mix, code, message);

    }

    @Override
    public void onAudioGroupMemberUpdate(int result, String groupId, List<DingRtcEngine.DingRtcAudioGroupMember> list) {
        super.onAudioGroupMemberUpdate(result, groupId, list);

    }

    @Override
    public void onAudioGroupHallMembers(List<DingRtcEngine.DingRtcAudioGroupMember> list) {
        super.onAudioGroupHallMembers(list);

    }

    @Override
    public void onAudioGroupListUpdate(int result, String msg) {
        super.onAudioGroupListUpdate(result, msg);

    }

    @Override
    public void onGroupNameChanged(String groupId, String groupName) {
        super.onGroupNameChanged(groupId, groupName);

    }

    @Override
    public void onSetGroupNameResult(int result, String groupId, String groupName, String msg) {
        // Like the other group callbacks, this stops at the superclass.
        super.onSetGroupNameResult(result, groupId, groupName, msg);

    }
}
