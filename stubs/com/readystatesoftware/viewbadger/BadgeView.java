/*
 * Stand-in for the "Android-ViewBadger" library's BadgeView (com.readystatesoftware.viewbadger),
 * which is not available from a package registry. Only the members the app calls are here; the
 * code is this project's own.
 *
 * A badge is a small red rounded TextView drawn over one corner of a target view. It is hidden
 * (GONE) until show() is called.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    private static final String TAG = BadgeView.class.getSimpleName();

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#E53935");
    private static final float DEFAULT_TEXT_SIZE_SP = 10;
    private static final int DEFAULT_MARGIN_DP = 2;

    private final View target;

    private int badgePosition = POSITION_TOP_RIGHT;
    private int horizontalMargin;
    private int verticalMargin;

    public BadgeView(Context context, View target) {
        this(context, target, false);
    }

    /**
     * The boolean is accepted for the app's three-argument call; it does not change the badge.
     */
    public BadgeView(Context context, View target, boolean unused) {
        super(context);
        this.target = target;

        horizontalMargin = dipToPixels(DEFAULT_MARGIN_DP);
        verticalMargin = horizontalMargin;

        GradientDrawable background = new GradientDrawable();
        background.setColor(DEFAULT_BADGE_COLOR);
        background.setCornerRadius(dipToPixels(8));
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setMinWidth(dipToPixels(16));
        setMinHeight(dipToPixels(16));
        setPadding(dipToPixels(4), 0, dipToPixels(4), 0);
        setVisibility(View.GONE);

        if (target != null) {
            attachToTarget();
        }
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
        applyPosition();
    }

    /**
     * Distances in pixels from the target's edges at the chosen corner.
     */
    public void setBadgeMargin(int horizontal, int vertical) {
        horizontalMargin = horizontal;
        verticalMargin = vertical;
        applyPosition();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public View getTarget() {
        return target;
    }

    /**
     * The badge sits in a FrameLayout laid over the target, at a corner chosen by gravity. In a
     * RelativeLayout that FrameLayout is the target's sibling, aligned to the target's four edges,
     * so the other children's rules that name the target keep working. Anywhere else it wraps the
     * target, taking the target's place and LayoutParams (weight, margins, gravity). The target
     * keeps its id either way, and touches on the badge fall through to it.
     */
    private void attachToTarget() {
        ViewParent parent = target.getParent();
        if (!(parent instanceof ViewGroup)) {
            Log.w(TAG, "The target has no parent yet, so the badge is not shown on it.");
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        int index = group.indexOfChild(target);
        FrameLayout container = new FrameLayout(getContext());
        // The library always wraps the target in a FrameLayout; this sibling overlay for a
        // RelativeLayout is this stub's own.
        if (group instanceof RelativeLayout) {
            if (target.getId() == View.NO_ID) {
                target.setId(View.generateViewId());
            }
            int id = target.getId();
            RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            overlayParams.addRule(RelativeLayout.ALIGN_TOP, id);
            overlayParams.addRule(RelativeLayout.ALIGN_BOTTOM, id);
            overlayParams.addRule(RelativeLayout.ALIGN_LEFT, id);
            overlayParams.addRule(RelativeLayout.ALIGN_RIGHT, id);
            group.addView(container, index + 1, overlayParams);
        } else {
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            group.removeViewAt(index);
            group.addView(container, index, targetParams);
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        applyPosition();
    }

    private void applyPosition() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
            frameParams.gravity = gravityFor(badgePosition);
            setMargins(frameParams);
            setLayoutParams(frameParams);
        }
    }

    private void setMargins(ViewGroup.MarginLayoutParams params) {
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
    }

    private static int gravityFor(int position) {
        switch (position) {
            case POSITION_TOP_LEFT:
                return Gravity.LEFT | Gravity.TOP;
            case POSITION_BOTTOM_LEFT:
                return Gravity.LEFT | Gravity.BOTTOM;
            case POSITION_BOTTOM_RIGHT:
                return Gravity.RIGHT | Gravity.BOTTOM;
            case POSITION_CENTER:
                return Gravity.CENTER;
            case POSITION_TOP_RIGHT:
            default:
                return Gravity.RIGHT | Gravity.TOP;
        }
    }

    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}
