/*
 * Stand-in for the SlidingMenu library's menu view, which no registry serves: a small working side
 * menu with the activity's content above and the menu view behind it. Only the members that the
 * app calls are here.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    /** A swipe from the content's left edge opens the menu. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** A swipe anywhere on the content opens the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** No swipe opens the menu. */
    public static final int TOUCHMODE_NONE = 2;

    private static final int MARGIN_DP = 48;

    private final FrameLayout behind;
    private final View shadow;
    private final FrameLayout above;
    private View menu;
    private int touchMode = TOUCHMODE_MARGIN;
    private int shadowWidth;
    private int offset;
    private float fade;
    private boolean open;
    private float downX;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        shadow = new View(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        show(false);
    }

    public void setContent(View content, android.view.ViewGroup.LayoutParams params) {
        above.removeAllViews();
        above.addView(content, params);
    }

    public void setMenu(View view) {
        menu = view;
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Toggles the menu open and shut. */
    public void toggle() {
        // Jumps to the new state with no animation, unlike the library's toggle(), which slides
        // the menu.
        show(!open);
    }

    /** The menu view. */
    public View getMenu() {
        return menu;
    }

    /** The drawable of the shadow that the content casts on the menu. */
    public void setShadowDrawable(int resId) {
        shadow.setBackgroundResource(resId);
    }

    /** How far the menu fades while the content covers it, from 0 to 1. */
    public void setFadeDegree(float degree) {
        fade = degree;
        show(open);
    }

    /** Where a swipe opens the menu: TOUCHMODE_MARGIN, TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE. */
    public void setTouchModeAbove(int mode) {
        touchMode = mode;
    }

    /** The width of the shadow, from a dimension resource. */
    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        shadow.getLayoutParams().width = shadowWidth;
        shadow.requestLayout();
    }

    /** How much of the content stays in sight beside the open menu, from a dimension resource. */
    public void setBehindOffsetRes(int resId) {
        offset = getResources().getDimensionPixelSize(resId);
        show(open);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipe(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        swipe(event);
        return true;
    }

    /** Follows a swipe; true once it has opened or shut the menu. */
    private boolean swipe(MotionEvent event) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - downX;
            boolean fromEdge = touchMode == TOUCHMODE_FULLSCREEN
                    || (touchMode == TOUCHMODE_MARGIN && downX <= dp(MARGIN_DP));
            // One swipe past the touch slop opens or shuts the menu at once; the library's menu
            // follows the finger.
            if ((!open && fromEdge && dx > slop) || (open && dx < -slop)) {
                toggle();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        show(open);
    }

    private void show(boolean show) {
        open = show;
        float shift = show ? Math.max(0, getWidth() - offset) : 0;
        behind.setVisibility(show ? VISIBLE : GONE);
        behind.setAlpha(1 - fade * (getWidth() - shift) / Math.max(1, getWidth()));
        shadow.setVisibility(show ? VISIBLE : GONE);
        shadow.setTranslationX(shift - shadowWidth);
        above.setTranslationX(shift);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
