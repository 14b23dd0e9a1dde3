/*
 * Feeds a sticky-header list of lesson rows: each row is an EntryItem from items, and its sticky
 * header is the SectionItem in headers at that row's section index. getView inflates a row only
 * when the list gives it no recycled view. On inflation it sizes the progress panel, progress bar
 * frame and title label backgrounds through OtekLib, and caches the child lookups and the layout's
 * default text colors. On every call it then binds title, subtitle, progress width, medal,
 * selection and disabled state. setSelectedPosition and setStartDisabledRow change state that
 * getView reads, and only setSelectedPosition asks the list to redraw.
 */
package com.selvilia.xyword2000library.list;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.R;
import com.selvilia.xyword2000library.XYWordUtilities;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CourseListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    private ArrayList<Item> items;
    private ArrayList<Item> headers;
    private int iListItemEntryResId;
    private int iListItemSectionResId;
    private Context mContext;
    /**
     * Greater than 1 means each lesson title is shown on two lines, split at ";;"; it also decides
     * whether the second-line view is looked up and colored.
     */
    private int m_iRowNumberForIndexTableRow;

    private Drawable m_headerBackgroundDrawable;

    /**
     * Position drawn with the selected background and cover; -1 marks no row.
     */
    private int m_iSelectedRow = -1;
    private Drawable m_normalBackgroundDrawable, m_selectedBackgroundDrawable;
    /**
     * Rows at this position and after get gray text; a negative value turns the gray-out off
     * entirely.
     */
    private int m_iStartDisabledRowIndex = -1;

    /**
     * Colors read from the most recently inflated row, used to restore text on recycled rows that
     * fall before the disabled index.
     */
    private int m_iDefaultTextColor = 0,
                m_iDefaultSubTextColor = 0,
                m_iDefaultLine2TextColor = 0;

    /**
     * Row size set only by the long constructor; getView subtracts dp paddings from these values,
     * so they are taken as dp. The other constructors leave them 0.
     */
    private int m_iTableRowWidth = 0,
                m_iTableRowHeight = 0;

    /**
     * Leaves all background drawables null, so getView and getHeaderView give rows and headers a
     * null background.
     */
    public CourseListAdapter(Context context, ArrayList<Item> list, ArrayList<Item> headers,
                             int iListItemEntryResId, int iListItemSectionResId, int iRowNumberForIndexTableRow) {

        inflater = LayoutInflater.from(context);
        mContext = context;
        this.items = list;
        this.headers = headers;
        this.iListItemEntryResId = iListItemEntryResId;
        this.iListItemSectionResId = iListItemSectionResId;
        m_iRowNumberForIndexTableRow = iRowNumberForIndexTableRow;
    }

    /**
     * Same as the constructor above, with gray-out starting at iStartDisabledRowIndex.
     */
    public CourseListAdapter(Context context, ArrayList<Item> list, ArrayList<Item> headers,
                             int iListItemEntryResId, int iListItemSectionResId,
                             int iRowNumberForIndexTableRow, int iStartDisabledRowIndex) {

        inflater = LayoutInflater.from(context);
        mContext = context;
        this.items = list;
        this.headers = headers;
        this.iListItemEntryResId = iListItemEntryResId;
        this.iListItemSectionResId = iListItemSectionResId;
        m_iRowNumberForIndexTableRow = iRowNumberForIndexTableRow;
        m_iStartDisabledRowIndex = iStartDisabledRowIndex;
    }

    /**
     * Takes the section layout before the entry layout, the reverse of the other constructors'
     * order. It builds the header, normal and selected row backgrounds once, so every row shares
     * the same drawables.
     */
    public CourseListAdapter(Context context, ArrayList<Item> list, ArrayList<Item> headers,
                             int iListItemSectionResId, int iListItemEntryResId,
                             int iRowNumberForIndexTableRow,
                             int iTableRowWidth,
                             int iHeaderHeight, int iHeaderBackgroundResId, float fHeaderBackgroundScale,
                             int iTableRowHeight,
                             int iNormalBackgroundResId, int iSelectedBackgroundResId, float fRowScale) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.items = list;
        this.headers = headers;
        this.iListItemEntryResId = iListItemEntryResId;
        this.iListItemSectionResId = iListItemSectionResId;
        m_iRowNumberForIndexTableRow = iRowNumberForIndexTableRow;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        OtekLib tmpOtekLib = new OtekLib(context);
        m_headerBackgroundDrawable = tmpOtekLib.getTailoredDrawable(context,
                iHeaderBackgroundResId, iTableRowWidth,
                iHeaderHeight, fHeaderBackgroundScale);
        // The tailored drawable's height need not match the target, so the scale is recomputed
        // from target over intrinsic height; e.g. a 40 high header over an 80 high drawable gives
        // 0.5. The scale passed in is used only for the first tailoring.
        fHeaderBackgroundScale = (float) iHeaderHeight / m_headerBackgroundDrawable.getIntrinsicHeight();
        m_headerBackgroundDrawable = tmpOtekLib.scaleImage(m_headerBackgroundDrawable, fHeaderBackgroundScale);


        m_normalBackgroundDrawable = tmpOtekLib.getTailoredDrawable(context,
                iNormalBackgroundResId, iTableRowWidth, iTableRowHeight, fRowScale);
        m_selectedBackgroundDrawable = tmpOtekLib.getTailoredDrawable(context,
                iSelectedBackgroundResId, iTableRowWidth, iTableRowHeight, fRowScale);

        // One factor, taken from the normal drawable, rescales both row backgrounds, so both end
        // at the row height only when they tailor to the same intrinsic height.
        fRowScale = (float) iTableRowHeight / m_normalBackgroundDrawable.getIntrinsicHeight();
        m_normalBackgroundDrawable = tmpOtekLib.scaleImage(m_normalBackgroundDrawable, fRowScale);
        m_selectedBackgroundDrawable = tmpOtekLib.scaleImage(m_selectedBackgroundDrawable, fRowScale);

        m_iTableRowWidth = iTableRowWidth;
        m_iTableRowHeight = iTableRowHeight;
    }

    /**
     * Does not notify the list; rows already on screen keep their colors until they are rebound.
     */
    public void setStartDisabledRow(int iStartDisabledRowIndex) {
        m_iStartDisabledRowIndex = iStartDisabledRowIndex;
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
        View itemLayout;
        // Everything up to the else runs only for a new row; recycled rows reuse the sizes and
        // backgrounds set here.
        if (view == null) {
            OtekLib tmpOtekLib = new OtekLib(mContext);

            holder = new ViewHolder();
            itemLayout = inflater.inflate(iListItemEntryResId, parent, false);
            holder.text = (TextView) itemLayout.findViewById(R.id.list_item_entry_title);
            // The second title line is looked up only in two-line mode; otherwise it stays null,
            // and every later use is guarded by the same check.
            if (m_iRowNumberForIndexTableRow > 1)
                holder.text_line2 = (TextView) itemLayout.findViewById(R.id.list_item_entry_title_line2);
            holder.sub_text = (TextView) itemLayout.findViewById(R.id.list_item_entry_summary);
            holder.labelEncouragingWord = (TextView) itemLayout.findViewById(R.id.labelEncouragingWord);
            holder.progress = (ImageView) itemLayout.findViewById(R.id.list_item_entry_progress);
            holder.progress_cover = (ImageView) itemLayout.findViewById(R.id.progress_cover);
            holder.imageViewMedal = (GifImageView) itemLayout.findViewById(R.id.imageViewMedal);

            itemLayout.setTag(holder);
            // Pixel dimensions are divided by this density below to get dp, matching the dp row
            // size.
            float scale = mContext.getResources().getDisplayMetrics().density;

            RelativeLayout layoutProgressDetails = (RelativeLayout) itemLayout.findViewById(R.id.layoutProgressDetails);
            // Layouts without the progress panel skip all of this sizing and keep their own
            // backgrounds.
            if (layoutProgressDetails != null) {
                int iProgressPaddingV = mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowPaddingVertical);
                // Panel height is the row height less the title label and the top and bottom
                // padding, all in dp.
                int layoutHeight = m_iTableRowHeight - (int) (mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTileLabelHeight) / scale) - (int) (iProgressPaddingV / scale) * 2;

                int iProgressPaddingH = mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowPaddingHorizontal);
                int layoutWidth = m_iTableRowWidth - (int) (iProgressPaddingH / scale) * 2;

                int resId = R.drawable.index_progress_details_bkground;
                Point imgSize = tmpOtekLib.getImageSize(mContext, resId);
                // Takes the smaller of the two image-to-box ratios; e.g. a 300x60 image in a
                // 150x40 box gives 1.5 vertically and 2.0 horizontally, so 1.5 is used.
                float fVScale = (float) imgSize.y / layoutHeight;
                float fHScale = (float) imgSize.x / layoutWidth;
                if (fVScale > fHScale)
                    fVScale = fHScale;
                Drawable bkDrawable = tmpOtekLib.getTailoredDrawable(mContext, resId,
                        layoutWidth, layoutHeight, fVScale);
                layoutProgressDetails.setBackground(bkDrawable);
                RelativeLayout layoutProgress = (RelativeLayout) itemLayout.findViewById(R.id.layoutProgress);
                int progressWidth = layoutWidth -
                        (int) (mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableLayoutProgress_H_Margin) / scale) * 2;
                // Caps the bar at the dimen width, however wide the row is.
                if (progressWidth > (int) (mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableLayoutProgressWidth) / scale))
                    progressWidth = (int) (mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableLayoutProgressWidth) / scale);
                layoutProgress.getLayoutParams().width = OtekLib.convDpToPx(mContext, progressWidth);
                int coverWidth = progressWidth - (int) (mContext.getResources().getDimensionPixelSize(R.dimen.ProgressCoverImageView_H_margin) / scale) * 2;
                // The cover width set here, in px, is what the progress fill is later scaled
                // against.
                holder.progress_cover.getLayoutParams().width = OtekLib.convDpToPx(mContext, coverWidth);
                int progressHeight = (int) (mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableLayoutProgressHeight) / scale);
                resId = R.drawable.index_progress_view_bkground;
                imgSize = tmpOtekLib.getImageSize(mContext, resId);
                fVScale = (float) imgSize.y / progressHeight;
                fHScale = (float) imgSize.x / progressWidth;
                if (fVScale > fHScale)
                    fVScale = fHScale;
                bkDrawable = tmpOtekLib.getTailoredDrawable(mContext, resId,
                        progressWidth, progressHeight, fVScale);
                layoutProgress.setBackground(bkDrawable);

                resId = R.drawable.progress_status_progress_cover_decoration;
                imgSize = tmpOtekLib.getImageSize(mContext, resId);
                // The cover decoration is tailored to a fixed height of 20 and to the cover width.
                float fNewHeight = 20;
                fVScale = imgSize.y / fNewHeight;
                bkDrawable = tmpOtekLib.getTailoredDrawable(mContext, resId,
                        coverWidth, (int)fNewHeight, fVScale);
                holder.progress_cover.setBackground(bkDrawable);

                int iLabelHeight;
                // Font-size setting 0, 1 or 2 picks the label height, and any other value falls
                // back to the default. The panel height above always used the default label
                // height.
                switch (XYWordUtilities.m_iFontSize) {
                    case 0 : //default
                        iLabelHeight = mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTileLabelHeight);
                        break;
                    case 1 : //big
                        iLabelHeight = mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTileLabelHeightBigger);
                        break;
                    case 2 : //bigger
                        iLabelHeight = mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTileLabelHeightBiggest);
                        break;
                    default:
                        iLabelHeight = mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTileLabelHeight);
                }

                layoutHeight = (int) (iLabelHeight/scale);
                layoutWidth = m_iTableRowWidth - (int) (mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowPaddingHorizontal) / scale) * 2;
                resId = R.drawable.index_title_label_bkground;
                imgSize = tmpOtekLib.getImageSize(mContext, resId);
                fVScale = (float) imgSize.y / layoutHeight;
                fHScale = (float) imgSize.x / layoutWidth;
                if (fVScale > fHScale)
                    fVScale = fHScale;
                bkDrawable = tmpOtekLib.getTailoredDrawable(mContext, resId,
                        layoutWidth, layoutHeight, fVScale);

                holder.text.setBackground(bkDrawable);
            }

            // Read before any gray is applied, so these are the layout's own colors.
            m_iDefaultTextColor = holder.text.getCurrentTextColor();
            m_iDefaultSubTextColor = holder.sub_text.getCurrentTextColor();
            if (m_iRowNumberForIndexTableRow > 1)
                m_iDefaultLine2TextColor = holder.text_line2.getCurrentTextColor();
        }
        else {
            holder = (ViewHolder) view.getTag();
            itemLayout = view;
        }

        EntryItem item = (EntryItem) items.get(position);
        // A title may carry an encouraging word after "^^"; without that separator the word is
        // empty and the whole title is the lesson text.
        String[] tmpStr = OtekLib.OtekStringSplit(item.title, "^^");
        String strEncouraginWord = "";
        if (tmpStr.length > 1)
            strEncouraginWord = tmpStr[1];

        String strLesson = tmpStr[0];
        if (m_iRowNumberForIndexTableRow > 1) {
            // two lines
            String[] parts;
            // A title without ";;" clears the second line so that a recycled row does not keep an
            // old one.
            parts = OtekLib.OtekStringSplit(strLesson, ";;");
            holder.text.setText(parts[0]);
            if(parts.length > 1)
                holder.text_line2.setText(parts[1]);
            else
                holder.text_line2.setText("");
        }
        else
            holder.text.setText(strLesson);

        holder.sub_text.setText(item.subtitle);

        ViewGroup.LayoutParams lp1 = holder.progress_cover.getLayoutParams();
        ViewGroup.LayoutParams lp2 = holder.progress.getLayoutParams();
        // Fill width is the progress percentage of the cover width; e.g. progress 40 on a 200 px
        // cover gives 80 px.
        lp2.width = (int) (item.item_progress * lp1.width / 100);
        holder.progress.setLayoutParams(lp2);

        if (null != holder.labelEncouragingWord)
            holder.labelEncouragingWord.setText(strEncouraginWord);
        if (null != holder.imageViewMedal) {
            // A progress of 100 or more shows the full-score medal.
            if(item.item_progress >= 100) {
                holder.imageViewMedal.setBackgroundResource(R.drawable.index_fullscore_medal);
            }
            else {
                holder.imageViewMedal.setBackgroundResource(R.drawable.index_normal_medal);
            }
        }

        // Style 1 uses the decorated cover images. Each branch replaces the tailored cover
        // background set at inflation with a plain resource on every bind.
        if(XYWordUtilities.m_iLessonIndexStyle == 1) {
            if ( position == m_iSelectedRow )
                holder.progress_cover.setBackgroundResource(R.drawable.progress_status_progress_cover_decoration_selected);
            else
                holder.progress_cover.setBackgroundResource(R.drawable.progress_status_progress_cover_decoration);
        }
        else {
            if ( position == m_iSelectedRow )
                holder.progress_cover.setBackgroundResource(R.drawable.progress_status_progress_cover_selected);
            else
                holder.progress_cover.setBackgroundResource(R.drawable.progress_status_progress_cover);
        }

        // Both branches set colors because rows are recycled; with a negative index the colors are
        // left as they are.
        if(m_iStartDisabledRowIndex >= 0 ) {
            if (position < m_iStartDisabledRowIndex) {
                holder.text.setTextColor(m_iDefaultTextColor);
                holder.sub_text.setTextColor(m_iDefaultSubTextColor);
                if (m_iRowNumberForIndexTableRow > 1)
                    holder.text_line2.setTextColor(m_iDefaultLine2TextColor);
            }
            else {
                // Opaque gray for every row from the disabled index on.
                holder.text.setTextColor(0xFF909090);
                holder.sub_text.setTextColor(0xFF909090);
                if (m_iRowNumberForIndexTableRow > 1)
                    holder.text_line2.setTextColor(0xFF909090);
            }
        }

        // With the first two constructors both drawables are null, so the row background is
        // cleared.
        if ( position == m_iSelectedRow )
            itemLayout.setBackground(m_selectedBackgroundDrawable);
        else
            itemLayout.setBackground(m_normalBackgroundDrawable);
        return itemLayout;
    }

    /**
     * Redraws the visible rows so that both the old and the new selection are updated.
     */
    public void setSelectedPosition(int iPosition) {
        m_iSelectedRow = iPosition;
        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        HeaderViewHolder holder;
        View sectionLayout;
        if (view == null) {
            holder = new HeaderViewHolder();
            sectionLayout = inflater.inflate(iListItemSectionResId, parent, false);
            holder.text = (TextView) sectionLayout.findViewById(R.id.list_item_section_text);
            // The shared header drawable is set once per inflated header view.
            sectionLayout.setBackground(m_headerBackgroundDrawable);
            sectionLayout.setTag(holder);
        }
        else {
            holder = (HeaderViewHolder) view.getTag();
            sectionLayout = view;
        }

        // The row's section index picks the header entry, so headers must hold an entry at every
        // index that items use.
        int iSectionIndex = items.get(position).get_section_index();

        SectionItem item = (SectionItem) headers.get(iSectionIndex);
        String strHeaderTitle = item.getTitle();
        // Two-line titles are joined with two spaces so the header shows them on one line.
        strHeaderTitle = strHeaderTitle.replace(";;", "  ");
        holder.text.setText(strHeaderTitle);
        return sectionLayout;
    }

    @Override
    public long getHeaderId(int position) {
        // Returning the section index groups consecutive rows of the same section under one sticky
        // header.
        int iSectionIndex = items.get(position).get_section_index();
        return iSectionIndex;
    }

    class ViewHolder {
        TextView text;
        TextView text_line2;
        TextView sub_text;
        TextView labelEncouragingWord;
        ImageView progress;
        ImageView progress_cover;
        GifImageView imageViewMedal;
    }

    class HeaderViewHolder {
        TextView text;
    }
}
