/*
 * Checks AliRtcModule from the page's side with PageHost as the host activity. host.logs and
 * host.statuses collect what reaches the page's log and status callbacks.
 * host.onRequestPermissionsResult plays the system's answer to the request read from the host's
 * shadow. The tests cover engine creation, which permissions each call kind asks for, what happens
 * on grant and on refusal, the last status after the call screen closes, log lines, and hang-up
 * from the page.
 */
package com.renvovik.plugin.ali.rtc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.mitabex.rtc.DingRtcEngine;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The page's calls on AliRtcModule: engine set-up, permissions, status, logs and hang-up. */
@RunWith(RobolectricTestRunner.class)
public class AliRtcModuleTest {

    @Test
    public void engineIsCreatedOnFirstUseWithTheModulesListenerAndAudioSettings() {
        PageHost host = PageHost.open();
        DingRtcEngine engine = host.module.getEngine();

        // The first getEngine builds an engine with the module's RtcEngineEventListener, with
        // audio publishing and both remote subscriptions on. A second call returns the same
        // engine, and the page has one log line so far.
        assertTrue(engine.listener instanceof RtcEngineEventListener);
        assertTrue(engine.publishLocalAudio);
        assertTrue(engine.subscribeRemoteAudio);
        assertTrue(engine.subscribeRemoteVideo);
        assertSame(engine, host.module.getEngine());
        assertEquals(Arrays.asList("initRTCSdk"), host.logs);
    }

    @Test
    public void voiceCallAsksForTheMicrophoneOnlyAndOpensTheVoiceScreen() {
        PageHost host = PageHost.open();
        host.module.startVoiceCall(PageHost.callJson().toJSONString());

        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        // A voice call asks for RECORD_AUDIO alone.
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(asked.requestedPermissions));
        // Granted in the shadow before the answer, so checks made after it find the permission
        // held.
        host.grant(Manifest.permission.RECORD_AUDIO);
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        AliAtcActivity screen = host.openCallScreen();
        // The call intent carries MODE_VOICE, and the screen opened from it shows only the voice
        // rows.
        assertEquals(AliRtcModule.MODE_VOICE, host.callIntent.getStringExtra("mode"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_voice).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_video).getVisibility());
        assertTrue(host.module.getEngine().isInCall());
    }

    @Test
    public void permissionQueriesAnswerAtOnceWhenHeldElseWithTheRequestsAnswer() {
        PageHost host = PageHost.open();
        List<Object> answers = new ArrayList<>();
        host.grant(Manifest.permission.CAMERA);

        // A held permission is answered synchronously with true.
        host.module.isCameraPermission(answering(answers));
        assertEquals(Arrays.asList(true), answers);

        host.module.isRecordAudioPermission(answering(answers));
        // A missing one is not answered yet; the false arrives only with the denial. The denial
        // also shows a toast and starts another permission request.
        assertEquals(1, answers.size());
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(true, false), answers);
        assertEquals("麦克风权限被禁止", ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(host).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void refusalWhileStartingACallLeadsToTheAppsSettings() {
        PageHost host = PageHost.open();
        host.module.startVideoCall(PageHost.callJson().toJSONString());

        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // An interrupted request answers with no results, which counts as a refusal.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);

        // Refusing during call start shows a toast and starts another request. Its dialog's
        // positive button opens the app's details settings.
        assertEquals("相机权限被禁止", ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(host).getNextStartedActivityForResult().intent.getAction());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PageHost.idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
    }

    @Test
    public void pageGetsTheLastStatusWhenTheCallScreenCloses() {
        PageHost host = PageHost.open();
        AliAtcActivity screen = host.startCall(true, PageHost.callJson());
        host.events().onRemoteUserOnLineNotify("remote-9", 5);
        // Two offline events still end in one finished screen after 500 ms of looper time.
        for (int i = 0; i < 2; i++)
            host.events().onRemoteUserOffLineNotify("remote-9", DingRtcEngine.DingRtcUserOfflineReason.DingRtcUserOfflineQuit);
        PageHost.idle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(screen.isFinishing());

        // Once the screen's result is handed back, the first status the page receives is -1 with
        // the offline reason's enum name.
        host.closeCall(screen);
        JSONObject status = JSONObject.parseObject((String) host.statuses.get(0));
        assertEquals(-1, status.getIntValue("code"));
        assertEquals("对方离线", status.getString("message"));
        assertEquals("DingRtcUserOfflineQuit", status.getString("ali_rtc_message"));
    }

    @Test
    public void everyLogLineReachesThePage() {
        PageHost host = PageHost.open();
        host.startCall(true, PageHost.callJson());

        // After a call starts, initRTCSdk is the second log line. The join line must match
        // exactly, double spaces included.
        assertEquals("initRTCSdk", host.logs.get(1));
        assertTrue(host.logs.contains("加入频道：result = 0  channel = room-42  userId = user-7  elapsed = 0"));
    }

    @Test
    public void hangUpFromThePageClosesTheCallScreenWithHungUp() {
        PageHost host = PageHost.open();
        // Hang-up before any call runs without error. During a call it finishes the screen, ends
        // the engine's call and leaves status -5.
        host.module.hangUp();
        AliAtcActivity screen = host.startCall(true, PageHost.callJson());

        host.module.hangUp();
        assertTrue(screen.isFinishing());
        assertFalse(host.module.getEngine().isInCall());
        assertEquals(-5, AliAtcActivityTest.status(screen).getIntValue("code"));
    }

    /**
     * Both invoke forms append to one list, so the answers are recorded in arrival order.
     */
    private static JSCallback answering(List<Object> answers) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                answers.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                answers.add(data);
            }
        };
    }
}
