/*
 * Shows rows built from a list of key-value maps, where keyString names the map keys and
 * valueViewID the view ids they fill, both copied from the from and to arrays. For a non-null map,
 * getView fills the title from the first key, and data type 2 also fills a translation from the
 * second key. removeItem, which lvButtonListener calls on a click, writes a bookmark change
 * through XYWordUtilities and flips the flag stored under the third key before redrawing.
 */
package com.selvilia.xyword2000library.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvilia.xyword2000library.XYWordUtilities;

import java.util.ArrayList;
import java.util.Map;

public class DictionaryListAdapter extends BaseAdapter {

    public ArrayList<Map<String, Object>> mItemList;
    private LayoutInflater mInflater;
    private String[] keyString;
    private int[] valueViewID;
    private Context mContext;
    private int m_iResId;
    public boolean bDataChanged = false;
    private viewHolder holder;

    private int m_iSelectedIndex = -1;
    private int m_iRowWidth = 0, m_iRowHeight = 0;
    private int m_iDataType = 0;

    private int m_iBackgroundResId, m_iBackgroundSelectedResId;

    public DictionaryListAdapter(Context context, ArrayList<Map<String, Object>> itemList, int resource,
                                 String[] from, int[] to, int rowWidth, int rowHeight,
                                 int backgroundResId, int backgroundSelectedResId, int dataType) {
        mItemList = itemList;
        mContext = context;
        m_iResId = resource;

        m_iRowWidth = rowWidth;
        m_iRowHeight = rowHeight;
        m_iBackgroundResId = backgroundResId;
        m_iBackgroundSelectedResId = backgroundSelectedResId;
        m_iDataType = dataType;

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //parameter init
        keyString = new String[from.length];
        valueViewID = new int[to.length];
        System.arraycopy(from, 0, keyString, 0, from.length);
        System.arraycopy(to, 0, valueViewID, 0, to.length);
    }

    public int getCount() {
        return mItemList.size();
    }

    public Object getItem(int position) {
        return mItemList.get(position);
    }

    /**
     * Needs at least four keys: the first, fourth and second give the book, course and key passed
     * on. An inbookmark of 1 stores 0 under the third key, and any other value stores 1.
     */
    public void removeItem(int position, int inbookmark) {
        Map<String, Object> map = mItemList.get(position);
        String book = (String) map.get(keyString[0]).toString();
        String course = (String) map.get(keyString[3]).toString();
        String key = (String) map.get(keyString[1]).toString();

        XYWordUtilities.setBookmark(mContext, book, course, key, inbookmark);

        if (inbookmark == 1)
            map.put(keyString[2], 0);
        else
            map.put(keyString[2], 1);

        m_iSelectedIndex = position;
        notifyDataSetChanged();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // The holder field is replaced on every call, so it only ever refers to the row being
        // bound.
        if (convertView != null) {
            holder = (viewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(m_iResId, null);
            holder = new viewHolder();

            holder.titleView = (TextView) convertView.findViewById(valueViewID[0]);
            // The translation view is looked up only for data type 2, and is used only under the
            // same check.
            if (m_iDataType == 2)
                 holder.translation = (TextView) convertView.findViewById(valueViewID[1]);
            convertView.setTag(holder);
        }

        Map<String, Object> map = mItemList.get(position);
        // A null map leaves the row's views as they were, so a recycled row keeps its old text.
        if (map != null) {
            String value;
            // Values under these keys must be Strings, or the cast fails.
            value = (String) map.get(keyString[0]);
            holder.titleView.setText(value);

            if (m_iDataType == 2) {
                value = (String) map.get(keyString[1]);
                holder.translation.setText(value);
            }
        }

        return convertView;
    }

    private class viewHolder {
        TextView titleView;
        TextView translation;
    }

    public void setSelectedPosition(int iPosition) {
        m_iSelectedIndex = iPosition;
        notifyDataSetChanged();
    }

    /**
     * Keeps a row position and bookmark method from creation, so that a click runs removeItem for
     * that row.
     */
    class lvButtonListener implements View.OnClickListener {
        private int position;
        private int inbookmark;

        lvButtonListener(int pos, int method) {
            position = pos;
            inbookmark = method;
        }

        public void onClick(View v) {
            removeItem(position, inbookmark);
        }
    }


}
