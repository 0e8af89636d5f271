/*
 * Lays adapter item views out side by side, keeping children only for items at least partly on
 * screen. Touch works through the layout pass. The gesture detector moves the target scroll
 * position mNextX on drags, or starts the Scroller on flings, and requests layout. onLayout clamps
 * the target and shifts everything by its difference from mCurrentX. It then recycles children
 * leaving the view, fetches new ones at either edge and positions them, reposting itself while a
 * fling runs. Children are contiguous: the first child is item mLeftViewIndex + 1 and the last is
 * item mRightViewIndex - 1.
 */
package com.bit.thansin.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.bit.thansin.ui.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * A horizontally scrolling list (home groups, latest strip, menu strip): an AdapterView over a
 * ListAdapter that lays its item views out left to right, recycles views that scroll off, flings,
 * and reports item taps to the OnItemClickListener. While the user drags it sideways, the
 * enclosing ViewPager (setPager) and PinnedHeaderListView (setPinnedHeaderListView) are told not
 * to take the touch, so the strip scrolls instead of the page or the list.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    protected ListAdapter mAdapter;
    /**
     * Adapter index just before the first child; -1 while the first child is item 0.
     */
    private int mLeftViewIndex = -1;
    /**
     * Adapter index of the next item to add at the right edge, one past the last child.
     */
    private int mRightViewIndex = 0;
    /**
     * Scroll position applied at the last layout, in pixels from the start of the content.
     */
    protected int mCurrentX;
    /**
     * Scroll position the next layout moves to; drags and the Scroller write it.
     */
    protected int mNextX;
    /**
     * Largest scroll position; unbounded until the last item has been added and measured.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /**
     * Left edge of the first child relative to this view, 0 or negative.
     */
    private int mDisplayOffset = 0;
    protected Scroller mScroller;
    private GestureDetector mGesture;
    /** Views that scrolled off, kept per adapter view type for reuse. */
    private List<Queue<View>> mRemovedViewQueues = new ArrayList<Queue<View>>();
    private boolean mDataChanged = false;
    private ViewPager mPager;
    private PinnedHeaderListView mPinnedHeaderListView;

    public HorizontalListView(Context context) {
        super(context);
        initView();
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private synchronized void initView() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        mScroller = new Scroller(getContext());
        mGesture = new GestureDetector(getContext(), mOnGesture);
    }

    /** The pager this strip sits in: it must not page while the strip is dragged. */
    public void setPager(ViewPager pager) {
        mPager = pager;
    }

    /** The list this strip sits in (as a header): it must not scroll while the strip is dragged. */
    public void setPinnedHeaderListView(PinnedHeaderListView listView) {
        mPinnedHeaderListView = listView;
    }

    private DataSetObserver mDataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            synchronized (HorizontalListView.this) {
                // Only flags the change, and the next layout rebuilds the children while keeping
                // the scroll position; onInvalidated instead returns to the start.
                mDataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Stops listening to the old adapter, so its changes no longer relayout this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mRemovedViewQueues.clear();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
            // One recycle queue per view type. The count is read only here, so an adapter must not
            // change its view type count unless it is set again.
            for (int i = 0; i < mAdapter.getViewTypeCount(); i++) {
                mRemovedViewQueues.add(new LinkedList<View>());
            }
        }
        reset();
    }

    private View getRecycledView(int position) {
        int type = mAdapter.getItemViewType(position);
        // Types outside the queues get no recycled view, and recycleView drops views of such
        // types.
        return type >= 0 && type < mRemovedViewQueues.size() ? mRemovedViewQueues.get(type).poll() : null;
    }

    private void recycleView(int position, View view) {
        int type = mAdapter.getItemViewType(position);
        if (type >= 0 && type < mRemovedViewQueues.size()) {
            mRemovedViewQueues.get(type).offer(view);
        }
    }

    private synchronized void reset() {
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public void setSelection(int position) {
    }

    private void addAndMeasureChild(final View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Items without params default to their own width and the list's full height.
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // addViewInLayout does not request another layout while onLayout is running; -1 appends
        // the child and 0 puts it first.
        addViewInLayout(child, viewPos, params, true);
        measureItem(child, getWidth(), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
    }

    /** Measures an item by its own layout params: a fixed width or wrap_content, and a height within the list's. */
    private void measureItem(View child, int width, int heightMeasureSpec) {
        LayoutParams params = child.getLayoutParams();
        int childWidthSpec;
        // A fixed pixel width is exact, match_parent takes the list width, and anything else
        // (wrap_content) may use up to the list width.
        if (params.width > 0) {
            childWidthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
        } else if (params.width == LayoutParams.MATCH_PARENT) {
            childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        } else {
            childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        }
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height);
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // wrap_content height (e.g. inside a list header): as tall as the first item
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            // Uses item 0 as the height sample, then puts its view in the recycle queue so the
            // first layout can reuse it.
            View child = mAdapter.getView(0, getRecycledView(0), this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                child.setLayoutParams(params);
            }
            measureItem(child, MeasureSpec.getSize(widthMeasureSpec), heightMeasureSpec);
            recycleView(0, child);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            // AT_MOST caps the sampled height at the parent's limit; UNSPECIFIED keeps it as
            // measured.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mAdapter == null) {
            return;
        }

        // Rebuilds from item 0 but targets the old position. With mCurrentX at 0 and mNextX at the
        // old value, the fill below adds items until the old view range is covered, and mMaxX is
        // found again from the new data.
        if (mDataChanged) {
            int oldCurrentX = mCurrentX;
            initView();
            removeAllViewsInLayout();
            mNextX = oldCurrentX;
            mDataChanged = false;
        }

        // A running fling or scrollTo sets the target from its current frame.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }

        // Clamps to the content's ends and stops the Scroller there, so a fling does not keep
        // pushing past them.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        // Pixels the children move in this pass, negative when scrolling toward later items.
        // Example: mCurrentX 0 and a drag of 30 make mNextX 30, so dx is -30 and every child moves
        // 30 to the left.
        int dx = mCurrentX - mNextX;

        // Order matters: removal and filling test edges as they will be after the shift, then
        // positionItems applies the shift to every remaining child.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);

        mCurrentX = mNextX;

        // Keeps animating: each pass posts the next layout until the Scroller finishes.
        if (!mScroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void fillList(final int dx) {
        int edge = 0;
        // Fills rightward from the last child's right edge, then leftward from the first child's
        // left edge; with no children, both start at 0.
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, final int dx) {
        while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
            View child = mAdapter.getView(mRightViewIndex, getRecycledView(mRightViewIndex), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();

            if (mRightViewIndex == mAdapter.getCount() - 1) {
                // Once the last item is measured, mCurrentX plus its right edge gives the
                // content's full length. Example: mCurrentX 0, items 900 wide in total, view 400
                // wide gives mMaxX 500; content narrower than the view gives 0.
                mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
            }
            mRightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, final int dx) {
        // Items are fetched backwards from mLeftViewIndex, and each one added moves mDisplayOffset
        // left by its width so positioning starts before it.
        while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
            View child = mAdapter.getView(mLeftViewIndex, getRecycledView(mLeftViewIndex), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            mLeftViewIndex--;
            mDisplayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(final int dx) {
        View child = getChildAt(0);
        // A child leaving on the left adds its width to mDisplayOffset, since the next child
        // becomes first. mLeftViewIndex is raised before recycling, so the child is recycled under
        // its own adapter index.
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            mLeftViewIndex++;
            recycleView(mLeftViewIndex, child);
            removeViewInLayout(child);
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        // mRightViewIndex is lowered first, which makes it the index of the child being removed.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRightViewIndex--;
            recycleView(mRightViewIndex, child);
            removeViewInLayout(child);
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(final int dx) {
        if (getChildCount() > 0) {
            // Applies this pass's shift once, to the first child's left edge; the other children
            // follow left to right.
            mDisplayOffset += dx;
            int left = mDisplayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, getPaddingTop(), left + childWidth, getPaddingTop() + child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    public synchronized void scrollTo(int x) {
        // Animates from the current target to x; onLayout clamps the result to the content's
        // range.
        mScroller.startScroll(mNextX, 0, x - mNextX, 0);
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, and then the gesture detector sees every event too, so
        // drags and flings still work when an item consumes the touch.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Ends the drag's hold on the parents so they can take the next gesture.
            disallowParentsIntercept(false);
        }
        return handled;
    }

    private void disallowParentsIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
        // The pager and the list are also told by explicit reference, since they may sit further
        // up than the direct parent.
        if (mPager != null) {
            mPager.requestDisallowInterceptTouchEvent(disallow);
        }
        if (mPinnedHeaderListView != null) {
            mPinnedHeaderListView.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        synchronized (HorizontalListView.this) {
            // Velocity is negated because a finger moving right shows earlier items, which lowers
            // the scroll position; the fling stays within 0..mMaxX.
            mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
        }
        requestLayout();
        return true;
    }

    protected boolean onDown(MotionEvent e) {
        // A touch stops any fling, and returning true lets the detector go on to report scrolls
        // and flings.
        mScroller.forceFinished(true);
        return true;
    }

    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return HorizontalListView.this.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return HorizontalListView.this.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only mostly sideways drags hold the parents off, so vertical drags still scroll the
            // list or the page.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                disallowParentsIntercept(true);
            }
            synchronized (HorizontalListView.this) {
                // distanceX is positive when the finger moves left, which advances toward later
                // items.
                mNextX += (int) distanceX;
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isEventWithinView(e, child)) {
                    // Children map to adapter items starting from the first one shown, at index
                    // mLeftViewIndex + 1 + i.
                    int position = mLeftViewIndex + 1 + i;
                    performItemClick(child, position, mAdapter.getItemId(position));
                    break;
                }
            }
            return true;
        }

        private boolean isEventWithinView(MotionEvent e, View child) {
            int[] childPosition = new int[2];
            // Compares in screen coordinates against the event's raw position; a point on a
            // child's edge counts as outside it.
            child.getLocationOnScreen(childPosition);
            int left = childPosition[0];
            int right = left + child.getWidth();
            int top = childPosition[1];
            int bottom = top + child.getHeight();
            return e.getRawX() > left && e.getRawX() < right && e.getRawY() > top && e.getRawY() < bottom;
        }
    };
}
