/*
 * Adapter that fills list rows with a word's title and a memorized or unmemorized mark,
 * highlighting at most one selected row. The constructor builds the normal and selected row
 * backgrounds once, with OtekLib, from the row size and scale. getView reuses recycled rows
 * through a view holder kept in each row's tag, then picks the background from the selected index.
 * setSelectedPosition changes that index and asks the list to redraw.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.R;

import java.util.ArrayList;

public class SubgroupWordListAdapter extends BaseAdapter {
	 	 public boolean bDataChanged=false;
	     
	     private Context mContext;
	     private int m_iResId;
	     private int m_iRowWidth;
	     private int m_iRowHeight;
	     
	     private int m_iBackgroundSelectedResId;
	     private int m_iBackgroundResId;
	     
	     /**
	      * Index 0 must be a TextView id and index 1 an ImageView id inside the row layout, so at
	      * least two ids are required.
	      */
	     private int[] valueViewID;
	     private ArrayList<Item> items;
	 	 private LayoutInflater mInflater = null;
	 	 private viewHolder holder;
	 	 
	 	 /**
	 	  * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
	 	  */
	 	 private int m_iSelectedIndex=-1;
	 	 
	 	 private Drawable m_selectedBackgroundDrawable;
	 	 private Drawable m_normalBackgroundDrawable;

	    public SubgroupWordListAdapter(Context context,  ArrayList<Item> items,  int resourceId, int[] subViewId, int rowWidth, int rowHeight, int backgroundResId, int backgroundSelectedResId,float scale) {
	        
	    	this.items = items;
	        this.mContext = context;
	        m_iResId = resourceId;
	        m_iRowWidth = rowWidth;
	        m_iRowHeight = rowHeight;
	        m_iBackgroundResId = backgroundResId;
	        m_iBackgroundSelectedResId = backgroundSelectedResId;
	        
	        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	        // Copying means later edits to the caller's array do not change which views the rows
	        // look up.
	        valueViewID = new int[subViewId.length];
	        System.arraycopy(subViewId, 0, valueViewID, 0, subViewId.length);
	        
	        DisplayMetrics dm=new DisplayMetrics();
	    	WindowManager wm=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    	wm.getDefaultDisplay().getMetrics(dm);
	        
	        OtekLib oteklib=new OtekLib(mContext);
	        m_normalBackgroundDrawable = oteklib.getTailoredDrawable(mContext,m_iBackgroundResId,m_iRowWidth,m_iRowHeight,scale);
	        m_selectedBackgroundDrawable = oteklib.getTailoredDrawable(mContext,m_iBackgroundSelectedResId,m_iRowWidth,m_iRowHeight,scale);
	        
	        // scale both backgrounds so the normal one fits the row height
	        float fScaleRate = (float)m_iRowHeight/ m_normalBackgroundDrawable.getIntrinsicHeight();
	        // The same rate goes to both drawables so the selected background keeps its size
	        // relative to the normal one; for example, a row height of 60 and an intrinsic height
	        // of 120 give a rate of 0.5.
	        m_normalBackgroundDrawable = oteklib.scaleImage(m_normalBackgroundDrawable, fScaleRate);
	        m_selectedBackgroundDrawable = oteklib.scaleImage(m_selectedBackgroundDrawable, fScaleRate);
	        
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
	        // The position serves as the id, so ids follow list order rather than the items
	        // themselves.
	        return (long) position;
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {

	    	if(convertView!=null)
	    	{
	    		// A recycled row already carries the holder stored by setTag below, which skips
	    		// the findViewById lookups.
	    		holder = (viewHolder)convertView.getTag();
	        }
	    	else
	    	{
	        	convertView = mInflater.inflate(m_iResId, null);
	        	holder = new viewHolder();
	        	holder.titleView =  (TextView) convertView.findViewById(valueViewID[0]);
	    		holder.statusView =  (ImageView) convertView.findViewById(valueViewID[1]);
	    		
	    		convertView.setTag(holder);
	    	}
	    	
	    	
	        // Every non-null item is cast to EntryItem; a null item skips the update, so a
	        // recycled row keeps the title and mark it showed before.
	        Item i = items.get(position);
	        if (i != null) {
	        		EntryItem entryItem = (EntryItem)i;
	        			holder.titleView.setText(entryItem.title);
	        			// A progress of exactly 1 shows the memorized mark; any other value shows
	        			// the unmemorized one.
	        			if(entryItem.item_progress==1)
	        			{
	        				holder.statusView.setBackground(mContext.getResources().getDrawable(R.drawable.memorized_mark));
	        			}
	        			else
	        			{
	        				holder.statusView.setBackground(mContext.getResources().getDrawable(R.drawable.unmemorized_mark));
	        			}
	        		}
	    	
	    	// With no positive row width, the raw resources are used instead of the prepared
	    	// drawables; otherwise the same two drawable instances are shared by every row.
	    	if(m_iRowWidth<=0)
	    	{
	    		if(position==m_iSelectedIndex)
	    		{
	    			convertView.setBackgroundResource(m_iBackgroundSelectedResId);
	    		}
	    		else
	    		{
	    			convertView.setBackgroundResource(m_iBackgroundResId);
	    		}
	    	}
	    	else
	    	{
	    		if(position==m_iSelectedIndex)
	    		{
	    			convertView.setBackground(m_selectedBackgroundDrawable);
	    		}
	    		else
	    		{
	    			convertView.setBackground(m_normalBackgroundDrawable);
	    		}
	    	}
	        return convertView;
	        
	    }
	    
	    class lvButtonListener implements View.OnClickListener
		{
			private int position;
			lvButtonListener(int pos)
			{ position=pos; }
			@Override
			public void onClick(View v) 
			{
				
				
			}
		}
	    
	    
	    /**
	     * Holds the two child views of one row so they are looked up only when the row is first
	     * inflated.
	     */
	    private class viewHolder{
	    	TextView titleView;
			ImageView statusView;
	    	
	    }
	    
	    /**
	     * Passing -1, or any position outside the list, clears the highlight; notifyDataSetChanged
	     * makes visible rows run getView again with the new index.
	     */
	    public void setSelectedPosition(int p)
	    {
	    	m_iSelectedIndex=p;
	    	notifyDataSetChanged();
	    }
}
