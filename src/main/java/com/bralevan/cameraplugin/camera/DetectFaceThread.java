/*
 * Runs face detection on its own daemon thread. Callers push NV21 frames with addFrameData, and
 * run converts the newest one to a bitmap, looks for a single face and reports it, or null, to the
 * callback on this thread.
 */
package com.bralevan.cameraplugin.camera;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/** Looks for a face in the newest frame, dropping those that come while it is busy. */
public class DetectFaceThread extends Thread {
    /**
     * Capacity one: addFrameData clears before offering, so a waiting frame is replaced rather
     * than queued.
     */
    private final BlockingQueue<byte[]> frames = new ArrayBlockingQueue<>(1);
    private final int width;
    private final int height;
    private final DetectCallback callback;

    public DetectFaceThread(int width, int height, DetectCallback callback) {
        this.width = width;
        this.height = height;
        this.callback = callback;
        setDaemon(true);
    }

    public void addFrameData(byte[] data) {
        frames.clear();
        frames.offer(data);
    }

    @Override
    public void run() {
        FaceDetector detector = new FaceDetector(width, height, 1);
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        PointF mid = new PointF();
        // Interrupting the thread, even while it blocks in take, ends the loop and the thread.
        try {
            while (true) {
                Bitmap bitmap = CameraUtils.nv21ToBitmap(frames.take(), width, height);
                // A frame that fails to convert is skipped without any callback.
                if (bitmap == null) continue;
                DetectFace face = null;
                // FaceDetector accepts only RGB_565 bitmaps, hence the copy.
                if (detector.findFaces(bitmap.copy(Bitmap.Config.RGB_565, false), faces) > 0) {
                    faces[0].getMidPoint(mid);
                    float eyes = faces[0].eyesDistance();
                    // A square of side twice the eye distance around the midpoint: midpoint (320,
                    // 240) with eyes 120 apart gives 200,120 to 440,360.
                    face = new DetectFace(new RectF(mid.x - eyes, mid.y - eyes, mid.x + eyes, mid.y + eyes));
                }
                callback.onFace(face);
            }
        } catch (InterruptedException paused) {
        }
    }

    public interface DetectCallback {
        void onFace(DetectFace face);
    }
}
