/*
 * Builds the row views for the bottom sheet's option list. Each row shows its option text in the
 * given font, and the row at selectedPosition gets selectedString appended in parentheses, so
 * option "English" with selectedString "current" reads "English (current)".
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

import java.util.ArrayList;

import tw.valsavo.lib.R;
import tw.valsavo.lib.font.ValsavoFontInfo;

//需要使用社的 adapter 傳入 (context, ArrayList(String), itemFont, selectPosition, selectString)
public class ValsavoBottomSheetFragmentDialogAdapter extends ArrayAdapter<String> {
    Context context;
    int selectedPosition;
    String selectedString;
    ValsavoFontInfo itemFont;
    public ValsavoBottomSheetFragmentDialogAdapter(@NonNull Context context,
                                                 @NonNull ArrayList<String> itemNameList,
                                                 ValsavoFontInfo itemFont,
                                                 int selectedPosition,
                                                 String selectedString) {
        // Passes resource 0 because getView inflates its own row layout instead of using
        // ArrayAdapter's default text view.
        super(context, 0, itemNameList);
        this.context = context;
        this.itemFont = itemFont;
        this.selectedPosition = selectedPosition;
        this.selectedString = selectedString;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        String itemName = getItem(position);
        // Reuses recycled rows. Text, typeface, size and color are all set again below, so a
        // reused row keeps nothing from its earlier position.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.valsavo_frag_dialog_select_item, parent, false);
        }
        if (itemName != null) {
            TextView tvItem = convertView.findViewById(R.id.tv_item);
            // A selectedPosition outside the list, such as -1, leaves every row unmarked.
            if(position == selectedPosition) {
                tvItem.setText(itemName + String.format(" (%s)", selectedString));
            } else {
                tvItem.setText(itemName);
            }
            tvItem.setTypeface(this.itemFont.getFontType());
            tvItem.setTextSize(this.itemFont.getFontSize());
            tvItem.setTextColor(this.itemFont.getFontColor());

        }
        return convertView;
    }
}
