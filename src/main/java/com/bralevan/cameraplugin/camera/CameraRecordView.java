/*
 * Records video of a face once one is found in the camera preview. Each preview frame is
 * converted, fed to the recorder while a recording runs, and passed to a face-detection thread
 * created from the first frame. Detection results come back through onFace, are scaled to view
 * coordinates and handled on the UI thread. A large enough face starts a recording unless one has
 * already been finished, finishRecord marks it as successful and reports its file path, and
 * pausing stops detection and recording and deletes a recording that was not finished. Listener
 * calls for start, stop, end and face presence are made on the activity's UI thread.
 */
package com.bralevan.cameraplugin.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.Image;
import android.util.AttributeSet;
import android.util.Size;

import com.bralevan.cameraplugin.recorder.CameraRecorder;
import com.bralevan.cameraplugin.recorder.FileUtils;

public class CameraRecordView extends CameraView implements CameraView.CameraFrameCallback, DetectFaceThread.DetectCallback {

    /**
     * Prefix from FileUtils for the current recording; the recorded file itself is this prefix
     * plus "video.mp4".
     */
    private String curVideoPath;
    /**
     * Set once a recording is finished; while it is true, a detected face does not start a new
     * recording and pausing keeps the file.
     */
    private boolean isRecordSuc;
    /**
     * Set on pause so that face results still arriving afterwards are ignored.
     */
    private boolean isPause;
    private RecordListener recordListener;

    private CameraRecorder cameraRecorder;
    private DetectFaceThread detectFaceThread;
    private Matrix faceDetectMatrix;

    public CameraRecordView(Context context) {
        this(context, null);
    }

    public CameraRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setCameraFrameCallback(this);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        isPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        // Interrupting and dropping the thread means the first frame after resuming creates a
        // fresh one.
        if (detectFaceThread != null) {
            detectFaceThread.interrupt();
            detectFaceThread = null;
        }
        stopRecord();
        // Only a recording that was never finished is removed.
        if (!isRecordSuc) {
            FileUtils.delPath(getVideoPath());
        }
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public boolean isRecording() {
        return cameraRecorder != null && cameraRecorder.isRecording();
    }

    @Override
    public void onFrame(Image image) {
        // 记录视频帧
        byte[] yuvData = CameraUtils.YuvToNv21(image);
        // Frames are converted even when nothing is recording, because face detection needs them
        // too.
        if (isRecording()) {
            cameraRecorder.addVideoFrame(yuvData);
        }

        // 人脸检测
        if (detectFaceThread == null) {
            // Created from the first frame; width and height are swapped because the frame
            // was already rotated by 270 degrees.
            detectFaceThread = new DetectFaceThread(image.getHeight(), image.getWidth(), this);
            detectFaceThread.start();
        }
        detectFaceThread.addFrameData(yuvData);
    }

    @Override
    public void onFace(final DetectFace face) {
        if (isPause) return;
        // Built on the first result and reused; it scales detector coordinates by the view ratio.
        if (faceDetectMatrix == null) {
            faceDetectMatrix = new Matrix();
            faceDetectMatrix.postScale(getViewRatio(), getViewRatio());
        }
        final RectF faceRect;
        if (face != null) {
            RectF srcRect = new RectF(face.rect);
            faceDetectMatrix.mapRect(srcRect);
            // Faces narrower than a third of the view are handled as if no face was found.
            faceRect = checkRect(srcRect) ? srcRect : null;
        } else {
            faceRect = null;
        }
        // 更新 UI
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (faceRect != null) {
                    faceView.setFaceRect(faceRect);
                    if (isRecording()) {
                        if (recordListener != null) {
                            recordListener.onFace(true);
                        }
                    } else if (!isRecordSuc) {
                        // A recording starts only when none is running and no finished recording
                        // exists.
                        startRecord();
                    }

                } else {
                    faceView.setFaceRect(null);
                    if (isRecording() && recordListener != null) {
                        recordListener.onFace(false);
                    }
                }
            }
        });
    }

    public boolean checkRect(RectF rect) {
        // Integer division: for a view 900 px wide the limit is 300, so a rect 299.5 px wide fails
        // and one 300 px wide passes.
        if (rect.width() < getWidth() / 3) {
            return false;
        }
        return true;
    }

    private void startRecord() {
        try {
            resetData();
            if (cameraRecorder == null) {
                cameraRecorder = new CameraRecorder();
            }
            Size size = getPreviewSize();
            curVideoPath = FileUtils.getVideoPath(activity);
            // Height and width are passed swapped because recorded frames are rotated by 270
            // degrees before they are added.
            cameraRecorder.init(size.getHeight(), size.getWidth(), curVideoPath + "video.mp4");
            cameraRecorder.startRecord();
            if (recordListener != null) {
                recordListener.onStart();
            }
        } catch (Exception e) {
            // On any failure the recorder is stopped and discarded and onStop is reported, so no
            // half-initialised recorder stays in use.
            e.printStackTrace();
            stopRecord();
        }
    }

    private void stopRecord() {
        if (cameraRecorder != null) {
            cameraRecorder.stopRecord();
            cameraRecorder = null;
        }
        // onStop is posted even when no recorder was running, for example on every pause.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recordListener != null) {
                    recordListener.onStop();
                }
            }
        });
    }

    public String finishRecord() {
        stopRecord();
        // Returns null without reporting anything when no recording was ever started.
        if (curVideoPath == null) return null;
        isRecordSuc = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recordListener != null) {
                    recordListener.onEnd(curVideoPath + "video.mp4");
                }
            }
        });
        // Returns the prefix, while onEnd receives the full file path.
        return curVideoPath;
    }

    public String getVideoPath() {
        return curVideoPath;
    }

    public void resetData() {
        isRecordSuc = false;
    }

    public interface RecordListener {
        void onStart();

        void onFace(boolean hasFace);

        void onStop();

        void onEnd(String videoPath);
    }

}
