/*
 * Checks that the listener fans events out to its handlers. Events raised on a separate thread
 * reach each registered handler in order, but only after the main looper runs, and a handler
 * removed beforehand gets none. The handlers are dynamic proxies that record method names and
 * assert that they run on the main thread.
 */
package com.renvovik.plugin.ali.rtc;

import static org.junit.Assert.*;

import android.os.Looper;

import com.renvovik.plugin.ali.rtc.base.RtcEngineEventHandler;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Engine events relayed to the registered handlers. */
@RunWith(RobolectricTestRunner.class)
public class RtcEngineEventListenerTest {

    @Test
    public void forwardedEventsReachEveryHandlerOnTheMainThreadAndNoneAfterRemoval() throws Exception {
        RtcEngineEventListener listener = new RtcEngineEventListener();
        List<String> first = new ArrayList<>(), second = new ArrayList<>(), removed = new ArrayList<>();
        listener.addHandler(recording(first));
        listener.addHandler(recording(second));
        RtcEngineEventHandler gone = recording(removed);
        listener.addHandler(gone);
        listener.removeHandler(gone);

        Thread engineThread = new Thread(() -> {
            listener.onJoinChannelResult(0, "room", "me", 1);
            listener.onLeaveChannelResult(0, null);
            listener.onRemoteUserOnLineNotify("u", 1);
            listener.onRemoteUserOffLineNotify("u", null);
            listener.onRemoteTrackAvailableNotify("u", null, null);
            listener.onUserVideoEnabled("u", true);
            listener.onScreenSharePublishStateChanged(null, null, 0, "room");
            listener.onScreenShareSubscribeStateChanged("u", null, null, 0, "room");
            listener.onOccurError(1, "e");
            listener.onOccurWarning(2, "w");
            listener.onConnectionLost();
        });
        // join waits for the engine thread to raise all eleven events before anything is checked.
        engineThread.start();
        engineThread.join();
        // Nothing arrives before the main looper runs, so the events were handed over to the main
        // thread rather than called directly.
        assertTrue(first.isEmpty());
        PageHost.idle();

        // Nine of the eleven events are expected, in the order raised; the warning and the
        // connection loss reach no handler.
        List<String> forwarded = Arrays.asList("onJoinChannelResult", "onLeaveChannelResult", "onRemoteUserOnLineNotify",
                "onRemoteUserOffLineNotify", "onRemoteTrackAvailableNotify", "onUserVideoEnabled",
                "onScreenSharePublishStateChanged", "onScreenShareSubscribeStateChanged", "onOccurError");
        assertEquals(forwarded, first);
        assertEquals(forwarded, second);
        assertTrue(removed.isEmpty());
    }

    /** A handler that notes each event it gets, failing off the main thread. */
    private static RtcEngineEventHandler recording(List<String> events) {
        return (RtcEngineEventHandler) Proxy.newProxyInstance(RtcEngineEventHandler.class.getClassLoader(),
                new Class<?>[]{RtcEngineEventHandler.class}, (proxy, method, args) -> {
                    // Object methods are answered by identity, so any comparison of handlers by
                    // equals or hashCode treats each proxy only as itself.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
                    }
                    // A call off the main thread fails this assertion inside the handler.
                    assertTrue(Looper.getMainLooper().isCurrentThread());
                    events.add(method.getName());
                    return null;
                });
    }
}
