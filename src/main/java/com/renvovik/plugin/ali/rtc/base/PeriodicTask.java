package com.renvovik.plugin.ali.rtc.base;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs a task every period on the main looper, from start() until stop(). The same object may be
 * started again after stop(). Each run is planned from the previous planned time, so the task's own
 * run time does not push back the runs after it.
 */
public class PeriodicTask {

    public interface Task {
        void execute();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Task task;
    private long periodMs;
    private boolean running;
    private long nextRunAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            task.execute();
            // The next time is planned from the previous planned time. Example: period 1000,
            // started at 5000: runs at 6000, 7000, 8000, even if a run takes 300 ms. Times already
            // past run at once, one after another.
            nextRunAt += periodMs;
            handler.postAtTime(this, nextRunAt);
        }
    };

    /**
     * Only stores the task and period and does not start anything. It is called before start, and
     * a period changed while running applies from the next planning.
     */
    public void execute(Task task, long periodMs) {
        this.task = task;
        this.periodMs = periodMs;
    }

    /**
     * A second start while running keeps the one schedule already there.
     */
    public void start() {
        if (running) return;
        running = true;
        // The first run comes one full period after start, not at once.
        nextRunAt = SystemClock.uptimeMillis() + periodMs;
        handler.postAtTime(tick, nextRunAt);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
