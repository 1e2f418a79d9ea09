/*
 * Runs the call screen that AliRtcModule launches for result. initRTCSdk takes the shared engine
 * from AliRtcModule.aliRtcModule and registers this screen for hang-up and engine events.
 * setLocalViewConfig binds the camera preview and then calls addChannel, which joins the channel
 * described by the "json" extra. Each engine callback reaches this screen through
 * RtcEngineEventHandler and calls setRtcResult, which replaces any earlier result, so the caller
 * sees the last status set before finish. While the remote user is online, a one-second
 * PeriodicTask drives the call timer, and stop ends sharing, leaves the channel and unregisters
 * the handler.
 */
package com.renvovik.plugin.ali.rtc;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.mitabex.rtc.DingRtcAuthInfo;
import com.mitabex.rtc.DingRtcEngine;
import com.renvovik.plugin.ali.rtc.base.BaseAliRtcActivity;
import com.renvovik.plugin.ali.rtc.base.OnNotifyListener;
import com.renvovik.plugin.ali.rtc.base.PeriodicTask;
import com.renvovik.plugin.ali.rtc.base.RtcEngineEventHandler;
import com.renvovik.plugin.ali.rtc.base.Utils;

public class AliAtcActivity extends BaseAliRtcActivity implements PeriodicTask.Task, OnNotifyListener, RtcEngineEventHandler {
    /**
     * Created on the first remote-online event and reused after that; onRemoteUserOffLine skips
     * the stop while it is still null.
     */
    private PeriodicTask periodicTask;
    /**
     * Elapsed call seconds shown by execute. Nothing resets it, so after a reconnect the timer
     * continues from the count it had reached.
     */
    private int seconds = 0;

    /**
     * AliRtcModule.MODE_VIDEO or MODE_VOICE. It is overwritten from the launch intent in
     * addChannel.
     */
    private String mode = AliRtcModule.MODE_VIDEO;

    /**
     * Status codes written to the result's "code" field; JOIN_CHANNEL is the only positive one and
     * REMOTE_USER_ONLINE is 0.
     */
    private final int JOIN_CHANNEL = 1;
    private final int REMOTE_USER_ONLINE = 0;
    private final int REMOTE_USER_OFFLINE = -1;
    private final int REMOTE_USER_CLOSE_CAMERA = -2;
    private final int LEAVE_CHANNEL = -3;
    private final int ERROR = -4;
    private final int HANG_UP = -5;

    @Override
    protected void initRTCSdk() {
        // Makes this screen the target of the module's hangUp calls.
        AliRtcModule.aliRtcModule.setOnNotifyListener(this);
        JSONObject jsonObject = JSONObject.parseObject(getIntent().getStringExtra("json"));
        // Screen sharing is enabled unless the JSON explicitly sets "shareScreenEnabled" to false.
        boolean shareScreenEnabled = true;
        if (jsonObject.containsKey("shareScreenEnabled"))
            shareScreenEnabled = jsonObject.getBoolean("shareScreenEnabled");
        shareScreenEnabled(shareScreenEnabled);

        // getEngine creates the engine if the page never called initRTCSdk, so this screen may be
        // the engine's first user.
        engine = AliRtcModule.aliRtcModule.getEngine();
        engine.subscribeAllRemoteVideoStreams(true);

        // Paired with removeEventHandler in stop; without that pairing, a finished screen would
        // keep receiving engine events.
        AliRtcModule.aliRtcModule.registerEventHandler(this);
    }

    @Override
    protected void setLocalViewConfig() {
        mLocalView = engine.createRenderSurfaceView(getApplicationContext());
        // Puts the local preview surface above the remote surface so it is not hidden behind it.
        mLocalView.setZOrderMediaOverlay(true);

        mLocalContainer.removeAllViews();
        mLocalContainer.addView(mLocalView);

        DingRtcEngine.DingRtcVideoCanvas canvas = new DingRtcEngine.DingRtcVideoCanvas();
        canvas.view = mLocalView;
        canvas.renderMode = DingRtcEngine.DingRtcRenderMode.DingRtcRenderModeCrop;


        // The camera is bound and previewing before addChannel runs, so the join starts with local
        // video already set up.
        engine.setLocalViewConfig(canvas, DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackCamera);
        engine.startPreview();


        addChannel();
    }

