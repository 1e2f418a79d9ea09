package com.renvovik.plugin.ali.rtc.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Screen that asks the user for the permission to draw over other apps and tells its subclass when
 * a permission has been opened.
 */
public abstract class BasePermissionActivity extends Activity {

    /**
     * Used to pick this answer out of other results arriving in onActivityResult.
     */
    private static final int REQUEST_CODE_ALERT_WINDOW = 2000;

    protected abstract void onRecordAudioPermissionOpened();

    protected abstract void onCameraPermissionOpened();

    protected abstract void onExternalStoragePermissionOpened();

    protected abstract void onLocationPermissionOpened();

    protected abstract void onAlertWindowPermissionOpened();

    protected boolean canDrawOverlays() {
        return Settings.canDrawOverlays(this);
    }

    /**
     * Opens the system screen where the user lets this app draw over other apps; the answer comes
     * back in onActivityResult.
     */
    protected void checkAlertWindowPermission() {
        // The package URI opens this app's own entry instead of the list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE_ALERT_WINDOW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored; only the permission, checked again, decides.
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen gives no result code, so the permission itself is checked again.
        if (requestCode == REQUEST_CODE_ALERT_WINDOW && canDrawOverlays()) {
            onAlertWindowPermissionOpened();
        }
    }
}
