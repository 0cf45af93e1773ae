package app.callback;

import android.view.View;

/**
 * Click on a list row or on one of its views: the row's item, the clicked view and the adapter
 * position.
 */
public interface ItemClickCallback<T> {

    void onItemClick(T item, View view, int position);
}
