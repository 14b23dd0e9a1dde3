/*
 * Shows the current bookmark list as a scrollable word list and runs the actions on it.
 * onCreateView sizes the background from the screen size in dp, wires the buttons and calls
 * loadBookmarkContent. That method reads the items from the user database into the shared Bookmark
 * buffer and rebuilds the list adapter through setListContent. The fragment has two modes held in
 * bInEditing. In normal mode a row tap opens the word detail dialog; in edit mode taps toggle each
 * item's iSelect flag, and the toolbar's remove button deletes the flagged items. The memorize,
 * test and management dialogs report back through a ResultReceiver, and a result code of 1 reloads
 * the list and reselects m_iSelectedRow after a delay.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.GlobalConstants;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.Bookmark;
import com.selvilia.xyword2000library.data.BookmarkData;
import com.selvilia.xyword2000library.data.BookmarkItem;
import com.selvilia.xyword2000library.data.CourseStatisticsData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.list.SelectedAdapter2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implements View.OnClickListener only for the two scroll arrows; every other button gets its own
 * listener in setListeners. DataPassListener lets another component ask for a refresh through
 * passData.
 */
public class bookmarkFragment extends Fragment implements View.OnClickListener, DataPassListener
{
    TextView labelEmptyContent;
    TextView labelTitle;
    RelativeLayout layoutActionToolbar;
    ListView list_wordList;
    Button btnEdit, btnCloseToolbar, btnChangeOrderMode, btnMemorize, btnTest, btnStatistics, btnReset, btnManage,
            btnSelectAll, btnUnselect, btnRemove;
    ImageView leftBoundView, rightBoundView;
    HorizontalScrollView scrollViewControlButton;
    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    /**
     * Screen width in dp, later capped at 400 in onCreateView. setListContent uses it as the row
     * background width, so it must be set before the first list build.
     */
    private Integer m_ScreenWidth;
    private Integer m_ScreenHeight;
    /**
     * Replaced by a new adapter on each setListContent call, so a reference held elsewhere stops
     * matching the list after a mode or order change.
     */
    private SelectedAdapter2 listItemAdapter2;
    /**
     * Bookmark names longer than this many characters are cut in showTitle.
     */
    final int kBookmarkNameDisplayLen = 15;

    /**
     * True while the multi-select toolbar is shown. SetEditState and SetNormalState set it through
     * switchEditMode, and loadBookmarkContent forces it false before rebuilding the rows.
     */
    boolean bInEditing = false;
    int m_nOrderMode;      // 1 -- the order by save time; 2 --by the word
    /**
     * Index of the row last opened in normal mode, or -1 for none. The delayed runnables read it
     * when they run, not when they are posted.
     */
    int m_iSelectedRow = -1;
    String m_sWKeyword = "";
    int m_iDataType = 0;

    /**
     * Shared buffer of bookmark items that the adapter, the click handlers and the delete loop all
     * index into. It is created in allocateBuffers, and onDestroy clears it and drops it.
     */
    private Bookmark myBookmarkContent = null;

    /**
     * Host activity captured in onAttach; used for resources, dialogs and database access
     * throughout the fragment.
     */
    Activity saveActivity = null;


    static DontKnowDetailFragment newInstance() {
        DontKnowDetailFragment fragment = new DontKnowDetailFragment();
        return fragment;
    }

