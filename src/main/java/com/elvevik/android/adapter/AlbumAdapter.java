/*
 * Turns an album's list of AlbumPage layouts into page views for a FlipViewPager. Each region's
 * photo becomes a positioned child of the page container, and its thumbnail is loaded through the
 * shared image loader. When the A/B test value read at construction is not -1, one extra
 * end-of-album page follows the real pages; it is built once, cached and reused. Taps on photos,
 * end-page buttons and the title bar's back button go to the EnadPageSponsorsOrShareListener. The
 * title bar's more button opens a popup chain (delete or share, then a short or full list of
 * sharing apps) whose state lives in the ancor, titleBar, lastDisplayedMenu and sharingAplications
 * fields.
 */
package com.elvevik.android.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.android.AlbumViewerActivity;
import com.elvevik.android.ApplicationClass;
import com.elvevik.android.R;
import com.elvevik.android.cache.Image;
import com.elvevik.android.cache.ImageContainer;
import com.elvevik.android.commons.AlbumPage;
import com.elvevik.android.commons.AlbumPageRegion;
import com.elvevik.android.commons.Rect;
import com.elvevik.android.commons.popup.AplicationListItem;
import com.elvevik.android.commons.popup.PopupMenu;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.thumbnails.ThumbnailProvider;
import com.elvevik.android.views.CachedImageView;
import com.elvevik.android.views.FlipViewPager;
import com.elvevik.android.views.TransparentTitleBarWithBackbutton;

import java.util.ArrayList;

public class AlbumAdapter extends ArrayAdapter<AlbumPage> implements TransparentTitleBarWithBackbutton.TransaprentTitleButtonClickListener
{
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Receives every click this adapter forwards; it is called without a null check, so it has to
     * be set for any click to work.
     */
    EnadPageSponsorsOrShareListener listener = null;
    /**
     * Cached end-of-album page, built on the first getEndPage call; getView compares convertView
     * against it so this view is never rebuilt into a photo page.
     */
    View lastPage = null;
    FlipViewPager mPager = null;
    /**
     * Landscape gives a transparent title bar over the photos; any other value gives a filled bar
     * with the photo container pushed 50dp down. Changed through setOrientation, it affects views
     * built afterwards and the popup show and dismiss listeners.
     */
    int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Padding in pixels put on a photo's inner edges; two neighbouring photos each add it, so the
     * gap between them is twice this value.
     */
    private final int PHOTOS_PADDING = (int)ApplicationClass.convertDpToPixel(2);


    private final int TITLE_BAR_HEIGHT = (int)ApplicationClass.convertDpToPixel(50); // 50dp to pixels.



    /**
     * -1 means no end page, 1 selects end_album_layout1, any other value end_album_layout2; read
     * once in the constructor, so getCount stays consistent for the adapter's life.
     */
    int abTestValue;
    
    public interface EnadPageSponsorsOrShareListener
    {
        public void onSponsorClick();
        public void onShareThisAlbum();
        public void onPhotoClick(int photoPosition);
        public void onCreateCollage();
        public void onCreatePhotoBook();
        public void onSendPostCard();
        public void onLockThisAlbum();
        public void onBackClick();
        public void onOrderPrints();
    }
    
    ListView lastPageListView = null;
    /**
     * Half of the display height left after a 50dp bar, in pixels.
     */
    int spaceForListView = (int)((ApplicationClass.getDisplaySize().y - ApplicationClass.convertDpToPixel(50))/2);
    /**
     * Number of 51dp rows that fit in that half, floored by integer division; e.g. if 50dp and
     * 51dp come to 150 and 153 pixels on a 1920-pixel display, (1920-150)/2 = 885 and 885/153 = 5
     * rows.
     */
    int numberOfElementAtScreen = spaceForListView/((int)ApplicationClass.convertDpToPixel(51))  ;  

    Album album;

    LastPageShareAdapter lastPageAdapter = null;
 

