/*
 * Adds a thin horizontal ProgressBar as a child of the WebView and drives it from page-load
 * progress through its own WebChromeClient. The bar hides at 100 and appears again on the next
 * lower value. onScrollChanged moves the bar to the current scroll offset, so it stays at the
 * top-left of the visible area.
 */
package com.meltavel.ic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {


    private ProgressBar progressBar;
    private Context context;
    
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        
        progressBar = new ProgressBar(this.context,null,android.R.attr.progressBarStyleHorizontal);
        // Absolute layout params place the bar at 0,0, full width and 5 px tall.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, 5, 0, 0));
        addView(progressBar);
        
		setWebChromeClient(new ProgressChromeClient());
    }
    
    
    public class ProgressChromeClient extends WebChromeClient {
       
        @Override
		public void onProgressChanged(WebView view, int newProgress) {
        	if (newProgress == 100) {  
        		progressBar.setVisibility(View.GONE);
        	} else {  
        		if (progressBar.getVisibility() == View.GONE) {
        			progressBar.setVisibility(View.VISIBLE);      			
        		}
        		progressBar.setProgress(newProgress);
        	}  
        	super.onProgressChanged(view, newProgress);
        }

    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // WebView children use absolute positions, so the bar's x and y are set to the scroll
        // offset on every scroll.
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y =t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
