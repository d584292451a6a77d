/*
 * Implements a ListView with a pull-to-refresh header inflated from lv_header. The header starts
 * hidden by a negative top padding equal to its measured height. onTouchEvent, active only while
 * the scroll listener reports position 0 visible, moves the header through the NONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING states. updateHeaderState redraws the arrow,
 * spinner and texts for each state. A release in RELEASE_TO_REFRESH calls the
 * SwipeRefreshLayout.OnRefreshListener, and the owner then calls onRefreshComplete to hide the
 * header again.
 */
package com.meltavel.ic.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltavel.ic.R;
import com.meltavel.ic.adapter.VideoListAdapter;

import java.util.Date;

public class MyListView extends ListView {

    private LayoutInflater inflater;

    private LinearLayout headerView; 

    private TextView tipsText; 
    private TextView lastUpdatedText; 

    private ProgressBar progressBar;
    private LinearLayout headerBottom;
    
    private ImageView arrowImage;
    
    /**
     * True once startY holds the start of the current gesture, so each MOVE measures the drag from
     * that point; ACTION_UP clears it.
     */
    private boolean touchStarted; 
    
    /**
     * Measured header height in pixels, used both as the hidden offset and as the threshold for a
     * third of the finger travel.
     */
    private int headerHeight; 
    
    private int startY;
    
    /**
     * Set when the pull crosses into RELEASE_TO_REFRESH, so falling back to PULL_TO_REFRESH plays
     * the arrow's rotate-down animation once.
     */
    private boolean pullBack;

    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    /**
     * Transitions compare these values only by equality, so they only need to be distinct.
     */
    private static final int STATE_NONE = 3;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 0;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_DONE = 4;
    private int state;

    private RotateAnimation rotateUpAnim;
    private RotateAnimation rotateDownAnim;

    /**
     * True while adapter position 0, which is the header, is the first visible item; the pull
     * logic runs only then.
     */
    private boolean atTop; 

    public MyListView(Context context) {
        super(context);
        initView(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        setCacheColorHint(context.getResources().getColor(R.color.transparent));
        inflater = LayoutInflater.from(context);
        headerView = (LinearLayout)inflater.inflate(R.layout.lv_header, null);
        headerBottom = (LinearLayout)headerView.findViewById(R.id.ll_head_bottom);
        tipsText = (TextView)headerView.findViewById(R.id.lvHeaderTipsTv);
        lastUpdatedText = (TextView)headerView.findViewById(R.id.lvHeaderLastUpdatedTv);

        arrowImage = (ImageView)headerView.findViewById(R.id.lvHeaderArrowIv);
        arrowImage.setMinimumWidth(70);
        arrowImage.setMinimumHeight(50);
        progressBar = (ProgressBar)headerView.findViewById(R.id.lvHeaderProgressBar);
        
        // The header has no parent yet, so it is measured by hand to learn the height used to hide
        // it.
        measureChild(headerView);
        headerHeight = headerView.getMeasuredHeight();
        // A negative top padding equal to the full height pushes all of the header's content out
        // of view; for example, a 60 px header gets padding -60.
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();
        // Added as a non-selectable header with no data object.
        addHeaderView(headerView,null,false);

        setOnScrollListener(new OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(firstVisibleItem == 0) {
                    atTop = true;
                } else {
                    atTop = false;
                }
            }
            
        });

