/*
 * Hosts a YouTube page in an embedded web view, opened either as a search for a text query or for
 * one item's URL, which travels in the intent data. onCreate builds the web view, registers the
 * activity as its observer, loads the URL, starts a YoutubeLoader and asks the music service to
 * pause playback. Page state callbacks drive a progress bar, a loading dialog and an error panel
 * that takes the web view's place on failure. While paused, the activity requests music audio
 * focus, and on resume it abandons that focus again.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.youtube.YoutubeItem;
import com.prisario.music.model.youtube.YoutubeLoader;
import com.prisario.music.model.youtube.YoutubeWebView;
import com.prisario.music.service.MusicPlayService;
import loading.LoadingDialog;

import media.adfree.music.mp3player.R;

public class ActivityYoutubeWeb extends BaseActivity implements YoutubeWebView.WebObserver {

    private YoutubeWebView webView;

    private ViewGroup container;
    private YoutubeLoader loader;
    private String url;

    // 总进度条,出错view
    private ProgressBar progressBar;
    private ViewGroup failedParent;

    public static void searchMusic(Activity context, Music music) {
        // The search query is the title and the artist joined by one space, e.g. "Song Artist".
        searchYoutube(context, music.getTitle() + " " + music.getArtist());
    }

    public static void startItem(Activity context, YoutubeItem item) {
        openItem(context, item);
    }

    public static void searchYoutube(Activity context, String key) {
        Intent intent = new Intent(context, ActivityYoutubeWeb.class);
        // Uri.encode escapes spaces and reserved characters so the whole key stays one query
        // value, e.g. "a b" becomes "a%20b".
        intent.setData(Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(key)));
        context.startActivity(intent);
    }

    private static void openItem(Activity context, YoutubeItem item) {
        Intent intent = new Intent(context, ActivityYoutubeWeb.class);
        intent.setData(Uri.parse(item.getUrl()));
        intent.putExtra("title", item.getTitle());
        context.startActivity(intent);
    }

    private AudioManager audioManager;
    /**
     * The listener's body is empty, so focus changes are not acted on; it only identifies this
     * request to requestAudioFocus and abandonAudioFocus.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * With show set, the progress bar is reset to 0 and a non-cancelable loading dialog appears;
     * with it cleared, both the bar and the dialog go away.
     */
    private void showLoading(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            LoadingDialog.Params params = LoadingDialog.Params.create(this);
            params.message = getString(R.string.youtube_loading);
            params.cancelable = false;
            params.onKeyListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The dialog is non-cancelable, so back is caught here and routed to
                    // onBackPressed so the user can still leave while a page loads.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ActivityYoutubeWeb.this.onBackPressed();
                        return true;
                    }
                    return false;
                }
            };
            LoadingDialog.show(this, params);
            progressBar.setProgress(0);
        } else {
            LoadingDialog.dismiss();
        }

    }

    private void showError(boolean error) {
        // The error panel and the web view are always toggled opposite to each other.
        failedParent.setVisibility(error ? View.VISIBLE : View.GONE);
        webView.setVisibility(error ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onProgressChanged(int progress) {
        progressBar.setProgress(progress);
        // Once a page is past half loaded, the dialog is dropped and only the progress bar
        // remains; e.g. 51 dismisses it, while 50 keeps it up.
        if (progress > 50)
            LoadingDialog.dismiss();
    }

    @Override
    public void onStateChanged(int type, String error) {
        // 不同页面的状态: 1 开始加载, 2 加载完成, 3 加载失败
        if (type == 1) {
            showLoading(true);
            showError(false);
        } else if (type == 2) {
            showLoading(false);
        } else if (type == 3) {
            showLoading(false);
            showError(true);
            webView.setVisibility(View.GONE);
        }
    }

    public void reloadWeb() {
        webView.reload();
    }

    public void stopWeb() {
        webView.stopLoading();
    }

    public void doRetryOperation(View view) {
        // A retry reloads the URL the activity was started with, not whatever page the user had
        // navigated to.
        webView.loadUrl(url);
    }

    public void handleBackClicked(View view) {
        onBackPressed();
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_web);
        initTitleBar();
        failedParent = findViewById(R.id.youtube_failed_parent);
        progressBar = findViewById(R.id.youtube_progress);

        container = findViewById(R.id.youtube_container);
        webView = YoutubeWebView.create(this);
        webView.setWebObserver(this);
        container.addView(webView);

        // The intent must carry data; both static starters set it, and a missing value would fail
        // here.
        url = getIntent().getData().toString();
        int titleId = getIntent().getIntExtra("title", 0);
        // Only a nonzero int extra replaces the title text, and it is used as a string resource
        // id.
        if (titleId != 0) {
            ((TextView) findViewById(R.id.main_title)).setText(titleId);
        }
        findViewById(R.id.main_title_layout).setBackgroundColor(0xFF4795F3);

        // The first load goes through the web view's own client rather than through
        // webView.loadUrl.
        webView.getYoutubeWebClient().loadUrl(url);
        loader = new YoutubeLoader(this);
        loader.start();
        // 暂停音乐播放
        MusicPlayService.sendAction(this, "music_action_pause");
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed first so it cannot outlive the activity. The web view is then
        // detached from its parent before it is destroyed.
        LoadingDialog.dismiss();
        loader.release();
        container.removeAllViews();
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // 请求和保持音频
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int request = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        int count = 0;
        // Up to ten attempts are made. The loop stops early once focus is granted; after the tenth
        // failure it gives up and holds no focus.
        while (request != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            request = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            count++;
            if (count >= 10)
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // 放弃音频焦点
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
            audioManager = null;
        }
    }
}
