/*
 * Turns an audio file's per-frame amplitude values into vertical line segments for drawing a
 * waveform, plus time labels for a ruler. computeSamples smooths and normalizes the raw values
 * once per audio. computeLines then derives one segment per pixel column from those samples, the
 * zoom level and the view size, and reruns when updateSize, setLevel or setAudio changes any of
 * them. No lines are produced until updateSize supplies a positive width and height. Zoom goes in
 * powers of two, and getVisibleLines, xToTime and getTimePoints read the current lines and level
 * to map pixels to time.
 */
package com.prisario.music.model.soundclip;

import android.util.Log;

import audio.AudioFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.AppLog;
import app.util.FileUtils;

public class SoundWaveData {
    private AudioFile audio;
    private float[] samples;// 归一化后的数据，取值范围0~1
    private float[] lineData; // 每条竖线的起止坐标 (x0, y0, x1, y1)
    private int level = 0; // 当前level，假设level为n，那么缩放大小就是2^n
    private int width;
    private int height; // 宽度和高度
    private float offsetY; // 距离顶部的
    private float offsetX;
    private float margin; // 两边margin
    /**
     * Buffer reused by getVisibleLines and handed to callers, so the array a caller holds is
     * overwritten by the next call.
     */
    private float[] windowLines;
    /**
     * Set only by setAudio, from the file extension; audio given to the constructor leaves it
     * false.
     */
    private boolean isAac;

    public SoundWaveData(AudioFile audio) {
        this.audio = audio; 
        if (audio != null) {
            computeSamples();
        }
    }

    private void computeSamples() {// 进行数据归一化处理
        int sampleCount = audio.getSampleCount();
        int[] frame = audio.getSamples();
        // Each value becomes the mean of itself and its two neighbours, and each end averages just
        // two values; one or two values are copied unchanged.
        float[] smoothed = new float[sampleCount];
        if (sampleCount == 1) {
            smoothed[0] = frame[0];
        } else if (sampleCount == 2) {
            smoothed[0] = frame[0];
            smoothed[1] = frame[1];
        } else if (sampleCount > 2) {
            smoothed[0] = frame[0] / 2.0f + frame[1] / 2.0f;
            for (int i = 1; i < sampleCount - 1; i++) {
                smoothed[i] = frame[i - 1] / 3.0f + frame[i] / 3.0f + frame[i + 1] / 3.0f;
            }
            smoothed[sampleCount - 1] = frame[sampleCount - 2] / 2.0f + frame[sampleCount - 1] / 2.0f;
        }
        // maxSample starts at 1, so small values are never scaled up; only a peak above 255
        // shrinks everything into the 0..255 histogram range.
        float maxSample = 1;
        for (int i = 0; i < sampleCount; i++) {
            if (smoothed[i] > maxSample) {
                maxSample = smoothed[i];
            }
        }

        float sampleScale;
        if (maxSample > 255.0f) {
            sampleScale = 255.0f / maxSample;
        } else {
            sampleScale = 1.0f;
        }

        int[] histogram = new int[256];
        int sampleMax = 0;
        for (int i = 0; i < sampleCount; i++) {
            int value = (int) (smoothed[i] * sampleScale);
            if (value < 0) {
                value = 0;
            } else if (value > 255) {
                value = 255;
            }
            if (value > sampleMax) {
                sampleMax = value;
            }
            histogram[value]++;
        }

        // i ends one past the bin where the running count first reaches 5% of the values
        // (sampleCount / 20); below 20 values that target is 0 and i stays 0.
        int i = 0;
        int low = 0;
        while (i < 255 && low < sampleCount / 20) {
            low += histogram[i];
            i++;
        }

        // sampleMax walks down from the loudest bin until 1% of the values (sampleCount / 100) lie
        // at or above it, but not below 2, so rare peaks clamp to 1.
        int high = 0;
        while (sampleMax > 2 && high < sampleCount / 100) {
            high += histogram[sampleMax];
            sampleMax--;
        }
        this.samples = new float[sampleCount];
        // Example: i = 10 and sampleMax = 200 give scale 190; a value of 105 maps to (105 - 10) /
        // 190 = 0.5 and is stored squared as 0.25, so quiet parts shrink more than loud ones.
        float scale = sampleMax - i;
        for (int j = 0; j < sampleCount; j++) {
            float value = sampleScale * smoothed[j];
            float newValue = (value - i) / scale;
            newValue = newValue < 0.0f ? 0.0f : newValue;
            if (newValue > 1) {
                newValue = 1;
            }
            this.samples[j] = newValue * newValue;
        }
        computeLines();
    }

