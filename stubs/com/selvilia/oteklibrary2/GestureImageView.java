/*
 * Stand-in for the maker's helper library com.selvilia.oteklibrary2: an ImageView that reports
 * left and right swipes to the handler given to setSwipeHandler.
 */
package com.selvilia.oteklibrary2;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class GestureImageView extends ImageView {
    private final SwipeDetector mSwipe = new SwipeDetector();

    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeHandler(Handler handler, float density) {
        mSwipe.setHandler(handler, density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mSwipe.onTouch(event);
        super.onTouchEvent(event);
        return true;
    }
}
