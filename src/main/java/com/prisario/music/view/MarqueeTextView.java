package com.prisario.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line TextView whose text scrolls sideways (marquee) without needing focus; switched off,
 * long text ends with an ellipsis.
 */
public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setMarqueeRepeatLimit(-1);
        setHorizontalScrollable(true);
    }

    public void setHorizontalScrollable(boolean scrollable) {
        setEllipsize(scrollable ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        // A TextView runs its marquee while it is selected or focused.
        setSelected(scrollable);
    }
}
