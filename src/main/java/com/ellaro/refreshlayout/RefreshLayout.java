/*
 * A container that wraps one content view between a header (PullToRefreshView) and a footer
 * (LoadMoreView), both inflated from its own layout, and turns vertical drags into refresh or
 * load-more actions. onInterceptTouchEvent claims the gesture once the finger moves past a small
 * threshold while the content is at its top or bottom. onTouchEvent then shifts the content by
 * calling layout on it directly, and the release decides whether a refresh starts. The flags
 * isRefrehDraged, isRefreshing, isLoading, isLoadingDraged and isOpenRefresh are shared by all
 * these paths. The listener is called after a delay, and the content stays offset until endRefresh
 * or endLoading is called.
 */
package com.ellaro.refreshlayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.ellaro.R;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.UnitFormatter;

public class RefreshLayout extends FrameLayout {
    private boolean isRefrehDraged;
    private boolean isRefreshing;
    private PullToRefreshView refreshView;
    private LoadMoreView loadView;
    private int refreshHeight;
    private int loadHeight;
    /**
     * Y position that the current drag offset is measured from; it is reset when a drag is claimed
     * so the offset starts at 0.
     */
    private int downY;
    private int moveY;
    private int dp;
    /**
     * Last drag offset: it is raw in onInterceptTouchEvent and halved and capped in onTouchEvent,
     * and it is read on release to decide whether to refresh.
     */
    private int dy;
    /**
     * Second child, picked in onLayout; it stays null until a layout pass finds more than one
     * child.
     */
    private View mChild;
    private boolean canRefresh;
    private boolean canLoad;
    private boolean isLoading;
    private boolean isLoadingDraged;
    private int height;
    private int width;
    /**
     * Finger travel that separates a tap from a drag.
     */
    private static final int CLICK_DIS = UnitFormatter.dp2px(5);


