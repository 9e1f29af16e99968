/*
 * Arranges a flat list of photos into list rows of numberOfPicturesInRow square thumbnails and
 * supplies those rows to an AllPhotoListView. dataHasChaneged walks the photos once and fills
 * three maps: photo id to row, row to index of its first photo, and, in title mode, row to view
 * type. getCount, getItemViewType and getView read only those maps and the photos list, and
 * loadImages fills a row's thumbnails, date labels and selection marks. The moveTo methods turn a
 * photo or album into a row through the same map and scroll the list. setListView and swapData
 * must run before rows are drawn, because loadImages reads the list view's selection state and the
 * photos list.
 */
package com.elvevik.android.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.R;
import com.elvevik.android.model.dao.AlbumPhotoDataDao;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.thumbnails.ThumbnailProvider;
import com.elvevik.android.views.AllPhotoListView;
import com.elvevik.android.views.CachedImageView;
import com.elvevik.android.views.RelativeLayoutForSideShadowInAllPhotos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Items are rows, not photos: the row count comes from numberOfRows and each row's content from
 * the linker maps, not from ArrayAdapter's own item list.
 */
public class AllPhotosArrayAdapter extends ArrayAdapter<ArrayList<Photo>> {

    AlbumPhotoDataDao mockDataImplementation;
    Context context;
    private static final String TAG = "AllPhotosArrayAdapter";
    int padding;
    int sidePadding;
    /**
     * Each photo id maps to the row that shows it. If two photos share an id, the later one's row
     * wins.
     */
    public HashMap<Integer,Integer> linkerPhotoIdRowNumber;
    /**
     * Maps a row to the index in photos of the first photo it shows. loadImages starts filling a
     * row from this index.
     */
    public HashMap<Integer,Integer> linkerRowNumberFirstPhotoPosition;
    /**
     * Only rebuilt when dataHasChaneged runs in title mode, and only read by getItemViewType in
     * that mode.
     */
    public SparseIntArray linkerRowNumberWithType;
    ContentResolver contentResolver;
    /**
     * Returned by getCount. It stays 0 while photos is null or empty.
     */
    public int numberOfRows;
    /**
     * Side length in pixels of each square thumbnail, already reduced by the constructor.
     */
    public float imageWidth;
    public ArrayList<Photo> photos;
    /**
     * Source of view ids for thumbnails and header containers. It starts at 1 because
     * RelativeLayout treats an anchor id of 0 as no anchor.
     */
    int customIdCounter;
    public int numberOfPicturesInRow;
    Resources resources;
    int displayedMode;
    /**
     * Row view types. Their values 0 to 3 must stay below TYPE_COUNT, since ListView uses them as
     * indices into its recycled-view pools.
     */
    final int TYPE_JUST_PHOTOS = 0;
    final int TYPE_PHOTOS_WITH_TITLE = 1;
    final int TYPE_END_ALBUM = 2;
    final int TYPE_END_PHOTO = 3;
    final int TYPE_COUNT = 4;
    /**
     * Public display modes that changeDisplayeMode toggles between and getDisplayMode reports.
     */
    public static final int MODE_JUST_PHOTOS = 0;
    public static final int MODE_PHOTOS_WITH_TITLE = 1;
    AllPhotoListView allPhotoListView;
    private final int MICRO_KIND = MediaStore.Images.Thumbnails.MICRO_KIND;
    private final int MINI_KIND = MediaStore.Images.Thumbnails.MINI_KIND;
    /**
     * Photo to return to after a mode switch, or -1 when there is none.
     */
    public int lastPhotoId = -1;
    /**
     * While true, further mode switches reuse lastPhotoId instead of reading the first visible row
     * again. onHumanScrooll clears it.
     */
    public boolean keeLastPhotoId = false;
    private ApplicationClass.AnimateFirstDisplayListener animateFirstListener =
            new ApplicationClass.AnimateFirstDisplayListener();



    public AllPhotosArrayAdapter(Context context, float imageWidth, int sidePadding,
                                 int numberOfPicturesInRow, int displayedMode) {
        // Resource 0 is passed because every row view is built in code in getView.
        super(context,0);
        mockDataImplementation = ApplicationClass.albumDataDao;
        // A missing data source is only logged, and construction carries on.
        if (mockDataImplementation==null){
            Log.e(TAG,"Ran out of data!");
        }
        this.context = context;
        this.padding = sidePadding;
        this.sidePadding = sidePadding;
        // Each thumbnail loses one padding on each side. For example, imageWidth 120 and
        // sidePadding 8 give 120 - 16 = 104 pixels.
        this.imageWidth = imageWidth - padding*2;
        this.numberOfPicturesInRow = numberOfPicturesInRow;
        this.displayedMode = displayedMode;
        linkerPhotoIdRowNumber = new HashMap<>();
        linkerRowNumberFirstPhotoPosition = new HashMap<>();
        contentResolver = context.getContentResolver();
        numberOfRows=0;
        customIdCounter = 1;
        resources = context.getResources();
        imageResourcesChecUncheck = new int[]{R.drawable.all_photos_un_check, R.drawable.all_photos_check};
        backgroundForPhotosWithAlbums = this.getContext().getResources().
                getColor(R.color.all_photos_album_background);
        backgroundForPhotosWIthoutAlbums = this.getContext().getResources().
                getColor(R.color.all_photos_not_album_background);
        // Both selection-mark bitmaps are decoded once here and shared by every OneImageTag.
        checkBitmap = BitmapFactory.decodeResource(resources, imageResourcesChecUncheck[1]);
        unCheckBitmap = BitmapFactory.decodeResource(resources,imageResourcesChecUncheck[0]);
    }