    @Override
    protected void addChannel() {
        String json = getIntent().getStringExtra("json");
        mode = getIntent().getStringExtra("mode");
        // Any mode other than video is treated as voice. A missing "mode" extra throws here.
        setPublishVideo(mode.equals(AliRtcModule.MODE_VIDEO));
        joinChannel(JSONObject.parseObject(json));
    }


    private void setPublishVideo(boolean isVideo) {
            engine.publishLocalVideoStream(true);

        engine.subscribeAllRemoteVideoStreams(true);

        // Stored before enabledVideo so that method sees the new mode; joinChannel's in-call
        // branch also reads it.
        this.isVideo = isVideo;
        enabledVideo();
    }


    private void joinChannel(JSONObject jsonObject) {
        // User info is applied on both branches, including a re-entry during an ongoing call.
        setUserInfo(jsonObject);
        // When a call is already in progress, no new join is made; the remote user last saved in
        // the module is rendered again, in video mode only.
        if(!isInCall()){
            DingRtcAuthInfo dingRtcAuthInfo = new DingRtcAuthInfo();
            dingRtcAuthInfo.channelId = jsonObject.getString("channelId");
            dingRtcAuthInfo.appId = jsonObject.getString("appId");
            dingRtcAuthInfo.token = jsonObject.getString("token");
            dingRtcAuthInfo.userId = jsonObject.getString("userId");
            // A missing gslbServer becomes an empty string rather than null.
            dingRtcAuthInfo.gslbServer = jsonObject.containsKey("gslbServer")
                    ? jsonObject.getString("gslbServer") :"";
            // The return code is only logged; success or failure reaches the caller later through
            // onJoinChannelResult.
            int result = engine.joinChannel(dingRtcAuthInfo, jsonObject.getString("userId"));
            AliRtcModule.aliRtcModule.log("加入频道结果：" + result);
        }else {
            RtcUser remoteUser = AliRtcModule.aliRtcModule.getRemoteUser();
            if(remoteUser != null && isVideo){
                preViewRemoteVideo(remoteUser.getUserId(),remoteUser.getVideoTrack());
            }
        }
    }


    @Override
    public void onHangUp() {
        AliRtcModule.aliRtcModule.log( "AliAtcActivity hangUp()");
        stop(0);
    }

    @Override
    public void stop(int stopType) {
        // Screen sharing is stopped before leaving the channel. The engine is nulled afterwards,
        // so a second stop, such as a hang-up while a remote offline is pending, does nothing.
        if (engine == null) return;
        onRemoteUserOffLine(); // stops the call timer
        if (engine.isScreenSharePublished()) {
            stopShareScreen();
        }
        engine.leaveChannel();
        engine = null;
        // 0 = hung up locally; other values end the call without reporting
        if (stopType == 0) {
            setRtcResult(HANG_UP, "");
        }
        // Unregistered before finish so engine events arriving after stop no longer reach this
        // screen.
        AliRtcModule.aliRtcModule.removeEventHandler(this);
        finish();
    }

    private void onRemoteUserOnLine() {
        if (periodicTask == null) {
            periodicTask = new PeriodicTask();
        }
        // One-second period; each tick calls execute, which advances seconds.
        periodicTask.execute(this, 1000);
        periodicTask.start();
    }


    private void onRemoteUserOffLine() {
        if (periodicTask == null) return;
        periodicTask.stop();
    }

    @Override
    public void execute() {
        // Example: on the third tick, seconds becomes 3 and Utils.toTime formats that count for
        // setTime.
        setTime(Utils.toTime(++seconds));
    }