    public bookmarkFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bookmark_list, container, false);
        // Must run before loadBookmarkContent below, which writes into
        // myBookmarkContent.arrayItem.
        allocateBuffers();

        // All size work in this method is in dp, so pixel dimensions read from resources are
        // divided by density to match.
        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
        m_ScreenWidth = screenSize.x;
        m_ScreenHeight = screenSize.y;
        float density = saveActivity.getResources().getDisplayMetrics().density;
        int iViewTopMargin_dip = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin) / density);
        int iNaviBarHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.NavigationBarHeight) / density);

        OtekLib myOtekLib = new OtekLib(getActivity());
        Point myBkViewPoint = new Point();
        myBkViewPoint.x = screenSize.x;
        // Height left for the background is the screen height minus the tab bar, the top margin
        // and the status bar, less the navigation bar when the navigation bar overlaps the layout.
        myBkViewPoint.y = screenSize.y - XYWordUtilities.m_iTabHeightInDp
                - iViewTopMargin_dip - XYWordUtilities.m_iStatusBarInDp;
        if(XYWordUtilities.m_bNaviBarIsAboveLayoutBackground)
            myBkViewPoint.y -= iNaviBarHeight;

        // Builds that are not the full version reserve room for the ad banner; screens wider than
        // 400 dp take the taller banner height.
        if( !XYWordUtilities.m_bIsFullVersion)
        {
            if( screenSize.x > 400 )
                myBkViewPoint.y -= GlobalConstants.kAdBannerHeight_90;
            else
                myBkViewPoint.y -= GlobalConstants.kAdBannerHeight_50;
        }

        LinearLayout theBackgroundView = v.findViewById(R.id.layoutBackground);
        LinearLayout.LayoutParams myBkViewParams = (LinearLayout.LayoutParams) theBackgroundView.getLayoutParams();
        //====== Set background view's width and height =====//
        if (screenSize.x > 400) {
            // Wide screens are capped at a 400 dp column, both for the background and for the row
            // widths later derived from m_ScreenWidth.
            m_ScreenWidth = 400;
            myBkViewParams.width = OtekLib.convDpToPx(saveActivity, 400.0F);
            myBkViewPoint.x = 400;
        }

        //If not in TabletDevice, in Landscape direction, the max height of main layout is screenSize.y-m_iStatusBarHeight
        //If there is software navigation bar, maxheight of main layout is 'screenSize.y-m_iStatusBarHeight - iNaviBarHeight'
        int nMaxMainHeight = screenSize.y - XYWordUtilities.m_iStatusBarInDp - XYWordUtilities.m_iTabHeightInDp;
        // Unless the flag says the limit already includes it, the navigation bar height is also
        // taken off the maximum height.
        if (!XYWordUtilities.m_bMaxTestMainLayoutHeightTabletIncludeNaviBar)
        {
            int iNaviBarHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.NavigationBarHeight) / density);
            nMaxMainHeight -= iNaviBarHeightDp;
        }
        // Example of this clamp: a 731 dp high screen with a 24 dp status bar and 50 dp tabs gives
        // nMaxMainHeight 657 before any navigation bar, and a larger computed background height is
        // cut to 657.
        if (myBkViewPoint.y > nMaxMainHeight)
            myBkViewPoint.y = nMaxMainHeight;

        // Only this last clamp changes the view's real height. The earlier adjustments change only
        // the size used to scale the background image.
        if (myBkViewPoint.y > XYWordUtilities.kMaxLessonIndexBackgroundViewHeight)
        {
            myBkViewParams.height = OtekLib.convDpToPx(saveActivity, XYWordUtilities.kMaxLessonIndexBackgroundViewHeight);
            myBkViewPoint.y = XYWordUtilities.kMaxLessonIndexBackgroundViewHeight;
        }

        theBackgroundView.setLayoutParams(myBkViewParams);

        if( XYWordUtilities.m_bCustomizeMainBackgroundImage )
        {
            int idrawable = R.drawable.lessonindex_bkground2;
            Point pt = myOtekLib.getImageSize(saveActivity, idrawable);
            // fRate is the smaller of the image-to-view ratios for height and width. For an
            // 800x1000 image on a 400x600 view, height gives 1.67 and width gives 2.0, so 1.67 is
            // passed to getTailoredDrawable.
            float fRateHeight = (float) pt.y / myBkViewPoint.y;
            float fRateWidth = (float) pt.x / myBkViewPoint.x;
            float fRate = fRateHeight > fRateWidth ? fRateWidth : fRateHeight;
            Drawable d = myOtekLib.getTailoredDrawable(saveActivity, idrawable, myBkViewPoint.x, myBkViewPoint.y, fRate);

            theBackgroundView.setBackground(d);

            if (XYWordUtilities.m_bCustomizeLessonTitleBackgroundImage )
            {
                RelativeLayout theTitleView = v.findViewById(R.id.layoutLessonTitle);
                if( theTitleView != null )
                {
                    int iTitleBkId = R.drawable.lesson_title_bkground;
                    int iTitleBarWidth = myBkViewPoint.x - 20 - 4;
                    int nTitleBarHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TitleBarHeight) / density);
                    int iBmpHeight = myOtekLib.getImageSize(saveActivity, iTitleBkId).y;
                    // The title image is scaled by height only: the bitmap height over the title
                    // bar height in dp.
                    fRate = (float) iBmpHeight / nTitleBarHeightDp;
                    d = myOtekLib.getTailoredDrawable(saveActivity, iTitleBkId, iTitleBarWidth, nTitleBarHeightDp, fRate);

                    theTitleView.setBackground(d);

                }
            }
        }

        RelativeLayout layoutButtonBar = v.findViewById(R.id.layoutButtonBar);
        RelativeLayout.LayoutParams myLayoutParams = new RelativeLayout.LayoutParams(layoutButtonBar.getLayoutParams());

        // Uses m_ScreenWidth, so the button bar follows the 400 dp cap applied above.
        Drawable d = myOtekLib.getTailoredDrawable(saveActivity, R.drawable.dict_button_bar_bkground, m_ScreenWidth - 20, 50, 2);
        layoutButtonBar.setBackground(d);

        labelTitle = (TextView) v.findViewById(R.id.txtTitle);
        labelEmptyContent = (TextView) v.findViewById(R.id.labelEmptyContent);

        // These buttons first get this fragment as their listener, but setListeners below replaces
        // each with its own handler. Only the two bound views keep using onClick.
        btnEdit = (Button) v.findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(this);
        btnChangeOrderMode = (Button) v.findViewById(R.id.btnChangeOrderMode);
        btnChangeOrderMode.setOnClickListener(this);
        btnMemorize = (Button) v.findViewById(R.id.btnMemorize);
        btnMemorize.setOnClickListener(this);
        btnTest = (Button) v.findViewById(R.id.btnTest);
        btnTest.setOnClickListener(this);
        btnStatistics = (Button) v.findViewById(R.id.btnStatistics);
        btnStatistics.setOnClickListener(this);
        btnReset = (Button) v.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(this);
        btnManage = (Button) v.findViewById(R.id.btnManage);
        btnManage.setOnClickListener(this);

        btnSelectAll = (Button) v.findViewById(R.id.btnSelectAll);
        btnSelectAll.setOnClickListener(this);
        btnUnselect = (Button) v.findViewById(R.id.btnUnselect);
        btnUnselect.setOnClickListener(this);
        btnRemove = (Button) v.findViewById(R.id.btnRemove);
        btnRemove.setOnClickListener(this);
        btnCloseToolbar = (Button) v.findViewById(R.id.btnCloseToolbar);
        btnCloseToolbar.setOnClickListener(this);

        leftBoundView = v.findViewById(R.id.leftBoundView);
        leftBoundView.setOnClickListener(this);
        rightBoundView = v.findViewById(R.id.rightBoundView);
        rightBoundView.setOnClickListener(this);
        scrollViewControlButton = v.findViewById(R.id.scrollViewControlButton);
        // Shows a left or right arrow while more buttons lie off screen in that direction.
        scrollViewControlButton.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // Skips calls made before the scroll view has been measured.
                if( scrollViewControlButton.getWidth() <= 0 )
                    return;

                int diffX = scrollViewControlButton.getScrollX();
                if( diffX > 1)
                {
                    leftBoundView.setVisibility(View.VISIBLE);
                } else  {
                    leftBoundView.setVisibility(View.INVISIBLE);
                }

                // The right arrow stays while the scroll offset is short of the maximum. With
                // content 600 wide in a 400 wide view the maximum is 200, so the arrow hides from
                // an offset of 199 on.
                if( diffX < scrollViewControlButton.getChildAt(0).getMeasuredWidth() - scrollViewControlButton.getWidth() - 1)
                {
                    rightBoundView.setVisibility(View.VISIBLE);
                } else  {
                    rightBoundView.setVisibility(View.INVISIBLE);
                }
            }
        });

        layoutActionToolbar = v.findViewById(R.id.actionToolbar);

        list_wordList = (ListView) v.findViewById(R.id.myListView);
        list_wordList.setOnItemClickListener(didSelectRowAtIndexPath);
        setListeners();

        // Loads the items and builds the adapter; it needs the views found above and
        // myBookmarkContent to exist.
        loadBookmarkContent();

        // The remove button starts with a count of 0.
        String s = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), 0);
        btnRemove.setText(s);

        final Handler handler500 = new Handler();
        // Posted with a delay because the view returned here has not been laid out yet;
        // setListSelection ignores the starting value -1.
        handler500.postDelayed(delayedsetListSelection, 500);

        XYWordUtilities.saveCurTabIndex(saveActivity);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored before onCreateView runs, which depends on it for every resource lookup.
        saveActivity = activity;
    }

    @Override
    public void onStop() {
        // Stops any word audio when the fragment leaves the screen.
        XYWordUtilities.stopAudio();
        super.onStop();
    }

    /**
     * Creates the buffer once; a recreated view keeps the existing one.
     */
    private void allocateBuffers() {
        if(myBookmarkContent == null)
            myBookmarkContent = new Bookmark();
    }

    /**
     * Empties the item list and drops the buffer; called from onDestroy.
     */
    private void releaseBuffers() {
        if(myBookmarkContent != null) {
            myBookmarkContent.arrayItem.clear();
            myBookmarkContent = null;
        }
    }

    @Override
    public void onDestroy() {
        releaseBuffers();
        super.onDestroy();
    }


    /**
     * The Edit button and the toolbar's close button toggle the mode the same way.
     */
    private View.OnClickListener clickEdit = new View.OnClickListener() {
        public void onClick(View v) {
            switchEditMode();
        }
    };

    private View.OnClickListener clickCloseToolbar = new View.OnClickListener() {
        public void onClick(View v) {
            switchEditMode();
        }
    };

    /**
     * Leaves edit mode first so the selection flags are cleared, then opens the memorize dialog
     * over the bookmark content (ContentSource 2). A result code of 1 means the data changed: the
     * list is reloaded and the last opened row is reselected half a second later.
     */
    private View.OnClickListener clickMemorize = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bInEditing)
                switchEditMode();

            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            MemorizedTestFragment dialog = new MemorizedTestFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("iSubGroup", 0);
            bundle.putInt("ContentSource", 2);

            bundle.putParcelable("Receiver", new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == 1) {
                        loadBookmarkContent();
                        Handler handler500 = new Handler();
                        handler500.postDelayed(delayedsetListSelection, 500);
                    }
                }
            });

            dialog.setArguments(bundle);
            dialog.show(ft, "dialog");
        }
    };

    /**
     * Same flow as clickMemorize, but it opens the test dialog.
     */
    private View.OnClickListener clickTest = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bInEditing)
                switchEditMode();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            UnitTestFragment dialog = new UnitTestFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("iSubGroup", 0);
            bundle.putInt("ContentSource", 2);

            bundle.putParcelable("Receiver", new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == 1) {
                        loadBookmarkContent();
                        Handler handler500 = new Handler();
                        handler500.postDelayed(delayedsetListSelection, 500);
                    }
                }
            });

            dialog.setArguments(bundle);
            dialog.show(ft, "dialog");
        }
    };

    /**
     * Counts items whose iMemorizeStatus is 0 as not memorized. For example, 10 bookmarks with 3
     * at status 0 send iTotalWord 10 and iUnMemorizedWordCount 3. The subgroup fields come from a
     * new CourseStatisticsData that this handler does not set.
     */
    private View.OnClickListener clickStatistics = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bInEditing)
                switchEditMode();

            CourseStatisticsData myData = new CourseStatisticsData();
            int iUnMemorizedWordCount = 0;
            for(int i = 0; i < myBookmarkContent.arrayItem.size(); i++) {
                BookmarkItem bi = myBookmarkContent.arrayItem.get(i);
                if (bi.iMemorizeStatus == 0)
                    iUnMemorizedWordCount++;
            }

            myData.set_iTotalWord(myBookmarkContent.arrayItem.size());
            myData.set_iUnMemorizedWordCount(iUnMemorizedWordCount);

            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            UnitStatisticsDialogFragment dialog = UnitStatisticsDialogFragment.newInstance();
            Bundle mBundle = new Bundle();
            mBundle.putInt("iContentSource", 2);    // bookmark table content
            mBundle.putInt("iTotalSubGroup", myData.get_iTotalSubGroup());
            mBundle.putInt("iTotalWord", myData.get_iTotalWord());
            mBundle.putInt("iUnMemorizedWordCount", myData.get_iUnMemorizedWordCount());
            mBundle.putInt("iFinishedSubGroupCount", myData.get_iFinishedSubGroupCount());
            // Fixed size values passed to the statistics dialog in its arguments.
            int viewWidth = 500;
            int viewHeight = 1080;

            mBundle.putInt("viewWidth", viewWidth);
            mBundle.putInt("viewHeight", viewHeight);

            String subtitle =  saveActivity.getString(R.string.UnitStatisticsKey);
            mBundle.putString("dialogTitle", subtitle);

            dialog.setArguments(mBundle);
            dialog.show(ft, "dialog");


        }
    };

    /**
     * Asks for confirmation, then sets every bookmarked word with a nonzero memorize status back
     * to 0.
     */
    private View.OnClickListener clickReset = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bInEditing)
                switchEditMode();

            String msg1 = saveActivity.getString(R.string.IfResetBookmarkMemorizeDataKey);
            AlertDialog.Builder myBuilder = new AlertDialog.Builder(getActivity());
            myBuilder.setMessage(msg1);
            myBuilder.setPositiveButton(saveActivity.getString(R.string.OkKey), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Builds one string of word number and subgroup pairs for a single database
                    // update. Items (12, 3) and (40, 5) give "12^3;40^5".
                    String sWordItem = "";
                    // LinkedHashSet keeps each subgroup once, in the order first seen, so each
                    // subgroup is recomputed once even when several reset words share it.
                    Set<Integer> resetSubGroups = new LinkedHashSet<Integer>();
                    BookmarkItem bi = null;
                    for(int i = 0; i < myBookmarkContent.arrayItem.size(); i++) {
                        bi = myBookmarkContent.arrayItem.get(i);
                        if(bi.iMemorizeStatus != 0) {
                            if(sWordItem.length() > 0)
                                sWordItem += ";";
                            sWordItem += "" + String.format("%d", bi.iWordNumber) + "^" + String.format("%d", bi.iSubGroup);
                            resetSubGroups.add(bi.iSubGroup);
                        }

                    }

                    // Nothing is written or reloaded when no item had a nonzero status.
                    if(sWordItem.length() > 0) {
                        UserDataAccess myDatabase = new UserDataAccess(saveActivity);
                        myDatabase.updateKnowStatusOfMemorizeWord(0, sWordItem, 0);
                        // Each lesson of the reset words gets its counts recomputed once, then the cached
                        // subgroup status is refreshed from them.
                        for (int iSubGroup : resetSubGroups) {
                            SubGroupData subGroupData = new SubGroupData();
                            myDatabase.getSubGroupMemorizeStatus(iSubGroup, subGroupData);
                            myDatabase.setSubGroupMemorizeStatus(iSubGroup, subGroupData.get_iKnowCount(), subGroupData.get_iDontKnowCount());
                        }
                        XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);

                        // Rereads the items so the rows show the reset status.
                        loadBookmarkContent();
                        final Handler handler500 = new Handler();
                        handler500.postDelayed(delayedsetListSelection, 500);
                    }
                }
            });

            myBuilder.setNegativeButton(saveActivity.getString(R.string.CancelKey), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            myBuilder.show();
        }
    };

    /**
     * Opens the bookmark settings dialog. On result code 1 the list is reloaded from whichever
     * bookmark table is now current, and the order mode goes back to 1.
     */
    private View.OnClickListener clickManage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bInEditing)
                switchEditMode();

            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            BookmarkSettingView dialog = BookmarkSettingView.newInstance();

            Bundle bundle = new Bundle();
            bundle.putParcelable("Receiver", new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == 1) {
                        loadBookmarkContent();
                        m_nOrderMode = 1;
                    }
                }
            });

            dialog.setArguments(bundle);
            dialog.show(ft, "dialog");
        }
    };

    /**
     * Flips between the two orders held by the Bookmark object and keeps the same word selected
     * across the reorder.
     */
    private View.OnClickListener clickChangeOrderMode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The create time identifies the selected item, because its index changes once the
            // list is re-sorted.
            String sSelectedCreateTime = "";
            if(!bInEditing && m_iSelectedRow >= 0 && m_iSelectedRow < myBookmarkContent.arrayItem.size()) {
                sSelectedCreateTime = myBookmarkContent.arrayItem.get(m_iSelectedRow).sCreateTime;
            }

            if(myBookmarkContent.m_nOrderMode == 2) {
                myBookmarkContent.SetOrderMode(1);
                btnChangeOrderMode.setBackgroundResource(R.drawable.order_by_word);
            }
            else {
                myBookmarkContent.SetOrderMode(2);
                btnChangeOrderMode.setBackgroundResource(R.drawable.order_by_time);
            }

            m_nOrderMode = myBookmarkContent.m_nOrderMode;

            // Rebuilds the adapter over the re-sorted list, which also scrolls back to the top.
            setListContent();

            // Linear search by create time. If no item matches, i ends at the list size and
            // nothing is selected.
            if(!bInEditing && sSelectedCreateTime.length() > 0) {
                int i = 0;
                for(i = 0; i < myBookmarkContent.arrayItem.size(); i++) {
                    if (sSelectedCreateTime.compareTo(myBookmarkContent.arrayItem.get(i).sCreateTime) == 0)
                        break;
                }

                if (i < myBookmarkContent.arrayItem.size())
                    setListSelection(i);
            }
        }
    };

    /**
     * Flags every item, pushes a matching all-ones array to the adapter and shows the total on the
     * remove button. An empty list leaves the button disabled.
     */
    private View.OnClickListener clickSelectAll = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int iSize = myBookmarkContent.arrayItem.size();
            int[] iSel = new int[iSize];
            for(int i = 0; i < iSize; i++) {
                myBookmarkContent.arrayItem.get(i).iSelect = 1;
                iSel[i] = 1;
            }

            listItemAdapter2.setSelections(iSel);
            String s = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), iSize);
            btnRemove.setText(s);
            if(iSize > 0)
                btnRemove.setEnabled(true);
            else
                btnRemove.setEnabled(false);
        }
    };

    /**
     * Clears every flag and disables removal until a row is flagged again.
     */
    private View.OnClickListener clickUnselect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearSelection();
            String s = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), 0);
            btnRemove.setText(s);
            btnRemove.setEnabled(false);
        }
    };

    /**
     * Deletion runs only on the positive button. The same listener serves cancel, which matches no
     * case in the switch.
     */
    private View.OnClickListener clickRemove = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);
            builder.setTitle("");
            builder.setMessage(saveActivity.getResources().getString(R.string.suretodeleteselected));

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            int iSize = myBookmarkContent.arrayItem.size();
                            UserDataAccess myDatabase = new UserDataAccess(saveActivity);
                            // Removes from the list while walking it: after each removal, i and
                            // iSize both step back so the item that shifted into slot i is checked
                            // next. With flags 1,1,0 the first pass removes index 0, i returns to
                            // 0 and removes the new index 0, and the last item is kept.
                            for(int i = 0; i < iSize; i++) {
                                BookmarkItem bi = myBookmarkContent.arrayItem.get(i);
                                if(bi.iSelect == 1) {
                                    // Each flagged item is deleted from the current bookmark table
                                    // by word and word number before it leaves the in-memory list.
                                    myDatabase.removeItemFromBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), bi.sWord, bi.iWordNumber);
                                    myBookmarkContent.arrayItem.remove(i);
                                    i--;
                                    iSize--;
                                }
                            }

                            setListContent();
                            String s = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), 0);
                            btnRemove.setText(s);
                            btnRemove.setEnabled(false);
                            // An emptied list leaves edit mode.
                            if(myBookmarkContent.arrayItem.size() <= 0) {
                                switchEditMode();
                            }
                            break;
                    }
                }
            };

            // Set the Buttons
            builder.setPositiveButton(saveActivity.getResources().getString(R.string.ok), listener);
            builder.setNegativeButton(saveActivity.getResources().getString(R.string.cancel), listener);
            builder.show();

        }
    };

    /**
     * Row taps open the word detail dialog at that row in normal mode, and toggle the row's
     * selection in edit mode.
     */
    private AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> listView, View v, int position, long arg3) {
            int iSize = myBookmarkContent.arrayItem.size();
            if(!bInEditing) {
                m_iSelectedRow = position;
                listItemAdapter2.setSelectedPosition(position);

                // Passes every bookmark as "word^^number", for example "apple^^15", so the dialog
                // can page through the whole list starting at the tapped index.
                ArrayList<String> arrayOriginData = new ArrayList<String>();
                String sItem;
                for (int i = 0; i < myBookmarkContent.arrayItem.size(); i++) {
                    BookmarkItem bi = myBookmarkContent.arrayItem.get(i);
                    sItem = String.format("%s^^%d", bi.sWord, bi.iWordNumber);
                    arrayOriginData.add(sItem);
                }

                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                courseContentDialogFragment dialog = courseContentDialogFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("ContentSource", 2);
                bundle.putInt("present_as_subview", 0); // the popup dialog to present.
                bundle.putInt("index", m_iSelectedRow);
                bundle.putStringArrayList("datalist", arrayOriginData);
                bundle.putBoolean("ShowSubgroupTitle", true);

                bundle.putParcelable("Receiver", new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // The dialog reports the index it ended on; the list scrolls to that row
                        // after a delay.
                        if (resultCode == 1) {
                            m_iSelectedRow = resultData.getInt("CurIndex");

                            Handler handler500 = new Handler();
                            handler500.postDelayed(delayedsetListSelection, 500);
                        }
                    }
                });

                dialog.setArguments(bundle);
                dialog.show(ft, "dialog");
            } else {
                BookmarkItem bi = myBookmarkContent.arrayItem.get(position);
                if(bi.iSelect == 0) {
                    listItemAdapter2.setSelectedPosition(position, true);
                    bi.iSelect = 1;
                } else {
                    listItemAdapter2.setSelectedPosition(position, false);
                    bi.iSelect = 0;
                }

                // position is reused as the count of flagged items, recounted over the whole list
                // after each toggle.
                position = 0;
                for(int i = 0; i < iSize; i++) {
                    if(myBookmarkContent.arrayItem.get(i).iSelect == 1)
                        position++;

                }

                String s = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), position);
                btnRemove.setText(s);

                if(position > 0)
                    btnRemove.setEnabled(true);
                else
                    btnRemove.setEnabled(false);
            }

        }
    };

    /**
     * Sorts newest first: the arguments are swapped so larger create-time strings come before
     * smaller ones, ignoring case.
     */
    private Comparator<Map<String, String>> m_OrderBySavingTime = new Comparator<Map<String, String>>() {
        public int compare(Map<String, String> object1, Map<String, String> object2) {

            // get data we want to compare
            String time1 = object1.get("BookmarkCreateTime");
            String time2 = object2.get("BookmarkCreateTime");

            // compare time
            return time2.compareToIgnoreCase(time1);   // sort in reverse order.

        }

    };

    /**
     * Sorts alphabetically by the "word" entry, ignoring case.
     */
    private Comparator<Map<String, String>> m_OrderByWord = new Comparator<Map<String, String>>() {
        public int compare(Map<String, String> object1, Map<String, String> object2) {

            // get data we want to compare
            String w1 = object1.get("word");
            String w2 = object2.get("word");

            // compare word
            return w1.compareToIgnoreCase(w2);

        }

    };

    /**
     * Runs after a delay, when the list may have rows laid out.
     */
    private Runnable delayedScrollToItem = new Runnable() {
        @Override
        public void run() {
            if( m_iSelectedRow >= 0)
                list_wordList.setSelection(m_iSelectedRow);
        }
    };

    /**
     * Highlights the remembered row in the adapter once the row is likely visible.
     */
    private Runnable delayedSelectLesson = new Runnable() {
        @Override
        public void run() {
            if( m_iSelectedRow >= 0)
                listItemAdapter2.setSelectedPosition(m_iSelectedRow);
        }
    };

    /**
     * Reads m_iSelectedRow at run time, so a value changed after posting is the one used.
     */
    private Runnable delayedsetListSelection = new Runnable() {
        @Override
        public void run() {
            setListSelection(m_iSelectedRow);
        }
    };

    /**
     * Finds the current bookmark table, reads its items into the shared buffer, rebuilds the list
     * and shows the table's name in the title. The order mode is set to 1 after the rebuild.
     */
    private void loadBookmarkContent() {
        BookmarkData bmd = new BookmarkData();
        XYWordUtilities.getCurBookmarkTableName(saveActivity, bmd);
        UserDataAccess myDatabase = new UserDataAccess(saveActivity);
        myDatabase.readBookmarkItems(bmd.get_sTable(), myBookmarkContent.arrayItem);

        // Cleared before setListContent so the rows are built with the normal-mode backgrounds.
        bInEditing = false;
        setListContent();
        m_nOrderMode = 1;
        showTitle(bmd.get_sName());
    }

    private void showTitle(String sTitle) {
        // A 20-character name becomes its first 15 characters followed by "..."; names of 15
        // characters or fewer are shown in full.
        if(sTitle.length() > kBookmarkNameDisplayLen) {
            sTitle = sTitle.substring(0, kBookmarkNameDisplayLen) + "...";
        }

        sTitle = String.format("%s - %s", saveActivity.getString(R.string.BookmarkKey), sTitle);

        labelTitle.setText(sTitle);
    }

    /**
     * Resets each item's flag and pushes an all-zero array of the same length to the adapter, so
     * the items and the adapter stay in step.
     */
    private void clearSelection() {
        int iSize = myBookmarkContent.arrayItem.size();
        int[] iSel = new int[iSize];
        for(int i = 0; i < iSize; i++) {
            myBookmarkContent.arrayItem.get(i).iSelect = 0;
            iSel[i] = 0;
        }

        listItemAdapter2.setSelections(iSel);
    }

    /**
     * Clears all flags, hides the toolbar, returns the list to single choice and resets the remove
     * count.
     */
    private void SetNormalState() {
        int iSize = myBookmarkContent.arrayItem.size();
        for(int i = 0; i < iSize; i++)
            myBookmarkContent.arrayItem.get(i).iSelect = 0;

        layoutActionToolbar.setVisibility(RelativeLayout.GONE);
        list_wordList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        bInEditing = false;
        String s = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), 0);
        btnRemove.setText(s);

        btnEdit.setText(saveActivity.getResources().getString(R.string.EditKey)); // Edit
    }

    private void SetEditState() {
        layoutActionToolbar.setVisibility(RelativeLayout.VISIBLE);
        list_wordList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        bInEditing = true;
        btnEdit.setText(saveActivity.getResources().getString(R.string.DoneKey)); //Done
    }

    /**
     * Toggles edit mode and rebuilds the adapter, because the row backgrounds differ between the
     * modes. The first visible position is saved before the rebuild and restored after it, because
     * setListContent scrolls to the top.
     */
    private void switchEditMode() {
        int x = list_wordList.getFirstVisiblePosition();

        if (bInEditing) {
            // Leaving edit mode also clears the opened row.
            m_iSelectedRow = -1;
            listItemAdapter2.setSelectedPosition(-1);
            SetNormalState();
        } else {
            clearSelection();
            SetEditState();
        }

        setListContent();
        list_wordList.setSelection(x);
    }

    /**
     * Arrow taps jump the button strip to either end.
     */
    private void clickLeftBoundView() {
        scrollViewControlButton.scrollTo(0, 0);
        leftBoundView.setVisibility(View.INVISIBLE);
    }

    private void clickRightBoundView() {
        // The maximum scroll offset is the content width minus the visible width.
        scrollViewControlButton.scrollTo(scrollViewControlButton.getChildAt(0).getMeasuredWidth() - scrollViewControlButton.getWidth(), 0);
        rightBoundView.setVisibility(View.INVISIBLE);
    }

    /**
     * Scrolls to a row and highlights it; out-of-range indexes, including -1, are ignored.
     */
    private void setListSelection(int iSelectedRow) {
        if(iSelectedRow < 0 || iSelectedRow >= myBookmarkContent.arrayItem.size())
            return;

        int x = list_wordList.getFirstVisiblePosition();
        int y = list_wordList.getLastVisiblePosition();

        m_iSelectedRow = iSelectedRow;
        // When no rows are laid out, the last visible position is below the first. Scrolling and
        // highlighting are then retried at 800 ms and 1000 ms.
        if(y < x) {
            final Handler handler800 = new Handler();
            handler800.postDelayed(delayedScrollToItem, 800);
            final Handler handler1000 = new Handler();
            handler1000.postDelayed(delayedSelectLesson, 1000);
            return;
        }

        // A visible row is highlighted at once, shown as checked in edit mode. Otherwise the list
        // scrolls to the row first and highlights it 200 ms later.
        if(iSelectedRow >= x && iSelectedRow <= y ) {
            if(bInEditing)
                listItemAdapter2.setSelectedPosition(iSelectedRow, true);
            else
                listItemAdapter2.setSelectedPosition(iSelectedRow);
        } else {
            list_wordList.setSelection(iSelectedRow);
            final Handler handler200 = new Handler();
            handler200.postDelayed(delayedSelectLesson, 200);
        }
    }

    /**
     * Builds a new SelectedAdapter2 for the current font size and mode. m_iFontSize 1 and 2 pick
     * the bigger layouts, and any other value picks the standard ones.
     */
    private void setListContent() {
        OtekLib myOtekLib = new OtekLib(saveActivity);

        int layout = R.layout.wordtranslist_item;
        int remove_bkground_res = R.drawable.bookmark_rowbkground;
        int remove_bkground_res_selected = R.drawable.bookmark_rowbkground_selected;
        int nEditModeIdent = 0;
        int nRowBkgroundHeightDp = 0;
        Boolean bIsEditMode = false;

        int nRowBkgroundWidth = m_ScreenWidth.intValue();
        int nTextWidth = nRowBkgroundWidth - 12 - 40;

        float density = saveActivity.getResources().getDisplayMetrics().density;

        switch (XYWordUtilities.m_iFontSize)
        {
            default:
                layout = R.layout.wordtranslist_item;
                if (bInEditing)
                {
                    remove_bkground_res = R.drawable.remove_bookmark_rowbkground;
                    remove_bkground_res_selected = R.drawable.remove_bookmark_rowbkground_selected;
                } else {
                    remove_bkground_res = R.drawable.bookmark_rowbkground;
                    remove_bkground_res_selected = R.drawable.bookmark_rowbkground_selected;
                }

                nRowBkgroundHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeight) / density);

                break;
            case 1:
                layout = R.layout.wordtranslist_item_bigger;
                if (bInEditing)
                {
                    remove_bkground_res = R.drawable.remove_bookmark_rowbkground_bigger;
                    remove_bkground_res_selected = R.drawable.remove_bookmark_rowbkground_selected_bigger;
                } else {
                    remove_bkground_res = R.drawable.bookmark_rowbkground_bigger;
                    remove_bkground_res_selected = R.drawable.bookmark_rowbkground_selected_bigger;
                }

                nRowBkgroundHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBigger) / density);

                break;
            case 2:
                layout = R.layout.wordtranslist_item_biggest;
                if (bInEditing)
                {
                    remove_bkground_res = R.drawable.remove_bookmark_rowbkground_biggest;
                    remove_bkground_res_selected = R.drawable.remove_bookmark_rowbkground_selected_biggest;
                } else {
                    remove_bkground_res = R.drawable.bookmark_rowbkground_biggest;
                    remove_bkground_res_selected = R.drawable.bookmark_rowbkground_selected_biggest;
                }

                nRowBkgroundHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBiggest) / density);

                break;
        }

        if(bInEditing) {
            bIsEditMode = true;
            // Only edit mode indents the text, by a resource size converted to dp.
            nEditModeIdent = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkEditModeTextIdentSize) / density);
        }

        int[] to = new int[]{R.id.WordItem, R.id.TransItem, R.id.list_item_entry_image};

        int iBmpHeight = myOtekLib.getImageSize(saveActivity, remove_bkground_res).y;
        // Scale rate for the row background bitmap: its height, as reported by getImageSize, over
        // the row height in dp. For example, a 120-high image on a 60 dp row gives 2.0.
        float fRate = (float) iBmpHeight / nRowBkgroundHeightDp;
        listItemAdapter2 = new SelectedAdapter2(
                saveActivity, myBookmarkContent.arrayItem, layout,
                to, nRowBkgroundWidth, nRowBkgroundHeightDp, nTextWidth,
                remove_bkground_res, remove_bkground_res_selected, fRate, bIsEditMode, nEditModeIdent);

        list_wordList.setAdapter(listItemAdapter2);

        // An empty list is hidden behind the empty-content label; otherwise the list is shown and
        // scrolled to the top.
        if(myBookmarkContent.arrayItem.size() > 0) {
            labelEmptyContent.setVisibility(View.GONE);
            list_wordList.setVisibility(View.VISIBLE);
            list_wordList.setSelection(0);
        } else {
            labelEmptyContent.setVisibility(View.VISIBLE);
            list_wordList.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces the listeners set in onCreateView with one handler per button; it must run after
     * those buttons are looked up.
     */
    private void setListeners() {
        btnEdit.setOnClickListener(clickEdit);
        btnChangeOrderMode.setOnClickListener(clickChangeOrderMode);
        btnMemorize.setOnClickListener(clickMemorize);
        btnReset.setOnClickListener(clickReset);
        btnTest.setOnClickListener(clickTest);
        btnStatistics.setOnClickListener(clickStatistics);
        btnManage.setOnClickListener(clickManage);
        btnCloseToolbar.setOnClickListener(clickCloseToolbar);
        btnSelectAll.setOnClickListener(clickSelectAll);
        btnUnselect.setOnClickListener(clickUnselect);
        btnRemove.setOnClickListener(clickRemove);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.leftBoundView) {
            clickLeftBoundView();
        } else if (id == R.id.rightBoundView) {
            clickRightBoundView();
        }
    }

    /**
     * Acts only on the "REFRESH_VIEW" title: it leaves edit mode and rereads the current bookmark
     * table, and other titles are ignored.
     */
    @Override
    public void passData(String table, String isbn, String title, String content, Bundle obj) {
        if( title.equals("REFRESH_VIEW") ) {
            if(bInEditing)
                switchEditMode();
            loadBookmarkContent();
            setListContent();
        }
    }
}
