package app.drag;

/**
 * An adapter whose rows can be reordered by {@link DragCallback}. It only updates its data;
 * DragCallback notifies the move.
 */
public interface ItemMoveAdapter {

    void onItemMove(int fromPosition, int toPosition);
}
