package com.bralevan.stubs;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Test stand-in for a camera frame: a YUV_420_888 Image whose planes are cut from NV21 bytes as a
 * device gives them (Y; then V and U interleaved, pixel stride 2).
 */
public class FrameImage extends Image {
    private final int width;
    private final int height;
    private final Plane[] planes;

    public FrameImage(byte[] nv21, int width, int height) {
        this.width = width;
        this.height = height;
        int ySize = width * height;
        planes = new Plane[]{plane(nv21, 0, ySize, 1), plane(nv21, ySize + 1, ySize / 2 - 1, 2), plane(nv21, ySize, ySize / 2 - 1, 2)};
    }

    private Plane plane(byte[] data, int offset, int length, final int pixelStride) {
        final ByteBuffer buffer = ByteBuffer.wrap(data, offset, length).slice();
        return new Plane() {
            @Override
            public int getRowStride() {
                return width;
            }

            @Override
            public int getPixelStride() {
                return pixelStride;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        };
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public int getTransform() {
        return 0;
    }

    @Override
    public int getScalingMode() {
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        return planes;
    }

    @Override
    public void close() {
    }
}
