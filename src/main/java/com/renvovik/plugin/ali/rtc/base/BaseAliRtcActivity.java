/*
 * Runs the on-screen side of a one-to-one audio/video call on a DingRtcEngine, leaving engine
 * setup, local preview, remote preview and hang-up to subclasses. onCreate sets up the system
 * bars, inflates the layout and binds views, then initData calls the subclass's initRTCSdk before
 * any render surface is made, because each later step calls engine directly. The remote user and
 * logging come from the shared AliRtcModule.aliRtcModule instance, which lets a reopened activity
 * pick up a call that is already running. Screen sharing starts with a MediaProjection capture
 * request and continues in onActivityResult. Minimizing hands the call to FloatWindowService once
 * overlay drawing is allowed.
 */
package com.renvovik.plugin.ali.rtc.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mitabex.rtc.DingRtcEngine;
import com.renvovik.plugin.ali.rtc.AliRtcModule;
import com.renvovik.plugin.ali.rtc.FloatWindowService;
import com.renvovik.plugin.ali.rtc.R;
import com.renvovik.plugin.ali.rtc.imageloader.UrlImageView;
import com.renvovik.plugin.ali.rtc.systemBarUtils.SystemBarUtil;

/**
 * Subclasses must assign engine in initRTCSdk and supply the preview and stop logic; this class
 * wires the views, the buttons and the screen-share flow around that engine.
 */
public abstract class BaseAliRtcActivity extends BasePermissionActivity {

