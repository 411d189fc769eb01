/*
 * Runs every request tracer in a fixed order: scopes, component tree, Business Components, request
 * metadata, client events, then class loading. Each one writes into the same RequestData. Start
 * and end debug lines are logged when config flag 11 is set.
 */
package oracle.apps.appstrace.ui.trace;

import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.apps.appstrace.core.data.RequestData;

/**
 * Trace provides logic for tracing the application's model.
 */
public final class Trace {
  
    /**
     * The private constructor leaves the static trace method as the only entry point.
     */
    private Trace() { super(); }

    public static void trace(AppsTraceSession session, 
            RequestData currentRequestData) {
        if (session.getConfig().check(11)) {
            session.dbg().log("Trace.trace()", "Start");
        }
        TraceScopes.trace(session, currentRequestData);
        TraceComponentTree.trace(session, currentRequestData);
        TraceADFBC.trace(session, currentRequestData);
        TraceRequestMetadata.trace(session, currentRequestData);
        TraceClientEvents.trace(session, currentRequestData);
        TraceClassLoadingInfo.trace(session, currentRequestData);
        if (session.getConfig().check(11)) {
            session.dbg().log("Trace.trace()", "End");
        }
    }  
}
