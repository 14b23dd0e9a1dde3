/*
 * Runs a timed vocabulary test inside a dialog with three pages: a setting page (word range,
 * question count, time limit, read-aloud count, answer method), a practice page (multiple-choice
 * or typed-answer questions), and a result page that scores the run and can move words between the
 * memorized and unmemorized lists. Words are loaded from a lesson subgroup, the bookmarks or the
 * user dictionary into two lists, and each question is an index into one of them, chosen by a
 * parallel status list. Progress is driven by runnables posted on Handlers: answerTimeOut moves a
 * question from pending to answered and then on to the next one, while separate runnables blink
 * the answer marks. Settings persist in the AppPrefsFile preferences. setQuestion, showResult and
 * onStop cancel pending runnables and stop audio before they change state.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.segmented.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the shared OnClickListener for the buttons and option labels wired in onCreateView, and
 * as the OnSeekBarChangeListener for the answer-time slider. The other widgets use the anonymous
 * listener fields declared further down.
 */
public class UnitTestFragment extends DialogFragment implements OnClickListener, OnSeekBarChangeListener {

	LinearLayout mainFrameLayout;
	/**
	 * kMaxMainLayoutHeight plus 80 gives the tablet content height of 620 dp. kTopOffset is the
	 * room setMainLayoutSize keeps free when the screen is shorter than the content plus that
	 * offset.
	 */
	final int kMaxMainLayoutWidth = 460;
	final int kMaxMainLayoutHeight = 540;
	final int kTitleBarHeight = 50;
	final int kTopOffset = 30;
	/**
	 * Content size in dp, set in onCreateView. m_iAdjustedLayoutHeight is the tablet height after
	 * setMainLayoutSize clips it to the screen, and setDialogSize sizes the window from it.
	 */
	private int m_iMainLayoutWidth, m_iMainLayoutHeight;
	private int m_iAdjustedLayoutHeight;
	
	SegmentedRadioGroup readTimesSegment, testAnswerTypeSegment, testRangeSegment, questionCountSegment;
	TextView labelTitle, labelKnowWordInfo, labelPercentage, labelQuestionCount, labelQuestionCountPrompt, labelReponseTime;
	Button btn10, btn50, btnGo;
	Button btnBack, btnPause, btnEnd;
	Activity saveActivity = null;
	SeekBar responseTimeSlider;

	//for practice
	int m_iTotalQuestion;
	/**
	 * Known and unknown counts mirror the sizes of the two word lists. m_iReadWordTimes is how
	 * often each word plays automatically (0 to 2). m_iAnswerTime is the number of seconds per
	 * question, clamped to 4 to 30 when onCreateView loads it.
	 */
	int m_iKnowWordCount, m_iDontKnowWordCount, m_iReadWordTimes, m_iAnswerTime;
	int m_iReadCount = 0, m_iContentSource = 0, m_SubGroup_iID;	
	/**
	 * Parallel lists handed to prepareWordsForPractice and read by setQuestion. Entry i of
	 * m_arrayRandomWordIndex is a position in m_arrayMemorizedWord when entry i of
	 * m_arrayMemorizeStatus is non-zero, and a position in m_arrayUnMemorizedWord otherwise. Their
	 * size is the number of questions in the running test.
	 */
	List<Integer> m_arrayRandomWordIndex = new ArrayList<Integer>();
	List<Integer> m_arrayMemorizeStatus = new ArrayList<Integer>();	
	List<WordData> m_arrayMemorizedWord = new ArrayList<WordData>();
	List<WordData> m_arrayUnMemorizedWord = new ArrayList<WordData>();
	TextView labelCurWordCount, labelWord, txtOption1, txtOption2, txtOption3, txtOption4;
	ImageView imgOption1, imgOption2, imgOption3, imgOption4, imgOptionInput;	
	RelativeLayout wordBackgroundImageLayout;  //for answer type
	RelativeLayout layoutAnswerType;  //for answer type
	LinearLayout layoutOptions;  //for answer type
	EditText inputword;
	/**
	 * One entry per answered question, in answer order: 1 for correct, 0 for wrong, aborted or
	 * timed out. Handlers append only while its size is at most m_iCurQuestionIndex, so each
	 * question is recorded once. Questions left unanswered by an early stop have no entry.
	 */
	final List<Integer> m_arrayCorrectStatus = new ArrayList<Integer>();
	/**
	 * Milliseconds an answered question stays on screen before answerTimeOut advances.
	 * StartPractice sets it from the answer method and the flash setting.
	 */
	long minimumTimeToKeepAnswer;
	
	int m_iCorrectOptionIndex;
	/**
	 * Remaining blink ticks for each option mark and for the typed-answer mark. Each
	 * setCorrectOption method resets its own counter to m_iAnswerFlashTimes.
	 */
	int countdown1, countdown2, countdown3, countdown4, countdownInput;
	/**
	 * Blink tick length in ms and the number of ticks: 200 ms with 3 ticks when
	 * XYWordUtilities.m_iAnswerFlashTime is 1, otherwise 300 ms with 5 ticks.
	 */
	int m_iTimeIntervalToFlashCorrectAnswer;
	int m_iAnswerFlashTimes;
	
	LinearLayout practiceView;
	LinearLayout settingView;
	LinearLayout resultView;
	
	TextView labelResultTotalQuestion;
	TextView labelResultKnowCount;
	TextView labelResultDontKnowCount;
	TextView labelResultPecentage;
	Button btnPracticeWrong, btnTryAgain, btnDetail, btnSetWrongWordToUnMemorized;
	Button btnSetCorrectWordToMemorized;
	/**
	 * m_arrayWrongWord holds the word numbers, not list positions, of wrongly answered questions,
	 * built by showResult. The two save lists are showResult's snapshot of the question index and
	 * status lists, because sendPostCardInfoForProcessing re-prepares the live lists while the
	 * result page is still open.
	 */
	List<Integer> m_arrayWrongWord = new ArrayList<Integer>();
	List<Integer> m_arraySaveRandomWordIndex = new ArrayList<Integer>();
	List<Integer> m_arraySaveMemorizeStatus = new ArrayList<Integer>();
	
	RelativeLayout selectQuestionCountLayout;
	/**
	 * Bounds set by setMinimumAndMaximumQuestionCount: available is the size of the selected
	 * range, minimum is that size capped at 10, and maximum is it capped at 100.
	 * m_iQuestionCountType is the persisted segment choice: 0 to 2, or 3 for an unknown button id.
	 */
	int m_iAvailableQuestionCount, m_iMinimumQuestionCount, m_iMaximumQuestionCount, m_iQuestionCountType;
	boolean m_bCheckScreenSizeAndAdjust;
	
	int m_iCurQuestionIndex, m_iAnswerCorrectCount;
	boolean m_bTestFromPracticingWrongItem;
	/**
	 * m_bInitialized stays false while onCreateView pushes saved preferences into the widgets.
	 * During that time the checked-change listeners return early, so they neither persist values
	 * nor schedule re-preparation.
	 */
	boolean m_bInitialized;
	boolean m_bMemorizedStatusChanged;
	
	/**
	 * readAndSetDictVoiceData sets m_bAdjustVolume when the voice data lists more than one ID.
	 * m_iSaveVolumeLevel is the music-stream level saved by adjustVolume (at least 5), which
	 * restoreVolume puts back.
	 */
	boolean m_bAdjustVolume;
	int m_iSaveVolumeLevel;
	String m_sCurQuestionWord = ""; //for type answer
	TextView labelInputWordHint;
	
	Button btnAcceptInput;
	Button btnSeeHint;
	Button btnAbort;
	Button btnRead;
	RelativeLayout layoutInputWordButtons;
	RelativeLayout layoutInputWord;
	RelativeLayout layoutTestType, layoutBottomButtonBar;
	
	//For new test type of typing answer
	RelativeLayout layoutAnswerMethod;
	SegmentedRadioGroup testAnswerMethodSegment = null;
	int m_iAnswerMethod;
	int kMaxWordCountToChooseQuestion = 500;
	int kTestRangeSegmentFontSize = 14;
	int kSegmentControlWidth = 190;
	
	int m_iQuestionType ; //0 - English To C, 1 - C to English
	int m_iSelectedWordType; //1-all word,  2-memorized word,  3 - not memorized word
	int m_iPracticeStatus; //1 - pending choice answer, 2 - answer choiced , 3 - show correct answer	
	
	/**
	 * Taken from the Receiver argument. It is sent code 1 with an empty bundle when the dialog
	 * stops and after either memorize-status action on the result page.
	 */
	ResultReceiver resultReceiver;

