/*
 * Shows one lesson's word list with its memorize status. The lesson is the subgroup picked by the
 * global XYWordUtilities.m_iCurSelectedSection and m_iCurSelectedRow. onAttach must run before
 * onCreateView, because every step reads resources and data through saveActivity. onCreateView
 * binds the views, sizes the background in setBackgroundLayout, then calls loadLesson. loadLesson
 * reads the words, sets each word's know flag and the summary label in setMemorizeStatus, and
 * builds the list in SetListContent. The test dialogs, the word detail dialog and the reset
 * confirmation all finish by running setMemorizeStatus and then SetListContent again. passData
 * re-sizes the background when an ad loads or fails to load.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.list.EntryItem;
import com.selvilia.xyword2000library.list.Item;
import com.selvilia.xyword2000library.list.SubgroupWordListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Listens for clicks on the four buttons through onClick, and for ad events from elsewhere through
 * passData.
 */
public class courseSubFragment extends Fragment implements View.OnClickListener, DataPassListener
{
    /**
     * These margins are passed to CreateHtmlHead as the top and left margins of the brief page in
     * the WebView.
     */
    final int kWebContentTopMargin = 4;
    final int kWebContentLeftMargin = 4;

    final List<Map<String, Object>> itemsDoc = new ArrayList<Map<String, Object>>();

    Button btnBack;
    Button btnMemorizedTest;
    Button btnUnitTest;
    Button btnReset;

    WebView webViewBrief;

    /**
     * words holds the lesson's words as read by loadLesson, and setMemorizeStatus overwrites their
     * know flags; items is rebuilt from words with the same indexes, so a list position indexes
     * both.
     */
    ArrayList<WordData> words = new ArrayList<WordData>();
    ArrayList<Item> items = new ArrayList<Item>();

    SubgroupWordListAdapter listItemAdapter;
    /**
     * Set in onAttach and used for every resource lookup and data-access object; it stays null
     * until the fragment is attached.
     */
    Activity saveActivity = null;

    FragmentTransaction transaction;
    FragmentManager fragmentManager;



    /**
     * Highlighted row of this fragment's list, read by the delayed runnables. It is separate from
     * XYWordUtilities.m_iCurSelectedRow, which picks the subgroup.
     */
    int m_iCurSelectedRow;
    int m_iCurFunction;

    LinearLayout layoutBackground = null;
    RelativeLayout layoutLessonTitle = null;

    TextView lessonTitleView;
    TextView labelMemorizeStatus;
    /**
     * Width of the list area in dp: the screen width, capped at 400 by setBackgroundLayout. It
     * sets the width of the HTML head and of the adapter rows.
     */
    private int m_iTableViewWidth = 0;
    /**
     * These two hold the global section and row as they were when the word detail dialog opened,
     * so the result handler can tell whether the dialog moved to another subgroup.
     */
    private int m_iSaveSelectedSection = 0;
    private int m_iSaveSelectedRow = 0;


    /**
     * Local copy of the selected subgroup's ID, title and, when used, detail; the ID keys every
     * read and write of the memorize table.
     */
    public SubGroupData m_subGroup = new SubGroupData();
    /**
     * Number of words read for the lesson. It is the total behind the memorize rate and the
     * don't-know count written on reset.
     */
    private int m_iTotalWordInSubGroup;


    ListView lessonListView;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        saveActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The "iAdViewHeight" argument is in pixels, since setBackgroundLayout divides it by
        // density; it stays 0 when no arguments were given.
        View rootView = inflater.inflate(R.layout.course_subindex, container, false);
        Bundle b = getArguments();

        int iAdViewHeight = 0;
        if(b != null)
        {
            iAdViewHeight = b.getInt("iAdViewHeight");
        }

        Point size = OtekLib.getScreenSizeInDp((Activity)getActivity());
        float scale = saveActivity.getResources().getDisplayMetrics().density;

