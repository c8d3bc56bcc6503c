package com.bralevan.cameraplugin;

public final class R {

    private R() {
    }

    public static final class layout {

        public static final int view_camera = 0x7f0b00b4;

        private layout() {
        }
    }

    public static final class id {

        public static final int error = 0x7f0800f0;

        public static final int faceView = 0x7f0800f5;

        public static final int textureView = 0x7f080249;

        private id() {
        }
    }
}
