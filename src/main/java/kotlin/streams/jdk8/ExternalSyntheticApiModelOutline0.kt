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
    fun m(androidScreenCapService: AndroidScreenCapService, i: Int) {
        // The Int is passed as stopForeground flags.
        androidScreenCapService.stopForeground(i)
    }

    @JvmStatic
    fun m(
        androidScreenCapService: AndroidScreenCapService,
        i: Int,
        notification: Notification,
        i2: Int
    ) {
        // The third argument is the foreground service type, which this startForeground overload
        // takes in addition to the id and notification.
        androidScreenCapService.startForeground(i, notification, i2)
    }

    @JvmStatic
    fun m(
        builder: `ClassValueCtorCache$cache$1`,
        cls: Class<*>?
    ): Any? {
        // Returns whatever the cache holds or computes for cls.
        return builder[cls]
    }

    @JvmStatic
    fun m(mediaProjection: MediaProjection): AudioPlaybackCaptureConfiguration.Builder {
        // The builder is tied to the given MediaProjection, so playback capture only works while
        // that projection is active.
        return AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
    }
}
