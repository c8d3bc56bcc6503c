package io.dcloud.feature.uniapp.bridge;

/** Stand-in for the uni-app SDK's callback that hands an answer back to script. */
public interface UniJSCallback {
    void invoke(Object data);
}
