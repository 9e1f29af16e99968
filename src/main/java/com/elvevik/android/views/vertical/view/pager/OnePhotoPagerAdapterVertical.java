/*
 * Supplies the pages of a vertical pager: one per photo, plus an end-of-album page when
 * abTestValue is not -1. swapData sets the list and notifies observers kept in this adapter's own
 * DataSetObservable. instantiateItem inflates either a zoomable image page or a video page,
 * keeping VideoPlayer objects by position and resuming saved times from mVideoTimes. destroyItem
 * releases the player tagged on a video page before removing it. Buttons on the end page go
 * through one click listener to the share/sponsor listener.
 */
package com.elvevik.android.views.vertical.view.pager;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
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
import com.elvevik.android.views.HackyViewPagerVertical;
import com.elvevik.android.views.TransparentTitleBarWithBackbutton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import uk.co.senab.photoview.PhotoView;

public class OnePhotoPagerAdapterVertical extends PagerAdapter
{
	private static final String TAG="OnePhotoPagerAdapter";
	Context context;
	ArrayList<Photo> photos;
	/**
	 * Observers live here rather than in the base class, because register, unregister and
	 * notifyDataSetChanged are all overridden to use this object.
	 */
	private DataSetObservable mObservable = new DataSetObservable();
	LayoutInflater mInflater;
	View lastPage=null;
	/**
	 * -1 means no end page; 1 selects the action layout, and any other value selects the sponsor
	 * layout.
	 */
	int abTestValue;
	AlbumAdapter.EnadPageSponsorsOrShareListener listener;
	Album album=null;
	HackyViewPagerVertical pager;
	/**
	 * -1 means no pending flip hint; instantiateItem resets it after showing the hint once.
	 */
	int start_position=-1;
	HashSet<VideoPlayer> videosInstances;
	