        int lessonIndex_BkgViewTopMargin = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin) ;

        // Starting width in dp; setBackgroundLayout, called just below, may lower it to 400 before
        // loadLesson uses it.
        m_iTableViewWidth = size.x;

        new OtekLib(getActivity());

        layoutBackground = (LinearLayout)rootView.findViewById(R.id.layoutBackground);
        layoutLessonTitle = (RelativeLayout)rootView.findViewById(R.id.layoutLessonTitle);



        // Must come after layoutBackground and layoutLessonTitle are found, because
        // setBackgroundLayout edits their layout params and backgrounds.
        setBackgroundLayout(iAdViewHeight);


        btnBack = (Button)rootView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnMemorizedTest = (Button)rootView.findViewById(R.id.btnMemorizedTest);
        btnMemorizedTest.setOnClickListener(this);

        btnUnitTest = (Button)rootView.findViewById(R.id.btnUnitTest);
        btnUnitTest.setOnClickListener(this);

        btnReset = (Button)rootView.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(this);

        // The brief WebView is looked up and shown only under this flag; otherwise webViewBrief
        // stays null, and loadLesson calls setBriefInfo only under the same flag.
        if (XYWordUtilities.m_bWordDetailHasRootDescription)
        {
            webViewBrief = (WebView)rootView.findViewById(R.id.webViewBrief);
            webViewBrief.setVisibility(View.VISIBLE);
        }
        lessonTitleView = (TextView) rootView.findViewById(R.id.list_item_entry_title);
        labelMemorizeStatus = (TextView) rootView.findViewById(R.id.labelMemorizeStatus);

        lessonListView =(ListView)rootView.findViewById(R.id.WordList);
        lessonListView.setOnItemClickListener(didSelectRowAtIndexPath);


        // Runs last because it writes into the title view, the status label and the list bound
        // above.
        loadLesson();


        return rootView;
    }

    public void onClick(View v) {

        final int id = v.getId();
        if (id == R.id.btnBack)
        {
            clickBack();
        }
        else if (id == R.id.btnMemorizedTest)
        {
            clickMemorizedTest();
        }
        else if (id == R.id.btnUnitTest)
        {
            clickUnitTest();
        }
        else if (id == R.id.btnReset)
        {
            clickReset();
        }

    }

    public void onStop()
    {
        super.onStop();

    }

    /**
     * Works in dp throughout. Example: a 700 dp tall screen, tab bar 50, interval 10, status bar
     * 24 and a 150 px ad at density 3 (50 dp) give 700-50-10-24-50 = 566 dp, or 516 dp when the
     * full version flag is off.
     */
    private void setBackgroundLayout(int adViewHeight)
    {
        OtekLib lib = new OtekLib(getActivity());
        Point size = OtekLib.getScreenSizeInDp((Activity)getActivity());
        float scale = saveActivity.getResources().getDisplayMetrics().density;

        int lessonIndex_BkgViewTopMargin = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin) ;
        // The top margin dimension is in pixels, so it is divided by density before being
        // subtracted from dp screen sizes.
        int backgroundIntervalHeight = (int)(lessonIndex_BkgViewTopMargin/scale);

        Point actualSize = new Point();

        LinearLayout.LayoutParams originalLayoutParams = (LinearLayout.LayoutParams)layoutBackground.getLayoutParams();
        actualSize.x = size.x;
        actualSize.y = size.y - XYWordUtilities.m_iTabHeightInDp - backgroundIntervalHeight - XYWordUtilities.m_iStatusBarInDp -(int)(adViewHeight/scale);

        if(!XYWordUtilities.m_bIsFullVersion)
        {
            // In the non-full version a further 50 dp is taken from the height.
            actualSize.y -= 50;
        }


        // Only a screen wider than 400 dp changes the layout width, which is set in pixels through
        // convDpToPx. actualSize stays in dp for scaling the image.
        if (size.x > 400)
        {
            m_iTableViewWidth = 400;
            Integer actualWidthInPx = 0;
            actualWidthInPx = OtekLib.convDpToPx(saveActivity, 400);
            originalLayoutParams.width = actualWidthInPx;
            actualSize.x = 400;
        }

        int iMaxHeight = 0;
        // Upper bound on the height that ignores the ad. The navigation bar height is also taken
        // off unless the tablet flag says it is already included.
        iMaxHeight = (size.y - XYWordUtilities.m_iStatusBarInDp - XYWordUtilities.m_iTabHeightInDp);
        if(!XYWordUtilities.m_bMaxTestMainLayoutHeightTabletIncludeNaviBar) iMaxHeight -= (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.NavigationBarHeight)/scale);

        if (actualSize.y > iMaxHeight)
        {
            actualSize.y = iMaxHeight;
        }

        // The layout height is set explicitly only when the cap applies; otherwise the height from
        // the XML layout stays.
        if (actualSize.y > XYWordUtilities.kMaxLessonIndexBackgroundViewHeight)
        {
            Integer actualHeightInPx = 0;
            actualHeightInPx = OtekLib.convDpToPx(saveActivity, XYWordUtilities.kMaxLessonIndexBackgroundViewHeight);
            originalLayoutParams.height = actualHeightInPx;
            actualSize.y = XYWordUtilities.kMaxLessonIndexBackgroundViewHeight;
        }

        layoutBackground.setLayoutParams(originalLayoutParams);

        if(XYWordUtilities.m_bCustomizeMainBackgroundImage)
        {
            int bkgImageIDInDrawable = R.drawable.lessonindex_bkground2;
            Point CurImageSize = lib.getImageSize(saveActivity, bkgImageIDInDrawable);

            // Image-to-target ratios on each axis, keeping the smaller. Example: an 800x1200 image
            // for a 400x516 area gives fX = 2.0 and fY ≈ 2.33, so fScale = 2.0.
            float fYScale = (float) CurImageSize.y / actualSize.y;
            float fXScale = (float) CurImageSize.x / actualSize.x;
            float fScale = fYScale > fXScale ? fXScale : fYScale;

            Drawable backgroundDrawable =  lib.getTailoredDrawable(saveActivity, bkgImageIDInDrawable, actualSize.x, actualSize.y, fScale);

            layoutBackground.setBackground(backgroundDrawable);

            if(XYWordUtilities.m_bCustomizeLessonTitleBackgroundImage && layoutLessonTitle != null)
            {
                int lessonTitleBackgroundDrawableID = R.drawable.lesson_title_bkground;
                // Example: an area 400 dp wide gives a title 400 - 20 - 4 = 376 dp wide; the
                // height is the TitleBarHeight dimension converted to dp.
                int titleWidth = actualSize.x - 5 * 4 - 4;
                int titleHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.TitleBarHeight) / scale);

                Point titleImageSize = lib.getImageSize(saveActivity, lessonTitleBackgroundDrawableID);

                // The title image is scaled by height alone, so it fills the title bar's height.
                float fScaleTitle = (float) titleImageSize.y / titleHeight;

                Drawable backgroundTitleDrawable =  lib.getTailoredDrawable(saveActivity, lessonTitleBackgroundDrawableID, titleWidth, titleHeight, fScaleTitle);
                layoutLessonTitle.setBackground(backgroundTitleDrawable);
            }

        }


    }

    /**
     * Sends a full press of the back key, down then up, to the activity, so the activity's own
     * back handling runs as if the key were pressed.
     */
    private void clickBack()
    {
        getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }


    private void loadLesson()
    {
        // The lesson comes from the global selection, which the word detail dialog may change; the
        // result handler then calls loadLesson again.
        SubGroupData subGroup = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection).arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);


        m_subGroup.set_iID(subGroup.get_iID());
        m_subGroup.set_sTitle(subGroup.get_sTitle());

        XYWordDataAccess dataAccess = new XYWordDataAccess(getActivity());


        // Fills words for this subgroup ID; the last flag picks the word order used by the book.
        dataAccess.readWordsBySubGroup(m_subGroup.get_iID(), words, 0, XYWordUtilities.m_bUseBookWordOrder);

        m_iTotalWordInSubGroup = words.size();

        String strSubgroupTitle = m_subGroup.get_sTitle();

        String title = "";
        // The numbering index is zero-based, so index 2 with title "Foods" shows "3. Foods".
        if(XYWordUtilities.m_bShowNumberOnSubgroup) title = String.format("%d. %s", subGroup.get_iNumberingIndex() + 1,strSubgroupTitle );
        else title = strSubgroupTitle;

        // ";;" separates fields in subgroup text (setBriefInfo splits the detail on it); in the
        // title each one becomes a space.
        title = title.replace(";;", " ");

        lessonTitleView.setText(title);

        if (XYWordUtilities.m_bWordDetailHasRootDescription)
        {
            m_subGroup.set_sDetail(subGroup.get_sDetail());
            setBriefInfo(m_subGroup);
        }


        // Must come before SetListContent, because SetListContent copies each word's know flag
        // into its list row.
        setMemorizeStatus();

        SetListContent();

    }


    /**
     * Opens MemorizedTestFragment as a dialog tagged "dialog". The receiver's Handler is made on
     * the UI thread, so the refresh runs there.
     */
    private void clickMemorizedTest()
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        MemorizedTestFragment lessonTestDialog  = new MemorizedTestFragment();

        Bundle b = new Bundle();
        b.putInt("iSubGroup", m_subGroup.get_iID());
        b.putInt("ContentSource", 1);
        b.putParcelable("Receiver", new ResultReceiver(new Handler())
        {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData)
            {
                // Only result code 1 refreshes the status and the list; any other code leaves the
                // screen as it is.
                if (resultCode != 1) return;
                setMemorizeStatus();

                SetListContent();
            }
        });


        lessonTestDialog.setArguments(b);

        lessonTestDialog.show(transaction, "dialog");


    }

    /**
     * The sentence-test flag picks CombinedUnitTestFragment or UnitTestFragment. Both get the same
     * subgroup ID, ContentSource 1, and a receiver that refreshes on code 1.
     */
    private void clickUnitTest()
    {
        if(XYWordUtilities.m_bSupportSentenceTest)
        {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            CombinedUnitTestFragment lessonTestDialog  = new CombinedUnitTestFragment();

            Bundle b = new Bundle();
            b.putInt("iSubGroup", m_subGroup.get_iID());
            b.putInt("ContentSource", 1);
            b.putParcelable("Receiver", new ResultReceiver(new Handler())
            {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData)
                {
                    if (resultCode != 1) return;
                    setMemorizeStatus();

                    SetListContent();
                }
            });
            lessonTestDialog.setArguments(b);

            lessonTestDialog.show(transaction, "dialog");
        }
        else
        {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            UnitTestFragment lessonTestDialog  = new UnitTestFragment();

            Bundle b = new Bundle();
            b.putInt("iSubGroup", m_subGroup.get_iID());
            b.putInt("ContentSource", 1);
            b.putParcelable("Receiver", new ResultReceiver(new Handler())
            {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData)
                {
                    if (resultCode != 1) return;
                    setMemorizeStatus();

                    SetListContent();
                }
            });
            lessonTestDialog.setArguments(b);

            lessonTestDialog.show(transaction, "dialog");
        }

    }


    /**
     * Does two things. It sets each word's flag from the memorize table rows with status 1, and it
     * fills the summary label from the cached counts of the global SubGroupData.
     */
    protected void setMemorizeStatus()
    {
        List<Integer> iKnowWords = new ArrayList<Integer>();

        UserDataAccess dataAccess = new UserDataAccess(saveActivity);

        dataAccess.readWordsFromMemorizeTable(m_subGroup.get_iID(), 1, iKnowWords);

        // Clears every flag first, so a word no longer in the table doesn't stay marked as known.
        for(int i = 0; i < words.size(); i++)
        {
            words.get(i).set_iKnowStatus(0);
        }

        // Searches words for each known word number and stops at the first match, so only one word
        // is marked per number; numbers with no match are ignored.
        for (int i = 0; i < iKnowWords.size(); i++)
        {
            int iWordNumber = iKnowWords.get(i);
            for (int j = 0; j < words.size(); j++)
            {
                WordData wordData = words.get(j);
                if(wordData.get_iWordNumber() == iWordNumber)
                {
                    wordData.set_iKnowStatus(1);
                    break;
                }
            }
        }

        iKnowWords.clear();

        // The summary counts come from the cached global subgroup, not from iKnowWords, so they
        // show whatever was last stored there.
        SubGroupData subGroup = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection).arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);

        int iKnow = 0;
        int iDontKnow = 0;
        int iTotal = 0;

        // A negative cached count is read as 0.
        if (subGroup.get_iKnowCount() >= 0) iKnow = subGroup.get_iKnowCount();
        else iKnow = 0;

        iTotal = m_iTotalWordInSubGroup;
        iDontKnow = iTotal - iKnow;

        float fRate = 0;
        String strPerc;
        // The guard avoids division by zero. Example: 12 known out of 40 gives 0.3, so the label
        // gets 12, 28 and 30.0.
        if(iTotal > 0)
        {
            fRate = (float)iKnow / iTotal;
            strPerc = String.format("%.1f%%", fRate * 100);
        }
        else
        {
            fRate = 0;
        }

        // The resource template takes the known count, the don't-know count and the rate as a
        // percentage.
        String memorizeStatus = String.format(saveActivity.getString(R.string.MemorizeStatusTemplateKey), iKnow, iDontKnow, fRate*100);
        labelMemorizeStatus.setText(memorizeStatus);


    }

    /**
     * Builds a full HTML page. CreateHtmlHead makes the head from the list width, the margins,
     * "bg.jpg" and "subgroupstyle". The asset template makes the body after its placeholders are
     * replaced from the detail text.
     */
    private void setBriefInfo(SubGroupData subGroup)
    {
        StringBuilder sb = new StringBuilder("");

        webViewBrief.invalidate();

        sb.append(XYWordUtilities.CreateHtmlHead(saveActivity, m_iTableViewWidth, -1, 0, kWebContentTopMargin, kWebContentLeftMargin, "bg.jpg", "subgroupstyle"));


        String strHtmlTemplate = "templates2/subgroup-brief-template.htm";
        String strHtmlBodyTemplate = OtekLib.getTextFromFileInResource(strHtmlTemplate, saveActivity);

        // The first field fills %title and the second fills %brief; with a single field, %brief
        // stays in the page as written.
        String[] contentField = OtekLib.OtekStringSplit(subGroup.get_sDetail(), ";;");



        strHtmlBodyTemplate = strHtmlBodyTemplate.replace("%title", contentField[0]);
        if (contentField.length > 1)
        {
            strHtmlBodyTemplate = strHtmlBodyTemplate.replace("%brief", contentField[1]);
        }


        sb.append(strHtmlBodyTemplate);

        sb.append("</body></html>");

        // The asset base URL lets relative names such as bg.jpg in the head load from the app's
        // assets.
        webViewBrief.loadDataWithBaseURL("file:///android_asset/", sb.toString(), "text/html", "utf-8", null);


    }

    /**
     * Asks for confirmation before clearing the memorize data. On OK, the known words go back to
     * status 0, the subgroup counts are stored as 0 known and all unknown, and the screen is
     * refreshed.
     */
    private void clickReset()
    {
        String strMsg = saveActivity.getString(R.string.IfResetMemorizeDataKey);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setMessage(strMsg);


        builder.setPositiveButton(saveActivity.getString(R.string.OkKey), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {


                List<Integer> iKnowWords = new ArrayList<Integer>();
                UserDataAccess dataAccess = new  UserDataAccess(saveActivity);

                dataAccess.readWordsFromMemorizeTable(m_subGroup.get_iID(), 1, iKnowWords);

                // With no known words the per-word update is skipped, but the subgroup counts
                // below are still reset.
                if (iKnowWords.size() > 0)
                {
                    String wordNumbers = "";
                    // Joins the known word numbers with ";", so [5, 9, 12] becomes "5;9;12" for
                    // one update call.
                    for (int i = 0; i < iKnowWords.size(); i++)
                    {
                        if (wordNumbers.length() > 0) wordNumbers += ";";
                        wordNumbers += String.format("%d", iKnowWords.get(i));
                    }

                    dataAccess.updateKnowStatusOfMemorizeWord(m_subGroup.get_iID(), wordNumbers, 0); // KnowStatus = 0
                }

                dataAccess.setSubGroupMemorizeStatus(m_subGroup.get_iID(), 0, m_iTotalWordInSubGroup);

                // The cached global subgroup must be updated too, because setMemorizeStatus reads
                // its summary counts from there.
                SubGroupData group = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection).arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);

                group.set_iKnowCount(0);
                group.set_iDontKnowCount(m_iTotalWordInSubGroup);

                setMemorizeStatus();

                SetListContent();


            }
        });

        // Cancel does nothing more; the dialog just closes.
        builder.setNegativeButton(saveActivity.getString(R.string.CancelKey), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        });

        builder.show();

    }

    /**
     * Rebuilds items from words and makes a new adapter on every call; any exception is printed
     * and the list keeps its previous adapter.
     */
    protected void SetListContent() {

        try {
            OtekLib lib = new OtekLib(saveActivity);
            Point size = OtekLib.getScreenSizeInDp(saveActivity);

            items.clear();


            for (int i = 0; i < words.size(); i++) {
                WordData data = words.get(i);

                String entryText = data.get_sWord();

                // The row stores index i and the word's know flag, so its position matches the
                // word's index in words.
                items.add(new EntryItem(0, i, entryText, "", data.get_iKnowStatus()));
            }

            int listRowHeight = 0;
            float scale = saveActivity.getResources().getDisplayMetrics().density;

            int layoutResourceID = R.layout.list_item_course_subentry;
            // Font size 1 picks the bigger row height and layout, 2 the biggest, and any other
            // value the default; heights are converted from pixels to dp.
            switch (XYWordUtilities.m_iFontSize) {
                default:
                    listRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.SubgroupWordListTableRowHeight) / scale);
                    layoutResourceID = R.layout.list_item_course_subentry;
                    break;
                case 1:
                    listRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.SubgroupWordListTableRowHeightBigger) / scale);

                    layoutResourceID = R.layout.list_item_course_subentry_bigger;
                    break;
                case 2:
                    listRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.SubgroupWordListTableRowHeightBiggest) / scale);

                    layoutResourceID = R.layout.list_item_course_subentry_biggest;
                    break;
            }


            int iBkgImageIDInDrawable = R.drawable.subgroup_rowbkground;
            Point iBkgImageSize = lib.getImageSize(saveActivity, iBkgImageIDInDrawable);

            // Only the vertical ratio is used, so the row background is scaled to fit the row
            // height.
            float fYScale = (float) iBkgImageSize.y / listRowHeight;
            float fScale = fYScale;

            listItemAdapter = new SubgroupWordListAdapter(
                    saveActivity,
                    items,
                    layoutResourceID,
                    new int[]{R.id.list_item_entry_title, R.id.list_item_entry_image},
                    m_iTableViewWidth,
                    listRowHeight,
                    iBkgImageIDInDrawable,
                    R.drawable.subgroup_rowbkground_selected,
                    fScale);

            lessonListView.setAdapter(listItemAdapter);

            lessonListView.setDividerHeight(0);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Ignores an index outside words. Otherwise it records the index in m_iCurSelectedRow and
     * highlights that row, scrolling to it first when it is off screen.
     */
    private void setLessonListSelection(int index)
    {

        if (words.size() <= 0) return;
        if(index < 0 || index >= words.size()) return;

        int firstVisiblePosition = lessonListView.getFirstVisiblePosition();
        int lastVisiblePosition = lessonListView.getLastVisiblePosition();
        m_iCurSelectedRow = index;

        // Last below first means the list has no rows laid out yet; it scrolls after 800 ms and
        // highlights after 1000 ms, once rows exist.
        if(lastVisiblePosition < firstVisiblePosition)
        {
            new Handler().postDelayed(delayedScrollToItem, 800);

            new Handler().postDelayed(delayedSelectLesson, 1000);
            return;
        }

        if(index >= firstVisiblePosition && index <= lastVisiblePosition)
        {
            listItemAdapter.setSelectedPosition(index);
        }
        else
        {
            // setSelection scrolls the row into view; the highlight follows 200 ms later so it
            // lands on the row once shown.
            lessonListView.setSelection(index);
            new Handler().postDelayed(delayedSelectLesson, 200);
        }



    }


    /**
     * These runnables read m_iCurSelectedRow when they run, not when posted, so a change made
     * during the delay wins.
     */
    private Runnable delayedScrollToItem = new Runnable() {
        @Override
        public void run() {

            if (m_iCurSelectedRow >= 0) {
                lessonListView.setSelection(m_iCurSelectedRow);
            }
        }
    };

    private Runnable delayedSelectLesson = new Runnable() {
        @Override
        public void run() {

            if (m_iCurSelectedRow >= 0) {
                listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
            }
        }
    };

    /**
     * Posted after the word detail dialog returns, to reselect the row the dialog ended on.
     */
    private Runnable delayedsetListSelection = new Runnable() {
        @Override
        public void run() {

            setLessonListSelection(m_iCurSelectedRow);
        }
    };

    /**
     * Highlights the tapped row. On phones only, it also opens the word detail dialog at that row,
     * passing every word as "word^^number", for example "apple^^17".
     */
    AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

            setLessonListSelection(position);

            m_iCurSelectedRow = position;



            EntryItem item = (EntryItem) items.get(position);

            if (!XYWordUtilities.isPad)
            {
                ArrayList<String> datalist = new ArrayList<String>();

                for (int i = 0; i < words.size(); i++)
                {
                    WordData data = words.get(i);
                    String strItem = String.format("%s^^%d", data.get_sWord(), data.get_iWordNumber());
                    datalist.add(strItem);
                }

                // Saves the global selection so the result handler can tell whether the dialog
                // switched subgroup.
                m_iSaveSelectedSection = XYWordUtilities.m_iCurSelectedSection;
                m_iSaveSelectedRow = XYWordUtilities.m_iCurSelectedRow;

                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                courseContentDialogFragment contentExaminDialog = courseContentDialogFragment.newInstance();

                Bundle b = new Bundle();
                b.putInt("ContentSource", 1);
                b.putInt("present_as_subview", 0);
                b.putInt("index", m_iCurSelectedRow);
                b.putStringArrayList("datalist", datalist);
                b.putBoolean("ShowSubgroupTitle", false);
                b.putParcelable("Receiver", new ResultReceiver(new Handler())
                {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData)
                    {
                        if (resultCode != 1)return;

                        if (m_iSaveSelectedSection != XYWordUtilities.m_iCurSelectedSection || m_iSaveSelectedRow != XYWordUtilities.m_iCurSelectedRow)
                        {
                            // When the dialog changed the selected subgroup, the lesson is
                            // reloaded before reselecting.
                            loadLesson();
                        }

                        // "CurIndex" is the row the dialog ended on; it is reselected 500 ms
                        // later.
                        m_iCurSelectedRow = resultData.getInt("CurIndex");

                        // set selection
                        new Handler().postDelayed(delayedsetListSelection, 500);
                    }
                });

                contentExaminDialog.setArguments(b);

                contentExaminDialog.show(transaction, "dialog");
            }

            // Set on every tap, on tablets as well as phones.
            m_iCurFunction = 8;
        }
    };

    /**
     * "onAdLoaded" passes the ad height in pixels as text, and an empty value is ignored;
     * "onAdFailedToLoad" re-sizes as if there were no ad. Other events are ignored.
     */
    @Override
    public void passData(String sender, String tag, String event, String value, Bundle data)
    {
        if(event.equals("onAdLoaded"))
        {
            if(value.length() > 0)
            {
                int iAdHeight = Integer.parseInt(value);
                {
                    setBackgroundLayout(iAdHeight);
                }
            }
        }
        if(event.equals("onAdFailedToLoad"))
        {
            setBackgroundLayout(0);
        }
    }
}
