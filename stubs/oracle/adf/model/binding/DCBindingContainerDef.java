/* Stand-in for the ADF Model page definition (Oracle ADF Model), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.adf.model.binding;

public class DCBindingContainerDef {
    private final String fullName;

    public DCBindingContainerDef(String fullName) {
        this.fullName = fullName;
    }

    public String getFullName() {
        return fullName;
    }
}
