/*
 * Subclasses SwipeRefreshLayout and adds only the two-argument constructor that layout inflation
 * calls, so all behaviour is the parent's.
 */
package com.ixlenia.nrp.companionapp.custom_views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class CompanionSwipeRefreshLayout extends SwipeRefreshLayout {

    public CompanionSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
