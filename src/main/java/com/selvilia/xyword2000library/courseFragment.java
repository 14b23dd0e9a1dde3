/*
 * Builds and shows the course index: a list of main groups as sections, each with its subgroups as
 * rows labelled with how many words are known and the percentage. onAttach stores the host
 * activity, then onCreateView sizes the background to the screen, loads the groups into the static
 * XYWordUtilities.m_arrayMainGroup, fills the shared items and headers lists in SetListContent and
 * restores the last selected row. The list is built in one of two forms, a single-section ListView
 * or an ExpandableStickyListHeadersListView, chosen by
 * XYWordUtilities.m_bSingleSectionLessonIndexTable, and each form has its own click listener,
 * adapter and delayed runnables. Tapping an available row records the section and row in
 * XYWordUtilities and replaces the tab content with a courseSubFragment. The statistics button
 * opens a dialog, the reset button clears memorized words and rebuilds the list, and passData lets
 * the activity request a refresh or report the ad view height.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.GlobalConstants;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.SlideDayTimeListener;
import com.selvilia.xyword2000library.data.CourseStatisticsData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.list.CourseListAdapter;
import com.selvilia.xyword2000library.list.EntryItem;
import com.selvilia.xyword2000library.list.Item;
import com.selvilia.xyword2000library.list.SectionItem;
import com.selvilia.xyword2000library.list.SingleSectionCourseListAdapter;

import java.util.ArrayList;
import java.util.Random;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class courseFragment extends Fragment implements View.OnClickListener, DataPassListener{

	/**
	 * Used when the table is split into collapsible sections; it stays null in single-section
	 * mode.
	 */
	ExpandableStickyListHeadersListView lessonListView;
	/**
	 * Used only in single-section mode; it is the ListView wrapped inside the sticky-header view.
	 */
	ListView lessonListViewSingleSection;

	Button btnStatistics, btnReset;
	/**
	 * Width of the background area in dp, set in onCreateView before SetListContent, which derives
	 * the list width from it.
	 */
	int m_iMainLayoutWidth;
	
	FragmentManager fragmentManager;
	FragmentTransaction transaction;	
	/**
	 * Flat list of row entries in display order; a list position indexes this list directly. The
	 * adapters receive this same list and headers, so SetListContent clears and refills them
	 * rather than replacing them.
	 */
	ArrayList<Item> items = new ArrayList<Item>();
	ArrayList<Item> headers = new ArrayList<Item>();
	
	/**
	 * Position in items of the selected row, or -1 when none; unlike
	 * XYWordUtilities.m_iCurSelectedRow, which is the subgroup index within its section.
	 */
	int m_iCurSelectedRow = -1;
	/**
	 * Passed to each courseSubFragment in its arguments; updated by passData when the ad loads or
	 * fails.
	 */
	int iAdViewHeight = 0;
	
	/**
	 * Set in onAttach, which the Fragment lifecycle runs before onCreateView, so every use below
	 * can rely on it; the code casts it to DataPassListener, so the host activity has to implement
	 * that interface.
	 */
	Activity saveActivity = null;
	
	/**
	 * Reports a picked day and time, or a cancel, in a Toast on the stored activity.
	 */
	final SlideDayTimeListener listener = new SlideDayTimeListener() {
		@Override
		public void onDayTimeSet(int day, int hour, int minute) {
			Toast.makeText(saveActivity, "day = " + day + "\nhour = " + hour + "\nminute = " + minute, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onDayTimeCancel() {
			Toast.makeText(saveActivity, "Canceled", Toast.LENGTH_SHORT).show();
		}
	};
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
                
    }    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Steps below run in a needed order: views are found first, then the group data is read
        // and given memorize status, and only then SetListContent builds rows and selection is
        // restored, because SetListContent sets adapters on the views and reads counts from the
        // loaded subgroups.
        View view = inflater.inflate(R.layout.course_index, container, false);		
		OtekLib otekLib = new OtekLib(getActivity());
		XYWordUtilities xyWordUtilities = new XYWordUtilities();
		
		LinearLayout layoutBackground = (LinearLayout)view.findViewById(R.id.layoutBackground);
		Point screenSizeInDp = OtekLib.getScreenSizeInDp(getActivity());
		// Dividing a pixel dimension by the density gives dp; the layout maths below works in dp.
		// For example 20 px at density 2.0 is 10 dp.
		final float scale = saveActivity.getResources().getDisplayMetrics().density;
		int backgroundViewTopMargin = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin) / scale); 		
		Point backgroundSize = new Point();
		LinearLayout.LayoutParams params;
		
		params = (LinearLayout.LayoutParams)layoutBackground.getLayoutParams();
		backgroundSize.x = screenSizeInDp.x;		
		// Height left for the background, in dp, once the tab bar, top margin and status bar are
		// taken away. With a 640 dp tall screen, a tab height of 50, a margin of 10 and a status
		// bar of 24, this gives 556.
		backgroundSize.y = screenSizeInDp.y-XYWordUtilities.m_iTabHeightInDp-backgroundViewTopMargin-XYWordUtilities.m_iStatusBarInDp;
		
		// The free version also reserves room for an ad banner, the taller one on screens wider
		// than 400 dp.
		if (!XYWordUtilities.m_bIsFullVersion)
		{
			if (screenSizeInDp.x > 400)
				backgroundSize.y  -= GlobalConstants.kAdBannerHeight_90;
			else
				backgroundSize.y  -= GlobalConstants.kAdBannerHeight_50;
		}
		
		// On wide screens the background is fixed at 400 dp wide; otherwise params.width keeps its
		// layout value and the width used for drawing is the full screen width.
		if (screenSizeInDp.x > 400)
		{
			params.width = OtekLib.convDpToPx(saveActivity, 400.0F);
			backgroundSize.x = 400;
		}

		// Upper bound on the background height: the screen minus status bar and tab bar, and minus
		// the navigation bar too unless the flag says that height already includes it.
		int iMaxHeight = screenSizeInDp.y-XYWordUtilities.m_iStatusBarInDp-XYWordUtilities.m_iTabHeightInDp; 
		if (!XYWordUtilities.m_bMaxTestMainLayoutHeightTabletIncludeNaviBar)
		{
			iMaxHeight  -= (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.NavigationBarHeight) / scale);
		}
		
		if (backgroundSize.y > iMaxHeight)
			backgroundSize.y = iMaxHeight; 
		
		// params.height is only overridden when the cap applies; otherwise the layout's own height
		// stays and only the drawing size is clamped.
		if (backgroundSize.y > XYWordUtilities.kMaxLessonIndexBackgroundViewHeight)
		{
			params.height = OtekLib.convDpToPx(saveActivity, XYWordUtilities.kMaxLessonIndexBackgroundViewHeight);
			backgroundSize.y = XYWordUtilities.kMaxLessonIndexBackgroundViewHeight;
		}
		
		layoutBackground.setLayoutParams(params);

		m_iMainLayoutWidth = backgroundSize.x;
		
		if (XYWordUtilities.m_bCustomizeMainBackgroundImage)
		{
			Point imageSize;
			int drawableResourceId = R.drawable.lessonindex_bkground2;
			
			imageSize = otekLib.getImageSize(saveActivity, drawableResourceId);
			// scale by the smaller of the height and width ratios
			float fRatioHeight = (float)imageSize.y/backgroundSize.y;
			float fRatioWidth = (float)imageSize.x/backgroundSize.x;
			// Picks the smaller of the two ratios. An 800x1500 image on a 400x600 area gives a
			// height ratio of 2.5 and a width ratio of 2.0, so 2.0 is used.
			float fAdjustRatio = fRatioHeight > fRatioWidth ? fRatioWidth : fRatioHeight;
			
			Drawable backgroundDrawable = otekLib.getTailoredDrawable(saveActivity, drawableResourceId, 
				backgroundSize.x, backgroundSize.y, fAdjustRatio);

			layoutBackground.setBackground(backgroundDrawable);
			
			if (XYWordUtilities.m_bCustomizeLessonTitleBackgroundImage)
			{
				RelativeLayout layoutLessonTitle = (RelativeLayout)view.findViewById(R.id.layoutLessonTitle);
				if(layoutLessonTitle != null)
				{
					drawableResourceId = R.drawable.lesson_title_bkground;
					int iWidthPadding = 20;
					int iTopBottomMargin = 2; 
					// Title strip width is the background width less 20 dp of padding and twice
					// the 2 dp margin, so 400 dp gives 376 dp.
					int iLessonTitleBackgroundWidth = backgroundSize.x-iWidthPadding-2*iTopBottomMargin;
					int iLessonTitleBackgroundHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.TitleBarHeight) / scale);
					
					imageSize = otekLib.getImageSize(saveActivity, drawableResourceId);
					
					// Here the ratio is based only on the image height against the title bar
					// height in dp.
					backgroundDrawable = otekLib.getTailoredDrawable(saveActivity, drawableResourceId, 
						iLessonTitleBackgroundWidth, iLessonTitleBackgroundHeight, (float)imageSize.y/iLessonTitleBackgroundHeight);					
					layoutLessonTitle.setBackground(backgroundDrawable);	
				}
			}
		}
		
		TextView labelTitle = (TextView)view.findViewById(R.id.labelTitle);
		
		// The title string resource is used as a format pattern that takes the current course
		// title.
		String sCurrentLessonTitle = String.format(saveActivity.getString(R.string.LearnCourseKey), XYWordUtilities.m_curCourseData.get_sTitle());
		labelTitle.setText(sCurrentLessonTitle);
		
		btnStatistics = (Button)view.findViewById(R.id.btnStatistics);
		btnStatistics.setOnClickListener(this);
		btnReset = (Button)view.findViewById(R.id.btnReset);
		btnReset.setOnClickListener(this);

		// In single-section mode the view at R.id.WordList is treated as a
		// StickyListHeadersListView and only its inner ListView is used; otherwise the same view
		// is cast to the expandable list.
		if (XYWordUtilities.m_bSingleSectionLessonIndexTable)
		{
			lessonListViewSingleSection = ((StickyListHeadersListView) view.findViewById(R.id.WordList)).getWrappedList();
			lessonListViewSingleSection.setOnItemClickListener(didSelectRowAtIndexPathSingleSection);
		}
		else
		{
			lessonListView = (ExpandableStickyListHeadersListView)view.findViewById(R.id.WordList);
			lessonListView.setOnItemClickListener(didSelectRowAtIndexPath);
			
			if (XYWordUtilities.m_bIndexTableHeaderCanBeClosed)
			{
				// Makes the headers act as an accordion: tapping a collapsed header closes every
				// open one and then expands it, while tapping an open header just collapses it.
				// The loop treats header ids as 0 to headers.size()-1, the same ids SetListContent
				// and setLessonListSelection collapse.
				lessonListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
					@Override
					public void onHeaderClick(final StickyListHeadersListView l, final View header, final int itemPosition, final long headerId, final boolean currentlySticky) {
						if (lessonListView.isHeaderCollapsed(headerId)) 
						{
							for (int i=0; i<headers.size(); i++)
							{
								if (!lessonListView.isHeaderCollapsed((long)i))
									lessonListView.collapse((long)i);
							}
							lessonListView.expand(headerId);
						} else {
							lessonListView.collapse(headerId);
						}
					}
				});			
			}
		}
		
   		// Both reads fill XYWordUtilities.m_arrayMainGroup, which SetListContent and the click
   		// handlers index by section and row.
   		XYWordDataAccess wordAccess = new XYWordDataAccess(getActivity());
   		wordAccess.readGroupList(XYWordUtilities.m_arrayMainGroup, XYWordUtilities.m_bSubgroupHasDetail);
 		wordAccess.readGroupList2(XYWordUtilities.m_arrayMainGroup, XYWordUtilities.m_bSubgroupHasDetail);

 		// Sets the know and don't-know counts on each subgroup; this has to run before
 		// SetListContent, which turns those counts into percentages.
 		XYWordUtilities.setMemorizeStatusToSubGroup(getActivity());
 		
		SetListContent();			
		// Maps the stored section and row onto a position in items. With three rows in section 0,
		// section 1 row 2 becomes position 5. When nothing matches, m_iCurSelectedRow keeps its
		// old value, which may be -1.
		if (XYWordUtilities.m_bSelectedSubgroupChanged || m_iCurSelectedRow == -1)
		{
			int i;
			for (i=0; i<items.size(); i++)
			{
				EntryItem item = (EntryItem)items.get(i);
				if (item.section_index == XYWordUtilities.m_iCurSelectedSection &&
					item.item_index == XYWordUtilities.m_iCurSelectedRow)
					break;
			}
			if (i < items.size())
				m_iCurSelectedRow = i;
			XYWordUtilities.m_bSelectedSubgroupChanged = false;
		}			
		
		// Each mode has its own selection routine because only one list view and one adapter exist
		// per mode.
		if (XYWordUtilities.m_bSingleSectionLessonIndexTable)
			setLessonListSelectionSingleSection(m_iCurSelectedRow);
		else
			setLessonListSelection(m_iCurSelectedRow);
		
		xyWordUtilities.saveCurrentTabIndex(saveActivity);		
		
        // Only reads the flag here; the first-use dialog is shown whenever it is still false.
        SharedPreferences userPreferences = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        Boolean bAlreadyShowFirstUseScreen = userPreferences.getBoolean("AlreadyShowFirstUseScreen", false);		        
        if (!bAlreadyShowFirstUseScreen)
        	showFirstUseScreen();

		// Clears the shared reference to the sub fragment whenever this index view is built again.
		XYWordUtilities.subCourseFragment = null;
		// Starts from the app-wide ad height; passData may update it later.
		iAdViewHeight = XYWordUtilities.m_iAdViewHeight;
        return view;
    }
	
    
    
    @Override
    public void onStop() {
        super.onStop();
    }    
        
	/**
	 * Row click handler for the sectioned list. A negative id is skipped by both checks, so only
	 * the selected-state line runs for it.
	 */
	AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemSelectedView, int position,
				long id) {
			
			if (id >= 0)
			{
				EntryItem item = (EntryItem)items.get(position);
				// In the free version a locked subgroup shows the purchase dialog and the click
				// ends here, before any selection or navigation.
				if (showAlertIfUnavailableCourse(item.section_index, item.item_index))
					return;
			}
			
			itemSelectedView.setSelected(true);

			if (id >= 0)
			{			
				EntryItem item = (EntryItem)items.get(position);
				if (!item.isSection())
				{
					// Records the selection both here, as a list position, and in XYWordUtilities
					// as section and row, so the index can be restored when it is rebuilt.
					m_iCurSelectedRow = position;
					listItemAdapter.setSelectedPosition(m_iCurSelectedRow);

					item = (EntryItem)items.get(position);				
	        		SubGroupData subGroup = (SubGroupData)XYWordUtilities.m_arrayMainGroup.get(item.section_index).arraySubGroup.get(item.item_index);
					
			  		XYWordUtilities.m_iCurSelectedSection = item.section_index;
			  		XYWordUtilities.m_iCurSelectedRow = item.item_index;
					
					// The new fragment is kept in a static field so other code can reach it;
					// onCreateView clears it again.
					XYWordUtilities.subCourseFragment = new courseSubFragment();
			        
					Bundle bundle = new Bundle();
			        bundle.putInt("iAdViewHeight", iAdViewHeight);
					XYWordUtilities.subCourseFragment.setArguments(bundle);
					  
					transaction = getActivity().getSupportFragmentManager().beginTransaction(); 
					// Enter and exit animations are paired with their reverses for popping back.
					transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
					transaction.replace(R.id.realtabcontent, XYWordUtilities.subCourseFragment, "subCourseFragment");
					
					((DataPassListener)saveActivity).passData("courseFragment","", "ADD_SUBCOURSE_TO_BACK_STACK", "", null);
					transaction.commit();
				}
			}
		}
	};
	
	/**
	 * Scrolls the sectioned list so the selected row shows with the row before it when both share
	 * a section. With row 5 selected and row 4 in the same section the list scrolls to 4; if row 5
	 * opens its section, it scrolls to 5.
	 */
	private Runnable delayedScrollToItem = new Runnable() {
	    
	    @Override
	    public void run() {
			int iVisibleItemIndex = m_iCurSelectedRow;
			if (m_iCurSelectedRow >= 0 && !XYWordUtilities.m_bSingleSectionLessonIndexTable)
			{
				if (m_iCurSelectedRow > 0)
				{
					EntryItem item1 = (EntryItem)items.get(m_iCurSelectedRow-1);
					EntryItem item2 = (EntryItem)items.get(m_iCurSelectedRow);
					if (item1.get_section_index() == item2.get_section_index())
						iVisibleItemIndex = m_iCurSelectedRow-1;
				}
				
				lessonListView.setSelection(iVisibleItemIndex);
			}	
	    }
	};
	
	/**
	 * Marks the stored row as checked and highlights it in the adapter; it is posted with a delay
	 * so the list has laid out first.
	 */
	private Runnable delayedSelectLesson = new Runnable() {
	    
	    @Override
	    public void run() {
			if (m_iCurSelectedRow >= 0)
			{
				lessonListView.setItemChecked(m_iCurSelectedRow, true);
				listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
			}
	    }
	};

	/**
	 * Same flow as didSelectRowAtIndexPath, but it highlights through the single-section adapter.
	 */
	AdapterView.OnItemClickListener didSelectRowAtIndexPathSingleSection = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent,
				View itemSelectedView,
				int position,
				long id) {
			
			if (id >= 0)
			{
				EntryItem item = (EntryItem)items.get(position);
				if (showAlertIfUnavailableCourse(item.section_index, item.item_index))
					return;
			}
			
			itemSelectedView.setSelected(true);

			if (id >= 0)
			{							
				EntryItem item = (EntryItem)items.get(position);
				if (!item.isSection())
				{
					m_iCurSelectedRow = position;
					listItemAdapterSingleSection.setSelectedPosition(m_iCurSelectedRow);

					item = (EntryItem)items.get(position);				
	        		SubGroupData subGroup = (SubGroupData)XYWordUtilities.m_arrayMainGroup.get(item.section_index).arraySubGroup.get(item.item_index);
					
			  		XYWordUtilities.m_iCurSelectedSection = item.section_index;
			  		XYWordUtilities.m_iCurSelectedRow = item.item_index;
					
					XYWordUtilities.subCourseFragment = new courseSubFragment();
			        
					Bundle bundle = new Bundle();
			        bundle.putInt("iAdViewHeight", iAdViewHeight);
					XYWordUtilities.subCourseFragment.setArguments(bundle);
					  
					transaction = getActivity().getSupportFragmentManager().beginTransaction(); 
					transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
					transaction.replace(R.id.realtabcontent, XYWordUtilities.subCourseFragment, "subCourseFragment");
					
					((DataPassListener)saveActivity).passData("courseFragment","", "ADD_SUBCOURSE_TO_BACK_STACK", "", null);
					transaction.commit();
				}
			}
		}
	};
	
	/**
	 * Scrolls so one row above the selection is visible whenever the selection is not the first
	 * row, with no section check; row 3 selected scrolls to 2, row 0 scrolls to 0.
	 */
	private Runnable delayedScrollToItemSingleSection = new Runnable() {
	    
	    @Override
	    public void run() {
			int iVisibleItemIndex = m_iCurSelectedRow;
			if (m_iCurSelectedRow >= 0)
			{
				if (m_iCurSelectedRow > 0)
					iVisibleItemIndex = m_iCurSelectedRow-1;

				lessonListViewSingleSection.setSelection(iVisibleItemIndex);
			}
	    }
	};

	/**
	 * Highlights the stored row through the single-section adapter only; there is no checked state
	 * here.
	 */
	private Runnable delayedSelectLessonSingleSection = new Runnable() {
	    
	    @Override
	    public void run() {
			if (m_iCurSelectedRow >= 0)
			{
				listItemAdapterSingleSection.setSelectedPosition(m_iCurSelectedRow);
			}
	    }
	};

	private CourseListAdapter listItemAdapter = null;
	private SingleSectionCourseListAdapter listItemAdapterSingleSection = null;
	
	/**
	 * Rebuilds headers and items from m_arrayMainGroup, picks row layouts and sizes from the font
	 * size, style and line count, then creates a new adapter and sets it on the list in use. Any
	 * exception is caught and printed, which can leave the lists only partly filled.
	 */
	protected void SetListContent(){
		try
		{
			OtekLib otekLib = new OtekLib(saveActivity);
			
			// Clearing first means repeated calls, after a reset or on REFRESH_VIEW, rebuild the
			// rows rather than add to them.
			headers.clear();
			items.clear();
					
			for (int iMainGroupIndex=0; iMainGroupIndex<XYWordUtilities.m_arrayMainGroup.size(); iMainGroupIndex++)
			{
				String sMainGroupTittle = XYWordUtilities.m_arrayMainGroup.get(iMainGroupIndex).get_sTitle();
				String displayMainGroupTitle = "";
				// Main groups are numbered from their position, so the first group shows as "1.
				// title".
				if(XYWordUtilities.m_bShowNumberOnMainGroup)
					displayMainGroupTitle = String.format("%d. %s", iMainGroupIndex+1, sMainGroupTittle); 									
				else
					displayMainGroupTitle = sMainGroupTittle;
								
				headers.add(new SectionItem(displayMainGroupTitle));				
		
				for (int iSubGroupIndex=0; iSubGroupIndex<XYWordUtilities.m_arrayMainGroup.get(iMainGroupIndex).arraySubGroup.size(); iSubGroupIndex++)
				{
	        		SubGroupData subGroup = (SubGroupData)XYWordUtilities.m_arrayMainGroup.get(iMainGroupIndex).arraySubGroup.get(iSubGroupIndex);
	        		String sSubGroupTittle = subGroup.get_sTitle();
	        		String displaySubGroupTitle = "";
					if(XYWordUtilities.m_bShowNumberOnSubgroup)
					{		        		
		        		// Subgroups take their number from their own numbering index, which is
		        		// zero based, so index 2 shows as "3. title".
		        		int iNumberingIndex = subGroup.get_iNumberingIndex(); //start from 0
						displaySubGroupTitle = String.format("%d. %s", iNumberingIndex+1, sSubGroupTittle);
					}
					else
					{
						displaySubGroupTitle = sSubGroupTittle;
					}
						

					float fPercentage = 0f;
					String subGroupSubTitle = "";
					int iKnowTotalCount = 0;
					// A know count of -1 means no status, which leaves 0 percent and no count.
					// Otherwise the percentage is the known share of known plus unknown; 3 known
					// and 1 unknown give 75.0 and a subtitle of "3/4, 75.0%". When both counts are
					// zero the subtitle is just "0.0%".
					if(subGroup.get_iKnowCount() != -1)
					{
						if(subGroup.get_iKnowCount()+subGroup.get_iDontKnowCount() > 0)
						{
							iKnowTotalCount = subGroup.get_iKnowCount()+subGroup.get_iDontKnowCount();						
							fPercentage = (float)(100f*subGroup.get_iKnowCount()/(subGroup.get_iKnowCount()+subGroup.get_iDontKnowCount()));
						}
					}	
					
					// In the free version, locked subgroups always show 0 percent, whatever their
					// counts are.
					if (XYWordUtilities.m_bIsFullVersion==false)
					{
						if (subGroup.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID)
						{
							fPercentage = 0;
						}
					}	
					
					if (XYWordUtilities.m_iLessonIndexStyle == 1)
					{
						// Picks a level from 0 to 6: 0 for no progress, otherwise one more than
						// the number of whole 20 percent steps. So 45 gives level 3, 99.9 gives
						// level 5 and 100 gives level 6. A random string from the matching array
						// resource is then added to the title after a "^^" marker.
						String stringArrayName = String.format("encouragingWordLevel%d", fPercentage<=0 ? 0 : 1 + (int) (fPercentage/20f));
						int stringArrayResId = getResources().getIdentifier(stringArrayName,"array", saveActivity.getPackageName());
						String[] stringArray = getResources().getStringArray(stringArrayResId);
						Random rand = new Random();
						int  iRandomEncouragingWord= rand.nextInt(stringArray.length);
						displaySubGroupTitle += "^^" + stringArray[iRandomEncouragingWord];
					}

					if (iKnowTotalCount > 0)
					{
						subGroupSubTitle = String.format("%d/%d, %.1f%%", subGroup.get_iKnowCount(), iKnowTotalCount, fPercentage);
						// Each entry holds its section and subgroup index, which the click
						// handlers and the selection search use, and the percentage cut down to an
						// int.
						items.add(new EntryItem(iMainGroupIndex, iSubGroupIndex, displaySubGroupTitle, subGroupSubTitle, (int)fPercentage));
					}
					else
					{
						subGroupSubTitle = String.format("%.1f%%", fPercentage);
						items.add(new EntryItem(iMainGroupIndex, iSubGroupIndex, displaySubGroupTitle, subGroupSubTitle, (int)fPercentage));						
					}
				}
			}	
	
			final float scale = saveActivity.getResources().getDisplayMetrics().density;			

			if (XYWordUtilities.m_bSingleSectionLessonIndexTable)
			{
				int iHorizontalPadding = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundView_H_Padding) / scale);	
				// List width in dp is the background width less the horizontal padding on both
				// sides; 400 dp with 10 dp padding gives 380.
				int iListViewWidth = m_iMainLayoutWidth - 2*iHorizontalPadding; 
				int iModelRowBgroundImage = R.drawable.lessonindex_rowbkground;
				int iModelSelectedRowBgroundImage = R.drawable.lessonindex_rowbkground_selected;
				
				if (XYWordUtilities.m_iLessonIndexStyle == 1)
				{
					iModelRowBgroundImage = R.drawable.lessonindex_rowbkground_decoration; 
					iModelSelectedRowBgroundImage = R.drawable.lessonindex_rowbkground_decoration_selected;
				}					
				
				int listItemLayoutID; 
				int sectionLayoutID;
				int rowHeight=0;
				// Font size 1 and 2 choose the bigger and biggest layouts, and any other value the
				// normal ones; style 1 with more than one line per row uses the two-line
				// decoration layouts and heights.
				switch (XYWordUtilities.m_iFontSize)
				{
				case 1:
					sectionLayoutID = R.layout.list_item_section_bigger;
					if (XYWordUtilities.m_iLessonIndexStyle == 1)
					{
						if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1)
						{
							listItemLayoutID = R.layout.list_item_course_entry_2_line_decoration_bigger;
							rowHeight = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line_Decoration_Bigger);
						}
						else
						{
							listItemLayoutID = R.layout.list_item_course_entry_bigger;
							rowHeight = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight);
						}
					}
					else
					{
						if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1)
						{
							listItemLayoutID = R.layout.list_item_course_entry_2_line_bigger;
							rowHeight = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line_Bigger);
						}
						else
						{
							listItemLayoutID = R.layout.list_item_course_entry_bigger;
							rowHeight = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight);
						}
					}
					break;
				
				case 2:
					sectionLayoutID = R.layout.list_item_section_biggest;
					if (XYWordUtilities.m_iLessonIndexStyle == 1)
					{
						if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1)
						{
							listItemLayoutID = R.layout.list_item_course_entry_2_line_decoration_biggest;
							rowHeight = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line_Decoration_Biggest);
						}
						else
						{
							listItemLayoutID = R.layout.list_item_course_entry_biggest;
							rowHeight = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight);
						}
					}
					else
					{
						if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1)
						{
							listItemLayoutID = R.layout.list_item_course_entry_2_line_biggest;
							rowHeight = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line_Biggest);
						}
						else
						{
							listItemLayoutID = R.layout.list_item_course_entry_biggest;
							rowHeight = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight);
						}
					}
					break;
					
				default: //normal font size
					sectionLayoutID = R.layout.list_item_section;
					if (XYWordUtilities.m_iLessonIndexStyle == 1)
					{
						if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1)
						{
							listItemLayoutID = R.layout.list_item_course_entry_2_line_decoration;
							rowHeight = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line_Decoration);
						}
						else
						{
							listItemLayoutID = R.layout.list_item_course_entry;
							rowHeight = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight);
						}
					}
					else
					{
						if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1)
						{
							listItemLayoutID = R.layout.list_item_course_entry_2_line;
							rowHeight = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line);
						}
						else
						{
							listItemLayoutID = R.layout.list_item_course_entry;
							rowHeight = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight);
						}
					}
				}
				
				// Row heights above are in pixels and are turned into dp here, so 96 px at density
				// 2.0 becomes 48 dp.
				rowHeight = (int)(rowHeight / scale);
	
				//ratio of row height and original row background image
				Point RowBackgroundImageSize = otekLib.getImageSize(saveActivity, iModelRowBgroundImage);
				// Scale of the row background image against the row height; an image 144 px tall
				// on a 48 dp row gives 3.0.
				float fAdjustRatioRowBgroundImage = (float) RowBackgroundImageSize.y/rowHeight;
		
				listItemAdapterSingleSection = new SingleSectionCourseListAdapter(saveActivity, items, headers, listItemLayoutID, sectionLayoutID,
					iListViewWidth, rowHeight, iModelRowBgroundImage, iModelSelectedRowBgroundImage, fAdjustRatioRowBgroundImage, XYWordUtilities.m_iRowNumberForIndexTableRow);					
				
				// Title label backgrounds are added only for the decorated style with one-line
				// rows.
				if (XYWordUtilities.m_iLessonIndexStyle == 1
					&& XYWordUtilities.m_iRowNumberForIndexTableRow == 1)
					listItemAdapterSingleSection.setTitleLabelBackgroundResIdDecoration(R.drawable.index_title_label_bkground);	
				
				// In the free version the adapter is told the first row to show as disabled.
				if (XYWordUtilities.m_bIsFullVersion==false)
				{
					XYWordUtilities xyWordUtilities = new XYWordUtilities();
					int iStartDisabledCategoryIndexForFree = xyWordUtilities.getStartDisabledCategoryIndexForFree();
					listItemAdapterSingleSection.setStartDisabledRow(iStartDisabledCategoryIndexForFree);
				}
				
				lessonListViewSingleSection.setAdapter(listItemAdapterSingleSection);
			
			}
			else
			{
				int listItemLayoutID; 
				int sectionLayoutID;
				int rowHeight=0;
				// In the sectioned form the height comes from the decoration or plain row height,
				// already in dp. Having more than one line per row only swaps the layout and
				// leaves that height as it is.
				switch (XYWordUtilities.m_iFontSize)
				{
				case 1:
					sectionLayoutID = R.layout.list_item_section_bigger;
					if (XYWordUtilities.m_iLessonIndexStyle == 1)
					{
						listItemLayoutID = R.layout.list_item_course_entry_decoration_bigger;
						rowHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_Decoration_Bigger) / scale);
						if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1)
							listItemLayoutID = R.layout.list_item_course_entry_2_line_bigger;
					}
					else
					{
						listItemLayoutID = R.layout.list_item_course_entry_bigger;
						rowHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / scale);
						if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1)
							listItemLayoutID = R.layout.list_item_course_entry_2_line_bigger;
					}					
					break;
				
				case 2:
					sectionLayoutID = R.layout.list_item_section_biggest;
					if (XYWordUtilities.m_iLessonIndexStyle == 1)
					{
						listItemLayoutID = R.layout.list_item_course_entry_decoration_biggest;
						rowHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_Decoration_Biggest) / scale);
						if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1)
							listItemLayoutID = R.layout.list_item_course_entry_2_line_biggest;
					}
					else
					{
						listItemLayoutID = R.layout.list_item_course_entry_biggest;
						rowHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / scale);
						if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1)
							listItemLayoutID = R.layout.list_item_course_entry_2_line_biggest;
					}
					break;
					
				default: //normal font size
					sectionLayoutID = R.layout.list_item_section;
					if (XYWordUtilities.m_iLessonIndexStyle == 1)
					{
						listItemLayoutID = R.layout.list_item_course_entry_decoration;
						rowHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_Decoration) / scale);
						if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1)
							listItemLayoutID = R.layout.list_item_course_entry_2_line;
					}
					else
					{
						listItemLayoutID = R.layout.list_item_course_entry;
						rowHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / scale);
						if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1)
							listItemLayoutID = R.layout.list_item_course_entry_2_line;
					}
					break;
				}  		    
				
				int iHorizontalPadding = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundView_H_Padding) / scale);				
				// Like the single-section width but 6 dp narrower; 400 dp with 10 dp padding gives
				// 374.
				int iListViewWidth = m_iMainLayoutWidth - 2*iHorizontalPadding - 6;			
				
				int iHeaderHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableHeaderHeight) / scale);	
				int iHeaderBackgroundImage = R.drawable.index_header_bkground;
				
				int iModelRowBgroundImage = R.drawable.lessonindex_rowbkground;
				int iModelSelectedRowBgroundImage = R.drawable.lessonindex_rowbkground_selected;
				
				if (XYWordUtilities.m_iLessonIndexStyle == 1)
				{
					iModelRowBgroundImage = R.drawable.lessonindex_rowbkground_decoration; 
					iModelSelectedRowBgroundImage = R.drawable.lessonindex_rowbkground_decoration_selected;
				}
		
				//ratio of header height and original header background image
				Point headerBackgroundImageSize = otekLib.getImageSize(saveActivity, iHeaderBackgroundImage);
				// Header and row background images each get their own height ratio, worked out
				// like the row ratio above.
				float fAdjustRatioHeaderBgroundImage = (float) headerBackgroundImageSize.y/iHeaderHeight;
				//ratio of row height and original row background image
				Point RowBackgroundImageSize = otekLib.getImageSize(saveActivity, iModelRowBgroundImage);
				float fAdjustRatioRowBgroundImage = (float) RowBackgroundImageSize.y/rowHeight;

				listItemAdapter = new CourseListAdapter(saveActivity, items, headers, sectionLayoutID, listItemLayoutID,
					XYWordUtilities.m_iRowNumberForIndexTableRow, iListViewWidth, iHeaderHeight, iHeaderBackgroundImage, fAdjustRatioHeaderBgroundImage,
					rowHeight, iModelRowBgroundImage, iModelSelectedRowBgroundImage, fAdjustRatioRowBgroundImage);	
				
				if (XYWordUtilities.m_bIsFullVersion==false)
				{
					XYWordUtilities xyWordUtilities = new XYWordUtilities();
					int iStartDisabledCategoryIndexForFree = xyWordUtilities.getStartDisabledCategoryIndexForFree();
					listItemAdapter.setStartDisabledRow(iStartDisabledCategoryIndexForFree);
				}
				
				lessonListView.setAdapter(listItemAdapter);
				
				// Every header starts collapsed; setLessonListSelection then expands only the
				// section of the selected row.
				if (XYWordUtilities.m_bIndexTableHeaderCanBeClosed)
				{
					for (int i=0; i<headers.size(); i++)
						lessonListView.collapse(i);
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
    }
	
	/**
	 * The buy button either sends BUY_PRO_VERSION to the activity when in-app purchase is
	 * supported or starts the purchase of the full version package through OtekLib. The later
	 * button only closes the dialog.
	 */
	private void showBuyProVersionMessage()
	{		
		String message = saveActivity.getString(R.string.IfPurchaseNowKey);
		AlertDialog.Builder  builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
		builder.setMessage(message);
		builder.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (XYWordUtilities.m_bSupportInAppPurchase)
					{
						((DataPassListener)saveActivity).passData("CourseFragment", "", "BUY_PRO_VERSION", "1", null);
					}
					else
					{
						OtekLib otekLib = new OtekLib(saveActivity);
						otekLib.purchaseFullVersion(saveActivity, XYWordUtilities.m_sFullVersionPackageName);
					}
				}
			});
		builder.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();					
	}
	
	/**
	 * Returns true, after showing the purchase dialog, only in the free version when the subgroup
	 * id is at or above the first disabled id; the full version always returns false.
	 */
	private Boolean showAlertIfUnavailableCourse(int iSectionIndex, int iItemIndex)
	{				
		Boolean bShowAlert = false;
		if (XYWordUtilities.m_bIsFullVersion==false)
		{
			int iSubGroupID = XYWordUtilities.m_arrayMainGroup.get(iSectionIndex).arraySubGroup.get(iItemIndex).get_iID();
			if (iSubGroupID >= XYWordUtilities.m_iStartDisabledSubgroupID)
			{
				bShowAlert = true;
			}
			
			if (bShowAlert)
				showBuyProVersionMessage();
		}

		return bShowAlert;
	}
	
	/**
	 * Selects a row in the sectioned list, ignoring positions outside items. It first opens only
	 * that row's section when headers can close, then either highlights the row now, scrolls and
	 * highlights after a delay, or, before layout, posts both steps with delays.
	 */
	private void setLessonListSelection(int iCurSelectedRow)
	{
		if (iCurSelectedRow >= 0 && iCurSelectedRow < items.size())
		{
			int iFirstVisibleItemIndex = -1;
			int iLastVisibleItemIndex = -1;
						
			if (!XYWordUtilities.m_bSingleSectionLessonIndexTable)
			{
				if (XYWordUtilities.m_bIndexTableHeaderCanBeClosed)
				{
					EntryItem item = (EntryItem)items.get(iCurSelectedRow);
					int iHeaderIndex = item.get_section_index();
					
					for (int i=0; i<headers.size(); i++)
					{
						if (i != iHeaderIndex)
							lessonListView.collapse(i);
					}
					if (lessonListView.isHeaderCollapsed(iHeaderIndex))
						lessonListView.expand(iHeaderIndex);					
				}
				
				iFirstVisibleItemIndex = lessonListView.getFirstVisiblePosition();
				iLastVisibleItemIndex = lessonListView.getLastVisiblePosition();
			}
			
			m_iCurSelectedRow = iCurSelectedRow;
			
			// With no child views yet, as right after setAdapter, the last visible position falls
			// below the first, so scroll and highlight are both deferred to the runnables.
			if (iLastVisibleItemIndex < iFirstVisibleItemIndex)
			{							
				new Handler().postDelayed(delayedScrollToItem, Constants.kScrollToItemDelayTime);
				
				new Handler().postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTime);					
			}
			else
			{
				// When the row is already on screen it is checked and highlighted at once;
				// otherwise the list jumps to it and highlighting waits for the scroll.
				if (iCurSelectedRow >= iFirstVisibleItemIndex && iCurSelectedRow <= iLastVisibleItemIndex)
				{
					if (!XYWordUtilities.m_bSingleSectionLessonIndexTable)
					{
						lessonListView.setItemChecked(iCurSelectedRow, true);
						listItemAdapter.setSelectedPosition(iCurSelectedRow);
					}
				}
				else
				{
					if (!XYWordUtilities.m_bSingleSectionLessonIndexTable)
					lessonListView.setSelection(iCurSelectedRow);
					new Handler().postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTimeAfterScrollToItem);
				}
			}
		}
	}

	/**
	 * Single-section version with the same three cases: deferred scroll and highlight before
	 * layout, immediate highlight when visible, otherwise a jump followed by a delayed highlight.
	 */
	private void setLessonListSelectionSingleSection(int iCurSelectedRow)
	{
		if (iCurSelectedRow >= 0 && iCurSelectedRow < items.size())
		{
			int iFirstVisibleItemIndex = lessonListViewSingleSection.getFirstVisiblePosition();
			int iLastVisibleItemIndex = lessonListViewSingleSection.getLastVisiblePosition();
						
			m_iCurSelectedRow = iCurSelectedRow;
			
			if (iLastVisibleItemIndex < iFirstVisibleItemIndex)
			{							
				new Handler().postDelayed(delayedScrollToItemSingleSection, Constants.kScrollToItemDelayTime);
				
				new Handler().postDelayed(delayedSelectLessonSingleSection, Constants.kSelectLessonDelayTime);					
			}
			else if (iCurSelectedRow >= iFirstVisibleItemIndex && iCurSelectedRow <= iLastVisibleItemIndex)
			{
				listItemAdapterSingleSection.setSelectedPosition(iCurSelectedRow);
			}
			else
			{
				lessonListViewSingleSection.setSelection(iCurSelectedRow);
				new Handler().postDelayed(delayedSelectLessonSingleSection, Constants.kSelectLessonDelayTimeAfterScrollToItem);
			}				
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// Dispatches by view id to the statistics or reset action; other views are ignored.
		int id = v.getId();
		if (id == R.id.btnStatistics) {
			clickStatistics();
		} else if (id == R.id.btnReset) {
			clickReset();
		}
	}
	
	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so code running in callbacks has the activity available through this field.
		saveActivity = activity;
    }
	
    /**
     * Shows the first-use dialog under the tag "dialog" through this fragment's manager.
     */
    void showFirstUseScreen() {
    	FragmentManager fragmentManager;  
    	fragmentManager = getFragmentManager();
    	FragmentTransaction fftransaction = fragmentManager.beginTransaction();
        // Create and show the dialog.
        FirstUseScreenDialogFragment newFragment = FirstUseScreenDialogFragment.newInstance();
        newFragment.show(fftransaction, "dialog");
    }
    
    /**
     * Fills one CourseStatisticsData from two sources, subgroup and word totals from the word data
     * and unmemorized and finished counts from the user data, then passes them to the statistics
     * dialog as arguments.
     */
    protected void clickStatistics() {

    	CourseStatisticsData courseStatisticsData = new CourseStatisticsData();
    	
   		XYWordDataAccess wordAccess = new XYWordDataAccess(getActivity());
   		wordAccess.getSubGroupAndWordCount(courseStatisticsData);
   		UserDataAccess userDataAccess = new UserDataAccess(saveActivity);        		
   		userDataAccess.getCountOfUnmemorizedWordAndFinishedSubGroup(courseStatisticsData);
   		
  	    FragmentManager fragmentManager;  		
  	    fragmentManager = getFragmentManager();
  	    FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Create and show the dialog.
  	    UnitStatisticsDialogFragment statisticsDialog = UnitStatisticsDialogFragment.newInstance();

  	    Bundle bundle = new Bundle();
  	    // The content source and the view width and height are fixed values that the dialog reads
  	    // from its arguments.
  	    int iContentSource = 4;
  	    bundle.putInt("iContentSource", iContentSource);
  	    
  	    bundle.putInt("iTotalSubGroup", courseStatisticsData.get_iTotalSubGroup());
  	    bundle.putInt("iTotalWord", courseStatisticsData.get_iTotalWord());
  	    bundle.putInt("iUnMemorizedWordCount", courseStatisticsData.get_iUnMemorizedWordCount());
  	    bundle.putInt("iFinishedSubGroupCount", courseStatisticsData.get_iFinishedSubGroupCount());
  	    bundle.putInt("viewWidth", 500);
  	    bundle.putInt("viewHeight", 1080);
		bundle.putString("dialogTitle", getActivity().getString(R.string.UnitStatisticsKey));	
  	    
	    statisticsDialog.setArguments(bundle);
	    
	    statisticsDialog.show(transaction, "dialog");
    }
    
    /**
     * Asks for confirmation before clearing progress. On OK it resets all memorized words, then
     * recomputes subgroup status, then rebuilds the list; the rebuild has to come last because
     * percentages are read from the subgroups.
     */
    private void clickReset() {
		
		String message = saveActivity.getString(R.string.IfResetAllDataKey);
		AlertDialog.Builder  builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
		builder.setMessage(message);
		builder.setPositiveButton(saveActivity.getString(R.string.OkKey), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
				userDataAccess.resetAllMemorizedWords();
				XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);
				
				SetListContent();
			}			
		});
		builder.setNegativeButton(saveActivity.getString(R.string.CancelKey), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Action for 'NO' Button
			}
		});
		builder.show();				
	}

 // Method for passing data, it is a responder of DataPassListener interface
    
    @Override
    public void passData(String dataOriginator, String mode, String dataContentsDescription, String value,
    		Bundle bundle) {
    
    	// Requests are matched on dataContentsDescription; REFRESH_VIEW rebuilds the list, and the
    	// ad messages update the height given to later sub fragments.
    	if(dataContentsDescription.equals("COURSE_SELECT"))
    	{
    	}
    	if (dataContentsDescription.equals("REFRESH_VIEW"))
    	{
    		SetListContent();
    	}

    	if (dataContentsDescription.equals("onAdLoaded"))
    	{
    		// An empty value leaves the height as it was; a value that is not a number makes
    		// parseInt throw NumberFormatException.
    		if (value.length() > 0)
    		{
    			int value1 = Integer.parseInt(value);
        		iAdViewHeight = value1;    			
    		}
    	}
    	else if (dataContentsDescription.equals("onAdFailedToLoad"))
    	{
    		// A failed ad load sets the height to zero, so the next sub fragment leaves no room
    		// for an ad.
    		iAdViewHeight = 0;
    	}
    }

    
}
