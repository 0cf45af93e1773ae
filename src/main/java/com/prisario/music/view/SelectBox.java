/*
 * An image view used as a toggle: each click flips its selected flag and reports it to one
 * listener. Any call to setSelected also reports, so a click gives two callbacks, first with
 * isClick false from setSelected and then with isClick true from onClick, both carrying the new
 * state.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class SelectBox extends AppCompatImageView implements View.OnClickListener {
    private OnSelectChangedListener listener;

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself; a later setOnClickListener call from outside replaces this toggle.
        setOnClickListener(this);
    }

    public OnSelectChangedListener getOnSelectChangedListener() {
        return listener;
    }

    @Override
    public void onClick(View v) {
        setSelected(!isSelected());
        if (listener != null) {
            // Reads the flag after toggling, e.g. unselected becomes selected and true is
            // reported.
            listener.onSelectChanged(this, true, isSelected());
        }
    }

    public void setOnSelectChangedListener(OnSelectChangedListener onSelectChangedListener) {
        this.listener = onSelectChangedListener;
    }

    @Override
    public void setSelected(boolean selected) {
        // Reports even when the value did not change.
        super.setSelected(selected);
        if (this.listener != null) {
            listener.onSelectChanged(this, false, isSelected());
        }
    }


    public interface OnSelectChangedListener {
        void onSelectChanged(SelectBox selectBox, boolean isClick, boolean selected);
    }
}
