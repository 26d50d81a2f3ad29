/*
 * Converts drawables, image views and content URIs to bitmaps, stores bitmaps as PNG files in the
 * app's private "imagedir" directory, and caches images fetched by URL. loadImageFromUrl first
 * asks loadImageCache, which looks up a file name, directory path and timestamp kept in MemoryUtil
 * under keys built from the URL, and drops entries older than IMAGE_EXPIRE_TIME. On a miss it
 * fetches through the Volley ImageLoader, hands the bitmap to the callback, and then saves it on a
 * background thread via saveImageCache, which writes the file with saveToInternalStorage and
 * records the three keys.
 */
package tw.valsavo.lib.image;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import tw.valsavo.lib.log.OrangeLogger;
import tw.valsavo.lib.network.VolleySingleton;
import tw.valsavo.lib.util.ValsavoUtil;
import tw.valsavo.lib.util.MemoryUtil;

public class ImageUtil {
    /**
     * One hour in milliseconds, 60 * 60 * 1000 = 3,600,000; cache entries older than this are
     * discarded at the next lookup.
     */
    static long IMAGE_EXPIRE_TIME = 60 * 60 * 1000;

    public static Bitmap getBitmapFromDrawable(Context context, int drawableId) {
        Drawable drawable = context.getResources().getDrawable(drawableId, null);

        return getBitmapFromDrawable(drawable);
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable) {

        // A BitmapDrawable that has a bitmap returns that same bitmap object, so drawing on the
        // result also changes the drawable's image.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables without an intrinsic size, such as a ColorDrawable reporting -1, are drawn
        // into a 1x1 bitmap so createBitmap never receives a zero or negative dimension.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds match the canvas so the drawable fills the whole bitmap; a drawable with an
        // intrinsic size of 48 by 48 becomes a 48 by 48 bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap getBitmapFromImageView(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Requires the view to hold a BitmapDrawable, since the cast is not checked.
        return ((BitmapDrawable)drawable).getBitmap();
    }

    public static void debugImage(Uri imageUri, Context context) {
        OrangeLogger.debugModule("ImageUtil", "********** Image Uri analysis ***********");
        if (imageUri == null) {
            OrangeLogger.debugModule("ImageUtil", "debugImage" + "is null.");
            return;
        }
        Bitmap bm;
        try {
            // Decodes the image behind the URI through the content resolver, then logs its size
            // through the Bitmap overload.
            bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
            debugImage(bm, context);
        } catch (IOException e) {
            OrangeLogger.debugModule("ImageUtil", "debugImage", "error: " + e);
        }
    }

    public static void debugImage(Bitmap bm, Context context) {
        OrangeLogger.debugModule("ImageUtil", "********** Image Bitmap analysis ***********");
        OrangeLogger.debugModule("ImageUtil", "debugImage", "image resolution: " + bm.getWidth() + " x " + bm.getHeight());
    }

    /**
     * Returns null when the URI cannot be read; the IOException is logged, not thrown.
     */
    public static Bitmap getBitmapFromUri(Uri imageUri, Context context) {
        try {
            Bitmap bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
            OrangeLogger.debugModule("ImageUtil", "getBitmapFromUri", "image resolution: " + bm.getWidth() + " x " + bm.getHeight());
            return bm;
        } catch (IOException e) {
            OrangeLogger.debugModule("ImageUtil", "getBitmapFromUri", "imageUri convert fail: " + e);
            return null;
        }
    }

