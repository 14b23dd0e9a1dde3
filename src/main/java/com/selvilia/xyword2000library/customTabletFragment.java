/*
 * Shows the user's own word dictionary on a tablet, with a searchable word list next to a WebView
 * that renders the chosen word's detail page. searchPrefix is the central refresh: it fills
 * arraySearchWord from UserDataAccess, rebuilds the list adapter and re-enables or disables the
 * action buttons. Row clicks and swipes post or call ShowWordDetail, which reads the word into
 * m_curWordData and builds the HTML page from asset templates. Links in that page route back
 * through loadURL to the edit and delete actions. Every dialog reports back through a
 * ResultReceiver, where result code 1 triggers searchPrefix(""). saveActivity is set in onAttach,
 * and every data access and dialog uses it.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.CourseStatisticsData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.list.SelectedAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class customTabletFragment extends Fragment implements View.OnClickListener, com.selvilia.xyword2000library.DataPassListener
{
/**
 * Receives swipe gestures through swipeHandler, which onCreateView registers on it.
 */
private com.selvilia.oteklibrary2.GestureWebView webview;
Activity saveActivity = null;
/**
 * Screen size in dp, taken once in onCreateView; it sets the list column width and the width of
 * the HTML head.
 */
private Integer m_ScreenWidth, m_ScreenHeight;

Button btnMemorize, btnTest, btnStatistics, btnNew, btnDelAll;
TextView labelEmptyContent;
private EditText edit_inputWord;
ListView list_wordList;

FragmentTransaction transaction;
FragmentManager fragmentManager;

SelectedAdapter listItemAdapter;

String m_sWKeyword = "";
int m_iDataType=0;
/**
 * Index in arraySearchWord of the word being shown; clickPrev and clickNext step it by one.
 */
int m_iCurIndex;
int iCurDisplayMode = 0;
/**
 * Passed to setListContent as the layout template index; -1 is neither 1 nor 2, so it selects the
 * default layout with a 64 top text height.
 */
int m_iFontSize = -1;
/**
 * -1 means no row is chosen; row clicks set it, and setListSelection and the delayed runnables
 * read it.
 */
int m_iSelectedRow = -1;
final ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
/**
 * Filled in place by SearchUserDictPrefix, so its positions match the list rows and the indices
 * above.
 */
List<WordData> arraySearchWord = new ArrayList<WordData>();
/**
 * Reused for every shown word; the edit and delete actions read its word, so they act on whatever
 * ShowWordDetail loaded last.
 */
private WordData m_curWordData = new WordData();

@SuppressLint("HandlerLeak") Handler swipeHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        // arg1 1 moves to the next word and 2 to the previous; any other value is ignored.
        if (msg.arg1 == 1) { swipeLeft(); }
        else if (msg.arg1 == 2) { swipeRight(); }
    }
};
	
private View.OnClickListener clickInputWord = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		if (iCurDisplayMode != 0) switchToListLayout();
	}
};

private View.OnKeyListener onSoftKeyboardDonePress = new View.OnKeyListener(){
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter, or the key code for 9, counts as done; returning true consumes the key. An empty
		// prefix skips the search but still hides the keyboard.
		if ((event!=null) && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getKeyCode() == KeyEvent.KEYCODE_9))){
			hideSoftKeyboard();
			String sPrefix = edit_inputWord.getText().toString();
			if (sPrefix.length() > 0) searchPrefix(sPrefix);
			return true;
		}
		return false;
    }
};

private TextWatcher textChangedInputWord = new TextWatcher() {
	public void onTextChanged(CharSequence s, int start, int before, int count)  {
		if (iCurDisplayMode != 0) switchToListLayout();
		// Every edit re-runs the search with the trimmed text, so the list follows the typing.
		String sPrefix = edit_inputWord.getText().toString().trim();
		searchPrefix(sPrefix);
	}
	public void beforeTextChanged(CharSequence s, int start, int count, int after)	{ }
	public void afterTextChanged(Editable s) { }
};

