/*
 * Calls each overload of one helper class directly and checks the platform effect it has. The
 * calls cover a no-argument call, an audio capture builder made from a media projection, starting
 * and stopping a service's foreground state, and reading a constructor function from a coroutines
 * cache. The test runs under KotlinPackageRunner because the helper lives in the Kotlin package
 * that runner pulls into the sandbox.
 */
package com.renvovik.plugin.ali.rtc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import kotlin.jvm.functions.Function1;
import kotlin.streams.jdk8.StreamsKt$$ExternalSyntheticApiModelOutline0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.mozi.AndroidScreenCapService;

/** The API outline helpers: audio builders, the capture service's foreground state, the constructor cache. */
@RunWith(KotlinPackageRunner.class)
public class OutlineHelpersTest {

    @Test
    public void helpersBuildAudioBuildersDriveTheForegroundStateAndReadTheCache() throws Exception {
        assertNotNull(StreamsKt$$ExternalSyntheticApiModelOutline0.m());

        Context context = RuntimeEnvironment.getApplication();
        // The projection session answers canProjectAudio with true and every other call with null.
        IMediaProjection session = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) ->
                        method.getName().equals("canProjectAudio") ? Boolean.TRUE : null);
        MediaProjection projection = new MediaProjection(context, session);
        // The built configuration must hold the same projection object it was built from.
        assertSame(projection, StreamsKt$$ExternalSyntheticApiModelOutline0.m(projection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA).build().getMediaProjection());

        AndroidScreenCapService service = Robolectric.buildService(AndroidScreenCapService.class).create().get();
        Notification notification = new Notification.Builder(context, "capture").build();
        // Starts the foreground state with notification id 7 and the media projection type, and
        // the shadow then reports that notification and type.
        StreamsKt$$ExternalSyntheticApiModelOutline0.m(service, 7, notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        assertSame(notification, shadowOf(service).getLastForegroundNotification());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, service.getForegroundServiceType());
        // Stopping with the detach flag leaves the notification up, but no longer tied to the
        // service.
        StreamsKt$$ExternalSyntheticApiModelOutline0.m(service, Service.STOP_FOREGROUND_DETACH);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(shadowOf(service).isLastForegroundNotificationAttached());

        Class<?> cacheOwner = Class.forName("kotlinx.coroutines.internal.ClassValueCtorCache");
        Field cacheField = cacheOwner.getDeclaredField("cache");
        cacheField.setAccessible(true);
        Object cache = cacheField.get(null);
        // The method is looked up by its parameter types because several helper methods share the
        // name m.
        Method read = StreamsKt$$ExternalSyntheticApiModelOutline0.class.getMethod("m", cache.getClass(), Class.class);
        @SuppressWarnings("unchecked")
        Function1<Throwable, Throwable> constructor = (Function1<Throwable, Throwable>) read.invoke(null, cache, IllegalStateException.class);
        // The returned function copies an exception, keeping its class and message.
        Throwable copy = constructor.invoke(new IllegalStateException("boom"));
        assertTrue(copy instanceof IllegalStateException);
        assertEquals("boom", copy.getMessage());
    }
}
