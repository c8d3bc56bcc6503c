package com.bralevan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.bralevan.cameraplugin.UniCameraRecordView;
import com.bralevan.cameraplugin.camera.CameraRecordView;
import com.bralevan.permission.PermissionModule;
import com.bralevan.umeng.UmengModule;
import com.meldatro.depressionApp.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The start: calls each registered plug-in as script would and prints what script sees. */
public class PluginExample extends PluginHost {
    @Test
    public void run() throws Exception {
        System.out.println("registered: " + plugins());

        String[] camera = {Manifest.permission.CAMERA};
        List<Object> answers = new ArrayList<>();
        PermissionModule permission = create("Permission-Module");
        System.out.println("hasPermission: " + permission.hasPermission(camera));
        permission.requestPermission(camera, answers::add);
        denyPermissionRequest();
        await(() -> answers.size() == 1);
        System.out.println("requestPermission, the user denies: " + answers.get(0));
        shadowOf(activity.getApplication()).grantPermissions(camera);
        System.out.println("hasPermission after a grant: " + permission.hasPermission(camera));
        permission.requestPermission(camera, answers::add);
        await(() -> answers.size() == 2);
        System.out.println("requestPermission, granted: " + answers.get(1));

        initUmeng();
        UmengModule umeng = create("Umeng-Module");
        umeng.initPageCollection();
        umeng.onPageStart("home");
        umeng.onPageEnd("home");
        System.out.println("Umeng page calls, errors logged: " + umengErrors());

        UniCameraRecordView component = create("camera-record-view");
        CameraRecordView view = attach(component);
        view.onFrame(frame(240));
        awaitEvent("onStart");
        view.onFrame(frame(240));
        awaitEvent("onFace");
        System.out.println("isRecording: " + component.isRecording());
        component.finishRecord();
        for (String event : instance.events) {
            System.out.println("event " + event);
        }
        System.out.println("video.mp4: " + new File(view.getVideoPath(), "video.mp4").length() + " bytes");

        boolean closed = Robolectric.buildActivity(WXPayEntryActivity.class, payResult()).setup().get().isFinishing();
        System.out.println("WXPayEntryActivity opened with a pay result, closed: " + closed);
    }
}
