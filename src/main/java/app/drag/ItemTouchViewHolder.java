package app.drag;

/**
 * A view holder that takes part in drag reordering: told when its row is picked up and when it is
 * dropped.
 */
public interface ItemTouchViewHolder {

    void onItemSelected();

    void onItemClear();
}
