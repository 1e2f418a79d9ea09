/*
 * Mutable pair of a remote user id and that user's video track type; FloatWindowService reads it
 * when its window opens, to render the stored user.
 */
package com.renvovik.plugin.ali.rtc;

import com.mitabex.rtc.DingRtcEngine;

public class RtcUser {
    private String userId;
    private DingRtcEngine.DingRtcVideoTrack videoTrack;

    /**
     * Leaves both fields null.
     */
    public RtcUser() {
    }

    public RtcUser(String userId, DingRtcEngine.DingRtcVideoTrack videoTrack) {
        this.userId = userId;
        this.videoTrack = videoTrack;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public DingRtcEngine.DingRtcVideoTrack getVideoTrack() {
        return videoTrack;
    }

    public void setVideoTrack(DingRtcEngine.DingRtcVideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }

}
