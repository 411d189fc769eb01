/* Stand-in for the ADF BC view object implementation (Oracle ADF BC), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.jbo.server;

import java.util.ArrayList;
import java.util.List;
import oracle.jbo.RowSet;
import oracle.jbo.ViewObject;

public class ViewObjectImpl implements ViewObject {
    private final String name;
    private final String defFullName;
    private final boolean executed;
    private final List<RowSet> rowSets = new ArrayList<>();

    public ViewObjectImpl(String name, String defFullName, boolean executed) {
        this.name = name;
        this.defFullName = defFullName;
        this.executed = executed;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDefFullName() {
        return defFullName;
    }

    @Override
    public boolean isExecuted() {
        return executed;
    }

    @Override
    public RowSet[] getRowSets() {
        return rowSets.toArray(new RowSet[0]);
    }

    public void addRowSet(RowSet rowSet) {
        rowSets.add(rowSet);
    }
}
