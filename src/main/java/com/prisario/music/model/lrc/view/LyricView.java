/*
 * Draws timed lyric lines stacked vertically, each laid out once as a StaticLayout for the current
 * content width, and one scroll value, offset, decides which line sits at the vertical middle.
 * Playback time plus timeOffset is binary-searched against the line times to find the current
 * index. When the index changes, the listener is told and, unless the user has scrolled, offset is
 * animated to that line's centre by the OverScroller, whose position computeScroll copies into
 * offset on each frame. A drag moves offset directly within 0 and the last line's centre, and a
 * release flings. A delayed runnable then clears userScrolled and scrolls back. Changes of width,
 * text size, alignment or typeface reset layoutWidth to -1, so ensureLayouts rebuilds the layouts
 * on their next use.
 */
package com.prisario.music.model.lrc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

import lrc.LyricLine;
import media.adfree.music.mp3player.R;

/**
 * Shows timed lyric lines, the current one (by playback time plus the time offset) in the current
 * colour. With auto scroll on, the current line is kept in the middle. The lines can be dragged
 * and flung; auto scroll comes back a few seconds after the finger lifts. A tap is a click.
 */
public class LyricView extends View {

    /**
     * Called from updateCurrentLine only when the found index differs from the previous one, so
     * repeated times inside the same line do not call it again.
     */
    public interface OnLyricTextChangeListener {
        /**
         * @param line the new current line; null when no line is current
         */
        void onLyricTextChange(LyricLine line);
    }

    /**
     * Milliseconds after a drag ends before resumeAutoScroll runs; a new touch down removes the
     * pending run.
     */
    private static final long RESUME_DELAY = 3000;

    private final List<LyricLine> lines = new ArrayList<>();
    /**
     * Kept parallel to lines: layouts.get(i) is the laid-out text of lines.get(i), and both lists
     * stay the same size after each rebuild.
     */
    private final List<StaticLayout> layouts = new ArrayList<>();
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final int touchSlop;
    private final String emptyText;
    private int normalColor;
    private int currentColor;
    private int lineSpacing;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * Content width the layouts were built for; -1 forces a rebuild on the next ensureLayouts,
     * which is how new lyrics and text, size, alignment or typeface changes are picked up.
     */
    private int layoutWidth = -1;

    private long timeOffset;
    private long currentTime;
    /**
     * Index into lines of the last line whose time is at or before currentTime + timeOffset; -1
     * when none has started or there are no lines.
     */
    private int currentIndex = -1;
    private boolean autoScroll = true;
    private OnLyricTextChangeListener listener;

    /** Distance from the middle of the first line to the line shown in the middle. */
    private int offset;
    private float downY;
    private float lastY;
    private boolean dragging;
    /**
     * Set once a drag passes the touch slop; while set, time changes and relayouts leave offset
     * where the user put it, until resumeAutoScroll clears it.
     */
    private boolean userScrolled;
    private VelocityTracker velocityTracker;

    /**
     * Posted by endTouch; it clears the manual scroll and, with auto scroll on, animates back to
     * the current line. It is removed on touch down and on detach.
     */
    private final Runnable resumeAutoScroll = () -> {
        userScrolled = false;
        if (autoScroll) {
            scrollToCurrent(true);
        }
    };

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Attributes not given fall back to 16sp text, translucent white (alpha 0x99) for normal
        // lines, white for the current line and 16dp spacing.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LyricView);
        paint.setTextSize(a.getDimension(R.styleable.LyricView_lrcTextSize, spToPx(16)));
        normalColor = a.getColor(R.styleable.LyricView_lrcNormalColor, 0x99FFFFFF);
        currentColor = a.getColor(R.styleable.LyricView_lrcCurrentColor, Color.WHITE);
        lineSpacing = a.getDimensionPixelSize(R.styleable.LyricView_lrcLineSpacing, (int) (16 * density));
        a.recycle();
        emptyText = getResources().getString(R.string.lyric_view_empty);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private float spToPx(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * The lines to show, sorted by time; null or empty for no lyric.
     */
    public void setLyric(List<LyricLine> lyricLines) {
        lines.clear();
        if (lyricLines != null) {
            lines.addAll(lyricLines);
        }
        // With currentIndex reset to -1, the search below reports a change, and calls the
        // listener, as soon as any line has started. The scrollToCurrent(false) that follows
        // replaces any animation it began with a jump.
        layoutWidth = -1;
        currentIndex = -1;
        offset = 0;
        // Stops any fling or animation still heading for an offset in the old lyric.
        scroller.forceFinished(true);
        updateCurrentLine();
        scrollToCurrent(false);
        invalidate();
    }

    public boolean hasLyric() {
        return !lines.isEmpty();
    }

    /**
     * Playback position in milliseconds.
     */
    public void setCurrentTime(long time) {
        currentTime = time;
        updateCurrentLine();
    }

    /**
     * Milliseconds added to the playback position before it is matched with the line times; a
     * positive offset shows the lines earlier.
     */
    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
        updateCurrentLine();
    }

