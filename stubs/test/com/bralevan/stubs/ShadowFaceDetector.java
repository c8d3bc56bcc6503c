package com.bralevan.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric stand-in for FaceDetector's native part: the bright region of the picture is the one
 * face, its centre the midpoint and half its width the eyes distance.
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {
    private final Rect face = new Rect();

    @Implementation
    protected int fft_detect(Bitmap bitmap) {
        face.setEmpty();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) > 3 * 128) {
                    face.union(x, y, x + 1, y + 1);
                }
            }
        }
        return face.isEmpty() ? 0 : 1;
    }

    @Implementation
    protected void fft_get_face(FaceDetector.Face result, int i) {
        ReflectionHelpers.setField(result, "mConfidence", 1f);
        ReflectionHelpers.setField(result, "mMidPointX", face.exactCenterX());
        ReflectionHelpers.setField(result, "mMidPointY", face.exactCenterY());
        ReflectionHelpers.setField(result, "mEyesDist", face.width() / 2f);
    }
}