private WebViewClient loadURL = new WebViewClient() {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)  { 
    	String sCommand = "", sParameter = "";
    	try {
			// If decoding fails the command is empty, which is not "go", so the URL is loaded
			// unchanged.
			sCommand = URLDecoder.decode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			sCommand = "";
		}
		
		// For example "go:edit" splits into command "go" and parameter "edit", which opens the
		// edit dialog. Any other link loads in this same WebView; returning true means the app has
		// handled the URL itself.
		String[] sWords = sCommand.split(":");	//split by colon
		sCommand = sWords[0];
		if (sWords.length > 1) sParameter = sWords[1];
		
		if (sCommand.toLowerCase().equals("go")) {
			if (sParameter.equalsIgnoreCase("edit")) {clickEditWord();}
			if (sParameter.equalsIgnoreCase("delete")) {clickDeleteWord();}
		}
		else {
		    view.loadUrl(url); 
		}
    	return true;
    }
    
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}
};

private View.OnClickListener clickMemorize = new View.OnClickListener() {
	@SuppressLint("HandlerLeak") public void onClick(View v) {
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		MemorizedTestFragment awordEditDialog = new MemorizedTestFragment();		
		awordEditDialog.setCancelable(false);	//user must click yes/no button to close this dialog, it can't be dismissed by pressing back key or touch outside of dialog area.
		Bundle args = new Bundle();
		args.putInt("iSubGroup", 0);
		args.putInt("ContentSource", 3);
		// The Handler is created on the thread running onClick, so the result callback runs there
		// too. Code 1 reloads the list with an empty prefix, not the text currently typed.
		ResultReceiver mReceiver = new ResultReceiver(new Handler()) {
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if(resultCode == 1)	{	// ok button clicked
					searchPrefix("");
				}
			}
		};
		
		args.putParcelable("Receiver", mReceiver);
	    
		awordEditDialog.setArguments(args);
		awordEditDialog.show(trans, "dialog");		
	}
};

private View.OnClickListener clickTest = new View.OnClickListener() {
	@SuppressLint("HandlerLeak") public void onClick(View v) {
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		UnitTestFragment awordEditDialog = new UnitTestFragment();
		awordEditDialog.setCancelable(false);	//user must click yes/no button to close this dialog, it can't be dismissed by pressing back key or touch outside of dialog area.
		Bundle args = new Bundle();
		args.putInt("iSubGroup", 0);
		args.putInt("ContentSource", 3);
		ResultReceiver mReceiver = new ResultReceiver(new Handler()) {
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if(resultCode == 1)	{	// ok button clicked
					searchPrefix("");
				}
			}
		};
		
		args.putParcelable("Receiver", mReceiver);
	    
		awordEditDialog.setArguments(args);
		awordEditDialog.show(trans, "dialog");		
	}
};


private View.OnClickListener clickStatistics = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		CourseStatisticsData StatisticsData = new CourseStatisticsData();
		UserDataAccess uda = new UserDataAccess(saveActivity);
		// The counts are read fresh on every click, filling the CourseStatisticsData object in
		// place.
		uda.getCountOfUnmemorizedWordInUserDict(StatisticsData);

		// show statistics dialog
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		UnitStatisticsDialogFragment ssfg = UnitStatisticsDialogFragment.newInstance();
		Bundle args = new Bundle();
		args.putInt("iContentSource", 3);
		args.putInt("iTotalSubGroup", StatisticsData.get_iTotalSubGroup());
		args.putInt("iTotalWord", StatisticsData.get_iTotalWord());
		int iUnMemorizedWordCount = StatisticsData.get_iUnMemorizedWordCount();
		args.putInt("iUnMemorizedWordCount", iUnMemorizedWordCount);
		args.putInt("iFinishedSubGroupCount", StatisticsData.get_iFinishedSubGroupCount());
		
		// Fixed size values, not derived from the measured screen size.
		args.putInt("viewWidth", 500);
		args.putInt("viewHeight", 1080);
		
		String sTitle = saveActivity.getString(R.string.UnitStatisticsKey);
		args.putString("dialogTitle", sTitle);
		
		ssfg.setArguments(args);
		ssfg.show(trans, "dialog");
	}
};


