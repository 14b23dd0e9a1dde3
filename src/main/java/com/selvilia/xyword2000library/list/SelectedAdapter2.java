/*
 * Feeds bookmarked words to a ListView, showing each word, its translation and a memorised or
 * unmemorised mark, with a row background that reflects selection. The constructor copies each
 * BookmarkItem into a private ItemData, so selection flags changed here stay inside the adapter.
 * Two selection modes share the same pair of drawables. In single-select mode one stored row index
 * is highlighted, set through setSelectedPosition(int). In multiple-select mode each item's
 * iSelect flag decides, changed by setSelectedPosition(int, boolean), setSelections and
 * clearSelection, and most of these setters refresh the list only when the adapter is in the mode
 * their state belongs to.
 */
package com.selvilia.xyword2000library.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.R;
import com.selvilia.xyword2000library.data.BookmarkItem;

import java.util.ArrayList;

public class SelectedAdapter2 extends BaseAdapter {
    /**
     * One copy per source bookmark, in the same order, so list positions match the caller's list.
     */
    private ArrayList<ItemData> mAppList;
    /**
     * Child view ids by index: 0 is the word label, 1 the translation label, 2 the status image;
     * the array is copied so later changes to the caller's array have no effect here.
     */
    private int[] valueViewID;
    /**
     * Holder of the most recently bound row; it is reassigned on every getView call.
     */
    private viewHolder holder;
    private Context thisContext;
    private Drawable m_normalBackgroundDrawable;
    private Drawable m_selectedBackgroundDrawable;
    private LayoutInflater mInflater;
    /**
     * Fixed for the adapter's life; it decides whether getView reads m_iSelectedRow or each item's
     * own iSelect flag.
     */
    private Boolean m_bMultipleSelect;
    /**
     * Highlighted row in single-select mode; -1 matches no position, so no row starts highlighted.
     */
    private int m_iSelectedRow = -1;
    private int m_iResId;
    private int m_iTextViewWidth;
    private int m_iLeftIdent;

    public SelectedAdapter2(Context context, ArrayList<BookmarkItem> appList, int iResId, int[] valueviewID, int iTableRowWidth, int iTableRowHeight, int iListWidth, int iNormalResID, int iSelectedResID, float fDeviation, Boolean bMultipleSelect, int iLeftIdent)
    {
        mAppList = new ArrayList<>();

        int iCount = appList.size();
        for(int i = 0; i < iCount; i++)
        {
            BookmarkItem item = appList.get(i);
            ItemData data = new ItemData();
            data.sWord = item.sWord;
            data.sTranslation = item.sTranslation;
            data.iSelect = item.iSelect;
            data.iMemorizedStatus = item.iMemorizeStatus;

            mAppList.add(data);
        }

        thisContext = context;
        this.mInflater = (LayoutInflater) thisContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        m_bMultipleSelect = bMultipleSelect;
        m_iResId = iResId;
        m_iLeftIdent = iLeftIdent;

        valueViewID = new int[valueviewID.length];
        System.arraycopy(valueviewID,0,valueViewID,0,valueviewID.length);

        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager wm = (WindowManager) thisContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        display.getMetrics(metrics);

        OtekLib tempLib = new OtekLib(thisContext);
        m_normalBackgroundDrawable = tempLib.getTailoredDrawable(thisContext,iNormalResID,iTableRowWidth,iTableRowHeight,fDeviation);
        m_selectedBackgroundDrawable = tempLib.getTailoredDrawable(thisContext,iSelectedResID,iTableRowWidth,iTableRowHeight, fDeviation);

        // Both drawables are scaled by one factor taken from the normal drawable, so they stay the
        // same size; e.g. a row height of 60 over an intrinsic height of 120 gives 0.5.
        float fScale = (float)iTableRowHeight/m_normalBackgroundDrawable.getIntrinsicHeight();
        m_normalBackgroundDrawable = tempLib.scaleImage(m_normalBackgroundDrawable,fScale);
        m_selectedBackgroundDrawable = tempLib.scaleImage(m_selectedBackgroundDrawable,fScale);

        // Pixel width of the text area: list width minus the left indent, times screen density,
        // e.g. (360 - 20) * 2.0 = 680.
        m_iTextViewWidth = (int)((iListWidth - m_iLeftIdent)*metrics.density);
    }

