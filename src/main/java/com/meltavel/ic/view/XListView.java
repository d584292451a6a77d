package com.meltavel.ic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.meltavel.ic.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Header height grows with a pull at the top and the footer's bottom margin grows with a pull at
 * the bottom, both damped by 1.8. Scroll events are forwarded to the user's listener.
 */
public class  XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * -1 means no previous Y; it is reset when each gesture ends.
     */
    private float lastY = -1; 
    private Scroller scroller;
    private OnScrollListener scrollListener;
    private RefreshListener refreshListener;
    // -- header view
    private XListViewHeader header;
    // header view content, use it to calculate the Header's height. And hide it when disable pull refresh.
    private RelativeLayout headerContent;
    private TextView headerTime;
    private int headerHeight;
    // -- footer view
    private XListViewFooter footer;
    // enable or disable pull up to load more feature.
    private boolean pullLoadEnabled;
    private boolean loadingMore;
    // enable or disable pull down to refresh feature.
    private boolean pullRefreshEnabled = true;
    // total list items, used to detect is at the bottom of listview.
    private int totalItemCount;
    // for scroller, scroll back from header or footer.
    private int scrollTarget;
    private boolean refreshing = false;
    // set a flag to avoid add the footer multi-times
    private boolean footerAdded = false;
    
    public XListView(Context context) {
        super(context);
        initView(context);
    }
    
    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    private void initView(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // XListView need the scroll event, and it will dispatch the event to user's listener(as a proxy).
        super.setOnScrollListener(this);
        // init header view
        header = new XListViewHeader(context);
        headerContent = (RelativeLayout) header.findViewById(R.id.xlistview_header_content);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        addHeaderView(header);
        // init footer view
        footer = new XListViewFooter(context);
        // init header height
        header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerHeight = headerContent.getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }
    
    @Override
    public void setAdapter(ListAdapter adapter) {
        // make sure XListViewFooter is the last footer view, and only add once.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer);
        }
        super.setAdapter(adapter);
    }
    
    /**
     * enable or disable pull down refresh feature.
     * 
     * @param enable
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!pullRefreshEnabled) {
            // INVISIBLE keeps the header's space. A pull still stretches it, but no refresh state
            // or callback follows.
            headerContent.setVisibility(View.INVISIBLE);
        } else {

            headerContent.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * enable or disable pull up load more feature.
     * 
     * @param enable
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!pullLoadEnabled) {
            footer.hide();
            footer.setOnClickListener(null);
        } else {
            // Enabling clears loadingMore. Footer state 0 shows the normal hint and 1 the ready
            // hint; 2 shows only the progress view.
            loadingMore = false;
            footer.show();
            footer.setState(0);
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }
    
    /**
     * Does nothing unless a refresh is running; it then animates the header shut.
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            resetHeaderHeight();
        }
    }
    
    /**
     * stop load more, reset footer view.
     */
    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footer.setState(0);
        }
    }
    
    /**
     * set last refresh time
     */
    public void setRefreshTime() {
        headerTime.setText(date());
    }

    public String date(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        //获取当前系统时间
        Date date = new Date();
        return sdf.format(date);
    }

    private void notifyScrolling() {
        if (scrollListener instanceof ScrollingListener) {
            ScrollingListener listener = (ScrollingListener) scrollListener;
            listener.onXScrolling(this);
        }
    }
    
    private void updateHeaderHeight(float delta) {
        header.setVisiableHeight((int) delta + header.getVisiableHeight());
        if (pullRefreshEnabled && !refreshing) {
            if (header.getVisiableHeight() > headerHeight) {
                header.setState(1);
            } else {
                header.setState(0);
            }
        }
        // Keeps the list pinned at the top while the header grows.
        setSelection(0);
    }
    
    /**
     * reset header view's height.
     */
    private void resetHeaderHeight() {
        final int height = header.getVisiableHeight();
        if (height == 0) // not visible.
            return;
        // refreshing and header isn't shown fully. do nothing.
        if (refreshing && height <= headerHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (refreshing && height > headerHeight) {
            finalHeight = headerHeight;
        }
        // 0 drives the header and 1 drives the footer in computeScroll.
        scrollTarget = 0; // used in computeScroll
        scroller.startScroll(0, height, 0, finalHeight - height, 400);
        invalidate();
    }
    
    private void updateFooterMargin(float delta) {
        final int height = footer.getBottomMargin() + (int) delta;
        if (pullLoadEnabled && !loadingMore) {
            // 50 px of margin is the load-more threshold; the release in onTouchEvent uses the same value.
            if (height > 50) { // height enough to invoke load more.
                footer.setState(1);
            } else {
                footer.setState(0);
            }
        }
        footer.setBottomMargin(height);
    }
    
    private void resetFooterMargin() {
        final int bottomMargin = footer.getBottomMargin();
        if (bottomMargin > 0) {
            scrollTarget = 1;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }
    
    private void startLoadMore() {
        loadingMore = true;
        footer.setState(2);
        if (refreshListener != null) {
            refreshListener.onLoadMore();
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // The pull is damped: a 90 px finger move grows the header by 50 px.
            final float deltaY = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            // The header branch wins when both ends are visible, as in a short list.
            if (getFirstVisiblePosition() == 0
                    && (header.getVisiableHeight() > 0 || deltaY > 0)) {
            	//调用下拉刷新的方法
                updateHeaderHeight(deltaY / 1.8f);
                notifyScrolling();
            } else if (getLastVisiblePosition() == totalItemCount - 1
                    && (footer.getBottomMargin() > 0 || deltaY < 0)) {
            	//调用上拉加载的方法
                updateFooterMargin(-deltaY / 1.8f);
            }
            break;
        // Handles UP, CANCEL and any other action as the end of the gesture.
        default:
            lastY = -1; // reset
            if (getFirstVisiblePosition() == 0) {
                // invoke refresh
                if (pullRefreshEnabled && !refreshing && header.getVisiableHeight() > headerHeight) {
                    refreshing = true;
                    header.setState(2);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
                resetHeaderHeight();
            } else if (getLastVisiblePosition() == totalItemCount - 1) {
                if (pullLoadEnabled && !loadingMore && footer.getBottomMargin() > 50) {
                    startLoadMore();
                }
                resetFooterMargin();
            }
            break;
        }
        return super.onTouchEvent(ev);
    }
    
    @Override
    public void computeScroll() {
        // Applies each scroller step to the header or footer; postInvalidate keeps it running
        // until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            if (scrollTarget == 0) {
                header.setVisiableHeight(scroller.getCurrY());
            } else {
                footer.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            notifyScrolling();
        }
        super.computeScroll();
    }
    
    /**
     * Stores the user's listener without passing it to ListView, whose listener stays this object.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // The count includes header and footer and is used to detect the bottom.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
    
    public void setXListViewListener(RefreshListener l) {
        refreshListener = l;
    }
    
    /**
     * you can listen ListView.OnScrollListener or this one. it will invoke onXScrolling when header/footer
     * scroll back.
     */
    public interface ScrollingListener extends OnScrollListener {
        public void onXScrolling(View view);
    }
    
    /**
     * implements this interface to get refresh/load more event.
     */
    public interface RefreshListener {
        public void onRefresh();
        
        public void onLoadMore();
    }


    /**
     * Shows the header as refreshing without a touch and without calling onRefresh. The header is
     * opened 200 px past headerHeight, then animated back to headerHeight. It relies on
     * headerHeight, which is 0 before the first layout.
     */
    public void initLoadData() {
        refreshing = true;
        header.setVisiableHeight(headerHeight+200);
        if (pullRefreshEnabled){
            header.setState(2);
            resetHeaderHeight();
        }
    }

}
