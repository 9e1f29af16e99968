/*
 * Shows every photo from the album DAO in a four-column list and passes selection state between
 * that list and the host activity. onAttach sizes the thumbnails, builds the adapter, subscribes
 * to the DAO and loads the first data, so the adapter exists by the time onCreateView binds it to
 * the list view. Each DAO change runs updateData, which clears the selection and swaps in the
 * newly ordered photos. Listeners given before the view exists are stored and attached in
 * onCreateView, and onDetach drops the subscription made in onAttach.
 */
package com.elvevik.android;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvevik.android.adapter.AllPhotosArrayAdapter;
import com.elvevik.android.model.dao.AlbumPhotoDataDaoListener;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.views.AllPhotoListView;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class AllPhotosFragment extends Fragment implements AlbumPhotoDataDaoListener {
	
	
	private static final String TAG = "AllPhotosFragment";
	private final int PADDING_IN_DP = 2;
	public AllPhotosArrayAdapter myAdapterForPhotos;
	AllPhotoListView mainListView;
	AllPhotoFragmentListener allPhotoFragmentListener;
	AllPhotoListView.AllPhotoLisViewListener allPhotoLisViewListener;
	int selectedAlbumId;
	int dislpayMode;
	View rootView = null;
	ApplicationClass applicationClass;
	
	public AllPhotosFragment(){
		dislpayMode = 1;
	}
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        rootView = inflater.inflate(
	                R.layout.fragment_all_photos, container, false);
	        
	        mainListView = (AllPhotoListView)rootView.findViewById(R.id.LAP1listView);
	        // Listeners set through setListener before the view was inflated are applied here;
	        // later setListener calls apply them directly.
	        if(allPhotoFragmentListener!=null){
	        	mainListView.setListenerForAllPhotoFragment(allPhotoFragmentListener);
	        }
	        if(allPhotoLisViewListener!=null){
	        	mainListView.setListenerForAllPhotoList(allPhotoLisViewListener);
	        }
	        
	        // Relies on onAttach, which the fragment lifecycle runs before onCreateView, having
	        // already created the adapter.
	        myAdapterForPhotos.setListView(mainListView);
	        mainListView.setAdapter(myAdapterForPhotos);
	        
	        return rootView;
	    }
	
	private void updateData(){
		// Null on the first call from onAttach, because onCreateView has not built the list view
		// yet.
		if(mainListView != null)
			mainListView.clearSelectedPhotos();
		ArrayList<Photo> photos;
	
		photos = ApplicationClass.albumDataDao.getAllOrderedPhotosInArray(); 
		// The activity is told only when the DAO reports at least one photo and the fragment is
		// attached; the cast assumes the host is MainScreenActivity.
		if(ApplicationClass.albumDataDao.getNumberOfPhotos() > 0)
			if(getActivity()!= null)
				((MainScreenActivity)getActivity()).onSomePhotosDisplayed();
		
		myAdapterForPhotos.swapData(photos,ApplicationClass.albumDataDao.getLastModifiedAlbum());
    	
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		Point sizeForThumbnail = ApplicationClass.getDisplaySize();
		int spacingPixels= (int)ApplicationClass.convertDpToPixel(PADDING_IN_DP);
		// Four spacings are removed from each side. Example: if the display is 1080 px wide and 2
		// dp converts to 4 px, availableWidth = 1080 - 32 = 1048, thumbnailsSize = (1048 - 8) / 4
		// = 260, and leftAndRigthPadding = (1048 - 1040) / 2 = 4, which splits the
		// integer-division remainder between both sides.
		int availableWidth = sizeForThumbnail.x -2*4*spacingPixels;		// dimension on left and right controlled by 4* dimension from xml
		
		int numberOfColumns = 4;
		int thumbnailsSize = (availableWidth-2*spacingPixels)/numberOfColumns;// minus padding from listview located in xml
		
		selectedAlbumId = 3;
		int leftAndRigthPadding = (availableWidth-thumbnailsSize*4)/2;
		myAdapterForPhotos = new AllPhotosArrayAdapter(activity, thumbnailsSize, leftAndRigthPadding, 4,dislpayMode);
		
		// This registration is paired with removeListener in onDetach; updateData then fills the
		// adapter at once instead of waiting for the first change.
		ApplicationClass.albumDataDao.registerListener(this);
		
		 updateData();
		
		applicationClass = (ApplicationClass)(activity.getApplication());
  		
	}
	/**
	 * Returns null, not an empty set, when the view has not been created.
	 */
	public LinkedHashSet<Photo> getSelectedImages() {
		if(mainListView!= null)
			return mainListView.getSelectedPhotosArray();
		return null;	
	}
	public boolean cancelSelectionMode(){
		if(mainListView!= null)
			return mainListView.cancelSelection(); 
		return true;
	}
	
	public void clearSelectedPhotos() {
		if(mainListView!= null){
			mainListView.clearSelectedPhotos();
		}
	}
	
	public void moveToAlbum(Album selectedAlbum,int position) {
		((AllPhotosArrayAdapter)mainListView.getAdapter()).moveToAlbum(selectedAlbum,position);
	}
	
	
	
	public AllPhotosArrayAdapter getAdapter(){
		return myAdapterForPhotos;
	}
    /** 
	 * will initialize AllPhotoFragmentListener
	 * @param pabfl instance of AllPhotoFragmentListener
	 */
	 public void setListener(AllPhotoFragmentListener pabfl){
		allPhotoFragmentListener = pabfl; 
		if(mainListView!= null && pabfl!= null)
			mainListView.setListenerForAllPhotoFragment(allPhotoFragmentListener);
	}
	 public void setListener(AllPhotoListView.AllPhotoLisViewListener pabfl){
			allPhotoLisViewListener = pabfl; 
			if(mainListView!= null && pabfl!= null)
				mainListView.setListenerForAllPhotoList(allPhotoLisViewListener);
		}
	 public interface AllPhotoFragmentListener {
			/**
			 * Called when some photos are selected, eg. user select 3 photos, 
			 * ir should display sum of selectec photos on top menu
			 * @param numberOfSelectedPhotos
			 */
			void onSelectedNumerOfPhotosChanged(int numberOfSelectedPhotos);			
			/**
			 * when user press back button will be called with value false
			 * when user press selection button will be called with value true
			 * @param setSelectionMode will be called with value true after user press selection button
			 */
			void setSelectionModeInAllPhotos(boolean setSelectionMode);
			
			
		}
	
	/**
	 * This and goToSelectionMode use mainListView without a null check, so they need onCreateView
	 * to have run.
	 */
	public boolean isSelectionMode(){
		return mainListView.isSelectionMode;
	}
	
	public void goToSelectionMode() {
		mainListView.enterIntoSelectionMode();
		
	}
	
	@Override
	public void onDataChanged() {
		updateData();
		
	}

	@Override
	public void onDetach() {
		// registered in onAttach
		ApplicationClass.albumDataDao.removeListener(this);
		super.onDetach();
	}
	

}
