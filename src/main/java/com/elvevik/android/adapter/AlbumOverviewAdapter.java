/*
 * Backs the album overview list. swapData puts the recent-photos album first, indexes the albums
 * by id and by row, gives the list its section labels and triggers a redraw. getView then binds
 * each row through a recycled AlbumBriefViewHolder. Rows are laid out as a spacer at each end, the
 * recent-photos row at position 1, and album rows from position 2 on, where position p reads
 * albumsRaw[p − 2]. Selection mode, the selected set shared with the caller and the check bitmaps
 * are used by every holder, so enableSelection and lockChildrens walk the visible children to
 * apply changes at once. Rows report gallery opens back through the SwitchingViewListener
 * callbacks, which only send tracking events.
 */
package com.elvevik.android.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.R;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.thumbnails.ThumbnailProvider;
import com.elvevik.android.tracking.TrackingHelper;
import com.elvevik.android.views.AlbumBriefGallery;
import com.elvevik.android.views.AlbumBriefView;
import com.elvevik.android.views.AlbumOverviewList;
import com.elvevik.android.views.LinearLayoutWithShadowForRMSA;

import java.util.ArrayList;
import java.util.HashSet;

public class AlbumOverviewAdapter extends ArrayAdapter<int[]> implements AlbumBriefView.SwitchingViewListener {

    private static final String TAG = "AlbumOverviewAdapter";
    /**
     * Rows per screen: getView divides the list height by it, and GalleryInLineAdapter divides the
     * screen width by it to size thumbnails.
     */
    public static final double NUMBER_OF_ELEMENT_ON_SCREEN = 3.0;

    /*********
     * Variables
     *******/
    Context context;
    LayoutInflater inflater;
    public ArrayList<Album> albumsRaw;
    public SparseArray<Album> albums;
    ContentResolver contentResolver;
    Resources resources;
    int[] from;
    int[] to;
    Point displaySize;
    /**
     * Static and rewritten on every row inflation, so all instances see the last value; e.g. a
     * 1200 px tall list gives 400.
     */
    public static int ONE_ELEMENT_HEIGHT = 0;
    /**
     * Set to the root view of the row at position 1 each time that row is bound; null until then.
     */
    public AlbumBriefView recentPhotosView = null;

    /**
     * The spacer rows at both ends share one type. The recent-photos row gets its own type so its
     * 1-pixel height and first-row shadow are never recycled into album rows, because getView sets
     * those only on that row.
     */
    private final int TYPE_RECENT_PHOTOS = 0,
            TYPE_LAST_SPACE_HOLDER = 1,
            TYPE_OTHER = 2,
            NUMBER_OF_TYPES = 3;

    ApplicationClass applicationClass;
    int[] imageResourcesChecUncheck;
    Bitmap checkBitmap, uncheckBitmap;
    final Animation animFlipInNext, animFlipOutNext, animFlipInPrevious, animFlipOutPrevious;
    AlbumOverviewList list;
    /**
     * Replaced in the constructor by the caller's set, so clearing it in enableSelection also
     * clears the caller's set.
     */
    protected HashSet<Album> mSelectedAlbums = new HashSet<Album>();
    boolean isSelectionMode;

    /**
     * Maps an albumId to its index in albumsRaw; the list row of that album is the index plus 2.
     */
    public SparseIntArray linkerAlbumIdRowNumber = null;

