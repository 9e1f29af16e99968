/*
 * Shows a list-style popup menu as a full-window translucent dialog placed next to an anchor view.
 * The constructor inflates the container, connects a PopupView to this dialog through setHolder,
 * and forwards row taps to the registered OnMenuItemClickListener. Callers fill in entries through
 * getMenu, which returns the PopupView itself as a Menu. PopupView reads the hasIcon and
 * topRightGravity flags when it positions itself.
 */
package com.elvevik.android.commons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.elvevik.android.R;

public class PopupMenu extends Dialog {
    public static final String TAG = "PopupMenu";

    RelativeLayout mPopupHolder;
    PopupView mPopup;
    OnMenuItemClickListener mListener;
    Activity mActivity;
    MenuInflater mMenuInflater;
    View mAncor = null;
    public boolean hasIcon = false;
    public boolean topRightGravity = false;


    public PopupMenu(Context context, View ancor, boolean hasIcon, boolean topRightGravity) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.hasIcon = hasIcon;
        this.topRightGravity = topRightGravity;

        if(context instanceof Activity) {
            mActivity = (Activity) context;
            // Copies the activity's fullscreen flag so the dialog window matches the activity's
            // fullscreen state.
            boolean fullscreen = (mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            if (fullscreen) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            mMenuInflater = mActivity.getMenuInflater();
        } else {
            mMenuInflater = new MenuInflater(context);
        }

        // Must come before the findViewById calls below, which look up views in this layout.
        this.setContentView(R.layout.popup_menu_container);

        mAncor = ancor;

        mPopupHolder = (RelativeLayout) findViewById(R.id.popup_holder);
        // Any touch on the surrounding holder closes the menu; returning false leaves the event
        // unconsumed.
        mPopupHolder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });

        mPopup = (PopupView) findViewById(R.id.popup_view);
        // Gives the list its holder, which sets the icon width and turns on anchor-relative
        // placement in PopupView.onLayout; mAncor is assigned above, so it is already set by the
        // time layout reads it.
        mPopup.setHolder(this);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                if (mListener != null) {
                    // The clicked position indexes the same adapter that holds the added
                    // MenuItems; taps are ignored while no listener is set.
                    mListener.onMenuItemClick(mPopup.mItemAdapter.getItem(i));
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {}


    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mListener = onMenuItemClickListener;
    }

    public MenuInflater getMenuInflater() {
        return mMenuInflater;
    }


    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public Menu getMenu() {
        return mPopup;
    }
}
