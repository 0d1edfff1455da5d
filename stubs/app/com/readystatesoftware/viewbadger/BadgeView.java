package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the BadgeView library (not served by any registry here): a small count shown over
 * the top right corner of a target view. On the first show() the target is wrapped in a
 * FrameLayout that also holds the badge.
 */
public class BadgeView extends TextView {

    private final View target;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setMinWidth(40);
        setPadding(8, 0, 8, 0);
        setVisibility(View.GONE);
    }

    public void show() {
        if (getParent() == null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(getContext());
            parent.addView(frame, index, params);
            frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