private View.OnClickListener clickNew = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		EditWordDialogFragment awordEditDialog = EditWordDialogFragment.newInstance();
		Bundle args = new Bundle();
		args.putInt("NewWord", 1);

		ResultReceiver mReceiver = new ResultReceiver(new Handler()) {
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if(resultCode == 1)	{	// ok button clicked
					searchPrefix("");
				}
			}
		};
		
		args.putParcelable("Receiver", mReceiver);
		awordEditDialog.setArguments(args);
		awordEditDialog.show(trans, "dialog");		
	}
};

private View.OnClickListener clickDelAll = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		// Only the positive button deletes; cancel does nothing.
		AlertDialog.Builder alert_box = new AlertDialog.Builder(saveActivity);
	    alert_box.setTitle("");
	    alert_box.setMessage(saveActivity.getString(R.string.SureToDeleteAllWordKey));
	    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            switch (which){	//click yes
	            case DialogInterface.BUTTON_POSITIVE:
		    		UserDataAccess uda = new UserDataAccess(saveActivity);
		    		// Deletes every word in the user dictionary, then reloads the full list.
		    		uda.deleteAllUserWordData();
	            	searchPrefix("");
	                break;
	            case DialogInterface.BUTTON_NEGATIVE:
	                break;
	            }
	        }
	    };
	    alert_box.setPositiveButton(saveActivity.getString(R.string.ok), listener);
	    alert_box.setNegativeButton(saveActivity.getString(R.string.cancel), listener);
	    alert_box.show();
	}
};

static DontKnowDetailFragment newInstance() {
	DontKnowDetailFragment f = new DontKnowDetailFragment();
    return f;
}

@Override
public View onCreateView(android.view.LayoutInflater inflater, final android.view.ViewGroup container, Bundle savedInstanceState) {
	android.view.View view = inflater.inflate(R.layout.custom_list_tablet, container, false);
		
	// Needs saveActivity from onAttach; the size must be set before searchPrefix below builds the
	// list, since setListContent uses m_ScreenWidth.
	Point szDisplay = OtekLib.getScreenSizeInDp(saveActivity);
    m_ScreenWidth = szDisplay.x;
    m_ScreenHeight = szDisplay.y;
    
	labelEmptyContent = (TextView)view.findViewById(R.id.labelEmptyContent);
	
	btnMemorize = (Button)view.findViewById(R.id.btnMemorize);
	// setListeners at the end of this block replaces these listeners with the specific click
	// handlers.
	btnMemorize.setOnClickListener(this);
	btnTest = (Button)view.findViewById(R.id.btnTest);
	btnTest.setOnClickListener(this);
	btnStatistics = (Button)view.findViewById(R.id.btnStatistics);
	btnStatistics.setOnClickListener(this);
	btnNew = (Button)view.findViewById(R.id.btnNew);
	btnNew.setOnClickListener(this);
	btnDelAll = (Button)view.findViewById(R.id.btnDelAll);
	btnDelAll.setOnClickListener(this);
	
	list_wordList = (ListView)view.findViewById(R.id.myListView);
	// Both calls need the list and every button already found above.
	setListListeners();
	setListeners();
	
	edit_inputWord = (EditText) view.findViewById(R.id.inputword);
	
	webview = (com.selvilia.oteklibrary2.GestureWebView) view.findViewById(R.id.webContent);
	
	// The real display's pixel density goes to the swipe view along with the handler.
	Display display = ((Activity) saveActivity).getWindowManager().getDefaultDisplay();
	DisplayMetrics outMetrics = new DisplayMetrics ();
	display.getMetrics(outMetrics);
	webview.setSwipeHandler(swipeHandler, outMetrics.density);
	
	webview.getSettings().setJavaScriptEnabled(true);
	webview.setWebViewClient(loadURL);
	
	//allow user type word without clicking on the textbox. switch from word detail page to word list page.
	edit_inputWord.addTextChangedListener(textChangedInputWord);
	edit_inputWord.setOnClickListener(clickInputWord);
	edit_inputWord.setOnKeyListener(onSoftKeyboardDonePress);
	// Gaining focus also brings back the list layout.
	edit_inputWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				switchToListLayout();
			}
		}
	});
    
    // Loads the list, then restores the selection. On a first creation m_iSelectedRow is -1, so
    // setListSelection returns at once and word 0 is shown. An empty dictionary gets the blank
    // page.
    searchPrefix("");

    setListSelection(m_iSelectedRow);
    if (arraySearchWord.size() > 0 && m_iSelectedRow >= 0) lookupSelectedWord(m_iSelectedRow);
    else if (arraySearchWord.size() > 0) lookupSelectedWord(0);
    else showEmptyWebPage();
    
    // Records this tab as the current one.
    XYWordUtilities.saveCurTabIndex(saveActivity);
    
    return view;
}

