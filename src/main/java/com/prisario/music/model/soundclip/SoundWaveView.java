/*
 * Draws the cutter's waveform from a SoundWaveData that the view owns. Both setAudio and each size
 * change call fit, which resets the zoom level, gives the data the view size with a top band for
 * the labels, and zooms out while there are more lines than pixels of width. onDraw then draws at
 * most one line per pixel and the time labels in the band. It also puts dark rectangles over the
 * parts before startMs and after endMs, turning milliseconds into x by dividing by the data's
 * milliseconds per line.
 */
package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import audio.AudioFile;

/**
 * The cutter's waveform: one line per amplitude of a SoundWaveData (zoomed out until the song
 * fits the width), time labels along the top, and the part outside start..end dimmed.
 */
public class SoundWaveView extends View {
    /**
     * Height in pixels of the label band; labels sit on a baseline 10px above its bottom, and the
     * shading starts below it.
     */
    private static final float LABEL_HEIGHT = 40;
    private final SoundWaveData data = new SoundWaveData(null);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private int startMs;
    private int endMs;

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(0xFF2F9BFF);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(28);
        shadePaint.setColor(0x99000000);
    }

    public void setAudio(AudioFile audio) {
        data.setAudio(audio);
        fit();
    }

    /** The chosen part, in milliseconds. */
    public void setSelection(int startMs, int endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        fit();
    }

    private void fit() {
        data.setLevel(0);
        data.updateSize(getWidth(), getHeight(), LABEL_HEIGHT, 0, 0);
        // Stops when the lines fit or no coarser level exists; in the latter case onDraw still
        // cuts the lines at the view width.
        while (data.getLineCount() > getWidth() && data.canZoomOut()) {
            data.zoomOut();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.getAudio() == null) return;
        canvas.drawLines(data.getVisibleLines(0, Math.min(data.getLineCount(), getWidth())), wavePaint);
        for (SoundWaveData.TimePoint point : data.getTimePoints()) {
            canvas.drawText(point.label, point.x, LABEL_HEIGHT - 10, textPaint);
        }
        // Lines are one pixel apart from x 0, so a time maps to x = ms / ms-per-line.
        float start = startMs / data.getMsPerLine();
        float end = endMs / data.getMsPerLine();
        canvas.drawRect(0, LABEL_HEIGHT, start, getHeight(), shadePaint);
        canvas.drawRect(end, LABEL_HEIGHT, getWidth(), getHeight(), shadePaint);
    }
}
