/*
 * Wraps the inflated xlistview_footer layout in a LinearLayout and exposes its state and size to
 * the list that drives it. setState switches between a hint text and a progress view. The bottom
 * margin of the inner content view serves as the pull distance. hide and show collapse or restore
 * that content through its height.
 */
package com.meltavel.ic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavel.ic.R;

public class XListViewFooter extends LinearLayout {

    private Context context;

    private View contentView;
    private View progressView;
    private TextView hintView;
    
    public XListViewFooter(Context context) {
        super(context);
        initView(context);
    }
    
    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * State 1 shows the ready hint and state 2 shows only the progress view; any other value,
     * including 0, shows the normal hint.
     */
    public void setState(int state) {
        hintView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.INVISIBLE);
        hintView.setVisibility(View.INVISIBLE);
        if (state == 1) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_ready);
        } else if (state == 2) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_normal);
        }
    }
    
    public void setBottomMargin(int height) {
        // Negative heights are ignored, so the margin never drops below zero, even when a drag or
        // scroll overshoots.
        if (height < 0) return ;
        LayoutParams lp = (LayoutParams)contentView
                .getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams)contentView
                .getLayoutParams();
        return lp.bottomMargin;
    }



    /**
     * Unlike setState, these use GONE, so the hidden view also stops taking up space.
     */
    public void normal() {
        hintView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }
    

    public void loading() {
        hintView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        LayoutParams lp = (LayoutParams)contentView
                .getLayoutParams();
        // A zero height hides the content while the footer itself stays in the list; show restores
        // WRAP_CONTENT.
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }

    public void show() {
        LayoutParams lp = (LayoutParams)contentView
                .getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }
    
    private void initView(Context context) {
        this.context = context;
        // The layout is inflated without a root, so the params it gets come from the
        // setLayoutParams call below.
        LinearLayout moreView = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.xlistview_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        
        contentView = moreView.findViewById(R.id.xlistview_footer_content);
        progressView = moreView.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
    }
    
    
}
