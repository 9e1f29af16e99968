/*
 * Renders the popup's entries as a ListView that also acts as an Android Menu, so items added
 * through the Menu methods land in an ArrayAdapter of MenuItems. Each add measures the title in a
 * spare inflated row to track the widest text in maxWidth. onLayout then adds iconWidth to that
 * width and places the list beside the holder's anchor by rewriting its RelativeLayout margins.
 * setHolder must run before anchored placement applies; until then the list lays out normally.
 */
package com.elvevik.android.commons.popup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.R;

public class PopupView extends ListView implements Menu {

    /**
     * Public so PopupMenu can map a clicked position back to its MenuItem.
     */
    public PopupAdapter mItemAdapter;
    PopupMenu mHolder;
    TextView menuItemViewText = null;
    RelativeLayout menuItemViewLayout = null;
    /**
     * Widest measured title in pixels so far; it starts at zero and only grows.
     */
    int maxWidth;
    int iconWidth = 0;



    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    private LayoutInflater layoutInflater = null;

    public PopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mItemAdapter = new PopupAdapter(context);
        maxWidth = 0;
        setAdapter(mItemAdapter);
        setSelector(R.drawable.popup_selector);
    }

    void setHolder(PopupMenu holder) {
        mHolder = holder;
        // Rows with icons get 70 dp of extra width and rows without get 25 dp; onLayout adds this
        // to maxWidth to get the popup width.
        if(mHolder.hasIcon) {
            iconWidth = (int) ApplicationClass.convertDpToPixel(70);
        } else {
            iconWidth = (int) ApplicationClass.convertDpToPixel(25);
        }

    }

    /**
     * Binds MenuItems to the popup_menu_item row, showing the title and the icon when there is
     * one.
     */
    public static class PopupAdapter extends ArrayAdapter<MenuItem> {

        public PopupAdapter(Context context) {
            super(context, R.layout.popup_menu_item, R.id.textView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView mTextView;
            ImageView mImageView;
            MenuItem item = getItem(position);
            if (convertView == null) {
                // Only new rows go through ArrayAdapter inflation; recycled rows are reused and
                // fully rebound below.
                convertView = super.getView(position, convertView, parent);
            }

            mTextView = (TextView) convertView.findViewById(R.id.textView);
            mImageView = (ImageView) convertView.findViewById(R.id.imageView);

            // Visibility is set both ways because a recycled row may still show the previous
            // item's icon.
            if (mImageView != null) {
                if (item.getIcon() != null) {
                    mImageView.setVisibility(VISIBLE);
                    mImageView.setImageDrawable(item.getIcon());
                } else {
                    mImageView.setVisibility(GONE);
                }
            }

            if(mTextView != null) {
                mTextView.setText(item.getTitle());
            }

            return convertView;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(mHolder == null) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        int[] location = new int[2];
        // Estimated popup width: the widest title plus the icon allowance.
        int layoutMargin = maxWidth + iconWidth;

        mHolder.mAncor.getLocationInWindow(location); // get ancors Location...

        final RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) getLayoutParams();

        // Top-right mode puts the list below the anchor, with its right edge at the anchor's width
        // from the left edge. For example, an anchor 1080 wide and a layoutMargin of 400 give
        // leftMargin 680. The bottom margin takes up the rest of the anchor parent's height.
        if(mHolder.topRightGravity) {
            lparams.rightMargin = 0;
            lparams.leftMargin = mHolder.mAncor.getWidth() - layoutMargin;
            lparams.topMargin = mHolder.mAncor.getHeight();
            lparams.bottomMargin = ((View) mHolder.mAncor.getParent()).getHeight() - mHolder.mAncor.getHeight() - getHeight();

        } else {
            // Default mode starts at the anchor's window x and reserves layoutMargin pixels. If
            // that would pass the parent's right edge, the overflow shifts the list left. For
            // example, a parent 1080 wide, anchor x 900 and layoutMargin 300 give rightMargin
            // -120, so leftMargin becomes 780 and rightMargin becomes 0.
            lparams.leftMargin = location[0];
            lparams.rightMargin = ((View) getParent()).getWidth() - location[0] - layoutMargin;
            if (lparams.rightMargin < 0) {
                lparams.leftMargin = lparams.leftMargin + lparams.rightMargin;
                lparams.rightMargin = 0;
            }
            // Keeps the list's bottom one anchor height above the parent's bottom.
            lparams.bottomMargin = mHolder.mAncor.getHeight();
        }
        // The margins are recomputed on each layout pass, so the parameters are set back before
        // the normal layout runs.
        setLayoutParams(lparams);

        super.onLayout(changed, l, t, r, b);
    }

    //Menu implementation
    @Override
    public MenuItem add(CharSequence title) {
        // Group, id and order all become 0, so items added this way all have id 0.
        return add(0, 0, 0, title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return null;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        // Only the id and the title are stored; groupId and order are not used.
        PopupMenuItem item = new PopupMenuItem();
        item.mId = itemId;
        item.mCaption = title;

        mItemAdapter.add(item);
        // Asks for a new layout so onLayout repositions the list using the updated width.
        requestLayout();

        // A single detached row is inflated on the first add and reused only to measure titles; it
        // is never attached to the list.
        if(menuItemViewText == null) {
            menuItemViewLayout = (RelativeLayout) layoutInflater.inflate(R.layout.popup_menu_item, null, false);
            menuItemViewText = (TextView) menuItemViewLayout.findViewById(R.id.textView);
        }
        menuItemViewText.setText(title);
        menuItemViewText.measure(800, 200);

        // Only a wider title raises maxWidth, so the width follows the longest entry added.
        if(menuItemViewText.getMeasuredWidth() > maxWidth) {
            maxWidth = menuItemViewText.getMeasuredWidth();
        }
        return item;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return null;
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        return 0;
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        return null;
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return null;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        return null;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return null;
    }

    @Override
    public void clear() {
        mItemAdapter.clear();
    }

    @Override
    public void close() {

    }

    @Override
    public MenuItem findItem(int id) {
        return null;
    }

    @Override
    public MenuItem getItem(int index) {
        // The index is the adapter position, which follows the order in which items were added.
        return mItemAdapter.getItem(index);
    }

    @Override
    public boolean hasVisibleItems() {
        // True once any item is in the adapter; per-item visibility is not consulted.
        return !mItemAdapter.isEmpty();
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return false;
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    @Override
    public void removeGroup(int groupId) {
    }

    @Override
    public void removeItem(int id) {

    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {

    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {

    }

    @Override
    public void setGroupVisible(int group, boolean visible) {

    }

    @Override
    public void setQwertyMode(boolean isQwerty) {

    }

    @Override
    public int size() {
        // Counts the adapter rows, that is, every item added since the last clear.
        return mItemAdapter.getCount();
    }
}
