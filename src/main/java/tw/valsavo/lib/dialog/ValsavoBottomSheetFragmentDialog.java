/*
 * Shows a bottom sheet listing option strings, with one marked as current, and reports either the
 * tapped row's index or a cancel through a listener. launch() builds an instance, copies its
 * inputs straight into fields, keeps it in a static reference and shows it through the activity's
 * fragment manager. onViewCreated then sizes the list to its row count, styles the title and
 * cancel text with the given fonts, and hands the options to
 * ValsavoBottomSheetFragmentDialogAdapter. Both click paths dismiss the sheet before calling the
 * listener.
 */
package tw.valsavo.lib.dialog;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;

import tw.valsavo.lib.R;
import tw.valsavo.lib.font.ValsavoFontInfo;
import tw.valsavo.lib.log.OrangeLogger;

/**
 *
 * 顯示 Option 選單,並回饋給呼叫者是哪一個 Option
 *
 */
public class ValsavoBottomSheetFragmentDialog extends BottomSheetDialogFragment {
    /**
     * Set by launch() instead of through fragment arguments. inputDefaultSelect is the zero-based
     * row shown as current, and inputSelectedString is the label appended to that row.
     */
    String inputTitle;
    String[] inputOptions;
    int inputDefaultSelect;
    String inputSelectedString;
    String inputCancelString;
    ValsavoFontInfo inputTitleFont;
    ValsavoFontInfo inputItemFont;
    ValsavoFontInfo inputCancelFont;

    static final String TAG = "ValsavoBottomSheetFragmentDialog";
    static final String ValsavoBottomSheetFragmentDialog_TAG = "ValsavoBottomSheetFragmentDialog_TAG";
    /**
     * Latest instance built by launch(). onViewCreated reaches the list and its handlers through
     * this field, so it must still point at the instance whose view is being created.
     */
    static ValsavoBottomSheetFragmentDialog dialog;
    AppCompatActivity parentActivity;
    ListView listView;
    ValsavoBottomSheetFragmentDialogListener listener = null;

    //callback
    public interface ValsavoBottomSheetFragmentDialogListener {
        void onSelected(int selectedPosition);
        void onCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet that the system recreates (on rotation, say) has lost its inputs and listener,
        // which launch() alone sets, so it closes instead of showing.
        if (inputOptions == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        OrangeLogger.debugLifecycle(TAG, "onCreateView");
        return inflater.inflate(R.layout.valsavo_frag_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        OrangeLogger.debugLifecycle(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        View dialogView = getView();
        // Skips all setup when inputs are absent, which is the case onCreate is already
        // dismissing.
        if (dialogView != null && inputOptions != null) {
            listView = (ListView) dialogView.findViewById(R.id.listview);
            //set select dialog height
            ViewGroup.LayoutParams layoutParams = dialog.listView.getLayoutParams();
            // Sizes the list to fit every row: 56dp per option times the count, converted to
            // pixels, so 4 options give 224dp, which is 672px at density 3.
            int size = 56; //每個列表項的高度為 56dp
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    inputOptions.length * size, parentActivity.getResources().getDisplayMetrics());
            dialog.listView.setLayoutParams(layoutParams);
            dialog.listView.requestLayout();

            TextView tvTitle = dialogView.findViewById(R.id.tv_title);
            tvTitle.setText(inputTitle);
            // The fonts are used without checks, so launch() must receive non-null font objects.
            tvTitle.setTypeface(inputTitleFont.getFontType());
            tvTitle.setTextSize(inputTitleFont.getFontSize());
            tvTitle.setTextColor(inputTitleFont.getFontColor());

            TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
            tvCancel.setText(inputCancelString);
            tvCancel.setTypeface(inputCancelFont.getFontType());
            tvCancel.setTextSize(inputCancelFont.getFontSize());
            tvCancel.setTextColor(inputCancelFont.getFontColor());

            //click cancel
            View ll_cancel = dialogView.findViewById(R.id.layout_cancel);
            // Dismisses first, then reports the cancel, and needs the listener passed to launch()
            // to be non-null.
            ll_cancel.setOnClickListener(v -> {
                dialog.dismiss();
                listener.onCancel();
            });

            ArrayList<String> tmpList = new ArrayList<String>(Arrays.asList(inputOptions));
            dialog.listView.setAdapter(
                    new ValsavoBottomSheetFragmentDialogAdapter(
                            parentActivity,
                            tmpList,
                            inputItemFont,
                            inputDefaultSelect,
                            inputSelectedString));
            // Scrolls the default row into view. The adapter separately tags that row with
            // inputSelectedString.
            dialog.listView.setSelection(inputDefaultSelect);
            // position is the zero-based index into inputOptions, so tapping the third row reports
            // 2.
            dialog.listView.setOnItemClickListener((AdapterView<?> parent, View view1, int position, long id) -> {
                        dialog.dismiss();
                        listener.onSelected(position);
                    }
            );
        }


    }

    @Override
    public int getTheme() {
        return R.style.AppBottomSheetDialogTheme;
    }


    /**
     * 建立並顯示選單對話框,選擇結果透過 listener 回傳
     */
    public static void launch(AppCompatActivity parentActivity,
                              String inputTitle,
                              String[] inputOptions,
                              int inputDefaultSelect,
                              String inputNowString,
                              String inputCancelString,
                              ValsavoFontInfo inputTitleFont,
                              ValsavoFontInfo inputItemFont,
                              ValsavoFontInfo inputCancelFont,
                              ValsavoBottomSheetFragmentDialogListener listener
    ) {

        ValsavoBottomSheetFragmentDialog.dialog = new ValsavoBottomSheetFragmentDialog();
        dialog.listener = listener;
        dialog.inputTitle = inputTitle;
        dialog.inputOptions = inputOptions;
        dialog.inputDefaultSelect = inputDefaultSelect;
        dialog.inputCancelString = inputCancelString;
        dialog.inputSelectedString = inputNowString;
        dialog.parentActivity = parentActivity;
        dialog.inputTitleFont = inputTitleFont;
        dialog.inputItemFont = inputItemFont;
        dialog.inputCancelFont = inputCancelFont;

        OrangeLogger.debugLifecycle("Before show ValsavoBottomSheetFragmentDialog");
        // show() commits the fragment asynchronously, so onCreate and onViewCreated run after
        // launch() returns, by which time every field above is set.
        dialog.show(parentActivity.getSupportFragmentManager(), ValsavoBottomSheetFragmentDialog_TAG);
    }
}
