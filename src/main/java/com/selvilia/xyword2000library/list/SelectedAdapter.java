/*
 * Binds word rows from maps with the fixed keys "WordItem" and "TransItem". A row shows a
 * memorized or unmemorized mark when its layout has the status image and a third view id is given.
 * The translation can show each match of a keyword in a set color and, optionally, a set size.
 * Highlighting is set by setHighlightedKeyword and only applies when its view index is 1; it uses
 * the keyword given there, or the row's "Highlight" value when that keyword is empty. The
 * constructor builds a normal and a selected background scaled to the row height, and
 * setSelectedPosition picks the highlighted row.
 */
package com.selvilia.xyword2000library.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectedAdapter extends SimpleAdapter {
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 一行的 HashMap 数据
     */
    private ArrayList<HashMap<String, Object>> mAppList;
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

    private int iSelectedColor;
    private int iUnslectedBackgroundDrawable;

    private int m_iRowWidth = 0;
    private int m_iRowHeight = 0;
    private int m_iBackgroundResId = 0;
    private int m_iBackgroundSelectedResId = 0;
    private Drawable m_normalBackgroundDrawable;
    private Drawable m_selectedBackgroundDrawable;
    private int m_iTextViewWidth;
    private int m_iLeftIdent;

    private int m_iSelectedIndex = -1;

    public int m_ScreenWidth = 320;
    public int m_ScreenHeight = 480;
    public boolean m_bJapaneseLanguage = false;
    public int m_iFontSize = 0;

    /**
     * Only the value 1 turns highlighting on in getView, so the default -1 leaves translations
     * plain.
     */
    private int m_iHighlightedViewIndex = -1;
    /**
     * A size span is added only when this is above 0.
     */
    private int m_iHighlightFontSize = -1;
    private int m_iHighlighColor;
    /**
     * Empty means each row's own "Highlight" value is used.
     */
    private String m_sHighlightedKeyword = "";

    public SelectedAdapter(Context context, List<HashMap<String, Object>> data, int resource,
                         String[] from, int[] to, int iRowWidth, int iRowHeight, int iTextRowWidth, int iBackgroundResId, int iBackgroundSelectedResId, float scale, int iLeftIdent){
        super(context, data, resource, from, to);
        // The cast needs the caller to pass an ArrayList; any other List type fails here.
        mAppList = (ArrayList<HashMap<String, Object>>) data;
        mContext = context;
        m_iResId = resource;
        m_iRowWidth = iRowWidth;
        m_iRowHeight = iRowHeight;
        m_iLeftIdent = iLeftIdent;

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        keyString = new String[from.length];
        System.arraycopy(from, 0, keyString, 0, from.length);
        valueViewID = new int[to.length];
        System.arraycopy(to, 0, valueViewID, 0, to.length);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        OtekLib oteklib = new OtekLib(mContext);
        m_normalBackgroundDrawable = oteklib.getTailoredDrawable(mContext, iBackgroundResId, m_iRowWidth, m_iRowHeight, scale);
        m_selectedBackgroundDrawable = oteklib.getTailoredDrawable(mContext, iBackgroundSelectedResId, m_iRowWidth, m_iRowHeight, scale);
        float fRowImageWidth = (float)(m_iRowHeight) / m_normalBackgroundDrawable.getIntrinsicHeight();
        m_normalBackgroundDrawable = oteklib.scaleImage(m_normalBackgroundDrawable, fRowImageWidth);
        m_selectedBackgroundDrawable = oteklib.scaleImage(m_selectedBackgroundDrawable, fRowImageWidth);
        m_iTextViewWidth = (int)((iTextRowWidth - m_iLeftIdent) * metrics.density);
    }

    public void setColors(int iselectedColor, int iunslectedBackgroundDrawable) {
        iSelectedColor = iselectedColor;
        iUnslectedBackgroundDrawable = iunslectedBackgroundDrawable;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            holder = (SelectedAdapter.viewHolder)convertView.getTag();
        } else {
            convertView = mInflater.inflate(m_iResId, null);
            holder = new SelectedAdapter.viewHolder();
            holder.wordView = (TextView)convertView.findViewById(valueViewID[0]);
            holder.translationView = (TextView)convertView.findViewById(valueViewID[1]);
            // The status image is used only when the layout has it and at least three view ids
            // were given. A layout with the image but fewer ids hides it once, when the row is
            // inflated.
            holder.statusView = null;
            ImageView wgView = (ImageView)convertView.findViewById(R.id.list_item_entry_image);
            if (wgView != null) {
                if (valueViewID.length < 3)
                    wgView.setVisibility(View.GONE);
                else
                    holder.statusView = wgView;
            }
            convertView.setTag(holder);
        }

        // A position past the end of mAppList returns the view without binding it again.
        if (position >= mAppList.size())
            return convertView;

        HashMap<String, Object> listItem = mAppList.get(position);
        // Word and translation use these fixed keys. keyString is only read for the status value.
        String str = (String)listItem.get("WordItem");
        holder.wordView.setText(str);
        str = (String)listItem.get("TransItem");
        if (m_iHighlightedViewIndex == 1) {
            String highlight = "";
            if (m_sHighlightedKeyword.length() > 0)
                highlight = m_sHighlightedKeyword;
            else if (listItem.get("Highlight") != null)
                highlight = (String)listItem.get("Highlight");
            if (highlight.length() > 0) {
                // Setting the text as SPANNABLE makes getText return a Spannable, which the cast
                // below depends on.
                holder.translationView.setText(str, TextView.BufferType.SPANNABLE);
                int indexAt = str.indexOf(highlight, 0);
                // Each search starts after the end of the last match, so matches never overlap,
                // e.g. "run" in "run, running" is colored at 0..3 and 5..8, and then indexOf
                // returns -1.
                while (indexAt >= 0) {
                    Spannable sText = (Spannable) holder.translationView.getText();
                    sText.setSpan(new ForegroundColorSpan(m_iHighlighColor), indexAt, indexAt + highlight.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    if (m_iHighlightFontSize > 0)
                        sText.setSpan(new AbsoluteSizeSpan(m_iHighlightFontSize), indexAt, indexAt + highlight.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    indexAt = str.indexOf(highlight, indexAt + highlight.length());
                }
            } else
                holder.translationView.setText(str);
        } else
            holder.translationView.setText(str);

        if (holder.statusView != null) {
            // A value of exactly "1" shows the memorized mark, and any other string shows the
            // unmemorized mark.
            str = (String) listItem.get(keyString[2]);
            if (str.compareTo("1") == 0) {
                Drawable memorizedDrawable = mContext.getResources().getDrawable(R.drawable.memorized_mark);
                holder.statusView.setBackground(memorizedDrawable);
            } else
                holder.statusView.setBackground(mContext.getResources().getDrawable(R.drawable.unmemorized_mark));
        }
        // The background is set on every bind, so recycled rows do not keep an old highlight.
        if (position == m_iSelectedIndex)
            convertView.setBackground(m_selectedBackgroundDrawable);
        else
            convertView.setBackground(m_normalBackgroundDrawable);

        return convertView;
    }

    public void setSelectedPosition(int position) {
        m_iSelectedIndex = position;
        notifyDataSetChanged();
    }

    /**
     * Nothing is redrawn here, so the new keyword shows on the next bind. The keyword must not be
     * null, because getView calls length() on it when the view index is 1.
     */
    public void setHighlightedKeyword(int highlightedViewIndex, String highlightedKeyword, int highlightColor, int highlightFontSize) {
        m_iHighlightedViewIndex = highlightedViewIndex;
        m_sHighlightedKeyword = highlightedKeyword;
        m_iHighlighColor = highlightColor;
        m_iHighlightFontSize = highlightFontSize;
    }

    /**
     * Caches the row's views in the view tag. statusView stays null when the mark is not used.
     */
    private class viewHolder {
        TextView wordView;
        TextView translationView;
        ImageView statusView;
    }


}
