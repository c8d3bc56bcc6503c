/*
 * Shows the front camera's preview in a TextureView and hands each frame, as a 640x480 YUV_420_888
 * Image, to a callback. The camera opens only once two things are present: the activity given
 * through onResume and the texture surface. Whichever of them arrives second calls openCamera.
 * Opening is asynchronous: stateCallback.onOpened builds the ImageReader and preview Surface, then
 * a capture session whose one repeating preview request feeds both. closeCamera undoes this on
 * pause, surface loss, disconnect or error, and failures to find, open or configure the camera
 * reveal the error view.
 */
package com.bralevan.cameraplugin.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.bralevan.cameraplugin.R;

import java.util.Arrays;

public class CameraView extends FrameLayout implements TextureView.SurfaceTextureListener {
    /**
     * Used for both the reader and the texture's buffer, so every frame handed out has this size
     * whatever size the view is laid out at.
     */
    private static final Size PREVIEW_SIZE = new Size(640, 480);

    /**
     * Null until the first onResume; openCamera needs it for the camera service, so a ready
     * surface alone does not open the camera.
     */
    protected Activity activity;
    protected FaceView faceView;
    private final View error;
    private CameraFrameCallback cameraFrameCallback;
    /**
     * Non-null only while the TextureView's surface exists; onOpened draws the preview into it.
     */
    private SurfaceTexture surfaceTexture;
    private Surface preview;
    private ImageReader imageReader;
    /**
     * Set in onOpened and cleared by closeCamera, which treats it as the sign that imageReader and
     * preview exist too.
     */
    private CameraDevice cameraDevice;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_camera, this);
        faceView = findViewById(R.id.faceView);
        error = findViewById(R.id.error);
        ((TextureView) findViewById(R.id.textureView)).setSurfaceTextureListener(this);
    }

    /**
     * Opens at once only if the surface is already up; otherwise onSurfaceTextureAvailable opens
     * the camera when the surface arrives.
     */
    public void onResume(Activity activity) {
        this.activity = activity;
        if (surfaceTexture != null) {
            openCamera();
        }
    }

    public void onPause() {
        closeCamera();
    }

    public void setCameraFrameCallback(CameraFrameCallback cameraFrameCallback) {
        this.cameraFrameCallback = cameraFrameCallback;
    }

    public Size getPreviewSize() {
        return PREVIEW_SIZE;
    }

    /**
     * Divides by the preview's height, 480, not its width: a 1080-pixel-wide view gives 1080 / 480
     * = 2.25.
     */
    public float getViewRatio() {
        return (float) getWidth() / PREVIEW_SIZE.getHeight();
    }

    private void openCamera() {
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Takes the first camera whose lens faces front.
            for (String id : manager.getCameraIdList()) {
                if (manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                    // Returning here skips the error view; success or failure of the open comes
                    // later through stateCallback.
                    manager.openCamera(id, stateCallback, getHandler());
                    return;
                }
            }
        } catch (CameraAccessException | SecurityException e) {
            e.printStackTrace();
        }
        // Reached when no front camera exists or listing, reading or opening threw; the camera
        // stays closed.
        error.setVisibility(VISIBLE);
    }

    private void closeCamera() {
        if (cameraDevice != null) {
            cameraDevice.close();
            // Only cameraDevice is cleared; imageReader and preview keep their closed objects
            // until the next onOpened replaces them.
            imageReader.close();
            preview.release();
            cameraDevice = null;
        }
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            // Two buffers let acquireLatestImage drop an older frame while the newest one waits.
            imageReader = ImageReader.newInstance(PREVIEW_SIZE.getWidth(), PREVIEW_SIZE.getHeight(), ImageFormat.YUV_420_888, 2);
            imageReader.setOnImageAvailableListener(reader -> {
                // Older queued frames are discarded, so a slow callback sees only the newest; the
                // image is closed right after onFrame returns, so the callback must copy anything
                // it keeps.
                Image image = reader.acquireLatestImage();
                if (image != null) {
                    cameraFrameCallback.onFrame(image);
                    image.close();
                }
            }, getHandler());
            // The texture's buffer is sized to match the reader before the Surface is made from
            // it, so preview and reader share one resolution.
            surfaceTexture.setDefaultBufferSize(PREVIEW_SIZE.getWidth(), PREVIEW_SIZE.getHeight());
            preview = new Surface(surfaceTexture);
            try {
                final CaptureRequest.Builder request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                request.addTarget(preview);
                request.addTarget(imageReader.getSurface());
                // The session must list every surface the request targets; one repeating request
                // sends the same frames to preview and reader.
                camera.createCaptureSession(Arrays.asList(preview, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        try {
                            // No capture listener is passed because frames reach the reader's
                            // listener directly.
                            session.setRepeatingRequest(request.build(), null, getHandler());
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                        error.setVisibility(VISIBLE);
                    }
                }, getHandler());
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        // Disconnect closes quietly; only onError also shows the error view.
        @Override
        public void onDisconnected(CameraDevice camera) {
            closeCamera();
        }

        @Override
        public void onError(CameraDevice camera, int code) {
            closeCamera();
            error.setVisibility(VISIBLE);
        }
    };

    /**
     * Opens only if onResume has already supplied the activity.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        if (activity != null) {
            openCamera();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * The surface is cleared before closing so a later onResume will not open onto it; returning
     * true lets the TextureView release it.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceTexture = null;
        closeCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public interface CameraFrameCallback {
        void onFrame(Image image);
    }
}
