/*
 * Shows a dialog holding one HTML page, read from a resource file named by a string resource plus
 * ".htm", in a web view kept invisible until the page finishes loading. onAttach stores the
 * activity, which onCreateView, the sizing step and the page load use. onCreateView wires the
 * views and posts the page load 100 ms later on mHandlerTime, and onDestroy removes that pending
 * post. Pads get their window resized on each resume and configuration change, other devices get a
 * full-screen black theme in onCreate, and the back button dismisses the dialog.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.List;

public class KnowPlusPackDialog extends DialogFragment{
    final int kWebContentTopMargin = 5;
    final int kWebContentBottomMargin = 6;
    final int kWebContentLeftMargin = 3;
    final String kIndicatorColumnWidth = "12";
    /**
     * Runs the delayed page load; onDestroy removes the pending post so it does not run after the
     * fragment is destroyed.
     */
    private Handler mHandlerTime = new Handler();
    boolean         m_bShowWaiting = false;
    boolean         m_bSetDialogSize = false;
    boolean         m_bPlayLoop = false;
    boolean         m_bShowStopIconOnPlayLoopButton = false;

    TextView		labelTitle;
    GestureWebView myWebView;
    Button btnBack;
    int     m_iMainLayoutWidth = 0;
    int     m_iMainLayoutHeight = 0;
    int     m_ViewWidth = 0;
    int     m_iWordSentReadingTimes = 0;
    int     m_iUnitReadintTimes = 0;
    String    m_sKanaID = "";
    String    m_sKana = "";
    List<String>    arrayReadIndex = new ArrayList<String>();
    Activity			saveActivity = null;
    private Handler mDelayedReadHandler = null;

    static KnowPlusPackDialog newInstance() {
        KnowPlusPackDialog d = new KnowPlusPackDialog();

        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.know_pluspack_dialog, container, false);


        // The no-title feature has to be requested before the dialog window receives content,
        // which is why it comes first; requesting it afterwards throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Uses saveActivity, set in onAttach, which runs before onCreateView.
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }

        Bundle args = getArguments();

        labelTitle =  (TextView) view.findViewById(R.id.labelTitle);
        myWebView = (GestureWebView)  view. findViewById(R.id.LessonDetail);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setWebViewClient(mWebClient);

        // Hidden until onPageFinished, so no blank or half-drawn page shows.
        myWebView.setVisibility(View.INVISIBLE);

        findViews(view);
        setListeners();

        DisplayMetrics metrics = new DisplayMetrics();

        Display display = ((android.view.WindowManager) getActivity().getSystemService(
                getActivity().WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(metrics);
        Point  size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Converts pixel width to dp, e.g. 1080 px at density 3.0 gives 360.
        m_ViewWidth = (int)((float)width / metrics.density);

        if (m_iMainLayoutWidth == 0){
            m_iMainLayoutWidth = m_ViewWidth;
        }


        showKanaTable();

        return view;
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Non-pad devices use a full-screen theme; pads keep the default dialog style and are
        // sized in setDialogSize.
        if(!XYWordUtilities.isPad)
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        saveActivity = activity;
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy(){
        mHandlerTime.removeCallbacks(delayedShowKanaTable);
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        setDialogSize();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogSize();
    }

    private void findViews(View v){
        btnBack = (Button)v.findViewById(R.id.btnBack);
    }

    private void setListeners(){

        btnBack.setOnClickListener(clickBack);
    }

    private View.OnClickListener clickBack = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            getDialog().dismiss();
        }
    };

    // force dialog back to a proper size
    private void setDialogSize() {
        // pads only: 500dp wide, as high as the screen allows up to 640dp
        if(XYWordUtilities.isPad) {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = ((android.view.WindowManager) saveActivity.getSystemService(
                    saveActivity.WINDOW_SERVICE)).getDefaultDisplay();
            display.getMetrics(metrics);
            Point size = new Point();
            display.getSize(size);
            Window window = getDialog().getWindow();

            // The dialog window can be null, so sizing is skipped then.
            if (window != null) {
                Point sizeEx = OtekLib.getScreenSizeInDp(saveActivity);
                // Leaves 40 dp of margin: a 600 dp tall screen gives 560, an 800 dp screen gives
                // 760, capped to 640.
                int iDialogHeight = sizeEx.y - 40;
                if (iDialogHeight > 640){
                    iDialogHeight = 640;
                }
                window.setLayout(OtekLib.convDpToPx(saveActivity, 500), OtekLib.convDpToPx(saveActivity, iDialogHeight));
                window.setGravity(Gravity.CENTER);
            }
        }
    }
    private void showKanaTable()
    {
        m_bShowWaiting = true;
        // Deferred by 100 ms on mHandlerTime; onDestroy cancels it if it has not run yet.
        mHandlerTime.postDelayed(delayedShowKanaTable, 100);

    }
    private final Runnable delayedShowKanaTable = new Runnable(){
        @Override
        public void run(){
            String sHut = OtekLib.getTextFromFileInResource(String.format("%s.htm", getString(R.string.KnowAboutPlusPackKey)), saveActivity);

            // The asset base URL lets relative links in the page, such as images and styles,
            // resolve against the app's assets folder.
            myWebView.loadDataWithBaseURL("file:///android_asset/", sHut, "text/html", "utf-8", null);
            // A fully transparent background lets the dialog's own background show behind the
            // page.
            myWebView.setBackgroundColor(0x00000000);
        }
    };

    WebViewClient mWebClient = new WebViewClient(){

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String   sPrefix = "";
            String   sPostfix = "";
            String[] aTempData = null;

            aTempData = OtekLib.OtekStringSplit(url, ":");
            sPrefix = aTempData[0];
            if (aTempData.length > 1)
                sPostfix = aTempData[1];

            // Returning false lets the web view load each link itself.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reveals the web view hidden in onCreateView once the page is loaded.
            myWebView.setVisibility(View.VISIBLE);
        }
    };

}
