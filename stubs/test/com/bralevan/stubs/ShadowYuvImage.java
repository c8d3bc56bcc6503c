package com.bralevan.stubs;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** Robolectric stand-in for YuvImage's native JPEG encoder: encodes the NV21 data with javax.imageio. */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage realImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) throws IOException {
        byte[] nv21 = realImage.getYuvData();
        int width = realImage.getWidth();
        int ySize = width * realImage.getHeight();
        BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = rectangle.top; y < rectangle.bottom; y++) {
            for (int x = rectangle.left; x < rectangle.right; x++) {
                int luma = nv21[y * width + x] & 0xff;
                int chroma = ySize + (y / 2) * width + (x & ~1);
                int v = (nv21[chroma] & 0xff) - 128;
                int u = (nv21[chroma + 1] & 0xff) - 128;
                int r = clamp(luma + 1.402f * v);
                int g = clamp(luma - 0.344f * u - 0.714f * v);
                int b = clamp(luma + 1.772f * u);
                image.setRGB(x - rectangle.left, y - rectangle.top, (r << 16) | (g << 8) | b);
            }
        }
        return ImageIO.write(image, "jpg", stream);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
