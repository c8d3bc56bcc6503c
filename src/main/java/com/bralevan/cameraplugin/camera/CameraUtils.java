/*
 * Converts camera frames into NV21 byte arrays and, when needed, into bitmaps. YuvToNv21 first
 * copies the three planes of a YUV_420_888 image into one array, luma followed by chroma, then
 * rotates that array by 270 degrees and mirrors it, so the result has width and height swapped.
 * The recorder and the face detector both receive this rotated output.
 */
package com.bralevan.cameraplugin.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class CameraUtils {

    // 转换
    public static byte[] YuvToNv21(Image image) {
        byte[] data = YUV_420_888toNV21(image);
        // 顺时针旋转 270，镜像
        return rotateYUVDegree270AndMirror(data, image.getWidth(), image.getHeight());
    }

    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height){
        try {
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            // The NV21 data becomes a Bitmap through a JPEG round trip at quality 100; null is
            // returned if compression fails, if any exception is thrown, or if memory runs out.
            ByteArrayOutputStream stream = new ByteArrayOutputStream(nv21.length);
            if (!image.compressToJpeg(new Rect(0, 0, width, height), 100, stream)) {
                return null;
            }
            byte[] jpeg = stream.toByteArray();
            return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return null;
    }

    // 顺时针旋转 270，镜像
    public static byte[] rotateYUVDegree270AndMirror(byte[] data, int imageWidth, int imageHeight) {
        // The output holds W*H luma bytes plus W*H/2 interleaved chroma bytes, laid out as W rows
        // of H pixels.
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        // Rotate and mirror the Y luma
        int k = 0;
        for (int i = imageWidth - 1; i >= 0; i--) {
            int offset = imageWidth * (imageHeight - 1) + 2 * i;
            for (int j = 0; j < imageHeight; j++) {
                // The index simplifies to W*(H-1-j) + i, so output row i comes from source column
                // i, read from the bottom source row up; for W=4, H=2, i=3 it reads indexes 7 then
                // 3.
                yuv[k++] = data[offset - ((j * imageWidth) + i)];
            }
        }
        // Rotate and mirror the U and V color components
        int uvSize = imageWidth * imageHeight;
        // Steps by two over chroma pairs, from the last pair leftwards, and keeps the byte order
        // inside each pair.
        for (int i = imageWidth - 1; i > 0; i -= 2) {
            int offset = uvSize + imageWidth * (imageHeight / 2 - 1) + i * 2;
            for (int j = 0; j < imageHeight / 2; j++) {
                // These simplify to uvSize + W*(H/2-1-j) + i - 1 and then + i, copying both bytes
                // of a pair from chroma row H/2-1-j.
                yuv[k++] = data[offset - ((j * imageWidth) + i + 1)];
                yuv[k++] = data[offset - ((j * imageWidth) + i)];
            }
        }
        return yuv;
    }

    public static byte[] YUV_420_888toNV21(Image image) {
        ByteBuffer yBuffer = image.getPlanes()[0].getBuffer();
        ByteBuffer uBuffer = image.getPlanes()[1].getBuffer();
        ByteBuffer vBuffer = image.getPlanes()[2].getBuffer();

        int ySize = yBuffer.remaining();
        int uSize = uBuffer.remaining();
        int vSize = vBuffer.remaining();

        byte[] nv21 = new byte[ySize + uSize + vSize];

        //U and V are swapped
        yBuffer.get(nv21, 0, ySize);
        // The V plane is written right after luma and the U plane after it, so V comes before U as
        // in NV21.
        vBuffer.get(nv21, ySize, vSize);
        uBuffer.get(nv21, ySize + vSize, uSize);
        return nv21;
    }
}
