/*
 * Drives a tablet screen with three parts: a lesson index, the word list of the chosen lesson, and
 * an HTML detail pane that can read the words' audio aloud. Picking a lesson runs
 * selectRowAtIndex_LessonList. It writes the section and row into XYWordUtilities' static fields
 * and calls loadSubGroupContent, which loads the words and fills arrayReadIndex. Through
 * prepareWebContentBody it also fills arrayReadIndex_Translation and a cached HTML body, which
 * updateWebContent wraps in a header sized for the current orientation. Playback is a chain of
 * Handler-posted Runnables: a click prepares a clip with readAndSetVoiceFile, delayedRead plays
 * it, and the finishPlaying completion listener decides whether to repeat, step on, loop or move
 * to the next lesson. When background play is on, the clip list goes to the play service instead,
 * which reports back through passData. stopAudioAction cancels every pending Runnable and resets
 * the counters, so it runs before each new playback or content load.
 */
package com.selvilia.xyword2000library;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.CourseStatisticsData;
import com.selvilia.xyword2000library.data.MyNoteData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.data.WordDetailData;
import com.selvilia.xyword2000library.list.CourseListAdapter;
import com.selvilia.xyword2000library.list.EntryItem;
import com.selvilia.xyword2000library.list.Item;
import com.selvilia.xyword2000library.list.SectionItem;
import com.selvilia.xyword2000library.list.SingleSectionCourseListAdapter;
import com.selvilia.xyword2000library.list.SubgroupWordListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements DataPassListener so the background play service and other callers can report
 * completion and selection events through passData. View.OnClickListener is declared, but each
 * button gets its own listener field in setButtonListeners instead.
 */
public class courseTabletFragment extends Fragment implements View.OnClickListener, DataPassListener {
    Button btnLessonList;
    Button btnSetting;
    Button btnStatistics;
    Button btnResetAll;
    Button btnDisplayTranslation;
    Button btnRead;
    Button btnReadAll;
    Button btnReadAll_Explain;
    Button btnRecord;
    Button btnPlay;
    Button btnPlayLoop;
    Button btnMemorize;
    Button btnTest;
    Button btnReset;

    /**
     * Handed to the lesson list dialog opened in portrait. A message with what == 1 carries the
     * chosen flat row in arg1. The handler built in onCreateView maps that row back to a section
     * and item, then loads it.
     */
    public Handler detailHandler;

    LinearLayout panelMainCourseList;


    LinearLayout layoutWordListView;

    WebView wordDetailView;

    ListView subLessonListView;

    LinearLayout layoutWordDetailView;
    LinearLayout layoutLessonList;

    TextView labelTitle;
    TextView labelRecordTime;

    DialogFragment newFragment;

    /**
     * Only one of these two views is assigned, depending on
     * XYWordUtilities.m_bSingleSectionLessonIndexTable; the other stays null. Any code touching
     * them must test the same flag first.
     */
    ExpandableStickyListHeadersListView lessonListView;
    ListView lessonListViewSingleSection;

    /**
     * Left and top margin values substituted into the HTML header template by updateWebContent.
     */
    int kWebContentLeftMargin = 3;
    int kWebContentTopMargin = 5;
    int kBottomButtonBarHeight = 46;
    int kBottomButton_R_Margin = 12;
    int kBottomButtonSpacing = 10;

    float kWordPictureWidth = 150;
    float kMaxWordPictureHeight = 193;

    float kWordPictureWidth_iPad = 220;
    float kMaxWordPictureHeight_iPad = 283;

    final long kTimeDurationForReadAll = 1000;
    final int kMinimumPromptLabelWidth = 220;

    /**
     * Whether the detail web pane is shown beside the word list. It is read from and written to
     * the "SubgroupShowTranslation" preference. It also picks the read-all mode in doClickReadAll:
     * 2 when shown, 1 when hidden.
     */
    boolean m_bDisplayTranslation = true;

    /**
     * m_bReadCombinedWordSound marks an explain read-through in progress. The ForSignleWord flag
     * marks a one-word explain started from the web pane, which finishPlaying handles as a plain
     * single clip. m_bReadAllForSingleWord limits a mode 2 read-all to one word's sentences.
     * stopAudioAction clears the first three, but m_bPlayLoop survives it.
     */
    boolean m_bReadCombinedWordSound = false;
    boolean m_bReadCombinedWordSoundForSignleWord = false;
    boolean m_bReadAllForSingleWord = false;
    boolean m_bPlayLoop = false;

    /**
     * Snapshots of the global settings, taken when the settings dialog opens. The result receiver
     * compares them with the new values so it refreshes only what depends on a changed setting.
     */
    int m_iFontSize;
    int m_iLessonIndexStyle;
    boolean m_bUseBookWordOrder;

    /**
     * Memorize figures for the open lesson. loadSubLessonData sets the total and setMemorizeStatus
     * derives the rest from it.
     */
    float m_SubGroup_iProgress;
    int m_SubGroup_iRemember;
    int m_SubGroup_iNotRemember;
    int m_iTotalWordInSubGroup;
    /**
     * Index of the clip being read in a read-all: into arrayReadIndex in mode 1, into
     * arrayReadIndex_Translation in mode 2. A value of -1 means no read-all is running, and
     * finishPlaying uses that to tell read-all apart from explain or single-clip playback.
     */
    int m_nNextReadIndex = -1;
    /**
     * Mode 1 reads one clip per word from arrayReadIndex. Mode 2 reads every sentence clip from
     * arrayReadIndex_Translation, grouped by the word each belongs to.
     */
    int m_iReadAllMode;
    /**
     * Position in arrayReadIndex_Translation of the first clip of the word now being read in mode
     * 2. restartReadAtIndex jumps back here to repeat the whole word.
     */
    int m_iStartReadIndexOfWord;

    /**
     * adjustVolume saves the music-stream volume here before lowering it, and m_bVolumeLowered
     * tells restoreVolume there is something to put back. m_bAdjustVolume is set per clip by
     * readAndSetVoiceFile when the clip ID carries extra ';' fields.
     */
    int m_iSaveVolumeLevel;
    boolean m_bAdjustVolume = false;
    boolean m_bVolumeLowered = false;

    private CourseListAdapter listItemAdapter = null;
    private SingleSectionCourseListAdapter listItemAdapterSingleSection = null;
    /**
     * Flat lesson rows and section headers, both built by setListContent. items holds only
     * EntryItem objects. A row's position in items is the m_iCurSelectedRow value used throughout.
     * Each row's section_index and item_index point back into XYWordUtilities.m_arrayMainGroup.
     */
    ArrayList<Item> items = new ArrayList<Item>();
    ArrayList<Item> headers = new ArrayList<Item>();

    /**
     * Rows of the word list, rebuilt by setListContent_WordList: one EntryItem per word, whose
     * last argument carries that word's know status.
     */
    ArrayList<Item> items_subLessonList = new ArrayList<Item>();
    ArrayList<Item> headers_subLessonList = new ArrayList<Item>();

    /**
     * m_iCurSelectedRow is the flat row in items of the open lesson. m_iCurSelectedRow_WordList is
     * the position in words of the highlighted word, or -1 when none is picked; read-all then
     * starts from word 0.
     */
    int m_iCurSelectedRow = -1;
    int m_iCurSelectedRow_WordList = -1;

    /**
     * Set in onAttach and used for resources, preferences, dialogs and audio throughout; nothing
     * in this class clears it.
     */
    Activity saveActivity = null;
    /**
     * Database ID of the open lesson. Memorize, reset, test and subgroup-detail queries use it as
     * their key.
     */
    int m_SubGroup_iID = 0;
    /**
     * Words of the open lesson in reading order. Their indices line up with arrayReadIndex, with
     * the word list rows and with the last ';;' field of each arrayReadIndex_Translation entry.
     */
    ArrayList<WordData> words = new ArrayList<WordData>();

    /**
     * Seconds elapsed in the current recording, shown as minutes and seconds by the timer
     * Runnable.
     */
    int m_iRecordTime;

    /**
     * Repeat counters, each compared with the XYWordUtilities setting of the same name. The first
     * counts plays of a single clip. The second counts plays of one clip within read-all. The
     * third counts repeats of a whole word in mode 2, or plays of an explain clip.
     */
    int m_iSingleWordSentReadingTimes;
    int m_iWordSentReadingTimes;
    int m_iUnitReadintTimes;
    int m_iEditMyNoteWordIndex = 0;

    /**
     * HTML body of all words in the lesson, built by prepareWebContentBody without the head. It
     * still holds the %seperate_line_width placeholder, which updateWebContent fills for the
     * current width.
     */
    private String m_sWebContentBody = "";
    /**
     * Combined-sound ID of the word being read in an explain read-through. finishPlaying replays
     * it until the unit count is reached.
     */
    private String m_sCurVoiceID = "";

    private SubgroupWordListAdapter sublistItemAdapter = null;

    /**
     * Screen width and height in dp, worked out once in onCreateView. Only the height is passed
     * on, as the page height in the HTML header.
     */
    int m_webViewWidth = 0;
    int m_webViewHeight = 0;

    /**
     * arrayReadIndex holds one decoded voice ID per word. arrayReadIndex_Translation holds one
     * entry per readable sentence, built as generateWordDetailHtml's entry plus
     * ";;wordNumber;;wordIndex". Readers split on ";;" and take part 0 as the clip, part 1 as the
     * HTML table ID to highlight and part 3 as the word's index in words. So each sentence entry
     * must itself hold two ';;'-joined parts.
     */
    private List<String> arrayReadIndex = new ArrayList<String>();
    private List<String> arrayReadIndex_Translation = new ArrayList<String>();

