package tw.valsavo.lib.util;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TextViewUtil {

    public static void autoSize(TextView tvField, String strSegment, int nTextViewWidth, int displaySize,
                                int minSize, int maxSize) {
        if (strSegment == null) return;
        if (tvField == null) return;
        // Integer division rounds the size down before it is clamped; an empty strSegment is
        // sized as one character.
        int textSize = ((nTextViewWidth * displaySize) / Math.max(1, strSegment.length()));
        // The maximum is applied first, so if minSize is greater than maxSize, the minimum
        // wins.
        if (textSize > maxSize) {
            textSize = maxSize;
        }
        if (textSize < minSize) {
            textSize = minSize;
        }
        // The size is set in scaled pixels, using the single-argument setTextSize.
        tvField.setTextSize(textSize);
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
