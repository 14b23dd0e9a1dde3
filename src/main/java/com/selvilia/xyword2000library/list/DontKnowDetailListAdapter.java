/*
 * Shows word entries, each a map read through the constructor's from keys, as rows holding a
 * title, a translation and a bookmark button. The constructor builds a normal and a selected row
 * background once, scaled to the row height, and getView picks one by comparing the row position
 * with the selected index. A click on a row's button runs removeItem, which passes the entry and
 * its old flag to XYWordUtilities.setBookmark, flips the flag in the row's map, selects that row
 * and redraws the list. Rows whose subgroup number reaches the configured limit get a hidden
 * button.
 */
package com.selvilia.xyword2000library.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.XYWordUtilities;

import java.util.ArrayList;
import java.util.Map;

public class DontKnowDetailListAdapter extends BaseAdapter {
    public boolean bDataChanged = false;
    /**
     * Positions start at 0, so -1 leaves every row with the normal background.
     */
    private int m_iSelectedIndex = -1;
    private int m_iRowWidth = 0;
    private int m_iRowHeight = 0;
    private int m_iBackgroundResId = 0;
    private int m_iBackgroundSelectedResId = 0;
    private int m_iDataType = 0;
    private Drawable m_normalBackgroundDrawable;
    private Drawable m_selectedBackgroundDrawable;
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 一行的 HashMap 数据
     */
    public ArrayList<Map<String, Object>> mItemList;
    /**
     * LayoutInflater
     */
    private LayoutInflater mInflater;
    /**
     * 存放控件
     */
    private DontKnowDetailListAdapter.viewHolder holder;
    private int m_iResId;
    /**
     * getView only checks subgroups when this is above 0, so the default -1 turns the check off.
     */
    private int m_iStartDisabledSubgroupID = -1;
    private int m_inBookmarkResId = -1;
    private int m_notInBookmarkResId = -1;
    /**
     * Key order matters: 0 title, 1 translation, 2 bookmark flag stored as an Integer, 3 passed to
     * setBookmark, 4 subgroup number, read only when the subgroup check is on.
     */
    private String keyString[];
    /**
     * Needs three ids in this order: title text, translation text, bookmark button.
     */
    private int valueViewID[];
    private int m_iTransViewWidth;

