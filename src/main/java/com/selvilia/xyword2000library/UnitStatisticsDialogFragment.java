/*
 * Shows word-learning statistics (total, memorized and unmemorized words, and finished and
 * unfinished subgroups) in a dialog whose body is a WebView filled from an HTML template. The
 * Activity is stored in onAttach, onCreate picks a full-screen theme on phones, and onCreateView
 * inflates and sizes the layout, reads the counts from the fragment arguments and configures the
 * WebView. onCreateView then calls showStatistics, which fills the template's %placeholders and
 * loads the page. When the page finishes, webViewDidFinishLoad builds a pie-chart script from the
 * same counts and runs it in the page. On tablets the window is resized to a fixed width and
 * capped height in onResume and after configuration changes.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.CourseStatisticsData;

public class UnitStatisticsDialogFragment extends DialogFragment implements View.OnClickListener {
    TextView labelTitle;
    Button btnBack;
    WebView webView;
    /**
     * Width in dp, written into the template's %width; on phones it is capped at 400.
     */
    int m_webViewWidth,m_webViewHeight;
    int m_iContentSource;
    /**
     * Counts read from the arguments in onCreateView, used both for the page text and for the
     * pie-chart script.
     */
    CourseStatisticsData  m_CourseStatistics;
    float m_ViewWidth,m_ViewHeight;
    Activity saveActivity = null;
    int iPhoneScreenType;
    String dialog_title;

    /**
     * Returns a fragment without arguments; the keys read in onCreateView must be set with
     * setArguments, or the title stays null and the content source stays 0.
     */
    public static UnitStatisticsDialogFragment newInstance() {
        UnitStatisticsDialogFragment fg = new UnitStatisticsDialogFragment();
        return fg;
    }

    private View.OnClickListener clickBack =new View.OnClickListener(){
        public void onClick(View view)
        {
            getDialog().dismiss();
        }
    };

    WebViewClient mWebClient = new WebViewClient() {
        // Returning true without loading anything keeps the WebView from following any link, so
        // the statistics page stays shown.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The chart script is injected only after the page has loaded, so it runs against the
            // finished document rather than an empty one.
            webViewDidFinishLoad();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment

        View view = null;
        if(XYWordUtilities.isPad)
            view = inflater.inflate(R.layout.unit_statistics_dialog_tablet, container, false);
        else
            view = inflater.inflate(R.layout.unit_statistics_dialog, container, false);
        // Request a window without the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // From Lollipop on, the dialog window draws its own status bar background in the top bar
        // color.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }

        // Screen size is in dp, so the size checks below compare dp values and only the layout
        // params are converted to pixels.
        Point dispSize = OtekLib.getScreenSizeInDp(saveActivity);
        m_webViewWidth = dispSize.x;

        OtekLib otekLib = new OtekLib(getActivity());
        int iCurWidth,iCurHeight;
        Point bkPoint = new Point();
        bkPoint.x = iCurWidth = dispSize.x;
        // Usable height is the screen height minus a fixed 50 dp and the status bar height in dp.
        bkPoint.y = iCurHeight = dispSize.y - 50 - XYWordUtilities.m_iStatusBarInDp;
        LinearLayout layoutBackground = (LinearLayout) view.findViewById(R.id.layoutBackground);
        if(XYWordUtilities.isPad == false) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();
            // Phone example: a 411 dp wide screen is over 400, so the background is set to 400 dp
            // (converted to px) while bkPoint keeps 400 in dp for the drawable below.
            if(iCurWidth > 400) {
                m_webViewWidth = 400;
                layoutParams.width = OtekLib.convDpToPx(saveActivity, 400.0f);
                bkPoint.x = 400;
            }
            // Height is capped the same way at kMaxLessonIndexBackgroundViewHeight dp.
            if(iCurHeight > XYWordUtilities.kMaxLessonIndexBackgroundViewHeight) {
                layoutParams.height = OtekLib.convDpToPx(saveActivity, XYWordUtilities.kMaxLessonIndexBackgroundViewHeight);
                bkPoint.y = XYWordUtilities.kMaxLessonIndexBackgroundViewHeight;
            }
            layoutBackground.setLayoutParams(layoutParams);
        }

        // The custom background is built at the capped dp size in bkPoint, so it matches the
        // resized layout.
        if(XYWordUtilities.isPad == false&&XYWordUtilities.m_bCustomizeMainBackgroundImage)
        {
            Drawable drawable1 = otekLib.getTailoredDrawable(saveActivity,R.drawable.lessonindex_bkground3,
                    bkPoint.x,bkPoint.y,1.5f);
            layoutBackground.setBackground(drawable1);
        }

        m_CourseStatistics = new CourseStatisticsData();
        Bundle bundle = getArguments();
        // Without arguments the content source stays 0 and the title stays null.
        if (bundle != null) {
            m_iContentSource = bundle.getInt("iContentSource");
            m_CourseStatistics.set_iTotalSubGroup(bundle.getInt("iTotalSubGroup"));
            m_CourseStatistics.set_iTotalWord(bundle.getInt("iTotalWord"));
            m_CourseStatistics.set_iUnMemorizedWordCount(bundle.getInt("iUnMemorizedWordCount"));
            m_CourseStatistics.set_iFinishedSubGroupCount(bundle.getInt("iFinishedSubGroupCount"));
            m_ViewWidth = (float)bundle.getInt("viewWidth");
            m_ViewHeight = (float)bundle.getInt("viewHeight");
            dialog_title = bundle.getString("dialogTitle");
        }
        // Copied here because both showStatistics and webViewDidFinishLoad choose sizes by phone
        // screen type.
        iPhoneScreenType = XYWordUtilities.m_iPhonetType;

        labelTitle = (TextView) view.findViewById(R.id.labelTitle);
        labelTitle.setText(dialog_title);
        btnBack = (Button) view.findViewById(R.id.btnBack);

        setListeners();

        webView = (WebView) view.findViewById(R.id.LessonDetail);
        // JavaScript must be on for the javascript: URL in webViewDidFinishLoad to draw the chart;
        // DOM storage is on for the template's scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(mWebClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        showStatistics();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only phones get the full-screen black theme; tablets keep the default dialog style and
        // are sized in setDialogSize.
        if(XYWordUtilities.isPad == false)
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for use in onCreateView and setDialogSize; onAttach runs before onCreate and
        // onCreateView, so it is set by then.
        saveActivity = activity;
    }

    public void onDetach() {
        super.onDetach();
    }


    public void onDestroy() {
        super.onDestroy();
    }

    private void setDialogSize() {
        // Only tablets are resized here; the phone layout is sized in onCreateView.
        if(XYWordUtilities.isPad == true) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            Point point = new Point();
            display.getSize(point);
            Window x = getDialog().getWindow();
            if (x != null) {
                Point dispSize = OtekLib.getScreenSizeInDp(saveActivity);
                // Example: a screen 800 dp tall gives 760, capped to 640 dp; the width is always
                // 410 dp.
                int iAvailHeight = dispSize.y - 40;
                int dialog_height = iAvailHeight;
                if(dialog_height > 640)
                    dialog_height = 640;
                x.setLayout(OtekLib.convDpToPx(saveActivity, 410), OtekLib.convDpToPx(saveActivity, dialog_height));
                x.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the tablet window size is applied once the dialog is shown.
        setDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the dp height, so the window is sized again.
        setDialogSize();
    }

    private void setListeners()
    {
        btnBack.setOnClickListener(clickBack);
    }

    @Override
    public void onClick(View view)
    {
        view.getId();
    }

    private void showStatistics() {
        String sTemplateFile = "";
        // Content source 2, 3 and 4 pick the bookmark, user dictionary and course template;
        // display language 2 picks the plain file and any other language the _cn file.
        switch(m_iContentSource)
        {
            case 2:
                sTemplateFile = (XYWordUtilities.iDisplayLanguage == 2) ? "templates/bookmark_statistics_templete.htm" : "templates/bookmark_statistics_templete_cn.htm";
                break;
            case 3:
                sTemplateFile = (XYWordUtilities.iDisplayLanguage == 2) ? "templates/userdict_statistics_templete.htm" : "templates/userdict_statistics_templete_cn.htm";
                break;
            case 4:
                sTemplateFile = (XYWordUtilities.iDisplayLanguage == 2) ? "templates/course_statistics_templete.htm" : "templates/course_statistics_templete_cn.htm";
                break;
        }
        String all_contents_html = OtekLib.getTextFromFileInResource(sTemplateFile, getActivity());
        // Each replace swaps every literal occurrence of a placeholder.
        all_contents_html = all_contents_html.replace("%width", String.valueOf(m_webViewWidth));
        all_contents_html = all_contents_html.replace("%height", String.valueOf(m_webViewHeight));
        all_contents_html = all_contents_html.replace("%css", "style0");
        // Tablets and phone screen type 3 get the same chart height and margins; type 4 gets
        // larger margins, and types other than 2, 3 and 4 get a shorter 145 chart with no margins.
        if(XYWordUtilities.isPad) {
            all_contents_html = all_contents_html.replace("%chartheight", "160");
            all_contents_html = all_contents_html.replace("%charttopmargin", "16");
            all_contents_html = all_contents_html.replace("%leftmargin", "6");
            all_contents_html = all_contents_html.replace("%topmargin", "6");
        }
        else  {
            if(iPhoneScreenType == 4)
            {
                all_contents_html = all_contents_html.replace("%charttopmargin", "24");
                all_contents_html = all_contents_html.replace("%chartheight", "160");
                all_contents_html = all_contents_html.replace("%leftmargin", "12");
                all_contents_html = all_contents_html.replace("%topmargin", "12");
            }
            else if(iPhoneScreenType == 3)
            {
                all_contents_html = all_contents_html.replace("%chartheight", "160");
                all_contents_html = all_contents_html.replace("%charttopmargin", "16");
                all_contents_html = all_contents_html.replace("%leftmargin", "6");
                all_contents_html = all_contents_html.replace("%topmargin", "6");
            }
            else if(iPhoneScreenType == 2)
            {
                all_contents_html = all_contents_html.replace("%chartheight", "160");
                all_contents_html = all_contents_html.replace("%charttopmargin", "12");
                all_contents_html = all_contents_html.replace("%leftmargin", "0");
                all_contents_html = all_contents_html.replace("%topmargin", "0");
            }
            else {
                all_contents_html = all_contents_html.replace("%chartheight", "145");
                all_contents_html = all_contents_html.replace("%charttopmargin", "0");
                all_contents_html = all_contents_html.replace("%leftmargin", "0");
                all_contents_html = all_contents_html.replace("%topmargin", "0");
            }
        }

        String strImagePath = null;
        if(XYWordUtilities.isPad)
        {
            strImagePath= "statistics_web_bkground_ipad.png";
        }
        else
            strImagePath = "dictionary_bkground.png";
        // The image is named relative to the base URL given to loadDataWithBaseURL, so it loads
        // from the app assets.
        all_contents_html = all_contents_html.replace("%background", strImagePath);

        all_contents_html = all_contents_html.replace("%totalsubgroup", String.valueOf(m_CourseStatistics.get_iTotalSubGroup()));
        all_contents_html = all_contents_html.replace("%totalword", String.valueOf(m_CourseStatistics.get_iTotalWord()));
        int iUnmemorizedWord = m_CourseStatistics.get_iUnMemorizedWordCount();
        int iFinishedSubGroup = m_CourseStatistics.get_iFinishedSubGroupCount();
        // Memorized is total minus unmemorized; e.g. total 120 and unmemorized 30 give 90
        // memorized and a ratio of 90*100/120 = 75.0%.
        int iMemorizedWord = m_CourseStatistics.get_iTotalWord() - iUnmemorizedWord;
        all_contents_html = all_contents_html.replace("%memorizedword", String.valueOf(iMemorizedWord));
        all_contents_html = all_contents_html.replace("%unmemorizedword", String.valueOf(m_CourseStatistics.get_iUnMemorizedWordCount()));
        float fValue = 0.0f;
        // A total of zero leaves the ratio at 0.0% instead of dividing by zero; %% in the format
        // prints a literal percent sign.
        if(m_CourseStatistics.get_iTotalWord() > 0)
            fValue = (float)(iMemorizedWord*100)/m_CourseStatistics.get_iTotalWord();
        all_contents_html = all_contents_html.replace("%memorizedratio", String.format("%.1f%%", fValue));
        all_contents_html = all_contents_html.replace("%finishedsubgroup", String.valueOf(iFinishedSubGroup));

        // Unfinished subgroups are the total minus the finished ones, e.g. 12 - 5 = 7.
        all_contents_html = all_contents_html.replace("%unfinishedsubgroup", String.valueOf(m_CourseStatistics.get_iTotalSubGroup()-m_CourseStatistics.get_iFinishedSubGroupCount()));

        webView.loadDataWithBaseURL("file:///android_asset/", all_contents_html, "text/html", "utf-8", null);
    }

    protected void webViewDidFinishLoad()
    {
        // compose the pie chart script
        String scriptString = OtekLib.getTextFromFileInResource("templates/piechart_javascript.txt", getActivity());
        int value1,value2;
        float value_f;
        // The two pie slices are memorized and unmemorized words, the same split as the page text.
        value1 = m_CourseStatistics.get_iTotalWord()-m_CourseStatistics.get_iUnMemorizedWordCount();
        value2 = m_CourseStatistics.get_iUnMemorizedWordCount();
        scriptString = scriptString.replace("%value1", String.valueOf(value1));
        scriptString = scriptString.replace("%value2", String.valueOf(value2));
        String sTxt;
        int iTotalWord = m_CourseStatistics.get_iTotalWord();
        // Both percentages share the zero-total guard; for total 200 and unmemorized 50, the
        // slices are 75.0% and 25.0%.
        value_f = iTotalWord > 0 ? (float)(value1*100)/iTotalWord : 0.0f;
        sTxt = String.format("%.1f%%", value_f);
        // Each slice title is a localized label followed by its percentage.
        sTxt = String.format("%s %s",getActivity().getString(R.string.KnowKey), sTxt);
        scriptString = scriptString.replace("%title1", sTxt);
        value_f = iTotalWord > 0 ? (float)(value2*100)/iTotalWord : 0.0f;
        sTxt = String.format("%.1f%%", value_f);
        sTxt = String.format("%s %s",getActivity().getString(R.string.UnmemorizedKey), sTxt);
        scriptString = scriptString.replace("%title2", sTxt);
        if(XYWordUtilities.isPad)
            scriptString = scriptString.replace("%labelRadius", "20");
        else {
            // Small phones choose the label radius from value_f, which now holds the unmemorized
            // share; in the 200/50 example it is 25.0, inside 25 to 75, so the radius is 5.
            if(iPhoneScreenType > 2) {
                scriptString = scriptString.replace("%labelRadius", "40");
            }
            else {
                if(value_f >= 25.0 && value_f <= 75.0) {
                    scriptString = scriptString.replace("%labelRadius", "5");
                }
                else {
                    scriptString = scriptString.replace("%labelRadius", "15");
                }
            }
        }
        // The script runs in the loaded page through a javascript: URL, which needs the JavaScript
        // setting enabled in onCreateView.
        webView.loadUrl("javascript:" + scriptString);
    }
}
