/*
 * Shows the playback queue in a full-screen, immersive dialog with the current track's cover and a
 * "(position/total)" counter. The dialog registers itself with AudioController when its view is
 * created and unregisters when the view is destroyed, so track changes and refresh calls reach it
 * only while its views exist. onViewCreated runs refresh and onMusicChanged once to sync the list,
 * counter and cover, then scrolls to the playing row. Row clicks go back to the controller, which
 * removes, favorites or plays the track at the clicked position.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.prisario.base.activity.BaseActivityDialog;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import app.audio.AudioController;
import app.base.Refreshable;
import app.cover.CoverOptions;
import app.music.ArtworkLoader;
import app.image.DrawableImageTarget;
import cover.MusicCoverUtil;
import app.skin.SkinRenderer;
import app.theme.Theme;
import app.ui.adapter.QueueAdapter;
import app.callback.ItemClickCallback;
import app.util.DensityUtil;
import app.util.ScreenUtil;

import media.adfree.music.mp3player.R;

public class LockScreenQueueDialog extends BaseActivityDialog<BaseActivity> implements ItemClickCallback<Music>, Refreshable {

    private ImageView coverImage;
    private TextView countText;
    private RecyclerView queueRecycler;
    private LinearLayoutManager layoutManager;
    private QueueAdapter queueAdapter;

    public static LockScreenQueueDialog newInstance() {
        return new LockScreenQueueDialog();
    }

    private void onBackClicked(View view) {
        dismiss();
    }

    @SuppressLint("SetTextI18n")
    private void updateCountText() {
        int currentIndex = AudioController.getInstance().getPlayingIndex();
        int total = AudioController.getInstance().getQueueSize();
        countText.setText("(" + (currentIndex + 1) + "/" + total + ")");
    }

    @Override
    protected float getDimAmount() {
        return 0.6f;
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // In landscape the width is 0.72 times ScreenUtil.getPortraitHeight, otherwise 0.6 times
        // ScreenUtil.getLandscapeHeight; for example 1000 px from the latter gives 600 px,
        // truncated to int.
        float width = ScreenUtil.isLandscape(configuration) ? ScreenUtil.getPortraitHeight(c) * 0.72f : ScreenUtil.getLandscapeHeight(c) * 0.6f;
        return (int) width;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return new ColorDrawable(Color.GRAY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // The title feature is requested before any content is set, as Window.requestFeature must
        // be called before content is added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        View decorView = window.getDecorView();
        // Keeps the existing UI flags and adds hiding the navigation bar and laying content out
        // behind it. Immersive mode is added only on KitKat and later, where that flag exists.
        int flag = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        decorView.setSystemUiVisibility(flag);

        // On Android P and later the window may also draw into a display cutout along the short
        // edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_lock_screen_queue, null);
        rootView.findViewById(R.id.dialog_back).setOnClickListener(this::onBackClicked);
        SkinRenderer.applySkin(rootView.findViewById(R.id.dialog_background));

        coverImage = rootView.findViewById(R.id.dialog_image);
        countText = rootView.findViewById(R.id.dialog_count);

        queueRecycler = rootView.findViewById(R.id.dialog_recycler);
        // The layout manager and adapter are kept in fields because onViewCreated needs both to
        // range-check and scroll to the playing row.
        queueRecycler.setLayoutManager(layoutManager = new LinearLayoutManager(c, LinearLayoutManager.VERTICAL, false));
        queueRecycler.setAdapter(queueAdapter = new QueueAdapter(c, inflater));
        queueAdapter.setItemClickCallback(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Matches the addListener in onViewCreated, so the controller stops calling back into this
        // dialog once its views are torn down.
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AudioController.getInstance().addListener(this);
        refresh();
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        int currentIndex = AudioController.getInstance().getPlayingIndex();
        // Scrolls only when the index is a valid adapter row. A negative index, or one past the
        // loaded list, leaves the scroll position unchanged.
        if (currentIndex >= 0 && currentIndex < queueAdapter.getItemCount()) {
            layoutManager.scrollToPosition(currentIndex);
        }
    }

    /**
     * Play-mode, play-state, progress, event and theme callbacks do nothing here; only track
     * changes and refresh update the dialog.
     */
    @Override
    public void onPlayModeChanged() {
    }

    @Override
    public void onMusicChanged(Music music) {
        // The counter and the adapter's highlighted track are updated even when the cover load
        // below is skipped.
        updateCountText();
        queueAdapter.setCurrentMusic(music);
        if (!MusicCoverUtil.isDestroyed(c)) {
            // The cover is decoded as a 60dp square in ARGB_8888. When the activity is destroyed
            // nothing is loaded and the image view is left unchanged.
            int pixel = DensityUtil.dpToPx(c, 60.0f);
            Glide.with(c)
                    .load(MusicCoverUtil.getMusicCover(music))
                    .override(pixel, pixel)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .transform(CoverOptions.DEFAULT)
                    .into(new DrawableImageTarget(coverImage));
        }
    }

    @Override
    public void refresh() {
        // Reloads the whole queue from the controller and redraws the counter, since both the list
        // and its size may have changed.
        queueAdapter.setMusics(AudioController.getInstance().getMusicList(false));
        updateCountText();
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
    }

    @Override
    public void updateProgress(int progress) {
    }

    @Override
    public void onItemClick(Music music, View v, int position) {
        if (v.getId() == R.id.music_item_remove) {
            // The adapter position is used as the index into the controller's queue, which is the
            // list loaded in refresh.
            AudioController.getInstance().removeMusicAt(position);
        } else if (v.getId() == R.id.music_item_favorite) {
            // The favorite icon is animated only when toggleFavorite returns true.
            if (AudioController.getInstance().toggleFavorite(music)) {
                ArtworkLoader.getInstance().animate(v);
            }
        } else {
            // Any other view in the row starts playback at the clicked position.
            AudioController.getInstance().setMusicAndPlay(null, position);
        }
    }

    @Override
    public void onEvent(Object message) {
    }

    @Override
    public void onThemeChanged(Theme theme) {
    }
}
