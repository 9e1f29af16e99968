/*
 * Shows the selected filter labels (year headers, months grouped after their year, and tags) as
 * inflated items inside a container child, and hides itself when none remain. Each item from
 * getView carries a ViewHolder holding its key, and linkerItemIdWithView maps keys to item views
 * so removals can find them. Years are stored under -year, months under -id where id is year * 100
 * + month, and tags under tag.id. The first item's separator is hidden, and removals re-hide it on
 * the new first item. The container is looked up lazily in init, on layout or when the view turns
 * visible.
 */
package com.elvevik.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.android.LauncherActivity;
import com.elvevik.android.R;
import com.elvevik.android.model.entity.Tag;

public class SelectedTagsView extends LinearLayout {
    LayoutInflater mInflater;
    private LinearLayout textContainer;
    /**
     * Map from item key to its view; years and months use negated keys, so month id 202305 is
     * stored at -202305.
     */
    SparseArray<View> linkerItemIdWithView;
    SelectedTagsEventListener listener;

    public void setListener(SelectedTagsEventListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public SelectedTagsView(Context context) {
        super(context);
    }

    public SelectedTagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // init only does work the first time, while textContainer is still null.
        init();
    }

    private void init() {
        if (textContainer == null) {
            mInflater = LayoutInflater.from(getContext());
            textContainer = (LinearLayout) findViewById(R.id.STDListInscrollView);
            linkerItemIdWithView = new SparseArray<View>();
        }

    }

    public void clearAll() {
        textContainer.removeAllViews();
        setVisibility(View.GONE);
        linkerItemIdWithView.clear();
    }

    public void addNewYear(int year) {
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
            // A view that was GONE may never have been laid out, so init runs here to make sure
            // the container exists before use.
            init();
        }
        int nextPostion = textContainer.getChildCount();
        // isFirst is true only for the first child, whose separator is hidden.
        View v = getView(-year, year + "", nextPostion == 0);
        linkerItemIdWithView.append(-year, v);
        textContainer.addView(v);
    }

    public void addNewMonth(int id) {
        // For example, id 202305 gives year 2023 and month 5.
        int year = id / 100;
        int month = id % 100;
        // Expects the year header to have been added already with addNewYear.
        int positionYear = textContainer.indexOfChild(linkerItemIdWithView.get(-year));
        int newMonthPosition = positionYear + 1;
        // Walks past this year's months with a smaller number, so months stay in ascending order
        // after their header. The key -202301 gives year -2023 (division truncates toward zero)
        // and month 1, because the minus applies before %. Another year's header (-2024 gives -20)
        // or any tag key stops the walk. For example, with children [-2023, -202301, -202308], id
        // 202305 is inserted at index 2.
        for (; newMonthPosition < textContainer.getChildCount(); newMonthPosition++) {
            View v = textContainer.getChildAt(newMonthPosition);
            ViewHolder vh = (ViewHolder) v.getTag();
            int itemId = vh.id;
            int itemIdYear = itemId / 100;
            int itemIdMonth = -itemId % 100;
            if (itemIdYear != -year || itemIdMonth >= month) {
                break;
            }
        }
        View v = getView(-id, LauncherActivity.NAMED_MONTHS_SHORT[month], false);
        linkerItemIdWithView.append(-id, v);
        textContainer.addView(v, newMonthPosition);
    }

    public void removeMonth(int id) {
        int year = id / 100;
        int positionYear = textContainer.indexOfChild(linkerItemIdWithView.get(-year));
        // Both positions are taken before the removal, so afterwards the child at positionMonth is
        // the one that followed the month.
        int positionMonth = textContainer.indexOfChild(linkerItemIdWithView.get(-id));
        textContainer.removeViewAt(positionMonth);
        linkerItemIdWithView.remove(-id);
        // When the removed month sat directly after its year header and nothing of that year
        // follows, the header goes too. For example, in [-2023, -202305, -2024], removing 202305
        // leaves -2024 at index 1; its year -20 differs, so 2023 is removed.
        if (positionYear + 1 == positionMonth) {
            if (textContainer.getChildCount() == positionMonth) {
                removeYear(year);
            } else {
                View v = textContainer.getChildAt(positionMonth);
                ViewHolder vh = (ViewHolder) v.getTag();
                int itemId = vh.id;
                int itemIdYear = itemId / 100;
                if (itemIdYear != -year) {
                    removeYear(year);
                }
            }
        }
    }

    public void removeYear(int year) {
        textContainer.removeView(linkerItemIdWithView.get(-year));
        linkerItemIdWithView.remove(-year);
        // An empty container hides the whole view; otherwise the new first item loses its
        // separator.
        if (textContainer.getChildCount() == 0) {
            setVisibility(View.GONE);
        } else {
            ViewHolder vh = (ViewHolder) textContainer.getChildAt(0).getTag();
            vh.setSeparatorVisibility(false);
        }
    }

    public void addTag(Tag tag) {
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
            init();
        }
        int nextPostion = textContainer.getChildCount();
        View v = getView(tag.id, tag.name, nextPostion == 0);
        linkerItemIdWithView.append(tag.id, v);
        textContainer.addView(v);
    }

    public void removeTag(Tag tag) {
        textContainer.removeView(linkerItemIdWithView.get(tag.id));
        linkerItemIdWithView.remove(tag.id);
        if (textContainer.getChildCount() == 0) {
            setVisibility(View.GONE);
        } else {
            ViewHolder vh = (ViewHolder) textContainer.getChildAt(0).getTag();
            vh.setSeparatorVisibility(false);
        }
    }

    private RelativeLayout getView(int id, String text, boolean isFirst) {
        // Inflated without a parent; the ViewHolder stored as the view's tag carries the key that
        // addNewMonth and removeMonth read back.
        RelativeLayout chiled = (RelativeLayout) mInflater.inflate(R.layout.selected_tags_text, null);
        chiled.setTag(new ViewHolder((TextView) chiled.findViewById(R.id.STDTtext),
                chiled.findViewById(R.id.STDTseperator), text, isFirst, id));
        return chiled;
    }

    private class ViewHolder {
        View separator;
        public int id;
        /**
         * Cached separator state so repeated calls do nothing; it starts true, so a call with true
         * before any change leaves the separator as inflated.
         */
        boolean visible = true;

        public ViewHolder(TextView title, View separator, String text, boolean isFirst, int id) {
            this.separator = separator;
            this.id = id;
            title.setText(text);
            if (isFirst) {
                setSeparatorVisibility(false);
            }
        }

        public void setSeparatorVisibility(boolean visible) {
            if (this.visible != visible) {
                this.visible = visible;
                if (visible) {
                    separator.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the separator's space, so the item's size does not change.
                    separator.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    /**
     * Implement this interface to receive events from class SelectedTagsView
     */
    public static interface SelectedTagsEventListener {
        public void onClearFilters();
    }

}