private void showSoftKeyboard(){
	InputMethodManager imm = (InputMethodManager)saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	View myView = saveActivity.getCurrentFocus();
	// Falls back to a new, unattached View when nothing has focus, so the call always gets a view.
	if (myView == null) myView = new View(saveActivity);
	imm.showSoftInput(myView, 0);
}
   
@Override
public void onAttach(Activity activity)
{
  super.onAttach(activity);
  saveActivity = activity;
}

@Override
public void onStop()
{
	// Stops any playing audio when the fragment leaves the screen.
	XYWordUtilities.stopAudio();
	super.onStop();
}

@Override
public void onDestroy(){
    super.onDestroy();
}

@Override
public void passData(String Command, String sValue1, String sValue2, String sValue3, Bundle data) {
}

private void hideSoftKeyboard(){
	InputMethodManager imm = (InputMethodManager)saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	View myView = saveActivity.getCurrentFocus();
	if (myView == null) myView = new View(saveActivity);
	imm.hideSoftInputFromWindow(myView.getWindowToken(), 0);
}

private void setListListeners(){
	list_wordList.setOnScrollListener(new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {  
			// Any scroll state other than 0 (idle), such as touch-scrolling or flinging, hides the
			// keyboard.
			if (scrollState != 0) hideSoftKeyboard();
		}
		public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) { }      
	});
	
	this.list_wordList.setOnItemClickListener(listItemClicked);
}

private void setListeners(){
	btnMemorize.setOnClickListener(clickMemorize);
	btnTest.setOnClickListener(clickTest);
	btnStatistics.setOnClickListener(clickStatistics);
	btnNew.setOnClickListener(clickNew);
	btnDelAll.setOnClickListener(clickDelAll);
}

@Override
public void onClick(View v)
{
}

AdapterView.OnItemClickListener listItemClicked = new AdapterView.OnItemClickListener() {
	@Override
	public void onItemClick(AdapterView<?> list, View item, int position, long id) {
		hideSoftKeyboard();
		// The shown index, the adapter highlight and the remembered row all move to the clicked
		// position. The detail page follows 100 ms later through a posted runnable.
		m_iCurIndex = position;
		listItemAdapter.setSelectedPosition(position);
		m_iSelectedRow = position;
		WordData curWord = arraySearchWord.get(position);
		ShowWordDetailRunnable ShowRun = new ShowWordDetailRunnable(curWord.get_sWord());
		new Handler().postDelayed(ShowRun, 100);
	}   
};

/**
 * Runs after a delay so the list has had time to lay out before it scrolls to the remembered row.
 */
private Runnable delayedScrollToItem = new Runnable() {
   public void run()
   {
	   if (m_iSelectedRow >= 0) list_wordList.setSelection(m_iSelectedRow);
   }
};

/**
 * Applies the highlight after the delayed scroll, for the same layout reason.
 */
private Runnable delayedSelectLesson = new Runnable() {
   public void run()
   {
	   if (m_iSelectedRow >= 0) listItemAdapter.setSelectedPosition(m_iSelectedRow);
   }
};

private void swipeLeft()
{
	clickNext();
}

