package com.bralevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Log;
import android.view.TextureView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bralevan.cameraplugin.R;
import com.bralevan.cameraplugin.UniCameraRecordView;
import com.bralevan.cameraplugin.camera.CameraRecordView;
import com.bralevan.stubs.FrameImage;
import com.umeng.commonsdk.UMConfigure;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

/**
 * The uni-app host's part under Robolectric, for the tests and the example: a page, the plug-ins
 * that dcloud_uniplugins.json registers, a front camera and its frames, the user and WeChat.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginHost {
    protected final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    protected final UniSDKInstance instance = new UniSDKInstance(activity);

    protected PluginHost() {
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        int frameSize = 640 * 480 * 3 / 2;
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(frameSize, frameSize, (in, out) -> out.put(in)));
    }

    /** Each registered class under its name for script. */
    protected JSONObject plugins() throws Exception {
        JSONObject json = JSON.parseObject(activity.getAssets().open("dcloud_uniplugins.json"), JSONObject.class);
        JSONObject plugins = new JSONObject(true);
        for (Object plugin : json.getJSONArray("nativePlugins").getJSONObject(0).getJSONArray("plugins")) {
            plugins.put(((JSONObject) plugin).getString("name"), ((JSONObject) plugin).getString("class"));
        }
        return plugins;
    }

    @SuppressWarnings("unchecked")
    protected <T> T create(String name) throws Exception {
        Class<?> type = Class.forName(plugins().getString(name));
        if (!UniModule.class.isAssignableFrom(type)) {
            return (T) type.getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class).newInstance(instance, null, null);
        }
        UniModule module = (UniModule) type.newInstance();
        module.mUniSDKInstance = instance;
        return (T) module;
    }

    /** Puts the component's view on the page and makes its preview surface available. */
    protected CameraRecordView attach(UniCameraRecordView component) {
        CameraRecordView view = component.getHostView();
        activity.setContentView(view);
        TextureView textureView = view.findViewById(R.id.textureView);
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** A 640x480 camera frame, dark but for a bright square "face" of the given side in its middle. */
    protected static FrameImage frame(int face) {
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 16);
        Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        for (int y = 240 - face / 2; y < 240 + face / 2; y++) {
            Arrays.fill(nv21, y * 640 + 320 - face / 2, y * 640 + 320 + face / 2, (byte) 235);
        }
        return new FrameImage(nv21, 640, 480);
    }

    /** Runs the main looper until the condition holds, ten seconds at most. */
    protected static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return condition.call();
    }

    /** The first event of this type fired to script, once it comes. */
    protected String awaitEvent(String type) throws Exception {
        await(() -> instance.events.stream().anyMatch(event -> event.startsWith(type)));
        return instance.events.stream().filter(event -> event.startsWith(type)).findFirst().get();
    }

    /** The user denies what AndPermission's BridgeActivity asks for. */
    protected void denyPermissionRequest() throws Exception {
        ShadowApplication application = shadowOf(activity.getApplication());
        await(() -> application.peekNextStartedActivity() != null);
        Activity bridge = Robolectric.buildActivity(BridgeActivity.class, application.getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(bridge).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        bridge.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The host app starts Umeng with its app key before script uses the module. */
    protected void initUmeng() {
        UMConfigure.setLogEnabled(true);
        UMConfigure.preInit(activity, "made-up-app-key", "test");
        UMConfigure.init(activity, "made-up-app-key", "test", UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    protected static List<String> umengErrors() {
        return ShadowLog.getLogsForTag("UMLog").stream().filter(log -> log.type == Log.ERROR).map(log -> log.msg)
                .collect(Collectors.toList());
    }

    /** The intent WeChat opens the app with after a payment. */
    protected static Intent payResult() {
        ComponentName entry = ComponentName.unflattenFromString("com.meldatro.depressionApp/.wxapi.WXPayEntryActivity");
        return new Intent().setComponent(entry).putExtra("_wxapi_baseresp_errcode", 0);
    }
}
