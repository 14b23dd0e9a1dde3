/*
 * Shows the user's own word list with prefix search, a per-word detail page in a web view, and
 * actions to add, edit, delete, memorize, test and see statistics. searchPrefix is the central
 * refresh: it switches to the list layout, asks UserDataAccess to fill arraySearchWord, rebuilds
 * the adapter through setListContent and updates the study buttons. Tapping a row stores
 * m_iCurIndex and ShowWordDetail renders the word as HTML into m_curWordData's page; its go:edit
 * and go:delete links reach clickEditWord and clickDeleteWord through the WebViewClient. Dialogs
 * opened here hand back a ResultReceiver, and a result code of 1 triggers searchPrefix("") to
 * reload the full list. saveActivity must be set by onAttach before onCreateView runs, since
 * layout sizing and every data access use it.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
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

public class customFragment extends Fragment implements View.OnClickListener, DataPassListener {
    static DontKnowDetailFragment newInstance() {
        DontKnowDetailFragment f = new DontKnowDetailFragment();
        return f;
    }

    LinearLayout LayoutWeb;
    RelativeLayout LayoutList;
    private GestureWebView webview;
    /**
     * Left margin passed to CreateHtmlHead for every detail page.
     */
    int kWebContentLeftMargin = 8;
    /**
     * Held from onAttach and used in place of getActivity() by most of the class; it stays null
     * until the fragment is attached.
     */
    Activity saveActivity=null;
    private Integer m_ScreenWidth;
    private Integer m_ScreenHeight;
    /**
     * Position in arraySearchWord of the word shown in detail, set by a row tap and moved by
     * prev/next or swipes.
     */
    int m_iCurIndex;
    String m_sWKeyword = "";
    int m_iDataType = 0;
    Button btnMemorize, btnTest, btnStatistics, btnNew, btnDelAll, btnPrev, btnNext;
    TextView labelMemorizeStatus, labelWordNumber, labelEmptyContent;
    RelativeLayout layoutMemorizeStatusBar;
    private ImageButton btnClear; // Clear user input
    int iCurDisplayMode = 0;// 0: list display; 1: word detail
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = (View) inflater.inflate(R.layout.custom_list,
                container, false);
        // Screen width and height come from OtekLib.getScreenSizeInDp; the width is later used for
        // the HTML head and the list row widths.
        Point screenSize=OtekLib.getScreenSizeInDp(saveActivity);
        m_ScreenWidth=screenSize.x;
        m_ScreenHeight=screenSize.y;
        OtekLib theApp=new OtekLib( getActivity());

        Point actualScreenSize=new Point();
        actualScreenSize.x=screenSize.x;
        // Usable height is the screen height minus the tab bar, a fixed 50 and the status bar, all
        // in dp, and sizes the background image.
        actualScreenSize.y=screenSize.y-XYWordUtilities.m_iTabHeightInDp-50-XYWordUtilities.m_iStatusBarInDp;

        LinearLayout layoutSearchBar = (LinearLayout) rootView.findViewById(R.id.layoutSearchBar);
        LinearLayout layoutBackground = (LinearLayout) rootView.findViewById(R.id.layoutBackground);
        LinearLayout.LayoutParams lessonsParams = (LinearLayout.LayoutParams) layoutSearchBar.getLayoutParams();
        LinearLayout.LayoutParams wrapperParams = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();

        layoutSearchBar.setLayoutParams(lessonsParams);
        layoutBackground.setLayoutParams(wrapperParams);
        if (XYWordUtilities.m_bCustomizeMainBackgroundImage)
        {
            Drawable dr = theApp.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground3, actualScreenSize.x,
                    actualScreenSize.y, (float)1.5);
            layoutBackground.setBackground(dr);

        }

        labelMemorizeStatus=(TextView) rootView.findViewById(R.id.labelMemorizeStatus);
        labelWordNumber=(TextView) rootView.findViewById(R.id.labelWordNumber);
        labelEmptyContent=(TextView) rootView.findViewById(R.id.labelEmptyContent);

        btnMemorize = (Button) rootView.findViewById(R.id.btnMemorize);
        btnTest = (Button) rootView.findViewById(R.id.btnTest);
        btnStatistics = (Button) rootView.findViewById(R.id.btnStatistics);

        btnNew = (Button) rootView.findViewById(R.id.btnNew);
        btnDelAll = (Button) rootView.findViewById(R.id.btnDelAll);
        btnPrev = (Button) rootView.findViewById(R.id.btnPrev);
        btnNext = (Button) rootView.findViewById(R.id.btnNext);
        list_wordList= (ListView) rootView.findViewById(R.id.myListView) ;
        findViews(rootView);
        Resources r = saveActivity.getResources();
        float pxl=r.getDisplayMetrics().density;
        Point imageSize=theApp.getImageSize(saveActivity, R.drawable.dict_memorize_status_bkground);
        // The side padding is read in pixels and divided by density to get dp before being
        // subtracted twice; for example a 360 dp screen with 20 px padding at density 2 gives 360
        // - 10*2 = 340 dp.
        int realWidthInDp=actualScreenSize.x- ((int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundView_H_Padding)/pxl))*2;
        int realHeightInDp=(int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.DictMemorizeStatusBarHeight)/pxl);

        // Vertical scale is the drawable's height over the bar height in dp, e.g. an image 90 tall
        // on a 60 dp bar gives 1.5.
        float scaleH=(((float)imageSize.y)/realHeightInDp);
        Drawable tailoredDr=theApp.getTailoredDrawable(saveActivity, R.drawable.dict_memorize_status_bkground, realWidthInDp,
                realHeightInDp, scaleH);
        layoutMemorizeStatusBar.setBackground(tailoredDr);

        // Listeners are attached only after findViews and the button lookups above, because
        // setListeners dereferences btnClear and every button.
        setListListeners();
        setListeners();

        edit_inputWord = (EditText) rootView.findViewById(R.id.inputword);
        webview=(GestureWebView) rootView.findViewById(R.id.webContent);
        Display display = saveActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Swipes detected by the web view arrive as messages on swipeHandler; density is passed so
        // the view can measure gestures.
        webview.setSwipeHandler(swipeHandler, outMetrics.density);
        WebSettings webSettings=webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.setWebViewClient(loadURL);

        edit_inputWord.addTextChangedListener(textChangedInputWord);
        edit_inputWord.setOnClickListener(clickInputWord);
        edit_inputWord.setOnKeyListener(onSoftKeyboardDonePress);
        // Focusing the search field always returns to the list layout, even if a word's detail is
        // showing.
        edit_inputWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    switchToListLayout();
                }
            }
        });
        LayoutList = (RelativeLayout) rootView.findViewById(R.id.layoutList);
        LayoutWeb = (LinearLayout) rootView.findViewById(R.id.layoutWeb);

        // An empty keyword fills the list on first display and sets the button states.
        searchPrefix("");

        XYWordUtilities.saveCurTabIndex(saveActivity);

        return rootView;
    }

    FragmentManager fragmentManager ;
    FragmentTransaction transaction;
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        saveActivity=activity;
    }
    /**
     * Looks up the status bar and clear button; must run before the status bar background is set
     * and before setListeners.
     */
    private void findViews(View v)
    {
        layoutMemorizeStatusBar = (RelativeLayout) v.findViewById(R.id.layoutMemorizeStatusBar);
        btnClear = (ImageButton) v.findViewById(R.id.btnClear);

    }
    @Override
    public void onStop()
    {
        // Audio is stopped whenever the fragment leaves the screen.
        XYWordUtilities.stopAudio();
        super.onStop();

    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }

    /**
     * Any scroll state other than idle (0) hides the keyboard so it does not cover the list while
     * scrolling.
     */
    private void setListListeners(){
        list_wordList.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != 0)
                    hideSoftKeyboard();
            }

        });

        list_wordList.setOnItemClickListener(listItemClicked);
    }
    private void setListeners(){
        btnMemorize.setOnClickListener(clickMemorize);

        btnTest.setOnClickListener(clickTest);

        btnStatistics.setOnClickListener(clickStatistics);

        btnNew.setOnClickListener(clickNew);

        btnDelAll.setOnClickListener(clickDelAll);

        btnPrev.setOnClickListener(clickPrev);
        btnNext.setOnClickListener(clickNext);

        btnClear.setOnClickListener(clickClear);

    }
    /**
     * arg1 of 1 means a left swipe and shows the next word, 2 means a right swipe and shows the
     * previous one; any other value is ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler swipeHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                swipeLeft();
            } else if (msg.arg1 == 2) {
                swipeRight();
            }
        }
    };
    @Override
    public void onClick(View v) {

    }
    private void swipeLeft() {
        doClickNext();
    }
    private void swipeRight() {
        doClickPrev();

    }
    /**
     * With no focused view a fresh View is used so showSoftInput always has a view argument.
     */
    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) saveActivity
                .getSystemService(saveActivity.INPUT_METHOD_SERVICE);
        View view = saveActivity.getCurrentFocus();
        if (view == null) {
            view = new View(saveActivity);
        }
        imm.showSoftInput(view, 0);
    }

    /**
     * Falls back to a new, unattached View when nothing has focus, so there is always a view to
     * take a window token from.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) saveActivity
                .getSystemService(saveActivity.INPUT_METHOD_SERVICE);
        View view = saveActivity.getCurrentFocus();
        if (view == null) {
            view = new View(saveActivity);
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(),
                0);
    }

    /**
     * Opens the edit dialog for the word currently held in m_curWordData (NewWord 0 plus its
     * text); a result of 1 reloads the full list, which also leaves the detail page.
     */
    private void clickEditWord() {
        FragmentTransaction ft =
                getFragmentManager().beginTransaction();

        EditWordDialogFragment fragment= EditWordDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt("NewWord", 0);
        args.putString("Word", m_curWordData.get_sWord());
        args.putParcelable("Receiver",new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode==1)
                {
                    searchPrefix("");
                }

            }
        });
        fragment.setArguments(args);
        fragment.show(ft, "dialog");
    }

    /**
     * Deletes by the word text of m_curWordData, the last word shown in detail, once the user
     * confirms.
     */
    private void clickDeleteWord() {
        AlertDialog.Builder builder=new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);
        builder.setTitle("");

        builder.setMessage(saveActivity.getString(R.string.SureToDeleteWordKey));
        AlertDialog.OnClickListener listener=new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The negative button shares this listener and falls through doing nothing.
                if (which==DialogInterface.BUTTON_POSITIVE)
                {
                    UserDataAccess dict=new UserDataAccess(saveActivity);
                    dict.deleteUserWordData(m_curWordData.get_sWord());
                    // Refreshing with an empty keyword also switches back to the list, so the
                    // deleted word's page is not left on screen.
                    searchPrefix("");
                }


            }
        };

        builder.setPositiveButton(saveActivity.getString(R.string.ok), listener );
        builder.setNegativeButton(saveActivity.getString(R.string.cancel), listener);
        builder.show();
    }

    /**
     * Stays put at index 0; otherwise steps back and passes 1 so the detail slides in from the
     * left.
     */
    private void doClickPrev() {
        if (m_iCurIndex > 0) {
            m_iCurIndex--;
            ShowWordDetail(arraySearchWord.get(m_iCurIndex).get_sWord(), 1);
        }

    }

    /**
     * On an empty list size()-1 is -1, so the check fails and nothing moves; otherwise steps
     * forward and passes 2 for the slide-in-right animation.
     */
    private void doClickNext() {
        if (m_iCurIndex < arraySearchWord.size()-1) {
            m_iCurIndex++;
            ShowWordDetail(arraySearchWord.get(m_iCurIndex).get_sWord(), 2);
        }

    }

    /**
     * Memorize, test and statistics are enabled only when the user dictionary reports a total of
     * at least one word, whatever the current search filter shows.
     */
    private void updateButtonStatus() {
        boolean bDisable = false;


        CourseStatisticsData statisticsData=new CourseStatisticsData();
        UserDataAccess dict=new UserDataAccess(saveActivity);
        dict.getCountOfUnmemorizedWordInUserDict(statisticsData);
        bDisable =statisticsData.get_iTotalWord()<=0?true:false;


        if (!bDisable) {
            btnMemorize.setEnabled(true);
            btnTest.setEnabled(true);
            btnStatistics.setEnabled(true);


        }
        else
        {
            btnMemorize.setEnabled(false);
            btnTest.setEnabled(false);
            btnStatistics.setEnabled(false);
        }



    }
    @Override
    public void passData(String sourceString, String dataField, String Info1,String Info2,Bundle args) {

    }
    /**
     * Shared by ShowWordDetail, which fills it, and by the edit and delete actions, which read the
     * word from it.
     */
    private WordData m_curWordData=new WordData();

    /**
     * swiping selects the animation: 2 slides in from the right, 1 from the left, 0 (row tap)
     * none.
     */
    private void ShowWordDetail(String keyword, int swiping) {
        if (swiping == 2) {
            Animation anim = AnimationUtils.loadAnimation(getActivity()
                    .getBaseContext(), R.anim.slide_in_right);
            webview.startAnimation(anim);
        } else if (swiping == 1) {
            Animation anim = AnimationUtils.loadAnimation(getActivity()
                    .getBaseContext(), R.anim.slide_in_left);
            webview.startAnimation(anim);
        }
        // Know status is reset before the read so a value from the previously shown word is not
        // carried over.
        m_curWordData.set_iKnowStatus(0);
        UserDataAccess  dict=new UserDataAccess(saveActivity);

        // A return of -1 means the word was not found; the page then has only the head and closing
        // tags, and the status and number labels keep their old text.
        Integer rt=dict.readUserWordData(keyword, m_curWordData);

        String content = "";
        OtekLib theApp = new OtekLib(saveActivity);
        boolean bFound=rt!=-1;
        content += theApp.CreateHtmlHead(saveActivity, m_ScreenWidth, Color.WHITE, XYWordUtilities.m_iFontSize, kWebContentLeftMargin,
                0, 0, "templates/header-template.htm","dictstyle", "dictionary_bkground.png");

        if (bFound)
            {
                String myHtml = OtekLib
                        .getTextFromFileInResource("templates/userdict-word-template.htm", saveActivity);
                myHtml = myHtml.replace("%delete", saveActivity.getString(R.string.RemoveKey));
                myHtml = myHtml.replace("%edit", saveActivity.getString(R.string.EditKey));
                myHtml = myHtml.replace("%word", m_curWordData.get_sWord());
                myHtml = myHtml.replace("%translation", m_curWordData.get_sTranslation());
                content+=myHtml;

                if (m_curWordData.get_sExample().length()>0) {

                    // Examples and their translations are split on "||" and paired by index;
                    // "a||b||c" with "x||y" gives the third example an empty translation.
                    String[] exampleArray = OtekLib.OtekStringSplit(m_curWordData.get_sExample(), "||");
                    String[] exampleTranslationArray = OtekLib.OtekStringSplit(m_curWordData.get_sExampleTranslation(), "||");
                    myHtml = OtekLib
                            .getTextFromFileInResource("templates/userdict-example-template.htm", saveActivity);

                    for (int k = 0; k < exampleArray.length; k++) {
                        String sExample = exampleArray[k];
                        String sExampleTranslation = k < exampleTranslationArray.length ? exampleTranslationArray[k]
                                : "";
                        String tmpHtml=myHtml ;
                        tmpHtml = tmpHtml.replace("%example", sExample);
                        tmpHtml = tmpHtml.replace("%ex_translation",  sExampleTranslation);
                        content+=tmpHtml;

                    }
                }
                // Any non-zero know status counts as memorized.
                String sMemorizeStatus=m_curWordData.get_iKnowStatus()!=0?getActivity().getString(R.string.MemorizedKey):
                        getActivity().getString(R.string.UnmemorizedKey);
                String sMemorizeText=String.format("%s%s",getActivity().getString(R.string.MemorizeStatusKey),sMemorizeStatus);
                labelMemorizeStatus.setText(sMemorizeText);
                // Position is shown one-based, e.g. index 0 in a list of 5 reads "1/5".
                String sWN=String.format("%d/%d",m_iCurIndex+1,arraySearchWord.size());
                labelWordNumber.setText(sWN);

            }
        // Prev and next are enabled from the index bounds even when the word was not found.
        if (m_iCurIndex > 0) {
            btnPrev.setEnabled(true);
        } else {
            btnPrev.setEnabled(false);
        }

        if (m_iCurIndex < arraySearchWord.size()-1) {
            btnNext.setEnabled(true);
        } else {
            btnNext.setEnabled(false);
        }

        content += "</body></html>";

        // Using the asset folder as base URL lets the header template's relative references, such
        // as the background image, load from app assets.
        webview.loadDataWithBaseURL("file:///android_asset/", content
                .toString(), "text/html", "utf-8", null);
        switchToWebLayout();

    }
    /**
     * Routes taps on links in the detail page: "go:edit" and "go:delete" call back into the
     * fragment, and any other URL is loaded into the same web view.
     */
    private WebViewClient loadURL = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            String[] strList = new String[0];
            String sOptName = "";
            String decodedURL = "";
            try {
                // If decoding fails decodedURL stays empty, splits to a single empty command, and
                // the raw URL is loaded.
                decodedURL = URLDecoder.decode(url, "utf-8");

            } catch (UnsupportedEncodingException e) {

            }

            // Only the first two colon-separated parts are used; "go:edit" gives command "go" and
            // option "edit".
            strList = decodedURL.split(":");
            String sCmdName = strList[0];
            if (strList.length > 1)
                sOptName = strList[1];

                // A "go" command with any other option does nothing.
                if (sCmdName.toLowerCase().equals("go")) {
                    if (sOptName.equalsIgnoreCase("edit")) {
                        clickEditWord();
                    }
                    if (sOptName.equalsIgnoreCase("delete")) {
                        clickDeleteWord();
                    }

                } else {
                    view.loadUrl(url);
                }

            // true is returned in every case, so the web view never performs the navigation
            // itself; the else branch loads it explicitly.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }
    };

    /**
     * Opens the memorize dialog over the user dictionary (iSubGroup 0, ContentSource 3); a result
     * of 1 refreshes the list so memorized marks are redrawn.
     */
    private View.OnClickListener clickMemorize = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FragmentTransaction ft =
                    getFragmentManager().beginTransaction();

            MemorizedTestFragment fragment= new MemorizedTestFragment();
            Bundle args = new Bundle();
            args.putInt("iSubGroup", 0);
            args.putInt("ContentSource",3);
            args.putParcelable("Receiver",new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode==1)
                    {
                        searchPrefix("");
                    }

                }
            });
            fragment.setArguments(args);
            fragment.show(ft, "dialog");
        }
    };


    /**
     * Opens the test dialog with the same arguments as the memorize dialog and refreshes on a
     * result of 1.
     */
    private View.OnClickListener clickTest = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            UnitTestFragment fragment= new UnitTestFragment();
            Bundle args = new Bundle();
            args.putInt("iSubGroup", 0);
            args.putInt("ContentSource",3);
            args.putParcelable("Receiver",new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode==1)
                    {
                        searchPrefix("");
                    }

                }
            });
            fragment.setArguments(args);
            fragment.show(transaction, "dialog");

        }
    };


    /**
     * Counts are read fresh from the user dictionary on each tap and passed with a fixed 500 by
     * 1080 view size.
     */
    private View.OnClickListener clickStatistics = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	CourseStatisticsData mStatisticsData=new CourseStatisticsData();
			UserDataAccess dict=new UserDataAccess(saveActivity);
			dict.getCountOfUnmemorizedWordInUserDict(mStatisticsData);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            UnitStatisticsDialogFragment dialogFragment= UnitStatisticsDialogFragment.newInstance();

            Bundle args=new Bundle();
            args.putInt("iContentSource", 3);
            args.putInt("iTotalSubGroup", mStatisticsData.get_iTotalSubGroup());
            args.putInt("iTotalWord", mStatisticsData.get_iTotalWord());
            args.putInt("iUnMemorizedWordCount",mStatisticsData.get_iUnMemorizedWordCount());
            args.putInt("iFinishedSubGroupCount", mStatisticsData.get_iFinishedSubGroupCount());
            args.putInt("viewWidth", 500);
            args.putInt("viewHeight", 1080);
            args.putString("dialogTitle", saveActivity.getString(R.string.UnitStatisticsKey));

            dialogFragment.setArguments(args);
            dialogFragment.show(transaction, "dialog");
            }
    };
    /**
     * NewWord 1 opens the dialog empty for a new entry; unlike editing, no word text is passed.
     */
    private View.OnClickListener clickNew = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            FragmentTransaction ft =
                    getFragmentManager().beginTransaction();
            EditWordDialogFragment fragment= EditWordDialogFragment.newInstance();
            Bundle args = new Bundle();
            args.putInt("NewWord", 1);
            args.putParcelable("Receiver",new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode==1)
                    {
                        searchPrefix("");

                    }

                }
            });
            fragment.setArguments(args);
            fragment.show(ft, "dialog");


        }
    };

    /**
     * Asks for confirmation before removing words; cancel shares the listener and does nothing.
     */
    private View.OnClickListener clickDelAll = new View.OnClickListener() {

        @Override

        public void onClick(View v) {

            AlertDialog.Builder builder=new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);
            builder.setTitle("");

            builder.setMessage(saveActivity.getString(R.string.SureToDeleteAllWordKey));
            AlertDialog.OnClickListener listener=new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (which==DialogInterface.BUTTON_POSITIVE)
                    {
                        UserDataAccess dict=new UserDataAccess(saveActivity);
                        // Every word in the user dictionary is deleted, whatever the filter shows.
                        dict.deleteAllUserWordData();

                        // An empty keyword reloads the now empty list, so the empty-content label
                        // shows and the study buttons are disabled.
                        searchPrefix("");
                    }


                }
            };

            builder.setPositiveButton(saveActivity.getString(R.string.ok), listener );
            builder.setNegativeButton(saveActivity.getString(R.string.cancel), listener);
            builder.show();

        }

    };
    /**
     * Setting empty text also fires textChangedInputWord, which re-runs the search with an empty
     * keyword before focus and keyboard return to the field.
     */
    private View.OnClickListener clickClear = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            edit_inputWord.setText("");
            edit_inputWord.requestFocus();
            showSoftKeyboard();
        }
    };
    ListView list_wordList; // List of matched words
    final ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
    private View.OnClickListener clickPrev = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            doClickPrev();
        }
    };
    private View.OnClickListener clickNext = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            doClickNext();
        }
    };

    /**
     * Tapping the field while a word's detail is shown goes back to the list.
     */
    private View.OnClickListener clickInputWord = new View.OnClickListener() {
        public void onClick(View v) {
            if (iCurDisplayMode != 0)
                {switchToListLayout();}

        }

    };

    /**
     * Current search results; list rows, prev/next bounds and the "n/total" label all index into
     * it.
     */
    List<WordData> arraySearchWord = new ArrayList<WordData>();


    private EditText edit_inputWord; // Input field
    /**
     * Enter hides the keyboard and searches with the untrimmed text; an empty field is not
     * searched but the key is still consumed.
     */
    private View.OnKeyListener onSoftKeyboardDonePress=new EditText.OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event != null) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||  event.getKeyCode()==KeyEvent.FLAG_EDITOR_ACTION)
                {
                hideSoftKeyboard();
                String word=edit_inputWord.getText().toString();

                    if (word.length()>0) {
                        searchPrefix(word);
                    }
                    return true;
                }
            }
            return false;
        }
    };

    private TextWatcher textChangedInputWord =new TextWatcher()
    {
        public void afterTextChanged(Editable s)
        {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,int after)
        {
        }

        // Each edit re-runs the search with the trimmed text, so typing filters the list live and
        // leaves detail mode.
        public void onTextChanged (CharSequence s, int start, int before,int count)
        {
            if (iCurDisplayMode != 0)
                switchToListLayout();
            String word=edit_inputWord.getText().toString().trim();
            searchPrefix(word);
        }
    };
    SelectedAdapter listItemAdapter;
    /**
     * Rebuilds the adapter from arraySearchWord at one of three row sizes chosen by fontSize.
     */
    private void setListContent(int fontSize)
    {
    	int ScreenWidth=m_ScreenWidth;
    	// Row width subtracts fixed margins of 12 and 4*10, e.g. a 360 dp screen gives 308.
    	int wordItemWidth=ScreenWidth-12-4*10;
        OtekLib theApp=new OtekLib(saveActivity);
        Resources r = saveActivity.getResources();
        float pxl=r.getDisplayMetrics().density;

        ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
        int reallistSize=arraySearchWord.size();
        for (int i = 0; i < reallistSize; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            WordData item=arraySearchWord.get(i);

            map.put("WordItem", item.get_sWord());
            String sTranslation=item.get_sTranslation();

            map.put("TransItem", sTranslation);
            // Know status is stored as a decimal string because the adapter binds every key to a
            // view.
            map.put("Memorized",String.format("%d",item.get_iKnowStatus()));
            listItems.add(map);
        }
        int layout;
        int selectedDrawable;
        int backDrawable;
        float scaleH;

        int wordItemHeight=0;
        // 1 picks the bigger rows, 2 the biggest, and any other value the standard rows; the row
        // height is converted from pixels to dp.
        switch (fontSize)
        {

            case 1:
                layout=R.layout.wordtranslist_item_bigger;
                selectedDrawable=R.drawable.bookmark_rowbkground_selected_bigger;
                backDrawable=R.drawable.bookmark_rowbkground_bigger;
                wordItemHeight=(int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBigger)/pxl);
                break;
            case 2:
                layout=R.layout.wordtranslist_item_biggest;
                selectedDrawable=R.drawable.bookmark_rowbkground_selected_biggest;
                backDrawable=R.drawable.bookmark_rowbkground_biggest;
                wordItemHeight=(int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBiggest)/pxl);
                break;
            default:
                layout=R.layout.wordtranslist_item;
                selectedDrawable=R.drawable.bookmark_rowbkground_selected;
                backDrawable=R.drawable.bookmark_rowbkground;
                wordItemHeight=(int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeight)/pxl);
                break;

        }
        Point imageSize=theApp.getImageSize(saveActivity, backDrawable);

        // Row background scale is image height over row height, as for the status bar.
        scaleH=(((float)imageSize.y)/wordItemHeight);

        // The three keys map in order to the word, translation and memorized-image views.
        listItemAdapter = new SelectedAdapter(
                saveActivity, listItems,
                layout,
                new String[] { "WordItem", "TransItem" , "Memorized"},
                new int[] { R.id.WordItem,R.id.TransItem,R.id.list_item_entry_image},
                ScreenWidth,wordItemHeight,wordItemWidth,backDrawable,selectedDrawable,scaleH,0);
        listItemAdapter.m_ScreenWidth=m_ScreenWidth;
        listItemAdapter.m_ScreenHeight=m_ScreenHeight;
        list_wordList.setAdapter(listItemAdapter);
        // With no results the empty-content label replaces the list; otherwise the list scrolls
        // back to the first row.
        if (reallistSize>0) {
            labelEmptyContent.setVisibility(View.GONE);
            list_wordList.setVisibility(View.VISIBLE);
            list_wordList.setSelection(0);

        }
        else
        {
            labelEmptyContent.setVisibility(View.VISIBLE);
            list_wordList.setVisibility(View.INVISIBLE);
        }

    }

    AdapterView.OnItemClickListener  listItemClicked=new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                                int position, long id) {
            hideSoftKeyboard();
            // The tapped position becomes the current index, so prev and next continue from this
            // row.
            m_iCurIndex=position;
            listItemAdapter.setSelectedPosition(position);
            WordData item=(WordData) arraySearchWord.get(position);

            // Show word detail after a short delay
            Runnable runnable=new ShowWordDetailRunnable(item.get_sWord());
            new Handler().postDelayed(runnable, 100);

        }

    };

    /**
     * Carries the word to show so the delayed detail call uses the tapped row's word.
     */
    class ShowWordDetailRunnable implements Runnable {
        private String sWord;
        public ShowWordDetailRunnable(String sWord) {
            this.sWord=sWord;
        }

        @Override
        public void run() {
            ShowWordDetail(this.sWord,0);

        }
    }
    /**
     * Detail mode hides Delete All and sets iCurDisplayMode to 1, which the input field handlers
     * check to return to the list.
     */
    private void switchToWebLayout() {

        LayoutList.setVisibility(View.GONE);
        LayoutWeb.setVisibility(View.VISIBLE);
        iCurDisplayMode = 1;
        btnDelAll.setVisibility(View.GONE);

    }

    /**
     * List mode restores Delete All and sets iCurDisplayMode back to 0.
     */
    private void switchToListLayout() {
        LayoutWeb.setVisibility(View.GONE);
        LayoutList.setVisibility(View.VISIBLE);
        iCurDisplayMode = 0;
        btnDelAll.setVisibility(View.VISIBLE);

    }
    /**
     * Order matters: the layout switches to the list, arraySearchWord is passed to the search with
     * 200 and the keyword, setListContent then reads it at the current font size, and the buttons
     * are updated last.
     */
    private void searchPrefix(String sKeyword)
    {
        switchToListLayout();
        UserDataAccess dict=new UserDataAccess(saveActivity);

        dict.SearchUserDictPrefix(sKeyword,200,arraySearchWord);

        setListContent(XYWordUtilities.m_iFontSize);
        updateButtonStatus();

    }

}
