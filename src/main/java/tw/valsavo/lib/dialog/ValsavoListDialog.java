/*
 * Shows a bottom sheet that lists string options and reports the tapped position through
 * ListDialogSelectCallback. launchListDialog builds a new sheet on each call, sizes the list for
 * all rows and keeps the sheet in a static field that the click handler and debugListDialog both
 * read.
 */
package tw.valsavo.lib.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tw.valsavo.lib.R;
import tw.valsavo.lib.log.OrangeLogger;

public class ValsavoListDialog {

   /**
    * This holds the last sheet created. A new launch overwrites it without dismissing the earlier
    * sheet.
    */
   static BottomSheetDialog listDialog;

    public static interface ListDialogSelectCallback {
        void onSelected(int index);
    }

    /**
     * These are ready-made labels for picking a count from one to nine.
     */
    public static final String[] options1to9 = {"1", "2", "3", "4", "5", "6", "7", "8", "9"};

    public static void launchListDialog(Context context, String title, int defaultSelected, String[] options, @NonNull ListDialogSelectCallback listDialogSelectCallback) {
        listDialog = new BottomSheetDialog(context);
        listDialog.setContentView(R.layout.valsavo_dialog_select_list);

        TextView tvTitle = listDialog.findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }

        ListView listView = listDialog.findViewById(R.id.listview);
        // The sheet is shown only when both the title and list views are found. Otherwise the
        // error is logged and the callback never fires.
        if (listView != null && tvTitle != null) {
            // The height is fixed at 48 dp per row. For example, 9 options give 432 dp, which at a
            // display density of 2.0 becomes 864 px once truncated to int.
            float dp = 48f * options.length;
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = (int) px;
            listView.setLayoutParams(params);
            listView.requestLayout();

            List<String> list = new ArrayList<String>(Arrays.asList(options));

            ValsavoListDialogAdapter dataAdapter = new ValsavoListDialogAdapter(context, list);
            listView.setAdapter(dataAdapter);
            // Positions the list at defaultSelected.
            listView.setSelection(defaultSelected);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The sheet closes before the callback runs. position is the zero-based index
                    // into options.
                    listDialog.dismiss();
                    listDialogSelectCallback.onSelected(position);
                }
            });

            listDialog.show();
        } else {
            OrangeLogger.errorModule("launchListDialog:missing some elements...");
        }
    }

    /**
     * Logs the layout params and measured size of the container view in the last sheet. The
     * measured sizes read 0 until the sheet has been laid out.
     */
    public static void debugListDialog() {
        OrangeLogger.debugModule("ListDialog","*****************");
        if (listDialog == null) {
            OrangeLogger.debugModule("ListDialog","dialog null");
            return;
        }
        FrameLayout container = listDialog.findViewById(R.id.container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        OrangeLogger.debugModule("ListDialog", "params.width: " + params.width);
        OrangeLogger.debugModule("ListDialog", "params.height: " + params.height);
        OrangeLogger.debugModule("ListDialog", "container.height: " + container.getHeight());
        OrangeLogger.debugModule("ListDialog", "container.getWidth: " + container.getWidth());
    }
}
