package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.model.theme.PureColorTheme;

import java.util.List;

import media.adfree.music.mp3player.R;

import app.image.ImageLoader;
import util.ViewUtils;
import theme.ThemeManager;
import app.data.AsyncRunner;
import app.util.CollectionUtil;
import app.util.DensityUtil;

/**
 * Shows one preview per theme. themes stays unset until setThemes, and the count is taken through
 * CollectionUtil.size.
 */
public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final LayoutInflater inflater;
    private List<DefaultColorTheme> themes;

    public ThemeAdapter(Activity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }

    public void setThemes(List<DefaultColorTheme> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return CollectionUtil.size(themes);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ThemeViewHolder) holder).bind(themes.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThemeViewHolder(inflater.inflate(R.layout.dialog_theme_item, parent, false));
    }

    private class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        ImageView selectIcon;
        DefaultColorTheme theme;

        ThemeViewHolder(@NonNull View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.item_theme_image);
            this.selectIcon = itemView.findViewById(R.id.item_theme_select);
            itemView.setOnClickListener(this);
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
                        // apply runs on the AsyncRunner thread. The manager switches themes only
                        // if apply reports success.
                        if (theme.prepareResources(context)) {
                            ThemeManager.getInstance().setTheme(theme);
                        }
                    }
                });
            }
        }

        public void bind(DefaultColorTheme theme) {
            this.theme = theme;
            // A 4dp corner radius converted to pixels, used for both preview kinds.
            int tp = DensityUtil.dpToPx(ThemeAdapter.this.activity, 4f);
            // Only PureColorTheme and PictureColorTheme draw a preview. Any other theme type
            // leaves whatever image the recycled holder last showed.
            if (theme instanceof PureColorTheme) {
                PureColorTheme colorTheme = (PureColorTheme) theme;
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colorTheme.getStartColor(), colorTheme.getEndColor()});
                gradientDrawable.setCornerRadius(tp);
                ViewUtils.setBackground(image, gradientDrawable);
            } else if (theme instanceof PictureColorTheme) {
                ImageLoader.loadBlurredImage(image, ((PictureColorTheme) theme).getImagePath(), R.drawable.default_pic_v, tp);
            }
            // The check mark is decided by equals against the current theme, the same test onClick
            // uses.
            selectIcon.setVisibility(ThemeManager.getInstance().getCurrentTheme().equals(theme) ? View.VISIBLE : View.GONE);
        }
    }
}
