/*
 * Runs a tablet dictionary screen: a word list on one side and, on the other, a web view showing
 * one word's detail page, plus two optional panels with a phrase table and a verb-form table.
 * Typing in the edit box calls updateSearchList, which fills searchData and rebuilds the list
 * adapter. Picking a row, a link or a history step calls ShowWordDetail, which loads the word,
 * builds the page through showDetailContent, updates back/forward and lookup history, and may
 * schedule reading aloud. Playback is a chain: readAndSetVoiceFile prepares a clip, a posted
 * Runnable plays it, and finishPlaying decides whether to repeat, advance through arrayReadIndex,
 * loop or move to the next word. stopAllAudioActions cancels every pending read handler and resets
 * the counters. Most settings come from static fields of XYWordUtilities, and
 * m_bSetEditTextByProgram must be set around programmatic setText calls so the text watcher does
 * not start a new search.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.DictionaryData;
import com.selvilia.xyword2000library.data.LookupHistoryData;
import com.selvilia.xyword2000library.data.MemorizeWordData;
import com.selvilia.xyword2000library.data.MyNoteData;
import com.selvilia.xyword2000library.data.PhraseData;
import com.selvilia.xyword2000library.data.PhraseLeadCharData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.VerbFormData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.data.WordDetailData;
import com.selvilia.xyword2000library.list.MySimpleAdapter;
import com.selvilia.xyword2000library.list.SelectedAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment for the tablet word screen; passData is its DataPassListener entry point and handles
 * tagged messages about playback completion, highlighting and selected text.
 */
