/*
 * Declares the engine's event callbacks with empty bodies, their parameter types nested in
 * DingRtcEngine, so a subclass compiles against these exact signatures and overrides only the
 * events it handles.
 */
package com.mitabex.rtc;

import java.util.List;

/**
 * Stand-in for the RTC SDK's event listener (the real SDK is not served by any registry): every
 * callback the plug-in overrides, each doing nothing until a subclass overrides it.
 */
public abstract class DingRtcEngineEventListener {

    public void onJoinChannelResult(int result, String channel, String uid, int elapsed) {
    }

    public void onLeaveChannelResult(int result, DingRtcEngine.DingRtcStats stats) {
    }

    public void onChannelRemainingTimeNotify(int totalRemaining) {
    }

    public void onAudioPublishStateChanged(DingRtcEngine.DingRtcPublishState oldState, DingRtcEngine.DingRtcPublishState newState, int elapseSinceLastState, String channel) {
    }

    public void onVideoPublishStateChanged(DingRtcEngine.DingRtcPublishState oldState, DingRtcEngine.DingRtcPublishState newState, int elapseSinceLastState, String channel) {
    }

    public void onDualStreamPublishStateChanged(DingRtcEngine.DingRtcPublishState oldState, DingRtcEngine.DingRtcPublishState newState, int elapseSinceLastState, String channel) {
    }

    public void onScreenSharePublishStateChanged(DingRtcEngine.DingRtcPublishState oldState, DingRtcEngine.DingRtcPublishState newState, int elapseSinceLastState, String channel) {
    }

    public void onAudioSubscribeStateChanged(String uid, DingRtcEngine.DingRtcSubscribeState oldState, DingRtcEngine.DingRtcSubscribeState newState, int elapseSinceLastState, String channel) {
    }

    public void onVideoSubscribeStateChanged(String uid, DingRtcEngine.DingRtcSubscribeState oldState, DingRtcEngine.DingRtcSubscribeState newState, int elapseSinceLastState, String channel) {
    }

    public void onSubscribeStreamTypeChanged(String uid, DingRtcEngine.DingRtcVideoStreamType oldStream, DingRtcEngine.DingRtcVideoStreamType newStream, int elapseSinceLastState, String channel) {
    }

    public void onScreenShareSubscribeStateChanged(String uid, DingRtcEngine.DingRtcSubscribeState oldState, DingRtcEngine.DingRtcSubscribeState newState, int elapseSinceLastState, String channel) {
    }

    public void onNetworkQualityChanged(String uid, DingRtcEngine.DingRtcNetworkQuality upQuality, DingRtcEngine.DingRtcNetworkQuality downQuality) {
    }

    public void onOccurWarning(int warn, String msg) {
    }

    public void onOccurError(int error, String msg) {
    }

    public void onPerformanceLow() {
    }

    public void onPermormanceRecovery() {
    }

    public void onConnectionLost() {
    }

    public void onTryToReconnect() {
    }

    public void onConnectionRecovery() {
    }

    public void onConnectionStatusChanged(DingRtcEngine.DingRtcConnectionStatus peerState, DingRtcEngine.DingRtcConnectionStatusChangeReason reason) {
    }

    public void onRemoteUserOnLineNotify(String uid, int elapsed) {
    }

    public void onRemoteUserOffLineNotify(String uid, DingRtcEngine.DingRtcUserOfflineReason reason) {
    }

    public void onRemoteTrackAvailableNotify(String uid, DingRtcEngine.DingRtcAudioTrack audioTrack, DingRtcEngine.DingRtcVideoTrack videoTrack) {
    }

    public void onFirstRemoteVideoFrameDrawn(String uid, DingRtcEngine.DingRtcVideoTrack videoTrack, int width, int height, int elapsed) {
    }

    public void onRenderRemoteVideoSizeChanged(String uid, DingRtcEngine.DingRtcVideoTrack videoTrack, int oldWidth, int oldHeight, int width, int height) {
    }

    public void onRenderLocalVideoSizeChanged(DingRtcEngine.DingRtcVideoTrack videoTrack, int oldWidth, int oldHeight, int width, int height) {
    }

    public void onFirstLocalVideoFrameDrawn(int width, int height, int elapsed) {
    }

