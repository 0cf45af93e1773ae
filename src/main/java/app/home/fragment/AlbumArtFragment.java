/*
 * Shows the current track's album cover inside a square frame and opens the cover-save screen on a
 * long press. onViewCreated gives the frame its measure listener and sets up the long press, and
 * onMusicChanged stores the track and loads its cover, with a default vector as the placeholder.
 * The long press acts only after a track has arrived and the image view reports a cover.
 */
package app.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.image.ImageLoader;

import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.entity.Music;
import com.prisario.music.view.square.SquareCornerFrameLayout;
import com.prisario.music.view.square.SquareMeasurer;

import cover.MusicCoverUtil;

import app.base.BaseFragment;

import media.adfree.music.mp3player.R;

import util.AppHolder;
import app.util.ScreenUtil;

/**
 * 专辑封面界面
 */
public class AlbumArtFragment extends BaseFragment {
    private ImageView albumView;
    private Music music;
    /**
     * Returns EXACTLY measure specs for width and height, both built from one size, so the frame
     * is always square.
     */
    private SquareMeasurer.MeasureListener squareMeasurer = new SquareMeasurer.MeasureListener() {
        @Override
        public int[] measure(int measuredWidth, int measuredHeight) {
            // The device type is checked on every measure pass, using the top activity held by
            // AppHolder.
            boolean tablet = ScreenUtil.isTablet(AppHolder.getInstance().getTopActivity());
            // 取宽高较小值作为正方形边长，非平板时缩小到 8/9
            int size = Math.min(measuredWidth, measuredHeight);
            if (tablet) {
                size = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
                return new int[]{size, size};
            } else {
                // For example, 900×1200 on a phone gives min 900, then 900*8/9 = 800 for both
                // sides; integer division truncates, so 1000 gives 888.
                size = View.MeasureSpec.makeMeasureSpec(size * 8 / 9, View.MeasureSpec.EXACTLY);
                return new int[]{size, size};
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.music_play_fragment_info;
    }

    @Override
    public void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        SquareCornerFrameLayout squareCornerFrameLayout = view.findViewById(R.id.layout_music_play_album_parent);
        squareCornerFrameLayout.setSquare(squareMeasurer);
        albumView = view.findViewById(R.id.music_play_album);
        albumView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press; false leaves the event unhandled when
                // there is no track or no cover yet.
                if (music != null && MusicCoverUtil.hasCover(albumView)) {
                    ActivityAlbumSave.launch(activity, albumView, music);
                    return true;
                }
                return false;
            }
        });
    }


    @Override
    public void onMusicChanged(Music music) {
        // The track is stored before loading so that a long press always saves the track whose
        // cover is being shown.
        this.music = music;
        ImageLoader.loadMusicCoverWithPlaceholder(albumView, music, R.drawable.vector_default_music_album);
    }
}
