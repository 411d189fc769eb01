/* Stand-in for the ADF BC row set interface (Oracle ADF BC), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.jbo;

public interface RowSet {
    String getName();

    long getEstimatedRowCount();

    RowSetIterator[] getRowSetIterators();
}