    public RefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init(){
        View view = inflate(getContext(), R.layout.refresh_layout, this);
        canRefresh = true;
        canLoad = true;
        refreshView = (PullToRefreshView) view.findViewById(R.id.refreshView);
        loadView = (LoadMoreView) view.findViewById(R.id.loadView);
        // measure(0, 0) passes UNSPECIFIED specs, so the header reports its natural height before
        // any layout; that height is both the drag cap and the offset used while refreshing.
        refreshView.measure(0, 0);
        refreshHeight = refreshView.getMeasuredHeight();
        refreshView.setVisibility(INVISIBLE);
        loadView.setVisibility(INVISIBLE);
        loadView.measure(0,0);
        loadHeight = loadView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // While any drag, refresh or load is active the whole layout pass is skipped, so a
        // relayout does not move the content from the offset set by hand.
        if (!isRefrehDraged&&!isRefreshing&&!isLoading&&!isLoadingDraged) {
            int count = getChildCount();
            if (count > 1)
                mChild = getChildAt(1);
            super.onLayout(changed, left, top, right, bottom);
            // After openRefresh the content is pushed down by the header height.
            if(isOpenRefresh){
                if(mChild!=null){
                    mChild.layout(0, refreshHeight, width, height + refreshHeight);
                }
            }
        }

    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshLayout(Context context) {
        super(context);
        init();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Kept for the manual child.layout calls, which all span the full width and height.
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LogUtils.e("refresh", isRefreshing + "" + isLoading);
        // While a refresh (dragged or opened) or load is running no new drag starts, so touches
        // reach the children.
        if (isRefreshing || isOpenRefresh || isLoading)
            return super.onInterceptTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = (int) ev.getY();
                dy = moveY - downY;

                LogUtils.e("refresh", moveY + "::" + downY + ":" + CLICK_DIS + ",dy=" + dy + ",canRefresh=" + canRefresh + ",canLoad=" + canLoad + ",isRefrehDraged=" + isRefrehDraged);


                // Pulling down or up starts only past CLICK_DIS (5 dp), down only when the content
                // is already at its top. downY is reset so the offset in onTouchEvent starts from 0.
                if (dy > CLICK_DIS && !canChildScrollUp(mChild, -1)) {
                    if (canRefresh) {
                        if (!isRefrehDraged) {
                            isRefrehDraged = true;
                            downY = (int) ev.getY();
                            return true;
                        }
                    } else {
                        // Refresh is disabled, so the gesture is left to the children.
                        return false;
                    }
                } else if (dy < -CLICK_DIS && !canChildScrollUp(mChild, 1)) {
                    if (canLoad) {
                        // Unlike the refresh branch, this is set on every qualifying move; the
                        // load itself starts in onTouchEvent.
                        isLoadingDraged = true;
                        downY = (int) ev.getY();
                        return true;
                    }
                    return false;
                }


        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean dealed = true;
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = (int) event.getY();
                // Halving adds resistance: a 200 px finger move gives an offset of 100; with a
                // refreshHeight of 80 it is capped at 80, which is progress 100.
                dy = (moveY - downY) / 2;
                if (mChild != null) {
                    if (isRefrehDraged && dy > 0) {
                        if (dy > refreshHeight) {
                            dy = refreshHeight;
                        }
                        // Posted, so the runnable reads dy when it runs, which may already be a
                        // later value.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                refreshView.setVisibility(VISIBLE);
                                // An offset of 40 out of 80 gives progress 40 * 100 / 80 = 50.
                                refreshView.setProgress(dy * 100 / refreshHeight);
                                mChild.layout(0, dy, width, height + dy);
                            }
                        });


                    } else if (isLoadingDraged && dy < 0) {
                        // The load starts on the first upward move in onTouchEvent; clearing the
                        // drag flag keeps it from starting twice, and the content moves up by the
                        // footer height.
                        isLoadingDraged = false;
                        isLoading = true;
                        loadView.setVisibility(VISIBLE);
                        if(mChild!=null){
                            mChild.layout(0, -loadHeight, width, height - loadHeight);
                        }
                        // The listener is called half a second later, and without a listener the
                        // load ends itself.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(mRefreshListener!=null){
                                    mRefreshListener.onloading();
                                }else{
                                    endLoading();
                                }
                            }
                        }, 500);
                        dealed = false;

                    } else {
                        dealed = false;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A refresh triggers only if the last halved, capped offset reached the full
                // header height at release. A cancelled gesture only snaps back.
                if (isRefrehDraged && dy >= refreshHeight && event.getAction() == MotionEvent.ACTION_UP) {
                    isRefrehDraged = false;
                    isRefreshing = true;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.onRefresh(true);
                        }
                    });
                    // After 500 ms the listener is called, or endRefresh runs when no listener is
                    // set.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mRefreshListener!=null){
                                mRefreshListener.onRefresh();
                            }else{
                                endRefresh();
                            }
                        }
                    }, 500);
                    // The content stays pushed down by the full header height while the refresh
                    // runs.
                    if(mChild!=null){
                        mChild.layout(0, refreshHeight, width, height + refreshHeight);
                    }
                } else {
                    // Otherwise the view snaps back: progress goes to 0, the drag flags clear and
                    // the content returns to its origin, unless a load is running, which keeps its
                    // offset until endLoading.
                    if (!isLoading) {
                        refreshView.setProgress(0);
                        isLoadingDraged = false;
                        isRefrehDraged = false;
                        dy = 0;
                        if(mChild!=null){
                            mChild.layout(0, 0, width, height);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return dealed;
    }


    public void setRefreshEnable(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setLoadingEnable(boolean canLoad) {
        this.canLoad = canLoad;
    }

    public void endRefresh() {
        // Does nothing unless a refresh is running, so repeated calls have no effect.
        if(isRefreshing||isOpenRefresh){
            if(mChild!= null){
                mChild.layout(0, 0, width, height);
            }
            isRefrehDraged = false;
            isRefreshing = false;
            isOpenRefresh = false;
            // onFinish clears the spin on a later message, onRefresh(false) lets drag hints show
            // again, and setProgress(0) resets the rotation and hint.
            refreshView.setVisibility(INVISIBLE);
            refreshView.onFinish();
            refreshView.onRefresh(false);
            refreshView.setProgress(0);
        }

    }

    public void endLoading() {
        // Like endRefresh, this only acts while a load is running.
        if (isLoading) {
            isLoadingDraged = false;
            mChild.layout(0, 0, width, height);
            isLoading = false;
            loadView.setVisibility(INVISIBLE);
        }

    }



    private RefreshListener mRefreshListener;

    public void setOnRefreshListener(RefreshListener listener) {
        this.mRefreshListener = listener;
    }


    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which is 5.
     */
    public int dp2px(int dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 80 px at density 1.5 gives 53.33 + 0.5, truncated to 53.
     */
    public int px2dp(float pxValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }



    // dy: -1 asks whether the view can still scroll up, 1 whether it can still scroll down
    public boolean canChildScrollUp(View view, int dy) {
        // A missing or INVISIBLE view counts as not scrollable, so a drag may start.
        if(view == null || view.getVisibility()== INVISIBLE){
            return false;
        }
        if (view != null) {
            if (view instanceof AbsListView) {
                AbsListView listView = (AbsListView) view;
                if (dy == -1) {
                    if(listView.getChildCount()>0){
                        // The list is not at its top if the first shown item is not item 0, or if
                        // the first child's top sits above the top padding.
                        if (listView.getFirstVisiblePosition() > 0 || listView.getChildAt(0).getTop() < listView.getPaddingTop()) {
                            return true;
                        }
                    }
                    return false;

                } else if (dy == 1) {
                    if(listView.getChildCount()>0){
                        // The list is not at its bottom if the last item is not shown yet, or if
                        // the last child's bottom extends past the height plus both paddings.
                        if(listView.getLastVisiblePosition()<listView.getCount()-1||
                                listView.getChildAt(listView.getChildCount()-1).getBottom()>listView.getPaddingTop()+listView.getPaddingBottom()+listView.getHeight()){
                            return true;
                        }
                    }
                    return false;
                }
            } else if (view instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) view;
                // Requires a LinearLayoutManager or a subclass; any other manager makes the cast
                // throw ClassCastException.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                LogUtils.e("refresh", "count" + layoutManager.getChildCount());
                if (layoutManager.getChildCount() < 0) {
                    return true;
                } if(layoutManager.getChildCount() == 0){
                    return false;
                }else if (dy == 1) {
                    int position = layoutManager.findLastVisibleItemPosition();
                    LogUtils.e("refresh", position+"::"+recyclerView.getAdapter().getItemCount());

                    View childView = recyclerView.findViewHolderForPosition(position).itemView;
                    LogUtils.e("refresh", "bottom::"+childView.getBottom()+"|||viewBottom::"+((recyclerView.getPaddingTop() + recyclerView.getPaddingBottom() + recyclerView.getHeight())));

                    // Same rule as the AbsListView case: it can still scroll down if the last
                    // adapter item is not visible or its bottom lies below the padded height.
                    if(position<recyclerView.getAdapter().getItemCount()-1||
                            childView.getBottom()>(recyclerView.getPaddingTop() + recyclerView.getPaddingBottom() + recyclerView.getHeight())){
                        return true;
                    }
                    return false;
                } else if (dy == -1) {
                    int position = layoutManager.findFirstVisibleItemPosition();
                    View childView = recyclerView.findViewHolderForPosition(position).itemView;

                    LogUtils.e("refresh",   position+", "+layoutManager.findFirstVisibleItemPosition()+","+recyclerView.getAdapter().getItemCount());
                    LogUtils.e("refresh", "top::"+childView.getTop()+"|||viewTop::"+(recyclerView.getPaddingTop()));

                    // It can still scroll up unless item 0 is first and its top is at or below the
                    // top padding.
                    if (position != 0 || childView.getTop() < recyclerView.getPaddingTop()) {
                        return true;
                    }
                    return false;
                }

            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                // For other containers the result is true if any descendant, searched depth-first,
                // can scroll that way.
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    if (canChildScrollUp(child, dy)) {
                        return true;
                    }
                }
            }
            // If no child can scroll that way, the result comes from the view's own scroll ability
            // or its current scroll offset.
            if (dy == 1) {
                return ViewCompat.canScrollVertically(view, dy) || view.getScrollY() < -(view.getBottom()
                        - view.getTop());
            } else if (dy == -1) {
                return ViewCompat.canScrollVertically(view, dy) || view.getScrollY() > 0;
            }
        }
        return false;
    }




    public void openRefresh() {
        // Starts a refresh without a gesture; the flag blocks interception, and the header-height
        // offset is applied the next time onLayout runs.
        isOpenRefresh = true;
        refreshView.setVisibility(VISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                refreshView.onRefresh(true);
            }
        });
        // After 1000 ms the listener is called, or endRefresh runs when no listener is set.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mRefreshListener!=null){
                    mRefreshListener.onRefresh();
                }else{
                    endRefresh();
                }
            }
        }, 1000);

    }
    private boolean isOpenRefresh;
    /**
     * Both callbacks run from posted runnables on the view's thread after a delay, and each should
     * be answered with endRefresh or endLoading.
     */
    public interface RefreshListener{
        void onRefresh();
        void onloading();
    }
}
