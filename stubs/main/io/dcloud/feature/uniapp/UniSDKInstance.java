package io.dcloud.feature.uniapp;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for the uni-app SDK's page: its context and the events fired to script. */
public class UniSDKInstance {
    private final Context context;
    public final List<String> events = new ArrayList<>();

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        events.add(params == null ? type : type + " " + JSON.toJSONString(params));
    }
}
