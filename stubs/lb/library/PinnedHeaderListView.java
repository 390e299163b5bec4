// Stand-in for the pinned-header list library's list view, which no registry here serves;
// written from its callers. Over the rows it draws a header with the section of the first visible
// row, pushed up by the next section's first row.
package lb.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {
    private View pinnedHeader;
    private boolean transparencyChanges = true;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View header) {
        pinnedHeader = header;
        requestLayout();
    }

    /** Whether the pinned header fades while the next section pushes it up. */
    public void setEnableHeaderTransparencyChanges(boolean enable) {
        transparencyChanges = enable;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (pinnedHeader == null || !(adapter instanceof SearchablePinnedHeaderListViewAdapter) || getChildCount() == 0) {
            return;
        }
        SearchablePinnedHeaderListViewAdapter<?> sectioned = (SearchablePinnedHeaderListViewAdapter<?>) adapter;
        int first = getFirstVisiblePosition();
        if (!sectioned.configurePinnedHeader(pinnedHeader, first)) {
            return;
        }
        int width = View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.AT_MOST);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        pinnedHeader.measure(width, height);
        pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
        int top = 0;
        if (sectioned.isLastInSection(first)) {
            int bottom = getChildAt(0).getBottom();
            top = Math.min(0, bottom - pinnedHeader.getHeight());
        }
        if (transparencyChanges && pinnedHeader.getHeight() > 0) {
            pinnedHeader.setAlpha(1f + top / (float) pinnedHeader.getHeight());
        }
        canvas.save();
        canvas.translate(0, top);
        pinnedHeader.draw(canvas);
        canvas.restore();
    }
}
