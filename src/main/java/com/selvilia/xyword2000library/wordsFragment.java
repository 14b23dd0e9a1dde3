/*
 * Runs one dictionary tab with a search box, a list of prefix matches or past lookups, a web page
 * showing one word's detail, and two table pages chosen by mode buttons. Typing, list taps, links
 * inside the detail page, swipes and prev/next all lead to ShowWordDetail. That method reads the
 * word from the database, rebuilds the cached HTML through showDetailContent, updates back/forward
 * and lookup history, and switches to the web layout. Reading aloud is a chain:
 * readAndSetVoiceFile prepares a clip, a posted delayedRead starts it, finishPlaying decides
 * whether to repeat, advance, loop or stop, and stopAllAudioActions resets that shared state.
 * Flags such as m_bSetEditTextByProgram and m_bPreparingDisplayData keep program-made text changes
 * from triggering searches, and the table scroll offsets and the chosen mode are saved in shared
 * preferences in onPause and read back in onCreateView.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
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
import android.support.v7.app.AlertDialog;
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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

public class wordsFragment extends Fragment implements OnClickListener, DataPassListener {

	// Constants
	final int kMaxBackWebCount  = 5;
	/**
	 * These two values do double duty: as the iCurAction passed to ShowWordDetail they pick the
	 * slide animation (1 slides in from the left, 2 from the right), and as the check type for
	 * checkIfRecordExist they pick the list (1 checks the back list, any other value the forward
	 * list).
	 */
	final int kGoPrevWebPage    = 1;
	final int kGoNextWebPage    = 2;
	/**
	 * Left and right page margins passed to CreateHtmlHead; the two table pages pass the left
	 * margin for both sides, and the right margin is used only by the similar-word page.
	 */
	int kWebContentLeftMargin   = 4;
	int kWebContentRightMargin  = 6;
	final int kWebContentTopMargin  = 5;
	/**
	 * Used only by showDetailContent; in the same argument position the table pages pass 20 and
	 * the similar-word page passes 6.
	 */
	final int kWebContentBottomMargin =  20;

	// Member variables
	private GestureWebView webview;
    WebView webVerbForm;
	WebView webPhraseTable;
	RelativeLayout LayoutList, LayoutWeb;
	private EditText edit_inputWord;
	private Button btnDetails, btnSimilarWord, btnGoBack, btnGoForward, btnBookmarkSetting;
    private ImageButton btnClear;
    ListView list_wordList;
	SelectedAdapter twoRowListItemAdapter;
	MySimpleAdapter oneRowListItemAdapter;
	HorizontalScrollView scrollViewButton;

    ImageView leftBoundView, rightBoundView;

	/**
	 * Results of the last prefix search, filled by SearchWordList; when a row is tapped its row id
	 * becomes the m_sWordIndex string that prev/next stepping relies on.
	 */
	List<DictionaryData> searchData					= new ArrayList<DictionaryData>();
	/**
	 * Translations matching searchData by position. SearchWordList empties it when more words
	 * match than the threshold, and an empty list makes setListContent show the one-row word-only
	 * list for search results.
	 */
	List<String> m_arraySearchDataTranslation		= new ArrayList<String>();
	/**
	 * Back and forward stacks with the newest entry at index 0; both are capped at
	 * kMaxBackWebCount.
	 */
	private ArrayList<webHistoryDetails> arrayBackWord		= new ArrayList<webHistoryDetails>();
	private ArrayList<webHistoryDetails> arrayForwardWord	= new ArrayList<webHistoryDetails>();
	/**
	 * Lookup history shown when m_CurWordListType is 1; newest first, capped at 30 entries by
	 * updateLookupHistory, and kept in step with the LookupHistory table in the user database.
	 */
	private ArrayList<LookupHistoryData> m_arrayLookupWord	= new ArrayList<LookupHistoryData>();
	/**
	 * Sentences for read-all, each an audio path optionally followed by ";;" and the id of the
	 * page element to highlight. It is passed to generateWordDetailHtml, the only call here that
	 * can fill it, and doClickReadAll and finishPlaying walk it with m_nNextReadIndex.
	 */
	private List<String> arrayReadIndex                     = new ArrayList<String>();
	/**
	 * Single word record that ShowWordDetail reads into and that bookmark, note, read-all, history
	 * and the button states all read from; it is reused across lookups rather than replaced.
	 */
	private WordDetailData m_curWordData               		= new WordDetailData();

	/**
	 * Trimmed text of the search box as last seen by the text watcher; onCreateView also uses it
	 * as the starting search word.
	 */
	String m_sWKeyword 					= "";
    String m_sCurLookupWord             = "";
	/**
	 * Position of the current word in word order as a decimal string. goPrevWord and goNextWord
	 * parse it and step by one, and the Similar button centres its window on it; an empty string
	 * means no position, which disables stepping and the similar list.
	 */
	String m_sWordIndex 				= "";
	String displayWord 					= "";
	String displayTrans 				= "";
	String m_sRootDescription;
	/**
	 * Cached HTML bodies. releaseBuffers empties them, and an empty body is the signal that makes
	 * showDetailContent and the Similar button build the HTML again for the current word.
	 */
	String m_sWordDetailContentBody		= "";
	String m_sSimilarWordContentBody	= "";

	int m_iDataType						= 0;
	/**
	 * 1 shows the lookup history list and 2 shows search results; SetBarButtonType labels the bar
	 * button to match, and any new search switches it to 2.
	 */
	int m_CurWordListType 				= 1;
	int iCurDisplayMode					= 0; 		// 0 for list, 1 for web.
	/**
	 * 1 while the detail view shows, 4 on the similar-word page; showDetailContent sets 3 for the
	 * derivatives view and 2 for the synonym view. The Details and Similar handlers return early
	 * when it already holds their own value.
	 */
	int m_CurDetailDataType;
	/**
	 * Index of the current word inside the words loaded for the similar page, or -1 when it is not
	 * among them; generateSimilarWordHtml uses it to split the page into three parts.
	 */
	int m_FoundWordIndex;
	/**
	 * Largest position in word order, read once in onCreateView; updatePrevNextButtonStatus
	 * disables Next when the current row reaches it.
	 */
	int m_iMaxNumberInWordDataOrder;
    /**
     * Index into arrayReadIndex of the sentence being read by the foreground read-all chain, or -1
     * when no such sequence runs; finishPlaying uses -1 to tell a read-all sequence apart from
     * combined-sound reading and single clips.
     */
    int m_nNextReadIndex                = -1;
    /**
     * Which of the three panes is visible, one of the k...ContentType values below; read from
     * preferences in onCreateView and saved in onPause.
     */
    int m_iContentType                  = 1;
	/**
	 * Plays of the current sentence so far; finishPlaying compares it with the configured repeat
	 * count before moving to the next sentence.
	 */
	int m_iWordSentReadingTimes         = 0;
    /**
     * Completed passes over the whole unit; compared with the configured unit repeat count when
     * loop mode is off.
     */
    int m_iUnitReadintTimes             = 0;
    /**
     * Stream volume saved by adjustVolume, raised to at least 5, so restoreVolume can set it back
     * after the clip.
     */
    int m_iSaveVolumeLevel;
	/**
	 * True only while ShowWordDetail runs; the text watcher then leaves the display mode alone
	 * instead of switching to the list.
	 */
	private boolean m_bPreparingDisplayData     = false;
	/**
	 * Set around program-made setText calls so the text watcher returns at once instead of
	 * searching.
	 */
	private boolean m_bSetEditTextByProgram		= false;
	/**
	 * Whether the current word is in the current bookmark table; it decides which way the s1/s2
	 * class swap in the cached HTML goes.
	 */
	private boolean m_bWordInBookmark	= false;
	/**
	 * Set just before loading the similar page so the next onPageFinished centres the target word
	 * once and then clears it; any other load scrolls to the top.
	 */
	private boolean m_bScrollToTargetWord = false;
	/**
	 * Set by prev/next and back/forward before calling ShowWordDetail; while set, the word is not
	 * added to lookup history and the button strip keeps its scroll. ShowWordDetail clears it at
	 * its end.
	 */
	private boolean m_bShowByPrevNextButton = false;
	/**
	 * True while the loop button shows the stop icon during a single looping clip;
	 * restorePlayLoopIcon uses it to know there is something to undo.
	 */
	boolean m_bShowStopIconOnPlayLoopButton = false;
	/**
	 * Loop mode: finishPlaying restarts the clip or the whole unit instead of stopping, and the
	 * value is also passed to the background service.
	 */
	boolean m_bPlayLoop                 = false;
	/**
	 * Set false at the start of ShowWordDetail and true only after a successful read of a word
	 * this version may open; while false, the current word is not pushed onto the back or forward
	 * lists.
	 */
	boolean m_bAccessible				= true;	   // Whether whole word detail data is available.
	/**
	 * Set by readAndSetVoiceFile when the voice path carries a ";" part. adjustVolume changes the
	 * stream volume only while it is set, and restoreVolume puts the volume back.
	 */
	boolean m_bAdjustVolume             = false;
	/**
	 * True only between adjustVolume changing the volume and restoreVolume setting it back, so a
	 * restore without an earlier change does nothing.
	 */
	boolean m_bVolumeLowered            = false;
    final int kWordDetailContentType    = 1;
    final int kPhraseTableContentType   = 2;
    final int kVerbFormTableContentType = 3;
    /**
     * Saved scroll offsets of the two table pages, divided by density when saved; each is applied
     * once after its page loads and then reset to 0 so later loads start at the top.
     */
    int m_iLastVerbFormContentScrollPosition;
    int m_iLastPhraseTableContentScrollPosition;
    /**
     * Each table page is built once per created view; these flags stop the mode buttons from
     * building it again, and onCreateView resets them because the views are new.
     */
    boolean m_bVerbFormContentLoaded    = false;
    boolean m_bPhraseContentLoaded      = false;
    /**
     * True while the combined word sound from the explain button plays; finishPlaying then uses
     * its repeat branch, and pressing the button while it is set stops playback.
     */
    boolean m_bReadCombinedWordSound    = false;

	/**
	 * Screen size in dp, used to tailor backgrounds, HTML page width and list row sizes.
	 */
	private Integer m_ScreenWidth;
	private Integer m_ScreenHeight;

	// UI
	Button barButton;
	private Button btnPrev, btnNext, btnPlayLoop, btnReadAll, btnReadAll_Explain;
	TextView labelMemorizeStatus;
    LinearLayout layoutContentTypeSection, layoutDictionaryView, layoutPhraseView, layoutVerbFormView;
    RelativeLayout layoutMemorizeStatusBar;
    Button btnDictionaryMode, btnPhraseMode, btnVerbFormMode;

	// Other variables
	private Handler mDelayedReadHandler= null;
	private Handler mDelayedReadAllHandler= null;
	private Handler mDelayedReadAll_ExplainHandler= null;
	/**
	 * Activity saved in onAttach and used throughout for resources, services, preferences and
	 * database access.
	 */
	Activity saveActivity= null;

	/**
	 * One back/forward entry holding what ShowWordDetail needs to show the word again; clickGoBack
	 * puts sWord into the search box, clickGoForward puts sWordOnBar.
	 */
	class webHistoryDetails
	{
		public String sWord                     = "";
        public String sWordOnBar                = "";
        public int    iWordNumber               = 0;
		public String sWordIndex                = "";
	}

    /**
     * Carries ShowWordDetail's arguments so a list tap can post the call with a delay, then
     * refreshes the list afterwards when the history list is the one showing.
     */
    class ShowWordDetailRunnable implements Runnable
    {
        private String sWord;
        private int iWordNumber;
        private String sWordIndex;
        private boolean bAddWebHistory;
        private int iReadAllAfterShow;
        private int iAnimation;
        private int iWordInOtherCourseLevel;
        private boolean bReloadHistoryList;

        public ShowWordDetailRunnable(String sWord,
                                      int iWordNumber,
                                      String sWordIndex,
                                      boolean bAddWebHistory,
                                      int iReadAllAfterShow,
                                      int iAnimation,
                                      int iWordInOtherCourseLevel,
                                      boolean bReloadHistoryList)
        {
            this.sWord                      = sWord;
            this.iWordNumber                = iWordNumber;
            this.sWordIndex                 = sWordIndex;
            this.bAddWebHistory             = bAddWebHistory;
            this.iReadAllAfterShow          = iReadAllAfterShow;
            this.iAnimation                 = iAnimation;
            this.iWordInOtherCourseLevel    = iWordInOtherCourseLevel;
            this.bReloadHistoryList         = bReloadHistoryList;
        }

        @Override
        public void run()
        {
            ShowWordDetail(this.sWord,
                this.iWordNumber,
                this.sWordIndex,
                this.bAddWebHistory,
                this.iReadAllAfterShow,
                this.iAnimation,
                this.iWordInOtherCourseLevel);

            if(bReloadHistoryList && m_CurWordListType == 1) {
                setListContent(XYWordUtilities.m_iFontSize);
            }
        }
    }

	/**
	 * Posted one second after onResume's program-made setText, so text changes reported in that
	 * window are still ignored by the watcher.
	 */
	private Runnable delayedClearSetEditorFlag = new Runnable() {
		public void run() {
			m_bSetEditTextByProgram = false;
		}
	};
	
	/**
	 * Receives swipe messages from the gesture web view: arg1 of 1 goes to the next word, 2 to the
	 * previous word, any other value is ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler swipeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				swipeLeft();
			} else if (msg.arg1 == 2) {
				swipeRight();
			}
		};
	};

	static DontKnowDetailFragment newInstance() {
		DontKnowDetailFragment f = new DontKnowDetailFragment();

        return f;
    }

	/**
	 * Builds the view and restores state in a fixed order: views and listeners first, then the
	 * saved pane, then database values, and last the initial content, because the content steps
	 * call into the views, lists and adapters set up before them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.word_list, container, false);

		// Register keyboard event handler.
		v.setFocusableInTouchMode(true);
		// The root view takes focus so its key listener receives the Back key.
		v.requestFocus();
		v.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back on the detail page, unless another app started this one, pops the whole
				// fragment back stack and returns to the list through doClickBarButton; every
				// other case returns false so default handling runs.
				if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
					if(!XYWordUtilities.bInvokedByOtherApp) {
						if (iCurDisplayMode == 1) {
							getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							doClickBarButton();

							return true;
						}
					}
				}

				return false;
			}
		});

		allocateBuffers();

		// Screen size in dp drives the drawable tailoring below and, through the fields, later
		// HTML and list sizing.
		Point p = OtekLib.getScreenSizeInDp(saveActivity);
		m_ScreenWidth	= p.x;
		m_ScreenHeight	= p.y;

		// Set background image
		OtekLib lib = new OtekLib(getActivity());
		Point pt = new Point();
		pt.x = p.x;
		// Height left for the background: the screen minus the tab bar, a 50 dp button bar and the
		// status bar; e.g. 640 - 56 - 50 - 24 = 510 for a 56 dp tab bar and a 24 dp status bar.
		pt.y = p.y - XYWordUtilities.m_iTabHeightInDp - 50 - XYWordUtilities.m_iStatusBarInDp;

        LinearLayout layoutTop = (LinearLayout) v.findViewById(R.id.layoutContentTypeSection);
		LinearLayout layoutList = (LinearLayout) v.findViewById(R.id.layoutBackground);
        LinearLayout.LayoutParams paramTop = (LinearLayout.LayoutParams) layoutTop.getLayoutParams();
        LinearLayout.LayoutParams paramList = (LinearLayout.LayoutParams) layoutList.getLayoutParams();
        layoutTop.setLayoutParams(paramTop);
        layoutList.setLayoutParams(paramList);

        if(XYWordUtilities.m_bCustomizeWordDetailMainBackgroundImage) {
            Drawable bkg = lib.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground3, pt.x, pt.y, 1.5f);
            layoutList.setBackground(bkg);
        }

		// Set button bar background
		RelativeLayout layoutButtonBar = (RelativeLayout) v.findViewById(R.id.layoutButtonBar);
		new RelativeLayout.LayoutParams(layoutButtonBar.getLayoutParams());
		// The button bar background is tailored 20 dp narrower than the screen and 50 dp high.
		Drawable buttonBarBkground = lib.getTailoredDrawable(saveActivity, R.drawable.dict_button_bar_bkground, m_ScreenWidth - 20, 50, 2.0f);
		layoutButtonBar.setBackground(buttonBarBkground);

		// findViews must run before the status bar and listener steps below, which use the view
		// fields it assigns.
		findViews(v);

		// Set memorize status bar background
        float density = saveActivity.getResources().getDisplayMetrics().density;
		// Dimensions are read in pixels and divided by density to get dp; the scale factor is the
		// image height over the target height, e.g. a 90-pixel tall image for a 30 dp bar gives
		// 3.0.
		Point imgSize = lib.getImageSize(saveActivity, R.drawable.dict_memorize_status_bkground);
		int nWidthInDp = pt.x - (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundView_H_Padding) / density) * 2;
        int nHeightInDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.DictMemorizeStatusBarHeight) / density);
        float fScaleFactor = (float) imgSize.y / nHeightInDp;
		Drawable statusBarBkground = lib.getTailoredDrawable(saveActivity, R.drawable.dict_memorize_status_bkground, nWidthInDp, nHeightInDp, fScaleFactor);
		layoutMemorizeStatusBar.setBackground(statusBarBkground);

		LayoutList = (RelativeLayout)v.findViewById(R.id.layoutList);
		LayoutWeb = (RelativeLayout)v.findViewById(R.id.layoutWeb);

		setButtonListeners();
		setOtherListeners();
		setListListeners();
		
        // A fresh view has no table content, so both tables must be built again on the next switch
        // to their mode.
        m_bVerbFormContentLoaded = false;
        m_bPhraseContentLoaded   = false;

		// Restores what onPause saved: the two table scroll offsets and the last pane, which
		// defaults to the dictionary pane.
		SharedPreferences settings = saveActivity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        m_iLastVerbFormContentScrollPosition = settings.getInt("LastVerbFormContentScrollPosition", 0);
        m_iLastPhraseTableContentScrollPosition = settings.getInt("LastPhraseTableContentScrollPosition", 0);
        m_iContentType = settings.getInt("LastDictionaryContentType", 1);

        // Some versions may not support verb form table, in this case we do not show Verb Form button.
        if(!XYWordUtilities.m_bSupportVerbFormTable && !XYWordUtilities.m_bSupportPhraseTable) {
            layoutTop.setVisibility(View.GONE);
            doClickDictionaryMode();
        }
        else {
            // When only one table is supported its sibling's button is hidden; when neither is,
            // the branch above hides the whole mode row.
            if(!XYWordUtilities.m_bSupportPhraseTable) {
                btnPhraseMode.setVisibility(View.GONE);
            }
            else if(!XYWordUtilities.m_bSupportVerbFormTable) {
                btnVerbFormMode.setVisibility(View.GONE);
            }

            // A saved value other than 1, 2 or 3 selects no pane, leaving the panes as the layout
            // inflated them.
            if(m_iContentType == kWordDetailContentType) {
                doClickDictionaryMode();
            } else if(m_iContentType == kPhraseTableContentType) {
                doClickPhraseMode();
            } else if(m_iContentType == kVerbFormTableContentType) {
                doClickVerbFormMode();
            }
        }

		// Reads the upper bound used to enable Next and loads the saved lookup history into
		// m_arrayLookupWord before any list is shown.
		XYWordDataAccess db = new XYWordDataAccess(saveActivity);
		m_iMaxNumberInWordDataOrder = db.getMaxNumberInWordDataOrder();

        UserDataAccess savedWordsDB = new UserDataAccess(saveActivity);
        savedWordsDB.readBookmarkItems2("LookupHistory", m_arrayLookupWord, 2);

		((DataPassListener)saveActivity).passData("WordsTabletFragment", "", "CHECK_INVOKE_FROM_OTHER_PROGRAM", "", null);
		// A pending pre-search word or prefix is handled in onResume, so here it only suppresses
		// the default content.
		if(XYWordUtilities.sPreSearchWord.length() <= 0 && XYWordUtilities.sPreSearchPrefix.length() <= 0) {
		    // Fields outlive the view, so when the detail page was showing before the view was
		    // recreated the same word is shown again, without a history entry and without reading
		    // aloud.
		    boolean bNeedsShowDetail = iCurDisplayMode != 0 && m_curWordData.get_sWord().length() > 0;
			if (bNeedsShowDetail) {
                int iWordInOtherCourseLevel = -1;
                // A course level that is nonzero and differs from the current one makes
                // ShowWordDetail use the other-course page instead of a database read.
                if(m_curWordData.get_iCourseLevel() != 0 && m_curWordData.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel) {
                    iWordInOtherCourseLevel = m_curWordData.get_iCourseLevel();
                }

                m_bSetEditTextByProgram = true;
                ShowWordDetail(m_curWordData.get_sWord(),
                        m_curWordData.get_iWordNumber(),
                        String.valueOf(m_curWordData.get_iWordIndex()),
                        false,
                        0,
                        0,
                        iWordInOtherCourseLevel);
			} else {
	            // Otherwise the list is shown: the history list when there is history, else a
	            // prefix search for the default character, which also switches to the search list
	            // type.
	            switchToListLayout();
				String sInitSearchWord = m_sWKeyword;
				boolean bShowDefaultHistoryList = true;
				if(m_CurWordListType == 1 && m_arrayLookupWord.size() <= 0) {
					sInitSearchWord = saveActivity.getString(R.string.DefaultCharForPrefixSearch);
					bShowDefaultHistoryList = false;
				}

				if(bShowDefaultHistoryList) {
					setListContent(XYWordUtilities.m_iFontSize);
				} else {
					updateSearchList(sInitSearchWord);
				}
			}
		}

		// The bar button label follows whichever list type the steps above left active.
		SetBarButtonType(m_CurWordListType);
        XYWordUtilities.saveCurTabIndex(saveActivity);

		return v;
	}

	/**
	 * Keeps the activity for use by later steps that run before or without a getActivity call.
	 */
	@Override
	public void onAttach(Activity saveActivity) {
		super.onAttach(saveActivity);
		this.saveActivity = (Activity) saveActivity;
	}

	/**
	 * Stops audio unless background play is enabled and its service is playing, then saves the
	 * table scroll offsets and the current pane for onCreateView to restore.
	 */
	public void onPause() {
		boolean bStopAllActions = true;

		if(XYWordUtilities.m_bBackgroundPlay) {
			if (XYWordUtilities.playMusicService != null && XYWordUtilities.playMusicService.isPlaying() == true) {
				bStopAllActions = false;
			}
		}

		if(bStopAllActions) {
			stopAllAudioActions(false);
		}

		// Save current WebView scrolling position.
        final float density = saveActivity.getResources().getDisplayMetrics().density;
		SharedPreferences settings = saveActivity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
        if(webVerbForm != null) {
            // Offsets are stored divided by density, e.g. 900 pixels at density 3.0 is saved as
            // 300.
            int iCurWebContentScrollY = (int) (webVerbForm.getScrollY() / density);
            editor.putInt("LastVerbFormContentScrollPosition", iCurWebContentScrollY);
        }
        if(webPhraseTable != null) {
            int iCurWebContentScrollY = (int) (webPhraseTable.getScrollY() / density);
            editor.putInt("LastPhraseTableContentScrollPosition", iCurWebContentScrollY);
        }
        editor.putInt("LastDictionaryContentType", m_iContentType);
		editor.commit();

		super.onPause();
	}

	private void allocateBuffers() {
	}

	/**
	 * Emptying the bodies forces the next showDetailContent and the next Similar click to build
	 * fresh HTML.
	 */
	private void releaseBuffers() {
		m_sWordDetailContentBody = "";
		m_sSimilarWordContentBody = "";
	}

	/**
	 * Stops background playback as well, unlike onPause, then drops the cached HTML.
	 */
	@Override
	public void onDestroy() {
		stopAllAudioActions(true);
		releaseBuffers();
		super.onDestroy();
	}

	/**
	 * Consumes a pending pre-search request, clearing the shared field so it runs once: a word
	 * opens its detail page with a history entry, while a prefix fills the box and runs a prefix
	 * search in the list view.
	 */
	public void onResume() {
		super.onResume();

		if(XYWordUtilities.sPreSearchWord.length() > 0) {
			String sWord = XYWordUtilities.sPreSearchWord;
			m_bSetEditTextByProgram = true;
			edit_inputWord.setText(XYWordUtilities.sPreSearchWord);
			XYWordUtilities.sPreSearchWord = "";
			ShowWordDetail(sWord,
                XYWordUtilities.m_iPreSearchWordNumber,
                "",
                true,
                0,
                0,
                -1);
		} else if(XYWordUtilities.sPreSearchPrefix.length() > 0) {
			String oldWord = XYWordUtilities.sPreSearchPrefix;
			m_bSetEditTextByProgram = true;
			edit_inputWord.setText(oldWord);
			XYWordUtilities.sPreSearchPrefix = "";
			if(iCurDisplayMode != 0) {
				switchToListLayout();
			}
			updateSearchList(oldWord);
		}

		// We use delayCallback to set m_bSetEditTextByProgram to false so that the change caused by method invocation
		// will not cause onTextChanged listener to be triggered.
		Handler mDelayedClearSetEditorFlagHandler = new Handler();
		mDelayedClearSetEditorFlagHandler.postDelayed(delayedClearSetEditorFlag, 1000);
	}

	/**
	 * Assigns every view field; the listener setup and the later steps of onCreateView dereference
	 * them.
	 */
	private void findViews(View v) {
		btnDetails = (Button) v.findViewById(R.id.btnDetail);
		btnSimilarWord = (Button) v.findViewById(R.id.btnSimilar);
        btnGoBack = (Button) v.findViewById(R.id.btnBack);
        btnGoForward = (Button) v.findViewById(R.id.btnForward);
		btnBookmarkSetting = (Button) v.findViewById(R.id.btnBookmarkSetting);

		edit_inputWord = (EditText) v.findViewById(R.id.inputword);
		list_wordList = (ListView) v.findViewById(R.id.wordlist);
		webview = (GestureWebView) v.findViewById(R.id.webContent);
        webVerbForm = (WebView) v.findViewById(R.id.webVerbForm);
		webPhraseTable = (WebView) v.findViewById(R.id.webPhraseTable);
		barButton = (Button) v.findViewById(R.id.btnBarButton);
        btnPrev = (Button) v.findViewById(R.id.btnPrev);
        btnNext = (Button) v.findViewById(R.id.btnNext);
        btnPlayLoop = (Button) v.findViewById(R.id.btnPlayLoop);
        btnReadAll = (Button) v.findViewById(R.id.btnReadAll);
        btnReadAll_Explain = (Button) v.findViewById(R.id.btnReadAll_Explain);
		btnBookmarkSetting = (Button) v.findViewById(R.id.btnBookmarkSetting);
        btnClear = (ImageButton) v.findViewById(R.id.btnClear);
		scrollViewButton = (HorizontalScrollView) v.findViewById(R.id.scrollviewButton);
		labelMemorizeStatus = (TextView) v.findViewById(R.id.labelMemorizeStatus);

        leftBoundView = (ImageView) v.findViewById(R.id.leftBoundView);
        rightBoundView = (ImageView) v.findViewById(R.id.rightBoundView);

        layoutContentTypeSection = (LinearLayout) v.findViewById(R.id.layoutContentTypeSection);
        layoutDictionaryView = (LinearLayout) v.findViewById(R.id.layoutDictionaryView);
        layoutPhraseView = (LinearLayout) v.findViewById(R.id.layoutPhraseView);
        layoutVerbFormView = (LinearLayout) v.findViewById(R.id.layoutVerbFormView);
        layoutMemorizeStatusBar = (RelativeLayout) v.findViewById(R.id.layoutMemorizeStatusBar);
        btnDictionaryMode = (Button) v.findViewById(R.id.btnDictionaryMode);
        btnPhraseMode = (Button) v.findViewById(R.id.btnPhraseMode);
        btnVerbFormMode = (Button) v.findViewById(R.id.btnVerbFormMode);

		webview.setTag("wordsFragment");
	}

	/**
	 * The explain button is wired only when combined word sound is supported and the layout has
	 * it; otherwise it keeps its layout visibility and gets no listener.
	 */
	private void setButtonListeners() {
		btnDetails.setOnClickListener(clickDetails);
		btnSimilarWord.setOnClickListener(clickSimilarWord);
		btnClear.setOnClickListener(clickClear);
		btnGoBack.setOnClickListener(clickGoBack);
		btnGoForward.setOnClickListener(clickGoForward);
		barButton.setOnClickListener(clickBarButton);
		btnPrev.setOnClickListener(clickPrev);
		btnNext.setOnClickListener(clickNext);
        btnPlayLoop.setOnClickListener(clickPlayLoop);
        btnReadAll.setOnClickListener(clickReadAll);
        if(XYWordUtilities.m_bSupportCombinedWordSound && btnReadAll_Explain != null) {
            btnReadAll_Explain.setVisibility(View.VISIBLE);
            btnReadAll_Explain.setOnClickListener(clickReadAll_Explain);
        }
		btnBookmarkSetting.setOnClickListener(clickBookmarkSetting);
        btnDictionaryMode.setOnClickListener(clickDictionaryMode);
        btnPhraseMode.setOnClickListener(clickPhraseMode);
        btnVerbFormMode.setOnClickListener(clickVerbFormMode);
	}

	private void setOtherListeners() {
        leftBoundView.setOnClickListener(clickLeftBoundView);
        rightBoundView.setOnClickListener(clickRightBoundView);
        // Shows the left and right edge arrows while the button strip can still scroll in that
        // direction.
        scrollViewButton.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener(){
            @Override
            public void onScrollChanged(){
                // Before layout the width is 0 and the bounds computed below would have no
                // meaning.
                if(scrollViewButton.getWidth() <= 0) {
                    return;
                }

                int x = scrollViewButton.getScrollX();
                if(x > 1) {
                    leftBoundView.setVisibility(View.VISIBLE);
                } else {
                    leftBoundView.setVisibility(View.INVISIBLE);
                }

                // The right arrow stays visible until x reaches the child width minus the view
                // width, less one pixel; e.g. a 600-wide strip in a 400-wide view shows it while x
                // is below 199.
                if(x < scrollViewButton.getChildAt(0).getMeasuredWidth() - scrollViewButton.getWidth() - 1) {
                    rightBoundView.setVisibility(View.VISIBLE);
                } else {
                    rightBoundView.setVisibility(View.INVISIBLE);
                }
            }
        });

		edit_inputWord.addTextChangedListener(textChangedInputWord);
		edit_inputWord.setOnClickListener(clickInputWord);
		edit_inputWord.setOnKeyListener(onSoftKeyboardDonePress);
        // Focusing the search box always returns to the list view.
        edit_inputWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    switchToListLayout();
                }
            }
        });

		Display display = saveActivity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();

		display.getMetrics(metrics);
		webview.setSwipeHandler(swipeHandler, metrics.density);
		// JavaScript is needed for the page functions this class calls through javascript: URLs,
		// such as scrolling, highlighting and hiding the indicator.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);
		webview.setWebViewClient(mWebClient);

        // The table pages get their own clients, whose only job is restoring the saved scroll
        // offset after the page loads.
        webVerbForm.setWebViewClient(mWebClientVerbForm);
        webVerbForm.getSettings().setBuiltInZoomControls(true);
        webVerbForm.getSettings().setDisplayZoomControls(false);
        webVerbForm.getSettings().setJavaScriptEnabled(true);

		if(webPhraseTable != null) {
			webPhraseTable.setWebViewClient(mWebClientPhraseTable);

			webPhraseTable.getSettings().setBuiltInZoomControls(true);
			webPhraseTable.getSettings().setDisplayZoomControls(false);
			webPhraseTable.getSettings().setJavaScriptEnabled(true);
		}
	}

	private OnClickListener clickDetails = new OnClickListener() {
		@Override
		public void onClick(View v) {
			doClickDetails();
		}
	};

	/**
	 * Shows the neighbours of the current word in word order; the HTML is built once per word and
	 * the cached m_sSimilarWordContentBody is reused on later clicks until releaseBuffers empties
	 * it.
	 */
	private OnClickListener clickSimilarWord = new OnClickListener() {
        public void onClick(View v) {
            // Already on the similar page, so nothing changes.
            if(m_CurDetailDataType == 4) {
                return;
            }

            stopAllAudioActions(true);
            btnDetails.setSelected(false);
            int nCurIndex = 1;

            if (m_sSimilarWordContentBody.length() <= 0 && m_sWordIndex.length() > 0) // We do not generate similar word html again.
            {
                nCurIndex = Integer.parseInt(m_sWordIndex);
                // The window reaches 120 positions either side and is clamped at 1, e.g. index 50
                // reads positions 1 to 170 and index 500 reads 380 to 620.
                int iStartIndex = nCurIndex - 120;

                if (iStartIndex <= 0) {
                    iStartIndex = 1;
                }

                int iEndIndex = nCurIndex + 120;

                ArrayList<WordData> arrayWords = new ArrayList<WordData>();

                // With combined data the words are read directly by combined order; otherwise row
                // ids are fetched first and the words are then read by "number^^rowid" pairs
                // joined with ";".
                if(XYWordUtilities.m_bShowCombinedWordData) {
                    XYWordDataAccess db = new XYWordDataAccess(saveActivity);
                    db.readWordsFromCombinedWordDataOrder(iStartIndex, iEndIndex, arrayWords);
                    m_FoundWordIndex = -1;

                    for(int i = 0; i < arrayWords.size(); i++) {
                        if(arrayWords.get(i).get_rowid() == nCurIndex) {
                            m_FoundWordIndex = i;
                            break;
                        }
                    }
                } else {
                    ArrayList<DictionaryData> arrayDictionaryData = new ArrayList<DictionaryData>();
                    XYWordDataAccess db = new XYWordDataAccess(saveActivity);
                    db.getWordsByRecordIndex(iStartIndex, iEndIndex, arrayDictionaryData, XYWordUtilities.m_bShowCombinedWordData);

                    if(arrayDictionaryData.size() > 0) {
                        m_FoundWordIndex = -1;

                        String sWordNumbers = "";
                        for(int i = 0; i < arrayDictionaryData.size(); i++) {
                            DictionaryData dictData = arrayDictionaryData.get(i);

                            if(i > 0) {
                                sWordNumbers += ";";
                            }

                            if(dictData.get_rowid() == nCurIndex) {
                                m_FoundWordIndex = i;
                            }

                            // Each pair is word number then row id, e.g. word number 812 at row 50
                            // gives "812^^50".
                            sWordNumbers += String.format("%d^^%d", dictData.get_iWordNumber(), dictData.get_rowid());
                        }

                        if(sWordNumbers.length() > 0) {
                            db.readWordsByWordNumbers(sWordNumbers, arrayWords);
                        }
                    }

                }

                // With no words nothing is generated, and the page shows only the shared header.
                if(arrayWords.size() > 0) {
                    generateSimilarWordHtml(arrayWords, m_FoundWordIndex, 1, 2);
                }
            }

            // Set before loading so the page's onPageFinished centres the target word.
            m_bScrollToTargetWord = true;
            showSimilarWord();
            m_CurDetailDataType = 4;
            btnSimilarWord.setSelected(true);
        }
    };

    private OnClickListener clickLeftBoundView = new OnClickListener() {
        public void onClick(View v) {
            scrollViewButton.scrollTo(0, 0);
            leftBoundView.setVisibility(View.INVISIBLE);
        }
    };

    private OnClickListener clickRightBoundView = new OnClickListener() {
        public void onClick(View v) {
            scrollViewButton.scrollTo(scrollViewButton.getChildAt(0).getMeasuredWidth() - scrollViewButton.getWidth(), 0);
            rightBoundView.setVisibility(View.INVISIBLE);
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

    /**
     * Pops the newest back entry and shows it without adding history; first the current word goes
     * to the front of the forward list, unless it is not accessible or is already the front
     * forward entry.
     */
    private OnClickListener clickGoBack = new OnClickListener() {
        public void onClick(View v) {
            if(arrayBackWord.size() <= 0) {
                return;
            }

            // Put current word to forward list.
            if(m_bAccessible && !checkIfRecordExist(kGoNextWebPage, m_curWordData.get_iWordNumber())) {
                // A full list drops its oldest entry at the end before the new one goes in at the
                // front.
                int iElementCount = arrayForwardWord.size();
                if (iElementCount >= kMaxBackWebCount) {
                    arrayForwardWord.remove(iElementCount - 1);
                }

                webHistoryDetails h = new webHistoryDetails();
                h.sWord = m_curWordData.get_sWord();
                h.iWordNumber = m_curWordData.get_iWordNumber();
                h.sWordIndex = String.format("%d", m_curWordData.get_iWordIndex());
                arrayForwardWord.add(0, h);
            }

            webHistoryDetails curForwardDetails = arrayBackWord.get(0);

            // The flag is set and cleared around setText because the text watcher runs during that
            // call.
            m_bSetEditTextByProgram = true;
            edit_inputWord.setText(curForwardDetails.sWord);
            m_bSetEditTextByProgram = false;

            m_bShowByPrevNextButton = true;
            ShowWordDetail(curForwardDetails.sWord,
                    curForwardDetails.iWordNumber,
                    curForwardDetails.sWordIndex,
                    false,
                    0,
                    0,
                    -1);

            // Removed only after ShowWordDetail, which leaves the back list alone here because
            // bAddWebHistory is false.
            arrayBackWord.remove(0);

            updateDirectionButtonStatus();
        }
    };

    /**
     * Mirror of clickGoBack: the current word moves to the back list and the newest forward entry
     * is shown without adding history.
     */
    private OnClickListener clickGoForward = new OnClickListener() {
        public void onClick(View v) {
            if(arrayForwardWord.size() <= 0) {
                return;
            }

            // Put current word to back list.
            if(m_bAccessible && !checkIfRecordExist(kGoPrevWebPage, m_curWordData.get_iWordNumber())) {
                int iElementCount = arrayBackWord.size();
                if(iElementCount >= kMaxBackWebCount) {
                    arrayBackWord.remove(iElementCount - 1);
                }

                webHistoryDetails h		= new webHistoryDetails();
                h.sWord					= m_curWordData.get_sWord();
                h.iWordNumber			= m_curWordData.get_iWordNumber();
                h.sWordIndex			= String.format("%d", m_curWordData.get_iWordIndex());
                arrayBackWord.add(0, h);
            }

            webHistoryDetails cur = arrayForwardWord.get(0);

            m_bSetEditTextByProgram = true;
            edit_inputWord.setText(cur.sWordOnBar);
            m_bSetEditTextByProgram = false;

            m_bShowByPrevNextButton = true;
            ShowWordDetail(cur.sWord,
                    cur.iWordNumber,
                    cur.sWordIndex,
                    false,
                    0,
                    0,
                    -1);

            arrayForwardWord.remove(0);
            updateDirectionButtonStatus();
        }
    };

    /**
     * Toggles loop mode, clearing any stop icon when turning it off, and passes the new mode to
     * the background service when background play is enabled.
     */
    private OnClickListener clickPlayLoop = new OnClickListener() {
        public void onClick(View v) {
            int iResource;

            if(m_bPlayLoop) {
                restorePlayLoopIcon();
                iResource = R.drawable.dict_unloop_status;
                m_bPlayLoop = false;
            }
            else {
                iResource = R.drawable.dict_loop_status;
                m_bPlayLoop = true;
            }

            btnPlayLoop.setBackgroundResource(iResource);

            if(XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null) {
                XYWordUtilities.playMusicService.setPlayLoop(m_bPlayLoop);
            }
        }
    };

    private OnClickListener clickBookmarkSetting = new OnClickListener() {
        public void onClick(View v) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            BookmarkSettingView bookmarkSettingView = BookmarkSettingView.newInstance();
            Bundle bundle= new Bundle();

            // The dialog reports back through this receiver; result code 1 re-checks the current
            // word against the current bookmark table and redraws if its state changed.
            ResultReceiver receiver = new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if(resultCode ==1) {
                        updateWordInBookmarkStatus();
                    }
                }
            };
            bundle.putParcelable("Receiver", receiver);
            bookmarkSettingView.setArguments(bundle);
            bookmarkSettingView.show(ft, "dialog");
        }
    };

    private OnClickListener clickReadAll = new OnClickListener() {
        public void onClick(View v) {
            doClickReadAll();
        }
    };

    private OnClickListener clickReadAll_Explain = new OnClickListener() {
        public void onClick(View v) {
            doClickReadAll_Explain();
        }
    };

    private OnClickListener clickDictionaryMode = new OnClickListener() {
        public void onClick(View v) {
            doClickDictionaryMode();
        }
    };

    private OnClickListener clickPhraseMode = new OnClickListener() {
        public void onClick(View v) {
            doClickPhraseMode();
        }
    };

    private OnClickListener clickVerbFormMode = new OnClickListener() {
        public void onClick(View v) {
            doClickVerbFormMode();
        }
    };

    private OnClickListener clickBarButton = new OnClickListener() {
        public void onClick(View v) {
            doClickBarButton();
        }
    };

    /**
     * Clearing the box fires the text watcher, which finds an empty keyword and returns without
     * searching, so the previous list stays.
     */
    private OnClickListener clickClear = new OnClickListener() {
        public void onClick(View v) {
            edit_inputWord.setText("");
            edit_inputWord.requestFocus();
            showSoftKeyboard();
        }
    };

	/**
	 * A tap on the box while the detail page shows returns to the list and seeds a default search
	 * when there are no results yet.
	 */
	private OnClickListener clickInputWord = new OnClickListener() {
		@Override
		public void onClick(View v) {
            if(iCurDisplayMode != 0) {
                searchBarTextDidBeginEditing();
            }
		}
	};

	/**
	 * Every user edit runs a prefix search on the trimmed text; text that trims to nothing keeps
	 * the old results.
	 */
	private TextWatcher textChangedInputWord = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(m_bSetEditTextByProgram) {
				return;
			}

			// While ShowWordDetail is preparing the page, box changes leave the detail page in
			// place.
			if(!m_bPreparingDisplayData) {
                if(iCurDisplayMode != 0) {
                    switchToListLayout();
                }
			}

			m_sWKeyword = edit_inputWord.getText().toString();
			m_sWKeyword = m_sWKeyword.trim();

			if(m_sWKeyword.length() <= 0) {
				return;
			}

			updateSearchList(m_sWKeyword);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};


	private OnKeyListener onSoftKeyboardDonePress = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// The enter key (or key code 16) shows the detail of the typed word.

			if ((event != null)
					&& ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getKeyCode() == KeyEvent.KEYCODE_9))) {
				hideSoftKeyboard();
				String newWord = edit_inputWord.getText().toString();
				
				// Both down and up events are consumed, but the lookup runs on down only, so one
				// press shows the word once; a word number of -1 makes ShowWordDetail look the
				// word up by its text.
				if(newWord.length() > 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
					ShowWordDetail(newWord, -1, "", true, 0, 0, -1);
				}
				
				return true;
			}
			
			return false;
		}
	};

	/**
	 * Links in the detail and similar pages are commands written as "name:param"; each known name
	 * is handled here, and only unknown names load the URL.
	 */
	private WebViewClient mWebClient = new WebViewClient() { // As listener for webView.

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String sFunc = "";
			String sParam = "";
			String sDecodedUrl = "";

			try {
				// On a decoding failure the decoded text stays empty, so the command name is empty
				// and falls through to loading the raw URL.
				sDecodedUrl = URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}

			// Only the text between the first and second colon becomes the parameter, e.g.
			// "similar:cat^^12^^40^^2" gives the name "similar" and the parameter
			// "cat^^12^^40^^2".
			String[] parts = sDecodedUrl.split(":");
			sFunc = parts[0];

			if (parts.length > 1)
				sParam = parts[1];

			sFunc = sFunc.toLowerCase();

			// Plays one clip: stop everything, prepare the file with a 500 ms delay and post
			// delayedRead after the same delay; in loop mode the loop button switches to a stop
			// icon.
			if (sFunc.equals("voice")) {
				webview.loadUrl("javascript:hideindicator();");
				stopAllAudioActions(true);

				readAndSetVoiceFile(sParam, 500);

				if(mDelayedReadHandler != null) {
					mDelayedReadHandler.removeCallbacks(delayedRead);
					mDelayedReadHandler = null;
				}

				mDelayedReadHandler= new Handler();
				mDelayedReadHandler.postDelayed(delayedRead, 500);

                if(m_bPlayLoop) {
                    if(m_nNextReadIndex == -1) {
                        btnPlayLoop.setBackgroundResource(R.drawable.dict_stop_read);
                        m_bShowStopIconOnPlayLoopButton = true;
                    }
                }

                return true;
			} else if(sFunc.equals("mynote")) {
                if(XYWordUtilities.m_bIsFullVersion) {
                    doClickEditMyNode();
                } else {
                    Toast.makeText(saveActivity, R.string.MyNoteForProVersionKey, Toast.LENGTH_LONG).show();
                }

                return true;
            } else if(sFunc.equals("show")) {
                if(sParam.equals("derivatives")) {
                    showDetailContent(2, false);
                } else if(sParam.equals("detail")) {
                    showDetailContent(1, false);
                } else if(sParam.equals("symant")) {
                    showDetailContent(3, false);
                }
			} else if (sFunc.equals("bookmark")) {
				clickBookmark();
			} else if (sFunc.equals("go")) {
				// No action for go links.
			} else if (sFunc.compareToIgnoreCase("similar") == 0) {

			    String sWord 			= "";
				String sWordIndex 		= "";
				String sWordNumber		= "";
                int iWordInOtherCourseLevel = -1;
				// The parameter is "word^^number^^index^^level" as built by
				// generateSimilarWordHtml; with only the word it is looked up by text, and a level
				// of 0 or equal to the current one counts as this course.
				String[] params			= OtekLib.OtekStringSplit(sParam, "^^");
				sWord = params[0];

				if(params.length > 1) {
					sWordNumber			= params[1];
					int nWordNumber 	= Integer.parseInt(sWordNumber);

					if(params.length > 2) {
						sWordIndex 	= params[2];
					}

					if(params.length > 3) {
						String sCourseLevel = params[3];
						int nCourse			= Integer.parseInt(sCourseLevel);

						if(nCourse != 0 && nCourse != XYWordUtilities.m_iCourseLevel) {
						    iWordInOtherCourseLevel = nCourse;
						}
					}

					ShowWordDetail(sWord, nWordNumber, sWordIndex, true, 0, 0, iWordInOtherCourseLevel);
				} else {
					ShowWordDetail(sWord, -1, "", true, 0, 0, iWordInOtherCourseLevel);
				}
			} else if (sFunc.equals("img")) {
                // Any exception while showing the picture dialog is caught and ignored, leaving
                // the page as it was.
                try {
                    FragmentManager manager = ((FragmentActivity) saveActivity).getSupportFragmentManager();
                    ShowPictureDialogFragment displayImg = ShowPictureDialogFragment.newInstance();
                    Bundle arguments = new Bundle();
                    arguments.putString("Category", sParam);
                    displayImg.setArguments(arguments);
                    displayImg.show(manager, "dialog");
                }
                catch(Exception ex) {
                }

                return true;
			} else if(sFunc.equals("customurl")) {
				String[] strs = OtekLib.OtekStringSplit(sParam, "^^");
				if(strs.length >= 3) {
					String sWord 			= strs[0];
					String sWordNumber 		= strs[1];
					String sCourseLevel 	= strs[2];
					int nCourse				= Integer.parseInt(sCourseLevel);
					String sPackageName		= "";

					// Display language 2 selects one set of course apps and any other value the
					// second set, each indexed by levels 1 to 3.
					if(XYWordUtilities.iDisplayLanguage == 2) {
						switch(nCourse) {
							case 1:
								sPackageName = "com.selvilia.ivyword2000tch";
								break;
							case 2:
								sPackageName = "com.selvilia.ivyword4500tch";
								break;
							case 3:
								sPackageName = "com.selvilia.ivyword7000tch";
								break;
						}
					} else {
						switch(nCourse) {
							case 1:
								sPackageName = "com.selvilia.ivyword2000sch";
								break;
							case 2:
								sPackageName = "com.selvilia.ivyword4500sch";
								break;
							case 3:
								sPackageName = "com.selvilia.ivyword7000sch";
								break;
						}
					}

					PackageManager manager = saveActivity.getPackageManager();
					Intent i = manager.getLaunchIntentForPackage(sPackageName);
					if (i != null) {
						i.putExtra("func", 2);
						i.putExtra("wordnumber", Integer.parseInt(sWordNumber));
						i.putExtra("text", sWord);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						saveActivity.startActivity(i);
					} else {
						showBuyOtherCourseMessage(nCourse, sPackageName);
					}
				}
			} else {
				// An unrecognised command name loads the URL as an ordinary page.
				view.loadUrl(url);
			}

			// Returning true tells the web view this client handled the URL, so no default
			// navigation happens.
			return true;
		}

		// Runs after each load; for the similar page the target word is scrolled near the middle
		// of the usable height, otherwise the page starts at the top.
		@Override
		public void onPageFinished(WebView view, String url) {
			// At this point, webView contains valid target word position.
			if (m_bScrollToTargetWord) {
				Point ptScreen = OtekLib.getScreenSizeInDp(saveActivity);

				// 206 dp is reserved for buttons and the soft keyboard; e.g. a 640 dp screen gives
				// (640 - 206) / 2 - 30 = 187, so scrollToElement receives -187.
				int heightOfButtonAndSoftKeyBoard = 206;

				int nCenterOffset = (ptScreen.y - heightOfButtonAndSoftKeyBoard) / 2 - 30;

				String sJavaScript = "javascript:scrollToElement('targetword', ";
				sJavaScript += "-" + Integer.valueOf(nCenterOffset).toString();

				sJavaScript += ")";

				view.loadUrl(sJavaScript);

				m_bScrollToTargetWord = false;
			} else {
				view.loadUrl("javascript:window.scrollTo(0.0, 0.0);");
			}

			super.onPageFinished(view, url);
		}
	};

    /**
     * Applied once: the offset is reset to 0 before scrolling, so later loads of the page stay at
     * the top, and an offset of 0 skips the call.
     */
    private Runnable delayedSetVerbFormScrollPosition = new Runnable() {
        public void run() {
            if(m_iLastVerbFormContentScrollPosition > 0) {
                String sJavaScript = String.format("javascript:window.scrollTo(0.0, %d.0);", m_iLastVerbFormContentScrollPosition);
                m_iLastVerbFormContentScrollPosition = 0;

                webVerbForm.loadUrl(sJavaScript);
            }
        }
    };

    private Runnable delayedSetPhraseTableScrollPosition = new Runnable() {
        public void run() {
            if(m_iLastPhraseTableContentScrollPosition > 0) {
                String sJavaScript = String.format("javascript:window.scrollTo(0.0, %d.0);", m_iLastPhraseTableContentScrollPosition);
                m_iLastPhraseTableContentScrollPosition = 0;
                webPhraseTable.loadUrl(sJavaScript);
            }
        }
    };

	WebViewClient mWebClientVerbForm = new WebViewClient() { // As listener for webView.

        @Override
        public void onPageFinished(WebView view, String url) {
            Handler mDelayedHandler = new Handler();
            mDelayedHandler.postDelayed(delayedSetVerbFormScrollPosition, 300);
        }
    };

	WebViewClient mWebClientPhraseTable = new WebViewClient() { // As listener for webView.

		@Override
		public void onPageFinished(WebView view, String url) {
            Handler mDelayedHandler = new Handler();
            mDelayedHandler.postDelayed(delayedSetPhraseTableScrollPosition, 300);
		}
	};

	/**
	 * Runs when a clip ends; after restoring the volume it picks the next step by mode: a read-all
	 * sequence when m_nNextReadIndex is not -1, combined-sound reading, or a single clip. Each
	 * continuation re-posts delayedRead, and each terminal branch ends in stopAllAudioActions.
	 */
	private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			boolean bStopOtherActions = false;

			restoreVolume();

			if(m_nNextReadIndex != -1) {
				m_iWordSentReadingTimes++;

				// Repeats the same sentence until it has played the configured number of times;
				// e.g. with a setting of 2, the first end raises the counter to 1 and repeats, the
				// second raises it to 2 and moves on.
				if (m_iWordSentReadingTimes < XYWordUtilities.m_iWordSentReadingTimes) {
					// The same sentence will be read again.
					if (mDelayedReadHandler != null) {
						mDelayedReadHandler.removeCallbacks(delayedRead);
						mDelayedReadHandler = null;
					}

					mDelayedReadHandler = new Handler();
					mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
				} else {
					String[] parts;
					m_iWordSentReadingTimes = 0;

					// Moves to the next sentence, highlighting and scrolling to its element when
					// the entry names one.
					m_nNextReadIndex++;

					if (m_nNextReadIndex < arrayReadIndex.size()) {
						String item = arrayReadIndex.get(m_nNextReadIndex);
						parts = OtekLib.OtekStringSplit(item, ";;");
						String sFileName = parts[0];

						if(parts.length > 1) {
							String sDivID = parts[1];
							highlightSentence(sDivID);
							scrollToTable(sDivID, 0);
						}

						readAndSetVoiceFile(sFileName, XYWordUtilities.m_readAllTimeDelay);

						if (mDelayedReadHandler != null) {
							mDelayedReadHandler.removeCallbacks(delayedRead);
							mDelayedReadHandler = null;
						}

						mDelayedReadHandler = new Handler();
						mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
					} else { // This is the end of the unit.
                        m_iUnitReadintTimes++;

						// Loop mode restarts at sentence 0 without limit; the pass counter still
						// grows but is not checked in this branch.
						if(m_bPlayLoop) { // Read first sentence again.
							int i = 0;

							parts = OtekLib.OtekStringSplit(arrayReadIndex.get(i), ";;");
							String sFileName = parts[0];

							readAndSetVoiceFile(sFileName, XYWordUtilities.m_readAllTimeDelay + 500);


							if(parts.length > 1) {
								String sDivID = parts[1];
								highlightSentence(sDivID);
								scrollToTable(sDivID, 0);
							}

							m_nNextReadIndex = i;

							if (mDelayedReadHandler != null) {
								mDelayedReadHandler.removeCallbacks(delayedRead);
								mDelayedReadHandler = null;
							}

							mDelayedReadHandler = new Handler();
							mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay + 500);
						} else if(m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes) { // Play this unit again.
                            int i = 0;

                            parts = OtekLib.OtekStringSplit(arrayReadIndex.get(i), ";;");
                            String sFileName = parts[0];

                            readAndSetVoiceFile(sFileName, XYWordUtilities.m_readAllTimeDelay + 500);


                            if(parts.length > 1) {
                                String sDivID = parts[1];
                                highlightSentence(sDivID);
                                scrollToTable(sDivID, 0);
                            }

                            m_nNextReadIndex = i;

                            if (mDelayedReadHandler != null) {
                                mDelayedReadHandler.removeCallbacks(delayedRead);
                                mDelayedReadHandler = null;
                            }

                            mDelayedReadHandler = new Handler();
                            mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay + 500);
                        } else { // This is the end of the unit.
                            m_iUnitReadintTimes = 0;

                            // After the last pass, auto-play-next goes to the next word with
                            // read-all requested (action 1); when there is no next word, or
                            // auto-play is off, playback stops.
                            if(XYWordUtilities.m_bAutoPlayNext) {
                                stopAllAudioActions(true);
                                if(!goNextWord(1)) {
                                    bStopOtherActions = true;
                                }
                            } else {
                                bStopOtherActions = true;
                            }
                        }
					}
				}
			} else if(m_bReadCombinedWordSound) {
                // Same repeat rules for the combined word sound, restarting from the top of the
                // page; auto-play-next uses action 2 so the next word plays its combined sound.
                m_iUnitReadintTimes++;

                if(m_bPlayLoop) {
                    webview.loadUrl("javascript:window.scrollTo(0.0, 0.0)");

                    String sFileLocation = m_curWordData.get_sCombinedWordSound();

                    if (sFileLocation.length() > 0) {
                        long nDelayTime = XYWordUtilities.m_readAllTimeDelay + 500;
                        readAndSetVoiceFile(sFileLocation, nDelayTime);

                        if (mDelayedReadHandler != null) {
                            mDelayedReadHandler.removeCallbacks(delayedRead);
                            mDelayedReadHandler = null;
                        }

                        mDelayedReadHandler = new Handler();
                        mDelayedReadHandler.postDelayed(delayedRead, nDelayTime);
                    } else {
                        bStopOtherActions = true;
                    }
                } else if(m_iUnitReadintTimes< XYWordUtilities.m_iUnitReadingTimes) { // Read this unit again.
                    webview.loadUrl("javascript:window.scrollTo(0.0, 0.0)");

                    String sFileLocation = m_curWordData.get_sCombinedWordSound();

                    if (sFileLocation.length() > 0) {
                        long nDelayTime = XYWordUtilities.m_readAllTimeDelay + 500;
                        readAndSetVoiceFile(sFileLocation, nDelayTime);

                        if (mDelayedReadHandler != null) {
                            mDelayedReadHandler.removeCallbacks(delayedRead);
                            mDelayedReadHandler = null;
                        }

                        mDelayedReadHandler = new Handler();
                        mDelayedReadHandler.postDelayed(delayedRead, nDelayTime);
                    } else {
                        bStopOtherActions = true;
                    }
                } else { // This is the end of this unit.
                    // After the last pass the counter resets; the || means goNextWord runs only
                    // when auto-play-next is on.
                    m_iUnitReadintTimes = 0;

                    stopAllAudioActions(true);
                    if(!XYWordUtilities.m_bAutoPlayNext || !goNextWord(2)) {
                        bStopOtherActions = true;
                    }
                }
            } else {
                // A single clip repeats only in loop mode, replaying the file prepared earlier
                // without preparing it again.
                if(m_bPlayLoop) {
                    if (mDelayedReadHandler != null) {
                        mDelayedReadHandler.removeCallbacks(delayedRead);
                        mDelayedReadHandler = null;
                    }

                    mDelayedReadHandler = new Handler();
                    mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
                } else {
                    bStopOtherActions = true;
                }
            }

			if(bStopOtherActions)
			{
				stopAllAudioActions(true);
			}
		}
	};

	/**
	 * Drops its own handler first, so a non-null handler always means a read is still pending,
	 * then lowers the volume if the clip asked for it and starts playback with finishPlaying as
	 * the completion listener.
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
	 * Posted by ShowWordDetail after the page is shown; runs read-all as if the button had been
	 * pressed.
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
     * Posted by ShowWordDetail for the combined sound; runs the explain button's action once the
     * delay passes.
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
	 * Full reset of playback: the screen-on flag, loop icon, all three pending callbacks,
	 * optionally the background service, the player and recorder, the read counters and the read
	 * buttons' icons. It returns at once when there is no activity or window.
	 */
	protected void stopAllAudioActions(boolean bStopBackgroundPlay) {
		if(getActivity() == null) {
			return;
		}

		if(getActivity().getWindow() == null) {
			return;
		}

		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        restorePlayLoopIcon();

		// Remove possible delayed actions;
		if(mDelayedReadHandler != null) {
			mDelayedReadHandler.removeCallbacks(delayedRead);
			mDelayedReadHandler = null;
		}

		if(mDelayedReadAllHandler != null) {
			mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
			mDelayedReadAllHandler = null;
		}

		if(mDelayedReadAll_ExplainHandler != null)
		{
			mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
			mDelayedReadAll_ExplainHandler = null;
		}

		if(bStopBackgroundPlay) {
			if (XYWordUtilities.m_bBackgroundPlay) {
				if (XYWordUtilities.playMusicService != null) {
					XYWordUtilities.playMusicService.stopAllAudioActions();
				}
			}
		}

		XYWordUtilities.stopAudio();
		XYWordUtilities.StopRecord();

		// With these reset, the next finishPlaying takes the single-clip branch.
		m_nNextReadIndex = -1;
        m_iWordSentReadingTimes = 0;
        m_iUnitReadintTimes = 0;
		m_bReadCombinedWordSound = false;

		if(btnReadAll != null) {
			btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.dict_read_all));
		}

		if(btnReadAll_Explain != null) {
			btnReadAll_Explain.setBackground(saveActivity.getResources().getDrawable(R.drawable.dict_read_all_explain));
		}
	}

	/**
	 * Extracts the voice data named before the first ";" into a file with a fixed name and hands
	 * that file to the player with the given delay; any ";" part turns volume adjustment on for
	 * this clip. Returns the full path of that file.
	 */
	private String readAndSetVoiceFile(String sCurVoicePath, long nDelayTime) {
		String[] parts = OtekLib.OtekStringSplit(sCurVoicePath, ";");
		String sAudioFileName = parts[0];

		if (parts.length > 1) {
			m_bAdjustVolume = true;
		} else
			m_bAdjustVolume = false;

		XYWordDataAccess db = new XYWordDataAccess(saveActivity);
		db.getVoiceData(sAudioFileName, 1, "word_audio_file.mp3");

		XYWordUtilities.setVoiceFile(saveActivity, "word_audio_file.mp3", true, nDelayTime);
		return XYWordUtilities.FILE_PATH + "word_audio_file.mp3";
	}

	/**
	 * Saves the stream volume, raised to at least 5, and sets the stream to that value times the
	 * configured factor; e.g. volume 10 with factor 0.6 becomes 6, and volume 3 is treated as 5
	 * and becomes 3.
	 */
	private void adjustVolume() {
		if (m_bAdjustVolume) {
			AudioManager audioManager = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE);
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			if (currentVolume <= 5) {
				// The current volume is too low to be adjusted.
				m_iSaveVolumeLevel = 5;
			} else {
				m_iSaveVolumeLevel = currentVolume;
			}

			// The flag records that a change was made, so restoreVolume acts exactly once per
			// change.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (m_iSaveVolumeLevel * XYWordUtilities.m_adjustVolumeFactor), 0);
			m_bVolumeLowered = true;
		}
	}

	/**
	 * Sets back the saved level, never below 5, so a clip started at a lower volume leaves the
	 * stream at 5.
	 */
	private void restoreVolume() {
		if (m_bVolumeLowered) {
			if(m_iSaveVolumeLevel < 5)
			{
				m_iSaveVolumeLevel = 5;
			}

			AudioManager audioManager = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_iSaveVolumeLevel, 0);
			m_bVolumeLowered = false;
		}
	}

	/**
	 * Acts only while the stop icon is shown; it also stops the current audio, since that icon
	 * marks a clip as playing.
	 */
	private void restorePlayLoopIcon() {
		if(m_bShowStopIconOnPlayLoopButton) {
			m_bShowStopIconOnPlayLoopButton = false;
            XYWordUtilities.stopAudio();
			btnPlayLoop.setBackgroundResource(R.drawable.dict_loop_status);
		}
	}

	/**
	 * A new View is used when nothing has focus so the call still has a view to pass.
	 */
	private void showSoftKeyboard() {
		InputMethodManager IMM = (InputMethodManager) saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		IMM.showSoftInput(saveActivity.getCurrentFocus() == null ? new View(saveActivity) : saveActivity
				.getCurrentFocus(), 0);
	}

	private void hideSoftKeyboard() {
		InputMethodManager IMM = (InputMethodManager) saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		IMM.hideSoftInputFromWindow((saveActivity.getCurrentFocus() == null ? new View(saveActivity) : saveActivity
				.getCurrentFocus()).getWindowToken(), 0);
	}

	/**
	 * Returns to the detail view from another view; a repeat press on the detail view does
	 * nothing.
	 */
	private void doClickDetails() {
		if(m_CurDetailDataType == 1) {
			return;
		}

		btnSimilarWord.setSelected(false);

		showDetailContent(1, false);
		m_CurDetailDataType = 1;
		btnDetails.setSelected(true);
	}

	/**
	 * Wraps the cached similar-word body in the shared header and loads it; an empty body yields a
	 * page with only the header.
	 */
	private void showSimilarWord() {
		OtekLib lib = new OtekLib(saveActivity);
		String text = "";
		text += lib.CreateHtmlHead(saveActivity, m_ScreenWidth, -1,
				XYWordUtilities.m_iFontSize, kWebContentLeftMargin, kWebContentRightMargin, kWebContentTopMargin,
				6, "templates/header-template.htm", "dictstyle",
				"dictionary_bkground.png", "");

		text += m_sSimilarWordContentBody;

		text += "</body></html>";

		try {
			webview.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "utf-8", "about:blank");
		} catch (Exception ex) {
		}
	}

	/**
	 * Appends up to three tables to m_sSimilarWordContentBody: words before curIndex, the current
	 * word inside the div "targetword" with a TARGETWORD span, and the rest. With curIndex -1
	 * every word goes into the last table; language1 and language2 choose the one-byte or two-byte
	 * CSS classes.
	 */
	private void generateSimilarWordHtml(ArrayList<WordData> arrayData, int curIndex, int language1, int language2) {
		int start = 0;
		String language2Class;
		WordData wordData;
		String sTrans, sWord;
		String sTemplate = "<tr valign=\"middle\">\n" +
						   "<td colspan=\"2\"><a href=\"similar:%search\" class=\"%sourcelangclass\">%word</a></td>\n" +
						   "</tr>\n" +
						   "<tr valign=\"middle\">\n" +
						   "<td width=\"10\"></td>\n" +
						   "<td><a href=\"similar:%search\" class=\"%targetlangclass\">%trans</a></td>\n" +
						   "</tr>\n";

		sTemplate = sTemplate.replace("%sourcelangclass", language1 == 1 ? "ONEBYTESOURCE" : "TWOBYTESOURCE");
		language2Class = language2 == 1 ? "ONEBYTETRANS" : "TWOBYTETRANS";
		sTemplate = sTemplate.replace("%targetlangclass", language2Class);

		// A curIndex of 0 gives no first table; e.g. curIndex 3 puts rows 0 to 2 in the first
		// table, row 3 in the target block, and row 4 onward in the last.
		if(curIndex > 0) // Has previous words.
		{
			m_sSimilarWordContentBody += "<table width=\"100%\" cellpadding=\"5\" cellspacing=\"2\" border=\"0\" class='main_style'>\n";

			for(int i = 0; i < curIndex; i++) {
				wordData = arrayData.get(i);
				sWord = wordData.get_sWord();
				sTrans = wordData.get_sTranslation();

				// A word from another course gets that course's short name appended after its
				// translation.
				if(wordData.get_iCourseLevel() != 0 && wordData.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel) {
					String sCourseName = "";
					switch(wordData.get_iCourseLevel()) {
						case 1:
							sCourseName = getString(R.string.CourseLevel1AbbrNameKey);
							break;
						case 2:
							sCourseName = getString(R.string.CourseLevel2AbbrNameKey);
							break;
						case 3:
							sCourseName = getString(R.string.CourseLevel3AbbrNameKey);
							break;
					}
					if(sCourseName.length() > 0) {
						sTrans = String.format("%s&nbsp;&nbsp;<span class=\"COURSE_NAME\">[%s]</span>", sTrans, sCourseName);
					}
				}

				String sSearch = String.format("%s^^%d^^%d^^%d", sWord, wordData.get_iWordNumber(), wordData.get_iWordIndex(), wordData.get_iCourseLevel());
				// Encoded so the whole parameter stays one URL; shouldOverrideUrlLoading decodes
				// it before splitting on ":" and "^^".
				sSearch = Uri.encode(sSearch);
				String sItem = sTemplate.replace("%search", sSearch);

				sSearch = String.format("%s", sWord);
				sItem = sItem.replace("%word", sSearch);
				sSearch = String.format("%s", sTrans);
				sItem = sItem.replace("%trans", sSearch);

				m_sSimilarWordContentBody += sItem;
			}
			
			m_sSimilarWordContentBody += "</table>\n";
			start = curIndex;
		}

		// The current word's block carries the id that onPageFinished scrolls to.
		if(curIndex >= 0) {
			wordData = arrayData.get(curIndex);
			String sItem = sTemplate;
			sWord = wordData.get_sWord();
			sTrans = wordData.get_sTranslation();

			if(wordData.get_iCourseLevel() != 0 && wordData.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel) {
				String sCourseName = "";
				switch(wordData.get_iCourseLevel()) {
					case 1:
						sCourseName = getString(R.string.CourseLevel1AbbrNameKey);
						break;
					case 2:
						sCourseName = getString(R.string.CourseLevel2AbbrNameKey);
						break;
					case 3:
						sCourseName = getString(R.string.CourseLevel3AbbrNameKey);
						break;
				}
				if(sCourseName.length() > 0) {
					sTrans = String.format("%s&nbsp;&nbsp;<span class=\"COURSE_NAME\">[%s]</span>", sTrans, sCourseName);
				}
			}

			String sSearch = String.format("%s^^%d^^%d^^%d", sWord, wordData.get_iWordNumber(), wordData.get_iWordIndex(), wordData.get_iCourseLevel());

			sSearch = Uri.encode(sSearch);
			sItem = sItem.replace("%search", sSearch);

			sSearch = String.format("<span class='TARGETWORD'>%s</span>", sWord);
			sItem = sItem.replace("%word", sSearch);
			sSearch = String.format("%s", sTrans);
			sItem = sItem.replace("%trans", sSearch);

			m_sSimilarWordContentBody += "<div id='targetword'>\n";
			m_sSimilarWordContentBody += "<table width=\"100%\" cellpadding=\"5\" cellspacing=\"2\" border=\"0\" class='main_style'>\n";
			m_sSimilarWordContentBody += sItem;
			m_sSimilarWordContentBody += "</table></div>\n";
			start = curIndex + 1;
		}

		// start is 0 with no target, curIndex + 1 after a target, so each word is written exactly
		// once.
		if(start < arrayData.size()) {
			m_sSimilarWordContentBody += "<table width=\"100%\" cellpadding=\"5\" cellspacing=\"2\" border=\"0\" class='main_style'>\n";
			for(int i = start; i < arrayData.size(); i++) {
				wordData = arrayData.get(i);
				sWord = wordData.get_sWord();
				sTrans = wordData.get_sTranslation();

				if(wordData.get_iCourseLevel() != 0 && wordData.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel) {
					String sCourseName = "";
					switch(wordData.get_iCourseLevel()) {
						case 1:
							sCourseName = getString(R.string.CourseLevel1AbbrNameKey);
							break;
						case 2:
							sCourseName = getString(R.string.CourseLevel2AbbrNameKey);
							break;
						case 3:
							sCourseName = getString(R.string.CourseLevel3AbbrNameKey);
							break;
					}

					if(sCourseName.length() > 0) {
						sTrans = String.format("%s&nbsp;&nbsp;<span class=\"COURSE_NAME\">[%s]</span>", sTrans, sCourseName);
					}
				}

				String sSearch = String.format("%s^^%d^^%d^^%d", sWord, wordData.get_iWordNumber(), wordData.get_iWordIndex(), wordData.get_iCourseLevel());

				sSearch = Uri.encode(sSearch);
				String sItem = sTemplate.replace("%search", sSearch);

				sSearch = String.format("%s", sWord);
				sItem = sItem.replace("%word", sSearch);
				sSearch = String.format("%s", sTrans);
				sItem = sItem.replace("%trans", sSearch);

				m_sSimilarWordContentBody += sItem;
			}
			m_sSimilarWordContentBody += "</table>\n";
		}
	}

	/**
	 * Steps to the position one below m_sWordIndex; returns false with no position, at position 1
	 * or below, or when no word is found there. On success audio stops and the word is shown with
	 * the left slide and a history entry.
	 */
	private boolean goPrevWord() {
		boolean bSucc = false;

		if(m_sWordIndex.length() > 0) {
			int iWordRecordIndex = Integer.parseInt(m_sWordIndex);
			if(iWordRecordIndex <= 1) {
				return bSucc;
			}

			iWordRecordIndex--;
			int iWordNumber = -1;
			String sWord = "";
			int iWordInOtherCourseLevel = -1;

			ArrayList<DictionaryData> arrayDictionaryData = new ArrayList<DictionaryData>();
			XYWordDataAccess db = new XYWordDataAccess(saveActivity);
			db.getWordsByRecordIndex(iWordRecordIndex, iWordRecordIndex, arrayDictionaryData, XYWordUtilities.m_bShowCombinedWordData);

			String sWordIndex = "";
			if(arrayDictionaryData.size() > 0) {
				// Only the last returned entry is used.
				DictionaryData dictData = arrayDictionaryData.get(arrayDictionaryData.size() - 1);
				sWord               = dictData.get_sWord();
				iWordNumber         = dictData.get_iWordNumber();
				sWordIndex          = String.format("%d", dictData.get_rowid());

				if(dictData.get_iCourseLevel() != 0 && dictData.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel) {
					iWordInOtherCourseLevel = dictData.get_iCourseLevel();
				}
			}

			if(sWord.length() > 0) {
				stopAllAudioActions(true);
                m_bShowByPrevNextButton = true;
				ShowWordDetail(sWord, iWordNumber, sWordIndex, true, 0, kGoPrevWebPage, iWordInOtherCourseLevel);
				bSucc = true;
			}
		}

		return bSucc;
	}

	/**
	 * Same as goPrevWord for the position one above, with no bound other than the lookup itself;
	 * nCurAction is passed on as iReadAllAfterShow, where 1 queues read-all, 2 the combined sound,
	 * and 0 nothing.
	 */
	private boolean goNextWord(int nCurAction) {
		boolean bSucc = false;

		if(m_sWordIndex.length() > 0) {
			int iWordRecordIndex = Integer.parseInt(m_sWordIndex);
		    iWordRecordIndex++;
			String sWord = "";
			int iWordNumber = -1;
			int iWordInOtherCourseLevel = -1;

			ArrayList<DictionaryData> arrayDictionaryData = new ArrayList<DictionaryData>();
			XYWordDataAccess db = new XYWordDataAccess(saveActivity);
			db.getWordsByRecordIndex(iWordRecordIndex, iWordRecordIndex, arrayDictionaryData, XYWordUtilities.m_bShowCombinedWordData);

			String sWordIndex = "";
			if(arrayDictionaryData.size() > 0) {
				DictionaryData dictData = arrayDictionaryData.get(arrayDictionaryData.size() - 1);
				sWord = dictData.get_sWord();
				iWordNumber = dictData.get_iWordNumber();
				sWordIndex = String.format("%d", dictData.get_rowid());

				if(dictData.get_iCourseLevel() != 0 && dictData.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel) {
					iWordInOtherCourseLevel = dictData.get_iCourseLevel();
				}
			}

			if(sWord.length() > 0) {
				stopAllAudioActions(true);
                m_bShowByPrevNextButton = true;
				ShowWordDetail(sWord, iWordNumber, sWordIndex, true, nCurAction, kGoNextWebPage, iWordInOtherCourseLevel);
				bSucc = true;
			}
		}

		return bSucc;
	}

	/**
	 * A false result means no earlier word could be shown, which the user sees as a short message.
	 */
	private void doClickPrev() {
        boolean bSucc = goPrevWord();
		if(!bSucc) {
			Toast.makeText(saveActivity, R.string.AlreadyFirstWordKey, Toast.LENGTH_SHORT).show();
		}
	}

	private void doClickNext() {
		int nCurAction = 0;

		boolean bSucc = goNextWord(nCurAction);
		if(!bSucc) {
			Toast.makeText(saveActivity, R.string.AlreadyLastWordKey, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Swipes act only while the detail layout is visible; a left swipe moves to the next word.
	 */
	private void swipeLeft() {
        if(LayoutWeb.getVisibility() != View.VISIBLE) {
            return;
        }

		doClickNext();
	}

	private void swipeRight() {
        if(LayoutWeb.getVisibility() != View.VISIBLE) {
            return;
        }

		doClickPrev();
	}

	/**
	 * Works as a toggle: if anything plays or is queued it stops; otherwise it starts reading all
	 * sentences from the first, in the background service when enabled, else through the
	 * foreground chain in finishPlaying.
	 */
	private void doClickReadAll() {
		if (arrayReadIndex.size() <= 0)
			return;

		// Sentences are highlighted in the detail page, so the similar page is left first.
		if(btnSimilarWord.isSelected()) {
			doClickDetails();
		}

        restorePlayLoopIcon();

		boolean bIsPlayingAudio = false;

		if(XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null) {
			bIsPlayingAudio = XYWordUtilities.playMusicService.isPlaying();
		}

		// Any pending delayed step counts as playing, so a press during the delay before a clip
		// starts also stops it.
		if (bIsPlayingAudio || (XYWordUtilities.IsPlayingAudio() || mDelayedReadHandler != null
									|| mDelayedReadAllHandler != null
									|| mDelayedReadAll_ExplainHandler != null)) {

			stopAllAudioActions(true);
		} else {
			stopAllAudioActions(true);
			// Keeps the screen on while reading; stopAllAudioActions clears the flag.
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			btnReadAll.setBackgroundResource(R.drawable.dict_stop_read);
			webview.loadUrl("javascript:window.scrollTo(0.0, 0.0)");

			if(XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null) {
				String[] parts;
				parts = OtekLib.OtekStringSplit(arrayReadIndex.get(0), ";;");

				if(parts.length > 1) {
					String sDivID = parts[1];
					highlightSentence(sDivID);
				}

				// The service receives its own copy of the list, starting at index 0 with the
				// current loop mode.
				ArrayList<String> sArrayAudioFile = new ArrayList<String>(arrayReadIndex);
				XYWordUtilities.playMusicService.setArrayList(sArrayAudioFile, 0, 0, m_bPlayLoop, false, wordsFragment.this);
			} else {
				// Setting the index to 0 routes the end of each clip to the read-all branch of
				// finishPlaying.
				m_nNextReadIndex = 0;

				String[] parts;
				parts = OtekLib.OtekStringSplit(arrayReadIndex.get(0), ";;");
				String sCurVoicePath = parts[0];
				readAndSetVoiceFile(sCurVoicePath, 500);

				if(parts.length > 1) {
					String sDivID = parts[1];
					highlightSentence(sDivID);
				}

				readAndSetVoiceFile(sCurVoicePath, 500);
				if (mDelayedReadHandler != null) {
					mDelayedReadHandler.removeCallbacks(delayedRead);
					mDelayedReadHandler = null;
				}

				mDelayedReadHandler = new Handler();
				mDelayedReadHandler.postDelayed(delayedRead, 500);
			}
		}
	}

	/**
	 * Toggle for the combined word sound: a press while it plays stops it; otherwise, when the
	 * word has a combined sound, it plays once from the top of the page and the button shows the
	 * stop icon.
	 */
	private void doClickReadAll_Explain() {
        if(btnSimilarWord.isSelected()) {
            doClickDetails();
        }

        webview.loadUrl("javascript:hideindicator();");
        restorePlayLoopIcon();

        if(m_bReadCombinedWordSound) {
            stopAllAudioActions(true);
        } else {
            stopAllAudioActions(true);
            webview.loadUrl("javascript:window.scrollTo(0.0, 0.0)");

            String sFileLocation = m_curWordData.get_sCombinedWordSound();

            // A word without a combined sound only stops audio and leaves the button as it was.
            if (sFileLocation.length() > 0) {
                m_bReadCombinedWordSound = true;

                if(XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null) {
                    List<String> sArrayAudioFile = new ArrayList<String>();
                    sArrayAudioFile.add(sFileLocation);
                    XYWordUtilities.playMusicService.setArrayList(new ArrayList<String>(sArrayAudioFile), 4, 0, m_bPlayLoop, false, wordsFragment.this);
                }
                else {
                    readAndSetVoiceFile(sFileLocation, 500);

                    if (mDelayedReadHandler != null) {
                        mDelayedReadHandler.removeCallbacks(delayedRead);
                        mDelayedReadHandler = null;
                    }

                    mDelayedReadHandler = new Handler();
                    mDelayedReadHandler.postDelayed(delayedRead, 500);
                }

                btnReadAll_Explain.setBackgroundResource(R.drawable.dict_stop_read);
            }
        }
	}

    /**
     * Passes the current word to the note dialog; result 1 shows the word again without history,
     * which reads the note afresh.
     */
    private void doClickEditMyNode() {
		stopAllAudioActions(true);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        EditMyNodeDialogFragment editMyNoteDialog = EditMyNodeDialogFragment.newInstance();
        Bundle bundle= new Bundle();

        bundle.putInt("WordNumber", m_curWordData.get_iWordNumber());
        bundle.putString("Word", m_curWordData.get_sWord());
        ResultReceiver receiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if(resultCode ==1) {
                    ShowWordDetail(m_curWordData.get_sWord(), m_curWordData.get_iWordNumber(), String.valueOf(m_curWordData.get_iWordIndex()), false, 0, 0, -1);
                }
            }
        };
        bundle.putParcelable("Receiver", receiver);
        editMyNoteDialog.setArguments(bundle);
        editMyNoteDialog.show(ft, "dialog");
	}

	/**
	 * Toggles the word in the current bookmark table and swaps the icon class in the cached HTML
	 * (s1 when not bookmarked, s2 when bookmarked), then redraws from the cache without rebuilding
	 * it.
	 */
	private void clickBookmark() {
		UserDataAccess userDB = new UserDataAccess(saveActivity);
		String s;

		if(m_bWordInBookmark) {
			userDB.removeItemFromBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), m_curWordData.get_sWord(), m_curWordData.get_iWordNumber());
			m_sWordDetailContentBody = m_sWordDetailContentBody.replace("class='s2'", "class='s1'");
			m_bWordInBookmark = false;
		} else {
            // The stored translation is the brief one with parenthesised text removed.
            s = XYWordUtilities.removeTextInParenthesis(getActivity(), m_curWordData.get_sBriefTranslation(), 12);
            userDB.addItemToBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), m_curWordData.get_sWord(), s, m_curWordData.get_iWordNumber());
			m_sWordDetailContentBody = m_sWordDetailContentBody.replace("class='s1'", "class='s2'");
			m_bWordInBookmark = true;
		}

		showDetailContent(1, false);
	}

	/**
	 * Compares the database with m_bWordInBookmark and redraws only when they differ.
	 */
	private void updateWordInBookmarkStatus() {
		UserDataAccess userDB = new UserDataAccess(saveActivity);
		boolean bWordInBookmark;

		int res = userDB.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), m_curWordData.get_sWord(), m_curWordData.get_iWordNumber());
		if(res > 0) {
			bWordInBookmark = true;
		} else {
			bWordInBookmark = false;
		}

		// Nothing changed, so the page is left as it is.
		if(bWordInBookmark == m_bWordInBookmark) {
			return;
		}

		if(!bWordInBookmark) {
			m_sWordDetailContentBody = m_sWordDetailContentBody.replace("class='s2'", "class='s1'");
			m_bWordInBookmark = false;
		} else {
			m_sWordDetailContentBody = m_sWordDetailContentBody.replace("class='s1'", "class='s2'");
			m_bWordInBookmark = true;
		}

		showDetailContent(1, false);
	}

    /**
     * Only switches panes; the dictionary pane's content is not reloaded.
     */
    private void doClickDictionaryMode() {
        btnDictionaryMode.setSelected(true);
        btnPhraseMode.setSelected(false);
        btnVerbFormMode.setSelected(false);
        layoutDictionaryView.setVisibility(View.VISIBLE);
        layoutPhraseView.setVisibility(View.INVISIBLE);
        layoutVerbFormView.setVisibility(View.INVISIBLE);

        m_iContentType = kWordDetailContentType;
    }

    /**
     * Builds the phrase table page on first use: a header per lead character followed by its
     * phrase rows, each group closed with "</table>" before the next one and after the last.
     */
    private void doClickPhraseMode() {
        btnDictionaryMode.setSelected(false);
        btnPhraseMode.setSelected(true);
        btnVerbFormMode.setSelected(false);

        if(!m_bPhraseContentLoaded) {
            List<PhraseLeadCharData> phraseLeadCharData = new ArrayList<PhraseLeadCharData>();

            XYWordDataAccess db = new XYWordDataAccess(saveActivity);
            db.readPhraseLeadCharData(phraseLeadCharData);

            StringBuilder builder = new StringBuilder("");
            OtekLib lib = new OtekLib(saveActivity);
            String sLeadCharTemplate;
            String sPhraseTemplate;
            Resources r;
            int nWidth = 20;

            builder.append(lib.CreateHtmlHead(saveActivity, m_ScreenWidth,
                    -1,
                    XYWordUtilities.m_iFontSize,
                    kWebContentLeftMargin, kWebContentLeftMargin, kWebContentTopMargin, nWidth,
                    "templates/verbform-header-template.htm",
                    "tablestyle",
                    "",
                    ""));

            sLeadCharTemplate = OtekLib.getTextFromFileInResource("templates/phrase-leadchar-template.htm", saveActivity);
            sPhraseTemplate = OtekLib.getTextFromFileInResource("templates/phrase-row-template.htm", saveActivity);

            r = saveActivity.getResources();

            for(int i = 0; i < phraseLeadCharData.size(); i++) {
                PhraseLeadCharData leadCharData = phraseLeadCharData.get(i);
                if(i > 0) {
                    builder.append("</table>\n");
                }

                String sHeader = leadCharData.sLeadChar;

                builder.append(sLeadCharTemplate.replace("%header", sHeader));

                for(int j = 0; j < leadCharData.arrayPhrase.size(); j++) {
                    PhraseData phraseData = leadCharData.arrayPhrase.get(j);

                    String sPhraseData = sPhraseTemplate.replace("%phrase", phraseData.sPhrase);
                    sPhraseData = sPhraseData.replace("%translation", phraseData.sTranslation);

                    builder.append(sPhraseData);
                }
            }

            builder.append("</table>\n");
            builder.append("</body></html>");

            webPhraseTable.loadDataWithBaseURL("file:///android_asset/", builder.toString(), "text/html", "utf-8", null);

            m_bPhraseContentLoaded = true;
        }

        layoutDictionaryView.setVisibility(View.INVISIBLE);
        layoutPhraseView.setVisibility(View.VISIBLE);
        layoutVerbFormView.setVisibility(View.INVISIBLE);

        m_iContentType = kPhraseTableContentType;
    }

	/**
	 * Builds the verb form page on first use; rows arrive grouped by type, and each new type
	 * closes the previous table and opens one headed by the string resource "VerbFormType<n>Key",
	 * e.g. type 2 uses VerbFormType2Key.
	 */
	private void doClickVerbFormMode() {
        // Unlike the other mode switches, this one stops all audio first.
        stopAllAudioActions(true);

		btnDictionaryMode.setSelected(false);
		btnPhraseMode.setSelected(false);
		btnVerbFormMode.setSelected(true);
		layoutDictionaryView.setVisibility(View.INVISIBLE);
        layoutPhraseView.setVisibility(View.INVISIBLE);
        layoutVerbFormView.setVisibility(View.VISIBLE);

        if(!m_bVerbFormContentLoaded) {
            List<VerbFormData> verbFormData = new ArrayList<VerbFormData>();

            XYWordDataAccess db = new XYWordDataAccess(saveActivity);
            db.readVerbFormData(verbFormData);

            StringBuilder builder = new StringBuilder("");
            OtekLib lib = new OtekLib(saveActivity);
            String sTypeTemplate;
            String sRowTemplate;
            Resources r;
            int nVerbFormType = -1;
            int nWidth = 20;

            builder.append(lib.CreateHtmlHead(saveActivity, m_ScreenWidth,
                    -1,
                    XYWordUtilities.m_iFontSize,
                    kWebContentLeftMargin, kWebContentLeftMargin, kWebContentTopMargin, nWidth,
                    "templates/verbform-header-template.htm",
                    "tablestyle",
                    "",
                    ""));

            sTypeTemplate = OtekLib.getTextFromFileInResource("templates/verbform-type-template.htm", saveActivity);
            sRowTemplate = OtekLib.getTextFromFileInResource("templates/verbform-row-template.htm", saveActivity);

            r = saveActivity.getResources();

            for(int i = 0; i < verbFormData.size(); i++)
            {
                VerbFormData verbForm = verbFormData.get(i);
                // The first row always starts a table because nVerbFormType begins at -1.
                if(verbForm.m_iVerbFormType != nVerbFormType) {
                    if (nVerbFormType != -1) {
                        builder.append("</table>\n");
                    }

                    nVerbFormType = verbForm.m_iVerbFormType;

                    int resId = r.getIdentifier(String.format("VerbFormType%dKey", nVerbFormType), "string", saveActivity.getPackageName());
                    String sHeader = r.getString(resId);

                    builder.append(sTypeTemplate.replace("%header", sHeader));
                }

                String sRowData = sRowTemplate.replace("%root", verbForm.m_sRootForm);
                sRowData = sRowData.replace("%past", verbForm.m_sPastForm);
                sRowData = sRowData.replace("%pp", verbForm.m_sPPForm);
                sRowData = sRowData.replace("%translation", verbForm.m_sTranslation);

                builder.append(sRowData);
            }

            builder.append("</table>\n");
            builder.append("</body></html>");

            webVerbForm.loadDataWithBaseURL("file:///android_asset/", builder.toString(), "text/html", "utf-8", null);

            m_bVerbFormContentLoaded = true;
        }

		m_iContentType = kVerbFormTableContentType;
	}

	/**
	 * The back and forward buttons are enabled exactly when their lists are non-empty.
	 */
	private void updateDirectionButtonStatus() {
		if(arrayBackWord.size() > 0) {
			btnGoBack.setEnabled(true);
		} else {
			btnGoBack.setEnabled(false);
		}

		if(arrayForwardWord.size() > 0) {
			btnGoForward.setEnabled(true);
		} else {
			btnGoForward.setEnabled(false);
		}
	}

	/**
	 * Prev is enabled above row 1 and Next below the largest order number; e.g. with a maximum of
	 * 2000, row 2000 disables Next and row 1 disables Prev.
	 */
	private void updatePrevNextButtonStatus() {
        if(m_curWordData.get_rowid() > 1) {
            btnPrev.setEnabled(true);
        }
        else {
            btnPrev.setEnabled(false);
        }

        if(m_curWordData.get_rowid() < m_iMaxNumberInWordDataOrder) {
            btnNext.setEnabled(true);
        }
        else {
            btnNext.setEnabled(false);
        }
    }

	private void setListListeners() {
        list_wordList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state other than idle (0) hides the soft keyboard.
                if (scrollState != 0) { // Not idle
                    hideSoftKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

		list_wordList.setOnItemClickListener(didSelectRowAtIndexPath);
	}

	/**
	 * iCurDisplayMode becomes 1, which marks the detail view for the back key and the bar button.
	 */
	private void switchToWebLayout() {
		LayoutList.setVisibility(View.GONE);
		LayoutWeb.setVisibility(View.VISIBLE);

		iCurDisplayMode = kWordDetailContentType;
	}

	private void switchToListLayout() {
		LayoutWeb.setVisibility(View.GONE);
		LayoutList.setVisibility(View.VISIBLE);

		iCurDisplayMode = 0;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Highlights the tapped row in whichever adapter is current, reads the word from the history
	 * list (list type 1 or no search results) or from the search results, and posts ShowWordDetail
	 * 100 ms later.
	 */
	private OnItemClickListener didSelectRowAtIndexPath = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,	int index, long arg3)
		{
			if(twoRowListItemAdapter != null){
				twoRowListItemAdapter.setSelectedPosition(index);
			}
			else {
				oneRowListItemAdapter.setSelectedPosition(index);
			}

			hideSoftKeyboard();

            int iWordInOtherCourseLevel = -1;

			String sWord = "";
			String sWordIndex = "";
			int iWordNumber = -1;

            boolean bLookupHistoryList = (m_CurWordListType == 1) || (searchData.size() <= 0);
            if (bLookupHistoryList){
                if(index < m_arrayLookupWord.size())
				{
					LookupHistoryData w = m_arrayLookupWord.get(index);
                    sWord = w.get_sWord();
                    // History entries carry no order position, so the word is read by its number
                    // alone.
                    sWordIndex = "";
                    iWordNumber = w.get_iWordNumber();
                }
            } else {
            if(index < searchData.size() && index < searchData.size()) {
                    DictionaryData w = searchData.get(index);
                    sWord = w.get_sWord();
                    sWordIndex = String.format("%d", w.get_rowid());
                    iWordNumber = w.get_iWordNumber();

                    // Any level different from the current one is passed on; ShowWordDetail treats
                    // 0 or below as this course.
                    if(w.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel) {
                        iWordInOtherCourseLevel = w.get_iCourseLevel();
                    }
				}
			}

			if(sWord.length() > 0) {
                // The final true makes the runnable reload the history list after showing the
                // word.
                final ShowWordDetailRunnable runnable = new ShowWordDetailRunnable(sWord, iWordNumber, sWordIndex, true, 0, 0, iWordInOtherCourseLevel, true);
                final Handler handler = new Handler();
                // delay to make selected color shown up quickly.
                handler.postDelayed(runnable, 100);
			}
		}
	};

	/**
	 * On the list it toggles between history and search lists, seeding an empty search list with
	 * the default character; on the detail page it returns to the list.
	 */
	private void doClickBarButton() {
        if(iCurDisplayMode != 1) {
			if(m_CurWordListType == 1) {
				SetBarButtonType(2);
                m_CurWordListType = 2;

                if(searchData.size() <= 0) {
					String sPreSearchWord = saveActivity.getString(R.string.DefaultCharForPrefixSearch);
					updateSearchList(sPreSearchWord);
				}
			} else {
				SetBarButtonType(1);
                m_CurWordListType = 1;
			}

			setListContent(XYWordUtilities.m_iFontSize);
		}
		else {
			switchToListLayout();
		}
	}

	private void clickKeyboard() {
		InputMethodManager imm = (InputMethodManager) saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View curFocusView = saveActivity.getCurrentFocus();
		if (curFocusView == null) {
			curFocusView = new View(saveActivity);
		}

		imm.hideSoftInputFromWindow(curFocusView.getWindowToken(), 0);
	}

	private void SetBarButtonType(int iType) {
		if (iType == 1) {
			barButton.setText(R.string.HistoryKey);
		} else {
			barButton.setText(R.string.SearchListKey);
		}
	}

    /**
     * Leaving the detail page for editing stops audio and, when there are no results and the box
     * is blank, shows a default prefix search.
     */
    private void searchBarTextDidBeginEditing() {
        stopAllAudioActions(true);
        switchToListLayout();

        if(searchData.size() <= 0) {
            String s = edit_inputWord.getText().toString();
            s = s.trim();
            if (s.length() <= 0) {
                s = saveActivity.getString(R.string.DefaultCharForPrefixSearch);
                updateSearchList(s);
            }
        }
    }

    /**
     * Any search switches the list type to search results; up to 300 results are read, with
     * translations only when at most 100 words match.
     */
    private void updateSearchList(String sWord) {
        if(m_CurWordListType == 1) {
            SetBarButtonType(2);
            m_CurWordListType = 2;
        }

        SearchWordList(sWord, 300, searchData, m_arraySearchDataTranslation, 100);
        setListContent(XYWordUtilities.m_iFontSize);
    }

	/**
	 * Hides the current indicator and shows the one with id "indicator-<div id>", e.g. div "s3"
	 * uses "indicator-s3".
	 */
	private void highlightSentence(String sDivID)
	{
		String sIndicatorDivID = String.format("indicator-%s", sDivID);

		webview.loadUrl("javascript:hideindicator();");

		String sJavaScript = "javascript:showindicator('" + sIndicatorDivID + "');";
		webview.loadUrl(sJavaScript);
	}

	/**
	 * The div id serves as both the table id and the item id passed to the page's scrollToTable
	 * function.
	 */
	private void scrollToTable(String sDivID, int nOffset)
	{
		String sItemID = sDivID;
		String sJavascript = String.format("javascript:scrollToTable(\"%s\", \"%s\", %d)", sDivID, sItemID, nOffset);
		webview.loadUrl(sJavascript);
	}

	/**
	 * Fills searchData with up to maxItem prefix matches and localTrans with their translations;
	 * above the threshold the translation list is cleared and null is passed, so no translations
	 * are read.
	 */
	private void SearchWordList(String sWord, int maxItem, List<DictionaryData> searchData, List<String> localTrans, int iBriefTransCountThreshold) {
		String sTrimmedWord = sWord.trim();

		XYWordDataAccess db = new XYWordDataAccess(getActivity());
		int nCount = db.getWordCountWithPrefix(sWord, XYWordUtilities.m_bShowCombinedWordData);

		if(nCount <= iBriefTransCountThreshold) {
			db.SearchPrefix(sTrimmedWord, maxItem, searchData, localTrans, XYWordUtilities.m_bShowCombinedWordData);
		}
		else {
			localTrans.clear();
			db.SearchPrefix(sTrimmedWord, maxItem, searchData, null, XYWordUtilities.m_bShowCombinedWordData);
		}
	}

	/**
	 * Rebuilds the list adapter from scratch: a two-row word and translation list for history or
	 * when translations exist, else a one-row word list; row layout, backgrounds and heights
	 * follow the font size (1 bigger, 2 biggest, others normal).
	 */
	private void setListContent(int nFontSize) {
        OtekLib lib = new OtekLib(saveActivity);

		// Set background for list view.
		int nWidthInDp 	= m_ScreenWidth - 3 * 4 - 20 * 2;
        // The row width subtracts 3 * 4 and 20 * 2 dp from the screen, e.g. a 360 dp screen gives
        // 308.
        float density = saveActivity.getResources().getDisplayMetrics().density;
        int nSize;

        // Search results fall back to the one-row list when SearchWordList left the translation
        // list empty.
        if(m_CurWordListType == 1 || m_arraySearchDataTranslation.size() > 0) {
            ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> map;
            if (m_CurWordListType == 1) {
                nSize = m_arrayLookupWord.size();

                for (int i = 0; i < nSize; i++) {
                    map = new HashMap<String, Object>();
                    LookupHistoryData w = m_arrayLookupWord.get(i);
                    map.put("WordItem", w.get_sWord());
                    String sTrans = w.get_sTranslation();
                    map.put("TransItem", sTrans);
                    listItem.add(map);
                }
            } else {
                nSize = searchData.size();
                int nTransListSize = m_arraySearchDataTranslation.size();
                for (int i = 0; i < nSize; i++) {
                    map = new HashMap<String, Object>();
                    DictionaryData w = searchData.get(i);
                    map.put("WordItem", w.get_sWord());
                    String sTrans;
                    // Search results beyond the translation list get an empty translation.
                    if (i < nTransListSize) {
                        sTrans = m_arraySearchDataTranslation.get(i);
                    } else {
                        sTrans = "";
                    }

                    // Words of another course get "  [abbr]" appended, and the same bracket text
                    // is stored under Highlight for the adapter.
                    boolean bIsCourseWord = w.get_iCourseLevel() > 0 && w.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel;
                    if (bIsCourseWord) {
                        String sCourseName = "";
                        switch (w.get_iCourseLevel()) {
                            case 1:
                                sCourseName = getString(R.string.CourseLevel1AbbrNameKey);
                                break;
                            case 2:
                                sCourseName = getString(R.string.CourseLevel2AbbrNameKey);
                                break;
                            case 3:
                                sCourseName = getString(R.string.CourseLevel3AbbrNameKey);
                                break;
                        }

                        if (sCourseName.length() > 0) {
                            sTrans = String.format("%s  [%s]", sTrans, sCourseName);
                            map.put("Highlight", String.format("[%s]", sCourseName));
                        }
                    }

                    map.put("TransItem", sTrans);
                    listItem.add(map);
                }
            }

            int defaultDrawable;
            int selectDrawable;
            int nHeightInDp;
            int nListItemId;
            int nCourseNameTextSizeSP;

            switch(nFontSize) {
                case 1:
                    nListItemId = R.layout.wordtranslist_item_bigger;
                    selectDrawable = R.drawable.bookmark_rowbkground_selected_bigger;
                    defaultDrawable = R.drawable.bookmark_rowbkground_bigger;
                    nHeightInDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBigger) / density);
                    nCourseNameTextSizeSP = getResources().getDimensionPixelSize(R.dimen.DictWordListCourseNameFontSizeBigger);
                    break;
                case 2:
                    nListItemId = R.layout.wordtranslist_item_biggest;
                    selectDrawable = R.drawable.bookmark_rowbkground_selected_biggest;
                    defaultDrawable = R.drawable.bookmark_rowbkground_biggest;
                    nHeightInDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBiggest) / density);
                    nCourseNameTextSizeSP = getResources().getDimensionPixelSize(R.dimen.DictWordListCourseNameFontSizeBiggest);
                    break;
                default:
                    nListItemId = R.layout.wordtranslist_item;
                    selectDrawable = R.drawable.bookmark_rowbkground_selected;
                    defaultDrawable = R.drawable.bookmark_rowbkground;
                    nHeightInDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeight) / density);
                    nCourseNameTextSizeSP = getResources().getDimensionPixelSize(R.dimen.DictWordListCourseNameFontSize);
                    break;
            }

            // Scale background image to row height.
            Point imgSize = lib.getImageSize(saveActivity, defaultDrawable);
            // Drawable height over row height, e.g. a 120-pixel image for 40 dp rows gives 3.0.
            float fScaleFactor = (float) imgSize.y / nHeightInDp;

            twoRowListItemAdapter = new SelectedAdapter(saveActivity, listItem, // ListItem数据源
                    nListItemId, // ListItem的XML实现
                    new String[]{"WordItem", "TransItem", "Highlight"},
                    new int[]{R.id.WordItem, R.id.TransItem},
                    m_ScreenWidth, nHeightInDp, nWidthInDp, defaultDrawable, selectDrawable, fScaleFactor, 0); // different background for selected item.

            twoRowListItemAdapter.m_ScreenWidth = m_ScreenWidth;
            twoRowListItemAdapter.m_ScreenHeight = m_ScreenHeight;
            twoRowListItemAdapter.m_iFontSize = XYWordUtilities.m_iFontSize;
            // The highlight colour and size are set only for search results built from combined
            // data.
            if(XYWordUtilities.m_bShowCombinedWordData && m_CurWordListType != 1) {
                twoRowListItemAdapter.setHighlightedKeyword(1, "", 0xff18933b, nCourseNameTextSizeSP);
            }
            list_wordList.setAdapter(twoRowListItemAdapter);
            // Only one adapter is non-null at a time; row taps rely on this to pick the adapter to
            // highlight.
            oneRowListItemAdapter = null;
        }
        else {
            ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
            nSize = searchData.size();
            HashMap<String, Object> map;

            for (int i = 0; i < nSize; i++) {
                map = new HashMap<String, Object>();
                DictionaryData w = searchData.get(i);
                map.put("WordItem", w.get_sWord());

                listItem.add(map);
            }

            int defaultDrawable;
            int selectDrawable;
            int nHeightInDp;
            int nListItemId;

            switch(nFontSize) {
                case 1:
                    nListItemId = R.layout.wordlist_item_bigger;
                    selectDrawable = R.drawable.dictionary_rowbkground_selected_biggest;
                    defaultDrawable = R.drawable.dictionary_rowbkground_biggest;
                    nHeightInDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.DictionaryRowBkgroundHeightBigger) / density);
                    break;
                case 2:
                    nListItemId = R.layout.wordlist_item_biggest;
                    selectDrawable = R.drawable.dictionary_rowbkground_selected_biggest;
                    defaultDrawable = R.drawable.dictionary_rowbkground_biggest;
                    nHeightInDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.DictionaryRowBkgroundHeightBiggest) / density);
                    break;
                default:
                    nListItemId = R.layout.wordlist_item;
                    selectDrawable = R.drawable.dictionary_rowbkground_selected_biggest;
                    defaultDrawable = R.drawable.dictionary_rowbkground_biggest;
                    nHeightInDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.DictionaryRowBkgroundHeight) / density);
                    break;
            }

            // Scale background image to row height.
            Point imgSize = lib.getImageSize(saveActivity, defaultDrawable);
            float fScaleFactor = (float) imgSize.y / nHeightInDp;

            oneRowListItemAdapter = new MySimpleAdapter(saveActivity, listItem, // ListItem数据源
                    nListItemId, // ListItem的XML实现
                    new String[]{"WordItem"},
                    new int[]{R.id.WordItem},
                    m_ScreenWidth, nHeightInDp, nWidthInDp, defaultDrawable, selectDrawable, fScaleFactor, 0); // different background for selected item.

            oneRowListItemAdapter.m_ScreenWidth = m_ScreenWidth;

            list_wordList.setAdapter(oneRowListItemAdapter);
            twoRowListItemAdapter = null;
        }

        // An empty list skips the selection call.
        if(nSize > 0) {
            list_wordList.setSelection(0);
        }
	}

	/**
	 * Compares the word number only with the front entry of the chosen list, so it detects an
	 * immediate repeat and not older duplicates; an empty list gives false.
	 */
	private boolean checkIfRecordExist(int iCheckType, int nWordNumber)
	{
		if(iCheckType == kGoPrevWebPage) {
			if (arrayBackWord.size() <= 0)
				return false;
		}
		else if(arrayForwardWord.size() <= 0) {
		    return false;
		}

        webHistoryDetails curWordDetails;
        if(iCheckType == kGoPrevWebPage) {
            curWordDetails = arrayBackWord.get(0);
        }
        else {
            curWordDetails = arrayForwardWord.get(0);
        }

		boolean bRet = nWordNumber == curWordDetails.iWordNumber;
		return bRet;
	}

	/**
	 * Pushes the previous word to the front of the back list, skipping an empty word or a repeat
	 * of the front entry and dropping the oldest at five; a new visit also clears the forward list
	 * while m_bAccessible is set.
	 */
	private void addWebHistory(String sWord, int iWordNumber, String sWordIndex) {
		if (sWord.length() == 0) {
			return;
		}

		if(checkIfRecordExist(kGoPrevWebPage, iWordNumber)) {
			return;
		}

		int iElementCount = arrayBackWord.size();

		if (iElementCount >= kMaxBackWebCount) {
			arrayBackWord.remove(iElementCount - 1);
		}

		webHistoryDetails h = new webHistoryDetails();

		h.sWord = sWord;
        h.iWordNumber = iWordNumber;
		h.sWordIndex = sWordIndex;

		arrayBackWord.add(0, h);

		if(m_bAccessible) {
			arrayForwardWord.clear();
		}
	}

    /**
     * Moves the word to the front: removes its first earlier entry by word number, evicts the last
     * entry from both list and table when 30 are held, then inserts at index 0 and writes the row.
     */
    private void updateLookupHistory(String sWord, String sTranslation, int nWordNumber) {
        // delete duplicate items
        for(int i = 0; i < m_arrayLookupWord.size(); i++) {
            LookupHistoryData savedItem = m_arrayLookupWord.get(i);
            if(nWordNumber == savedItem.get_iWordNumber()) {
                m_arrayLookupWord.remove(i);
                break;
            }
        }

        UserDataAccess db = new UserDataAccess(saveActivity);

        if (m_arrayLookupWord.size() >= 30) {
            LookupHistoryData w = m_arrayLookupWord.get(m_arrayLookupWord.size() - 1);
            db.removeItemFromBookmark("LookupHistory", w.get_sWord(), w.get_iWordNumber());
            m_arrayLookupWord.remove(m_arrayLookupWord.size() - 1);
        }

        LookupHistoryData w = new LookupHistoryData();
        w.set_sWord(sWord);
        w.set_sTranslation(sTranslation);
        w.set_iWordNumber(nWordNumber);
        m_arrayLookupWord.add(0, w);
        db.updateBookmarkItem("LookupHistory", sWord, sTranslation, nWordNumber);
    }

    /**
     * Builds the detail page from the header, a links row to the other views and, for content type
     * 1, the cached body, which is generated when empty. It also sets m_CurDetailDataType: 1 for
     * type 1, 3 for type 2 and 2 for type 3.
     */
    protected void showDetailContent(int iContentType, boolean bIsOtherCourseLevelWord) {
        OtekLib lib = new OtekLib(saveActivity);
        StringBuilder build = new StringBuilder("");
        StringBuilder linkBuilder = new StringBuilder("");
        // The page is rebuilt and reloaded on every call, including bookmark toggles that only
        // swap a class in the cached body.
        webview.invalidate();

        int nMargin1 = kWebContentLeftMargin;
        int nMargin2;
        int iBookmarkRightMargin = 0;

        // With the indicator width option the right margin is 12 more than the left, e.g. 4 and
        // 16.
        if(XYWordUtilities.m_bWordDetailWebContentWithRighIndicatorWidth) {
            iBookmarkRightMargin = Integer.parseInt("12");
            nMargin2 = nMargin1 + iBookmarkRightMargin;
        }
        else {
            nMargin2 = nMargin1;
        }

        build.append(lib.CreateHtmlHead(saveActivity, m_ScreenWidth,
                -1,
                XYWordUtilities.m_iFontSize,
                kWebContentLeftMargin, nMargin2, kWebContentTopMargin, kWebContentBottomMargin,
                "templates/header-template.htm",
                "dictstyle",
                "dictionary_bkground.png",
                ""));

        String sLinksTemplate = OtekLib.getTextFromFileInResource("templates/dict-top-template.htm", this.getActivity());
        String sDetailRef = String.format("<a href='show:detail' class='TOPLINK'>%s</a>", this.getActivity().getString(R.string.WordDetailKey));
        String sDerivativeRef = String.format("<a href='show:derivatives' class='TOPLINK'>%s</a>", this.getActivity().getString(R.string.DerivativesKey));
        String sSymantRef = String.format("<a href='show:symant' class='TOPLINK'>%s</a>", this.getActivity().getString(R.string.SynAntonymKey));

        // On the detail view the derivative and synonym links appear only when the word has such
        // data, never for other-course words, and not when derivatives are already shown in the
        // detail.
        if(iContentType == kWordDetailContentType && !bIsOtherCourseLevelWord && !XYWordUtilities.bShowWordDetailWithDerivative) {
            if(m_curWordData.get_sDerivative().length() > 0 || m_curWordData.get_sTense().length() > 0) {
                linkBuilder.append(sDerivativeRef);
            }

            if(m_curWordData.get_sSynonym().length() > 0 || m_curWordData.get_sAntonym().length() > 0) {
                if(linkBuilder.toString().length() > 0) {
                    linkBuilder.append("&nbsp;&nbsp;");
                }
                linkBuilder.append(sSymantRef);
            }
        }

        // The derivatives view always links back to the detail and adds a synonym link when there
        // is synonym or antonym data.
        if(iContentType == 2) { // Derivatives page
            linkBuilder.append(sDetailRef);

            if(m_curWordData.get_sSynonym().length() > 0 || m_curWordData.get_sAntonym().length() > 0) {
                if(linkBuilder.toString().length() > 0) {
                    linkBuilder.append("&nbsp;&nbsp;");
                }
                linkBuilder.append(sSymantRef);
            }
        }

        if(iContentType == 3) { // Synonym & Antonym page
            linkBuilder.append(sDetailRef);

            if(m_curWordData.get_sDerivative().length() > 0 || m_curWordData.get_sTense().length() > 0) {
                linkBuilder.append("&nbsp;&nbsp;");
                linkBuilder.append(sDerivativeRef);
            }
        }

        // With no links the template is left out entirely.
        if(linkBuilder.length() > 0) {
            sLinksTemplate = sLinksTemplate.replace("%links", linkBuilder);
            build.append(sLinksTemplate);
        }

        if(iContentType == 1) {
            if(m_sWordDetailContentBody.length() <= 0)
            {
                // Generation refills arrayReadIndex, so it is cleared first to keep sentences of
                // the previous word out.
                arrayReadIndex.clear();

                XYWordUtilities u = new XYWordUtilities();

                if(bIsOtherCourseLevelWord) {
                    m_sWordDetailContentBody = u.generateHtmlForWordInOtherCourseLevel(saveActivity,
                            m_curWordData,
                            0,
                            1);
                }
                else {
                    boolean bAccessible = true;

                    // Without the full version, words whose subgroup is at or beyond the first
                    // disabled subgroup are generated as not accessible.
                    if(!XYWordUtilities.m_bIsFullVersion) {
                        if(m_curWordData.get_iSubGroup() >= XYWordUtilities.m_iStartDisabledSubgroupID) {
                            bAccessible = false;
                        }
                    }

                    m_sWordDetailContentBody = u.generateWordDetailHtml(saveActivity,
                            m_curWordData,
                            m_bWordInBookmark,
                            true,
                            true,
                            arrayReadIndex,
                            0,
                            1,
                            bAccessible,
                            XYWordUtilities.bShowWordDetailWithDerivative,
                            false,
                            -1,
                            m_sRootDescription,
                            XYWordUtilities.m_bReadWordTranslation,
                            XYWordUtilities.m_bPhonetIncludeSyllable,
                            XYWordUtilities.m_bSupportMyNode,
                            false);
                }
            }

            build.append(m_sWordDetailContentBody);
            m_CurDetailDataType = 1;
        }

        if(iContentType == 2) {
            m_CurDetailDataType = 3;
        }

        if(iContentType == 3)
        {
            m_CurDetailDataType = 2;
        }

        build.append("</body></html>");

        webview.loadDataWithBaseURL("file:///android_asset/", build.toString(), "text/html", "utf-8", null);
    }

    /**
     * Central display step: it stops audio, records the previous word for history, reads the new
     * word (by text when nWordNumber is -1, by number otherwise, or only records the given fields
     * for another course's word), shows the page, then updates history, the lookup list, the
     * memorize label, optional auto-read and button states.
     */
    private void ShowWordDetail(String sWord,
                                int nWordNumber,
                                String sSpecifiedWordIndex,
                                boolean bAddWebHistory,
                                int iReadAllAfterShow,
                                int iCurAction,
                                int iWordInOtherCourseLevel) {
        // iCurAction is used for animating.

        String sPrevWord = "";
        int iPrevWordNumber = 0;
        String sPrevWordIndex = "";
        // Stopping first keeps a clip of the previous word from playing over the new page.
        stopAllAudioActions(true);

        // The previous word is recorded for history only if it was accessible.
        if(m_bAccessible) {
            sPrevWord = m_curWordData.get_sWord();
            iPrevWordNumber = m_curWordData.get_iWordNumber();
            sPrevWordIndex = m_sWordIndex;
        }

        // iCurAction 2 slides the page in from the right and 1 from the left; other values show it
        // without animation.
        if(iCurAction == kGoNextWebPage) {
            Animation inFromRightAnimation = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_in_right);
            webview.startAnimation(inFromRightAnimation);
        }
        else if(iCurAction == kGoPrevWebPage) {
            Animation inFromLeftAnimation = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_in_left);
            webview.startAnimation(inFromLeftAnimation);
        }

        // Cleared before reading; set to 1 below only when the word is found among memorized
        // words.
        m_curWordData.set_iKnowStatus(0);
        m_bAccessible = false;
        m_bPreparingDisplayData = true;

        boolean bReadSuccess = false;
        XYWordDataAccess db = new XYWordDataAccess(saveActivity);

        // A level of 0 or below means this course's database is read; a positive level uses the
        // given fields instead.
        if(iWordInOtherCourseLevel <= 0)
        {
            if(nWordNumber == -1) {
                int ret = db.readWordDataByWord(sWord, m_curWordData, XYWordUtilities.m_iPhonetType, 2);
                if(ret != -1)
                {
                    bReadSuccess = true;
                }
            }
            else {
                int ret = db.readWordData(nWordNumber, m_curWordData, XYWordUtilities.m_iPhonetType, 2);
                if(ret != -1)
                {
                    bReadSuccess = true;
                }
            }

            if(bReadSuccess) {
                // The cached HTML belongs to the previous word and must be rebuilt; a word that
                // is not found keeps the page shown.
                releaseBuffers();
                m_sRootDescription = "";
                // A non-empty comparison field is passed to getWordsComparisonData and replaced by
                // the result.
                if(m_curWordData.get_sComparison().length() > 0) {
                    m_curWordData.set_sComparison(db.getWordsComparisonData(m_curWordData.get_sComparison()));
                }

                // Table data shorter than 50 characters is passed to getWordTableData and replaced
                // by its result; empty or longer values are kept as they are.
                if(m_curWordData.get_sTableData().length() > 0 && m_curWordData.get_sTableData().length() < 50) {
                    m_curWordData.set_sTableData(db.getWordTableData(m_curWordData.get_sTableData()));
                }

                // The root description is read from the word's subgroup only when the detail page
                // includes it; otherwise it stays empty.
                if(XYWordUtilities.m_bWordDetailHasRootDescription) {
                    SubGroupData subgroupData = new SubGroupData();
                    db.readSubgroupData(m_curWordData.get_iSubGroup(), subgroupData);
                    m_sRootDescription = subgroupData.get_sDetail();
                }
            }
        }
        else {
            // A word of another course is not read; only its text, number, index, row and level
            // are set, and the page is built by the other-course generator.
            releaseBuffers();
            m_sRootDescription = "";
            m_curWordData.set_sWord(sWord);

            if(sSpecifiedWordIndex.length() > 0) {
                m_curWordData.set_iWordIndex(Integer.parseInt(sSpecifiedWordIndex));
            }
            m_curWordData.set_iWordNumber(nWordNumber);
            m_curWordData.set_iCourseLevel(iWordInOtherCourseLevel);

            if(sSpecifiedWordIndex.length() > 0) {
                m_curWordData.set_rowid(Integer.parseInt(sSpecifiedWordIndex));
            }
        }

        // For another course's word the order position comes from the given index, so prev/next
        // step from there.
        if(iWordInOtherCourseLevel > 0) {
            m_sWordIndex = String.format("%d", m_curWordData.get_iWordIndex());
            showDetailContent(1, true);
        }
        else {
            if (bReadSuccess == true) {
                if(XYWordUtilities.m_bShowCombinedWordData) { // The m_sWordIndex here will be used to get previous and next word.
                    int iCourseLevel = XYWordUtilities.m_iCourseLevel;
                    db = new XYWordDataAccess(saveActivity);
                    m_sWordIndex = String.format("%d", db.getWordIndexFromCombinedWordDataOrder(iCourseLevel, m_curWordData.get_iWordNumber()));
                }
                else {
                    m_sWordIndex = String.format("%d", m_curWordData.get_rowid());
                }

                // A one-item list is checked against memorized words to set the know status.
                List<Integer> wordNumberList = new ArrayList<Integer>();
                List<MemorizeWordData> memorizeWordData = new ArrayList<MemorizeWordData>();
                wordNumberList.add(m_curWordData.get_iWordNumber());

                UserDataAccess u = new UserDataAccess(saveActivity);
                u.filterWordsWithMemorizeStatus(wordNumberList, 1, memorizeWordData);
                if(memorizeWordData.size() > 0) {
                    m_curWordData.set_iKnowStatus(1);
                }

                // Bookmark state is read before the page is built, because the body's icon class
                // depends on it.
                int res = u.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(),
                        m_curWordData.get_sWord(),
                        m_curWordData.get_iWordNumber());

                if (res > 0) {
                    m_bWordInBookmark = true;
                } else {
                    m_bWordInBookmark = false;
                }

                // The note lives in a separate user database and is copied into the word record
                // before generation.
                if(XYWordUtilities.m_bSupportMyNode) {
                    u = new UserDataAccess(saveActivity, "MyDatas.sqlite");

                    MyNoteData myNoteData = new MyNoteData();
                    u.readMyNoteData(m_curWordData.get_iWordNumber(), myNoteData);
                    m_curWordData.set_sMyNote(myNoteData.sNote);
                }

                showDetailContent(1, false);

                displayWord = m_curWordData.get_sWord();
                displayTrans = m_curWordData.get_sTranslation();
                m_sCurLookupWord = m_curWordData.get_sWord();
            }
        }

        // The web layout is shown even when the read failed, keeping the page already loaded.
        switchToWebLayout();

        // Another course's word gets history and the Similar button but no lookup history,
        // memorize label or auto-read.
        if(iWordInOtherCourseLevel > 0) {
            if (bAddWebHistory) {
                addWebHistory(sPrevWord, iPrevWordNumber, sPrevWordIndex);
            }

            btnSimilarWord.setEnabled(true);
        }
        else {
            if (bReadSuccess == true) {
                // Accessibility is decided again here with the same subgroup rule as in
                // showDetailContent.
                m_bAccessible = true;
                if(!XYWordUtilities.m_bIsFullVersion) {
                    if(m_curWordData.get_iSubGroup() >= XYWordUtilities.m_iStartDisabledSubgroupID) {
                        m_bAccessible = false;
                    }
                }

                if(bAddWebHistory) {
                    addWebHistory(sPrevWord, iPrevWordNumber, sPrevWordIndex);
                }

                // Only words reached by typing, list taps or links join lookup history, and the
                // visible history list is refreshed to show it at the top.
                if(!m_bShowByPrevNextButton) {
                    if(m_bAccessible) {
                        updateLookupHistory(m_curWordData.get_sWord(), m_curWordData.get_sBriefTranslation(), m_curWordData.get_iWordNumber());

                        if (m_CurWordListType == 1) {
                            setListContent(XYWordUtilities.m_iFontSize);
                        }
                    }
                }

                // The label joins the memorize status title with the memorized or unmemorized
                // text.
                String sValue;

                if(m_curWordData.get_iKnowStatus() != 0) {
                    sValue = saveActivity.getString(R.string.MemorizedKey);
                } else {
                    sValue = saveActivity.getString(R.string.UnmemorizedKey);
                }

                String sLabel = String.format("%s%s", saveActivity.getString(R.string.MemorizeStatusKey), sValue);
                labelMemorizeStatus.setText(sLabel);

                // iReadAllAfterShow 1 queues read-all and any other nonzero value queues the
                // combined sound, each after the read delay plus 500 ms and only when there is
                // something to read.
                if(iReadAllAfterShow == 1) {
                    long nDelay = XYWordUtilities.m_readAllTimeDelay + 500;

                    if (arrayReadIndex.size() > 0) {
                        if(mDelayedReadAllHandler != null) {
                            mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
                            mDelayedReadAllHandler = null;
                        }

                        mDelayedReadAllHandler= new Handler();
                        mDelayedReadAllHandler.postDelayed(delayedReadAll, nDelay);
                    }
                } else if(iReadAllAfterShow != 0) {
                    long nDelay = XYWordUtilities.m_readAllTimeDelay + 500;

                    if (m_curWordData.get_sCombinedWordSound().length() > 0) {
                        if(mDelayedReadAll_ExplainHandler != null) {
                            mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                            mDelayedReadAll_ExplainHandler = null;
                        }

                        mDelayedReadAll_ExplainHandler = new Handler();
                        mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, nDelay);
                    }
                }

                // The Similar button needs a word position, so it is disabled when the read
                // failed.
                btnSimilarWord.setEnabled(true);
            }
            else {
                btnSimilarWord.setEnabled(false);
            }
        }

        // Every display ends on the detail view with the Details button selected.
        m_CurDetailDataType = 1;
        btnDetails.setSelected(true);
        btnSimilarWord.setSelected(false);

        m_sCurLookupWord = displayWord;

        // Prev/next keeps the button strip where it was; other lookups scroll it to the start.
        if(!m_bShowByPrevNextButton) {
            scrollViewButton.scrollTo(0, 0);
        }

        updateDirectionButtonStatus();
        updatePrevNextButtonStatus();

        // Both flags are cleared last, so the text watcher and the next lookup see the normal
        // state again.
        m_bPreparingDisplayData = false;
        m_bShowByPrevNextButton = false;
    }

	/**
	 * Receives commands from the activity or the background service: the end of a background
	 * sequence (auto-next with read-all or combined sound), highlight requests, and a request to
	 * look up the selected text in another app.
	 */
	@Override
	public void passData(String sTargetName, String sFrom, String sAction, String sCmd, Bundle bundle) {
        // After the combined sound finishes in the background, auto-play-next moves on with action
        // 2 so the next word plays its combined sound too.
        if(sAction.equals("OnCompletionReadAllExplainListener")) {
            stopAllAudioActions(true);
            if(XYWordUtilities.m_bAutoPlayNext) {
                int nCurAction = 2;
                goNextWord(nCurAction);
            }
        }
        if(sAction.equals("OnCompletionListener")) {
			stopAllAudioActions(true);
            if(XYWordUtilities.m_bAutoPlayNext) {
                int nCurAction = 1;
                goNextWord(nCurAction);
            }
        }

		// The bundle must carry "TableID"; the sentence is highlighted and scrolled into view.
		if(sAction.equals("HighlighAndScrollToTable")) {
			String sTableID = bundle.getString("TableID");
			highlightSentence(sTableID);
			scrollToTable(sTableID, 0);
		}

        // Runs only while the dictionary pane is visible.
        if(sAction.equals("getSelectText") && (int)layoutDictionaryView.getVisibility() == View.VISIBLE) {
			webview.getSettings().setJavaScriptEnabled(true);

			// The page returns the selection as a JSON string value, so the surrounding quotation
			// marks are removed below.
			webview.evaluateJavascript("(function(){return window.getSelection().toString()})()",
					new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							if (value != null && value.length() > 0) {
								String sWord = value.trim();

								// Remove double quotation marks.
								if (sWord.length() > 0 && sWord.charAt(0) == '"')
									sWord = sWord.substring(1);

								if (sWord.length() > 0 && sWord.charAt(sWord.length() - 1) == '"')
									sWord = sWord.substring(0, sWord.length() - 1);

								if (sWord.length() <= 0) {
									return;
								}

								// The language code passed along: a first character code below 128
								// gives 1, or 2 in display language 3; otherwise 3, or 4 in
								// display language 3.
								int iWordLanguage = 1;
								boolean bWordIsNonLatin = sWord.charAt(0) >= 128;

								if(bWordIsNonLatin) {
									if(XYWordUtilities.iDisplayLanguage == 3) {
										iWordLanguage = 4;
									}
									else {
										iWordLanguage = 3;
									}
								}
								else {
									if(XYWordUtilities.iDisplayLanguage == 3) {
										iWordLanguage = 2;
									}
								}

								// When the lookup in the other app fails, a purchase prompt for
								// that app appears.
								if (!new XYWordUtilities().CallTranswhizDict(saveActivity, sWord, iWordLanguage)) {
                                    showBuyTranswhizMessage();
								}
							}
						}
					});
		}

        if(sAction.equals("REFRESH_VIEW")) {
        }
	}

    /**
     * The positive button starts a purchase of the lookup app; the negative button only closes the
     * dialog.
     */
    private void showBuyTranswhizMessage() {
        String sMessage = saveActivity.getString(R.string.IfPurchaseTranswhizNowKey);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        alert.setMessage(sMessage);
        alert.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OtekLib lib = new OtekLib(saveActivity);
                lib.purchaseFullVersion(saveActivity, XYWordUtilities.m_sTranswhizPackageName);
            }
        });
        alert.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }

    /**
     * The positive button starts a purchase of the given course app; the negative button only
     * closes the dialog.
     */
    private void showBuyOtherCourseMessage(int iCourseLevel, final String sPackageName) {
        String sMessage = "";

        // A level outside 1 to 3 leaves the message empty.
        switch(iCourseLevel) {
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

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        alert.setMessage(sMessage);
        alert.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OtekLib lib = new OtekLib(saveActivity);
                lib.purchaseFullVersion(saveActivity, sPackageName);
            }
        });
        alert.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }
}
