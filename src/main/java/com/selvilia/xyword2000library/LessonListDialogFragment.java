/*
 * Shows a left-anchored dialog that does not dim the screen behind it and lists every lesson
 * (subgroup) of the course groups held in XYWordUtilities. A global flag picks the form: one flat
 * list, or a list with sticky section headers that can collapse. setListContent rebuilds the
 * shared items and headers lists from XYWordUtilities.m_arrayMainGroup, picks row layouts and
 * background scale ratios, and installs the matching adapter; onCreateView then scrolls to and
 * highlights the row given at creation. Tapping a lesson either offers the paid upgrade or stores
 * the choice in global state, sends a message to the handler given to newInstance, and closes the
 * dialog. Two buttons open a statistics dialog or reset all memorized words and rebuild the list.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selvilia.oteklibrary2.OtekLib;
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

/**
 * A lesson picker that shares its results through XYWordUtilities static fields and a Handler
 * message, not a return value.
 */
public class LessonListDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Only one of these two views is ever assigned, chosen by
     * XYWordUtilities.m_bSingleSectionLessonIndexTable; the other stays null, so every use is
     * guarded by that same flag.
     */
    ExpandableStickyListHeadersListView lessonListView = null ;
    ListView lessonListView_SingleSection = null ;
    LinearLayout layoutDialog ;
    Button btnStatistics;
    Button btnResetAll;

    FragmentTransaction transaction ;
    FragmentManager      fragmentManager ;
    /**
     * Set only by newInstance and not stored in the arguments Bundle, so a fragment the framework
     * recreates with the default constructor has a null handler; the click listener checks for
     * that.
     */
    Handler detailHandler ;
    int m_iShowLessonList = 0 ;
    int m_iGroupType = 0 ;
    /**
     * Flat position into items, and also the list position, since items holds one entry per list
     * row; a negative value means nothing is selected. The delayed runnables read this field when
     * they run, not when they are posted.
     */
    int m_iCurSelectedRow = 0 ;
    /**
     * setListContent fills this only with EntryItem objects, one per subgroup, in section order,
     * so a list position indexes it directly and the EntryItem casts below hold.
     */
    ArrayList<Item> items = new ArrayList<Item>(); // lesson entries
    /**
     * One SectionItem per main group; a group's index here is also its section index and the
     * header id passed to collapse and expand.
     */
    ArrayList<Item> headers = new ArrayList<Item>(); // lesson groups

    private CourseListAdapter                 listItemAdapter = null ;
    private SingleSectionCourseListAdapter    listItemAdapter_SingleSection = null ;
    private Handler mDelayedSetSelection = null ;
 
    /**
     * Assigned in onAttach; resources, data access and alert texts all come from it, so none of
     * the methods below may run before the fragment is attached.
     */
    Activity saveActivity = null ;

    /**
     * Packs the mode and the default row into the arguments Bundle so they survive recreation; the
     * handler cannot go into a Bundle and is kept in a plain field.
     */
    public static LessonListDialogFragment newInstance(int mode, int defaultSection, Handler handler) {
        LessonListDialogFragment f = new LessonListDialogFragment();

        Bundle args = new Bundle();
        args.putInt("iMode", mode);
        args.putInt("SelectedRow", defaultSection);
        f.setArguments(args);

        f.detailHandler = handler ;

        return f;
    }

    /**
     * When creating, retrieve the selected row from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_iCurSelectedRow = getArguments().getInt("SelectedRow");

        // setStyle has to run before the dialog is created in onCreateDialog, which is why it sits
        // here and not in onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Both layouts must supply R.id.LessonList of the matching view type, plus
        // LessonListPanel, btnStatistics and btnResetAll, or the casts and listener setup below
        // fail.
        View v;
        if (XYWordUtilities.m_bSingleSectionLessonIndexTable)
            v =  inflater.inflate(R.layout.lesson_list_dialog_single_section, container, false);
        else
            v =  inflater.inflate(R.layout.lesson_list_dialog, container, false);

        // Anchors the window to the left edge. The fixed width is replaced on tablets when
        // setDialogSize runs in onResume.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.LEFT;
        params.width = 150;

        // With dimming off and FLAG_NOT_TOUCH_MODAL cleared, touches outside the window still
        // reach this dialog, so setCanceledOnTouchOutside can close it.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        getDialog().getWindow().setAttributes(params);
        getDialog().setCanceledOnTouchOutside(true);

        if (XYWordUtilities.m_bSingleSectionLessonIndexTable) {
            lessonListView_SingleSection = (ListView) v.findViewById(R.id.LessonList) ;
            lessonListView_SingleSection.setOnItemClickListener(didSelectRowAtIndexPath);
        }
        else {
            lessonListView = (ExpandableStickyListHeadersListView) v.findViewById(R.id.LessonList);
            lessonListView.setOnItemClickListener(didSelectRowAtIndexPath);
            if (XYWordUtilities.m_bIndexTableHeaderCanBeClosed) {

                // Works as an accordion. Tapping a collapsed header first collapses every expanded
                // section, then expands the tapped one; tapping an open header just collapses it.
                // For example, with sections 0 to 3 and section 1 open, tapping header 2 collapses
                // 1 and expands 2. Header ids are treated as section indices, matching the loop
                // over headers.
                lessonListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
                    @Override
                    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                        boolean bExpand = lessonListView.isHeaderCollapsed(headerId);
                        if (bExpand) {
                            for (int i = 0; i < headers.size(); i++) {
                                long index = i;
                                if (!lessonListView.isHeaderCollapsed(index))
                                    lessonListView.collapse(index);
                            }
                            lessonListView.expand(headerId);
                        } else {
                            lessonListView.collapse(headerId);
                        }
                    }
                });
            }
        }

        layoutDialog  = (LinearLayout) v.findViewById(R.id.LessonListPanel) ;
        btnStatistics = (Button) v.findViewById(R.id.btnStatistics) ;
        btnResetAll   = (Button) v.findViewById(R.id.btnResetAll) ;

        // Style 1 uses the decorated panel background; the row backgrounds chosen in
        // setListContent follow the same style value.
        if (XYWordUtilities.m_iLessonIndexStyle == 1)
            layoutDialog.setBackgroundResource(R.drawable.courselist_bkground_ipad_decoration);

        // Order matters: the list content must exist before the selection is set, because
        // setLessonListSelection checks the row against items.size() and returns early while items
        // is empty.
        setListeners() ;

        setListContent();

        if (this.m_iCurSelectedRow >= 0)
            setLessonListSelection(m_iCurSelectedRow) ;

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        saveActivity          = activity ;
    }

    private void setListeners() {
        btnStatistics.setOnClickListener(clickStatistics);
        btnResetAll.setOnClickListener(clickReset);
    }

    @Override
    public void onClick(View view) {
        view.getId() ;
    }

    /**
     * Runs only on tablets. The width comes from the LessonListDialogWidth dimension, turned from
     * px to dp by dividing by density, widened by 10 dp and turned back to px. The height is the
     * screen height in dp minus 40. For example, 600 px at density 2 gives 300 dp, then 310 dp,
     * then 620 px.
     */
    private void setDialogSize () {
        // Get screen width and height in pixels
        if (XYWordUtilities.isPad) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(displaymetrics);

            Point size = new Point();
            display.getSize(size);

            float density = this.saveActivity.getResources().getDisplayMetrics().density;

            Window window = getDialog().getWindow();
            // getWindow can return null before the dialog has a window; in that case the size is
            // left unchanged.
            if (window != null) {
                // Set the width and dimensions in pixel units
                Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
                int iMaxHeight = screenSize.y - 40 ;

                Resources r = saveActivity.getResources() ;
                int iDialogWidth = r.getDimensionPixelSize(R.dimen.LessonListDialogWidth);

                iDialogWidth = (int)(iDialogWidth / density) ;

                window.setLayout(OtekLib.convDpToPx(saveActivity, iDialogWidth + 10), OtekLib.convDpToPx(saveActivity, iMaxHeight));
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Called on every resume, after the dialog window exists, so the tablet size overrides the
        // width set in onCreateView.
        setDialogSize() ;
    }
 
    // The click listener for the lesson list
    AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            if (id >= 0) {
                // The cast is taken before the isSection check below, which works because items
                // holds only EntryItem objects.
                EntryItem item = (EntryItem)items.get(position) ;
                if (showAlertIfUnavailableCourse(item.section_index, item.item_index))
                    return ;
            }

            view.setSelected(true);

            if (id >= 0) {
                if (!items.get(position).isSection()) {

                    if (XYWordUtilities.m_bSingleSectionLessonIndexTable)
                        listItemAdapter_SingleSection.setSelectedPosition(position);
                    else
                        listItemAdapter.setSelectedPosition(position);

                    EntryItem item = (EntryItem) items.get(position);
                    SubGroupData subgroup = XYWordUtilities.m_arrayMainGroup.get(item.section_index).arraySubGroup.get(item.item_index);
                    XYWordUtilities.m_iCurSelectedSection = item.section_index;
                    XYWordUtilities.m_iCurSelectedRow     = item.item_index;
                    Message msg = new Message() ;
                    msg.what = 1 ;
                    msg.arg1 = position ;
                    if (detailHandler != null)
                        detailHandler.sendMessage(msg);
                }

                // Dismisses for any row with a non-negative id, after the globals and message are
                // set, so the receiver sees the new selection.
                LessonListDialogFragment.this.dismiss();
            }
        }
    };

    /**
     * Posted with a delay when the list has not been laid out yet. In the sectioned list it
     * scrolls one row earlier when the row above belongs to the same section. For example, if rows
     * 4 and 5 share section 2, selecting 5 scrolls to 4; if 5 starts its section, it scrolls to 5.
     */
    private Runnable delayedScrollToItem = new Runnable() {
        public void run() {
            if (m_iCurSelectedRow >= 0) {
                if (XYWordUtilities.m_bSingleSectionLessonIndexTable)
                    lessonListView_SingleSection.setSelection(m_iCurSelectedRow);
                else {
                    int index = m_iCurSelectedRow;

                    // if the previous row is in the same section, show it too
                    if (m_iCurSelectedRow > 0 ) {
                        EntryItem prevItem = (EntryItem)items.get(m_iCurSelectedRow-1) ;
                        EntryItem curItem = (EntryItem)items.get(m_iCurSelectedRow) ;
                        if (prevItem.get_section_index() == curItem.get_section_index())
                            index = m_iCurSelectedRow - 1 ;
                    }
                    lessonListView.setSelection(index);
                }
            }
        }
    };

    /**
     * Highlights m_iCurSelectedRow once the rows exist. The sectioned list also sets the checked
     * state, which the flat list does not use.
     */
    private Runnable delayedSelectLesson = new Runnable() {
        public void run() {
            if (m_iCurSelectedRow >= 0) {
                if (XYWordUtilities.m_bSingleSectionLessonIndexTable)
                    listItemAdapter_SingleSection.setSelectedPosition(m_iCurSelectedRow);
                else {
                    lessonListView.setItemChecked(m_iCurSelectedRow, true);
                    listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
                }
            }
        }
    };
    
    /**
     * Collects the statistics from two stores: the word database gives the subgroup and word
     * totals, and the user database gives the unmemorized-word and finished-subgroup counts, all
     * filled into one CourseStatisticsData. The numbers and title then reach
     * UnitStatisticsDialogFragment only through the Bundle keys below. It is shown with the tag
     * "dialog", on top of this dialog.
     */
    private View.OnClickListener clickStatistics = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CourseStatisticsData courseStatistics = new CourseStatisticsData();

            XYWordDataAccess xywordDataAccess = new XYWordDataAccess(saveActivity);
            xywordDataAccess.getSubGroupAndWordCount(courseStatistics);

            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
            userDataAccess.getCountOfUnmemorizedWordAndFinishedSubGroup(courseStatistics);

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            UnitStatisticsDialogFragment StatisticsDialog = UnitStatisticsDialogFragment.newInstance();

            Bundle extras = new Bundle();
            extras.putInt("iContentSource", 4) ;

            extras.putInt("iTotalSubGroup",   courseStatistics.get_iTotalSubGroup());
            extras.putInt("iTotalWord",       courseStatistics.get_iTotalWord());
            extras.putInt("iUnMemorizedWordCount",  courseStatistics.get_iUnMemorizedWordCount());
            extras.putInt("iFinishedSubGroupCount", courseStatistics.get_iFinishedSubGroupCount());
            extras.putInt("viewWidth",  500);
            extras.putInt("viewHeight", 1080);

            extras.putString("dialogTitle", saveActivity.getString(R.string.UnitStatisticsKey));

            StatisticsDialog.setArguments(extras);
            StatisticsDialog.show(fragmentTransaction, "dialog");
        }
    };

    /**
     * Asks for confirmation with a message built by formatting the AllKey string into
     * IfResetAllDataKey. On OK it clears memorized words, recomputes each subgroup's memorize
     * status, then rebuilds the list. Without the last two steps the rows would keep their old
     * counts. Cancel does nothing.
     */
    private View.OnClickListener clickReset = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String sOption = getActivity().getString(R.string.AllKey) ;
            String sAlertMessage = String.format(saveActivity.getString(R.string.IfResetAllDataKey), sOption);

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyAlertDialogStyle);
            builder.setMessage(sAlertMessage);
            builder.setPositiveButton(saveActivity.getString(R.string.OkKey), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    UserDataAccess userData = new UserDataAccess(saveActivity);
                    userData.resetAllMemorizedWords();

                    XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);

                    setListContent() ;
                }
            });
            builder.setNegativeButton(saveActivity.getString(R.string.CancelKey), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.show();
            return ;
        }
    };


    /**
     * Rebuilds headers and items from the global groups. Each entry's detail text is its
     * known-word share, and the adapter for the active list form gets layouts chosen by font size,
     * style and lines per row, plus the background-to-row scale ratios. Both lists are cleared
     * first, so repeated calls, such as after a reset, do not duplicate rows.
     */
    private void setListContent() {
        try {
            OtekLib otekLib = new OtekLib(saveActivity) ;

            headers.clear();
            items.clear();
            int iFirstDisabledItemIndex = -1 ;
            for (int i = 0; i < XYWordUtilities.m_arrayMainGroup.size(); i++) {
                String sSection = XYWordUtilities.m_arrayMainGroup.get(i).get_sTitle();
                // With numbering on, group 0 titled "Basics" becomes "1. Basics"; subgroups use
                // their own numbering index the same way.
                if (XYWordUtilities.m_bShowNumberOnMainGroup)
                    sSection = String.format("%d. %s", i + 1, sSection);
                headers.add(new SectionItem(sSection));
                 
                for (int j = 0; j < XYWordUtilities.m_arrayMainGroup.get(i).arraySubGroup.size(); j++) {
                    SubGroupData subgroup = XYWordUtilities.m_arrayMainGroup.get(i).arraySubGroup.get(j);
                    
                    if (!XYWordUtilities.m_bIsFullVersion && XYWordUtilities.m_iStartDisabledSubgroupID > 0 && iFirstDisabledItemIndex == -1) {
                        if (subgroup.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID)
                            iFirstDisabledItemIndex = items.size() ;
                    }
                    
                    String sItem = subgroup.get_sTitle();
                    if (XYWordUtilities.m_bShowNumberOnSubgroup)
                        sItem = String.format("%d. %s", subgroup.get_iNumberingIndex() + 1, sItem);
                    
                    float fPercentage = 0.0f;
                    int iWords = 0 ;
                    // A know count of -1 means no data, and a zero total is skipped so there is no
                    // division by zero; both leave 0 words and 0%. For example, 3 known and 1
                    // unknown give 4 words and 75.0%.
                    if (subgroup.get_iKnowCount() != -1 && (subgroup.get_iKnowCount() + subgroup.get_iDontKnowCount()) > 0) {
                        iWords = subgroup.get_iKnowCount() + subgroup.get_iDontKnowCount() ;
                        fPercentage = (subgroup.get_iKnowCount() * 100.0f) / (subgroup.get_iKnowCount() + subgroup.get_iDontKnowCount());
                    }
                    // Locked subgroups in the free version always show 0%, whatever their stored
                    // counts.
                    if (!XYWordUtilities.m_bIsFullVersion && subgroup.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID)
                        fPercentage = 0.0f ;

                    if (XYWordUtilities.m_iLessonIndexStyle == 1) {
                        // Level is 0 for 0%, otherwise the truncation of p/20 + 1: 10% gives 1,
                        // 75% gives 4, 99.9% gives 5 and 100% gives 6. So arrays
                        // encouragingWordLevel0 through encouragingWordLevel6 must exist. A
                        // missing one leaves resID at 0, getStringArray throws, and the catch
                        // below stops the rebuild partway.
                        int studyLevel = (fPercentage <= 0.0f) ? 0 : (int) (fPercentage / 20.0f + 1.0f);
                        String levelName = String.format("encouragingWordLevel%d", studyLevel);
                        int resID = getResources().getIdentifier(levelName, "array", saveActivity.getPackageName());
                        String[] encouragingWordList = getResources().getStringArray(resID);

                        Random random = new Random();
                        String encoraging_words = encouragingWordList[random.nextInt(encouragingWordList.length)];
                        // A random phrase from the level's array is appended to the title after a
                        // "^^" separator, so the text varies on each rebuild.
                        sItem += "^^"+encoraging_words ;
                    }


                    // Entries with counts read like "3/4, 75.0%", the rest like "0.0%". The last
                    // argument is the percentage truncated to an int, e.g. 75.
                    if (iWords > 0)
                        items.add(new EntryItem(i, j, sItem, String.format("%d/%d, %.1f%%", subgroup.get_iKnowCount(), iWords, fPercentage), (int) fPercentage));
                    else
                        items.add(new EntryItem(i, j, sItem, String.format("%.1f%%", fPercentage), (int) fPercentage));
                }
            }

            float density = this.saveActivity.getResources().getDisplayMetrics().density;

            Resources r = saveActivity.getResources() ;
            int iDialogWidth = r.getDimensionPixelSize(R.dimen.LessonListDialogWidth);
            // Dialog width in dp less 6; for example, 600 px at density 2 gives 294.
            iDialogWidth = (int)(iDialogWidth / density) - 6  ;

            // Flat form: backgrounds follow the index style, and row layout and height follow the
            // font size and whether rows have more than one line. Every switch branch sets the
            // layout and height.
            if (XYWordUtilities.m_bSingleSectionLessonIndexTable) {
                int   index_entry_bkground = 0 ;
                int   index_entry_selected_bkground = 0 ;

                if (XYWordUtilities.m_iLessonIndexStyle == 1) {
                    index_entry_bkground = R.drawable.lessonindex_rowbkground_decoration;
                    index_entry_selected_bkground = R.drawable.lessonindex_rowbkground_decoration_selected;
                }
                else {
                    index_entry_bkground = R.drawable.lessonindex_rowbkground;
                    index_entry_selected_bkground = R.drawable.lessonindex_rowbkground_selected;
                }

                int iLayoutResource = 0;
                int iSubjectSection = 0;

                int iHeight = 60;

                switch (XYWordUtilities.m_iFontSize) {
                    case 1: // Bigger size
                        iSubjectSection = R.layout.list_item_section_bigger;
                        if (XYWordUtilities.m_iLessonIndexStyle == 1) {
                            if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iLayoutResource = R.layout.list_item_course_entry_2_line_decoration_bigger;
                                iHeight = r.getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line_Decoration_Bigger);
                            } else {
                                iLayoutResource = R.layout.list_item_course_entry_bigger;
                                iHeight = r.getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight);
                            }
                        }
                        else {
                            if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iLayoutResource = R.layout.list_item_course_entry_2_line_bigger;
                                iHeight = r.getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line_Bigger);
                            } else {
                                iLayoutResource = R.layout.list_item_course_entry_bigger;
                                iHeight = r.getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight);
                            }
                        }
                        break ;
                    case 2: // Biggest size
                        iSubjectSection = R.layout.list_item_section_biggest;
                        if (XYWordUtilities.m_iLessonIndexStyle == 1) {
                            if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iLayoutResource = R.layout.list_item_course_entry_2_line_decoration_biggest;
                                iHeight = r.getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line_Decoration_Biggest);
                            } else {
                                iLayoutResource = R.layout.list_item_course_entry_biggest;
                                iHeight = r.getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight);
                            }
                        }
                        else {
                            if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iLayoutResource = R.layout.list_item_course_entry_2_line_biggest;
                                iHeight = r.getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line_Biggest);
                            } else {
                                iLayoutResource = R.layout.list_item_course_entry_biggest;
                                iHeight = r.getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight);
                            }
                        }
                        break;
                    default: // standard size
                        iSubjectSection = R.layout.list_item_section;
                        if (XYWordUtilities.m_iLessonIndexStyle == 1) {
                            if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iLayoutResource = R.layout.list_item_course_entry_2_line_decoration;
                                iHeight = r.getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line_Decoration);
                            } else {
                                iLayoutResource = R.layout.list_item_course_entry;
                                iHeight = r.getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight);
                            }
                        }
                        else {
                            if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iLayoutResource = R.layout.list_item_course_entry_2_line;
                                iHeight = r.getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line);
                            } else {
                                iLayoutResource = R.layout.list_item_course_entry;
                                iHeight = r.getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight);
                            }
                        }
                        break;
                }

                // Row height turned from px to dp to match the dp dialog width used in the ratios
                // below.
                int iRowHeight = (int) (iHeight / density) ;

                // Takes the smaller of image height over row height and image width over dialog
                // width. For example, a 600x120 image with a 60 dp row and a 294 dp width gives
                // 2.0 and about 2.04, so 2.0 is used.
                Point bkImageSize = otekLib.getImageSize(saveActivity, index_entry_bkground);
                float firstRowRatio = (float) bkImageSize.y / iRowHeight;
                float widthRatio    = (float) bkImageSize.x / iDialogWidth;
                // use the smaller of the two ratios
                if (firstRowRatio < widthRatio)
                    widthRatio = firstRowRatio;

                listItemAdapter_SingleSection = new SingleSectionCourseListAdapter(saveActivity, items, headers, iLayoutResource, iSubjectSection,
                        iDialogWidth, iRowHeight, index_entry_bkground, index_entry_selected_bkground, widthRatio, XYWordUtilities.m_iRowNumberForIndexTableRow);

                // In the free version the adapter gets the first disabled row index from
                // XYWordUtilities.
                if (!XYWordUtilities.m_bIsFullVersion) {
                    int startCategoryID = new XYWordUtilities().getStartDisabledCategoryIndexForFree();
                    listItemAdapter_SingleSection.setStartDisabledRow(startCategoryID);
                }


                lessonListView_SingleSection.setAdapter(listItemAdapter_SingleSection) ;
            }
            else {
                // Sectioned form: header and row heights are turned to dp. firstRowRatio is the
                // header image height over the header height. widthRatio, set below, is the entry
                // image height over the row height.
                int index_header_bkground = 0;
                int index_entry_bkground = 0;
                int index_entry_selected_bkground = 0;

                int iHeaderHeight = r.getDimensionPixelSize(R.dimen.LessonIndexTableHeaderHeight);
                int iRowHeight = 60;
                iHeaderHeight = (int) (iHeaderHeight / density);
                if (XYWordUtilities.m_iLessonIndexStyle == 1) {
                    index_entry_bkground = R.drawable.lessonindex_rowbkground_decoration;
                    index_entry_selected_bkground = R.drawable.lessonindex_rowbkground_decoration_selected;
                }

                else {
                    index_entry_bkground = R.drawable.lessonindex_rowbkground;
                    index_entry_selected_bkground = R.drawable.lessonindex_rowbkground_selected;
                }

                index_header_bkground = R.drawable.index_header_bkground;

                Point bkImageSize = otekLib.getImageSize(saveActivity, index_header_bkground);
                float firstRowRatio = (float) bkImageSize.y / iHeaderHeight;

                int iLayoutResource = 0;
                int iSubjectSection = 0;

                switch (XYWordUtilities.m_iFontSize) {
                    case 1: // Bigger size
                        iSubjectSection = R.layout.list_item_section_bigger;
                        if (XYWordUtilities.m_iLessonIndexStyle == 1) {
                            iRowHeight = (int) (r.getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_Decoration_Bigger) / density);
                            iLayoutResource = XYWordUtilities.m_iRowNumberForIndexTableRow > 1 ? R.layout.list_item_course_entry_2_line_bigger : R.layout.list_item_course_entry_decoration_bigger;
                        }
                        else {
                            iRowHeight = (int) (r.getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / density);
                            iLayoutResource = XYWordUtilities.m_iRowNumberForIndexTableRow > 1 ? R.layout.list_item_course_entry_2_line_bigger : R.layout.list_item_course_entry_bigger;
                        }
                        break ;
                    case 2: // Biggest size
                        iSubjectSection = R.layout.list_item_section_biggest;
                        if (XYWordUtilities.m_iLessonIndexStyle == 1) {
                            iRowHeight = (int) (r.getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_Decoration_Biggest) / density);
                            iLayoutResource = XYWordUtilities.m_iRowNumberForIndexTableRow > 1 ? R.layout.list_item_course_entry_2_line_biggest : R.layout.list_item_course_entry_decoration_biggest;
                        }
                        else {
                            iRowHeight = (int) (r.getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / density);
                            iLayoutResource = XYWordUtilities.m_iRowNumberForIndexTableRow > 1 ? R.layout.list_item_course_entry_2_line_biggest : R.layout.list_item_course_entry_biggest;
                        }
                        break;
                    default: // standard size
                        iSubjectSection = R.layout.list_item_section;
                        if (XYWordUtilities.m_iLessonIndexStyle == 1) {
                            iRowHeight = (int) (r.getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_Decoration) / density);
                            iLayoutResource = XYWordUtilities.m_iRowNumberForIndexTableRow > 1 ? R.layout.list_item_course_entry_2_line : R.layout.list_item_course_entry_decoration;
                        }
                        else {
                            iRowHeight = (int) (r.getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / density);
                            iLayoutResource = XYWordUtilities.m_iRowNumberForIndexTableRow > 1 ? R.layout.list_item_course_entry_2_line : R.layout.list_item_course_entry;
                        }
                    break;
                }
                bkImageSize   = otekLib.getImageSize(saveActivity, index_entry_bkground);
                float widthRatio = (float)bkImageSize.y / iRowHeight;

                listItemAdapter = new CourseListAdapter(saveActivity, items, headers, iSubjectSection, iLayoutResource, XYWordUtilities.m_iRowNumberForIndexTableRow,
                        iDialogWidth, iHeaderHeight, index_header_bkground, firstRowRatio, iRowHeight, index_entry_bkground, index_entry_selected_bkground, widthRatio);

                if (!XYWordUtilities.m_bIsFullVersion) {
                    int startCategoryID = new XYWordUtilities().getStartDisabledCategoryIndexForFree();
                    listItemAdapter.setStartDisabledRow(startCategoryID);
                }

                lessonListView.setAdapter(listItemAdapter);

                // When headers can close, every section starts collapsed; setLessonListSelection
                // later expands the one holding the selected row.
                if (XYWordUtilities.m_bIndexTableHeaderCanBeClosed) {
                    for (int i = 0; i < headers.size(); i++) {
                        long index = i;
                        lessonListView.collapse(index);
                    }
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace() ;
        }
    }

    /**
     * On Buy Now, apps with in-app purchase send "BUY_PRO_VERSION" to the host activity through
     * DataPassListener, so the activity must implement that interface or the cast throws. Other
     * apps go to OtekLib.purchaseFullVersion with the full version's package name. Consider Later
     * does nothing.
     */
    private void showBuyProVersionMessage() {
        String sAlertMessage = saveActivity.getString(R.string.IfPurchaseNowKey) ;

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyAlertDialogStyle);
        builder.setMessage(sAlertMessage);
        builder.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (XYWordUtilities.m_bSupportInAppPurchase) {
                    DataPassListener Callback = (DataPassListener) saveActivity;
                    Callback.passData("CourseFragment", "", "BUY_PRO_VERSION", "1", null);
                }
                else {
                    OtekLib otekLib = new OtekLib(saveActivity);
                    otekLib.purchaseFullVersion(saveActivity, XYWordUtilities.m_sFullVersionPackageName);
                }
            }
        });
        builder.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

     /**
      * Returns true only in the free version for a subgroup whose id is at or above
      * m_iStartDisabledSubgroupID, and then also shows the purchase prompt. The full version
      * always returns false.
      */
     private Boolean showAlertIfUnavailableCourse(int section, int row) {
        Boolean bReturn = false;
        if (!XYWordUtilities.m_bIsFullVersion) {
            SubGroupData subgroup = XYWordUtilities.m_arrayMainGroup.get(section).arraySubGroup.get(row);
            if (subgroup.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID)
                bReturn = true;

            if (bReturn)
                showBuyProVersionMessage();
        }

        return bReturn;
    }

    /**
     * Rows outside items are ignored. With collapsible headers it first collapses every other
     * section and makes sure the selected row's section is open. It then reads the visible range
     * to decide between highlighting now, scrolling first, or retrying after layout.
     */
    private void setLessonListSelection(int iSelectedRow) {
        if (iSelectedRow < 0 || iSelectedRow >= items.size())
            return ;

        int section = -1;
        int iStartSelectedRow   = 0 ;
        int iEndSelectedRow     = 0 ;

        if (XYWordUtilities.m_bSingleSectionLessonIndexTable) {
            iStartSelectedRow = lessonListView_SingleSection.getFirstVisiblePosition() ;
            iEndSelectedRow   = lessonListView_SingleSection.getLastVisiblePosition() ;
        }
        else {
            if (XYWordUtilities.m_bIndexTableHeaderCanBeClosed) {
                section = ((EntryItem) items.get(iSelectedRow)).get_section_index();

                // collapse every other section and expand the selected one
                for (int i = 0; i < headers.size(); i++) {
                    if (i != section)
                        lessonListView.collapse(i);
                }

                long index = section;
                if (lessonListView.isHeaderCollapsed(index))
                    lessonListView.expand(index);
            }

            iStartSelectedRow = lessonListView.getFirstVisiblePosition();
            iEndSelectedRow = lessonListView.getLastVisiblePosition();
        }

        // Stored before any runnable is posted, because the delayed runnables read this field.
        m_iCurSelectedRow = iSelectedRow;

        // An unlaid list reports a last visible position below the first, e.g. first 0 and last -1
        // right after setAdapter in onCreateView. Both scrolling and highlighting are then posted
        // with delays from Constants.
        if (iEndSelectedRow < iStartSelectedRow) {
            new Handler().postDelayed(delayedScrollToItem, Constants.kScrollToItemDelayTime);
            new Handler().postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTime);
        }
        else if (iSelectedRow >= iStartSelectedRow && (iSelectedRow <= iEndSelectedRow)) {
            if (XYWordUtilities.m_bSingleSectionLessonIndexTable)
                listItemAdapter_SingleSection.setSelectedPosition(iSelectedRow);
            else {
                lessonListView.setItemChecked(iSelectedRow, true);
                listItemAdapter.setSelectedPosition(iSelectedRow);
            }
        }
        else {
            // The row is off screen: scroll to it now, then highlight it after a delay, once its
            // view exists.
            if (XYWordUtilities.m_bSingleSectionLessonIndexTable)
                lessonListView_SingleSection.setSelection(iSelectedRow);
            else
                lessonListView.setSelection(iSelectedRow);

            new Handler().postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTimeAfterScrollToItem);
        }
    }

    private void loadLessonList() {

    }
}