    public AlbumOverviewAdapter(final AlbumOverviewList list, Context context, HashSet<Album> selectedItems, Point size) {
        super(context, 0);
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.contentResolver = context.getContentResolver();
        resources = context.getResources();
        displaySize = size;
        mSelectedAlbums = selectedItems;
        // Casts the context to Activity, so the adapter must be built with an Activity context.
        applicationClass = (ApplicationClass) ((Activity) context).getApplication();

        // album field indexes shown in the text views of "to"
        from = new int[]{0, 0, 0, 0, 0, 0};
        // Entries 0 and 4 stay 0: index 0 pairs with the cover image and is never read as text,
        // while the title view at index 4 shows getField(0).
        from[1] = Album.ALBUM_DAY_CREATING;
        from[2] = Album.ALBUM_MONTH_CREATING;
        from[3] = Album.ALBUM_PHOTO_NUMBER;
        from[5] = Album.ALBUM_YEAR_CREATING;

        // Same order as from: from[i] picks the field shown in the view with id to[i]; to[0] is
        // the cover image and the rest are text views.
        to = new int[]{
                R.id.RMS1coverImage, R.id.RMS1day, R.id.RMS1month, R.id.RMS1numberOfPhotos, R.id.RMS1albumTitle,
                R.id.RMS1year, };

        imageResourcesChecUncheck = new int[]{R.drawable.selection, R.drawable.selection_ok};

        animFlipInNext = AnimationUtils.loadAnimation(context, R.anim.right_slide_in);
        animFlipOutNext = AnimationUtils.loadAnimation(context, R.anim.right_slide_out);
        animFlipInPrevious = AnimationUtils.loadAnimation(context, R.anim.left_slide_in);
        animFlipOutPrevious = AnimationUtils.loadAnimation(context, R.anim.left_slide_out);

        // Decoded once and shared by every row's check sign; index 1 is the checked drawable and
        // index 0 the unchecked one.
        checkBitmap = BitmapFactory.decodeResource(resources, imageResourcesChecUncheck[1]);
        uncheckBitmap = BitmapFactory.decodeResource(resources, imageResourcesChecUncheck[0]);
    }

