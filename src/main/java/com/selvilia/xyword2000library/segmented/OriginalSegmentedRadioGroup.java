/*
 * Only passes both constructors on to RadioGroup: the one taking a context for code, and the one
 * with attributes for XML layout inflation. It adds no behavior of its own.
 */
package com.selvilia.xyword2000library.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A horizontal RadioGroup shown as a segmented control.
 */
public class OriginalSegmentedRadioGroup extends RadioGroup {
    public OriginalSegmentedRadioGroup(Context context) {
        super(context);
    }

    public OriginalSegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
