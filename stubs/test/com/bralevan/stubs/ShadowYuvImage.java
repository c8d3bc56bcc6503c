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

/** Robolectric stand-in for YuvImage's native JPEG encoder: the frame's luma as a grey JPEG. */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) throws IOException {
        BufferedImage picture = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        // Unlike Android, ignores rectangle and quality and keeps only the luma, giving grey.
        picture.getRaster().setDataElements(0, 0, image.getWidth(), image.getHeight(), image.getYuvData());
        return ImageIO.write(picture, "jpg", stream);
    }
}
