package tw.valsavo.lib.util;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TextViewUtil {

    public static void autoSize(TextView tvField, String strSegment, int nTextViewWidth, int displaySize,
                                int etaMinSize, int etaMaxSize) {
        if (strSegment == null) return;
        if (tvField == null) return;
        // Integer division rounds the size down before it is clamped; an empty strSegment is
        // sized as one character.
        int auto_sizer = ((nTextViewWidth * displaySize) / Math.max(1, strSegment.length()));
        // The maximum is applied first, so if etaMinSize is greater than etaMaxSize, the minimum
        // wins.
        if (auto_sizer > etaMaxSize) {
            auto_sizer = etaMaxSize;
        }
        if (auto_sizer < etaMinSize) {
            auto_sizer = etaMinSize;
        }
        // The size is set in scaled pixels, using the single-argument setTextSize.
        tvField.setTextSize(auto_sizer);
        tvField.setText(strSegment);
    }

    public static void makeViewGone(AppCompatActivity activity, int textViewID) {
        // Posted to the UI thread because views may only be changed there. If no view has this ID,
        // it throws inside that posted task.
        activity.runOnUiThread(() -> {
            View textView = activity.findViewById(textViewID);
            textView.setVisibility(View.GONE);
        });
    }

}
