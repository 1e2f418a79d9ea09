package com.mitabex.rtc;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the RTC SDK's engine, which drives camera, microphone, screen capture and an RTC
 * server and is not served by any registry. It keeps what the plug-in's calls set, where a test
 * can read it, and reports its own join and leave results on the listener. What the other side of
 * a call does is raised on that same listener by the example and the tests.
 */
public class DingRtcEngine {

    public DingRtcEngineEventListener listener;
    public DingRtcAuthInfo authInfo;
    public boolean publishLocalAudio;
    public boolean publishLocalVideo;
    public boolean subscribeRemoteAudio;
    public boolean subscribeRemoteVideo;
    public boolean localVideoEnabled = true;
    public boolean previewing;
    public boolean micMuted;
    public int cameraSwitches;
    public Intent screenShareIntent;
    public final Map<DingRtcVideoTrack, Boolean> cameraMuted = new HashMap<>();
    public final Map<DingRtcVideoTrack, DingRtcVideoCanvas> localCanvases = new HashMap<>();
    /** Remote canvases by user id and track, as "uid/track". */
    public final Map<String, DingRtcVideoCanvas> remoteCanvases = new HashMap<>();
    private boolean inCall;
    private boolean screenSharePublished;
    private boolean speakerphone;

    public static DingRtcEngine create(Context context, String extras) {
        return new DingRtcEngine();
    }

    public void setRtcEngineEventListener(DingRtcEngineEventListener listener) {
        this.listener = listener;
    }

    /**
     * Joins as a real engine does, after the call returns: the main looper's next turn completes
     * the join and reports it.
     */
    public int joinChannel(DingRtcAuthInfo authInfo, String userId) {
        this.authInfo = authInfo;
        new Handler(Looper.getMainLooper()).post(() -> {
            inCall = true;
            if (listener != null) {
                listener.onJoinChannelResult(0, authInfo.channelId, userId, 0);
            }
        });
        return 0;
    }

    public int leaveChannel() {
        inCall = false;
        if (listener != null) {
            listener.onLeaveChannelResult(0, new DingRtcStats());
        }
        return 0;
    }

    public boolean isInCall() {
        return inCall;
    }

    public SurfaceView createRenderSurfaceView(Context context) {
        return new SurfaceView(context);
    }

    public int setLocalViewConfig(DingRtcVideoCanvas canvas, DingRtcVideoTrack track) {
        localCanvases.put(track, canvas);
        return 0;
    }

    public int setRemoteViewConfig(DingRtcVideoCanvas canvas, String uid, DingRtcVideoTrack track) {
        remoteCanvases.put(uid + "/" + track, canvas);
        return 0;
    }

    public int startPreview() {
        previewing = true;
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }

    public int publishLocalAudioStream(boolean enabled) {
        publishLocalAudio = enabled;
        return 0;
    }

    public int publishLocalVideoStream(boolean enabled) {
        publishLocalVideo = enabled;
        return 0;
    }

    public int subscribeAllRemoteAudioStreams(boolean enabled) {
        subscribeRemoteAudio = enabled;
        return 0;
    }

    public int subscribeAllRemoteVideoStreams(boolean enabled) {
        subscribeRemoteVideo = enabled;
        return 0;
    }

    public int muteLocalCamera(boolean mute, DingRtcVideoTrack track) {
        cameraMuted.put(track, mute);
        return 0;
    }

    public int muteLocalMic(boolean mute, DingRtcMuteLocalAudioMode mode) {
        micMuted = mute;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        return 0;
    }

    public int switchCamera() {
        cameraSwitches++;
        return 0;
    }

    public int enableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public int startScreenShare(Intent intent, DingRtcScreenShareMode mode) {
        screenShareIntent = intent;
        screenSharePublished = true;
        return 0;
    }

    public int stopScreenShare() {
        screenSharePublished = false;
        return 0;
    }

    public boolean isScreenSharePublished() {
        return screenSharePublished;
    }

    public static class DingRtcVideoCanvas {
        public View view;
        public DingRtcRenderMode renderMode;
    }

    public enum DingRtcRenderMode { DingRtcRenderModeCrop }

    public enum DingRtcVideoTrack { DingRtcVideoTrackCamera, DingRtcVideoTrackScreen, DingRtcVideoTrackBoth }

    public enum DingRtcPublishState { DingRtcStatsNoPublish }

    public enum DingRtcScreenShareMode { DingRtcScreenShareAllMode }

    public enum DingRtcMuteLocalAudioMode { DingRtcMuteAudioModeDefault }

    /** One reason, so that the example and the tests can report a remote user leaving. */
    public enum DingRtcUserOfflineReason { DingRtcUserOfflineQuit }

    public enum DingRtcAudioTrack {}

    public enum DingRtcSubscribeState {}

    public enum DingRtcVideoStreamType {}

    public enum DingRtcNetworkQuality {}

    public enum DingRtcConnectionStatus {}

    public enum DingRtcConnectionStatusChangeReason {}

    public enum DingRtcAudioRouteType {}

    public static class DingRtcStats {}

    public static class DingRtcLocalVideoStats {}

    public static class DingRtcRemoteVideoStats {}

    public static class DingRtcLocalAudioStats {}

    public static class DingRtcRemoteAudioStats {}

    public static class DingRtcAudioVolumeInfo {}

    public static class DingRtcAudioMixingStatusConfig {}

    public static class DingRtcAudioGroupMember {}
}
