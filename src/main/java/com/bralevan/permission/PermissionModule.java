/*
 * Exposes runtime permission checks and requests to the uni-app JavaScript side, using the
 * instance's context. hasPermission runs off the UI thread and returns its answer directly as a
 * JSON object whose "has" field holds AndPermission's boolean result. requestPermission runs on
 * the UI thread, starts the runtime request and answers later through the callback with a "code"
 * of "success" or "failed".
 */
package com.bralevan.permission;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

public class PermissionModule extends UniModule {

    @UniJSMethod(uiThread = false)
    public JSONObject hasPermission(String[] permissions) {
        Log.d("console", "hasPermission -----------------" + permissions);
        JSONObject data = new JSONObject();
        data.put("has",AndPermission.hasPermissions(mUniSDKInstance.getContext(),permissions));
        return data;
    }

    @UniJSMethod(uiThread = true)
    public void requestPermission(String[] permissions,final UniJSCallback callback) {
        Log.d("console", "requestPermission -----------------" + permissions);
        AndPermission.with(mUniSDKInstance.getContext())
                .runtime()
                .permission(permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // The callback is optional: with null the request still runs, but its
                        // outcome is dropped.
                        if(callback != null){
                            JSONObject data = new JSONObject();
                            // Only the status code is sent back, not the list of granted
                            // permissions passed to onAction.
                            data.put("code","success");
                            callback.invoke(data);
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        if(callback != null){
                            JSONObject data = new JSONObject();
                            // The denied outcome likewise does not say which permissions were
                            // refused.
                            data.put("code","failed");
                            callback.invoke(data);
                        }
                    }
                }).start();
    }


}
