// Stand-in for SpinKit's ThreeBounce (com.github.ybq:Android-SpinKit), which no registry here serves.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Stand-in for SpinKit's ThreeBounce (not served by the registry): a drawable that animates three
 * dots growing and shrinking in turn.
 */
public class ThreeBounce extends Drawable implements Animatable, Runnable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;

    public ThreeBounce() {
        paint.setColor(0xFFF07400);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float r = Math.min(b.width() / 6f, b.height() / 2f);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            double phase = ((t + i * 160) % 1400) / 1400.0 * 2 * Math.PI;
            float scale = (float) (0.5 + 0.5 * Math.abs(Math.sin(phase)));
            canvas.drawCircle(b.left + r * (2 * i + 1), b.exactCenterY(), r * scale, paint);
        }
        if (running) scheduleSelf(this, SystemClock.uptimeMillis() + 16);
    }

    @Override
    public void run() {
        invalidateSelf();
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
