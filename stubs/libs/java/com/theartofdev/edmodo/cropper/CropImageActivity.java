// Stand-in for Android-Image-Cropper (CropImageActivity): a small working replacement written for this project (the real package is not served by the registry).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asks the system for an image, crops it to a centred square and returns it as a JPEG file Uri:
 * RESULT_OK with the Uri, CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error, or RESULT_CANCELED
 * when nothing was picked. It has no view of its own.
 */
public class CropImageActivity extends Activity
{
    private static final int PICK_IMAGE_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // After a re-creation the picker is already open, so it is not asked for again.
        if (savedInstanceState == null)
        {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE)
        {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null)
        {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        try
        {
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, cropToSquare(data.getData()));
            setResult(RESULT_OK, result);
        }
        catch (IOException | SecurityException e)
        {
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private Uri cropToSquare(Uri source) throws IOException
    {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source))
        {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null)
        {
            throw new IOException("Cannot decode image " + source);
        }
        // The crop is always this centred square; the real Android-Image-Cropper activity shows a
        // crop window the user moves and resizes.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file))
        {
            if (!square.compress(Bitmap.CompressFormat.JPEG, 90, out))
            {
                throw new IOException("Cannot write " + file);
            }
        }
        return Uri.fromFile(file);
    }
}
