/*
 * Pull-to-refresh header for a list: its visible height is set from outside as the user drags, and
 * setState switches the arrow, spinner and hint text between pulling, ready-to-release and
 * refreshing. All child views live in one inflated container whose layout height is the header's
 * visible height.
 */
package com.meltavel.ic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavel.ic.R;

public class XListViewHeader extends LinearLayout {

    private LinearLayout container;
    private ImageView arrowView;
    private View progressView;
    private TextView hintView;
    private Animation rotateUp;
    private Animation rotateDown;
    private int state = 0;

    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 0 normal (pull to refresh), 1 ready (release to refresh), 2 refreshing.
     */
    public void setState(int state) {
        // Repeating the current state returns early, so an animation already running is not
        // restarted.
        if (state == this.state) return;
        arrowView.clearAnimation();
        // While refreshing only the spinner shows; in the other two states only the arrow.
        arrowView.setVisibility(state == 2 ? View.INVISIBLE : View.VISIBLE);
        progressView.setVisibility(state == 2 ? View.VISIBLE : View.INVISIBLE);
        if (state == 1) {
            arrowView.startAnimation(rotateUp);
            hintView.setText(R.string.xlistview_header_hint_ready);
        } else if (state == 2) {
            hintView.setText(R.string.xlistview_header_hint_loading);
        } else {
            // The arrow rotates back only when leaving the ready state; going from refreshing to
            // normal changes just the text.
            if (this.state == 1) arrowView.startAnimation(rotateDown);
            hintView.setText(R.string.xlistview_header_hint_normal);
        }
        this.state = state;
    }

    public void setVisiableHeight(int height) {
        // Negative heights are clamped to 0, which hides the header.
        if (height < 0) height = 0;
        // The cast holds because initView added container with LinearLayout.LayoutParams.
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Reads the requested layout height, not a measured one, so it matches the last
        // setVisiableHeight value.
        return container.getLayoutParams().height;
    }

    private void initView(Context context) {
        // The header starts with no height; XListView stretches it as the user pulls.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(container, new LayoutParams(LayoutParams.FILL_PARENT, 0));
        arrowView = (ImageView) findViewById(R.id.xlistview_header_arrow);
        progressView = findViewById(R.id.xlistview_header_progressbar);
        hintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        rotateUp = AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise);
        rotateDown = AnimationUtils.loadAnimation(context, R.anim.rotate_contra);
    }
}
