/*
 * A pager adapter that turns a list of photos into full-screen pages: images through a zoomable
 * PhotoView and videos through VideoPlayer instances. When an A/B value is set, it adds one
 * closing album page after the last photo. swapData replaces the list and notifies the observers
 * held in the adapter's own DataSetObservable. instantiateItem builds each page and tags it with
 * its position or its player, and destroyItem releases the player found on the tag. Saved playback
 * times keyed by position let a recreated video page seek back and resume, and a flip hint is
 * shown on the first page or faded on the start position.
 */
package com.elvevik.android.views.vertical.view.pager;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.OnePhotoViewerActivity;
import com.elvevik.android.R;
import com.elvevik.android.Video.VideoPlayer;
import com.elvevik.android.adapter.AlbumAdapter;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.thumbnails.ThumbnailProvider;
import com.elvevik.android.views.HackyViewPagerLandscape;
import com.elvevik.android.views.TransparentTitleBarWithBackbutton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import uk.co.senab.photoview.PhotoView;

public class OnePhotoPagerAdapterLandscape extends PagerAdapter {

    private static final String TAG = "OnePhotoPagerAdapter";
    ArrayList<Photo> photos;
    Context context;
    /**
     * Observers registered by the pager are kept here rather than in the base class, which is why
     * notifyDataSetChanged, registerDataSetObserver and unregisterDataSetObserver are overridden
     * together.
     */
    private DataSetObservable mObservable = new DataSetObservable();
    HackyViewPagerLandscape pager;
    LayoutInflater mInflater;
    HashSet<VideoPlayer> videosInstances;
    /**
     * -1 means no end page; only the album constructor sets a real value, where 1 picks the action
     * page layout and any other value picks the sponsor layout.
     */
    int abTestValue = -1;
    View lastPage = null;
    AlbumAdapter.EnadPageSponsorsOrShareListener listener = null;
    Album album = null;
    /**
     * Players and saved seek positions, both keyed by page position; the times map is filled from
     * the constructor or setVideoTimes.
     */
    HashMap<Integer, VideoPlayer> mVideoInstances = new HashMap<Integer, VideoPlayer>();
    HashMap<Integer, Integer> mVideoTimes = new HashMap<Integer, Integer>();
    VideoPlayer instance;

    /**
     * This constructor leaves abTestValue at -1 and listener and album null, so no end page is
     * built. The saved times are copied in, so later changes to the caller's map are not seen.
     */
    public OnePhotoPagerAdapterLandscape(Context context,
                                         HashSet<VideoPlayer> videosInstances, HackyViewPagerLandscape pager,
                                         HashMap<Integer, Integer> videoTimes) {
        this.context = context;
        this.pager = pager;
        this.abTestValue = -1;
        if(videoTimes != null)
            mVideoTimes.putAll(videoTimes);
        listener = null;
        this.videosInstances = videosInstances;
        mInflater = LayoutInflater.from(context);
    }
    ImageView flip = null;
    /**
     * Page position that shows the fading flip hint once; it is reset to -1 after that page is
     * built.
     */
    int start_position = -1;

    public void setStartPosition(int p)
    {
        start_position = p;
    }

    public OnePhotoPagerAdapterLandscape(Context context,
                                         HashSet<VideoPlayer> videosInstances, HackyViewPagerLandscape pager,
                                         AlbumAdapter.EnadPageSponsorsOrShareListener listener, Album album,
                                         HashMap<Integer, Integer> videoTimes) {
        // Chains to the short constructor first, then replaces the A/B value and sets the end page
        // data.
        this(context, videosInstances, pager, videoTimes);
        this.abTestValue = ApplicationClass.getValueForABtest();
        this.listener = listener;
        this.album = album;
    }

