/*
 * Shows one bookmark list: items read into m_arrayWord appear as ListView rows and as one
 * generated HTML page of word details in a WebView, kept on the same word through
 * m_iCurSelectedRow_WordList. prepareWebContentBody builds the page body and the two voice-ID
 * lists that reading walks, and updateWebContent wraps it in a screen-sized header. Audio runs
 * either in XYWordUtilities.playMusicService, which answers through passData, or in a local chain
 * where delayedRead starts a clip and finishPlaying repeats, advances, loops or stops. Page links
 * use custom schemes handled by mWebClient, and edit mode lets rows be multi-selected and removed.
 */
package com.selvilia.xyword2000library;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.BookmarkData;
import com.selvilia.xyword2000library.data.BookmarkItem;
import com.selvilia.xyword2000library.data.CourseStatisticsData;
import com.selvilia.xyword2000library.data.MyNoteData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.WordDetailData;
import com.selvilia.xyword2000library.list.Item;
import com.selvilia.xyword2000library.list.SelectedAdapter2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements DataPassListener so the background playback service, which is handed this instance in
 * setArrayList, can report completion and selection events to passData.
 */
public class bookmarkTabletFragment extends Fragment implements View.OnClickListener, DataPassListener {
    Button btnBookmarkSetting;
    Button btnSetting;
    Button btnStatistics;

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

    Button btnOrderMode;

    Button btnEditBookmark;
    Button btnSelectAll;
    Button btnUnselect;
    Button btnRemove;
    Button btnCloseToolbar;

    WebView wordDetailView;

    LinearLayout layoutWordListView;
    ListView subLessonListView;
    LinearLayout layoutWordDetailView;

    RelativeLayout layoutActionToolbar;

    TextView labelTitle;
    TextView labelRecordTime;
    TextView labelEmptyContent;

    /**
     * Margins handed to OtekLib.CreateHtmlHead by updateWebContent; the left value is given for
     * two of its arguments.
     */
    int kWebContentLeftMargin = 6;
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
     * Snapshot of the global font size taken when the settings dialog opens, so its result handler
     * can tell whether the size changed.
     */
    int m_iFontSize;

    /**
     * Whether the detail WebView is shown. It is restored from the SubgroupShowTranslation
     * preference on creation, and it also picks the read-all mode: true gives mode 2 (the sentence
     * list), false gives mode 1 (one sound per word).
     */
    boolean m_bDisplayTranslation = true;
    /**
     * Music-stream volume saved by adjustVolume and put back by restoreVolume; both clamp it so it
     * is never below 5.
     */
    int m_iSaveVolumeLevel;

    /**
     * True while an explain sequence started by doClickReadAll_Explain runs; finishPlaying then
     * treats each completion as the end of one word's explain. stopAudioAction clears it.
     */
    boolean m_bReadCombinedWordSound = false;  //for read word explain
    /**
     * Set when a readexplain link reads one word's explain, so finishPlaying uses its plain repeat
     * branch instead of moving on to the next word.
     */
    boolean m_bReadCombinedWordSoundForSignleWord = false;
    /**
     * Set by a readwordcontent link so doClickReadAll reads only one word's sentences:
     * finishPlaying stops when the next entry belongs to another word, or, with loop on, restarts
     * at that word's first sentence.
     */
    boolean m_bReadAllForSingleWord = false;
    /**
     * Loop toggle, also pushed to the service through setPlayLoop. In the local chain it makes
     * read-all wrap to the first entry, explain reading wrap to row 0, and single reads repeat
     * until stopped.
     */
    boolean m_bPlayLoop = false;
    /**
     * Position in arrayReadIndex_Translation of the first sentence of the word being read;
     * restartReadAtIndex returns here for each extra repetition of the word.
     */
    int m_iStartReadIndexOfWord;

    /**
     * Edit mode flag: row clicks toggle an item's iSelect instead of opening the word, and the
     * list uses multiple choice with the action toolbar shown.
     */
    boolean bInEditing = false;
    private SelectedAdapter2 listItemAdapter2;

    ArrayList<Item> items_subLessonList = new ArrayList<Item>();
    ArrayList<Item> headers_subLessonList = new ArrayList<Item>();
    /**
     * Selected row in m_arrayWord, or -1 for none. The delayed scroll and highlight runnables read
     * it when they run, not when they are posted, so changing it before they fire changes where
     * they land.
     */
    int m_iCurSelectedRow_WordList = -1;

    /**
     * Activity kept from onAttach; most resource, dialog and data-access calls use it rather than
     * getActivity().
     */
    Activity saveActivity = null;

    int m_SubGroup_iID = 0;
    int m_SubGroup_iRemember;
    int m_SubGroup_iNotRemember;
    int m_iTotalWordInSubGroup;
    float m_SubGroup_iProgress;

    /**
     * Items of the current bookmark in display order; list rows, the page order (index i in
     * prepareWebContentBody) and arrayReadIndex all share these indexes.
     */
    ArrayList<BookmarkItem> m_arrayWord = new ArrayList<BookmarkItem>();
    /**
     * Ordering mode toggled by the order button between 1 and 2; loadBookmarkData sets it back to
     * 1.
     */
    int m_nOrderMode;

    /**
     * Index of the entry being read in the read-all list, or -1 when no read-all sequence runs;
     * finishPlaying uses -1 to choose its other branches.
     */
    int m_nNextReadIndex = -1;
    /**
     * Seconds shown in the recording label; updateTimerThread adds one per tick.
     */
    int m_iRecordTime = 0;
    /**
     * Repeat counters compared in finishPlaying with
     * XYWordUtilities.m_iSingleWordSentReadingTimes, m_iWordSentReadingTimes and
     * m_iUnitReadingTimes respectively; stopAudioAction zeroes all of them.
     */
    int m_iSingleWordSentReadingTimes = 0;
    int m_iWordSentReadingTimes = 0;
    int m_iUnitReadintTimes = 0;
    /**
     * 1 reads one word sound per row from arrayReadIndex; 2 reads the sentence entries from
     * arrayReadIndex_Translation.
     */
    int m_iReadAllMode;
    /**
     * Row of the word whose note editor was opened from a mynote link; it is reselected after the
     * editor reports a change.
     */
    int m_iEditMyNoteWordIndex = 0;

    /**
     * Body HTML from prepareWebContentBody, still holding the %seperate_line_width placeholder
     * that updateWebContent fills for the current screen width.
     */
    private String m_sWebContentBody = "";
    /**
     * Explain sound ID of the current word, replayed by finishPlaying for each repetition of that
     * word.
     */
    private String m_sCurVoiceID = "";

    int m_webViewWidth = 0;
    int m_webViewHeight = 0;

    /**
     * Set by readAndSetVoiceFile when the voice ID has more than one ';'-separated part;
     * adjustVolume lowers the music stream only then, and m_bVolumeLowered records that
     * restoreVolume must undo it.
     */
    boolean m_bAdjustVolume = false;
    boolean m_bVolumeLowered = false;
    /**
     * One decoded word-sound ID per item, at the same index as the item in m_arrayWord.
     */
    private List<String> arrayReadIndex = new ArrayList<String>();
    /**
     * Sentence entries for all words: each is an ID string from generateWordDetailHtml followed by
     * ;;word number;;row index. Reading code takes field 0 as the voice ID, field 1 as the table
     * or indicator ID and field 3, when present, as the row.
     */
    private List<String> arrayReadIndex_Translation = new ArrayList<String>();

    /**
     * A non-null handler means a clip, a next read-all step or a next explain is scheduled, which
     * isPlayingAudio counts as playing. Each is cancelled and replaced before reuse, so at most
     * one post of each runnable is pending.
     */
    private Handler mDelayedReadHandler = null;
    private Handler mDelayedReadAllHandler = null;
    private Handler mDelayedReadAll_ExplainHandler = null;

    /**
     * Posts updateTimerThread once a second while recording; null when no recording timer runs.
     */
    private Handler updateTimerHandler = null;

    /**
     * Runs 100 ms after doRotate. Play and Record are shown only when the screen is at least 700
     * dp wide, and the page is rebuilt for the orientation taken from the current width and
     * height, not from the value given to doRotate.
     */
    private Runnable delayedUpdateWebContent = new Runnable() {
        @Override
        public void run() {
            Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

            int iMinuteWidth = 700;
            if (screenSize.x >= iMinuteWidth){
                btnPlay.setVisibility(View.VISIBLE);
                btnRecord.setVisibility(View.VISIBLE);
            } else {
                btnPlay.setVisibility(View.GONE);
                btnRecord.setVisibility(View.GONE);
            }

            if (screenSize.x > screenSize.y)
                updateWebContent(Configuration.ORIENTATION_LANDSCAPE);
            else
                updateWebContent(Configuration.ORIENTATION_PORTRAIT);
        }
    };

    /**
     * Setup order matters: views are found and listeners attached, the saved translation choice
     * sizes the list, then loadBookmarkData fills m_arrayWord, the page and the list adapter
     * before the delayed page rebuild and the selection call use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,   Bundle savedInstanceState){
        View v;

        v =  inflater.inflate(R.layout.bookmark_tablet, container, false);

        findViews(v);

        Activity theActivity = (Activity) getActivity();
        Display display = theActivity.getWindowManager().getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // Screen size in dp; e.g. 1600 × 2560 px at density 2 gives 800 and 1280, and 90 × 2 = 180
        // is then taken off the height, leaving 1100.
        m_webViewWidth = (int)(dm.widthPixels / dm.density);
        m_webViewHeight = (int)(dm.heightPixels / dm.density);
        m_webViewHeight -= (int)(90 * dm.density);

        setButtonListeners();

        SharedPreferences sp = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        m_bDisplayTranslation = sp.getBoolean("SubgroupShowTranslation", true);

        // set layout property of word list
        LinearLayout.LayoutParams word_list_view_layout = (LinearLayout.LayoutParams)layoutWordListView.getLayoutParams();
        // With translation shown the list gets the fixed tablet width beside the detail pane;
        // without it the list fills the width and the explain button is disabled, since explain
        // reading highlights inside the hidden page.
        if (m_bDisplayTranslation) {
            btnDisplayTranslation.setText( getResources().getString(R.string.HideTranslationKey));
            layoutWordDetailView.setVisibility(View.VISIBLE);

            word_list_view_layout.width = saveActivity.getResources().getDimensionPixelSize(R.dimen.WordListViewWidth_Tablet);
            if (XYWordUtilities.m_bSupportCombinedWordSound) {
                if (btnReadAll_Explain != null)
                    btnReadAll_Explain.setEnabled(true);
            }
        }
        else {
            btnDisplayTranslation.setText( getResources().getString(R.string.ShowTranslationKey));
            layoutWordDetailView.setVisibility(View.GONE);
            word_list_view_layout.width = LinearLayout.LayoutParams.MATCH_PARENT;
            if (XYWordUtilities.m_bSupportCombinedWordSound) {
                if (btnReadAll_Explain != null)
                    btnReadAll_Explain.setEnabled(false);
            }
        }

        layoutWordListView.setLayoutParams(word_list_view_layout);

        // Must run before doRotate and setListSelection_WordList, which read m_arrayWord and
        // listItemAdapter2.
        loadBookmarkData();

        if (XYWordUtilities.IsLANDSCAPE) {
            doRotate(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            doRotate(Configuration.ORIENTATION_PORTRAIT);
        }


        if (m_bPlayLoop)
            btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.ipad_loop_status));
        else
            btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.ipad_unloop_status));

        // The Remove label starts at a zero count; the edit-mode handlers rewrite it as selections
        // change.
        String sString = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), 0);
        btnRemove.setText(sString);

        // With the initial -1 this selects nothing, because setListSelection_WordList ignores rows
        // outside the list.
        setListSelection_WordList(m_iCurSelectedRow_WordList, true);

        XYWordUtilities.saveCurTabIndex(saveActivity);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        saveActivity = activity;

    }

    /**
     * Leaves edit mode and stops local reading, except when background play is enabled and the
     * service is playing, in which case audio keeps running. Even when stopping, false means the
     * service itself is not told to stop.
     */
    @Override
    public void onPause(){
        //quit edit mode
        if (this.bInEditing) {
            this.switchEditMode();
        }

        boolean bStopMusic = true;
        if ((XYWordUtilities.m_bBackgroundPlay) && (XYWordUtilities.playMusicService != null)){
            if (XYWordUtilities.playMusicService.isPlaying()){
                bStopMusic = false;
            }
        }

        if (bStopMusic)
            stopAudioAction(false);

        super.onPause();
    }

