/*
 * Supplies an Android expandable list with a sidebar of section headings, tag rows and year rows,
 * keeping a full element list and a filtered copy that the list actually shows. setTags and
 * setYears rewrite the tag and year sections of the full list, tracking where each heading sits by
 * index. Each of them, like displayAlbumSection, ends by calling filterData with the last query,
 * which rebuilds the shown list and notifies the list view. getGroupView styles rows from
 * selection sets the caller passes in and keeps sharing, and from album-selection mode, in which
 * year rows are left out and tags not on the selected albums get a plus prefix. A static helper
 * shows the soft keyboard for a view, waiting for the view to be attached if needed.
 */
package com.elvevik.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.android.R;
import com.elvevik.android.model.entity.Tag;
import com.elvevik.android.model.entity.Year;
import com.elvevik.android.views.SidebarView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

@SuppressLint("NewApi")
public class SidebarAdapter extends BaseExpandableListAdapter {
	private Context context;
	private static final String TAG = "SideMenuAdapForExpList";
	
	/**
	 * The selection sets are held by reference from the constructor, so changes the caller makes
	 * appear on the next redraw; the only one modified here is unionTagsFromSelectedAlbums, which
	 * displayAlbumSection clears.
	 */
	HashSet<Tag> currentSelectedTags;
	HashSet<Integer> currentSelectedYears;
	HashSet<Integer> currentSelectedMonths;
	HashSet<Tag> unionTagsFromSelectedAlbums;

	protected SidebarView list;

	private boolean isAlbumSelectionMode;
	
	private LinkedList<ExpendListElement> expendListElementsOriginal = null;  // contian all the data (even when filtering)
	public  LinkedList<ExpendListElement> expendListElements = null;          // contian only the result for printing (after filtering)
	
	private String lastQuery = ""; //"" for all 
	
	String[] namedMonths;
	String titleForTags;
	String titleForAddTagOne;
	String titleForAddTagMultiple;
	String titleForDates;
	
	/**
	 * Indexes of the section headings in expendListElementsOriginal, where -1 means there is no
	 * album section. The tags heading starts at 0 and the dates heading sits at 1 plus the number
	 * of tags, so three tags put it at 4.
	 */
	int positionOfAlbumTitle;
	int positionOfTagsTitle;
	int positionOfDatesTitle;
	
	public static final int TYPE_ITEM_DATE = 0;
	public static final int TYPE_ITEM_TAG = 1;
	public static final int TYPE_SEPARATOR = 2;
	/**
	 * Group types serve as view-type ids, so the count must exceed the largest id (2), and 4
	 * covers that. The list then recycles a view only into a row of the same type, which keeps the
	 * holder casts in getGroupView valid.
	 */
	public static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 2;
	
	
	
	/**
	 * Width of the widest tag row text found by setTags, plus the width of a two-digit count; it
	 * is reset and recomputed on every setTags call.
	 */
	public int maxTagItemWidth = 0;
	/**
	 * Off-screen tag row, inflated once and reused only to measure text widths.
	 */
	private RelativeLayout messuringView = null;
	private TextView titleTextView = null;
	private TextView numberOfTagsTextView = null;
	
	
	/**
	 * Set by numberOfSelectedAlbumsChanged; picks the singular or plural tags heading in
	 * album-selection mode.
	 */
	int numberOfSelectedItems;
	LayoutInflater layoutInflater;
	public EditText editText;
	
	private static final int[] EMPTY_STATE_SET = {};
	private static final int[] GROUP_EXPANDED_STATE_SET = {android.R.attr.state_expanded};
	
	/**
	 * Indexed by expanded state: 0 for collapsed, 1 for expanded.
	 */
	private static final int[][] GROUP_STATE_SETS = {
	    EMPTY_STATE_SET, // 0
	    GROUP_EXPANDED_STATE_SET // 1
	};
	
	
	
