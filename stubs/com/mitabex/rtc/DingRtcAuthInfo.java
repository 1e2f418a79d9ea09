package com.mitabex.rtc;

/**
 * Stand-in for the RTC SDK's join credentials (the real SDK is not served by any registry).
 */
public class DingRtcAuthInfo {
    public String channelId;
    public String appId;
    public String token;
    public String userId;
    public String gslbServer;
}
