/*
 * Callback that receives the new total of selected items after each change.
 */
package app.ui.adapter;

public interface SelectionListener {

    void onSelectionCountChanged(int selectedNums);

}
