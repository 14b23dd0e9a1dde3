/*
 * Binds course lessons to rows that show a title, an optional second title line, a summary, an
 * encouraging word, a progress bar and a medal. The constructor prepares the normal and selected
 * row backgrounds. When getView inflates a new row, it sizes the progress area and its backgrounds
 * from the row size and dimension resources. On every bind it then fills in text from the item,
 * sets the progress bar width from the item's percentage, and picks backgrounds and text colours
 * from the selected row and the disabled-row threshold. setSelectedPosition repaints at once,
 * whereas setStartDisabledRow and setTitleLabelBackgroundResIdDecoration only record values that
 * later getView calls read.
 */
package com.selvilia.xyword2000library.list;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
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

public class SingleSectionCourseListAdapter extends BaseAdapter {

    /**
     * Row drawn with the selected background and the selected progress cover; -1 matches no
     * position.
     */
    private int m_iSelectedRow = -1;
    /**
     * Rows at or after this index are drawn in the disabled text colour; a negative value turns
     * the rule off.
     */
    private int m_iStartDisabledRowIndex = -1;
    /**
     * Text colours read from the layout each time a row is inflated; they restore rows that are
     * not disabled.
     */
    private int m_iDefaultTextColor = 0;
    private int m_iDefaultSubTextColor = 0;
    private int m_iDefaultLine2TextColor = 0;
    private int m_iTableRowWidth = 0;
    private int m_iTableRowHeight = 0;
    /**
     * 0 means no title label background; only positive ids are applied.
     */
    private int m_iTitleLabelBackgroundResId = 0;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Each element must be an EntryItem, because getView casts without checking.
     */
    private ArrayList<Item> items;
    private ArrayList<Item> headers;
    private Drawable m_normalBackgroundDrawable;
    private Drawable m_selectedBackgroundDrawable;
    private int iListItemEntryResId;
    private int iListItemSectionResId;
    /**
     * When above 1, rows have a second title line, and its view is looked up, filled and coloured
     * only then.
     */
    private int m_iRowNumberForIndexTableRow = 0;

    public SingleSectionCourseListAdapter(Context c, ArrayList<Item> items, ArrayList<Item> headers, int iListItemEntryResId, int iListItemSectionResId, int iTableRowWidth, int iTableRowHeight, int iNormalResId, int iSelectedResId, float fDeviation, int iRowNumberForIndexTableRow)
    {
        inflater = LayoutInflater.from(c);
        this.mContext = c;
        this.items = items;
        this.headers = headers;
        this.iListItemEntryResId = iListItemEntryResId;
        this.iListItemSectionResId = iListItemSectionResId;
        m_iRowNumberForIndexTableRow = iRowNumberForIndexTableRow;

        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        display.getMetrics(metrics);

        OtekLib tempLib = new OtekLib(mContext);
        m_normalBackgroundDrawable = tempLib.getTailoredDrawable(mContext,iNormalResId,iTableRowWidth,iTableRowHeight,fDeviation);
        m_selectedBackgroundDrawable = tempLib.getTailoredDrawable(mContext,iSelectedResId,iTableRowWidth,iTableRowHeight, fDeviation);

        // Both drawables share a factor taken from the normal drawable's height, e.g. a row height
        // of 80 over an intrinsic height of 160 gives 0.5.
        float fScale = (float)iTableRowHeight/m_normalBackgroundDrawable.getIntrinsicHeight();
        m_normalBackgroundDrawable = tempLib.scaleImage(m_normalBackgroundDrawable,fScale);
        m_selectedBackgroundDrawable = tempLib.scaleImage(m_selectedBackgroundDrawable,fScale);

        // getView treats these as dp: it subtracts dp amounts from them and converts the results
        // with convDpToPx.
        m_iTableRowWidth = iTableRowWidth;
        m_iTableRowHeight = iTableRowHeight;
    }

    public void setStartDisabledRow(int iStartDisabledRowIndex)
    {
        m_iStartDisabledRowIndex = iStartDisabledRowIndex;
    }

