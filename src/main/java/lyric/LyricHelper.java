package lyric;

import android.content.Context;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import app.lyric.LyricLoadCallback;
import app.lyric.LyricRequest;
import app.lyric.loader.LyricLoader;
import app.lyric.model.LyricInfo;
import media.adfree.music.mp3player.R;

/**
 * Shows a song's lyric in a LyricView.
 */
public final class LyricHelper {

    private LyricHelper() {
    }

    /**
     * Loads the song's lyric into the view; a later bind of the same view wins over an earlier one
     * still loading. A null view is left alone.
     */
    public static void bind(LyricView view, Music music) {
        if (view == null) return;
        if (music == null) {
            view.setTag(R.id.lyric_request, null);
            view.setLyric(null);
            return;
        }
        LyricRequest request = new LyricRequest(music);
        view.setTag(R.id.lyric_request, request);
        LyricLoader.getInstance().load(request, LyricLoader.FLAG_BOUND | LyricLoader.FLAG_BESIDE, new LyricLoadCallback() {
            @Override
            public boolean accept(LyricRequest loaded) {
                return view.getTag(R.id.lyric_request) == loaded;
            }

            @Override
            public void onLoadStart(LyricRequest loaded) {
            }

            @Override
            public void onLyricLoaded(LyricRequest loaded, LyricInfo lyric) {
                view.setLyric(lyric.getLines());
            }

            @Override
            public boolean isSameContext(Context context) {
                return view.getContext() == context;
            }
        });
    }
}
