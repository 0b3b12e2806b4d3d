/*
 * Turns ViewPager's horizontal paging into vertical paging. ViewPager gets touch events with x and
 * y mapped onto each other, and a wrapping transformer moves each page. Every event handed to
 * ViewPager is swapped before the call and swapped back after it.
 */
package com.ralvarix.jilocker.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages up and down. It stays a horizontal ViewPager inside: touches reach it
 * with x and y swapped, and a page transformer moves every page from its horizontal slot to the
 * matching vertical one. A caller's transformer sees the page as if the pager were vertical; its
 * translationY is added to the vertical offset.
 */
public class JiVerticalViewPager extends ViewPager {

    public JiVerticalViewPager(Context context) {
        super(context);
        init();
    }

    public JiVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * super is called so the transformer is wrapped only once; this class's own setPageTransformer
     * would wrap it again and every page would move twice its offset.
     */
    private void init() {
        super.setPageTransformer(false, new VerticalTransformer(null));
        // The edge glow would show at the left and right edges, not at the top and bottom.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        // A null transformer still ends up wrapped, so the vertical placement survives when the
        // caller clears its own transformer.
        super.setPageTransformer(reverseDrawingOrder, new VerticalTransformer(transformer));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The event goes on to the children, which must see their real coordinates.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(swapXY(ev));
        // The parent may read the same event object after this returns.
        swapXY(ev);
        return handled;
    }

    /**
     * Maps y over the height to x over the width and back, so a vertical drag reads as a
     * horizontal one. Applying it twice gives the original event.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        // Example: in a 400 x 800 view, touch (100, 600) becomes (300, 200), and swapping again
        // returns (100, 600). Before the view has a size the event is left as it is.
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            float newX = ev.getY() / height * width;
            float newY = ev.getX() / width * height;
            ev.setLocation(newX, newY);
        }
        return ev;
    }

    private static class VerticalTransformer implements PageTransformer {
        private final PageTransformer mInner;

        VerticalTransformer(PageTransformer inner) {
            mInner = inner;
        }

        @Override
        public void transformPage(View page, float position) {
            float innerY = 0f;
            if (mInner != null) {
                // Cleared first, so a transformer that leaves some positions alone adds nothing
                // left over from the last frame.
                page.setTranslationY(0f);
                mInner.transformPage(page, position);
                innerY = page.getTranslationY();
            }
            // Cancels the horizontal slot and puts the page position heights below the current one.
            page.setTranslationX(page.getWidth() * -position);
            // Example: at position 0.5 on a 400 x 800 page, translationX is -200 and translationY
            // is 400 plus the inner transformer's part.
            page.setTranslationY(page.getHeight() * position + innerY);
        }
    }
}