    /**
     * 向uniapp回传状态信息
     */
    private void setRtcResult(int code, String message) {
        JSONObject jsonObject = new JSONObject();
        // A code outside the listed constants leaves out "code" and "message" and sets only
        // "ali_rtc_message".
        switch (code) {
            case JOIN_CHANNEL:
                jsonObject.put("code", JOIN_CHANNEL);
                jsonObject.put("message", "加入频道");
                break;
            case REMOTE_USER_OFFLINE:
                jsonObject.put("code", REMOTE_USER_OFFLINE);
                jsonObject.put("message", "对方离线");
                break;
            case REMOTE_USER_CLOSE_CAMERA:
                jsonObject.put("code", REMOTE_USER_CLOSE_CAMERA);
                jsonObject.put("message", "对方关闭相机流采集");
                break;
            case LEAVE_CHANNEL:
                jsonObject.put("code", LEAVE_CHANNEL);
                jsonObject.put("message", "离开频道");
                break;
            case HANG_UP:
                jsonObject.put("code", HANG_UP);
                jsonObject.put("message", "通话结束");
                break;
            case ERROR:
                jsonObject.put("code", ERROR);
                jsonObject.put("message", "发生错误");
                break;
            case REMOTE_USER_ONLINE:
                jsonObject.put("code", REMOTE_USER_ONLINE);
                jsonObject.put("message", "对方上线");
                break;
            default:
                break;
        }
        jsonObject.put("ali_rtc_message", message);
        Intent intent = new Intent();
        intent.putExtra("data", jsonObject.toJSONString());
        // Each call replaces the pending result. For example, after a local hang-up, HANG_UP is
        // set last and reaches the caller.
        setResult(Activity.RESULT_OK, intent);
    }




    @Override
    public void onJoinChannelResult(int result, String channel, String userId, int elapsed) {
        AliRtcModule.aliRtcModule.log("加入频道：result = " + result + "  channel = " + channel + "  userId = " + userId + "  elapsed = " + elapsed);
        // A nonzero result is a failed join.
        setRtcResult(result == 0 ? JOIN_CHANNEL : ERROR, "");

    }


    @Override
    public void onLeaveChannelResult(int result, DingRtcEngine.DingRtcStats stats) {
        AliRtcModule.aliRtcModule.log("离开频道：result = " + result + "  stats = " + stats);
        setRtcResult(LEAVE_CHANNEL, "");
    }


    @Override
    public void onOccurError(int error, String message) {
        AliRtcModule.aliRtcModule.log( "错误回调：error = " + error + "  message = " + message);
        setRtcResult(ERROR, message);

    }


    @Override
    public void onRemoteUserOnLineNotify(String uid, int elapsed) {
        AliRtcModule.aliRtcModule.log("远端用户上线：uid = " + uid + "  elapsed = " + elapsed);
        onRemoteUserOnLine();
        setRtcResult(REMOTE_USER_ONLINE, "");
    }


    @Override
    public void onRemoteUserOffLineNotify(String uid, DingRtcEngine.DingRtcUserOfflineReason reason) {
        AliRtcModule.aliRtcModule.log("远端用户离线：uid = " + uid + "  reason = " + reason);
        // Shown through runOnUiThread because a toast must be created on the main thread.
        runOnUiThread(() -> Toast.makeText(AliAtcActivity.this, "对方已挂断", Toast.LENGTH_SHORT).show());
        // The stop is delayed 500 ms, so the REMOTE_USER_OFFLINE result below is set first.
        // stop(1) adds no HANG_UP, so that offline status is what the caller receives.
        remoteFl.postDelayed(()-> stop(1),500);
        onRemoteUserOffLine();
        setRtcResult(REMOTE_USER_OFFLINE, reason.toString());
    }