    public void setAutoScroll(boolean autoScroll) {
        // Setting the same value again does nothing; turning it on animates back to the current
        // line unless a drag is still waiting out its resume delay.
        if (this.autoScroll == autoScroll) return;
        this.autoScroll = autoScroll;
        if (autoScroll && !userScrolled) {
            scrollToCurrent(true);
        }
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(int size) {
        // The sp value is scaled by the display metrics: size 16 on a density-2 screen at font
        // scale 1 gives 32px.
        paint.setTextSize(spToPx(size));
        relayout();
    }

    public void setCurrentTextColor(int color) {
        currentColor = color;
        invalidate();
    }

    public void setNormalTextColor(int color) {
        normalColor = color;
        invalidate();
    }

    /**
     * 0 left, 1 centre, 2 right.
     */
    public void setTextAlign(int align) {
        // Any value other than 0 or 2 falls back to centre.
        alignment = align == 0 ? Layout.Alignment.ALIGN_NORMAL
                : align == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
        relayout();
    }

    /**
     * A Typeface style: 0 normal, 1 bold, 2 italic, 3 bold italic.
     */
    public void setTextTypeface(int style) {
        paint.setTypeface(Typeface.defaultFromStyle(style));
        relayout();
    }

    public void setOnLyricTextChangeListener(OnLyricTextChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Line heights may have changed, so unless the user has scrolled, offset jumps straight to the
     * current line's new centre; a manual position is left alone until it resumes.
     */
    private void relayout() {
        layoutWidth = -1;
        if (!userScrolled) {
            scroller.forceFinished(true);
            scrollToCurrent(false);
        }
        invalidate();
    }

    private void updateCurrentLine() {
        // With currentTime 10000 and timeOffset 500 the time is 10500, so a line stamped 10400
        // counts as started.
        long time = currentTime + timeOffset;
        // The last line that has started; lines are sorted by time.
        int low = 0, high = lines.size() - 1, index = -1;
        // Keeps index at the rightmost mid whose time is at or before the target. For times 0,
        // 5000, 9000 and target 6000: mid 1 sets index 1 and low 2; mid 2 sets high 1; the loop
        // ends with index 1. With no lines high starts at -1 and index stays -1.
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (lines.get(mid).getTime() <= time) {
                index = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        // Same line as before: no listener call, no scroll and no redraw.
        if (index == currentIndex) return;
        currentIndex = index;
        if (listener != null) {
            listener.onLyricTextChange(index >= 0 ? lines.get(index) : null);
        }
        if (autoScroll && !userScrolled) {
            scrollToCurrent(true);
        }
        invalidate();
    }

    @SuppressWarnings("deprecation")
    private StaticLayout newLayout(String text, int width) {
        // The constructor, not StaticLayout.Builder, so API 21 and 22 work too.
        return new StaticLayout(text, paint, width, alignment, 1f, 0f, false);
    }

    /** Builds the line layouts for the current width; true when there is a width to lay out in. */
    private boolean ensureLayouts() {
        // Width is zero or less before the first layout pass; centerOf then answers 0 and onDraw
        // skips the lines.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) return false;
        if (width != layoutWidth) {
            layoutWidth = width;
            layouts.clear();
            for (LyricLine line : lines) {
                // A null text is laid out as an empty string, so every line still gets a layout
                // and the indices stay aligned.
                String text = line.getText() != null ? line.getText() : "";
                layouts.add(newLayout(text, width));
            }
        }
        return true;
    }

    /** Distance from the middle of the first line to the middle of line index. */
    private int centerOf(int index) {
        if (index <= 0 || !ensureLayouts()) return 0;
        int top = 0;
        // Full heights plus spacing of the earlier lines give this line's top relative to the
        // first line's top, and the half-height terms move from tops to middles. For heights 40,
        // 80, 40 and spacing 16, centerOf(2) = 56 + 96 + 20 - 20 = 152.
        for (int i = 0; i < index; i++) {
            top += layouts.get(i).getHeight() + lineSpacing;
        }
        return top + layouts.get(index).getHeight() / 2 - layouts.get(0).getHeight() / 2;
    }

    private void scrollToCurrent(boolean animate) {
        int target = centerOf(Math.max(currentIndex, 0));
        scroller.forceFinished(true);
        // The animation needs computeScroll frames, so it is used only while the view and its
        // ancestors are visible; otherwise offset is set at once.
        if (animate && isShown()) {
            // Scrolls over 400 ms from the present offset by the difference to the target.
            scroller.startScroll(0, offset, 0, target - offset, 400);
            postInvalidateOnAnimation();
        } else {
            offset = target;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size can change the content width and so the line heights; the layouts are rebuilt
        // on next use and, unless the user has scrolled, offset jumps to the current line's new
        // centre.
        layoutWidth = -1;
        if (!userScrolled) {
            scroller.forceFinished(true);
            scrollToCurrent(false);
        }
    }

    @Override
    public void computeScroll() {
        // Drives both the 400 ms scroll and the fling, requesting frames until the scroller
        // reports it is done.
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Vertical middle of the content area; the line whose centre equals offset is drawn
        // centred here.
        int middle = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        // With no lines, the empty-lyric text is laid out afresh on each draw, at least 1px wide,
        // and centred.
        if (lines.isEmpty()) {
            paint.setColor(normalColor);
            StaticLayout layout = newLayout(emptyText, Math.max(getWidth() - getPaddingLeft() - getPaddingRight(), 1));
            canvas.save();
            canvas.translate(getPaddingLeft(), middle - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
            return;
        }
        if (!ensureLayouts()) return;
        // Top of the first line: its middle sits offset pixels above the view's middle, so when
        // offset equals centerOf(i), line i is centred.
        float y = middle - layouts.get(0).getHeight() / 2f - offset;
        for (int i = 0; i < layouts.size(); i++) {
            StaticLayout layout = layouts.get(i);
            // Lines wholly above or below the view are not drawn, but y still advances past them
            // so the later lines keep their places.
            if (y + layout.getHeight() > 0 && y < getHeight()) {
                paint.setColor(i == currentIndex ? currentColor : normalColor);
                canvas.save();
                canvas.translate(getPaddingLeft(), y);
                layout.draw(canvas);
                canvas.restore();
            }
            y += layout.getHeight() + lineSpacing;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Obtained on the first event of a gesture and recycled in endTouch.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any scroll or fling and drops a pending resume, so the lines stay
                // where the finger caught them.
                scroller.forceFinished(true);
                removeCallbacks(resumeAutoScroll);
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // A drag starts only when there is lyric and the finger has moved more than the
                // touch slop from the down point; lastY is reset then, so the slop distance does
                // not make the text jump.
                if (!dragging && hasLyric() && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    userScrolled = true;
                    // Keeps a scrolling parent from taking over the gesture once the drag has
                    // begun.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    lastY = y;
                }
                if (dragging) {
                    // A finger moving up lowers y, which raises offset and shows later lines;
                    // clampOffset keeps the result within the scroll range.
                    offset = clampOffset(offset + (int) (lastY - y));
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity in pixels per second, negated because a finger moving down must
                    // scroll toward earlier lines, meaning smaller offsets; the fling is bounded
                    // by the same range as the drag.
                    velocityTracker.computeCurrentVelocity(1000);
                    scroller.fling(0, offset, 0, (int) -velocityTracker.getYVelocity(), 0, 0,
                            0, centerOf(lines.size() - 1));
                    postInvalidateOnAnimation();
                } else {
                    // A gesture that never passed the slop counts as a tap.
                    performClick();
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture neither flings nor clicks, but endTouch still schedules the
                // resume if a drag had set userScrolled.
                endTouch();
                return true;
        }
        return true;
    }

    /**
     * The tracker is freed here, and the next event obtains a new one. The resume is posted
     * whenever userScrolled is still set, also for a tap that follows a drag.
     */
    private void endTouch() {
        velocityTracker.recycle();
        velocityTracker = null;
        dragging = false;
        if (userScrolled) {
            postDelayed(resumeAutoScroll, RESUME_DELAY);
        }
    }

    /**
     * The upper bound is the last line's centre, which is 0 with no lines or no width.
     */
    private int clampOffset(int value) {
        return Math.max(0, Math.min(value, centerOf(lines.size() - 1)));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending resume and forgets the manual scroll, so the view follows the current
        // line again after it is reattached.
        removeCallbacks(resumeAutoScroll);
        userScrolled = false;
    }
}
