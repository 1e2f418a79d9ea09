/*
 * Static helpers for Android runtime permissions over a whole array at once. request returns true
 * straight away when every listed permission is already granted; otherwise it asks the system for
 * the full array and returns false, so the answer comes later through the activity's permission
 * result callback with the same request code.
 */
package com.renvovik.plugin.ali.rtc.base;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {
    /**
     * 申请权限
     */
    public static Boolean request(Activity context, String[] permissions, int requestCode) {
        if (checkIsPermission(context, permissions)) {
            return true;
        }
        //无须解释，直接申请
        ActivityCompat.requestPermissions(context, permissions, requestCode);

        return false;
    }

    /**
     * 判读授权情况
     */
    public static Boolean checkIsPermission(Activity context, String[] permissions) {
        Boolean isPermission = true;
        for (String permission : permissions) {
            // Once one permission is found denied the flag stays false for the rest of the loop;
            // an empty array returns true.
            if (isPermission && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                isPermission = true;
            } else {
                isPermission = false;
            }
        }
        return isPermission;
    }

    /**
     * 是否提示
     */
    public static Boolean shouldShowExplanation(Activity context, String[] permissions) {
        Boolean showExplanation = false;
        for (String permission : permissions) {
            // Once any permission needs a rationale the flag stays true; an empty array returns
            // false.
            if (showExplanation || ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                showExplanation = true;
            } else {
                showExplanation = false;
            }
        }
        return showExplanation;
    }
}
