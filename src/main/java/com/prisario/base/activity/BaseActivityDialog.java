package com.prisario.base.activity;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

/**
 * A dialog bound to the type of activity that hosts it: {@link #activity} is that activity,
 * typed, from onAttach on.
 */
public abstract class BaseActivityDialog<A extends FragmentActivity> extends AppDialogFragment {

    protected A activity;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (A) context;
    }
}