    /**
     * Stops everything, including the service's audio, and cancels pending runnables so none fire
     * after the fragment is gone.
     */
    @Override
    public void onDestroy(){

        stopAudioAction(true);

        super.onDestroy();
    }

    /**
     * findViewById gives null for an id missing from the layout; btnReadAll_Explain is the one the
     * rest of the code checks for null.
     */
    private void findViews(View v) {
        btnBookmarkSetting = (Button) v.findViewById(R.id.btnBookmarkSetting);
        btnSetting = (Button) v.findViewById(R.id.btnSetting);
        btnStatistics = (Button) v.findViewById(R.id.btnStatistics);
        btnDisplayTranslation = (Button) v.findViewById(R.id.btnDisplayTranslation);
        btnRead = (Button) v.findViewById(R.id.btnRead);
        btnReadAll = (Button) v.findViewById(R.id.btnReadAll);
        btnReadAll_Explain = (Button) v.findViewById(R.id.btnReadAll_Explain);
        btnRecord = (Button) v.findViewById(R.id.btnRecord);
        btnPlay = (Button) v.findViewById(R.id.btnPlay);
        btnPlayLoop = (Button) v.findViewById(R.id.btnPlayLoop);
        btnMemorize = (Button) v.findViewById(R.id.btnMemorize);
        btnTest = (Button) v.findViewById(R.id.btnTest);
        btnReset = (Button) v.findViewById(R.id.btnReset);

        btnOrderMode = (Button) v.findViewById(R.id.btnOrderMode);

        btnEditBookmark = (Button) v.findViewById(R.id.btnEditBookmark);
        btnSelectAll = (Button)v.findViewById(R.id.btnSelectAll);
        btnUnselect = (Button) v.findViewById(R.id.btnUnselect);
        btnRemove = (Button) v.findViewById(R.id.btnRemove);
        btnCloseToolbar = (Button) v.findViewById(R.id.btnCloseToolbar);

        wordDetailView = (WebView)v.findViewById(R.id.LessonDetail);

        layoutWordListView = (LinearLayout) v.findViewById(R.id.layoutWordListView);

        subLessonListView = (ListView) v.findViewById(R.id.SubWordList);
        layoutWordDetailView = (LinearLayout) v.findViewById(R.id.layoutWordDetailView);

        layoutActionToolbar = (RelativeLayout) v.findViewById(R.id.actionToolbar);

        labelTitle = (TextView) v.findViewById(R.id.labelTitle);
        labelRecordTime = (TextView) v.findViewById(R.id.labelRecordTime);
        labelEmptyContent = (TextView) v.findViewById(R.id.labelEmptyContent);
    }

    /**
     * Wires each toolbar button and the list to its handler and prepares the WebView. JavaScript
     * is needed by highlightSentence, scrollToTable and getSelectText, and mWebClient takes the
     * custom-scheme links.
     */
    private void setButtonListeners() {
        btnSetting.setOnClickListener(clickSetting);
        btnStatistics.setOnClickListener(clickStatistics);

        btnBookmarkSetting.setOnClickListener(clickBookmarkSetting);

        btnOrderMode.setOnClickListener(clickOrderMode);

        btnEditBookmark.setOnClickListener(clickEditBookmark);
        btnSelectAll.setOnClickListener(clickSelectAll);
        btnUnselect.setOnClickListener(clickUnselect);
        btnRemove.setOnClickListener(clickRemove);
        btnCloseToolbar.setOnClickListener(clickCloseToolbar);

        btnRead.setOnClickListener(clickRead);
        btnReadAll.setOnClickListener(clickReadAll);

        // The explain button is shown and wired only when combined word sound is supported;
        // otherwise it keeps its layout visibility and gets no listener.
        if (XYWordUtilities.m_bSupportCombinedWordSound) {
            if (btnReadAll_Explain != null) {
                btnReadAll_Explain.setVisibility(View.VISIBLE);
                btnReadAll_Explain.setOnClickListener(clickReadAll_Explain);
            }
        }


        btnRecord.setOnClickListener(clickRecord);
        btnPlay.setOnClickListener(clickPlay);

        btnPlayLoop.setOnClickListener(clickPlayLoop);

        btnMemorize.setOnClickListener(clickMemorizePractice);
        btnTest.setOnClickListener(clickUnitTest);
        btnReset.setOnClickListener(clickReset);

        btnDisplayTranslation.setOnClickListener(clickDisplayTranslationSwitch);

        subLessonListView.setOnItemClickListener(didSelectRowAtIndexPath_WordList);

        wordDetailView.getSettings().setJavaScriptEnabled(true);
        wordDetailView.getSettings().setDomStorageEnabled(true);
        wordDetailView.getSettings().setBuiltInZoomControls(true);
        wordDetailView.getSettings().setDisplayZoomControls(false);
        wordDetailView.setWebViewClient(mWebClient);
        wordDetailView.setBackgroundColor(Color.TRANSPARENT);

        wordDetailView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    /**
     * The orientation argument is not used; posting 100 ms later means delayedUpdateWebContent
     * measures the screen after this call has returned.
     */
    private void doRotate(int iOrientation){
        Handler handler = new Handler();
        handler.postDelayed(delayedUpdateWebContent, 100);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doRotate(newConfig.orientation);
    }

    /**
     * Zeroes iSelect on every item and gives the adapter an all-zero selection array;
     * listItemAdapter2 must already exist, so setListContent_WordList has to have run.
     */
    private void clearSelection(){
        int iItemCount = m_arrayWord.size();
        int[] temp = new int[iItemCount];
        for (int i = 0; i < iItemCount; i++) {
            BookmarkItem item = m_arrayWord.get(i);
            item.iSelect = 0;
            temp[i] = 0;
        }

        listItemAdapter2.setSelections(temp);
    }

    /**
     * Clears the items' selection flags but not the adapter's; switchEditMode follows with
     * setListContent_WordList, which builds a new adapter from the cleared items.
     */
    private void SetNormalState(){
        int iItemCount = m_arrayWord.size();
        for (int i = 0; i < iItemCount; i++) {
            m_arrayWord.get(i).iSelect = 0;
        }

        layoutActionToolbar.setVisibility(View.GONE);

        subLessonListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        bInEditing = false;

        String sString = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), 0);
        btnRemove.setText(sString);

