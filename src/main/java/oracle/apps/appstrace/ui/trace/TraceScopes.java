/*
 * Snapshots the scoped variables of the current faces request into the request's ScopeData when
 * check(2) is on. Under the ScopeData lock, trace clears the old scopes and adds nine named Scope
 * objects in a fixed order: view, page flow, request, session, application, header, cookies, init
 * params and request params. The two ADF scopes come straight from AdfFacesContext maps; the rest
 * come from evaluating EL implicit objects through retrieveValues. Every value is stored as its
 * toString text.
 */
package oracle.apps.appstrace.ui.trace;

import java.util.Iterator;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.apps.appstrace.core.data.RequestData;
import oracle.apps.appstrace.core.data.scope.Scope;
import oracle.apps.appstrace.core.data.scope.ScopeData;
import oracle.apps.appstrace.core.timing.Stopwatch;

/**
 * Traces scope information and puts it into the active TraceRequest object.
 * 
 * */
public final class TraceScopes
{

    /**
     * Traces scope information and puts it into the active RequestData object.
     * 
     * @param session
     *            The AppsTraceSession. This must be the session for the
     *            current request. This should not be null.
     * 
     * @param requestData
     *            The data for this request. This should not be null.
     * 
     * */
    public static void trace(AppsTraceSession session, RequestData requestData)
    {
        /*DEBUG*/
        if(session.getConfig().check(11))
        session.dbg().log("TraceScopes.trace()", "Start");

        try
        {
            Stopwatch sw = new Stopwatch("Trace.traceScopes()");
            sw.start();

            if (session.getConfig().check(2))
            {
                ScopeData scopeData = requestData.getScopeData();
                // Clearing and refilling happen under one lock, so code that also synchronizes on
                // ScopeData never sees a partial set.
                synchronized (scopeData)
                {
                    // Empty the scope before adding info.
                    scopeData.removeScopes();

                    // Get FacesContext
                    FacesContext fc = FacesContext.getCurrentInstance();
                    AdfFacesContext adfc = AdfFacesContext.getCurrentInstance();
                    
                    // Scopes are added in the order shown; an exception in any step leaves only
                    // the scopes added before it.
                    Scope viewScope = new Scope("View Scope");
                    TraceScopes.populateADFScope(viewScope, adfc.getViewScope());
                    scopeData.addScope(viewScope);
                    
                    Scope pageFlowScope = new Scope("Page Flow Scope");
                    TraceScopes.populateADFScope(pageFlowScope, adfc.getPageFlowScope());
                    scopeData.addScope(pageFlowScope);
                    
                    Scope requestScope = new Scope("Request Scope");
                    // The standard scopes are read through EL implicit objects, so each map is the
                    // one the EL resolver returns for that name.
                    TraceScopes.populateScope(requestScope,
                            retrieveValues(fc, "#{requestScope}"));
                    scopeData.addScope(requestScope);
                    
                    Scope sessionScope = new Scope("Session Scope");
                    TraceScopes.populateScope(sessionScope,
                            retrieveValues(fc, "#{sessionScope}"));
                    scopeData.addScope(sessionScope);
                    
                    Scope applicationScope = new Scope("Application Scope");
                    TraceScopes.populateScope(applicationScope,
                            retrieveValues(fc, "#{applicationScope}"));
                    scopeData.addScope(applicationScope);
                    
                    Scope headerScope = new Scope("Header");
                    TraceScopes.populateScope(headerScope,
                            retrieveValues(fc, "#{header}"));
                    scopeData.addScope(headerScope);
                    
                    Scope cookiesScope = new Scope("Cookies");
                    TraceScopes.populateScope(cookiesScope,
                            retrieveValues(fc, "#{cookie}"));
                    scopeData.addScope(cookiesScope);
                    
                    Scope initparamScope = new Scope("Init Param");
                    TraceScopes.populateScope(initparamScope,
                            retrieveValues(fc, "#{initParam}"));
                    scopeData.addScope(initparamScope);
                    
                    Scope paramScope = new Scope("Param");
                    TraceScopes.populateScope(paramScope, retrieveValues(fc, "#{param}"));
                    scopeData.addScope(paramScope);                    
                }
            }

            sw.stop();

            /*DEBUG*/
            if(session.getConfig().check(11))
                session.dbg().addStopwatch(sw);

            /*DEBUG*/
            if(session.getConfig().check(11))
                session.dbg().log("TraceScopes.trace()", "Stopwatch: [" + sw + "]");
        }
        catch (Exception e)
        {
            /*DEBUG*/
            if(session.getConfig().check(11))
                session.dbg().err("TraceScopes.trace()", "Exception: [" + e + "]");
        }

        /*DEBUG*/
        if(session.getConfig().check(11))
            session.dbg().log("TraceScopes.trace()", "End");
    }

    /**
     * Retrieves the values from a given scope as a map.
     * 
     * @param fc
     *            The FacesContext of this request.
     * @param scope
     *            The FacesContext scope to retrive values from.  Example: "#{requestScope}".
     * **/
    private static Map<Object, Object> retrieveValues(FacesContext fc,
            String scope)
    {
        // Evaluates an EL expression such as "#{header}" and returns the result with an unchecked
        // cast to Map.
        ExpressionFactory ef = fc.getApplication().getExpressionFactory();
        ELContext elc = fc.getELContext();
        ValueExpression ve =
                ef.createValueExpression(elc, scope, Object.class);
        
        return (Map) ve.getValue(elc);

    }
    
    //Populate the scope from the map, skipping entries that cannot be converted.
    private static void populateScope(Scope scope, Map<Object, Object> map)
    {
        // A null map throws here, and trace's catch then stops adding the scopes that follow.
        Iterator iterator = map.keySet().iterator();

        while (iterator.hasNext())
        {
            Object key = iterator.next();
            Object value = map.get(key);
            // Each entry has its own try, so a null key or a value whose toString throws drops
            // only that entry.
            try{
            String valueString = (value != null)
                    ? value.toString()
                    : "null";
            
            scope.addKeyValuePair(key.toString(), valueString);
            }
            catch(Exception e)
            {
                
            }
        }
    }

    private static void populateADFScope(Scope scope,
            Map<String,Object> adfMap)
    {
        // No per-entry try here: an exception from one value's toString goes to trace's catch and
        // stops the remaining scopes.
        Iterator<String> iterator = adfMap.keySet().iterator();

        while (iterator.hasNext())
        {
            String key = iterator.next();
            Object value = adfMap.get(key);
            // Null values are stored as the text "null".
            String valueString = (value != null)
                    ? value.toString()
                    : "null";
            
            scope.addKeyValuePair(key, valueString);
        }
        
    }   

}