    public void swapData(ArrayList<Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        // For example, 10 photos with an A/B value of 1 give 11 pages, and index 10 is the end
        // page.
        if (photos == null) {
            return 0;
        }
        if (abTestValue == -1) {
            return photos.size();
        }
        // One extra page at the end of the album
        return photos.size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are RelativeLayout or LinearLayout roots compared by identity; an object of any
        // other type never matches.
        boolean result = true;
        if (object instanceof RelativeLayout) {
            if (view != (RelativeLayout) object) {
                result = false;
            }
        } else if (object instanceof LinearLayout) {
            if (view != (LinearLayout) object) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Video pages carry their VideoPlayer as tag, while image and end pages carry an Integer
        // position, so only video pages release anything here.
        View v = (View) object;
        if (v.getTag() instanceof VideoPlayer) {
            ((VideoPlayer) v.getTag()).releaseVideo();
        }

        ((HackyViewPagerLandscape) container).removeView((View) object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView;
        // The last index becomes the end page only while the A/B value is active; this branch
        // needs album and listener, which only the longer constructor sets.
        if (position == getCount() - 1 && abTestValue!=-1) {
            if(abTestValue == 1) {
                lastPage = mInflater.inflate(
                        R.layout.end_album_layout1, container, false);
                TransparentTitleBarWithBackbutton tmp = (TransparentTitleBarWithBackbutton) lastPage
                        .findViewById(R.id.TTMtransparenttopMenu);
                // The end layouts embed a title bar that is kept invisible on this page.
                tmp.setVisibility(View.INVISIBLE);

                lastPage.findViewById(R.id.EAadidionaCreateCollage)
                        .setOnClickListener(onClickListenerForEndPages);
                lastPage.findViewById(R.id.EAadidionaCreatePhotoBook)
                        .setOnClickListener(onClickListenerForEndPages);
                lastPage.findViewById(R.id.EAadidionaLockThisAlbum)
                        .setOnClickListener(onClickListenerForEndPages);
                lastPage.findViewById(R.id.EAadidionaOrderPrints)
                        .setOnClickListener(onClickListenerForEndPages);
                lastPage.findViewById(R.id.EAadidionaSendPostCard)
                        .setOnClickListener(onClickListenerForEndPages);
                lastPage.findViewById(R.id.EAadidionaShareThisAlbum)
                        .setOnClickListener(onClickListenerForEndPages);

                TextView albumTitle = (TextView) lastPage
                        .findViewById(R.id.EAAOalbumTitle);

                albumTitle.setText(album.getAlbumTitle());

                TextView number = (TextView) lastPage
                        .findViewById(R.id.EAAOnumberOfPhotos);
                // Builds a count label such as "24 photos" from the album's own photo list, not
                // from the adapter list.
                number.setText(new StringBuilder(String.valueOf(album.getPhotos()
                        .size())).append(" photos").toString());

                Photo coverPhoto = ApplicationClass.albumDataDao
                        .getPhotoById(album.getCoverPhotoId());

                if (coverPhoto != null)
                    ApplicationClass.generalImageLoader.displayImage(
                            ThumbnailProvider
                                    .getUri(coverPhoto, "image/thumbnail/big", -1, -1), (ImageView)lastPage.findViewById(R.id.EAAOcoverImage));
            }
            else
            {
                lastPage = mInflater.inflate(
                        R.layout.end_album_layout2, container, false);
                TransparentTitleBarWithBackbutton tmp = (TransparentTitleBarWithBackbutton) lastPage
                        .findViewById(R.id.TTMtransparenttopMenu);
                tmp.setVisibility(View.INVISIBLE);
                lastPage.findViewById(R.id.EAsponsorImage)
                        .setOnClickListener(onClickListenerForEndPages);


            }

            ((HackyViewPagerLandscape)container).addView(lastPage, 0);
            // Tagged with its position, so destroyItem finds no player on it.
            lastPage.setTag(position);

            return lastPage;
        } else {
            // Photo pages map positions directly to list indices, so the end page index is never
            // used here.
            final Photo photo = photos.get(position);
            if (!photo.isVideo()) {
                RelativeLayout imageContainer = (RelativeLayout) mInflater
                        .inflate(R.layout.one_photo_image, container, false);


                PhotoView imageView = (PhotoView) imageContainer
                        .findViewById(R.id.imageView);

                ApplicationClass.generalImageLoader
                        .displayImage(
                                ThumbnailProvider.getUri(photo,
                                        "image/thumbnail/base", -1, -1),
                                imageView);

                imageContainer.setTag(position);
                itemView = imageContainer;

            } else {
                RelativeLayout videoContainer = (RelativeLayout) mInflater
                        .inflate(R.layout.one_photo_video, container, false);

                itemView = videoContainer;

                if(!mVideoInstances.containsKey(position))
                {
                    mVideoInstances.remove(position);
                }

                // Every instantiation creates a new player and replaces any map entry for this
                // position; the context must be an OnePhotoViewerActivity because of the cast.
                instance = new VideoPlayer(
                        (OnePhotoViewerActivity) context, photo,
                        position, videoContainer);

                mVideoInstances.put(position, instance);

                Log.i("video", "restore");


                // Resume a video from its saved playback time
                if (mVideoTimes.containsKey(position)) {
                    Log.e("video", "restore"+position);

                    instance.seekTo(mVideoTimes.get(position));
                    // After seeking to the saved time, playback is toggled 100 ms later through
                    // ToggleTask, once the container has been posted to.
                    videoContainer.postDelayed(new ToggleTask(instance), 100);
                }

                mVideoInstances.put(position, instance);
                // Tagging the page with its player lets destroyItem release the video when the
                // page leaves the pager.
                videoContainer.setTag(instance);
            }
            // Page 0 shows the left flip guide when ApplicationClass.displayFlipGuide returns true
            // for this key; otherwise only the start position gets the fading hint.
            if(position == 0 && ApplicationClass.displayFlipGuide("flip_guide_one_photo_horizontal", true))
            {
                ImageView flip=(ImageView) ((ViewGroup)itemView).findViewById(R.id.flip_left);
                if(flip != null)
                    flip.setVisibility(View.VISIBLE);
            }
            else if(start_position == position)
            {
                // Assigns the field rather than a local, so the animation listener below can hide
                // the same view.
                flip= (ImageView) ((ViewGroup)itemView).findViewById(R.id.flip);
                if(flip != null)
                {
                    flip.setRotation(90);
                    flip.setVisibility(View.VISIBLE);
                    Animation fade = new AlphaAnimation(1,0);
                    fade.setDuration(700);
                    fade.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if(flip!=null)
                                flip.setVisibility(View.GONE);
                        }
                    });
                    // The hint stays fully visible for 500 ms, then fades over 700 ms with
                    // acceleration; it is attached with setAnimation rather than started directly.
                    fade.setStartOffset(500);
                    fade.setInterpolator(new AccelerateInterpolator());
                    flip.setAnimation(fade);

                }
                // Clearing the start position makes the hint appear only the first time that page
                // is built.
                start_position = -1;
            }
            ((HackyViewPagerLandscape)container).addView(itemView, 0);

        }

