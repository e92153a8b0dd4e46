/*
 * Loads a scaled bitmap for one image path off the UI thread, then hands it to an ImageView and to
 * the gallery's caches. The gallery's gridMode flag chooses the grid sizes, gridTasks and
 * gridCache, or else the gallery sizes, galleryTasks and galleryCache. The background step stores
 * path and imageView in fields so that the UI-thread step can cache and show the result under the
 * same path.
 */
package de.elvaza.ui.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import de.elvaza.BitmapLoader;

class BitmapLoadTask extends AsyncTask<Object, Integer, Bitmap> {

    ImageView             imageView;
    String                path;

    final Gallery gallery;

    BitmapLoadTask(Gallery gallery) {
        this.gallery = gallery;
    }

    @Override
    protected Bitmap doInBackground(Object... imageparams) {
        return loadBitmap(imageparams);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showBitmap(result);
    }

    /**
     * Expects imageparams to hold the path first and the ImageView second. With fewer than two
     * entries it returns null, and nothing is registered or shown.
     */
    protected Bitmap loadBitmap(Object... imageparams) {
        Bitmap result = null;
        if (imageparams != null && imageparams.length > 1) {
            path = (String) imageparams[0];
            imageView = (ImageView) imageparams[1];
            if (gallery.gridMode) {
                gallery.gridTasks.add(this);
                BitmapLoader loader = new BitmapLoader();
                result = loader.loadScaledBitmap(gallery.getApplicationContext(), path, gallery.gridImageWidth, gallery.gridImageHeight, false, true, true);
            } else {
                gallery.galleryTasks.add(this);
                BitmapLoader loader = new BitmapLoader();
                result = loader.loadScaledBitmap(gallery.getApplicationContext(), path, gallery.galleryImageWidth, gallery.galleryImageHeight, false, false, true);
            }
        }
        return result;
    }

    protected void showBitmap(Bitmap result) {
        if (result != null) {
            if (gallery.gridMode) {
                // The cache receives a copy and the view is set from the cache, because the loaded
                // bitmap is recycled at the end of this method.
                gallery.gridCache.put(path, result.copy(result.getConfig(), result.isMutable()));
                if (imageView != null) {
                    imageView.setImageBitmap(gallery.gridCache.get(path));
                }
            } else {
                gallery.galleryCache.put(path, result.copy(result.getConfig(), result.isMutable()));
                if (imageView != null) {
                    imageView.setImageBitmap(gallery.galleryCache.get(path));
                }
            }
            result.recycle();
        }
    }

}