	/**
	 * Kept public and empty because the framework re-creates fragments through a no-argument
	 * constructor; inputs arrive through getArguments in onCreateView.
	 */
	public UnitTestFragment() {
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		// requestFeature has to run before the dialog's content is set, so it comes first in
		// onCreateView.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		
		View fragmentView = null;
		if (XYWordUtilities.isPad) {
			fragmentView = inflater.inflate(R.layout.unit_test_tablet, container, false);
		}
		else {
			fragmentView = inflater.inflate(R.layout.unit_test, container, false);
		}
		
		// The root view takes focus so that its key listener receives Back, which dismisses the
		// dialog and consumes the key.
		fragmentView.setFocusableInTouchMode(true);
		fragmentView.requestFocus();
		fragmentView.setOnKeyListener( new OnKeyListener()
		{
		    @Override
		    public boolean onKey( View v, int keyCode, KeyEvent event )
		    {
		        if( keyCode == KeyEvent.KEYCODE_BACK )
		        {
		        	getDialog().dismiss();
		            return true;
		        }
		        return false;
		    }
		});
		
		if (XYWordUtilities.isPad == false) {
			// Phones get a full-screen theme in onCreate, so on API 21 and later the window draws
			// its own status bar, colored with top_bar_background.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getDialog().getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				getDialog().getWindow().setStatusBarColor(
						ContextCompat.getColor(saveActivity, R.color.top_bar_background));
			}
		}

		// Arguments: ContentSource selects lesson (1), bookmark (2) or user dictionary (3) words,
		// iSubGroup is the subgroup used for source 1, and Receiver is notified of changes.
		// Without arguments the fields keep 0 and null.
		Bundle bundle = this.getArguments();
		
		if (bundle != null) {
			m_SubGroup_iID = bundle.getInt("iSubGroup");
			m_iContentSource  = bundle.getInt("ContentSource");
        	resultReceiver = (ResultReceiver) bundle.getParcelable("Receiver");
		}
		
		m_bCheckScreenSizeAndAdjust = false;
		
		// saveActivity is assigned in onAttach, which the lifecycle runs before onCreateView.
		// Dimension resources are divided by density back to dp because all the sizing math below
		// works in dp and converts with convDpToPx only when a size is applied.
		OtekLib lib = new OtekLib(getActivity());
		Resources r = saveActivity.getResources();
		Point ptScreen = OtekLib.getScreenSizeInDp(getActivity());
		float fDensity = saveActivity.getResources().getDisplayMetrics().density;
		int iMainBackgroundViewTopMargin = (int)(r.getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin) / fDensity);
		
		Point ptMainLayout = new Point();
		
			
		mainFrameLayout = (LinearLayout) fragmentView.findViewById(R.id.layoutBackground);
		// Tablet content width is the screen width capped at 540 dp in portrait, and always 540 dp
		// in landscape; the height is fixed at 620 dp. For example, a 600×960 dp portrait screen
		// gives 540×620. setMainLayoutSize later clips the height to the screen.
		if (XYWordUtilities.isPad) {
			if (ptScreen.y > ptScreen.x) {
				if (ptScreen.x > 540) {
					ptMainLayout.x = 540;
				}
				else {
					ptMainLayout.x = ptScreen.x;
				}
				
			}
			else {
				ptMainLayout.x = 540;
			}
			
			ptMainLayout.y = kMaxMainLayoutHeight + 80;

			m_iMainLayoutWidth = ptMainLayout.x;
			m_iMainLayoutHeight = ptMainLayout.y;
			
			LinearLayout.LayoutParams mainFrameLayoutParams = (LinearLayout.LayoutParams) mainFrameLayout.getLayoutParams();
			mainFrameLayoutParams.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);
			mainFrameLayoutParams.height = OtekLib.convDpToPx(saveActivity, m_iMainLayoutHeight);
			mainFrameLayout.setLayoutParams( mainFrameLayoutParams);
			
			Drawable backgroundImg = lib.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground2_tablet, 
					ptMainLayout.x, ptMainLayout.y, 1.5f);
			mainFrameLayout.setBackground(backgroundImg);
		}
		else {  //phone
			// Phone content takes the screen width, capped at 400 dp, and the height left below
			// the top margin and the status bar, capped at kMaxLessonIndexBackgroundViewHeight.
			// For example, a 360×640 dp screen with a 40 dp margin and a 24 dp status bar gives
			// 360×576.
			ptMainLayout.x = ptScreen.x;
			ptMainLayout.y = ptScreen.y - iMainBackgroundViewTopMargin - XYWordUtilities.m_iStatusBarInDp;
			LinearLayout.LayoutParams mainFrameLayoutParams = (LinearLayout.LayoutParams) mainFrameLayout.getLayoutParams();
			
			if (ptScreen.x > 400) {
				mainFrameLayoutParams.width = OtekLib.convDpToPx(saveActivity,  400);
				ptMainLayout.x = 400;
			}
			
			if (ptMainLayout.y > XYWordUtilities.kMaxLessonIndexBackgroundViewHeight) {
				mainFrameLayoutParams.height = OtekLib.convDpToPx(saveActivity, XYWordUtilities.kMaxLessonIndexBackgroundViewHeight);
				ptMainLayout.y = XYWordUtilities.kMaxLessonIndexBackgroundViewHeight;
			}
			
			m_iMainLayoutWidth = ptMainLayout.x;
			m_iMainLayoutHeight = ptMainLayout.y;
			
			mainFrameLayout.setLayoutParams( mainFrameLayoutParams);
		
			if (XYWordUtilities.m_bCustomizeMainBackgroundImage) {			
				int iWidth = ptMainLayout.x;
				int iHeight = ptMainLayout.y;
				int backgroundImgID = R.drawable.lessonindex_bkground2;
				
				// The scale passed to getTailoredDrawable is the smaller of source height over
				// target height and source width over target width. For an 800×1200 image and a
				// 400×576 area, 1200/576 ≈ 2.08 and 800/400 = 2, so 2 is used.
				Point sourceImgSize = lib.getImageSize(saveActivity, backgroundImgID);
				float ratio = (float)sourceImgSize.y/iHeight;
				float ratio1 = (float)sourceImgSize.x/iWidth;
				if (ratio <= ratio1) {
					ratio1 = ratio;
				}
				
				Drawable backgroundImg = lib.getTailoredDrawable(saveActivity, backgroundImgID, 
						iWidth, iHeight, ratio1);
				mainFrameLayout.setBackground(backgroundImg);
				
				if (XYWordUtilities.m_bCustomizeLessonTitleBackgroundImage) {
					RelativeLayout layoutLessonTitle = (RelativeLayout) fragmentView.findViewById(R.id.layoutLessonTitle);
					if (layoutLessonTitle != null) {
						int titleBarBkGroundID = R.drawable.lesson_title_bkground;
						// The title bar image is 24 dp narrower than the content and uses the
						// TitleBarHeight dimension, scaled by height alone.
						iWidth = ptMainLayout.x-20-4;
						int iTitleBarHeight = (int)(r.getDimensionPixelSize(R.dimen.TitleBarHeight) / fDensity);
						sourceImgSize = lib.getImageSize(saveActivity, titleBarBkGroundID);
						ratio = (float)sourceImgSize.y/iTitleBarHeight;
						Drawable titleBarImg = lib.getTailoredDrawable(saveActivity, titleBarBkGroundID,
								iWidth, iTitleBarHeight, ratio);
						layoutLessonTitle.setBackground(titleBarImg);
					}
					
				}
			}
		}
		
		
		// On tablets, setMainLayoutSize reapplies the size with the height clipped to the screen,
		// redraws the background and sizes the dialog window.
		if (XYWordUtilities.isPad) {
			setMainLayoutSize();
		}
		
		
		
		//for word background image
		RelativeLayout wordBackgroundImageLayout = (RelativeLayout) fragmentView.findViewById(R.id.wordBackgroundImageLayout);		
		int wordBkGroundImageID = R.drawable.lesson_title_bkground;
		// The word card starts 50 dp narrower than the content and 160 dp tall, scaled by the
		// smaller-ratio rule. When the answer-method layout exists, setAnswerMethod, reached
		// through DisplaySettingContent below, replaces this background with one sized for the
		// chosen method.
		int iWidth3 = ptMainLayout.x - 50;
		int iHeight3 = 160;
		Point sourceImgSize3 = lib.getImageSize(saveActivity, wordBkGroundImageID);
		float ratio3 = (float)sourceImgSize3.y/iHeight3;
		float ratio3_1 = (float)sourceImgSize3.x/iWidth3;
		if (ratio3 <= ratio3_1) {
			ratio3_1 = ratio3;
		}
		Drawable wordBackgroundImg = lib.getTailoredDrawable(saveActivity, R.drawable.practice_word_bkground, 
				iWidth3, iHeight3, ratio3_1);
		wordBackgroundImageLayout.setBackground(wordBackgroundImg);
		
		
		//for result background image
		LinearLayout resultBackgroundImageLayout = (LinearLayout) fragmentView.findViewById(R.id.practiceResultBackgroundImageLayout);
		int iWidth4 = ptMainLayout.x-60;
		int iHeight4 = 250;
		Drawable resultBackgroundImg = lib.getTailoredDrawable(saveActivity, R.drawable.practice_result_bkground, 
				iWidth4, iHeight4, 2);
		resultBackgroundImageLayout.setBackground(resultBackgroundImg);
		
		
		
		
		m_iSelectedWordType = 1;  //all words
		
		settingView = (LinearLayout) fragmentView.findViewById(R.id.settingView);
		labelTitle = (TextView)fragmentView.findViewById(R.id.labelTitle);
		labelKnowWordInfo = (TextView)fragmentView.findViewById(R.id.labelKnowWordInfo);
		labelPercentage = (TextView)fragmentView.findViewById(R.id.labelPercentage);
		readTimesSegment = (SegmentedRadioGroup) fragmentView.findViewById(R.id.ReadTimesSegment);
		readTimesSegment.setOnCheckedChangeListener(changeReadTimesValue);
		labelReponseTime = (TextView) fragmentView.findViewById(R.id.labelReponseTime);
		responseTimeSlider = (SeekBar) fragmentView.findViewById(R.id.responseTimeSlider);
		responseTimeSlider.setOnSeekBarChangeListener(this);
		
		testAnswerTypeSegment = (SegmentedRadioGroup) fragmentView.findViewById(R.id.testAnswerTypeSegment);
		testAnswerTypeSegment.setOnCheckedChangeListener( changeQuestionType);
		
		testRangeSegment = (SegmentedRadioGroup)fragmentView.findViewById(R.id.testRangeSegment);
		testRangeSegment.setOnCheckedChangeListener(changeTestRange);
		
		questionCountSegment =  (SegmentedRadioGroup) fragmentView.findViewById(R.id.questionCountSegment);
		questionCountSegment.setOnCheckedChangeListener(changeQuestionCount);
		labelQuestionCount = (TextView) fragmentView.findViewById(R.id.labelQuestionCount);
		labelQuestionCountPrompt = (TextView) fragmentView.findViewById(R.id.labelQuestionCountPrompt);
		btn10 = (Button) fragmentView.findViewById(R.id.btn10);
		btn10.setOnClickListener(this);
		btn50 = (Button) fragmentView.findViewById(R.id.btn50);
		btn50.setOnClickListener(this);
		btnGo = (Button) fragmentView.findViewById(R.id.btnGo);
		btnGo.setOnClickListener(this);
		btnBack = (Button) fragmentView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		

		practiceView = (LinearLayout) fragmentView.findViewById(R.id.practiceView);
		labelCurWordCount = (TextView)fragmentView.findViewById(R.id.labelCurWordCount);
		labelWord = (TextView) fragmentView.findViewById(R.id.labelWord);
		txtOption1 = (TextView) fragmentView.findViewById(R.id.txtOption1);
		txtOption1.setOnClickListener(this);
		txtOption2 = (TextView) fragmentView.findViewById(R.id.txtOption2);
		txtOption2.setOnClickListener(this);
		txtOption3= (TextView) fragmentView.findViewById(R.id.txtOption3);
		txtOption3.setOnClickListener(this);
		txtOption4 = (TextView) fragmentView.findViewById(R.id.txtOption4);
		txtOption4.setOnClickListener(this);
		imgOption1 = (ImageView) fragmentView.findViewById(R.id.imgOption1);
		imgOption2 = (ImageView) fragmentView.findViewById(R.id.imgOption2);
		imgOption3 = (ImageView) fragmentView.findViewById(R.id.imgOption3);
		imgOption4 = (ImageView) fragmentView.findViewById(R.id.imgOption4);
		btnEnd = (Button) fragmentView.findViewById(R.id.BtnEnd);
		btnEnd.setOnClickListener(this);
		btnPause = (Button) fragmentView.findViewById(R.id.BtnPause);
		btnPause.setOnClickListener(this);

		
		resultView = (LinearLayout) fragmentView.findViewById(R.id.resultView);
		labelResultTotalQuestion = (TextView) fragmentView.findViewById(R.id.labelResultTotalQuestion);
		labelResultKnowCount = (TextView) fragmentView.findViewById(R.id.labelResultKnowCount);
		labelResultDontKnowCount = (TextView) fragmentView.findViewById(R.id.labelResultDontKnowCount);
		labelResultPecentage = (TextView) fragmentView.findViewById(R.id.labelResultPecentage);
		btnPracticeWrong = (Button) fragmentView.findViewById(R.id.btnPracticeWrong);
		btnPracticeWrong.setOnClickListener(this);
		btnDetail = (Button) fragmentView.findViewById(R.id.btnDetail);
		btnDetail.setOnClickListener(this);
		btnTryAgain = (Button) fragmentView.findViewById(R.id.btnTryAgain);
		btnTryAgain.setOnClickListener(this);
		
		btnSetWrongWordToUnMemorized = (Button) fragmentView.findViewById(R.id.btnSetWrongWordToUnMemorized);
		btnSetWrongWordToUnMemorized.setOnClickListener(this);
		btnSetCorrectWordToMemorized = (Button) fragmentView.findViewById(R.id.btnSetCorrectWordToMemorized);
		btnSetCorrectWordToMemorized.setOnClickListener(this);
		
		//for type answer
		findViews(fragmentView);
		
		// findViews leaves the typed-answer fields null in layouts that lack those views. The
		// input box background spans the content width minus both word-card margins, at the
		// TestEditLayoutHeigt height.
		if (layoutInputWord != null) {
			//background of the input word layout
			int backgroundImgID = R.drawable.practice_edit_text_bkground;
			int iWidth = ptMainLayout.x - (int)(r.getDimensionPixelSize(R.dimen.WordBackgroundImageLayoutLeftMargin) / fDensity)*2;
			int iHeight = (int)(r.getDimensionPixelSize(R.dimen.TestEditLayoutHeigt) / fDensity);
			Point sourceImgSize = lib.getImageSize(saveActivity, backgroundImgID);
			float ratio = (float)sourceImgSize.y/iHeight;
			Drawable backgroundImg = lib.getTailoredDrawable(saveActivity, backgroundImgID, 
					iWidth, iHeight, ratio);
			layoutInputWord.setBackground(backgroundImg);
		}
		
		settingView.setVisibility(View.VISIBLE);
		practiceView.setVisibility(View.GONE);
		resultView.setVisibility(View.GONE);
		selectQuestionCountLayout = (RelativeLayout) fragmentView.findViewById(R.id.selectquestionCountLayout);
		
		m_bInitialized = false;
		// These defaults stand when a preference is absent, and a stored string that fails to
		// parse falls back to the same default.
		m_iReadWordTimes = 1;
		m_iQuestionType = 0;
		m_iAnswerTime = 6;
		m_iQuestionCountType = 0;
		// Word type, read times, question count type and question type are stored as strings and
		// parsed; answer method and answer times are stored as ints. Each key must keep its type,
		// because SharedPreferences throws ClassCastException when a value is read with the other
		// getter.
		SharedPreferences prefs = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
		String s1 = prefs.getString("UnitTestWordType", "");
		if (s1.length() > 0) {
			try {
				m_iSelectedWordType = Integer.parseInt(s1);
			}
			catch (NumberFormatException e) {
				m_iSelectedWordType = 1;
			}
		}
		String s2 = prefs.getString("TestReadWordTimes", "");
		if (s2.length() > 0) {
			try {
				m_iReadWordTimes = Integer.parseInt(s2);
			}
			catch (NumberFormatException e) {
				m_iReadWordTimes = 1;
			}
		}
		
		// The answer-method chooser appears only when m_iAddValueVersion is positive; otherwise
		// the test is multiple choice.
		if (XYWordUtilities.m_iAddValueVersion > 0) {
			layoutAnswerMethod.setVisibility(View.VISIBLE);
			m_iAnswerMethod = prefs.getInt("TestAnswerMethod", 0);
		}
		else {
			if (layoutAnswerMethod != null) {
				layoutAnswerMethod.setVisibility(View.GONE);
			}
			
			m_iAnswerMethod = 0;  //choice question answer
		}
		
		// Typing and choice keep separate time limits. The stored value is clamped to 4 to 30
		// seconds, so 2 becomes 4 and 45 becomes 30.
		String keyString = "TestAnswerTime";
		int defaultValue = 6;  //6 seconds
		
		if (m_iAnswerMethod == 1) {
			keyString = "TestAnswerTimeTyping";
		}

		m_iAnswerTime = prefs.getInt(keyString, defaultValue);
		if (m_iAnswerTime < 4) {
			m_iAnswerTime = 4;
		}
		else if (m_iAnswerTime > 30) {
			m_iAnswerTime = 30;
		}
		
		String s4 = prefs.getString("UnitTestQuestionCount", "");
		if (s4.length() > 0) {
			try {
				m_iQuestionCountType = Integer.parseInt(s4);
			}
			catch (NumberFormatException e) {
				m_iQuestionCountType = 0;
			}
		}
		// A stored index at or past the number of segment buttons falls back to the first button.
		if (m_iQuestionCountType >= questionCountSegment.getChildCount()) {
			m_iQuestionCountType = 0;
		}
		
		String s5 = prefs.getString("TestQuestionType", "");
		if (s5.length() > 0) {
			try {
				m_iQuestionType = Integer.parseInt(s5);
			}
			catch (NumberFormatException e) {
				m_iQuestionType = 0;
			}
		}
		
		
		// DisplaySettingContent must come before loadLessonContent, which reads the checked
		// question-count button to decide how many questions to prepare. It also calls
		// setAnswerMethod, which needs m_iMainLayoutWidth set above.
		DisplaySettingContent();

		loadLessonContent(m_iContentSource);
		// StartPractice forces zero reads for user-dictionary tests, so the read-times row is
		// hidden for them.
		if (m_iContentSource == 3) {
			RelativeLayout layoutReadTimes = (RelativeLayout) fragmentView.findViewById(R.id.layoutReadTimes);
			layoutReadTimes.setVisibility(View.GONE);
		}
		
		// The typed-answer and answer-method listeners are attached only after
		// DisplaySettingContent has checked the saved method, so that setup does not trigger them.
		setListeners();
		
		m_bInitialized = true;
		
		if (XYWordUtilities.m_iAnswerFlashTime == 1) {
			m_iTimeIntervalToFlashCorrectAnswer = 200;
			m_iAnswerFlashTimes = 3;
		}
		else {
			m_iTimeIntervalToFlashCorrectAnswer = 300;
			m_iAnswerFlashTimes = 5;
		}
		
		// The test-type row and the read button appear only for lesson content.
		if (layoutTestType != null && m_iContentSource != 1) {
			//hide test type layout when not testing lesson content
			layoutTestType.setVisibility(View.GONE);
			btnRead.setVisibility(View.INVISIBLE);
		}

		
		
		
		return fragmentView;
	}
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Phones use a full-screen black theme. Tablets keep the floating dialog, which
        // setDialogSize sizes.
        if (XYWordUtilities.isPad == false) {
        	setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
        }
    }

	private void findViews(View fragmentView) {
		//for new test answer type
		layoutBottomButtonBar = (RelativeLayout) fragmentView.findViewById(R.id.bottomButtonBarLayout);
		layoutTestType = (RelativeLayout) fragmentView.findViewById(R.id.layoutTestType);

		layoutAnswerMethod = (RelativeLayout) fragmentView.findViewById(R.id.layoutAnswerMethod);
		if (layoutAnswerMethod != null) {
			testAnswerMethodSegment = (SegmentedRadioGroup) fragmentView.findViewById(R.id.testAnswerMethodSegment);
		}
		
		//for answer type
		layoutAnswerType = (RelativeLayout) fragmentView.findViewById(R.id.layoutAnswerType);
		layoutOptions = (LinearLayout) fragmentView.findViewById(R.id.layoutOptions);
		layoutInputWord = (RelativeLayout) fragmentView.findViewById(R.id.layoutInputWord);
		layoutInputWordButtons = (RelativeLayout) fragmentView.findViewById(R.id.layoutInputWordButtons);
		wordBackgroundImageLayout = (RelativeLayout) fragmentView.findViewById(R.id.wordBackgroundImageLayout); //for answer type
		inputword = (EditText) fragmentView.findViewById(R.id.inputword);
		btnAcceptInput = (Button) fragmentView.findViewById(R.id.btnAcceptInput);
		btnSeeHint =  (Button) fragmentView.findViewById(R.id.btnSeeHint);
		btnAbort =  (Button) fragmentView.findViewById(R.id.btnAbort);
		btnRead =  (Button) fragmentView.findViewById(R.id.btnRead);
		imgOptionInput = (ImageView) fragmentView.findViewById(R.id.imgOptionInput); //for answer hint
		labelInputWordHint = (TextView) fragmentView.findViewById(R.id.labelInputWordHint);
		
	}
	
	/**
	 * btnRead gets its listener without a null check, so the layouts are expected to contain it.
	 * The other typed-answer buttons are wired only when btnAcceptInput exists.
	 */
	private void setListeners() {
		if (btnAcceptInput != null) {
			btnAcceptInput.setOnClickListener(clickAcceptInput);
			btnSeeHint.setOnClickListener(clickSeeHint);
			btnAbort.setOnClickListener(clickAbort);
		}
		
		btnRead.setOnClickListener(clickRead);
		
		if (testAnswerMethodSegment != null) {
			testAnswerMethodSegment.setOnCheckedChangeListener(changeAnswerMethod);
		}
	}
	
	/**
	 * Tablet-only window size. The width is the content width plus 24 dp. The height is the
	 * clipped content height plus 24 dp, plus the NavigationBarHeight dimension unless
	 * m_bMaxTestMainLayoutHeightTabletIncludeNaviBar is set. For example, 540×570 dp content gives
	 * a 564×594 dp window before the navigation-bar term.
	 */
	private void setDialogSize() {
		if (XYWordUtilities.isPad == false) return;
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(displaymetrics);
		Point size = new Point();
		display.getSize(size);
		
		Window win = getDialog().getWindow();
		if (win != null) {
			float fDensity = saveActivity.getResources().getDisplayMetrics().density;        	
        	int iNavigationBarHeightInDp;
			if (XYWordUtilities.m_bMaxTestMainLayoutHeightTabletIncludeNaviBar) {
				iNavigationBarHeightInDp = 24 + m_iAdjustedLayoutHeight;
			}
			else {
				iNavigationBarHeightInDp = 24 + m_iAdjustedLayoutHeight + (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.NavigationBarHeight) / fDensity);
			}
        	
			win.setLayout(OtekLib.convDpToPx(saveActivity, (int)(24 + m_iMainLayoutWidth)), 
					OtekLib.convDpToPx(saveActivity, iNavigationBarHeightInDp));
			win.setGravity(Gravity.CENTER);
	        
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		setDialogSize();
		
	}
	
	/**
	 * Tears the test down. It hides the keyboard for typing tests, restores the volume, and
	 * flushes subgroup memorize counts if a result action changed them. It then cancels the
	 * runnables posted through the handler fields so none of them fires on a stopped fragment,
	 * stops audio and tells the receiver to refresh.
	 */
	@Override
	public void onStop() {
		if (m_iAnswerMethod == 1) {
			hideSoftKeyboard();
		}		
		restoreVolume();
		
		if (XYWordUtilities.m_bSubGroupMemorizeStatusChange) {
			XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);
			XYWordUtilities.m_bSubGroupMemorizeStatusChange = false;
		}
		
		if (mDelayedReadHandler != null) {
			mDelayedReadHandler.removeCallbacks(delayedRead);
			mDelayedReadHandler = null;
		}
		if (answerTimeTimerHandler != null) {
			answerTimeTimerHandler.removeCallbacks(answerTimeOut);
			answerTimeTimerHandler = null;
		}
		if (sendPostCardInfoForProcessingHandler != null) {
			sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
			sendPostCardInfoForProcessingHandler = null;
		}
		if (delayedStartTimerHandler != null) {
			delayedStartTimerHandler.removeCallbacks(delayedStart);
			delayedStartTimerHandler = null;
		}
		if (timerHint1Handler != null) {
			timerHint1Handler.removeCallbacks(handleTimerHint1);
			timerHint1Handler = null;
		}
		if (timerHint2Handler != null) {
			timerHint2Handler.removeCallbacks(handleTimerHint2);
			timerHint2Handler = null;
		}
		if (timerHint3Handler != null) {
			timerHint3Handler.removeCallbacks(handleTimerHint3);
			timerHint3Handler = null;
		}
		if (timerHint4Handler != null) {
			timerHint4Handler.removeCallbacks(handleTimerHint4);
			timerHint4Handler = null;
		}
		if (timerHintInputHandler != null) {
			timerHintInputHandler.removeCallbacks(handleTimerHintInput);
			timerHintInputHandler = null;
		}
		
		XYWordUtilities.stopAudio();
		
		if (resultReceiver != null) {
			Bundle result = new Bundle();
			resultReceiver.send(1, result);
		}
		
		super.onStop();
	}
	
	/**
	 * Keeps the top padding, copies the left padding to the right side, and sets the bottom
	 * padding in pixels.
	 */
	private void setMainLayoutBottomPadding(int bottomPaddingGap) {
		int leftPadding = mainFrameLayout.getPaddingLeft();
		int topPadding = mainFrameLayout.getPaddingTop();
		int rightPadding = leftPadding;
		int bottomPadding  = bottomPaddingGap;
		
		mainFrameLayout.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
	}
	

	/**
	 * Switches the practice page between the four option labels (method 0) and the input box with
	 * its buttons (method 1), and sets the word card to that mode's height dimension. The card
	 * image is re-tailored: its width is the content width minus both margins, and its scale is
	 * the smaller of the two source/target ratios. Nothing happens when the layout has no
	 * answer-method chooser.
	 */
	private void setAnswerMethod(int iAnswerMethod) {
		float fDensity = saveActivity.getResources().getDisplayMetrics().density;
		
		OtekLib lib = new OtekLib(saveActivity);
		
		if (layoutAnswerMethod != null) {
			int iWordBackgroundImgHeight = 0;
			if (iAnswerMethod == 1) {
				iWordBackgroundImgHeight = (int)(getResources().getDimensionPixelSize(R.dimen.WordBackgroundImageLayoutHeightTyping) / fDensity);
				testAnswerMethodSegment.check(R.id.btnTypingAnswer);
				if (layoutAnswerType != null) layoutAnswerType.setVisibility(View.GONE);
				if (layoutOptions != null) layoutOptions.setVisibility(View.GONE);
				layoutInputWord.setVisibility(View.VISIBLE);
				layoutInputWordButtons.setVisibility(View.VISIBLE);
				
			}
			else {
				iWordBackgroundImgHeight = (int)(getResources().getDimensionPixelSize(R.dimen.WordBackgroundImageLayoutHeight) / fDensity);
				testAnswerMethodSegment.check(R.id.btnChoiceQuestionAnswer);
				if (layoutAnswerType != null) layoutAnswerType.setVisibility(View.VISIBLE);
				if (layoutOptions != null) layoutOptions.setVisibility(View.VISIBLE);
				if (layoutInputWord != null) {
					layoutInputWord.setVisibility(View.GONE);
					layoutInputWordButtons.setVisibility(View.GONE);
				}	
			}
			
			
			//for word background image
			int iWordBackgroundImageLayoutLeftMargin = (int)(getResources().getDimensionPixelSize(R.dimen.WordBackgroundImageLayoutLeftMargin) / fDensity);
			ViewGroup.LayoutParams wordBackgroundImageLayoutParams = wordBackgroundImageLayout.getLayoutParams();
			wordBackgroundImageLayoutParams.height = OtekLib.convDpToPx(saveActivity, iWordBackgroundImgHeight);
			int wordBackgroundImgID = R.drawable.practice_word_bkground;
			
			
			int iWidth = m_iMainLayoutWidth - iWordBackgroundImageLayoutLeftMargin*2;
			int iHeight = iWordBackgroundImgHeight;
			Point sourceImgSize = lib.getImageSize(saveActivity, wordBackgroundImgID);
			float ratio = (float)sourceImgSize.y/iHeight;
			float ratio1 = (float)sourceImgSize.x/iWidth;
			if (ratio <= ratio1) {
				ratio1 = ratio;
			}
			Drawable wordBackgroundImg = lib.getTailoredDrawable(saveActivity, wordBackgroundImgID, 
					iWidth, iHeight, ratio1);
			wordBackgroundImageLayout.setBackground(wordBackgroundImg);
		}
	}
	
	/**
	 * Slider progress is seconds minus 4, so 4 s is progress 0 and 6 s is progress 2. When the
	 * value changes, setProgress also reaches onProgressChanged, which stores the time again under
	 * the current method's key.
	 */
	private void setResponseTimeToSeekbar(int iAnswerTime) {
		responseTimeSlider.setProgress(iAnswerTime-4);
		
		String s = String.format(getActivity().getString(R.string.TimeLimitEachQuestionKey), iAnswerTime);
		labelReponseTime.setText(s);
	}
	
	/**
	 * Mirrors the loaded fields into the setting widgets. A value outside the known cases leaves
	 * its segment unchanged.
	 */
	protected void DisplaySettingContent() {
		if (m_iReadWordTimes == 0) {
			readTimesSegment.check(R.id.btnReadTimes0);
		}
		else if (m_iReadWordTimes == 1) {
			readTimesSegment.check(R.id.btnReadTimes1);
		}
		else if (m_iReadWordTimes == 2) {
			readTimesSegment.check(R.id.btnReadTimes2);
		}
		
		setResponseTimeToSeekbar(m_iAnswerTime);
		
		if (m_iQuestionType == 1) {
			testAnswerTypeSegment.check(R.id.btnAnswerWordType);
		}
		else {
			testAnswerTypeSegment.check( R.id.btnAnswerTranslationType);
		}
		
		setAnswerMethod(m_iAnswerMethod);
		setQuestionType(m_iQuestionType);
		
		if (m_iSelectedWordType == 1) {
			testRangeSegment.check(R.id.btnAll);
		}
		else if (m_iSelectedWordType == 2) {
			testRangeSegment.check(R.id.btnRecog);
		}
		else if (m_iSelectedWordType == 3){
			testRangeSegment.check(R.id.btnUnrecog);
		}
		
		if (m_iQuestionCountType == 0) {
			questionCountSegment.check(R.id.btn10);
		}
		else if (m_iQuestionCountType == 1) {
			questionCountSegment.check(R.id.btn30);
		}
		else if (m_iQuestionCountType == 2) {
			questionCountSegment.check(R.id.btn50);
		}
	}
	
	/**
	 * Fills the two word lists from the chosen source, refreshes the counts and the question-count
	 * controls, and sets the title, then prepares the questions. Any source other than 2 or 3
	 * takes the subgroup-title branch.
	 */
	private void loadLessonContent(int iContentSource) {
		m_iContentSource = iContentSource;
		
		XYWordUtilities xyToolUtilities = new XYWordUtilities();

		if (m_iContentSource == 1) { //Lesson Content
			xyToolUtilities.loadWordArrayForLessonContentFromSubgroup(saveActivity, m_SubGroup_iID, m_arrayMemorizedWord, m_arrayUnMemorizedWord);
		}
		else if (m_iContentSource == 2) { //Bookmark Content
			xyToolUtilities.loadWordArrayForLessonContentFromBookmark(saveActivity, m_arrayMemorizedWord, m_arrayUnMemorizedWord);
		}
		else if (m_iContentSource == 3) { //User Dict Content
			xyToolUtilities.loadWordArrayForLessonContentFromUserDict(saveActivity, m_arrayMemorizedWord, m_arrayUnMemorizedWord);
		}
		
		updateQuestionCountInfo();
		
		//set title
		String str = "";
		if (m_iContentSource == 2) {  //bookmark
			str = saveActivity.getString(R.string.BookmarkUnitTestKey); 
		}
		else if (m_iContentSource == 3) {  //user dict
			str = saveActivity.getString(R.string.UserDictUnitTestKey);
		}
		else {
			SubGroupData curSelectedSubGroup = XYWordUtilities.getCurSelectedSubGroup();
			String subGroupName  = curSelectedSubGroup.get_sTitle().replace(";;", " ");
			str = String.format("%s, %s", saveActivity.getString(R.string.LessonTestKey), subGroupName);
		}
		labelTitle.setText(str);
		
		int questionCount;
		// The question-count label is visible only when 30 or fewer words are available, and then
		// all of them are asked. Otherwise the segment picks the minimum (at most 10), 30, or the
		// maximum (at most 100). For example, with 75 words available the buttons mean 10, 30 and
		// 75.
		if (labelQuestionCount.getVisibility() == View.VISIBLE) {  //30 words or fewer
			questionCount = m_iAvailableQuestionCount;
		}
		else {
			//choose question count
			int questionCountSelId = questionCountSegment.getCheckedRadioButtonId();
			if (questionCountSelId == R.id.btn10) {
				questionCount = m_iMinimumQuestionCount;
			}
			else if (questionCountSelId  == R.id.btn30) {
				questionCount = 30;
			}
			else {
				questionCount = m_iMaximumQuestionCount;
			}
		}
		
		// A request larger than the available words prepares nothing. Go is enabled only when
		// prepareWordsForPractice returns at least one question.
		if (questionCount <= m_iAvailableQuestionCount) {
			m_iTotalQuestion = xyToolUtilities.prepareWordsForPractice(saveActivity, m_iSelectedWordType, 
					m_arrayMemorizedWord, m_arrayUnMemorizedWord, m_arrayRandomWordIndex, m_arrayMemorizeStatus, m_iContentSource, questionCount);
		}
		else {
			m_iTotalQuestion = 0;
		}
		
		if (m_iTotalQuestion > 0) {
			btnGo.setEnabled(true);
		}
		else {
			btnGo.setEnabled(false);
		}

	}

	/**
	 * Recomputes the known and unknown counts from the list sizes, and the mastered percentage: 30
	 * known of 120 gives 25.0%. m_iTotalQuestion here is only the displayed range size capped at
	 * 30; the next preparation overwrites it with the prepared count.
	 */
	private void updateQuestionCountInfo() {
		//update data
		m_iKnowWordCount = (int) m_arrayMemorizedWord.size();
		m_iDontKnowWordCount = (int) m_arrayUnMemorizedWord.size();
		
		float mastered = (float)(m_iKnowWordCount*100)/(m_iKnowWordCount+m_iDontKnowWordCount);
		String s = String.format(Locale.getDefault(), "%.1f%%", mastered);
		
		// The resource marks its placeholders with ##, which are turned into %d so that the total,
		// known and unknown counts fill them in that order.
		String knowCountStr = 
			String.format( saveActivity.getString(R.string.WordMemorizeInfoKey).replace("##", "%d"), (int) (m_iKnowWordCount+m_iDontKnowWordCount), (int) m_iKnowWordCount, (int) m_iDontKnowWordCount);
		labelKnowWordInfo.setText(knowCountStr);
		
		String percentageStr = String.format(saveActivity.getString(R.string.PercentageInfoKey), s); 
		labelPercentage.setText(percentageStr);
		
        switch (m_iSelectedWordType) {
        case 1: //all word
        	m_iTotalQuestion = m_iKnowWordCount + m_iDontKnowWordCount;
            break;
        case 2: //knew word
        	m_iTotalQuestion = m_iKnowWordCount;
            break;
        case 3: //does't knew word
        	m_iTotalQuestion = m_iDontKnowWordCount;
            break;
        }
        
        if (m_iTotalQuestion > 30) {
	    	m_iTotalQuestion = 30;
	    }
        
        String str =  String.format(saveActivity.getString(R.string.TestQuestionCountKey), m_iTotalQuestion);
        labelQuestionCount.setText(str);
        
        setMinimumAndMaximumQuestionCount();
	}
	
	/**
	 * Sizes the range for the selected word type. With up to 30 words, the count is shown as text
	 * and the chooser is hidden. Above 30, the outer buttons show the minimum and the maximum: 250
	 * words gives 10, 30 and 100, and 45 words gives 10, 30 and 45. m_iMaximumQuestionCount
	 * changes only in the second case.
	 */
	private void setMinimumAndMaximumQuestionCount() {
		//update minimum question count and maximum question count
        switch (m_iSelectedWordType) {
        case 1: //all word
        	m_iAvailableQuestionCount = m_iMinimumQuestionCount = m_iKnowWordCount + m_iDontKnowWordCount;
            break;
        case 2: //knew word
        	m_iAvailableQuestionCount = m_iMinimumQuestionCount = m_iKnowWordCount;
            break;
        case 3: //does't knew word
        	m_iAvailableQuestionCount = m_iMinimumQuestionCount = m_iDontKnowWordCount;
            break;
        }
        
        if (m_iMinimumQuestionCount > 10) {
        	m_iMinimumQuestionCount = 10;
        }
        
        if (m_iAvailableQuestionCount <= 30) {
        	String str = String.format(saveActivity.getString(R.string.TestQuestionCountKey), m_iAvailableQuestionCount);
            labelQuestionCount.setText(str);
            selectQuestionCountLayout.setVisibility(View.INVISIBLE);
            labelQuestionCount.setVisibility(View.VISIBLE);
        }
        else {
        	selectQuestionCountLayout.setVisibility(View.VISIBLE);
        	labelQuestionCount.setVisibility(View.INVISIBLE);
        	
        	if (m_iAvailableQuestionCount > 100) {
        		m_iMaximumQuestionCount = 100;
        	}
        	else {
        		m_iMaximumQuestionCount = m_iAvailableQuestionCount;
        	}
        	
        	btn10.setText(String.valueOf(m_iMinimumQuestionCount));
        	btn50.setText(String.valueOf(m_iMaximumQuestionCount));
        }
	}

	/**
	 * The read-aloud count applies only when the word itself is shown. Translation-first questions
	 * disable that segment and switch the word label to the ForChinese text size.
	 */
	private void setQuestionType(int iQuestionType) {
		if (iQuestionType == 0) {  //English to Chinese
			readTimesSegment.setEnabled(true);
			labelWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TestWordLabelTextSize));
		}
		else {  // chinese to English
			readTimesSegment.setEnabled(false);
			labelWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TestWordLabelTextSizeForChinese));
		}
		
	}
	

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        saveActivity = activity;
    }
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnGo) {
			clickGo();
		}
		else if (id == R.id.txtOption1) {
			labelTap1();
		}
		else if (id == R.id.txtOption2) {
			labelTap2();
		}
		else if (id == R.id.txtOption3) {
			labelTap3();
		}
		else if (id == R.id.txtOption4) {
			labelTap4();
		}
		else if (id == R.id.BtnEnd) {
			clickStop();
		}
		else if (id == R.id.BtnPause) {
			clickPause();
		}
		else if (id == R.id.btnTryAgain) {
			clickTryAgain();
		}
		else if (id == R.id.btnPracticeWrong) {
			clickPracticeWrong();
		}
		else if (id == R.id.btnDetail) {
			clickDetail();
		}
		else if (id == R.id.btnSetWrongWordToUnMemorized) {
			clickSetWrongWordToUnMemorized();
		}
		else if (id == R.id.btnBack) {
			clickBack();
		}
		else if (id == R.id.btnSetCorrectWordToMemorized) {
			clickSetCorrectWordToMemorized();
		}
	}
	
	/**
	 * After a wrong-word retest, the lists hold only those words, so the full content is loaded
	 * again. Otherwise showResult has already re-prepared the questions and only the page changes.
	 */
	private void clickTryAgain() {
		if (m_bTestFromPracticingWrongItem) {
			loadLessonContent(m_iContentSource);
		}
		
		resultView.setVisibility(View.GONE);
		settingView.setVisibility(View.VISIBLE);
	}
	
	protected void clickBack() {
		if (m_iAnswerMethod == 1) {
			hideSoftKeyboard();
		}
		
		getDialog().dismiss();
	}
	
	/**
	 * On phones, the first start schedules a one-time layout check 500 ms later, by which point
	 * delayedStart has shown the practice page and it has been measured.
	 */
	protected void clickGo() {	
		if (!XYWordUtilities.isPad) {
			if (m_bCheckScreenSizeAndAdjust == false) {
				Handler aHandler = new Handler();
				aHandler.postDelayed(delayedGetOptionsLayoutHeight, 500);
				
				m_bCheckScreenSizeAndAdjust = true;
			}
		}
		
		m_bTestFromPracticingWrongItem = false;
		StartPractice();
	}
	
	/**
	 * If the options block measures under 208 dp, the surrounding margins shrink to 4 or 5 dp and
	 * the main bottom padding to at most 8 dp, so that the bottom buttons fit. Heights are
	 * converted to dp for the comparison and back to px when applied.
	 */
	private Runnable delayedGetOptionsLayoutHeight = new Runnable() {
		public void run() {
			
			int optionsLayoutHeight = layoutOptions.getMeasuredHeight();
			optionsLayoutHeight = (int) OtekLib.convPxToDp(saveActivity, optionsLayoutHeight);
			
			//options layout is short, so tighten margins and bottom padding
			if (optionsLayoutHeight < 208) {
				LinearLayout.LayoutParams layoutBottomButtonBarParams = (LinearLayout.LayoutParams) layoutBottomButtonBar.getLayoutParams();
				layoutBottomButtonBarParams.bottomMargin = OtekLib.convDpToPx(saveActivity, 4);
				
				LinearLayout.LayoutParams layoutOptionsParams = (LinearLayout.LayoutParams) layoutOptions.getLayoutParams();
				layoutOptionsParams.topMargin = OtekLib.convDpToPx(saveActivity, 5);
				
				LinearLayout.LayoutParams wordBackgroundImageLayoutParams = (LinearLayout.LayoutParams) wordBackgroundImageLayout.getLayoutParams();
				wordBackgroundImageLayoutParams.topMargin = OtekLib.convDpToPx(saveActivity, 4);
				
				//set main layout bottom padding
				int mainLayoutBottomPadding =  (int) OtekLib.convPxToDp(saveActivity, mainFrameLayout.getPaddingBottom());
				if (mainLayoutBottomPadding > 8) {
					mainLayoutBottomPadding = OtekLib.convDpToPx(saveActivity, 8);
					setMainLayoutBottomPadding(mainLayoutBottomPadding);
				}				
			}
		}
	};
	
	/**
	 * Ends the test early. Unanswered questions have no correct-status entry, so showResult counts
	 * them only in the total and in the don't-know count.
	 */
	protected void clickStop() {
		if (mDelayedReadHandler != null) {
			mDelayedReadHandler.removeCallbacks(delayedRead);
			mDelayedReadHandler = null;
		}
		
		if (answerTimeTimerHandler != null) {
			answerTimeTimerHandler.removeCallbacks(answerTimeOut);
			answerTimeTimerHandler = null;
		}
		
		XYWordUtilities.stopAudio();
		btnPause.setText(saveActivity.getString(R.string.PauseKey));	
		
		showResult();
		
	}
	
	/**
	 * A null answerTimeTimerHandler means paused, so this method toggles. Pausing cancels the
	 * question timer. Resuming re-reads the first voice ID if the question is still pending and
	 * reading is on, then restarts the timer: the full answer time if unanswered,
	 * minimumTimeToKeepAnswer if already answered. Time spent before the pause is not deducted.
	 */
	protected void clickPause() {
		String btnText = "";
		float fDelayTime;
		if (answerTimeTimerHandler != null) {
			answerTimeTimerHandler.removeCallbacks(answerTimeOut);
			answerTimeTimerHandler = null;
			btnText = saveActivity.getString(R.string.ResumeKey);	
		}
		else {  //resume
			//read if needed
			if (m_iPracticeStatus == 1) {  //allow to read voice
				if (m_iReadWordTimes > 0) {
					int realQuestionIndex = m_arrayRandomWordIndex.get(m_iCurQuestionIndex);
					WordData presetWordData;
					if (m_arrayMemorizeStatus.get(m_iCurQuestionIndex) != 0) {
						presetWordData = m_arrayMemorizedWord.get(realQuestionIndex);
					}
					else {
						presetWordData = m_arrayUnMemorizedWord.get(realQuestionIndex);
					}
					
					String sVoiceIDData = XYWordUtilities.decodeVoiceID(presetWordData.get_sWordSound(), presetWordData.get_iEncodeType());
					String[] rawVoiceIDArray = sVoiceIDData.split(";");
					
					readAndSetDictVoiceData(rawVoiceIDArray[0]); //first voice ID
					XYWordUtilities.setAudioCompletionListener(finishPlaying);
					
					m_iReadCount = 0;
					XYWordUtilities.playAudio();
				}
			}
			
			if (m_iPracticeStatus == 2 || m_iPracticeStatus == 3) {
				fDelayTime = (float)minimumTimeToKeepAnswer;
			}
			else {
				fDelayTime = m_iAnswerTime * 1000.0f;
			}
			
			answerTimeTimerHandler = new Handler();
			answerTimeTimerHandler.postDelayed(answerTimeOut, (long)fDelayTime);
			
			btnText = saveActivity.getString(R.string.PauseKey);	
		}
		btnPause.setText(btnText);	
	}
	
	protected void clickFinish() {
		//display setup page
		settingView.setVisibility(View.VISIBLE);
		practiceView.setVisibility(View.GONE);
		resultView.setVisibility(View.GONE);
	}
	
	/**
	 * Joins the wrong word numbers with semicolons, so [12, 40, 7] gives "12;40;7", then empties
	 * the memorized list and loads those words into the unmemorized list. Preparing with type 3
	 * draws only from that list, one question per loaded word. The test starts only when at least
	 * one question was prepared. The flag makes clickTryAgain reload the full content and stops
	 * showResult from re-preparing.
	 */
	protected void clickPracticeWrong() {
		StringBuilder wordNumbers = new StringBuilder();
		for (int i = 0; i < m_arrayWrongWord.size(); ++i) {
			if (i > 0) {
				wordNumbers.append(";");
			}
			wordNumbers.append(String.format("%d", m_arrayWrongWord.get(i)));
		}
		
		m_arrayMemorizedWord .clear();
		if (m_iContentSource == 3) {  //user dict
			UserDataAccess db = new UserDataAccess(saveActivity);
			db.readUserWordsByWordNumbers(wordNumbers.toString(), m_arrayUnMemorizedWord);
		}
		else {
			XYWordDataAccess db = new XYWordDataAccess(saveActivity);
			db.readWordsByWordNumbers(wordNumbers.toString(), m_arrayUnMemorizedWord);
		}
		
		XYWordUtilities xyToolUtilities = new XYWordUtilities();
		
		m_iTotalQuestion = xyToolUtilities.prepareWordsForPractice(saveActivity, 3, 
				m_arrayMemorizedWord, m_arrayUnMemorizedWord, m_arrayRandomWordIndex, m_arrayMemorizeStatus, m_iContentSource, m_arrayUnMemorizedWord.size());
		
		if (m_arrayRandomWordIndex.size() > 0) {
			m_bTestFromPracticingWrongItem = true;
			
			resultView.setVisibility(View.GONE);
			StartPractice();
		}
	}
	
	/**
	 * Opens DontKnowDetailFragment with the same semicolon-joined word numbers and DataType 1. A
	 * separator is added before every number except the first.
	 */
	protected void clickDetail() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		DontKnowDetailFragment detailFragment = DontKnowDetailFragment.newInstance();
    	
    	StringBuilder wordNumbers = new StringBuilder();
    	for (int i = 0; i < m_arrayWrongWord.size(); ++i) {
    		if (wordNumbers.length() > 0) {
    			wordNumbers.append(";");
    		}
    		wordNumbers.append(String.format("%d", m_arrayWrongWord.get(i)));
		}
    	
    	Bundle bundle = new Bundle();
    	bundle.putString("WordNumbers", wordNumbers.toString());
    	bundle.putInt("DataType", 1);
    	detailFragment.setArguments(bundle);
        detailFragment.show(ft, "dialog");
		
	}
	
	
	/**
	 * Mirrors in memory what clickSetCorrectWordToMemorized wrote to the database: each correctly
	 * answered word that was unmemorized is copied to the memorized list and removed from the
	 * unmemorized one. The map is exchange-sorted by list position so that removals run from the
	 * highest position down and never shift a position still waiting. With saved positions [5, 2,
	 * 9], the map becomes [1, 0, 2] and positions 9, 5 and 2 are handled in that order.
	 */
	private void rearrangeWordsInUnMemorizeCategory() {
		 //sort the order
	    List<Integer> arrayMap = new  ArrayList<Integer>();    
	    int iSize = m_arraySaveRandomWordIndex.size();
	    for (int i = 0; i < iSize; ++i) {
	    	arrayMap.add(i);
	    }
	    
	    for (int i = 0; i < iSize-1; ++i) {
	    	int i1 = arrayMap.get(i);
	    	int iOrderNumber1 = m_arraySaveRandomWordIndex.get(i1);
	    	for (int j = i+1; j < iSize; ++j) {
	    		int j1 = arrayMap.get(j);
	    		int iOrderNumber2 = m_arraySaveRandomWordIndex.get(j1);
	    		if (iOrderNumber2 < iOrderNumber1) {
	    			arrayMap.set(i, j1);
	    			arrayMap.set(j, i1);
	    			i1 = j1;
	    			iOrderNumber1 = iOrderNumber2;
	    		}
	    	}
	    }

		
		for (int i = iSize - 1; i >= 0; --i) {
			int i1 = arrayMap.get(i);
			// Questions past the recorded answers, left by an early stop, are skipped.
			if (i1 >= m_arrayCorrectStatus.size()) continue;
			if (m_arrayCorrectStatus.get(i1) == 0) continue;
			
			if (m_arraySaveMemorizeStatus.get(i1) == 0) { //unmemorized before
				int curWordIndex = m_arraySaveRandomWordIndex.get(i1);
				
				WordData wordItem = m_arrayUnMemorizedWord.get(curWordIndex);
				WordData wordItem1 = new WordData();
				wordItem1.duplicateFromWordData(wordItem);
				m_arrayMemorizedWord.add(wordItem1);
				m_arrayUnMemorizedWord.remove(curWordIndex);
			}
		}
	}
	
	/**
	 * Counterpart for clickSetWrongWordToUnMemorized. Each wrongly answered question whose word
	 * was memorized has its word copied to the unmemorized list and removed from the memorized
	 * one, highest memorized-list position first, using the same sorted map.
	 */
	private void rearrangeWordsInMemorizeCategory() {
	    //sort the order
	    List<Integer> arrayMap = new  ArrayList<Integer>();    
	    int iSize = m_arraySaveRandomWordIndex.size();
	    for (int i = 0; i < iSize; ++i) {
	    	arrayMap.add(i);
	    }
	    
	    for (int i = 0; i < iSize-1; ++i) {
	    	int i1 = arrayMap.get(i);
	    	int iOrderNumber1 = m_arraySaveRandomWordIndex.get(i1);
	    	for (int j = i+1; j < iSize; ++j) {
	    		int j1 = arrayMap.get(j);
	    		int iOrderNumber2 = m_arraySaveRandomWordIndex.get(j1);
	    		if (iOrderNumber2 < iOrderNumber1) {
	    			arrayMap.set(i, j1);
	    			arrayMap.set(j, i1);
	    			i1 = j1;
	    			iOrderNumber1 = iOrderNumber2;
	    		}
	    	}
	    }
	    
	    	
		for (int i = iSize - 1; i >= 0; --i) {
			int i1 = arrayMap.get(i);
			if (i1 >= m_arrayCorrectStatus.size()) continue;
			if (m_arrayCorrectStatus.get(i1) == 1) continue;
			
			if (m_arraySaveMemorizeStatus.get(i1) == 1) { //memorized before
				int curWordIndex = m_arraySaveRandomWordIndex.get(i1);
				
				WordData wordItem;
				if (m_arraySaveMemorizeStatus.get(i1) != 0) {
					wordItem = m_arrayMemorizedWord.get(curWordIndex);
				}
				else {
					wordItem = m_arrayUnMemorizedWord.get(curWordIndex);
				}
				
				WordData wordItem1 = new WordData();
				wordItem1.duplicateFromWordData(wordItem);
				
				if (m_arrayCorrectStatus.get(i1) == 1) {
					m_arrayMemorizedWord.add(wordItem1);
					m_arrayUnMemorizedWord.remove(curWordIndex);
				}
				else {
					m_arrayUnMemorizedWord.add(wordItem1);
					m_arrayMemorizedWord.remove(curWordIndex);
				}
				
			}
		}
		
		
	}
	
	
	/**
	 * Writes one result entry's new status to the database. It reads the snapshot lists, which
	 * stay valid after the live lists are re-prepared. The word is looked up in the list its old
	 * status points to. User-dictionary words are updated by word number alone, others by subgroup
	 * and word number. The in-memory lists are not moved here.
	 */
	void updateMemorizeWordStatus(int index, int newMemorizeStatus) {
		int curWordIndex = m_arraySaveRandomWordIndex.get(index);
		int oldMemorizeStatus = m_arraySaveMemorizeStatus.get(index);
		
		if (oldMemorizeStatus == newMemorizeStatus) return;  //already set
		
		WordData wordItem;
		if (oldMemorizeStatus != 0) { //memorized before
			wordItem = m_arrayMemorizedWord.get(curWordIndex);
		}
		else {
			wordItem = m_arrayUnMemorizedWord.get(curWordIndex);
		}
		
		UserDataAccess db = new UserDataAccess(saveActivity);
		
		String sWordNumber = String.format("%d", wordItem.get_iWordNumber());
		if (m_iContentSource == 3) { // user dict
			db.updateKnowStatusOfUserWord(sWordNumber, newMemorizeStatus);
		}
		else {
			db.updateKnowStatusOfMemorizeWord(wordItem.get_iSubGroup(), sWordNumber, newMemorizeStatus);
		}		
	}
	
	/**
	 * Marks each correctly answered, previously unmemorized word as memorized and counts them for
	 * the toast. Subgroup IDs are collected without duplicates by a linear search. They are read
	 * from the unmemorized list before rearrangeWordsInUnMemorizeCategory moves the words, while
	 * the saved positions still point at them.
	 */
	private void clickSetCorrectWordToMemorized() {
		int iCount = 0;
		
		List<Integer> arraySubGroupID = new ArrayList<Integer>();
		
		for (int i = 0; i < m_arrayCorrectStatus.size(); ++i) {
			if (m_arrayCorrectStatus.get(i) != 1) continue;  //wrong answer
			if (m_arraySaveMemorizeStatus.get(i) != 0) continue; //it is memorized before
			
			++iCount;
			
			updateMemorizeWordStatus(i, 1);
			
			//update subgroup memorize statistic info
			if (m_iContentSource != 3) {
				int curWordIndex = m_arraySaveRandomWordIndex.get(i);
				int iSubGroupID = m_arrayUnMemorizedWord.get(curWordIndex).get_iSubGroup();
				
				int j = 0;
				for (; j < arraySubGroupID.size() && iSubGroupID != arraySubGroupID.get(j); ++j) {
					
				}
				
				//new subgroup id to add to array list
				if (j >= arraySubGroupID.size()) {
					arraySubGroupID.add(iSubGroupID);
				}
			}
			
		}
		
		// Each touched subgroup has its memorize status read and written back with those counts.
		// The global flag then makes onStop call setMemorizeStatusToSubGroup once.
		SubGroupData subGroup = new SubGroupData();
		UserDataAccess db = new UserDataAccess(saveActivity);
		for (int i = 0; i < arraySubGroupID.size(); ++i) {
			int iSubGroupID1 = arraySubGroupID.get(i);
			db.getSubGroupMemorizeStatus(iSubGroupID1, subGroup);
			db.setSubGroupMemorizeStatus(iSubGroupID1, subGroup.get_iKnowCount(), subGroup.get_iDontKnowCount());
		}
		
		if (arraySubGroupID.size() > 0) {
			XYWordUtilities.m_bSubGroupMemorizeStatusChange = true;
		}
		
		// Afterwards the lists are rearranged, the counts refreshed, and the questions re-prepared
		// 10 ms later. Try Again stays disabled until donePrepareWordsForPractice re-enables it,
		// and the button hides so the change is applied only once.
		rearrangeWordsInUnMemorizeCategory();
		
		updateQuestionCountInfo();
		
		btnSetCorrectWordToMemorized.setVisibility(View.INVISIBLE);
		btnTryAgain.setEnabled(false);
		
		if (sendPostCardInfoForProcessingHandler != null) {
			sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
			sendPostCardInfoForProcessingHandler = null;
		}
		
		sendPostCardInfoForProcessingHandler = new Handler();
		sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
		
		
		String str = String.format(saveActivity.getString(R.string.NWordSetToMemorizedKey), iCount);
    	Toast toast = Toast.makeText(saveActivity, str, Toast.LENGTH_LONG);	         
        toast.show();
        
        if (resultReceiver != null) {
			Bundle result = new Bundle();
			resultReceiver.send(1, result);
		}
	}
	
	/**
	 * Mirror of clickSetCorrectWordToMemorized for wrong answers whose word was memorized.
	 * Subgroup IDs are read from the memorized list before rearrangeWordsInMemorizeCategory
	 * removes those words.
	 */
	private void clickSetWrongWordToUnMemorized() {
		int iCount = 0;
		
		List<Integer> arraySubGroupID = new ArrayList<Integer>();
		
		for (int i = 0; i < m_arrayCorrectStatus.size(); ++i) {
			if (m_arrayCorrectStatus.get(i) != 0) continue;  //not a wrong answer
			if (m_arraySaveMemorizeStatus.get(i) == 0) continue; //not memorized before
			
			++iCount;
			
			updateMemorizeWordStatus(i, 0);
			
			//update subgroup memorize statistic info
			if (m_iContentSource != 3) {
				int curWordIndex = m_arraySaveRandomWordIndex.get(i);
				int iSubGroupID = m_arrayMemorizedWord.get(curWordIndex).get_iSubGroup();
				
				int j = 0;
				for (; j < arraySubGroupID.size() && iSubGroupID != arraySubGroupID.get(j); ++j) {
					
				}
				
				//new subgroup id to add to array list
				if (j >= arraySubGroupID.size()) {
					arraySubGroupID.add(iSubGroupID);
				}
			}
		}
		
		SubGroupData subGroup = new SubGroupData();
		UserDataAccess db = new UserDataAccess(saveActivity);
		for (int i = 0; i < arraySubGroupID.size(); ++i) {
			int iSubGroupID1 = arraySubGroupID.get(i);
			db.getSubGroupMemorizeStatus(iSubGroupID1, subGroup);
			db.setSubGroupMemorizeStatus(iSubGroupID1, subGroup.get_iKnowCount(), subGroup.get_iDontKnowCount());
		}
		
		if (arraySubGroupID.size() > 0) {
			XYWordUtilities.m_bSubGroupMemorizeStatusChange = true;
		}
		
		rearrangeWordsInMemorizeCategory();
		
		updateQuestionCountInfo();
		
		//update UI
		btnSetWrongWordToUnMemorized.setVisibility(View.INVISIBLE);
		btnTryAgain.setEnabled(false);
		
		
		if (sendPostCardInfoForProcessingHandler != null) {
			sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
			sendPostCardInfoForProcessingHandler = null;
		}
		
		sendPostCardInfoForProcessingHandler = new Handler();
		sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
		
		
		 //update message
		 String str = String.format(saveActivity.getString(R.string.NWordSetToUnMemorizedKey), iCount);
         		
	     Toast toast = Toast.makeText(saveActivity, str, Toast.LENGTH_LONG);	         
         toast.show();
         
         if (resultReceiver != null) {
 			Bundle result = new Bundle();
 			resultReceiver.send(1, result);
 		}
	}
	
	/**
	 * Fixes the per-run settings, resets the counters and the answer record, then posts
	 * delayedStart after 1 ms so that setQuestion and the page switch run on a later pass of the
	 * main loop. Reading is never on for user-dictionary words, follows the segment for word-first
	 * questions, is off for translation-first choices, and is left unchanged for translation-first
	 * typing.
	 */
	private void StartPractice() {
		if (this.m_iContentSource == 3) {
			m_iReadWordTimes = 0;
		}
		else {
			if (m_iQuestionType == 0) {
				int readTimesSelId = readTimesSegment.getCheckedRadioButtonId();
				if (readTimesSelId == R.id.btnReadTimes0) {
					m_iReadWordTimes = 0;
				}
				else if (readTimesSelId  == R.id.btnReadTimes1) {
					m_iReadWordTimes = 1;
				}
				else {
					m_iReadWordTimes = 2;
				}
			}
			else {  //Chinese to English
				if (m_iAnswerMethod == 0) {
					m_iReadWordTimes = 0;  //no read sound
				}
			}
		}
		
		// An answered question stays visible for 2 or 4 s when typing and 1 or 2 s for choices,
		// the shorter value when the flash setting is 1.
		if (m_iAnswerMethod == 1) {
			if (XYWordUtilities.m_iAnswerFlashTime == 1) {
				minimumTimeToKeepAnswer = 2000;
			}
			else {
				minimumTimeToKeepAnswer = 4000;
			}
		}
		else {
			if (XYWordUtilities.m_iAnswerFlashTime == 1) {
				minimumTimeToKeepAnswer = 1000;
			}
			else {
				minimumTimeToKeepAnswer = 2000;
			}
		}
		

		m_arrayCorrectStatus.clear();
		
		if (m_iAnswerTime > 0) {
			btnPause.setVisibility(View.VISIBLE);  
		}else{
			btnPause.setVisibility(View.INVISIBLE);
		}
		
		m_iCurQuestionIndex = 0;
		m_iAnswerCorrectCount = 0;
		
		if (delayedStartTimerHandler != null) {
			delayedStartTimerHandler.removeCallbacks(delayedStart);
			delayedStartTimerHandler = null;
		}
		
		delayedStartTimerHandler = new Handler();
		delayedStartTimerHandler.postDelayed(delayedStart, 1);
		
	}
	
	/**
	 * Handles a tap on the first option; labelTap2 to labelTap4 differ only in the option they
	 * touch. Taps after an answer or a timeout are ignored. A paused test is resumed first, then
	 * the timer is replaced so the answer stays up for minimumTimeToKeepAnswer. A correct tap
	 * blinks a correct mark on the tapped option; a wrong tap gets a wrong mark while the correct
	 * option blinks its mark.
	 */
	protected void labelTap1() {
		if (m_iPracticeStatus == 2 || m_iPracticeStatus == 3) return;
		
		txtOption1.setBackgroundResource(R.drawable.practice_option_bkground_selected);
		
		if (answerTimeTimerHandler == null) {
			clickPause();
		}
		
		if (m_iAnswerTime > 0) {
			if (answerTimeTimerHandler != null) {
				answerTimeTimerHandler.removeCallbacks(answerTimeOut);
				answerTimeTimerHandler = null;
			}
			
			answerTimeTimerHandler = new Handler();
			answerTimeTimerHandler.postDelayed(answerTimeOut, (long)minimumTimeToKeepAnswer);
		}
		m_iPracticeStatus = 2;
		
		if (m_iCorrectOptionIndex == 0) {
			m_iAnswerCorrectCount++;
			setCorrectOption1(1);
			// The size check records the result only once for this question index.
			if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
				m_arrayCorrectStatus.add(1);
			}
		}
		else {			
			imgOption1.setImageResource(R.drawable.wrong_option);
			imgOption1.setVisibility(View.VISIBLE);
			
			setCorrectOption(1); //1 - correct answer, 2 - don't know, 3 - wrong
			if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
				m_arrayCorrectStatus.add(0);
			}
		}
	}
	
	/**
	 * Same flow as labelTap1, for the option at correct index 1.
	 */
	protected void labelTap2() {
		if (m_iPracticeStatus == 2 || m_iPracticeStatus == 3) return;
		
		txtOption2.setBackgroundResource(R.drawable.practice_option_bkground_selected);
		
		if (answerTimeTimerHandler == null) {
			clickPause();
		}
		
		if (m_iAnswerTime > 0) {	
			if (answerTimeTimerHandler != null) {
				answerTimeTimerHandler.removeCallbacks(answerTimeOut);
				answerTimeTimerHandler = null;
			}
			
			answerTimeTimerHandler = new Handler();
			answerTimeTimerHandler.postDelayed(answerTimeOut, (long)minimumTimeToKeepAnswer);
		}
		m_iPracticeStatus = 2;
		
		if (m_iCorrectOptionIndex == 1) {
			m_iAnswerCorrectCount++;
			setCorrectOption2(1);
			if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
				m_arrayCorrectStatus.add(1);
			}
			
		}
		else {
			imgOption2.setImageResource(R.drawable.wrong_option);
			imgOption2.setVisibility(View.VISIBLE);
			
			setCorrectOption(1); //1 - correct answer, 2 - don't know, 3 - wrong
			if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
				m_arrayCorrectStatus.add(0);
			}
		}
		
	}
	
	/**
	 * Same flow as labelTap1, for the option at correct index 2.
	 */
	protected void labelTap3() {
		if (m_iPracticeStatus == 2 || m_iPracticeStatus == 3) return;
		
		txtOption3.setBackgroundResource(R.drawable.practice_option_bkground_selected);
		
		if (answerTimeTimerHandler == null) {
			clickPause();
		}
		
		if (m_iAnswerTime > 0) {
			if (answerTimeTimerHandler != null) {
				answerTimeTimerHandler.removeCallbacks(answerTimeOut);
				answerTimeTimerHandler = null;
			}
			
			answerTimeTimerHandler = new Handler();
			answerTimeTimerHandler.postDelayed(answerTimeOut, (long)minimumTimeToKeepAnswer);
		}
		m_iPracticeStatus = 2;
		
		if (m_iCorrectOptionIndex == 2) {
			m_iAnswerCorrectCount++;
			setCorrectOption3(1);
			if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
				m_arrayCorrectStatus.add(1);
			}
			
		}
		else {
			imgOption3.setImageResource(R.drawable.wrong_option);
			imgOption3.setVisibility(View.VISIBLE);
			
			setCorrectOption(1); //1 - correct answer, 2 - don't know, 3 - wrong
			if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
				m_arrayCorrectStatus.add(0);
			}
		}
	}
	
	/**
	 * Same flow as labelTap1, for the option at correct index 3.
	 */
	protected void labelTap4() {
		if (m_iPracticeStatus == 2 || m_iPracticeStatus == 3) return;
		
		txtOption4.setBackgroundResource(R.drawable.practice_option_bkground_selected);
		
		if (answerTimeTimerHandler == null) {
			clickPause();
		}
		
		if (m_iAnswerTime > 0) {
			if (answerTimeTimerHandler != null) {
				answerTimeTimerHandler.removeCallbacks(answerTimeOut);
				answerTimeTimerHandler = null;
			}
			
			answerTimeTimerHandler = new Handler();
			answerTimeTimerHandler.postDelayed(answerTimeOut, (long)minimumTimeToKeepAnswer);
		}
		m_iPracticeStatus = 2;
		
		if (m_iCorrectOptionIndex == 3) {
			m_iAnswerCorrectCount++;
			setCorrectOption4(1);
			if (m_arrayCorrectStatus.size()  <= m_iCurQuestionIndex) {
				m_arrayCorrectStatus.add(1);
			}			
		}
		else {
			imgOption4.setImageResource(R.drawable.wrong_option);
			imgOption4.setVisibility(View.VISIBLE);
			
			setCorrectOption(1); //1 - correct answer, 2 - don't know, 3-wrong
			if (m_arrayCorrectStatus.size()  <= m_iCurQuestionIndex) {
				m_arrayCorrectStatus.add(0);
			}
		}
		
		
	}
	
	
	private Handler sendPostCardInfoForProcessingHandler = null;
	/**
	 * Re-prepares the questions after a setting or memorize change and is posted 10 ms ahead. Each
	 * poster removes a pending run first, so quick successive changes collapse into one
	 * preparation. The count is chosen as in loadLessonContent, and donePrepareWordsForPractice
	 * then refreshes the buttons.
	 */
	private Runnable sendPostCardInfoForProcessing = new Runnable() {
		public void run() {
			
			int questionCount;
			if (labelQuestionCount.getVisibility() == View.VISIBLE) {  //30 words or fewer
				questionCount = m_iAvailableQuestionCount;
			}
			else {
				int questionCountSelId = questionCountSegment.getCheckedRadioButtonId();
				if (questionCountSelId == R.id.btn10) {
					questionCount = m_iMinimumQuestionCount;
				}
				else if (questionCountSelId == R.id.btn30) {
					questionCount = 30;
				}
				else {
					questionCount = m_iMaximumQuestionCount;
				}
			}
			
			if (questionCount <= m_iAvailableQuestionCount) {
				//prepare questions
				XYWordUtilities xyToolUtilities = new XYWordUtilities();
				
				m_iTotalQuestion = xyToolUtilities.prepareWordsForPractice(saveActivity, m_iSelectedWordType, 
						m_arrayMemorizedWord, m_arrayUnMemorizedWord, m_arrayRandomWordIndex, m_arrayMemorizeStatus, m_iContentSource, questionCount);
			}
			else {
				m_iTotalQuestion = 0;
			}
			donePrepareWordsForPractice();
		}
	};
	
	
	/**
	 * Grades the typed word only while the question is pending. A wrong answer shows the wrong
	 * mark and puts the correct word in the hint label. Either way the status becomes 2 and the
	 * timer is replaced, so the result stays for minimumTimeToKeepAnswer before answerTimeOut
	 * advances.
	 */
	private OnClickListener clickAcceptInput = new OnClickListener() {
		public void onClick(View v) {
			if (m_iPracticeStatus != 1) return;
			
			if (answerTimeTimerHandler == null) {
				clickPause();
			}
			
			int iCorrectStatus;
			boolean bCheckInputWord = checkInputWord();
			if (bCheckInputWord) {
				++m_iAnswerCorrectCount;
				iCorrectStatus = 1;
			}
			else {
				iCorrectStatus = 3;
			}
			
			setCorrectOption(iCorrectStatus); //1 - correct answer, 2 - don't know, 3 - wrong
			
			if (iCorrectStatus == 3) { 
				String str = String.format(getString(R.string.CorrectWordTemplateKey), m_sCurQuestionWord);
				labelInputWordHint.setText(str);
				labelInputWordHint.setVisibility(View.VISIBLE);
			}
			
			if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
				if (iCorrectStatus == 1) {
					m_arrayCorrectStatus.add(1);
				}
				else {
					m_arrayCorrectStatus.add(0);
				}
			}
			
			m_iPracticeStatus = 2;
			
			if (answerTimeTimerHandler != null) {
				answerTimeTimerHandler.removeCallbacks(answerTimeOut);
				answerTimeTimerHandler = null;
			}
			
			answerTimeTimerHandler = new Handler();
			answerTimeTimerHandler.postDelayed(answerTimeOut, (long)minimumTimeToKeepAnswer);
			
		}
		
		
	};
	
	/**
	 * Case-insensitive exact match using the default locale, with no trimming: "apple" matches
	 * "Apple", but "apple " does not.
	 */
	private boolean checkInputWord() {
		String inputWord = inputword.getText().toString();
		inputWord = inputWord.toLowerCase();
		String correctWord = m_sCurQuestionWord.toLowerCase();
		return (correctWord.compareTo(inputWord) == 0);
	}

	/**
	 * Reveals the hint that setQuestion built from the word's first letter and length, for example
	 * "a" and 5 for "Apple". It neither stops the timer nor changes the result.
	 */
	private OnClickListener clickSeeHint = new OnClickListener() {
		public void onClick(View v) {
			labelInputWordHint.setVisibility(View.VISIBLE);
		}
	};
	
	
	/**
	 * Gives up on the pending question. It shows the wrong mark and the correct word, records 0,
	 * and holds the screen for minimumTimeToKeepAnswer.
	 */
	private OnClickListener clickAbort = new OnClickListener() {
		public void onClick(View v) {
			if (m_iPracticeStatus != 1) return;
			
			if (answerTimeTimerHandler == null) {
				clickPause();
			}
			
			setCorrectOption(3); //3 - wrong
			
			String str = String.format(getString(R.string.CorrectWordTemplateKey), m_sCurQuestionWord);
			labelInputWordHint.setText(str);
			labelInputWordHint.setVisibility(View.VISIBLE);
			
			if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
				m_arrayCorrectStatus.add(0);
			}
			
			m_iPracticeStatus = 2;
			
			if (answerTimeTimerHandler != null) {
				answerTimeTimerHandler.removeCallbacks(answerTimeOut);
				answerTimeTimerHandler = null;
			}
			
			answerTimeTimerHandler = new Handler();
			answerTimeTimerHandler.postDelayed(answerTimeOut, (long)minimumTimeToKeepAnswer);
		}
	};
	
	/**
	 * Non-null only while a repeat playback is scheduled; clickRead treats that as playing.
	 */
	private Handler mDelayedReadHandler = null;
	
	/**
	 * Works as a toggle: if a repeat is scheduled or audio is playing, the tap stops it. Otherwise
	 * m_iReadCount starts at m_iReadWordTimes, so finishPlaying's count check fails after the
	 * first playback and a tap plays the word exactly once, even when automatic reading is 0.
	 */
	private OnClickListener clickRead = new OnClickListener() {
		public void onClick(View v) {
			boolean isPlaying = mDelayedReadHandler != null || XYWordUtilities.IsPlayingAudio();
			if (isPlaying) { //stop play voice
				stopAudioFunction();
				return;
			}
		
			m_iReadCount = m_iReadWordTimes;
			readVoice();
			
		}
	};
	
	/**
	 * Acts only when the voice has several IDs. It saves the music volume, raised to at least 5,
	 * and sets the stream to that level times m_adjustVolumeFactor. At volume 8 with factor 0.5
	 * the stream goes to 4; at volume 3 the saved level is 5 and the stream goes to 2.
	 */
	private void adjustVolume() {
		if (m_bAdjustVolume) {
			//save the current volume and scale it
			AudioManager audioManager = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE); 
			int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			if (curVolume <= 5) {
				m_iSaveVolumeLevel = 5;
			}
			else {
				m_iSaveVolumeLevel = curVolume;
			}
			
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					(int)(m_iSaveVolumeLevel * XYWordUtilities.m_adjustVolumeFactor), 0);
		}
	}
	
	/**
	 * Puts the saved level back and clears the flag, so a second call does nothing. After an
	 * adjustment that started at volume 3, the stream returns to 5.
	 */
	private void restoreVolume() {
		if (m_bAdjustVolume) {
			
			if (m_iSaveVolumeLevel < 5) {
				m_iSaveVolumeLevel = 5;
			}
			
			AudioManager audioManager = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE); 
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					m_iSaveVolumeLevel, 0);
			
			m_bAdjustVolume = false;
		}
	}
	
	private void stopAudioFunction() {
		if (mDelayedReadHandler != null) {
			mDelayedReadHandler.removeCallbacks(delayedRead);
			mDelayedReadHandler = null;
		}
		
		XYWordUtilities.stopAudio();
	}
	
	/**
	 * Plays the current question's word. restoreVolume runs first so that any earlier adjustment
	 * is undone before readAndSetDictVoiceData decides from the new voice data whether to adjust
	 * again.
	 */
	private void readVoice() {
		int realQuestionIndex = m_arrayRandomWordIndex.get(m_iCurQuestionIndex);
		
		WordData presetWordData;
		if (m_arrayMemorizeStatus.get(m_iCurQuestionIndex) != 0) {
			presetWordData = m_arrayMemorizedWord.get(realQuestionIndex);
		}
		else {
			presetWordData = m_arrayUnMemorizedWord.get(realQuestionIndex);
		}
		
		String sVoiceIDData = XYWordUtilities.decodeVoiceID(presetWordData.get_sWordSound(), presetWordData.get_iEncodeType());
		
		restoreVolume();
		readAndSetDictVoiceData(sVoiceIDData); 
		XYWordUtilities.setAudioCompletionListener(finishPlaying);
		adjustVolume();
		XYWordUtilities.playAudio();
	}
	
	/**
	 * Counts finished playbacks. While the count is below m_iReadWordTimes it schedules
	 * delayedRead 10 ms later; otherwise it stops. With two reads and a count starting at 0, the
	 * word plays twice. Because restoreVolume here clears m_bAdjustVolume, the repeat's
	 * adjustVolume call leaves the volume as it is.
	 */
	private OnCompletionListener finishPlaying = new OnCompletionListener() {
	    public void onCompletion(MediaPlayer p) {
	    	boolean shouldStopVoice = true;
	    	
	    	restoreVolume();
	    	
	    	m_iReadCount++;
	    	
			if (m_iReadCount < m_iReadWordTimes) { //play again
				shouldStopVoice = false;
				mDelayedReadHandler = new Handler();
				mDelayedReadHandler.postDelayed(delayedRead, 10); //10 milliseconds
			}
			
			
			if (shouldStopVoice) {
				stopAudioFunction();
			}
	    }
	};
	
	private Handler delayedStartTimerHandler = null;
	/**
	 * Shows the first question and switches to the practice page. For typing, the input box takes
	 * focus, and 200 ms later the keyboard is shown and the watcher attached, so that typing into
	 * a paused test resumes it.
	 */
	private Runnable delayedStart = new Runnable() {		
		@Override
		public void run() {
			
			setQuestion();
			settingView.setVisibility(View.GONE);
			practiceView.setVisibility(View.VISIBLE);
			resultView.setVisibility(View.GONE);
			
			if (m_iAnswerMethod == 1) {
				inputword.requestFocus();
				Runnable delayedClick = new Runnable() {
				 public void run() {
					 InputMethodManager imm = (InputMethodManager) saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					 imm.showSoftInput(inputword, 0);
					 
					 inputword.addTextChangedListener(textChangedInputWord);
				 }
				};
				inputword.postDelayed(delayedClick, 200); 
			}
			
		}		
	};
	
	/**
	 * Any edit made while the test is paused resumes the timer through clickPause.
	 */
	private TextWatcher textChangedInputWord = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (answerTimeTimerHandler == null) {
				clickPause();  //resume
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
		
	};
	
	/**
	 * Hides the keyboard and detaches the watcher that delayedStart attaches on each typing start.
	 */
	private void hideSoftKeyboard() {
		InputMethodManager mgr = (InputMethodManager) saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
        mgr.hideSoftInputFromWindow(inputword.getWindowToken(), 0);
        
        if (inputword != null) {
			inputword.removeTextChangedListener(textChangedInputWord);
		}
	}
	
	/**
	 * Stores the read count as a string; ignored during setup.
	 */
	private OnCheckedChangeListener changeReadTimesValue = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
        	if (!m_bInitialized) return;
        	
        	if (checkedId == R.id.btnReadTimes0) {
        		m_iReadWordTimes = 0;
        	}
        	else if (checkedId == R.id.btnReadTimes1) {
        		m_iReadWordTimes = 1;
        	}
        	else if (checkedId == R.id.btnReadTimes2) {
        		m_iReadWordTimes = 2;
        	}
        	
        	if (m_bInitialized) {
            	//save user setting
            	SharedPreferences prefs = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            	SharedPreferences.Editor editor = prefs.edit();            	
            	editor.putString("TestReadWordTimes", String.valueOf(m_iReadWordTimes));
            	editor.apply();
        	}
        }
	};
	
	
	/**
	 * Any other id keeps the current type. The choice is saved as a string and applied to the read
	 * segment and the word text size.
	 */
	private OnCheckedChangeListener changeQuestionType = new OnCheckedChangeListener() {
	
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(!m_bInitialized) return;
			
			int aQuestionType = m_iQuestionType; //0 - English To C, 1 - C to English
			if (checkedId  == R.id.btnAnswerTranslationType) {
				aQuestionType = 0;
			}
			else if (checkedId  == R.id.btnAnswerWordType) {
				aQuestionType = 1;
			}
			
			 //save user setting
        	SharedPreferences prefs = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        	SharedPreferences.Editor editor = prefs.edit();
        	m_iQuestionType = aQuestionType;
        	editor.putString("TestQuestionType", String.valueOf(m_iQuestionType));
        	editor.apply();	
			
        	setQuestionType(m_iQuestionType);
		}

	};
	
	/**
	 * Saves the range, disables Go, and recomputes the count bounds from the current known and
	 * unknown counts. It then schedules re-preparation, which re-enables Go if any questions
	 * result.
	 */
	private OnCheckedChangeListener changeTestRange = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (!m_bInitialized) return;
			
			
			if (checkedId  == R.id.btnAll) {
				m_iSelectedWordType = 1;  //all word
        	}
        	else if (checkedId  == R.id.btnRecog) {
        		m_iSelectedWordType = 2;  //knew word
        	}
        	else if (checkedId  == R.id.btnUnrecog) {
        		m_iSelectedWordType = 3;  //does't knew word
        	}
			
			
			SharedPreferences prefs = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = prefs.edit();            	
	    	editor.putString("UnitTestWordType", String.valueOf(m_iSelectedWordType));
	    	editor.apply();
	    	
	    	btnGo.setEnabled(false);
 
	    	setMinimumAndMaximumQuestionCount();
	    	
			
			if (sendPostCardInfoForProcessingHandler != null) {
				sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
				sendPostCardInfoForProcessingHandler = null;
			}
			
			sendPostCardInfoForProcessingHandler = new Handler();
			sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
		}
		
	};
	
	
	/**
	 * Maps the three buttons to 0 to 2 (3 for any other id), saves the choice as a string and
	 * schedules re-preparation.
	 */
	private OnCheckedChangeListener changeQuestionCount = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (!m_bInitialized) return;
			
			if (checkedId  == R.id.btn10) {
				m_iQuestionCountType = 0;
        	}
        	else if (checkedId  == R.id.btn30) {
        		m_iQuestionCountType = 1;
        	}
        	else if (checkedId  == R.id.btn50) {
        		m_iQuestionCountType = 2;
        	}
			else {
				m_iQuestionCountType = 3;
			}
			
			
			SharedPreferences prefs = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = prefs.edit();            	
	    	editor.putString("UnitTestQuestionCount", String.valueOf(m_iQuestionCountType));
	    	editor.apply();
			
			if (sendPostCardInfoForProcessingHandler != null) {
				sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
				sendPostCardInfoForProcessingHandler = null;
			}
			
			sendPostCardInfoForProcessingHandler = new Handler();
			sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
			
			
		}
	};
	
	/**
	 * Runs after each re-preparation. It shows the prepared count and re-enables Detail and Try
	 * Again, which showResult or the memorize actions disabled. Go is enabled only for a non-empty
	 * test, and Practice Wrong only when the last result had wrong words.
	 */
	protected void donePrepareWordsForPractice() {

		String str =  String.format(saveActivity.getString(R.string.TestQuestionCountKey), m_iTotalQuestion);
        labelQuestionCount.setText(str);
        
         
        btnDetail.setEnabled(true);
		btnTryAgain.setEnabled(true);
		
		if (m_iTotalQuestion > 0) {
			btnGo.setEnabled(true);
		}
		else {
			btnGo.setEnabled(false);
		}
		
		if (m_arrayWrongWord.size() > 0) {
			btnPracticeWrong.setEnabled(true);
		}
		else {
			btnPracticeWrong.setEnabled(false);
		}
	}
	
	/**
	 * Tablet sizing: the width is kept and the height is clipped so that height plus kTopOffset
	 * fits the screen; 620 dp on a 600 dp screen becomes 570. The background is redrawn at that
	 * size and the window resized.
	 */
	private void setMainLayoutSize() {
		OtekLib lib = new OtekLib(getActivity());
		Point ptScreen = OtekLib.getScreenSizeInDp(getActivity());
		
		LinearLayout.LayoutParams mainFrameLayoutParams = (LinearLayout.LayoutParams) mainFrameLayout.getLayoutParams();
		mainFrameLayoutParams.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);
		m_iAdjustedLayoutHeight = m_iMainLayoutHeight;
		if (m_iAdjustedLayoutHeight+kTopOffset > ptScreen.y) {
			m_iAdjustedLayoutHeight = ptScreen.y - kTopOffset;
		}
		mainFrameLayoutParams.height = OtekLib.convDpToPx(saveActivity, m_iAdjustedLayoutHeight);
		mainFrameLayout.setLayoutParams(mainFrameLayoutParams);
		
		Drawable backgroundImg;
		if (XYWordUtilities.isPad) {
			backgroundImg = lib.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground2_tablet, 
					m_iMainLayoutWidth, m_iAdjustedLayoutHeight, 1.5f);			
		}
		else {
			backgroundImg = lib.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground2, 
					m_iMainLayoutWidth, m_iAdjustedLayoutHeight, 1.5f);	
		}
		mainFrameLayout.setBackground(backgroundImg);
		
		setDialogSize();
	}
	
	/**
	 * Rotating a tablet changes the screen height, so the clip is recomputed. The width chosen in
	 * onCreateView is kept.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        if (XYWordUtilities.isPad == false) return;
		
		setMainLayoutSize();
    }
	
	/**
	 * Marks the right answer: the input mark when typing, otherwise the option at
	 * m_iCorrectOptionIndex. Status 1 shows the correct image. For options any other status shows
	 * the hint image; for the input mark, 3 shows the wrong image.
	 */
	void setCorrectOption(int correctStatus) { //1 - correct answer, 2 - don't know, 3 - wrong
		
		if (m_iAnswerMethod == 1) {
			setCorrectOptionInput(correctStatus);
		}
		else {
			switch (m_iCorrectOptionIndex) {
				case 0:
					setCorrectOption1(correctStatus);
					break;
				case 1:
					setCorrectOption2(correctStatus);
					break;
				case 2:
					setCorrectOption3(correctStatus);
					break;
				case 3:
					setCorrectOption4(correctStatus);
					break;
			}
		}
		
		
	}
	
	void setCorrectOptionInput(int correctStatus) {
		if (correctStatus == 1) {
			imgOptionInput.setImageResource(R.drawable.correct_option);
		}
		else if (correctStatus == 3) {  //wrong
			imgOptionInput.setImageResource(R.drawable.wrong_option);
		}
		else {
			imgOptionInput.setImageResource(R.drawable.hint_option);
		}
		
		imgOptionInput.setVisibility(View.VISIBLE);
		
		countdownInput = m_iAnswerFlashTimes;
		
		if (timerHintInputHandler != null) {
			timerHintInputHandler.removeCallbacks(handleTimerHintInput);
			timerHintInputHandler = null;
		}
		
		timerHintInputHandler = new Handler();
		timerHintInputHandler.postDelayed(handleTimerHintInput, m_iTimeIntervalToFlashCorrectAnswer);
	}
	
	private Handler timerHintInputHandler = null;
	/**
	 * Blink loop shared in form by the five mark runnables. Each tick decrements the countdown,
	 * toggles visibility and reposts until the countdown reaches 0, then leaves the mark visible.
	 * With 3 ticks of 200 ms, the mark hides at 200 ms, shows at 400 ms and stays visible from 600
	 * ms; with 5 ticks of 300 ms it settles at 1500 ms.
	 */
	private Runnable handleTimerHintInput = new Runnable() {
		public void run() {			
			--countdownInput;
			if (countdownInput <= 0) {
				imgOptionInput.setVisibility(View.VISIBLE);
			}
			else {
				if (imgOptionInput.getVisibility() == View.VISIBLE) {
					imgOptionInput.setVisibility(View.GONE);
				}
				else {
					imgOptionInput.setVisibility(View.VISIBLE);
				}
				
				timerHintInputHandler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
			}
		}
	};
	
	/**
	 * Sets the mark image, restarts this option's blink countdown and replaces any blink still
	 * pending for it.
	 */
	void setCorrectOption1(int correctStatus) {
		if (correctStatus == 1) {
			imgOption1.setImageResource(R.drawable.correct_option);
		}
		else {
			imgOption1.setImageResource(R.drawable.hint_option);
		}
		
		imgOption1.setVisibility(View.VISIBLE);
		
		countdown1 = m_iAnswerFlashTimes;
		
		if (timerHint1Handler != null) {
			timerHint1Handler.removeCallbacks(handleTimerHint1);
			timerHint1Handler = null;
		}
		
		timerHint1Handler = new Handler();
		timerHint1Handler.postDelayed(handleTimerHint1, m_iTimeIntervalToFlashCorrectAnswer);
	}
	
	private Handler timerHint1Handler = null;
	private Runnable handleTimerHint1 = new Runnable() {
		public void run() {			
			--countdown1;
			if (countdown1 <= 0) {
				imgOption1.setVisibility(View.VISIBLE);
			}
			else {
				if (imgOption1.getVisibility() == View.VISIBLE) {
					imgOption1.setVisibility(View.GONE);
				}
				else {
					imgOption1.setVisibility(View.VISIBLE);
				}
				
				timerHint1Handler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
			}
		}
	};
	
	void setCorrectOption2(int correctStatus) {
		if (correctStatus == 1) {
			imgOption2.setImageResource(R.drawable.correct_option);
		}
		else {
			imgOption2.setImageResource(R.drawable.hint_option);
		}
		
		imgOption2.setVisibility(View.VISIBLE);
		
		countdown2 = m_iAnswerFlashTimes;
		
		if (timerHint2Handler != null) {
			timerHint2Handler.removeCallbacks(handleTimerHint2);
			timerHint2Handler = null;
		}
		
		timerHint2Handler = new Handler();
		timerHint2Handler.postDelayed(handleTimerHint2, m_iTimeIntervalToFlashCorrectAnswer);
	}
	
	private Handler timerHint2Handler = null;
	private Runnable handleTimerHint2 = new Runnable() {
		public void run() {			
			--countdown2;
			if (countdown2 <= 0) {
				imgOption2.setVisibility(View.VISIBLE);
			}
			else {
				if (imgOption2.getVisibility() == View.VISIBLE) {
					imgOption2.setVisibility(View.GONE);
				}
				else {
					imgOption2.setVisibility(View.VISIBLE);
				}
				
				timerHint2Handler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
			}
		}
	};
	
	void setCorrectOption3(int correctStatus) {
		if (correctStatus == 1) {
			imgOption3.setImageResource(R.drawable.correct_option);
		}
		else {
			imgOption3.setImageResource(R.drawable.hint_option);
		}
		
		imgOption3.setVisibility(View.VISIBLE);
		
		countdown3 = m_iAnswerFlashTimes;
		
		if (timerHint3Handler != null) {
			timerHint3Handler.removeCallbacks(handleTimerHint3);
			timerHint3Handler = null;
		}
		
		timerHint3Handler = new Handler();
		timerHint3Handler.postDelayed(handleTimerHint3, m_iTimeIntervalToFlashCorrectAnswer);
	}
	
	private Handler timerHint3Handler = null;
	private Runnable handleTimerHint3 = new Runnable() {
		public void run() {			
			--countdown3;
			if (countdown3 <= 0) {
				imgOption3.setVisibility(View.VISIBLE);
			}
			else {
				if (imgOption3.getVisibility() == View.VISIBLE) {
					imgOption3.setVisibility(View.GONE);
				}
				else {
					imgOption3.setVisibility(View.VISIBLE);
				}
				
				timerHint3Handler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
			}
		}
	};
	
	void setCorrectOption4(int correctStatus) {
		if (correctStatus == 1) {
			imgOption4.setImageResource(R.drawable.correct_option);
		}
		else {
			imgOption4.setImageResource(R.drawable.hint_option);
		}
		
		imgOption4.setVisibility(View.VISIBLE);
		
		countdown4 = m_iAnswerFlashTimes;
		
		if (timerHint4Handler != null) {
			timerHint4Handler.removeCallbacks(handleTimerHint4);
			timerHint4Handler = null;
		}
		
		timerHint4Handler = new Handler();
		timerHint4Handler.postDelayed(handleTimerHint4, m_iTimeIntervalToFlashCorrectAnswer);
	}
	
	private Handler timerHint4Handler = null;
	private Runnable handleTimerHint4 = new Runnable() {
		public void run() {			
			--countdown4;
			if (countdown4 <= 0) {
				imgOption4.setVisibility(View.VISIBLE);
			}
			else {
				if (imgOption4.getVisibility() == View.VISIBLE) {
					imgOption4.setVisibility(View.GONE);
				}
				else {
					imgOption4.setVisibility(View.VISIBLE);
				}
				
				timerHint4Handler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
			}
		}
	};
	
	/**
	 * Null means no question timer is pending, which clickPause and the answer handlers read as
	 * paused.
	 */
	private Handler answerTimeTimerHandler = null;
	/**
	 * Drives each question through two firings. The first, with status 1, grades: a typed answer
	 * is checked as if accepted, and an unanswered choice is recorded as 0 with the correct option
	 * hinted. The status then becomes 3 and the runnable reposts itself after
	 * minimumTimeToKeepAnswer. A later firing, with status 2 or 3, moves to the next question, or
	 * to the result after the last one.
	 */
	private Runnable answerTimeOut = new Runnable() {
		public void run() {
			
			stopAudioFunction();
			
			if (m_iPracticeStatus == 1) {
								
				//for test type answer
				if (m_iAnswerMethod == 1) {
					boolean bCheckInputWord = checkInputWord();
					int iCorrectStatus;
					if (bCheckInputWord) {
						++m_iAnswerCorrectCount;
						iCorrectStatus = 1;
					}
					else {
						iCorrectStatus = 3;
					}
					
					setCorrectOption(iCorrectStatus); //1 - correct answer, 2 - don't know, 3-wrong
					
					if (iCorrectStatus == 3) { 
						String str = String.format(getString(R.string.CorrectWordTemplateKey), m_sCurQuestionWord);
						labelInputWordHint.setText(str);
						labelInputWordHint.setVisibility(View.VISIBLE);
					}
					
					if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
						if (iCorrectStatus == 1) {
							m_arrayCorrectStatus.add(1);
						}
						else {
							m_arrayCorrectStatus.add(0);
						}
					}
				}
				else {
					if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
						m_arrayCorrectStatus.add(0);
					}
					
					setCorrectOption(2); //1 - correct answer, 2 - don't know, 3-wrong
				}
			}
			
			if (m_iPracticeStatus == 1) {
				m_iPracticeStatus = 3;
				
				// Reuses the current handler rather than clearing it, so clickPause still sees the
				// test as running.
				answerTimeTimerHandler.postDelayed(this, (long)minimumTimeToKeepAnswer);
			}
			else {
				if (m_iCurQuestionIndex >= m_arrayRandomWordIndex.size() - 1) {
					showResult();
				}
				else {
					++m_iCurQuestionIndex;
					setQuestion();
				}
				
			}
			
        }
	};
	
	/**
	 * Replays the voice file already loaded, for finishPlaying's repeats.
	 */
	private Runnable delayedRead = new Runnable() {
		public void run() {
			adjustVolume();
			XYWordUtilities.playAudio();
		}
	};
	
	/**
	 * Cancels reading, audio, the question timer and every blink loop from the previous question
	 * before resetting the marks, the input and the option backgrounds.
	 */
	private void setQuestion() {
		
	
		if (mDelayedReadHandler != null) {
			mDelayedReadHandler.removeCallbacks(delayedRead);
			mDelayedReadHandler = null;
		}
		stopAudioFunction();
	
		if (answerTimeTimerHandler != null) {
			answerTimeTimerHandler.removeCallbacks(answerTimeOut);
			answerTimeTimerHandler = null;
		}
		
		if (timerHint1Handler != null) {
			timerHint1Handler.removeCallbacks(handleTimerHint1);
			timerHint1Handler = null;
		}
		
		if (timerHint2Handler != null) {
			timerHint2Handler.removeCallbacks(handleTimerHint2);
			timerHint2Handler = null;
		}
		
		if (timerHint3Handler != null) {
			timerHint3Handler.removeCallbacks(handleTimerHint3);
			timerHint3Handler = null;
		}

		if (timerHint4Handler != null) {
			timerHint4Handler.removeCallbacks(handleTimerHint4);
			timerHint4Handler = null;
		}
		
		if (timerHintInputHandler != null) {
			timerHintInputHandler.removeCallbacks(handleTimerHintInput);
			timerHintInputHandler = null;
		}
		
		imgOption1.setVisibility(View.GONE);
		imgOption2.setVisibility(View.GONE);
		imgOption3.setVisibility(View.GONE);
		imgOption4.setVisibility(View.GONE);
		
		if (imgOptionInput != null) {
			inputword.setText("");
			labelInputWordHint.setVisibility(View.GONE);
			imgOptionInput.setVisibility(View.GONE);
		}
		
		txtOption1.setBackgroundResource(R.drawable.practice_option_bkground);
		txtOption2.setBackgroundResource(R.drawable.practice_option_bkground);
		txtOption3.setBackgroundResource(R.drawable.practice_option_bkground);
		txtOption4.setBackgroundResource(R.drawable.practice_option_bkground);

		// Resolves the question: the random index points into the memorized list when the parallel
		// status is non-zero, and into the unmemorized list otherwise.
		int realQuestionIndex = m_arrayRandomWordIndex.get(m_iCurQuestionIndex);
		
		WordData currentWord ;
		if (m_arrayMemorizeStatus.get(m_iCurQuestionIndex) != 0) { //Get the memorized word
			currentWord = m_arrayMemorizedWord.get(realQuestionIndex);
		}
		else {
			currentWord = m_arrayUnMemorizedWord.get(realQuestionIndex);
		}
		

		String sTranslation = currentWord.get_sTranslation();
		// Typing always shows the processed translation, because the word itself is what must be
		// typed.
		if (m_iQuestionType == 1 || m_iAnswerMethod == 1) { //Chinese to English
			sTranslation = XYWordUtilities.processTranslationForTestOption(saveActivity, sTranslation);
			labelWord.setText(sTranslation);
		}
		else {
			labelWord.setText(currentWord.get_sWord());
		}
		
		if (m_iAnswerMethod == 1) { //TypeQuestionType, set hint
			m_sCurQuestionWord = currentWord.get_sWord();
			String sLowerCaseCurQuestionWord = m_sCurQuestionWord.toLowerCase(); 
			// The hint needs a non-empty word for substring(0, 1); for "Apple" it is formatted
			// with "a" and 5.
			String s = String.format(getString(R.string.PracticeHintTemplateKey), sLowerCaseCurQuestionWord.substring(0, 1), sLowerCaseCurQuestionWord.length());
			labelInputWordHint.setText(s);
		}
		
		// The counter uses the 1-based index, for example "3/10".
		String sCurWordCount = (m_iCurQuestionIndex + 1) + "/" + m_arrayRandomWordIndex.size();
		labelCurWordCount.setText(sCurWordCount);

       txtOption1.setText("");
       txtOption2.setText("");
       txtOption3.setText("");
       txtOption4.setText("");
       
       XYWordUtilities xyToolUtilities = new XYWordUtilities();
       List<String> arrayOption = new ArrayList<String>();
       // prepareAnswerOptions fills up to four option strings and returns the correct one's
       // position, 0 to 3. Labels without a string stay empty.
       m_iCorrectOptionIndex = xyToolUtilities.prepareAnswerOptions(saveActivity,
    		   currentWord, XYWordUtilities.m_sAvailablePOSList, arrayOption, m_iQuestionType);
        
       int j = 0;
       while (j < arrayOption.size()) {
    	   switch (j) {
    	   case 0:
    		   txtOption1.setText(arrayOption.get(j));
    		   break;
    	   case 1:
    		   txtOption2.setText(arrayOption.get(j));
    		   break;
    	   case 2: 
    		   txtOption3.setText(arrayOption.get(j));
    		   break;
    	   case 3: 
    		   txtOption4.setText(arrayOption.get(j));
    		   break;
    	   }
    	   
    	   ++j;
       }
       
       arrayOption.clear();

       
       // Status 1 lets taps and input count. Reading starts from count 0, so the word plays
       // m_iReadWordTimes times. The timer fires after the full limit: 6 s becomes 6000 ms.
       m_iPracticeStatus = 1;
       
        //auto play sound
       if (m_iReadWordTimes > 0) {
    	   m_iReadCount = 0;
    	   readVoice();
	   }
	   
	   if (m_iAnswerTime != 0) {
		   if (answerTimeTimerHandler != null) {
				answerTimeTimerHandler.removeCallbacks(answerTimeOut);
				answerTimeTimerHandler = null;
			}
			
		   answerTimeTimerHandler = new Handler();
		   answerTimeTimerHandler.postDelayed(answerTimeOut, m_iAnswerTime * 1000); 
	   }
    	
	}
	
	
    /**
     * Uses only the first semicolon-separated voice ID. Its audio is fetched into
     * word_audio_file.mp3 and set as the voice file, and more than one ID turns volume adjustment
     * on. Returns 1 when the file was set and 0 otherwise.
     */
    private int readAndSetDictVoiceData(String sVoiceIDData) {
		
		String wordAudioFile = "word_audio_file.mp3";			
		String[] rawVoiceIDArray = OtekLib.OtekStringSplit(sVoiceIDData, ";");
		String sPrimaryVoiceID = rawVoiceIDArray[0];
		int VoiceIDArrayCount = rawVoiceIDArray.length;
		if (VoiceIDArrayCount > 1) {
			m_bAdjustVolume = true;
		}
		else {
			m_bAdjustVolume = false;
		}

		
		XYWordDataAccess db = new XYWordDataAccess(saveActivity);
		db.getVoiceData(sPrimaryVoiceID, 1, wordAudioFile); // read mp3
		
		boolean failedToLoad = !XYWordUtilities.setVoiceFile(saveActivity, wordAudioFile, false);
		if (failedToLoad) {
			return 0;  //error
		}
		
		return 1;  //succeed
	}
    
	/**
	 * Stops every timer, blink and sound first, then builds the result page from the answer
	 * record.
	 */
	private void showResult() {
		if (m_iAnswerMethod == 1) {
			hideSoftKeyboard();
		}
		
		restoreVolume();
		
		if (mDelayedReadHandler != null) {
			mDelayedReadHandler.removeCallbacks(delayedRead);
			mDelayedReadHandler = null;
		}
		if (answerTimeTimerHandler != null) {
			answerTimeTimerHandler.removeCallbacks(answerTimeOut);
			answerTimeTimerHandler = null;
		}
		if (timerHint1Handler != null) {
			timerHint1Handler.removeCallbacks(handleTimerHint1);
			timerHint1Handler = null;
		}
		if (timerHint2Handler != null) {
			timerHint2Handler.removeCallbacks(handleTimerHint2);
			timerHint2Handler = null;
		}
		if (timerHint3Handler != null) {
			timerHint3Handler.removeCallbacks(handleTimerHint3);
			timerHint3Handler = null;
		}
		if (timerHint4Handler != null) {
			timerHint4Handler.removeCallbacks(handleTimerHint4);
			timerHint4Handler = null;
		}
		if (timerHintInputHandler != null) {
			timerHintInputHandler.removeCallbacks(handleTimerHintInput);
			timerHintInputHandler = null;
		}
		XYWordUtilities.stopAudio();
		
		// Offers setting correct words to memorized when any answered question was correct and its
		// word was unmemorized.
		boolean isBtnSetCorrectWordToMemorizedVisible = false;
		int i = 0;
		while (i < m_arrayCorrectStatus.size()) {
			if (m_arrayCorrectStatus.get(i) != 0 && m_arrayMemorizeStatus.get(i) == 0) {
				isBtnSetCorrectWordToMemorizedVisible = true;
				break;
			}
			++i;
		}
		
		
		//Set correct word to memorized button
		if (isBtnSetCorrectWordToMemorizedVisible) {
			btnSetCorrectWordToMemorized.setVisibility(View.VISIBLE);
		}
		else {
			btnSetCorrectWordToMemorized.setVisibility(View.INVISIBLE);
		}
		
		
		// Collects the word numbers of wrong answers for the retest and the detail view. If any
		// came from the memorized list, moving them back is offered.
		m_arrayWrongWord.clear();
		boolean bMemorizedStatus = false;		
		int i1 = 0;
		while (i1 < m_arrayCorrectStatus.size()) {
			if (m_arrayCorrectStatus.get(i1) != 1) {//the answer is wrong
				int realQuestionIndex = m_arrayRandomWordIndex.get(i1);
				WordData curWord ;
				if (m_arrayMemorizeStatus.get(i1) == 1) { //Get the memorized word
					curWord = m_arrayMemorizedWord.get(realQuestionIndex);
					bMemorizedStatus = true;
				}
				else {
					curWord = m_arrayUnMemorizedWord.get(realQuestionIndex);
				}
				
				m_arrayWrongWord.add(curWord.get_iWordNumber());
			}
			
			++i1;
		}
		

		//Set word to un-memorized button
		if (bMemorizedStatus) {
			btnSetWrongWordToUnMemorized.setVisibility(View.VISIBLE);
		}
		else {
			btnSetWrongWordToUnMemorized.setVisibility(View.INVISIBLE);
		}
		
		
		// Set label info
		labelResultTotalQuestion.setText(String.valueOf(m_arrayRandomWordIndex.size()));
		// The percentage is taken over all questions, unanswered ones included: 7 correct of 10
		// gives 70.0%.
		float fPercentage = (float)(m_iAnswerCorrectCount * 100) / m_arrayRandomWordIndex.size();
		labelResultPecentage.setText(String.format("%.1f%%", fPercentage));
		labelResultKnowCount.setText(String.valueOf(m_iAnswerCorrectCount));
		labelResultDontKnowCount.setText(String.valueOf(m_arrayRandomWordIndex.size() - m_iAnswerCorrectCount));
		
		//Backup m_arrayRandomWordIndex and m_arrayMemorizeStatus for btnSetCorrectWordToMemorized
		//or btnSetWrongWordToUnMemorized operation
		m_arraySaveRandomWordIndex.clear();
		m_arraySaveMemorizeStatus.clear();
		int iQuestionIndexSize = m_arrayRandomWordIndex.size();
		for (int j = 0; j < iQuestionIndexSize; ++j) {
			m_arraySaveRandomWordIndex.add(m_arrayRandomWordIndex.get(j));
			m_arraySaveMemorizeStatus.add(m_arrayMemorizeStatus.get(j));	
		}
		
		
		// A normal test re-prepares questions in the background so that Try Again can start at
		// once; Detail and Try Again stay disabled until that finishes. After a wrong-word retest,
		// Try Again reloads the content instead.
		if (m_bTestFromPracticingWrongItem == false) {
			btnDetail.setEnabled(false); 
			btnTryAgain.setEnabled(false);
			
			if (sendPostCardInfoForProcessingHandler != null) {
				sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
				sendPostCardInfoForProcessingHandler = null;
			}
			
			sendPostCardInfoForProcessingHandler = new Handler();
			sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
		}
		
		practiceView.setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);
		
		if (m_arrayWrongWord.size() > 0) {
			btnPracticeWrong.setEnabled(true);
			btnDetail.setVisibility(View.VISIBLE);
		}
		else {
			btnPracticeWrong.setEnabled(false);
			btnDetail.setVisibility(View.INVISIBLE);
		}
		
		if (this.m_iContentSource == 3) {
			//user dict content has no detail view
			btnDetail.setVisibility(View.INVISIBLE);
		}
		
		
	}

	
	/**
	 * Also fires for programmatic setProgress, so the stored time follows every slider change. The
	 * key depends on the current answer method.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		m_iAnswerTime = seekBar.getProgress() + 4;  //minimum time is 4 seconds
		String s = String.format(saveActivity.getString(R.string.TimeLimitEachQuestionKey), m_iAnswerTime);
		labelReponseTime.setText(s);
		
		String keyString;
		if (m_iAnswerMethod == 1) {
			keyString = "TestAnswerTimeTyping";
		}
		else {
			keyString = "TestAnswerTime";
		}
		//save user setting
    	SharedPreferences prefs = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt(keyString, m_iAnswerTime);
    	editor.apply();	
	
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	// for type answer
	private OnCheckedChangeListener changeAnswerMethod = new OnCheckedChangeListener() {
		// Saves the method and switches the practice layout. It then loads that method's own time
		// limit, defaulting to 25 s for typing and 6 s for choices, without the 4 to 30 clamp
		// applied in onCreateView.
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (!m_bInitialized) return;
		
			int iAnswerMethod = 0;
			if (checkedId  == R.id.btnTypingAnswer) {
				iAnswerMethod = 1;
        	}
			
			//save user setting			
        	SharedPreferences prefs = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        	SharedPreferences.Editor editor = prefs.edit();
        	editor.putInt("TestAnswerMethod", iAnswerMethod);
        	editor.apply();	
        	  
        	m_iAnswerMethod = iAnswerMethod;
			setAnswerMethod(m_iAnswerMethod);  //test type answer method
			
			String keyString;
			int defaultValue;
			
			if (m_iAnswerMethod == 1) {
				keyString = "TestAnswerTimeTyping";
				defaultValue = 25;
			}
			else {
				keyString = "TestAnswerTime";
				defaultValue = 6;
			}
			
			m_iAnswerTime = prefs.getInt(keyString, defaultValue);
			setResponseTimeToSeekbar(m_iAnswerTime);
		}
	};

}
