/*
 * Runs a swipeable tutorial of six images with a row of six page indicators, then leaves either to
 * the main screen or back to the caller. The pager adapter offers seven pages, the seventh being
 * an empty image. Selecting that page, or pressing the skip button, ends the tutorial. Both exits
 * check create_on_death, which a "kill" extra in the launching intent turns off, so such a caller
 * gets control back instead of a new main screen.
 */
package com.elvevik.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;

public class Tutorial extends Activity{
 
	ViewPager pager;
	/**
	 * One indicator per real page, filled in onCreate in page order; index i is highlighted when
	 * page i is selected.
	 */
	ImageView[] indicators;
	/**
	 * True unless the intent carries the "kill" key; only the key's presence is checked, never its
	 * value.
	 */
	boolean create_on_death = true;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.tutorial);
        ApplicationClass.registerActivity(this);
        Intent i = getIntent();
        // The intent and its extras are each null-checked before looking for the key.
        if(i != null){
	        Bundle b = i.getExtras();
	        if(b != null ){
	        	if(b.containsKey("kill")){
		        	create_on_death = false;
		        }
	        }
        }
     	        
        pager = (ViewPager)findViewById(R.id.tutorialViewPager);
		// The adapter field is initialised when the activity object is built, before onCreate
		// runs, so it is ready here.
		pager.setAdapter(pageAdapter);
		
		indicators = new ImageView[4+2];
		indicators[0] = (ImageView) findViewById(R.id.indicatorPage1);
		indicators[1] = (ImageView) findViewById(R.id.indicatorPage2);
		indicators[2] = (ImageView) findViewById(R.id.indicatorPage3);
		indicators[3] = (ImageView) findViewById(R.id.indicatorPage4);
		indicators[4] = (ImageView) findViewById(R.id.indicatorPage5);
		indicators[5] = (ImageView) findViewById(R.id.indicatorPage6);
		
		/*
		 * 
		 * Here we are setting the page change listener. The logic is to move the
		 * selected indicator and move to another activity if the last page was reached.
		 * 
		 */
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Loaded once per listener: indicator2 marks the selected page and indicator1 is put
			// back on its neighbours.
			Drawable indicator1 = getResources().getDrawable(R.drawable.tutorial_indicator_1);
			Drawable indicator2 = getResources().getDrawable(R.drawable.tutorial_indicator_2);
			@Override
			public void onPageSelected(int position) {
				// Position 6 is the blank seventh page, so swiping past the last image ends the
				// tutorial the same way the skip button does.
				if(position > 5){
					if(create_on_death){
						Intent intent = new Intent(Tutorial.this, MainScreenActivity.class);
					    startActivity(intent);
					}
					finish();
				}else{
					// Only the two neighbours are reset, and the bounds checks keep the indexes -1
					// and 6 out of the array. Selecting page 3 sets indicators 2 and 4 to
					// indicator1 and indicator 3 to indicator2.
					if(position > 0){
						indicators[position-1].setImageDrawable(indicator1);
					}
					if(position < 5){
						indicators[position+1].setImageDrawable(indicator1);
					}
					indicators[position].setImageDrawable(indicator2);
				}	
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
        
        Button tutorialSkeepTutorial = (Button)findViewById(R.id.tutorialSkeepTutorial);
        tutorialSkeepTutorial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Same exit rule as the last page: open the main screen unless the "kill" extra
				// was given, then finish.
				if(create_on_death){
					Intent intent = new Intent(Tutorial.this, MainScreenActivity.class);
				    startActivity(intent);
				}
				finish();
			}
		});
    }
	
    PagerAdapter pageAdapter = new PagerAdapter(){
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is the ImageView itself, so the object returned by instantiateItem is
			// matched by identity.
			return arg0 == arg1;
		}
		@Override
		public int getCount() {
			// Six tutorial images plus one blank page whose selection ends the tutorial.
			return 4+3;
		}
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			// A new ImageView is made for each request; destroyItem removes it from the pager
			// again.
			ImageView imageView = new ImageView(Tutorial.this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(lp);
			switch (position) {
			case 0:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial1));
				break;
			case 1:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial2));
				break;
			case 2:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial3));
				break;
			case 3:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial4));
				break;
			case 4:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial5));
				break;
			case 5:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial6));
				break;
			// Position 6 lands here and is added with no image, so the user sees an empty page
			// during the swipe out.
			default:
				break;
			}
			((ViewPager)container).addView(imageView);
			return imageView;
		}
	};
	@Override
	public void onStart()
	{
	  super.onStart();
	  EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	@Override
	protected void onDestroy() {
		// Paired with the registerActivity call in onCreate.
		ApplicationClass.unregisterActivity(this);
		super.onDestroy();
	}
}
