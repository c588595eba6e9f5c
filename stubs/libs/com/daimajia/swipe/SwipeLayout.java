// Stand-in for AndroidSwipeLayout's SwipeLayout (the library is not served): the app only needs it as a container,
// so it is a plain FrameLayout (children stack, the last one on top) without swiping.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
