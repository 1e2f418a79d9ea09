/*
 * Checks three helpers: the seconds-to-clock string, the permission check and request, and a timer
 * that repeats a task on the main looper.
 */
package com.renvovik.plugin.ali.rtc.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules under the jobs: time format, permission checks, the periodic timer. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

    @Test
    public void toTimeFormatsSecondsMinutesAndHours() {
        assertEquals("00:00:07", Utils.toTime(7));
        // 125 seconds is 2 minutes and 5 seconds, and 3609 is 1 hour, 0 minutes and 9 seconds.
        assertEquals("00:02:05", Utils.toTime(125));
        assertEquals("01:00:09", Utils.toTime(3609));
    }

    @Test
    public void permissionsCountAsGrantedOnlyWhenAllAreAndARefusalIsRequested() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        assertFalse(PermissionUtil.checkIsPermission(activity, both));
        // With only the camera granted, the check fails and request asks for the permissions with
        // code 9.
        assertFalse(PermissionUtil.request(activity, both, 9));
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(PermissionUtil.request(activity, both, 10));
        // Once both permissions are held, request returns true without asking again, so the last
        // request still has code 9.
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void oneRationaleIsEnoughForTheExplanation() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);

        assertTrue(PermissionUtil.shouldShowExplanation(activity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}));
        // One permission with a rationale is enough for true, and audio alone has none.
        assertFalse(PermissionUtil.shouldShowExplanation(activity, new String[]{Manifest.permission.RECORD_AUDIO}));
    }

    @Test
    public void periodicTaskRunsEveryPeriodOnceEvenIfStartedTwiceAndAgainAfterStop() {
        int[] runs = {0};
        PeriodicTask task = new PeriodicTask();
        task.execute(() -> runs[0]++, 1000);
        task.start();
        task.start();
        // Over 3100 ms with a 1000 ms period, the task runs at 1000, 2000 and 3000; a count of 3
        // shows the second start added no second timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(3, runs[0]);

        task.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, runs[0]);

        task.start();
        // After a restart the first run again waits a full period, so 1100 ms adds exactly one
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(4, runs[0]);
    }
}
