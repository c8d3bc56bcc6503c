/*
 * Holds the box of one detected face in frame pixel coordinates.
 */
package com.bralevan.cameraplugin.camera;

import android.graphics.RectF;

public class DetectFace {
    public final RectF rect;

    public DetectFace(RectF rect) {
        this.rect = rect;
    }
}
