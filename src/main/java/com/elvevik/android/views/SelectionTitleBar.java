/*
 * Title bar for selection mode over photos or albums. It shows how many items are selected and
 * offers cancel, share and an overflow menu whose entries depend on the mode and count, forwarding
 * each choice to a SelectionMenuListener. Views are looked up on first layout, and show(mode) and
 * numberOfSelectedChanged set the state the menus read. Each popup opened from the overflow or
 * share buttons is kept in lastDisplayedMenu so the next action can hide it. Share first opens a
 * short app list; its item 745 opens the full list, and any other item id indexes
 * sharingAplications.
 */
package com.elvevik.android.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.R;
import com.elvevik.android.commons.popup.AplicationListItem;
import com.elvevik.android.commons.popup.PopupMenu;

public class SelectionTitleBar extends RelativeLayout {
    private TextView textView;
    private SelectionMenuListener listener;

    /**
     * Set by show; any value other than MODE_ALBUM_SELECTION is handled as photo mode.
     */
    int currentMode;
    ImageButton cancleButton;
    RelativeLayout secondContainer, moreConatiner;
    ImageButton firstImageButton;
    ImageButton secondImageButton;

    /**
     * Popup last opened by moreClicked or share, hidden before a menu action is forwarded or a new
     * share menu appears.
     */
    PopupMenu lastDisplayedMenu;
    Bitmap shareBitmap;
    String textAfterNumberOfSPOAP;

    public static final int MODE_PHOTOS_SELECTION = 1;
    public static final int MODE_ALBUM_SELECTION = 2;

    AplicationListItem[] sharingAplications = null;
    AplicationListItem[] editingAplications = null;
    Toast toast = Toast.makeText(getContext(), "No photos selected", Toast.LENGTH_SHORT);

    public SelectionTitleBar(Context context) {
        super(context);
    }

