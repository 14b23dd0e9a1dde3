/*
 * Feeds a sticky-header list of word rows: each row is an EntryItem from items showing its title
 * and a memorized or unmemorized mark, and its header is the SectionItem in headers at the row's
 * section index. Row and header views are inflated only when the list passes no recycled view, and
 * their child lookups are kept in a holder stored as the view's tag.
 */
package com.selvilia.xyword2000library.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilia.xyword2000library.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CourseSubListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    private ArrayList<Item> items;
    private ArrayList<Item> headers;
    private int iListItemEntryResId;
    private int iListItemSectionResId;

    public CourseSubListAdapter(Context context, ArrayList<Item> list, ArrayList<Item> headers,
                                int iListItemEntryResId, int iListItemSectionResId) {
        inflater = LayoutInflater.from(context);
        this.items = list;
        this.headers = headers;
        this.iListItemEntryResId = iListItemEntryResId;
        this.iListItemSectionResId = iListItemSectionResId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Inflating and looking up children only for new views keeps findViewById off the recycled
        // path.
        if (view == null) {
            View itemLayout;
            holder = new ViewHolder();
            itemLayout = inflater.inflate(iListItemEntryResId, parent, false);
            holder.text = (TextView) itemLayout.findViewById(R.id.list_item_entry_title);
            holder.memorized_mark = (ImageView) itemLayout.findViewById(R.id.list_item_entry_image);
            itemLayout.setTag(holder);
            view = itemLayout;
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        EntryItem item = (EntryItem) items.get(position);

        holder.text.setText(item.title);
        // Only a progress of exactly 1 counts as memorized; any other value shows the unmemorized
        // mark.
        if (item.item_progress == 1)
            holder.memorized_mark.setImageResource(R.drawable.memorized_mark);
        else
            holder.memorized_mark.setImageResource(R.drawable.unmemorized_mark);

        return view;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        HeaderViewHolder holder;
        if (view == null) {
            View sectionLayout;
            holder = new HeaderViewHolder();
            sectionLayout = inflater.inflate(iListItemSectionResId, parent, false);
            holder.text = (TextView) sectionLayout.findViewById(R.id.list_item_section_text);
            sectionLayout.setTag(holder);
            view = sectionLayout;
        }
        else {
            holder = (HeaderViewHolder) view.getTag();
        }

        // The row's section index picks the header title, so headers must have an entry for every
        // index that items use.
        int iSectionIndex = items.get(position).get_section_index();

        SectionItem item = (SectionItem) headers.get(iSectionIndex);
        holder.text.setText(item.getTitle());
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with the same section index share one sticky header.
        int iSectionIndex = items.get(position).get_section_index();
        return iSectionIndex;
    }

    class ViewHolder {
        TextView text;
        ImageView memorized_mark;
    }

    class HeaderViewHolder {
        TextView text;
    }
}
