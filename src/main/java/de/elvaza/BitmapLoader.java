/*
 * Loads an image file as a bitmap scaled down to fit given bounds, optionally with rounded
 * corners, and caches the result as a PNG in the app cache directory. loadScaledBitmap decodes the
 * source and computes the target size. It then either decodes a cached file named after the source
 * name, size and corner style, or scales and rounds the image and saves a copy through a
 * background BitmapSaveThread. All decoding shares one purgeable options object.
 */
package de.elvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;

public class BitmapLoader {

    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    static {
        decodeOptions.inPurgeable = true;
    }

    private Bitmap roundCorners(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        // The radius is a tenth of the width, truncated by integer division first, so width 95
        // gives 9.0.
        final float roundPx = width / 10;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the corners
        // stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Saves the bitmap on a separate thread, optionally waiting for it to
     * finish and recycling the bitmap after saving
     */
    public static void saveBitmapAsync(Bitmap bitmap, File cropFile, boolean blockThread, boolean recycleAfterSaving) {
        final Thread saveThread = new BitmapSaveThread(cropFile, bitmap, recycleAfterSaving);
        try {
            saveThread.start();
            // Joining makes the save synchronous. An interrupt while waiting returns early while
            // the save keeps running.
            if (blockThread) {
                saveThread.join();
            }
        } catch (InterruptedException e) {
            // ignore
        }
    }

    public Bitmap loadScaledBitmap(Context context, String path, int maxWidth, int maxHeight, boolean keepAspectRatio,
                                  boolean roundCorners, boolean cacheCropFile) {
        if (path == null) {
            return null;
        }
        // A null or missing path, an undecodable file, or an OutOfMemoryError at any step gives
        // null.
        Bitmap result = null;
        try {
            final File source = new File(path);
            if (!source.exists()) {
                return null;
            }
            Bitmap sourceBitmap = BitmapFactory.decodeFile(path, decodeOptions);
            if (sourceBitmap == null) {
                return null;
            }
            final int bmOriginalWidth = sourceBitmap.getWidth();
            final int bmOriginalHeight = sourceBitmap.getHeight();
            final double originalWidthToHeightRatio = 1.0 * bmOriginalWidth / bmOriginalHeight;

            // Images within both bounds keep their own size and are never enlarged. Without
            // keepAspectRatio an oversized image is stretched to exactly the maximum size.
            // Example: 1000x500 into 300x300 has ratio 2.0, which is not below 1.0, so maxHeight =
            // ceil(300 / 2.0) = 150, giving 300x150.
            if (bmOriginalHeight > maxHeight || bmOriginalWidth > maxWidth) {
                if (keepAspectRatio) {
                    // The side that hits its bound first sets the scale; a taller image is fitted
                    // to maxHeight.
                    if (originalWidthToHeightRatio < 1.0 * maxWidth / maxHeight) {
                        maxWidth = (int) Math.ceil(maxHeight * originalWidthToHeightRatio);
                    } else {
                        maxHeight = (int) Math
                                .ceil(maxWidth / originalWidthToHeightRatio);
                    }
                }
            } else {
                maxHeight = bmOriginalHeight;
                maxWidth = bmOriginalWidth;
            }
            // The name encodes size and corner style, for example "photo.jpg_300x150_rounded", so
            // different requests get different files. CacheCleanupThread finds these files by the
            // source name plus "_".
            final File cropFile = new File(context.getCacheDir(), source.getName() + "_"
                    + maxWidth + "x" + maxHeight + (roundCorners ? "_rounded" : "_cornered"));
            final String absCropFile = cropFile.getAbsolutePath();
            if (cacheCropFile && cropFile.exists()) {
                result = BitmapFactory.decodeFile(absCropFile, decodeOptions);
            } else {
                System.gc();
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, maxWidth, maxHeight, true);
                // createScaledBitmap can return the source itself when the sizes match, so the
                // source is recycled only when a new bitmap was made.
                if (scaledBitmap != sourceBitmap) {
                    sourceBitmap.recycle();
                }
                result = scaledBitmap;
                if (roundCorners) {
                    result = roundCorners(scaledBitmap);
                    scaledBitmap.recycle();
                }
                if (cacheCropFile) {
                    // A copy goes to the save thread, so the write works on its own bitmap rather
                    // than the one returned.
                    saveBitmapAsync(result.copy(result.getConfig(), result.isMutable()), cropFile, false, false);
                }
            }
        } catch (OutOfMemoryError e) {
            // give up return null
            result = null;
        }
        return result;
    }

}