    public SelectionTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // cancleButton is assigned in init, so it marks whether the views were already looked up
        // and their listeners attached.
        if (cancleButton == null) {
            init();

        }

    }

    /**
     * Requires child views with these ids inside this bar; the share icon is decoded once here and
     * reused by every show call.
     */
    public void init() {
        textView = (TextView) findViewById(R.id.STBtextNumberPhotoSelected);
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf");
        textView.setTypeface(typeFace);
        moreConatiner = (RelativeLayout) findViewById(R.id.STBmoreContainer);
        secondContainer = (RelativeLayout) findViewById(R.id.STBsecondContainer);
        firstImageButton = (ImageButton) findViewById(R.id.STBfirstImageButton);
        secondImageButton = (ImageButton) findViewById(R.id.STBsecondImageButton);
        textAfterNumberOfSPOAP = getContext().getString(R.string.text_for_selected_photos);
        shareBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_share_ab);
        cancleButton = (ImageButton) findViewById(R.id.STBcancel);
        cancleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // No null check, so setListener must have been called before the user can tap
                // cancel.
                listener.onCancelSelectionAllPhotos();
            }
        });
        moreConatiner.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("buttons", "more container");
                moreClicked();

            }
        });
        secondContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("buttons", "second container container");
                share();
            }
        });

    }

    private void moreClicked() {
        // The menu is anchored to the parent view rather than to the tapped container.
        PopupMenu menu = new PopupMenu(getContext(), (View) getParent(), true, true);

        if (currentMode == MODE_ALBUM_SELECTION) {
            menu.getMenu().add(Menu.NONE, 0, 0, "Delete album").setIcon(getResources().getDrawable(R.drawable.ic_delete));
            // Merging needs at least two albums, so this entry appears only when currentNumber is
            // above 1.
            if (currentNumber > 1)
                menu.getMenu().add(Menu.NONE, 9, 9, "Merge albums").setIcon(getResources().getDrawable(R.drawable.ic_merge));

        } else {
            menu.getMenu().add(Menu.NONE, 3, 3, "New album").setIcon(getResources().getDrawable(R.drawable.ic_new));
            menu.getMenu().add(Menu.NONE, 4, 4, "Move photos").setIcon(getResources().getDrawable(R.drawable.ic_move));
            menu.getMenu().add(Menu.NONE, 5, 5, "Delete").setIcon(getResources().getDrawable(R.drawable.ic_delete));
            // The editor entry appears only when the listener reports exactly one selected photo.
            if (listener.getNumberOfSelectedPhotos() == 1)
                menu.getMenu().add(Menu.NONE, 6, 6, "Photo editor").setIcon(getResources().getDrawable(R.drawable.ic_edit));
            menu.getMenu().add(Menu.NONE, 8, 8, "Detaills").setIcon(getResources().getDrawable(R.drawable.ic_details));
            // Needs exactly one selected item and hasSelectedPhotoAblum returning true; the
            // non-breaking spaces keep the label on one line.
            if (currentNumber == 1 && listener.hasSelectedPhotoAblum())
                menu.getMenu().add(Menu.NONE, 10, 10, "Set\u00a0as\u00a0cover").setIcon(getResources().getDrawable(R.drawable.ic_cover));

        }
        menu.setOnMenuItemClickListener(menuMoreListener);
        menu.show();
        lastDisplayedMenu = menu;
    }

    PopupMenu.OnMenuItemClickListener menuMoreListener = new PopupMenu.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            if (lastDisplayedMenu != null)
                lastDisplayedMenu.hide();
            // Cases follow the item ids added in moreClicked (0 and 9 in album mode, 3 to 6, 8 and
            // 10 in photo mode); any other id does nothing.
            switch (item.getItemId()) {
            case 0:
                listener.onDeleteAlbum();
                break;
            case 1:
                listener.onHideAlbum();
                break;
            case 2:
                listener.onLockAlbum();
                break;
            case 3:
                listener.onNewAlbum();
                break;
            case 4:
                listener.onMovePhotos();
                break;
            case 5:
                listener.onDeletePhotos();
                break;
            case 6:
                listener.onEditPhotos(null);
                break;
            case 8:
                listener.onPhotosDetails();
                break;
            case 9:
                listener.onAlbumsMerge();
                break;
            case 10:
                listener.onSetPhotoAsCover();
                break;
            default:
                break;
            }
            return false;

        }

    };

    PopupMenu.OnMenuItemClickListener shareMenuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // 745 marks the entry that opens the full sharing list; the mode picks the count
            // passed, as in share().
            if (item.getItemId() == 745) {

                PopupMenu menu;
                if (currentMode == MODE_ALBUM_SELECTION) {
                    menu = ApplicationClass.getSharingPopUpMenuAll(getContext(), (View) getParent(), 5);

                } else {
                    menu = ApplicationClass.getSharingPopUpMenuAll(getContext(), (View) getParent(), currentNumber);

                }

                // The full list reuses this same handler, so picking an app there comes back
                // through the else branch.
                menu.setOnMenuItemClickListener(SelectionTitleBar.this.shareMenuListener);
                menu.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        // About 100 ms after the full list appears, the short menu still held in
                        // lastDisplayedMenu is hidden on this thread's Looper; lastDisplayedMenu
                        // is not replaced by the full list.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (lastDisplayedMenu != null)
                                    lastDisplayedMenu.hide();

                            }
                        }, 100);

                    }
                });
                menu.show();
            } else {
                if (lastDisplayedMenu != null)
                    lastDisplayedMenu.hide();
                // Any id other than 745 is used directly as an index into sharingAplications as
                // filled by the last share() call.
                AplicationListItem listItem = sharingAplications[item.getItemId()];
                if (currentMode == MODE_ALBUM_SELECTION)
                    listener.onShareAlbums(listItem);
                else
                    listener.onSharePhotos(listItem);

            }
            return true;

        }
    };
    PopupMenu.OnMenuItemClickListener editMenuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (lastDisplayedMenu != null)
                lastDisplayedMenu.hide();

            // The item id is used directly as an index into editingAplications.
            AplicationListItem listItem = editingAplications[item.getItemId()];
            listener.onEditPhotos(listItem);
            return false;

        }
    };

    /**
     * Implement this interface to receive events from class SelectionTitleBar
     */
    public static interface SelectionMenuListener {
        public boolean hasSelectedPhotoAblum();

        public void onShareAlbums(AplicationListItem item);

        public void onLockAlbum();

        public void onSetPhotoAsCover();

        public void onHideAlbum();

        public void onDeleteAlbum();

        public void onNewAlbum();

        public void onMovePhotos();

        public void onSharePhotos(AplicationListItem item);

        public void onDeletePhotos();

        public void onEditPhotos(AplicationListItem item);

        public void onPhotosDetails();

        public void onCancelSelectionAllPhotos();

        public void onAlbumsMerge();

        public int getNumberOfSelectedPhotos();
    }

    /**
     * Selected count from numberOfSelectedChanged; the menus read it, and in photo mode it is
     * passed to the sharing helpers.
     */
    int currentNumber = 0;

    private void share() {
        PopupMenu menu;
        if (currentMode == MODE_ALBUM_SELECTION) {
            // Album mode passes the fixed value 5 to both helpers instead of the selection count.
            sharingAplications = ApplicationClass.getSharingApps(5);
            menu = ApplicationClass.getSharingPopUpMenuShrinked(getContext(), (View) getParent(), 5);

        } else {
            sharingAplications = ApplicationClass.getSharingApps(currentNumber);
            menu = ApplicationClass.getSharingPopUpMenuShrinked(getContext(), (View) getParent(), currentNumber);
        }

        menu.setOnMenuItemClickListener(shareMenuListener);
        menu.show();
        // The new menu is shown before the previous one is hidden, then becomes the one later
        // actions hide.
        if (lastDisplayedMenu != null)
            lastDisplayedMenu.hide();
        lastDisplayedMenu = menu;

    }

    public void setListener(SelectionMenuListener listener) {
        // Unlike the other views' setters, null is stored here too, and the click handlers call
        // the listener without checking.
        this.listener = listener;
    }

    public void show(int mode) {
        currentMode = mode;
        // Share stays hidden until numberOfSelectedChanged reports a positive count; init must
        // have run first, since these fields are set there.
        secondContainer.setVisibility(View.INVISIBLE);
        secondImageButton.setImageBitmap(shareBitmap);
        setVisibility(View.VISIBLE);

    }

    public void hide() {
        setVisibility(View.INVISIBLE);

    }

    public void numberOfSelectedChanged(int number) {
        currentNumber = number;
        // A zero or negative count hides share and more, so no action starts on an empty
        // selection.
        if (number > 0) {
            secondContainer.setVisibility(View.VISIBLE);
            moreConatiner.setVisibility(View.VISIBLE);
        } else {
            secondContainer.setVisibility(View.INVISIBLE);
            moreConatiner.setVisibility(View.INVISIBLE);
        }
        // For example, 3 gives "3 " followed by the text_for_selected_photos string.
        textView.setText(number + " " + textAfterNumberOfSPOAP);

    }
}
