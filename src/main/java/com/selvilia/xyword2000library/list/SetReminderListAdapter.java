/*
 * Lists reminder settings as text rows, each with a delete button. getView builds each line from
 * the setting's interval type, hour and minute, using the template and the ';'-separated interval
 * names passed to the constructor. A press on a row's delete button goes to lvButtonListener. It
 * calls Lib.removeReminders and UserDataAccess.removeReminderSetting with that setting's ID, then
 * drops the row through removeItem, which also sets bDataChanged so callers can tell the list was
 * edited.
 */
package com.selvilia.xyword2000library.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.Lib;
import com.selvilia.xyword2000library.UserDataAccess;
import com.selvilia.xyword2000library.data.ReminderSettingData;

import java.util.ArrayList;

public class SetReminderListAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * Held by reference, not copied, so removeItem also shrinks the caller's list.
	 */
	public ArrayList<ReminderSettingData> mItemList;
	private LayoutInflater mInflater;
	private int[] valueViewID;
	private buttonViewHolder holder;
	/**
	 * Set by removeItem and never cleared here, so it stays true once any row has been deleted.
	 */
	public boolean bDataChanged = false;
	private int m_iSelectedRow = -1;
	private Drawable m_normalBackgroundDrawable;
	private String[] listReminderIntervalName;
	private String m_sReminderTemplate;
	public int m_iResId;


	public SetReminderListAdapter(Context context, ArrayList<ReminderSettingData> itemList, int iResId, int[] iValueViewID,
							   int iTableRowWidth, int iTableRowHeight, int iNormalResId, float fDeviation, String sListReminderIntervalName, String sReminderTemplate)
	{
		mItemList = itemList;
		mContext = context;
		m_iResId = iResId;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		valueViewID = new int[iValueViewID.length];
		System.arraycopy(iValueViewID,0,valueViewID,0,iValueViewID.length);

		// E.g. "A;B;C" gives three names; getView indexes this array by a value derived from the
		// interval type.
		listReminderIntervalName = sListReminderIntervalName.split(";");
		m_sReminderTemplate = sReminderTemplate;
		OtekLib tempLib = new OtekLib(mContext);
		m_normalBackgroundDrawable = tempLib.getTailoredDrawable(mContext,iNormalResId,iTableRowWidth,iTableRowHeight,fDeviation);

		float fScale = (float)iTableRowHeight/m_normalBackgroundDrawable.getIntrinsicHeight();
		m_normalBackgroundDrawable = tempLib.scaleImage(m_normalBackgroundDrawable,fScale);

	}

	@Override
	public int getCount()
	{
		return mItemList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void removeItem(int position) {
		mItemList.remove(position);
		notifyDataSetChanged();
		bDataChanged = true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView != null){
			holder = (buttonViewHolder)convertView.getTag();
		}
		else{
			// Button visibility and background are set only on inflate, because every row uses the
			// same normal background.
			convertView = mInflater.inflate(m_iResId, null);

			holder = new buttonViewHolder() ;
			holder.labelName = convertView.findViewById(valueViewID[0]);
			holder.btnDelete = (android.widget.Button)convertView.findViewById(valueViewID[1]);

			holder.btnDelete.setVisibility(View.VISIBLE);

			convertView.setBackground(m_normalBackgroundDrawable);
			convertView.setTag(holder);
		}

		ReminderSettingData objectItemData = mItemList.get(position);
		if (objectItemData != null) {
			int iIntervalName = 0;

			// interval type 1 uses the last name in the list, the others shift down by one
			int iInterval = objectItemData.get_iIntervalType();
			// E.g. type 0 gives name 0, type 1 gives name 7, and type 3 gives name 2; the names
			// string needs at least eight entries whenever type 1 occurs.
			if(iInterval == 0) iIntervalName = 0;
			else if(iInterval == 1) iIntervalName = 7;
			else iIntervalName = iInterval-1;

			// The template receives the interval name, the hour and the minute in that order, so
			// its format specifiers must match those three arguments.
			String sListItem = String.format(m_sReminderTemplate,listReminderIntervalName[iIntervalName],objectItemData.get_iHour(),objectItemData.get_iMinute());

			holder.labelName.setText(sListItem);
			// A new listener is made on each bind so it captures the row's current position; after
			// a deletion the refresh rebinds rows with their shifted positions.
			holder.btnDelete.setOnClickListener(new lvButtonListener(position));
		}

		return convertView;
	}

	class lvButtonListener implements View.OnClickListener {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// 按鈕處理
			if (v.getId() == holder.btnDelete.getId()) {
				// All delete buttons are found by the same id from valueViewID[1], so this check
				// passes for any row's button. The ID is read from the list item before anything
				// is removed, and the list entry is dropped last.
				Lib TempLib = new Lib(mContext);

				ReminderSettingData reminderSettingData = mItemList.get(position);
				String sID = reminderSettingData.get_sID();
				TempLib.removeReminders(sID,false);

				UserDataAccess userDataAccess = new UserDataAccess(mContext);
				userDataAccess.removeReminderSetting(sID);

				removeItem(position);
				notifyDataSetChanged();
			}
		}
	}

	private class buttonViewHolder{
		TextView labelName;
		Button btnDelete;
	}
}