private void swipeRight()
{
	clickPrev();
}

private void clickEditWord() {
	FragmentTransaction trans = getFragmentManager().beginTransaction();
	EditWordDialogFragment awordEditDialog = EditWordDialogFragment.newInstance();		
	Bundle args = new Bundle();
	args.putInt("NewWord", 0);
	// The dialog edits the word last loaded into m_curWordData.
	args.putString("Word", m_curWordData.get_sWord());

	ResultReceiver mReceiver = new ResultReceiver(new Handler()) {
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			if(resultCode == 1)	{	// ok button clicked
				searchPrefix("");
			}
		}
	};
	
	args.putParcelable("Receiver", mReceiver);
	
	awordEditDialog.setArguments(args);
	awordEditDialog.show(trans, "dialog");		
}

private void clickDeleteWord() {
	AlertDialog.Builder alert_box = new AlertDialog.Builder(saveActivity);
    alert_box.setTitle("");
    alert_box.setMessage(saveActivity.getString(R.string.SureToDeleteWordKey));
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which){	//click yes
            case DialogInterface.BUTTON_POSITIVE:
	    		UserDataAccess uda = new UserDataAccess(saveActivity);
	    		// Deletes by the word text of the page currently shown, then reloads the list.
	    		uda.deleteUserWordData(m_curWordData.get_sWord());
            	searchPrefix("");
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            }
        }
    };
    alert_box.setPositiveButton(saveActivity.getString(R.string.ok), listener);
    alert_box.setNegativeButton(saveActivity.getString(R.string.cancel), listener);
    alert_box.show();
}

private void clickPrev()
{
	// Does nothing at the first word. Only the shown page changes; the list highlight and
	// m_iSelectedRow stay on the previously clicked row.
	if (m_iCurIndex > 0) {
		m_iCurIndex--;
		ShowWordDetail(arraySearchWord.get(m_iCurIndex).get_sWord());
	}
}

private void clickNext()
{
	// Does nothing at the last word, or when the list is empty (size - 1 is -1).
	if (m_iCurIndex < arraySearchWord.size() - 1) {
		m_iCurIndex++;
		ShowWordDetail(arraySearchWord.get(m_iCurIndex).get_sWord());
	}
}

private void lookupSelectedWord(int index)
{
	// Out-of-range indexes are ignored. The word is shown after 100 ms, and m_iCurIndex is left
	// unchanged.
	if (index >=0 && index < arraySearchWord.size()) {	
		WordData curWord = arraySearchWord.get(index);
		ShowWordDetailRunnable ShowRun = new ShowWordDetailRunnable(curWord.get_sWord());
		new Handler().postDelayed(ShowRun, 100);
	}
}

/**
 * Button state follows the whole user dictionary, not the search result. A prefix that matches
 * nothing still leaves the buttons enabled while any word exists.
 */
private void updateButtonStatus() {
	// get total unmemorized word count
	CourseStatisticsData StatisticsData = new CourseStatisticsData();
	UserDataAccess uda = new UserDataAccess(saveActivity);
	uda.getCountOfUnmemorizedWordInUserDict(StatisticsData);

	if (StatisticsData.get_iTotalWord() > 0) {
		btnMemorize.setEnabled(true);
		btnTest.setEnabled(true);
		btnStatistics.setEnabled(true);
	}
	else {
		btnMemorize.setEnabled(false);
		btnTest.setEnabled(false);
		btnStatistics.setEnabled(false);
	}
}

/**
 * Holds the word text captured at post time, so later list changes do not alter which word is
 * shown.
 */
class ShowWordDetailRunnable implements Runnable {
    private String sWord;
    public ShowWordDetailRunnable(String sKeyword) {
        this.sWord = sKeyword;
    }
    @Override
    public void run() {
        ShowWordDetail(sWord);
    }
} 

/**
 * Only the shared header with closing tags, giving a page with just the background.
 */
