/*
 * Full-screen activity that shares every photo of one album, picked by an int id in the launching
 * intent, with an app chosen from a list. The list starts collapsed to as many rows as fit on
 * screen. The last of those rows is "show more", which expands the list for good. Tapping an app
 * row sends all the album's photo URIs to that app as a multiple-image share. The title's back
 * button and a right swipe both leave through finish, which adds a slide-out animation.
 */
package com.elvevik.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.elvevik.android.commons.popup.AplicationListItem;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.views.RelativeLayoutWithRightSwipeListener;
import com.elvevik.android.views.TitleBarWithBackbuttonTitletextIndicato;

import java.util.ArrayList;

public class LAActivityShareAlbum extends Activity implements TitleBarWithBackbuttonTitletextIndicato.OnTitleButtonClickListener,
		RelativeLayoutWithRightSwipeListener.RelativeLinearLayoutListener  {

	LayoutInflater mInflater;
	ListView listView;
	AplicationListItem[] sharingAplications;
	RelativeLayoutWithRightSwipeListener layout;
	/**
	 * Portrait values computed while the object is built; onCreate replaces them through
	 * checkScreenOrientation.
	 */
	int spaceForListView = (int)((ApplicationClass.getDisplaySize().y-ApplicationClass.convertDpToPixel(50))/2.0);
	int numberOfElementAtScreen= spaceForListView/(int)ApplicationClass.convertDpToPixel(51);
	Album selectedAlbum = null;
	CustomAdapter adapter = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		// Must run before the adapter is created, since getCount and getItemViewType read
		// numberOfElementAtScreen.
		checkScreenOrientation();

		setContentView(R.layout.laa_share_album);
		ApplicationClass.registerActivity(this);
	    
		
		Intent intent = getIntent();
		if (intent != null) {
		Bundle extras = intent.getExtras();
			// The album found here feeds both the title and the shared URI list.
			selectedAlbum = ApplicationClass.albumDataDao.getAlbumById(extras.getInt("com.elvevik.android.selecte_album"));
		}

		TitleBarWithBackbuttonTitletextIndicato titleBarText = (TitleBarWithBackbuttonTitletextIndicato) findViewById(R.id.STBtopMenuWithTitleAndBack);
		titleBarText.setTitle(getString(R.string.ea_share)+" "+selectedAlbum.getAlbumTitle());
		titleBarText.setListener(this);
		listView = (ListView) findViewById(R.id.laa_share_list);
		mInflater = LayoutInflater.from(this);
		layout = (RelativeLayoutWithRightSwipeListener)findViewById(R.id.laa_main_layout);
		layout.setListener(this);
		
		sharingAplications = ApplicationClass.getSharingApps(5);
		
		adapter = new CustomAdapter(LAActivityShareAlbum.this, 0,sharingAplications);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(onItemClickListener);
		
	}

	/**
	 * Portrait allows half of the height left after 50 dp, landscape allows the width less 53 dp,
	 * with 51 dp per row. Example: if 50 dp is 100 px and 51 dp is 102 px, a 1920 px height gives
	 * (1920 - 100) / 2 = 910 and 910 / 102 = 8 rows; in landscape a 1920 px width gives (1920 -
	 * 106) / 102 = 17 rows.
	 */
	private void checkScreenOrientation(){
		if(getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT){
			spaceForListView = (int)((ApplicationClass.getDisplaySize().y-ApplicationClass.convertDpToPixel(50))/2.0);
			numberOfElementAtScreen= spaceForListView/(int)ApplicationClass.convertDpToPixel(51); 

		}else{
			spaceForListView = (int)(ApplicationClass.getDisplaySize().x-ApplicationClass.convertDpToPixel(53));
			numberOfElementAtScreen= spaceForListView/(int)ApplicationClass.convertDpToPixel(51); 
		}
	}
	
	public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {	
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 99999 is the id getItemId gives the show-more row. Before expanding, the list is
			// pinned at its current pixel height against the parent's bottom, so the added rows
			// scroll inside that space instead of resizing the list.
			if (id == 99999){
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LAActivityShareAlbum.this.listView.getHeight());
	        	lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        	LAActivityShareAlbum.this.listView.setLayoutParams(lp);
				adapter.showMore();
			}else{
				// Row positions equal array indexes, since every app row shows getItem(position).
				if (position < sharingAplications.length){
					AplicationListItem item = sharingAplications[position];
					ArrayList<Uri> imageUris = ApplicationClass.albumDataDao.getPhotosUrisFromAlbum(selectedAlbum);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND_MULTIPLE);                  
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);       
					intent.setType("image/*");
					// Lets the receiving app read the content URIs in the stream extra.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// Targets the chosen app's component directly, so no chooser is shown.
					intent.setClassName( item.context, item.packageClassName);
					startActivity(intent);
				}
			}
			
		}
	};
	@Override
	public void onBackClickeOnTitle() {
		this.finish();

	}
	class CustomAdapter extends ArrayAdapter<AplicationListItem>{
		
		
		public CustomAdapter(Context context, int resource,
				AplicationListItem[] objects) {
			super(context, resource, objects);
			applicationItms = objects;
		}
		/**
		 * While collapsed, only numberOfElementAtScreen rows show, and the last one is "show
		 * more"; fewer apps than that show as they are. Nothing resets isExtended, so expansion lasts for the life of the activity.
		 */
		@Override
		public int getCount() {
			if(!isExtended) return Math.min(numberOfElementAtScreen, super.getCount()); else return super.getCount();
		}
		
		public void showMore() {
			isExtended = true;
			notifyDataSetChanged();
		}

		/**
		 * Set only by showMore; getCount and getItemViewType both switch on it.
		 */
		boolean isExtended = false;
		final int TYPE_SHARE_APP = 0;
		final int TYPE_SHOW_MORE = 1;
		final int NUMBER_OF_TYPES = TYPE_SHOW_MORE + 1;
		AplicationListItem[] applicationItms;
		@Override
		public long getItemId(int position) {
			// Example: with 8 rows fitting and 12 apps, collapsed rows 0 to 6 are apps and row 7
			// is show-more with id 99999; after showMore all 12 rows are apps whose ids equal
			// their positions. With only 5 apps, position 7 is never reached, so no show-more row
			// appears.
			if (getItemViewType(position) == TYPE_SHOW_MORE) return 99999; else return position;
		}
		

		@Override
		public int getItemViewType(int position) {
			if (!isExtended && position == numberOfElementAtScreen-1) return TYPE_SHOW_MORE; else return TYPE_SHARE_APP;
		}
		
		@Override
		public int getViewTypeCount() {
			// Two view types stop the ListView from handing a show-more view to an app row, so
			// getView can trust a recycled view's layout and tag.
			return NUMBER_OF_TYPES;
		}

		class ItemHolder{
			ImageView image;
			TextView text;
			
			public ItemHolder(ImageView image,TextView text){
				this.image = image;
				this.text = text;
				// Non-focusable children let taps reach the list row and its OnItemClickListener.
				image.setFocusable(false);
				image.setFocusableInTouchMode(false);
				text.setFocusable(false);
				text.setFocusableInTouchMode(false);
			}
			public void updateData(AplicationListItem item) {
	            image.setImageDrawable(item.icon);
	            text.setText(item.name);
			}
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (type == TYPE_SHARE_APP){
				ItemHolder holder=null;
		        if (convertView == null) {
		            convertView = (RelativeLayout) mInflater.inflate(R.layout.album_last_page_list_item, null, false);
		            holder = new ItemHolder((ImageView)convertView.findViewById(R.id.ALPLimage),(TextView)convertView.findViewById(R.id.ALPLtext));
		            convertView.setTag(holder); 
		        }
		        else{
		            holder = (ItemHolder)convertView.getTag();
		        }
		        holder.updateData(getItem(position));
			} else {
				
				// The show-more layout has no data to bind, so a recycled view is returned
				// unchanged.
				if (convertView == null) {
		            convertView = (RelativeLayout) mInflater.inflate(R.layout.album_last_page_list_item_show_more, null, false);
		           
		        }
			}
			
			return convertView;
		}
		
	}

	@Override
	public void onRightSwipe() {
		finish();
		
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop() {
		super.onStop(); 
		EasyTracker.getInstance(this).activityStop(this);
	}
	@Override 
	protected void onDestroy() {
		// Balances registerActivity in onCreate.
		ApplicationClass.unregisterActivity(this);
		super.onDestroy();
	}
	

}
