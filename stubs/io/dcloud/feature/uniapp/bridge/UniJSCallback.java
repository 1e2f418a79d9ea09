package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app host's page callback (the host app is not served by any registry).
 */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
