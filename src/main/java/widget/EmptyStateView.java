package widget;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import media.adfree.music.mp3player.R;

import theme.ThemeManager;

/**
 * The empty state of a list. It inflates {@code layout_list_empty} into the given ViewStub the
 * first time it is needed: a loading spinner, or an optional icon, a message and an optional
 * action button. While the empty state shows, the list itself is hidden.
 */
public class EmptyStateView {

    private final RecyclerView recyclerView;
    private final ViewStub stub;
    private View root;

    private boolean shown;
    private boolean loading;
    private boolean showIcon;
    private boolean showButton;
    private boolean buttonEnabled = true;
    private int imageRes;
    private String text;
    private String buttonText;
    private View.OnClickListener buttonClickListener;

    public EmptyStateView(RecyclerView recyclerView, ViewStub stub) {
        this.recyclerView = recyclerView;
        this.stub = stub;
        stub.setLayoutResource(R.layout.layout_list_empty);
    }

    public void show() {
        shown = true;
        update();
    }

    public void hide() {
        shown = false;
        update();
    }

    /**
     * While loading only the spinner shows, whether or not the empty state is shown.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        update();
    }

    public void setEmptyText(String text) {
        this.text = text;
        update();
    }

    /**
     * Sets the icon and shows it.
     */
    public void setEmptyImage(int drawableRes) {
        this.imageRes = drawableRes;
        this.showIcon = true;
        update();
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        update();
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
        update();
    }

    public void setButtonEnabled(boolean enabled) {
        this.buttonEnabled = enabled;
        update();
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
        update();
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        this.buttonClickListener = listener;
        update();
    }

    private void update() {
        boolean visible = shown || loading;
        if (root == null) {
            // The stub is inflated only once something has to be seen.
            if (!visible) return;
            root = stub.inflate();
            ThemeManager.getInstance().applyTheme(root);
        }
        root.setVisibility(visible ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(shown && !loading ? View.INVISIBLE : View.VISIBLE);
        root.findViewById(R.id.empty_loading).setVisibility(loading ? View.VISIBLE : View.GONE);

        ImageView image = root.findViewById(R.id.empty_image);
        image.setVisibility(!loading && showIcon ? View.VISIBLE : View.GONE);
        if (imageRes != 0) image.setImageResource(imageRes);

        TextView message = root.findViewById(R.id.empty_text);
        message.setVisibility(loading ? View.GONE : View.VISIBLE);
        if (text != null) message.setText(text);

        TextView button = root.findViewById(R.id.empty_button);
        button.setVisibility(!loading && showButton ? View.VISIBLE : View.GONE);
        button.setEnabled(buttonEnabled);
        if (buttonText != null) button.setText(buttonText);
        button.setOnClickListener(buttonClickListener);
    }
}
