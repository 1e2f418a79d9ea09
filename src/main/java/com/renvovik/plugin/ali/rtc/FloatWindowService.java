/*
 * Shows an ongoing call in a floating window. initialize takes the shared engine from
 * AliRtcModule.aliRtcModule, registers this service for engine events, and adds three render
 * surfaces to the containers that onInitView looks up: one for the local camera, one for a remote
 * screen share and one for a remote camera. Those containers must be set first, or addView throws.
 * Engine events then pick the surface for each remote track and swap between the video layout and
 * the voice button. A click reopens the call page with the module's stored json and mode, and a
 * remote user leaving also closes the window; both paths go through stopService.
 */
package com.renvovik.plugin.ali.rtc;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitabex.rtc.DingRtcEngine;
import com.renvovik.plugin.ali.rtc.base.BaseFloatWindowService;
import com.renvovik.plugin.ali.rtc.base.RtcEngineEventHandler;

public class FloatWindowService extends BaseFloatWindowService implements RtcEngineEventHandler {

    /**
     * Log tag, used only by the track-available trace below.
     */
    protected String TAG = "aliRTC";
    /**
     * Remote camera surface; preViewRemoteVideo binds camera tracks here.
     */
    protected SurfaceView mRemoteView;
    protected SurfaceView mLocalView;
    /**
     * Surface for remote screen tracks, shown through screenContainer; a Both track is drawn here
     * as its screen part only.
     */
    protected SurfaceView screenView;
    /**
     * Engine owned by AliRtcModule; it is set in initialize and every view-config step after that
     * uses it.
     */
    protected DingRtcEngine engine;

    private ImageView ivVoiceView;
    private RelativeLayout rlVideoView;
    private FrameLayout localContainer;
    private FrameLayout remoteContainer;
    private FrameLayout screenContainer;

    @Override
    protected View onWindowView(LayoutInflater layoutInflater) {
        // Inflated without a parent; the returned root is the whole floating content that
        // onInitView searches.
        return layoutInflater.inflate(R.layout.float_window_layout, null);
    }

    @Override
    protected void onInitView(View view) {
        ivVoiceView = view.findViewById(R.id.iv_voice_btn);
        rlVideoView = view.findViewById(R.id.rl_video);
        // Only video mode starts with the video layout; any other mode shows the voice button. The
        // mode must be non-null or equals throws.
        showVideoView(AliRtcModule.aliRtcModule.mode.equals(AliRtcModule.MODE_VIDEO));

        localContainer = view.findViewById(R.id.local_container);
        remoteContainer = view.findViewById(R.id.remote_container);
        screenContainer = view.findViewById(R.id.screen_container);
    }

