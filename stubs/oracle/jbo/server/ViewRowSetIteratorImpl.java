/* Stand-in for the ADF BC row set iterator implementation (Oracle ADF BC), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.jbo.server;

import oracle.jbo.RowSetIterator;

public class ViewRowSetIteratorImpl implements RowSetIterator {
    private final String name;
    private final int currentRowIndex;

    public ViewRowSetIteratorImpl(String name, int currentRowIndex) {
        this.name = name;
        this.currentRowIndex = currentRowIndex;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getCurrentRowIndex() {
        return currentRowIndex;
    }
}
