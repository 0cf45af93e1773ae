package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.model.theme.PureColorTheme;

import java.util.List;

import media.adfree.music.mp3player.R;

import app.dialog.SkinDeleteDialog;
import app.image.ImageLoader;
import util.ViewUtils;
import theme.ThemeManager;
import app.data.AsyncRunner;
import app.util.CollectionUtil;
import app.util.DensityUtil;
import app.util.MainThreadExecutor;
import app.util.ToastUtil;
import app.theme.Theme;

/**
 * Shows one preview per theme. themes stays unset until setThemes, and the count is taken through
 * CollectionUtil.size. In the theme picker (ActivityTheme) an "add picture" tile comes first; it
 * starts the image pick (request 1) that ActivityTheme turns into a new picture theme.
 */
public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final LayoutInflater inflater;
    private List<DefaultColorTheme> themes;
    // 1 when the "add picture" tile takes position 0, else 0.
    private final int offset;

    public ThemeAdapter(Activity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        offset = activity instanceof ActivityTheme ? 1 : 0;
    }

    public void setThemes(List<DefaultColorTheme> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    /** Adapter position of the current theme, or -1 when it is not in the list. */
    public int getSelectedPosition() {
        int index = themes == null ? -1 : themes.indexOf(ThemeManager.getInstance().getCurrentTheme());
        return index < 0 ? -1 : index + offset;
    }

    /** A new picture theme goes first, as the theme store keeps it; an equal one is not added again. */
    public void addTheme(PictureColorTheme theme) {
        if (!themes.contains(theme)) themes.add(0, theme);
        notifyDataSetChanged();
    }

    /** Drops a theme the store has just removed; the current theme may have changed with it. */
    public void removeTheme(DefaultColorTheme theme) {
        themes.remove(theme);
        notifyDataSetChanged();
    }

    /** The current theme changed: the check marks are redrawn. */
    public void applyTheme(Theme theme) {
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getItemCount() {
        return CollectionUtil.size(themes) + offset;
    }

    @Override
    public int getItemViewType(int position) {
        return position < offset ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ThemeViewHolder) ((ThemeViewHolder) holder).bind(themes.get(position - offset));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.dialog_theme_item, parent, false);
        return viewType == 0 ? new AddViewHolder(view) : new ThemeViewHolder(view);
    }

    /** The "add picture" tile: picks an image for ActivityTheme (request 1). */
    private class AddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AddViewHolder(@NonNull View itemView) {
            super(itemView);
            ImageView image = itemView.findViewById(R.id.item_theme_image);
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setImageResource(R.drawable.ic_fab_add);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // Fails when no app handles the pick intent; a toast is shown instead.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, 1);
            } catch (Exception e) {
                ToastUtil.show(activity, R.string.failed);
            }
        }
    }

    private class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView image;
        ImageView selectIcon;
        DefaultColorTheme theme;

        ThemeViewHolder(@NonNull View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.item_theme_image);
            this.selectIcon = itemView.findViewById(R.id.item_theme_select);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /** In the theme picker a custom picture theme offers its menu (SkinDeleteDialog). */
        @Override
        public boolean onLongClick(View v) {
            if (offset == 0 || !(theme instanceof PictureColorTheme)) return false;
            SkinDeleteDialog.newInstance(theme).show(((ActivityTheme) activity).getSupportFragmentManager(), null);
            return true;
        }

        @Override
        public void onClick(View v) {
            // Tapping the theme that is already current does nothing.
            if (!ThemeManager.getInstance().getCurrentTheme().equals(theme)) {
                // Only the application context reaches the background task, so the task holds no
                // reference to the activity.
                Context context = ThemeAdapter.this.activity.getApplicationContext();
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        // prepareResources runs on the AsyncRunner thread. The manager switches
                        // themes only if it reports success, on the main thread, since the screens
                        // recolour their views.
                        if (theme.prepareResources(context)) {
                            MainThreadExecutor.getInstance().post(() -> ThemeManager.getInstance().setTheme(theme));
                        }
                    }
                });
            }
        }

        public void bind(DefaultColorTheme theme) {
            this.theme = theme;
            // A 4dp corner radius converted to pixels, used for both preview kinds.
            int radius = DensityUtil.dpToPx(ThemeAdapter.this.activity, 4f);
            // Only PureColorTheme and PictureColorTheme draw a preview. Any other theme type
            // leaves whatever image the recycled holder last showed.
            if (theme instanceof PureColorTheme) {
                PureColorTheme colorTheme = (PureColorTheme) theme;
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colorTheme.getStartColor(), colorTheme.getEndColor()});
                gradientDrawable.setCornerRadius(radius);
                // A recycled picture row's image (or its load still running) must not cover the gradient.
                Glide.with(image).clear(image);
                ViewUtils.setBackground(image, gradientDrawable);
            } else if (theme instanceof PictureColorTheme) {
                ImageLoader.loadRoundedImage(image, ((PictureColorTheme) theme).getImagePath(), R.drawable.default_pic_v, radius);
            }
            // The check mark is decided by equals against the current theme, the same test onClick
            // uses.
            selectIcon.setVisibility(ThemeManager.getInstance().getCurrentTheme().equals(theme) ? View.VISIBLE : View.GONE);
        }
    }
}
