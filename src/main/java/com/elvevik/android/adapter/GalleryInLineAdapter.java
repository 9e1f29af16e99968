/*
 * Supplies the thumbnails for one album's strip inside an overview row. swapData replaces the
 * photo list and album id and triggers a redraw, and getView builds a fresh square image view for
 * each photo. Each image carries its photo, a tiny thumbnail URI and an int[]{position, albumId}
 * tag, so tap handling can find both the photo and the album.
 */
package com.elvevik.android.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.thumbnails.ThumbnailProvider;
import com.elvevik.android.views.CachedImageView;

import java.util.ArrayList;

public class GalleryInLineAdapter extends ArrayAdapter<Photo> {

    /*********
     * Variables
     *******/
    Context context;
    LayoutInflater inflater;
    /**
     * Starts empty, so getCount returns 0 before the first swapData.
     */
    ArrayList<Photo> photos = new ArrayList<>();
    ContentResolver contentResolver;
    Resources resources;
    public static final String TAG = "GalleryInLineAdapter";
    Point screenSize;
    /**
     * One LayoutParams object shared by every container and image built in getView.
     */
    ViewGroup.LayoutParams parameters;
    int imageSize;
    ApplicationClass loader;
    int albumId;


    public GalleryInLineAdapter(Context context, Point screenSize) {
        super(context, 0);
        this.loader = (ApplicationClass) ((Activity) context).getApplication();
        this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.context =  context;
        this.contentResolver = context.getContentResolver();
        this.resources = context.getResources();
        this.screenSize = screenSize;
        // Side length is a third of the screen width minus the value convertDpToPixel returns for
        // 10. For example, a width of 1080 and a result of 30 give 360 − 30 = 330 pixels.
        imageSize = (int)((screenSize.x) / AlbumOverviewAdapter.NUMBER_OF_ELEMENT_ON_SCREEN - ApplicationClass.convertDpToPixel(10.0F));
        parameters = new ViewGroup.LayoutParams(imageSize, imageSize);
    }


    /**
     * Keeps the list as given; AlbumOverviewAdapter passes in a copy of the album's photos.
     */
    public void swapData(ArrayList<Photo> photos, int albumId) {
        this.photos = photos;
        this.albumId = albumId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    /**
     * Ignores convertView and creates a new container and image on every call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // set up image ant it`s container
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(parameters);

        CachedImageView img = new CachedImageView(context);
        img.sUri = ThumbnailProvider.getUri(photos.get(position), "image/thumbnail/tiny", -1, -1);
        img.mPhoto = photos.get(position);
        img.setLayoutParams(parameters);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setBackgroundColor(Color.WHITE);

        // For video photos, a micro thumbnail is fetched from MediaStore on the calling thread and
        // set as the bitmap at once.
        if (photos.get(position).isVideo()) {
            img.setImageBitmap(MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), photos.get(position).systemPhotoId, MediaStore.Images.Thumbnails.MICRO_KIND, null));
        }

        // The same tag array goes on both the container and the image, so a listener reading
        // either one gets the position and album id.
        img.setTag(new int[]{position, albumId});
        layout.setTag(img.getTag());

        // add container
        layout.addView(img);
        return layout;
    }
}