    /**
     * Must run before any row is shown: loadImages dereferences allPhotoListView and
     * selectedPhotos without a null check. The selected set is taken from the list view, so
     * membership checks follow whatever set it returns.
     */
    public void setListView(AllPhotoListView listView){
        this.allPhotoListView = listView;
        selectedPhotos = allPhotoListView.getSelectedPhotosArray();
    }
    LinkedHashSet<Photo> selectedPhotos;
    Bitmap checkBitmap = null;
    Bitmap unCheckBitmap = null;


    /**
     * Flips between the two modes and rebuilds the rows, then scrolls back to the photo that was
     * at the top before the switch.
     */
    public void changeDisplayeMode(){
        displayedMode = displayedMode==MODE_JUST_PHOTOS?MODE_PHOTOS_WITH_TITLE:MODE_JUST_PHOTOS;
        // The top photo is read only after a user scroll. Repeated switches without scrolling keep
        // returning to the first remembered photo instead of a photo from a row the switch itself
        // scrolled to.
        if (!keeLastPhotoId) {
            if (linkerRowNumberFirstPhotoPosition != null &&
                    allPhotoListView != null) {
                // separator rows have no first photo
                Integer firstPhotoPosition = linkerRowNumberFirstPhotoPosition.get(
                        allPhotoListView.getFirstVisiblePosition());
                // This lookup has to run before dataHasChaneged, because the row maps still
                // describe the old mode here.
                lastPhotoId = firstPhotoPosition != null ? photos.get(firstPhotoPosition).photoId : -1;
            } else {
                lastPhotoId = -1;
            }
        }
        // Rebuilds the maps for the new mode; lastPhotoId is then resolved against them.
        dataHasChaneged();
        // moveToPhoto needs lastPhotoId in the new map. Every photo gets a row in both modes, so a
        // valid id always resolves.
        if (lastPhotoId != -1){
            moveToPhoto(lastPhotoId);
            keeLastPhotoId = true;
        }
    }

    public int getDisplayMode(){
        return displayedMode;
    }

    /**
     * Called on a user scroll so the next mode switch reads the top photo again.
     */
    public void onHumanScrooll(){
        keeLastPhotoId = false;
    }

    /**
     * A null list is ignored and the old photos and rows stay in place. The album scroll runs
     * after the rebuild so it uses the new row map.
     */
    public void swapData(ArrayList<Photo> photos, Album album){
        if (photos != null){
            this.photos=photos;
            dataHasChaneged();
            if (album!=null) {
                moveToAlbum(album);
            }
        }
    }

    /**
     * The id must be in the current layout: for an unknown id the map returns null, and unboxing
     * it to int throws NullPointerException.
     */
    public int getRowOfPhotoId(int photoId){
        return linkerPhotoIdRowNumber.get(photoId);
    }

