/*
 * Lists saved bookmarks by name, and in delete mode gives each row a delete button that asks for
 * confirmation first. When the user confirms, the bookmark is deleted through UserDataAccess, and
 * only a zero result removes the row. After that the first remaining row becomes selected and its
 * name is saved as the current bookmark, or an empty name if the list is empty. Each row's
 * background is a tailored drawable sized to the row, with a separate image for the selected row.
 */
package com.selvilia.xyword2000library.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.R;
import com.selvilia.xyword2000library.UserDataAccess;
import com.selvilia.xyword2000library.XYWordUtilities;
import com.selvilia.xyword2000library.data.BookmarkData;

import java.util.ArrayList;

public class BookmarkSettingListAdapter extends BaseAdapter{
    /**
     * Held by reference, so removeItem and removeAll also empty or shorten the caller's list.
     */
    public ArrayList<BookmarkData> mAppList;
    private Context mContext;
    /**
     * Set to true by each removal and never reset here.
     */
    public boolean bDataChanged=false;
    private LayoutInflater mInflater;

    private int valueViewID[];
    public  int m_iResId;
    private boolean m_bDeleteMode=false;//False means selection mode
    private int m_iSelectedRow=-1;
    private int m_iRowWidth;
    private int m_iRowHeight;
    /**
     * Only the last bound row's holder; the click check uses its button id, which every row of the
     * same layout shares.
     */
    private buttonViewHolder holder;

    private class buttonViewHolder {
        TextView labelName;
        ImageButton btnDelete;
    }

    /**
     * The Boolean is unboxed when stored, so passing null throws NullPointerException.
     */
    public BookmarkSettingListAdapter(Context context, ArrayList<BookmarkData> appList, int iResId, int[] valueViewID,Boolean bDeleteMode,
                                      int iRowWidth,int iRowHeight) {
        this.mAppList=appList;
        this.mContext=context;
        m_iResId=iResId;
        m_bDeleteMode=bDeleteMode;
        m_iRowWidth=iRowWidth;
        m_iRowHeight=iRowHeight;
        mInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.valueViewID = new int[valueViewID.length];
        System.arraycopy(valueViewID, 0, this.valueViewID, 0, valueViewID.length);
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
     * Rows after the removed one move up one position, and their listeners get the new positions
     * on the redraw.
     */
    public void removeItem(int position){
        mAppList.remove(position);
        notifyDataSetChanged();
        bDataChanged=true;
    }
    public void removeAll(){
        mAppList.clear();
        notifyDataSetChanged();
        bDataChanged=true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView!=null){
            holder=(buttonViewHolder)convertView.getTag();
        }
        else{
            convertView= mInflater.inflate(m_iResId, null);
            holder=new buttonViewHolder();
            holder.labelName=(TextView)convertView.findViewById(valueViewID[0]);
            holder.btnDelete=(ImageButton)convertView.findViewById(valueViewID[1]);
            // Visibility is set only when a row is first inflated, and recycled rows keep it; the
            // mode does not change after construction.
            if(m_bDeleteMode==true)
                holder.btnDelete.setVisibility(View.VISIBLE);
            else
                holder.btnDelete.setVisibility(View.GONE);
            convertView.setTag(holder);
        }
        BookmarkData bookmarkItem=mAppList.get(position);
        if(bookmarkItem!=null) {
            String sName = bookmarkItem.get_sName();
            holder.labelName.setText(sName);
            // A new listener is attached on each bind because a recycled row can now show a
            // different position.
            holder.btnDelete.setOnClickListener(new lvButtonListener(position));
        }

        int resId=R.drawable.bookmark_setting_rowbkground;
        if(position==m_iSelectedRow){
            resId=R.drawable.bookmark_setting_rowbkground_selected;
        }
        BitmapFactory.decodeStream(mContext.getResources().openRawResource(resId)).getHeight();
        OtekLib otekLib=new OtekLib(mContext);
        float fImageHeight=otekLib.getImageSize(mContext,resId).y;
        // Float division: an image 120 px high in a 60 px row gives a ratio of 2.0. A row height
        // of 0 gives Infinity, or NaN if the image height is also 0, rather than an exception.
        float ratio=fImageHeight/m_iRowHeight;
        convertView.setBackground(otekLib.getTailoredDrawable(mContext,resId,m_iRowWidth,m_iRowHeight,ratio));
        return convertView;
    }

    class lvButtonListener implements View.OnClickListener {
        private int position;
        lvButtonListener(int pos) {
            position = pos;
        }
        @Override
        public void onClick(View v) {
            if (v.getId() == holder.btnDelete.getId()) {
                AlertDialog.Builder builder =new AlertDialog.Builder(v.getContext());
                builder.setTitle("");
                builder.setMessage(v.getResources().getString(R.string.suretodeletethisbookmark));
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                BookmarkData bookmarkItem = mAppList.get(position);
                                // The bookmark with this fixed table name is refused with a toast,
                                // and nothing is deleted or reselected.
                                if(bookmarkItem.get_sTable().compareTo("Table9999_99_99_99_99_99")==0){
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.cannotdeletesysbookmark), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                UserDataAccess userDataAccess=new UserDataAccess(mContext);
                                int iErrorCode=userDataAccess.deleteBookmark(bookmarkItem.get_sName(),bookmarkItem.get_sTable());
                                // Only a zero result counts as success; on failure the row stays,
                                // but the selection below is still reset.
                                if (iErrorCode==0) {
                                    removeItem(position);
                                }
                                // Deleting the only bookmark leaves the list empty, so the
                                // selection stays -1 and an empty name is saved as current.
                                m_iSelectedRow=-1;
                                String srcBookmark="";
                                if(mAppList.size()>0) {
                                    srcBookmark=mAppList.get(0).get_sName();
                                    m_iSelectedRow=0;
                                }
                                XYWordUtilities.setCurBookmarkName(mContext,srcBookmark);
                                // Redraws again because the selected row may have changed even
                                // when removeItem already redrew.
                                notifyDataSetChanged();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                builder.setPositiveButton(v.getResources().getString(R.string.ok), dialogClickListener);
                builder.setNegativeButton(v.getResources().getString(R.string.cancel), dialogClickListener);
                builder.show();
            }
        }
    }

    public void setSelectedPosition(int row){
        // Rows at or past the end are ignored; a negative row such as -1 is accepted, and no row
        // is then highlighted.
        if(row<mAppList.size()) {
            m_iSelectedRow=row;
            notifyDataSetChanged();
        }
    }
}
