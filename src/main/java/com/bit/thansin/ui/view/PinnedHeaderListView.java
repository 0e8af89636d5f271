/*
 * Keeps the current section's header drawn at the top of the list while that section's rows scroll
 * beneath it. The list registers itself as its own scroll listener and forwards each event to any
 * caller's listener. On each scroll it asks the adapter which section the first visible row is in,
 * fetches and lays out that section's header view off-screen, works out how far an incoming header
 * pushes it up, and hides the in-list copy that the pinned one covers. dispatchDraw then paints
 * the stored header over the children at that offset.
 */
package com.bit.thansin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose current section header stays pinned at the top while the section's items
 * scroll under it; the next section's header pushes it up. Works with a SectionedBaseAdapter.
 * List header views (addHeaderView) scroll normally: no header is pinned while one is at the top.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Listener given through setOnScrollListener; this list stays the registered listener and
     * hands each event to this one first.
     */
    private OnScrollListener mOnScrollListener;

    /**
     * Contract the list needs from its adapter; positions are adapter positions, with list header
     * views already subtracted.
     */
    public static interface PinnedSectionedHeaderAdapter {
        public boolean isSectionHeader(int position);

        public int getSectionForPosition(int position);

        public View getSectionHeaderView(int section, View convertView, ViewGroup parent);

        public int getSectionViewType(int section);

        public int getCount();
    }

    private PinnedSectionedHeaderAdapter mAdapter;
    private View mCurrentHeader;
    private int mCurrentHeaderViewType = 0;
    /**
     * Vertical shift of the pinned header, 0 or negative: negative while the next section's header
     * pushes it up.
     */
    private float mHeaderOffset;
    private int mCurrentSection = 0;

    public PinnedHeaderListView(Context context) {
        super(context);
        // Registers through super, because the override below only stores the caller's listener
        // and would never make this list the listener.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Drops the previous adapter's pinned header; an adapter without the pinned-header
        // interface gets no pinned header at all.
        mCurrentHeader = null;
        mAdapter = adapter instanceof PinnedSectionedHeaderAdapter ? (PinnedSectionedHeaderAdapter) adapter : null;
        super.setAdapter(adapter);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // Converts the first visible row to an adapter position; negative while a list header view
        // (addHeaderView) is at the top.
        int first = firstVisibleItem - getHeaderViewsCount();
        if (mAdapter == null || mAdapter.getCount() == 0 || first < 0 || first >= mAdapter.getCount()) {
            mCurrentHeader = null;
            mHeaderOffset = 0.0f;
            // Nothing is pinned, so any in-list header hidden on an earlier scroll is shown again.
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                View header = getChildAt(i - firstVisibleItem);
                if (header != null) {
                    header.setVisibility(VISIBLE);
                }
            }
            return;
        }

        int section = mAdapter.getSectionForPosition(first);
        int viewType = mAdapter.getSectionViewType(section);
        // Passes the old header as convertView only when the view type is unchanged, so the
        // adapter is never given a view of the wrong kind to rebind.
        mCurrentHeader = getSectionHeaderView(section, mCurrentHeaderViewType != viewType ? null : mCurrentHeader);
        ensurePinnedHeaderLayout(mCurrentHeader);
        mCurrentHeaderViewType = viewType;
        mCurrentSection = section;

        mHeaderOffset = 0.0f;

        // Finds in-list section headers among the visible rows. Example: pinned height 48, header
        // row height 48, next header's top at 30: the offset is 30 - 48 = -18, so the pinned
        // header is drawn from -18 to 30 and sits right on the incoming one. A header row at or
        // above the top is hidden because the pinned copy stands in for it.
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
            int adapterPosition = i - getHeaderViewsCount();
            if (adapterPosition < 0 || adapterPosition >= mAdapter.getCount()) {
                continue;
            }
            if (mAdapter.isSectionHeader(adapterPosition)) {
                View header = getChildAt(i - firstVisibleItem);
                float headerTop = header.getTop();
                float pinnedHeaderHeight = mCurrentHeader.getMeasuredHeight();
                header.setVisibility(VISIBLE);
                if (pinnedHeaderHeight >= headerTop && headerTop > 0) {
                    mHeaderOffset = headerTop - header.getHeight();
                } else if (headerTop <= 0) {
                    header.setVisibility(INVISIBLE);
                }
            }
        }

        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    private View getSectionHeaderView(int section, View oldView) {
        boolean shouldLayout = section != mCurrentSection || oldView == null;

        View view = mAdapter.getSectionHeaderView(section, oldView, this);
        if (shouldLayout) {
            // a new header: measure and lay it out before it is drawn
            ensurePinnedHeaderLayout(view);
            mCurrentSection = section;
        }
        return view;
    }

    private void ensurePinnedHeaderLayout(View header) {
        // Measures only when the header asks for layout. Width is the list's; height is the
        // header's fixed height if its params give one, else its own wanted height.
        if (header.isLayoutRequested()) {
            int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);

            int heightSpec;
            ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
            if (layoutParams != null && layoutParams.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            header.measure(widthSpec, heightSpec);
            // Laid out at (0, 0) because it is never attached to the list; dispatchDraw places it
            // by translating the canvas.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mAdapter == null || mCurrentHeader == null) {
            return;
        }
        int saveCount = canvas.save();
        canvas.translate(0, mHeaderOffset);
        // the pinned header is drawn above the list children, clipped to the list's width
        canvas.clipRect(0, 0, getWidth(), mCurrentHeader.getMeasuredHeight());
        mCurrentHeader.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }
}