    /**
     * A non-null handler means its Runnable is still pending. isPlayingAudio counts the three read
     * handlers as playing, and stopAudioAction removes their callbacks and nulls them. Every post
     * site cancels the old handler first, so at most one copy of each Runnable is queued.
     */
    private Handler mDelayedReadHandler = null;
    private Handler mDelayedReadAllHandler = null;
    private Handler mDelayedReadAll_ExplainHandler = null;
    private Handler updateTimerHandler = null;
    /**
     * Spinner shown by loadSubGroupContent while the HTML loads. onPageFinished dismisses it, as
     * does onDestroy or the next load.
     */
    private ProgressDialog processingDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.course_tablet, container, false);
        // findViews must run before anything below touches a view field; each of them would be
        // null until then.
        findViews(rootView);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Converts pixels to dp. For example, 2560x1600 px at density 2.0 gives a width of 1280
        // and a height of 800 minus (int)(90 * 2.0) = 620.
        m_webViewWidth = (int) (metrics.widthPixels / metrics.density);
        m_webViewHeight = (int) (metrics.heightPixels / metrics.density) - (int) (90 * metrics.density);

        // Also installs mWebClient on the detail view. It must be in place before
        // loadSubGroupContent loads HTML, because its onPageFinished is what dismisses the
        // spinner.
        setButtonListeners();

        //读取上次打开时wordlist是否显示translations
        SharedPreferences preferences = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        // Restores the translation visibility from the previous session. It defaults to shown when
        // the preference has never been written.
        m_bDisplayTranslation = preferences.getBoolean("SubgroupShowTranslation", true);

        // When translations are shown, the word list takes its fixed tablet width so the detail
        // pane fits beside it. When hidden, the list fills the row. The explain read-through
        // button is enabled or disabled along with the pane, matching
        // doClickDisplayTranslationSwitch.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutWordListView.getLayoutParams();
        if(m_bDisplayTranslation)
        {
            btnDisplayTranslation.setText(getResources().getString(R.string.HideTranslationKey));
            layoutWordDetailView.setVisibility(View.VISIBLE);
            params.width = saveActivity.getResources().getDimensionPixelSize(R.dimen.WordListViewWidth_Tablet);

            if(XYWordUtilities.m_bSupportCombinedWordSound && btnReadAll_Explain != null)
                btnReadAll_Explain.setEnabled(true);
        }
        else
        {
            btnDisplayTranslation.setText(getResources().getString(R.string.ShowTranslationKey));
            layoutWordDetailView.setVisibility(View.GONE);
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;

            if(XYWordUtilities.m_bSupportCombinedWordSound && btnReadAll_Explain != null)
                btnReadAll_Explain.setEnabled(false);
        }
        layoutWordListView.setLayoutParams(params);

        // The lesson list is built first, because the flat row worked out further down indexes
        // into items. The lesson named by the static section and row indices is then loaded. Those
        // indices must already point at a valid lesson, or the get calls throw.
        setListContent();
        XYWordUtilities utilities = new XYWordUtilities();
        SubGroupData data = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection).arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);
        m_SubGroup_iID = data.get_iID();
        loadSubGroupContent(data);

        // Shows or hides the inline lesson panel for the stored orientation and schedules a web
        // content rebuild.
        if(XYWordUtilities.IsLANDSCAPE)
            doRotate(Configuration.ORIENTATION_LANDSCAPE);
        else
            doRotate(Configuration.ORIENTATION_PORTRAIT);

        // Gives the loop button the drawable for the current loop state. That state starts as
        // false for a new fragment.
        if(m_bPlayLoop)
            btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.ipad_loop_status));
        else
            btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.ipad_unloop_status));

        // Receives the row picked in the portrait lesson list dialog. It records the row, loads
        // that lesson through selectRowAtIndex_LessonList, and highlights it in whichever lesson
        // list view is in use.
        detailHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                if(msg.what == 1)
                {
                    m_iCurSelectedRow = msg.arg1;
                    EntryItem entryItem = (EntryItem) items.get(m_iCurSelectedRow);
                    selectRowAtIndex_LessonList(entryItem.section_index, entryItem.item_index);
                    if(XYWordUtilities.m_bSingleSectionLessonIndexTable)
                        setListSelection_LessonListSingleSection(m_iCurSelectedRow);
                    else
                        setListSelection_LessonList(m_iCurSelectedRow);
                }
            };
        };

        // Converts the static section and row pair into the flat position used by items and by
        // both lesson list views.
        m_iCurSelectedRow = utilities.getTableRowIndexFromSectionAndRowIndex(XYWordUtilities.m_iCurSelectedSection, XYWordUtilities.m_iCurSelectedRow);

        //保存user馬上使用／進入目錄時所在的tab的index
        utilities.saveCurrentTabIndex(saveActivity);

        // The first-use screen appears while this preference is false; this class only reads the
        // flag and never writes it.
        Boolean bAlreadyShowFirstUseScreen = preferences.getBoolean("AlreadyShowFirstUseScreen", false);
        if(!bAlreadyShowFirstUseScreen)
            showFirstUseScreen();

        // Highlights the open lesson. If the list has not been laid out yet, the highlight is
        // posted for later.
        if(XYWordUtilities.m_bSingleSectionLessonIndexTable)
            setListSelection_LessonListSingleSection(m_iCurSelectedRow);
        else
            setListSelection_LessonList(m_iCurSelectedRow);

        //已經在wordlist tab中選取某一單字時，show中文解釋
        setListSelection_WordList(m_iCurSelectedRow_WordList, true);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so callbacks that outlive a view rebuild still have a context for resources,
        // preferences and the audio service.
        saveActivity = activity;
    }

    @Override
    public void onStop()
    {
        // Puts back any volume lowered for the last clip. The open lesson row is then saved with
        // commit, which writes synchronously before the fragment stops.
        restoreVolume();

        //記下本次已經進入的course
        SharedPreferences preferences = saveActivity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("LastLessonIndexSelectedRow", m_iCurSelectedRow);
        editor.commit();

        super.onStop();
    }

    @Override
    public void onPause()
    {
        // Audio keeps going when the background service is playing. Otherwise foreground playback
        // is stopped, but the service is left running (false argument).
        boolean bStopAudio = true;
        if(XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null && XYWordUtilities.playMusicService.isPlaying())
            bStopAudio = false;

        if(bStopAudio) {
            stopAudioAction(false);
        }

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // The spinner is dismissed so its window does not outlive the fragment. Then all playback
        // stops, including the background service.
        if(processingDialog != null) {
            processingDialog.dismiss();
            processingDialog = null;
        }

        stopAudioAction(true);
        super.onDestroy();
    }

    @Override public void onResume() {
        super.onResume();
        // Asks the host activity to show an interstitial. The cast requires the host to implement
        // DataPassListener; any other host throws ClassCastException here.
        Activity parent = getActivity();
        if(parent != null){
            DataPassListener listener = (DataPassListener)parent;
            listener.passData("", "", "SHOW_INTERSTITIAL_AD", "1", null);
        }
    }

    private void findViews(View rootView) {
        btnLessonList = (Button) rootView.findViewById(R.id.btnLessonList);
        btnSetting = (Button) rootView.findViewById(R.id.btnSetting);
        btnStatistics = (Button) rootView.findViewById(R.id.btnStatistics);
        btnResetAll = (Button) rootView.findViewById(R.id.btnResetAll);
        // Both modes use the same view id. Single-section mode uses the plain ListView wrapped
        // inside the sticky-header view. Otherwise the expandable sticky-header list itself is
        // kept, so its sections can be collapsed.
        if(XYWordUtilities.m_bSingleSectionLessonIndexTable)
            lessonListViewSingleSection = ((StickyListHeadersListView) rootView.findViewById(R.id.WordList)).getWrappedList();
        else
        {
            lessonListView = (ExpandableStickyListHeadersListView) rootView.findViewById(R.id.WordList);
            if(XYWordUtilities.m_bIndexTableHeaderCanBeClosed)
            {
                // Accordion behaviour: tapping a collapsed header collapses every open one and
                // expands the tapped one; tapping an open header just collapses it. The loop
                // passes section positions as header IDs, so header IDs must equal section indices
                // for the right groups to collapse.
                lessonListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
                    @Override
                    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                        if(lessonListView.isHeaderCollapsed(headerId))
                        {
                            for(int i=0; i<headers.size(); i++)
                            {
                                if(lessonListView.isHeaderCollapsed(i) == false)
                                    lessonListView.collapse(i);
                            }
                            lessonListView.expand(headerId);
                        }
                        else
                        {
                            lessonListView.collapse(headerId);
                        }
                    }
                });
            }
        }

        btnDisplayTranslation = (Button) rootView.findViewById(R.id.btnDisplayTranslation);
        btnRead = (Button) rootView.findViewById(R.id.btnRead);
        btnReadAll = (Button) rootView.findViewById(R.id.btnReadAll);
        btnReadAll_Explain = (Button) rootView.findViewById(R.id.btnReadAll_Explain);
        btnRecord = (Button) rootView.findViewById(R.id.btnRecord);
        btnPlay = (Button) rootView.findViewById(R.id.btnPlay);
        btnPlayLoop = (Button) rootView.findViewById(R.id.btnPlayLoop);
        btnMemorize = (Button) rootView.findViewById(R.id.btnMemorize);
        btnTest = (Button) rootView.findViewById(R.id.btnTest);
        btnReset = (Button) rootView.findViewById(R.id.btnReset);

        panelMainCourseList = (LinearLayout) rootView.findViewById(R.id.panelMainCourseList);

        layoutWordListView = (LinearLayout)rootView.findViewById(R.id.layoutWordListView);

        wordDetailView = (WebView) rootView.findViewById(R.id.LessonDetail);
        subLessonListView = (ListView) rootView.findViewById(R.id.SubWordList);
        layoutWordDetailView = (LinearLayout)rootView.findViewById(R.id.layoutWordDetailView);

        layoutLessonList = (LinearLayout)rootView.findViewById(R.id.layoutLessonList);

        labelTitle = (TextView)rootView.findViewById(R.id.labelTitle);
        labelRecordTime = (TextView)rootView.findViewById(R.id.labelRecordTime);
    }

    private void setButtonListeners()
    {
        btnLessonList.setOnClickListener(clickLessonList);
        btnSetting.setOnClickListener(clickSetting);
        btnStatistics.setOnClickListener(clickStatistics);
        btnResetAll.setOnClickListener(clickResetAll);
        btnRead.setOnClickListener(clickRead);
        btnReadAll.setOnClickListener(clickReadAll);
        // The explain read-all button is shown and wired only when combined word sound is
        // supported; otherwise it keeps its layout visibility and gets no listener.
        if(XYWordUtilities.m_bSupportCombinedWordSound && btnReadAll_Explain != null)
        {
            btnReadAll_Explain.setVisibility(View.VISIBLE);
            btnReadAll_Explain.setOnClickListener(clickReadAll_Explain);
        }
        btnRecord.setOnClickListener(clickRecord);
        btnPlay.setOnClickListener(clickPlay);
        btnPlayLoop.setOnClickListener(clickPlayLoop);
        btnMemorize.setOnClickListener(clickMemorizePractice);
        btnTest.setOnClickListener(clickUnitTest);
        btnReset.setOnClickListener(clickReset);
        btnDisplayTranslation.setOnClickListener(clickDisplayTranslationSwitch);

        // Attaches the click listener that matches the lesson list view created in findViews.
        if(XYWordUtilities.m_bSingleSectionLessonIndexTable)
            lessonListViewSingleSection.setOnItemClickListener(didSelectRowAtIndexPath_LessonListSingleSection);
        else
            lessonListView.setOnItemClickListener(didSelectRowAtIndexPath_LessonList);

        // Every word list click goes to didSelectRowAtIndexPath_WordList.
        subLessonListView.setOnItemClickListener(didSelectRowAtIndexPath_WordList);

        // JavaScript must be on, because highlightSentence and scrollToTable call functions in the
        // page through javascript: URLs. Zoom works by gesture, with the on-screen controls
        // hidden.
        wordDetailView.getSettings().setJavaScriptEnabled(true);
        wordDetailView.getSettings().setDomStorageEnabled(true);
        wordDetailView.getSettings().setBuiltInZoomControls(true);
        wordDetailView.getSettings().setDisplayZoomControls(false);
        // mWebClient turns action links in the page into app actions and dismisses the spinner
        // when a page finishes.
        wordDetailView.setWebViewClient(mWebClient);
        wordDetailView.setBackgroundColor(Color.TRANSPARENT);

        // JavaScript alerts are passed on to the default chrome handling unchanged.
        wordDetailView.setWebChromeClient((new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        }));
    }

    private void doRotate(int nOrientation)
    {
        // In landscape the lesson panel sits inline, so the portrait dialog is dismissed and the
        // button that opens it is hidden. In portrait the panel is hidden and the button comes
        // back.
        if (nOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if(panelMainCourseList != null)
                panelMainCourseList.setVisibility(View.VISIBLE);
            if(newFragment != null)
                newFragment.dismiss();

            if(btnLessonList != null)
                btnLessonList.setVisibility(View.GONE);
        }
        else
        {
            if(panelMainCourseList != null)
                panelMainCourseList.setVisibility(View.GONE);

            if(btnLessonList != null)
                btnLessonList.setVisibility(View.VISIBLE);
        }

        // Rebuilds the HTML 100 ms later. delayedUpdateWebContent measures the screen again rather
        // than trusting nOrientation.
        new Handler().postDelayed(delayedUpdateWebContent, 100);
    }

    private Runnable delayedUpdateWebContent = new Runnable() {
        @Override
        public void run() {
            // Picks the layout by comparing dp width with height: for example, 1280x800 counts as
            // landscape and 800x1280 as portrait.
            Point dispWH = OtekLib.getScreenSizeInDp(saveActivity);
            if(dispWH.x > dispWH.y)
                updateWebContent(Configuration.ORIENTATION_LANDSCAPE);
            else
                updateWebContent(Configuration.ORIENTATION_PORTRAIT);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        doRotate(newConfig.orientation);
    }

    protected void stopAudioAction(boolean bStopBackgroundService)
    {
        // Returns with nothing changed when the fragment has no activity or window, for example
        // after it has been detached.
        if(getActivity() == null)
            return;
        if(getActivity().getWindow() == null)
            return;

        restoreVolume();
        // Clears the keep-screen-on flag that both read-all paths set.
        saveActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Cancels the recording timer and every pending read Runnable. After this, isPlayingAudio
        // relies only on the players' own state.
        if(updateTimerHandler != null) {
            updateTimerHandler.removeCallbacks(updateTimerThread);
            updateTimerHandler = null;
        }
        if(mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        if(mDelayedReadAllHandler != null) {
            mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
            mDelayedReadAllHandler = null;
        }
        if(mDelayedReadAll_ExplainHandler != null) {
            mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
            mDelayedReadAll_ExplainHandler = null;
        }
        // Ends any explain read-through, so the next completion does not take the explain branch.
        m_bReadCombinedWordSound = false;

        // The background service is stopped only when asked; onPause passes false so background
        // play survives it.
        if(bStopBackgroundService && XYWordUtilities.playMusicService != null)
            XYWordUtilities.playMusicService.stopAllAudioActions();

        // Stops both the player and the recorder, so this call also ends a recording in progress.
        XYWordUtilities.stopAudio();
        XYWordUtilities.StopRecord();

        // Resetting m_nNextReadIndex to -1 takes finishPlaying out of the read-all branch. The
        // counters restart at 0 for the next playback.
        m_nNextReadIndex = -1;
        m_iWordSentReadingTimes = 0;
        m_iUnitReadintTimes = 0;
        m_bReadCombinedWordSoundForSignleWord = false;
        m_bReadAllForSingleWord = false;
        m_iSingleWordSentReadingTimes = 0;

        // A non-null btnRead stands for all toolbar views having been found. All playback buttons
        // are re-enabled and get their idle drawables back.
        if(btnRead != null) {
            btnRead.setEnabled(true);
            btnReadAll.setEnabled(true);
            btnRecord.setEnabled(true);
            btnPlay.setEnabled(true);
            if(XYWordUtilities.m_bSupportCombinedWordSound && btnReadAll_Explain != null) {
                btnReadAll_Explain.setEnabled(true);
                btnReadAll_Explain.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_read_all_explain_selector));
            }

            btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_read_selector));
            btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_read_all_selector));
            btnRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_record_selector));
            btnPlay.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_play_selector));

            labelRecordTime.setVisibility(View.INVISIBLE);
        }
    }

    private boolean isPlayingAudio()
    {
        // Returns true while the background service is playing, while the foreground player is
        // playing, or while any read Runnable is still pending. A tap in the gap between two clips
        // therefore still counts as a stop.
        boolean bPlaying = false;
        if(XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null)
            bPlaying = XYWordUtilities.playMusicService.isPlaying();

        if(!bPlaying && (XYWordUtilities.IsPlayingAudio() || mDelayedReadHandler != null || mDelayedReadAllHandler != null || mDelayedReadAll_ExplainHandler != null))
            bPlaying = true;

        return bPlaying;
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener)
    {
        // Neither back nor an outside tap can dismiss the dialog, so one of the two buttons must
        // be chosen.
        new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(R.string.OkKey, okListener)
                .setNegativeButton(R.string.CancelKey, cancelListener)
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 222 is the request code clickRecord uses for RECORD_AUDIO. When granted, recording
        // starts at once. A denial returns before the superclass call. Empty results and other
        // codes reach the superclass call.
        switch (requestCode)
        {
            case 222:
            {
                if(grantResults.length>0)
                {
                    if(grantResults[0]== PackageManager.PERMISSION_GRANTED)
                    {
                        doClickRecord();
                    }
                    else
                    {
                        return;
                    }
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setDefaultVoiceData(int iIndex)
    {
        // An out-of-range index falls back to word 0; for example, -1 with ten words loads word 0.
        // When arrayReadIndex is empty, nothing is loaded.
        if(iIndex < 0 || iIndex >= words.size())
            iIndex = 0;

        if(iIndex >= arrayReadIndex.size())
            return;

        String sWordContent = arrayReadIndex.get(iIndex);
        // Asks getVoiceData for the word's clip under the name word_audio_file.mp3. clickRead
        // later passes that same file name to setVoiceFile.
        XYWordDataAccess dataAccess = new XYWordDataAccess(saveActivity);
        dataAccess.getVoiceData(sWordContent, 1, "word_audio_file.mp3");
    }

    private void showLessonListDialog()
    {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        newFragment = LessonListDialogFragment.newInstance(2, m_iCurSelectedRow, detailHandler);
        newFragment.show(ft, "dialog");
    }

    private View.OnClickListener clickDialogBackground = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doClickDialogBackground();
        }
    };

    void doClickDialogBackground()
    {
    }

    private View.OnClickListener clickLessonList = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doClickLessonList();
        }
    };

    void doClickLessonList()
    {
        // The list dialog is only needed in portrait; landscape shows the lesson panel inline.
        if(!XYWordUtilities.IsLANDSCAPE)
            showLessonListDialog();
    }

    private View.OnClickListener clickSetting = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // These snapshots are compared in the result receiver below to see which settings the
            // dialog changed.
            m_iFontSize = XYWordUtilities.m_iFontSize;
            m_iLessonIndexStyle = XYWordUtilities.m_iLessonIndexStyle;
            m_bUseBookWordOrder = XYWordUtilities.m_bUseBookWordOrder;

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            final SettingFragmentTablet newFragment = SettingFragmentTablet.newInstance();

            final Bundle args = new Bundle();
            // The dialog reports back through a ResultReceiver bound to a main-thread Handler;
            // only result code 1 triggers a refresh.
            args.putParcelable("Receiver", new ResultReceiver(new Handler()){
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if(resultCode == 1)
                    {
                        // A change of word order reloads the open lesson, so words and both read
                        // lists follow the new order.
                        if(XYWordUtilities.m_bUseBookWordOrder != m_bUseBookWordOrder)
                            selectRowAtIndex_LessonList(XYWordUtilities.m_iCurSelectedSection, XYWordUtilities.m_iCurSelectedRow);

                        // A font size change rebuilds both lists and the HTML, since row heights,
                        // layouts and the CSS name depend on it. A style change alone rebuilds
                        // only the lesson list. The panel background is reset to the current style
                        // in every case.
                        if(XYWordUtilities.m_iFontSize != m_iFontSize)
                        {
                            setListContent();
                            setListContent_WordList();
                            Point dispWH = OtekLib.getScreenSizeInDp(saveActivity);
                            if(dispWH.x > dispWH.y)
                                updateWebContent(Configuration.ORIENTATION_LANDSCAPE);
                            else
                                updateWebContent(Configuration.ORIENTATION_PORTRAIT);
                        }
                        else
                        {
                            if(XYWordUtilities.m_iLessonIndexStyle != m_iLessonIndexStyle) {
                                setListContent();
                            }
                        }

                        if(layoutLessonList != null) {
                            if(XYWordUtilities.m_iLessonIndexStyle == 1)
                                layoutLessonList.setBackgroundResource(R.drawable.courselist_bkground_ipad_decoration);
                            else
                                layoutLessonList.setBackgroundResource(R.drawable.courselist_bkground_ipad);
                        }
                    }
                }
            });
            newFragment.setArguments(args);

            newFragment.show(ft, "dialog");
        }
    };

    private View.OnClickListener clickStatistics = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doClickStatistics();
        }
    };

    void doClickStatistics()
    {
        // Two data-access calls fill one CourseStatisticsData: first the lesson and word totals,
        // then the unmemorized-word and finished-lesson counts.
        CourseStatisticsData data = new CourseStatisticsData();

        XYWordDataAccess dataAccess = new XYWordDataAccess(getActivity());
        dataAccess.getSubGroupAndWordCount(data);

        UserDataAccess userDataCccess = new UserDataAccess(saveActivity);
        userDataCccess.getCountOfUnmemorizedWordAndFinishedSubGroup(data);

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Create and show the dialog.
        UnitStatisticsDialogFragment newFragment = UnitStatisticsDialogFragment.newInstance();
        Bundle args = new Bundle();
        // The dialog gets a content source of 4, the four counts and a fixed 500 by 1080 view
        // size.
        args.putInt("iContentSource", 4);
        args.putInt("iTotalSubGroup", data.get_iTotalSubGroup());
        args.putInt("iTotalWord", data.get_iTotalWord());
        args.putInt("iUnMemorizedWordCount", data.get_iUnMemorizedWordCount());
        args.putInt("iFinishedSubGroupCount", data.get_iFinishedSubGroupCount());

        args.putInt("viewWidth", 500);
        args.putInt("viewHeight", 1080);
        args.putString("dialogTitle", getActivity().getString(R.string.UnitStatisticsKey));

        newFragment.setArguments(args);

        newFragment.show(ft, "dialog");
    }

    private View.OnClickListener clickCourseStatisticsMain = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doClickCourseStatisticsMain();
        }
    };

    void doClickCourseStatisticsMain()
    {
        doClickStatistics();
    }

    private View.OnClickListener clickResetAll = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Playback stops before the confirmation appears, so no clip from the old state keeps
            // playing over the reset.
            stopAudioAction(true);

            String sMsg = String.format(saveActivity.getString(R.string.IfResetAllDataKey), getActivity().getString(R.string.AllKey));
            AlertDialog.Builder aDialog = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            aDialog.setMessage(sMsg);

            aDialog.setPositiveButton(saveActivity.getString(R.string.OkKey), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On OK all memorized words are reset and the lesson statuses are recomputed.
                    // The lesson list and the open lesson are rebuilt from the new data, and the
                    // word selection is cleared.
                    UserDataAccess dataAccess = new UserDataAccess(saveActivity);
                    dataAccess.resetAllMemorizedWords();
                    XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);
                    setListContent();

                    SubGroupData data = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection).arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);
                    loadSubGroupContent(data);

                    m_iCurSelectedRow_WordList = -1;
                }
            });

            aDialog.setNegativeButton(saveActivity.getString(R.string.CancelKey), new DialogInterface.OnClickListener() {
                // do nothing – it will close on its own
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            aDialog.show();
        }
    };

    private View.OnClickListener clickReset = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            stopAudioAction(true);

            String sMsg = String.format(saveActivity.getString(R.string.IfResetMemorizeDataKey), getActivity().getString(R.string.AllKey));
            AlertDialog.Builder aDialog = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            aDialog.setMessage(sMsg);

            aDialog.setPositiveButton(saveActivity.getString(R.string.OkKey), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Collects this lesson's remembered word numbers (status 1) and joins them
                    // with ';'. For example, [12, 40, 41] becomes "12;40;41", and one call sets
                    // all of them back to status 0.
                    List<Integer> arrayRemember = new ArrayList<Integer>();
                    UserDataAccess dataAccess = new UserDataAccess(saveActivity);
                    dataAccess.readWordsFromMemorizeTable(m_SubGroup_iID, 1, arrayRemember);
                    if (arrayRemember.size() > 0) {
                        String sList = "";
                        for (int i = 0; i < arrayRemember.size(); i++) {
                            if (sList.length() > 0)
                                sList += ";";
                            sList += String.format("%d", arrayRemember.get(i));
                        }

                        dataAccess.updateKnowStatusOfMemorizeWord(m_SubGroup_iID, sList, 0);
                    }
                    // Passes 0 and the lesson's word total to setSubGroupMemorizeStatus, then
                    // rebuilds the lists so the 0 progress shows.
                    dataAccess.setSubGroupMemorizeStatus(m_SubGroup_iID, 0, m_iTotalWordInSubGroup);
                    setListContent();

                    SubGroupData data = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection).arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);
                    loadSubGroupContent(data);

                    m_iCurSelectedRow_WordList = -1;
                }
            });
            aDialog.setNegativeButton(saveActivity.getString(R.string.CancelKey), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            aDialog.show();
        }
    };

    private View.OnClickListener clickRead = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //正在播放時按下為停止
            if(isPlayingAudio())
            {
                stopAudioAction(true);
                return;
            }

            // The other playback buttons stay disabled until stopAudioAction re-enables them.
            btnReadAll.setEnabled(false);
            btnRecord.setEnabled(false);
            btnPlay.setEnabled(false);

            // Loads the current word's clip, which setDefaultVoiceData prepared when the word was
            // selected.
            XYWordUtilities.setVoiceFile(saveActivity, "word_audio_file.mp3");
            int iReadSpeed = XYWordUtilities.m_iReadSpeed;

            if(mDelayedReadHandler != null) {
                mDelayedReadHandler.removeCallbacks(delayedRead);
                mDelayedReadHandler = null;
            }
            // Plays after 500 ms. With m_nNextReadIndex still -1 and no explain flag set,
            // finishPlaying takes the single-clip branch and repeats as configured.
            mDelayedReadHandler = new Handler();
            mDelayedReadHandler.postDelayed(delayedRead, 500);

            btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop));
        }
    };

    private View.OnClickListener clickReadAll = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doClickReadAll();
        }
    };

    void doClickReadAll()
    {
        // The screen stays on for the whole read-all; stopAudioAction clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Both repeat counters start again for the new read-all.
        m_iWordSentReadingTimes = 0;
        m_iUnitReadintTimes = 0;

        if(m_bDisplayTranslation)
            m_iReadAllMode = 2;
        else
            m_iReadAllMode = 1;

        // Starts from the selected word when one is picked and in range; otherwise from word 0.
        int iStartIndex = 0;
        if(m_iCurSelectedRow_WordList >= 0 && m_iCurSelectedRow_WordList < words.size())
            iStartIndex = m_iCurSelectedRow_WordList;

        String sVoiceID="";
        if(m_iReadAllMode == 1)
        {
            // Mode 1 reads one clip per word, starting at the chosen word's clip. The lesson must
            // have at least one word, or this get throws.
            m_nNextReadIndex = iStartIndex;
            sVoiceID = arrayReadIndex.get(m_nNextReadIndex);
        }
        else
        {
            // Mode 2 looks for the first sentence entry whose index field equals the start word.
            // For example, with word 0's sentences at 0 to 2 and word 1's at 3 to 5, a start word
            // of 1 gives 3. When none matches, reading starts at entry 0.
            m_nNextReadIndex = 0;
            for(int i=0; i<arrayReadIndex_Translation.size(); i++)
            {
                String[] strs = arrayReadIndex_Translation.get(i).split(";;");
                if(strs.length > 3 && Integer.parseInt(strs[3]) == iStartIndex)
                {
                    m_nNextReadIndex = i;
                    break;
                }
            }

            // Remembered so a whole word can be repeated through restartReadAtIndex.
            m_iStartReadIndexOfWord = m_nNextReadIndex;
            String sCurVoiceFileName = arrayReadIndex_Translation.get(m_nNextReadIndex);
            String[] strs = sCurVoiceFileName.split(";;");
            sVoiceID = strs[0];

            //選取word list中要閃顯的單字
            if(strs.length > 3)
                m_iCurSelectedRow_WordList = Integer.parseInt(strs[3]);
        }

        // With background play, the service gets a copy of the list, the mode, the start index,
        // the loop flag and this fragment as listener. Its completions come back through passData.
        // Otherwise the first clip is prepared here and played 500 ms later.
        if(XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null) {
            if(m_iReadAllMode == 1)
                XYWordUtilities.playMusicService.setArrayList(new ArrayList(arrayReadIndex), 1, m_nNextReadIndex, m_bPlayLoop, false, this);
            else
                XYWordUtilities.playMusicService.setArrayList(new ArrayList(arrayReadIndex_Translation), 2, m_nNextReadIndex, m_bPlayLoop, m_bReadAllForSingleWord, this);
        }
        else
        {
            readAndSetVoiceFile(sVoiceID, 500);

            if(mDelayedReadHandler != null) {
                mDelayedReadHandler.removeCallbacks(delayedRead);
                mDelayedReadHandler = null;
            }
            mDelayedReadHandler = new Handler();
            mDelayedReadHandler.postDelayed(delayedRead, 500);
        }

        btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop));
        btnReadAll.setEnabled(false);
        btnRecord.setEnabled(false);
        btnPlay.setEnabled(false);

        // Mode 1 highlights the word row and scrolls the pane to it. Mode 2 highlights and scrolls
        // to the start word's table itself, then moves the list selection without another pane
        // scroll.
        if(m_iReadAllMode == 1)
        //highlight晝面上的單字及其translation
        {
            setListSelection_WordList(iStartIndex, true);
        }
        else
        //highlight晝面上解釋單字的句子
        {
            String sTableID = String.format("table%d", words.get(iStartIndex).get_iWordNumber());
            highlightSentence(sTableID);
            scrollToTable(sTableID, 0);

            setListSelection_WordList(m_iCurSelectedRow_WordList, false);
        }
    }

    private View.OnClickListener clickReadAll_Explain = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doClickReadAll_Explain();
        }
    };

    void doClickReadAll_Explain()
    {
        // Reads the combined-sound clip of one word. Each completion, in finishPlaying or in
        // passData, advances m_iCurSelectedRow_WordList and posts delayedReadAll_Explain again for
        // the next word.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        m_iWordSentReadingTimes = 0;
        m_iUnitReadintTimes = 0;

        int iStartIndex = 0;
        if(m_iCurSelectedRow_WordList >= 0 && m_iCurSelectedRow_WordList < words.size())
            iStartIndex = m_iCurSelectedRow_WordList;

        //highlight scrollwebview上中對應顯示的句子
        WordData wordData = words.get(iStartIndex);
        String sTableID = String.format("table%d", wordData.get_iWordNumber());
        highlightSentence(sTableID);
        scrollToTable(sTableID, 0);
        setListSelection_WordList(m_iCurSelectedRow_WordList, false);

        WordDetailData data = new WordDetailData();

        // Reads the word's detail record to get its combined-sound ID.
        XYWordDataAccess dictDataHelper = new XYWordDataAccess(getActivity());
        dictDataHelper.readWordData(wordData.get_iWordNumber(), data, XYWordUtilities.m_iPhonetType, 1);

        m_iCurSelectedRow_WordList = iStartIndex;
        m_sCurVoiceID = data.get_sCombinedWordSound();
        List<String> playArray = new ArrayList<String>();
        playArray.add(m_sCurVoiceID);

        // Mode 4 hands the service a one-item list. Its completion arrives in passData as
        // OnCompletionReadAllExplainListener.
        if(XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null) {
            XYWordUtilities.playMusicService.setArrayList(new ArrayList(playArray), 4, 0, m_bPlayLoop, false, this);
        }
        else
        {
            readAndSetVoiceFile(m_sCurVoiceID, 500);

            if(mDelayedReadHandler != null) {
                mDelayedReadHandler.removeCallbacks(delayedRead);
                mDelayedReadHandler = null;
            }
            mDelayedReadHandler = new Handler();
            mDelayedReadHandler.postDelayed(delayedRead, 500);
        }

        // Set only after the first clip is scheduled, so the completion of that clip takes
        // finishPlaying's explain branch.
        m_bReadCombinedWordSound = true;

        // The Read button acts as Stop from here on.
        btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop));
        btnReadAll_Explain.setEnabled(false);
        btnReadAll.setEnabled(false);
        btnRecord.setEnabled(false);
        btnPlay.setEnabled(false);
    }

    void showFirstUseScreen()
    {
        // Shows the first-use dialog under the shared "dialog" tag.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        FirstUseScreenDialogFragment newFragment = FirstUseScreenDialogFragment.newInstance();
        newFragment.show(ft, "dialog");
    }

    private View.OnClickListener clickRecord = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Recording needs RECORD_AUDIO.
            int hasRecordAudioPermission = ContextCompat.checkSelfPermission(saveActivity, Manifest.permission.RECORD_AUDIO);

            if (hasRecordAudioPermission != PackageManager.PERMISSION_GRANTED) {
                // When no rationale is called for (a first request, or after the user chose not to
                // be asked again), the app shows its own explanation first and requests only on
                // OK. After an earlier plain denial, it requests directly.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(saveActivity, Manifest.permission.RECORD_AUDIO)) {
                    showMessageOKCancel(getString(R.string.NeedRecordAudioPermissionKey),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(saveActivity,
                                            new String[]{Manifest.permission.RECORD_AUDIO},
                                            222);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                }
                else
                {
                    ActivityCompat.requestPermissions(saveActivity,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            222);
                }
            }
            else
            {
                doClickRecord();
            }
        }
    };

    void doClickRecord()
    {
        // Cancels any running timer first, so two timers never tick at once.
        if(updateTimerHandler != null)
        {
            updateTimerHandler.removeCallbacks(updateTimerThread);
            updateTimerHandler = null;
        }

        // Toggles recording. Both paths call stopAudioAction first, which ends an active recording
        // or any playback. A new recording replaces recorded_word_file.caf, which doClickPlay
        // plays back.
        if (XYWordUtilities.isRecording)
            stopAudioAction(true);
        else
        {
            stopAudioAction(true);
            XYWordUtilities.deleteVoiceFile("recorded_word_file.caf");

            XYWordUtilities.RecordMyVoice(getActivity(), "recorded_word_file.caf");

            m_iRecordTime = 0;
            // Formats the time as minutes and zero-padded seconds. For example, 75 seconds reads
            // "1:15" after the recording label.
            String sMsg = String.format("%s %d:%02d", getResources().getString(R.string.RecordingKey), m_iRecordTime / 60, m_iRecordTime % 60);
            labelRecordTime.setText(sMsg);
            labelRecordTime.setVisibility(View.VISIBLE);

            if(updateTimerHandler != null)
            {
                updateTimerHandler.removeCallbacks(updateTimerThread);
                updateTimerHandler = null;
            }
            updateTimerHandler = new Handler();
            // The first tick comes one second after recording starts.
            updateTimerHandler.postDelayed(updateTimerThread, 1000);

            btnRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop_record));
        }
    }

    private Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            // Each tick adds one second and reposts itself every 1000 ms, until stopAudioAction
            // removes it.
            m_iRecordTime++;

            String sMsg = String.format("%s %d:%02d", getResources().getString(R.string.RecordingKey), m_iRecordTime / 60, m_iRecordTime % 60);
            labelRecordTime.setText(sMsg);

            updateTimerHandler.postDelayed(this, 1000);
        }
    };

    private View.OnClickListener clickPlay = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doClickPlay();
        }
    };

    void doClickPlay()
    {
        // Clearing the read-all index and m_bAdjustVolume makes finishPlaying treat the recording
        // as a single clip at normal volume, repeated as configured.
        m_nNextReadIndex = -1;
        if(XYWordUtilities.IsPlayingAudio())
            stopAudioAction(true);
        else
        {
            // setVoiceFile returns false when there is no recording to load, and a toast says so
            // instead.
            if(XYWordUtilities.setVoiceFile(saveActivity, "recorded_word_file.caf", false))
            {
                m_bAdjustVolume = false;
                XYWordUtilities.setAudioCompletionListener(finishPlaying);
                XYWordUtilities.playAudio();

                btnRead.setEnabled(false);
                btnRecord.setEnabled(false);
                btnReadAll.setEnabled(false);

                btnPlay.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop_play));
            }
            else
                Toast.makeText(saveActivity, getResources().getString(R.string.NoRecordedFileKey), Toast.LENGTH_SHORT).show();
        }
    }

    private View.OnClickListener clickPlayLoop = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Toggles looping and its drawable. When the background service is in use, it gets the
            // new value so a read-all already running follows it.
            if(m_bPlayLoop)
            {
                m_bPlayLoop = false;
                btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.ipad_unloop_status));
            }
            else
            {
                m_bPlayLoop = true;
                btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.ipad_loop_status));
            }

            if(XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null)
                XYWordUtilities.playMusicService.setPlayLoop(m_bPlayLoop);
        }
    };

    private Runnable delayedRead = new Runnable() {
        @Override
        public void run() {
            // Nulls its own handler first. While the clip plays, isPlayingAudio then relies on the
            // player's state, and a new post does not cancel a Runnable that has already run.
            if(mDelayedReadHandler != null) {
                mDelayedReadHandler.removeCallbacks(delayedRead);
                mDelayedReadHandler = null;
            }

            // Lowers the volume for clips whose ID carried extra fields. finishPlaying restores it
            // after each clip.
            adjustVolume();

            XYWordUtilities.setAudioCompletionListener(finishPlaying);
            XYWordUtilities.playAudio();
        }
    };

    private Runnable delayedReadAll = new Runnable() {
        @Override
        public void run() {
            // Runs doClickReadAll again for the lesson that the auto-advance just opened.
            if(mDelayedReadAllHandler != null) {
                mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
                mDelayedReadAllHandler = null;
            }

            doClickReadAll();
        }
    };

    private Runnable delayedReadAll_Explain = new Runnable() {
        @Override
        public void run() {
            // Reads the explain clip of the word that the completion code just moved
            // m_iCurSelectedRow_WordList to.
            if(mDelayedReadAll_ExplainHandler != null) {
                mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                mDelayedReadAll_ExplainHandler = null;
            }

            doClickReadAll_Explain();
        }
    };

    /**
     * Decides what follows each finished clip, in one of three branches: read-all when
     * m_nNextReadIndex is not -1, explain read-through when its flag is set, and a single clip
     * otherwise. Any path that continues posts a Runnable; any path that leaves bStopAction true
     * ends in stopAudioAction.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Volume goes back after every clip; delayedRead lowers it again for the next clip if
            // needed.
            restoreVolume();

            boolean bStopAction = false;

            if(m_nNextReadIndex != -1)//read all
            {
                // Repeats the same clip until it has played
                // XYWordUtilities.m_iWordSentReadingTimes times. With a setting of 2, each clip
                // plays twice before reading moves on.
                m_iWordSentReadingTimes++;

                if(m_iWordSentReadingTimes < XYWordUtilities.m_iWordSentReadingTimes)
                {
                    if(mDelayedReadHandler != null) {
                        mDelayedReadHandler.removeCallbacks(delayedRead);
                        mDelayedReadHandler = null;
                    }
                    mDelayedReadHandler = new Handler();
                    mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
                }
                else
                {
                    //增加Unit Readting Times後確定還可以繼續播才不停止
                    boolean bMorePlayNeeded = false;
                    // In mode 2, before moving on, checks whether the next entry belongs to
                    // another word or whether this was the last entry. Either case completes one
                    // pass of the word. The word is read again from its first sentence until
                    // m_iUnitReadingTimes passes are done; with a setting of 3, each word's
                    // sentences are read three times.
                    if(m_iReadAllMode == 2)
                    {
                        if(m_nNextReadIndex + 1 < arrayReadIndex_Translation.size())
                        {
                            String sCurVoiceFileName = arrayReadIndex_Translation.get(m_nNextReadIndex + 1);
                            String[] strs = sCurVoiceFileName.split(";;");
                            String sRowIndex = "";
                            if(strs.length > 3)
                                sRowIndex = strs[3];

                            //下一句屬於另一個單字時，處理單元續讀次數
                            if(!(sRowIndex.length() > 0 && Integer.parseInt(sRowIndex) == m_iCurSelectedRow_WordList))
                            {
                                m_iWordSentReadingTimes = 0;

                                m_iUnitReadintTimes++;
                                if(m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes) {
                                    restartReadAtIndex(m_iStartReadIndexOfWord);
                                    bMorePlayNeeded = true;
                                }
                                else if(m_bReadAllForSingleWord && m_bPlayLoop)
                                {
                                    restartReadAtIndex(m_iStartReadIndexOfWord);
                                    bMorePlayNeeded = true;
                                }
                            }
                        }
                        else
                        {
                            m_iWordSentReadingTimes = 0;

                            m_iUnitReadintTimes++;
                            if(m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes) {
                                restartReadAtIndex(m_iStartReadIndexOfWord);
                                bMorePlayNeeded = true;
                            }
                            else if(m_bReadAllForSingleWord && m_bPlayLoop)
                            {
                                restartReadAtIndex(m_iStartReadIndexOfWord);
                                bMorePlayNeeded = true;
                            }
                        }
                    }

                    if(!bMorePlayNeeded)
                    {
                        bStopAction = true;

                        m_iWordSentReadingTimes = 0;
                        // Steps to the next clip in whichever list the mode uses.
                        m_nNextReadIndex++;

                        int iLength = m_iReadAllMode == 1 ? arrayReadIndex.size() : arrayReadIndex_Translation.size();
                        if (m_nNextReadIndex < iLength)
                        {
                            String sCurVoiceFileName = m_iReadAllMode == 1 ? arrayReadIndex.get(m_nNextReadIndex) : arrayReadIndex_Translation.get(m_nNextReadIndex);
                            String[] strs = sCurVoiceFileName.split(";;");
                            String sVoiceFileName = strs[0];
                            readAndSetVoiceFile(sVoiceFileName, XYWordUtilities.m_readAllTimeDelay);

                            // In a single-word read, reaching an entry of another word, or one
                            // without an index, ends the read without playing it.
                            boolean bSingleWordFinished = false;
                            if(m_iReadAllMode == 2)
                            {
                                String sRowIndex = "";
                                if(strs.length > 3)
                                    sRowIndex = strs[3];

                                if (sRowIndex.length() > 0) {
                                    int iRowIndex = Integer.parseInt(sRowIndex);

                                    // In a full read-all, crossing into a new word moves the list
                                    // selection, records the new word's first entry and resets the
                                    // word-pass count.
                                    if (iRowIndex != m_iCurSelectedRow_WordList) {
                                        if (!m_bReadAllForSingleWord) {
                                            setListSelection_WordList(iRowIndex, false);
                                            m_iStartReadIndexOfWord = m_nNextReadIndex;
                                            m_iUnitReadintTimes = 0;
                                        } else
                                            bSingleWordFinished = true;
                                    }
                                } else if (!m_bReadAllForSingleWord) {
                                    m_iStartReadIndexOfWord = m_nNextReadIndex;
                                    m_iUnitReadintTimes = 0;
                                } else
                                    bSingleWordFinished = true;

                                //highlight scrollwebview上中對應顯示的句子
                                if(!bSingleWordFinished) {
                                    String sTableID = strs[1];
                                    highlightSentence(sTableID);
                                    scrollToTable(sTableID, 0);
                                }
                            }
                            else
                            {
                                //highlight晝面上的單字及其translation
                                setListSelection_WordList(m_nNextReadIndex, true);
                            }

                            // Playback continues only while the single word is unfinished.
                            // Otherwise bStopAction stays true and playback stops below.
                            if(!bSingleWordFinished) {
                                if(mDelayedReadHandler != null) {
                                    mDelayedReadHandler.removeCallbacks(delayedRead);
                                    mDelayedReadHandler = null;
                                }
                                mDelayedReadHandler = new Handler();
                                mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
                                bStopAction = false;
                            }
                        }
                        else if(!m_bReadAllForSingleWord)
                        {
                            //是指當前這組的內容讀完後，是否自動切換
                            m_iWordSentReadingTimes = 0;
                            m_iUnitReadintTimes = 0;
                            // At the end of the list, looping restarts from entry 0, highlights it
                            // and makes it the current word's first entry.
                            if(m_bPlayLoop)
                            {
                                m_nNextReadIndex = 0;
                                String sCurVoiceFileName = m_iReadAllMode == 1 ? arrayReadIndex.get(m_nNextReadIndex) : arrayReadIndex_Translation.get(m_nNextReadIndex);
                                String[] strs = sCurVoiceFileName.split(";;");
                                String sVoiceFileName = strs[0];
                                readAndSetVoiceFile(sVoiceFileName, XYWordUtilities.m_readAllTimeDelay);

                                //highlight scrollwebview上中對應顯示的句子
                                String sRowIndex="";
                                if(m_iReadAllMode == 2)
                                {
                                    if(strs.length > 3)
                                        sRowIndex = strs[3];

                                    String sTableID = strs[1];
                                    highlightSentence(sTableID);
                                    scrollToTable(sTableID, 0);

                                    if(sRowIndex.length() > 0)
                                    {
                                        int iRowIndex = Integer.parseInt(sRowIndex);

                                        if(iRowIndex != m_iCurSelectedRow_WordList)
                                            setListSelection_WordList(iRowIndex, false);
                                    }

                                    m_iStartReadIndexOfWord = m_nNextReadIndex;
                                }
                                else {
                                    //highlight the content in webview
                                    setListSelection_WordList(m_nNextReadIndex, true);
                                }

                                if(mDelayedReadHandler != null) {
                                    mDelayedReadHandler.removeCallbacks(delayedRead);
                                    mDelayedReadHandler = null;
                                }
                                mDelayedReadHandler = new Handler();
                                mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
                                bStopAction = false;
                            }
                            else
                            {
                                // Without looping, auto-advance opens the next lesson row, if
                                // there is one. In the free version, a lesson whose ID is at or
                                // above a positive m_iStartDisabledSubgroupID is skipped, and
                                // reading just stops.
                                if(XYWordUtilities.m_bAutoPlayNext)
                                {
                                    if(m_iCurSelectedRow < items.size() - 1)
                                    {
                                        EntryItem nextEntry = (EntryItem) items.get(m_iCurSelectedRow+1);
                                        SubGroupData newSubgroupData = XYWordUtilities.m_arrayMainGroup.get(nextEntry.section_index).arraySubGroup.get(nextEntry.item_index);
                                        boolean bNextAvailable = true;
                                        if(!XYWordUtilities.m_bIsFullVersion && XYWordUtilities.m_iStartDisabledSubgroupID > 0 && newSubgroupData.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID)
                                            bNextAvailable = false;

                                        if (bNextAvailable) {
                                            bStopAction = false;

                                            // Resets playback state before switching lessons. The
                                            // new lesson's read-all starts after
                                            // m_readAllTimeDelay plus 500 ms; for example, a delay
                                            // of 1000 waits 1500 ms. selectRowAtIndex_LessonList
                                            // clears the word selection, so reading starts at word
                                            // 0.
                                            stopAudioAction(true);

                                            m_iCurSelectedRow++;

                                            if(XYWordUtilities.m_bSingleSectionLessonIndexTable)
                                                setListSelection_LessonListSingleSection(m_iCurSelectedRow);
                                            else
                                                setListSelection_LessonList(m_iCurSelectedRow);

                                            EntryItem entryItem = (EntryItem) items.get(m_iCurSelectedRow);
                                            selectRowAtIndex_LessonList(entryItem.section_index, entryItem.item_index);

                                            long iDelay = XYWordUtilities.m_readAllTimeDelay + 500;

                                            if(mDelayedReadAllHandler != null) {
                                                mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
                                                mDelayedReadAllHandler = null;
                                            }

                                            mDelayedReadAllHandler = new Handler();
                                            mDelayedReadAllHandler.postDelayed(delayedReadAll, iDelay);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else if(m_bReadCombinedWordSound && !m_bReadCombinedWordSoundForSignleWord) {//play combined word sound
                // Counts plays of the explain clip and replays it until m_iUnitReadingTimes is
                // reached.
                m_iUnitReadintTimes++;

                if(m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes)
                {
                    readAndSetVoiceFile(m_sCurVoiceID, XYWordUtilities.m_readAllTimeDelay);

                    if(mDelayedReadHandler != null) {
                        mDelayedReadHandler.removeCallbacks(delayedRead);
                        mDelayedReadHandler = null;
                    }
                    mDelayedReadHandler = new Handler();
                    mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
                }
                else {
                    m_iUnitReadintTimes = 0;

                    // Stopping clears m_bReadCombinedWordSound. doClickReadAll_Explain sets it
                    // again when the Runnable posted below runs.
                    stopAudioAction(true);

                    //continue combined word sound
                    if (m_iCurSelectedRow_WordList < words.size() - 1) {
                        m_iCurSelectedRow_WordList++;
                        if(mDelayedReadAll_ExplainHandler != null) {
                            mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                            mDelayedReadAll_ExplainHandler = null;
                        }
                        mDelayedReadAll_ExplainHandler = new Handler();
                        mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay);
                    } else if (m_bPlayLoop) {
                        m_iCurSelectedRow_WordList = 0;
                        if(mDelayedReadAll_ExplainHandler != null) {
                            mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                            mDelayedReadAll_ExplainHandler = null;
                        }
                        mDelayedReadAll_ExplainHandler = new Handler();
                        mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay);
                    } else {
                        bStopAction = true;

                        //是指當前這Subgroup的內容讀完後，是否自動切換
                        if (XYWordUtilities.m_bAutoPlayNext) {
                            if (m_iCurSelectedRow < items.size() - 1) {
                                EntryItem nextEntry = (EntryItem) items.get(m_iCurSelectedRow + 1);
                                SubGroupData newSubgroupData = XYWordUtilities.m_arrayMainGroup.get(nextEntry.section_index).arraySubGroup.get(nextEntry.item_index);
                                boolean bNextAvailable = true;
                                if (!XYWordUtilities.m_bIsFullVersion && XYWordUtilities.m_iStartDisabledSubgroupID > 0 && newSubgroupData.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID)
                                    bNextAvailable = false;
                                if (bNextAvailable) {
                                    bStopAction = false;
                                    stopAudioAction(true);
                                    m_iCurSelectedRow++;

                                    if (XYWordUtilities.m_bSingleSectionLessonIndexTable)
                                        setListSelection_LessonListSingleSection(m_iCurSelectedRow);
                                    else
                                        setListSelection_LessonList(m_iCurSelectedRow);
                                    EntryItem entryItem = (EntryItem) items.get(m_iCurSelectedRow);
                                    selectRowAtIndex_LessonList(entryItem.section_index, entryItem.item_index);
                                    long iDelay = XYWordUtilities.m_readAllTimeDelay + 500;

                                    if(mDelayedReadAll_ExplainHandler != null) {
                                        mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                                        mDelayedReadAll_ExplainHandler = null;
                                    }
                                    mDelayedReadAll_ExplainHandler = new Handler();
                                    mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, iDelay);
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Single-clip branch. The clip plays m_iSingleWordSentReadingTimes times in all;
                // with a setting of 3 it plays three times, then stops unless looping is on.
                m_iSingleWordSentReadingTimes++;

                //播放已指定的次數
                if(m_iSingleWordSentReadingTimes < XYWordUtilities.m_iSingleWordSentReadingTimes)
                {
                    if (mDelayedReadHandler != null)
                    {
                        mDelayedReadHandler.removeCallbacks(delayedRead);
                        mDelayedReadHandler = null;
                    }
                    mDelayedReadHandler = new Handler();
                    mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
                }
                else if (m_bPlayLoop)
                //loop play by sentence
                {
                    if(mDelayedReadHandler != null) {
                        mDelayedReadHandler.removeCallbacks(delayedRead);
                        mDelayedReadHandler = null;
                    }
                    mDelayedReadHandler = new Handler();
                    mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
                }
                else
                {
                    bStopAction = true;
                }
            }

            if(bStopAction)
                stopAudioAction(true);
        }

    };

    /**
     * Used only in mode 2. It reloads the clip at iStartIndex, highlights its table in the pane
     * and plays it after m_readAllTimeDelay.
     */
    private void restartReadAtIndex(int iStartIndex)
    {
        m_nNextReadIndex = iStartIndex;
        String sCurVoiceFileName = arrayReadIndex_Translation.get(m_nNextReadIndex);
        String[] strs = sCurVoiceFileName.split(";;");
        readAndSetVoiceFile(strs[0], XYWordUtilities.m_readAllTimeDelay);

        //highlight scrollwebview上中對應顯示的句子
        String sTableID = strs[1];
        highlightSentence(sTableID);
        scrollToTable(sTableID, 0);

        if(mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        mDelayedReadHandler = new Handler();
        mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
    }

    private View.OnClickListener clickMemorizePractice = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the memorize practice dialog for this lesson. It cannot be dismissed by back
            // or an outside tap, and it reports back through a ResultReceiver.
            stopAudioAction(true);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            MemorizedTestFragment testFragment = new MemorizedTestFragment();
            testFragment.setCancelable(false);

            Bundle args = new Bundle();
            args.putInt("iSubGroup", m_SubGroup_iID);
            args.putInt("ContentSource", 1);
            args.putParcelable("Receiver", new ResultReceiver(new Handler()){
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // On result 1, rebuilds the lesson list and the open lesson so the new
                    // memorize status shows. loadSubGroupContent leaves m_iCurSelectedRow_WordList
                    // alone, so the previously selected word is highlighted again.
                    if(resultCode == 1)
                    {
                        setListContent();
                        SubGroupData data = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection).arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);
                        loadSubGroupContent(data);

                        if(XYWordUtilities.m_bSingleSectionLessonIndexTable)
                            setListSelection_LessonListSingleSection(m_iCurSelectedRow);
                        else
                            setListSelection_LessonList(m_iCurSelectedRow);
                        setListSelection_WordList(m_iCurSelectedRow_WordList, true);
                    }
                }
            });

            testFragment.setArguments(args);
            testFragment.show(ft, "dialog");
        }
    };

    private View.OnClickListener clickUnitTest = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            stopAudioAction(true);

            // m_bSupportSentenceTest chooses the combined test dialog; otherwise the plain unit
            // test opens. Both get the same arguments and refresh the same way on result 1.
            if(XYWordUtilities.m_bSupportSentenceTest)
            {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                CombinedUnitTestFragment testFragment = new CombinedUnitTestFragment();
                testFragment.setCancelable(false);

                Bundle args = new Bundle();
                args.putInt("iSubGroup", m_SubGroup_iID);
                args.putInt("ContentSource", 1);
                args.putParcelable("Receiver", new ResultReceiver(new Handler()){
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if(resultCode == 1)
                        {
                            setListContent();
                            SubGroupData data = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection).arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);
                            loadSubGroupContent(data);

                            if(XYWordUtilities.m_bSingleSectionLessonIndexTable)
                                setListSelection_LessonListSingleSection(m_iCurSelectedRow);
                            else
                                setListSelection_LessonList(m_iCurSelectedRow);

                            setListSelection_WordList(m_iCurSelectedRow_WordList, true);
                        }
                    }
                });

                testFragment.setArguments(args);
                testFragment.show(ft, "dialog");
            }
            else
            {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                UnitTestFragment testFragment = new UnitTestFragment();
                testFragment.setCancelable(false);

                Bundle args = new Bundle();
                args.putInt("iSubGroup", m_SubGroup_iID);
                args.putInt("ContentSource", 1);
                args.putParcelable("Receiver", new ResultReceiver(new Handler()){
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if(resultCode == 1)
                        {
                            setListContent();
                            SubGroupData data = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection).arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);
                            loadSubGroupContent(data);

                            if(XYWordUtilities.m_bSingleSectionLessonIndexTable)
                                setListSelection_LessonListSingleSection(m_iCurSelectedRow);
                            else
                                setListSelection_LessonList(m_iCurSelectedRow);
                            setListSelection_WordList(m_iCurSelectedRow_WordList, true);
                        }
                    }
                });

                testFragment.setArguments(args);
                testFragment.show(ft, "dialog");
            }
        }
    };

    private View.OnClickListener clickDisplayTranslationSwitch = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doClickDisplayTranslationSwitch();
        }
    };

    void doClickDisplayTranslationSwitch()
    {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutWordListView.getLayoutParams();
        // Hiding the pane also stops a running or pending explain read-through, and disables its
        // button. That reading highlights sentences inside the pane.
        if(m_bDisplayTranslation)
        {
            m_bDisplayTranslation = false;
            btnDisplayTranslation.setText(getResources().getString(R.string.ShowTranslationKey));
            layoutWordDetailView.setVisibility(View.GONE);

            if(XYWordUtilities.m_bSupportCombinedWordSound)
            {
                if(m_bReadCombinedWordSound || mDelayedReadAll_ExplainHandler != null)
                    stopAudioAction(true);

                if(btnReadAll_Explain != null)
                    btnReadAll_Explain.setEnabled(false);
            }

            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        else
        {
            m_bDisplayTranslation = true;
            btnDisplayTranslation.setText(getResources().getString(R.string.HideTranslationKey));
            layoutWordDetailView.setVisibility(View.VISIBLE);

            if(XYWordUtilities.m_bSupportCombinedWordSound) {
                if (btnReadAll_Explain != null)
                    btnReadAll_Explain.setEnabled(true);
            }

            // Showing the pane gives the word list back its fixed tablet width.
            params.width = (int)saveActivity.getResources().getDimensionPixelSize(R.dimen.WordListViewWidth_Tablet);
        }
        layoutWordListView.setLayoutParams(params);

        // The word list is rebuilt because its row width depends on whether the pane is shown.
        setListContent_WordList();

        //保存user在wordlist tab中是否顯示translation
        SharedPreferences storage = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();
        editor.putBoolean("SubgroupShowTranslation", m_bDisplayTranslation);
        // The choice is saved with apply, which writes in the background; onCreateView reads it on
        // the next visit.
        editor.apply();
    }

    private void doClickBookmark(String sUrl)
    {
        // sUrl is a word's index in words; a non-numeric value throws NumberFormatException. The
        // word's detail record supplies the word text and number used as the bookmark key.
        int iIndex = Integer.parseInt(sUrl);
        int iWordNumber = words.get(iIndex).get_iWordNumber();

        WordDetailData data = new WordDetailData();

        XYWordDataAccess dictDataHelper = new XYWordDataAccess(getActivity());
        dictDataHelper.readWordData(iWordNumber, data, XYWordUtilities.m_iPhonetType, 1);

        UserDataAccess dataAccess = new UserDataAccess(saveActivity);

        // Toggles the word in the current bookmark table. A new entry stores a brief meaning
        // trimmed by removeTextInParenthesis with a limit of 12.
        boolean bExited = dataAccess.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), data.get_sWord(), data.get_iWordNumber()) > 0;
        if(bExited)
            dataAccess.removeItemFromBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), data.get_sWord(), data.get_iWordNumber());
        else {
            String sMeaning = XYWordUtilities.removeTextInParenthesis(getActivity(), data.get_sBriefTranslation(), 12);
            dataAccess.addItemToBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), data.get_sWord(), sMeaning, data.get_iWordNumber());
        }
    }

    private Runnable delayedScrollToItemSingleSection = new Runnable() {
        @Override
        public void run() {
            // Scrolls so the selected row sits one below the top: row 5 scrolls to 4, and row 0
            // stays at 0.
            if(m_iCurSelectedRow >= 0)
            {
                int iTmpIndex = m_iCurSelectedRow;

                //向上多跳一個row
                if(m_iCurSelectedRow>0)
                    iTmpIndex = m_iCurSelectedRow-1;

                lessonListViewSingleSection.setSelection(iTmpIndex);
            }
        }
    };

    private Runnable delayedSelectLessonSingleSection = new Runnable() {
        @Override
        public void run() {
            if(m_iCurSelectedRow >= 0)
            {
                // Marks the row in the adapter once the list has settled.
                listItemAdapterSingleSection.setSelectedPosition(m_iCurSelectedRow);
            }
        }
    };

    private void setListSelection_LessonListSingleSection(int iIndex)
    {
        // Indexes outside items are ignored. With no children laid out yet, getLastVisiblePosition
        // falls below getFirstVisiblePosition. The scroll and highlight are then posted with
        // delays from Constants instead of running now.
        if (iIndex >= 0 && iIndex < items.size()) {
            int iFirstVisibleIndex = lessonListViewSingleSection.getFirstVisiblePosition();
            int iLastVisibleIndex = lessonListViewSingleSection.getLastVisiblePosition();

            m_iCurSelectedRow = iIndex;
            //在下面的delayed call中設定被選的行
            if (iLastVisibleIndex < iFirstVisibleIndex) {
                new Handler().postDelayed(delayedScrollToItemSingleSection, Constants.kScrollToItemDelayTime);
                new Handler().postDelayed(delayedSelectLessonSingleSection, Constants.kSelectLessonDelayTime);
            } else {
                //要highlight的已經在可見範圍內
                if (iIndex >= iFirstVisibleIndex && iIndex <= iLastVisibleIndex)
                    listItemAdapterSingleSection.setSelectedPosition(m_iCurSelectedRow);
                else {
                    // A row outside the visible range is scrolled to first and highlighted after a
                    // shorter delay.
                    lessonListViewSingleSection.setSelection(iIndex);
                    new Handler().postDelayed(delayedSelectLessonSingleSection, Constants.kSelectLessonDelayTimeAfterScrollToItem);
                }
            }
        }
    }

    private Runnable delayedScrollToItem = new Runnable() {
        @Override
        public void run() {
            // Scrolls one row higher only when the row above is in the same section, so the
            // selected row is not pulled up under another section's header.
            if (m_iCurSelectedRow >= 0 && !XYWordUtilities.m_bSingleSectionLessonIndexTable) {
                int iTmpIndex = m_iCurSelectedRow;

                //向上多跳一個row
                if (m_iCurSelectedRow > 0) {
                    EntryItem item1 = (EntryItem) items.get(m_iCurSelectedRow-1);
                    EntryItem item2 = (EntryItem) items.get(m_iCurSelectedRow);
                    if (item1.get_section_index() == item2.get_section_index())
                        iTmpIndex = m_iCurSelectedRow - 1;
                }
                lessonListView.setSelection(iTmpIndex);
            }
        }
    };

    private Runnable delayedSelectLesson = new Runnable() {
        @Override
        public void run() {
            if(m_iCurSelectedRow >= 0)
            {
                // Checks the row in the list view and marks it in the adapter.
                lessonListView.setItemChecked(m_iCurSelectedRow, true);
                listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
            }
        }
    };

    private void setListSelection_LessonList(int iIndex)
    {
        if (iIndex >= 0 && iIndex < items.size()) {
            int iFirstVisibleIndex = -1;
            int iLastVisibleIndex = -1;
            if(!XYWordUtilities.m_bSingleSectionLessonIndexTable)
            {
                // In accordion mode, every section but the target's is collapsed and the target's
                // section is opened, so the row can be shown.
                if (XYWordUtilities.m_bIndexTableHeaderCanBeClosed) {
                    EntryItem curItem = (EntryItem) items.get(iIndex);
                    int iSection = curItem.get_section_index();
                    for (int i = 0; i < headers.size(); i++) {
                        if (i != iSection) {
                            lessonListView.collapse(i);
                        }
                    }

                    if (lessonListView.isHeaderCollapsed(iSection))
                        lessonListView.expand(iSection);
                }

                iFirstVisibleIndex = lessonListView.getFirstVisiblePosition();
                iLastVisibleIndex = lessonListView.getLastVisiblePosition();
            }

            // Recorded before the delayed Runnables run, because they read m_iCurSelectedRow when
            // they fire.
            m_iCurSelectedRow = iIndex;

            //在下面的delayed call中設定被選的行
            if (iLastVisibleIndex < iFirstVisibleIndex) {
                new Handler().postDelayed(delayedScrollToItem, Constants.kScrollToItemDelayTime);
                new Handler().postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTime);
            } else {
                //要highlight的已經在可見範圍內
                if (iIndex >= iFirstVisibleIndex && iIndex <= iLastVisibleIndex) {
                    if(!XYWordUtilities.m_bSingleSectionLessonIndexTable)
                    {
                        lessonListView.setItemChecked(iIndex, true);
                        listItemAdapter.setSelectedPosition(iIndex);
                    }
                }
                else {
                    if(!XYWordUtilities.m_bSingleSectionLessonIndexTable)
                        lessonListView.setSelection(iIndex);
                    new Handler().postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTimeAfterScrollToItem);
                }
            }
        }
    }

    AdapterView.OnItemClickListener didSelectRowAtIndexPath_LessonListSingleSection  = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            // Rows with a non-negative id go through the free-version check; a locked lesson shows
            // the purchase prompt and is not opened.
            if(id >= 0)
            {
                EntryItem item = (EntryItem) items.get(position);

                if(showAlertIfUnavailableCourse(item.section_index, item.item_index))
                    return;
            }

            v.setSelected(true);

            // Only lesson rows load content; the row is recorded, highlighted, then opened.
            if (id >= 0 && !items.get(position).isSection()) {
                m_iCurSelectedRow = position;
                listItemAdapterSingleSection.setSelectedPosition(position);
                EntryItem item = (EntryItem) items.get(position);

                selectRowAtIndex_LessonList(item.section_index, item.item_index);
            }
        }
    };

    AdapterView.OnItemClickListener didSelectRowAtIndexPath_LessonList  = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            // Same flow as the single-section listener, using the sectioned list's adapter.
            if(id >= 0)
            {
                EntryItem item = (EntryItem) items.get(position);

                if(showAlertIfUnavailableCourse(item.section_index, item.item_index))
                    return;
            }

            v.setSelected(true);

            if (id >= 0 && !items.get(position).isSection()) {
                m_iCurSelectedRow = position;
                listItemAdapter.setSelectedPosition(position);
                EntryItem item = (EntryItem) items.get(position);

                selectRowAtIndex_LessonList(item.section_index, item.item_index);
            }
        }
    };

    private void selectRowAtIndex_LessonList(int iSection, int iItem)
    {
        // Central lesson switch. It writes the new section and row into the static fields, which
        // other screens and later reloads read. It stores the flat row, loads the lesson and
        // clears the word selection.
        SubGroupData subGroupData = XYWordUtilities.m_arrayMainGroup.get(iSection).arraySubGroup.get(iItem);
        m_SubGroup_iID = subGroupData.get_iID();

        //設定目前選取的課程sectoin及其下item index
        XYWordUtilities.m_iCurSelectedSection = iSection;
        XYWordUtilities.m_iCurSelectedRow = iItem;

        //紀錄目前選到第幾課index
        SharedPreferences storage = saveActivity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();
        // Stored with commit, so the write finishes before returning.
        // didSelectRowAtIndexPath_WordList writes a word index under this same key.
        editor.putInt("LastWordLessonIndex", m_iCurSelectedRow);
        editor.commit();

        loadSubGroupContent(subGroupData);
        m_iCurSelectedRow_WordList = -1;
    }

    private Boolean showAlertIfUnavailableCourse(int iSection, int iItem)
    {
        // Never blocks in the full version. In the free version, a lesson whose ID is at or above
        // m_iStartDisabledSubgroupID shows the purchase prompt, and true tells the caller to stop.
        Boolean bNoAvailable = false;
        if(!XYWordUtilities.m_bIsFullVersion) {
            SubGroupData subGroupData = XYWordUtilities.m_arrayMainGroup.get(iSection).arraySubGroup.get(iItem);

            if(subGroupData.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID)
                bNoAvailable = true;

            if(bNoAvailable)
                showBuyProVersionMessage();
        }

        return bNoAvailable;
    }

    private void showBuyProVersionMessage()
    {
        String sMsg = saveActivity.getString(R.string.IfPurchaseNowKey);
        AlertDialog.Builder aDialog = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        aDialog.setMessage(sMsg);

        aDialog.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With in-app purchase, the host activity is asked through passData; otherwise
                // OtekLib opens the purchase for the full version's package name.
                if(XYWordUtilities.m_bSupportInAppPurchase) {
                    DataPassListener listener = (DataPassListener) saveActivity;
                    listener.passData("CourseFragment", "", "BUY_PRO_VERSION", "1", null);
                }
                else {
                    OtekLib otekLib = new OtekLib(saveActivity);
                    otekLib.purchaseFullVersion(saveActivity, XYWordUtilities.m_sFullVersionPackageName);
                }
            }
        });

        aDialog.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        aDialog.show();
    }

    private void setListSelection_WordList(int iIndex, boolean bScrollWebView)
    {
        // Indexes outside words are ignored. A valid index loads that word's clip, so the Read
        // button plays it.
        if(iIndex >= 0 && iIndex < words.size())
        {
            setDefaultVoiceData(iIndex);

            int iFirstVisibleIndex = subLessonListView.getFirstVisiblePosition();
            int iLastVisibleIndex = subLessonListView.getLastVisiblePosition();

            m_iCurSelectedRow_WordList = iIndex;

            //在下面的delayed call中設定被選的行
            if(iLastVisibleIndex < iFirstVisibleIndex)
            {
                new Handler().postDelayed(delayedScrollToItem_WordList, 800);
                new Handler().postDelayed(delayedSelectLesson_WordList, 1000);

                // The pane scroll to the word's table runs 1500 ms later through
                // scrollToTableRunnable, when asked for.
                if(bScrollWebView)
                {
                    String sTableID = String.format("table%d", words.get(m_iCurSelectedRow_WordList).get_iWordNumber());
                    scrollToTableRunnable runnable = new scrollToTableRunnable(sTableID, 0);
                    new Handler().postDelayed(runnable, 1500);
                }
            }
            else
            {
                //要highlight的已經在可見範圍內
                if(iIndex >= iFirstVisibleIndex && iIndex <= iLastVisibleIndex)
                    sublistItemAdapter.setSelectedPosition(m_iCurSelectedRow_WordList);
                else
                {
                    subLessonListView.setSelection(m_iCurSelectedRow_WordList);
                    new Handler().postDelayed(delayedSelectLesson_WordList, 200);
                }

                if(bScrollWebView)
                {
                    String sTableID = String.format("table%d", words.get(m_iCurSelectedRow_WordList).get_iWordNumber());
                    scrollToTableRunnable runnable = new scrollToTableRunnable(sTableID, 0);
                    new Handler().postDelayed(runnable, 1500);
                }
            }
        }
    }

    private Runnable delayedScrollToItem_WordList = new Runnable() {
        @Override
        public void run() {
            // Skips the scroll when the selection has been cleared to -1 in the meantime.
            if(m_iCurSelectedRow_WordList >= 0 )
                subLessonListView.setSelection(m_iCurSelectedRow_WordList);
        }
    };

    private Runnable delayedSelectLesson_WordList = new Runnable() {
        @Override
        public void run() {
            if(m_iCurSelectedRow_WordList >= 0)
                sublistItemAdapter.setSelectedPosition(m_iCurSelectedRow_WordList);
        }
    };

    AdapterView.OnItemClickListener didSelectRowAtIndexPath_WordList  = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stops playback, records the word and loads its clip for Read. It then scrolls the
            // pane to the word's table, named "table" plus the word number; word number 315 gives
            // "table315".
            stopAudioAction(true);

            m_iCurSelectedRow_WordList = position;
            setDefaultVoiceData(m_iCurSelectedRow_WordList);
            sublistItemAdapter.setSelectedPosition(position);

            String sTableID = String.format("table%d", words.get(position).get_iWordNumber());
            scrollToTable(sTableID, 0);

            // Tapping a word when the pane is hidden shows it again, through the same toggle as
            // the button, so the preference is saved too.
            if(layoutWordDetailView.getVisibility() != View.VISIBLE)
                doClickDisplayTranslationSwitch();

            SharedPreferences storage = saveActivity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = storage.edit();
            editor.putInt("LastWordLessonIndex", m_iCurSelectedRow_WordList);
            editor.commit();
        }
    };

    void loadSubLessonData() {
        // Reads the lesson's words in book order or the default order, depending on the setting.
        words.clear();
        XYWordDataAccess dataAccess = new XYWordDataAccess(getActivity());
        dataAccess.readWordsBySubGroup(m_SubGroup_iID, words, 0, XYWordUtilities.m_bUseBookWordOrder);

        arrayReadIndex.clear();
        for(int i=0; i<words.size(); i++)
        {
            WordData data = words.get(i);
            // Decodes each word's sound ID with its encode type. arrayReadIndex therefore has one
            // entry per word, at the same index.
            String sReadItem = XYWordUtilities.decodeVoiceID(data.get_sWordSound(), data.get_iEncodeType());
            arrayReadIndex.add(sReadItem);
        }

        m_iTotalWordInSubGroup = words.size();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    protected void setListContent()
    {
        try
        {
            OtekLib otekLib = new OtekLib(saveActivity);

            // Rebuilds headers and items from XYWordUtilities.m_arrayMainGroup, one SectionItem
            // per main group and one EntryItem per lesson in it.
            headers.clear();
            items.clear();

            for(int i=0; i<XYWordUtilities.m_arrayMainGroup.size(); i++)
            {
                String sMainGroupTitle = XYWordUtilities.m_arrayMainGroup.get(i).get_sTitle();
                if(XYWordUtilities.m_bShowNumberOnMainGroup)
                    sMainGroupTitle = String.format("%d. %s", i + 1, sMainGroupTitle);
                headers.add(new SectionItem(sMainGroupTitle));

                for(int j=0; j<XYWordUtilities.m_arrayMainGroup.get(i).arraySubGroup.size(); j++) {
                    SubGroupData data = XYWordUtilities.m_arrayMainGroup.get(i).arraySubGroup.get(j);

                    String sTitle = data.get_sTitle();
                    if(XYWordUtilities.m_bShowNumberOnSubgroup)
                        sTitle = String.format("%d. %s", data.get_iNumberingIndex() + 1, sTitle);

                    // Progress is the known percentage. For example, 6 known and 4 not known give
                    // a total of 10 and 60.0, shown as "6/10, 60.0%". A know count of -1, or no
                    // counted words, shows "0.0%". Lessons locked in the free version always show
                    // 0.
                    float iProgress = 0;
                    int iTotalWordInSubGroup = 0;
                    if(data.get_iKnowCount() != -1 && (data.get_iKnowCount() + data.get_iDontKnowCount()) > 0) {
                        iTotalWordInSubGroup = data.get_iKnowCount() + data.get_iDontKnowCount();
                        iProgress = data.get_iKnowCount() * 100.0F / (data.get_iKnowCount() + data.get_iDontKnowCount());
                    }

                    if(!XYWordUtilities.m_bIsFullVersion && data.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID)
                        iProgress = 0;

                    if(XYWordUtilities.m_iLessonIndexStyle == 1) {
                        // Chooses an array of encouraging words by progress band: 0 gives level 0,
                        // values above 0 up to 19.9 give 1, 60 gives 4 and 100 gives 6. If the
                        // named array is missing, the lookup fails and the outer catch ends the
                        // rebuild.
                        String kKey = String.format("encouragingWordLevel%d", iProgress <= 0 ? 0 : (int) ((iProgress / 20) + 1));
                        int iRes = getResources().getIdentifier(kKey, "array", saveActivity.getPackageName());
                        String[] encouragingWords = getResources().getStringArray(iRes);
                        Random rand = new Random();
                        int randomIndex = rand.nextInt(encouragingWords.length);
                        // A random entry from that array is appended to the title after "^^".
                        sTitle += "^^" + encouragingWords[randomIndex];
                    }

                    if(iTotalWordInSubGroup > 0)
                        items.add(new EntryItem(i, j, sTitle, String.format("%d/%d, %.1f%%", data.get_iKnowCount(), iTotalWordInSubGroup, iProgress), (int) iProgress));
                    else
                        items.add(new EntryItem(i, j, sTitle, String.format("%.1f%%", iProgress), (int) iProgress));
                }
            }

            float dispinity = saveActivity.getResources().getDisplayMetrics().density;
            if(XYWordUtilities.m_iLessonIndexStyle == 1) {
                layoutLessonList.setBackgroundResource(R.drawable.courselist_bkground_ipad_decoration);
                // Turns the padding dimension into dp by dividing by density, then back into
                // pixels with convDpToPx. It replaces only the left and right padding and keeps
                // the top and bottom.
                int iPadding = (int) ((int) saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonListLayoutPaddingDecorationTablet) / dispinity);
                int iOldTopPadding = layoutLessonList.getPaddingTop();
                int iOldBottomPadding = layoutLessonList.getPaddingBottom();
                iPadding = OtekLib.convDpToPx(saveActivity, iPadding);
                layoutLessonList.setPadding(iPadding, iOldTopPadding, iPadding, iOldBottomPadding);
            }
            else {
                layoutLessonList.setBackgroundResource(R.drawable.courselist_bkground_ipad);
                int iPadding = (int) ((int) saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonListLayoutPaddingTablet) / dispinity);
                int iOldTopPadding = layoutLessonList.getPaddingTop();
                int iOldBottomPadding = layoutLessonList.getPaddingBottom();
                iPadding = OtekLib.convDpToPx(saveActivity, iPadding);
                layoutLessonList.setPadding(iPadding, iOldTopPadding, iPadding, iOldBottomPadding);
            }

            if(XYWordUtilities.m_bSingleSectionLessonIndexTable)
            {
                // Single-section mode: font size, index style and rows per entry pick the entry
                // layout and the row height in dp. Font sizes other than 1 and 2 fall to the
                // default layouts.
                final int iViewWidth = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonListViewWidth_Tablet) / dispinity);
                // 1. setup resource for ListView content
                final int iTableRowHeight;
                float ratio;

                int iRowResID, iSelectedResID;
                if(XYWordUtilities.m_iLessonIndexStyle == 1) {
                    iRowResID = R.drawable.lessonindex_rowbkground_decoration;
                    iSelectedResID = R.drawable.lessonindex_rowbkground_decoration_selected;
                }
                else {
                    iRowResID = R.drawable.lessonindex_rowbkground;
                    iSelectedResID = R.drawable.lessonindex_rowbkground_selected;
                }

                int iCourseEntryLayoutID;
                int iSectionLayoutID;

                switch(XYWordUtilities.m_iFontSize)
                {
                    case 1:
                        iSectionLayoutID = R.layout.list_item_section_bigger;
                        if(XYWordUtilities.m_iLessonIndexStyle == 1) {
                            if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_2_line_decoration_bigger;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line_Decoration_Bigger) / dispinity);
                            } else {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_bigger;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / dispinity);
                            }
                        }
                        else
                        {
                            if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_2_line_bigger;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line_Bigger) / dispinity);
                            }
                            else {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_bigger;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / dispinity);
                            }
                        }
                        break;
                    case 2:
                        iSectionLayoutID = R.layout.list_item_section_biggest;
                        if(XYWordUtilities.m_iLessonIndexStyle == 1) {
                            if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_2_line_decoration_biggest;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line_Decoration_Biggest) / dispinity);
                            } else {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_biggest;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / dispinity);
                            }
                        }
                        else
                        {
                            if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_2_line_biggest;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line_Biggest) / dispinity);
                            }
                            else {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_biggest;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / dispinity);
                            }
                        }
                        break;
                    default:
                    case 0:
                        iSectionLayoutID = R.layout.list_item_section;
                        if(XYWordUtilities.m_iLessonIndexStyle == 1) {
                            if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_2_line_decoration;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line_Decoration) / dispinity);
                            } else {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / dispinity);
                            }
                        }
                        else
                        {
                            if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_2_line;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line) / dispinity);
                            }
                            else {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / dispinity);
                            }
                        }
                        break;
                }

                // 2. compute the scale ratio of the row background image
                Point ptRowImg = otekLib.getImageSize(saveActivity, iRowResID);

                // Scales the row background by the smaller of two ratios: image height over row
                // height, and image width over view width. An image of 600 by 100, a row of 50 and
                // a view of 400 give 2.0 and 1.5, so 1.5 is used.
                ratio = (float)ptRowImg.y / iTableRowHeight;

                float rowRatio = (float)ptRowImg.x / iViewWidth;
                ratio = ratio > rowRatio ? rowRatio : ratio;

                listItemAdapterSingleSection = new SingleSectionCourseListAdapter(
                        saveActivity,
                        items,
                        headers,
                        iCourseEntryLayoutID,
                        iSectionLayoutID,
                        iViewWidth, iTableRowHeight,
                        iRowResID, iSelectedResID,
                        ratio, XYWordUtilities.m_iRowNumberForIndexTableRow);

                // In the free version, the adapter is told which row starts the disabled range.
                if(!XYWordUtilities.m_bIsFullVersion) {
                    XYWordUtilities utilities = new XYWordUtilities();
                    int iStartDisabledRowIndex = utilities.getStartDisabledCategoryIndexForFree();
                    listItemAdapterSingleSection.setStartDisabledRow(iStartDisabledRowIndex);
                }

                lessonListViewSingleSection.setAdapter(listItemAdapterSingleSection);
            }
            else
            {
                // Sectioned mode also sizes a header. Its scale ratio is the header image height
                // over the header height.
                final int iViewWidth = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonListViewWidth_Tablet) / dispinity);
                final int iTableRowHeight, iTableHeaderHeight;
                float ratio;

                iTableHeaderHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableHeaderHeight) / dispinity);
                int iRowResID, iHeaderResID, iSelectedResID;
                if(XYWordUtilities.m_iLessonIndexStyle == 1) {
                    iRowResID = R.drawable.lessonindex_rowbkground_decoration;
                    iHeaderResID = R.drawable.index_header_bkground;
                    iSelectedResID = R.drawable.lessonindex_rowbkground_decoration_selected;
                }
                else {
                    iRowResID = R.drawable.lessonindex_rowbkground;
                    iHeaderResID = R.drawable.index_header_bkground;
                    iSelectedResID = R.drawable.lessonindex_rowbkground_selected;
                }

                Point ptHeaderImg = otekLib.getImageSize(saveActivity, iHeaderResID);
                ratio = (float)ptHeaderImg.y / iTableHeaderHeight;

                int iCourseEntryLayoutID;
                int iSectionLayoutID;
                switch(XYWordUtilities.m_iFontSize)
                {
                    case 1:
                        iSectionLayoutID = R.layout.list_item_section_bigger;
                        if(XYWordUtilities.m_iLessonIndexStyle == 1) {
                            if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_2_line_bigger;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_Decoration_Bigger) / dispinity);
                            } else {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_decoration_bigger;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_Decoration_Bigger) / dispinity);
                            }
                        }
                        else
                        {
                            if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_2_line_bigger;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / dispinity);
                            }
                            else {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_bigger;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / dispinity);
                            }
                        }
                        break;
                    case 2:
                        iSectionLayoutID = R.layout.list_item_section_biggest;
                        if(XYWordUtilities.m_iLessonIndexStyle == 1) {
                            if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_2_line_biggest;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_Decoration_Biggest) / dispinity);
                            } else {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_decoration_biggest;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_Decoration_Biggest) / dispinity);
                            }
                        }
                        else
                        {
                            if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_2_line_biggest;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / dispinity);
                            }
                            else {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_biggest;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / dispinity);
                            }
                        }
                        break;
                    default:
                    case 0:
                        iSectionLayoutID = R.layout.list_item_section;
                        if(XYWordUtilities.m_iLessonIndexStyle == 1) {
                            if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_2_line;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_Decoration) / dispinity);
                            } else {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_decoration;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_Decoration) / dispinity);
                            }
                        }
                        else
                        {
                            if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry_2_line;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / dispinity);
                            }
                            else {
                                iCourseEntryLayoutID = R.layout.list_item_course_entry;
                                iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / dispinity);
                            }
                        }
                        break;
                }

                Point ptRowImg = otekLib.getImageSize(saveActivity, iRowResID);
                // Here the row scale uses the image height over the row height only.
                float rowRatio = (float)ptRowImg.y / iTableRowHeight;

                // 3. create the adapter
                listItemAdapter = new CourseListAdapter(
                        saveActivity,
                        items,
                        headers,
                        iSectionLayoutID,
                        iCourseEntryLayoutID, XYWordUtilities.m_iRowNumberForIndexTableRow,
                        iViewWidth, iTableHeaderHeight,
                        iHeaderResID, ratio,
                        iTableRowHeight,
                        iRowResID, iSelectedResID,
                        rowRatio);

                if(!XYWordUtilities.m_bIsFullVersion) {
                    XYWordUtilities utilities = new XYWordUtilities();
                    int iStartDisabledRowIndex = utilities.getStartDisabledCategoryIndexForFree();
                    listItemAdapter.setStartDisabledRow(iStartDisabledRowIndex);
                }

                lessonListView.setAdapter(listItemAdapter);
                // In accordion mode all sections start collapsed; setListSelection_LessonList then
                // opens the current one.
                if(XYWordUtilities.m_bIndexTableHeaderCanBeClosed)
                {
                    for(int i=0; i<headers.size(); i++)
                    {
                        if(i < headers.size())
                            lessonListView.collapse(i);
                    }
                }
            }
		}
        catch(Exception ex)
        {
            // Any failure while building is printed and swallowed, so the list can be left partly
            // built.
            ex.printStackTrace();
        }
    }


    protected void setListContent_WordList()
    {
        try
        {
            Point dispWH = OtekLib.getScreenSizeInDp(saveActivity);
            OtekLib otekLib = new OtekLib(saveActivity);

            float dispinity = saveActivity.getResources().getDisplayMetrics().density;
            int iLessonListViewWidth = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonListViewWidth_Tablet) / dispinity);

            int iViewWidth;
            // Row width in dp: with translations shown, the fixed word list width. Otherwise the
            // screen width, minus the lesson panel's width when that panel is visible; 1280 minus
            // a 300-wide panel gives 980.
            if(m_bDisplayTranslation)
                iViewWidth = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.WordListViewWidth_Tablet) / dispinity);
            else
            {
                if(panelMainCourseList.getVisibility() == View.VISIBLE)
                    iViewWidth = dispWH.x - iLessonListViewWidth;
                else
                    iViewWidth = dispWH.x;
            }

            items_subLessonList.clear();
            // Detaches the old adapter before the rows are rebuilt.
            subLessonListView.setAdapter(null);

            for(int i=0; i<words.size(); i++)
            {
                WordData data = words.get(i);

                String sTitle = data.get_sWord();
                items_subLessonList.add(new EntryItem(0, i, sTitle, "", data.get_iKnowStatus()));
            }

            final int iTableRowHeight, iCourseEntryLayoutID;
            // Font size picks the row height and layout; sizes other than 1 and 2 use the default.
            switch(XYWordUtilities.m_iFontSize)
            {
                case 1:
                    iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.SubgroupWordListTableRowHeightBigger) / dispinity);
                    iCourseEntryLayoutID = R.layout.list_item_course_subentry_bigger;
                    break;
                case 2:
                    iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.SubgroupWordListTableRowHeightBiggest) / dispinity);
                    iCourseEntryLayoutID = R.layout.list_item_course_subentry_biggest;
                    break;
                default:
                case 0:
                    iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.SubgroupWordListTableRowHeight) / dispinity);
                    iCourseEntryLayoutID = R.layout.list_item_course_subentry;
                    break;
            }

            final int iRowResID = R.drawable.subgroup_word_rowbkground;
            final int iRowSelectedResID = R.drawable.subgroup_word_rowbkground_selected;

            Point ptRowImg = otekLib.getImageSize(saveActivity, iRowResID);
            // The row background is scaled by the image height over the row height.
            float ratio = (float)ptRowImg.y / iTableRowHeight;

            sublistItemAdapter = new SubgroupWordListAdapter(saveActivity, items_subLessonList,
                    iCourseEntryLayoutID, new int[]{R.id.list_item_entry_title, R.id.list_item_entry_image},
                    iViewWidth,
                    iTableRowHeight,
                    iRowResID, iRowSelectedResID,
                    ratio);

            subLessonListView.setAdapter(sublistItemAdapter);
            subLessonListView.setDividerHeight(0);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void highlightSentence(String sSentenceID)
    {
        // Hides any indicator, then shows the one with id "indicator-" plus the sentence ID. For
        // example, "table315" calls showindicator("indicator-table315").
        wordDetailView.loadUrl("javascript:hideindicator()");

        String tmpID = String.format("indicator-%s", sSentenceID);
        String sAction = String.format("showindicator(\"%s\")", tmpID);
        wordDetailView.loadUrl("javascript:" + sAction);
    }

    private void scrollToTable(String sTableID, int iAdjustOffset)
    {
        // Calls the page's scrollToTable with the same ID twice plus the offset. For example:
        // javascript:scrollToTable("table315", "table315", 0).
        String s = String.format("javascript:scrollToTable(\"%s\", \"%s\", %d)", sTableID, sTableID, iAdjustOffset);
        wordDetailView.loadUrl(s);
    }

    /**
     * Carries a table ID and offset so a pane scroll can be posted to a Handler and run later.
     */
    class scrollToTableRunnable implements Runnable
    {
        private String sTableID;
        private int iAdjustOffset;

        public scrollToTableRunnable(String sTableID, int iAdjustOffset)
        {
            this.sTableID = sTableID;
            this.iAdjustOffset = iAdjustOffset;
        }

        @Override
        public void run() {
            scrollToTable(sTableID, iAdjustOffset);
        }
    };

    private void loadSubGroupContent(SubGroupData data)
    {
        // Replaces any earlier spinner with a new cancelable one; onPageFinished dismisses it once
        // the HTML has loaded.
        if(processingDialog != null) {
            processingDialog.dismiss();
            processingDialog = null;
        }
        processingDialog = new ProgressDialog(saveActivity);
        processingDialog.setCancelable(true);
        processingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        processingDialog.show();

        // Playback stops before any list it reads is replaced.
        stopAudioAction(true);

        int iSubGroupNumber = data.get_iNumberingIndex();
        String sSubGroupTitle = data.get_sTitle();
        if(XYWordUtilities.m_bShowNumberOnSubgroup)
            sSubGroupTitle = String.format("%d. %s", iSubGroupNumber+1, sSubGroupTitle);

        // ";;" in a lesson title is shown as two spaces.
        sSubGroupTitle = sSubGroupTitle.replace(";;", "  ");
        labelTitle.setText(sSubGroupTitle);

        // Order matters: the words load first, then their know status, which the HTML body reads.
        // The page is built from that body, then the word list, and word 0's clip is loaded for
        // Read.
        loadSubLessonData();

        setMemorizeStatus();

        prepareWebContentBody();
        Point dispWH = OtekLib.getScreenSizeInDp(saveActivity);
        if(dispWH.x > dispWH.y)
            updateWebContent(Configuration.ORIENTATION_LANDSCAPE);
        else
            updateWebContent(Configuration.ORIENTATION_PORTRAIT);
        setListContent_WordList();

        setDefaultVoiceData(0);
    }

    //更新記憶的單字數及其它顯示資訊
    protected void setMemorizeStatus()
    {
        // Every word is set to status 0, then each remembered word number found in this lesson is
        // set to 1. Remembered numbers that match no loaded word are ignored.
        List<Integer> arrayRemember = new ArrayList<Integer>();
        UserDataAccess dataAccess = new UserDataAccess(saveActivity);
        dataAccess.readWordsFromMemorizeTable(m_SubGroup_iID, 1, arrayRemember);

        // 設定每個單字記憶情況
        for(int i=0; i<words.size(); i++)
            words.get(i).set_iKnowStatus(0);

        //從使用者已記得的單字index中設定狀態
        for(int i=0; i<arrayRemember.size(); i++)
        {
            int iWordNumber = arrayRemember.get(i);

            for(int j=0; j<words.size(); j++)
            {
                WordData data = words.get(j);
                if(data.get_iWordNumber() == iWordNumber) {
                    data.set_iKnowStatus(1);
                    break;
                }
            }
        }

        arrayRemember.clear();

        // The known count comes from the lesson at the static section and row, with a negative
        // count treated as 0. For example, 7 known of 20 gives 13 not remembered and 35.0
        // progress. With no words, the progress keeps its old value.
        SubGroupData data = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection).arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);
        if(data.get_iKnowCount() >= 0)
            m_SubGroup_iRemember = data.get_iKnowCount();
        else
            m_SubGroup_iRemember = 0;

        m_SubGroup_iNotRemember = m_iTotalWordInSubGroup - m_SubGroup_iRemember;
        if(m_iTotalWordInSubGroup > 0)
            m_SubGroup_iProgress = m_SubGroup_iRemember * 100.0F / m_iTotalWordInSubGroup;
    }

    protected String CreateHtmlHead(int iWidth, int iHeight, int iFontSize, int iLeftMargin, int iTopMargin, String sBackground, String sCSSPrefix)
    {
        // Uses the default header template from the assets.
        String sHeaderTemplate = "templates/header-template.htm";
        return CreateHtmlHead2(iWidth, iHeight, iFontSize, iLeftMargin, iTopMargin, sBackground, sCSSPrefix, sHeaderTemplate);
    }

    String CreateHtmlHead2(int iWidth, int iHeight, int iFontSize, int iLeftMargin, int iTopMargin, String sBackground, String sCSSPrefix, String sHeaderTemplate)
    {
        // The CSS name is the prefix plus the font size digit. "dictstyle" with size 1 gives
        // "dictstyle1", and any size other than 1 or 2 gives the "0" suffix.
        String sCSS = sCSSPrefix;
        switch(iFontSize) {
            case 1:
                sCSS += "1";
                break;
            case 2:
                sCSS += "2";
                break;
            default:
            case 0:
                sCSS += "0";
                break;
        }

        String sHeader = OtekLib.getTextFromFileInResource(sHeaderTemplate, getActivity());

        // Fills each placeholder in the template with its value; the header this returns is still
        // open, so callers append the body and closing tags.
        sHeader = sHeader.replace("%leftmargin", String.valueOf(iLeftMargin));
        sHeader = sHeader.replace("%topmargin", String.valueOf(iTopMargin));
        sHeader = sHeader.replace("%width", String.valueOf(iWidth));
        sHeader = sHeader.replace("%height", String.valueOf(iHeight));
        sHeader = sHeader.replace("%background", sBackground);
        sHeader = sHeader.replace("%css", sCSS);
        return sHeader;
    }

    private void prepareWebContentBody()
    {
        StringBuilder wordListBody = new StringBuilder("");
        StringBuilder links = new StringBuilder("");

        String sSeperateLine = OtekLib.getTextFromFileInResource("templates/seperate-line-template.htm", getActivity());

        String sTopTemplate = OtekLib.getTextFromFileInResource("templates/dict-top-template.htm", getActivity());

        String sDetail = String.format("<a href='show:detail' class='TOPLINK'>%s</a>", getActivity().getString(R.string.WordDetailKey));
        String sDerivatives = String.format("<a href='show:derivatives' class='TOPLINK'>%s</a>", getActivity().getString(R.string.DerivativesKey));
        String sSynantonyms = String.format("<a href='show:symant' class='TOPLINK'>%s</a>", getActivity().getString(R.string.SynAntonymKey));

        // The top template's %links placeholder is filled from links, which is still empty at this
        // point.
        wordListBody.append(sTopTemplate.replace("%links", links));

        XYWordUtilities utilities = new XYWordUtilities();

        // Refills arrayReadIndex_Translation in step with the HTML; each word adds one entry per
        // readable sentence.
        arrayReadIndex_Translation.clear();
        List<String> urlList = new ArrayList<String>();
        SubGroupData subGroupData = new SubGroupData();
        UserDataAccess dataAccess = new UserDataAccess(saveActivity, "MyDatas.sqlite");
        MyNoteData myNoteData =  new MyNoteData();
        for(int i=0; i<words.size(); i++) {
            // Without alternating backgrounds, a separator line goes between words but not before
            // the first.
            if(!XYWordUtilities.m_bWordDetailWebViewUseAlternativeBackground && i > 0)
                wordListBody.append(sSeperateLine);

            WordData wordData = words.get(i);
            int iWordNumber = wordData.get_iWordNumber();
            int iCurKnowStatus = wordData.get_iKnowStatus();

            WordDetailData data = new WordDetailData();
            XYWordDataAccess dictDataHelper = new XYWordDataAccess(getActivity());
            dictDataHelper.readWordData(iWordNumber, data, XYWordUtilities.m_iPhonetType, 1);
            // The detail record gets the word's current know status, which setMemorizeStatus must
            // already have set.
            data.set_iKnowStatus(iCurKnowStatus);

            // A comparison reference is swapped for its resolved text. Table data shorter than 50
            // characters is likewise resolved through getWordTableData.
            if (data.get_sComparison().length() > 0 )     {
                String sComparison = dictDataHelper.getWordsComparisonData(data.get_sComparison());
                data.set_sComparison(sComparison);
            }
            if (data.get_sTableData().length() > 0 && data.get_sTableData().length() < 50) {
                String sTable = dictDataHelper.getWordTableData(data.get_sTableData());
                data.set_sTableData(sTable);
            }

            String sSubGroupDetail = "";
            // The lesson's detail text is read for each word when root descriptions are on.
            if(XYWordUtilities.m_bWordDetailHasRootDescription) {
                dictDataHelper.readSubgroupData(m_SubGroup_iID, subGroupData);
                sSubGroupDetail = subGroupData.get_sDetail();
            }

            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
            // Whether the word is in the current bookmark table is passed to the HTML generator.
            boolean bExisted = userDataAccess.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordData.get_sWord(), wordData.get_iWordNumber()) > 0;

            // The user's note, when that feature is on, is read from MyDatas.sqlite into the
            // detail record.
            if(XYWordUtilities.m_bSupportMyNode) {
                dataAccess.readMyNoteData(wordData.get_iWordNumber(), myNoteData);
                data.set_sMyNote(myNoteData.sNote);
            }

            if(XYWordUtilities.m_bWordDetailWebViewUseAlternativeBackground)
            {
                String sBackgroundImageName = "dictionary_bkground.png";
                // Even word indexes use dictionary_bkground.png and odd ones
                // dictionary_bkground2.png. Each word sits in a div that is closed after its HTML.
                if((i % 2) != 0)
                    sBackgroundImageName = "dictionary_bkground2.png";

                String sTmpBkTemplate = "<div style=\"background-image: url(%s); padding: 6px 6px; margin: -9px -3px -6px -3px;\">\n";
                String sAlternativeBackgroundTemplate = String.format(sTmpBkTemplate, sBackgroundImageName);
                wordListBody.append(sAlternativeBackgroundTemplate);
            }

            // generateWordDetailHtml fills urlList with the word's readable sentences. Each entry
            // gets the word number and index appended; for example, an entry E for the word at
            // index 2 with number 315 becomes "E;;315;;2".
            urlList.clear();
            String sWordHtmlPage = utilities.generateWordDetailHtml(
                    saveActivity, data, bExisted, true, false, urlList, i,
                    2,
                    true, XYWordUtilities.bShowWordDetailWithDerivative,
                    XYWordUtilities.m_bSupportCombinedWordSound, -1, sSubGroupDetail, XYWordUtilities.m_bReadWordTranslation,
                    XYWordUtilities.m_bPhonetIncludeSyllable,
                    XYWordUtilities.m_bSupportMyNode,
                    true);

            for(int j=0; j<urlList.size(); j++){
                String sVoiceFileName = String.format("%s;;%d;;%d", urlList.get(j), words.get(i).get_iWordNumber(), i);
                arrayReadIndex_Translation.add(sVoiceFileName);
            }

            wordListBody.append(sWordHtmlPage);
            wordListBody.append("<div style=\"height:10px;\"></div>\n");

            if(XYWordUtilities.m_bWordDetailWebViewUseAlternativeBackground)
            {
                String sTransparentTemplate = "<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td height=\"10px\"></td></tr></table>\n";
                wordListBody.append(sTransparentTemplate);
                wordListBody.append("</div>\n");
            }
        }

        // Cached without a head or width, so a rotation only has to rebuild the header around it.
        m_sWebContentBody = wordListBody.toString();
    }

    private void updateWebContent(int nOrientation)
    {
        // Stops when no asset manager is available.
        if(saveActivity.getAssets() == null)
            return;

        wordDetailView.invalidate();

        StringBuilder wordListBody = new StringBuilder("");

        Point dispWH = OtekLib.getScreenSizeInDp(saveActivity);
        float dispinity = saveActivity.getResources().getDisplayMetrics().density;
        int iLessonListViewWidth = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonListViewWidth_Tablet) / dispinity);

        int iWordListViewWidth = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.WordListViewWidth_Tablet) / dispinity);

        final int kPanelLeftMargin = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkWordListLayoutLeftMargin) / dispinity);
        // Pane width in dp. In landscape it is the screen minus the lesson list, the word list and
        // a margin; for example, 1280 - 300 - 320 - 10 = 650. In portrait the lesson list width is
        // not subtracted.
        if(nOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            int iTmpWidth = dispWH.x - iLessonListViewWidth - iWordListViewWidth - kPanelLeftMargin;
            wordListBody.append(CreateHtmlHead(iTmpWidth, m_webViewHeight, XYWordUtilities.m_iFontSize, kWebContentLeftMargin, kWebContentTopMargin, "dictionary_bkground.png", "dictstyle"));
        }
        else
        {
            int iTmpWidth = dispWH.x - iWordListViewWidth - kPanelLeftMargin;
            wordListBody.append(CreateHtmlHead(iTmpWidth, m_webViewHeight, XYWordUtilities.m_iFontSize, kWebContentLeftMargin, kWebContentTopMargin, "dictionary_bkground.png", "dictstyle"));
        }

        String sBody = m_sWebContentBody;

        // The separator line is 20 less than the pane width (630 in the example above); it
        // replaces the placeholder left in the body.
        int iSeperateLineWidth = 0;
        if(nOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            int iTmpWidth = dispWH.x - iLessonListViewWidth - iWordListViewWidth - kPanelLeftMargin;
            iSeperateLineWidth = iTmpWidth - 20;
        }
        else
            iSeperateLineWidth = dispWH.x - iWordListViewWidth - kPanelLeftMargin - 20;
        sBody = sBody.replace("%seperate_line_width", String.format("%d", iSeperateLineWidth));


        wordListBody.append(sBody);
        wordListBody.append("</body></html>");

        // The asset base URL lets the page load its templates' relative files, such as
        // dictionary_bkground.png, from the app assets.
        wordDetailView.loadDataWithBaseURL("file:///android_asset/", wordListBody.toString(), "text/html", "utf-8", null);
    }

    private String readAndSetVoiceFile(String sID, long iStopParam)
    {
        //第一段為語音檔ID，有其它段時需要調整音量
        String sVoiceFileName = sID;

        // Part 0 of the ';'-split ID is the clip. Any further part makes delayedRead lower the
        // volume for it; for example, "A;B" plays clip A at reduced volume and "A" plays it
        // normally.
        String[] strs = OtekLib.OtekStringSplit(sID, ";");
        sVoiceFileName = strs[0];
        if(strs.length > 1)
            m_bAdjustVolume = true;
        else
            m_bAdjustVolume = false;

        XYWordDataAccess dataAccess = new XYWordDataAccess(saveActivity);
        // Gets the clip as word_audio_file.mp3 and loads that file into the player, passing
        // iStopParam through to setVoiceFile.
        dataAccess.getVoiceData(sVoiceFileName, 1, "word_audio_file.mp3");
        XYWordUtilities.setVoiceFile(saveActivity, "word_audio_file.mp3", true, iStopParam);

        String audioFileName = XYWordUtilities.FILE_PATH + "word_audio_file.mp3";

        return audioFileName;
    }

    private void doClickEditMyNode(int iWordNumber, String sWord)
    {
        // Stops playback before the note editor opens.
        stopAudioAction(true);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        EditMyNodeDialogFragment newFragment = EditMyNodeDialogFragment.newInstance();

        Bundle args = new Bundle();
        args.putInt("WordNumber", iWordNumber);
        args.putString("Word", sWord);
        args.putParcelable("Receiver", new ResultReceiver(new Handler()){
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // On result 1, the lesson is reloaded so the note appears in the HTML. The word
                // that was edited is then selected again and the pane scrolled to it.
                if(resultCode == 1) {
                    SubGroupData data = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection).arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);
                    loadSubGroupContent(data);
                    m_iCurSelectedRow_WordList = m_iEditMyNoteWordIndex;
                    setListSelection_WordList(m_iCurSelectedRow_WordList, true);
                }
            }
        });
        newFragment.setArguments(args);

        newFragment.show(ft, "dialog");
    }

    private void readExplain(int iIndex, long iStartParam)
    {
        // Reads the word's combined-sound clip and plays it after iStartParam ms. Callers set
        // m_bReadCombinedWordSoundForSignleWord first, so finishPlaying treats it as a single
        // clip.
        WordDetailData data = new WordDetailData();

        WordData word = words.get(iIndex);
        XYWordDataAccess dataaccess = new XYWordDataAccess(getActivity());
        dataaccess.readWordData(word.get_iWordNumber(), data, XYWordUtilities.m_iPhonetType, 1);

        readAndSetVoiceFile(data.get_sCombinedWordSound(), iStartParam);
        if(mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        mDelayedReadHandler = new Handler();
        mDelayedReadHandler.postDelayed(delayedRead, iStartParam);
    }

    private void adjustVolume()
    {
        if(m_bAdjustVolume)
        {
            AudioManager audioManager = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE);
            int iCurVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            // The saved level is at least 5, and the new level is the saved one times
            // m_adjustVolumeFactor. A volume of 8 with factor 0.5 becomes 4; a volume of 3 is
            // saved as 5 and set to 2.
            if(iCurVolume <= 5)
                m_iSaveVolumeLevel = 5;
            else
                m_iSaveVolumeLevel = iCurVolume;

            int iNewVolume = (int) (m_iSaveVolumeLevel * XYWordUtilities.m_adjustVolumeFactor);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, iNewVolume, 0);
            m_bVolumeLowered = true;
        }
    }

    private void restoreVolume()
    {
        if(m_bVolumeLowered)
        {
            // Restores the saved level, never below 5, so a volume that started under 5 comes back
            // as 5.
            if(m_iSaveVolumeLevel < 5)
                m_iSaveVolumeLevel = 5;

            AudioManager audioManager = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_iSaveVolumeLevel, 0);

            m_bVolumeLowered = false;
        }
    }

    WebViewClient mWebClient = new WebViewClient()
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            //url = <action>:value
            String[] args = url.split(":");
            String sAct = args[0];
            String sVal = args.length>1?args[1]:"";

            sAct = sAct.toLowerCase();
            if(sAct.equals("voice")) {
                // Stops everything, hides the sentence indicator and plays the clip in the value
                // after 500 ms, with Read acting as Stop.
                stopAudioAction(true);

                wordDetailView.loadUrl("javascript:hideindicator();");
                readAndSetVoiceFile(sVal, 500);

                if(mDelayedReadHandler != null) {
                    mDelayedReadHandler.removeCallbacks(delayedRead);
                    mDelayedReadHandler = null;
                }
                mDelayedReadHandler = new Handler();
                mDelayedReadHandler.postDelayed(delayedRead, 500);

                btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop));
                return true;
            }

            if(sAct.equals("mynote"))
            {
                // Notes are for the full version only. The value is a word number, which is looked
                // up in words; when no word matches, nothing opens.
                if(XYWordUtilities.m_bIsFullVersion) {
                    int iWordNumber = Integer.parseInt(sVal);
                    int iWordIndex = 0;
                    for (; iWordIndex < words.size(); iWordIndex++) {
                        WordData data = words.get(iWordIndex);
                        if (data.get_iWordNumber() == iWordNumber)
                            break;
                    }

                    if(iWordIndex < words.size()) {
                        m_iEditMyNoteWordIndex = iWordIndex;
                        WordData data = words.get(iWordIndex);
                        doClickEditMyNode(data.get_iWordNumber(), data.get_sWord());
                    }
                }
                else
                {
                    Toast.makeText(saveActivity, R.string.MyNoteForProVersionKey, Toast.LENGTH_LONG).show();
                }
                return true;
            }

            if(sAct.equals("bookmark"))
            {
                // The value is the word's index in words.
                doClickBookmark(sVal);
                return true;
            }

            if (sAct.equals("img"))
            {
                // Opens the picture dialog with the value as its category; any failure is silently
                // dropped.
                try {
                    FragmentManager fm = ((FragmentActivity) saveActivity).getSupportFragmentManager();
                    ShowPictureDialogFragment newFragment = ShowPictureDialogFragment.newInstance();

                    Bundle args1 = new Bundle();
                    args1.putString("Category", sVal);
                    newFragment.setArguments(args1);

                    newFragment.show(fm, "dialog");
                } catch (Exception ex) {
                }

                return true;
            }

            if (sAct.equals("readexplain"))
            {
                //如果有在唸，再按下喇叭圖來的為停止指令，并閃顯该單字
                if(isPlayingAudio())
                    stopAudioAction(true);
                else
                {
                    // The value is a word index; an index outside words does nothing. The word is
                    // highlighted and selected, then its explain clip plays as a single clip.
                    int iIndex = Integer.parseInt(sVal);
                    if(iIndex >= 0 && iIndex < words.size())
                    {
                        String sTableID = String.format("table%d", words.get(iIndex).get_iWordNumber());
                        highlightSentence(sTableID);

                        setListSelection_WordList(iIndex, false);

                        m_bReadCombinedWordSoundForSignleWord = true;
                        readExplain(iIndex, 500);
                    }
                }
                return true;
            }

            if (sAct.equals("readwordcontent"))
            {
                //如果有在唸，再按下喇叭圖來的為停止指令，并閃顯该單字
                if(isPlayingAudio())
                    stopAudioAction(true);
                else
                {
                    // Reads every sentence of one word. The flag is set before doClickReadAll so
                    // the background service gets it too. The read uses mode 2 only while the pane
                    // is shown.
                    int nRowIndex = Integer.parseInt(sVal);
                    if(nRowIndex >= 0 && nRowIndex < words.size())
                    {
                        String sTableID = String.format("table%d", words.get(nRowIndex).get_iWordNumber());
                        highlightSentence(sTableID);

                        setListSelection_WordList(nRowIndex, false);

                        m_bReadAllForSingleWord = true;
                        doClickReadAll();
                    }
                }
                return true;
            }

            // Any other URL is loaded in the same view, and true keeps it from leaving the app's
            // WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // The spinner from loadSubGroupContent is dismissed once the page has loaded.
            if(processingDialog != null) {
                processingDialog.dismiss();
                processingDialog = null;
            }
        }
    };

    @Override
    public void passData(String tag, String index, String action, String parameter, Bundle bundle) {
        // The background service finished one word's explain clip. As in finishPlaying, the next
        // word is read, or word 0 when looping, or else auto-advance opens the next lesson after
        // m_readAllTimeDelay plus 500 ms.
        if (action.equals("OnCompletionReadAllExplainListener")) {
            stopAudioAction(true);

            //讀到這Subgroup的底部?
            //continue combined word sound
            if (m_iCurSelectedRow_WordList < words.size() - 1) {
                m_iCurSelectedRow_WordList++;
                if(mDelayedReadAll_ExplainHandler != null) {
                    mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                    mDelayedReadAll_ExplainHandler = null;
                }
                mDelayedReadAll_ExplainHandler = new Handler();
                mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay);
            } else if (m_bPlayLoop) {
                m_iCurSelectedRow_WordList = 0;
                if(mDelayedReadAll_ExplainHandler != null) {
                    mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                    mDelayedReadAll_ExplainHandler = null;
                }
                mDelayedReadAll_ExplainHandler = new Handler();
                mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay);
            } else {
                //是指當前這部分的內容讀完後，是否自動切換
                if (XYWordUtilities.m_bAutoPlayNext) {
                    if (m_iCurSelectedRow < items.size() - 1) {
                        EntryItem nextEntry = (EntryItem) items.get(m_iCurSelectedRow + 1);
                        SubGroupData newSubgroupData = XYWordUtilities.m_arrayMainGroup.get(nextEntry.section_index).arraySubGroup.get(nextEntry.item_index);
                        boolean bNextAvailable = true;
                        if (!XYWordUtilities.m_bIsFullVersion && XYWordUtilities.m_iStartDisabledSubgroupID > 0 && newSubgroupData.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID)
                            bNextAvailable = false;
                        if (bNextAvailable) {
                            stopAudioAction(true);

                            m_iCurSelectedRow++;

                            if(XYWordUtilities.m_bSingleSectionLessonIndexTable)
                                setListSelection_LessonListSingleSection(m_iCurSelectedRow);
                            else
                                setListSelection_LessonList(m_iCurSelectedRow);

                            EntryItem entryItem = (EntryItem) items.get(m_iCurSelectedRow);
                            selectRowAtIndex_LessonList(entryItem.section_index, entryItem.item_index);

                            long iDelay = XYWordUtilities.m_readAllTimeDelay + 500;
                            if(mDelayedReadAll_ExplainHandler != null) {
                                mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                                mDelayedReadAll_ExplainHandler = null;
                            }
                            mDelayedReadAll_ExplainHandler = new Handler();
                            mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, iDelay);
                        }
                    }
                }
            }
        }

        // The background service finished a read-all. A single-word read just stops. Otherwise,
        // with auto-advance on, the next available lesson opens and its read-all starts after 1300
        // ms at read speed 1, or 1500 ms at any other speed.
        if (action.equals("OnCompletionListener")) {// read all completed
            if (action.equals("OnCompletionListener")) {
                if (m_bReadAllForSingleWord) {
                    stopAudioAction(true);
                } else {
                    stopAudioAction(true);

                    //是指當前這Subgroup的內容讀完後，是否自動切換
                    if (XYWordUtilities.m_bAutoPlayNext) {
                        if (m_iCurSelectedRow < items.size() - 1) {
                            EntryItem nextEntry = (EntryItem) items.get(m_iCurSelectedRow + 1);
                            SubGroupData newSubgroupData = XYWordUtilities.m_arrayMainGroup.get(nextEntry.section_index).arraySubGroup.get(nextEntry.item_index);
                            boolean bNextAvailable = true;
                            if (!XYWordUtilities.m_bIsFullVersion && XYWordUtilities.m_iStartDisabledSubgroupID > 0 && newSubgroupData.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID)
                                bNextAvailable = false;

                            if (bNextAvailable) {
                                m_iCurSelectedRow++;

                                if(XYWordUtilities.m_bSingleSectionLessonIndexTable)
                                    setListSelection_LessonListSingleSection(m_iCurSelectedRow);
                                else
                                    setListSelection_LessonList(m_iCurSelectedRow);

                                EntryItem entryItem = (EntryItem) items.get(m_iCurSelectedRow);
                                selectRowAtIndex_LessonList(entryItem.section_index, entryItem.item_index);

                                long iDelay;
                                if(XYWordUtilities.m_iReadSpeed == 1)
                                    iDelay = 1300;
                                else
                                    iDelay = 1500;

                                if (mDelayedReadAllHandler != null) {
                                    mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
                                    mDelayedReadAllHandler = null;
                                }
                                mDelayedReadAllHandler = new Handler();
                                mDelayedReadAllHandler.postDelayed(delayedReadAll, iDelay);
                            }
                        }
                    }
                }
            }
        }

        // The service reports the word it is reading; the list selection moves only when it
        // differs from the current one.
        if (action.equals("setListSelection_WordList")) {
            int nIndex = bundle.getInt("WordIndex");
            boolean bScrollWebView = bundle.getBoolean("ScrollWebView");
            if (nIndex != m_iCurSelectedRow_WordList) {
                setListSelection_WordList(nIndex, bScrollWebView);
            }
        }

        // Highlights and scrolls to the given table. The list moves too, unless the index is -1 or
        // already selected.
        if (action.equals("HighlighAndScrollToTableAndSetSelection")) {
            String tableID = bundle.getString("TableID");
            highlightSentence(tableID);
            scrollToTable(tableID, 0);

            int nIndex = bundle.getInt("WordIndex");
            boolean bScrollWebView = bundle.getBoolean("ScrollWebView");
            if (nIndex != -1 && nIndex != m_iCurSelectedRow_WordList) {
                setListSelection_WordList(nIndex, bScrollWebView);
            }
        }

        // evaluateJavascript returns the selection JSON-encoded, so one leading and one trailing
        // double quote (0x22) are stripped. An empty selection comes back as two quotes and ends
        // up empty, and no lookup is made.
        if (action.equals("getSelectText")) {
            wordDetailView.getSettings().setJavaScriptEnabled(true);
            wordDetailView.evaluateJavascript("(function(){return window.getSelection().toString()})()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if(value != null && value.length()>0)
                    {
                        value = value.trim();
                        if(!value.isEmpty()) {
                            if(value.charAt(0) == 0x22)
                                value = value.substring(1);
                            if(!value.isEmpty() && value.charAt(value.length()-1) == 0x22)
                                value = value.substring(0, value.length()-1);

                            //沒有選取文字時不查詢
                            if(!value.isEmpty()) {
                                // The language code for the lookup is 3 when the first character
                                // is 0x80 or above, and 1 otherwise. When iDisplayLanguage is 3,
                                // these become 4 and 2.
                                int lang = 1;
                                if (value.charAt(0) >=0x80)
                                    lang = XYWordUtilities.iDisplayLanguage == 3 ? 4 : 3;
                                else if(XYWordUtilities.iDisplayLanguage == 3)
                                    lang = 2;
                                XYWordUtilities utilities = new XYWordUtilities();
                                // When the dictionary call reports an error, a purchase prompt is
                                // shown.
                                boolean bNoError = utilities.CallTranswhizDict(saveActivity, value, lang);
                                if (!bNoError)
                                    showBuyTranswhizMessage();
                            }
                        }
                    }
                }
            });
        }

        // Rebuilds the lesson list, for example after memorize data has changed elsewhere.
        if (action.equals("REFRESH_VIEW")) {
            setListContent();
        }
    }

    private void showBuyTranswhizMessage()
    {
        // OK opens the purchase of the dictionary package named in XYWordUtilities through
        // OtekLib; Later just closes the dialog.
        String sMsg = saveActivity.getString(R.string.IfPurchaseTranswhizNowKey);
        AlertDialog.Builder aDialog = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        aDialog.setMessage(sMsg);

        aDialog.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OtekLib otekLib = new OtekLib(saveActivity);
                otekLib.purchaseFullVersion(saveActivity, XYWordUtilities.m_sTranswhizPackageName);
            }
        });

        aDialog.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        aDialog.show();
    }
}
