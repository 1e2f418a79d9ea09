package com.renvovik.plugin.ali.rtc.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task every period on the main looper, from start() until stop(). The same object may be
 * started again after stop().
 */
public class PeriodicTask {

    public interface Task {
        void execute();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Task task;
    private long periodMs;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            task.execute();
            handler.postDelayed(this, periodMs);
        }
    };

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
        handler.postDelayed(tick, periodMs);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
