/*
 * Reads every byte from the descriptor into memory and decodes them with Movie. When Movie fails,
 * BitmapFactory decodes a still bitmap instead, and the constructor throws IOException if neither
 * works. draw picks the frame from elapsed uptime modulo the movie's duration and scales it into
 * the bounds. While running, it schedules nextFrame to invalidate again after FRAME_DELAY ms,
 * which keeps draw running in a loop. stop freezes playback at the last drawn time.
 */
package com.valnorix.merchantclient.gif;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An animated GIF read from an asset descriptor. It plays from creation until stop(); a stopped
 * drawable shows its current frame. A GIF the platform cannot animate shows its first frame.
 */
public class GifDrawable extends Drawable {

    /**
     * Milliseconds between redraws, about 20 per second. The frame itself comes from the clock, so
     * a slow draw skips frames rather than slowing playback.
     */
    private static final int FRAME_DELAY = 50;

    private final Movie movie;
    private final Bitmap firstFrame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean running = true;
    /**
     * Playback time zero is the moment the drawable is constructed, not its first draw.
     */
    private long startTime = SystemClock.uptimeMillis();
    private int time = 0;

    public GifDrawable(AssetFileDescriptor afd) throws IOException {
        byte[] data = readAll(afd);
        movie = Movie.decodeByteArray(data, 0, data.length);
        // After construction exactly one of movie and firstFrame is non-null; draw and the
        // intrinsic size getters rely on that.
        firstFrame = movie == null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
        if (movie == null && firstFrame == null) {
            throw new IOException("not a readable gif");
        }
    }

    private static byte[] readAll(AssetFileDescriptor afd) throws IOException {
        InputStream in = afd.createInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads 4096-byte chunks until read returns no more bytes. The stream is closed in
            // finally even when a read throws.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (movie == null) {
            canvas.drawBitmap(firstFrame, null, bounds, paint);
            return;
        }
        int duration = movie.duration();
        if (running && duration > 0) {
            // For example, 2300 ms after start with a 1000 ms duration gives frame time 300. A
            // zero duration keeps the time at 0 and schedules no redraw.
            time = (int) ((SystemClock.uptimeMillis() - startTime) % duration);
        }
        movie.setTime(time);
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        if (movie.width() > 0 && movie.height() > 0) {
            // Width and height are scaled separately, so the GIF is stretched to fill the bounds
            // without keeping its aspect ratio.
            canvas.scale(bounds.width() / (float) movie.width(), bounds.height() / (float) movie.height());
        }
        movie.draw(canvas, 0, 0, paint);
        canvas.restoreToCount(save);
        if (running && duration > 0) {
            scheduleSelf(nextFrame, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };

    /**
     * Removing the pending callback ends the invalidate loop. Later draws show the frame at the
     * last computed time.
     */
    public void stop() {
        running = false;
        unscheduleSelf(nextFrame);
    }

    @Override
    public int getIntrinsicWidth() {
        return movie != null ? movie.width() : firstFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie != null ? movie.height() : firstFrame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
