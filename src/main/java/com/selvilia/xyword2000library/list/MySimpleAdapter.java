/*
 * Shows a one-line list. Each row's text comes from the first key of its map and is cut with an
 * ellipsis to fit a fixed pixel width. It extends SimpleAdapter but binds its own rows in getView,
 * using a cached holder and its own copies of the keys and view ids. The constructor prepares a
 * normal and a selected row background scaled to the row height, and works out the text width in
 * pixels. setSelectedPosition picks which row gets the selected background.
 */
package com.selvilia.xyword2000library.list;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.HashMap;

public class MySimpleAdapter extends SimpleAdapter {
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 一行的 HashMap 数据
     */
    public ArrayList<HashMap<String, Object>> mAppList;
    /**
     * LayoutInflater
     */
    private LayoutInflater mInflater;
    /**
     * 存放控件
     */
    private viewHolder holder;
    private int m_iResId;
    private String keyString[];
    private int valueViewID[];

    public int m_ScreenWidth = 320;
    private int m_iRowWidth = 0;
    private int m_iRowHeight = 0;
    private int m_iBackgroundResId = 0;
    private int m_iBackgroundSelectedResId = 0;
    /**
     * Positions start at 0, so -1 means no row is highlighted.
     */
    private int m_iSelectedIndex = -1;
    private Drawable m_normalBackgroundDrawable;
    private Drawable m_selectedBackgroundDrawable;
    private int m_iTextViewWidth;

    public MySimpleAdapter(Context context, ArrayList<HashMap<String, Object>> appList, int resource,
                           String[] from, int[] to, int iRowWidth, int iRowHeight, int iTextRowWidth, int iBackgroundResId, int iBackgroundSelectedResId, float scale, int iRowWidthIdent){
        // The same list goes to SimpleAdapter and into mAppList, and the overridden methods read
        // mAppList.
        super(context, appList, resource, from, to);
        mAppList = appList;
        mContext = context;
        m_iResId = resource;
        m_iRowWidth = iRowWidth;
        m_iRowHeight = iRowHeight;

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        keyString = new String[from.length];
        valueViewID = new int[to.length];
        System.arraycopy(from, 0, keyString, 0, from.length);
        System.arraycopy(to, 0, valueViewID, 0, to.length);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        OtekLib oteklib = new OtekLib(mContext);
        m_normalBackgroundDrawable = oteklib.getTailoredDrawable(mContext, iBackgroundResId, m_iRowWidth, m_iRowHeight, scale);
        m_selectedBackgroundDrawable = oteklib.getTailoredDrawable(mContext, iBackgroundSelectedResId, m_iRowWidth, m_iRowHeight, scale);
        // A single factor, row height over the normal drawable's intrinsic height, resizes both
        // backgrounds alike.
        float fRowImageWidth = (float)(m_iRowHeight) / m_normalBackgroundDrawable.getIntrinsicHeight();
        m_normalBackgroundDrawable = oteklib.scaleImage(m_normalBackgroundDrawable, fRowImageWidth);
        m_selectedBackgroundDrawable = oteklib.scaleImage(m_selectedBackgroundDrawable, fRowImageWidth);

        // The width is given in dp and converted to pixels, e.g. (300 - 20) × density 1.5 gives
        // 420 px for the text.
        m_iTextViewWidth = (int)((iTextRowWidth - iRowWidthIdent) * metrics.density);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            holder = (viewHolder)convertView.getTag();
        } else {
            convertView = mInflater.inflate(m_iResId, null);
            holder = new viewHolder();
            holder.line1text = (TextView)convertView.findViewById(valueViewID[0]);

            convertView.setTag(holder);
        }

        HashMap<String, Object> listItem = mAppList.get(position);
        if (listItem != null) {
            String str = (String)listItem.get(keyString[0]);
            // The text is cut before it is set, so the row stays on one line that fits
            // m_iTextViewWidth.
            str = truncateText(holder.line1text, str, m_iTextViewWidth);
            holder.line1text.setText(str);
        }
        // The background is set on every bind, so recycled rows drop an old highlight.
        if (position == m_iSelectedIndex)
            convertView.setBackground(m_selectedBackgroundDrawable);
        else
            convertView.setBackground(m_normalBackgroundDrawable);

        return convertView;
    }

    /**
     * Passing -1 clears the selection. The change shows once notifyDataSetChanged rebinds the
     * visible rows.
     */
    public void setSelectedPosition(int position) {
        m_iSelectedIndex = position;
        notifyDataSetChanged();
    }

    // Truncate text so that it fits into the text view
    private String truncateText(TextView lv, String ts, int w) {
        // A Paint with the view's typeface and text size measures the string as the view would
        // draw it.
        Paint p = new Paint();
        Rect textBounds = new Rect();
        p.setTypeface(lv.getTypeface());
        float sz = lv.getTextSize();
        p.setTextSize(sz);
        p.getTextBounds(ts, 0, ts.length(), textBounds);
        String ns = ts;
        // Drops one trailing character per pass until the measured width fits, e.g. a 13-letter
        // word may stop at its first 9 letters.
        while(textBounds.width() > w) {
            ns = ns.substring(0, ns.length()-1);
            p.setTextSize(sz);
            p.getTextBounds(ns, 0, ns.length(), textBounds);
        }
        // When anything was cut, the last three kept characters give way to "...", so the 9 kept
        // letters become 6 letters plus the ellipsis.
        if (ns.length() < ts.length()) {
            String tns = ns.substring(0, ns.length()-3);
            ns = tns + "...";
        }
        return ns;
    }

    private class viewHolder {
        TextView line1text;
    }
}
