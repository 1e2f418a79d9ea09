/*
 * Unbindable service: onBind returns null, and nothing else is overridden.
 */
package com.renvovik.plugin.ali.rtc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ShareScreenService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
