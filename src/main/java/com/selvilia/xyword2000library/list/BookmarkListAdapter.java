/*
 * Shows a list of word entries, each stored as a map, as rows with a title, a translation when the
 * data type is 2, and a mark button whose drawable follows a 0/1 flag in the map. The key array
 * says where each value sits in the map: slot 0 holds the title, 1 the translation, 2 the flag,
 * and 3 a further value passed on when the flag is saved. The view id array gives the title,
 * translation and button views in slots 0, 1 and 2. removeItem saves the new mark through
 * XYWordUtilities, writes the opposite flag back into the map and redraws, so the next getView
 * shows the other drawable.
 */
package com.selvilia.xyword2000library.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selvilia.xyword2000library.R;
import com.selvilia.xyword2000library.XYWordUtilities;

import java.util.ArrayList;
import java.util.Map;

public class BookmarkListAdapter extends BaseAdapter{
    /**
     * Kept as passed, not copied, so changes the caller makes to this list appear on the next
     * redraw.
     */
    public ArrayList<Map<String, Object>> mItemList;
    private Context mContext;
    public boolean bDataChanged=false;
    private LayoutInflater mInflater;
    /**
     * Starts at -1 for no row; removeItem and setSelectedPosition both set it before redrawing.
     */
    private int m_iSelectedIndex=-1;
    private int valueViewID[];
    private String keyString[];
    private int m_iResId;
    private int m_iRowWidth;
    private int m_iRowHeight;
    /**
     * Holds only the holder of the row bound most recently, replaced on every getView call.
     */
    private viewHolder holder;
    private int m_iBackgroundResId;
    private int m_iBackgroundSelectedResId;
    private int m_iDataType=0;

    private class viewHolder{
        TextView titleView;
        TextView translation;
        Button btnBookmark;
    }
    /**
     * The two arrays are copied so later changes by the caller have no effect here; removeItem
     * needs at least four keys, and getView needs at least three view ids even when slot 1 is not
     * used.
     */
    public BookmarkListAdapter(Context context,ArrayList<Map<String, Object>> appList, int iResId,String[] keyString,int[] valueViewID,
                               int iRowWidth,int iRowHeight,int iBackgroundResId,int iBackgroundSelectedResId,int dataType){
        this.mItemList=appList;
        this.mContext=context;
        m_iResId=iResId;
        m_iRowWidth=iRowWidth;
        m_iRowHeight=iRowHeight;
        m_iBackgroundResId=iBackgroundResId;
        m_iBackgroundSelectedResId=iBackgroundSelectedResId;
        m_iDataType=dataType;
        mInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.keyString = new String[keyString.length];
        this.valueViewID = new int[valueViewID.length];
        System.arraycopy(keyString, 0, this.keyString, 0, keyString.length);
        System.arraycopy(valueViewID, 0, this.valueViewID, 0, valueViewID.length);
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
     * Saves the mark with title, slot-3 value and translation, then stores the opposite flag as an
     * Integer: inbookmark 1 stores 0, and any other value stores 1. The row is not removed from
     * the list.
     */
    public void removeItem(int position,int inbookmark){
        Map<String, Object> dataMap=mItemList.get(position);
        XYWordUtilities.setBookmark(mContext,dataMap.get(keyString[0]).toString(),dataMap.get(keyString[3]).toString(),dataMap.get(keyString[1]).toString(),inbookmark);
        if(inbookmark==1)
            dataMap.put(keyString[2],0);
        else
            dataMap.put(keyString[2],1);
        m_iSelectedIndex=position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row already carries its holder in its tag, so no view lookup is repeated.
        if(convertView!=null){
            holder=(viewHolder)convertView.getTag();
        }
        else{
            convertView= mInflater.inflate(m_iResId, null);
            holder=new viewHolder();
            holder.titleView = (TextView) convertView.findViewById(valueViewID[0]);
            // For other data types the translation view stays null; the same check in the bind
            // step keeps it from being used.
            if(m_iDataType==2) {
                holder.translation = (TextView) convertView.findViewById(valueViewID[1]);
            }
            holder.btnBookmark = (Button) convertView.findViewById(valueViewID[2]);
            convertView.setTag(holder);
        }

        Map<String,Object> mapData=mItemList.get(position);
        if(mapData!=null) {
            String sTitle = (String) mapData.get(keyString[0]);
            holder.titleView.setText(sTitle);

            if(m_iDataType==2) {
                String sTranslation = (String) mapData.get(keyString[1]);
                holder.translation.setText(sTranslation);
            }

            // The flag may be stored as a String or, after removeItem, as an Integer
            int bookmark=Integer.valueOf(String.valueOf(mapData.get(keyString[2]))).intValue();
            // Only 1 shows the memorized drawable and any other number shows the unmemorized one;
            // a missing flag becomes the text "null" and the parse throws NumberFormatException.
            if(bookmark==1)
                holder.btnBookmark.setBackground(holder.btnBookmark.getResources().getDrawable(R.drawable.memorized_mark));
            else
                holder.btnBookmark.setBackground(holder.btnBookmark.getResources().getDrawable(R.drawable.unmemorized_mark));
        }
        return convertView;
    }
    /**
     * The index is stored and the rows are redrawn; it is not checked against the list size.
     */
    public void setSelectedPosition(int row){
        m_iSelectedIndex=row;
        notifyDataSetChanged();
    }

    /**
     * Keeps the row position and mark value fixed at creation, and on click hands both to
     * removeItem.
     */
    class lvButtonListener implements View.OnClickListener {
        private int position;
        private int inbookmark;
        lvButtonListener(int pos,int inbookmark) {
            position = pos;
            this.inbookmark=inbookmark;
        }
        @Override
        public void onClick(View v) {
            removeItem(position,inbookmark);
        }
    }
}