    public AlbumAdapter(Context context, Album album, FlipViewPager pager, EnadPageSponsorsOrShareListener listener)
    {
        // ArrayAdapter inflates album_page for fresh pages and writes each item's text into
        // dummyTextView, so that id has to exist in the layout.
        super(context, R.layout.album_page, R.id.dummyTextView);

        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.listener = listener;
        this.album = album;
        this.mPager = pager;
        abTestValue = ApplicationClass.getValueForABtest();

        
    }
    
    /** The pages, and the end-of-album page after them while the A/B test value is set. */
    @Override
    public int getCount()
    {
        return super.getCount() + (abTestValue != -1 ? 1 : 0);
    }

    /** The end-of-album page: end_album_layout1 for A/B value 1, end_album_layout2 for others. */
    private View getEndPage(ViewGroup parent)
    {
        // Layout and bindings are fixed at the first call; later calls return the same view
        // whatever parent they are given.
        if (lastPage == null)
        {
            if (abTestValue == 1)
            {
                lastPage = mInflater.inflate(R.layout.end_album_layout1, parent, false);
                for (int id : new int[] {R.id.EAadidionaCreateCollage, R.id.EAadidionaCreatePhotoBook, R.id.EAadidionaLockThisAlbum,
                        R.id.EAadidionaOrderPrints, R.id.EAadidionaSendPostCard, R.id.EAadidionaShareThisAlbum})
                {
                    lastPage.findViewById(id).setOnClickListener(onClickListenerForEndPages);
                }
                ((TextView) lastPage.findViewById(R.id.EAAOalbumTitle)).setText(album.getAlbumTitle());
                ((TextView) lastPage.findViewById(R.id.EAAOnumberOfPhotos)).setText(album.getPhotos().size() + " photos");
                // The cover thumbnail is requested only when the cover photo id resolves to a
                // stored photo, with -1 for both dimensions.
                Photo cover = ApplicationClass.albumDataDao.getPhotoById(album.getCoverPhotoId());
                if (cover != null)
                {
                    ApplicationClass.generalImageLoader.displayImage(ThumbnailProvider.getUri(cover, "image/thumbnail/big", -1, -1),
                            (ImageView) lastPage.findViewById(R.id.EAAOcoverImage));
                }
            }
            else
            {
                lastPage = mInflater.inflate(R.layout.end_album_layout2, parent, false);
                lastPage.findViewById(R.id.EAsponsorImage).setOnClickListener(onClickListenerForEndPages);
            }
            // The end page's own title bar is hidden but keeps its space, since INVISIBLE still
            // takes part in layout.
            lastPage.findViewById(R.id.TTMtransparenttopMenu).setVisibility(View.INVISIBLE);
        }
        return lastPage;
    }  
    
    
    
    
    /**
     * Stores the new row count and passes it on to lastPageAdapter only when one is attached.
     */
    public void setNumerOfELementsOnScreeen(int newNumer)
    {
    	if(numberOfElementAtScreen!= newNumer)
    	{
    		numberOfElementAtScreen = newNumer;
    	}
    	
    	if(lastPageAdapter!= null)
    	{
    		lastPageAdapter.setNumberOfElementAtScreen(numberOfElementAtScreen);
    	}
    }
    
    
    
    /**
     * One handler for all end-page buttons, dispatching on the clicked view's id: the six buttons
     * of end_album_layout1 and the sponsor image of end_album_layout2; any other id does nothing.
     */
    public View.OnClickListener onClickListenerForEndPages = new View.OnClickListener()
    {        
        @Override
        public void onClick(View v)
        {
         	if(v.getId() == R.id.EAadidionaCreateCollage)
        	{
        		listener.onCreateCollage();
        	}
        	else if(v.getId() == R.id.EAadidionaCreatePhotoBook)
        	{
        		listener.onCreatePhotoBook();
        	}
        	else if(v.getId() == R.id.EAadidionaLockThisAlbum)
        	{
        		listener.onLockThisAlbum();
        	}
        	else if(v.getId() == R.id.EAadidionaOrderPrints)
        	{
        		listener.onOrderPrints();
        	}
        	
        	else if(v.getId() == R.id.EAadidionaSendPostCard)
        	{
        		listener.onSendPostCard();
        	}
        	
        	else if(v.getId() == R.id.EAadidionaShareThisAlbum)
        	{
        		listener.onShareThisAlbum();
        	}
        	
        	else if(v.getId() == R.id.EAsponsorImage)
        	{
        		listener.onSponsorClick();
        	}        	
        }
    };
    
    
    
