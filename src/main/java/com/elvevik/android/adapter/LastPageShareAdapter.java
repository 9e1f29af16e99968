/*
 * Lists share targets as rows with an icon and a name, shortened to a fixed number of rows until
 * showMore is called. While collapsed, getCount caps the rows at numberOfElementAtScreen and
 * getItemViewType turns the last of them into a show-more row. getView inflates that row from its
 * own layout, and getItemId reports it as 99999. After showMore, every item appears as a share
 * row.
 */
package com.elvevik.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.android.R;
import com.elvevik.android.commons.popup.AplicationListItem;

public class LastPageShareAdapter extends ArrayAdapter<AplicationListItem> {

    boolean isExtended=false;
    final int TYPE_SHARE_APP = 0;
    final int TYPE_SHOW_MORE = 1;
    final int NUMBER_OF_TYPES = 2;


    /**
     * The same array is passed to the superclass, which getItem reads from.
     */
    AplicationListItem[] applicationItms;
    int numberOfElementAtScreen;
    LayoutInflater mInflater;

    public LastPageShareAdapter(Context pContext,
                                int pTextViewResourceId,
                                AplicationListItem[] pObjects,
                                int numberOfElementAtScreen) {
        super(pContext,
                pTextViewResourceId,
                pObjects);



        this.applicationItms = pObjects;
        this.numberOfElementAtScreen = numberOfElementAtScreen;
        this.mInflater = LayoutInflater.from(pContext);
    }
    @Override
    public int getCount(){
        // While collapsed, at most numberOfElementAtScreen rows; fewer items show as they are.
        return isExtended ? super.getCount() : Math.min(numberOfElementAtScreen, super.getCount());
    }

    /**
     * Only sets the flag to true; nothing here collapses the list again.
     */
    public void showMore(){
        isExtended = true;
        this.notifyDataSetChanged();
    }

    /**
     * Redraws only when the value actually changes.
     */
    public void setNumberOfElementAtScreen(int numberOfElementAtScreen){
        if(this.numberOfElementAtScreen!=numberOfElementAtScreen){
            this.numberOfElementAtScreen=numberOfElementAtScreen;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(final int position) {
        return getItemViewType(position) == TYPE_SHOW_MORE ?  99999 :  position;
    }

    /**
     * While collapsed, row numberOfElementAtScreen − 1 is the show-more row; e.g. with 4 and 10
     * items, rows 0–2 are apps and row 3 is show-more. With fewer items, e.g. 3 items and 4, the
     * count is 3, row 3 never exists and no show-more row appears.
     */
    @Override
    public int getItemViewType(int position) {
        return isExtended || position !=  numberOfElementAtScreen -1 ? TYPE_SHARE_APP : TYPE_SHOW_MORE;
    }

    @Override
    public int getViewTypeCount() {
        return NUMBER_OF_TYPES;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Share rows reuse the holder stored in the tag; the show-more row has no holder and needs
        // no binding.
        if (getItemViewType(position) == TYPE_SHARE_APP) {
            ItemHolder holder;
            if (convertView == null) {
                // Inflated with a null parent, so the inflater does not apply layout params from
                // the layout's root.
                convertView = (RelativeLayout) mInflater.inflate(R.layout.album_last_page_list_item, null, false);
                holder = new ItemHolder((ImageView) convertView.findViewById(R.id.ALPLimage), (TextView) convertView.findViewById(R.id.ALPLtext));
                convertView.setTag(holder);
            }
            else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.updateData(getItem(position));
        }else{
            if (convertView == null) {
                convertView = (RelativeLayout) mInflater.inflate(R.layout.album_last_page_list_item_show_more, null, false);
            }
        }

        return convertView;
    }

    /**
     * Keeps the icon and name views of one list row.
     */
    class ItemHolder
    {
        ImageView image;
        TextView text;

        public ItemHolder(ImageView pImage,
                          TextView pText)
        {
            image = pImage;
            text = pText;

            // Icon and text are made non-focusable so they do not take focus away from the list
            // row.
            image.setFocusable(false);
            image.setFocusableInTouchMode(false);

            text.setFocusable(false);
            text.setFocusableInTouchMode(false);
        }

        public void updateData(AplicationListItem pApplicationItem)
        {
            image.setImageDrawable(pApplicationItem.icon);
            text.setText(pApplicationItem.name);
        }
    }
}
