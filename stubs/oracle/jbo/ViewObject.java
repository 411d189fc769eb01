/* Stand-in for the ADF BC view object interface (Oracle ADF BC), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.jbo;

public interface ViewObject {
    String getName();

    String getDefFullName();

    boolean isExecuted();

    RowSet[] getRowSets();
}
