// Stand-in for the pinned-header list library's searchable sectioned adapter, which no registry
// here serves; written from its callers. Subclasses give the full list getOriginalList(), the
// filter rule doFilter(item, text) and a section's title getSectionTitle(section); this adapter
// filters, indexes and fills the section headers, and colours the list's pinned header.
package lb.library;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class SearchablePinnedHeaderListViewAdapter<T> extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener, Filterable {
    private SectionIndexer indexer;
    private ArrayList<T> shown;
    private boolean headersShown = true;
    private int pinnedHeaderBackgroundColor;
    private int pinnedHeaderTextColor;

    public abstract CharSequence getSectionTitle(int sectionIndex);

    public abstract boolean doFilter(T item, CharSequence filter);

    public abstract ArrayList<T> getOriginalList();

    public void setSectionIndexer(SectionIndexer indexer) {
        this.indexer = indexer;
    }

    /** Whether the rows show their section headers and the list its pinned header. */
    public void setHeaderViewVisible(boolean show) {
        headersShown = show;
        notifyDataSetChanged();
    }

    public void setPinnedHeaderBackgroundColor(int color) {
        pinnedHeaderBackgroundColor = color;
    }

    public void setPinnedHeaderTextColor(int color) {
        pinnedHeaderTextColor = color;
    }

    private ArrayList<T> rows() {
        return shown != null ? shown : getOriginalList();
    }

    @Override
    public int getCount() {
        return rows() == null ? 0 : rows().size();
    }

    @Override
    public T getItem(int position) {
        return rows().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        return indexer == null ? new Object[0] : indexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return indexer == null ? 0 : indexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return indexer == null ? 0 : indexer.getSectionForPosition(position);
    }

    /** Shows the section's title in header on the first row of each section only. */
    public void bindSectionHeader(TextView header, View divider, int position) {
        int section = getSectionForPosition(position);
        boolean first = headersShown && getSections().length > 0 && getPositionForSection(section) == position;
        header.setText(first ? getSectionTitle(section) : null);
        header.setVisibility(first ? View.VISIBLE : View.INVISIBLE);
        if (divider != null) {
            divider.setVisibility(first && position > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** Fills the list's pinned header for the first visible row; false when none is shown. */
    boolean configurePinnedHeader(View header, int firstVisible) {
        if (!headersShown || getCount() == 0 || getSections().length == 0 || !(header instanceof TextView)) {
            return false;
        }
        TextView text = (TextView) header;
        text.setText(getSectionTitle(getSectionForPosition(firstVisible)));
        text.setBackgroundColor(pinnedHeaderBackgroundColor);
        text.setTextColor(pinnedHeaderTextColor);
        return true;
    }

    /** True when the row below position starts the next section, which pushes the pinned header up. */
    boolean isLastInSection(int position) {
        return position + 1 < getCount() && getSectionForPosition(position + 1) != getSectionForPosition(position);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        view.invalidate();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<T> matches = new ArrayList<>();
                ArrayList<T> all = getOriginalList();
                if (all != null) {
                    for (T item : all) {
                        if (doFilter(item, constraint)) {
                            matches.add(item);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = (ArrayList<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