	/**
	 * Leaves abTestValue at -1, so no end page is ever built, and listener and album, which only
	 * the end page reads, stay null.
	 */
	public OnePhotoPagerAdapterVertical(Context context,HashSet<VideoPlayer> videosInstances,HackyViewPagerVertical	pager,HashMap<Integer, Integer> videoTimes)
	{
		this.context = context;
		this.pager=pager;
		abTestValue=-1;
		listener=null;
		if(videoTimes!=null)
			mVideoTimes.putAll(videoTimes);
		this.videosInstances=videosInstances;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setStartPosition(int start_position){
		this.start_position=start_position;
	}
	ImageView flip=null;
	/**
	 * Players created by instantiateItem, keyed by page position; recreating a page replaces the
	 * entry for its position, and getVideoInstance reads it.
	 */
	HashMap<Integer, VideoPlayer> mVideoInstances=new HashMap<Integer, VideoPlayer>();
	/**
	 * Saved playback times keyed by page position, read only when a video page is created.
	 */
	HashMap<Integer, Integer> mVideoTimes=new HashMap<Integer, Integer>();
	
	VideoPlayer instance;
	public OnePhotoPagerAdapterVertical(Context context,HashSet<VideoPlayer> videosInstances,HackyViewPagerVertical pager,AlbumAdapter.EnadPageSponsorsOrShareListener listener,Album album,HashMap<Integer, Integer> videoTimes)
	{
		this.context = context;
		this.pager=pager;
		// Any value other than -1 adds an end page, which reads album and calls listener, so both
		// must be non-null here.
		abTestValue=ApplicationClass.getValueForABtest();
		this.listener=listener;
		this.album=album;
		if(videoTimes!=null)
			mVideoTimes.putAll(videoTimes);
		this.videosInstances=videosInstances;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Keeps the given list itself and notifies the observers registered on mObservable.
	 */
	public void swapData(ArrayList<Photo> photos)
	{
		this.photos = photos;
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	
	@Override
	public int getCount() 
	{
		// one extra end-of-album page when the A/B test is active
		return photos == null ? 0 : (abTestValue == -1?photos.size():photos.size() + 1);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		// Matches by identity; an object of any other type is never matched to a view.
		if (object instanceof RelativeLayout) 
			return view == ((RelativeLayout) object);
		else if (object instanceof LinearLayout) 
			return view == ((LinearLayout) object);
		else
			return false;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	{
		// Video pages carry their VideoPlayer as tag, while image and end pages carry an Integer
		// position, so only video pages release a player here.
		if(((View) object).getTag() instanceof VideoPlayer)
			((VideoPlayer)((View) object).getTag()).releaseVideo();
		((HackyViewPagerVertical) container).removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
		View view=null;
		// With 10 photos and an end page, position 10 takes this branch; with abTestValue -1,
		// position 9 still falls through to the photo list.
		if (position == getCount() - 1 && abTestValue!=-1) 
		{
			if(abTestValue==1){
			lastPage = mInflater.inflate(R.layout.end_album_layout1, container, false);
			TransparentTitleBarWithBackbutton topMenu=(TransparentTitleBarWithBackbutton)lastPage.findViewById(R.id.TTMtransparenttopMenu);
			topMenu.setVisibility(View.INVISIBLE);
			lastPage.findViewById(R.id.EAadidionaCreateCollage).setOnClickListener(onClickListenerForEndPages);
			lastPage.findViewById(R.id.EAadidionaCreatePhotoBook).setOnClickListener(onClickListenerForEndPages);
			lastPage.findViewById(R.id.EAadidionaLockThisAlbum).setOnClickListener(onClickListenerForEndPages);
			lastPage.findViewById(R.id.EAadidionaOrderPrints).setOnClickListener(onClickListenerForEndPages);
			lastPage.findViewById(R.id.EAadidionaSendPostCard).setOnClickListener(onClickListenerForEndPages);
			lastPage.findViewById(R.id.EAadidionaShareThisAlbum).setOnClickListener(onClickListenerForEndPages);
			
			((TextView)lastPage.findViewById(R.id.EAAOalbumTitle)).setText(album.getAlbumTitle());
			((TextView)lastPage.findViewById(R.id.EAAOnumberOfPhotos)).setText(new StringBuilder(String.valueOf(album.getPhotos().size())).append(" photos").toString());
			// When no photo is found for the cover id, the cover image is left unset.
			Photo photo = ApplicationClass.albumDataDao.getPhotoById(album.getCoverPhotoId());
			if(photo!=null)
			{
				ApplicationClass.generalImageLoader.displayImage(ThumbnailProvider.getUri(photo,"image/thumbnail/big",-1,-1), ((ImageView)lastPage.findViewById(R.id.EAAOcoverImage)));
			}
			}else {
				lastPage = mInflater.inflate(R.layout.end_album_layout2, container, false);
				TransparentTitleBarWithBackbutton topMenu=(TransparentTitleBarWithBackbutton)lastPage.findViewById(R.id.TTMtransparenttopMenu);
				topMenu.setVisibility(View.INVISIBLE);
				lastPage.findViewById(R.id.EAsponsorImage).setOnClickListener(onClickListenerForEndPages);
			}
			((HackyViewPagerVertical) container).addView(lastPage, 0);
			lastPage.setTag(position);
			view=lastPage;
		} 
		else{
			RelativeLayout mainContainer=null;
			// Position is always below photos.size() here, because the only extra index was
			// handled above.
			Photo photo=photos.get(position);
			if(!photo.isVideo())
			{
				mainContainer = (RelativeLayout) mInflater.inflate(R.layout.one_photo_image, container, false);
				view=mainContainer;
				PhotoView photoView = (PhotoView) view.findViewById(R.id.imageView);
				ApplicationClass.generalImageLoader.displayImage(ThumbnailProvider.getUri(photo,"image/thumbnail/base", -1, -1),photoView);
				mainContainer.setTag(position);
			}
			else
			{
				mainContainer = (RelativeLayout) mInflater.inflate(R.layout.one_photo_video, container, false);
				view=mainContainer;
				if(!mVideoInstances.containsKey(position)){
					mVideoInstances.remove(position);
				}
				
				// A new player is built on every instantiation, and put replaces any earlier one
				// for this position.
				instance=new VideoPlayer((OnePhotoViewerActivity)context, photo, position,mainContainer);
				mVideoInstances.put(position, instance);
				Log.i("video","restore");
			// A saved time makes the player seek to it and then call toggle.
			if(mVideoTimes.containsKey(position))
			{
				Log.e("video","restore"+position);
				instance.seekTo(mVideoTimes.get(position)); 
				instance.toggle();
			}
				mVideoInstances.put(position, instance);
				// Tagging the page with the player, not the position, is what lets destroyItem
				// release it.
				mainContainer.setTag(instance);
			}
			// When the guide shows on page 0, the start-position hint below is skipped even if
			// start_position is 0, and start_position is not reset.
			if (position == 0
					&& ApplicationClass.displayFlipGuide(
							"flip_guide_one_photo_vertical", true)) {
				ImageView flip = (ImageView) mainContainer.findViewById(R.id.flip_up);
				if (flip != null)
					flip.setVisibility(View.VISIBLE);
			}
			else if(start_position==position)
			{
				// Assigns the field rather than a local variable, so the animation listener hides
				// the same view. The fade starts 500 ms after the animation begins and lasts 700
				// ms, so the hint disappears after about 1200 ms.
				flip=(ImageView)mainContainer.findViewById(R.id.flip);
				if(flip!=null)
				{
					flip.setVisibility(View.VISIBLE);
					AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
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
							if (flip != null)
								flip.setVisibility(View.GONE);
						}
					});
					fade.setStartOffset(500);
					fade.setInterpolator(new AccelerateInterpolator());
					flip.setAnimation(fade);
				}
				// Cleared so that recreating this page later does not show the hint again.
				start_position=-1;
			}
			((HackyViewPagerVertical) container).addView(view, 0);
		}
		return view;
	}
	
	@Override
	public void notifyDataSetChanged() 
	{
		mObservable.notifyChanged();
	}
	
	public VideoPlayer getVideoInstance(int position){
		// Returns null for positions that never held a video page.
		return mVideoInstances.containsKey(position)?mVideoInstances.get(position):null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}
	
	public Photo getPhoto(int position)
	{
		// Positions past the list, such as the end page index, map to the last photo: with 10
		// photos, position 10 returns index 9. An empty or null list throws.
		return position>=photos.size()?photos.get(photos.size()-1):photos.get(position);
	}
	@Override
    public float getPageWidth(int position) {
        // Each page fills the whole pager width.
        return (float) 1.0;
    }
	
	@Override
    public float getPageHeight(int position) {
        // Each page fills the whole pager height.
        return (float) 1.0;
    }
	
	/**
	 * Replaces every saved time; this affects only pages created afterwards.
	 */
	public void setVideoTimes(HashMap<Integer, Integer> videoTimes)
	{
		mVideoTimes.clear();
		mVideoTimes.putAll(videoTimes);
	}
	
	/**
	 * Dispatches on the clicked view's id. listener is null only with the first constructor, which
	 * never builds an end page.
	 */
	public View.OnClickListener onClickListenerForEndPages=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.EAadidionaCreateCollage)
			{
					listener.onCreateCollage();
			}
			else if(v.getId()==R.id.EAadidionaCreatePhotoBook)
			{
				listener.onCreatePhotoBook();
			}
			else if(v.getId()==R.id.EAadidionaLockThisAlbum)
			{
				listener.onLockThisAlbum();
			}
			else if(v.getId()==R.id.EAadidionaOrderPrints)
			{
				listener.onOrderPrints();
			}
			else if(v.getId()==R.id.EAadidionaSendPostCard)
			{
				listener.onSendPostCard();
			}
			else if(v.getId()==R.id.EAadidionaShareThisAlbum)
			{
				listener.onShareThisAlbum();
			}
			else if(v.getId()==R.id.EAsponsorImage)
			{
				listener.onSponsorClick();
			}
		}
	};
}