        // Flips the arrow 180 degrees around its center; fillAfter keeps the rotated pose after
        // the animation ends.
        rotateUpAnim = new RotateAnimation(0.0f, -180.0f, 
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        rotateUpAnim.setInterpolator(new LinearInterpolator());
        rotateUpAnim.setDuration(250);
        rotateUpAnim.setFillAfter(true);

        // The reverse flip back to the starting pose, a little faster than the upward flip.
        rotateDownAnim = new RotateAnimation(-180.0f, 0.0f, 
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        rotateDownAnim.setInterpolator(new LinearInterpolator());
        rotateDownAnim.setDuration(200);
        rotateDownAnim.setFillAfter(true);

        state = STATE_NONE;
        atTop = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	//只有在滑动到ListView的头部才有可能出现刷新的动作
        if(atTop) {
            switch(event.getAction()) {
	            case MotionEvent.ACTION_DOWN: {
	                if(!touchStarted){
	                    touchStarted = true;
	                    startY = (int)event.getY();
	                }
	                break;
	            }
	
	            case MotionEvent.ACTION_UP: {
					// On release, a pull that is not far enough collapses the header, and a pull
					// past the threshold starts the refresh. While in REFRESHING, touches are
					// ignored until onRefreshComplete.
					if (state != STATE_REFRESHING && state != STATE_DONE) {
						if (state == STATE_PULL_TO_REFRESH) {
							state = STATE_NONE;
							updateHeaderState();
						}
						if (state == STATE_RELEASE_TO_REFRESH) {
							state = STATE_REFRESHING;
							updateHeaderState();
							invokeRefresh();
						}
					}
	                touchStarted = false;
	                pullBack = false;
	                break;
	            }
	            case MotionEvent.ACTION_MOVE: {
	                int tempY = (int)event.getY();
	                // If DOWN arrived before the list reached the top, the first MOVE seen here
	                // becomes the start of the gesture.
	                if (!touchStarted) {
	                    touchStarted = true;
	                    startY = tempY;
	                }
	                if (state != STATE_REFRESHING && touchStarted && state != STATE_DONE) {
	                    if (state == STATE_RELEASE_TO_REFRESH) {
	                    	//保证ListView能够滚动至顶部
	                        setSelection(0);

	                        // Dragging back under the threshold returns to PULL_TO_REFRESH; with
	                        // headerHeight 60, a 150 px drag gives 150 / 3 = 50, which is below
	                        // 60.
	                        if (((tempY - startY) / 3 < headerHeight)&& (tempY - startY) > 0) {
	                        	//下拉刷新
	                            state = STATE_PULL_TO_REFRESH;
	                            updateHeaderState();
	                        } else if (tempY - startY <= 0) {
	                        	//无动作
	                            state = STATE_NONE;
	                            updateHeaderState();
	                        }
	                    }
	                    if (state == STATE_PULL_TO_REFRESH) {
	                    	//保证ListView能够滚动至顶部
	                        setSelection(0);

	                        // A third of the finger travel must reach the header height; with
	                        // headerHeight 60, a drag of 180 px or more arms the refresh.
	                        if ((tempY - startY) / 3 >= headerHeight) {
	                        	//松开刷新
	                            state = STATE_RELEASE_TO_REFRESH;
	                            pullBack = true;
	                            updateHeaderState();
	                        } else if (tempY - startY <= 0) {
	                        	//无动作
	                            state = STATE_NONE;
	                            updateHeaderState();
	                        }
	                    }
						// Runs after the checks above; when they have just set NONE because the
						// drag is <= 0, the test below fails, so the state does not bounce back
						// into a pull.
						if (state == STATE_NONE) {
							if (tempY - startY > 0) {
								state = STATE_PULL_TO_REFRESH;
								updateHeaderState();
							}
						}
	                    // Padding moves from -headerHeight toward 0 as the header is revealed;
	                    // with headerHeight 60, a 90 px drag gives -60 + 30 = -30.
	                    if (state == STATE_PULL_TO_REFRESH) {
	                    	//通过设置header的paddingTop减小header在headerview中的画出范围实现隐藏功能，
	                    	//除以3使下拉距离小于手指移动距离
	                        headerView.setPadding(0, -1 * headerHeight + (tempY - startY) / 3, 0, 0);
	                    }
	                    if (state == STATE_RELEASE_TO_REFRESH) {
	                        // Past the threshold the padding turns positive and leaves space above
	                        // the header; a 240 px drag with headerHeight 60 gives 80 - 60 = 20.
	                        headerView.setPadding(0, (tempY - startY) / 3 - headerHeight, 0, 0);
	                    }
	                }
	                break;
	            }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Away from the top, only the start flag is cleared, so the next pull at the top
            // records a fresh startY.
            touchStarted = false;
        }
        // Every event also reaches ListView, so normal scrolling and flinging keep working during
        // a pull.
        return super.onTouchEvent(event);
    }

    /**
     * Maps the current state to the header's look. REFRESHING pins the padding to 0 so the header
     * is fully shown.
     */
    private void updateHeaderState(){
        switch(state){
            case STATE_RELEASE_TO_REFRESH: {
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                lastUpdatedText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateUpAnim);
                tipsText.setText("松开刷新");
                break;
            }
            case STATE_PULL_TO_REFRESH: {
                progressBar.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                lastUpdatedText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.VISIBLE);
                // The rotate-down animation plays only when returning from RELEASE_TO_REFRESH; a
                // pull that starts from rest leaves the arrow unrotated.
                if (pullBack) {
                    pullBack = false;
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateDownAnim);
                    tipsText.setText("下拉刷新");
                } else {
                    tipsText.setText("下拉刷新");
                }
                break;
            }
            case STATE_REFRESHING: {
                headerView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.GONE);
                tipsText.setText("正在刷新...");
                lastUpdatedText.setVisibility(View.VISIBLE);
                break;
            }
            case STATE_NONE: {
                // Restores the full negative padding, which hides the header again.
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                arrowImage.clearAnimation();
                tipsText.setText("下拉刷新");
                lastUpdatedText.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Measures a view that has no parent. The width spec comes from getChildMeasureSpec with a
     * parent size of zero. The height is exact when the layout height is positive, and otherwise
     * unspecified, so the view takes its natural height.
     */
    private void measureChild(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        // A view inflated with a null root has no LayoutParams, so a MATCH_PARENT by WRAP_CONTENT
        // default is used.
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    public void setonRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        // Marks the list as at the top, so a pull can begin before any scroll callback has run.
        atTop = true;
    }

    /**
     * The listener's owner must call this to leave REFRESHING; until then pull gestures are
     * ignored. It also stamps the update time.
     */
    public void onRefreshComplete() {
        state = STATE_NONE;
        lastUpdatedText.setText("最近更新:" + new Date().toLocaleString());
        updateHeaderState();
    }

    private void invokeRefresh() {
        // Without a listener, the header still shows the spinner until onRefreshComplete is
        // called.
        if(refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * This overload takes only a VideoListAdapter; it fills in the last-update text before the
     * data is first shown.
     */
    public void setAdapter(VideoListAdapter adapter) {
        lastUpdatedText.setText("最近更新:" + new Date().toLocaleString());
        super.setAdapter(adapter);
    }

}
