/*
 * Checks the call screen that the module opens, driven through PageHost, which plays both the page
 * and the host app. Each test opens a host and starts a call with the JSON from callJson. It then
 * either clicks the screen's controls or fires engine events through the listener returned by
 * host.events(). The checks cover fields the engine records, view visibility and texts, and the
 * status JSON the screen leaves in its result intent's data extra. Work that event handlers post
 * to the main looper runs only when a test idles it, so each event is followed by PageHost.idle or
 * idleFor before its effect is asserted.
 */
package com.renvovik.plugin.ali.rtc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mitabex.rtc.DingRtcEngine;
import com.mitabex.rtc.DingRtcEngine.DingRtcVideoTrack;
import com.mitabex.rtc.DingRtcEngineEventListener;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The call screen as the module opens it: joining, controls, remote events, sharing, shrinking. */
@RunWith(RobolectricTestRunner.class)
public class AliAtcActivityTest {

    @Test
    public void videoCallJoinsPreviewsAndShowsTheUserWithTheDownloadedAvatar() throws Exception {
        // A 5×5 image, so an intrinsic width of 5 later proves the downloaded picture replaced the
        // placeholder.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = PageHost.serve(200, png.toByteArray());
        PageHost host = PageHost.open();
        JSONObject json = PageHost.callJson();
        json.put("avatar", PageHost.url(server, "/a.png"));
        // The gslb value must reach engine.authInfo; it is the last of the five slash-joined
        // fields checked below.
        json.put("gslbServer", "gslb-1");

        AliAtcActivity screen = host.startCall(true, json);
        DingRtcEngine engine = host.module.getEngine();
        assertTrue(engine.isInCall());
        // Joining the five auth fields checks in one assertion that each JSON key landed in the
        // right field.
        assertEquals("room-42/app-1/token-1/user-7/gslb-1", engine.authInfo.channelId + "/" + engine.authInfo.appId
                + "/" + engine.authInfo.token + "/" + engine.authInfo.userId + "/" + engine.authInfo.gslbServer);
        assertTrue(engine.previewing);
        // The local camera canvas's view must sit directly inside the f1 container.
        assertSame(screen.findViewById(R.id.f1),
                engine.localCanvases.get(DingRtcVideoTrack.DingRtcVideoTrackCamera).view.getParent());
        assertEquals("Li Lei", text(screen, R.id.tv_user_name));

        ImageView avatar = screen.findViewById(R.id.iv_avatar);
        Drawable placeholder = avatar.getDrawable();
        // Each round sleeps 50 ms of real time and then runs queued main-looper work. It stops
        // after 100 rounds (5 s) or once the drawable is no longer the one shown before the load.
        for (int i = 0; i < 100 && avatar.getDrawable() == placeholder; i++) {
            Thread.sleep(50);
            PageHost.idle();
        }
        // Stopped before the assertions, so a failing assertion does not leave the server running.
        server.stop(0);
        assertEquals(5, avatar.getDrawable().getIntrinsicWidth());
        // The cache file is named after the user id, not after the URL's path /a.png.
        assertTrue(new File(screen.getExternalCacheDir(), "avatar/user-7.png").isFile());
    }

