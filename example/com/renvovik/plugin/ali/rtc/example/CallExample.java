/*
 * Plays one video call from start to hang-up through AliRtcModule, with a Robolectric activity as
 * the app. The page's calls register printing callbacks, initialise the SDK and start a video call
 * from a JSON payload. A loop then grants each permission request the host records, and the first
 * recorded intent that is not a request is taken as the call screen's intent. The example builds
 * that screen, waits for the avatar from a local HTTP server, sends remote-user events straight
 * into the engine's listener and advances the main looper. It then hangs up and hands the screen's
 * result back. HostActivity forwards answers to host.module, so that field must be set before the
 * first answer arrives.
 */
package com.renvovik.plugin.ali.rtc.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mitabex.rtc.DingRtcEngine;
import com.renvovik.plugin.ali.rtc.AliAtcActivity;
import com.renvovik.plugin.ali.rtc.AliRtcModule;
import com.renvovik.plugin.ali.rtc.R;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the uni-app app and its page around the plug-in, with Robolectric as the Android host:
 * one video call from start to hang-up. Run it with: mvn -B -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class CallExample {

    /** The app's activity: it forwards permission answers and call-screen results to the module. */
    public static class HostActivity extends Activity {
        /**
         * Set by the test before any permission answer or activity result is delivered; both
         * forwarders below call through it.
         */
        AliRtcModule module;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Test
    public void call() throws Exception {
        HttpServer avatarServer = serveAvatar();
        HostActivity host = Robolectric.setupActivity(HostActivity.class);
        AliRtcModule module = new AliRtcModule();
        // Permission requests and the call-screen intent are later read from host's shadow, so the
        // module is wired to host before any page call.
        module.mUniSDKInstance = new UniSDKInstance(host);
        // Linked before startVideoCall, so answers sent with receiveResult reach this module.
        host.module = module;

        // The page's calls.
        module.addLogCallback(printing("log"));
        module.addRliRtcCallback(printing("status"));
        module.initRTCSdk();
        JSONObject json = new JSONObject();
        json.put("channelId", "room-42");
        json.put("appId", "example-app");
        json.put("token", "example-token");
        json.put("userId", "user-7");
        json.put("userName", "Li Lei");
        // The server picked a free port, which is read back here. It answers every path with the
        // same PNG; the cache file checked below is avatar/user-7.png.
        json.put("avatar", "http://127.0.0.1:" + avatarServer.getAddress().getPort() + "/user-7.png");
        module.startVideoCall(json.toJSONString());

        // The user grants each permission the plug-in asks for, on the screen Android opens for it.
        Intent asked;
        // Each pass takes the next intent started for a result. A permission request is granted
        // and answered; the first intent with another action ends the loop and stays in asked.
        while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(
                (asked = shadowOf(host).getNextStartedActivityForResult().intent).getAction())) {
            String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            System.out.println("user grants " + String.join(", ", names));
            shadowOf(host.getApplication()).grantPermissions(names);
            // PERMISSION_GRANTED is 0, so a fresh int array of the same length marks every
            // requested name as granted.
            shadowOf(host).receiveResult(asked, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
        }

        // The app starts the call screen the module asked for.
        Intent callIntent = asked;
        // Robolectric only records started activities, so the example builds the call screen
        // itself from the captured intent.
        AliAtcActivity callScreen = Robolectric.buildActivity(AliAtcActivity.class, callIntent).setup().get();
        // Runs the work queued on the paused main looper during setup.
        shadowOf(Looper.getMainLooper()).idle();
        File avatar = new File(host.getExternalCacheDir(), "avatar/user-7.png");
        // Polls in real time, at most 50 tries of 100 ms (5 s). If the file never appears, the
        // length printed next is 0.
        for (int i = 0; i < 50 && !avatar.exists(); i++) Thread.sleep(100);
        System.out.println("avatar cached: " + avatar + " (" + avatar.length() + " bytes)");
        System.out.println("user name shown: " + ((TextView) callScreen.findViewById(R.id.tv_user_name)).getText());

        // The other side of the call.
        DingRtcEngine engine = module.getEngine();
        // Calls the engine's listener directly, as the SDK would when a remote user joins; 120 is
        // passed as the elapsed value.
        engine.listener.onRemoteUserOnLineNotify("remote-9", 120);
        engine.listener.onRemoteTrackAvailableNotify("remote-9", null, DingRtcEngine.DingRtcVideoTrack.DingRtcVideoTrackCamera);
        // Moves the paused main-looper clock on by 3.5 s, so work posted for that span runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        System.out.println("call timer: " + ((TextView) callScreen.findViewById(R.id.tv_time)).getText());

        // The page hangs up; the app hands the call screen's result back to the module.
        module.hangUp();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("call screen finished: " + callScreen.isFinishing());
        // Does what the app's onActivityResult would do: it passes the call screen's own result
        // code and intent to the module, matched by the intent that opened the screen.
        shadowOf(host).receiveResult(callIntent, shadowOf(callScreen).getResultCode(), shadowOf(callScreen).getResultIntent());
        // A delay of 0 closes the server at once.
        avatarServer.stop(0);
    }

    /**
     * Both invoke forms print the same line, so one-shot and kept-alive callbacks look alike in
     * the output.
     */
    private static UniJSCallback printing(String name) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(name + ": " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                System.out.println(name + ": " + data);
            }
        };
    }

    /** An avatar served over HTTP on this machine. */
    private static HttpServer serveAvatar() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 16×16 PNG is encoded once; every request gets these same bytes.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The declared length equals the body, so a client that compares bytes read with the
            // length sees a complete download.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        return server;
    }
}
