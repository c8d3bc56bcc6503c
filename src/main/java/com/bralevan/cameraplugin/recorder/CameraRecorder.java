/*
 * Encodes NV21 frames to H.264 and writes them into an MP4 file. Calls must go init, startRecord,
 * addVideoFrame any number of times, then stopRecord. stopRecord also releases the codec and
 * muxer, so a new recording needs a new object. Each frame is fed in and then all ready output is
 * drained into the muxer, whose track is added and started when the encoder reports its output
 * format.
 */
package com.bralevan.cameraplugin.recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class CameraRecorder {
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private int track = -1;
    private int ySize;
    private long startNanos;
    private boolean recording;

    public void init(int width, int height, String path) throws IOException {
        ySize = width * height;
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        // Four bits per luma pixel each second: 640x480 gives 307200 x 4 = 1228800.
        format.setInteger(MediaFormat.KEY_BIT_RATE, ySize * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        encoder = MediaCodec.createEncoderByType("video/avc");
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public void startRecord() {
        encoder.start();
        // Frame timestamps are microseconds counted from this moment.
        startNanos = System.nanoTime();
        recording = true;
    }

    public boolean isRecording() {
        return recording;
    }

    public void addVideoFrame(byte[] nv21) {
        encode(nv21, 0);
    }

    public void stopRecord() {
        if (recording) {
            recording = false;
            encode(null, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            encoder.stop();
            // The muxer was started only if the encoder reported its format; stopping an unstarted
            // muxer throws.
            if (track >= 0) muxer.stop();
        }
        if (encoder != null) encoder.release();
        if (muxer != null) muxer.release();
    }

    private void encode(byte[] nv21, int flags) {
        // Waits up to 10 ms for an input buffer; if none is free the frame is dropped, but output
        // is still drained.
        int index = encoder.dequeueInputBuffer(10000);
        if (index >= 0) {
            ByteBuffer buffer = encoder.getInputBuffer(index);
            // NV21 has V before U; the encoder's semi-planar order, U before V
            for (int i = 0; nv21 != null && i < ySize * 3 / 2; i++) {
                // i ^ 1 swaps each byte pair after the luma: with ySize 4, chroma bytes 4 and 5
                // are read as 5 then 4.
                buffer.put(nv21[i < ySize ? i : i ^ 1]);
            }
            // A null frame queues an empty buffer carrying only the flags, which stopRecord uses
            // for the end-of-stream marker.
            encoder.queueInputBuffer(index, 0, buffer.position(), (System.nanoTime() - startNanos) / 1000, flags);
        }
        while (true) {
            // Normal frames poll without waiting; at end of stream each poll waits up to 100 ms
            // until the flagged buffer appears.
            int out = encoder.dequeueOutputBuffer(info, flags == 0 ? 0 : 100000);
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (out >= 0) {
                // Codec config buffers are left out because the format given to addTrack already
                // carries them.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    muxer.writeSampleData(track, encoder.getOutputBuffer(out), info);
                }
                encoder.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            } else if (out == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            }
        }
    }
}
