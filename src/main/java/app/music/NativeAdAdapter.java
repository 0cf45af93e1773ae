/*
 * Maps list positions between data items and a RecyclerView that also shows header rows and native
 * ad rows, and owns the ad containers shown in those rows. Header rows come first, then data with
 * one ad row at each index in adPositions, counted after the headers; the conversion methods add
 * or remove those offsets, and setAdsEnabled(false) drops the ad offsets while keeping the header
 * offset. NativeAdHolder binds one ad row and restyles the ad each time its native view changes.
 */
package app.music;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.prisario.adv.NativeAdsContainer;

import java.util.ArrayList;
import java.util.List;

import media.adfree.music.mp3player.R;

import adapter.AdPositionMapper;
import app.theme.NativeAdListener;
import app.theme.Theme;
import theme.ThemeManager;
import app.util.ColorUtil;
import app.util.DensityUtil;
import util.DrawableUtils;
import util.ViewUtils;

public class NativeAdAdapter implements AdPositionMapper {
    private final Context context;
    /**
     * Ad slot indices counted after the headers; the loops stop at the first slot above the
     * position, so they must be ascending.
     */
    private final int[] adPositions;
    private final List<NativeAdsContainer> containers;
    private int headerCount;
    private boolean adsEnabled = true;

    public NativeAdAdapter(Context context, boolean inPlay) {
        this.context = context;
        this.adPositions = inPlay ? new int[]{12} : new int[]{12};
        this.containers = new ArrayList<>();
    }

    @Override
    public int toAdapterPosition(int dataPosition) {
        // Negative positions pass through unchanged, without the header offset.
        if (dataPosition < 0) return dataPosition;
        int adapterPosition = dataPosition;
        if (adsEnabled) {
            for (int position : adPositions) {
                // Each slot at or below the running position pushes it down one row. Example: with
                // headerCount 1, data 12 reaches slot 12, becomes 13, then 14 with the header;
                // data 11 gives 12.
                if (adapterPosition >= position) adapterPosition += 1;
                else break;
            }
        }
        return adapterPosition + headerCount;
    }

    @Override
    public int toDataPosition(int adapterPosition) {
        int dataPosition = adapterPosition;
        if (adsEnabled) {
            for (int position : adPositions) {
                // Inverse of toAdapterPosition: with headerCount 1, adapter 14 is at or past slot
                // 12 + 1, drops to 13, then 12 once the header is removed.
                if (adapterPosition >= position + headerCount) dataPosition -= 1;
                else break;
            }
        }
        return dataPosition - headerCount;
    }

    // Shifts a position past every ad slot that lies before it
    public int toAdapterPositionAfterAds(int dataPosition) {
        int position = dataPosition;
        if (position == 0) return 0;
        if (adsEnabled) {
            for (int i = 0; i < adPositions.length; i++) {
                // Subtracting i turns slot i into a data index, since the i slots before it
                // already shift later rows down.
                if (dataPosition >= adPositions[i] - i) position += 1;
                else break;
            }
        }
        return position + headerCount;
    }

    public NativeAdsContainer addAdContainer(int layoutResId) {
        NativeAdsContainer container = new NativeAdsContainer(context);
        container.setGroupName("ADMOB_NATIVE_BANNER");
        container.setAutoControl(false);
        container.setInflateLayoutId(layoutResId);
        // Configured before loadAd so the load uses this layout and group; keeping the container
        // in the list lets destroyAds release it later.
        container.loadAd();
        containers.add(container);
        return container;
    }

    public boolean isHeaderPosition(int adapterPosition) {
        return adapterPosition < headerCount;
    }

    public boolean isAdItem(int adapterPosition) {
        if (adapterPosition < headerCount) return false;
        if (!adsEnabled) return false;
        int position = adapterPosition - headerCount;
        for (int adPosition : adPositions) {
            // Ascending slots allow stopping at the first slot above the position.
            if (position < adPosition) return false;
            if (position == adPosition) return true;
        }
        return false;
    }

    public void destroyAds() {
        for (NativeAdsContainer container : containers) {
            container.destroy();
        }
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public static class NativeAdHolder extends RecyclerView.ViewHolder implements NativeAdListener, NativeAdsContainer.OnNativeViewChangedListener {
        private Theme adTheme;

        public NativeAdHolder(View adView) {
            super(adView);
            // Starts with the current theme so an ad that arrives before bind is still styled; the
            // cast requires the row view to be a NativeAdsContainer.
            this.adTheme = ThemeManager.getInstance().getCurrentTheme();
            ((NativeAdsContainer) adView).setOnNativeViewChangedListener(this);
        }

        @Override
        public void onNativeAdChanged(NativeAdView nativeAdView) {
            if (nativeAdView != null) {
                // Re-applies the kept theme whenever the container swaps in a new native view.
                ThemeManager.getInstance().applyTheme(nativeAdView, adTheme, this);
            }
        }

        public void bind(Theme data) {
            if (data != null) {
                // A null theme keeps the previous one for later ad changes, though null is still
                // passed to applyTheme below.
                this.adTheme = data;
            }
            ThemeManager.getInstance().applyTheme(itemView, data, this);
        }

        @Override
        public boolean applyTheme(Theme theme, Object tag, View view) {
            if ("nativeAdButton".equals(tag)) {
                // Only views tagged nativeAdButton get a selector background with a 2dp corner
                // radius; returning true marks them handled, and other tags return false.
                int radius = DensityUtil.dpToPx(view.getContext(), 2.0f);
                Drawable bg = DrawableUtils.createSelector(ColorUtil.getColor(view.getContext(), R.color.appwall_color_install_green), 452984831, radius);
                ViewUtils.setBackground(view, bg);
                return true;
            } else {
                return false;
            }
        }
    }
}
