/*
 * Checks the floating window that a video call shrinks into. Setup starts a call, brings a remote
 * user online with a screen-share track, taps the shrink button and creates the window service.
 * The tests find the window among the service's window-manager views and raise remote events on
 * the engine's listener. Synthetic touches then tell a tap, which closes the window and reopens
 * the call screen, from a drag, which only moves it.
 */
package com.renvovik.plugin.ali.rtc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mitabex.rtc.DingRtcEngine;
import com.mitabex.rtc.DingRtcEngine.DingRtcVideoTrack;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating window that the call screen shrinks into. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {
    private PageHost host;
    private FloatWindowService service;

    /** A video call with a remote screen share, shrunk into the floating window. */
    @Before
    public void shrinkACall() {
        // Overlay permission is granted first, so the service is allowed to put its window on
        // screen.
        ShadowSettings.setCanDrawOverlays(true);
        host = PageHost.open();
        AliAtcActivity screen = host.startCall(true, PageHost.callJson());
        host.events().onRemoteUserOnLineNotify("remote-9", 5);
        host.events().onRemoteTrackAvailableNotify("remote-9", null, DingRtcVideoTrack.DingRtcVideoTrackScreen);
        PageHost.idle();
        screen.findViewById(R.id.zoom_small).performClick();
        // Robolectric records a started service without running it, so the service is built and
        // created here after the click.
        service = Robolectric.buildService(FloatWindowService.class).create().get();
        // Drains the main looper so that anything queued by the click or by the service creation
        // has run before a test looks.
        PageHost.idle();
    }

    @Test
    public void windowShowsTheCallFollowsEventsAndATapReopensTheCallScreen() {
        View window = window();
        DingRtcEngine engine = host.module.getEngine();
        // Each container in the window must now parent the matching video view: the local camera
        // canvas and the remote screen share.
        assertSame(window.findViewById(R.id.local_container),
                engine.localCanvases.get(DingRtcVideoTrack.DingRtcVideoTrackCamera).view.getParent());
        assertSame(window.findViewById(R.id.screen_container),
                AliAtcActivityTest.remoteView(host, "remote-9", "Screen").getParent());
        assertEquals(View.VISIBLE, window.findViewById(R.id.screen_container).getVisibility());

        host.events().onUserVideoEnabled("remote-9", false);
        PageHost.idle();
        assertEquals(View.VISIBLE, window.findViewById(R.id.iv_voice_btn).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.rl_video).getVisibility());
        // A remote camera track brings the video area back, and the remote camera view moves into
        // the window.
        host.events().onRemoteTrackAvailableNotify("remote-9", null, DingRtcVideoTrack.DingRtcVideoTrackCamera);
        PageHost.idle();
        assertEquals(View.VISIBLE, window.findViewById(R.id.rl_video).getVisibility());
        assertSame(window.findViewById(R.id.remote_container), AliAtcActivityTest.remoteView(host, "remote-9", "Camera").getParent());

        // A one-pixel move between down and up still counts as a tap.
        touch(window, MotionEvent.ACTION_DOWN, 10, 10);
        touch(window, MotionEvent.ACTION_UP, 11, 10);
        assertNull(window());
        assertTrue(shadowOf(service).isStoppedBySelf());
        AliAtcActivity reopened = host.openCallScreen();
        // Only one log line carries this prefix, so reopening the call screen from the window
        // added no second one.
        assertEquals(1, host.logs.stream().filter(line -> ((String) line).startsWith("加入频道结果")).count());
        assertSame(reopened.findViewById(R.id.remote_fl), AliAtcActivityTest.remoteView(host, "remote-9", "Camera").getParent());
    }

    @Test
    public void windowClosesWhenTheRemoteUserLeaves() {
        host.events().onRemoteUserOffLineNotify("remote-9", DingRtcEngine.DingRtcUserOfflineReason.DingRtcUserOfflineQuit);
        PageHost.idle();
        assertNull(window());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aDragMovesTheWindowAndIsNoTap() {
        View window = window();
        touch(window, MotionEvent.ACTION_DOWN, 10, 10);
        touch(window, MotionEvent.ACTION_MOVE, 110, 60);
        touch(window, MotionEvent.ACTION_UP, 110, 60);

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        // The pointer moved 100 right and 50 down between down and move, and the window's layout
        // position follows by the same amounts.
        assertEquals(100, params.x);
        assertEquals(50, params.y);
        assertSame(window, window());
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }

    /** The floating window on the screen, or null once it is gone. */
    private View window() {
        // Searches the views the window manager holds for the one containing the voice button,
        // which marks the floating window.
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        return views.stream().filter(v -> v.findViewById(R.id.iv_voice_btn) != null).findFirst().orElse(null);
    }

    private static void touch(View window, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the event is recycled after dispatch because
        // it was taken from the pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }
}
