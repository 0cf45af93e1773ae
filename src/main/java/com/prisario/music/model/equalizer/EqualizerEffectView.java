/*
 * Lays out five vertical ColorProgressBar sliders, one per equalizer band, and draws behind them a
 * grid of horizontal guide lines, a value label above each slider, a frequency label below it and
 * a 15/0/-15 scale on the left. onLayout places the sliders, computes the line and text
 * coordinates and then fills the value labels; dispatchDraw paints the lines and text before the
 * sliders. Slider progress is turned into band values by EqualizerManager, both for the labels and
 * for getEffect, while setEffect maps band values back into progress. Each progress change
 * refreshes the labels and is passed on to an optional outside listener.
 */
package com.prisario.music.model.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.prisario.music.entity.Effect;
import com.prisario.music.view.ColorProgressBar;
import app.util.DensityUtil;

import media.adfree.music.mp3player.R;

/**
 * 均衡器界面
 */
public class EqualizerEffectView extends ViewGroup implements ColorProgressBar.OnProgressChangedListener {

    private ColorProgressBar[] bars = new ColorProgressBar[5];
    private final String[] values = new String[bars.length];
    private final String[] labels = new String[] {"60Hz", "230Hz", "910Hz", "1.4KHz", "3.6KHz"};
    private int textColor = 0x80ffffff;
    private int lineColor = 0x08ffffff;

    /**
     * There are six segment slots (labels plus one), four coordinates each and three rows, so 72
     * floats. Index i*4 + j*24 addresses slot i of row j, because each row spans 24 floats.
     */
    private float[] linePoints = new float[(labels.length + 1) * 4 * 3]; // x1,y1,x2,y2,x1,y1,x2,y2
    /**
     * Indices 0 to 2 hold the baselines of the three scale rows, 3 holds the value row and 4 holds
     * the frequency row.
     */
    private float[] textYs = new float[5]; // 刻度15，0，-15，数值，频率
    /**
     * The first five entries hold the slider centres; the last one holds the x of the scale
     * column.
     */
    private float[] textXs = new float[labels.length + 1]; // 频率

    private Paint textPaint, linePaint; // 文本，线条绘制
    private ColorProgressBar.OnProgressChangedListener listener; // 监听器