    @Test
    public void videoControlsSwitchCameraToggleTheBarGoToVoiceAndHangUp() {
        PageHost host = PageHost.open();
        AliAtcActivity screen = host.startCall(true, PageHost.callJson());
        DingRtcEngine engine = host.module.getEngine();

        screen.findViewById(R.id.switch_camera).performClick();
        // One tap is one camera switch. Tapping rl_video hides video_layout and a second tap shows
        // it again.
        assertEquals(1, engine.cameraSwitches);
        screen.findViewById(R.id.rl_video).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.video_layout).getVisibility());
        screen.findViewById(R.id.rl_video).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.video_layout).getVisibility());
        // Back is swallowed while the call is on: the screen does not finish.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        // Switching to voice swaps the rows and stops local and remote video, the local preview
        // and publishing. It also leaves the camera track muted.
        screen.findViewById(R.id.audio_video).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_voice).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_video).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.voice_layout).getVisibility());
        assertFalse(engine.publishLocalVideo || engine.subscribeRemoteVideo || engine.localVideoEnabled || engine.previewing);
        assertTrue(engine.cameraMuted.get(DingRtcVideoTrack.DingRtcVideoTrackCamera));

        screen.findViewById(R.id.hang_up).performClick();
        // Hanging up from the video screen leaves status code -5, the same code the module's
        // hangUp produces.
        assertEquals(-5, status(screen).getIntValue("code"));
    }

    @Test
    public void voiceControlsToggleMicrophoneAndSpeakerAndHangUp() {
        PageHost host = PageHost.open();
        AliAtcActivity screen = host.startCall(false, PageHost.callJson());
        DingRtcEngine engine = host.module.getEngine();
        LinearLayout mic = screen.findViewById(R.id.switch_mic);
        LinearLayout speaker = screen.findViewById(R.id.loudspeaker);

        // Muting the microphone also stops the remote audio subscription, and unmuting turns it
        // back on. The label and the icon follow each tap.
        mic.performClick();
        assertTrue(engine.micMuted);
        assertFalse(engine.subscribeRemoteAudio);
        assertEquals("麦克风已关", text(screen, R.id.tv_voice));
        assertEquals(R.mipmap.voice_off, iconOf(mic));
        mic.performClick();
        assertFalse(engine.micMuted);
        assertTrue(engine.subscribeRemoteAudio);
        assertEquals("麦克风已开", text(screen, R.id.tv_voice));
        assertEquals(R.mipmap.voice_open, iconOf(mic));

        // The speaker toggles speakerphone; its label and icon follow the same on/off pattern as
        // the microphone.
        speaker.performClick();
        assertTrue(engine.isSpeakerphoneEnabled());
        assertEquals("扬声器已开", text(screen, R.id.tv_bugle));
        assertEquals(R.mipmap.loudspeaker_open, iconOf(speaker));
        speaker.performClick();
        assertFalse(engine.isSpeakerphoneEnabled());
        assertEquals("扬声器已关", text(screen, R.id.tv_bugle));
        assertEquals(R.mipmap.loudspeaker_off, iconOf(speaker));

        // The voice screen's own hang-up button finishes the screen.
        screen.findViewById(R.id.voice_hang_up).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void remoteUserStartsTheTimerRendersTurnsCameraOffAndLeaves() {
        PageHost host = PageHost.open();
        AliAtcActivity screen = host.startCall(true, PageHost.callJson());
        DingRtcEngineEventListener events = host.events();

        // The remote user joins and then offers a camera track. 60.5 s of looper time is enough
        // for the minute tick, which both timer labels show as 00:01:00.
        events.onRemoteUserOnLineNotify("remote-9", 5);
        events.onRemoteTrackAvailableNotify("remote-9", null, DingRtcVideoTrack.DingRtcVideoTrackCamera);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60500));
        assertEquals("00:01:00", text(screen, R.id.tv_time));
        assertEquals("00:01:00", text(screen, R.id.tv_voice_time));
        // The remote camera view is placed in remote_fl, under the canvas key
        // remote-9/DingRtcVideoTrackCamera.
        assertSame(screen.findViewById(R.id.remote_fl), remoteView(host, "remote-9", "Camera").getParent());

        // Turning off the remote user's video moves the screen to the voice rows.
        events.onUserVideoEnabled("remote-9", false);
        PageHost.idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_voice).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_video).getVisibility());

        // A remote quit shows a toast at once but finishes the screen only after another 500 ms.
        events.onRemoteUserOffLineNotify("remote-9", DingRtcEngine.DingRtcUserOfflineReason.DingRtcUserOfflineQuit);
        PageHost.idle();
        assertEquals("对方已挂断", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(screen.isFinishing());
        // Two more seconds leave the timer at 00:01:00, so the timer no longer ticks after the
        // remote user leaves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:01:00", text(screen, R.id.tv_time));
    }

    @Test
    public void eachEventSetsItsStatusCode() {
        PageHost host = PageHost.open();
        AliAtcActivity screen = host.startCall(true, PageHost.callJson());
        DingRtcEngineEventListener events = host.events();
        // Codes asserted in order: 1 after start, 0 once the remote user is online, -2 when their
        // video goes off, and -4 on an engine error.
        assertEquals(1, status(screen).getIntValue("code"));

        events.onRemoteUserOnLineNotify("remote-9", 5);
        PageHost.idle();
        assertEquals(0, status(screen).getIntValue("code"));
        events.onUserVideoEnabled("remote-9", false);
        PageHost.idle();
        assertEquals(-2, status(screen).getIntValue("code"));
        events.onOccurError(17, "network down");
        PageHost.idle();
        // The whole string is compared, so key order and the engine's message in ali_rtc_message
        // are checked too.
        assertEquals("{\"code\":-4,\"ali_rtc_message\":\"network down\",\"message\":\"发生错误\"}",
                shadowOf(screen).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void screenOrBothTrackRendersOnlyTheScreenInTheScreenArea() {
        PageHost host = PageHost.open();
        AliAtcActivity screen = host.startCall(true, PageHost.callJson());
        View screenArea = screen.findViewById(R.id.screen_fl);
        View share = screen.findViewById(R.id.btn_share);

        // A screen track goes into screen_fl, makes that area visible and hides the share button.
        host.events().onRemoteTrackAvailableNotify("remote-9", null, DingRtcVideoTrack.DingRtcVideoTrackScreen);
        PageHost.idle();
        assertSame(screenArea, remoteView(host, "remote-9", "Screen").getParent());
        assertEquals(View.VISIBLE, screenArea.getVisibility());
        assertEquals(View.GONE, share.getVisibility());

        // Cleared so the count after the Both event covers only that event: exactly one canvas,
        // the screen one.
        host.module.getEngine().remoteCanvases.clear();
        host.events().onRemoteTrackAvailableNotify("remote-9", null, DingRtcVideoTrack.DingRtcVideoTrackBoth);
        PageHost.idle();
        assertEquals(1, host.module.getEngine().remoteCanvases.size());
        assertSame(screenArea, remoteView(host, "remote-9", "Screen").getParent());
        assertEquals(View.VISIBLE, screenArea.getVisibility());
    }

    @Test
    public void shareButtonSharesTheScreenAfterTheCapturePromptAndStopsOnASecondTap() {
        PageHost host = PageHost.open();
        AliAtcActivity screen = host.startCall(true, PageHost.callJson());
        DingRtcEngine engine = host.module.getEngine();
        LinearLayout share = screen.findViewById(R.id.btn_share);

        // The first tap starts the capture prompt for a result. Answering RESULT_OK publishes the
        // share and unmutes the screen track. The label and the red background then show the stop
        // state.
        share.performClick();
        ShadowActivity.IntentForResult prompt = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent());
        assertTrue(engine.isScreenSharePublished());
        assertFalse(engine.cameraMuted.get(DingRtcVideoTrack.DingRtcVideoTrackScreen));
        assertEquals("关闭\n共享", ((TextView) share.getChildAt(0)).getText().toString());
        assertEquals(R.drawable.share_btn_red, shadowOf(share.getBackground()).getCreatedFromResId());

        // A second tap stops sharing and brings back the start label with the green background.
        share.performClick();
        assertFalse(engine.isScreenSharePublished());
        assertEquals("屏幕\n共享", ((TextView) share.getChildAt(0)).getText().toString());
        assertEquals(R.drawable.share_btn_green, shadowOf(share.getBackground()).getCreatedFromResId());

        JSONObject noShare = PageHost.callJson();
        // A fresh host with shareScreenEnabled false gets a call screen whose share button is
        // hidden.
        noShare.put("shareScreenEnabled", false);
        AliAtcActivity second = PageHost.open().startCall(true, noShare);
        assertEquals(View.GONE, second.findViewById(R.id.btn_share).getVisibility());
    }

    @Test
    public void zoomHandsTheCallToTheFloatingWindowAskingForOverlayPermissionFirst() {
        // With overlay permission held, zooming starts FloatWindowService and finishes the screen
        // straight away.
        ShadowSettings.setCanDrawOverlays(true);
        PageHost host = PageHost.open();
        AliAtcActivity screen = host.startCall(true, PageHost.callJson());
        screen.findViewById(R.id.zoom_small).performClick();
        assertEquals(FloatWindowService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Calling toNextPage with the module's stored json and mode, before anyone joins, opens a
        // call screen that stays open.
        host.module.toNextPage(host.module.json, host.module.mode); // before the remote user joins
        assertFalse(host.openCallScreen().isFinishing());

        // Without the permission, zoom first shows a dialog; its positive button opens the overlay
        // settings screen and the call screen stays.
        ShadowSettings.setCanDrawOverlays(false);
        screen = PageHost.open().startCall(true, PageHost.callJson());
        screen.findViewById(R.id.zoom_small).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PageHost.idle();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertFalse(screen.isFinishing());
        ShadowSettings.setCanDrawOverlays(true);
        // The answer is RESULT_CANCELED, yet the service still starts, so the outcome follows the
        // permission now held rather than the result code.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(FloatWindowService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads the resource id that the first child ImageView's drawable was created from.
     */
    private static int iconOf(LinearLayout button) {
        return shadowOf(((ImageView) button.getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Parses the data extra of the screen's result intent as JSON; package-private so
     * AliRtcModuleTest can use it too.
     */
    static JSONObject status(Activity screen) {
        return JSONObject.parseObject(shadowOf(screen).getResultIntent().getStringExtra("data"));
    }

    /**
     * Canvas keys are the uid, a slash and the track's enum name. For example, remote-9 with
     * Camera gives remote-9/DingRtcVideoTrackCamera.
     */
    static View remoteView(PageHost host, String uid, String track) {
        return host.module.getEngine().remoteCanvases.get(uid + "/DingRtcVideoTrack" + track).view;
    }
}
