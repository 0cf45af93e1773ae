package com.prisario.file.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the file library's screens shown as a dialog (give them a dialog theme in the
 * manifest): no title bar, 85% of the screen width, and a touch outside does not close them,
 * since closing must go through the screen's own buttons or Back.
 */
public abstract class BaseDialogActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85f);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
