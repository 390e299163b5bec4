/*
 * Keeps a handle view in step with a RecyclerView in both directions. The list's scroll listener
 * moves the handle while it is not being dragged, and touches on this layout move the handle,
 * scroll the list to the matching row and show the bubble with that row's label. The handle's
 * selected state marks a drag in progress, which keeps the two directions from fighting.
 * setRecyclerView must be called before any touch arrives, since scrolling the list reads the
 * stored view.
 */
package com.galnenia.phonecallerfullscreen.RingToneManage.Views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scroll handle beside a RecyclerView: it follows the list's scroll, dragging it scrolls the
 * list, and while dragged a bubble shows the label the adapter (a LabelProvider) gives the row.
 */
public class FastScroller extends LinearLayout {
    private final TextView bubble;
    private final View handle;
    private RecyclerView recyclerView;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Children moved with setY are not clipped to their laid-out slots.
        setClipChildren(false);
        bubble = new TextView(context);
        bubble.setBackgroundColor(Color.parseColor("#3F51B5"));
        bubble.setTextColor(Color.WHITE);
        bubble.setGravity(Gravity.CENTER);
        bubble.setVisibility(INVISIBLE);
        handle = new View(context);
        handle.setBackgroundColor(Color.parseColor("#9E9E9E"));
        float density = context.getResources().getDisplayMetrics().density;
        addView(bubble, new LayoutParams((int) (48 * density), (int) (48 * density)));
        addView(handle, new LayoutParams((int) (8 * density), (int) (48 * density)));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // While a drag is in progress, the finger alone places the handle.
                if (!handle.isSelected()) {
                    int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                    // For example, scroll range 2000 and extent 500 give 1500, and offset 750 then
                    // gives 0.5, so on an 800-pixel-tall scroller the handle is centred at 400.
                    float proportion = range <= 0 ? 0f : rv.computeVerticalScrollOffset() / (float) range;
                    setPosition(proportion * getHeight());
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                handle.setSelected(true);
                bubble.setVisibility(VISIBLE);
                setPosition(event.getY());
                scrollListTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                bubble.setVisibility(INVISIBLE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void setPosition(float y) {
        int height = getHeight();
        // Centres the handle on y but keeps it inside the view: with height 800 and a 96-pixel
        // handle, y 400 gives top 352, and y 790 is clamped to 704.
        float top = Math.max(0, Math.min(y - handle.getHeight() / 2f, height - handle.getHeight()));
        handle.setY(top);
        // The bubble's bottom edge sits at y, clamped the same way.
        bubble.setY(Math.max(0, Math.min(y - bubble.getHeight(), height - bubble.getHeight())));
    }

    private void scrollListTo(float y) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0) {
            return;
        }
        float proportion = getHeight() == 0 ? 0f : Math.max(0f, Math.min(1f, y / getHeight()));
        // For example, y 400 of 800 with 10 rows gives row 5; y at the very bottom gives 10, which
        // is clamped to the last row, 9.
        int position = Math.min(count - 1, (int) (proportion * count));
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // Without a LabelProvider adapter the bubble keeps its previous text.
        if (adapter instanceof LabelProvider) {
            bubble.setText(((LabelProvider) adapter).getLabel(position));
        }
    }
}