    /**
     * Inserts the recent album at index 0 of the list passed in, so the caller's list grows by one
     * and albumsRaw is that same list. A null list leaves the old data in place. Albums that share
     * an id keep only the last one in albums and linkerAlbumIdRowNumber, while albumsRaw keeps
     * them all.
     */
    public void swapData(ArrayList<Album> rawAlbums) {

        if (rawAlbums != null) {

            rawAlbums.add(0, ApplicationClass.albumDataDao.getRecentAlbum());
            this.albums = new SparseArray<Album>(rawAlbums.size());
            linkerAlbumIdRowNumber = new SparseIntArray();
            this.albumsRaw = rawAlbums;
            int position = 0;
            // One section label per albumsRaw entry, in the same order, handed to the list.
            String[] sectionStrings = new String[rawAlbums.size()];

            for (Album a : rawAlbums) {
                this.albums.put(a.albumId, a);
                sectionStrings[position] = a.getField(Album.ALBUM_DATE_FOR_SECTION);
                this.linkerAlbumIdRowNumber.put(a.albumId, position);
                position++;
            }

            list.setSections(sectionStrings);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the selection whenever the mode is switched on or off and updates only the rows now
     * on screen. Rows bound later pick up the mode in getView through setVisible. Children without
     * a holder tag, the spacer rows, are skipped.
     */
    public void enableSelection(boolean enable) {

        isSelectionMode = enable;
        this.mSelectedAlbums.clear();

        list.closeAllChildren();

        int numberOfChildren = list.getChildCount();
        for (int i = 0; i < numberOfChildren; i++) {

            AlbumBriefViewHolder holder = (AlbumBriefViewHolder) list.getChildAt(i).getTag();

            if (holder != null) {
                holder.setVisible(isSelectionMode);
            }
        }
    }

    /**
     * Passes the lock to the flipper of each visible album row; rows bound later are not set here.
     */
    public void lockChildrens(boolean lock) {

        int numberOfChildren = list.getChildCount();

        for (int i = 0; i < numberOfChildren; i++) {
            AlbumBriefViewHolder holder = (AlbumBriefViewHolder) list.getChildAt(i).getTag();

            if (holder != null) {
                holder.viewFliper.setLockState(lock);
            }
        }
    }

    @Override
    public int getCount() {
        if (albums == null)
            return 0;
        // Adds two spacers and the recent-photos row at position 1. For example, albums holding
        // the recent album and 5 others gives 6 + 3 = 9 rows, with positions 0 and 8 as spacers.
        return albums.size() + 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Both spacer positions get the same view type, so a recycled view is reused as it is.
        if (position == getCount() - 1 || position == 0) {
            convertView = convertView == null ? inflater.inflate(R.layout.rmsa1list_view_last_separator, parent, false) : convertView;
        } else {
            // set up the viewHolder
            AlbumBriefViewHolder holder;

            if (convertView == null) {
                // "inflate" the layout for event
                ONE_ELEMENT_HEIGHT = (int) ((list.getHeight()) / NUMBER_OF_ELEMENT_ON_SCREEN);
                convertView = inflater.inflate(R.layout.rmsa1list_view, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ONE_ELEMENT_HEIGHT));
                ((LinearLayout) convertView.findViewById(R.id.RMS1ViewHolder)).getLayoutParams().height = ONE_ELEMENT_HEIGHT;
                // texts has one slot per entry of to; slot 0 stays null because to[0] is the cover
                // image.
                holder = new AlbumBriefViewHolder((ImageView) convertView.findViewById(to[0]), contentResolver, to.length);

                // set up the viewholder
                for (int i = 1; i < to.length; i++) {
                    holder.texts[i] = (TextView) convertView.findViewById(to[i]);
                }

                // set custom fonts
                Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Bold.ttf");
                holder.texts[4].setTypeface(face);
                Typeface number = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
                holder.texts[3].setTypeface(number);

                // set up the check sign
                holder.selectionSignImage = (ImageView) convertView.findViewById(R.id.RMS1checkedSign);

                // set up the view flipper and image gallery
                holder.viewFliper = (AlbumBriefView) convertView.findViewById(R.id.RMS1ViewFlipper);
                holder.viewFliper.setListener(this);
                holder.gallery = (AlbumBriefGallery) holder.viewFliper.findViewById(R.id.RMS1gallery);
                holder.gallery.setAdapter(new GalleryInLineAdapter(context, this.displaySize));
                holder.positionInGallery = -1;

                convertView.setTag(holder);
                // Stores the starting horizontal scroll so that scrollTo at the end of binding
                // puts reused rows back there.
                holder.scrollX = convertView.getScrollX();

            } else {
                holder = (AlbumBriefViewHolder) convertView.getTag();
            }

            //fill elements
            Album album;

            // Row 2 shows albumsRaw[0], the recent album that swapData inserted. Row 1 (p − 2 =
            // −1) instead fetches the recent album from albumDataDao, is given a 1-pixel height
            // and is kept as recentPhotosView.
            if (position - 2 > -1) {
                album = albumsRaw.get(position - 2);
            } else {
                ((LinearLayoutWithShadowForRMSA) convertView.findViewById(R.id.RMS1ViewHolder)).setIsFirst(true);
                album = ApplicationClass.albumDataDao.getRecentAlbum();
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
                recentPhotosView = (AlbumBriefView) convertView;
            }

            // The gallery adapter below gets a copy of this album's photo list together with the
            // album id, which it tags onto every thumbnail.
            holder.album = album;
            // −1 for the recent-photos row, otherwise the index into albumsRaw.
            holder.position = position - 2;
            ((GalleryInLineAdapter) holder.gallery.getAdapter()).swapData(new ArrayList<Photo>(holder.album.getPhotos()), holder.album.albumId);


            // Fills text slots 1 to 5 from the matching field in from; slot 0 is skipped.
            for (int i = 1; i < to.length; i++) {
                holder.texts[i].setText(album.getField(from[i]));
            }

            // load image
            holder.imagePath = album.getCoverPhotoPath();
            holder.imageId = album.getCoverPhotoId();
            // photo is null when no photo matches the cover id, and it then takes the image branch
            // below.
            Photo photo = ApplicationClass.albumDataDao.getPhotoById(holder.imageId);

            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The placeholder is set before the load starts, so a reused row does not keep showing
            // the previous album's cover.
            holder.imageView.setImageResource(R.drawable.logo_placeholder);

            // Video covers request a video thumbnail URI; everything else, including a null photo,
            // requests an image thumbnail URI. Both use the big size.
            if (photo != null && photo.isVideo()) {
                ApplicationClass.generalImageLoader.displayImage(ThumbnailProvider.getUri(photo, "video/thumbnail/big", -1, -1), holder.imageView, animateFirstDisplayListener);
            } else {
                ApplicationClass.generalImageLoader.displayImage(ThumbnailProvider.getUri(photo, "image/thumbnail/big", -1, -1), holder.imageView, animateFirstDisplayListener);
            }

            // setVisible runs before setChecked because making the sign visible resets it to
            // unchecked. setChecked then sets it from mSelectedAlbums for the album now bound.
            // Both return early for album −1, so the recent row never shows a sign.
            holder.setVisible(isSelectionMode);

            if (isSelectionMode) {
                holder.setChecked(mSelectedAlbums.contains(holder.album));
            }
            convertView.scrollTo(holder.scrollX, 0);
        }

        return convertView;
    }

    /**
     * One listener shared by every cover load in getView.
     */
    ApplicationClass.AnimateFirstDisplayListener animateFirstDisplayListener = new ApplicationClass.AnimateFirstDisplayListener();

    /**
     * Looks the id up in the map built by swapData; an id that is not there gives null.
     */
    public Album getAlbumById(int albumId) {
        return this.albums.get(albumId);
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0 || position == getCount() - 1) {
            return TYPE_LAST_SPACE_HOLDER;
        }

        if (position > 1) {
            return TYPE_OTHER;
        }

        return TYPE_RECENT_PHOTOS;
    }

