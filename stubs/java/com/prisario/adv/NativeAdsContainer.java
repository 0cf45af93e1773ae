// Stand-in for the outside ad library com.prisario.adv (not available from any registry), written from its callers
// in this project. There is no ad network here, so the container never receives an ad and stays empty.
package com.prisario.adv;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * A list row that shows a native ad of a named ad group, laid out with a given layout, once one is loaded.
 */
public class NativeAdsContainer extends FrameLayout {

    /**
     * Told when the container's ad view is replaced (null when it is removed).
     */
    public interface OnNativeViewChangedListener {
        void onNativeAdChanged(NativeAdView nativeAdView);
    }

    private String groupName;
    private boolean autoControl = true;
    private int inflateLayoutId;
    private OnNativeViewChangedListener listener;

    public NativeAdsContainer(Context context) {
        super(context);
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setAutoControl(boolean autoControl) {
        this.autoControl = autoControl;
    }

    public void setInflateLayoutId(int inflateLayoutId) {
        this.inflateLayoutId = inflateLayoutId;
    }

    public void setOnNativeViewChangedListener(OnNativeViewChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Asks for an ad; none comes here, so the container keeps no child and takes no room.
     */
    public void loadAd() {
    }

    public void destroy() {
        removeAllViews();
        if (listener != null) {
            listener.onNativeAdChanged(null);
        }
    }
}
