/*
 * Shows a dialog with no window title, its own styled title line, a two-column list and a close
 * button that cancels it. Callers set the title and call setDataAndType before show(). Each show()
 * inflates a fresh layout and builds a CustomAdapter that pairs every data string with a label
 * from one of two string arrays, picked by type. Row views are recycled, with their TextViews kept
 * in a HolderForListItem stored in each row's tag.
 */
package com.elvevik.android.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.android.R;

import java.util.ArrayList;

public class DetailsDialog extends Dialog{
    public static final int TYPE_ONE_PHOTO = 0;
    public static final int TYPE_MULTIPLYE_PHOTO = 1;
    String titleText = null;
    ListView myListView;
    LayoutInflater inflater;
    private ArrayList<String> data;
    private int type;

    public DetailsDialog(Context context) {
        super(context);
        init();
    }

    public DetailsDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    protected DetailsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * Called by all three constructors, so the inflater is ready before show() or the adapter's
     * getView need it.
     */
    public void init(){
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Both values are read only when show() builds the adapter, so a new list or type set after
     * show() reaches the screen only on the next show().
     */
    public void setDataAndType(ArrayList<String> data, int type){
        this.data = data;
        this.type = type;
    }

    public void show(){
        RelativeLayout dialogLayout = (RelativeLayout)inflater.inflate(R.layout.msa_detail_dialog_view, null);
        myListView = (ListView) dialogLayout.findViewById(R.id.msaDDListView);
        Button button = (Button) dialogLayout.findViewById(R.id.msaDDButton);
        TextView titleTextView = (TextView) dialogLayout.findViewById(R.id.msaTitleText);
        Typeface typeFace1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        titleTextView.setTypeface(typeFace1);

        titleTextView.setText(titleText);

        button.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }

        });

        myListView.setAdapter(new CustomAdapter(getContext(), type, data));
        // Must come before setContentView; requesting a window feature after content is added
        // throws, so a dialog shown again (its window already built) does not ask twice.
        if (getWindow().peekDecorView() == null)
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(dialogLayout);
        super.show();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Does not call the Dialog version, because show() removes the window title and puts this
        // text in its own TextView instead.
        this.titleText = title.toString();
    }

    class CustomAdapter extends ArrayAdapter<String>{

        String[] titles;
        public CustomAdapter(Context context, int type, ArrayList<String> data) {
            super(context, 0, data);

            // Any type other than TYPE_MULTIPLYE_PHOTO, including TYPE_ONE_PHOTO, gets the
            // one-photo labels.
            if(type == DetailsDialog.TYPE_MULTIPLYE_PHOTO){
                titles = getContext().getResources().getStringArray(R.array.titles_detail_multiple_photo);
            }else{
                titles = getContext().getResources().getStringArray(R.array.titles_detail_one_photo);
            }

        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HolderForListItem holder;

            // A null convertView means there is no recycled row, so a new row is inflated and its
            // holder stored in the tag; a recycled row reuses its holder and skips the
            // findViewById lookups.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.msa_detail_dialog_list_view_row, null);
                holder = new HolderForListItem((TextView)convertView.findViewById(R.id.msadlTitle),(TextView)convertView.findViewById(R.id.msadlData));
                convertView.setTag(holder);
            }else{
                holder = (HolderForListItem)convertView.getTag();
            }
            // Labels and values are paired by index, so the chosen title array needs at least as
            // many entries as the data list has.
            holder.updateData(titles[position], getItem(position));

            return convertView;

        }

    }

    class HolderForListItem{
        TextView title, data;

        /**
         * Sets the font once per inflated row, so recycled rows keep it without loading the asset
         * again.
         */
        public HolderForListItem(TextView title, TextView data) {
            super();
            this.title = title;
            this.data = data;

            Typeface typeFace1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
            title.setTypeface(typeFace1);
            data.setTypeface(typeFace1);
        }

        public void updateData(String title, String data){
            this.title.setText(title);
            this.data.setText(data);
        }
    }

}
