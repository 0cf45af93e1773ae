/*
 * Draws a bar spectrum from FFT bytes delivered through onDataCapture, with a falling peak dot
 * above each bar. Captured data is stored under a lock. While the view is attached, a repeating
 * task invalidates it every 100 ms, and each draw scales a copy of the data to the view height and
 * moves the peaks under constant gravity. The bar count and the peak arrays are sized from the
 * width in onSizeChanged, so nothing is drawn before the first size change.
 */
package com.prisario.music.model.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.util.DensityUtil;

import java.util.Arrays;

/**
 * 音频频谱显示控件
 */
public class VisualizerView extends View implements VisualizerManager.EqualizerListener {

    private final Object dataLock = new Object();
    private Paint paint; // 画条纹
    private int[] data; // 频谱数据
    private int[] peaks; // 峰值
    private int[] peakSpeeds; // 峰值速度
    /**
     * gravity is the constant pull on the peak dots.
     */
    private int barWidth = 5, barCount, gravity = 1;
    private boolean valid; // 数据是否有效
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            postInvalidate();
            // The task reposts itself until onDetachedFromWindow removes it.
            postDelayed(this, 100);
        }
    };

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x80ffffff);
        paint.setStyle(Paint.Style.FILL);
        barWidth = DensityUtil.dpToPx(context, 5);
        paint.setStrokeWidth(barWidth);
    }

    private int[] computeBars() {
        // 复制当前数据
        int[] data = getData() != null && barCount > 0 ? Arrays.copyOf(getData(), barCount) : null;
        if (data != null && peaks != null) {
            // 高度缩放系数
            int max = (getHeight() - barWidth * 2) / 128;
            if (max <= 0)
                max = 1;
            for (int i = 0, len = data.length; i < len; ++i) {
                // 读取到最大高度的一个系数
                data[i] *= max;
            }
            // 峰值计算
            for (int i = 0, len = data.length; i < len; ++i) {
                int velocity = peakSpeeds[i];
                // Each frame a peak drops by velocity squared over 2, then speeds up by 1. With
                // integer maths, speeds 0, 1, 2, 3 drop it 0, 0, 2 and 4.
                peaks[i] -= gravity * velocity * velocity / 2;
                peakSpeeds[i] = velocity + 1;
                // A peak never sits below the bar top plus one bar width; landing on it resets the
                // fall speed.
                if (peaks[i] <= data[i] + barWidth) {
                    peaks[i] = data[i] + barWidth;
                    peakSpeeds[i] = 0;
                }
            }
        }
        return peaks != null ? data : null;
    }

    private int[] getData() {
        synchronized (dataLock) {
            return data;
        }
    }

    private void setData(byte[] data) {
        synchronized (dataLock) {
            if (data == null) {
                this.data = null;
            } else {
                this.data = new int[barCount];
                int len = data.length;
                // Bars past the end of the capture stay 0, and Math.abs of the byte -128 gives
                // 128.
                for (int i = 0; i < barCount; i++)
                    if (i < len)
                        this.data[i] = Math.abs((data[i]));
            }
        }
    }

    @Override
    public void onDataCapture(boolean fft, byte[] data) {
        // Only FFT captures are shown; waveform captures are ignored.
        if (fft)
            setData(data);
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before posting ensures a re-attach never runs two refresh loops.
        removeCallbacks(refreshTask);
        postDelayed(refreshTask, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(refreshTask);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] data = computeBars();
        if (data == null)
            return;
        // Rotating 180 degrees about the centre puts y=0 at the bottom, so bars grow upward, in
        // mirrored horizontal order.
        canvas.rotate(180, getWidth() / 2f, getHeight() / 2f);
        // Centres barCount bars, each barWidth wide and separated by gaps of barWidth.
        float x = (getWidth() - (barCount * 2 - 1) * barWidth) / 2f;
        for (int i = 0, len = barCount; i < len; ++i) {
            canvas.drawPoint(x, peaks[i], paint);
            canvas.drawLine(x, data[i], x, 0, paint);
            x += barWidth * 2;
        }
        canvas.rotate(-180, getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // e.g. width 300 and barWidth 10 give 15 bars; the new arrays also reset all peak state.
        barCount = w / (barWidth * 2);
        peaks = new int[barCount];
        peakSpeeds = new int[barCount];
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
