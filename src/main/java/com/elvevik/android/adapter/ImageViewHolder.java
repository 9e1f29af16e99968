/*
 * Plain holder for an image view and the data for loading its picture. The two-argument
 * constructor leaves imageId at 0 and imagePath, size and task null, so AlbumOverviewAdapter sets
 * imagePath and imageId itself when it binds a row.
 */
package com.elvevik.android.adapter;

import android.content.ContentResolver;
import android.graphics.Point;
import android.os.AsyncTask;
import android.widget.ImageView;

public class ImageViewHolder {

    public ContentResolver contentResolver;
    public AsyncTask task;
    public String imagePath;
    public int imageId;
    public ImageView imageView;
    public Point size;

   public boolean is_loaded = false;

     public ImageViewHolder(ImageView imageView, ContentResolver contentResolver, int imageId, String imagePath, Point size) {
        this.imageView = imageView;
        this.contentResolver = contentResolver;
        this.imageId = imageId;
        this.imagePath = imagePath;
        this.size = size;
    }

    public ImageViewHolder(ImageView imageView, ContentResolver contentResolver) {
        this.imageView = imageView;
        this.contentResolver = contentResolver;
    }
}