    // Rebuilds the mapping of photos to list rows (and row types in title mode).
    public void dataHasChaneged(){
        // With null or empty photos the count stays 0 and the old map entries are not cleared, but
        // getCount still hides every row.
        numberOfRows = 0;
        if (allPhotoListView != null) {
            // Existing row views are invalidated before the maps change, so no on-screen row keeps
            // showing data from the old layout.
            allPhotoListView.invalidateViews();
        }
        if (photos!=null && photos.size()>0 ){
            linkerPhotoIdRowNumber.clear();
            linkerRowNumberFirstPhotoPosition.clear();
            Photo lastPhoto=null;
            int counter=0;
            int numberOfPhotoInRow=0;
            Photo firstPhotoInPhotosWithoutAlbum=null;
            // Fills rows strictly N at a time. With N = 3 and seven photos, indices 0–2 go to row
            // 0, 3–5 to row 1 (first index 3), and 6 to row 2 (first index 6). The final increment
            // then gives 3 rows.
            if (displayedMode==MODE_JUST_PHOTOS){
                for (Photo photo : photos) {
                    if (lastPhoto != null){
                        numberOfPhotoInRow++;
                        if (numberOfPhotoInRow==numberOfPicturesInRow){
                            numberOfPhotoInRow=0;
                            numberOfRows++;
                            linkerRowNumberFirstPhotoPosition.put(numberOfRows, counter);
                        }
                        linkerPhotoIdRowNumber.put(photo.photoId,numberOfRows);
                    } else {
                        linkerPhotoIdRowNumber.put(photo.photoId, numberOfRows);
                        linkerRowNumberFirstPhotoPosition.put(numberOfRows, counter);
                    }
                    lastPhoto = photo;
                    counter++;
                }
            }else {
                // Row 0 always starts as a header row. Separator and header rows are added
                // whenever the album object changes between neighbouring photos.
                linkerRowNumberWithType = new SparseIntArray();
                linkerRowNumberWithType.append(numberOfRows,TYPE_PHOTOS_WITH_TITLE);
                // Remembers the first photo of a run without an album, so the run's date range can
                // be set when the run ends.
                if (photos.get(0).album == null){
                    firstPhotoInPhotosWithoutAlbum = photos.get(0);
                }
                for (Photo photo : photos) {
                    if (lastPhoto != null){
                        // Albums are compared by reference, so photos without an album (null) form
                        // one run as long as they are adjacent. Each change ends the current row.
                        if (photo.album != lastPhoto.album) {
                            // The run without an album gets the date of its last photo as start of
                            // range. A run that reaches the end of the list is never given one
                            // here.
                            if (firstPhotoInPhotosWithoutAlbum!=null){
                                firstPhotoInPhotosWithoutAlbum.setStartDateRange(
                                        lastPhoto.getDate());
                                firstPhotoInPhotosWithoutAlbum=null;
                            }
                            numberOfRows++;
                            // From album to album, two separator rows are added, END_ALBUM then
                            // END_PHOTO. From no album to album only END_PHOTO is added, and from
                            // album to no album only END_ALBUM.
                            if (photo.album!=null){
                                if (lastPhoto.album!=null) {
                                    linkerRowNumberWithType.append(numberOfRows, TYPE_END_ALBUM);
                                    numberOfRows++;
                                }
                                linkerRowNumberWithType.append(numberOfRows,TYPE_END_PHOTO);
                            } else {
                                firstPhotoInPhotosWithoutAlbum = photo;
                                linkerRowNumberWithType.append(numberOfRows,TYPE_END_ALBUM);
                            }
                            numberOfPhotoInRow=0;
                            numberOfRows++;

                            linkerRowNumberWithType.append(numberOfRows,TYPE_PHOTOS_WITH_TITLE);
                            // Example with N = 3, a1 a2 in an album, then n1–n4 without one: row 0
                            // is the header (a1, a2), row 1 is END_ALBUM, row 2 is the header
                            // (n1–n3) with first index 2, and row 3 holds n4 with first index 5.
                            linkerRowNumberFirstPhotoPosition.put(numberOfRows, counter);
                        } else {
                            // Inside a run, a new plain-photos row starts after every N photos,
                            // counting the header row's photos too.
                            numberOfPhotoInRow++;
                            if (numberOfPhotoInRow==numberOfPicturesInRow){
                                numberOfPhotoInRow=0;
                                numberOfRows++;
                                linkerRowNumberWithType.append(numberOfRows,TYPE_JUST_PHOTOS);
                                linkerRowNumberFirstPhotoPosition.put(numberOfRows, counter);
                            }
                        }
                        linkerPhotoIdRowNumber.put(photo.photoId,numberOfRows);
                    } else {
                        linkerPhotoIdRowNumber.put(photo.photoId, numberOfRows);
                        linkerRowNumberFirstPhotoPosition.put(numberOfRows, counter);
                    }
                    lastPhoto = photo;
                    counter++;
                }
            }
            // numberOfRows has held the last row index so far, so this increment turns it into a
            // count.
            numberOfRows++;
        }
        // Runs even when there are no photos, so the list also learns about a count of 0.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts rows, including separator rows in title mode.
        return numberOfRows;
    }



    /**
     * Scrolls to the row holding the album's last photo. Nothing happens if the album is empty,
     * the photo has no row, or no list view is set.
     */
    public void moveToAlbum(Album album){
        if (album.photoCount()>0) {
            final int photoId = album.getPhotos().last().photoId;
            if (linkerPhotoIdRowNumber.get(photoId) != null &&
                    allPhotoListView != null) {
                allPhotoListView.clearFocus();
                // Posted rather than run at once, so the selection is applied after the list
                // handles layout pending from the rebuild. The map is read again when the post
                // runs.
                allPhotoListView.post(new Runnable() {
                    @Override
                    public void run() {
                        allPhotoListView.setSelection(
                                linkerPhotoIdRowNumber.get(photoId));
                    }
                });
            }

        }
    }

    /**
     * Scrolls so the album sits about albumDistanceDPX pixels from the top of the list, centred by
     * half its estimated height. A null album or an albumId of -1 goes to row 0, and a distance of
     * 0 falls back to the single-argument overload.
     */
    public void moveToAlbum(Album album, int albumDistanceDPX){
        if (album == null){
            allPhotoListView.setSelectionFromTop(0,albumDistanceDPX);
        } else {
            if (album.albumId==-1){
                allPhotoListView.setSelection(0);
            } else {
                if (albumDistanceDPX == 0) {
                    moveToAlbum(album);
                } else {
                    int photoId = album.getPhotos().first().photoId;
                    // Estimate with integer division. For 7 photos, N = 3, imageWidth 100 and
                    // padding 10: (7/3 + 1) * 110 = 330. A distance of 400 then gives h = 400 -
                    // 165 = 235, and a negative h is clamped to 0.
                    float heightOfAlbum = (album.photoCount() / numberOfPicturesInRow + 1)
                            * (imageWidth + padding);
                    int h = (int) (albumDistanceDPX - heightOfAlbum / 2.0f);
                    if (h < 0) {
                        h = 0;
                    }
                    // If the album's first photo has no row, the list goes to row 0 with the same
                    // offset.
                    Integer p = linkerPhotoIdRowNumber.get(photoId);
                    if (p != null) {
                        allPhotoListView.setSelectionFromTop(p, h);
                    } else {
                        allPhotoListView.setSelectionFromTop(0, h);
                    }
                }
            }
        }
    }

    public void moveToPhoto(Photo photo){
        moveToPhoto(photo.photoId);
    }

    /**
     * Has the same precondition as getRowOfPhotoId: an unmapped id throws when unboxed.
     */
    public void moveToPhoto(int photoId){
        allPhotoListView.setSelection(linkerPhotoIdRowNumber.get(photoId));
    }

