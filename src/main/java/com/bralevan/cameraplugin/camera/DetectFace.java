package com.bralevan.cameraplugin.camera;

import android.graphics.RectF;

public class DetectFace {
    /** The face in the coordinates of the rotated frame. */
    public final RectF rect;

    public DetectFace(RectF rect) {
        this.rect = rect;
    }
}
