/*
 * Gathers stateless static helpers that each forward one call to a platform or library API. They
 * build audio recorders and playback-capture configurations, move the screen-capture service into
 * or out of the foreground, and read a per-class cache. No state is shared, so calls may come in
 * any order.
 */
package kotlin.streams.jdk8

import android.app.Notification
import android.media.AudioPlaybackCaptureConfiguration
import android.media.AudioRecord
import android.media.projection.MediaProjection
import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`
import org.webrtc.mozi.AndroidScreenCapService

object `StreamsKt$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(): AudioRecord.Builder {
        return AudioRecord.Builder()
    }

    @JvmStatic
    fun noOp() {}

    @JvmStatic
    fun m(androidScreenCapService: AndroidScreenCapService, flags: Int) {
        androidScreenCapService.stopForeground(flags)
    }

    @JvmStatic
    fun m(
        androidScreenCapService: AndroidScreenCapService,
        id: Int,
        notification: Notification,
        foregroundServiceType: Int
    ) {
        // The foreground service type is passed along with the notification, unchanged.
        androidScreenCapService.startForeground(id, notification, foregroundServiceType)
    }

    @JvmStatic
    fun m(
        cache: `ClassValueCtorCache$cache$1`,
        cls: Class<*>?
    ): Any? {
        // The class is passed to the cache as given, including null.
        return cache[cls]
    }

    @JvmStatic
    fun m(mediaProjection: MediaProjection): AudioPlaybackCaptureConfiguration.Builder {
        // The builder is bound to this projection, which limits what playback it may capture.
        return AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
    }
}
