/* Stand-in for the ADF BC view link implementation (Oracle ADF BC), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.jbo.server;

import oracle.jbo.ViewObject;

public class ViewLinkImpl {
    private final ViewObject source;
    private final ViewObject destination;

    public ViewLinkImpl(ViewObject source, ViewObject destination) {
        this.source = source;
        this.destination = destination;
    }

    public ViewObject getSource() {
        return source;
    }

    public ViewObject getDestination() {
        return destination;
    }
}