        btnEditBookmark.setText(saveActivity.getResources().getString(R.string.EditKey));
    }

    private void SetEditState(){
        layoutActionToolbar.setVisibility(View.VISIBLE);

        subLessonListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        bInEditing = true;

        btnEditBookmark.setText(saveActivity.getResources().getString(R.string.DoneKey));
    }

    /**
     * The first visible row is saved because setListContent_WordList installs a new adapter and
     * scrolls to the top; it is restored at the end. Leaving edit mode also clears the single-row
     * selection to -1.
     */
    private void switchEditMode(){
        int iCurFirstPos = subLessonListView.getFirstVisiblePosition();

        if (bInEditing) {
            m_iCurSelectedRow_WordList = -1;
            listItemAdapter2.setSelectedPosition(-1);
            SetNormalState();
        }
        else {
            clearSelection();
            SetEditState();
        }

        setListContent_WordList();

        subLessonListView.setSelection(iCurFirstPos);
    }

    /**
     * Central reset for all audio. It returns at once when the fragment has no activity or the
     * activity has no window; otherwise it drops keep-screen-on, cancels the timer and read
     * runnables, stops local playback and recording, resets counters and restores the toolbar.
     * bStopService also stops the service's audio.
     */
    protected void stopAudioAction(boolean bStopService){
        final Activity activity = getActivity();
        if (activity == null)
            return;

        if (activity.getWindow() == null)
            return;

        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Handlers are set to null, not only emptied, because a non-null handler is how
        // isPlayingAudio and doClickDisplayTranslationSwitch detect a pending step.
        if (updateTimerHandler != null) {
            updateTimerHandler.removeCallbacks(updateTimerThread);
            updateTimerHandler = null;
        }

        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        if (mDelayedReadAllHandler != null) {
            mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
            mDelayedReadAllHandler = null;
        }

        if (mDelayedReadAll_ExplainHandler != null) {
            mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
            mDelayedReadAll_ExplainHandler = null;
        }

        m_bReadCombinedWordSound = false;

        if (bStopService) {
            if (XYWordUtilities.playMusicService != null)
                XYWordUtilities.playMusicService.stopAllAudioActions();
        }

        XYWordUtilities.stopAudio();
        XYWordUtilities.StopRecord();

        // m_iCurSelectedRow_WordList and m_iStartReadIndexOfWord are left as they are, so the next
        // read-all starts from the current row.
        m_nNextReadIndex = -1;
        m_iWordSentReadingTimes = 0;
        m_iUnitReadintTimes = 0;
        m_bReadCombinedWordSoundForSignleWord = false;
        m_bReadAllForSingleWord = false;
        m_iSingleWordSentReadingTimes = 0;

        btnRead.setEnabled(true);
        btnReadAll.setEnabled(true);
        btnRecord.setEnabled(true);
        btnPlay.setEnabled(true);

        if (XYWordUtilities.m_bSupportCombinedWordSound) {
            if (btnReadAll_Explain != null) {
                btnReadAll_Explain.setEnabled(true);
                btnReadAll_Explain.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_read_all_explain_selector));
            }
        }

        btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_read_selector));
        btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_read_all_selector));
        btnRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_record_selector));
        btnPlay.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_play_selector));

        labelRecordTime.setVisibility(View.INVISIBLE);
    }

    /**
     * Counts as playing when the enabled background service plays, when local audio plays, or
     * while any read runnable is pending between clips, so a stop click also catches the gap
     * between two sentences.
     */
    private boolean isPlayingAudio(){
        boolean bIsPlayMusic = false;
        if ((XYWordUtilities.m_bBackgroundPlay) && (XYWordUtilities.playMusicService != null)) {
            bIsPlayMusic = XYWordUtilities.playMusicService.isPlaying();
        }

        if (bIsPlayMusic)
            return bIsPlayMusic;
        else if (XYWordUtilities.IsPlayingAudio() || (mDelayedReadHandler != null) || (mDelayedReadAllHandler != null) || (mDelayedReadAll_ExplainHandler != null))
            return true;

        return false;
    }

    /**
     * Non-cancelable two-button dialog; used to explain the record permission before asking for
     * it.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);
        builder.setMessage(message).setPositiveButton(R.string.OkKey, okListener).setNegativeButton(R.string.CancelKey, cancelListener).setCancelable(false).create().show();
    }

    /**
     * 222 is the request code clickRecord passes. A granted first result starts recording at once;
     * a denial returns without reaching super, and an empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        switch(requestCode) {
            case 222:
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                        return;

                    doClickRecord();
                }
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Prefetches a row's word sound into word_audio_file.mp3 so the Read button can play it at
     * once. A row outside the list falls back to 0, and nothing is fetched when arrayReadIndex has
     * no entry at that index, as with an empty bookmark.
     */
    private void setDefaultVoiceData(int iIndex){
        if ((iIndex < 0) || (iIndex >= m_arrayWord.size()))
            iIndex = 0;

        if (iIndex >= arrayReadIndex.size())
            return;

        String sVoiceID = arrayReadIndex.get(iIndex);

        XYWordDataAccess wordAccess = new XYWordDataAccess(saveActivity);
        wordAccess.getVoiceData(sVoiceID, 1, "word_audio_file.mp3");
    }

    /***
     * Buttons Event Handlers
     */
    void doClickStatistics()
    {

        if (bInEditing)
            switchEditMode();

        // Only the total and the unmemorized count are set here; an item counts as unmemorized
        // when its iMemorizeStatus is 0. The other values sent to the dialog come from the new
        // CourseStatisticsData as constructed.
        CourseStatisticsData statData = new CourseStatisticsData();

        int iUnMemorizedWordCount = 0;

        for (int i=0; i<m_arrayWord.size(); i++)
        {
            if (m_arrayWord.get(i).iMemorizeStatus == 0)
                iUnMemorizedWordCount++;
        }

        statData.set_iTotalWord(m_arrayWord.size());
        statData.set_iUnMemorizedWordCount(iUnMemorizedWordCount);

        FragmentTransaction trans = getFragmentManager().beginTransaction();
        UnitStatisticsDialogFragment prevDialog = UnitStatisticsDialogFragment.newInstance();

        Bundle paramDialog = new Bundle();
        paramDialog.putInt("iContentSource", 2);
        paramDialog.putInt("iTotalSubGroup", statData.get_iTotalSubGroup());
        paramDialog.putInt("iTotalWord", statData.get_iTotalWord());
        paramDialog.putInt("iUnMemorizedWordCount", statData.get_iUnMemorizedWordCount());
        paramDialog.putInt("iFinishedSubGroupCount", statData.get_iFinishedSubGroupCount());

        paramDialog.putInt("viewWidth", 500);
        paramDialog.putInt("viewHeight", 1080);
        paramDialog.putString("dialogTitle", getActivity().getString(R.string.UnitStatisticsKey));

        prevDialog.setArguments(paramDialog);
        prevDialog.show(trans, "dialog");

    }

    void doClickCourseStatisticsMain()
    {
        doClickStatistics();
    }

    /**
     * Starts reading from the selected row, or row 0 when none is valid; an empty bookmark does
     * nothing. The screen is kept on until stopAudioAction clears the flag.
     */
    void doClickReadAll(){
        if (m_arrayWord.size() <= 0)
            return;

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        m_iWordSentReadingTimes = 0;
        m_iUnitReadintTimes = 0;

        if (m_bDisplayTranslation)
            m_iReadAllMode = 2;
        else
            m_iReadAllMode = 1;

        String sVoiceID = "";
        int iIndex = 0;
        if ((m_iCurSelectedRow_WordList >= 0) && (m_iCurSelectedRow_WordList < m_arrayWord.size()))
            iIndex = m_iCurSelectedRow_WordList;

        // Mode 2 searches for the first sentence entry whose row field equals the start row; e.g.
        // with entries for rows 0, 0, 1, 2, 2 and row 2 selected, reading starts at entry 3. With
        // no match it starts at entry 0. Mode 1 starts at arrayReadIndex[row].
        if (m_iReadAllMode != 1) {
            m_nNextReadIndex = 0;
            for (int i = 0; i < arrayReadIndex_Translation.size(); i++) {
                String[] sComps = arrayReadIndex_Translation.get(i).split(";;");
                if (sComps.length > 3) {
                    int iWordIndex = Integer.parseInt(sComps[3]);
                    if (iWordIndex == iIndex) {
                        m_nNextReadIndex = i;
                        break;
                    }
                }
            }

            // Remembered so word repetitions and single-word loops can restart at the word's first
            // sentence.
            m_iStartReadIndexOfWord = m_nNextReadIndex;

            String[] sComps = arrayReadIndex_Translation.get(m_iStartReadIndexOfWord).split(";;");
            sVoiceID = sComps[0];

            // The selection follows the starting entry's row, which differs from iIndex only when
            // no entry matched.
            if (sComps.length > 3)
                m_iCurSelectedRow_WordList = Integer.parseInt(sComps[3]);
        } else {
            m_nNextReadIndex = iIndex;
            sVoiceID = arrayReadIndex.get(m_nNextReadIndex);
        }

        // The service receives copies of the lists, so later rebuilds of these lists do not change
        // what it reads, and its mode code matches m_iReadAllMode. Otherwise the first clip is
        // loaded with a 500 ms delay and delayedRead plays it, after which finishPlaying continues
        // the chain.
        if ((XYWordUtilities.m_bBackgroundPlay) && (XYWordUtilities.playMusicService != null)) {
            if (m_iReadAllMode == 1)
                XYWordUtilities.playMusicService.setArrayList(new ArrayList<String>(arrayReadIndex), 1, m_nNextReadIndex, m_bPlayLoop, false, this);
            else
                XYWordUtilities.playMusicService.setArrayList(new ArrayList<String>(arrayReadIndex_Translation), 2, m_nNextReadIndex, m_bPlayLoop, m_bReadAllForSingleWord, this);
        }
        else {
            readAndSetVoiceFile(sVoiceID, 500);

            if (mDelayedReadHandler != null) {
                mDelayedReadHandler.removeCallbacks(delayedRead);
                mDelayedReadHandler = null;
            }

            mDelayedReadHandler = new Handler();
            mDelayedReadHandler.postDelayed(delayedRead, 500);
        }

        // The Read button shows a stop icon and, through isPlayingAudio, acts as the stop control;
        // the other sources stay disabled until stopAudioAction re-enables them.
        btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop));

        btnReadAll.setEnabled(false);
        btnRecord.setEnabled(false);
        btnPlay.setEnabled(false);

        // Mode 1 selects the row and scrolls the page to it; mode 2 highlights the word's table
        // and moves the list without scrolling the page a second time.
        if (m_iReadAllMode == 1) {
            setListSelection_WordList(iIndex, true);
        } else {
            String sTableName = String.format("table%d", m_arrayWord.get(iIndex).iWordNumber);
            highlightSentence(sTableName);
            scrollToTable(sTableName, 0);
            setListSelection_WordList(m_iCurSelectedRow_WordList, false);
        }
    }

    /**
     * Reads the explain sound of the selected row, or row 0: highlights its table, takes the sound
     * ID from the word data, and either sends a one-entry list to the service with mode 4 or plays
     * it locally. finishPlaying and passData advance row by row through delayedReadAll_Explain,
     * which calls back into this method.
     */
    void doClickReadAll_Explain(){
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        m_iWordSentReadingTimes = 0;
        m_iUnitReadintTimes = 0;

        int nCurIndex = 0;
        if ((m_iCurSelectedRow_WordList >= 0) && (m_iCurSelectedRow_WordList < m_arrayWord.size()))
            nCurIndex = m_iCurSelectedRow_WordList;

        BookmarkItem curItem = m_arrayWord.get(nCurIndex);

        String sTableName = String.format("table%d", curItem.iWordNumber);

        highlightSentence(sTableName);
        scrollToTable(sTableName, 0);
        setListSelection_WordList(m_iCurSelectedRow_WordList, false);

        WordDetailData wordDetail = new WordDetailData();

        XYWordDataAccess wordAccess = new XYWordDataAccess(getActivity());
        wordAccess.readWordData(curItem.iWordNumber, wordDetail, XYWordUtilities.m_iPhonetType, 1);

        m_iCurSelectedRow_WordList = nCurIndex;

        m_sCurVoiceID = wordDetail.get_sCombinedWordSound();

        if ((XYWordUtilities.m_bBackgroundPlay) && (XYWordUtilities.playMusicService != null)){
            List<String> arrayIDs = new ArrayList<String>();
            arrayIDs.add(m_sCurVoiceID);

            XYWordUtilities.playMusicService.setArrayList(new ArrayList<String>(arrayIDs), 4, 0, m_bPlayLoop, false, this);
        } else {
            readAndSetVoiceFile(m_sCurVoiceID, 500);

            if (mDelayedReadHandler != null) {
                mDelayedReadHandler.removeCallbacks(delayedRead);
                mDelayedReadHandler = null;
            }

            mDelayedReadHandler = new Handler();
            mDelayedReadHandler.postDelayed(delayedRead, 500);
        }

        // Set after the clip is scheduled, so its completion takes the explain branch of
        // finishPlaying rather than the single-read branch.
        m_bReadCombinedWordSound = true;

        btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop));

        btnReadAll_Explain.setEnabled(false);
        btnReadAll.setEnabled(false);
        btnRecord.setEnabled(false);
        btnPlay.setEnabled(false);

    }

    /**
     * Toggle: while recording, a click stops everything. Otherwise all audio stops first, the
     * previous recording is deleted and a new one starts with a running label, e.g. 75 seconds
     * shows as 1:15.
     */
    void doClickRecord(){
        if (updateTimerHandler != null) {
            updateTimerHandler.removeCallbacks(updateTimerThread);
            updateTimerHandler = null;
        }

        if (XYWordUtilities.isRecording) {
            stopAudioAction(true);
        }
        else {
            //stop all audio action before record
            stopAudioAction(true);

            XYWordUtilities.deleteVoiceFile("recorded_word_file.caf");

            XYWordUtilities.RecordMyVoice(getActivity(), "recorded_word_file.caf");

            m_iRecordTime = 0;
            String sTime = String.format("%s %d:%02d", getResources().getString(R.string.RecordingKey), m_iRecordTime/60, m_iRecordTime%60);
            labelRecordTime.setText(sTime);

            labelRecordTime.setVisibility(View.VISIBLE);

            if (updateTimerHandler != null) {
                updateTimerHandler.removeCallbacks(updateTimerThread);
                updateTimerHandler = null;
            }
            updateTimerHandler = new Handler();
            updateTimerHandler.postDelayed(updateTimerThread, 1000);

            btnRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop_record));
        }
    }

    /**
     * Plays the last recording, or stops audio that is playing. m_nNextReadIndex is set to -1 so
     * finishPlaying treats the recording like a single read and repeats it by the single-read
     * count; when setVoiceFile returns false a no-recording message is shown instead.
     */
    void doClickPlay(){
        m_nNextReadIndex = -1;
        if (XYWordUtilities.IsPlayingAudio()){
            stopAudioAction(true);
        }
        else {
            if (XYWordUtilities.setVoiceFile(saveActivity, "recorded_word_file.caf", false)){
                XYWordUtilities.setAudioCompletionListener(finishPlaying);
                XYWordUtilities.playAudio();

                btnRead.setEnabled(false);
                btnRecord.setEnabled(false);
                btnReadAll.setEnabled(false);

                btnPlay.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop_play));

            } else {
                Toast.makeText(saveActivity, getResources().getString(R.string.NoRecordedFileKey), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Does nothing for an empty bookmark. Hiding the detail pane also stops an explain sequence,
     * running or scheduled, since it highlights inside the page. The choice is saved and the list
     * rebuilt because its row width depends on it.
     */
    void doClickDisplayTranslationSwitch(){
        if (m_arrayWord.size() <= 0)
            return;

        LinearLayout.LayoutParams word_list_view_layout = (LinearLayout.LayoutParams)layoutWordListView.getLayoutParams();

        if (m_bDisplayTranslation) {
            m_bDisplayTranslation = false;
            btnDisplayTranslation.setText(getResources().getString(R.string.ShowTranslationKey));
            layoutWordDetailView.setVisibility(View.GONE);

            if (XYWordUtilities.m_bSupportCombinedWordSound) {
                if (m_bReadCombinedWordSound || (mDelayedReadAll_ExplainHandler != null)) {
                    stopAudioAction(true);
                }

                if (btnReadAll_Explain != null) {
                    btnReadAll_Explain.setEnabled(false);
                }
            }

            word_list_view_layout.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        else {
            m_bDisplayTranslation = true;
            btnDisplayTranslation.setText(getResources().getString(R.string.HideTranslationKey));
            layoutWordDetailView.setVisibility(View.VISIBLE);

            if (XYWordUtilities.m_bSupportCombinedWordSound) {
                if (btnReadAll_Explain != null) {
                    btnReadAll_Explain.setEnabled(true);
                }
            }

            word_list_view_layout.width = saveActivity.getResources().getDimensionPixelSize(R.dimen.WordListViewWidth_Tablet);
        }

        layoutWordListView.setLayoutParams(word_list_view_layout);

        SharedPreferences sp = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("SubgroupShowTranslation", m_bDisplayTranslation);
        editor.apply();

        setListContent_WordList();
    }

    /**
     * Handles a bookmark: link; the parameter is parsed as a word number. The word is removed from
     * the current bookmark table if present, otherwise added with its brief translation passed
     * through removeTextInParenthesis. m_arrayWord and the page are not reloaded here.
     */
    private void doClickBookmark(String sParam){
        int iWordNo = Integer.parseInt(sParam);
        WordDetailData wordDetail = new WordDetailData();
        XYWordDataAccess wordAccess = new XYWordDataAccess(getActivity());
        wordAccess.readWordData(iWordNo, wordDetail, XYWordUtilities.m_iPhonetType, 1);

        UserDataAccess access = new UserDataAccess(saveActivity);

        boolean bInBookmark = access.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordDetail.get_sWord(), wordDetail.get_iWordNumber()) > 0;
        if (bInBookmark)
            access.removeItemFromBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordDetail.get_sWord(), wordDetail.get_iWordNumber());
        else {
            String sTranslation = XYWordUtilities.removeTextInParenthesis(getActivity(), wordDetail.get_sBriefTranslation(), 12);
            access.addItemToBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordDetail.get_sWord(), sTranslation, wordDetail.get_iWordNumber());
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    void doClickDialogBackground()
    {
    }

    private View.OnClickListener clickDialogBackground = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doClickDialogBackground();
        }
    };

    /**
     * Leaves edit mode before opening the bookmark settings dialog; a result code of 1 reloads the
     * data and clears the selection.
     */
    private View.OnClickListener clickBookmarkSetting = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bInEditing)
                switchEditMode();

            FragmentTransaction trans = getFragmentManager().beginTransaction();
            BookmarkSettingView prevDialog = BookmarkSettingView.newInstance();

            Bundle paramDialog = new Bundle();
            // The ResultReceiver gets a Handler created on the UI thread, so onReceiveResult runs
            // there and loadBookmarkData can update views.
            paramDialog.putParcelable("Receiver", new ResultReceiver(new Handler()) {

                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData){
                    if (resultCode == 1){
                        //need to reload
                        loadBookmarkData();

                        m_iCurSelectedRow_WordList = -1;
                    }
                }

            });

            prevDialog.setArguments(paramDialog);

            prevDialog.show(trans, "dialog");
        }
    };

    private View.OnClickListener clickSetting = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saved before the dialog opens; on result 1 the list and page are rebuilt only if the
            // font size changed.
            m_iFontSize = XYWordUtilities.m_iFontSize;

            FragmentTransaction trans = getFragmentManager().beginTransaction();
            SettingFragmentTablet prevDialog = SettingFragmentTablet.newInstance();


            Bundle paramDialog = new Bundle();
            paramDialog.putParcelable("Receiver", new ResultReceiver(new Handler()) {

                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData){
                    if (resultCode == 1){
                        if (XYWordUtilities.m_iFontSize != m_iFontSize){
                            setListContent_WordList();

                            Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
                            if (screenSize.x > screenSize.y)
                                updateWebContent(Configuration.ORIENTATION_LANDSCAPE);
                            else
                                updateWebContent(Configuration.ORIENTATION_PORTRAIT);
                        }
                    }
                }
            });

            prevDialog.setArguments(paramDialog);

            prevDialog.show(trans, "dialog");
        }
    };

    private View.OnClickListener clickEditBookmark = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            switchEditMode();
        }
    };

    /**
     * Marks every item and every adapter row selected and shows the count on Remove, which is
     * enabled only when there is at least one item.
     */
    private View.OnClickListener clickSelectAll = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            int iItemCount = m_arrayWord.size();
            int[] temp = new int[iItemCount];
            for (int i = 0; i < iItemCount; i++) {
                m_arrayWord.get(i).iSelect = 1;
                temp[i] = 1;
            }

            listItemAdapter2.setSelections(temp);

            String sString = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), iItemCount);
            btnRemove.setText(sString);
            if (iItemCount > 0)
                btnRemove.setEnabled(true);
            else
                btnRemove.setEnabled(false);
        }
    };

    private View.OnClickListener clickUnselect = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            clearSelection();

            String sString = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), 0);
            btnRemove.setText(sString);
            btnRemove.setEnabled(false);
        }
    };

    private View.OnClickListener clickCloseToolbar = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            switchEditMode();
        }
    };

    /**
     * Asks for confirmation, then deletes all selected items from the bookmark table and from
     * m_arrayWord and rebuilds the page, voice lists and list.
     */
    private View.OnClickListener clickRemove = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            AlertDialog.Builder builder = new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);

            builder.setTitle("");
            builder.setMessage(saveActivity.getResources().getString(R.string.suretodeleteselected));
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    switch(which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            UserDataAccess access = new UserDataAccess(saveActivity);
                            int iCount = m_arrayWord.size();
                            // Removing shifts later items down, so i and iCount step back to
                            // recheck the same index; e.g. with A and B selected and C not, A is
                            // removed, B moves to 0 and is removed next, then C is checked once.
                            for(int i = 0; i < iCount; i++){
                                BookmarkItem item = m_arrayWord.get(i);
                                if (item.iSelect == 1) {
                                    access.removeItemFromBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), item.sWord, item.iWordNumber);
                                    m_arrayWord.remove(i);
                                    i--;
                                    iCount--;
                                }
                            }

                            // The page and both voice lists are rebuilt from the shortened list
                            // before the list view, so sentence entries and rows match the
                            // remaining items.
                            prepareWebContentBody();

                            Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

                            if (screenSize.x > screenSize.y)
                                updateWebContent(Configuration.ORIENTATION_LANDSCAPE);
                            else
                                updateWebContent(Configuration.ORIENTATION_PORTRAIT);

                            setListContent_WordList();

                            // Preloads the first sentence's sound of the new page; skipped when
                            // the list is now empty, since there is no entry to read.
                            if (m_arrayWord.size() > 0) {
                                String sVoiceFileID = arrayReadIndex_Translation.get(0);
                                String[] sComps = sVoiceFileID.split(";;");
                                sVoiceFileID = sComps[0];

                                readAndSetVoiceFile(sVoiceFileID, 500);
                            }

                            String sString = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), 0);
                            btnRemove.setText(sString);
                            btnRemove.setEnabled(false);

                            // An empty bookmark leaves edit mode.
                            if (m_arrayWord.size() <= 0){
                                switchEditMode();
                            }
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            builder.setPositiveButton(saveActivity.getResources().getString(R.string.ok), dialogClickListener);
            builder.setNegativeButton(saveActivity.getResources().getString(R.string.cancel), dialogClickListener);
            builder.show();
        }
    };

    private View.OnClickListener clickStatistics = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doClickStatistics();
        }
    };

    /**
     * Toggles between order modes 1 and 2 through Lib.SetBookmarkOrderMode, then rebuilds page,
     * voice lists and list. Outside edit mode the selected item is remembered by its sCreateTime,
     * since its row can differ afterwards, and reselected without scrolling the page.
     */
    private View.OnClickListener clickOrderMode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Lib myLib = new Lib(saveActivity);

            String sWord = "";

            if (!bInEditing && (m_iCurSelectedRow_WordList >= 0)){
                BookmarkItem bookItem = m_arrayWord.get(m_iCurSelectedRow_WordList);
                sWord = bookItem.sCreateTime;
            }

            if (m_nOrderMode == 2){
                myLib.SetBookmarkOrderMode(m_arrayWord, 1);
                btnOrderMode.setText(R.string.OrderByWordKey);
                m_nOrderMode = 1;
            } else {
                myLib.SetBookmarkOrderMode(m_arrayWord, 2);
                btnOrderMode.setText(R.string.OrderByTimeKey);
                m_nOrderMode = 2;
            }

            prepareWebContentBody();

            Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
            if (screenSize.x > screenSize.y)
                updateWebContent(Configuration.ORIENTATION_LANDSCAPE);
            else
                updateWebContent(Configuration.ORIENTATION_PORTRAIT);

            setListContent_WordList();

            // When the remembered item is not found the loop ends at the list size and nothing is
            // selected.
            if (!bInEditing && (sWord.length() > 0)){
                int iIndex = 0;
                for (iIndex = 0; iIndex < m_arrayWord.size(); iIndex++){
                    BookmarkItem aItem = m_arrayWord.get(iIndex);
                    if (sWord.compareTo(aItem.sCreateTime) ==0)
                        break;
                }

                if (iIndex < m_arrayWord.size())
                    setListSelection_WordList(iIndex, false);
            }

        }
    };


    /**
     * Stops audio and edit mode, then asks before clearing the memorize status of the bookmark's
     * words.
     */
    private View.OnClickListener clickReset = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            stopAudioAction(true);

            if (bInEditing) {
                switchEditMode();
            }

            String message = saveActivity.getString(R.string.IfResetBookmarkMemorizeDataKey);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

            builder.setMessage(message);

            builder.setPositiveButton(saveActivity.getString(R.string.OkKey), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    String sNumbers = "";
                    Set<Integer> resetSubGroups = new LinkedHashSet<Integer>();

                    // Builds a ';'-joined list of wordNumber^subGroup pairs for items with nonzero
                    // status; e.g. words 12 and 40 in subgroup 3 give "12^3;40^3" and
                    // resetSubGroups {3}. iSubGroup was filled in by prepareWebContentBody.
                    for (int i = 0; i < m_arrayWord.size(); i++) {
                        BookmarkItem item = m_arrayWord.get(i);
                        if (item.iMemorizeStatus != 0) {
                            if (sNumbers.length() > 0)
                                sNumbers += ";";

                            sNumbers += String.format("%d", item.iWordNumber) + "^" + String.format("%d", item.iSubGroup);
                            resetSubGroups.add(item.iSubGroup);
                        }
                    }

                    // With nothing to reset, no data is written and the list is not reloaded.
                    if (sNumbers.length() > 0) {
                        UserDataAccess dataAceess = new UserDataAccess(saveActivity);
                        dataAceess.updateKnowStatusOfMemorizeWord(0, sNumbers, 0);
                        // Each lesson of the reset words gets its counts recomputed once, then the cached
                        // subgroup status is refreshed from them.
                        for (int iSubGroup : resetSubGroups) {
                            SubGroupData subGroupData = new SubGroupData();
                            dataAceess.getSubGroupMemorizeStatus(iSubGroup, subGroupData);
                            dataAceess.setSubGroupMemorizeStatus(iSubGroup, subGroupData.get_iKnowCount(), subGroupData.get_iDontKnowCount());
                        }

                        XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);

                        loadBookmarkData();

                        m_iCurSelectedRow_WordList = -1;
                    }
                }
            });
            builder.setNegativeButton(saveActivity.getString(R.string.CancelKey), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            builder.show();
        }
    };

    private View.OnClickListener clickCourseStatisticsMain = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doClickCourseStatisticsMain();
        }
    };

    /**
     * Toggle: stops anything playing. Otherwise plays word_audio_file.mp3, the file last written
     * by setDefaultVoiceData or readAndSetVoiceFile; adjustVolume acts on the m_bAdjustVolume left
     * by the last readAndSetVoiceFile call.
     */
    private View.OnClickListener clickRead = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (isPlayingAudio()) {
                stopAudioAction(true);
            } else {

                btnReadAll.setEnabled(false);
                btnRecord.setEnabled(false);
                btnPlay.setEnabled(false);

                XYWordUtilities.setVoiceFile(saveActivity, "word_audio_file.mp3");

                adjustVolume();
                XYWordUtilities.setAudioCompletionListener(finishPlaying);
                XYWordUtilities.playAudio();

                btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop));
            }
        }
    };

    private View.OnClickListener clickReadAll = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doClickReadAll();
        }
    };

    private View.OnClickListener clickReadAll_Explain = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doClickReadAll_Explain();
        }
    };

    /**
     * Recording needs RECORD_AUDIO. If it is missing and no rationale is suggested, the app's own
     * explanation dialog asks first; otherwise the request is made directly. Both use code 222, so
     * onRequestPermissionsResult starts recording once granted.
     */
    private View.OnClickListener clickRecord = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ContextCompat.checkSelfPermission(saveActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(saveActivity, Manifest.permission.RECORD_AUDIO)) {
                    showMessageOKCancel(getString(R.string.NeedRecordAudioPermissionKey),
                            new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                    ActivityCompat.requestPermissions(saveActivity, new String[]{Manifest.permission.RECORD_AUDIO}, 222);
                                }
                            },
                            new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                }
                            });

                    return;
                }

                ActivityCompat.requestPermissions(saveActivity, new String[]{Manifest.permission.RECORD_AUDIO}, 222);
                return;
            }

            doClickRecord();
        }
    };

    private View.OnClickListener clickPlay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doClickPlay();
        }
    };

    /**
     * Opens the practice dialog for this bookmark with subgroup 0 and content source 2; result 1
     * reloads the data and reselects the previous row, which loadBookmarkData does not reset.
     */
    private View.OnClickListener clickMemorizePractice = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopAudioAction(true);

            if (bInEditing) {
                switchEditMode();
            }

            FragmentTransaction trans = getFragmentManager().beginTransaction();
            MemorizedTestFragment prevDialog = new MemorizedTestFragment();
            prevDialog.setCancelable(false);

            Bundle paramDialog = new Bundle();
            paramDialog.putInt("iSubGroup", 0);
            paramDialog.putInt("ContentSource", 2);

            paramDialog.putParcelable("Receiver", new ResultReceiver(new Handler()) {

                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData){
                    if (resultCode == 1){
                        //need to reload
                        loadBookmarkData();
                        setListSelection_WordList(m_iCurSelectedRow_WordList, true);
                    }
                }
            });

            prevDialog.setArguments(paramDialog);
            prevDialog.show(trans, "dialog");
        }
    };

    /**
     * Same flow as the practice button, with the test dialog.
     */
    private View.OnClickListener clickUnitTest = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopAudioAction(true);

            if (bInEditing) {
                switchEditMode();
            }

            FragmentTransaction trans = getFragmentManager().beginTransaction();
            UnitTestFragment prevDialog = new UnitTestFragment();
            prevDialog.setCancelable(false);

            Bundle paramDialog = new Bundle();
            paramDialog.putInt("iSubGroup", 0);
            paramDialog.putInt("ContentSource", 2);

            paramDialog.putParcelable("Receiver", new ResultReceiver(new Handler()) {

                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData){
                    if (resultCode == 1){
                        //need to reload
                        loadBookmarkData();
                        setListSelection_WordList(m_iCurSelectedRow_WordList, true);
                    }
                }
            });

            prevDialog.setArguments(paramDialog);
            prevDialog.show(trans, "dialog");
        }
    };

    private View.OnClickListener clickDisplayTranslationSwitch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            doClickDisplayTranslationSwitch();

        }
    };


    /**
     * When the background service is in use it is told at once, so a running sequence picks up the
     * new loop setting.
     */
    private View.OnClickListener clickPlayLoop = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (m_bPlayLoop) {
                m_bPlayLoop = false;

                btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.ipad_unloop_status));
            }
            else {
                m_bPlayLoop = true;

                btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.ipad_loop_status));
            }

            if ( (XYWordUtilities.m_bBackgroundPlay) && (XYWordUtilities.playMusicService != null)) {
                XYWordUtilities.playMusicService.setPlayLoop(m_bPlayLoop);
            }

        }
    };

    /**
     * Reposts itself every second until stopAudioAction or doClickRecord removes it; minutes and
     * seconds come from m_iRecordTime / 60 and m_iRecordTime % 60.
     */
    private Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            m_iRecordTime++;
            String sTime = String.format("%s %d:%02d", getResources().getString(R.string.RecordingKey), m_iRecordTime/60, m_iRecordTime%60);
            labelRecordTime.setText( sTime );

            updateTimerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Reads the selected row at run time, so several posts made during quick changes all land on
     * the latest row.
     */
    private Runnable delayedScrollToItem_WordList = new Runnable() {
        @Override
        public void run() {
            if (m_iCurSelectedRow_WordList >= 0)
                subLessonListView.setSelection(m_iCurSelectedRow_WordList);
        }
    };

    /**
     * Highlights the selected row in the adapter after the delayed scroll, again using the row
     * current at run time.
     */
    private Runnable delayedSelectLesson_WordList = new Runnable() {
        @Override
        public void run() {
            if (m_iCurSelectedRow_WordList >= 0) {
                listItemAdapter2.setSelectedPosition(m_iCurSelectedRow_WordList);
            }
        }
    };

    /**
     * Outside edit mode a click selects the word: prefetches its sound, scrolls the page to its
     * table, reveals the detail pane if hidden, and saves the row under LastWordLessonIndex with
     * commit. In edit mode it flips the item's iSelect and adapter mark and recounts selected
     * items for the Remove label.
     */
    AdapterView.OnItemClickListener didSelectRowAtIndexPath_WordList = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (!bInEditing) {
                m_iCurSelectedRow_WordList = position;
                setDefaultVoiceData(m_iCurSelectedRow_WordList);

                listItemAdapter2.setSelectedPosition(position);

                // The page is scrolled to the word's table but not highlighted; highlighting is
                // left to reading.
                String sTableName = String.format("table%d", m_arrayWord.get(position).iWordNumber);
                scrollToTable(sTableName, 0);

                if (layoutWordDetailView.getVisibility() != View.VISIBLE)
                    doClickDisplayTranslationSwitch();

                //save the index to persistent
                SharedPreferences sp = saveActivity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("LastWordLessonIndex", m_iCurSelectedRow_WordList);
                editor.commit();
            }
            else {
                BookmarkItem selectItem = m_arrayWord.get(position);
                if (selectItem.iSelect == 0){
                    listItemAdapter2.setSelectedPosition(position, true);
                    selectItem.iSelect = 1;
                } else {
                    listItemAdapter2.setSelectedPosition(position, false);
                    selectItem.iSelect = 0;
                }

                int iSelectCount = 0;
                for (int i = 0; i < m_arrayWord.size(); i++){
                    selectItem = m_arrayWord.get(i);
                    if (selectItem.iSelect == 1)
                        iSelectCount++;
                }

                String sString = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), iSelectCount);
                btnRemove.setText(sString);
                if (iSelectCount > 0)
                    btnRemove.setEnabled(true);
                else
                    btnRemove.setEnabled(false);
            }
        }
    };

    /**
     * Carries the arguments of a scrollToTable call so it can be posted with a delay.
     */
    class scrollToTableRunnable implements Runnable {

        private String sTableID="";
        private int iAdjustOffset = 0;

        public scrollToTableRunnable(String sTableID, int iAdjustOffset){
            super();
            this.sTableID = sTableID;
            this.iAdjustOffset = iAdjustOffset;
        }

        @Override
        public void run() {
            scrollToTable(this.sTableID, this.iAdjustOffset);
        }
    };


    /**
     * Highlight given sentence
     */
    private void highlightSentence(String sTableID){
        // Hides any current indicator first so only one is shown, then shows the element named
        // indicator-<id>; e.g. table57 gives showindicator("indicator-table57"). Both calls rely
        // on functions in the loaded page.
        wordDetailView.loadUrl("javascript:hideindicator()");

        String indicatorID = String.format("indicator-%s", sTableID);
        String sCmd = String.format("showindicator(\"%s\")", indicatorID);
        wordDetailView.loadUrl("javascript:" + sCmd);
    }

    /***
     * Scroll the web content to the given table
     * @param sTableID
     * @param iAdjustOffset
     */
    private void scrollToTable(String sTableID, int iAdjustOffset) {

        // Both string arguments receive the same ID, e.g. scrollToTable("table57", "table57", 0).
        final String cmd = "javascript:scrollToTable(\"%s\", \"%s\", %d)";

        String indicatorID = String.format("%s", sTableID);

        String exec = String.format(cmd, indicatorID, sTableID, iAdjustOffset);

        wordDetailView.loadUrl(exec);
    }

    /**
     * Reload the items of the current bookmark and refresh the views
     */
    private void loadBookmarkData(){

        // Stops audio first because the voice lists it reads are rebuilt below. Then the current
        // bookmark's items are read and the title set to the bookmark name; the selected row is
        // left as is and callers reset it when needed.
        stopAudioAction(true);

        BookmarkData curBookmark = new BookmarkData();
        XYWordUtilities.getCurBookmarkTableName(saveActivity, curBookmark);

        UserDataAccess access = new UserDataAccess(saveActivity);

        access.readBookmarkItems(curBookmark.get_sTable(), m_arrayWord);

        String sTitle = String.format("%s - %s", saveActivity.getString(R.string.BookmarkKey), curBookmark.get_sName());
        labelTitle.setText(sTitle);

        // Page, list and default voice are rebuilt in this order because the list selection and
        // the voice prefetch use the voice lists filled by prepareWebContentBody.
        prepareWebContentBody();

        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

        if (screenSize.x > screenSize.y)
            updateWebContent(Configuration.ORIENTATION_LANDSCAPE);
        else
            updateWebContent(Configuration.ORIENTATION_PORTRAIT);

        setListContent_WordList();

        setDefaultVoiceData(0);

        m_nOrderMode = 1;
    }

    /**
     * Builds a new list adapter for the current font size, edit mode and width and scrolls to the
     * top; callers that need their scroll position restore it afterwards. Exceptions are printed
     * and swallowed.
     */
    protected void setListContent_WordList(){
        try {
            OtekLib otekLib = new OtekLib(saveActivity);

            Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

            float fDensity = saveActivity.getResources().getDisplayMetrics().density;

            int curScreenWidth;
            // Width in dp: the fixed tablet list width when the detail pane shows, otherwise the
            // full screen width.
            if (m_bDisplayTranslation) {
                curScreenWidth = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.WordListViewWidth_Tablet) / fDensity);
            } else {
                curScreenWidth = screenSize.x;
            }

            int screen_padding = 12;
            // Room left for the word text, e.g. a 320 dp list gives 320 - 12 - 40 = 268.
            int maxWidthOfWordItem = curScreenWidth - screen_padding - 40;

            int resourceID;
            int iBkground, iSelBkground;
            int iBkHeight = 0;
            // Font size 1 and 2 pick bigger layouts and backgrounds; any other value uses the
            // default set. Edit mode swaps in the remove-style row backgrounds.
            switch (XYWordUtilities.m_iFontSize) {
                default:
                    resourceID = R.layout.wordtranslist_item;

                    if (bInEditing) {
                        iBkground = R.drawable.remove_bookmark_rowbkground_ipad;
                        iSelBkground = R.drawable.remove_bookmark_rowbkground_ipad_selected;
                    } else {
                        iBkground = R.drawable.bookmark_rowbkground_ipad;
                        iSelBkground = R.drawable.bookmark_rowbkground_ipad_selected;
                    }

                    iBkHeight = saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeight);
                    break;

                case 1:
                    resourceID = R.layout.wordtranslist_item_bigger;

                    if (bInEditing) {
                        iBkground = R.drawable.remove_bookmark_rowbkground_ipad_bigger;
                        iSelBkground = R.drawable.remove_bookmark_rowbkground_ipad_selected_bigger;
                    } else {
                        iBkground = R.drawable.bookmark_rowbkground_ipad_bigger;
                        iSelBkground = R.drawable.bookmark_rowbkground_ipad_selected_bigger;
                    }

                    iBkHeight = saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBigger);
                    break;

                case 2:
                    resourceID = R.layout.wordtranslist_item_biggest;
                    if (bInEditing) {
                        iBkground = R.drawable.remove_bookmark_rowbkground_ipad_biggest;
                        iSelBkground = R.drawable.remove_bookmark_rowbkground_ipad_selected_biggest;
                    } else {
                        iBkground = R.drawable.bookmark_rowbkground_ipad_biggest;
                        iSelBkground = R.drawable.bookmark_rowbkground_ipad_selected_biggest;
                    }
                    iBkHeight = saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBiggest);
                    break;
            }

            int iBkHeightInDP = (int) (iBkHeight / fDensity);

            int iBackTextWidth;

            Boolean in_edit = false;
            // Edit mode reserves 40 of text width in each row, passed to the adapter as its last
            // argument.
            if (bInEditing) {
                in_edit = true;
                iBackTextWidth = 40;
            } else
                iBackTextWidth = 0;


            Point ptImageSize = otekLib.getImageSize(saveActivity, iBkground);

            // The background scale is the smaller of image-height/row-height and
            // image-width/list-width; e.g. a 700 × 88 image, 44 dp rows and a 320 dp list give 2
            // and about 2.19, so 2.
            float heightRatio = (float)ptImageSize.y / (float)iBkHeightInDP;
            float widthRatio = (float) ptImageSize.x / (float)curScreenWidth;
            float fBkScaleFactor = heightRatio > widthRatio ? widthRatio : heightRatio;

            listItemAdapter2 = new SelectedAdapter2(saveActivity, m_arrayWord, resourceID, new int[]{R.id.WordItem, R.id.TransItem, R.id.list_item_entry_image}, curScreenWidth, iBkHeightInDP, maxWidthOfWordItem, iBkground, iSelBkground, fBkScaleFactor, in_edit, iBackTextWidth);

            subLessonListView.setAdapter(listItemAdapter2);

            // An empty bookmark hides the list and shows the empty label instead.
            if (m_arrayWord.size() > 0) {
                labelEmptyContent.setVisibility(View.GONE);
                subLessonListView.setVisibility(View.VISIBLE);
                subLessonListView.setSelection(0);
            } else {
                labelEmptyContent.setVisibility(View.VISIBLE);
                subLessonListView.setVisibility(View.INVISIBLE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Rows outside m_arrayWord are ignored. Otherwise the row is recorded, its sound prefetched,
     * and it is brought into view and highlighted, with the page optionally scrolled to its table.
     */
    private void setListSelection_WordList(int iPos, boolean bSelectTopOfWebContent){
        if ((iPos >= 0)  && (iPos < m_arrayWord.size())){
            setDefaultVoiceData(iPos);

            int iFirstPos = subLessonListView.getFirstVisiblePosition();
            int iLastPos = subLessonListView.getLastVisiblePosition();

            m_iCurSelectedRow_WordList = iPos;

            // When the list reports its last visible row before its first, as before rows are laid
            // out, scrolling, highlighting and the page scroll are posted at 800, 1000 and 1500 ms
            // instead of done at once.
            if (iLastPos < iFirstPos){
                Handler handler = new Handler();
                handler.postDelayed(delayedScrollToItem_WordList, 800);

                handler = new Handler();
                handler.postDelayed(delayedSelectLesson_WordList, 1000);

                if (bSelectTopOfWebContent) {
                    String sTableName = String.format("table%d", m_arrayWord.get(m_iCurSelectedRow_WordList).iWordNumber);

                    scrollToTableRunnable curRunable = new scrollToTableRunnable(sTableName, 0);
                    handler = new Handler();
                    handler.postDelayed(curRunable, 1500);
                }

                return;
            }

            // An off-screen row is scrolled to and highlighted 200 ms later; a visible row is
            // highlighted directly.
            if ((iPos < iFirstPos) || (iPos > iLastPos))
            {
                subLessonListView.setSelection(iPos);

                Handler handler = new Handler();
                handler.postDelayed(delayedSelectLesson_WordList, 200);
            } else {
                listItemAdapter2.setSelectedPosition(iPos);
            }

            if (bSelectTopOfWebContent){
                String sTableName = String.format("table%d", m_arrayWord.get(m_iCurSelectedRow_WordList).iWordNumber);

                scrollToTableRunnable curRunable = new scrollToTableRunnable(sTableName, 0);
                Handler handler = new Handler();
                handler.postDelayed(curRunable, 1500);
            }
        }
    }


    /**
     * Uses the default header template path.
     */
    protected String CreateHtmlHead(int iWidth, int iHeight, int iFontSize, int leftMargin, int topMargin, String background, String cssName) {
        String templatePath = "templates/header-template.htm";

        return CreateHtmlHead2(iWidth, iHeight, iFontSize, leftMargin, topMargin, background, cssName, templatePath);
    }


    /**
     * Fills a header template: the CSS class is the given name plus a digit, 1 or 2 for those font
     * sizes and 0 for any other, e.g. dictstyle with size 2 becomes dictstyle2. The margins, size
     * and background are placed by plain text replacement.
     */
    String CreateHtmlHead2(int iWidth, int iHeight, int iFontSize, int leftMargin, int topMargin, String background, String cssName, String templatePath) {
        String cssClass =  cssName;

        switch (iFontSize) {
            case 1:
                cssClass += "1";
                break;
            case 2:
                cssClass += "2";
                break;
            default:
                cssClass += "0";
                break;
        }

        String sTemplate = OtekLib.getTextFromFileInResource(templatePath, getActivity());

        sTemplate = sTemplate.replace("%leftmargin", String.valueOf(leftMargin));
        sTemplate = sTemplate.replace("%topmargin", String.valueOf(topMargin));

        sTemplate = sTemplate.replace("%width", String.valueOf(iWidth));
        sTemplate = sTemplate.replace("%height", String.valueOf(iHeight) );

        sTemplate = sTemplate.replace("%background", background);

        sTemplate = sTemplate.replace("%css", cssClass);

        return sTemplate;
    }

    /***
     * Generate raw html of web content from m_arrayWord
     */
    private void prepareWebContentBody()
    {
        // Builds the page body and, in the same pass, arrayReadIndex and
        // arrayReadIndex_Translation, which are cleared first so they match m_arrayWord:
        // afterwards arrayReadIndex holds one entry per item. It also writes each item's iSubGroup
        // from the word data, which clickReset relies on.
        StringBuilder sbHTML = new StringBuilder("");
        StringBuilder header = new StringBuilder("");

        String seperate_line = OtekLib.getTextFromFileInResource("templates/seperate-line-template.htm", getActivity());

        String sTempl = OtekLib.getTextFromFileInResource("templates/dict-top-template.htm", getActivity());
        String sDetailHyperLink = "";
        String sDerivativesHyperLink = "";
        String sSymantHyperLink = "";

        sDetailHyperLink = String.format("<a href='show:detail' class='TOPLINK'>%s</a>", getActivity().getString(R.string.WordDetailKey));
        sDerivativesHyperLink = String.format("<a href='show:derivatives' class='TOPLINK'>%s</a>", getActivity().getString(R.string.DerivativesKey));
        sSymantHyperLink = String.format("<a href='show:symant' class='TOPLINK'>%s</a>", getActivity().getString(R.string.SynAntonymKey));

        sbHTML.append(sTempl.replace("%links", header));

        SubGroupData subgroupData = new SubGroupData();
        MyNoteData myNoteData = new MyNoteData();
        UserDataAccess dataAccess1 = new UserDataAccess(saveActivity, "MyDatas.sqlite");

        arrayReadIndex.clear();
        arrayReadIndex_Translation.clear();

        List<String> arrayTranslations = new ArrayList<String>();

        for (int i = 0; i < m_arrayWord.size(); i++){
            // Separators go between items, not before the first, and only when alternate
            // backgrounds are off.
            if (!XYWordUtilities.m_bWordDetailWebViewUseAlternativeBackground && (i > 0))
                sbHTML.append(seperate_line);

            BookmarkItem item = m_arrayWord.get(i);

            int iWordNumber = item.iWordNumber;
            int iKnowStatus = item.iMemorizeStatus;

            WordDetailData wordDetail = new WordDetailData();
            XYWordDataAccess wordAccess = new XYWordDataAccess(getActivity());
            wordAccess.readWordData(iWordNumber, wordDetail, XYWordUtilities.m_iPhonetType, 1);

            wordDetail.set_iKnowStatus(iKnowStatus);

            // Copied onto the bookmark item because clickReset groups reset words by this value.
            item.iSubGroup = wordDetail.get_iSubGroup();

            //fill comparison & table
            if (wordDetail.get_sComparison().length() > 0) {
                String sComparions = wordAccess.getWordsComparisonData(wordDetail.get_sComparison());
                wordDetail.set_sComparison(sComparions);
            }

            // Table data is looked up only when its text is 1 to 49 characters long; longer text
            // is kept as it is.
            if ((wordDetail.get_sTableData().length() > 0) && (wordDetail.get_sTableData().length() < 50)) {
                String sTable = wordAccess.getWordTableData(wordDetail.get_sTableData());
                wordDetail.set_sTableData(sTable);
            }

            String sSubGroupDetail = "";
            if (XYWordUtilities.m_bWordDetailHasRootDescription)
            {
                wordAccess.readSubgroupData(wordDetail.get_iSubGroup(), subgroupData);
                sSubGroupDetail = subgroupData.get_sDetail();
            }

            UserDataAccess myDataAccess = new UserDataAccess(saveActivity);

            if (XYWordUtilities.m_bSupportMyNode) {

                dataAccess1.readMyNoteData(wordDetail.get_iWordNumber(), myNoteData);
                wordDetail.set_sMyNote(myNoteData.sNote);

            }

            // Backgrounds alternate by position: even items (i = 0, 2, …) use
            // dictionary_bkground.png, odd ones dictionary_bkground2.png. The div opened here is
            // closed after the item.
            if (XYWordUtilities.m_bWordDetailWebViewUseAlternativeBackground) {
                String sBackground = (i % 2 != 0) ? "dictionary_bkground2.png" : "dictionary_bkground.png";

                String sCode = String.format("<div style=\"background-image: url(%s); padding: 6px 6px; margin: -9px -3px -6px -3px;\">\n", sBackground);

                sbHTML.append(sCode);
            }

            // Cleared before each call so only this item's sentence IDs are appended below.
            arrayTranslations.clear();
            sbHTML.append(new XYWordUtilities().generateWordDetailHtml(saveActivity, wordDetail, true, false, true, arrayTranslations, i, 2, true, XYWordUtilities.bShowWordDetailWithDerivative, XYWordUtilities.m_bSupportCombinedWordSound, -1, sSubGroupDetail, XYWordUtilities.m_bReadWordTranslation, XYWordUtilities.m_bPhonetIncludeSyllable, XYWordUtilities.m_bSupportMyNode, true));

            String sVoiceFileID = XYWordUtilities.decodeVoiceID(wordDetail.get_sWordSound(), wordDetail.get_iEncodeType());
            arrayReadIndex.add(sVoiceFileID);

            for(int k = 0; k < arrayTranslations.size(); k++){
                // An ID string S for row 3 holding word 57 becomes S;;57;;3, so the row index is
                // always the last field.
                sVoiceFileID = String.format("%s;;%d;;%d", arrayTranslations.get(k), item.iWordNumber, i);
                arrayReadIndex_Translation.add(sVoiceFileID);
            }

            sbHTML.append("<div style=\"height:10px;\"></div>\n");

            if (XYWordUtilities.m_bWordDetailWebViewUseAlternativeBackground) {
                sbHTML.append("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td height=\"10px\"></td></tr></table>\n");
                sbHTML.append("</div>\n");
            }
        }

        m_sWebContentBody = sbHTML.toString();

    }

    /**
     * The orientation argument is not used; the layout is recomputed from the current screen size.
     * The detail width in dp is the screen width less the list width and its margin, e.g. 1280 -
     * 320 - 10 = 950, and the separator placeholder gets 20 less, 930.
     */
    private void updateWebContent(int iOrientation){
        if (saveActivity.getAssets() == null)
            return;

        wordDetailView.invalidate();

        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

        OtekLib otekLib = new OtekLib(saveActivity);

        float fDensity = saveActivity.getResources().getDisplayMetrics().density;
        int iLeftConstaintWidthInPixel = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.WordListViewWidth_Tablet) / fDensity);
        int iLayoutMarginInPixel = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkWordListLayoutLeftMargin) / fDensity);
        int iRightPanelWiidth = screenSize.x - iLeftConstaintWidthInPixel - iLayoutMarginInPixel;

        String sHeader = otekLib.CreateHtmlHead(saveActivity, iRightPanelWiidth, -1, XYWordUtilities.m_iFontSize, kWebContentLeftMargin, kWebContentLeftMargin, kWebContentTopMargin, 20,
                "templates/header-template.htm", "dictstyle", "dictionary_bkground.png", "");

        String sContent = m_sWebContentBody;

        sContent =  sContent.replace("%seperate_line_width", String.format("%d", iRightPanelWiidth - 20));

        String sHTML = sHeader + sContent + "</body></html>";

        // Loaded with the asset base URL so relative references in the page, such as the
        // background images, resolve from the app's assets.
        wordDetailView.loadDataWithBaseURL("file:///android_asset/", sHTML, "text/html", "utf-8", null);
    }

    /**
     * Only the part before the first ';' is fetched; extra parts just turn on volume lowering for
     * the next adjustVolume. The sound overwrites word_audio_file.mp3 and is handed to
     * setVoiceFile with the delay; the file's path is returned.
     */
    private String readAndSetVoiceFile(String sVoiceFileID, long delayTimeInMSecond){
        String []arrayIDs = OtekLib.OtekStringSplit(sVoiceFileID, ";");
        sVoiceFileID = arrayIDs[0];
        if (arrayIDs.length > 1)
            m_bAdjustVolume = true;
        else
            m_bAdjustVolume = false;

        XYWordDataAccess wordAccess = new XYWordDataAccess(saveActivity);
        wordAccess.getVoiceData(sVoiceFileID, 1, "word_audio_file.mp3");

        XYWordUtilities.setVoiceFile(saveActivity, "word_audio_file.mp3", true, delayTimeInMSecond);

        return XYWordUtilities.FILE_PATH + "word_audio_file.mp3";
    }

    /**
     * Stops audio and opens the note editor for one word; result 1 reloads the data and reselects
     * the row saved in m_iEditMyNoteWordIndex, scrolling the page to it.
     */
    private void doClickEditMyNode(int iWordNo, String sWord){
        stopAudioAction(true);

        FragmentTransaction trans = getFragmentManager().beginTransaction();
        EditMyNodeDialogFragment prevDialog = EditMyNodeDialogFragment.newInstance();
        Bundle paramDialog = new Bundle();
        paramDialog.putInt("WordNumber", iWordNo);
        paramDialog.putString("Word", sWord);
        paramDialog.putParcelable("Receiver", new ResultReceiver(new Handler()) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1) {
                    //need to reload
                    loadBookmarkData();
                    m_iCurSelectedRow_WordList = m_iEditMyNoteWordIndex;
                    setListSelection_WordList(m_iCurSelectedRow_WordList, true);
                }
            }
        });

        prevDialog.setArguments(paramDialog);

        prevDialog.show(trans, "dialog");
    }

    /**
     * Loads the explain sound of one row and schedules delayedRead to play it after wait ms,
     * replacing any pending play.
     */
    private void readExplain(int nIndex, long wait){
        BookmarkItem item = m_arrayWord.get(nIndex);

        WordDetailData wordDetail = new WordDetailData();

        XYWordDataAccess wordAccess = new XYWordDataAccess(getActivity());
        wordAccess.readWordData(item.iWordNumber, wordDetail, XYWordUtilities.m_iPhonetType, 1);

        String sVoiceID = wordDetail.get_sCombinedWordSound();
        readAndSetVoiceFile(sVoiceID, wait);

        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        mDelayedReadHandler = new Handler();
        mDelayedReadHandler.postDelayed(delayedRead, wait);
    }

    /**
     * Acts only when m_bAdjustVolume is set: saves the music volume, raised to 5 if lower, and
     * sets the stream to that level times m_adjustVolumeFactor, e.g. 10 × 0.6 = 6.
     */
    private void adjustVolume(){
        if (m_bAdjustVolume) {
            AudioManager audioManager = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE);
            m_iSaveVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (m_iSaveVolumeLevel <= 5)
                m_iSaveVolumeLevel = 5;
             audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(m_iSaveVolumeLevel * XYWordUtilities.m_adjustVolumeFactor), 0);
             m_bVolumeLowered = true;
        }
    }

    /**
     * Puts back the saved level only if adjustVolume lowered it, then clears the flag so a second
     * call does nothing.
     */
    private void restoreVolume(){
        if (m_bVolumeLowered){
            if (m_iSaveVolumeLevel < 5)
                m_iSaveVolumeLevel = 5;

            AudioManager audioManager = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_iSaveVolumeLevel, 0);

            m_bVolumeLowered = false;
        }
    }

    /**
     * Sends the read-all chain back to one sentence entry: loads its sound with the read-all
     * delay, highlights and scrolls to the entry's field 1, and schedules delayedRead.
     */
    private void restartReadAtIndex(int nIndex){
        m_nNextReadIndex = nIndex;
        String []sComps = arrayReadIndex_Translation.get(m_nNextReadIndex).split(";;");

        String sVoiceID = readAndSetVoiceFile(sComps[0], XYWordUtilities.m_readAllTimeDelay);
        String indicatorID = sComps[1];
        highlightSentence(indicatorID);
        scrollToTable(indicatorID, 0);

        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        mDelayedReadHandler = new Handler();
        mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);

    }

    /**
     * Clears its handler before playing, so during the clip isPlayingAudio counts the player
     * rather than the handler. It plays the file last set by readAndSetVoiceFile, with
     * finishPlaying attached.
     */
    private Runnable delayedRead = new Runnable() {
        @Override
        public void run() {

            if (mDelayedReadHandler != null) {
                mDelayedReadHandler.removeCallbacks(delayedRead);
                mDelayedReadHandler = null;
            }

            adjustVolume();
            XYWordUtilities.setAudioCompletionListener(finishPlaying);
            XYWordUtilities.playAudio();
        }
    };

    /**
     * Clears its handler, then starts read-all again from the current selection.
     */
    private Runnable delayedReadAll = new Runnable() {
        @Override
        public void run() {

            if (mDelayedReadAllHandler != null) {
                mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
                mDelayedReadAllHandler = null;
            }

            doClickReadAll();
        }
    };

    /**
     * Clears its handler, then reads the explain of the current row, which finishPlaying or
     * passData advanced before posting this.
     */
    private Runnable delayedReadAll_Explain = new Runnable() {
        @Override
        public void run() {

            if (mDelayedReadAll_ExplainHandler != null) {
                mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                mDelayedReadAll_ExplainHandler = null;
            }

            doClickReadAll_Explain();
        }
    };


    /**
     * Routes links clicked in the page by their scheme to reading, note, bookmark and picture
     * actions.
     */
    WebViewClient mWebClient = new WebViewClient (){
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The URL is split at ':'; the first part is the command, compared case-insensitively,
            // and only the second part is kept as its parameter, e.g. voice:ABC gives command
            // voice and parameter ABC.
            String []params = url.split(":");

            String cmd = "";
            String attributes = "";

            cmd = params[0];
            if (params.length > 1)
                attributes = params[1];

            if (cmd.toLowerCase().equals("voice"))
            {
                // voice: hides the page indicator, stops other audio and plays the given ID after
                // 500 ms.
                wordDetailView.loadUrl("javascript:hideindicator();");

                stopAudioAction(true);
                String sVoiceID = attributes;
                readAndSetVoiceFile(sVoiceID, 500);

                if (mDelayedReadHandler != null) {
                    mDelayedReadHandler.removeCallbacks(delayedRead);
                    mDelayedReadHandler = null;
                }
                mDelayedReadHandler = new Handler();
                mDelayedReadHandler.postDelayed(delayedRead, 500);

                btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop));

                return true;
            }

            else if (cmd.toLowerCase().equals("mynote")){
                // Notes need the full version; the word number is mapped to its row, and a number
                // not in this bookmark opens nothing.
                if (XYWordUtilities.m_bIsFullVersion){
                    int iWordNode = Integer.parseInt(attributes);

                    int i = 0;
                    for (i = 0; i < m_arrayWord.size(); i++){
                        BookmarkItem item = m_arrayWord.get(i);
                        if (item.iWordNumber == iWordNode)
                            break;
                    }

                    if (i < m_arrayWord.size()){
                        m_iEditMyNoteWordIndex = i;
                        BookmarkItem item = m_arrayWord.get(m_iEditMyNoteWordIndex);
                        doClickEditMyNode(item.iWordNumber, item.sWord);
                    }
                } else
                    Toast.makeText(saveActivity, R.string.MyNoteForProVersionKey, Toast.LENGTH_LONG).show();

                return true;
            }

            else if (cmd.toLowerCase().equals("bookmark")) {
                doClickBookmark(attributes);
                return true;
            }

            else if (cmd.toLowerCase().equals("img")){
                // Shows the picture dialog through the activity's support fragment manager; any
                // exception, such as an activity that is not a FragmentActivity, is ignored.
                try {
                    FragmentManager fm = ((FragmentActivity) saveActivity).getSupportFragmentManager();
                    ShowPictureDialogFragment dialog = ShowPictureDialogFragment.newInstance();
                    Bundle paramDialog = new Bundle();
                    paramDialog.putString("Category", attributes);
                    dialog.setArguments(paramDialog);
                    dialog.show(fm, "dialog");
                } catch (Exception e){
                }

                return true;
            }

            else if (cmd.toLowerCase().equals("readexplain")){
                // Toggle: a click while anything plays stops it. Otherwise the row parameter is
                // range-checked, highlighted and selected, and the single-word flag is set before
                // reading that word's explain.
                if (isPlayingAudio()) {
                    stopAudioAction(true);
                }
                else {
                    int nIndex = Integer.parseInt(attributes);

                    if ((nIndex >= 0) && (nIndex < m_arrayWord.size())){
                        String sTableName = String.format("table%d", m_arrayWord.get(nIndex).iWordNumber);
                        highlightSentence(sTableName);
                        setListSelection_WordList(nIndex, false);

                        m_bReadCombinedWordSoundForSignleWord = true;
                        readExplain(nIndex, 500);
                    }
                }
                return true;
            }

            else if (cmd.toLowerCase().equals("readwordcontent")){
                if (isPlayingAudio()) {
                    stopAudioAction(true);
                }
                else {
                    int nIndex = Integer.parseInt(attributes);

                    if ((nIndex >= 0) && (nIndex < m_arrayWord.size())){
                        String sTableName = String.format("table%d", m_arrayWord.get(nIndex).iWordNumber);
                        highlightSentence(sTableName);
                        setListSelection_WordList(nIndex, false);

                        m_bReadAllForSingleWord = true;
                        doClickReadAll();
                    }
                }
                return true;
            }

            // Other URLs load in this same WebView; returning true keeps the default handling from
            // loading them a second time.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

    };


    /**
     * Drives local reading after each clip. It picks one of three cases by state: a read-all
     * sequence (m_nNextReadIndex not -1), a running explain sequence, or anything else, such as a
     * single word, a single explain or the recording. Any path that leaves bQuit true ends in
     * stopAudioAction.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener(){
        @Override
        public void onCompletion(MediaPlayer mp) {

            boolean bQuit = false;
            // The volume is put back after every clip; delayedRead lowers it again before the next
            // one.
            restoreVolume();

            if (m_nNextReadIndex != -1){
                m_iWordSentReadingTimes++;

                // Each entry plays XYWordUtilities.m_iWordSentReadingTimes times; e.g. with 2 the
                // same file is replayed once after m_readAllTimeDelay, because readAndSetVoiceFile
                // is not called again.
                if (m_iWordSentReadingTimes < XYWordUtilities.m_iWordSentReadingTimes){
                    //continue playing current word
                    if (mDelayedReadHandler != null) {
                        mDelayedReadHandler.removeCallbacks(delayedRead);
                        mDelayedReadHandler = null;
                    }
                    mDelayedReadHandler = new Handler();
                    mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
                }
                else {
                    bQuit = true;
                    boolean bRestarted = false;

                    // In sentence mode the next entry decides whether the current word is done: it
                    // is when there is no next entry or the next entry's row differs from the
                    // selected row.
                    if (m_iReadAllMode == 2){ //read with content
                        //check whether the next sentence still belongs to the current word
                        boolean bWordFinished = true;
                        if ((m_nNextReadIndex + 1) < arrayReadIndex_Translation.size()) {
                            String sVoiceFileID = arrayReadIndex_Translation.get(m_nNextReadIndex + 1);
                            String[] sComps = sVoiceFileID.split(";;");
                            String sWordIndex = "";
                            if (sComps.length > 3)
                                sWordIndex = sComps[3];
                            if ((sWordIndex.length() > 0) && (Integer.parseInt(sWordIndex) == m_iCurSelectedRow_WordList))
                                bWordFinished = false;
                        }

                        if (bWordFinished){
                            m_iWordSentReadingTimes = 0;
                            m_iUnitReadintTimes++;

                            // Each word is read m_iUnitReadingTimes times in full; e.g. with 2 the
                            // chain returns to m_iStartReadIndexOfWord once before moving on. A
                            // single-word read with loop on then keeps restarting the word.
                            if (m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes) {
                                restartReadAtIndex(m_iStartReadIndexOfWord);
                                bRestarted = true;
                                bQuit = false;
                            } else {
                                if (m_bReadAllForSingleWord && m_bPlayLoop) {
                                    restartReadAtIndex(m_iStartReadIndexOfWord);
                                    bRestarted = true;
                                    bQuit = false;
                                }
                            }
                        }
                    }

                    // Advance: the next entry is taken from the list for the current mode, and its
                    // clip is loaded with the read-all delay.
                    if (!bRestarted) {
                        m_iWordSentReadingTimes = 0;
                        m_nNextReadIndex++;
                        int iMax = ((m_iReadAllMode == 1) ? arrayReadIndex.size() : arrayReadIndex_Translation.size());
                        if (m_nNextReadIndex < iMax) {
                            boolean bStopAtWord = false;
                            String sVoiceFileID = (m_iReadAllMode == 1) ? arrayReadIndex.get(m_nNextReadIndex) : arrayReadIndex_Translation.get(m_nNextReadIndex);
                            String []sComps = sVoiceFileID.split(";;");
                            sVoiceFileID = sComps[0];
                            readAndSetVoiceFile(sVoiceFileID, XYWordUtilities.m_readAllTimeDelay);

                            if (m_iReadAllMode == 2) {

                                int iWordIndex;
                                String sWordIndex="";
                                if (sComps.length > 3)
                                    sWordIndex = sComps[3];
                                if (sWordIndex.length() > 0){
                                    iWordIndex = Integer.parseInt(sWordIndex);
                                    // Crossing to a new word moves the list selection and starts a
                                    // new repetition count there during full read-all; a
                                    // single-word read stops instead, leaving bQuit true.
                                    if (iWordIndex != m_iCurSelectedRow_WordList){
                                        if (!m_bReadAllForSingleWord){
                                            setListSelection_WordList(iWordIndex, false);
                                            m_iStartReadIndexOfWord = m_nNextReadIndex;
                                            m_iUnitReadintTimes = 0;
                                        } else
                                            bStopAtWord = true;
                                    }
                                } else{
                                    if (!m_bReadAllForSingleWord){
                                        m_iStartReadIndexOfWord = m_nNextReadIndex;
                                        m_iUnitReadintTimes = 0;
                                    } else
                                        bStopAtWord = true;
                                }

                                if (!bStopAtWord) {
                                    String indicatorID = sComps[1];
                                    String indicatorNodeID = String.format("indicator-%s", indicatorID);
                                    highlightSentence(indicatorID);

                                    scrollToTable(indicatorID, 0);
                                }
                            }else {
                                // Mode 1 entries are rows, so the row is selected and the page
                                // scrolled to it.
                                setListSelection_WordList(m_nNextReadIndex, true);
                            }

                            if (!bStopAtWord) {
                                if (mDelayedReadHandler != null) {
                                    mDelayedReadHandler.removeCallbacks(delayedRead);
                                    mDelayedReadHandler = null;
                                }

                                mDelayedReadHandler = new Handler();
                                mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
                                bQuit = false;
                            }
                        } else {

                            // Past the end: full read-all resets its counters and, with loop on,
                            // restarts at entry 0 with 500 ms extra delay, updating highlight and
                            // selection. A single-word read, or loop off, ends here.
                            if (!m_bReadAllForSingleWord) {
                                m_iWordSentReadingTimes = 0;
                                m_iUnitReadintTimes = 0;

                                if (m_bPlayLoop) {

                                    m_nNextReadIndex = 0;
                                    bQuit = false;

                                    String sVoiceFileID = (m_iReadAllMode == 1) ? arrayReadIndex.get(m_nNextReadIndex) : arrayReadIndex_Translation.get(m_nNextReadIndex);
                                    String []sComps = sVoiceFileID.split(";;");
                                    sVoiceFileID = sComps[0];
                                    readAndSetVoiceFile(sVoiceFileID, XYWordUtilities.m_readAllTimeDelay + 500);

                                    if (m_iReadAllMode == 2) {

                                        int iWordIndex;
                                        String sWordIndex="";

                                        if (sComps.length > 3)
                                            sWordIndex = sComps[3];
                                        String indicatorID = sComps[1];
                                        String indicatorNodeID = String.format("indicator-%s", indicatorID);
                                        highlightSentence(indicatorID);

                                        scrollToTable(indicatorID, 0);

                                        if (sWordIndex.length() > 0){
                                            iWordIndex = Integer.parseInt(sWordIndex);
                                            if (iWordIndex != m_iCurSelectedRow_WordList){
                                                setListSelection_WordList(iWordIndex, false);
                                            }
                                        }
                                        m_iStartReadIndexOfWord = m_nNextReadIndex;
                                    } else{
                                        setListSelection_WordList(m_nNextReadIndex, true);
                                    }

                                    if (mDelayedReadHandler != null) {
                                        mDelayedReadHandler.removeCallbacks(delayedRead);
                                        mDelayedReadHandler = null;
                                    }
                                    mDelayedReadHandler = new Handler();
                                    mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay+500);


                                }
                            }
                        }
                    }
                }

            } else if ( (m_bReadCombinedWordSound) && !m_bReadCombinedWordSoundForSignleWord){
                //read explain ended

                m_iUnitReadintTimes++;

                // Each word's explain replays until m_iUnitReadingTimes plays; then state is reset
                // and delayedReadAll_Explain is posted for the next row, or for row 0 when looping
                // past the last, and otherwise everything stops.
                bQuit = false;

                if (m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes) {
                    //replay the explain
                    readAndSetVoiceFile(m_sCurVoiceID, XYWordUtilities.m_readAllTimeDelay);

                    if (mDelayedReadHandler != null) {
                        mDelayedReadHandler.removeCallbacks(delayedRead);
                        mDelayedReadHandler = null;
                    }
                    mDelayedReadHandler = new Handler();
                    mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
                } else {

                    // stopAudioAction also clears m_bReadCombinedWordSound; doClickReadAll_Explain
                    // sets it again when the next row starts.
                    m_iUnitReadintTimes = 0;

                    stopAudioAction(true);

                    if (m_iCurSelectedRow_WordList < (m_arrayWord.size() - 1)) {
                        m_iCurSelectedRow_WordList++;

                        if (mDelayedReadAll_ExplainHandler != null){
                            mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                            mDelayedReadAll_ExplainHandler = null;
                        }

                        mDelayedReadAll_ExplainHandler = new Handler();
                        mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay);
                    }
                    else {
                        if (m_bPlayLoop){
                            m_iCurSelectedRow_WordList = 0;

                            if (mDelayedReadAll_ExplainHandler != null){
                                mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                                mDelayedReadAll_ExplainHandler = null;
                            }

                            mDelayedReadAll_ExplainHandler = new Handler();
                            mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay);

                        } else
                            bQuit = true; //everything stop here
                    }
                }
            } else {
                // Other reads repeat up to XYWordUtilities.m_iSingleWordSentReadingTimes plays in
                // total; with loop on they keep repeating after that until stopped.
                m_iSingleWordSentReadingTimes++;

                if (m_iSingleWordSentReadingTimes < XYWordUtilities.m_iSingleWordSentReadingTimes){
                    //continue playing current word
                    if (mDelayedReadHandler != null) {
                        mDelayedReadHandler.removeCallbacks(delayedRead);
                        mDelayedReadHandler = null;
                    }

                    mDelayedReadHandler = new Handler();
                    mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
                }
                else {
                    if (m_bPlayLoop) {
                        if (mDelayedReadHandler != null) {
                            mDelayedReadHandler.removeCallbacks(delayedRead);
                            mDelayedReadHandler = null;
                        }

                        mDelayedReadHandler = new Handler();
                        mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
                    }
                    else
                        bQuit = true;
                }

            }

            //Quit playing the Audio and do cleanup here
            if (bQuit)
                stopAudioAction(true);
        }
    };

    /**
     * Events from the background service. OnCompletionReadAllExplainListener advances explain
     * reading like the local explain branch: next row, or row 0 when looping past the last, posted
     * through delayedReadAll_Explain; at the last row without loop it stays stopped.
     */
    @Override
    public void passData(String ownerName, String ownerId, String eventName, String data, Bundle bundle) {
        if (eventName.equals("OnCompletionReadAllExplainListener")){
            stopAudioAction(true);

            if (m_iCurSelectedRow_WordList < (m_arrayWord.size() - 1)) {

                m_iCurSelectedRow_WordList++;

                if (mDelayedReadAll_ExplainHandler != null){
                    mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                    mDelayedReadAll_ExplainHandler = null;
                }

                mDelayedReadAll_ExplainHandler = new Handler();
                mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay);
            }
            else {
                if (m_bPlayLoop){
                    m_iCurSelectedRow_WordList = 0;

                    if (mDelayedReadAll_ExplainHandler != null){
                        mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                        mDelayedReadAll_ExplainHandler = null;
                    }

                    mDelayedReadAll_ExplainHandler = new Handler();
                    mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay);
                }
            }
        }

        // OnCompletionListener ends all audio and restores the toolbar.
        if (eventName.equals("OnCompletionListener")){
            stopAudioAction(true);
        }

        // Skipped when the row is already selected, so reading several entries of one word does
        // not repeat the scroll and prefetch.
        if (eventName.equals("setListSelection_WordList")) {
            int iPostiion = bundle.getInt("WordIndex");
            boolean bSelectTopOfWebContent = bundle.getBoolean("ScrollWebView");
            if (iPostiion != m_iCurSelectedRow_WordList)
                setListSelection_WordList(iPostiion, bSelectTopOfWebContent);
        }

        if (eventName.equals("HighlighAndScrollToTableAndSetSelection")) {
            String sTableID = bundle.getString("TableID");
            highlightSentence(sTableID);
            scrollToTable(sTableID, 0);

            int iPosition = bundle.getInt("WordIndex");
            boolean bSelectTopOfWebContent = bundle.getBoolean("ScrollWebView");

            // A WordIndex of -1 means highlight and scroll only, without touching the list.
            if ((iPosition != -1) && (iPosition != m_iCurSelectedRow_WordList)) {
                setListSelection_WordList(iPosition, bSelectTopOfWebContent);
            }
        }


        if (eventName.equals("getSelectText")) {
            wordDetailView.getSettings().setJavaScriptEnabled(true);
            // evaluateJavascript returns the selection JSON-encoded, so the surrounding quotes are
            // stripped; an empty selection then becomes an empty string and returns.
            wordDetailView.evaluateJavascript("(function(){return window.getSelection().toString()})()",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String stext) {
                            if (stext != null) {
                                if (stext.length() > 0){
                                    stext = stext.trim();
                                    int iFrom = 1;
                                    if ((stext.length() > 0) && (stext.charAt(0) == '"'))
                                        stext = stext.substring(1);

                                    if ((stext.length() > 0) && (stext.charAt(stext.length() - 1) == '"'))
                                        stext = stext.substring(0, stext.length() - 1);

                                    // nothing selected
                                    if (stext.length() == 0)
                                        return;

                                    char front = stext.charAt(0);
                                    // iFrom depends on whether the first character is outside
                                    // ASCII (code 128 or more) and whether iDisplayLanguage is 3:
                                    // non-ASCII gives 4 or 3, ASCII gives 2 or 1. When the
                                    // dictionary call returns false, the purchase prompt is shown.
                                    if (front >= 128){
                                        if (XYWordUtilities.iDisplayLanguage == 3)
                                            iFrom = 4;
                                        else
                                            iFrom = 3;
                                    } else {
                                        if (XYWordUtilities.iDisplayLanguage == 3)
                                            iFrom = 2;
                                        else
                                            iFrom = 1;
                                    }

                                    XYWordUtilities xyWordUtils = new XYWordUtilities();
                                    if (!xyWordUtils.CallTranswhizDict(saveActivity, stext, iFrom))
                                        showBuyTranswhizMessage();
                                }
                            }
                        }
                    });
        }

    }

    /**
     * Offers to buy the external dictionary app through OtekLib.purchaseFullVersion with its
     * package name from XYWordUtilities; the other button only closes the dialog.
     */
    private void showBuyTranswhizMessage(){
        String message = saveActivity.getString(R.string.IfPurchaseTranswhizNowKey);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

        builder.setMessage(message);

        builder.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                OtekLib otekLib = new OtekLib(saveActivity);
                otekLib.purchaseFullVersion(saveActivity, XYWordUtilities.m_sTranswhizPackageName);
            }
        });
        builder.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.show();
    }
}
