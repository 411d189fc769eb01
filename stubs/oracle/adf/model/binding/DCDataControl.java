/* Stand-in for the ADF Model data control (Oracle ADF Model), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.adf.model.binding;

import oracle.jbo.ApplicationModule;

public class DCDataControl {
    private final String name;
    private final ApplicationModule applicationModule;

    public DCDataControl(String name, ApplicationModule am) {
        this.name = name;
        this.applicationModule = am;
    }

    public String getName() {
        return name;
    }

    public ApplicationModule getApplicationModule() {
        return applicationModule;
    }
}