public class wordsTabletFragment extends Fragment implements
        OnClickListener, DataPassListener {
	 
	
	/**
	 * Which page the detail web view shows: 1 is the word detail, 4 is the similar-word list, and
	 * showDetailContent stores 3 for content type 2 and 2 for content type 3.
	 */
	int m_CurDetailDataType;
	Button btnDictionaryMode;
	Button btnPhraseMode;
	Button btnVerbFormMode;
	
	/**
	 * LayoutWeb's visibility decides whether swipes on the web view turn into previous/next word
	 * steps.
	 */
	RelativeLayout LayoutList;
	RelativeLayout LayoutWeb;
	
	private Button btnDetails;
	private Button btnSimilarWord;
	private Button btnGoBack;
	private Button btnGoForward;
	private Button btnSetting;
	private Button btnReadAll;
	private Button btnReadAll_Explain;
	private Button btnPlayLoop;
	private ImageButton btnClear;
	private Button btnBookmark;

	private EditText edit_inputWord;
	ListView list_wordList;
	private GestureWebView webview;
	WebView webVerbForm;
	WebView webPhraseTable;

	Button barButton;
	private Integer m_ScreenWidth;
	private Integer m_ScreenHeight;

	/**
	 * Cap on each history list; when a list is full, its last (oldest) entry is removed before a
	 * new one is inserted at index 0.
	 */
	final int kMaxBackWebCount = 5;

	
	/**
	 * Passed to CreateHtmlHead when the phrase table is built, where it is used for both side
	 * margins.
	 */
	int kWebContentLeftMargin = 4;
	int kWebContentRightMargin = 6;
	final int kWebContentTopMargin = 5;

	/**
	 * Trimmed text of the edit box as last typed by the user; onCreateView also uses it as the
	 * starting search word.
	 */
	String m_sWKeyword = "";
	String m_sCurLookupWord = "";
	/**
	 * Position of the current word as a decimal string, either in the combined word order or its
	 * rowid, depending on m_bShowCombinedWordData; previous/next navigation and the similar-word
	 * window are computed from it, and an empty value disables both.
	 */
	String m_sWordIndex = "";
	String displayWord = "";
	String displayTrans = "";
	/**
	 * Cached body HTML of the detail page; showDetailContent rebuilds it only when it is empty,
	 * and the bookmark toggles patch it in place by swapping class 's1' and 's2'.
	 */
	String m_sWordDetailContentBody = "";
	/**
	 * Similar-word list HTML, built once per word by generateSimilarWordHtml, which appends to it,
	 * so it must be emptied before a new word's list is built.
	 */
	String m_sSimilarWordContentBody = "";

	int m_iDataType = 0;
	/**
	 * 1 means the list shows lookup history, 2 means it shows prefix search results;
	 * SetBarButtonType keeps the bar button label in step with it.
	 */
	int m_CurWordListType = 1;
	/**
	 * When non-zero, typing or clicking the edit box switches back to the list layout first.
	 */
	int iCurDisplayMode = 0;
	/**
	 * -1 while no read-all sequence is running; otherwise the index in arrayReadIndex of the clip
	 * being read, which finishPlaying advances.
	 */
	int m_nNextReadIndex = -1;
	/**
	 * Row of the search list last picked by the user; -1 means none, and setListSelection ignores
	 * negative values.
	 */
	int m_iSelectedRow = -1;
	/**
	 * Font size saved before the settings dialog opens, so its result handler can tell whether the
	 * font changed.
	 */
	int m_iFontSize = -1;
	/**
	 * Panel shown on the right: 1 dictionary, 2 phrase table, 3 verb-form table; saved in onPause
	 * and restored in onCreateView.
	 */
	int m_iContentType = 1;
	/**
	 * Scroll offsets of the verb and phrase pages in dp, read from preferences and applied once
	 * after each page loads.
	 */
	int m_iLastVerbFormContentScrollPosition;
	int m_iLastPhraseTableContentScrollPosition;
	
	String m_sRootDescription;
	/**
	 * index of the current word in the similar word list
	 */
	int m_FoundWordIndex;
	/**
	 * Repeat counters for playback: single clip repeats, repeats of the current read-all item, and
	 * full passes over a read-all list or the combined sound; stopAllAudioActions zeroes all
	 * three.
	 */
	int m_iSingleWordSentReadingTimes = 0;
	int m_iWordSentReadingTimes = 0;
	int m_iUnitReadintTimes = 0;
	/**
	 * True while ShowWordDetail runs, so the text watcher does not switch layouts when the edit
	 * box is changed during that work.
	 */
	private boolean m_bPreparingDisplayData = false;
	/**
	 * if the edittext is used for display, set this variable to true to
	 * indicate do no respond the text change action.
	 */
	private boolean m_bSetEditTextByProgram = false;
	/**
	 * Whether the current word is in the active bookmark table; it also decides which CSS class
	 * the cached page uses for the bookmark icon.
	 */
	private boolean m_bWordInBookmark = false;
	/**
	 * One-shot flag: the next page finished in the main web view scrolls to the 'targetword'
	 * element instead of to the top, then the flag is cleared.
	 */
	private boolean m_bScrollToTargetWord = false;
	/**
	 * Read once when the view is created from XYWordDataAccess.
	 */
	int m_iMaxNumberInWordDataOrder;
	/**
	 * Stream volume saved by adjustVolume, at least 5, which restoreVolume writes back.
	 */
	int m_iSaveVolumeLevel;
	/**
	 * Set by goPrevWord and goNextWord so ShowWordDetail skips the lookup-history update for
	 * browsed words; ShowWordDetail clears it at its end.
	 */
	private boolean m_bShowByPrevNextButton = false;
	/**
	 * True while a single voice link is playing and the loop button shows the stop icon; pressing
	 * the button then acts as stop.
	 */
	boolean m_bShowStopIconOnPlayLoopButton = false;
	/**
	 * Combined-data setting saved before the settings dialog, compared afterwards to decide
	 * whether word indexes need recalculating.
	 */
	boolean m_bSaveShowCombinedWordData;
	boolean m_bPlayLoop = false;
	/**
	 * Set by ShowWordDetail only after a word of the current course loads and, in the free
	 * version, its subgroup is below m_iStartDisabledSubgroupID; only such words enter the
	 * back/forward history or the lookup history.
	 */
	boolean m_bAccessible = false;
	/**
	 * Set by readAndSetVoiceFile when the voice key carries a part after ';', asking delayedRead
	 * to lower the volume for that clip.
	 */
	boolean m_bAdjustVolume = false;
	boolean m_bVolumeLowered = false;
	/**
	 * Each side table is built once per created view; onCreateView resets both because the web
	 * views are new.
	 */
	boolean m_bVerbFormContentLoaded = false;
	boolean m_bPhraseContentLoaded = false;
	/**
	 * True while the combined word sound is being read; finishPlaying then follows its
	 * pass-counting branch.
	 */
	boolean m_bReadCombinedWordSound = false;

	/**
	 * Prefix search results and, at the same index, their translations; the translation list is
	 * left empty when the match count exceeds the limit in SearchWordList.
	 */
	List<DictionaryData> searchData = new ArrayList<DictionaryData>();
	List<String> m_arraySearchDataTranslation = new ArrayList<String>();

	/**
	 * Back and forward word history, newest at index 0, each capped at kMaxBackWebCount.
	 */
	private ArrayList<webHistoryDetails> arrayBackWord = new ArrayList<webHistoryDetails>();
	private ArrayList<webHistoryDetails> arrayForwardWord = new ArrayList<webHistoryDetails>();

	/**
	 * Lookup history shown in list type 1, newest first, at most 30 entries, mirrored in the
	 * "LookupHistory" table.
	 */
	private ArrayList<LookupHistoryData> m_arrayLookupWord = new ArrayList<LookupHistoryData>();
	/**
	 * setListContent sets one of these adapters and sets the other to null; code that highlights
	 * rows checks which one is non-null.
	 */
	MySimpleAdapter oneRowListItemAdapter;
	SelectedAdapter twoRowListItemAdapter;

	/**
	 * Items to read for the current page, filled by generateWordDetailHtml; each is a voice key
	 * optionally followed by ";;" and the id of the table to highlight.
	 */
	private List<String> arrayReadIndex = new ArrayList<String>();

	/**
	 * Single record reused for every lookup; the data access calls write into it, so fields a call
	 * does not write keep the previous word's values.
	 */
	private WordDetailData m_curWordData = new WordDetailData();

	LinearLayout layoutContentTypeSection;
	LinearLayout layoutDictionaryView;
	LinearLayout layoutPhraseView;
	LinearLayout layoutVerbFormView;
	
	/**
	 * A non-null handler means a delayed read task is pending; stopAllAudioActions and
	 * doClickReadAll test these, and each task nulls its own handler when it runs.
	 */
	private Handler mDelayedReadHandler = null;
	private Handler mDelayedReadAllHandler = null;
	private Handler mDelayedReadAll_ExplainHandler = null;

	/**
	 * Activity captured in onAttach and used for contexts, resources and services throughout the
	 * fragment.
	 */
	Activity saveActivity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the tablet layout, wires views and listeners, restores the saved panel and
		// scroll state, then shows either the retained word or the first list entry unless another
		// app handed in a word or prefix.
		View view = inflater.inflate(R.layout.word_list_tablet, container,
				false);

		allocateBuffers();

		// Put content to screen
		{ // Initialize global variables
			// Screen size in dp is stored for HTML page widths and handed to the list adapters.
			Point size = OtekLib.getScreenSizeInDp(saveActivity);
			m_ScreenWidth = size.x;
			m_ScreenHeight = size.y;

			OtekLib lib = new OtekLib(getActivity());

			findViews(view);
			
			LayoutList = (RelativeLayout) view.findViewById(R.id.layoutList);
			LayoutWeb = (RelativeLayout) view.findViewById(R.id.layoutWeb);
			

			// Listeners are attached after findViews because they are set on the found views.
			setButtonListeners();
			setOtherListeners();
			setListListeners();

			// Both side pages must be rebuilt for the newly inflated web views, so their loaded
			// flags start false.
			m_bVerbFormContentLoaded = false;
			m_bPhraseContentLoaded = false;
			
			// Same preferences file that onPause writes to.
			SharedPreferences settings = saveActivity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);

			m_iLastVerbFormContentScrollPosition = settings.getInt("LastVerbFormContentScrollPosition", 0);
			m_iLastPhraseTableContentScrollPosition = settings.getInt("LastPhraseTableContentScrollPosition", 0);
			m_iContentType = settings.getInt("LastDictionaryContentType", 1);
			
			// With neither table supported the mode selector is hidden and the dictionary panel
			// forced; otherwise the unsupported button is hidden and the saved mode restored,
			// where a saved value outside 1 to 3 selects no mode.
			if (!XYWordUtilities.m_bSupportVerbFormTable && !XYWordUtilities.m_bSupportPhraseTable) {
				layoutContentTypeSection.setVisibility(View.GONE);
				
				doClickDictionaryMode();
			}
			else {
				if (!XYWordUtilities.m_bSupportPhraseTable) {
					btnPhraseMode.setVisibility(View.GONE);
				}
				else if (!XYWordUtilities.m_bSupportVerbFormTable) {
					btnVerbFormMode.setVisibility(View.GONE);
				}

				if (m_iContentType == 1)
					doClickDictionaryMode();
				else if (m_iContentType == 2)
					doClickPhraseMode();
				else if (m_iContentType == 3)
					doClickVerbFormMode();
			}
			
			XYWordDataAccess dataAccess = new XYWordDataAccess(saveActivity);

			m_iMaxNumberInWordDataOrder = dataAccess.getMaxNumberInWordDataOrder();


			// Prepare pre-search list
	    	UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
	    	// Loads the lookup history into m_arrayLookupWord before any list is drawn.
	    	userDataAccess.readBookmarkItems2("LookupHistory", m_arrayLookupWord, 2);

	    	
            //check if an Intent from another program..
            DataPassListener passListener = (DataPassListener) saveActivity;
            // Asks the activity to check for a launch by another program; the tests that follow
            // treat a non-empty sPreSearchWord or sPreSearchPrefix as such a request, which
            // onResume then consumes.
            passListener.passData("WordsTabletFragment", "", "CHECK_INVOKE_FROM_OTHER_PROGRAM", "", null);

	    	// Normal start: the edit box is marked as program-set so listeners firing during setup
	    	// do not search; onResume clears the flag after a delay.
	    	if (XYWordUtilities.sPreSearchWord.length() <= 0 && XYWordUtilities.sPreSearchPrefix.length() <= 0) {
	    		//this is a normal startup, not an invoke from other program
    	        m_bSetEditTextByProgram = true;

	    		// m_curWordData outlives the view, so a word shown before the view was recreated
	    		// is shown again; a course level that is non-zero and differs from the current one
	    		// is passed so the other-course page is built.
	    		if (m_curWordData.get_sWord().length() > 0) {
					int nCourseLevel = -1;
					if (m_curWordData.get_iCourseLevel() != 0 && m_curWordData.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel) {
						nCourseLevel = m_curWordData.get_iCourseLevel();
					}
	    			ShowWordDetail(m_curWordData.get_sWord(), m_curWordData.get_iWordNumber(), 
	    					String.valueOf(m_curWordData.get_iWordIndex()), false, 0, 0, nCourseLevel);
	    		}

				switchToListLayout();

				//update search list
				String word = m_sWKeyword;
	        	
	        	// An empty history would leave an empty list, so a default prefix search is run
	        	// instead; updateSearchList also switches the list to type 2.
	        	boolean bNeedUpdate = false;
				if (m_CurWordListType == 1) {
					if (m_arrayLookupWord.size() <= 0) {
						word = saveActivity.getString(R.string.DefaultCharForPrefixSearch);
						bNeedUpdate = true;
					}
				}
	        	
	        	if (bNeedUpdate) {
	        		updateSearchList(word);
	        	}
	        	else {
	        		setListContent(XYWordUtilities.m_iFontSize);
	        	}
	    	}
		}
		SetBarButtonType(m_CurWordListType);
		// If no detail page exists yet, the first entry of the current list is looked up, which
		// lookupSelectedWord posts with a 100 ms delay.
		if (XYWordUtilities.sPreSearchWord.length() <= 0 && XYWordUtilities.sPreSearchPrefix.length() <= 0) {
			if (m_sWordDetailContentBody.length() <= 0) {
				lookupSelectedWord(0);
			}
			setListSelection(m_iSelectedRow);
		}
		
		//save current tab index into preference
		XYWordUtilities.saveCurTabIndex(saveActivity);

		return view;
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Kept for the whole life of the fragment so code that runs after detach-sensitive calls
		// still has a context.
		saveActivity = activity;
	}


	@Override
	public void onPause() { // another activity comes into the foreground

		// Audio keeps running only when background play is on and the music service is playing;
		// otherwise local audio is stopped but the service is left alone.
		boolean bStopAudio = true;
		if (XYWordUtilities.m_bBackgroundPlay) {
			if (XYWordUtilities.playMusicService != null) {
				if (XYWordUtilities.playMusicService.isPlaying())
					bStopAudio = false;
			}			
		}

		if (bStopAudio) {
			stopAllAudioActions(false);
		}
		
		// Scroll positions are saved in dp: a scrollY of 600 px at density 2.0 is stored as 300,
		// which the restore runnables later pass to window.scrollTo.
		float screenScaleFactor = saveActivity.getResources().getDisplayMetrics().density;

		SharedPreferences settings = saveActivity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		if (webVerbForm != null)
			editor.putInt("LastVerbFormContentScrollPosition",
					(int)(webVerbForm.getScrollY() / screenScaleFactor));
		if (webPhraseTable != null)
			editor.putInt("LastPhraseTableContentScrollPosition",
					(int)(webPhraseTable.getScrollY() / screenScaleFactor));
		editor.putInt("LastDictionaryContentType", m_iContentType);

		// commit writes synchronously, so the values are stored before the fragment goes further
		// in its pause.
		editor.commit();

		// Always call the superclass implementation of onPause()
		super.onPause();
	}

	private  void releaseBuffers(){
		m_sWordDetailContentBody = "";
		m_sSimilarWordContentBody = "";
	}
	
	
	@Override
	public void onDestroy() {

		// Unlike onPause, this also stops the background music service.
		stopAllAudioActions(true);
		
		releaseBuffers();
		
		// Always call the superclass
		super.onDestroy();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
		// Redraws the detail page after the change; types 2 and 3 redraw content type 3, every
		// other type, including the similar list, redraws type 1. The redraw is posted after 100
		// ms because showDetailContent sizes the page from the list's current width.
		int iContentType = 1;
		if (m_CurDetailDataType == 2 || m_CurDetailDataType == 3) {
			iContentType = 3;
		}
		
		ShowDetailContentRunnable runnable = new ShowDetailContentRunnable(iContentType);
		new Handler().postDelayed(runnable, 100);
    }

	@Override
	public void onResume() { // Return to an activity from a previous activity
		super.onResume();
		
		// A pending word is shown once: the static is cleared before ShowWordDetail runs, the edit
		// box shows the word without triggering a search, and the list is then filled with matches
		// for the word as prefix.
		if (XYWordUtilities.sPreSearchWord.length() > 0) {
			String word = XYWordUtilities.sPreSearchWord;

	        m_bSetEditTextByProgram = true;
			edit_inputWord.setText(XYWordUtilities.sPreSearchWord);
			XYWordUtilities.sPreSearchWord = "";
			ShowWordDetail(word, XYWordUtilities.m_iPreSearchWordNumber, "", true, 0, 0, -1);
			updateSearchList(word);
		}
		else if (XYWordUtilities.sPreSearchPrefix.length() > 0) {
			// A pending prefix only fills the search list; the layout is switched back to the list
			// when it is not already showing.
			String prefix = XYWordUtilities.sPreSearchPrefix;

	        m_bSetEditTextByProgram = true;
			edit_inputWord.setText(prefix);
			XYWordUtilities.sPreSearchPrefix = "";
            if (iCurDisplayMode != 0)
            	switchToListLayout();
			updateSearchList(prefix);
		}

		//some actions of the listener in the edittext will be activated some time after onresum()
		//so use handler to clear the flag
		new Handler().postDelayed(delayedClearSetEditorFlag, 1000);
	}

	private Runnable delayedClearSetEditorFlag = new Runnable() {
		public void run() {
			m_bSetEditTextByProgram = false;
		}
	};
	
	/**
	 * Returns a new DontKnowDetailFragment, not an instance of this class.
	 */
	static DontKnowDetailFragment newInstance() {
    	DontKnowDetailFragment f = new DontKnowDetailFragment();
    	return f;
	}

	/**
	 * Must run before any listener setup; btnReadAll_Explain is null-checked later, so a layout
	 * may lack that button.
	 */
	private void findViews(View view) {
		btnDetails = (Button) view.findViewById(R.id.btnDetail);
		btnSimilarWord = (Button) view.findViewById(R.id.btnSimilar);
		btnGoBack = (Button) view.findViewById(R.id.btnBack);
		btnGoForward = (Button) view.findViewById(R.id.btnForward);
		edit_inputWord = (EditText) view.findViewById(R.id.inputword);
		list_wordList = (ListView) view.findViewById(R.id.wordlist);
		webview = (GestureWebView) view.findViewById(R.id.webContent);
		webVerbForm = (WebView) view.findViewById(R.id.webVerbForm);
		webPhraseTable = (WebView) view.findViewById(R.id.webPhraseTable);
		barButton = (Button) view.findViewById(R.id.btnBarButton);
		btnPlayLoop = (Button) view.findViewById(R.id.btnPlayLoop);
		btnReadAll = (Button) view.findViewById(R.id.btnReadAll);
		btnReadAll_Explain = (Button) view.findViewById(R.id.btnReadAll_Explain);
		btnSetting = (Button) view.findViewById(R.id.btnSetting);
		btnClear = (ImageButton) view.findViewById(R.id.btnClear);

		btnBookmark = (Button) view.findViewById(R.id.btnBookmark);

		layoutContentTypeSection = (LinearLayout) view.findViewById(R.id.layoutContentTypeSection);
		layoutDictionaryView = (LinearLayout) view.findViewById(R.id.layoutDictionaryView);
		layoutPhraseView = (LinearLayout) view.findViewById(R.id.layoutPhraseView);
		layoutVerbFormView = (LinearLayout) view.findViewById(R.id.layoutVerbFormView);
		
		btnDictionaryMode = (Button) view.findViewById(R.id.btnDictionaryMode);
		btnPhraseMode = (Button) view.findViewById(R.id.btnPhraseMode);
		btnVerbFormMode = (Button) view.findViewById(R.id.btnVerbFormMode);
	}

	private void setButtonListeners() {
		btnDetails.setOnClickListener(clickDetails);
		
		btnSimilarWord.setOnClickListener(clickSimilarWord);

		btnClear.setOnClickListener(clickClear);

		btnGoBack.setOnClickListener(clickGoBack);
		btnGoForward.setOnClickListener(clickGoForward);
		barButton.setOnClickListener(clickBarButton);
		btnSetting.setOnClickListener(clickSetting);
		btnPlayLoop.setOnClickListener(clickPlayLoop);
		btnReadAll.setOnClickListener(clickReadAll);
		// The explain-reading button is shown and wired only when combined word sound is
		// supported.
		if (XYWordUtilities.m_bSupportCombinedWordSound) {
			if (btnReadAll_Explain != null) {
				btnReadAll_Explain.setVisibility(View.VISIBLE);
				btnReadAll_Explain.setOnClickListener(clickReadAll_Explain);
			}
		}

		
		btnBookmark.setOnClickListener(clickToolbarBookmark);

		btnDictionaryMode.setOnClickListener(clickDictionaryMode);
		btnPhraseMode.setOnClickListener(clickPhraseMode);
		btnVerbFormMode.setOnClickListener(clickVerbFormMode);
	}

	/**
	 * listener & WebClient part
	 */

	private void setOtherListeners() {
		// The edit box drives searches through the text watcher, reopens the list on click, and
		// looks up the typed word on Enter.
		edit_inputWord.addTextChangedListener(textChangedInputWord);
		edit_inputWord.setOnClickListener(clickInputWord);
		edit_inputWord.setOnKeyListener(onSoftKeyboardDonePress);
		
		// Focus starts an edit session only when it was not caused by program-set text.
		edit_inputWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!m_bSetEditTextByProgram)	{
						searchBarTextDidBeginEditing();
					}
				}
			}
		});
		
		Display d = saveActivity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		// The swipe handler receives the screen density together with the handler; swipes arrive
		// as messages handled by swipeHandler.
		webview.setSwipeHandler(swipeHandler, metrics.density);
		// JavaScript is enabled on all three web views because the pages are driven through
		// javascript: URLs and functions such as showindicator, hideindicator, scrollToElement and
		// scrollToTable.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);

		// Link clicks in the detail page go to loadURL, which turns custom schemes into actions.
		webview.setWebViewClient(loadURL);

		
		// These clients restore the saved scroll position of each side page once its content has
		// loaded.
		webVerbForm.setWebViewClient(mWebClientVerbForm);
		webVerbForm.getSettings().setBuiltInZoomControls(true);
		webVerbForm.getSettings().setDisplayZoomControls(false);
		webVerbForm.getSettings().setJavaScriptEnabled(true);
		
		webPhraseTable.setWebViewClient(mWebClientPhraseTable);
		webPhraseTable.getSettings().setBuiltInZoomControls(true);
		webPhraseTable.getSettings().setDisplayZoomControls(false);
		webPhraseTable.getSettings().setJavaScriptEnabled(true);
	}
	
    private void showBuyOtherCourseMessage(int iCourseLevel, String sPackageName) {
    	
    	// Course levels 1 to 3 pick the purchase prompt text; any other level leaves the message
    	// empty. Choosing buy starts a purchase of sPackageName, and the other button only closes
    	// the dialog.
    	String sMessage = "";
    	
    	switch (iCourseLevel) {
    		case 1:
    			sMessage = saveActivity.getString(R.string.IfPurchaseLevel1NowKey);
    			break;
    		case 2:
    			sMessage = saveActivity.getString(R.string.IfPurchaseLevel2NowKey);
    			break;
    		case 3:
    			sMessage = saveActivity.getString(R.string.IfPurchaseLevel3NowKey);
    			break;
    	}
    		
    	android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
    	builder.setMessage(sMessage);
    	builder.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
        	        	OtekLib lib = new OtekLib(saveActivity);
        	        	lib.purchaseFullVersion(saveActivity, sPackageName);
    	           }
    	       });
    	builder.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
 	           public void onClick(DialogInterface dialog, int id) {
 	           }
    	       });
    	builder.show();
    }
    
	private void searchBarTextDidBeginEditing() {
		// Stops playback, shows the list and, when there are no search results and the box is
		// blank, fills the list with a default prefix search; text already in the box leaves the
		// list as it is.
		stopAllAudioActions(true);        			

		switchToListLayout();
		
		if (searchData.size() <= 0) {
			String prefix = edit_inputWord.getText().toString().trim();
			if (prefix.length() <= 0) {
				updateSearchList(saveActivity.getString(R.string.DefaultCharForPrefixSearch));
			}
		}		
	}
	

	private Runnable delayedScrollToItem = new Runnable() {
		// Posted by setListSelection when the list has no laid-out rows yet; it scrolls to the
		// remembered row later.
		public void run() {
			if (m_iSelectedRow >= 0) {
				list_wordList.setSelection(m_iSelectedRow);
			}
		}
	};

	private Runnable delayedSelectLesson = new Runnable() {
		// Highlights the remembered row in whichever adapter is current; setListSelection posts it
		// after the scroll so the row exists.
		public void run() {
			if (m_iSelectedRow >= 0) {
				if (oneRowListItemAdapter != null)
					oneRowListItemAdapter.setSelectedPosition(m_iSelectedRow);
				else
					twoRowListItemAdapter.setSelectedPosition(m_iSelectedRow);
			}
		}
	};
	
	
	/**
	 * Toggles the current word in the active bookmark table, then patches the cached page by
	 * swapping the icon class instead of regenerating it, and redraws from the cache.
	 */
	private void clickBookmark() {
		UserDataAccess access = new UserDataAccess(saveActivity);
		
		if (m_bWordInBookmark) {//remove word from bookmark
			access.removeItemFromBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), m_curWordData.get_sWord(), m_curWordData.get_iWordNumber());
			m_sWordDetailContentBody = m_sWordDetailContentBody.replace("class='s2'", "class='s1'");
			m_bWordInBookmark = false;
		}
		else {
			// The brief translation is shortened by removeTextInParenthesis before being stored
			// with the bookmark.
			String sTrans = XYWordUtilities.removeTextInParenthesis(getActivity(), m_curWordData.get_sBriefTranslation(), 12);
			access.addItemToBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), m_curWordData.get_sWord(), 
					sTrans, m_curWordData.get_iWordNumber());
			m_sWordDetailContentBody = m_sWordDetailContentBody.replace("class='s1'", "class='s2'");
			m_bWordInBookmark = true;
		}
		
		//update the page content 
		showDetailContent(1, false);
		
	}

	/**
	 * Does nothing when the fragment has no activity or window, so no counters are reset then.
	 * Otherwise it restores volume, lets the screen sleep again, restores the loop icon, cancels
	 * all three pending read tasks, optionally stops the music service, stops local audio and
	 * recording, zeroes the counters and resets both read buttons to their start icons.
	 */
	protected void stopAllAudioActions(boolean bStopMusicService) {
		if (getActivity() == null)
			return;
		
		if (getActivity().getWindow() == null)
			return;
		
		restoreVolume();
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		restorePlayLoopIcon();
		
		// Each pending task is removed and its handler nulled, because other code treats a
		// non-null handler as playback in progress.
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
		
		// Callers pass false when background playback should continue, as onPause does while the
		// service is playing.
		if (bStopMusicService && XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null)
			XYWordUtilities.playMusicService.stopAllAudioActions();
		
		XYWordUtilities.stopAudio();
		XYWordUtilities.StopRecord();
		
		m_nNextReadIndex = -1;
		m_iWordSentReadingTimes = 0;
		m_iUnitReadintTimes = 0;
		m_bReadCombinedWordSound = false;
		
        m_iSingleWordSentReadingTimes = 0;

        if (btnReadAll != null)
			btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.dict_read_all));

		if (btnReadAll_Explain != null)
        	btnReadAll_Explain.setBackground(saveActivity.getResources().getDrawable(R.drawable.dict_read_all_explain));
	}
	
	private String readAndSetVoiceFile(String word, long lDelayTime) {
		
		// Splits the key on ";": the first part is the voice key and any further part sets
		// m_bAdjustVolume, so "word;1" reads "word" with volume lowered. The voice data is written
		// to one fixed file name that every call reuses, then handed to setVoiceFile with the
		// delay, and the full file path is returned.
		String sVoiceFileName = "word_audio_file.mp3";
		
		// here get pure word
		String[] retArray = OtekLib.OtekStringSplit(word, ";");
		word = retArray[0];
		m_bAdjustVolume = retArray.length > 1 ? true : false;
		
		XYWordDataAccess access = new XYWordDataAccess(saveActivity);
		access.getVoiceData(word, 1, sVoiceFileName);
		XYWordUtilities.setVoiceFile(saveActivity, sVoiceFileName, true, lDelayTime);
		return XYWordUtilities.FILE_PATH + sVoiceFileName;
	}	
	
	/**
	 * Saves the current music volume, raising it to 5 when it is 5 or lower, then sets the stream
	 * to the saved level times m_adjustVolumeFactor; with a factor of 0.5 a level of 10 is saved
	 * and set to 5, and a level of 3 becomes 5 saved and 2 set, as the compound assignment
	 * truncates to int.
	 */
	private void adjustVolume() {
		if (m_bAdjustVolume) {
			// Adjust volume
			AudioManager mAudioManager = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE);
			int iCurVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (iCurVolume <= 5)
				iCurVolume = m_iSaveVolumeLevel = 5;
			else
				m_iSaveVolumeLevel = iCurVolume;
			
			iCurVolume *= XYWordUtilities.m_adjustVolumeFactor;
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, iCurVolume, 0);
			m_bVolumeLowered = true;
		}
	}
	
	/**
	 * Restores at most once per adjustment, because it clears m_bVolumeLowered. The restored level
	 * is also at least 5.
	 */
	private void restoreVolume() {
		if (m_bVolumeLowered) {//restore volume
			if (m_iSaveVolumeLevel < 5)
				m_iSaveVolumeLevel = 5;
			AudioManager mAudioManager = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_iSaveVolumeLevel, 0);
			m_bVolumeLowered = false;
		}
	}

	/**
	 * if the play loop button shows the stop icon, stop the audio and restore the loop icon.
	 * returns true if the icon was restored.
	 */
	private boolean restorePlayLoopIcon() {
		boolean bRestored = false;
		
		if (m_bShowStopIconOnPlayLoopButton) {
			m_bShowStopIconOnPlayLoopButton = false;
			XYWordUtilities.stopAudio();
			
			// The icon shown after restoring reflects the loop mode currently set.
			if (m_bPlayLoop)
				btnPlayLoop.setBackgroundResource(R.drawable.dict_loop_status);
			else
				btnPlayLoop.setBackgroundResource(R.drawable.dict_unloop_status);
			
			bRestored = true;
		}
		
		return bRestored;
	}

	/**
	 * When nothing has focus a new View is used so the input manager call still has a view.
	 */
	private void showSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) saveActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = saveActivity.getCurrentFocus();
		if (v == null)
			v = new View(saveActivity);
		imm.showSoftInput(v, 0);
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) saveActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = saveActivity.getCurrentFocus();
		if (v == null)
			v = new View(saveActivity);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	@SuppressLint("HandlerLeak")
	Handler swipeHandler = new Handler() {
		// arg1 of 1 is a left swipe, which shows the next word; 2 is a right swipe, which shows
		// the previous word.
		public void handleMessage( Message msg ) {
			if (msg.arg1 == 1) {//swipe left
				swipeLeft();
			}
			else if (msg.arg1 == 2) {//swipe right
				swipeRight();
			}
		}
		};

	
	private OnClickListener clickInputWord = new OnClickListener() {
        public void onClick(View v) {
       		// Clicking the box reopens the list only when another display mode is active.
       		if (iCurDisplayMode != 0) {
       			searchBarTextDidBeginEditing();
       		}
		}
	};

	private TextWatcher textChangedInputWord = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Ignores text set by the program, such as history steps and restored words; only user
			// typing searches.
			if (m_bSetEditTextByProgram)
				return;
			
			// ShowWordDetail sets m_bPreparingDisplayData, so edits made while a word is being
			// shown do not flip back to the list.
			if (!m_bPreparingDisplayData && iCurDisplayMode != 0)
				switchToListLayout();
			
			m_sWKeyword = edit_inputWord.getText().toString();
			m_sWKeyword = m_sWKeyword.trim();
			
			// A blank box starts no search, so the list keeps its previous results.
			if (m_sWKeyword.length() <= 0)
				return;
			
			updateSearchList(m_sWKeyword);
		}

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};

	private OnClickListener clickDetails = new OnClickListener() {
        public void onClick(View v) {
        	doClickDetails();
   		}
	};
	
	private void doClickDetails() {
		// Already on the detail page: nothing to redraw. Otherwise the cached body is shown again
		// without regenerating it.
		if (m_CurDetailDataType == 1)
			return;
		
		btnSimilarWord.setSelected(false);
		
		showDetailContent(1, false);
		
    	m_CurDetailDataType = 1;
		btnDetails.setSelected(true);
	}

	private void showSimilarWord() {
		OtekLib lib = new OtekLib(saveActivity);
		
		// Wraps the similar-word body in a page head sized to the full screen width; unlike
		// showDetailContent it does not subtract the list width. Load exceptions are swallowed.
		String content = "" + lib.CreateHtmlHead(saveActivity, m_ScreenWidth, -1, XYWordUtilities.m_iFontSize, 0, 0, 0,
				"templates/header-template.htm", "dictstyle", "dictionary_bkground.png");
		content += m_sSimilarWordContentBody;
		content += "</body></html>";
		
		try {
			webview.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", "about:blank");
		} catch (Exception e) {
		}
	}
	
	private OnClickListener clickSimilarWord = new OnClickListener() {
        public void onClick(View v) {
        	// Switches to the similar-word list, building it only once per word. The list covers
        	// 120 entries on each side of the current index, with the start clamped to 1: index 50
        	// gives 1 to 170, index 500 gives 380 to 620.
        	if (m_CurDetailDataType == 4)
        		return;
        		
        	stopAllAudioActions(true);
        	
    		btnDetails.setSelected(false);

        	if (m_sSimilarWordContentBody.length() <= 0) {//load similarword list
            	
        		if (m_sWordIndex.length() > 0) {
                	final int kListcount = 120;
                	
            		// m_sWordIndex is always written with "%d", so parseInt receives a decimal
            		// number here.
            		int iCenterIndex = Integer.parseInt(m_sWordIndex);
            		int iFirstIndex = iCenterIndex - kListcount;
            		
            		if (iFirstIndex <= 0)
            			iFirstIndex = 1;
            		
            		int iLastIndex = iCenterIndex + kListcount;
            		ArrayList<WordData> listWords = new ArrayList<WordData>();

            		// In combined order the words are read directly and the target is the entry
            		// whose rowid equals the centre index; m_FoundWordIndex stays -1 when no entry
            		// matches.
            		if (XYWordUtilities.m_bShowCombinedWordData) {
            			XYWordDataAccess dataAccess = new XYWordDataAccess(saveActivity);
            			dataAccess.readWordsFromCombinedWordDataOrder(iFirstIndex, iLastIndex, listWords);
            			
        	            m_FoundWordIndex = -1;
        	            for (int i = 0; i < listWords.size(); i++) {
        	            	WordData data = listWords.get(i);
        	            	if (data.get_rowid() == iCenterIndex) {
        	            		m_FoundWordIndex = i;
        	            		break;
        	            	}
        	            }
            		}
            		else {
            			// Otherwise rows are first fetched by record index, and their word numbers
            			// and rowids are packed as "number^^rowid" items joined by ';' so full
            			// word data can be read in one call.
            			ArrayList<DictionaryData> listWordNumbers = new ArrayList<DictionaryData>();
            			
        				XYWordDataAccess access = new XYWordDataAccess(saveActivity);
        				access.getWordsByRecordIndex(iFirstIndex, iLastIndex, listWordNumbers, XYWordUtilities.m_bShowCombinedWordData);
        				if (listWordNumbers.size() > 0) {
        	            	m_FoundWordIndex = -1;

        		            StringBuilder builder = new StringBuilder();
            				for (int i = 0; i < listWordNumbers.size(); i++) {
                       			DictionaryData data = listWordNumbers.get(i);
                       			if (i > 0)
                       				builder.append(";");
            	            	if (data.get_rowid() == iCenterIndex) {
            	            		m_FoundWordIndex = i;
            	            	}
                       			
                       			builder.append(String.format("%d^^%d", data.get_iWordNumber(), data.get_rowid()));
                       		}
            				
            		        String wordData = builder.toString();
                            if (wordData.length() > 0)
                            	access.readWordsByWordNumbers(wordData, listWords);        				
        				}
            		}
	            	// With no words read, the body stays empty and the page shows only its head.
	            	if (listWords.size() > 0)
		            	generateSimilarWordHtml(listWords, m_FoundWordIndex, 1, 2);	
            		
        		}
        	}
        	
    		// onPageFinished uses this one-shot flag to scroll the target word into view instead
    		// of scrolling to the top.
    		m_bScrollToTargetWord = true;

    		showSimilarWord();
        	
        	m_CurDetailDataType = 4;
        	btnSimilarWord.setSelected(true);
   		}
	};
	

	private OnClickListener clickPrev = new OnClickListener() {
        public void onClick(View v) {
    		doClickPrev();
   		}
	};

	private OnClickListener clickNext = new OnClickListener() {
        public void onClick(View v) {
        	doClickNext();
   		}
	};
	
	
	private OnClickListener clickGoBack = new OnClickListener() {
		public void onClick(View v) {
			String sWord = "";

		    	if (arrayBackWord.size() <= 0)
				return;

			
			// Before stepping back, the current word is pushed onto the forward list, but only
			// when it is accessible and not already at the front of that list; a full list drops
			// its oldest entry first.
			if (m_bAccessible) {
		    	if (!checkIfRecordExist(2, m_curWordData.get_iWordNumber())) {
		    		int size = arrayForwardWord.size();
					if (size >= kMaxBackWebCount) {
						arrayForwardWord.remove(size - 1);
					}
					
					webHistoryDetails wData = new webHistoryDetails();
					wData.sWord = m_curWordData.get_sWord();
					wData.iWordNumber = m_curWordData.get_iWordNumber();
		    		wData.sWordIndex = String.format("%d", m_curWordData.get_iWordIndex());
					
				    arrayForwardWord.add(0, wData);
		    	}
				
			}
			
			// The front entry of the back list is shown with bAddWebHistory false so it is not
			// pushed back again, then removed.
			webHistoryDetails wordDetails = arrayBackWord.get(0);

			// setText fires the text watcher synchronously, so raising the flag only around the
			// call is enough to block a search.
			m_bSetEditTextByProgram = true;
			edit_inputWord.setText(wordDetails.sWord);
			m_bSetEditTextByProgram = false;

			sWord = wordDetails.sWord;

			ShowWordDetail(sWord, wordDetails.iWordNumber, wordDetails.sWordIndex, false, 0, 0, -1);
			arrayBackWord.remove(0);
			updateDirectionButtonStatus();			
		}
	};
	
	private OnClickListener clickGoForward = new OnClickListener() {
		public void onClick(View v) {
			if (arrayForwardWord.size() <= 0)
				return;

			String sWord = "";

			// Mirror of going back: the current word is pushed onto the back list unless it is
			// already at its front, then the front forward entry is shown and removed.
			if (m_bAccessible) {
		    	if (!checkIfRecordExist(1, m_curWordData.get_iWordNumber())) {
					int size = arrayBackWord.size();
					if (size >= kMaxBackWebCount)
						arrayBackWord.remove(size - 1);
					
					webHistoryDetails wData = new webHistoryDetails();
					wData.sWord = m_curWordData.get_sWord();
					wData.iWordNumber = m_curWordData.get_iWordNumber();
		    		wData.sWordIndex = String.format("%d", m_curWordData.get_iWordIndex());
					
					arrayBackWord.add(0, wData);
		    	}
			}
			
			webHistoryDetails wData = arrayForwardWord.get(0);

			m_bSetEditTextByProgram = true;
			// The box is set from sWordOnBar of the entry, not from sWord.
			edit_inputWord.setText(wData.sWordOnBar);
			m_bSetEditTextByProgram = false;

			sWord = wData.sWord;

			ShowWordDetail(sWord, wData.iWordNumber, wData.sWordIndex, false, 0, 0, -1);
			arrayForwardWord.remove(0);
			updateDirectionButtonStatus();			
		}
	};
	
	private Runnable delayedRead = new Runnable() {
		public void run() {
			// The handler is nulled first so code that checks for pending reads, including
			// doClickReadAll and finishPlaying, sees none while this clip plays.
			if (mDelayedReadHandler != null) {
				mDelayedReadHandler.removeCallbacks(delayedRead);
			    mDelayedReadHandler = null;           
			}
			
	        //do a real delayed read
	        adjustVolume();

	        // Lowers the volume if the key asked for it, then plays the prepared file;
	        // finishPlaying decides what happens when it ends.
	        XYWordUtilities.setAudioCompletionListener(finishPlaying);
			XYWordUtilities.playAudio();
		}
	};

	private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mplayer) {
			
			// Volume lowered for the finished clip is put back before anything else is scheduled.
			restoreVolume();
			
			String selectedIndex;
			String[] retArray;
			boolean bDoClickReadAllOrNextWordLookup = false;
							
			// Read-all mode. Each item is played m_iWordSentReadingTimes times, then the next item
			// is loaded; with a setting of 2 and three items, item 0 plays twice, then item 1
			// twice, then item 2 twice, after which the pass is complete.
			if (m_nNextReadIndex != -1) {
				m_iWordSentReadingTimes++;			
				// Replays the clip already loaded, since delayedRead plays whatever file was set
				// last.
				if (m_iWordSentReadingTimes < XYWordUtilities.m_iWordSentReadingTimes) {

			        if (mDelayedReadHandler != null) {
						mDelayedReadHandler.removeCallbacks(delayedRead);
					    mDelayedReadHandler = null;           
					}

			        mDelayedReadHandler = new Handler();
			        mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);			
				}
				else {
					m_iWordSentReadingTimes = 0;
					m_nNextReadIndex++;
					
					// Items carrying a ";;" part highlight and scroll to that table before the
					// clip is played.
					if (m_nNextReadIndex < arrayReadIndex.size()) {
						selectedIndex = arrayReadIndex.get(m_nNextReadIndex);
						retArray = OtekLib.OtekStringSplit(selectedIndex, ";;");
						selectedIndex = retArray[0];
						if (retArray.length > 1) {
							String tableID = retArray[1];
							highlightSentence(tableID);
							scrollToTable(tableID, 0);
						}
						
						// The clip is prepared and the play task posted with the same delay.
						readAndSetVoiceFile(selectedIndex, XYWordUtilities.m_readAllTimeDelay);
						if (mDelayedReadHandler != null) {
							mDelayedReadHandler.removeCallbacks(delayedRead);
						    mDelayedReadHandler = null;           
						}
	
				        mDelayedReadHandler = new Handler();
				        mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);			
					}
					else {
						// A full pass is finished; m_iUnitReadintTimes counts passes.
						m_iUnitReadintTimes++;
						
						//If play loop is set
						if (m_bPlayLoop) {
							// With loop on, reading restarts at item 0 with an extra 500 ms pause,
							// forever until stopped.
							selectedIndex = arrayReadIndex.get(0);
							retArray = OtekLib.OtekStringSplit(selectedIndex, ";;");
							selectedIndex = retArray[0];
							readAndSetVoiceFile(selectedIndex, XYWordUtilities.m_readAllTimeDelay + 500);
							if (retArray.length > 1) {
								String tableID = retArray[1];
								highlightSentence(tableID);
								scrollToTable(tableID, 0);
							}
							
							m_nNextReadIndex = 0;
							
							if (mDelayedReadHandler != null) {
								mDelayedReadHandler.removeCallbacks(delayedRead);
							    mDelayedReadHandler = null;           
							}

					        mDelayedReadHandler = new Handler();
					        mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay + 500);
						}
						else {//play loop not set
							// Without loop, the list is read again until m_iUnitReadingTimes
							// passes are done; with a setting of 3 the list is read three times in
							// all.
							if (m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes) {//set # of reading set
								selectedIndex = arrayReadIndex.get(0);
								retArray = OtekLib.OtekStringSplit(selectedIndex, ";;");
								selectedIndex = retArray[0];
								readAndSetVoiceFile(selectedIndex, XYWordUtilities.m_readAllTimeDelay + 500);
								if (retArray.length > 1) {
									String tableID = retArray[1];
									highlightSentence(tableID);
									scrollToTable(tableID, 0);
								}
								
								m_nNextReadIndex = 0;
								
								if (mDelayedReadHandler != null) {
									mDelayedReadHandler.removeCallbacks(delayedRead);
								    mDelayedReadHandler = null;           
								}
		
						        mDelayedReadHandler = new Handler();
						        mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay + 500);
							}
							else {//do click next word
								// After the last pass, auto-play moves to the next word with
								// read-all scheduled on it; if there is no next word, or auto-play
								// is off, playback is stopped.
								m_iUnitReadintTimes = 0;
								
								if (XYWordUtilities.m_bAutoPlayNext) {
									stopAllAudioActions(true);        			
	
									if (!goNextWord(1))
										bDoClickReadAllOrNextWordLookup = true;
								}
								else
									bDoClickReadAllOrNextWordLookup = true;
							}							
						}
					}
				}
			}
			else if (m_bReadCombinedWordSound) {
				// Combined-sound mode counts passes instead of items; each pass scrolls the page
				// to the top and replays the combined sound after the delay plus 500 ms.
				m_iUnitReadintTimes++;

				if (m_bPlayLoop) {
					String readWord;
					
			    	// With loop on the combined sound repeats without limit; an empty sound ends
			    	// playback.
			    	webview.loadUrl("javascript:window.scrollTo(0.0, 0.0)");
					readWord = m_curWordData.get_sCombinedWordSound();
					if (readWord.length() > 0) {
	            		long lDelayTime = XYWordUtilities.m_readAllTimeDelay + 500;
						readAndSetVoiceFile(readWord, lDelayTime);
			
						if (mDelayedReadHandler != null) {
							mDelayedReadHandler.removeCallbacks(delayedRead);
		            		mDelayedReadHandler = null;           
		            	}
			
		            	mDelayedReadHandler = new Handler();
						mDelayedReadHandler.postDelayed(delayedRead, lDelayTime);
					}
					else
						bDoClickReadAllOrNextWordLookup = true;
				}
				else {
					// After m_iUnitReadingTimes passes, auto-play moves to the next word and
					// schedules its combined sound; goNextWord is called only when auto-play is
					// on, and without a next word playback stops.
					if (m_iUnitReadintTimes >= XYWordUtilities.m_iUnitReadingTimes) {
	
						m_iUnitReadintTimes = 0;
						
						stopAllAudioActions(true);        			

						if (!XYWordUtilities.m_bAutoPlayNext || !goNextWord(2)) {
							bDoClickReadAllOrNextWordLookup = true;
						}
					}
					else {
				    	webview.loadUrl("javascript:window.scrollTo(0.0, 0.0)");
						String readWord = m_curWordData.get_sCombinedWordSound();
						if (readWord.length() > 0) {
		            		long lDelayTime = XYWordUtilities.m_readAllTimeDelay + 500;
							readAndSetVoiceFile(readWord, lDelayTime);
				
							if (mDelayedReadHandler != null) {
								mDelayedReadHandler.removeCallbacks(delayedRead);
			            		mDelayedReadHandler = null;           
			            	}
				
			            	mDelayedReadHandler = new Handler();
							mDelayedReadHandler.postDelayed(delayedRead, lDelayTime);
						}
						else
							bDoClickReadAllOrNextWordLookup = true;
					}
				}
			}
			else
			{//display only content play
				// Single-clip mode repeats the same file m_iSingleWordSentReadingTimes times, then
				// repeats it forever if loop is on or stops.
				m_iSingleWordSentReadingTimes++;			
				if (m_iSingleWordSentReadingTimes < XYWordUtilities.m_iSingleWordSentReadingTimes) {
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
					else {//play loop not set
						bDoClickReadAllOrNextWordLookup = true;
					}					
				}				
			}
			
			// Every branch that reaches the end of its sequence stops playback here, which resets
			// counters and button icons.
			if (bDoClickReadAllOrNextWordLookup) {
				stopAllAudioActions(true);
			}			
		}
	};
	
	
	private OnClickListener clickPlayLoop = new OnClickListener() {
		public void onClick(View v) {
			
			// While a single voice link plays with the stop icon shown, the loop button acts as a
			// stop button.
			if (restorePlayLoopIcon()) {
				stopAllAudioActions(true);
			}
			else {
				// Otherwise it toggles loop mode, updates the icon and, when background play is
				// active, passes the new mode to the music service.
				int newPlayLoopIcon = 0;
				
				if (m_bPlayLoop) {
					newPlayLoopIcon = R.drawable.dict_unloop_status;
					m_bPlayLoop = false;
				}
				else {
					newPlayLoopIcon = R.drawable.dict_loop_status;
					m_bPlayLoop = true;
				}
				
				btnPlayLoop.setBackgroundResource(newPlayLoopIcon);
				
				if (XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null)
					XYWordUtilities.playMusicService.setPlayLoop(m_bPlayLoop);
			}
			
		}
	};

	
	private OnClickListener clickDictionaryMode = new OnClickListener() {
		public void onClick(View v) {
			doClickDictionaryMode();
		}
	};
	
	private void doClickDictionaryMode() {
		// Switches the right panel to the dictionary; INVISIBLE keeps the hidden panels in the
		// layout rather than removing them.
		btnDictionaryMode.setSelected(true);
		btnPhraseMode.setSelected(false);
		btnVerbFormMode.setSelected(false);

		layoutDictionaryView.setVisibility(View.VISIBLE);
		layoutPhraseView.setVisibility(View.INVISIBLE);
		layoutVerbFormView.setVisibility(View.INVISIBLE);
		
		m_iContentType = 1;
	}
	
	private OnClickListener clickPhraseMode = new OnClickListener() {
		public void onClick(View v) {
			doClickPhraseMode();
		}
	};

	private void doClickPhraseMode() {
		btnDictionaryMode.setSelected(false);
		btnPhraseMode.setSelected(true);
		btnVerbFormMode.setSelected(false);

		// Builds the phrase page once: one section per leading character, each section filled with
		// rows from the row template. A new section closes the table of the previous one, and the
		// last table is closed after the loop.
		if (m_bPhraseContentLoaded == false) {
			List<PhraseLeadCharData> listPhrases = new ArrayList<PhraseLeadCharData>();
            
    		XYWordDataAccess dataAccess = new XYWordDataAccess(saveActivity);
    		dataAccess.readPhraseLeadCharData(listPhrases);
            
    		StringBuilder builder = new StringBuilder("");
            builder.append(new OtekLib(saveActivity).CreateHtmlHead(saveActivity,
            		m_ScreenWidth, -1, XYWordUtilities.m_iFontSize, kWebContentLeftMargin, kWebContentLeftMargin, 5, 20,
					"templates/verbform-header-template.htm", "tablestyle", "", ""));
			
            String verbSectionTemplate = OtekLib.getTextFromFileInResource("templates/phrase-leadchar-template.htm", saveActivity);
            String verbRowTemplate = OtekLib.getTextFromFileInResource("templates/phrase-row-template.htm", saveActivity);
            
            Resources res = saveActivity.getResources();

            for (int i = 0; i < listPhrases.size(); i++) {
            	PhraseLeadCharData phraseLeadCharData = listPhrases.get(i);
            	
            	if (i > 0)
            		builder.append("</table>\n");
            	
            	// Templates use the placeholders %header, %phrase and %translation, replaced by
            	// plain text substitution.
            	builder.append(verbSectionTemplate.replace("%header", phraseLeadCharData.sLeadChar));
        		for (int j = 0; j < phraseLeadCharData.arrayPhrase.size(); j++) {
        			PhraseData phraseData = phraseLeadCharData.arrayPhrase.get(j);
        			String content = verbRowTemplate
                			.replace("%phrase", phraseData.sPhrase)
                			.replace("%translation", phraseData.sTranslation);
        			builder.append(content);
        		}
        	}
                
            builder.append("</table>\n");
            
            builder.append("</body></html>");
            // Loading the page triggers mWebClientPhraseTable, which restores the saved scroll
            // position.
            webPhraseTable.loadDataWithBaseURL("file:///android_asset/", builder.toString(), "text/html", "utf-8", null);
            
            m_bPhraseContentLoaded = true;
        }

		layoutDictionaryView.setVisibility(View.INVISIBLE);
		layoutPhraseView.setVisibility(View.VISIBLE);
		layoutVerbFormView.setVisibility(View.INVISIBLE);

		m_iContentType = 2;
	}
	
	private OnClickListener clickVerbFormMode = new OnClickListener() {
		public void onClick(View v) {
			doClickVerbFormMode();
		}
	};
	
	private void doClickVerbFormMode() {
		
		// Unlike the phrase mode, showing verb forms stops any playback first.
		stopAllAudioActions(true);		

		btnDictionaryMode.setSelected(false);
		btnPhraseMode.setSelected(false);
		btnVerbFormMode.setSelected(true);
		
		layoutDictionaryView.setVisibility(View.INVISIBLE);
		layoutPhraseView.setVisibility(View.INVISIBLE);
		layoutVerbFormView.setVisibility(View.VISIBLE);
		
		// Builds the verb page once. Consecutive rows with the same verb-form type share a
		// section, so a type that reappears after another type starts a new section.
		if (m_bVerbFormContentLoaded == false) {
			List<VerbFormData> listVerbForms = new ArrayList<VerbFormData>();
            
    		XYWordDataAccess dataAccess = new XYWordDataAccess(saveActivity);
    		dataAccess.readVerbFormData(listVerbForms);
            
    		StringBuilder builder = new StringBuilder("");
            builder.append(new OtekLib(saveActivity).CreateHtmlHead(saveActivity,
            		m_ScreenWidth, -1, XYWordUtilities.m_iFontSize, 0, 4, 0, 20,
					"templates/verbform-header-template.htm", "tablestyle", "", ""));
			
            String verbSectionTemplate = OtekLib.getTextFromFileInResource("templates/verbform-type-template.htm", saveActivity);
            String verbRowTemplate = OtekLib.getTextFromFileInResource("templates/verbform-row-template.htm", saveActivity);
            
            Resources res = saveActivity.getResources();
            int curVerbFormType = -1;
            for (int i = 0; i < listVerbForms.size(); i++) {
            	VerbFormData verbFormData = listVerbForms.get(i);
            	
            	if (verbFormData.m_iVerbFormType != curVerbFormType) {
            		if (curVerbFormType != -1)
            			builder.append("</table>\n");
            		
            		// Section titles come from string resources named "VerbFormType%dKey"; type 2
            		// looks up "VerbFormType2Key", and a type without such a string makes
            		// getString fail.
            		int identifier = res.getIdentifier(String.format("VerbFormType%dKey",
            				verbFormData.m_iVerbFormType), "string",
                            saveActivity.getPackageName());
            		
            		String typeName = res.getString(identifier);
                	builder.append(verbSectionTemplate.replace("%header", typeName));
    				curVerbFormType = verbFormData.m_iVerbFormType;
            	}
            	
            	String content = verbRowTemplate
            			.replace("%root", verbFormData.m_sRootForm)
                		.replace("%past", verbFormData.m_sPastForm)
                		.replace("%pp", verbFormData.m_sPPForm)
                		.replace("%translation", verbFormData.m_sTranslation);
            	builder.append(content);
        	}
                
            builder.append("</table>\n");
            
            builder.append("</body></html>");
            // Loading the page triggers mWebClientVerbForm, which restores the saved scroll
            // position.
            webVerbForm.loadDataWithBaseURL("file:///android_asset/", builder.toString(), "text/html", "utf-8", null);
            
            m_bVerbFormContentLoaded = true;
        }
		
		m_iContentType = 3;
	}

	
	private OnClickListener clickSetting = new OnClickListener() {
        public void onClick(View v) {
        	//save settings, for check if refresh is needed
        	m_iFontSize = XYWordUtilities.m_iFontSize;
        	// Font size and combined-data mode are saved before the settings dialog opens; its
        	// ResultReceiver compares them with the values after it closes.
        	m_bSaveShowCombinedWordData = XYWordUtilities.m_bShowCombinedWordData;

    		FragmentTransaction ft = getFragmentManager().beginTransaction();
            SettingFragmentTablet newFragment = SettingFragmentTablet.newInstance();

            Bundle bundle = new Bundle();
            bundle.putParcelable("Receiver", new ResultReceiver(new Handler()) {
            	@Override    
            		protected void onReceiveResult(int resultCode, Bundle resultData) {
            		// Do something when result return by dialog
            		if (resultCode == 1) {
            			// When combined-data mode changed, the search is rerun for the box text,
            			// the similar list cache is dropped and m_sWordIndex is recomputed in the
            			// new order; the similar view is left for the detail view because its list
            			// no longer matches.
            			if (m_bSaveShowCombinedWordData != XYWordUtilities.m_bShowCombinedWordData) {

            				// Because m_iFontSize is refreshed here, the font check below is false
            				// in this case, so the list is rebuilt only through updateSearchList
            				// when the box has text.
            				m_iFontSize = XYWordUtilities.m_iFontSize;

            				if (edit_inputWord.getText().length() > 0)
            					updateSearchList(edit_inputWord.getText().toString());
            				
            				m_sSimilarWordContentBody = "";
            				if (m_sWordIndex.length() > 0) {
            					if (XYWordUtilities.m_bShowCombinedWordData) {
            	            		XYWordDataAccess dataAccess = new XYWordDataAccess(saveActivity);            	            		
            	            		int wordIndex = dataAccess.getWordIndexFromCombinedWordDataOrder(XYWordUtilities.m_iCourseLevel, m_curWordData.get_iWordNumber());
            	            		m_sWordIndex = String.format("%d", wordIndex);
            					}
            					else {
            	            		m_sWordIndex = String.format("%d", m_curWordData.get_rowid());
            					}
            				}

            				if (m_CurDetailDataType == 4) {
            					doClickDetails();
            				}
            			}
            			
            			// A changed font size rebuilds the list rows and redraws the detail page
            			// from its cached body.
            			if (XYWordUtilities.m_iFontSize != m_iFontSize) {
            				setListContent(XYWordUtilities.m_iFontSize);
	            			showDetailContent(1, false);
            			}
            		}
            	}

            	});
            // The dialog returns its result through the ResultReceiver stored under "Receiver".
            newFragment.setArguments(bundle);
            newFragment.show(ft, "dialog");
        }
    };
    
    private OnClickListener clickToolbarBookmark = new OnClickListener() {
        public void onClick(View v) {
        	CharSequence[] items = {saveActivity.getString(R.string.ManageBookmarkKey),
        							saveActivity.getString(R.string.ClearBoomarkKey),
        							saveActivity.getString(R.string.ClearRecentSearchKey)
        	};
        	AlertDialog.Builder builder = new AlertDialog.Builder(saveActivity);
        	builder.setItems(items, new DialogInterface.OnClickListener() {
        	    public void onClick(DialogInterface dialog, int item) {
        	        // Do something with the selection
        	    	switch (item) {
        	    		// Item order matches the items array: manage bookmarks, clear the bookmark
        	    		// table, clear the lookup history.
        	    		case 0:
        	        		clickBookmarkSetting();
        	        		break;
        	    		case 1:
        	        		clickClearBookmarkContent();
        	        		break;
        	    		case 2:
        	    			clickClearRecentSearch();
        	    			break;
        	    	}
        	    }
        	});
        	builder.show();
        }
    };
	    
	private OnClickListener clickReadAll = new OnClickListener() {
        public void onClick(View v) {
			doClickReadAll();
        }
	};
	
	private void doClickReadAll() {
		// Acts as a start/stop toggle and does nothing when the page has nothing to read.
		if (arrayReadIndex.size() <= 0)
			return;
		
		// Reading highlights sentences in the detail page, so the similar-word view is left first.
		if (btnSimilarWord.isSelected()) {
			doClickDetails();
		}
		
		String sWord = "";
		restorePlayLoopIcon();

		// Pressing while the music service plays, or while local audio plays or any read task is
		// pending, only stops playback.
		boolean bControlAudioFromMusicService = (XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null) ? (XYWordUtilities.playMusicService.isPlaying()) : false;
		boolean bStopPreviousAudio = !bControlAudioFromMusicService && (XYWordUtilities.IsPlayingAudio() || (mDelayedReadHandler != null) || (mDelayedReadAllHandler != null) || (mDelayedReadAll_ExplainHandler != null));
					
		if (bControlAudioFromMusicService || bStopPreviousAudio) {
			stopAllAudioActions(true);        			
		}
		else {
			//clear current playing audio
			stopAllAudioActions(true);        			
			
			// Keeps the screen on while reading; stopAllAudioActions clears the flag again.
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			btnReadAll.setBackgroundResource(R.drawable.dict_stop_read);
			
			webview.loadUrl("javascript:window.scrollTo(0.0, 0.0)");

			// With background play the whole list is copied to the music service and only the
			// first item is highlighted here; the service reports completion through passData.
			if (XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null) {
				ArrayList indexList = new ArrayList<String>(arrayReadIndex);
				String selectedIndex = arrayReadIndex.get(0);
				String[] retArray = OtekLib.OtekStringSplit(selectedIndex, ";;");
				if (retArray.length > 1) {
					String tableID = retArray[1];
					highlightSentence(tableID);
				}
				
				XYWordUtilities.playMusicService.setArrayList(indexList, 0, 0, m_bPlayLoop, false, this);
			}
			else {
				// Local reading starts at item 0 and plays it after 500 ms; finishPlaying
				// continues the sequence.
				m_nNextReadIndex = 0;
				
				String selectedIndex = arrayReadIndex.get(0);
				String[] retArray = OtekLib.OtekStringSplit(selectedIndex, ";;");
				sWord = retArray[0];
				readAndSetVoiceFile(sWord, 500);
				
				if (retArray.length > 1) {
					String tableID = retArray[1];
					highlightSentence(tableID);
				}

				if (mDelayedReadHandler != null) {
					mDelayedReadHandler.removeCallbacks(delayedRead);
		            mDelayedReadHandler = null;           
				}

		        mDelayedReadHandler = new Handler();
		        mDelayedReadHandler.postDelayed(delayedRead, 500);			
			}
		}
	}
	
	private OnClickListener clickReadAll_Explain = new OnClickListener() {
        public void onClick(View v) {
        	doClickReadAll_Explain();
        }
	};
	
	
	private void doClickReadAll_Explain() {
		// Also a start/stop toggle, keyed on m_bReadCombinedWordSound.
		if (btnSimilarWord.isSelected()) {
			doClickDetails();
		}

		// Any sentence indicator left from a read-all is hidden before the combined sound starts.
		webview.loadUrl("javascript:hideindicator();");

		restorePlayLoopIcon();
		
		if (m_bReadCombinedWordSound) {
			stopAllAudioActions(true);
		}
		else {
			stopAllAudioActions(true);
			
			webview.loadUrl("javascript:window.scrollTo(0.0, 0.0)");
			
			String readWord = m_curWordData.get_sCombinedWordSound();
			// A word without combined sound starts nothing and the button icon stays unchanged.
			if (readWord.length() > 0) {
				m_bReadCombinedWordSound = true;
				
				// With background play the single combined sound goes to the music service;
				// otherwise it is read locally after 500 ms and finishPlaying counts the passes.
				if (XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null) {
					List list = new ArrayList<String>();
					list.add(readWord);
					XYWordUtilities.playMusicService.setArrayList(new ArrayList<String>(list), 4, 0, m_bPlayLoop, false, this);
				}
				else {
					long lDelayTime = 500;
					readAndSetVoiceFile(readWord, lDelayTime);
	
					if (mDelayedReadHandler != null) {
						mDelayedReadHandler.removeCallbacks(delayedRead);
						mDelayedReadHandler = null;           
					}
	
					mDelayedReadHandler = new Handler();
					mDelayedReadHandler.postDelayed(delayedRead, lDelayTime);
				}
				
				btnReadAll_Explain.setBackgroundResource(R.drawable.dict_stop_read);
			}
			
		}
		
	}
	

	private void doClickEditMyNode() {

		// Opens the note editor for the current word; a result of 1 redisplays the word without
		// adding history so the saved note is shown.
		stopAllAudioActions(true);
		
	    FragmentTransaction ft = getFragmentManager().beginTransaction();
	    
	    EditMyNodeDialogFragment newFragment = EditMyNodeDialogFragment.newInstance();
	    
	    Bundle bundle = new Bundle();
	    bundle.putInt("WordNumber", m_curWordData.get_iWordNumber());
	    bundle.putString("Word", m_curWordData.get_sWord());
	    
        bundle.putParcelable("Receiver", new ResultReceiver(new Handler()) {
        	@Override    
        		protected void onReceiveResult(int resultCode, Bundle resultData) {
        		// Do something when result return by dialog
        		if (resultCode == 1) {
        	    	ShowWordDetail(m_curWordData.get_sWord(), m_curWordData.get_iWordNumber(), 
        	    			String.valueOf(m_curWordData.get_iWordIndex()), false, 0, 0, -1);
        		}
        	}

        	});

	    newFragment.setArguments(bundle);
	    newFragment.show(ft, "dialog");

	}

	private void updateWordInBookmarkStatus() {
		// Re-queries the bookmark table and redraws only when the stored status differs from
		// m_bWordInBookmark, swapping the icon class in the cached page.
		UserDataAccess access = new UserDataAccess(saveActivity);

		boolean bWordInBookmark = (access.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), m_curWordData.get_sWord(), m_curWordData.get_iWordNumber()) > 0) ? true : false;
		if (bWordInBookmark != m_bWordInBookmark) {
			if (!bWordInBookmark) {
				m_sWordDetailContentBody = m_sWordDetailContentBody.replace("class='s2'", "class='s1'");
				m_bWordInBookmark = false;
			}
			else {
				m_sWordDetailContentBody = m_sWordDetailContentBody.replace("class='s1'", "class='s2'");
				m_bWordInBookmark = true;
			}
		
			//now call a webview function to update content
			showDetailContent(1, false);
		}
	}

	private void clickClearBookmarkContent() {
		  AlertDialog.Builder builder = new AlertDialog.Builder(saveActivity);
		  builder.setTitle(""); 
		  // The confirmation text is formatted with the active bookmark's name.
		  String sLabelContent = String.format(saveActivity.getResources().getString(R.string.SureToClearBookmarkKey), 
				  XYWordUtilities.m_CurBookmark.get_sName());
		  builder.setMessage(sLabelContent);
		  
			DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The negative button shares this listener and does nothing.
					if (which == DialogInterface.BUTTON_POSITIVE)
					{
						UserDataAccess access = new UserDataAccess(saveActivity);
						// After clearing the table the current word's bookmark icon is refreshed.
						access.removeAllItemsFromBookmark(XYWordUtilities.m_CurBookmark.get_sTable());
						updateWordInBookmarkStatus();
					}
				}
			};	
				
			builder.setPositiveButton(saveActivity.getResources().getString(R.string.ok), o); 
			builder.setNegativeButton(saveActivity.getResources().getString(R.string.cancel), o); 
			builder.show();			
	    
	}
	
	
	private void clickClearRecentSearch() {
		  AlertDialog.Builder builder = new AlertDialog.Builder(saveActivity);
		  builder.setTitle(""); 
		  builder.setMessage(saveActivity.getResources().getString(R.string.SureToClearRecentSearchKey));
		  
			DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Clears the stored lookup history and the in-memory copy, then redraws the
					// list.
					if (which == DialogInterface.BUTTON_POSITIVE)
					{
						UserDataAccess access = new UserDataAccess(saveActivity);
						access.removeAllItemsFromBookmark("LookupHistory");
						m_arrayLookupWord.clear();
						setListContent(XYWordUtilities.m_iFontSize);
					}
				}
			};	
				
			builder.setPositiveButton(saveActivity.getResources().getString(R.string.ok), o); 
			builder.setNegativeButton(saveActivity.getResources().getString(R.string.cancel), o); 
			builder.show();			
	    
	}
	
	
	private void updateDirectionButtonStatus() {
		// Each history button is enabled only while its list has entries.
		if (arrayBackWord.size() > 0)
			btnGoBack.setEnabled(true);
		else
			btnGoBack.setEnabled(false);

		if (arrayForwardWord.size() > 0) {
			btnGoForward.setEnabled(true);
		}
		else
			btnGoForward.setEnabled(false);
	}

	private void setListListeners() {
		list_wordList.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state other than idle hides the keyboard.
				if (scrollState != 0) {
					hideSoftKeyboard();
				}
			}

		});

		list_wordList.setOnItemClickListener(didSelectRowAtIndexPath);
	}

	private AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Highlights the tapped row in whichever adapter is current.
			if (twoRowListItemAdapter != null)
				twoRowListItemAdapter.setSelectedPosition(position);
			else
				oneRowListItemAdapter.setSelectedPosition(position);
			
			// Only rows of a non-empty search list are remembered as the selected row; history
			// rows are not.
			boolean bIsHistoryWord = (m_CurWordListType == 1 || searchData.size() <= 0) ? true : false;
			if (!bIsHistoryWord && position < searchData.size())
				m_iSelectedRow = position;
			
			lookupSelectedWord(position);
		}

	};
	
	private void lookupSelectedWord(int position) {
		// History rows supply only word and number, so the word is read by number with no index or
		// course level. Search rows also supply the rowid as index and, when the row belongs to
		// another course, its level. A position past the end leaves the word empty and nothing is
		// shown.
		hideSoftKeyboard();
		
		String sWord = "";
		String sWordIndex = "";
		int iWordNumber = -1;
		int iCourseLevel = -1;
		boolean bIsHistoryWord = (m_CurWordListType == 1 || searchData.size()  <= 0) ? true : false;

		if (bIsHistoryWord) {
			if (position < m_arrayLookupWord.size()) {
				LookupHistoryData data = m_arrayLookupWord.get(position);
				sWord = data.get_sWord();
				sWordIndex = "";
				iWordNumber = data.get_iWordNumber();
			}
		}
		else {
			if ((position < searchData.size()) && (position < searchData.size())) {
				DictionaryData data = searchData.get(position);
				sWord = data.get_sWord();
				iWordNumber = data.get_iWordNumber();
				sWordIndex = String.format("%d", data.get_rowid());
	
				if (data.get_iCourseLevel() != 0 && data.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel) {
					iCourseLevel = data.get_iCourseLevel();
				}
			}
			
		}
		// The lookup is posted after 100 ms; in history mode the list is rebuilt at once.
		if (sWord.length() > 0) {
			ShowWordDetailRunnable runnable = new ShowWordDetailRunnable(sWord, iWordNumber, sWordIndex, true, 0, 0, iCourseLevel);
			new Handler().postDelayed(runnable, 100);
			if (m_CurWordListType == 1)
				setListContent(XYWordUtilities.m_iFontSize);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	private OnKeyListener onSoftKeyboardDonePress = new OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter or KEYCODE_9 is consumed on both key down and key up, but the lookup runs only
			// on key down, by word text since the number is -1.
			if (event != null
					&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
							|| event.getKeyCode() == KeyEvent.KEYCODE_9)) {
				hideSoftKeyboard();
				String keyword = edit_inputWord.getText().toString();
				// ENTER DONE key for looking up word
				if (keyword.length() > 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
					ShowWordDetail(keyword, -1, "", true, 0, 0, -1);
				}

				return true;
			}
			return false;
		}

	};

	private OnClickListener clickBarButton = new OnClickListener() {
		public void onClick(View v) {
			// In display mode 1 the button returns to the list; otherwise it toggles between
			// history and search results, running a default prefix search when switching to an
			// empty search list.
			if (iCurDisplayMode == 1) {
				switchToListLayout();
			}
			else {
				if (m_CurWordListType == 1) {
					SetBarButtonType(2);
					m_CurWordListType = 2;
					
					if (searchData.size() <= 0) {
						String prefix = saveActivity.getString(R.string.DefaultCharForPrefixSearch);
						updateSearchList(prefix);
					}
				}
				else {
					SetBarButtonType(1);
					m_CurWordListType = 1;
				}
				
				setListContent(XYWordUtilities.m_iFontSize);
			}
		}
	};

	private OnClickListener clickClear = new OnClickListener() {
		public void onClick(View v) {
			// setText("") runs the text watcher, which returns early for the blank text.
			edit_inputWord.setText("");
			edit_inputWord.requestFocus();
			showSoftKeyboard();
		}
	};

	private void clickBookmarkSetting() {
	    FragmentTransaction ft = getFragmentManager().beginTransaction();

	    BookmarkSettingView newFragment = BookmarkSettingView.newInstance();

        Bundle bundle = new Bundle();
        bundle.putParcelable("Receiver", new ResultReceiver(new Handler()) {
        	@Override    
        		protected void onReceiveResult(int resultCode, Bundle resultData) {
        		// Do something when result return by dialog
        		if (resultCode == 1) {
        	    	updateWordInBookmarkStatus();
        		}
        	}

        	});

	    newFragment.setArguments(bundle);
	    
	    newFragment.show(ft, "dialog");
	}
	  
	private void clickKeyboard() {
		InputMethodManager imm = (InputMethodManager) saveActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = saveActivity.getCurrentFocus();
		if (v == null)
			v = new View(saveActivity);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private void SetBarButtonType(int type) {    
		
		// Type 1 labels the button with the history text; any other type uses the search-list
		// text.
		if (type == 1) {
			barButton.setText(R.string.HistoryKey);
		} else {
			barButton.setText(R.string.SearchListKey);
		}
	}

	private void updateSearchList(String prefix) {
		// Any search switches the list to search results.
		if (m_CurWordListType == 1) {
			SetBarButtonType(2);
			m_CurWordListType = 2;
		}
		
		// Asks for up to 300 words, and for translations only when the match count is at most 100.
		SearchWordList(prefix, 300, searchData, m_arraySearchDataTranslation, 100);
		setListContent(XYWordUtilities.m_iFontSize);
	}

	/**
	 * One back/forward history entry: display word, number and the index string used for
	 * previous/next navigation.
	 */
	class webHistoryDetails {
		public String sWord = "";
		public String sWordOnBar = "";
		public int iWordNumber = 0;
		public String sWordIndex = "";
	}

	/**
	 * Carries ShowWordDetail's arguments so a lookup can be posted to a Handler and run later.
	 */
	class ShowWordDetailRunnable implements Runnable {
		private String sWord;
		private int iWordNumber;
		private String sWordIndex;
		private boolean bAddWebHistory;
		private int iReadAllAfterShow;
		private int iAnimation;
		private int iWordInOtherCourseLevel;
		
		public ShowWordDetailRunnable(String word, int wordNumber, String wordIndex, boolean addWebHistory,
				int readAllAfterShow, int animation, int wordInOtherCourseLevel) {
			sWord = word;
			iWordNumber = wordNumber;
			sWordIndex = wordIndex;
			bAddWebHistory = addWebHistory;
			iReadAllAfterShow = readAllAfterShow;
			iAnimation = animation;
			iWordInOtherCourseLevel = wordInOtherCourseLevel;
		}
		
		public void run() {
			ShowWordDetail(sWord, iWordNumber, sWordIndex, bAddWebHistory, iReadAllAfterShow, iAnimation, iWordInOtherCourseLevel);
		}
	}
	
	/**
	 * Shows one word: stops playback, loads the word into m_curWordData, rebuilds the page and
	 * updates history, list and buttons. A positive iWordInOtherCourseLevel builds a reduced page
	 * for a word of another course from the arguments alone. iReadAllAfterShow 1 schedules
	 * read-all, other non-zero values schedule the combined sound. iAnimation 2 slides in from the
	 * right and 1 from the left.
	 */
	private void ShowWordDetail(String sWord, int iWordNumber, String sWordIndex,
			boolean bAddWebHistory, int iReadAllAfterShow, int iAnimation, 
			final int iWordInOtherCourseLevel) {
		
		stopAllAudioActions(true);

		String sPreviousWord = "";
		String sPrevWordBarWord = "";
		int iPreviousWordNumber = 0;
		// The outgoing word is captured only if it was accessible; otherwise the captured name
		// stays empty and addWebHistory ignores it.
		if (m_bAccessible) {
			sPreviousWord = m_curWordData.get_sWord();
			iPreviousWordNumber = m_curWordData.get_iWordNumber();
			sPrevWordBarWord = m_sWordIndex;
		}

		if (iAnimation == 2) {
	        Animation anim = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_in_right);
			webview.startAnimation(anim);
		} else if (iAnimation == 1) {
	        Animation anim = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_in_left);
			webview.startAnimation(anim);
		}		
		
		// Emptying the caches makes showDetailContent regenerate the page and the similar view
		// rebuild its list for the new word.
		m_sWordDetailContentBody = "";
		m_sSimilarWordContentBody = "";
		m_sRootDescription = "";
		m_curWordData.set_iKnowStatus(0);
		
		m_bAccessible = false;

		m_bPreparingDisplayData = true;
		
		XYWordDataAccess access = new XYWordDataAccess(saveActivity);
		int iSuccess = 0;
		// A word of the current course is read by text when its number is -1, otherwise by number;
		// a result of -1 from either read leaves iSuccess at 0.
		if (iWordInOtherCourseLevel <= 0) {
			if (iWordNumber == -1) {
				if (access.readWordDataByWord(sWord, m_curWordData, XYWordUtilities.m_iPhonetType, 2) != -1)
					iSuccess = 1;
			}
			else {
				if (access.readWordData(iWordNumber, m_curWordData, XYWordUtilities.m_iPhonetType, 2) != -1)
					iSuccess = 1;
			}

			if (iSuccess == 1) {
				if (m_curWordData.get_sComparison().length() > 0) {
					String comparisonContent = access.getWordsComparisonData(m_curWordData.get_sComparison());
					m_curWordData.set_sComparison(comparisonContent);
				}

				// Table data shorter than 50 characters is passed to getWordTableData and replaced
				// by its result; longer values are kept as they are.
				if (m_curWordData.get_sTableData().length() > 0 && m_curWordData.get_sTableData().length() < 50) {
					String tableContent = access.getWordTableData(m_curWordData.get_sTableData());
					m_curWordData.set_sTableData(tableContent);
				}
				
				// The root description is loaded from the word's subgroup only when the detail
				// page supports it.
				if (XYWordUtilities.m_bWordDetailHasRootDescription) {
					SubGroupData struSubGroup = new SubGroupData();
					access.readSubgroupData(m_curWordData.get_iSubGroup(), struSubGroup);
					m_sRootDescription = struSubGroup.get_sDetail();
				}
			}
		}
		else {
			// For another course no record is read: word, number, course level and, when given,
			// index and rowid come from the arguments, while every other field keeps the previous
			// word's value.
			m_curWordData.set_sWord(sWord);
			if (sWordIndex.length() > 0)
				m_curWordData.set_iWordIndex(Integer.parseInt(sWordIndex));
			m_curWordData.set_iWordNumber(iWordNumber);
			m_curWordData.set_iCourseLevel(iWordInOtherCourseLevel);
			
			if (sWordIndex.length() > 0)
				m_curWordData.set_rowid(Integer.parseInt(sWordIndex));
			iSuccess = 1;
		}

		//calculate word index in combined word order
		if (iWordInOtherCourseLevel > 0) {
			// The other-course page uses the word's own index as m_sWordIndex and is generated by
			// generateHtmlForWordInOtherCourseLevel.
			m_sWordIndex = String.format("%d", m_curWordData.get_iWordIndex());
			showDetailContent(1, true);
		}
		else if (iSuccess == 1) {
			// m_sWordIndex is computed in the ordering the list uses, combined order or rowid, so
			// previous/next and the similar list step through the same sequence.
			if (XYWordUtilities.m_bShowCombinedWordData) {
	    		XYWordDataAccess dataAccess = new XYWordDataAccess(saveActivity);
	    		int wordIndex = dataAccess.getWordIndexFromCombinedWordDataOrder(XYWordUtilities.m_iCourseLevel, m_curWordData.get_iWordNumber());
	    		m_sWordIndex = String.format("%d", wordIndex);
	    	}
		    else
	    		m_sWordIndex = String.format("%d", m_curWordData.get_rowid());

			// A one-element filter with status 1: any returned entry marks the word as known.
			List<Integer> listWords = new ArrayList<Integer>();
			List<MemorizeWordData> listMemorizeWords = new ArrayList<MemorizeWordData>(); 
		    listWords.add(m_curWordData.get_iWordNumber());
		    UserDataAccess access2 = new UserDataAccess(saveActivity);
		    access2.filterWordsWithMemorizeStatus(listWords, 1, listMemorizeWords);
			
			if (listMemorizeWords.size() > 0) {
				m_curWordData.set_iKnowStatus(1);
			}
			
			//check if word in bookmark
			if (access2.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), m_curWordData.get_sWord(), m_curWordData.get_iWordNumber()) > 0) {
				m_bWordInBookmark = true;
			}
			else {
				m_bWordInBookmark = false;
			}
			
			if (XYWordUtilities.m_bSupportMyNode) {
	    		// Personal notes live in a separate database file named "MyDatas.sqlite".
	    		UserDataAccess myDataAccess = new UserDataAccess(saveActivity, "MyDatas.sqlite");
	    		MyNoteData data = new MyNoteData();
	    		myDataAccess.readMyNoteData(m_curWordData.get_iWordNumber(), data);
	    		m_curWordData.set_sMyNote(data.sNote);
	    	}

			showDetailContent(1, false);
			
			// displayWord is only updated on a successful current-course lookup, and
			// m_sCurLookupWord is set from it below, so other lookups keep the previous value.
			displayWord = m_curWordData.get_sWord();
			displayTrans = m_curWordData.get_sTranslation();

			m_sCurLookupWord = m_curWordData.get_sWord();
		}
		
		switchToWebLayout();

		// Other-course words go into the back history using the previous word as index string, and
		// they are never marked accessible, so they skip the lookup history.
		if (iWordInOtherCourseLevel > 0) {
			if (bAddWebHistory) {
				addWebHistory(sPreviousWord, iPreviousWordNumber, sPreviousWord);
			}

			btnSimilarWord.setEnabled(true);
		}
		else if (iSuccess == 1) {
			m_bAccessible = true;
			
			// In the free version words from m_iStartDisabledSubgroupID onward stay inaccessible,
			// which keeps them out of both histories.
			if (!XYWordUtilities.m_bIsFullVersion 
					&& m_curWordData.get_iSubGroup() >= XYWordUtilities.m_iStartDisabledSubgroupID)
				m_bAccessible = false;
			
			// addWebHistory now sees the new word's accessibility when deciding whether to clear
			// the forward list.
			if (bAddWebHistory)
				addWebHistory(sPreviousWord, iPreviousWordNumber, sPrevWordBarWord);
			
			// Words reached by previous/next browsing are not added to the lookup history.
			if (!m_bShowByPrevNextButton && m_bAccessible) {
				updateLookupHistory(m_curWordData.get_sWord(), m_curWordData.get_sBriefTranslation(), m_curWordData.get_iWordNumber());
				if (m_CurWordListType == 1)
					setListContent(XYWordUtilities.m_iFontSize);
			}


			// Read-all is posted after one second and only when the page has items to read; the
			// combined sound is posted after m_readAllTimeDelay plus 500 ms and only when the word
			// has one.
			if (iReadAllAfterShow != 0) {
				if (iReadAllAfterShow == 1) {
					if ( arrayReadIndex.size() > 0) {
						if (mDelayedReadAllHandler != null) {
							mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
							mDelayedReadAllHandler = null;           
						}
	
						mDelayedReadAllHandler = new Handler();
						mDelayedReadAllHandler.postDelayed(delayedReadAll, 1000);			
					}
				}
				else {
					if (this.m_curWordData.get_sCombinedWordSound().length() > 0) {
						if (mDelayedReadAll_ExplainHandler != null) {
							mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
							mDelayedReadAll_ExplainHandler = null;           
						}
		
						mDelayedReadAll_ExplainHandler = new Handler();
						mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay + 500);			
					}
				}
			}
			
			btnSimilarWord.setEnabled(true);
		}
		else {
			btnSimilarWord.setEnabled(false);
		}

		// Every lookup returns to the detail view.
		m_CurDetailDataType = 1;
		btnDetails.setSelected(true);
		btnSimilarWord.setSelected(false);

		m_sCurLookupWord = displayWord;

		updateDirectionButtonStatus();
		
		// Both flags are reset last so they cover the whole lookup.
		m_bPreparingDisplayData = false;
		
		m_bShowByPrevNextButton = false;
	}

	private Runnable delayedReadAll = new Runnable() {
		public void run() {
			// The handler is nulled before doClickReadAll runs; otherwise its "task pending" test
			// would treat this call as a stop press.
			if (mDelayedReadAllHandler != null) {
				mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
			    mDelayedReadAllHandler = null;           
			}

			doClickReadAll();
		}
	};

	private Runnable delayedReadAll_Explain = new Runnable() {
		public void run() {
			// Nulled for the same reason before doClickReadAll_Explain, which starts a read only
			// when none is active.
			if (mDelayedReadAll_ExplainHandler != null) {
				mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
			    mDelayedReadAll_ExplainHandler = null;           
			}

			doClickReadAll_Explain();
		}
	};
	

	private void allocateBuffers() {

	}

	private void switchToListLayout() {

	}

	private void switchToWebLayout() {

	}
	
	/**
	 * Direction 1 checks the back list, any other value the forward list. Only the front entry is
	 * compared, by word number: with 42 at the front of the back list, checking word 42 returns
	 * true and the caller skips the push.
	 */
	private boolean checkIfRecordExist(int iDirection, int iWordNumber) {
		int iWordNumberInList = 0;
		if (iDirection == 1) {
			if (arrayBackWord.size() <= 0)
				return false;
			
			iWordNumberInList = arrayBackWord.get(0).iWordNumber;
		}
		else {
			if (arrayForwardWord.size() <= 0)
				return false;
			
			iWordNumberInList = arrayForwardWord.get(0).iWordNumber;
		}
			
		if (iWordNumber != iWordNumberInList)
			return false;
		
		return true;
	}
	
	private void addWebHistory(String sPreviousWord, int iPreviousWordNumber, String sPrevWordBarWord) {
		// Ignores an empty word and a word already at the front of the back list, so repeated
		// lookups of one word add a single entry.
		if (sPreviousWord.length() == 0)
			return;
		
		if (checkIfRecordExist(1, iPreviousWordNumber))
			return;
				
		int size = arrayBackWord.size();
		// With a full list the oldest entry is dropped so the list stays at kMaxBackWebCount.
		if (size >= kMaxBackWebCount)
			arrayBackWord.remove(size - 1);
		webHistoryDetails history = new webHistoryDetails();
		history.sWord = sPreviousWord;
		history.iWordNumber = iPreviousWordNumber;
		history.sWordIndex = sPrevWordBarWord;
		arrayBackWord.add(0, history);

		// A new accessible lookup starts a new branch, so forward history is discarded.
		if (m_bAccessible)
			arrayForwardWord.clear();
	}
	
	private void updateLookupHistory(String word, String translation, int wordNumber) {
		// A word already in the history is removed first so it moves to the front; this also keeps
		// duplicates out.
		for (int i = 0; i < m_arrayLookupWord.size(); i++) {
			if (wordNumber == m_arrayLookupWord.get(i).get_iWordNumber()) {
				m_arrayLookupWord.remove(i);
				break;
			}
		}

		UserDataAccess access = new UserDataAccess(saveActivity);
	
        // At 30 entries the oldest is removed from memory and storage before the new entry is
        // added, keeping 30; a word just moved from inside the list has already brought the count
        // to 29 and causes no removal.
        if (m_arrayLookupWord.size() >= 30) {
        	LookupHistoryData lastHistoryData = m_arrayLookupWord.get(m_arrayLookupWord.size() - 1);
	    	access.removeItemFromBookmark("LookupHistory", lastHistoryData.get_sWord(), lastHistoryData.get_iWordNumber());
        	m_arrayLookupWord.remove(m_arrayLookupWord.size() - 1);
        }
        
        LookupHistoryData data = new LookupHistoryData();
        data.set_sWord(word);
        data.set_sTranslation(translation);
        data.set_iWordNumber(wordNumber);
        m_arrayLookupWord.add(0, data);
        
		// The same entry is written to the stored "LookupHistory" table.
		access.updateBookmarkItem("LookupHistory", word, translation, wordNumber);     
	}
	
	/**
	 * Carries a content type so a redraw can be posted, as onConfigurationChanged does.
	 */
	class ShowDetailContentRunnable implements Runnable {
		private int iContentType;
		
		public ShowDetailContentRunnable(int contentType) {
			iContentType = contentType;
		}
		
		public void run() {
			showDetailContent(iContentType, false);
		}
	}
	
	/**
	 * Builds the main page: head, a bar of links to the other views of the word, and for type 1
	 * the detail body. For types 2 and 3 this method appends only the head and the link bar and
	 * records the page in m_CurDetailDataType.
	 */
	protected void showDetailContent(int iContentType, boolean bIsOtherCourseWord) {
		float screenScaleFactor = saveActivity.getResources().getDisplayMetrics().density;
		
		OtekLib lib = new OtekLib(saveActivity);
		StringBuilder builder = new StringBuilder("");
		StringBuilder links = new StringBuilder("");

		webview.invalidate();
		
		// Page width is the screen width in dp minus the list's width in dp: a 1280 dp screen with
		// a 640 px list at density 2.0 gives 1280 - 320 = 960.
		int iListWidth = list_wordList.getWidth();
		iListWidth = (int)(iListWidth / screenScaleFactor);
		int screenWidth = OtekLib.getScreenSizeInDp(saveActivity).x - iListWidth;
		builder.append(lib.CreateHtmlHead(saveActivity, screenWidth, -1, XYWordUtilities.m_iFontSize, 0, 4, 0, 20,
			"templates/header-template.htm", "dictstyle", "dictionary_bkground.png", ""));
		
		String template;
		
		template = OtekLib.getTextFromFileInResource("templates/dict-top-template.htm", getActivity());
		String aDetailLink = String.format("<a href='show:detail' class='TOPLINK'>%s</a>", getActivity().getString(R.string.WordDetailKey));
		String aDervativeLink = String.format("<a href='show:derivatives' class='TOPLINK'>%s</a>", getActivity().getString(R.string.DerivativesKey));
		String aSymantLink = String.format("<a href='show:symant' class='TOPLINK'>%s</a>", getActivity().getString(R.string.SynAntonymKey));
		
		// On the detail page the derivative and synonym/antonym links appear only when the word
		// has such data, is of the current course, and derivatives are not already merged into the
		// detail.
		if (iContentType == 1 && !bIsOtherCourseWord && !XYWordUtilities.bShowWordDetailWithDerivative) {
			if (m_curWordData.get_sDerivative().length() > 0 || m_curWordData.get_sTense().length() > 0)
				links.append(aDervativeLink);
			
			if (m_curWordData.get_sSynonym().length() > 0 || m_curWordData.get_sAntonym().length() > 0) {
				if (links.toString().length() > 0)
					links.append("&nbsp;&nbsp;");
				links.append(aSymantLink);
			}
		}

		// The derivative page links back to the detail and, when data exists, to synonyms and
		// antonyms.
		if (iContentType == 2) {
			links.append(aDetailLink);

			if (m_curWordData.get_sSynonym().length() > 0 || m_curWordData.get_sAntonym().length() > 0) {
				if (links.toString().length() > 0)
					links.append("&nbsp;&nbsp;");
				links.append(aSymantLink);
			}
		}

		// The synonym page links back to the detail and, when data exists, to derivatives.
		if (iContentType == 3) {
			links.append(aDetailLink);
			
			if (m_curWordData.get_sDerivative().length() > 0 || m_curWordData.get_sTense().length() > 0) {
				links.append("&nbsp;&nbsp;");
				links.append(aDervativeLink);
			}
		}

		// The link bar is added only when it has links; the template's %links placeholder receives
		// them.
		if (links.length() > 0) {			
			builder.append(template.replace("%links", links));
		}

		if (iContentType == 1) {
			// The body is generated only when the cache is empty; generateWordDetailHtml refills
			// arrayReadIndex, so it is cleared first.
			if (m_sWordDetailContentBody.length() <= 0) {
				arrayReadIndex.clear();
				
				XYWordUtilities utilities = new XYWordUtilities();

				if (bIsOtherCourseWord)
					m_sWordDetailContentBody = utilities.generateHtmlForWordInOtherCourseLevel(saveActivity, 
							m_curWordData, 0, 1);
				else {
					// Same rule as ShowWordDetail: the full version shows everything, otherwise
					// subgroups from m_iStartDisabledSubgroupID onward are marked locked.
					boolean isAccessible = XYWordUtilities.m_bIsFullVersion ? true : (m_curWordData.get_iSubGroup() >= XYWordUtilities.m_iStartDisabledSubgroupID ? false : true); 
					m_sWordDetailContentBody = utilities.generateWordDetailHtml(saveActivity, m_curWordData, 
											m_bWordInBookmark, true,
											true, arrayReadIndex, 0, 2,
											isAccessible, XYWordUtilities.bShowWordDetailWithDerivative, false, -1, 
											m_sRootDescription, XYWordUtilities.m_bReadWordTranslation, XYWordUtilities.m_bPhonetIncludeSyllable,
											XYWordUtilities.m_bSupportMyNode, false);
				}
			}
			
			builder.append(m_sWordDetailContentBody);
			m_CurDetailDataType = 1;
        }
		
		if (iContentType == 2)
			m_CurDetailDataType = 3;
        
		if (iContentType == 3)
			m_CurDetailDataType = 2;

		builder.append("</body></html>");
		
		webview.loadDataWithBaseURL("file:///android_asset/", builder.toString(), "text/html", "utf-8", null);
	}
	
	private WebViewClient loadURL = new WebViewClient() {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String decodeUrl = "";
			try {
				// The URL is decoded first so parameters encoded with Uri.encode come back as
				// text; a decoding error leaves an empty string, which falls through to loading
				// the raw URL.
				decodeUrl = URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				decodeUrl = "";
			}
			// Only the part after the first ':' and before any further ':' is kept as parameter:
			// "show:detail" gives "show" and "detail".
			String[] urlParts = decodeUrl.split(":");
			String urlProtocol = urlParts[0];
			String urlParameters = urlParts.length > 1 ? urlParts[1] : ""; 
			
			urlProtocol = urlProtocol.toLowerCase();
            
			if (urlProtocol.equals("voice")) {
            		// A voice link stops playback and plays its key after 500 ms; outside a
            		// read-all run the loop button shows a stop icon so pressing it stops the
            		// clip.
            		webview.loadUrl("javascript:hideindicator();");
            		stopAllAudioActions(true);        			

        			long lDelayTime = 500;
        			readAndSetVoiceFile(urlParameters, lDelayTime);
        			if (mDelayedReadHandler != null) {
        				mDelayedReadHandler.removeCallbacks(delayedRead);
                		mDelayedReadHandler = null;           
                	}

                	mDelayedReadHandler = new Handler();
    				mDelayedReadHandler.postDelayed(delayedRead, lDelayTime);
    				
    				if (m_nNextReadIndex == -1) {
        				int newPlayLoopIcon = R.drawable.dict_stop_read;
        				btnPlayLoop.setBackgroundResource(newPlayLoopIcon);
        				m_bShowStopIconOnPlayLoopButton = true;
    				}
			}
			else if (urlProtocol.equals("mynote")) {
				// Notes can be edited only in the full version; otherwise a message is shown.
				if (XYWordUtilities.m_bIsFullVersion) {
					doClickEditMyNode();
				}
				else {
					Toast toast = Toast.makeText(saveActivity, R.string.MyNoteForProVersionKey, Toast.LENGTH_LONG);
			        // 显示该Toast
			        toast.show();
				}
			}
			else if (urlProtocol.equals("show")) {
				// Switches between the detail, derivative and synonym views of the current page.
				if (urlParameters.equals("derivatives")) {
					showDetailContent(2, false);
				}
				else if (urlParameters.equals("detail")) {
					showDetailContent(1, false);
				}
				else if (urlParameters.equals("symant")) {
					showDetailContent(3, false);
				}
            }
			else if (urlProtocol.equals("bookmark")) {
				// Toggles the current word's bookmark.
				clickBookmark();
			}
			else if (urlProtocol.equals("go")) {
				// nothing to do, but the link is not loaded
			}			
			else if (urlProtocol.compareToIgnoreCase("similar") == 0) {
				// Parameters are "word^^number^^index^^level", as written by
				// generateSimilarWordHtml; a level that is non-zero and differs from the current
				// course shows the other-course page.
				String sWordIndex = "";
				int iWordNumber = -1;
				int iWordInOtherCourseLevel = -1;
				String sWord = "";
				
				String[] resultArray = OtekLib.OtekStringSplit(urlParameters, "^^");

				sWord = resultArray[0];
				if (resultArray.length > 1) {
					iWordNumber = Integer.parseInt(resultArray[1]);
				
					if (resultArray.length > 2)
						sWordIndex = resultArray[2];
					
					if (resultArray.length > 3) {
						int iCoureseLevel = Integer.parseInt(resultArray[3]);
						
						if ((iCoureseLevel != 0) && (iCoureseLevel != XYWordUtilities.m_iCourseLevel))
							iWordInOtherCourseLevel = iCoureseLevel;
					}
				}
				
				ShowWordDetail(sWord, iWordNumber, sWordIndex, true, 0, 0, iWordInOtherCourseLevel);				
			}
			else if (urlProtocol.equals("img")){
				// Opens the picture dialog for the category; any exception while showing it is
				// swallowed.
				try {  
					FragmentManager fm = ((FragmentActivity) saveActivity).getSupportFragmentManager(); 
				    
					ShowPictureDialogFragment newFragment = ShowPictureDialogFragment.newInstance();
				    
				    Bundle bundle = new Bundle();
				    bundle.putString("Category", urlParameters);
				    
					newFragment.setArguments(bundle);

					newFragment.show(fm, "dialog");
					  
				  } catch (Exception e) {
				   
				  } 				
			}  
			else if (urlProtocol.equals("customurl")){
				// Parameters are "content^^number^^level"; the package to launch is chosen from
				// the display language and course level 1 to 3. An installed app is started with
				// the word number and text, otherwise the purchase prompt for that course appears.
				String params[] = OtekLib.OtekStringSplit(urlParameters, "^^");
				
				if (params.length >= 3) {
					String wordContent = params[0];
					String wordNumber = params[1];
					String courseLevel = params[2];				
					String packageName = "";
					
				    if(XYWordUtilities.iDisplayLanguage == 2) {
				        switch (Integer.parseInt(courseLevel)) {
			        	case 1:
			        		packageName = "com.selvilia.ivyword2000tch";
			        		break;
			        	case 2:
			        		packageName = "com.selvilia.ivyword4500tch";
			        		break;
			        	case 3:
			        		packageName = "com.selvilia.ivyword7000tch";
			        		break;
				        }
				    }
				    else {
				    	switch (Integer.parseInt(courseLevel)) {
			        	case 1:
			        		packageName = "com.selvilia.ivyword2000sch";
			        		break;
			        	case 2:
			        		packageName = "com.selvilia.ivyword4500sch";
			        		break;
			        	case 3:
			        		packageName = "com.selvilia.ivyword7000sch";
			        		break;
				        }
				    }
				    
				    Intent i = saveActivity.getPackageManager().getLaunchIntentForPackage(packageName);
				    if(i != null) {
				        i.putExtra("func", 2);
				        i.putExtra("wordnumber", Integer.parseInt(wordNumber));
				        i.putExtra("text", wordContent);
				        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				        saveActivity.startActivity(i);
				      } else {
				    	  showBuyOtherCourseMessage(Integer.parseInt(courseLevel), packageName);
				      }
				}				
			}			
			else
				view.loadUrl(url);

            // Returning true means the web view never navigates on its own; only the fallback
            // branch loads the URL explicitly.
            return (true);
        }
		
		public void onPageFinished(WebView view, String url)
		{ 
			// After the similar list loads, the target word is scrolled into view with an offset
			// derived from the screen height: 800 dp gives (800 - 146) / 2 - 20 = 307, passed as
			// -307. Any other page starts at the top.
			if (m_bScrollToTargetWord) {
				view.loadUrl("javascript:scrollToElement('targetword', -" + 
			            Integer.valueOf((OtekLib.getScreenSizeInDp(saveActivity).y - 146) / 2 - 20).toString() + ")");
				m_bScrollToTargetWord = false;
			}
			else
				view.loadUrl("javascript:window.scrollTo(0.0, 0.0);");

			super.onPageFinished(view, url);
		} 
	}; 

	private Runnable delayedSetVerbFormScrollPosition = new Runnable() {
		// Applies the saved scroll once and zeroes it, so later loads of this page are not moved.
		public void run() {
			if (m_iLastVerbFormContentScrollPosition > 0) {
				String jscript = String.format("javascript:window.scrollTo(0.0, %d.0);", m_iLastVerbFormContentScrollPosition);
				m_iLastVerbFormContentScrollPosition = 0;
				webVerbForm.loadUrl(jscript);
			}
		}
	};

	private Runnable delayedSetPhraseTableScrollPosition = new Runnable() {
		// Same one-time restore for the phrase page.
		public void run() {
			if (m_iLastPhraseTableContentScrollPosition > 0) {
				String jscript = String.format("javascript:window.scrollTo(0.0, %d.0);", m_iLastPhraseTableContentScrollPosition);
				m_iLastPhraseTableContentScrollPosition = 0;
				webPhraseTable.loadUrl(jscript);
			}
		}
	};
	
	WebViewClient mWebClientVerbForm = new WebViewClient() {
		public void onPageFinished(WebView view, String url)
		{
			// The restore is posted 300 ms after the page finishes loading.
			new Handler().postDelayed(delayedSetVerbFormScrollPosition, 300);
		} 		
	};
	
	WebViewClient mWebClientPhraseTable = new WebViewClient() {
		public void onPageFinished(WebView view, String url)
		{
			new Handler().postDelayed(delayedSetPhraseTableScrollPosition, 300);
		}
	};
	
	private void swipeLeft() {
		// Swipes only navigate while the web layout is visible.
		if (LayoutWeb.getVisibility() != View.VISIBLE)
			return;

		doClickNext();
	}

	private void swipeRight() {
		if (LayoutWeb.getVisibility() != View.VISIBLE)
			return;
		
		doClickPrev();
	}
	
	/**
	 * Steps to the previous word in the same ordering as m_sWordIndex. At index 1 or below, or
	 * when no row is found, it returns false and nothing changes. The row is shown with history
	 * and a slide-in from the left, without reading aloud.
	 */
	private boolean goPrevWord() {
		boolean bResult = false;
		String selectedWord = "";
		String selectedWordIndex = "";
		int iWordNumber = -1;
		int iCourseLevel = -1;
		
		if (m_sWordIndex.length() > 0) {
			int selectedRow = Integer.parseInt(m_sWordIndex);
			if (selectedRow > 1) {
				selectedRow--;
				
				ArrayList<DictionaryData> searchResultList = new ArrayList<DictionaryData>();

				XYWordDataAccess access = new XYWordDataAccess(saveActivity);
				access.getWordsByRecordIndex(selectedRow, selectedRow, searchResultList, XYWordUtilities.m_bShowCombinedWordData);

				if (searchResultList.size() > 0) {
					// The fetch covers one index, so the last element is the only row expected.
					DictionaryData data = searchResultList.get(searchResultList.size() - 1);
					selectedWord = data.get_sWord();
					iWordNumber = data.get_iWordNumber();
					selectedWordIndex = String.format("%d", data.get_rowid());

					if (data.get_iCourseLevel() != 0 && data.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel) {
						iCourseLevel = data.get_iCourseLevel();
					}
				}

				if (selectedWord.length() > 0) {
					stopAllAudioActions(true);
					m_bShowByPrevNextButton = true;
					
					ShowWordDetail(selectedWord, iWordNumber, 
							selectedWordIndex, true, 0, 1, iCourseLevel);
					bResult = true;
				}
			}
		}

		return bResult;
	}
	
	/**
	 * Same as goPrevWord in the forward direction; there is no upper bound check, so the end of
	 * the list is detected by an empty fetch. iReadAllAfterShow is forwarded to ShowWordDetail so
	 * auto-play can chain words.
	 */
	private boolean goNextWord(int iReadAllAfterShow) {
		boolean bResult = false;
		String selectedWord = "";
		String selectedWordIndex = "";
		int iWordNumber = -1;
		int iCourseLevel = -1;
		
		if (m_sWordIndex.length() > 0) {
			int selectedRow = Integer.parseInt(m_sWordIndex);
			selectedRow++;
			
			ArrayList<DictionaryData> searchResultList = new ArrayList<DictionaryData>();

			XYWordDataAccess access = new XYWordDataAccess(saveActivity);
			access.getWordsByRecordIndex(selectedRow, selectedRow, searchResultList, XYWordUtilities.m_bShowCombinedWordData);
			
			if (searchResultList.size() > 0) {
				DictionaryData data = searchResultList.get(searchResultList.size() - 1);
				selectedWord = data.get_sWord();
				iWordNumber = data.get_iWordNumber();
				selectedWordIndex = String.format("%d", data.get_rowid());

				if (data.get_iCourseLevel() != 0 && data.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel) {
					iCourseLevel = data.get_iCourseLevel();
				}
			}

			if (selectedWord.length() > 0) {
				stopAllAudioActions(true);
				m_bShowByPrevNextButton = true;
				
				ShowWordDetail(selectedWord, iWordNumber, 
						selectedWordIndex, true, iReadAllAfterShow, 2, iCourseLevel);
				bResult = true;
			}
		}

		return bResult;
	}
	
	private void doClickPrev() {
		// When there is no previous word a short message is shown instead.
		if (!goPrevWord())
			Toast.makeText(saveActivity, R.string.AlreadyFirstWordKey, Toast.LENGTH_SHORT).show();
	}
	
	private void doClickNext() {
		// When there is no next word a short message is shown instead.
		if (!goNextWord(0))
			Toast.makeText(saveActivity, R.string.AlreadyLastWordKey, Toast.LENGTH_SHORT).show();
	}

	private void highlightSentence(String sentenceIndex) {

		// Hides any current indicator and shows the one with id "indicator-" plus the sentence
		// index.
		String sRefer = String.format("indicator-%s", sentenceIndex);

	    webview.loadUrl("javascript:hideindicator();");

		String script = "javascript:showindicator('" + sRefer + "');";
		webview.loadUrl(script);
	}

	private void scrollToTable(String refer, int index) {
		// The page's scrollToTable function receives the same id twice and the index.
		refer = String.format("javascript:scrollToTable(\"%s\", \"%s\", %d)",
				refer, refer, index);
		webview.loadUrl(refer);
	}

	/**
	 * Counts matches for the untrimmed word but searches with the trimmed prefix. At most
	 * maxMatchListCount matches also load translations: 80 matches give a two-line list, 250 give
	 * a one-line list whose translation list was cleared.
	 */
	private void SearchWordList(String word, int count, List<DictionaryData> listSearchData,
			List<String> listTranslation, int maxMatchListCount) {
		String prefix = word.trim();
		
		XYWordDataAccess access = new XYWordDataAccess(getActivity());

		int totalNumberWithPrefix = access.getWordCountWithPrefix(word, XYWordUtilities.m_bShowCombinedWordData);
		if (totalNumberWithPrefix <= maxMatchListCount)
			access.SearchPrefix(prefix, count, listSearchData, listTranslation, XYWordUtilities.m_bShowCombinedWordData);
		else {
			listTranslation.clear();
			access.SearchPrefix(prefix, count, listSearchData, null, XYWordUtilities.m_bShowCombinedWordData);
		}
	}

	private void setListSelection(int pos) {
		// Ignores negative rows and rows beyond the list currently shown.
		if (pos < 0)
			return;
		
		if (m_CurWordListType == 1) {
			if (pos >= m_arrayLookupWord.size())
				return;
		}
		else {
			if (pos >= searchData.size())
				return;
		}

		int visibleStart = list_wordList.getFirstVisiblePosition(); 
		int visibleEnd = list_wordList.getLastVisiblePosition(); 

		m_iSelectedRow = pos;
		
		// Before layout the list has no children, so its last visible position is below the first;
		// the scroll and highlight are then posted at 800 and 1000 ms.
		if (visibleEnd < visibleStart) {
			new Handler().postDelayed(delayedScrollToItem, 800);

			new Handler().postDelayed(delayedSelectLesson, 1000);
		} else if (pos >= visibleStart && pos <= visibleEnd) {
			// A visible row is highlighted at once; an off-screen row is scrolled to first and
			// highlighted after 200 ms.
			if (oneRowListItemAdapter != null)
				oneRowListItemAdapter.setSelectedPosition(pos);
			else
				twoRowListItemAdapter.setSelectedPosition(pos);
		} else {
			list_wordList.setSelection(pos);
			new Handler().postDelayed(delayedSelectLesson, 200);
		}
	}

	/**
	 * Rebuilds the list adapter. History, or search results with translations, use a two-line
	 * layout; search results without translations use a one-line layout. Font size 1 and 2 choose
	 * larger layouts and any other value the default one. Ends by scrolling to the top when the
	 * list is not empty.
	 */
	private void setListContent(int iFontSize) {

		OtekLib lib = new OtekLib(saveActivity);
		float screenScaleFactor = saveActivity.getResources().getDisplayMetrics().density;

		// List width in dp; the content width subtracts fixed amounts from it.
		int iWordlistLayoutWidth = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.DictWordListLayoutWidthTablet) / screenScaleFactor);
		int iWordTranslistWidth_ContentWidth = iWordlistLayoutWidth - 12 - 40;	

		
		int count;

		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		if (m_CurWordListType == 1
				|| m_arraySearchDataTranslation.size() > 0) {//twolist view
			if (m_CurWordListType == 1) {
				count = m_arrayLookupWord.size();
				for (int i = 0; i < count; ++i) {
					HashMap<String, Object> temp = new HashMap<String, Object>();
					LookupHistoryData data = m_arrayLookupWord.get(i);
					temp.put("WordItem", data.get_sWord());
					temp.put("TransItem", data.get_sTranslation());
					items.add(temp);
				}
			} else {				
				count = searchData.size();
				int iTranslistCount = m_arraySearchDataTranslation.size();								
				String trans;
				boolean bFromOtherCourse;
				for (int i = 0; i < count; ++i) {
					HashMap<String, Object> temp = new HashMap<String, Object>();
					DictionaryData data = searchData.get(i);
					temp.put("WordItem", data.get_sWord());
					
					if (i < iTranslistCount)
						trans = m_arraySearchDataTranslation.get(i);
					else
						trans = "";
					
					// Rows from another course get the course abbreviation appended to the
					// translation and stored under "Highlight": a level 2 row becomes "translation
					// [abbr]".
					if (data.get_iCourseLevel() > 0 && data.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel)
						bFromOtherCourse = true;
					else
						bFromOtherCourse = false;
										
					if (bFromOtherCourse) {
						String courseName = "";
						
						switch (data.get_iCourseLevel()) {
							case 1:
								courseName = getString(R.string.CourseLevel1AbbrNameKey);
								break;
							case 2:
								courseName = getString(R.string.CourseLevel2AbbrNameKey);
								break;
							case 3:
								courseName = getString(R.string.CourseLevel3AbbrNameKey);
								break;
						}
						
						if (courseName.length() > 0) {
							trans = String.format("%s  [%s]", trans, courseName);
							temp.put("Highlight", String.format("[%s]", courseName));
						}
					}
					temp.put("TransItem", trans);
					items.add(temp);
				}
			}
			int temp_item;
			int rowBkgroundID2, rowBkgroundIDSelected2;
			int resouceHeight;
			int coureseFontSize;
			
			switch (iFontSize) {
			case 1:
				temp_item = R.layout.wordtranslist_item_bigger;
				rowBkgroundID2 = R.drawable.dictionary_with_trans_rowbkground_ipad_biggest;
				rowBkgroundIDSelected2 = R.drawable.dictionary_with_trans_rowbkground_ipad_selected_biggest;
				resouceHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBigger) / screenScaleFactor);
				coureseFontSize = getResources().getDimensionPixelSize(R.dimen.DictWordListCourseNameFontSizeBigger);
				break;
			case 2:
				temp_item = R.layout.wordtranslist_item_biggest;
				rowBkgroundID2 = R.drawable.dictionary_with_trans_rowbkground_ipad_biggest;
				rowBkgroundIDSelected2 = R.drawable.dictionary_with_trans_rowbkground_ipad_selected_biggest;
				resouceHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBiggest) / screenScaleFactor);
				coureseFontSize = getResources().getDimensionPixelSize(R.dimen.DictWordListCourseNameFontSizeBiggest);
				break;
			default: // 0
				temp_item = R.layout.wordtranslist_item;
				rowBkgroundID2 = R.drawable.dictionary_with_trans_rowbkground_ipad_biggest;
				rowBkgroundIDSelected2 = R.drawable.dictionary_with_trans_rowbkground_ipad_selected_biggest;
				resouceHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeight) / screenScaleFactor);
				coureseFontSize = getResources().getDimensionPixelSize(R.dimen.DictWordListCourseNameFontSize);
				break;
			}
			
			Point cellSize = lib.getImageSize(saveActivity, rowBkgroundID2);

			// The scale ratio is the larger of the background image's height ratio and width
			// ratio: an image of 600 x 120 for a 300 dp wide, 60 dp high row gives 2.0 and 2.0, so
			// 2.0.
			float ratio1 = (float) cellSize.y / (float) resouceHeight;
			float ratio2 = (float) cellSize.x / (float) iWordlistLayoutWidth;
			float ratio = ratio2;
			if (ratio1 > ratio2)
				ratio = ratio1;
				
			twoRowListItemAdapter = new SelectedAdapter(saveActivity, items,
					temp_item, 
					new String[] {"WordItem", "TransItem", "Highlight"}, 
					new int[] {R.id.WordItem, R.id.TransItem}, 
					iWordlistLayoutWidth,
					resouceHeight, 
					iWordTranslistWidth_ContentWidth,
					rowBkgroundID2, rowBkgroundIDSelected2, ratio, 0);
			
			twoRowListItemAdapter.m_ScreenWidth = m_ScreenWidth;
			twoRowListItemAdapter.m_ScreenHeight = m_ScreenHeight;
			twoRowListItemAdapter.m_iFontSize = XYWordUtilities.m_iFontSize;
			// The course highlight colour is applied only to search results in combined-data mode.
			if (XYWordUtilities.m_bShowCombinedWordData && m_CurWordListType != 1) {
				int highlightColor = 0xFF18933B;
				
				twoRowListItemAdapter.setHighlightedKeyword(1, "", highlightColor, coureseFontSize);
			}
			
			
			list_wordList.setAdapter(twoRowListItemAdapter);
			oneRowListItemAdapter = null;
		} else {// one list view
			count = searchData.size();
			for (int i = 0; i < count; ++i) {
				HashMap<String, Object> temp = new HashMap<String, Object>();
				DictionaryData data = searchData.get(i);
				temp.put("WordItem", data.get_sWord());
				items.add(temp);
			}
		
			int temp_item;
			
			int rowBkgroundID2;
			int rowBkgroundIDSelected2;
			
			int resouceHeight;
					
			switch (iFontSize) {
			case 1:
				temp_item = R.layout.wordlist_item_bigger;
				rowBkgroundID2 = R.drawable.dictionary_rowbkground_ipad_biggest;
				rowBkgroundIDSelected2 = R.drawable.dictionary_rowbkground_ipad_selected_biggest;			
				resouceHeight = saveActivity.getResources().getDimensionPixelSize(R.dimen.DictionaryRowBkgroundHeightBigger);
				break;
			case 2:
				temp_item = R.layout.wordlist_item_biggest;
				rowBkgroundID2 = R.drawable.dictionary_rowbkground_ipad_biggest;
				rowBkgroundIDSelected2 = R.drawable.dictionary_rowbkground_ipad_selected_biggest;
				resouceHeight = saveActivity.getResources().getDimensionPixelSize(R.dimen.DictionaryRowBkgroundHeightBiggest);
				break;
			default: // 0
				temp_item = R.layout.wordlist_item;
				rowBkgroundID2 = R.drawable.dictionary_rowbkground_ipad_biggest;
				rowBkgroundIDSelected2 = R.drawable.dictionary_rowbkground_ipad_selected_biggest;
				resouceHeight = saveActivity.getResources().getDimensionPixelSize(R.dimen.DictionaryRowBkgroundHeight);
				break;
			}
			
			// Converted to dp after the switch, matching the two-line branch, which converts in
			// each case.
			resouceHeight = (int)(resouceHeight / screenScaleFactor);
			
			Point cellSize = lib.getImageSize(saveActivity, rowBkgroundID2);

			float ratio1 = (float) cellSize.y / (float) resouceHeight;
			float ratio2 = (float) cellSize.x / (float) iWordlistLayoutWidth;
			float ratio = ratio2;
			if (ratio1 > ratio2)
				ratio = ratio1;
			
			oneRowListItemAdapter = new MySimpleAdapter(
					saveActivity, items, temp_item, new String[] { "WordItem"},
					new int[] { R.id.WordItem }, 
					iWordlistLayoutWidth,
					resouceHeight, 
					iWordTranslistWidth_ContentWidth,
					rowBkgroundID2, rowBkgroundIDSelected2, ratio, 0);
			
			oneRowListItemAdapter.m_ScreenWidth = m_ScreenWidth;
			list_wordList.setAdapter(oneRowListItemAdapter);
			
			twoRowListItemAdapter = null;
		}

		// New content always starts at the top.
		if (count > 0)
			list_wordList.setSelection(0);
	}
	
	/**
	 * Appends the similar-word list to m_sSimilarWordContentBody in three parts: rows before the
	 * target, the target in a div with id 'targetword', and rows after it. A target index of -1
	 * puts every row in the last part, and 0 leaves the first part out.
	 */
	private void generateSimilarWordHtml(ArrayList<WordData> listWordData, int iTargetWordIndex, int iSourceListType, int iListType) {
		String sWordLineTemplate = "<tr valign=\"middle\">\n<td colspan=\"2\"><a href=\"similar:%search\" class=\"%sourcelangclass\">%word</a></td>\n</tr>\n";
		String sTranslationLineTemplate = "<tr valign=\"middle\">\n<td width=\"10\"></td>\n<td><a href=\"similar:%search\" class=\"%targetlangclass\">%trans</a></td>\n</tr>\n";

		String sSourceLanguageClass = (iSourceListType == 1) ? "ONEBYTESOURCE" : "TWOBYTESOURCE";
		
		String sWordTransClass = (iListType == 1) ? "ONEBYTETRANS" : "TWOBYTETRANS";
		
		// Class names are filled into the template once; the similar-word call passes 1 and 2,
		// giving ONEBYTESOURCE and TWOBYTETRANS.
		String sTemplate = (sWordLineTemplate + sTranslationLineTemplate).replace("%sourcelangclass", sSourceLanguageClass)
				.replace("%targetlangclass", sWordTransClass);

		int i = 0, iEndIndex = 0;
		if (iTargetWordIndex > 0) {//words before the target word
			m_sSimilarWordContentBody += "<table width=\"100%\" cellpadding=\"5\" cellspacing=\"2\" border=\"0\" class='main_style'>\n";
			iEndIndex = iTargetWordIndex;
			
			for (i = 0; i < iEndIndex; i++) {
				WordData data = listWordData.get(i);

				String word = data.get_sWord();
				String trans = data.get_sTranslation();
				
				if (data.get_iCourseLevel() != 0 && data.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel)  {
					String aCourseName = "";
					
					switch (data.get_iCourseLevel()) {
						case 1:
							aCourseName = getString(R.string.CourseLevel1AbbrNameKey);
							break;
						case 2:
							aCourseName = getString(R.string.CourseLevel2AbbrNameKey);
							break;
						case 3:
							aCourseName = getString(R.string.CourseLevel3AbbrNameKey);
							break;
					}

					if (aCourseName.length() > 0) {
						trans = String.format("%s&nbsp;&nbsp;<span class=\"COURSE_NAME\">[%s]</span>", trans, aCourseName);
					}
				}
				
				// Each link carries "word^^number^^index^^level" passed through Uri.encode so the
				// word text cannot break the href; the similar: handler decodes and splits it.
				trans = sTemplate.replace("%search",Uri.encode(String.format("%s^^%d^^%d^^%d", word, data.get_iWordNumber(), 
			    		data.get_iWordIndex(), data.get_iCourseLevel()))).replace("%word", word).replace("%trans", trans);

				m_sSimilarWordContentBody += trans;
			}
			
			m_sSimilarWordContentBody += "</table>\n";
		}
		else
			iEndIndex = 0;

		if (iTargetWordIndex >= 0) {//target item part
			WordData data = listWordData.get(iEndIndex);

			String word = data.get_sWord();
			String trans = data.get_sTranslation();
			
			if (data.get_iCourseLevel() != 0 && data.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel)  {
				String aCourseName = "";
				
				switch (data.get_iCourseLevel()) {
					case 1:
						aCourseName = getString(R.string.CourseLevel1AbbrNameKey);
						break;
					case 2:
						aCourseName = getString(R.string.CourseLevel2AbbrNameKey);
						break;
					case 3:
						aCourseName = getString(R.string.CourseLevel3AbbrNameKey);
						break;
				}

				if (aCourseName.length() > 0) {
					trans = String.format("%s&nbsp;&nbsp;<span class=\"COURSE_NAME\">[%s]</span>", trans, aCourseName);
				}
			}
			
			// The target word is wrapped in a TARGETWORD span, and its div is what onPageFinished
			// scrolls to.
			String sTargetWord = String.format("<span class='TARGETWORD'>%s</span>", word);
			
			trans = sTemplate.replace("%search",
					Uri.encode(String.format("%s^^%d^^%d^^%d", word, data.get_iWordNumber(), 
		    		data.get_iWordIndex(), data.get_iCourseLevel()))).replace("%word", sTargetWord).replace("%trans", trans);
			
			// The target row gets its own table inside the div.
			m_sSimilarWordContentBody += "<div id='targetword'>\n";
			m_sSimilarWordContentBody += "<table width=\"100%\" cellpadding=\"5\" cellspacing=\"2\" border=\"0\" class='main_style'>\n";
			m_sSimilarWordContentBody += trans;
			m_sSimilarWordContentBody += "</table></div>\n";
			
			iEndIndex++;
		}

		//words after the target word
		if (iEndIndex < listWordData.size()) {
			// Remaining rows start right after the target, or from 0 when there was none.
			m_sSimilarWordContentBody += "<table width=\"100%\" cellpadding=\"5\" cellspacing=\"2\" border=\"0\" class='main_style'>\n";

			for (i = iEndIndex; i < listWordData.size(); i++) {
				WordData data = listWordData.get(i);

				String word = data.get_sWord();
				String trans = data.get_sTranslation();
				
				if (data.get_iCourseLevel() != 0 && data.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel)  {
					String aCourseName = "";
					
					switch (data.get_iCourseLevel()) {
						case 1:
							aCourseName = getString(R.string.CourseLevel1AbbrNameKey);
							break;
						case 2:
							aCourseName = getString(R.string.CourseLevel2AbbrNameKey);
							break;
						case 3:
							aCourseName = getString(R.string.CourseLevel3AbbrNameKey);
							break;
					}

					if (aCourseName.length() > 0) {
						trans = String.format("%s&nbsp;&nbsp;<span class=\"COURSE_NAME\">[%s]</span>", trans, aCourseName);
					}
				}
				trans = sTemplate.replace("%search",
						Uri.encode(String.format("%s^^%d^^%d^^%d", word, data.get_iWordNumber(), 
			    		data.get_iWordIndex(), data.get_iCourseLevel()))).replace("%word", word).replace("%trans", trans);

				m_sSimilarWordContentBody += trans;		
			}
			
			m_sSimilarWordContentBody += "</table>\n";
		}
	}
	
	/**
	 * Offers to buy a separate dictionary app whose package name is held in XYWordUtilities; the
	 * other button only closes the dialog.
	 */
	private void showBuyTranswhizMessage() {
    	String sMessage = saveActivity.getString(R.string.IfPurchaseTranswhizNowKey);   		
    	android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
    	builder.setMessage(sMessage);
    	builder.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
        	        	OtekLib lib = new OtekLib(saveActivity);
        	        	lib.purchaseFullVersion(saveActivity, XYWordUtilities.m_sTranswhizPackageName);
    	           }
    	       });
    	builder.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
 	           public void onClick(DialogInterface dialog, int id) {
 	           }
    	       });
    	builder.show();
	}

	//implement DataPassListener
	@Override
	public void passData (String Source, String Target, String Tag, String StrData, Bundle Data) {
		// Completion tags stop playback and, with auto-play, move to the next word: the explain
		// completion asks for the combined sound on it (2), the read-all completion asks for
		// read-all (1). HighlighAndScrollToTable expects a TableID string in Data.
		if (Tag.equals("OnCompletionReadAllExplainListener")) {//read word ended, look up the next word if autoplay next word is set
			stopAllAudioActions(true);        			
            if (XYWordUtilities.m_bAutoPlayNext)
            	goNextWord(2);
		}

		if (Tag.equals("OnCompletionListener")) {//read word ended, look up the next word if autoplay next word is set
			stopAllAudioActions(true);        			
            if (XYWordUtilities.m_bAutoPlayNext)
            	goNextWord(1);
		}
		
		if (Tag.equals("HighlighAndScrollToTable")) {
			String tableID = Data.getString("TableID");
			highlightSentence(tableID);
			scrollToTable(tableID, 0);
		}
		
		if (Tag.equals("getSelectText")) {
			webview.getSettings().setJavaScriptEnabled(true);

			// The selected text comes back as a JSON string literal, so its surrounding quotes are
			// stripped: an empty selection arrives as two quote characters and ends up empty,
			// which returns.
			webview.evaluateJavascript("(function(){" + "return window.getSelection().toString()" + "})()",
		            new ValueCallback<String>() {
		                @Override
		                public void onReceiveValue(String value) {
							if (value != null && value.length() > 0) {
			                    value = value.trim();
			                    if (value.length() > 0 && value.charAt(0) == '\"') {
			                    	value = value.substring(1);
			                    }

			                    if (value.length() > 0 && value.charAt(value.length() - 1) == '\"') {
			                    	value = value.substring(0, value.length() - 1);
			                    }

			                    // nothing selected
			                    if (value.length() == 0)
			                    	return;

			                    XYWordUtilities utilities = new XYWordUtilities();
			                    int iLangType = 1;
			                    
			                    // The first character decides the language type: 0x80 or above
			                    // gives 3, or 4 when iDisplayLanguage is 3; below gives 1, or 2
			                    // when iDisplayLanguage is 3.
			                    if (value.charAt(0) >= 0x80) {
			                    	iLangType = 3;
			                    	if (XYWordUtilities.iDisplayLanguage == 3)
			                    		iLangType = 4;
			                    }
			                    else {
			                    	if (XYWordUtilities.iDisplayLanguage == 3)
			                    		iLangType = 2;				                    	
			                    }
			                    
			                    // When CallTranswhizDict returns false, the purchase prompt is
			                    // shown.
			                    if (!utilities.CallTranswhizDict(saveActivity, value, iLangType))
			        	    		showBuyTranswhizMessage();            			
							}
		                }
		            });
		}		
	}
}
