/* Stand-in for the ADF Model binding container (Oracle ADF Model), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.adf.model.binding;

import java.util.ArrayList;
import java.util.List;
import oracle.adf.model.RegionBinding;

public class DCBindingContainer implements RegionBinding {
    private final String name;
    private final DCBindingContainerDef def;
    private final List<RegionBinding> regionBindings = new ArrayList<>();
    private final ArrayList<DCIteratorBinding> iterBindings = new ArrayList<>();
    private DCBindingContainer parent;

    public DCBindingContainer(String name, DCBindingContainerDef def) {
        this.name = name;
        this.def = def;
    }

    @Override
    public String getName() {
        return name;
    }

    public DCBindingContainerDef getDef() {
        return def;
    }

    public String getFullName() {
        return def.getFullName();
    }

    public DCBindingContainer getRootBindingContainer() {
        DCBindingContainer root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        return root;
    }

    public void addRegionBinding(DCBindingContainer region) {
        region.parent = this;
        regionBindings.add(region);
    }

    public List<RegionBinding> getRegionBindings() {
        return regionBindings;
    }

    public void addIteratorBinding(DCIteratorBinding it) {
        iterBindings.add(it);
    }

    public ArrayList<DCIteratorBinding> getIterBindingList() {
        return iterBindings;
    }
}
