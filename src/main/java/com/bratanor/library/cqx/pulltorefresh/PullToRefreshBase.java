/*
 * Wraps one scrollable child and turns a vertical drag past the touch slop into a pull, but only
 * when a mode is set and the child can't scroll that way. A downward pull at the top moves the
 * header, and an upward pull at the end moves the footer. onInterceptTouchEvent picks which layout
 * is pulled and onTouchEvent tracks the drag. A release past the threshold tells the listener and
 * sets mRefreshing, which blocks new pulls until onRefreshComplete. Only the header grows with the
 * drag; the footer only changes its label.
 */
package com.bratanor.library.cqx.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratanor.library.cqx.utils.DensityUtils;

/**
 * Pulled down at its top, the header asks for a refresh; pulled up at its end, the footer
 * for more. Off until a mode is set.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Any non-null mode enables both pulls, because the code only checks mMode against null.
     */
    public enum Mode { BOTH }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * A centred TextView that remembers its three labels; the touch handling shows the refreshing
     * and release labels from the stored fields.
     */
    static class LoadingLayout extends TextView implements ILoadingLayout {

        private CharSequence mPullLabel, mRefreshingLabel, mReleaseLabel;

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
            setText(pullLabel);
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }
    }

    protected final LoadingLayout mHeader, mFooter;
    private final T mRefreshableView;
    /**
     * mThreshold is 30dp in pixels; the pull height, which is half the drag, must reach it to arm
     * a refresh.
     */
    private final int mTouchSlop, mThreshold;
    private Mode mMode;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    private float mStartY;
    /**
     * The layout being pulled, or null. It is chosen on a move and cleared only by the next
     * ACTION_DOWN, so it stays set after release.
     */
    private LoadingLayout mPulling;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = DensityUtils.dip2px(context, 30);
        // The header and footer must exist before createRefreshableView runs, because the subclass
        // places them inside the view it builds.
        mHeader = new LoadingLayout(context);
        mFooter = new LoadingLayout(context);
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** Creates the wrapped view holding mHeader (at height 0) and mFooter. */
    protected abstract T createRefreshableView(Context context);

    /** Whether the wrapped view can scroll up (-1) or down (1). */
    protected abstract boolean canScroll(int direction);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * Decided by includeStart alone: true gives mHeader and false gives mFooter.
     */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return includeStart ? mHeader : mFooter;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /** Ends a refresh or an early release: the header collapses, labels reset. */
    public void onRefreshComplete() {
        mRefreshing = false;
        // Collapsing the header also undoes the mThreshold height it was held at during a header
        // refresh.
        setHeaderHeight(0);
        mHeader.setText(mHeader.mPullLabel);
        mFooter.setText(mFooter.mPullLabel);
    }

    /**
     * Relies on the layout params mHeader received when createRefreshableView added it to its row.
     */
    private void setHeaderHeight(int height) {
        mHeader.getLayoutParams().height = height;
        mHeader.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every gesture starts from its own down point, with no pull chosen.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mStartY = event.getY();
            mPulling = null;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mPulling == null && mMode != null && !mRefreshing) {
            float dy = event.getY() - mStartY;
            // Example: with a touch slop of 16px, a 20px downward move while the list sits at its
            // top picks the header; the same move mid-list leaves the touch to the list.
            if (dy > mTouchSlop && !canScroll(-1)) {
                mPulling = mHeader;
            } else if (dy < -mTouchSlop && !canScroll(1)) {
                mPulling = mFooter;
            }
        }
        // Returning true makes the parent take over the gesture: the child gets a cancel, and
        // later events come to onTouchEvent.
        return mPulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Also reached without interception when no child takes the touch.
        if (!onInterceptTouchEvent(event)) {
            // Claiming ACTION_DOWN keeps later moves coming here, so a pull can also start over an
            // area no child handles; other events are declined.
            return event.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        // The distance is measured in the pull's own direction, so moving back past the start
        // gives a negative value, which the next line clamps to zero.
        float dy = mPulling == mHeader ? event.getY() - mStartY : mStartY - event.getY();
        // The cast applies to dy before the division, so the height is half the drag rounded down:
        // a 125px drag gives 62px. With mThreshold at 60px (density 2), release is armed from a
        // 120px drag.
        int height = Math.max(0, (int) dy / 2);
        boolean ready = height >= mThreshold;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            // The label switches between release and pull text each time the drag crosses the
            // threshold, in either direction.
            mPulling.setText(ready ? mPulling.mReleaseLabel : mPulling.mPullLabel);
            if (mPulling == mHeader) {
                setHeaderHeight(height);
            }
        } else if (action == MotionEvent.ACTION_UP && ready) {
            // mRefreshing stays true until onRefreshComplete is called.
            mRefreshing = true;
            mPulling.setText(mPulling.mRefreshingLabel);
            if (mPulling == mHeader) {
                // While refreshing, the header stays open at exactly the threshold height.
                setHeaderHeight(mThreshold);
                mListener.onPullDownToRefresh(this);
            } else {
                mListener.onPullUpToRefresh(this);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Reached by a release short of the threshold, or by any cancel even when armed; both
            // layouts are reset.
            onRefreshComplete();
        }
        // This is reached only while a pull is active, so the whole gesture is consumed here.
        return true;
    }
}
