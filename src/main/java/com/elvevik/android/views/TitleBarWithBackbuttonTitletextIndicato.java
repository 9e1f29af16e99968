/*
 * A title bar whose back button and title text are looked up on its first layout. A title set
 * earlier is held in textToSet and applied then. Back clicks go to the listener when one is set.
 */
package com.elvevik.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.android.R;

public class TitleBarWithBackbuttonTitletextIndicato extends RelativeLayout {
	
	public TitleBarWithBackbuttonTitletextIndicato(Context context) {
		super(context);
	}
	public TitleBarWithBackbuttonTitletextIndicato(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleBarWithBackbuttonTitletextIndicato(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	TextView textView ;
	ImageButton backButton ;
	String textToSet = null;
	boolean sideMenuButtonVisibility = false;
	private OnTitleButtonClickListener listener;
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// backButton stays null until init has run once.
		if (backButton == null ) {
			init();
		}
		
	}
	
	
	public void init() {
		backButton = (ImageButton) findViewById(R.id.STBTMaddToAlbumBack);
		textView =  (TextView) findViewById(R.id.STBTMtitle);
		if (textToSet != null )
			textView.setText(textToSet);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener!=null)
					listener.onBackClickeOnTitle();
			}
		});
	}

	/**
	 * A null argument is ignored and the old listener stays.
	 */
	public void setListener(OnTitleButtonClickListener listener) {
		if (listener!=null)
			 this.listener = listener;
		
	}

	/**
	 * Before the views are found the title is held and applied on the first layout. Once shown,
	 * the held value is cleared.
	 */
	public void setTitle(String title) {
		if (textView != null ) {
			textView.setText(title);
			textToSet = null;
		} else {
			textToSet = title;
		}
	}

	public interface OnTitleButtonClickListener {
		public void onBackClickeOnTitle();
	}
	
}
