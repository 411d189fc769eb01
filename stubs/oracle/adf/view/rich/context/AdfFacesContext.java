/* Stand-in for the ADF Faces request context (Oracle ADF Faces), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.adf.view.rich.context;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

public class AdfFacesContext {
    private static final String PAGE_FLOW_SCOPE_KEY =
        "oracle.adf.view.rich.context.AdfFacesContext.pageFlowScope";

    private final FacesContext facesContext;

    private AdfFacesContext(FacesContext facesContext) {
        this.facesContext = facesContext;
    }

    public static AdfFacesContext getCurrentInstance() {
        FacesContext fc = FacesContext.getCurrentInstance();
        return fc == null ? null : new AdfFacesContext(fc);
    }

    public boolean isPartialRequest(FacesContext fc) {
        return fc.getPartialViewContext().isPartialRequest();
    }

    public boolean isPostback() {
        return facesContext.isPostback();
    }

    public Map<String, Object> getViewScope() {
        UIViewRoot root = facesContext.getViewRoot();
        return root == null ? Collections.emptyMap() : root.getViewMap();
    }

    /**
     * This stub keeps a single page-flow map per HTTP session, unlike ADF, which gives each task
     * flow instance its own page-flow scope.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getPageFlowScope() {
        Map<String, Object> session = facesContext.getExternalContext().getSessionMap();
        synchronized (session) {
            Object scope = session.get(PAGE_FLOW_SCOPE_KEY);
            if (!(scope instanceof Map)) {
                scope = new ConcurrentHashMap<String, Object>();
                session.put(PAGE_FLOW_SCOPE_KEY, scope);
            }
            return (Map<String, Object>) scope;
        }
    }
}
