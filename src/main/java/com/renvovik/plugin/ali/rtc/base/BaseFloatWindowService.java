/*
 * Shows a view supplied by the subclass in an overlay window for the life of the service and lets
 * the user drag it. onCreate builds the view with onWindowView and lets onInitView wire it. It
 * then adds the view at the top-left as a non-focusable application overlay and only after that
 * calls initialize. Binding is handed to onIBinder. DragListener moves the window by the finger's
 * offset from the touch-down point once the move passes the touch slop. On release it treats the
 * gesture as a tap, or snaps the window to an edge. The added flag lets removeFloatView run from
 * the subclass and again from onDestroy without removing the view twice.
 */
package com.renvovik.plugin.ali.rtc.base;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * Service that shows a small window over other apps. The window can be dragged; a tap without a
 * drag is passed to onWindowClickEvent.
 */
public abstract class BaseFloatWindowService extends Service {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View floatView;
    /**
     * True only between addView in onCreate and the first removeFloatView.
     */
    private boolean added;

    /**
     * Called once, in onCreate; the view returned becomes the window's content.
     */
    protected abstract View onWindowView(LayoutInflater layoutInflater);

    protected abstract void onInitView(View view);

    protected abstract void initialize();

    /**
     * Called on release when the finger never moved beyond the touch slop.
     */
    protected abstract void onWindowClickEvent();

    /**
     * True snaps the window to the nearer side of the screen when a drag ends.
     */
    protected abstract boolean autoSuctionSide();

    /**
     * Its result is returned unchanged from onBind.
     */
    protected abstract IBinder onIBinder(Intent intent);

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatView = onWindowView(LayoutInflater.from(this));
        onInitView(floatView);

        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath. TYPE_APPLICATION_OVERLAY
        // needs the app's permission to draw over other apps.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With TOP|START gravity, x and y are offsets from the top-left corner, which the drag and
        // snap arithmetic below relies on.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        floatView.setOnTouchListener(new DragListener());
        windowManager.addView(floatView, layoutParams);
        added = true;

        // Runs after the window has been added, so the subclass can rely on the view being on
        // screen.
        initialize();
    }

    /**
     * Takes the window off the screen; later calls do nothing.
     */
    protected void removeFloatView() {
        if (!added) return;
        added = false;
        windowManager.removeView(floatView);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return onIBinder(intent);
    }

    @Override
    public void onDestroy() {
        removeFloatView();
        super.onDestroy();
    }

    private class DragListener implements View.OnTouchListener {
        /**
         * Read once per listener from the service's configuration, in pixels.
         */
        private final int touchSlop = ViewConfiguration.get(BaseFloatWindowService.this).getScaledTouchSlop();
        private float downRawX, downRawY;
        private int downX, downY;
        private boolean dragging;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downX = layoutParams.x;
                    downY = layoutParams.y;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Raw coordinates are screen-based. View-relative coordinates would shift as
                    // the window moves under the finger.
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    // Once dragging starts it stays on until the next ACTION_DOWN. With a slop of
                    // 8, a move of (6, 6) gives 8.49, which is beyond 8 and starts the drag.
                    if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        // The window follows the finger relative to where the window was at
                        // touch-down, not by adding each step.
                        layoutParams.x = downX + (int) dx;
                        layoutParams.y = downY + (int) dy;
                        windowManager.updateViewLayout(view, layoutParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        onWindowClickEvent();
                    } else if (autoSuctionSide()) {
                        int screenWidth = getResources().getDisplayMetrics().widthPixels;
                        // Compares the window's centre with the screen's centre. With width 1080
                        // and view 200: x=400 gives 500 < 540, so x becomes 0. x=500 gives 600, so
                        // x becomes 880.
                        boolean left = layoutParams.x + view.getWidth() / 2 < screenWidth / 2;
                        layoutParams.x = left ? 0 : screenWidth - view.getWidth();
                        windowManager.updateViewLayout(view, layoutParams);
                    }
                    break;
            }
            // Returning true consumes every event, so the view's own click handling does not also
            // run.
            return true;
        }
    }
}
