/*
 * A title bar that switches between an albums state and a photos state, driven by a pager's scroll
 * position. It finds its child views on the first measure pass and forwards clicks on its buttons
 * and titles to a listener. onScroll sets which title is dark, which underline shows and which
 * buttons are visible, and records the current page in isOnAlbums. onOpenSideBar and
 * onCloseSideBar hide and restore the titles. They use isOnAlbums so that only the current page's
 * underline comes back. Every method that touches child views relies on init having run during
 * measurement first.
 */
package com.elvevik.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.R;
import com.elvevik.android.tracking.TrackingHelper;

public class DefaultTitleBar extends RelativeLayout implements MainScreenViewPager.MainScreenViewPagerListener {

    ImageButton switcButton = null;
    ImageView logo = null;


    TextView tvPhotos;
    TextView tvAlbums;


    RelativeLayout allPhotoMenuButtonContainer;
    ImageButton allPhotoMenuButton = null;


    boolean isOpend = false;
    boolean isOpening = false;
    boolean isClosing = false;


    int distance = (int)ApplicationClass.convertDpToPixel(16);


    Animation onOpenSideBarAnimation;
    Animation onCloseSideBarAnimation;


    View seperatorBetween;

    View photoBottom = null;
    View albumBottom = null;


    RelativeLayout switchButtonContainer;
    RelativeLayout editButtonConatainer;

    /**
     * Starts true in init and is changed only by onScroll; the side bar methods read it to choose
     * which underline to hide or show.
     */
    boolean isOnAlbums;

    DefaultTitleBarListener listener;

    //region init
    public DefaultTitleBar(Context context) {
        super(context);
    }

    public DefaultTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    //endregion

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Child lookups and click wiring happen only once, because switcButton is null only before the
     * first run. Until then every child field is null.
     */
    private void init() {


        if (switcButton == null) {
            switcButton = (ImageButton) findViewById(R.id.STBsideMenuSwitchButton);
            switchButtonContainer = (RelativeLayout) findViewById(R.id.STBsideMenuSwitchButtonContainer);
            editButtonConatainer = (RelativeLayout) findViewById(R.id.STBeditButtonContainer);
            tvPhotos = (TextView) findViewById(R.id.STBtitlePhotos);
            tvAlbums = (TextView) findViewById(R.id.STBtitleAlbums);
            allPhotoMenuButton = (ImageButton) findViewById(R.id.STBallPhotosMenuButton);
            allPhotoMenuButtonContainer = (RelativeLayout) findViewById(R.id.STBallPhotosMenuButtonContainer);

            // The typeface is loaded from the app's assets and applied to both titles.
            Typeface fontRobotoCondensedRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
            tvPhotos.setTypeface(fontRobotoCondensedRegular);
            tvAlbums.setTypeface(fontRobotoCondensedRegular);
            seperatorBetween = findViewById(R.id.TBDseparatorBetween);
            photoBottom = findViewById(R.id.STBbottomPhoto);
            albumBottom = findViewById(R.id.STBbottomAlbum);



            logo = (ImageView) findViewById(R.id.DTBblueLogo);

            isOnAlbums = true;

            // The edit, switch and all-photos handlers call the listener directly, while the two
            // title handlers skip the call when no listener is set.
            editButtonConatainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnEditButtonClickListener();
                }
            });

            switchButtonContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnSwitchButtonClickListener();
                }
            });
            allPhotoMenuButtonContainer.setOnClickListener(new OnClickListener() {
                @Override
               public void onClick(View v) {
                    listener.OnAllPhotosMenuClick();
                }
            });
            tvPhotos.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.OnPhotosTitleClick();
                }
            });
            tvAlbums.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.OnAlbumsTitleClick();
                }
            });
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // init must run before super.onMeasure so the child fields exist before any later call
        // such as onScroll or onOpenSideBar uses them.
        init();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public void onScroll(float scrollPercents) {
        // Only the exact values 0 and 1 change state; values in between leave the bar as it is.
        // The visibility test acts as a guard, so the change and the tracking call happen once per
        // arrival. For example, repeated 0 values after the switch container is already hidden do
        // nothing.
        if (scrollPercents == 0 && switchButtonContainer.getVisibility() == VISIBLE){
            switchButtonContainer.setVisibility(View.INVISIBLE);
            editButtonConatainer.setVisibility(View.INVISIBLE);
            allPhotoMenuButtonContainer.setVisibility(View.VISIBLE);
            albumBottom.setVisibility(INVISIBLE);
            photoBottom.setVisibility(VISIBLE);
            tvPhotos.setTextColor(getResources().getColor(R.color.text_dark));
            tvAlbums.setTextColor(getResources().getColor(R.color.text_light));


            isOnAlbums = false;

            // Tracking is reported only on an actual switch to the photos page, not on every
            // scroll callback.
            TrackingHelper.goToAllPhotos();
        }
        else if (scrollPercents == 1 && switchButtonContainer.getVisibility() == INVISIBLE){
            switchButtonContainer.setVisibility(View.VISIBLE);
            editButtonConatainer.setVisibility(View.INVISIBLE);
            allPhotoMenuButtonContainer.setVisibility(View.INVISIBLE);
            albumBottom.setVisibility(VISIBLE);
            photoBottom.setVisibility(INVISIBLE);
            tvPhotos.setTextColor(getResources().getColor(R.color.text_light));
            tvAlbums.setTextColor(getResources().getColor(R.color.text_dark));

            isOnAlbums = true;

            TrackingHelper.goToAlbumOverview();
        }
    }

    public void setListener(DefaultTitleBarListener listener) {
        // Passing null keeps the previously set listener rather than clearing it.
        if(listener != null)
            this.listener = listener;
    }

    /**
     * Hides both titles, the separator and only the current page's underline, and shows the edit
     * container in their place.
     */
    public void onOpenSideBar() {
        editButtonConatainer.setVisibility(VISIBLE);
        seperatorBetween.setVisibility(INVISIBLE);
        tvAlbums.setVisibility(INVISIBLE);
        tvPhotos.setVisibility(INVISIBLE);
        if(isOnAlbums){
            albumBottom.setVisibility(INVISIBLE);
        }else {
            photoBottom.setVisibility(INVISIBLE);
        }
    }

    public void setLogoVisibility(boolean s) {

        // Before init has found the logo, this call has no effect.
        if(logo != null){
            int visible = (s)?View.VISIBLE:View.INVISIBLE;
            logo.setVisibility(visible);
        }
    }

    /**
     * Reverses onOpenSideBar and restores only the current page's underline, so the other
     * underline stays hidden as onScroll left it.
     */
    public void onCloseSideBar() {
        editButtonConatainer.setVisibility(INVISIBLE);
        seperatorBetween.setVisibility(VISIBLE);
        tvAlbums.setVisibility(VISIBLE);
        tvPhotos.setVisibility(VISIBLE);
        if(isOnAlbums){
            albumBottom.setVisibility(VISIBLE);
        }else {
            photoBottom.setVisibility(VISIBLE);
        }

    }

    /**
     * Receives the bar's click events; the host sets it through setListener before the buttons are
     * used.
     */
    public interface DefaultTitleBarListener{
        void OnSwitchButtonClickListener();
        void OnEditButtonClickListener();

        void OnAllPhotosMenuClick();
        void OnPhotosTitleClick();
        void OnAlbumsTitleClick();
    }
}