    public EqualizerEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        initBars(context);
    }

    private void updateValues(int width, int height) {
        // Nothing is computed before the view has a size. Each label is the band value from
        // progressToValue divided by 100.
        if (width > 0 && height > 0) {
            for (int i = 0; i < 5; i++)
                values[i] = String.valueOf(EqualizerManager.getInstance().progressToValue(bars[i].getProgress()) / 100);
            postInvalidate();
        }
    }

    private void initPaints() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        textPaint.setTextSize(DensityUtil.spToPx(getContext(), 12));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1.5f));
    }

    /**
     * 获取效果
     */
    public Effect getEffect() {
        Effect effect = new Effect();
        effect.band1 = EqualizerManager.getInstance().progressToValue(bars[0].getProgress());
        effect.band2 = EqualizerManager.getInstance().progressToValue(bars[1].getProgress());
        effect.band3 = EqualizerManager.getInstance().progressToValue(bars[2].getProgress());
        effect.band4 = EqualizerManager.getInstance().progressToValue(bars[3].getProgress());
        effect.band5 = EqualizerManager.getInstance().progressToValue(bars[4].getProgress());
        return effect;
    }

    /**
     * 初始化滑动条
     */
    protected void initBars(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < bars.length; i++) {
            // Each bar is inflated without a parent; its bounds come only from onLayout.
            bars[i] = (ColorProgressBar) inflater.inflate(R.layout.equalizer_single_bar, null);
            // The tag holds the band index, so a listener can tell which bar changed.
            bars[i].setTag(i);
            bars[i].setOnProgressChangedListener(this);
            addView(bars[i]);
        }
    }

    /**
     * 设置效果
     */
    public void setEffect(Effect effect, float universalMax) {
        // Maps a band value in -universalMax..universalMax onto progress 0..1; e.g. with
        // universalMax 1500, a band of 0 gives 0.5, -1500 gives 0 and 1500 gives 1.
        bars[0].setProgress((effect.band1 + universalMax) / (2 * universalMax));
        bars[1].setProgress((effect.band2 + universalMax) / (2 * universalMax));
        bars[2].setProgress((effect.band3 + universalMax) / (2 * universalMax));
        bars[3].setProgress((effect.band4 + universalMax) / (2 * universalMax));
        bars[4].setProgress((effect.band5 + universalMax) / (2 * universalMax));
    }

    @Override
    public void onProgressChanged(ColorProgressBar verticalSeekBar, boolean fromUser, float progress) {
        updateValues(getWidth(), getHeight());
        if (listener != null)
            listener.onProgressChanged(verticalSeekBar, fromUser, progress);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The grid and text are drawn before super.dispatchDraw, so the sliders paint on top of
        // them.
        canvas.drawLines(linePoints, linePaint);
        for (int j = 0; j < labels.length; j++) {
            canvas.drawText(values[j], textXs[j], textYs[3], textPaint);
            canvas.drawText(labels[j], textXs[j], textYs[4], textPaint);
        }
        canvas.drawText("15", textXs[textXs.length - 1], textYs[0], textPaint);
        canvas.drawText("0", textXs[textXs.length - 1], textYs[1], textPaint);
        canvas.drawText("-15", textXs[textXs.length - 1], textYs[2], textPaint);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;

        // 计算各个尺寸
        int barWidth = DensityUtil.dpToPx(getContext(), 30);
        // The width left after five bars and a 12dp margin is split into five gaps, and bar i
        // starts at space*(i+1)+barWidth*i. For example, width 400, barWidth 60 and a 24px margin
        // give space 15, so bar 0 starts at 15 and bar 1 at 90.
        int space = (width - barWidth * 5 - DensityUtil.dpToPx(getContext(), 12)) / 5;
        // A band one text line plus 12dp high is reserved above the sliders for values and below
        // them for frequencies.
        int textHeight = DensityUtil.getTextHeight(textPaint) + DensityUtil.dpToPx(getContext(), 12);
        int progressTop = textHeight;
        int progressBottom = height - textHeight;

        // 定位滑动条位置
        for (int i = 0; i < bars.length; i++) {
            int childLeft = space * (i + 1) + barWidth * i;
            bars[i].layout(childLeft, progressTop, childLeft + barWidth, progressBottom);
            textXs[i] = childLeft + barWidth / 2f;
        }

        // 标线边界
        float padding = (barWidth - bars[0].getPaddingLeft() - bars[0].getPaddingRight()) / 2;
        float lineTop = progressTop + padding;
        // The spacing between the three guide rows (top, middle, bottom), so row j lies at lineTop
        // + j*lineMiddle.
        float lineMiddle = (progressBottom - progressTop) / 2f - padding;
        float moveWidth = space / 4;
        float moveHeight = space;

        // 定位线
        for (int i = 0; i < labels.length + 1; i++) {
            for (int j = 0; j < 3; j++) {
                linePoints[i * 4 + j * 24 + 1] = lineTop + j * lineMiddle;
                linePoints[i * 4 + j * 24 + 3] = linePoints[i * 4 + j * 24 + 1];

                // Slot 0 is a short tick ending at x=space, left of bar 0, and the last slot
                // mirrors it at the right edge. Each middle slot starts at (barWidth+space)*i,
                // which is the right edge of bar i-1, and spans one gap up to bar i.
                if (i == 0) {
                    linePoints[i * 4 + j * 24 + 0] = space - moveWidth;
                    linePoints[i * 4 + j * 24 + 2] = linePoints[i * 4 + j * 24 + 0] + moveWidth;
                } else if (i == labels.length + 1 - 1) {
                    linePoints[i * 4 + j * 24 + 2] = width - (space - moveWidth);
                    linePoints[i * 4 + j * 24 + 0] = linePoints[i * 4 + j * 24 + 2] - moveWidth;
                } else {
                    linePoints[i * 4 + j * 24 + 0] = (barWidth + space) * i;
                    linePoints[i * 4 + j * 24 + 2] = linePoints[i * 4 + j * 24 + 0] + moveHeight;
                }
            }
        }
        // 定位y位置
        textYs[0] = DensityUtil.getTextHeight(textPaint) + lineTop;
        textYs[1] = textYs[0] + lineMiddle;
        textYs[2] = textYs[0] + lineMiddle * 2;
        textYs[3] = DensityUtil.getBaseline(textPaint, textHeight / 2);
        textYs[4] = DensityUtil.getBaseline(textPaint, height - textHeight / 2);
        // The scale column is centred in the first gap, left of bar 0.
        textXs[textXs.length - 1] = space / 2f;

        // Now that the size is known, the value labels can be filled.
        updateValues(width, height);
    }

    public void setOnProgressChangedListener(ColorProgressBar.OnProgressChangedListener listener) {
        this.listener = listener;
    }
}
