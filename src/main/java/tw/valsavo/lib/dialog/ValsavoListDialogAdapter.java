/*
 * Adapts a list of option strings for the list dialog, inflating the row layout when no recycled
 * row is given and writing the option's text into its tv_item view.
 */
package tw.valsavo.lib.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import tw.valsavo.lib.R;

/**
 * Rows of the list dialog: one item layout per option, showing its text.
 */
public class ValsavoListDialogAdapter extends ArrayAdapter<String> {

    public ValsavoListDialogAdapter(@NonNull Context context, @NonNull List<String> items) {
        // Resource id 0 is passed because getView below inflates the row layout itself instead of
        // using ArrayAdapter's own view creation.
        super(context, 0, items);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Inflating only when no recycled row is given keeps scrolling from creating a view per
        // item; the text is set on both paths.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.valsavo_frag_dialog_select_item, parent, false);
        }
        TextView tvItem = convertView.findViewById(R.id.tv_item);
        tvItem.setText(getItem(position));
        return convertView;
    }
}