        return itemView;
    }

    @Override
    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }

    /**
     * Returns null when no player was created for that position.
     */
    public VideoPlayer getVideoInstance(int position) {
        if (mVideoInstances.containsKey(position)) {
            return mVideoInstances.get(position);
        }
        return null;
    }

    @Override
    public void registerDataSetObserver(
            DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(
            DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    /**
     * Posted with a delay so that toggling a restored player happens after the seek call has been
     * made.
     */
    class ToggleTask implements
            Runnable {

        VideoPlayer vp = null;

        ToggleTask(
                   VideoPlayer p_toggle) {

            vp = p_toggle;
        }

        @Override
        public void run() {
            vp.toggle();
        }
    }

    /**
     * Clamps past-the-end positions: with 10 photos, position 10 (the end page) returns the photo
     * at index 9; an empty list throws.
     */
    public Photo getPhoto(int position) {
        if(position >= photos.size()) {
            return photos.get(photos.size() - 1);
        }
        return photos.get(position);
    }

    @Override
    public float getPageWidth(int position) {
        // Each page fills the full pager width; getPageHeight returns the matching full height.
        return 1;
    }

    public float getPageHeight(int position) {
        return 1;
    }

    /**
     * Replaces all saved times, so positions missing from the new map no longer resume.
     */
    public void setVideoTimes(HashMap<Integer, Integer> videoTimes) {
        mVideoTimes.clear();
        mVideoTimes.putAll(videoTimes);
    }

    abstract static class DelayTask implements Runnable {
        Object additional = null;

        DelayTask(Object additionl) {
            additional = additionl;
        }
    }

    /**
     * Routes clicks on end page views by id to the listener, which only the longer constructor
     * sets; ids not listed are ignored.
     */
    public View.OnClickListener onClickListenerForEndPages = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.EAadidionaCreateCollage)
                listener.onCreateCollage();
            else if(v.getId() == R.id.EAadidionaCreatePhotoBook)
                listener.onCreatePhotoBook();
            else if(v.getId() == R.id.EAadidionaLockThisAlbum)
                listener.onLockThisAlbum();
            else if(v.getId() == R.id.EAadidionaOrderPrints)
                listener.onOrderPrints();
            else if(v.getId() == R.id.EAadidionaSendPostCard)
                listener.onSendPostCard();
            else if(v.getId() == R.id.EAadidionaShareThisAlbum)
                listener.onShareThisAlbum();
            else if(v.getId() == R.id.EAsponsorImage)
                listener.onSponsorClick();

        }
    };
}
