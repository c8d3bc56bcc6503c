/*
 * Draws the latest face box as a green 4-pixel outline; setFaceRect schedules a redraw, and null
 * clears the box.
 */
package com.bralevan.cameraplugin.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FaceView extends View {
    private final Paint paint = new Paint();
    private RectF faceRect;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setFaceRect(RectF faceRect) {
        this.faceRect = faceRect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (faceRect != null) {
            // The rectangle is drawn in this view's coordinates exactly as given, with no scaling
            // from frame pixels.
            canvas.drawRect(faceRect, paint);
        }
    }
}
