/* Stand-in for the ADF Model iterator binding (Oracle ADF Model), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.adf.model.binding;

public class DCIteratorBinding {
    private final String name;
    private final DCDataControl dataControl;
    private final boolean refreshed;

    public DCIteratorBinding(String name, DCDataControl dataControl, boolean refreshed) {
        this.name = name;
        this.dataControl = dataControl;
        this.refreshed = refreshed;
    }

    public String getName() {
        return name;
    }

    public boolean isRefreshed() {
        return refreshed;
    }

    public DCDataControl getDataControl() {
        return dataControl;
    }
}
