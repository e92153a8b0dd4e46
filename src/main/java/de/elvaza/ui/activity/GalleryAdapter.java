/*
 * Adapter that feeds the gallery's imageRecords either to a grid, as recycled inflated item views
 * with an image and a title, or to a horizontal gallery, as a fresh ImageView per position. Both
 * paths first show a cached bitmap for the record's path. On a cache miss they load synchronously
 * only if the gallery allows it, through pendingReload for the grid and loaded for the gallery. A
 * gallery miss while loaded is false starts a CancelImageTasksTask instead.
 */
package de.elvaza.ui.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvaza.BitmapLoader;
import de.elvaza.R;

class GalleryAdapter extends BaseAdapter {

    private Context           context;

    int                       backgroundResId;
    /**
     * Fixed at construction; it also decides whether the gallery background style is read.
     */
    private boolean           gridMode;

    final Gallery gallery;

    public GalleryAdapter(Gallery gallery, Context context, boolean gridMode) {
        this.gallery = gallery;
        this.context = context;
        this.gridMode = gridMode;
        if (!this.gridMode) {
            // get an array of resources used to display the gallery
            TypedArray array = gallery.obtainStyledAttributes(R.styleable.gallery_images);
            backgroundResId = array.getResourceId(R.styleable.gallery_images_android_galleryItemBackground, 0);
            array.recycle();
        }
    }

    public int getCount() {
        return gallery.imageRecords.length;
    }

    /**
     * Items are identified only by position; callers read imageRecords themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        return gridMode ? buildGridItem(position, view, parent) : buildImageItem(position, view, parent);
    }

    private View buildGridItem(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh item view is inflated and its child views are kept in a ViewHolder tag, so
        // recycled views skip the findViewById lookups.
        if (convertView == null) {
            convertView = gallery.getLayoutInflater().inflate(R.layout.gridview_item, null);
            holder = new ViewHolder(this);
            holder.image = (ImageView) convertView.findViewById(R.id.gridview_item_image);
            holder.image.setMinimumHeight(gallery.gridImageHeight);
            holder.image.setMinimumWidth(gallery.gridImageWidth);
            holder.text = (TextView) convertView.findViewById(R.id.gridview_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Clears the image first so that a recycled view does not keep showing the previous
        // record's bitmap when this record has none yet.
        holder.image.setImageBitmap(null);
        String path = gallery.imageRecords[position].path;
        Bitmap bitmap = gallery.gridCache.get(path);
        if (bitmap != null) {
            holder.image.setImageBitmap(bitmap);
        } else if (gallery.pendingReload) {
            BitmapLoader loader = new BitmapLoader();
            bitmap = loader.loadScaledBitmap(gallery.getApplicationContext(), path, gallery.gridImageWidth, gallery.gridImageHeight, false, true, true);
            holder.image.setImageBitmap(bitmap);
        }

        holder.text.setText(gallery.imageRecords[position].title);

        return convertView;
    }

    /**
     * Unlike the grid path, this builds a new ImageView on every call and ignores convertView.
     */
    private View buildImageItem(int position, View convertView, ViewGroup parent) {

        android.widget.Gallery.LayoutParams params = new android.widget.Gallery.LayoutParams(gallery.galleryImageWidth, gallery.galleryImageHeight);
        // create a view for the gallery
        ImageView imageView = new ImageView(context);

        // apply styles
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundResource(backgroundResId);

        // show the displayed image
        imageView.setImageBitmap(null);
        String path = gallery.imageRecords[position].path;
        Bitmap bitmap = gallery.galleryCache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (gallery.loaded) {
            BitmapLoader loader = new BitmapLoader();
            bitmap = loader.loadScaledBitmap(gallery.getApplicationContext(), path, gallery.galleryImageWidth, gallery.galleryImageHeight, false, false, true);
            imageView.setImageBitmap(bitmap);
        } else {
            // Only one cancel task runs at a time: a new one starts only when none exists or the
            // previous one is no longer running.
            if (gallery.cancelTask == null || !gallery.cancelTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                gallery.cancelTask = new CancelImageTasksTask(gallery);
                gallery.cancelTask.execute();
            }
        }
        return imageView;
    }

}
