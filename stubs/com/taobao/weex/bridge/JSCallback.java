package com.taobao.weex.bridge;

/**
 * Stand-in for the uni-app host's older page callback (the host app is not served by any
 * registry).
 */
public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
