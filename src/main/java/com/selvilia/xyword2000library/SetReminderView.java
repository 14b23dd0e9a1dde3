/*
 * Shows a dialog that lists the saved reminder settings and adds new ones. onAttach stores the
 * activity, and onCreateView uses it to size and skin the layout, read the title and description
 * arguments, load the settings into m_arraySetting and build the list. Pressing Add opens a
 * DateTimePickerDialog whose ResultReceiver passes the chosen day, hour and minute to DoTimeSet.
 * DoTimeSet asks Lib to create the reminder under a timestamp ID, and checkSetReminderResult
 * confirms that reminders exist under that ID. If they do, it stores the setting and rebuilds the
 * list; if not, it shows a toast.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.SlideDayTimeListener;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.ReminderData;
import com.selvilia.xyword2000library.data.ReminderSettingData;
import com.selvilia.xyword2000library.list.SetReminderListAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SetReminderView extends DialogFragment implements View.OnClickListener {

	private Button btnBack;
	private Button btnAdd;
	private ListView listView;
	private TextView labelEmptyContent;
	private TextView labelTitle;
	private SetReminderListAdapter listItemAdapter = null;
	private int m_iCurSelectedRow = -1;
	private ProgressDialog processingDialog = null;
    /**
     * Assigned in onAttach, which runs before onCreate and onCreateView, so every later use finds
     * the activity set.
     */
    Activity saveActivity = null;
    /**
     * One list serves three steps: onCreateView fills it, checkSetReminderResult reloads it, and
     * setListContent hands it to the adapter.
     */
    private ArrayList<ReminderSettingData> m_arraySetting = new ArrayList<ReminderSettingData>();
    private String m_sReminderTitle, m_sReminderDescription;
    private int m_iTableViewWidth;

	
	public SetReminderView() {
		// Empty constructor required for dialog fragment.
	}
	
	public static SetReminderView newInstance() {
		SetReminderView fragment = new SetReminderView();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.set_reminder_dialog, container, false);
		// Runs in onCreateView, before the dialog gets its content view, which is the only time
		// requestFeature can take effect.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
		OtekLib otekLibrary = new OtekLib(getActivity());

		Point viewSize = new Point();
		viewSize.x = screenSize.x;
		// Height left after the tab bar and status bar, in dp; for an 800dp screen with a 50dp tab
		// and 25dp status bar this gives 725.
		viewSize.y = screenSize.y - XYWordUtilities.m_iTabHeightInDp - XYWordUtilities.m_iStatusBarInDp;;

		LinearLayout layoutBackground = (LinearLayout) view.findViewById(R.id.layoutBackground);			

		findViews(view);
		
		if(XYWordUtilities.isPad == false) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();
			// Phones keep the background at most 400dp wide, and viewSize.x follows so the scaled
			// image matches that width.
			if(screenSize.x > 400) {
				layoutParams.width = OtekLib.convDpToPx(saveActivity , 400);
				viewSize.x = 400;
			}
			layoutBackground.setLayoutParams(layoutParams);				
		}
		
		Drawable drawBackground = null;
		if(XYWordUtilities.isPad == true) {
			drawBackground = saveActivity.getResources().getDrawable(R.drawable.bookmarksetting_bkground_ipad);
		}
		else {
			int resID = R.drawable.lessonindex_bkground3;
			Point imageSize = otekLibrary.getImageSize(saveActivity, resID);

			float fScale = 1.0f;
			// Takes the smaller of the two ratios; a 800x1000 image for a 400x600 view gives
			// fScaleV 1.667 and fScaleH 2.0, so 1.667 is used.
			float fScaleV = (float)imageSize.y / (float)viewSize.y;
			float fScaleH = (float)imageSize.x / (float)viewSize.x;

			if (fScaleV <= fScaleH) {
				fScale = fScaleV;
			} else {
				fScale = fScaleH;
			}

			drawBackground = otekLibrary.getTailoredDrawable(saveActivity, resID, viewSize.x, viewSize.y, fScale);
		}

		layoutBackground.setBackground(drawBackground);		

		if(XYWordUtilities.isPad == true) {
			RelativeLayout navigationBar = (RelativeLayout) view.findViewById(R.id.layoutNavigationBar);
			Drawable drawNavibar = getResources().getDrawable(R.drawable.navibar_bkground_ipad_ios7);

			navigationBar.setBackground(drawNavibar);
			labelTitle.setTextAppearance(saveActivity, R.style.NavigationBarTitleTextTablet);
		}		
		
		// The adapter gets this fixed width whatever the screen size above.
		m_iTableViewWidth = 400;

		// Title and description are only stored here; DoTimeSet passes them to Lib.setReminder.
		Bundle extra = getArguments();
		if(extra != null) {
			m_sReminderTitle = extra.getString("title");
			m_sReminderDescription = extra.getString("description");
		}
		
		setViewListeners();

		// Settings must load before setListContent, which decides from the list's size whether to
		// show the empty label.
		UserDataAccess dataAccess = new UserDataAccess(saveActivity);
		dataAccess.getReminderSettings(m_arraySetting);

		setListContent();

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(XYWordUtilities.isPad == false) {
			// setStyle must run in onCreate, before the dialog is built; only phones get the
			// full-screen black theme.
			setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			default:
				break;
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		saveActivity = activity;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	/**
	 * Only tablets are resized: 400dp wide, and as tall as the screen minus 40dp, capped at 640dp;
	 * an 800dp screen gives 760, then 640.
	 */
	private void setDialogSize() {
		if(XYWordUtilities.isPad == true) {
	        DisplayMetrics metrics = new DisplayMetrics();
	        WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
	        Display display = wm.getDefaultDisplay();
	        display.getMetrics(metrics);

			Point size = new Point();
			display.getSize(size);

			float fScaleWidth = 400;

			Window window = getDialog().getWindow();
			if(window != null) {
				int iSize = OtekLib.getScreenSizeInDp(saveActivity).y;
				
				iSize = iSize - 40;
				if(iSize > 640) {
					iSize = 640;
				}
				window.setLayout(OtekLib.convDpToPx(saveActivity, fScaleWidth), OtekLib.convDpToPx(saveActivity, iSize));
				window.setGravity(Gravity.CENTER);
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Reapplied on resume and on each configuration change, so the tablet size follows a
		// rotation.
		setDialogSize();		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig);
		setDialogSize();
	} 
	
	@Override
	public void onStop() {
		super.onStop();
	}

	private void findViews(View view) {
		btnBack = (Button) view.findViewById(R.id.btnBack);
		btnAdd = (Button) view.findViewById(R.id.btnAdd);

		listView = (ListView) view.findViewById(R.id.mylist);	
		labelEmptyContent = (TextView) view.findViewById(R.id.labelEmptyContent);
		labelTitle = (TextView) view.findViewById(R.id.labelTitle);
	}

	private void setViewListeners() {
		btnBack.setOnClickListener(clickBack);
		btnAdd.setOnClickListener(clickAdd);
	}
	
    private View.OnClickListener clickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	getDialog().dismiss();
        }
    };
	
    /**
     * Forwards the day unchanged, without the +1 that the picker's receiver adds.
     */
    final SlideDayTimeListener listener = new SlideDayTimeListener() {

        @Override
        public void onDayTimeSet(int day, int hour, int minute) {
        	DoTimeSet(day, hour, minute);
        }

        @Override
        public void onDayTimeCancel() {
        }

    };
	
    private View.OnClickListener clickAdd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
     		FragmentTransaction ft = getFragmentManager().beginTransaction();
    		DateTimePickerDialog dateTimePickerDialog = DateTimePickerDialog.newInstance();
    		Bundle bundle = new Bundle();
    		
    		// The picker always opens at day 0, 00:00.
    		bundle.putInt("initialDay", 0);
    		bundle.putInt("initialHour", 0);
    		bundle.putInt("initialMinute", 0);
    		
            bundle.putParcelable("Receiver", new ResultReceiver(new Handler()) {  

                protected void onReceiveResult(int resultCode, Bundle resultData) {  
                    // Only result code 1 creates a reminder. The picker's zero-based DayIndex is
                    // shifted by one here, so DayIndex 0 reaches DoTimeSet as 1.
                    if(resultCode == 1) {  
                        int iDay = resultData.getInt("DayIndex");  
                        int iHour = resultData.getInt("Hour");  
                        int iMinute = resultData.getInt("Minute");  

                        DoTimeSet(iDay + 1, iHour, iMinute);
                    }  
                }  
            });
        	
        	dateTimePickerDialog.setArguments(bundle);
    		dateTimePickerDialog.show(ft, "dialog");
        }
    };
    
	/**
	 * Treats the reminder as created only if Lib stored rows under the timestamp ID; only then is
	 * the setting saved and the list rebuilt.
	 */
	private void checkSetReminderResult(String sCurrentTimeStamp, int iDayRemindInterval, int iHourRemindInterval, int iMinuteRemindInterval)
	{
		ArrayList<ReminderData> arrayRemindData = new ArrayList<ReminderData>();
		UserDataAccess dataAccess = new UserDataAccess(saveActivity);

	    // look up the reminders stored under the current timestamp
		dataAccess.getRemindersByID(sCurrentTimeStamp, arrayRemindData);
		if(arrayRemindData.size() > 0)
		{
			// save to ReminderSettingTable
			dataAccess.InsertReminderSetting(sCurrentTimeStamp, iDayRemindInterval, iHourRemindInterval, iMinuteRemindInterval);

			dataAccess.getReminderSettings(m_arraySetting);
			setListContent();
		}
		else
		{
			// failed to set date & time 
			Toast.makeText(saveActivity, getString(R.string.SetReminderFailKey), Toast.LENGTH_LONG).show();
		}
	}
	
	private void DoTimeSet(int iDay, int iHour, int iMinute)
	{
		// The spinner is shown and dismissed within this same call, after the reminder has been
		// set and checked.
		processingDialog = new ProgressDialog(saveActivity);
		processingDialog.setCancelable(true);
		processingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		processingDialog.show();
		
		// Day 1 becomes 0 and day 8 becomes 1; all other values pass on unchanged.
		if(iDay == 1)
			iDay = 0;
		else if(iDay == 8)
			iDay = 1;
		    		
    	// Set reminder
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    // The current time, to the second, serves as the ID that ties the new reminders to the
	    // setting row saved later.
	    String sCurrentTimeStamp = dateFormat.format(Calendar.getInstance().getTime());
	    
	    Lib lib = new Lib(saveActivity);
	    lib.setReminder(sCurrentTimeStamp, iDay, iHour, iMinute, XYWordUtilities.iMaxReminderCount, m_sReminderTitle, m_sReminderDescription);
	    
	    checkSetReminderResult(sCurrentTimeStamp, iDay, iHour, iMinute);
	    
	    processingDialog.dismiss();
	}
	
	private void setListContent() {
		int iResID = R.layout.reminder_list_item;

		// Builds a new adapter on each call, so the list shows m_arraySetting as it stands after
		// every reload.
		Resources res = getResources();
		String sDayUnit = res.getString(R.string.ReminderIntervalListKey);
		String sReminderTitle = res.getString(R.string.ReminderTemplateKey);
		
		// define the content of the list
		listItemAdapter = new SetReminderListAdapter(saveActivity, m_arraySetting, iResID
				, new int[] { R.id.itemName, R.id.itemBtnDelete }, m_iTableViewWidth, 48, R.drawable.bookmark_setting_rowbkground, 1.2F, sDayUnit, sReminderTitle );
		listItemAdapter.m_iResId = iResID;

		// Set the adapter of the Listview
		listView.setAdapter(listItemAdapter);

		// The empty label shows only when there are no settings.
		if(m_arraySetting.size() > 0)
		{
			labelEmptyContent.setVisibility(View.GONE);
		}
		else
		{
			labelEmptyContent.setVisibility(View.VISIBLE);
		}		
	}	
}