    @Override
    public int getCount() {
        return mAppList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The index is always stored, but the list is repainted only outside multiple-select mode,
     * because there getView ignores this index.
     */
    public void setSelectedPosition(int pos){
        m_iSelectedRow = pos;
        if(!m_bMultipleSelect)
            notifyDataSetChanged();
    }

    /**
     * Does nothing in single-select mode or for a position past the end; otherwise it sets the
     * item's flag to 1 or 0 and repaints.
     */
    public void setSelectedPosition(int pos, boolean bSelected) {
        if (m_bMultipleSelect && pos < mAppList.size()) {
            ItemData data = mAppList.get(pos);
            if (bSelected) data.iSelect = 1;
            else data.iSelect = 0;

            notifyDataSetChanged();
        }
    }

    /**
     * Resets every item's iSelect flag but leaves the single-select row index as it was.
     */
    public void clearSelection()
    {
        int iSize = mAppList.size();

        for(int i=0;i<iSize;i++)
        {
            ItemData data = mAppList.get(i);
            data.iSelect = 0;
        }

        notifyDataSetChanged();
    }

    /**
     * Copies flags onto items by position up to the shorter length: 5 flags for 3 items update
     * items 0 to 2, while 2 flags for 3 items leave item 2 unchanged. Any non-zero flag counts as
     * selected in getView.
     */
    public void setSelections(int[] iSelections) {
        int iSelectionSize = iSelections.length;
        int iCount = iSelectionSize;
        int iDataForSelectionsSize = mAppList.size();
        if(iCount > iDataForSelectionsSize)
            iCount = iDataForSelectionsSize;
        ItemData data;
        for(int i=0;i<iCount;i++) {
            data = mAppList.get(i);
            data.iSelect = iSelections[i];
        }

        // Flags are written in either mode, but the list is repainted only in multiple-select
        // mode.
        if (m_bMultipleSelect) notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows already carry their holder and indent, so lookups and margin changes
        // happen only on inflate; repeating them on reuse would add the indent to an already
        // widened margin.
        if(convertView != null){
            holder = (viewHolder)convertView.getTag();
        }
        else{
            convertView = mInflater.inflate(m_iResId, null);
            holder = new viewHolder() ;
            holder.labelWord = (TextView)convertView.findViewById(valueViewID[0]);
            if (m_iLeftIdent > 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.labelWord.getLayoutParams();

                // The indent is given in dp, converted to pixels and added to the margin defined
                // in the layout; setMargins also sets top, right and bottom to 0.
                int iDefinedLeftMargin = params.leftMargin;
                int iLeftMargin = iDefinedLeftMargin+ OtekLib.convDpToPx(thisContext, m_iLeftIdent);
                params.setMargins(iLeftMargin, 0, 0, 0);
                holder.labelWord.setLayoutParams(params);
            }
            holder.labelTranslation = (TextView)convertView.findViewById(valueViewID[1]);
            if (m_iLeftIdent > 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.labelTranslation.getLayoutParams();
                int iDefinedLeftMargin = params.leftMargin;
                int iLeftMargin = iDefinedLeftMargin+ OtekLib.convDpToPx(thisContext, m_iLeftIdent);

                params.setMargins(iLeftMargin, 0, 0, 0);
                holder.labelTranslation.setLayoutParams(params);
            }
            holder.statusView = (ImageView) convertView.findViewById(valueViewID[2]);
            convertView.setTag(holder);
        }

        ItemData objectItemData = mAppList.get(position);
        if (objectItemData != null) {
            holder.labelWord.setText(objectItemData.sWord);
            holder.labelTranslation.setText(objectItemData.sTranslation);

            int iMemorizedStatus = objectItemData.iMemorizedStatus;

            // Only status 1 shows the memorised mark; any other value shows the unmemorised one.
            if (iMemorizedStatus == 1)
                holder.statusView.setBackground(thisContext.getResources().getDrawable(R.drawable.memorized_mark));
            else
                holder.statusView.setBackground(thisContext.getResources().getDrawable(R.drawable.unmemorized_mark));

            // The background is set on every bind because a recycled view keeps the previous row's
            // background.
            if (m_bMultipleSelect) {
                if (mAppList.get(position).iSelect != 0)
                    convertView.setBackground(m_selectedBackgroundDrawable);
                else
                    convertView.setBackground(m_normalBackgroundDrawable);
            } else {
                if (position == m_iSelectedRow) {
                    convertView.setBackground(m_selectedBackgroundDrawable);
                }
                else{
                    convertView.setBackground(m_normalBackgroundDrawable);
                }
            }

        }

        return convertView;
    }

    private class viewHolder{
        TextView labelWord;
        TextView labelTranslation;
        ImageView statusView;
    }

    /**
     * Adapter-owned copy of one bookmark's displayed fields plus its selection flag.
     */
    private class ItemData {
        String sWord;
        String sTranslation;
        int iSelect;
        int iMemorizedStatus;
    }
}