    @Override
    public int getViewTypeCount() {
        return NUMBER_OF_TYPES;
    }


    @Override
    public void onGoToOverView(AlbumBriefView caller) {
    }

    /**
     * Album id −1 gets the recent-photos tracking event; every other album gets the preview event.
     */
    @Override
    public void onGoTGallery(AlbumBriefView caller) {

        AlbumOverviewAdapter.AlbumBriefViewHolder holder =
                (AlbumOverviewAdapter.AlbumBriefViewHolder) caller.getTag();

        // album id -1 is the recent photos album
        if (holder.album.albumId == -1) {
            TrackingHelper.previewRecent();
        } else {
            TrackingHelper.opendAlbumPreview();
        }
    }

    /**
     * Row holder stored as the row view's tag. It is an inner class so setChecked and setVisible
     * can use the adapter's shared check bitmaps.
     */
    public class AlbumBriefViewHolder extends ImageViewHolder {
        public TextView[] texts;
        /**
         * List position minus 2, so −1 for the recent-photos row.
         */
        public int position;
        public boolean isVisible;
        public boolean isChecked;
        public ImageView selectionSignImage;
        public Album album;
        public AlbumBriefView viewFliper;
        public AlbumBriefGallery gallery;
        public int scrollX;
        int positionInGallery;

        public AlbumBriefViewHolder(ImageView imageView, ContentResolver contentResolver, int size) {
            super(imageView, contentResolver);
            texts = new TextView[size];
            isVisible = false;
        }

        /**
         * Changes the sign only when the state differs; the recent album (id −1) is never checked.
         */
        public void setChecked(boolean isChecked) {

            ///we can't select album=RECENT
            if (this.isChecked == isChecked || album.albumId == -1) {
                return;
            }

            if (!isChecked) {
                selectionSignImage.setImageBitmap(uncheckBitmap);
                this.isChecked = false;
            } else {
                selectionSignImage.setImageBitmap(checkBitmap);
                this.isChecked = true;
            }
        }

        /**
         * Showing the sign always starts it unchecked, while hiding it leaves isChecked as it was.
         * Does nothing for the recent album.
         */
        public void setVisible(boolean isVisible) {

            if (isVisible == this.isVisible || album.albumId == -1) {
                return;
            }

            if (this.isVisible) {
                selectionSignImage.setVisibility(ImageView.INVISIBLE);
                this.isVisible = false;
            } else {
                selectionSignImage.setVisibility(ImageView.VISIBLE);
                this.isChecked = false;
                selectionSignImage.setImageBitmap(uncheckBitmap);
                this.isVisible = true;
            }
        }
    }
}
