/*
 * Shows a five-page introduction as full-screen images, paged by Prev and Next buttons or by
 * swipes that GestureImageView reports to swipeHandler. All paths change m_iCurScreenIndex through
 * showPrevScreen or showNextScreen, which keep it within 0 to 4 and then call showScreen.
 * showScreen picks the phone or tablet image, fades it in, updates the "n/5" counter and the
 * button visibility. Reaching the last page stores a preference flag, and Start closes the dialog.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.TextView;

import com.selvilia.oteklibrary2.GestureImageView;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.CourseStatisticsData;

public class FirstUseScreenDialogFragment extends DialogFragment implements View.OnClickListener {

    Activity saveActivity = null;
    String dialog_title;
    float m_ViewWidth, m_ViewHeight;
    int m_iContentSource;
    /**
     * Index of the visible page, from 0 to 4; it starts at 0 for a new instance.
     */
    int m_iCurScreenIndex = 0;

    int m_webViewWidth;
    int m_webViewHeight;

    TextView labelScreenNumber;

    GestureImageView imageView;
    Button btnPrev;
    Button btnNext;
    Button btnStart;

    int iDisplayLanguage;

    CourseStatisticsData m_CourseStatistics;

    public static FirstUseScreenDialogFragment newInstance() {
        FirstUseScreenDialogFragment f = new FirstUseScreenDialogFragment();
        return f;
    }

    public FirstUseScreenDialogFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view;
        if(XYWordUtilities.isPad)
            view = inflater.inflate(R.layout.first_use_screen_tablet, container, false);
        else
            view = inflater.inflate(R.layout.first_use_screen, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The layout view must be a GestureImageView for the swipe handler to be attached.
        imageView = (GestureImageView) view.findViewById(R.id.imageView);

        btnPrev = (Button)view.findViewById(R.id.btnPrev);
        btnNext= (Button)view.findViewById(R.id.btnNext);
        btnStart = (Button)view.findViewById(R.id.btnStart);

        labelScreenNumber= (TextView)view.findViewById(R.id.labelScreenNumber);


        setListeners();

        // The display density is handed to the image view together with the handler that receives
        // its swipe messages.
        Display display = saveActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        imageView.setSwipeHandler(swipeHandler, metrics.density);

        // Draws the first page; at this point the index is 0 on a new instance.
        showScreen(m_iCurScreenIndex);

        return view;
    }

    /**
     * Swipes go through the same bounded methods as the buttons, so swiping past the first or last
     * page does nothing. arg1 values other than 1 and 2 are ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler swipeHandler = new Handler(){
        public void handleMessage(Message msg) {
            // ==1, show next;
            // ==2, show previous
            if (msg.arg1 == 1)
                showNextScreen();
            else if(msg.arg1 ==2)
                showPrevScreen();
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike the tablet check in setDialogSize, this full-screen theme applies on every
        // device.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        saveActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * On tablets the window is stretched to fill the screen in both directions and centered;
     * phones rely on the theme set in onCreate.
     */
    private void setDialogSize(){
        if(XYWordUtilities.isPad) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            Point size = new Point();
            display.getSize(size);

            Window window = getDialog().getWindow();
            if (window != null) {
                Point pt = OtekLib.getScreenSizeInDp(saveActivity);

                int mg_conts = 40;
                int dHeight = pt.y-mg_conts;
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setDialogSize();
    }

    private void setListeners(){
        btnPrev.setOnClickListener(clickPrevScreen);
        btnNext.setOnClickListener(clickNextScreen);
        btnStart.setOnClickListener(clickStart);
    }

    @Override
    public void onClick(View v) {
    }

    private View.OnClickListener clickPrevScreen = new View.OnClickListener() {
        public void onClick(final View v) {
            showPrevScreen();
        }
    };

    private View.OnClickListener clickNextScreen = new View.OnClickListener() {
        public void onClick(final View v) {
            showNextScreen();
        }
    };

    /**
     * Start is visible only on the last page, and the preference flag has already been written
     * when that page was shown, so this only closes the dialog.
     */
    private View.OnClickListener clickStart = new View.OnClickListener() {
        public void onClick(final View v) {
            getDialog().dismiss();
        }
    };

    /**
     * Does nothing on the first page.
     */
    private void showPrevScreen(){
        if(m_iCurScreenIndex > 0) {
            m_iCurScreenIndex--;
            showScreen(m_iCurScreenIndex);
        }
    }

    /**
     * Upper bound 4 matches the five images in showScreen.
     */
    private void showNextScreen(){
        if(m_iCurScreenIndex < 4) {
            m_iCurScreenIndex++;
            showScreen(m_iCurScreenIndex);
        }
    }

    /**
     * Maps the index to one of five drawables from the tablet or phone set. An index outside 0 to
     * 4 leaves screen_id at 0.
     */
    private void showScreen(int screen_index){
        int screen_id = 0;
        if(XYWordUtilities.isPad) {
            if (screen_index == 0) {
                screen_id = R.drawable.getstart1_ipad;
            } else if (screen_index == 1) {
                screen_id = R.drawable.getstart2_ipad;
            } else if (screen_index == 2) {
                screen_id = R.drawable.getstart3_ipad;
            } else if (screen_index == 3) {
                screen_id = R.drawable.getstart4_ipad;
            } else if (screen_index == 4) {
                screen_id = R.drawable.getstart5_ipad;
            }
        }
        else
        {
            if (screen_index == 0) {
                screen_id = R.drawable.getstart1;
            } else if (screen_index == 1) {
                screen_id = R.drawable.getstart2;
            } else if (screen_index == 2) {
                screen_id = R.drawable.getstart3;
            } else if (screen_index == 3) {
                screen_id = R.drawable.getstart4;
            } else if (screen_index == 4) {
                screen_id = R.drawable.getstart5;
            }
        }
        OtekLib otekLib = new OtekLib(saveActivity);
        imageView.setBackground(otekLib.getDrawable(saveActivity, screen_id));

        // Fades the new image in from fully transparent to opaque after a 10ms delay. Fill-after
        // keeps it opaque once the animation ends.
        AnimationSet s = new AnimationSet(true);
        AlphaAnimation anim =new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000);             //动画时间
        anim.setStartOffset(10);

        s.addAnimation(anim);
        s.setFillBefore(false);             //动画前
        s.setFillAfter(true);               //动画后
        imageView.startAnimation(s);         //动画开始

        // The counter is 1-based; for example, index 2 shows "3/5".
        String sScreenNembers = String.format("%d/5", screen_index+1);
        labelScreenNumber.setText(sScreenNembers);

        // INVISIBLE rather than GONE keeps each button's space, so the layout does not shift
        // between pages.
        if(screen_index > 0) {
            btnPrev.setVisibility(View.VISIBLE);
        }
        else
            btnPrev.setVisibility(View.INVISIBLE);

        // The last page swaps Next for Start and hides the counter.
        if(screen_index < 4) {
            btnNext.setVisibility(View.VISIBLE);
            btnStart.setVisibility(View.INVISIBLE);
            labelScreenNumber.setVisibility(View.VISIBLE);
        }
        else {
            btnNext.setVisibility(View.INVISIBLE);
            btnStart.setVisibility(View.VISIBLE);
            labelScreenNumber.setVisibility(View.INVISIBLE);

            // Runs every time the last page is shown. apply() writes the flag in the background,
            // so the "AppPrefsFile" flag "AlreadyShowFirstUseScreen" is in memory at once but
            // reaches disk later.
            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("AlreadyShowFirstUseScreen", true);
            editor.apply();
        }
    }
}