    public void setTitleLabelBackgroundResIdDecoration(int iTitleLabelBackgroundResId)
    {
        m_iTitleLabelBackgroundResId = iTitleLabelBackgroundResId;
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder ;

        // All sizing and background work happens only on inflate; recycled rows reuse it through
        // the holder.
        if (convertView == null) {
            final OtekLib tempLib = new OtekLib(mContext);

            holder = new ViewHolder();
            convertView = inflater.inflate(iListItemEntryResId, parent,
                    false);
            holder.text = (TextView) convertView
                    .findViewById(R.id.list_item_entry_title);
            if(m_iRowNumberForIndexTableRow > 1)
                holder.text_line2 = (TextView) convertView.findViewById(R.id.list_item_entry_title_line2);

            holder.sub_text = (TextView) convertView
                    .findViewById(R.id.list_item_entry_summary);
            holder.labelEncouragingWord = (TextView) convertView
                    .findViewById(R.id.labelEncouragingWord);
            holder.progress = (ImageView) convertView
                    .findViewById(R.id.list_item_entry_progress);

            holder.progress_cover = (ImageView) convertView.findViewById(R.id.progress_cover);

            holder.imageViewMedal = (GifImageView)convertView.findViewById(R.id.imageViewMedal);
            convertView.setTag(holder);

            // Dimension resources come back in pixels; dividing by density puts them in the same
            // dp units as the row width and height.
            float density = (mContext.getResources().getDisplayMetrics().density);

            RelativeLayout layoutProgressDetails = (RelativeLayout)convertView.findViewById(R.id.layoutProgressDetails);

            // Rows without this layout skip the progress sizing, so progress_cover keeps the width
            // from its layout, and that width later sets the progress bar width.
            if (layoutProgressDetails != null) {
                int iPaddingVertical = (int) ((float) mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowPaddingVertical) / density);
                // Height left for the details block: the row height minus the title label height
                // and the top and bottom padding.
                int iHeight = m_iTableRowHeight -
                        ((int) ((float) mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTileLabelHeight) / density)) - iPaddingVertical*2;
                int i_progress_details_bkground_idx = R.drawable.index_progress_details_bkground;
                int iProgressDetailsLayoutWidth = m_iTableRowWidth - (int) ((float) mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowPaddingHorizontal) / density)*2;

                Point pSize = tempLib.getImageSize(mContext, i_progress_details_bkground_idx);
                float fVRatio = (float)pSize.y/iHeight;
                float fHRatio = (float)pSize.x/iProgressDetailsLayoutWidth;
                float fR = 1.0f;

                // fR is the smaller of the two image-to-target ratios; e.g. a 400x100 image for a
                // 300x50 area gives 2.0 and about 1.33, so 1.33 is passed.
                if(fVRatio > fHRatio)
                    fR = fHRatio;
                else
                    fR = fVRatio;

                layoutProgressDetails.setBackground(tempLib.getTailoredDrawable(mContext,i_progress_details_bkground_idx,iProgressDetailsLayoutWidth,iHeight,fR));