    /**
     * Exactly one of the two views is visible: true shows the video layout and hides the voice
     * button, and false does the reverse. Posting to the view's queue runs the change on the UI
     * thread after the current message, whoever calls it.
     */
    private void showVideoView(boolean isVideo) {
        ivVoiceView.post(() -> {
            ivVoiceView.setVisibility(isVideo ? View.GONE : View.VISIBLE);
            rlVideoView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    protected void initialize() {
        // Must be non-null, because the three config steps below call createRenderSurfaceView on
        // it.
        engine = AliRtcModule.aliRtcModule.getEngine();

        // From here engine events reach this service until stopService unregisters it.
        AliRtcModule.aliRtcModule.registerEventHandler(this);

        // Order matters: setRemoteViewConfig may render the stored user's screen track into
        // screenView, so screenView must exist first.
        setLocalViewConfig();

        setScreenViewConfig();

        setRemoteViewConfig();
    }


    private void setLocalViewConfig() {
        // Media-overlay z-order lets this surface draw above the window's other plain
        // SurfaceViews.
        mLocalView = engine.createRenderSurfaceView(getApplicationContext());
        mLocalView.setZOrderMediaOverlay(true);
        localContainer.addView(mLocalView);

        DingRtcEngine.DingRtcVideoCanvas canvas = new DingRtcEngine.DingRtcVideoCanvas();
        canvas.view = mLocalView;
        canvas.renderMode = DingRtcEngine.DingRtcRenderMode.DingRtcRenderModeCrop;
        // Binds the camera track to the local canvas, cropping to fill, then starts the preview.
        engine.setLocalViewConfig(canvas, DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackCamera);
        engine.startPreview();
        // Subscribes to every remote video stream at once rather than per user.
        engine.subscribeAllRemoteVideoStreams(true);
    }

    private void setRemoteViewConfig() {
        mRemoteView = engine.createRenderSurfaceView(getApplicationContext());
        mRemoteView.setZOrderMediaOverlay(true);
        remoteContainer.addView(mRemoteView);

        // May be null when the module holds no remote user; the surface is still added, so a later
        // onRemoteTrackAvailableNotify has somewhere to draw.
        RtcUser remoteUser = AliRtcModule.aliRtcModule.getRemoteUser();

        if (remoteUser == null) {
            return;
        }
        preViewRemoteVideo(remoteUser.getUserId(), remoteUser.getVideoTrack());
    }

    private void setScreenViewConfig() {
        screenView = engine.createRenderSurfaceView(getApplicationContext());
        screenView.setZOrderMediaOverlay(true);
        screenContainer.addView(screenView);
    }


    @Override
    protected void onWindowClickEvent() {
        // Reopens the full call page with the module's stored json and mode before tearing the
        // window down.
        AliRtcModule.aliRtcModule.toNextPage(AliRtcModule.aliRtcModule.json, AliRtcModule.aliRtcModule.mode);
        stopService();
    }


    /**
     * Order: the window goes first, then event registration, then the service itself.
     */
    private void stopService() {
        removeFloatView();
        AliRtcModule.aliRtcModule.removeEventHandler(this);
        stopSelf();
    }

    @Override
    protected boolean autoSuctionSide() {
        return false;
    }

    @Override
    public void onJoinChannelResult(int result, String channel, String userId, int elapsed) {

    }

    @Override
    public void onLeaveChannelResult(int result, DingRtcEngine.DingRtcStats stats) {

    }

    @Override
    public void onRemoteUserOnLineNotify(String uid, int elapsed) {

    }

    @Override
    public void onRemoteUserOffLineNotify(String uid, DingRtcEngine.DingRtcUserOfflineReason reason) {
        // Any remote user going offline closes the window; uid and reason are not checked.
        stopService();
    }

    @Override
    public void onRemoteTrackAvailableNotify(String uid, DingRtcEngine.DingRtcAudioTrack audioTrack, DingRtcEngine.DingRtcVideoTrack videoTrack) {
        Log.v(TAG, "渲染远端的视频画面：uid = " + uid + "  audioTrack = " + audioTrack + "   videoTrack = " + videoTrack);
        preViewRemoteVideo(uid, videoTrack);
        // Only a track that preViewRemoteVideo renders shows the video layout.
        showVideoView(videoTrack == DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackCamera
                || videoTrack == DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackScreen
                || videoTrack == DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackBoth);
    }

    /**
     * Camera tracks go to mRemoteView and hide screenContainer, while Screen or Both bind only the
     * screen track to screenView and show screenContainer. Any other value, including null,
     * changes nothing. Example: Both renders the shared screen while the remote camera stays
     * unbound.
     */
    private void preViewRemoteVideo(String uid, DingRtcEngine.DingRtcVideoTrack videoTrack) {
        if (videoTrack == DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackCamera) {
            DingRtcEngine.DingRtcVideoCanvas cameraCanvas = new DingRtcEngine.DingRtcVideoCanvas();
            cameraCanvas.view = mRemoteView;
            cameraCanvas.renderMode = DingRtcEngine.DingRtcRenderMode.DingRtcRenderModeCrop;

            engine.setRemoteViewConfig(
                    cameraCanvas, uid, DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackCamera);
            // Posted so the visibility change runs on the UI thread after the engine call.
            screenContainer.post(() -> enabledShareScreen(false));
        } else if (videoTrack == DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackScreen
                || videoTrack == DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackBoth) {
            DingRtcEngine.DingRtcVideoCanvas screenCanvas = new DingRtcEngine.DingRtcVideoCanvas();
            screenCanvas.view = screenView;
            screenCanvas.renderMode = DingRtcEngine.DingRtcRenderMode.DingRtcRenderModeCrop;
            engine.setRemoteViewConfig(screenCanvas, uid, DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackScreen);
            screenContainer.post(() -> enabledShareScreen(true));
        }
    }

    protected void enabledShareScreen(boolean enabled) {
        // GONE rather than INVISIBLE, so the hidden container takes no layout space.
        screenContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onOccurError(int error, String msg) {

    }

    @Override
    public void onUserVideoEnabled(String uid, boolean isEnable) {
        // Toggles the layout when any user's video changes; uid is ignored.
        showVideoView(isEnable);
    }

    @Override
    public void onScreenShareSubscribeStateChanged(String uid, DingRtcEngine.DingRtcSubscribeState oldState, DingRtcEngine.DingRtcSubscribeState newState, int elapseSinceLastState, String channel) {

    }

    @Override
    public void onScreenSharePublishStateChanged(DingRtcEngine.DingRtcPublishState oldState, DingRtcEngine.DingRtcPublishState newState, int elapseSinceLastState, String channel) {

    }

    @Override
    protected IBinder onIBinder(Intent intent) {
        // Null means the service cannot be bound.
        return null;
    }


}
