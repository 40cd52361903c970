/*
 * Draws a frames-per-second figure in red near the top-left of a canvas, using a gap measured
 * between successive calls.
 */
package com.android.graph;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class FrameTimer {

    /**
     * Shared by all callers; null until the first call, so nothing is drawn the first time.
     */
    static Long lastFrameTime = null;
    public static void drawOnMe(Canvas paintTarget) {
        Long currentFrameTime = System.currentTimeMillis();
        if (lastFrameTime != null) {
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            //Not exact - line could be outside of text size
            paint.setTextSize(20);
            // Integer frames per second from the millisecond gap: a 40 ms gap gives 1000 / 40 =
            // 25.
            Long diff = 1000 / (currentFrameTime - lastFrameTime);
            String message = Float.toString(diff);

            paintTarget.drawText(message, 1, 50, paint);
        }
        lastFrameTime = currentFrameTime;

    }
}
