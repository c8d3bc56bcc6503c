package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

/** Stand-in for the uni-app SDK's module base: the host sets the page instance. */
public class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
