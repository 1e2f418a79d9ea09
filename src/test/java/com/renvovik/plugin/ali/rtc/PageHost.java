/*
 * Plays the host activity the plug-in module runs in. open builds it with a module whose two
 * callbacks record into lists. startCall and openCallScreen launch the call screen from the intent
 * the module started for result, and closeCall hands that screen's result back, which reaches the
 * module through onActivityResult. Helpers also drain the main looper and serve fixed HTTP
 * replies.
 */
package com.renvovik.plugin.ali.rtc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.mitabex.rtc.DingRtcEngineEventListener;

import com.sun.net.httpserver.HttpServer;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The uni-app app's activity and its page around the plug-in, as the tests drive them. */
public class PageHost extends Activity {
    AliRtcModule module;
    final List<Object> statuses = new ArrayList<>();
    final List<Object> logs = new ArrayList<>();
    /**
     * The last call-screen intent, kept so that closeCall can return the result against the same
     * request.
     */
    Intent callIntent;

    static PageHost open() {
        PageHost host = Robolectric.setupActivity(PageHost.class);
        host.module = new AliRtcModule();
        // The module gets an SDK instance built on this activity, so the activities it starts are
        // recorded on this host.
        host.module.mUniSDKInstance = new UniSDKInstance(host);
        host.module.addRliRtcCallback(recording(host.statuses));
        host.module.addLogCallback(recording(host.logs));
        return host;
    }

    static UniJSCallback recording(List<Object> into) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                // If the module uses a callback only once, the test fails, since both
                // registrations must stay alive across events.
                throw new AssertionError("callback not kept alive: " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                into.add(data);
            }
        };
    }

    static JSONObject callJson() {
        JSONObject json = new JSONObject();
        json.put("channelId", "room-42");
        json.put("appId", "app-1");
        json.put("token", "token-1");
        json.put("userId", "user-7");
        json.put("userName", "Li Lei");
        json.put("avatar", "");
        return json;
    }

    static void idle() {
        // Runs every task queued on the main looper up to now, such as the engine's posted join
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An HTTP server on this machine, for avatars. */
    public static HttpServer serve(int status, byte[] body) throws IOException {
        // Port 0 lets the system pick a free port, and every path answers with the same status and
        // body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void grant(String... permissions) {
        shadowOf(getApplication()).grantPermissions(permissions);
    }

    /** Starts a call with both permissions held and opens the call screen the module asked for. */
    AliAtcActivity startCall(boolean video, JSONObject json) {
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        if (video) {
            module.startVideoCall(json.toJSONString());
        } else {
            module.startVoiceCall(json.toJSONString());
        }
        return openCallScreen();
    }

    AliAtcActivity openCallScreen() {
        // Takes the intent the module started for result, and throws if nothing was started.
        callIntent = shadowOf(this).getNextStartedActivityForResult().intent;
        // setup takes the screen through create, start and resume, and idle then delivers any
        // posted work.
        AliAtcActivity screen = Robolectric.buildActivity(AliAtcActivity.class, callIntent).setup().get();
        idle();
        return screen;
    }

    /** Hands the closed call screen's result to the module, as the app does. */
    void closeCall(AliAtcActivity screen) {
        shadowOf(this).receiveResult(callIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    DingRtcEngineEventListener events() {
        // Tests raise remote-side events through the listener the module set on the engine.
        return module.getEngine().listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        module.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        module.onActivityResult(requestCode, resultCode, data);
    }
}
