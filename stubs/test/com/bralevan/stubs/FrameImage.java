package com.bralevan.stubs;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.media.Image;

import java.nio.ByteBuffer;

/** Test stand-in for a camera frame: a YUV_420_888 Image with planes cut from NV21 bytes as a device gives them. */
public class FrameImage {
    public static Image of(byte[] nv21, int width, int height) {
        int ySize = width * height;
        Image image = mock(Image.class);
        when(image.getWidth()).thenReturn(width);
        when(image.getHeight()).thenReturn(height);
        Image.Plane[] planes = {plane(nv21, 0, ySize), plane(nv21, ySize + 1, ySize / 2 - 1), plane(nv21, ySize, ySize / 2 - 1)};
        when(image.getPlanes()).thenReturn(planes);
        return image;
    }

    private static Image.Plane plane(byte[] data, int offset, int length) {
        Image.Plane plane = mock(Image.Plane.class);
        when(plane.getBuffer()).thenReturn(ByteBuffer.wrap(data, offset, length).slice());
        return plane;
    }
}