    /**
     * getView sets each photo holder's tag to the region's photo position as an Integer, which
     * this cast expects; the position, not a photo id, goes to onPhotoClick.
     */
    public View.OnClickListener onClickListenerForPhotos = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            int photoPosition = (Integer)v.getTag();
            listener.onPhotoClick(photoPosition);           
        }
    };
    
    
    /**
     * Listener for a cached image tied to a page slot; the constructor array holds the photo's
     * RelativeLayout at index 0, an Integer id at index 1 and the page position at index 2, read
     * by getHolder, getId and getPosition.
     */
    public class ImageListener implements Image.Listener
    {
        Object[] additional;
        public ImageListener(Object[] items)
        {
            additional = items;
        }
        
        @Override
        public void onPriorityChange(ImageContainer img, String type, int prio)
        {

        };
        
        @Override
        public void onNoGeneratorError(ImageContainer img, String type)
        {

        };
        
        @Override
        public void onLoaded(ImageContainer target, String type)
        {
            // Only the original-size gallery image is put on screen; loads of other types are
            // ignored.
            if(type.equals("GALLERY_ORIGINAL"))
            {                
                getHolder().setImageBitmap(target.getBitmap());
            }
        };
        
        @Override
        public boolean onUnloaded(ImageContainer target, String type, boolean replaced)
        {
            // When the pager has moved away from this listener's page, the image view is cleared,
            // the listener detaches itself and true is returned; on the page being shown it
            // returns false and leaves the bitmap in place.
            if(mPager.getPosition() != getPosition().intValue())
            {
                getHolder().setImageBitmap(null);
                target.unregisterListener(this);
                return true;
            }
            
            return false;
        }
        
        @Override
        public void onCancel(ImageContainer img, String type)
        {

        }
        
        public ImageView getHolder()
        {
            return  (ImageView)(((RelativeLayout)additional[0]).findViewById(R.id.imageView));
        }
        
        public Integer getId()
        {
            return (Integer)additional[1];
        }
        
        public Integer getPosition()
        {
            return (Integer)additional[2];
        }

    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	// Positions outside the page range give null rather than an exception.
    	if(position < 0)
    		return null;
    	
    	if(position >= getCount())
    		return null;

    	// With 10 pages and the end page on, getCount is 11 and position 10 returns the cached end
    	// page.
    	if(abTestValue != -1 && position == getCount() - 1)
    		return getEndPage(parent);
    	// the end page is not made into a page of photos
    	if(convertView == lastPage)
    		convertView = null;
    	
        AlbumPage item = getItem(position);
        if(item == null)
        	return null;


            // Only a missing view is inflated; a reused page keeps its layout and just has its
            // contents rebuilt below.
            if(convertView == null)
            {
                convertView = super.getView(position, convertView, parent);
            }

            RelativeLayout holder = (RelativeLayout) convertView.findViewById(R.id.container);
             
           TransparentTitleBarWithBackbutton titleBar = (TransparentTitleBarWithBackbutton) convertView.findViewById(R.id.TTMtransparenttopMenu);

            if(titleBar!= null)
            {
            	// In portrait the container gets a 50dp top margin so photos start under the
            	// filled bar; in landscape the bar sits transparently over them.
            	if(mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            	{
            		titleBar.enterTransparentMode();
            	}
            	else
            	{
            		titleBar.enterFilledMode();
            		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)holder.getLayoutParams();
            		relativeParams.setMargins(0, (int)ApplicationClass.convertDpToPixel(50), 0, 0);
            		holder.setLayoutParams(relativeParams);
            		
            	}
            	
            	titleBar.disableHiding();
            	
            	titleBar.setTitle(album.getAlbumTitle());
            	// This adapter takes back and more clicks from the title bar of every page.
            	titleBar.setListener(this);
            }


       TextView gui = (TextView) convertView.findViewById(R.id.dummyTextView);
       // Overwrites the item text that ArrayAdapter put into the same view.
       gui.setText("Position: "+position);


        // Measured sizes are 0 when the holder has not been laid out yet.
        int width = holder.getMeasuredWidth();
        int height = holder.getMeasuredHeight();
        Point displaySize = ApplicationClass.getDisplaySize();
        // Both operands are ints, so the division truncates before becoming a float: a 1080-wide
        // holder on a 1080 display gives 1, any narrower holder gives 0, which the checks below
        // turn into 1.
        float w_ratio = width/displaySize.x;
        float h_ratio = height/displaySize.y;
        if(w_ratio == 0)
            w_ratio = 1;
        
        if(h_ratio == 0)
            h_ratio = 1;
        

        
        ArrayList<AlbumPageRegion> regions = item.getRegions();
        // a reused page view still holds the photos of the page it showed before
        holder.removeAllViews();
        // Each region becomes an album_image holder placed by top-left margins and sized from its
        // area, so region coordinates are pixels from the container's corner, scaled by the
        // ratios.
        for(AlbumPageRegion r: regions)
        {
            Photo p = ApplicationClass.albumDataDao.getPhotoById(r.getPhotoId());
            
            RelativeLayout img_holder = (RelativeLayout) mInflater.inflate(R.layout.album_image, holder, false);

           img_holder.setOnClickListener(onClickListenerForPhotos);
           img_holder.setTag(r.getPhotoPosition());
           
            
            RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)img_holder.getLayoutParams();
            
            
            Rect area= r.getArea();
            
            int originalMarginX = (int)(area.getOriginX()*w_ratio);
            int originalMarginY = (int)(area.getOriginY()*h_ratio);
            
            params.setMargins(originalMarginX, originalMarginY, 0, 0);
            
            params.width = (int)(area.getWidth()*w_ratio);
            params.height = (int)(area.getHeight()*h_ratio);
            
            
            
            int paddingLeft = 0;
            int paddingRight = 0;
            int paddingTop = 0;
            int paddingBottom = 0;
            
          
            
            // Padding goes only on edges that meet another photo. E.g. on a 1080 display, with
            // halves at x 0 and x 540, each 540 wide, the first gets right padding only; the
            // second gets left padding only, since 540+540 is not below 1080.
            if(originalMarginX == 0 && params.width < displaySize.x)
            {   
                paddingRight = PHOTOS_PADDING;
            }
            else if(originalMarginX > 0)
            {
                paddingLeft = PHOTOS_PADDING;
                if(originalMarginX + params.width < displaySize.x)
                    paddingRight = PHOTOS_PADDING;
                
            }
            

            
            
            // Same rule vertically, measured against the display height minus the title bar
            // height, so a region reaching the bottom of that area gets no bottom padding.
            if(originalMarginY == 0 && params.height < displaySize.y - TITLE_BAR_HEIGHT)
            {
                paddingBottom = PHOTOS_PADDING;
            }
            else if(originalMarginY > 0)
            {
                paddingTop = PHOTOS_PADDING;
                
                if(originalMarginY + params.height < displaySize.y - TITLE_BAR_HEIGHT)
                    paddingBottom = PHOTOS_PADDING;
                
            }

            img_holder.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);




            img_holder.setLayoutParams(params); 
            
            holder.addView(img_holder);
            
            
            CachedImageView iv = (CachedImageView)img_holder.findViewById(R.id.imageView);
            // Video photos show the play button and ask for a video thumbnail; all others,
            // including a region whose photo id found no photo, get an image thumbnail. Both
            // requests use the region's unscaled area size, and the URI and video flag are kept on
            // the view.
            if(p != null && p.isVideo())
           {
               img_holder.findViewById(R.id.video_play_button).setVisibility(View.VISIBLE);
               iv.sUri = ThumbnailProvider.getUri(p, "video/thumbnail/base", area.getWidth(), area.getHeight());
               ApplicationClass.generalImageLoader.displayImage(iv.sUri, iv);
               iv.isVideo = true;
           }
           else
           {
               iv.sUri = ThumbnailProvider.getUri(p, "image/thumbnail/base", area.getWidth(), area.getHeight());
               ApplicationClass.generalImageLoader.displayImage(iv.sUri, iv);            
               iv.isVideo = false;
           }

            
        }
       
       

            return convertView;
    }


 
    
    @Override
    public void onBackClickeOnTransaprentTitle(View ancor, TransparentTitleBarWithBackbutton caller)
    {

        listener.onBackClick();

    }
    
    @Override
    public void onMoreClickOnTransparentTitle(View ancor, TransparentTitleBarWithBackbutton caller)
    {
   	 // The anchor and calling title bar go into fields because the menu listeners below use them
   	 // after this method returns.
   	 this.ancor = ancor;
        
   	 PopupMenu lastDisplayedMenu = new PopupMenu(getContext(), ancor, true, true);
      

   	 titleBar = caller;
 		
        // Item ids 1 and 0 are what menuMoreListener switches on; the order values put Delete
        // above Share.
        lastDisplayedMenu.getMenu().add(0, 1, 1, "Share album").setIcon(getContext().getResources().getDrawable(R.drawable.ic_share_ab));
        
        lastDisplayedMenu.getMenu().add(0, 0, 0, "Delete album").setIcon(getContext().getResources().getDrawable(R.drawable.ic_delete));

        lastDisplayedMenu.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
			
			
			@Override
			public void onDismiss(DialogInterface arg0)
			{
				// Undoes the filled mode set on show and releases the stored bar, so a later
				// dismissal cannot touch it.
				if(titleBar != null && mOrientation == Configuration.ORIENTATION_LANDSCAPE)
				{
						titleBar.enterTransparentMode();
				}			
				titleBar = null;
			}
		});
        

        
        lastDisplayedMenu.setOnShowListener(new DialogInterface.OnShowListener()
        {
			
			
			@Override
			public void onShow(DialogInterface arg0)
			{
				if(titleBar != null && mOrientation == Configuration.ORIENTATION_LANDSCAPE)
				{
						titleBar.enterFilledMode();
				}			
			}
		});
        lastDisplayedMenu.setOnMenuItemClickListener(menuMoreListener);
        
        lastDisplayedMenu.show();
        // Stored so the next menu in the chain can hide it.
        this.lastDisplayedMenu = lastDisplayedMenu;

    }
    
    public void setOrientation(int mOrientation)
    {
   
	this.mOrientation = mOrientation;
    	
    }

    
    View ancor = null;

    PopupMenu lastDisplayedMenu = null;
    AplicationListItem[] sharingAplications = null;

    TransparentTitleBarWithBackbutton titleBar;
    
    PopupMenu.OnMenuItemClickListener menuMoreListener = new PopupMenu.OnMenuItemClickListener()
    {       
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
           
            switch (item.getItemId())
            {
            // Delete goes straight to the hosting activity, so this adapter's context has to be an
            // AlbumViewerActivity.
            case 0:
            {
                ((AlbumViewerActivity)AlbumAdapter.this.getContext()).onDeleteAlbum();
                break;
            }
            case 1:
            {
                // The same count of 5 is passed to both calls, so the share menu's item ids line
                // up with indexes into sharingAplications. The previous popup is hidden only after
                // the new one is shown, and the new one replaces it in lastDisplayedMenu.
                AlbumAdapter.this.sharingAplications = ApplicationClass.getSharingApps(5);
                PopupMenu lastDisplayedMenu = ApplicationClass.getSharingPopUpMenuShrinked(AlbumAdapter.this.getContext(), ancor, 5);
                lastDisplayedMenu.setOnMenuItemClickListener(shareMenuListener);
                lastDisplayedMenu.show();
                if(AlbumAdapter.this.lastDisplayedMenu!= null)
                	AlbumAdapter.this.lastDisplayedMenu.hide();
                AlbumAdapter.this.lastDisplayedMenu = lastDisplayedMenu;  
  
 
                break;
            }
        }
            return false;
        }
    };
    
    
    PopupMenu.OnMenuItemClickListener shareMenuListener = new PopupMenu.OnMenuItemClickListener()
    {             
        @Override           
        public boolean onMenuItemClick(MenuItem item)
        {
            
            switch (item.getItemId())
            {
            // Show the full list of sharing applications
            case 745:
            {
                // The full list reuses this listener, so picking an app from it runs the intent
                // code below.
                PopupMenu lastDisplayedMenu = ApplicationClass.getSharingPopUpMenuAll(AlbumAdapter.this.getContext(), ancor, 5);
                
                lastDisplayedMenu.setOnMenuItemClickListener(shareMenuListener);
                
                lastDisplayedMenu.setOnShowListener(new DialogInterface.OnShowListener()
                {
					@Override
					public void onShow(DialogInterface arg0)
					{
						   // The Handler posts on the calling thread's looper; 100 ms after the
						   // full list appears it hides lastDisplayedMenu, which still refers to
						   // the earlier menu because the full list is never stored there.
						   Handler handler = new Handler();
		                   handler.postDelayed(new Runnable()
		                   {
								@Override
								public void run()
								{
			                       if(AlbumAdapter.this.lastDisplayedMenu != null )
			                    	   AlbumAdapter.this.lastDisplayedMenu.hide();									
										
								}
							}, 100);
						
					}
				});
                
                lastDisplayedMenu.show();
                break;
            }
            
            default:
                break;
            }

            if(AlbumAdapter.this.lastDisplayedMenu!= null)
            	AlbumAdapter.this.lastDisplayedMenu.hide();
            
            try
            {
                // The item id is used directly as an index into sharingAplications; any exception
                // here, such as an id outside the array or a failed start, is dropped by the empty
                // catch and nothing is shared.
                AplicationListItem selectedItem = AlbumAdapter.this.sharingAplications[item.getItemId()];
                
                Intent shareIntent = new Intent();

                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                imageUris.addAll(ApplicationClass.albumDataDao.getPhotosUrisFromAlbum(AlbumAdapter.this.album));
                
                if(AlbumAdapter.this.lastDisplayedMenu!= null)
                	AlbumAdapter.this.lastDisplayedMenu.hide();

                
                // All the album's photo URIs go in one ACTION_SEND_MULTIPLE intent with read
                // permission granted, aimed at the chosen app's class so it opens directly.
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setClassName(selectedItem.context, selectedItem.packageClassName);
                ((AlbumViewerActivity)AlbumAdapter.this.getContext()).startActivity(shareIntent);
            }
            catch(Exception e)
            {
            }
            return false;
        }
    };
    

    /**
     * Returns the photo positions of a page's regions in region order; position has to be a real
     * page, because the end page lies past ArrayAdapter's items.
     */
    public int[] getPhotosOnPage(int position)
    {
    	AlbumPage item = getItem(position);
    	
        ArrayList<AlbumPageRegion> regions = item.getRegions();

        
        int[] photoIds = new int[regions.size()];
        
        for(int i = 0; i< photoIds.length; i++)
        {
        	photoIds[i]= regions.get(i).getPhotoPosition();
        }
        
        return photoIds;
    }
}