private void showEmptyWebPage() {
	OtekLib oteklib = new OtekLib(saveActivity);
	String sHtmlFile = "";

	String sHtmlFileName = "";
	sHtmlFileName += oteklib.CreateHtmlHead(saveActivity, m_ScreenWidth, -1, XYWordUtilities.m_iFontSize, 0, 0, 0,
			"templates/header-template.htm", "dictstyle", "dictionary_bkground.png");
	sHtmlFile = sHtmlFileName + "</body></html>";
	
	webview.loadDataWithBaseURL("file:///android_asset/", sHtmlFile.toString(), "text/html", "utf-8", null);		   
}

private void ShowWordDetail(String sWord) {
	String sHtmlFile = "";
	
	m_curWordData.set_iKnowStatus(0);
	Integer iResult = 0;
	UserDataAccess uda = new UserDataAccess(saveActivity);
	int iWordID = uda.readUserWordData(sWord, m_curWordData);
	// -1 means the word was not found; the page then has only the header but is still shown.
	if (iWordID != -1) iResult = 1;	//word found

	OtekLib oteklib = new OtekLib(saveActivity);
	sHtmlFile += oteklib.CreateHtmlHead(saveActivity, m_ScreenWidth, -1, XYWordUtilities.m_iFontSize, 0, 0, 0,
			"templates/header-template.htm", "dictstyle", "dictionary_bkground.png");

	if (iResult != 0) {
		String sWordTemplate = OtekLib.getTextFromFileInResource("templates/userdict-word-template.htm", saveActivity);
		
		// String.replace swaps every literal occurrence. %delete and %edit are replaced before the
		// word and translation go in, so those placeholders inside the word text are left as they
		// are.
		sWordTemplate = sWordTemplate.replace("%delete", saveActivity.getString(R.string.RemoveKey));		
		sWordTemplate = sWordTemplate.replace("%edit", saveActivity.getString(R.string.EditKey));
		sWordTemplate = sWordTemplate.replace("%word", m_curWordData.get_sWord() );
		sWordTemplate = sWordTemplate.replace("%translation", m_curWordData.get_sTranslation());
		sHtmlFile = sHtmlFile + sWordTemplate;
		
		int i = 0;
		if (m_curWordData.get_sExample().length() > 0)
		{
			String[] str_ExpList = new String[0];
			String[] str_ExpMeaningList = new String[0];
			// Examples and their translations are split on "||" and paired by index.
			str_ExpList = OtekLib.OtekStringSplit(m_curWordData.get_sExample(),"||");
			str_ExpMeaningList = OtekLib.OtekStringSplit(m_curWordData.get_sExampleTranslation(),"||");

			String	sExampleTemplate = "";
			sExampleTemplate = OtekLib.getTextFromFileInResource("templates/userdict-example-template.htm", saveActivity);

			for (i = 0; i < str_ExpList.length; i++) {
				// A missing translation becomes empty text. For example, two example entries and
				// one translation entry give a second block with an empty translation.
				sHtmlFile = sHtmlFile + sExampleTemplate.replace("%example", str_ExpList[i]).replace("%ex_translation", (i < str_ExpMeaningList.length )?str_ExpMeaningList[i]:"");
			}
		}
	}
		
	sHtmlFile += "</body></html>";

	webview.loadDataWithBaseURL("file:///android_asset/", sHtmlFile.toString(), "text/html", "utf-8", null);		   
	
	switchToWebLayout();
}

private void setListSelection(int iRow)
{
	// Covers -1 and indexes left over after the list shrank.
	if (iRow < 0 || iRow >= arraySearchWord.size()) return;
	
	int iFirstVisiblePos = list_wordList.getFirstVisiblePosition();
	int iLastVisiblePos = list_wordList.getLastVisiblePosition();
	m_iSelectedRow = iRow;
	// The last visible position being before the first means no rows are laid out yet. The scroll
	// is posted at 800 ms and the highlight at 1000 ms, so the highlight lands after the scroll.
	if (iLastVisiblePos < iFirstVisiblePos) {
		new Handler().postDelayed(delayedScrollToItem, 800);
		new Handler().postDelayed(delayedSelectLesson, 1000);
	}
	else {
		// An off-screen row is scrolled to at once and highlighted 200 ms later; a visible row is
		// highlighted directly.
		if (iRow < iFirstVisiblePos || iRow > iLastVisiblePos) {
			list_wordList.setSelection(iRow);
			new Handler().postDelayed(delayedSelectLesson, 200);
		}
		else {
			listItemAdapter.setSelectedPosition(iRow);
		}
	}
}


