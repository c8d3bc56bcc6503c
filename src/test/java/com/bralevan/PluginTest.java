package com.bralevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.bralevan.cameraplugin.R;
import com.bralevan.cameraplugin.UniCameraRecordView;
import com.bralevan.cameraplugin.camera.CameraRecordView;
import com.bralevan.cameraplugin.camera.CameraUtils;
import com.bralevan.permission.PermissionModule;
import com.bralevan.stubs.FrameImage;
import com.bralevan.umeng.UmengModule;
import com.meldatro.depressionApp.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PluginTest extends PluginHost {
    private final String[] camera = {Manifest.permission.CAMERA};
    private final List<Object> answers = new ArrayList<>();

    @Test
    public void largeFaceRecordsUntilFinished() throws Exception {
        UniCameraRecordView component = create("camera-record-view");
        CameraRecordView view = attach(component);
        view.onFrame(frame(240));
        awaitEvent("onStart");
        view.onFrame(frame(240));
        awaitEvent("onFace");
        assertTrue(component.isRecording());
        view.onFrame(frame(0));
        await(() -> instance.events.size() == 3);
        component.finishRecord();
        String end = awaitEvent("onEnd");
        assertEquals(Arrays.asList("onStart", "onFace {\"detail\":{\"hasFace\":true}}",
                "onFace {\"detail\":{\"hasFace\":false}}", "onStop", end), instance.events);
        File video = new File(JSON.parseObject(end.substring(6)).getJSONObject("detail").getString("videoPath"));
        assertEquals("video.mp4", video.getName());
        assertTrue(video.length() > 0);
        assertFalse(component.isRecording());
    }

    @Test
    public void smallFaceStartsNothing() throws Exception {
        UniCameraRecordView component = create("camera-record-view");
        CameraRecordView view = attach(component);
        View faceView = view.findViewById(R.id.faceView);
        shadowOf(faceView).clearWasInvalidated();
        view.onFrame(frame(80));
        assertTrue(await(() -> shadowOf(faceView).wasInvalidated()));
        assertEquals(0, instance.events.size());
        assertFalse(component.isRecording());
    }

    @Test
    public void pauseDeletesUnfinishedRecording() throws Exception {
        UniCameraRecordView component = create("camera-record-view");
        CameraRecordView view = attach(component);
        view.onFrame(frame(240));
        awaitEvent("onStart");
        File folder = new File(view.getVideoPath());
        assertTrue(folder.exists());
        component.onActivityPause();
        assertEquals(Arrays.asList("onStart", "onStop"), instance.events);
        assertFalse(folder.exists());
    }

    @Test
    public void noCameraShowsError() throws Exception {
        shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE)).removeCamera("1");
        View error = attach(create("camera-record-view")).findViewById(R.id.error);
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void yuvToNv21RotatesBy270AndMirrors() {
        // A 4x2 frame: Y 0..7 row by row, then one chroma row of two V,U pairs.
        byte[] nv21 = {0, 1, 2, 3, 4, 5, 6, 7, 20, 9, 21, 9};
        byte[] rotated = CameraUtils.YuvToNv21(new FrameImage(nv21, 4, 2));
        assertArrayEquals(new byte[]{7, 3, 6, 2, 5, 1, 4, 0, 21, 9, 20, 9}, rotated);
    }

    @Test
    public void hasPermissionAnswersWhetherGranted() throws Exception {
        PermissionModule module = create("Permission-Module");
        assertEquals("{\"has\":false}", module.hasPermission(camera).toJSONString());
        shadowOf(activity.getApplication()).grantPermissions(camera);
        assertEquals("{\"has\":true}", module.hasPermission(camera).toJSONString());
    }

    @Test
    public void requestPermissionAnswersSuccessWhenGranted() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(camera);
        this.<PermissionModule>create("Permission-Module").requestPermission(camera, answers::add);
        await(() -> !answers.isEmpty());
        assertEquals("[{\"code\":\"success\"}]", answers.toString());
    }

    @Test
    public void requestPermissionAnswersFailedWhenDenied() throws Exception {
        this.<PermissionModule>create("Permission-Module").requestPermission(camera, answers::add);
        denyPermissionRequest();
        await(() -> !answers.isEmpty());
        assertEquals("[{\"code\":\"failed\"}]", answers.toString());
    }

    @Test
    public void umengAcceptsPageViews() throws Exception {
        initUmeng();
        UmengModule module = create("Umeng-Module");
        module.initPageCollection();
        module.onPageStart("home");
        module.onPageEnd("home");
        assertEquals(0, umengErrors().size());
    }

    @Test
    public void umengReportsPageEndWithoutStart() throws Exception {
        initUmeng();
        UmengModule module = create("Umeng-Module");
        module.initPageCollection();
        module.onPageEnd("never-started");
        assertTrue(umengErrors().toString().contains("never-started"));
    }

    @Test
    public void payResultIsTakenAndEntryCloses() {
        assertNotNull(activity.getPackageManager().resolveActivity(payResult(), 0));
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, payResult()).setup().get();
        assertTrue(entry.isFinishing());
    }
}