    private void computeLines() {
        if (audio == null || width <= 0 || height <= 0) {
            lineData = new float[0];
            return;
        }
        float[] data = downsample(); // 归一化后根据level来进行缩放
        if (data != null) {
            int length = data.length;
            // actualHeight is read from the field before the loop's local height shadows it.
            float actualHeight = height - offsetY;// 真实的高度
            lineData = new float[length * 4];
            // Example: height 100 and offsetY 20 give actualHeight 80; a sample of 0.5 yields a 36
            // px bar from y 42 to 78, centred in the band.
            for (int i = 0; i < length; ++i) {
                float height = Math.max(1, data[i] * actualHeight * 0.9f);// 使得每条数据有个最小像素
                lineData[i * 4] = offsetX + i;
                lineData[i * 4 + 1] = offsetY + (actualHeight - height) / 2f;// 当前top端处于高度的位置 因为有的高度为0
                                                                             // 所以看不到
                lineData[i * 4 + 2] = offsetX + i;
                lineData[i * 4 + 3] = offsetY + (actualHeight + height) / 2f;
            }
        }
    }

    /**
     * Returns the samples array itself at level 0, and null when there are none. Above level 0
     * each output folds factor consecutive samples by repeated halving from 0, so later samples
     * weigh more: with factor 2, a and b give a/4 + b/2. Trailing samples that don't fill a group
     * are dropped.
     */
    private float[] downsample() {
        if (this.samples == null || this.samples.length <= 0) {
            return null;
        }
        int factor = getZoomFactor();// 缩放系数 2^level
        Log.e("SoundWaveData","simple:"+factor);
        if (factor <= 1) {
            return samples;
        }
        //缩放系数大于1的时候 
        int dataLength = this.samples.length / factor;// 缩放后的宽度
        float[] data = new float[dataLength];
        for (int i = 0; i < dataLength; ++i) {
            for (int j = 0; j < factor; ++j) {
                data[i] = data[i] / 2.0f + samples[factor * i + j] / 2.0f;
            }
        }
        return data;
    }

    public boolean canZoomIn() {
        return level > 0;
    }

    public boolean canZoomOut() {
        // Zooming out stops at level 4 (factor 16). It is only allowed while the current lines span
        // at least twice the view width, so the halved set still covers it.
        return level < 4 && getLineCount() + offsetX + margin >= width * 2;
    }

    /**
     * Each sample stands for one frame, so the duration is the frame length in ms times the sample
     * count; without audio it is 1.
     */
    public float getDurationMs() { // 时长ms
        return audio == null ? 1 : audio.getSamplesPerFrame() * 1000.0F / audio.getSampleRate() * audio.getSampleCount();
    }

    /**
     * x is treated as a line index, so the result is that fraction of the whole duration; offsetX
     * is not subtracted.
     */
    public int xToTime(float x) {
        return (int) (getDurationMs() * (x / getLineCount()));
    }

    /**
     * Needs non-null audio.
     */
    public int xToSampleIndex(float x) {
        return (int) (audio.getSampleCount() * (x / getLineCount()));
    }

    public int getLevel() {
        return level;
    }

    public int getZoomFactor() {
        // Example: level 3 gives 2 << 2 = 8.
        return level > 0 ? 2 << (level - 1) : 1;// 2的幂
    }

