/*
 * Part of the stand-in for the maker's helper library com.selvilia.oteklibrary2: turns a fling
 * into a message to the swipe handler, arg1 1 for a left swipe and 2 for a right swipe.
 */
package com.selvilia.oteklibrary2;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

class SwipeDetector {
    private Handler mHandler;
    private float mDensity = 1.0f;
    private float mDownX;
    private float mDownY;

    void setHandler(Handler handler, float density) {
        mHandler = handler;
        mDensity = density;
    }

    void onTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && mHandler != null) {
            float dx = (event.getX() - mDownX) / mDensity;
            float dy = (event.getY() - mDownY) / mDensity;
            if (Math.abs(dx) > 80 && Math.abs(dx) > 2 * Math.abs(dy)) {
                Message msg = mHandler.obtainMessage();
                msg.arg1 = dx < 0 ? 1 : 2;
                mHandler.sendMessage(msg);
            }
        }
    }
}