	public SidebarAdapter(SidebarView list, Context context,HashSet<Tag> currentSelectedTags, HashSet<Integer> currentSelectedYears, HashSet<Integer> currentSelectedMonths,HashSet<Tag> unionTagsFromSelectedAlbums) {
		super();
		this.context 				   	 = context;
		this.currentSelectedTags 	   	 = currentSelectedTags;
		this.currentSelectedYears    	 = currentSelectedYears;
		this.currentSelectedMonths   	 = currentSelectedMonths;
		this.unionTagsFromSelectedAlbums = unionTagsFromSelectedAlbums;
		this.list					     = list;
		
		this.isAlbumSelectionMode    	 = false;

		namedMonths         		 = context.getResources().getStringArray(R.array.months);
		titleForTags 				 = context.getResources().getString(R.string.sm_tags_title);
		titleForAddTagOne 			 = context.getResources().getString(R.string.sm_add_tags_title_one);
		titleForAddTagMultiple		 = context.getResources().getString(R.string.sm_add_tags_title_multiple);
		titleForDates 				 = context.getResources().getString(R.string.sm_dates_title);
		
		//save all the data - for filtering
		expendListElements = new LinkedList<ExpendListElement>();
		// Both lists start as [tags heading, dates heading], built as separate element objects,
		// which matches the heading positions set below.
		expendListElements.add(new ExpendListElement(TYPE_SEPARATOR, titleForTags));
		expendListElements.add(new ExpendListElement(TYPE_SEPARATOR, titleForDates));
		
		expendListElementsOriginal = new LinkedList<ExpendListElement>();
		expendListElementsOriginal.add(new ExpendListElement(TYPE_SEPARATOR, titleForTags));
		expendListElementsOriginal.add(new ExpendListElement(TYPE_SEPARATOR, titleForDates));
		
		
		positionOfAlbumTitle = -1;   //-1
		positionOfTagsTitle  = 0;   //0
		positionOfDatesTitle = 1;   //1
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	/**
	 * Entering the mode hides the bottom buttons and leaving it shows them; the refilter then
	 * drops or restores the year rows.
	 */
	public void setAlbumSelectionMode(boolean b){
		isAlbumSelectionMode = b;
		list.setBottomButtonsVisiblity(!b);
		displayAlbumSection();
	}
	
	public boolean getAlbumSelectionMode(){
		return isAlbumSelectionMode ;
	}
	
	
	/**
	 * Clears the union of album tags. When an album section is present, it removes the two leading
	 * entries and shifts both heading positions back by two so they still index the right
	 * elements, then refilters.
	 */
	public void displayAlbumSection(){
		unionTagsFromSelectedAlbums.clear();
		if(positionOfAlbumTitle >= 0){
			expendListElementsOriginal.removeFirst();
			expendListElementsOriginal.removeFirst();	
			int moved_for = 2;
			if(positionOfDatesTitle >= 0){
				positionOfDatesTitle -= moved_for;
			}
			if(positionOfTagsTitle >=0){
				positionOfTagsTitle -= moved_for;
			}
			positionOfAlbumTitle = -1;
		}
		filterData(lastQuery);
	}
	
	
	/**
	 * Ignored for null input and in album-selection mode.
	 */
	public void setYears(ArrayList<Year> years){
		if(years == null) return;
		if(isAlbumSelectionMode) return;
    	// Deletes every entry after the dates heading; j only counts, and the size test ends the
    	// loop.
    	for (int j = 0 ; expendListElementsOriginal.size() > positionOfDatesTitle + 1 ;j++){
        	expendListElementsOriginal.remove(positionOfDatesTitle+1);
        }
		// Years are appended after the dates heading in the given order, each keeping its month
		// list as child data.
		for(int i = 0 ; i < years.size() ; i++ ){
			expendListElementsOriginal.add(new ExpendListElement(years.get(i).year, TYPE_ITEM_DATE,years.get(i).months));
		}
		filterData(lastQuery);
	}
	
	
	/**
	 * Rebuilds the tags section and the width needed for the widest tag row. It assumes the tags
	 * heading sits at index 0, as the loop bound of 1 shows.
	 */
	public void setTags(ArrayList<Tag> tags){
		if(isAlbumSelectionMode) return;
		maxTagItemWidth = 0;
		//remove all tags (keep the tags title)
    	while (positionOfDatesTitle > 1){
    		// Removing the entry just before the dates heading and moving the heading index down
    		// empties the tags section; for example, a dates heading at 3 removes indexes 2 and
    		// then 1, and stops at 1.
    		expendListElementsOriginal.remove(positionOfDatesTitle - 1);
    		positionOfDatesTitle--;
        }
    	//find the maximum width text
    	if(messuringView == null){
			// Inflated on the first call only; later calls reuse the same views.
			messuringView = (RelativeLayout) layoutInflater.inflate(R.layout.side_menu_parent_tag_for_mesuring, null,false);
			titleTextView = (TextView) messuringView.findViewById(R.id.RMSA1SMtitle);
			numberOfTagsTextView =(TextView) messuringView.findViewById(R.id.RMSA1SMnumberOfAlbumsTageed);
    	}
		// Width of a two-digit count, added to the result so the count fits beside the longest
		// name.
		numberOfTagsTextView.setText("00");
		// 800 and 200 are passed as raw measure specs whose mode bits are zero, so they read as
		// UNSPECIFIED and the text view reports its natural width.
		numberOfTagsTextView.measure(800, 200);
		
		int addNumber = numberOfTagsTextView.getMeasuredWidth(); 
		
		for(int i = 0 ; i < tags.size() ; i++ ){
			Tag tmp = tags.get(i);
			// Each tag goes in just before the dates heading, which then moves up one, so tags
			// keep their given order: [Tags, Dates] with a and b becomes [Tags, a, Dates] and then
			// [Tags, a, b, Dates].
			expendListElementsOriginal.add(positionOfDatesTitle,  new ExpendListElement(tmp, TYPE_ITEM_TAG, tmp.name));
			positionOfDatesTitle++;
			// Measured with the same non-breaking plus prefix used in album-selection mode, so the
			// width also fits prefixed titles.
			titleTextView.setText("\u00a0+\u00a0"+tmp.name);
			titleTextView.measure(800, 200);
			if(titleTextView.getMeasuredWidth() > maxTagItemWidth){
				maxTagItemWidth = titleTextView.getMeasuredWidth();
			}
		}
		this.maxTagItemWidth += addNumber;
		
		filterData(lastQuery);
	
	}
	
	
	
	
	
	//ExpandableListAdapter
	@Override
	public int getChildrenCount(int groupPosition) {return 0;}//no nesting
	/**
	 * Child ids encode year and month as year*100 plus month, so 2014 and 3 give 201403;
	 * currentSelectedMonths is matched against this same encoding.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		final ExpendListElement el = (ExpendListElement) getGroup(groupPosition);
		return el.subItems.get(childPosition) + el.idYear * 100;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {return expendListElements.get(groupPosition).subItems.get(childPosition);}
	

	@Override
	public Object getGroup(int groupPosition) { return expendListElements.get(groupPosition);}

	@Override
	public int getGroupCount() { return expendListElements.size();}

	/**
	 * Year entries use their year as id, while tag and separator entries leave idYear at 0.
	 */
	@Override
	public long getGroupId(int groupPosition) { return expendListElements.get(groupPosition).idYear;};

	@Override
	public boolean hasStableIds() { return true;}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) { return true;}

