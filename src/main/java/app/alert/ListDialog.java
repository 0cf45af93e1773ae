package app.alert;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import dialog.PlaylistLoader;

/**
 * A single-choice list dialog: a title and rows of text, the checked row marked. A tap checks the
 * row and calls the builder's listener; closing is left to it (PlaylistLoader.dismissAll).
 */
public final class ListDialog {

    private ListDialog() {
    }

    public static void show(Context context, ListDialogBuilder builder) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_single_choice, builder.items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                if (builder.checkDrawableRes != 0) {
                    view.setCheckMarkDrawable(builder.checkDrawableRes);
                }
                return view;
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(builder.title)
                .setSingleChoiceItems(adapter, builder.checkedIndex, null)
                .create();
        // The list view exists after create; its listener is the builder's own.
        dialog.getListView().setOnItemClickListener(builder.onItemClickListener);
        PlaylistLoader.show(dialog, null);
    }

    /**
     * What a list dialog shows; made with app.music.DialogBuilder.createListBuilder.
     */
    public static class ListDialogBuilder {
        public String title;
        public List<String> items;
        /** The checked row; -1 for none. */
        public int checkedIndex = -1;
        /** The check mark drawable; 0 keeps the platform's radio mark. */
        public int checkDrawableRes;
        public AdapterView.OnItemClickListener onItemClickListener;
    }
}