    /**
     * Writes the bitmap as PNG into the private "imagedir" directory, replacing any file with the
     * same name. It returns the directory path rather than the file path, whether or not the write
     * succeeded, so callers must keep fileName to find the file again.
     */
    public static String saveToInternalStorage(Bitmap bitmapImage, String fileName) {
        Context context = ValsavoUtil.getApplicationContext();

        ContextWrapper cw = new ContextWrapper(context);

        File directory = cw.getDir("imagedir", Context.MODE_PRIVATE);

        File path = new File(directory, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            OrangeLogger.errorModule("ImageUtil.loadImageFromStorage", "file compress fail.");
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                OrangeLogger.errorModule("ImageUtil.loadImageFromStorage", "file close fail.");
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * path is the directory returned by saveToInternalStorage. The result is null when the file is
     * missing, reading fails, or the data cannot be decoded.
     */
    public static Bitmap loadImageFromStorage(String path, String fileName) {
        try {
            File f = new File(path, fileName);
            try (FileInputStream fis = new FileInputStream(f)) {
                return BitmapFactory.decodeStream(fis);
            }
        } catch (FileNotFoundException e) {
            OrangeLogger.errorModule("ImageUtil.loadImageFromStorage", "file not found.");
            e.printStackTrace();
        } catch (IOException e) {
            OrangeLogger.errorModule("ImageUtil.loadImageFromStorage", "file close fail.");
            e.printStackTrace();
        }
        return null;
    }

    public static boolean deleteFromStorage(String path, String fileName) {
        File f = new File(path, fileName);
        // Returns false if the file did not exist or could not be removed.
        return f.delete();
    }

    /**
     * Runs on a worker thread started by loadImageFromUrl. For a URL u it stores "fileName_u",
     * "path_u" and "timestamp_u", which loadImageCache reads back.
     */
    private static void saveImageCache(String photoUrl, Bitmap bitmap) {
        OrangeLogger.debugModule("saveImageCache", "url: " + photoUrl);
        if (photoUrl == null) {
            OrangeLogger.errorModule("saveImageCache", "photoUrl null");
            return;
        } else if (bitmap == null) {
            OrangeLogger.errorModule("saveImageCache", "bitmap null");
            return;
        }

        String fileName = MemoryUtil.getNextImageFileName();
        String path = saveToInternalStorage(bitmap, fileName);

        MemoryUtil.save("fileName_" + photoUrl, fileName);
        MemoryUtil.save("path_" + photoUrl, path);
        // This timestamp is what loadImageCache measures against IMAGE_EXPIRE_TIME.
        MemoryUtil.save("timestamp_" + photoUrl, System.currentTimeMillis());
    }

    /**
     * Returns null for a null URL, a missing key, an expired entry or an unreadable file, and any
     * null sends the caller on to a download.
     */
    private static Bitmap loadImageCache(String photoUrl) {
        if (photoUrl == null ) {
            return null;
        }

        String path = MemoryUtil.loadString("path_" + photoUrl, null);
        if (path == null) {
            return null;
        }

        String fileName = MemoryUtil.loadString("fileName_" + photoUrl, null);
        if (fileName == null) {
            return null;
        }

        // Expired cache entries are dropped and their file deleted
        long lastTimestamp = MemoryUtil.loadLong("timestamp_" + photoUrl, 0);
        // An entry saved at time 0 and read at 3,600,001 ms exceeds 3,600,000, so it is cleared. A
        // missing timestamp defaults to 0, which always counts as expired.
        if (System.currentTimeMillis() - lastTimestamp > IMAGE_EXPIRE_TIME) {
            MemoryUtil.clear("path_" + photoUrl);
            MemoryUtil.clear("fileName_" + photoUrl);
            MemoryUtil.clear("timestamp_" + photoUrl);
            deleteFromStorage(path, fileName);
            return null;
        }
        return loadImageFromStorage(path, fileName);
    }
    public interface LoadImageFromUrlCallback {
        void loadImageFromUrlResult(boolean result, Bitmap bitmap);
    }

    public static void loadImageFromUrl(Context context, final String photoUrl,
                                        final LoadImageFromUrlCallback callback) {
        // A null URL makes loadImageCache return null, so it falls through to the null check
        // below.
        Bitmap bitmap = loadImageCache(photoUrl);
        if (bitmap != null) {
            callback.loadImageFromUrlResult(true, bitmap);
            return;
        }

        if (photoUrl == null) {
            OrangeLogger.errorApi("load photo with null URL.");
            callback.loadImageFromUrlResult(false, null);
            return;
        }

        ImageLoader loader = VolleySingleton.getInstance(context).getImageLoader();
        // Volley's ImageLoader can call onResponse first with a null bitmap while the request is
        // pending and again once loaded, so the null check ignores the first call.
        loader.get(photoUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean b) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    callback.loadImageFromUrlResult(true, bitmap);
                    // The callback gets the bitmap before it is written, and the PNG compression
                    // runs on a new thread so it does not delay the caller.
                    new Thread(() -> {
                        saveImageCache(photoUrl, bitmap);
                    }).start();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                OrangeLogger.errorApi("load photo: " + photoUrl);
                if (error != null && error.networkResponse != null) {
                    OrangeLogger.errorApi("load photo with code: " + error.networkResponse.statusCode);
                }
                // Every failure reports false with a null bitmap; the status code is logged only
                // when a network response exists.
                callback.loadImageFromUrlResult(false, null);
            }
        });
    }
}
