/* Stand-in for the ADF BC view row set implementation (Oracle ADF BC), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.jbo.server;

import java.util.ArrayList;
import java.util.List;
import oracle.jbo.RowSet;
import oracle.jbo.RowSetIterator;

public class ViewRowSetImpl implements RowSet {
    private final String name;
    private final long estimatedRowCount;
    private final List<RowSetIterator> iterators = new ArrayList<>();

    public ViewRowSetImpl(String name, long estimatedRowCount) {
        this.name = name;
        this.estimatedRowCount = estimatedRowCount;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getEstimatedRowCount() {
        return estimatedRowCount;
    }

    @Override
    public RowSetIterator[] getRowSetIterators() {
        return iterators.toArray(new RowSetIterator[0]);
    }

    public void addRowSetIterator(RowSetIterator iterator) {
        iterators.add(iterator);
    }
}