    @Override
    public void onRemoteTrackAvailableNotify(String uid, DingRtcEngine.DingRtcAudioTrack audioTrack, DingRtcEngine.DingRtcVideoTrack videoTrack) {
        AliRtcModule.aliRtcModule.log("渲染远端的视频画面：uid = " + uid + "  audioTrack = " + audioTrack + "   videoTrack = " + videoTrack);
        preViewRemoteVideo(uid,videoTrack);
        // Saved in the module so a re-entered screen can render this user from joinChannel's
        // in-call branch.
        AliRtcModule.aliRtcModule.setRemoteUser(new RtcUser(uid, videoTrack));
    }

    @Override
    protected void preViewRemoteVideo(String uid, DingRtcEngine.DingRtcVideoTrack videoTrack) {
        // A camera track renders into mRemoteView and hides the share area. Screen or Both render
        // only the screen track into screenView and show that area. Any other track value changes
        // nothing.
        if (videoTrack == DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackCamera) {
            DingRtcEngine.DingRtcVideoCanvas dingRtcVideoCanvas = new DingRtcEngine.DingRtcVideoCanvas();
            dingRtcVideoCanvas.view = mRemoteView;
            dingRtcVideoCanvas.renderMode = DingRtcEngine.DingRtcRenderMode.DingRtcRenderModeCrop;
            engine.setRemoteViewConfig(dingRtcVideoCanvas, uid,
                    DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackCamera);
            // Posted so the view toggle runs on the UI thread after this callback returns.
            screenContainer.post(()-> enabledShareScreen(false));

        } else if (videoTrack == DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackScreen
                || videoTrack == DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackBoth) {
            DingRtcEngine.DingRtcVideoCanvas dingRtcVideoCanvas = new DingRtcEngine.DingRtcVideoCanvas();
            dingRtcVideoCanvas.view = screenView;
            dingRtcVideoCanvas.renderMode = DingRtcEngine.DingRtcRenderMode.DingRtcRenderModeCrop;
            engine.setRemoteViewConfig(dingRtcVideoCanvas, uid,
                    DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackScreen);
            screenContainer.post(()-> enabledShareScreen(true));
        }
    }


    /**
     * 对方是否关闭摄像头回调
     */
    @Override
    public void onUserVideoEnabled(String uid, boolean isEnable) {
        AliRtcModule.aliRtcModule.log("远端用户关闭相机流采集：uid = " + uid + "   isEnable = " + isEnable);
        // Camera toggles are ignored in voice mode, so a remote camera change never switches a
        // voice call to video.
        if(mode.equals(AliRtcModule.MODE_VOICE))return;
        if (!isEnable) setRtcResult(REMOTE_USER_CLOSE_CAMERA, "");
        // isVideo follows the remote camera, so when the camera is turned back on the video view
        // returns.
        runOnUiThread(() -> {
            isVideo = isEnable;
            enabledVideo();
        });
    }


    @Override
    public void onScreenSharePublishStateChanged(DingRtcEngine.DingRtcPublishState oldState, DingRtcEngine.DingRtcPublishState newState, int elapseSinceLastState, String channel) {
        AliRtcModule.aliRtcModule.log("屏幕共享推流开始：oldState = " + oldState + "   newState = " + newState + "   elapseSinceLastState = " + elapseSinceLastState + "  channel = " + channel);
        // Only the end of local screen publishing changes the views; other state changes are only
        // logged.
        if (newState == DingRtcEngine.DingRtcPublishState.DingRtcStatsNoPublish) {
            screenContainer.post(()-> enabledShareScreen(false));
        }
    }

    @Override
    public void onScreenShareSubscribeStateChanged(String uid, DingRtcEngine.DingRtcSubscribeState oldState, DingRtcEngine.DingRtcSubscribeState newState, int elapseSinceLastState, String channel) {
        AliRtcModule.aliRtcModule.log("屏幕共享订阅开始：oldState = " + oldState + "   newState = " + newState + "   elapseSinceLastState = " + elapseSinceLastState + "  channel = " + channel);
    }


    /**
     * Empty on purpose, so the back button cannot leave the call; it ends only through hang-up or
     * the remote user leaving.
     */
    @Override
    public void onBackPressed() {

    }
}
