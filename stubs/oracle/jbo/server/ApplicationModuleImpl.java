/* Stand-in for the ADF BC application module implementation (Oracle ADF BC), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.jbo.server;

import java.util.ArrayList;
import java.util.List;
import oracle.jbo.ApplicationModule;
import oracle.jbo.ViewObject;

/**
 * Name and definition name are fixed at construction; nested modules, view links and view objects
 * exist only once added, and getters return fresh arrays in insertion order.
 */
public class ApplicationModuleImpl implements ApplicationModule {
    private final String name;
    private final String defFullName;
    private final List<ApplicationModuleImpl> applicationModules = new ArrayList<>();
    private final List<ViewLinkImpl> viewLinks = new ArrayList<>();
    private final List<ViewObject> viewObjects = new ArrayList<>();

    public ApplicationModuleImpl(String name, String defFullName) {
        this.name = name;
        this.defFullName = defFullName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDefFullName() {
        return defFullName;
    }

    public ApplicationModuleImpl[] getApplicationModuleImpls() {
        return applicationModules.toArray(new ApplicationModuleImpl[0]);
    }

    public ViewLinkImpl[] getViewLinks() {
        return viewLinks.toArray(new ViewLinkImpl[0]);
    }

    public ViewObject[] getViewObjects() {
        return viewObjects.toArray(new ViewObject[0]);
    }

    public void addApplicationModule(ApplicationModuleImpl am) {
        applicationModules.add(am);
    }

    public void addViewLink(ViewLinkImpl viewLink) {
        viewLinks.add(viewLink);
    }

    public void addViewObject(ViewObject viewObject) {
        viewObjects.add(viewObject);
    }
}
