/*
 * Adapts a table-of-contents list for the store book detail screen. Group headers take their text
 * from a map of titles keyed by each group's Long key.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galridex.reader.activity.StoreBookTocDetailActivity;

import java.util.HashMap;
import java.util.Map;

import com.galridex.reader.R;

import toc.TocData;
import toc.TocGroup;
import toc.TocListAdapter;

public class TocHeaderAdapter extends TocListAdapter {

    private Map titles;
    private StoreBookTocDetailActivity activity;

    public TocHeaderAdapter(StoreBookTocDetailActivity activity, TocData tocData, int selectedPosition, HashMap titles) {
        super(activity, tocData, selectedPosition);
        this.titles = titles;
        this.activity = activity;
    }


    /**
     * Item keys must be Longs, because each key is used directly as the item id.
     */
    @Override
    public long getItemId(int position) {
        return (Long) getItemKey(position);
    }

    @Override
    public View createGroupView(TocGroup group) {
        LayoutInflater inflater =  getActivity().getLayoutInflater();
        RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.toc_list_group, null);
        return bindGroupView(item, group);
    }

    /**
     * Groups without children skip the superclass binding and keep whatever the view already
     * shows.
     */
    @Override
    public void bindView(View view, Object o) {
        Long position = (Long)o;
        if (getTocData().getGroup(position).hasChildren()) {
            super.bindView(view, o);
        }
    }

    @Override
    public RelativeLayout bindGroupView(View view, TocGroup group) {
        RelativeLayout groupLayout = (RelativeLayout) view;
        TextView title = (groupLayout).findViewById(R.id.headerTitle);
        long position = (Long)group.getKey();

        // The map must be keyed by Long, because the position is autoboxed to Long for this
        // lookup. Each title must also contain '#'; the text between the first and second '#' is
        // shown, so "3#Chapter One" shows "Chapter One".
        String a = (String) titles.get(position);
        String b[] = a.split("#");

        title.setText(b[1]);
        title.setTextColor(activity.getResources().getColor(R.color.light_black));

        return groupLayout;
    }
}
