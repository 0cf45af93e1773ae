/*
 * Shows a warning screen before drive mode: cancel goes back, and confirm turns the warning
 * preference off, closes this screen and opens ActivityDriveMode.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import app.music.MusicPreferences;

import media.adfree.music.mp3player.R;

import theme.ThemeManager;

import app.util.DensityUtil;
import util.DrawableUtils;
import util.ViewUtils;

public class ActivityDriveRemind extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        TextView cancel = rootView.findViewById(R.id.drive_warning_cancel);
        TextView confirm = rootView.findViewById(R.id.drive_warning_confirm);

        int colorAccent = ThemeManager.getInstance().getCurrentTheme().getColor();
        // A 100 dp radius gives fully rounded ends on any button shorter than 200 dp.
        int radius = DensityUtil.dpToPx(this, 100);
        // Cancel gets a translucent white outline and text, while confirm is filled with the
        // current theme's accent color.
        ViewUtils.setBackground(cancel, DrawableUtils.createStrokeRippleDrawable(radius, DensityUtil.dpToPx(this, 2), 0x99FFFFFF, 0x33FFFFFF));
        ViewUtils.setBackground(confirm, DrawableUtils.createRoundRippleDrawable(colorAccent, 0x33FFFFFF, radius));
        cancel.setTextColor(0x99FFFFFF);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_remind;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drive_warning_cancel:
                onBackPressed();
                break;
            case R.id.drive_warning_confirm:
                // Turning the warning off first makes ActivityDriveMode.start skip this screen
                // from then on.
                MusicPreferences.getInstance().setDriveWarning(false);
                finish();
                AndroidUtil.start(this, ActivityDriveMode.class);
                break;
        }
    }
}