                RelativeLayout layoutProgress = convertView.findViewById(R.id.layoutProgress);
                // Bar width is the details width minus a margin on each side, capped at the
                // LessonIndexTableLayoutProgressWidth dimension.
                int iProgressWidth = iProgressDetailsLayoutWidth  - (int) ((float) mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableLayoutProgress_H_Margin) / density)*2;

                int iImageViewWidthLowerLimited = ((int) ((float) mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableLayoutProgressWidth) / density));
                if(iProgressWidth > iImageViewWidthLowerLimited) iProgressWidth = iImageViewWidthLowerLimited;
                ViewGroup.LayoutParams params = layoutProgress.getLayoutParams();
                params.width = OtekLib.convDpToPx(mContext, iProgressWidth);

                // The cover is narrower than the bar by its own margin on each side; its pixel
                // width later serves as the full length of the progress image.
                int iProgressCoverWidth = iProgressWidth - (int) ((float) mContext.getResources().getDimensionPixelSize(R.dimen.ProgressCoverImageView_H_margin) / density)*2;

                ViewGroup.LayoutParams pro_params = holder.progress_cover.getLayoutParams();
                pro_params.width = OtekLib.convDpToPx(mContext,iProgressCoverWidth);

                int iHeightLowerLimit = ((int) ((float) mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableLayoutProgressHeight) / density));
                // The bar's height is fixed to its dimension, whatever height the row has left.
                iHeight = iHeightLowerLimit;

                i_progress_details_bkground_idx = R.drawable.index_progress_view_bkground;

                pSize = tempLib.getImageSize(mContext, i_progress_details_bkground_idx);

                fVRatio = (float)pSize.y/iHeight;
                fHRatio = (float)pSize.x/iProgressWidth;
                fR = 1.0f;

                if(fVRatio > fHRatio)
                    fR = fHRatio;
                else
                    fR = fVRatio;

                int i_progress_status_progress_cover_decoration_idx = R.drawable.progress_status_progress_cover_decoration;

                layoutProgress.setBackground(tempLib.getTailoredDrawable(mContext,i_progress_details_bkground_idx,iProgressWidth,iHeight,fR));

                // The cover decoration is tailored to a height of 20, with its ratio taken from
                // the image height alone.
                iHeight = 20;
                pSize = tempLib.getImageSize(mContext, i_progress_status_progress_cover_decoration_idx);
                fR = (float)pSize.y/iHeight;

                Drawable dProgressCoverBtn = tempLib.getTailoredDrawable(mContext,i_progress_status_progress_cover_decoration_idx,
                            iProgressCoverWidth,iHeight,fR);

                // On every bind this background is replaced by the selection-dependent cover
                // resource set further down.
                holder.progress_cover.setBackground(dProgressCoverBtn);

                float fTitleHeight;

                // Title height follows the global font size setting: 1 and 2 choose the larger
                // dimensions, while 0 or any other value chooses the normal one.
                switch (XYWordUtilities.m_iFontSize) {
                    case 0: {
                        fTitleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTileLabelHeight);
                        break;
                    }
                    case 1: {
                        fTitleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTileLabelHeightBigger);
                        break;
                    }
                    case 2: {
                        fTitleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTileLabelHeightBiggest);
                        break;
                    }
                    default: {
                        fTitleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTileLabelHeight);
                        break;
                    }
                }

                iHeight = (int) (fTitleHeight / density);

                // Applied only when a title background was set before this row was inflated.
                if(m_iTitleLabelBackgroundResId > 0 ) {
                    iHeight = (int) (fTitleHeight / density);
                    iProgressDetailsLayoutWidth = m_iTableRowWidth - (int) ((float) mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowPaddingHorizontal) / density)*2;

                    pSize = tempLib.getImageSize(mContext, m_iTitleLabelBackgroundResId);

                    fVRatio = (float) pSize.y / iHeight;
                    fHRatio = (float) pSize.x / iProgressDetailsLayoutWidth;
                    fR = 1.0f;

                    if (fVRatio > fHRatio)
                        fR = fHRatio;
                    else
                        fR = fVRatio;

                    Drawable dTitleLabelBkg = tempLib.getTailoredDrawable(mContext,m_iTitleLabelBackgroundResId, iProgressDetailsLayoutWidth, iHeight, fR);
                    holder.text.setBackground(dTitleLabelBkg);
                }
            }
            // Read before any disabled colour touches this new view, so these hold the layout's
            // own colours.
            m_iDefaultTextColor = holder.text.getCurrentTextColor();

            m_iDefaultSubTextColor = holder.sub_text.getCurrentTextColor();
            if(m_iRowNumberForIndexTableRow > 1)
                m_iDefaultLine2TextColor = holder.text_line2.getCurrentTextColor();

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EntryItem eItem = (EntryItem) items.get(position);
        // Title format: the text, optionally followed by '^^' and an encouraging word; with
        // two-line rows the text may hold ';;' before the second line. E.g. "Lesson
        // 1;;Greetings^^Well done" shows "Lesson 1", "Greetings" and "Well done".
        String[] np = OtekLib.OtekStringSplit(eItem.title,"^^");
        String sEncouragingWord = "";
        if(np.length > 1)
            sEncouragingWord = np[1];

        String sTitle = np[0];
        if(m_iRowNumberForIndexTableRow > 1) {
            np = OtekLib.OtekStringSplit(sTitle, ";;");
            holder.text.setText(np[0]);
            // Cleared when there is no second part, so a recycled row does not keep its old second
            // line.
            if (np.length > 1)
                holder.text_line2.setText(np[1]);
            else
                holder.text_line2.setText("");
        } else {
            holder.text.setText(sTitle);
        }
        holder.sub_text.setText(eItem.subtitle);

        ViewGroup.LayoutParams params = holder.progress_cover.getLayoutParams();

        ViewGroup.LayoutParams p = holder.progress.getLayoutParams();
        // Bar width is the cover's width scaled by the progress percentage, e.g. 200 px at 45
        // gives 90 px.
        p.width = (int)((float)params.width * eItem.item_progress / 100f);

        holder.progress.setLayoutParams(p);

        if(holder.labelEncouragingWord != null)
            holder.labelEncouragingWord.setText(sEncouragingWord);

        if(holder.imageViewMedal != null) {
            // Progress of 100 or more shows the full-score medal.
            if (eItem.item_progress >= 100) {
                holder.imageViewMedal.setBackgroundResource(R.drawable.index_fullscore_medal);
            }
            else {
                holder.imageViewMedal.setBackgroundResource(R.drawable.index_normal_medal);
            }
        }

        // Lesson index style 1 uses the decorated cover images and any other style uses the plain
        // ones, each with a selected variant.
        if(XYWordUtilities.m_iLessonIndexStyle == 1) {
            if(position == m_iSelectedRow) {
                holder.progress_cover.setBackgroundResource(R.drawable.progress_status_progress_cover_decoration_selected);
            } else {
                holder.progress_cover.setBackgroundResource(R.drawable.progress_status_progress_cover_decoration);
            }
        } else {
            if (position == m_iSelectedRow) {
                holder.progress_cover.setBackgroundResource(R.drawable.progress_status_progress_cover_selected);
            } else {
                holder.progress_cover.setBackgroundResource(R.drawable.progress_status_progress_cover);
            }
        }

        // E.g. with a threshold of 3, rows 0 to 2 get their default colours and rows 3 onward the
        // fixed disabled colour; with a negative threshold, text colours are not touched on bind.
        if(m_iStartDisabledRowIndex >= 0)
        {
            if(position < m_iStartDisabledRowIndex)
            {
                holder.text.setTextColor(m_iDefaultTextColor);
                holder.sub_text.setTextColor(m_iDefaultSubTextColor);
                if(m_iRowNumberForIndexTableRow > 1)
                    holder.text_line2.setTextColor(m_iDefaultLine2TextColor);
            }
            else
            {
                holder.text.setTextColor(0xFF909090);
                holder.sub_text.setTextColor(0xFF909090);
                if(m_iRowNumberForIndexTableRow > 1)
                    holder.text_line2.setTextColor(0xFF909090);
            }
        }

        // Set on every bind because a recycled view keeps the previous row's background.
        if(position == m_iSelectedRow)
            convertView.setBackground(m_selectedBackgroundDrawable);
        else
            convertView.setBackground(m_normalBackgroundDrawable);

        return convertView;
    }


    /**
     * Unlike the other setters, this repaints at once, so the highlight moves immediately.
     */
    public void setSelectedPosition(int pos){
        m_iSelectedRow = pos;
        notifyDataSetChanged();
    }



    /**
     * Views looked up once per inflated row. text_line2 stays null unless rows have a second title
     * line, and labelEncouragingWord and imageViewMedal may be absent from the layout, which is
     * why getView checks them for null.
     */
    class ViewHolder {
        TextView text;
        TextView text_line2;
        TextView sub_text;
        TextView labelEncouragingWord;
        ImageView progress;
        ImageView progress_cover;
        GifImageView imageViewMedal;
    }
}