    public void onFirstVideoFrameReceived(String uid, DingRtcEngine.DingRtcVideoTrack videoTrack, int elapsed) {
    }

    public void onFirstVideoPacketSend(DingRtcEngine.DingRtcVideoTrack videoTrack, int elapsed) {
    }

    public void onFirstAudioPacketSent(String uid, int elapsed) {
    }

    public void onFirstVideoPacketReceived(String uid, DingRtcEngine.DingRtcVideoTrack videoTrack, int elapsed) {
    }

    public void onFirstAudioPacketReceived(String uid, int elapsed) {
    }

    public void onBye(int reason) {
    }

    public void onDingRtcStats(DingRtcEngine.DingRtcStats stats) {
    }

    public void onUserAudioMuted(String uid, boolean mute) {
    }

    public void onUserVideoMuted(String uid, boolean mute, DingRtcEngine.DingRtcVideoTrack videoTrack) {
    }

    public void onUserVideoEnabled(String uid, boolean available) {
    }

    public void onUserWillResignActive(String uid) {
    }

    public void onUserWillBecomeActive(String uid) {
    }

    public void onUserAudioInterruptedBegin(String uid) {
    }

    public void onUserAudioInterruptedEnded(String uid) {
    }

    public void onMediaRecordEvent(int event, String filePath) {
    }

    public void onRtcLocalVideoStats(DingRtcEngine.DingRtcLocalVideoStats localVideoStats) {
    }

    public void onRtcRemoteVideoStats(DingRtcEngine.DingRtcRemoteVideoStats remoteVideoStats) {
    }

    public void onRtcRemoteAudioStats(DingRtcEngine.DingRtcRemoteAudioStats remoteAudioStats) {
    }

    public void onRtcLocalAudioStats(DingRtcEngine.DingRtcLocalAudioStats localAudioStats) {
    }

    public void onAudioFocusChange(int focusChange) {
    }

    public void onAudioRouteChanged(DingRtcEngine.DingRtcAudioRouteType routing) {
    }

    public void onAudioVolumeIndication(List<DingRtcEngine.DingRtcAudioVolumeInfo> speakers) {
    }

    public void onRecordingDeviceAudioLevel(int level) {
    }

    public void onPlayoutDeviceAudioLevel(int level) {
    }

    public void onAudioPlayoutEnded() {
    }

    public void onAudioDeviceStateChanged(String deviceName, int deviceState, int deviceError) {
    }

    public void onVideoDeviceStateChanged(String deviceId, int deviceType, int deviceState) {
    }

    public void onRemoteVideoResolutionChanged(String uid, DingRtcEngine.DingRtcVideoTrack videoTrack, int videoNewSubType, int videoOldSubType, int elapseSinceLastState, int elapsed) {
    }

    public void onApiCalledExecuted(int result, String apiName, String param) {
    }

    public void onSnapshotComplete(String sourceid, DingRtcEngine.DingRtcVideoTrack videoTrack, String path, boolean ret) {
    }

    public void onMediaExtensionMsgReceived(String uid, byte[] message) {
    }

    public void onAudioMixingStateChanged(DingRtcEngine.DingRtcAudioMixingStatusConfig status) {
    }

    public void onListAllAudioGroups(List<String> list) {
    }

    public void onAudioGroupJoinResult(int result, String groupId, String uid, List<DingRtcEngine.DingRtcAudioGroupMember> list) {
    }

    public void onAudioGroupLeaveResult(int result, String groupId, String uid) {
    }

    public void onAudioGroupDismissResult(int result, String groupId, String uid) {
    }

    public void onAudioGroupMixResult(String uid, boolean mix, int code, String message) {
    }

    public void onAudioGroupMemberUpdate(int result, String groupId, List<DingRtcEngine.DingRtcAudioGroupMember> list) {
    }

    public void onAudioGroupHallMembers(List<DingRtcEngine.DingRtcAudioGroupMember> list) {
    }

    public void onAudioGroupListUpdate(int result, String msg) {
    }

    public void onGroupNameChanged(String groupId, String groupName) {
    }

    public void onSetGroupNameResult(int result, String groupId, String groupName, String msg) {
    }
}
