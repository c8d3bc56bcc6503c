package com.bralevan.stubs;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric stand-in for FaceDetector's native part: the bright region is the face, eyes half its width apart. */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {
    private final Rect face = new Rect();

    @Implementation
    protected int fft_detect(Bitmap bitmap) {
        face.setEmpty();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Unlike Android's feature-based detector, every pixel with blue above 128 joins a
                // single box: at most one face.
                if ((bitmap.getPixel(x, y) & 0xff) > 128) {
                    face.union(x, y, x + 1, y + 1);
                }
            }
        }
        return face.isEmpty() ? 0 : 1;
    }

    @Implementation
    protected void fft_get_face(FaceDetector.Face result, int i) {
        ReflectionHelpers.setField(result, "mMidPointX", face.exactCenterX());
        ReflectionHelpers.setField(result, "mMidPointY", face.exactCenterY());
        ReflectionHelpers.setField(result, "mEyesDist", face.width() / 2f);
    }
}