    /**
     * Copies lines lineStart to lineEnd - 1, four floats each, into windowLines; lineStart must
     * lie within the current lines. An empty lineData is returned itself.
     */
    public float[] getVisibleLines(int lineStart, int lineEnd) {
        if (lineData.length == 0) {
            return lineData;
        }
        int length = Math.max(0, lineEnd - lineStart) * 4;
        if (windowLines == null || windowLines.length != length) {
            windowLines = new float[length];
        }
        int copyLength = Math.min(lineData.length - lineStart * 4, length);
        if (copyLength < 0) {
            copyLength = 0;
        }
        System.arraycopy(lineData, lineStart * 4, windowLines, 0, copyLength);
        // Past the last line the reused buffer is cleared, so no line of an earlier window stays.
        Arrays.fill(windowLines, copyLength, length, 0f);
        return windowLines;
    }

    public int getLineCount() {
        // Returns 1 while lineData is null, so the divisions in xToTime and xToSampleIndex have a
        // nonzero divisor.
        return lineData != null ? lineData.length / 4 : 1;
    }

    public float getMsPerLine() {
        // One line covers zoom-factor frames.
        return audio == null ? 1 : audio.getSamplesPerFrame() * 1000.0F / audio.getSampleRate() * getZoomFactor();
    }

    public AudioFile getAudio() {
        return audio;
    }

    public List<TimePoint> getTimePoints() {
        if (audio == null) {
            return new ArrayList<>(0);
        }
        float duration = getDurationMs();
        float msPerLine = getMsPerLine();
        if(AppLog.debug){
            Log.e("alex","getTimePoints path:"+audio.getPath());
            Log.e("alex","getTimePoints type:"+audio.getType());
        }
        // interval is the label spacing in seconds. AAC files use 4 s at level 0 and 5 × factor
        // above it; other files use 2 s and 5 × factor / 2, so level 1 gives 5 s and level 2 gives
        // 10 s.
        int interval ;
        if(isAac){
            if(level == 0){
                interval = 4;
            }else {
                interval = getZoomFactor() * 5;
            }
            if(AppLog.debug){
                Log.e("alex","getTimePoints mLevel:"+level+" interval:"+interval);
            }
        }else{
            if(level == 0){
                interval = 2;
            }else {
                interval = getZoomFactor() * 5 /2;
            }
        }

        // Labels run from 0 s to the last multiple of interval within the duration, inclusive; 95
        // s at 10 s spacing gives 10 labels.
        int max = (int) (duration / 1000.0F / interval);//根据hz
        List<TimePoint> timePoints = new ArrayList<>((int) duration);
        for (int i = 0; i <= max; ++i) {
            TimePoint timePoint = new TimePoint();
            // With 2 s spacing and 50 ms per line, labels are 40 px apart.
            timePoint.x = offsetX + i * interval * 1000 / msPerLine;
            timePoint.label = formatTime(i * interval);
            timePoints.add(timePoint);
        }
        return timePoints;
    }

    public boolean updateSize(int width, int height, float offsetY, float offsetX, float margin) {
        // Returns true only for a width change; height and offset changes still recompute the
        // lines.
        boolean sizeChanged = this.width != width;
        this.width = width;
        this.height = height;
        this.offsetY = offsetY;
        this.offsetX = offsetX;
        this.margin = margin;
        computeLines();
        return sizeChanged;
    }

    /**
     * No range check here; zoomIn and zoomOut apply the limits.
     */
    public void setLevel(int level) {
        this.level = level;
        computeLines();
    }

    public void setAudio(AudioFile audio) {
        this.audio = audio;
        if (audio != null) {
            isAac = "aac".equals(FileUtils.getExtension(audio.getPath(),false));
            computeSamples();
            computeLines();
        }
    }

    /**
     * Formats as m:ss with no hours field: 125 gives 2:05 and 3725 gives 62:05.
     */
    public String formatTime(int seconds) {
        int secs = seconds % 60;
        return seconds / 60 + ":" + (secs < 10 ? "0" + secs : secs);
    }

    public void zoomIn() {
        if (canZoomIn()) {
            setLevel(level - 1);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            setLevel(level + 1);
        }
    }

    /**
     * Pixel position and m:ss label of one ruler mark.
     */
    public static class TimePoint {
        String label;
        float x;
    }
}
