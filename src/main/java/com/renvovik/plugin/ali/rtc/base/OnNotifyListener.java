/*
 * Single-method callback interface; implementers receive an onHangUp notification.
 */
package com.renvovik.plugin.ali.rtc.base;

public interface OnNotifyListener {
    void onHangUp();
}
