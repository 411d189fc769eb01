/* Stand-in for the ADF BC row set iterator interface (Oracle ADF BC), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.jbo;

public interface RowSetIterator {
    String getName();

    int getCurrentRowIndex();
}
