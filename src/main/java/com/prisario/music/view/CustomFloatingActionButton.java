package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.MusicSet;

import app.audio.AudioController;
import app.music.MusicSetUtil;
import app.util.DensityUtil;
import media.adfree.music.mp3player.R;

/**
 * The round floating button over a page's list: a circle in the normal colour with an icon. It is
 * shown only while bound to a list (and while showing is enabled), slides away while the list
 * scrolls down and comes back when it scrolls up. Binding a null list hides it.
 */
public class CustomFloatingActionButton extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                slide(true);
            } else if (dy < 0) {
                slide(false);
            }
        }
    };
    private boolean showEnabled = true;
    private RecyclerView recyclerView;

    public CustomFloatingActionButton(Context context) {
        this(context, null);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray theme = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        paint.setColor(theme.getColor(0, 0xFF2196F3));
        theme.recycle();
        setScaleType(ScaleType.CENTER_INSIDE);
        int padding = DensityUtil.dpToPx(context, 16);
        setPadding(padding, padding, padding, padding);
        setVisibility(GONE);
    }

    public void setNormalColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * false keeps the button hidden even while bound (the theme previews).
     */
    public void setShowEnabled(boolean showEnabled) {
        this.showEnabled = showEnabled;
        updateVisibility();
    }

    /**
     * The shuffle button: a click shuffles and plays musicSet, or all songs when it is null.
     * A null list unbinds.
     */
    public void bindRecyclerView(RecyclerView recyclerView, final MusicSet musicSet) {
        setImageResource(R.drawable.ic_play_mode_shuffle);
        attach(recyclerView, v -> AudioController.getInstance().setMusicSetOrList(
                musicSet != null ? musicSet : MusicSetUtil.createTracksSet(getContext()), null));
    }

    /**
     * The "+" button: a click runs listener. A null list unbinds.
     */
    public void attachRecyclerView(RecyclerView recyclerView, View.OnClickListener listener) {
        setImageResource(R.drawable.ic_fab_add);
        attach(recyclerView, listener);
    }

    private void attach(RecyclerView list, View.OnClickListener listener) {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = list;
        if (list != null) {
            list.addOnScrollListener(scrollListener);
        }
        setOnClickListener(list != null ? listener : null);
        slide(false);
        updateVisibility();
    }

    private void updateVisibility() {
        setVisibility(showEnabled && recyclerView != null ? VISIBLE : GONE);
    }

    /**
     * Moves the button below the bottom edge (hide) or back to its place.
     */
    private void slide(boolean hide) {
        int distance = getHeight();
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            distance += ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
        }
        animate().translationY(hide ? distance : 0).setDuration(200).start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = DensityUtil.dpToPx(getContext(), 56);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        super.onDraw(canvas);
    }
}
