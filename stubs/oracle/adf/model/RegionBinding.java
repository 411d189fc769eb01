/* Stand-in for the ADF Model region binding interface (Oracle ADF Model), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.adf.model;

public interface RegionBinding {
    String getName();
}
