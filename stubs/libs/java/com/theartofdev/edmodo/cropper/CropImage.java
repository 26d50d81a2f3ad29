// Stand-in for Android-Image-Cropper (CropImage): a small working replacement written for this project (the real package is not served by the registry).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts CropImageActivity for a result and reads that result back.
 */
public final class CropImage
{
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE      = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    static final String CROP_IMAGE_EXTRA_ERROR  = "CROP_IMAGE_EXTRA_ERROR";

    private CropImage()
    {
    }

    public static ActivityBuilder activity()
    {
        return new ActivityBuilder();
    }

    /**
     * Null when the crop screen returned no data (cancelled).
     */
    public static ActivityResult getActivityResult(Intent data)
    {
        if (data == null)
        {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT),
                (Exception) data.getSerializableExtra(CROP_IMAGE_EXTRA_ERROR));
    }

    public static final class ActivityBuilder
    {
        private ActivityBuilder()
        {
        }

        /**
         * Accepted for the call chain; the stand-in crops without an on-screen overlay, so there
         * are no guidelines to draw.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines)
        {
            return this;
        }

        /**
         * Opens a system file picker directly; the real builder without a Uri offers a
         * camera-or-gallery chooser first.
         */
        public void start(Activity activity)
        {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult
    {
        private final Uri       m_uri;
        private final Exception m_error;

        ActivityResult(Uri uri, Exception error)
        {
            m_uri = uri;
            m_error = error;
        }

        /**
         * A file Uri of the cropped JPEG in the cache dir.
         */
        public Uri getUri()
        {
            return m_uri;
        }

        public Exception getError()
        {
            return m_error;
        }
    }
}