    /**
     * Separator rows are bare containers of height padding*8. Photo rows reuse a recycled view
     * only when its tag holder matches the row's layout, and every photo row is then refilled
     * through loadImages.
     */
    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {
        PhotosHolder holder = null;

        int type = getItemViewType(position);
        // An album-end separator uses the album background and draws side and bottom shadow.
        if (type==TYPE_END_ALBUM){
            if (convertView==null){
                RelativeLayoutForSideShadowInAllPhotos containterForRelLayout =
                        new RelativeLayoutForSideShadowInAllPhotos(context);
                AbsListView.LayoutParams layoutParametersForContainer = new
                        AbsListView.LayoutParams(-1, padding*8);
                containterForRelLayout.setLayoutParams(layoutParametersForContainer);
                containterForRelLayout.setBackgroundColor(backgroundForPhotosWithAlbums);
                containterForRelLayout.setDrawLRB();
                convertView = containterForRelLayout;
            }
        } else if (type == TYPE_END_PHOTO){
            // A separator before an album uses the background for photos without an album and
            // draws no shadow.
            if (convertView==null){
                RelativeLayout containterForRelLayout = new RelativeLayout(context);
                AbsListView.LayoutParams layoutParametersForContainer = new
                        AbsListView.LayoutParams(-1, padding*8);
                containterForRelLayout.setLayoutParams(layoutParametersForContainer);
                containterForRelLayout.setBackgroundColor(backgroundForPhotosWIthoutAlbums);
                convertView = containterForRelLayout;
            }
        } else if (type == TYPE_JUST_PHOTOS){
            // A recycled header row also carries a holder that casts to PhotosHolder, so it is
            // rebuilt here instead of showing its header strip in a plain row.
            if (convertView==null || convertView.getTag() instanceof PhotoWithTitleHolder) {
                holder = new PhotosHolder(numberOfPicturesInRow);
                RelativeLayoutForSideShadowInAllPhotos mainRelativeLayout = new
                        RelativeLayoutForSideShadowInAllPhotos(context);
                mainRelativeLayout.enableDrawing(false);
                AbsListView.LayoutParams mainLayoutParameters = new
                        AbsListView.LayoutParams(
                        AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
                mainRelativeLayout.setLayoutParams(mainLayoutParameters);
                mainRelativeLayout.setBackgroundColor(getContext().getResources().
                        getColor(R.color.all_photos_not_album_background));
                RelativeLayout containterForRelLayout = new RelativeLayout(context);
                RelativeLayout.LayoutParams layoutParametersForContainer = new
                        RelativeLayout.LayoutParams(-1,RelativeLayout.LayoutParams.WRAP_CONTENT);
                containterForRelLayout.setLayoutParams(layoutParametersForContainer);
                containterForRelLayout.setPadding(0,padding*2,0,padding*2);
                mainRelativeLayout.addView(containterForRelLayout);
                RelativeLayout photosLaoyut = new RelativeLayout(context);
                RelativeLayout.LayoutParams photosLaoyutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                photosLaoyutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                photosLaoyut.setLayoutParams(photosLaoyutParams);
                initializeImagesViews(holder, photosLaoyut, null);
                // The thumbnails go in a strip aligned to the left with no anchor view, so each
                // image is aligned to the bottom of the strip.
                mainRelativeLayout.addView(photosLaoyut);                convertView = mainRelativeLayout;
                convertView.setTag(holder);
            } else {
                holder = (PhotosHolder) convertView.getTag();
            }
            // Slots are cleared first so a recycled row never shows another row's thumbnail.
            holder.clearPhotos();
            loadImages(holder, linkerRowNumberFirstPhotoPosition.get(position), position);
            Photo photo = photos.get(linkerRowNumberFirstPhotoPosition.get(position));
            // In title mode, a plain row inside an album gets the album background and side
            // shadow, so it joins its header visually.
            if (displayedMode == MODE_PHOTOS_WITH_TITLE && photo.album!=null){
                convertView.setBackgroundColor(backgroundForPhotosWithAlbums);
                ((RelativeLayoutForSideShadowInAllPhotos) convertView).enableDrawing(true);
            } else {
                convertView.setBackgroundColor(backgroundForPhotosWIthoutAlbums);
                ((RelativeLayoutForSideShadowInAllPhotos) convertView).enableDrawing(false);
            }
        } else {
            PhotoWithTitleHolder holderWithTitle = null;
            // Header rows are rebuilt unless the recycled view already holds a
            // PhotoWithTitleHolder.
            if (convertView == null || !(convertView.getTag() instanceof PhotoWithTitleHolder)) {
                holderWithTitle = new PhotoWithTitleHolder(numberOfPicturesInRow);
                RelativeLayoutForSideShadowInAllPhotos mainRelativeLayout = new
                        RelativeLayoutForSideShadowInAllPhotos(context);
                mainRelativeLayout.setDrawLRT();
                AbsListView.LayoutParams mainLayoutParameters = new
                        AbsListView.LayoutParams(
                        AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
                mainRelativeLayout.setLayoutParams(mainLayoutParameters);
                mainRelativeLayout.setBackgroundColor(getContext().getResources().
                        getColor(R.color.all_photos_not_album_background));
                RelativeLayout containterForRelLayout = new RelativeLayout(context);
                RelativeLayout.LayoutParams layoutParametersForContainer = new
                        RelativeLayout.LayoutParams(-1,RelativeLayout.LayoutParams.WRAP_CONTENT);
                containterForRelLayout.setLayoutParams(layoutParametersForContainer);
                containterForRelLayout.setPadding(0,padding*4,0,0);
                // The header container needs an id so the thumbnail strip can be placed below it.
                containterForRelLayout.setId(customIdCounter++);

                RelativeLayout relativeLayoutWithText = new RelativeLayout(context);
                RelativeLayout.LayoutParams layoutParametersForRelLAyWiTe = new
                        RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayoutWithText.setLayoutParams(layoutParametersForRelLAyWiTe);
                // Header text is inset by 8 dp on the left and 4 dp above and below.
                relativeLayoutWithText.setPadding ((int) ApplicationClass.convertDpToPixel(8),
                        (int) ApplicationClass.convertDpToPixel(4),
                        0,
                        (int) ApplicationClass.convertDpToPixel(4));

                RelativeLayout.LayoutParams relativeLayoutParameters1 =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayoutParameters1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                relativeLayoutParameters1.addRule(RelativeLayout.CENTER_VERTICAL);
                TextView text1 = new TextView(context);
                text1.setLayoutParams(relativeLayoutParameters1);
                // Placeholder texts. The date, year and album fields are always overwritten after
                // setup.
                text1.setText("June 17");
                text1.setTextColor(getContext().getResources().getColor(R.color.text_dark));
                // Fixed ids 15–19 chain the header views left to right through RIGHT_OF. They only
                // need to be unique inside relativeLayoutWithText.
                text1.setId(15);

                RelativeLayout.LayoutParams relativeLayoutParameters11 =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayoutParameters11.addRule(RelativeLayout.RIGHT_OF,15);
                relativeLayoutParameters11.addRule(RelativeLayout.CENTER_VERTICAL);
                TextView text11 = new TextView(context);
                text11.setLayoutParams(relativeLayoutParameters11);
                text11.setText("2013");
                text11.setTextColor(getContext().getResources().getColor(R.color.text_light));
                text11.setId(16);

                RelativeLayout.LayoutParams relativeLayoutParameters2 =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayoutParameters2.addRule(RelativeLayout.RIGHT_OF,16);
                relativeLayoutParameters2.addRule(RelativeLayout.CENTER_VERTICAL);
                TextView text2 = new TextView(context);
                text2.setLayoutParams(relativeLayoutParameters2);
                text2.setText("June 17");
                text2.setTextColor(getContext().getResources().getColor(R.color.text_dark));
                text2.setId(17);

                RelativeLayout.LayoutParams relativeLayoutParameters22 =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayoutParameters22.addRule(RelativeLayout.RIGHT_OF,17);
                relativeLayoutParameters22.addRule(RelativeLayout.CENTER_VERTICAL);
                TextView text22 = new TextView(context);
                text22.setLayoutParams(relativeLayoutParameters22);
                text22.setText("2013");
                text22.setTextColor(getContext().getResources().getColor(R.color.text_light));
                text22.setId(18);

                RelativeLayout.LayoutParams relativeLayoutParameters3 =
                        new RelativeLayout.LayoutParams(
                                (int) ApplicationClass.convertDpToPixel(1),
                                (int) ApplicationClass.convertDpToPixel(16));
                relativeLayoutParameters3.addRule(RelativeLayout.RIGHT_OF,18);
                relativeLayoutParameters3.addRule(RelativeLayout.CENTER_VERTICAL);
                relativeLayoutParameters3.setMargins((int) ApplicationClass.convertDpToPixel(5),0,0,0);
                View verticYLIne = new View(context);
                verticYLIne.setId(19);
                verticYLIne.setBackgroundColor(resources.getColor(R.color.devider_dark));
                verticYLIne.setLayoutParams(relativeLayoutParameters3);

                RelativeLayout.LayoutParams relativeLayoutParameters4 =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayoutParameters4.addRule(RelativeLayout.RIGHT_OF,19);
                relativeLayoutParameters4.addRule(RelativeLayout.CENTER_VERTICAL);
                relativeLayoutParameters4.setMargins((int) ApplicationClass.convertDpToPixel(5),0,0,0);
                TextView text3 = new TextView(context);
                text3.setLayoutParams(relativeLayoutParameters4);
                text3.setText("Party");
                text3.setTextColor(getContext().getResources().getColor(R.color.text_dark));

                // Both fonts are loaded from assets each time a new header row is built.
                Typeface typeFace1 = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/RobotoCondensed-Regular.ttf");
                text1.setTypeface(typeFace1);
                text11.setTypeface(typeFace1);
                text2.setTypeface(typeFace1);
                text22.setTypeface(typeFace1);
                Typeface typeFace2 = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/RobotoCondensed-Bold.ttf");
                text3.setTypeface(typeFace2);
                relativeLayoutWithText.addView(text1);
                relativeLayoutWithText.addView(text11);
                relativeLayoutWithText.addView(text2);
                relativeLayoutWithText.addView(text22);
                relativeLayoutWithText.addView(verticYLIne);
                relativeLayoutWithText.addView(text3);
                holderWithTitle.verticalSeperator = verticYLIne;
                holderWithTitle.dateHolderFirstPart = text1;
                holderWithTitle.yearHolderFirstPart = text11;
                holderWithTitle.dateHolderSecondPart = text2;
                holderWithTitle.yearHolderSecondPart = text22;
                holderWithTitle.albumHolder = text3;
                holderWithTitle.layoutHolder = mainRelativeLayout;

                containterForRelLayout.addView(relativeLayoutWithText);

                mainRelativeLayout.addView(containterForRelLayout);

                RelativeLayout photosLaoyut = new RelativeLayout(context);
                RelativeLayout.LayoutParams photosLaoyutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Places the thumbnails below the header container created above.
                photosLaoyutParams.addRule(RelativeLayout.BELOW, containterForRelLayout.getId());
                photosLaoyutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                photosLaoyut.setLayoutParams(photosLaoyutParams);
                initializeImagesViews(holderWithTitle,photosLaoyut, null);
                mainRelativeLayout.addView(photosLaoyut);

                convertView = mainRelativeLayout;
                convertView.setTag(holderWithTitle);
            } else {
                holderWithTitle = (PhotoWithTitleHolder) convertView.getTag();
            }
            // Slots are cleared for the same reason as for plain rows, then refilled from this
            // row's first photo.
            holderWithTitle.clearPhotos();
            loadImages(holderWithTitle, linkerRowNumberFirstPhotoPosition.get(position),position);
            Photo photo = photos.get(linkerRowNumberFirstPhotoPosition.get(position));
            // Only rows inside an album show the album title, and the divider only when the title
            // is valid. Other rows show empty text, no divider, no shadow and the plain
            // background.
            if (photo.album != null) {
                if (photo.album.hasWalidTitle()) {
                    holderWithTitle.albumHolder.setText(photo.album.getAlbumTitle());
                    holderWithTitle.verticalSeperator.setVisibility(View.VISIBLE);
                } else {
                    holderWithTitle.albumHolder.setText("");
                    holderWithTitle.verticalSeperator.setVisibility(View.INVISIBLE);
                }
                ((RelativeLayoutForSideShadowInAllPhotos) convertView).enableDrawing(true);
                holderWithTitle.layoutHolder.setBackgroundColor(backgroundForPhotosWithAlbums);
            } else {
                holderWithTitle.albumHolder.setText("");
                holderWithTitle.verticalSeperator.setVisibility(View.INVISIBLE);
                ((RelativeLayoutForSideShadowInAllPhotos) convertView).enableDrawing(false);
                holderWithTitle.layoutHolder.setBackgroundColor(backgroundForPhotosWIthoutAlbums);
            }
            // Date and year text come in two parts, taken from the row's first photo.
            holderWithTitle.dateHolderFirstPart.setText(photo.getDateForAllPhotosFirstPart());
            holderWithTitle.yearHolderFirstPart.setText(photo.getYearForAllPhotosFirstPart());
            holderWithTitle.dateHolderSecondPart.setText(photo.getDateForAllPhotosSecondPart());
            holderWithTitle.yearHolderSecondPart.setText(photo.getYearForAllPhotosSecondPart());
        }

        return convertView;
    }

    int backgroundForPhotosWithAlbums;
    int backgroundForPhotosWIthoutAlbums;
    int[] imageResourcesChecUncheck;

    /**
     * Holds one row's thumbnail views and their date overlays. The arrays are indexed by slot and
     * sized once to numberOfPicturesInRow, so a holder fits only rows of that width.
     */
    public class  PhotosHolder {
        public CachedImageView[] photos;
        TextView[] textViews;
        public int indexOfRowOnScreenFLV;
        public int indexSelectedPhoto;


        public PhotosHolder(int numberOfPicturesInRow){
            photos = new CachedImageView[numberOfPicturesInRow];
            textViews = new TextView[numberOfPicturesInRow];
        }

        /**
         * Clearing sUri along with the bitmap drops the image reference as well as what is shown.
         */
        public void clearPhotos(){
            for (CachedImageView iv :photos ){
                iv.sUri = null;
                iv.setImageBitmap(null);
            }
        }

        /**
         * Clamps the selected slot to the last one. With 3 slots, a value of 5 becomes 2. Returns
         * the holder so calls can be chained.
         */
        public PhotosHolder updateIndexOnScreen(int indexInList, int indexSelectedPhoto){
            this.indexOfRowOnScreenFLV = indexInList;
            this.indexSelectedPhoto = indexSelectedPhoto>=photos.length?photos.length-1:indexSelectedPhoto;
            return this;
        }

        /**
         * isVisible is forced false first so setVisible(true) always takes effect. That shows the
         * mark and resets it to unchecked on every slot that has a photo.
         */
        public void enterToSelectionMode(){
            for (ImageView im : photos){
                OneImageTag tag = (OneImageTag) im.getTag();
                if (tag.photo!=null){
                    tag.isChecked = false;
                    tag.isVisible = false;
                    tag.setVisible(true);
                }
            }
        }

        /**
         * Hides the mark on every slot, including empty ones.
         */
        public void exitFromSelectionMode(){
            for (ImageView im : photos){
                OneImageTag tag = (OneImageTag) im.getTag();
                tag.setVisible(false);
            }
        }
    }

    /**
     * Attached to each thumbnail. position is the index in photos (-1 for an empty slot),
     * parentPosition is the list row, and selectionSignImage is the mark drawn over the image.
     */
    public class OneImageTag{
        public int position;
        public Photo photo;
        boolean isVisible = false;
        public boolean isChecked = false;
        ImageView selectionSignImage;
        int parentPosition;

        public OneImageTag(ImageView selectionSignImage){
            this.selectionSignImage = selectionSignImage;
        }

        public void updeteDataInTag(int position, Photo photo, int parentPosition){
            this.position = position;
            this.photo = photo;
            this.parentPosition = parentPosition;
        }

        /**
         * Swaps the mark bitmap only when the state changes, so repeated calls with the same value
         * cost nothing.
         */
        public void setChecked(boolean newState){
            if (isChecked!=newState){
                if (!newState){
                    selectionSignImage.setImageBitmap(unCheckBitmap);
                    isChecked = false;
                } else {
                    selectionSignImage.setImageBitmap(checkBitmap);
                    isChecked = true;
                }
            }
        }

        /**
         * Showing the mark always resets it to unchecked. Callers that need the real state call
         * setChecked afterwards, as loadImages does.
         */
        public void setVisible(boolean newState){
            if (newState != isVisible){
                if (isVisible){
                    selectionSignImage.setVisibility(View.INVISIBLE);
                    isVisible = false;
                } else {
                    selectionSignImage.setVisibility(View.VISIBLE);
                    isChecked = false;
                    selectionSignImage.setImageBitmap(unCheckBitmap);
                    isVisible = true;
                }
            }
        }
    }

   private final int SHADOW_WIDTH_IN_PX = (int) ApplicationClass.convertDpToPixel(2);
   private final int SHADOW_COLOR = 0xC0E2E4E4;


    /**
     * Adds numberOfPicturesInRow slots to mainLayout. Each slot is a square CachedImageView, a
     * hidden date overlay aligned to its bottom-left, and a check mark of the same size over it.
     * The image is added first, so the overlay and mark draw above it.
     */
    public void initializeImagesViews (PhotosHolder holder, final RelativeLayout mainLayout, View v){

        mainLayout.setPadding(sidePadding,0, sidePadding, 0);
        for (int i = 0; i < numberOfPicturesInRow; i++) {
            CachedImageView imageView = new CachedImageView(context);
            RelativeLayout.LayoutParams relativeLayoutParameters1 = new
                    RelativeLayout.LayoutParams((int) imageWidth,(int)imageWidth);
            // The first slot gets 1.5 paddings on the left, and every slot gets one padding on
            // each side and two above and below.
            if (i == 0){
                relativeLayoutParameters1.setMargins((int)(padding * 1.5f), padding * 2, padding, padding * 2);
            } else {
                relativeLayoutParameters1.setMargins(padding, padding * 2, padding, padding * 2);
            }
            // The same counter value is used as this image's id and as the overlay's anchor. It is
            // incremented only at the end of the loop, so each slot's id is distinct.
            imageView.setId(customIdCounter);
            if (i>0){
                relativeLayoutParameters1.addRule(RelativeLayout.RIGHT_OF, holder.photos[i-1].getId());
            } else {
                relativeLayoutParameters1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            // Without an anchor view the images sit on the strip's bottom edge; otherwise they are
            // placed below v.
            if (v == null) {
                relativeLayoutParameters1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                relativeLayoutParameters1.addRule(RelativeLayout.BELOW, v.getId());
            }
            imageView.setLayoutParams(relativeLayoutParameters1);
            holder.photos[i] = imageView;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mainLayout.addView(holder.photos[i]);
            RelativeLayout.LayoutParams relativeLayoutParametersChS = new
                    RelativeLayout.LayoutParams((int) imageWidth, (int)imageWidth);
            relativeLayoutParametersChS.addRule(RelativeLayout.ALIGN_LEFT, imageView.getId());
            relativeLayoutParametersChS.addRule(RelativeLayout.ALIGN_BOTTOM, imageView.getId());
            TextView textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setVisibility(View.INVISIBLE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            textView.setPadding(padding, 0, 0, padding);
            textView.setBackgroundColor(0x40000000);
            // The overlay is two paddings narrower than the image and inset by one padding at left
            // and bottom.
            RelativeLayout.LayoutParams relativeLayoutParameters2 = new
                    RelativeLayout.LayoutParams((int)(imageWidth-padding*2), RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeLayoutParameters2.addRule(RelativeLayout.ALIGN_LEFT, customIdCounter);
            relativeLayoutParameters2.addRule(RelativeLayout.ALIGN_BOTTOM, customIdCounter);
            relativeLayoutParameters2.setMargins(padding,0,0,padding);
            textView.setLayoutParams(relativeLayoutParameters2);
            holder.textViews[i] = textView;
            mainLayout.addView(holder.textViews[i]);
            // The mark view is stored only in the image's tag, which is how selection code later
            // reaches it.
            ImageView checkSignImage = new ImageView(this.getContext());
            mainLayout.addView(checkSignImage, relativeLayoutParametersChS);
            imageView.setTag(new OneImageTag(checkSignImage));
            customIdCounter++;
        }

    }

    /**
     * Fills every slot of a row starting at photos index startPosition. Filling stops at the end
     * of the list, or in title mode at the first index that begins another row, and every slot
     * after that point stays empty. Video thumbnails are fetched at once, while images only get
     * their URI in sUri.
     */
    private void loadImages(PhotosHolder holder, int startPosition, int parentPosition) {
        int numberOfElements = photos.size();
        boolean newLine = false;
        Photo photo = photos.get(startPosition);
        // Sets the background on the strip that holds the thumbnails, using the album colour only
        // for album photos in title mode.
        if (photo.album!=null && displayedMode == MODE_PHOTOS_WITH_TITLE){
            ((View)holder.photos[0].
                    getParent()).setBackgroundColor(backgroundForPhotosWithAlbums);
        } else {
            ((View)holder.photos[0].
                    getParent()).setBackgroundColor(backgroundForPhotosWIthoutAlbums);
        }
        holder.photos[0].mPhoto = photo;
        holder.photos[0].setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Video slots get a MICRO_KIND thumbnail from MediaStore right away, on the calling
        // thread.
        if (photo.isVideo()){
            holder.photos[0].isVideo = true;
            holder.photos[0].setImageBitmap((MediaStore.Video.Thumbnails.
                    getThumbnail(context.getContentResolver(), photo.systemPhotoId,
                            MediaStore.Images.Thumbnails.MICRO_KIND, null)));
        } else {
            holder.photos[0].setImageBitmap(null);
            holder.photos[0].isVideo = false;
            // For images the bitmap is cleared and only the thumbnail URI is set here.
            holder.photos[0].sUri = ThumbnailProvider.getUri(photo,"image/thumbnail/tiny", -1,-1);
        }
        // In plain mode, a date overlay appears on the first photo of the list and on any photo
        // whose album object differs from the previous photo's.
        if (displayedMode == MODE_JUST_PHOTOS && (startPosition == 0 ||
                photo.album != photos.get(startPosition-1).album)){
            holder.textViews[0].setText(photo.getDateShort());
            holder.textViews[0].setVisibility(View.VISIBLE);
        } else {
            holder.textViews[0].setVisibility(View.INVISIBLE);
        }
        OneImageTag onePhotoTag = (OneImageTag) holder.photos[0].getTag();
        onePhotoTag.updeteDataInTag(startPosition, photo, parentPosition);
        // setVisible(true) resets the mark to unchecked, and the real checked state from
        // selectedPhotos is then applied.
        onePhotoTag.setVisible(allPhotoListView.isSelectionMode);
        if (allPhotoListView.isSelectionMode) {
            onePhotoTag.setChecked(selectedPhotos.contains(onePhotoTag.photo));
        }
        for (int i= 1; i < numberOfPicturesInRow; i++) {
            holder.photos[i].mPhoto = photo;
            holder.photos[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            // containsValue scans the whole row map for each slot. In plain mode only the list
            // bound applies, because rows always hold N photos except the last.
            if (!newLine &&
                    (!linkerRowNumberFirstPhotoPosition.containsValue(i + startPosition) ||
                            displayedMode != MODE_PHOTOS_WITH_TITLE) &&
                    (i + startPosition) < numberOfElements) {
                photo = photos.get(startPosition+i);
                holder.photos[i].mPhoto = photo;
                if (photo.isVideo()){
                    holder.photos[i].isVideo = true;
                    holder.photos[i].setImageBitmap((MediaStore.Video.Thumbnails.
                            getThumbnail(context.getContentResolver(), photo.systemPhotoId,
                                    MediaStore.Images.Thumbnails.MICRO_KIND, null)));
                } else {
                    holder.photos[i].isVideo = false;
                    holder.photos[i].setImageBitmap(null);
                    holder.photos[i].sUri = ThumbnailProvider.getUri(photo,"image/thumbnail/tiny", -1,-1);
                }
                OneImageTag onePhotoTag1 = (OneImageTag) holder.photos[i].getTag();
                onePhotoTag1.updeteDataInTag(startPosition+i, photo, parentPosition);
                onePhotoTag1.setVisible(allPhotoListView.isSelectionMode);
                if (allPhotoListView.isSelectionMode) {
                    onePhotoTag1.setChecked(selectedPhotos.contains(onePhotoTag1.photo));
                }
            } else {
                // Once a slot is empty, newLine keeps every later slot empty. Example: N = 3, a
                // row starting at 0 and another starting at 2 fill only slots 0 and 1.
                OneImageTag onePhotoTag1 = (OneImageTag) holder.photos[i].getTag();
                holder.photos[i].setImageBitmap(null);
                onePhotoTag1.updeteDataInTag(-1, null, parentPosition);
                onePhotoTag1.setVisible(false);
                newLine = true;
            }
            // Compares the slot's photo with the photo just before it in the list, so an album
            // boundary inside a plain row also gets a date label.
            if (displayedMode == MODE_JUST_PHOTOS && startPosition+i<numberOfElements &&
                    photo.album != photos.get(startPosition+i-1).album){
                holder.textViews[i].setText(photo.getDateShort());
                holder.textViews[i].setVisibility(View.VISIBLE);
            } else {
                holder.textViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Plain mode has only photo rows. In title mode every row index got a type during the rebuild.
     */
    @Override
    public int getItemViewType(int position) {
        return  displayedMode==MODE_JUST_PHOTOS?TYPE_JUST_PHOTOS
                :linkerRowNumberWithType.get(position);
    }

    /**
     * Four types give separator, plain and header rows separate recycle pools.
     */
    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }


    /**
     * Adds the header views that getView fills for each header row. layoutHolder is the row's
     * outer view, whose background follows the album.
     */
    class PhotoWithTitleHolder extends PhotosHolder{
        TextView albumHolder;
        TextView dateHolderFirstPart;
        TextView yearHolderFirstPart;
        TextView dateHolderSecondPart;
        TextView yearHolderSecondPart;
        public PhotoWithTitleHolder(int numberOfPhotosInRow) {
            super(numberOfPhotosInRow);
        }
        View verticalSeperator;
        RelativeLayout layoutHolder;
    }

}
