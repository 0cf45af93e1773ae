/*
 * Runs a one-time data import screen in which a ViewFlipper steps through pages as the user
 * confirms and as a SyncTask reports back through the DataSync.Listener callbacks. The confirm
 * button shows page 2 and starts the task. A result with zero items then moves to page 1 and any
 * other count stays on page 2, completion moves to page 3, and progress callbacks update the bar
 * and the percentage text. exitImport cancels the task and clears the need-import flag, then
 * either returns to WelcomeActivity or ends the process. All views are looked up in initView, so
 * the callbacks and showPage depend on it having run.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prisario.base.activity.BActivity;

import java.util.List;

import media.adfree.music.mp3player.R;

import sync.DataSync;
import sync.SyncResult;
import sync.SyncTask;

import util.AppLog;
import app.util.DensityUtil;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ViewUtils;

public class ActivityDataImport extends BActivity implements View.OnClickListener, DataSync.Listener {
    /**
     * Enabled only while page 2 or 3 is shown; showPage keeps this in step with the flipper.
     */
    private View syncImage;
    private ViewFlipper flipper;
    /**
     * Ten dp converted to pixels in initView, before the init helpers read it for the button
     * backgrounds.
     */
    private int cornerRadius;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Created lazily on the first confirm click and reused on later clicks; it stays null until
     * then, which is why onDestroy and exitImport check it.
     */
    private SyncTask syncTask;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityDataImport.class));
    }

    @Override
    public void onSyncResult(SyncResult result) {
        // An empty result switches to page 1. Any other count asks for page 2, which showPage
        // skips when the confirm click has already shown it.
        showPage(result.getItemCount() == 0 ? 1 : 2);
    }

    @Override
    public void onSyncCompleted(List<SyncResult.Item> items) {
        showPage(3);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onSyncProgress(float progress) {
        // progress is a fraction, and the cast truncates toward zero: 0.456 gives 45.6, then 45,
        // so the bar is set to 45 and the text to "45%".
        int percent = (int) (progress * 100);
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
    }

    @Override
    protected void setupStatusBar() {
        super.setupStatusBar();
        StatusBarUtil.setLightStatusBar(this, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both cancel buttons leave without ending the process; exitImport clears the import
            // flag and opens WelcomeActivity.
            case R.id.data_sync_cancel:
            case R.id.data_sync_open_cancel:
                exitImport(false);
                break;
            case R.id.data_sync_open:
                openFreeApp();
                break;
            case R.id.data_sync_ok:
                // Page 2 is shown before the task starts. A later result with items then causes no
                // page change, and repeated taps call start again on the same task.
                showPage(2);
                if (syncTask == null) {
                    syncTask = new SyncTask();
                    syncTask.setListener(this);
                }
                syncTask.start();
                break;
            case R.id.data_sync_restart:
                // The restart button clears the import flag and then ends this process.
                exitImport(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is ignored on this screen.
    }

    @Override
    protected void onDestroy() {
        if (syncTask != null) {
            // Cancels any task this screen started; unlike exitImport, the import flag is left as
            // it is.
            syncTask.cancel();
        }
        super.onDestroy();
    }

    private void openFreeApp() {
        try {
            // The package name comes from a string resource. A null launch intent, such as for a
            // package that is not installed, does nothing.
            Intent intent = this.getPackageManager().getLaunchIntentForPackage(getString(R.string.free_package_name));
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure while launching is logged, and the screen stays on its current page.
            AppLog.error(getClass().getSimpleName(), e);
        }
    }

    private void showPage(int index) {
        // Asking for the page already shown is a no-op, so syncImage only changes on a real
        // switch; for example, index 3 enables it and index 1 disables it.
        if (flipper.getDisplayedChild() != index) {
            flipper.setDisplayedChild(index);
            syncImage.setEnabled(index >= 2);
        }
    }

    private void exitImport(boolean killProcess) {
        if (syncTask != null) {
            syncTask.cancel();
        }
        DataSync.setNeedImport(this, false);
        if (killProcess) {
            finish();
            // killProcess ends this app's own process, so finish is called first.
            Process.killProcess(Process.myPid());
        } else {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_data_import;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        cornerRadius = DensityUtil.dpToPx(this, 10.0f);
        flipper = view.findViewById(R.id.data_sync_flipper);
        syncImage = view.findViewById(R.id.data_sync_image);
        // Disabled here directly because showPage(0) below changes nothing when the flipper
        // already starts on page 0.
        syncImage.setEnabled(false);
        initCancelOkButtons();
        initOpenButtons();
        initProgressViews();
        initRestartButton();
        showPage(0);
    }

    private void initRestartButton() {
        View restart = findViewById(R.id.data_sync_restart);
        restart.setOnClickListener(this);
        // Same fill and ripple pair as the OK and open buttons, while the cancel-style buttons use
        // the grey pair.
        ViewUtils.setBackground(restart, DrawableUtils.createRoundRippleDrawable(0xFF07C160, 654311423, this.cornerRadius));
    }

    private void initProgressViews() {
        progressBar = findViewById(R.id.data_sync_progress);
        progressBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x26000000, 0xFF07C160, 20));
        progressText = findViewById(R.id.data_sync_progress_text);
        // The percentage text uses the same color as the bar's progress.
        progressText.setTextColor(0xFF07C160);
    }

    private void initOpenButtons() {
        View open = findViewById(R.id.data_sync_open);
        open.setOnClickListener(this);
        ViewUtils.setBackground(open, DrawableUtils.createRoundRippleDrawable(0xFF07C160, 654311423, this.cornerRadius));
        View openCancel = findViewById(R.id.data_sync_open_cancel);
        openCancel.setOnClickListener(this);
        ViewUtils.setBackground(openCancel, DrawableUtils.createRoundRippleDrawable(0xFFF2F2F2, 436207616, this.cornerRadius));
    }

    private void initCancelOkButtons() {
        View dataSyncCancel = findViewById(R.id.data_sync_cancel);
        dataSyncCancel.setOnClickListener(this);
        ViewUtils.setBackground(dataSyncCancel, DrawableUtils.createRoundRippleDrawable(0xFFF2F2F2, 436207616, cornerRadius));
        View dataSyncOk = findViewById(R.id.data_sync_ok);
        dataSyncOk.setOnClickListener(this);
        ViewUtils.setBackground(dataSyncOk, DrawableUtils.createRoundRippleDrawable(0xFF07C160, 654311423, cornerRadius));
    }
}
