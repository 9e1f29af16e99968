/*
 * Shows a screen of five buttons that open outside pages or compose emails, and closes through the
 * title bar's back button or a right swipe. One shared click listener picks a private helper by
 * view id. The web links use ACTION_VIEW with URLs read through Settings, while the two email
 * actions build ACTION_SEND intents behind a chooser. A right swipe sets a flag that the listener
 * checks before acting.
 */
package com.elvevik.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.elvevik.android.utils.Settings;
import com.elvevik.android.views.RelativeLayoutWithRightSwipeListener;
import com.elvevik.android.views.TitleBarWithBackbuttonTitletextIndicato;

/**
 * This activity is being used to display buttons for different user actions.
 */
public class SmileyActivity extends Activity implements TitleBarWithBackbuttonTitletextIndicato.OnTitleButtonClickListener, RelativeLayoutWithRightSwipeListener.RelativeLinearLayoutListener{

	RelativeLayoutWithRightSwipeListener layout;
	/**
	 * Registered on all five buttons in onCreate; a view id matching none of the branches is
	 * ignored.
	 */
	public View.OnClickListener onClickSmileyPageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Once a right swipe has started finishing the activity, further taps are dropped, so
			// no browser or mail screen opens over a closing screen.
			if(!wasFinishedCall){
				if(v.getId() == R.id.SARateUs){
					onRateUs();
				}else if(v.getId() == R.id.SAVisitFacebook){
					onOpenFacebookPage();
				}else if(v.getId() == R.id.SAFollowOnTwitter){
					onOpenTwitterPage();
				}else if(v.getId() == R.id.SATellFriends){
					onTellFriends();
				}else if(v.getId() == R.id.SASendFeedback){
					onSendFeedback();
				}
			}
		}
		private void onRateUs(){
			// Each link action has this shape: an ACTION_VIEW intent on a URL taken from a string
			// resource, handed to whatever app handles it.
			Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW).setData(Uri.parse(Settings.getString(R.string.settings_smiley_googlePlay_app_url)));
			startActivity(browserIntent);
		}
		private void onOpenFacebookPage(){
			Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW).setData(Uri.parse(Settings.getString(R.string.settings_smiley_facebook_page_url)));
			startActivity(browserIntent);
		}
		private void onOpenTwitterPage(){
			
			Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW).setData(Uri.parse(Settings.getString(R.string.settings_smiley_twitter_url)));
			startActivity(browserIntent);
			
		}	
		private void onTellFriends(){
			// Recommendation mail: message/rfc822 asks for mail apps, and the empty recipient
			// array leaves the address for the user to fill in.
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL  , new String[]{});
			i.putExtra(Intent.EXTRA_SUBJECT, "Snapvault is awesome - check it out!");
			// Html.fromHtml turns the markup into styled text, so the paragraph and both links
			// keep their formatting in clients that render it; the store link reuses the resource
			// opened by the rate action.
			i.putExtra(Intent.EXTRA_TEXT   , Html.fromHtml(
					"<p>I think you need to check <strong>Snapvault photo-gallery</strong>. I really liked it!</p>"+
					"<a href='"+Settings.getString(R.string.settings_smiley_googlePlay_app_url)+"'>Download it from Google Play</a>"+
					"<p>Want to know more about Snapvault? <a href='http://snapvault.example'>Visit the website</a>."));
			try {
			    // The chooser lets the user pick a mail app each time; if no app can take the
			    // intent, startActivity throws and a short toast is shown instead of a crash.
			    startActivity(Intent.createChooser(i, "Send mail..."));
			} catch (android.content.ActivityNotFoundException ex) {
			    Toast.makeText(SmileyActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}	
			
		}
		private void onSendFeedback(){
			
			// Fallback text for the mail body if the package lookup below fails.
			String version = "n/a";
			try {
				PackageInfo pInfo = SmileyActivity.this.getPackageManager().getPackageInfo(SmileyActivity.this.getPackageName(), 0);
				version = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("message/rfc822");
			// Unlike the recommendation mail, the recipient here is fixed, so the user only writes
			// the message.
			i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"info@snapvault.example"});
			i.putExtra(Intent.EXTRA_SUBJECT, "Here it goes...");
			i.putExtra(Intent.EXTRA_TEXT   , "Hi guys! I'm using Snapvault "+version+" and I just wanted to say...\n\n");
			try {
			    startActivity(Intent.createChooser(i, "Send mail..."));
			} catch (android.content.ActivityNotFoundException ex) {
			    Toast.makeText(SmileyActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}; 

	/**
	 * Set only by onRightSwipe and never reset, since the activity is finishing from then on.
	 */
	boolean wasFinishedCall = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregisterActivity call in onDestroy.
		ApplicationClass.registerActivity(this);
		setContentView(R.layout.activity_smiley);
		
		findViewById(R.id.SARateUs).setOnClickListener(onClickSmileyPageListener);
		findViewById(R.id.SAVisitFacebook).setOnClickListener(onClickSmileyPageListener);
		findViewById(R.id.SAFollowOnTwitter).setOnClickListener(onClickSmileyPageListener);
		findViewById(R.id.SATellFriends).setOnClickListener(onClickSmileyPageListener);
		findViewById(R.id.SASendFeedback).setOnClickListener(onClickSmileyPageListener);
		

		// The title bar's back button reaches onBackClickeOnTitle through this listener.
		final TitleBarWithBackbuttonTitletextIndicato titleBar = (TitleBarWithBackbuttonTitletextIndicato) findViewById(R.id.STBtopMenuWithTitleAndBack);
		titleBar.setTitle(getString(R.string.title_smiley));
		titleBar.setListener(this);
		
		// Right swipes on this layout arrive in onRightSwipe.
		layout = (RelativeLayoutWithRightSwipeListener)findViewById(R.id.smiley_layout);
		layout.setListener(this);
		
	}

	@Override
	public void onBackClickeOnTitle() {
		finish();
	}
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish() so that both exits, the back button and the swipe, replace
		// the default exit animation with the same left-in, right-out slide.
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
	@Override
	public void onStart()
	{
	  super.onStart();
	  // The EasyTracker start and stop calls are paired with onStart and onStop, so the screen is
	  // tracked only while it is visible.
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
		// Unregisters before super.onDestroy, mirroring the registration in onCreate.
		ApplicationClass.unregisterActivity(this);
		super.onDestroy();
	}
	@Override
	public void onRightSwipe() {
		// The flag is set first, so any click still queued behind this swipe is ignored by the
		// listener.
		wasFinishedCall = true;
		finish();
	}

}
