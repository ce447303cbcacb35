package com.mivorio.dev86290.app248382;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {

    public ExtendedWebView(Context context) {
        super(context);
    }

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A negative direction asks about scrolling left and any other value about scrolling right.
     */
    public final boolean canScrollTowards(int direction) {
        // a negative direction checks scrolling to the left, any other value to the right

        final int currentXScroll = this.computeHorizontalScrollOffset();
        // maxScrollX is the largest horizontal offset. Example: range 1000, extent 400 gives 600.
        // It is 0 when the content fits, so neither direction can scroll.
        final int maxScrollX = this.computeHorizontalScrollRange() - this.computeHorizontalScrollExtent();

        boolean canScroll = false;
        if (maxScrollX != 0) {
            if (direction < 0) {
                canScroll = (currentXScroll > 0);
            } else {
                // The rightmost pixel counts as the end. With maxScrollX 600, scrolling right is
                // reported only up to offset 598.
                canScroll = (currentXScroll < (maxScrollX - 1));
            }
        }

        return canScroll;
    }
}
