/*
 * Stand-in for the maker's helper library com.selvilia.oteklibrary2: a WebView that reports
 * left and right swipes to the handler given to setSwipeHandler.
 */
package com.selvilia.oteklibrary2;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class GestureWebView extends WebView {
    private final SwipeDetector mSwipe = new SwipeDetector();

    public GestureWebView(Context context) {
        super(context);
    }

    public GestureWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeHandler(Handler handler, float density) {
        mSwipe.setHandler(handler, density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mSwipe.onTouch(event);
        return super.onTouchEvent(event);
    }
}
