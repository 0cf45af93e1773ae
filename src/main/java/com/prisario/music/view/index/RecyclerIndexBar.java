package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical strip of index letters beside a list. Touching or sliding over it reports the
 * letter under the finger; while touched the strip gets a background. Filled and wired by
 * {@link RecyclerIndexHelper}.
 */
public class RecyclerIndexBar extends View {

    /**
     * Told which letter (by its index) the finger is on.
     */
    public interface OnIndexSelectedListener {
        void onIndexSelected(int index);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> letters = new ArrayList<>();
    private OnIndexSelectedListener listener;
    private int touchedIndex = -1;

    public RecyclerIndexBar(Context context) {
        this(context, null);
    }

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        setColors(0xFF9E9E9E, 0x4D9E9E9E);
    }

    /**
     * @param color           the letters
     * @param backgroundColor the strip while it is touched
     */
    public void setColors(int color, int backgroundColor) {
        textPaint.setColor(color);
        backgroundPaint.setColor(backgroundColor);
        invalidate();
    }

    public void setLetters(List<String> letters) {
        this.letters.clear();
        this.letters.addAll(letters);
        invalidate();
    }

    public void setOnIndexSelectedListener(OnIndexSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.isEmpty()) return;
        int width = getWidth();
        float top = getPaddingTop();
        float cellHeight = (getHeight() - top - getPaddingBottom()) / letters.size();
        if (touchedIndex >= 0) {
            float radius = width / 2f;
            canvas.drawRoundRect(0, top, width, top + cellHeight * letters.size(), radius, radius, backgroundPaint);
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = cellHeight / 2 - (metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < letters.size(); i++) {
            textPaint.setFakeBoldText(i == touchedIndex);
            canvas.drawText(letters.get(i), width / 2f, top + cellHeight * i + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a pager or the list from taking over the slide.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the first touch selects like a move
            case MotionEvent.ACTION_MOVE:
                float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) letters.size();
                int index = (int) ((event.getY() - getPaddingTop()) / cellHeight);
                index = Math.max(0, Math.min(letters.size() - 1, index));
                if (index != touchedIndex) {
                    touchedIndex = index;
                    if (listener != null) listener.onIndexSelected(index);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
