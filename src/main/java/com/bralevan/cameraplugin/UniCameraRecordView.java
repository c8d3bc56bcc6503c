/*
 * Exposes the face-triggered camera recorder as a uni-app component: the host view is built when
 * the component is created, the page lifecycle is forwarded to it as resume and pause, and two
 * methods can be called from script. Recording callbacks from the view come back through the
 * listener interface and are fired again as component events, with any data wrapped under a
 * "detail" key.
 */
package com.bralevan.cameraplugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bralevan.cameraplugin.camera.CameraRecordView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.HashMap;
import java.util.Map;

public class UniCameraRecordView extends UniComponent<CameraRecordView> implements CameraRecordView.RecordListener {
    /**
     * Saved when the host view is created so that later resumes can pass the same activity to the
     * view.
     */
    private Activity activity;

    public UniCameraRecordView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected CameraRecordView initComponentHostView(Context context) {
        Log.e("wk", "========== initComponentHostView ===============");
        // The cast throws if the host context is not an Activity.
        activity = (Activity) context;
        CameraRecordView view = new CameraRecordView(context);
        // The listener is set before the view is resumed so that callbacks fired from then on
        // reach this component.
        view.setRecordListener(this);
        view.onResume(activity);
        return view;
    }

    @Override
    public void destroy() {
        // Pausing first stops detection and any recording, and deletes an unfinished video, before
        // the component is torn down.
        getHostView().onPause();
        super.destroy();
    }

    @UniJSMethod
    public void finishRecord() {
        Log.e("wk", "finishRecord ===============");
        // The path returned by the view is dropped here; scripts get the file path from the onEnd
        // event instead.
        getHostView().finishRecord();
    }

    @UniJSMethod
    public boolean isRecording() {
        Log.e("wk", "isRecording ===============");
        return getHostView().isRecording();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        Log.e("wk", "========== onActivityResume ===============");
        getHostView().onResume(activity);
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        Log.e("wk", "========== onActivityPause ===============");
        getHostView().onPause();
    }

    @Override
    public void onStart() {
        fireEvent("onStart", null);
    }

    @Override
    public void onEnd(String videoPath) {
        Log.e("wk", "onEnd =============== " + videoPath);
        // Payload has the shape {detail: {videoPath}}, and the path already ends with the video
        // file name.
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> detail = new HashMap<>();
        detail.put("videoPath", videoPath);
        params.put("detail", detail);
        fireEvent("onEnd", params);
    }

    @Override
    public void onFace(boolean hasFace) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> detail = new HashMap<>();
        detail.put("hasFace", hasFace);
        params.put("detail", detail);
        fireEvent("onFace", params);
    }

    @Override
    public void onStop() {
        fireEvent("onStop", null);
    }
}