    protected LinearLayout btnShare;
    /**
     * Set by the subclass in initRTCSdk; only isInCall checks it for null, and every other method
     * here uses it directly.
     */
    protected DingRtcEngine engine;
    protected TextView tvTime;
    protected TextView tvVoiceTime;
    protected SurfaceView mLocalView;
    protected SurfaceView mRemoteView;
    protected FrameLayout mLocalContainer;
    protected FrameLayout remoteFl;
    protected FrameLayout screenContainer;
    protected SurfaceView screenView;   //共享屏幕view
    protected String TAG = "aliRTC";
    /**
     * Starts true; within this class only the audio/video button sets it, and only to false.
     * enabledVideo and the background taps read it to pick the video or the voice layout.
     */
    public boolean isVideo = true;     //video voice
    /**
     * True while the microphone is live; each mic click reads it, then flips it.
     */
    private boolean audioPlayer = true;  //当前音频状态
    private LinearLayout btnSwitch;
    private LinearLayout btnHangUp;
    private LinearLayout btnAudioVideo;
    private RelativeLayout rlVideoLayout;
    private LinearLayout videoBtnLayout;
    private LinearLayout voiceBtnLayout;
    private LinearLayout btnMic;
    private LinearLayout btnVoiceHangUp;
    private LinearLayout btnVoiceBugle;
    private TextView tvVoice;
    private TextView tvBugle;
    private RelativeLayout rlVoiceLayout;
    private TextView tvUserName;
    private UrlImageView ivAvatar;
    private ImageView zoomSmallBtn;
    /**
     * Request code for the screen capture intent, matched again in onActivityResult.
     */
    private static final int SYSTEM_CAPTURE_REQUEST = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the root view fit the system windows, makes the status bar translucent and passes
        // false to the light-status-bar helper.
        setSystemBarStatus(true, true, false);
        setContentView(getLayoutResId());
        // Views must be bound before initData and setListener, since those add surfaces to the
        // containers and attach listeners to the buttons found here.
        initView();
        initData();
        setListener();
    }

    /**
     * removeWindowsFlag has an effect only when rootViewFitsSystemWindows is true, because only
     * then is the light-status-bar helper called.
     */
    public void setSystemBarStatus(boolean rootViewFitsSystemWindows, boolean transStatusBar, boolean removeWindowsFlag) {
        SystemBarUtil.setRootViewFitsSystemWindows(this, rootViewFitsSystemWindows);
        if (transStatusBar) {
            SystemBarUtil.setTranslucentStatus(this);
        }
        if (rootViewFitsSystemWindows) {
            SystemBarUtil.setAndroidNativeLightStatusBar(this, removeWindowsFlag);
        }
    }

    private int getLayoutResId() {
        return R.layout.activity_add_rtc_layout;
    }

    private void initView() {
        mLocalContainer = findViewById(R.id.f1);
        remoteFl = findViewById(R.id.remote_fl);
        screenContainer = findViewById(R.id.screen_fl);
        btnSwitch = findViewById(R.id.switch_camera);
        btnHangUp = findViewById(R.id.hang_up);
        btnAudioVideo = findViewById(R.id.audio_video);
        tvTime = findViewById(R.id.tv_time);
        rlVideoLayout = findViewById(R.id.rl_video);
        videoBtnLayout = findViewById(R.id.video_layout);
        voiceBtnLayout = findViewById(R.id.voice_layout);
        btnMic = findViewById(R.id.switch_mic);
        btnVoiceHangUp = findViewById(R.id.voice_hang_up);
        btnVoiceBugle = findViewById(R.id.loudspeaker);
        tvVoice = findViewById(R.id.tv_voice);
        tvBugle = findViewById(R.id.tv_bugle);
        tvVoiceTime = findViewById(R.id.tv_voice_time);
        rlVoiceLayout = findViewById(R.id.rl_voice);
        tvUserName = findViewById(R.id.tv_user_name);
        ivAvatar = findViewById(R.id.iv_avatar);
        btnShare = findViewById(R.id.btn_share);
        zoomSmallBtn = findViewById(R.id.zoom_small);

    }

    private void initData() {
        // Must come first: the three view-config calls below create surfaces through engine.
        initRTCSdk();
        setLocalViewConfig();
        setRemoteViewConfig();
        setScreenViewConfig();
        // When the activity is reopened while a call is already running, such as from the floating
        // window, the remote camera is rendered again at once instead of waiting for a new remote
        // join event. Before the remote user joins there is nothing to render.
        if (isInCall() && AliRtcModule.aliRtcModule.getRemoteUser() != null) {
            preViewRemoteVideo(AliRtcModule.aliRtcModule.getRemoteUser().getUserId(),
                    AliRtcModule.aliRtcModule.getRemoteUser().getVideoTrack());
        }
        changeShareBtn();
    }

    private void setScreenViewConfig() {
        screenView = engine.createRenderSurfaceView(getApplicationContext());
        // Makes this surface draw on top of the other SurfaceViews in the same window.
        screenView.setZOrderMediaOverlay(true);
        screenContainer.addView(screenView);
        // A remote screen canvas is bound only when a call with a remote user is in progress;
        // otherwise the surface stays empty until remote screen video is set up elsewhere.
        if (isInCall() && AliRtcModule.aliRtcModule.getRemoteUser() != null) {
            DingRtcEngine.DingRtcVideoCanvas screenCanvas = new DingRtcEngine.DingRtcVideoCanvas();
            screenCanvas.view = screenView;
            screenCanvas.renderMode = DingRtcEngine.DingRtcRenderMode.DingRtcRenderModeCrop;
            engine.setRemoteViewConfig(screenCanvas, AliRtcModule.aliRtcModule.getRemoteUser().getUserId(),
                    DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackScreen);
        }
    }

    /**
     * Can be called before initRTCSdk has set engine; it then reports false instead of failing.
     */
    protected boolean isInCall() {

        if (engine == null) {
            return false;
        }
        Log.v(TAG, "isInCall：" + engine.isInCall());
        return engine.isInCall();
    }

    private void setRemoteViewConfig() {
        mRemoteView = engine.createRenderSurfaceView(getApplicationContext());
        mRemoteView.setZOrderMediaOverlay(true);
        remoteFl.addView(mRemoteView);
    }

    protected void setListener() {
        setVideoBtnClickListener();
        setVoiceBtnClickListener();
        // Tapping the background of either layout shows or hides the button row that matches the
        // current mode.
        rlVideoLayout.setOnClickListener(v -> {
            if (isVideo) {
                changeVideoBtnLayout();
            } else {
                changeVoiceBtnLayout();
            }
        });
        rlVoiceLayout.setOnClickListener(v -> {
            if (isVideo) {
                changeVideoBtnLayout();
            } else {
                changeVoiceBtnLayout();
            }
        });
        setBtnShareClickListener();
        setZoomSmallBtnListener();
    }

    private void setZoomSmallBtnListener() {
        zoomSmallBtn.setOnClickListener(v -> {
            // With overlay permission, the call moves into FloatWindowService and this activity
            // closes.
            if (canDrawOverlays()) {
                startService(new Intent(this, FloatWindowService.class));
                finish();
            } else {
                new AlertDialog.Builder(this).setTitle("提示").setMessage("缩小窗口需要你授权使用悬浮窗权限")
                        .setNegativeButton("取消", (dialog, which) -> {
                            dialog.dismiss();
                        }).setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    // onAlertWindowPermissionOpened below repeats the permitted branch: it starts
                    // FloatWindowService, then finishes.
                    checkAlertWindowPermission();
                }).create().show();
            }
        });
    }

    @Override
    protected void onAlertWindowPermissionOpened() {
        startService(new Intent(BaseAliRtcActivity.this, FloatWindowService.class));
        finish();
    }

    private void setBtnShareClickListener() {
        btnShare.setOnClickListener(v -> {
            // The branch follows the engine's own publish state rather than a local flag, so the
            // button acts on what is actually being published.
            if (!engine.isScreenSharePublished()) {
                startShareScreen();
            } else {
                stopShareScreen();
            }
        });
    }

    private void startShareScreen() {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Without a projection manager no capture is requested; the button is only redrawn to
        // match the current state.
        if (mediaProjectionManager != null) {
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), SYSTEM_CAPTURE_REQUEST);
        } else {
            changeShareBtn();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // If the user declines the capture prompt, the result is not RESULT_OK and nothing
        // changes, so the button keeps its "share" look.
        if (requestCode == SYSTEM_CAPTURE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                //对整个屏幕内容进行共享
                int err = engine.startScreenShare(intent, DingRtcEngine.DingRtcScreenShareMode.DingRtcScreenShareAllMode);
                // The start result is only logged; the publish and subscribe steps below run
                // whatever err holds.
                AliRtcModule.aliRtcModule.log("启动屏幕共享结果：" + err);
                //开启屏幕共享的流
                engine.muteLocalCamera(false, DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackScreen);
                // Publishes local video and audio and subscribes to remote video, then redraws the
                // button, which now reads the published state.
                engine.publishLocalVideoStream(true);

                engine.publishLocalAudioStream(true);
                engine.subscribeAllRemoteVideoStreams(true);
                changeShareBtn();
            }
        }
    }

    /**
     * The screen track is muted before sharing stops; the stop result is only logged, and the
     * button is redrawn from the engine's state.
     */
    protected void stopShareScreen() {
        //关闭屏幕共享的流
        engine.muteLocalCamera(true, DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackScreen);
        //关闭屏幕共享
        int err = engine.stopScreenShare();
        AliRtcModule.aliRtcModule.log("关闭屏幕共享结果：" + err);
        changeShareBtn();
    }

    /**
     * Only shows or hides the share button; the shared-state flag and the screen container are
     * left alone.
     */
    protected void shareScreenEnabled(boolean enabled) {
        btnShare.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void changeShareBtn() {
        //根据共享状态改变按钮
        AliRtcModule.aliRtcModule.log("isScreenSharePublished：" + engine.isScreenSharePublished());
        // Not published gives the green background and the label "屏幕\n共享"; published gives red and
        // "关闭\n共享". The label is set on the button's first child, which is cast to TextView.
        btnShare.setBackgroundResource(!engine.isScreenSharePublished() ? R.drawable.share_btn_green : R.drawable.share_btn_red);
        ((TextView) btnShare.getChildAt(0)).setText(!engine.isScreenSharePublished() ? "屏幕\n共享" : "关闭\n共享");
    }

    /**
     * Records the flag in the shared module. For example, true shows the screen container and
     * hides the share button, and false does the reverse.
     */
    protected void enabledShareScreen(boolean enabled) {
        AliRtcModule.aliRtcModule.setShareScreen(enabled);
        screenContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
        btnShare.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Must leave engine non-null, since initData calls into it right after.
     */
    protected abstract void initRTCSdk();

    protected abstract void setLocalViewConfig();

    /**
     * Called from initData to render the remote camera again when the activity reopens during a
     * call.
     */
    protected abstract void preViewRemoteVideo(String uid, DingRtcEngine.DingRtcVideoTrack videoTrack);

    /**
     * Both hang-up buttons call it with 0.
     */
    protected abstract void stop(int stopType);

    protected abstract void addChannel();

    private void changeVideoBtnLayout() {
        // A row that is VISIBLE becomes GONE; GONE or INVISIBLE becomes VISIBLE.
        boolean isShow = videoBtnLayout.getVisibility() == View.VISIBLE;
        videoBtnLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    private void changeVoiceBtnLayout() {
        boolean isShow = voiceBtnLayout.getVisibility() == View.VISIBLE;
        voiceBtnLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    private void setVideoBtnClickListener() {
        btnSwitch.setOnClickListener(v -> {
            engine.switchCamera();
        });
        btnHangUp.setOnClickListener(v -> stop(0));

        btnAudioVideo.setOnClickListener(v -> {
            // One-way switch to voice: nothing in this class sets isVideo back to true, so the
            // layouts stay in voice mode.
            isVideo = false;
            toVoiceMode();
            enabledVideo();
        });

    }

    private void toVoiceMode() {
        // Stops publishing local video, stops receiving remote video, mutes the camera track,
        // disables local capture and ends the preview.
        engine.publishLocalVideoStream(false);
        engine.subscribeAllRemoteVideoStreams(false);
        engine.muteLocalCamera(true, DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackCamera);
        engine.enableLocalVideo(false);
        engine.stopPreview();
        engine.subscribeAllRemoteVideoStreams(false);
    }

    private void setVoiceBtnClickListener() {
        btnMic.setOnClickListener(v -> {
            // The branch reads the state before the click: a live mic gets the "off" icon, a muted
            // one gets the "open" icon.
            if (audioPlayer) {
                btnMic.setBackgroundResource(R.drawable.bg_switch_camera);
                ((ImageView) btnMic.getChildAt(0)).setImageResource(R.mipmap.voice_off);
            } else {
                btnMic.setBackgroundResource(R.drawable.bg_switch_camera_white);
                ((ImageView) btnMic.getChildAt(0)).setImageResource(R.mipmap.voice_open);
            }

            // With audioPlayer true, the click stops remote audio (!true = false) and mutes the
            // mic (true); the next click reverses both, so incoming and outgoing audio switch
            // together.
            engine.subscribeAllRemoteAudioStreams(!audioPlayer);
            engine.muteLocalMic(audioPlayer, DingRtcEngine.DingRtcMuteLocalAudioMode.DingRtcMuteAudioModeDefault);

            tvVoice.setText(audioPlayer ? "麦克风已关" : "麦克风已开");
            // Flipped last, so the icon, the engine calls and the label above all act on the
            // pre-click state.
            audioPlayer = !audioPlayer;
        });

        btnVoiceHangUp.setOnClickListener(v -> stop(0));

        btnVoiceBugle.setOnClickListener(v -> {
            Log.v(TAG, "" + engine.isSpeakerphoneEnabled());
            // The icon follows the state before the toggle: if the speaker was on, the "off" icon
            // is shown. The label is read after the toggle and names the new speaker state.
            if (engine.isSpeakerphoneEnabled()) {
                btnVoiceBugle.setBackgroundResource(R.drawable.bg_switch_camera);
                ((ImageView) btnVoiceBugle.getChildAt(0)).setImageResource(R.mipmap.loudspeaker_off);
            } else {
                btnVoiceBugle.setBackgroundResource(R.drawable.bg_switch_camera_white);
                ((ImageView) btnVoiceBugle.getChildAt(0)).setImageResource(R.mipmap.loudspeaker_open);
            }
            // Reads the current speaker state and sets its opposite, so each click toggles the
            // speaker.
            engine.enableSpeakerphone(!engine.isSpeakerphoneEnabled());
            tvBugle.setText(engine.isSpeakerphoneEnabled() ? "扬声器已开" : "扬声器已关");

        });
    }

    protected void enabledVideo() {
        // isVideo true shows the video area and its buttons and hides the voice area and its
        // buttons; false does the reverse.
        rlVideoLayout.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        videoBtnLayout.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        rlVoiceLayout.setVisibility(!isVideo ? View.VISIBLE : View.GONE);
        voiceBtnLayout.setVisibility(isVideo ? View.GONE : View.VISIBLE);
    }


    protected void setTime(final String time) {
        // Posts to the UI thread, so callers on other threads can update the clock. Both labels
        // get the same text, so whichever layout is visible shows the current time.
        runOnUiThread(() -> {
            tvTime.setText(time);
            tvVoiceTime.setText(time);
        });
    }

    /**
     * Nothing to do when these permissions are granted.
     */
    @Override
    protected void onRecordAudioPermissionOpened() {

    }

    @Override
    protected void onCameraPermissionOpened() {

    }

    @Override
    protected void onExternalStoragePermissionOpened() {

    }

    @Override
    protected void onLocationPermissionOpened() {

    }

    protected void setUserInfo(JSONObject jsonObject) {
        // Expects the keys userName, userId and avatar; loadUrl receives the userId together with
        // the avatar URL.
        tvUserName.setText(jsonObject.getString("userName"));
        ivAvatar.loadUrl(jsonObject.getString("userId"), jsonObject.getString("avatar"));
    }
}