	@Override
	public int getGroupType(int groupPosition) { 
		final ExpendListElement el = (ExpendListElement) getGroup(groupPosition);
		return el.type;
	}
	
	@Override
    public int getGroupTypeCount() {
		return TYPE_MAX_COUNT;
    }
	
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		
		final ExpendListElement el = (ExpendListElement) getGroup(groupPosition);
		
		switch (el.type) {
			case TYPE_ITEM_TAG:
				final TagHolder holderTag;
				// Holder pattern: the view is inflated and its child views are looked up once,
				// then the holder is fetched again through getTag when the list recycles the view.
				if (convertView == null){
					convertView = layoutInflater.inflate(R.layout.side_menu_parent_tag, null);
					holderTag = new TagHolder();
					holderTag.title = (TextView) convertView.findViewById(R.id.RMSA1SMtitle);
					holderTag.tagIndicator = (ImageView) convertView.findViewById(R.id.RMSA1SMtagIndicator);
					holderTag.numberOfAlbumTageed = (TextView) convertView.findViewById(R.id.RMSA1SMnumberOfAlbumsTageed);
					holderTag.type = TYPE_ITEM_TAG;
					holderTag.tagIndicator.setVisibility(View.VISIBLE);
					holderTag.v = convertView;
					convertView.setTag(holderTag);
				} else {
					holderTag =  (TagHolder) convertView.getTag();
				}
				holderTag.numberOfAlbumTageed.setText(""+el.tag.numberOfAlbumTagsWithThatTag);
				holderTag.tag = el.tag;
				holderTag.title.setText(el.titleForDisplay);
				boolean to_color = true;
				// A selected tag gets its translucent tag color; otherwise the row is tinted only
				// if some selected album carries the tag.
				if (currentSelectedTags.contains(holderTag.tag)) {   //the tag is selected
					holderTag.setSelected(true);
				} else {
					holderTag.setSelected(false);
					holderTag.setColorForContainInAlbums(unionTagsFromSelectedAlbums.contains(holderTag.tag));
						
					// In album-selection mode, a tag not on any selected album is shown with a
					// plus prefix and a fixed indicator filter instead of the tag color.
					if(!unionTagsFromSelectedAlbums.contains(holderTag.tag) && isAlbumSelectionMode){
						holderTag.title.setText("\u00a0+\u00a0"+el.titleForDisplay);
						to_color = false;
						holderTag.tagIndicator.setColorFilter(255);
					}
				}
				
				if(to_color){
					holderTag.tagIndicator.setColorFilter(el.tag.color);
				}
				
				
				
				
				break;
			case TYPE_ITEM_DATE:
				final DateHolder holderDate;
				if (convertView == null){
					convertView = layoutInflater.inflate(R.layout.side_menu_parent_date, null);
					holderDate = new DateHolder((ImageView) convertView.findViewById(R.id.RMSA1SMtagIndicator),(ImageView) convertView.findViewById(R.id.RMSA1SMindicator));
					holderDate.title = (TextView) convertView.findViewById(R.id.RMSA1SMtitle);
					holderDate.type = TYPE_ITEM_DATE;
					holderDate.v = convertView;
					holderDate.expendableIndicator.setVisibility(View.INVISIBLE);
					convertView.setTag(holderDate);
				}else {
					holderDate =  (DateHolder) convertView.getTag();
				}
				holderDate.title.setText(el.titleForDisplay);
				holderDate.id = el.idYear;
				// The year row is highlighted when its year is in currentSelectedYears.
				holderDate.setSelected(currentSelectedYears.contains(holderDate.id));
				
				// Runs once per child that getChildrenCount reports and tints the row when any of
				// its months is selected, stopping at the first match.
				final int numberOfChileds = getChildrenCount(groupPosition);
				for (int j = 0; j < numberOfChileds; j++) {
					if(currentSelectedMonths.contains((int) getChildId(groupPosition, j))){
						holderDate.setColorForSelectedChiled(true);
						break;
					}
				}
				
				
				
				break;
			case TYPE_SEPARATOR:{
				if (convertView == null){
					convertView = layoutInflater.inflate(R.layout.side_menu_seperator, null);
				}
				TextView heading = (TextView) convertView.findViewById(R.id.RMSA1SMseperatorTitle);
				// Text of the tags heading depends on the mode: in album-selection mode it is
				// singular when at most one album is selected and plural otherwise. Other headings
				// show their own title.
				if(positionOfTagsTitle == groupPosition){
					heading.setText( isAlbumSelectionMode ? numberOfSelectedItems <= 1 ? titleForAddTagOne : titleForAddTagMultiple : titleForTags );
				}else{
					heading.setText(el.titleForDisplay);
				}
				break;
			}
		}
		return convertView;
	}
	
	
	/**
	 * Only stores the count, which getGroupView reads when it draws the tags heading.
	 */
	public void numberOfSelectedAlbumsChanged(int numberOfAlbums){
		numberOfSelectedItems = numberOfAlbums;
	}
	
	//ExpandableListAdapter
	@Override
	public View getChildView(final int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		// The child value is the month number, used directly as an index into namedMonths, so it
		// must lie inside that array.
		final int month = (int) getChild(groupPosition, childPosition);
		
		final DateHolder holder;
    	if (convertView == null){
			convertView = layoutInflater.inflate(R.layout.side_menu_child, null);
			holder = new DateHolder();
			holder.title = (TextView) convertView.findViewById(R.id.RMSA1SMchiledTitle);
			holder.v = convertView;
			// Marks the holder as a child so setSelected picks the child background.
			holder.type = MARK_FOR_CHILED_NOT_TYPE;
			convertView.setTag(holder);
		}else {
			holder =  (DateHolder) convertView.getTag();
		}
    	holder.id = (int) getChildId(groupPosition,childPosition);
		holder.setSelected(currentSelectedMonths.contains(holder.id));
		holder.title.setText(namedMonths[month]);
		
		return convertView;
	}

	
	
	/**
	 * One sidebar row. The constructors cover year rows with months, headings with text, a bare
	 * type, and tag rows with an empty month list.
	 */
	public class ExpendListElement {
		private String titleForDisplay = "";
		public int type;
		public int idYear;
		ArrayList<Integer> subItems; //months
		String name;
		public Tag tag;
		public ExpendListElement(int idYear,int s, ArrayList<Integer> subitems) {
			this.idYear = idYear;
			this.type = s;
			this.subItems = subitems;
			// A year row is titled with its year as text.
			this.titleForDisplay =  ""+this.idYear;
		}
		
		public ExpendListElement(int s,String text) {
			this.type = s;
			this.name = text;
			this.titleForDisplay =  name;
		}
		
		public ExpendListElement(int s) {
			this.type = s;
		}

		public ExpendListElement(Tag tag, int type, String name) {
		    this.tag = tag;
		    this.type = type;
		    this.name = name;
		    this.titleForDisplay =  name;
		    this.subItems = new ArrayList<Integer>();
		}
	}
	
	
	public static final int MARK_FOR_CHILED_NOT_TYPE = 15;
	
	public class TopHolder {
		public View v; 
		public TextView title;
		public int type;
		boolean isSelected;
		public EditText textedit;
		
		/**
		 * Selected rows share one highlight color; unselected rows get the child or group
		 * background depending on type.
		 */
		public void setSelected(boolean selected) {
			if(selected){	
				v.setBackgroundColor(context.getResources().getColor(R.color.sidebar_item_date_lighit));
				isSelected = true;
			}else{
				if(type == MARK_FOR_CHILED_NOT_TYPE ){
					v.setBackgroundColor(context.getResources().getColor(R.color.side_menu_chiled_background));
				}else{
					v.setBackgroundColor(context.getResources().getColor(R.color.side_menu_tag_background));
				}
				isSelected = false;
			}
		}
		
	}
	
	public class DateHolder extends TopHolder {
		public int id;
		public ImageView tagIndicator;
		public ImageView expendableIndicator;
		
		public boolean expendable = false;
		public DateHolder(){
			super();
		}
		
		/**
		 * Changes the indicator image only when the state actually changes.
		 */
		public void setExpendable(boolean b){
			if(expendable != b){
				if(b) {
					expendableIndicator.setImageResource(R.drawable.expander_ic_maximized);
				}else{
					expendableIndicator.setImageResource(R.drawable.expander_ic_minimized);
				}
				expendable = b; 
			}
		}


		public DateHolder(ImageView imageView,ImageView indicator) {
			super();
			this.tagIndicator = imageView;
			this.expendableIndicator = indicator;
			// Set to true first so that setExpendable(false) passes its change check and loads the
			// minimized image.
			this.expendable = true;
			setExpendable(false);
			this.tagIndicator.setColorFilter(context.getResources().getColor(R.color.sidebar_item_date_dark));
		}
		
		/**
		 * A fixed light tint marks a year row whose months include a selection; false restores the
		 * normal background.
		 */
		public void setColorForSelectedChiled(boolean selected){
			if(selected){
				v.setBackgroundColor(Color.rgb(255, 239, 214));
			}else{
				if(type == MARK_FOR_CHILED_NOT_TYPE ){
					v.setBackgroundColor(context.getResources().getColor(R.color.side_menu_chiled_background));
				}else{
					v.setBackgroundColor(context.getResources().getColor(R.color.side_menu_tag_background));
				}
			}
		}
	}

	
	
	public class TagHolder extends TopHolder {
		public Tag tag;
		public TextView numberOfAlbumTageed;
		public ImageView tagIndicator;
		public TagHolder() {
			super();
		}
		
		@Override
		public void setSelected(boolean selected) {
			if(selected){
				// Adds 0x50 to the alpha byte of the tag color; for a color whose alpha byte is
				// zero, this gives a translucent tint.
				v.setBackgroundColor(0x50000000 + tag.color);
				isSelected = true;
			}else{
				v.setBackgroundColor(context.getResources().getColor(R.color.side_menu_tag_background));
				isSelected = false;
			}
		}
		
		/**
		 * Same tint as a selected tag, used for tags that some selected album carries.
		 */
		public void setColorForContainInAlbums(boolean conaint) {
			if(conaint){
				v.setBackgroundColor(0x50000000 + tag.color);
			}else{
				v.setBackgroundColor(context.getResources().getColor(R.color.side_menu_tag_background));
			}
		}
		
	}
	
	
	////////filter data
	public void filterData(String query){
		// The query must be non-null; it is lowercased and stored so that setTags, setYears and
		// displayAlbumSection reapply it.
		query = query.toLowerCase();
		this.lastQuery = query;
		expendListElements.clear();
		// Works on a copy, taking elements off its front in list order, so the original stays
		// intact.
		final LinkedList<ExpendListElement> tmp = new LinkedList<ExpendListElement>(expendListElementsOriginal);
		// Album entries, when present, are always shown.
		if(positionOfAlbumTitle >= 0){
			expendListElements.addLast(tmp.removeFirst());
			expendListElements.addLast(tmp.removeFirst());
		}
		
		// Each loop takes positionOfDatesTitle minus positionOfTagsTitle elements: the tags
		// heading and every tag.
		if (query.isEmpty()) {
				for (int i = positionOfTagsTitle; i < positionOfDatesTitle; i++) {
					expendListElements.addLast(tmp.removeFirst());
				}
		}else{
			for (int i = positionOfTagsTitle; i < positionOfDatesTitle; i++) {
				final ExpendListElement el = tmp.removeFirst();
				// Headings always pass; a tag passes when its lowercased name contains the query,
				// so the query Sea matches Seaside but not Mountain.
				if (el.type != TYPE_ITEM_TAG || el.name.toLowerCase().indexOf(query) != -1) {
					expendListElements.addLast(el);
				}
			}
		}
		
		// The dates heading and the years follow only outside album-selection mode.
		if(!isAlbumSelectionMode){
			while(tmp.size() > 0){
				expendListElements.addLast(tmp.removeFirst());
			}
		}
		notifyDataSetChanged();
	}
	
	
	//focus function
	public static void showVirtualKeyboard(Context context, final View view)
	{
		// Without a context, nothing happens.
		if(context != null){
			final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			view.clearFocus();
		    // A view already on screen gets focus and the keyboard at once; otherwise the work
		    // waits until the view is attached.
		    if (view.isShown())
		    {
	          view.requestFocus();
	          imm.showSoftInput(view, 0);
		     } else
		     {
		        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
		        {
		          @Override
		          public void onViewAttachedToWindow(View v)
		          {
		              // Posted so that it runs from the view's message queue after the attach
		              // callback returns.
		              view.post(new Runnable()
		              {
		                 @Override
		                       public void run()
		                       {
		                          view.requestFocus();
		                          imm.showSoftInput(view, 0);
		                       }
		                    });
		              // The listener removes itself, so it acts on a single attach or detach only.
		              view.removeOnAttachStateChangeListener(this);
		                 }
		                 @Override
		          public void onViewDetachedFromWindow(View v)
		          {
		              view.removeOnAttachStateChangeListener(this);
		                 }
		              });
		     }
		 }
	}
	
	
	
}
