/*
 * Records which binding-definition resources a page loads by walking its ADF binding containers.
 * The walk starts at the request's root binding container and recurses depth-first into every
 * region binding that is itself a binding container. For each container it turns the definition's
 * full name into a resource path and passes it to JarLoadingHelper.recordClassLoadingInfo. Every
 * failure is logged at SEVERE and swallowed, so tracing never breaks the request.
 */
package oracle.apps.appstrace.ui.trace;

import java.util.List;
import java.util.logging.Level;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import oracle.adf.model.RegionBinding;
import oracle.adf.model.binding.DCBindingContainer;
import oracle.adf.model.binding.DCUtil;
import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.apps.appstrace.core.data.RequestData;
import oracle.apps.appstrace.core.data.classloading.helper.JarLoadingHelper;
import oracle.apps.appstrace.core.logging.AppsTraceLogger;
import oracle.apps.appstrace.core.timing.Stopwatch;

/**
 *  Static class for tracing classloading information.
 * */
public final class TraceClassLoadingInfo {

    /**
     * Do not allow instances of this class except for here.
     */
    private TraceClassLoadingInfo() {
    }

    /**
     * Traces classloading information.
     *
     * @param session The AppsTraceSession. This must be the session for the current request or 
     *                the metrics will not match up with the current request.  This should not
     *                be null.
     * @param requestData The data for this request.  This should not be null.
     *
     * */
    public static void trace(AppsTraceSession session, RequestData requestData) {
        // The stopwatch is only started and stopped here; it is not handed to the session's debug
        // output as the other tracers do.
        Stopwatch sw = new Stopwatch("TraceClassLoadingInfo");
        sw.start();
        
        // The walk runs only when check(13) passes on the session config.
        if(session.getConfig().check(13))
            traceCLInfo(session);
        
        sw.stop();
    }
    
    /**
     * Each lookup below can yield null outside a normal faces request, and each null ends the
     * trace quietly without logging.
     */
    public static void traceCLInfo(AppsTraceSession session) {
        try {

            // Need to only capture the top level bindings and working way down
            ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
            if (ec == null) {
                return;
            }

            HttpServletRequest hsr = (HttpServletRequest) ec.getRequest();
            if (hsr == null) {
                return;
            }

            DCBindingContainer dbc = DCUtil.getBindingContainer(hsr);
            if (dbc == null) {
                return;
            }

            // Starting at the root container means every nested region container is reached once,
            // through the recursion in inspectBindingContainer.
            DCBindingContainer rootBindingContainer = dbc.getRootBindingContainer();
            if (rootBindingContainer == null) {
                return;
            }

            inspectBindingContainer(session, rootBindingContainer);

        } catch (Exception er) {
            AppsTraceLogger.log("TraceClassLoadingInfo", "traceCLInfo", 
                                "[Benign for Apps Code] An exception occurred while traceCLInfo.", 
                                er, Level.SEVERE);
        }
    }

    @SuppressWarnings("unchecked")
    public static void inspectBindingContainer(AppsTraceSession session, 
                                               DCBindingContainer dbc) {
        try {
            if (dbc == null) {
                return;
            }

            // Example: a definition named "a.b.PageDef" is recorded as the resource path
            // "a/b/PageDef.xml". A null or empty name records nothing, but its regions are still
            // visited.
            String sBCName = dbc.getDef().getFullName();
            if( sBCName != null && sBCName.length() > 0 ) {
                sBCName = sBCName.replace(".","/");
                sBCName = sBCName + ".xml";
                JarLoadingHelper.recordClassLoadingInfo(session, 
                                                        TraceClassLoadingInfo.class, 
                                                        sBCName);
            }

            // Only regions that are also DCBindingContainer instances are followed; other region
            // bindings are skipped without a record.
            List<RegionBinding> regionBindings = dbc.getRegionBindings();

            if (regionBindings != null) {
                int size = regionBindings.size();
                for (int i = 0; i < size; i++) {
                    RegionBinding regionBinding = regionBindings.get(i);
                    if (regionBinding != null && regionBinding instanceof DCBindingContainer) {
                        inspectBindingContainer(session, 
                                                (DCBindingContainer)regionBinding);
                    }
                }
            }

        } catch (Exception e) {
            // Each recursive call catches its own exceptions, so a failure inside one region skips
            // only that region's subtree and the parent's loop goes on with the next sibling.
            AppsTraceLogger.log("TraceClassLoadingInfo", "inspectBindingContainer", 
                                "[Benign for Apps Code] An exception occurred while inspectBindingContainer.", 
                                e, Level.SEVERE);
        }
    }
    

}