    public DontKnowDetailListAdapter(Context context,
                                     ArrayList<Map<String, Object>> itemList, int resource, String[] from, int[] to, int iRowWidth, int iRowHeight, int iLeftIdent, int iTransViewWidth, int iBackgroundResId, int iBackgroundSelectedResId, float scale, int iDataType, int iStartDisabledSubgroupID, int iBookmarkResId, int iNotBookmarkResId){
        mItemList = itemList;
        mContext = context;
        m_iResId = resource;
        m_iRowWidth = iRowWidth;
        m_iRowHeight = iRowHeight;
        m_iBackgroundResId = iBackgroundResId;
        m_iBackgroundSelectedResId = iBackgroundSelectedResId;
        m_iDataType = iDataType;
        m_iStartDisabledSubgroupID = iStartDisabledSubgroupID;

        m_inBookmarkResId = iBookmarkResId;
        m_notInBookmarkResId = iNotBookmarkResId;

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copies go into new arrays, so later changes to the caller's arrays do not change the
        // bindings.
        keyString = new String[from.length];
        valueViewID = new int[to.length];
        System.arraycopy(from, 0, keyString, 0, from.length);
        System.arraycopy(to, 0, valueViewID, 0, to.length);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        OtekLib oteklib = new OtekLib(mContext);
        m_normalBackgroundDrawable = oteklib.getTailoredDrawable(mContext, m_iBackgroundResId, m_iRowWidth, m_iRowHeight, scale);
        m_selectedBackgroundDrawable = oteklib.getTailoredDrawable(mContext, m_iBackgroundSelectedResId, m_iRowWidth, m_iRowHeight, scale);
        // One factor is taken from the normal drawable and applied to both, e.g. a row height of
        // 120 over an intrinsic height of 60 gives 2.0, so both backgrounds are drawn twice as
        // large.
        float fRowImageWidth = (float)(m_iRowHeight) / m_normalBackgroundDrawable.getIntrinsicHeight();
        m_normalBackgroundDrawable = oteklib.scaleImage(m_normalBackgroundDrawable, fRowImageWidth);
        m_selectedBackgroundDrawable = oteklib.scaleImage(m_selectedBackgroundDrawable, fRowImageWidth);

        m_iTransViewWidth = (int)((float)iTransViewWidth * metrics.density);
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Nothing is taken out of the list. setBookmark gets the title, the key 3 value, the
     * translation and the flag the row had when its listener was made. The stored flag then
     * toggles: 1 becomes 0 and any other value becomes 1.
     */
    public void removeItem(int iIndex, int bookmark) {
        Map<String, Object> itemMap = mItemList.get(iIndex);
        //update the favourite state in DB and refresh the list
        //mark the item as favourited or not in database
        XYWordUtilities.setBookmark(mContext, itemMap.get(keyString[0]).toString(), itemMap.get(keyString[3]).toString(), itemMap.get(keyString[1]).toString(), bookmark);
        if (bookmark == 1)
            itemMap.put(keyString[2], 0);
        else
            itemMap.put(keyString[2], 1);
        // Selecting the clicked row gives it the selected background on the redraw that follows.
        m_iSelectedIndex = iIndex;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            holder = (viewHolder)convertView.getTag();
        } else {
            convertView = mInflater.inflate(m_iResId, null);
            holder = new viewHolder();
            holder.titleView = (TextView)convertView.findViewById(valueViewID[0]);
            holder.translation = (TextView)convertView.findViewById(valueViewID[1]);
            holder.btnBookmark = (Button)convertView.findViewById(valueViewID[2]);

            convertView.setTag(holder);
        }

        Map<String, Object> listItem = mItemList.get(position);
        if (listItem != null) {
            String str = (String)listItem.get(keyString[0]);
            holder.titleView.setText(str);
            str = (String)listItem.get(keyString[1]);
            holder.translation.setText(str);

            // The flag is unboxed from an Integer, so the map must hold an Integer under key 2.
            int bookmark = (Integer)listItem.get(keyString[2]);
            //set bookmark button
            holder.btnBookmark = (Button) convertView.findViewById(valueViewID[2]);
            if (bookmark == 1) {
                holder.btnBookmark.setBackground(mContext.getDrawable(m_inBookmarkResId));
                // Each bind makes a new listener that holds this position and the current flag, so
                // a recycled row never acts on an earlier row's values.
                holder.btnBookmark.setOnClickListener(new lvButtonListener(position, bookmark));
            } else {
                holder.btnBookmark.setBackground(mContext.getDrawable(m_notInBookmarkResId));
                holder.btnBookmark.setOnClickListener(new lvButtonListener(position, bookmark));
            }

            if (m_iStartDisabledSubgroupID > 0) {
                int iSubgroupID = (Integer)listItem.get(keyString[4]);
                // For example, with a limit of 5, subgroups 5 and above hide the button, while 4
                // and below show it.
                if (iSubgroupID >= m_iStartDisabledSubgroupID) {
                    holder.btnBookmark.setVisibility(View.INVISIBLE);
                }
                else
                    holder.btnBookmark.setVisibility(View.VISIBLE);
            }
        }
        // The background is set on every bind, so a recycled row does not keep the highlight of
        // the row it showed before.
        if (position == m_iSelectedIndex)
            convertView.setBackground(m_selectedBackgroundDrawable);
        else
            convertView.setBackground(m_normalBackgroundDrawable);

        return convertView;
    }

    /**
     * Passing -1 clears the highlight. notifyDataSetChanged makes visible rows rebind and take the
     * new background.
     */
    public void setSelectedPosition(int position) {
        m_iSelectedIndex = position;
        notifyDataSetChanged();
    }

    class lvButtonListener implements View.OnClickListener {
        private int position;
        private int inbookmark;

        lvButtonListener(int pos, int inb) {
            position = pos;
            inbookmark = inb;
        }

        @Override
        public void onClick(View v) {
            // The switch has only a default branch, so a click from any view id toggles this row.
            switch (v.getId()) {
                default:
                    removeItem(position, inbookmark);
                    break;
            }
        }
    }

    /**
     * Holds the row's looked-up views, so findViewById is not repeated for recycled rows.
     */
    private class viewHolder {
        TextView titleView;
        TextView translation;
        Button btnBookmark;
    }
}
