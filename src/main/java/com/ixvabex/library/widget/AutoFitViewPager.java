package com.ixvabex.library.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;

public class AutoFitViewPager extends ViewPager {
    /** ViewPager.LayoutParams.position, looked up on the first measure. */
    private static Field position;

    public AutoFitViewPager(Context context) {
        super(context);
    }

    public AutoFitViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no pages the height stays 0 and the pager collapses.
        int height = 0;
        View child = getCurrentPageView();
        if (child != null) {
            // The current item's page is measured with unlimited height, then the pager is fixed
            // to exactly that height.
            child.measure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = child.getMeasuredHeight();
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Children are kept in the order their pages were added and only near the current item, so a
     * child's index is not its page. ViewPager records each child's page in the package-private
     * LayoutParams.position, read here; null until the current page has a child.
     */
    private View getCurrentPageView() {
        try {
            if (position == null) {
                position = LayoutParams.class.getDeclaredField("position");
                position.setAccessible(true);
            }
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (!lp.isDecor && position.getInt(lp) == getCurrentItem()) {
                    return child;
                }
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        return null;
    }
}
