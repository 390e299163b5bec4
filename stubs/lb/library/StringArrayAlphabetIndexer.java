// Stand-in for the pinned-header list library's alphabet indexer, which no registry here serves;
// written from its callers. Rows are grouped in sections by the first letter of their names,
// which arrive sorted by it.
package lb.library;

import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

public class StringArrayAlphabetIndexer implements SectionIndexer {
    /** One section: its letter and the first and last rows it holds. */
    public static class AlphaBetSection {
        private final String name;
        final int start;
        int end;

        AlphaBetSection(String name, int start) {
            this.name = name;
            this.start = start;
            this.end = start;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final AlphaBetSection[] sections;

    /** upperCase folds the letters, so "alex" and "Anna" share section "A". */
    public StringArrayAlphabetIndexer(String[] names, boolean upperCase) {
        List<AlphaBetSection> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            String name = names[i] == null || names[i].isEmpty() ? " " : names[i].substring(0, 1);
            if (upperCase) {
                name = name.toUpperCase();
            }
            AlphaBetSection last = list.isEmpty() ? null : list.get(list.size() - 1);
            if (last != null && last.name.equals(name)) {
                last.end = i;
            } else {
                list.add(new AlphaBetSection(name, i));
            }
        }
        sections = list.toArray(new AlphaBetSection[0]);
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sections.length == 0) {
            return 0;
        }
        return sections[Math.max(0, Math.min(sectionIndex, sections.length - 1))].start;
    }

    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < sections.length; i++) {
            if (position <= sections[i].end) {
                return i;
            }
        }
        return Math.max(0, sections.length - 1);
    }
}
