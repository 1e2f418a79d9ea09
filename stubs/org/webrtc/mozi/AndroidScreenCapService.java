package org.webrtc.mozi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the RTC SDK's screen-capture service (the real SDK is not served by any registry).
 */
public class AndroidScreenCapService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
