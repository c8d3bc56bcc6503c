/*
 * Before every test the constructor registers a fake front camera with id 1 and a fake H.264
 * encoder. Plugin objects are built by name from the assets' dcloud_uniplugins.json, and the
 * checks read the events collected in UniSDKInstance. Frames are synthetic NV21 images holding a
 * bright square that the shadow detector takes as the face. await polls while idling the main
 * looper, so work posted from detection threads gets to run.
 */
package com.bralevan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.*;
import android.media.Image;
import android.os.Looper;
import android.view.*;

import com.alibaba.fastjson.*;
import com.bralevan.cameraplugin.*;
import com.bralevan.cameraplugin.camera.*;
import com.bralevan.permission.PermissionModule;
import com.bralevan.stubs.FrameImage;
import com.bralevan.umeng.UmengModule;
import com.meldatro.depressionApp.wxapi.WXPayEntryActivity;
import com.umeng.commonsdk.UMConfigure;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;
import java.util.concurrent.Callable;

/** The start: plays the uni-app host, does each job as script would and prints what script sees. */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    /**
     * setup() takes the activity through creation and resume, so it can hold views and start
     * permission requests.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final UniSDKInstance instance = new UniSDKInstance(activity);
    final String[] camera = {"android.permission.CAMERA"};
    final List<Object> answers = new ArrayList<>();

    public PluginExample() {
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        // The only camera the shadow manager knows; noCameraShowsError removes it by the same id.
        shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        // Buffers of 460800 bytes hold one 640x480 NV21 frame, 640 x 480 x 3 / 2; the fake codec
        // copies input straight to output.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(460800, 460800, (in, out) -> out.put(in)));
    }

    <T> T create(String name) throws Exception {
        Object json = JSON.parseObject(activity.getAssets().open("dcloud_uniplugins.json"), JSONObject.class);
        // Finds the class bound to this name in the first nativePlugins entry of the plugin
        // config.
        Class<?> type = Class.forName(JSONPath.eval(json, "$.nativePlugins[0].plugins[name='" + name + "'].class[0]").toString());
        // Components are built through their constructor with null parent and data; modules are
        // built bare and then handed the page instance.
        if (!UniModule.class.isAssignableFrom(type)) {
            return (T) type.getConstructors()[0].newInstance(instance, null, null);
        }
        UniModule module = (UniModule) type.newInstance();
        module.mUniSDKInstance = instance;
        return (T) module;
    }

    UniCameraRecordView component;
    CameraRecordView view;

    void openCameraView() throws Exception {
        component = create("camera-record-view");
        view = component.getHostView();
        activity.setContentView(view);
        TextureView textureView = view.findViewById(R.id.textureView);
        // Calls the listener directly to stand for the surface appearing; idling the main looper
        // then lets the queued camera open and session setup run.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 640x480 frame, dark but for a bright square "face" of this side in the middle. */
    static Image frame(int face) {
        // Only luma rows are filled, so chroma stays zero; face 240 fills rows 120 to 359 and
        // columns 200 to 439 with 235.
        byte[] nv21 = new byte[460800];
        for (int y = 240 - face / 2; y < 240 + face / 2; y++) {
            Arrays.fill(nv21, y * 640 + 320 - face / 2, y * 640 + 320 + face / 2, (byte) 235);
        }
        return FrameImage.of(nv21, 640, 480);
    }

    void show(int face, int events) throws Exception {
        view.onFrame(frame(face));
        // await's result is ignored here, so a wrong event count shows up only in later asserts.
        await(() -> instance.events.size() == events);
    }

    static boolean await(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds of 10 ms, about ten seconds, draining main-looper work before each
        // recheck.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return condition.call();
    }

    UmengModule umeng() throws Exception {
        // the host app starts Umeng with its app key
        UMConfigure.setLogEnabled(true);
        UMConfigure.preInit(activity, "app-key", "test");
        UMConfigure.init(activity, "app-key", "test", UMConfigure.DEVICE_TYPE_PHONE, null);
        UmengModule module = create("Umeng-Module");
        module.initPageCollection();
        return module;
    }

    static boolean umengComplainsOf(String page) {
        // ShadowLog keeps the logged messages; any under tag UMLog that mentions the page counts
        // as a complaint.
        return ShadowLog.getLogsForTag("UMLog").stream().anyMatch(log -> log.msg.contains(page));
    }

    @Test
    public void cameraRecordsALargeFace() throws Exception {
        openCameraView();
        // The first large-face frame is expected to start recording (onStart), the second to
        // report hasFace true, and the empty frame hasFace false.
        show(240, 1);
        show(240, 2);
        boolean recording = component.isRecording();
        show(0, 3);
        component.finishRecord();
        System.out.println("isRecording: " + recording + ", events: " + instance.events);
        assertTrue(recording);
        assertEquals(Arrays.asList("onStart", "onFace {\"detail\":{\"hasFace\":true}}", "onFace {\"detail\":{\"hasFace\":false}}",
                "onStop", "onEnd {\"detail\":{\"videoPath\":\"" + view.getVideoPath() + "video.mp4\"}}"), instance.events);
        // The fake encoder copies frames through, so a non-empty file shows samples reached the
        // muxer.
        assertTrue(new File(view.getVideoPath(), "video.mp4").length() > 0);
    }

    @Test
    public void hasPermissionAnswersWhetherGranted() throws Exception {
        PermissionModule module = create("Permission-Module");
        answers.add(module.hasPermission(camera));
        // The grant changes what the next check sees, so the two answers differ.
        shadowOf(activity.getApplication()).grantPermissions(camera);
        answers.add(module.hasPermission(camera));
        System.out.println("hasPermission, then granted: " + answers);
        assertEquals("[{\"has\":false}, {\"has\":true}]", answers.toString());
    }

    @Test
    public void requestPermissionAnswersSuccessWhenGranted() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(camera);
        this.<PermissionModule>create("Permission-Module").requestPermission(camera, answers::add);
        await(() -> !answers.isEmpty());
        System.out.println("requestPermission, granted: " + answers);
        assertEquals("[{\"code\":\"success\"}]", answers.toString());
    }

    @Test
    public void umengAcceptsPageViews() throws Exception {
        UmengModule module = umeng();
        module.onPageStart("home");
        module.onPageEnd("home");
        System.out.println("Umeng accepts page home: " + !umengComplainsOf("home"));
        assertFalse(umengComplainsOf("home"));
    }

    @Test
    public void payResultIsTakenAndEntryCloses() {
        // isFinishing after setup shows the entry activity closed itself once it took the result
        // with error code 0.
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtra("_wxapi_baseresp_errcode", 0)).setup().get();
        System.out.println("WXPayEntryActivity finishing: " + entry.isFinishing());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void smallFaceStartsNothing() throws Exception {
        openCameraView();
        View faceView = view.findViewById(R.id.faceView);
        // Cleared first so only a redraw caused by this frame counts.
        shadowOf(faceView).clearWasInvalidated();
        // An 80-pixel face is still detected and drawn, but no event may fire.
        view.onFrame(frame(80));
        assertTrue(await(() -> shadowOf(faceView).wasInvalidated()));
        assertEquals(0, instance.events.size());
    }

    @Test
    public void pauseDeletesUnfinishedRecording() throws Exception {
        openCameraView();
        show(240, 1);
        assertTrue(new File(view.getVideoPath()).exists());
        // Counts live detection threads; pausing should end the view's own, so the count must
        // drop.
        Callable<Long> detecting = () -> Thread.getAllStackTraces().keySet().stream().filter(DetectFaceThread.class::isInstance).count();
        long threads = detecting.call();
        // Pausing mid-recording is expected to fire onStop without onEnd and remove the recording
        // folder.
        component.onActivityPause();
        assertEquals(Arrays.asList("onStart", "onStop"), instance.events);
        assertFalse(new File(view.getVideoPath()).exists());
        assertTrue(await(() -> detecting.call() < threads));
    }

    @Test
    public void noCameraShowsError() throws Exception {
        shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE)).removeCamera("1");
        openCameraView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.error).getVisibility());
    }

    @Test
    public void yuvToNv21RotatesBy270AndMirrors() {
        // Luma rows 0 1 2 3 and 4 5 6 7 come out as 2-wide rows 7 3, 6 2, 5 1, 4 0; the two V-U
        // pairs (20, 9) and (21, 9) trade places.
        byte[] nv21 = {0, 1, 2, 3, 4, 5, 6, 7, 20, 9, 21, 9};
        byte[] rotated = CameraUtils.YuvToNv21(FrameImage.of(nv21, 4, 2));
        assertArrayEquals(new byte[]{7, 3, 6, 2, 5, 1, 4, 0, 21, 9, 20, 9}, rotated);
    }

    @Test
    public void requestPermissionAnswersFailedWhenDenied() throws Exception {
        this.<PermissionModule>create("Permission-Module").requestPermission(camera, answers::add);
        // AndPermission asks through its BridgeActivity; the user denies
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Activity bridge = Robolectric.buildActivity(BridgeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Answers the bridge's last permission request with a denial, as a user would.
        bridge.onRequestPermissionsResult(shadowOf(bridge).getLastRequestedPermission().requestCode, camera, new int[]{PackageManager.PERMISSION_DENIED});
        await(() -> !answers.isEmpty());
        System.out.println("requestPermission, denied: " + answers);
        assertEquals("[{\"code\":\"failed\"}]", answers.toString());
    }

    @Test
    public void umengReportsPageEndWithoutStart() throws Exception {
        umeng().onPageEnd("never-started");
        assertTrue(umengComplainsOf("never-started"));
    }
}
