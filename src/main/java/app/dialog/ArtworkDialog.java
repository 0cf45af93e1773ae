package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.base.BaseMenuDialog;
import app.base.BaseMenuItems;
import app.data.AsyncRunner;
import app.util.ToastUtil;
import media.adfree.music.mp3player.R;
import util.AppHolder;

/**
 * "Manage artwork" for one song or set: choose a picture from the gallery, restore the original
 * cover, or remove the artwork. The choice is stored by {@link ArtworkRequest}; afterwards every
 * screen following playback refreshes, so its covers load again.
 */
public class ArtworkDialog extends BaseMenuDialog {

    private static final int REQUEST_PICK = 1;

    private ArtworkRequest request;

    public static ArtworkDialog newInstance(ArtworkRequest request) {
        ArtworkDialog dialog = new ArtworkDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", request.getMusic());
        bundle.putParcelable("set", request.getMusicSet());
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void readArguments(Bundle args) {
        Music music = args.getParcelable("music");
        request = music != null ? ArtworkRequest.forMusic(music)
                : ArtworkRequest.forMusicSet(args.getParcelable("set"));
    }

    @Override
    protected void bindHeader(View header, TextView title, ImageView icon) {
        title.setText(R.string.dlg_manage_artwork);
    }

    @Override
    protected List<BaseMenuItems.MenuItem2> getMenuItems() {
        List<BaseMenuItems.MenuItem2> items = new ArrayList<>();
        items.add(BaseMenuItems.MenuItem2.create(R.string.artwork_choose, R.drawable.ic_artwork_gallery));
        // Restoring is offered only while a custom choice (a picture or a removal) is stored.
        if (request.getCustomArtwork() != null) {
            items.add(BaseMenuItems.MenuItem2.create(R.string.artwork_reset, R.drawable.ic_artwork_reset));
        }
        items.add(BaseMenuItems.MenuItem2.create(R.string.artwork_delete, R.drawable.ic_artwork_delete));
        return items;
    }

    @Override
    protected void onMenuItemClick(BaseMenuItems.MenuItem2 item) {
        if (item.getId() == R.string.artwork_choose) {
            // The dialog stays until the picked picture comes back to onActivityResult.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
            return;
        }
        if (item.getId() == R.string.artwork_reset) {
            request.reset();
        } else {
            request.delete();
        }
        AudioController.getInstance().notifyPlayerUpdated();
        dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            ArtworkRequest picked = request;
            // The copy reads and writes files, so it runs on the data worker.
            AsyncRunner.execute(() -> {
                try {
                    picked.setArtwork(data.getData());
                    AudioController.getInstance().notifyPlayerUpdated();
                } catch (IOException e) {
                    ToastUtil.show(AppHolder.getInstance().getContext(), R.string.artwork_failed);
                }
            });
        }
        dismiss();
    }
}