private void setListContent(int iFontSizeTemplateIdx) {
	int iListColumn2Width;

	// Screen width minus 12 and 40 dp; for example, 800 gives 748.
	iListColumn2Width = m_ScreenWidth - 4 * 3 - 40;

    // show all items in this part
	ArrayList<HashMap<String, Object>> arrayContentItem = new ArrayList<HashMap<String, Object>>();
    int i, iMax = arraySearchWord.size();
    iMax = arraySearchWord.size();
    for (i=0; i< iMax; i++)
    {
    	HashMap<String, Object> arrayItem = new HashMap<String, Object>();
    	WordData curWordData = arraySearchWord.get(i);
    	
    	arrayItem.put("WordItem", curWordData.get_sWord());
    	arrayItem.put("TransItem", curWordData.get_sTranslation());
    	// The know status is stored as a decimal string, such as 1 becoming "1", and is bound to
    	// the row image.
    	arrayItem.put("Memorized", String.format("%d", curWordData.get_iKnowStatus()));
    	
    	arrayContentItem.add(arrayItem);
    }
	
	int top_text_height = 0, list_item_layout = 0;
	int background_res_id = 0;
	int selected_background_id = R.drawable.dictionary_with_trans_rowbkground_ipad_selected_biggest;
	int unselected_background_id = R.drawable.dictionary_with_trans_rowbkground_ipad_biggest;
	
	switch (iFontSizeTemplateIdx) {
	case 2:
		list_item_layout = R.layout.wordtranslist_item_biggest;
		top_text_height = 76;
		break;
	case 1:
		list_item_layout = R.layout.wordtranslist_item_bigger;
		top_text_height = 70;
		break;
	default:
		list_item_layout = R.layout.wordtranslist_item;
		top_text_height = 64;
	}
	
	// keys and ids pair up by position: word, translation, then the memorized image.
	String[] keys = new String[] { "WordItem", "TransItem", "Memorized" };
	int[] ids = new int[] {
            R.id.WordItem,
            R.id.TransItem,
            R.id.list_item_entry_image
    };
    
    // A new adapter is built on every search, so any earlier highlight is dropped even though
    // m_iSelectedRow keeps its value.
    listItemAdapter = new SelectedAdapter(saveActivity, arrayContentItem, list_item_layout, keys, ids, m_ScreenWidth, top_text_height, 
    		                                  iListColumn2Width, unselected_background_id, selected_background_id, 2.0f, background_res_id); 

    // These fields are assigned after construction, on the new adapter.
    listItemAdapter.m_ScreenWidth = m_ScreenWidth;
    listItemAdapter.m_ScreenHeight = m_ScreenHeight;
    listItemAdapter.m_iFontSize = m_iFontSize;
	
	list_wordList.setAdapter(listItemAdapter);

	if (iMax > 0)
	{
		labelEmptyContent.setVisibility(View.GONE);
		list_wordList.setVisibility(View.VISIBLE);
		// Every search scrolls back to the top of the list.
		list_wordList.setSelection(0);
	}
	else
	{
		labelEmptyContent.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the list's space in the layout while the empty label shows.
		list_wordList.setVisibility(View.INVISIBLE);
	}
}

private void searchPrefix(String sWord)
{
	switchToListLayout();

	UserDataAccess uda = new UserDataAccess(saveActivity);

	// Returns at most 200 matches, written into arraySearchWord in place.
	uda.SearchUserDictPrefix(sWord, 200, arraySearchWord);
	
	setListContent(m_iFontSize);

	updateButtonStatus();
}

private void switchToWebLayout() {
}

private void switchToListLayout() {
}

}
