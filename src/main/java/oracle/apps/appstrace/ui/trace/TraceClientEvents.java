/*
 * Captures the client events of the current faces request into the request's EventData and mirrors
 * them as raw request metadata. It reads the request parameter map through the EL expression
 * #{param} and keeps entries whose key starts with "event." or equals the ADF stream key. For
 * "event." keys it asks the view root to find the named component, using UIComponentCallback to
 * carry the match back out, and records its class and visible identifier. Because
 * TraceRequestMetadata.trace calls removeMetadata, the raw event lines added here survive only if
 * that tracer runs before this one.
 */
package oracle.apps.appstrace.ui.trace;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.apps.appstrace.core.data.RequestData;
import oracle.apps.appstrace.core.data.event.EventData;
import oracle.apps.appstrace.core.data.event.EventItem;
import oracle.apps.appstrace.core.timing.Stopwatch;
import oracle.apps.appstrace.ui.utilities.GeneralUtilities;

/**
 * Traces client events and puts the information into the active TraceRequest object.
 * 
 * */
public final class TraceClientEvents
{

    /**
     * This method traces client events and puts the information into the
     * active TraceRequest object.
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
        if (session.getConfig().check(11))
            session.dbg().log("TraceClientEvents.trace()", "Start");

        // Any exception ends the trace early and is reported only when check(11) is on; otherwise
        // it is dropped silently.
        try
        {
            Stopwatch sw = new Stopwatch("Trace.traceClientEvents()");
            sw.start();

            EventData eventData = requestData.getEventData();

            // Clearing and refilling happen under the EventData lock, so code that also
            // synchronizes on it never sees a half-built set of events.
            synchronized (eventData)
            {
                // Empty the event object so we do not record any old data.
                eventData.clearEventData();

                // Get view root and the parameters map - this is where both event
                // information resides.
                FacesContext facesContext = FacesContext.getCurrentInstance();
                UIViewRoot viewRoot = facesContext.getViewRoot();
                // The map may be null; then no events are recorded and only a debug note is
                // written.
                Map paramMap = getParamScope(facesContext);

                if (paramMap != null)
                {
                    Iterator iterator = paramMap.keySet().iterator();

                    while (iterator.hasNext())
                    {
                        Object key = iterator.next();
                        Object value = paramMap.get(key);
                        // Null keys and values are turned into the text "null" so the prefix tests
                        // and EventItem fields never see null.
                        String keyString = (key != null)
                                ? key.toString()
                                : "null";
                        String valueString = (value != null)
                                ? value.toString()
                                : "null";

                        // Extract key/value pairs from param that have something to
                        // do with events.
                        // 1.) The key starts with "event."
                        // 2.) The key is "oracle.adf.view.rich.STREAM"

                        // #1
                        if (keyString.startsWith("event."))
                        {
                            // Strips the six-character "event." prefix; for example
                            // "event.pt1:btn" gives the id "pt1:btn".
                            String id = keyString.substring(6);
                            // Attempt to resolve any component that might be associated
                            // with the key.
                            UIComponent target = null;
                            UIComponentCallback cb = new UIComponentCallback();
                            String vid = null, componentType = null;
                            // invokeOnComponent searches the view for that client id and, on a
                            // match, calls the callback with the component; it returns false when
                            // nothing matches, leaving target null.
                            boolean hasComp = viewRoot.invokeOnComponent(facesContext, id, cb);

                            if (hasComp)
                            {
                                target = cb.getComponent();
                            }

                            if (target != null)
                            {
                                // Get class and visible id.
                                componentType = target.getClass().getName();
                                vid =
                                        GeneralUtilities
                                                .getVisibleIdentifier(facesContext, target);
                            }
                            // Fallback when no component or no visible id was found. Example: id
                            // "pt1:r1:btn" gives "{btn}"; an id with no colon has lastIndexOf -1
                            // and is used whole.
                            if (vid == null)
                            {
                                // Fall back to the last segment of the id.
                                int lastOccurrence = id.lastIndexOf(":");
                                vid = "{" + id.substring(lastOccurrence + 1) + "}";
                            }

                            // componentType stays null whenever the component could not be
                            // resolved.
                            EventItem item =
                                    new EventItem(keyString, valueString, componentType,
                                    vid);
                            eventData.addEventItem(item);
                        }
                        else if (keyString.equals("oracle.adf.view.rich.STREAM"))
                        {
                            // #2: the visible id is the last segment of the value;
                            // there is no component type.
                            int lastOccurrence = valueString.lastIndexOf(":");
                            // Same last-segment rule applied to the parameter value; for example
                            // "r1:cmd" gives "{cmd}".
                            String vid =
                                    "{" + valueString.substring(lastOccurrence + 1) + "}";
                            EventItem item =
                                    new EventItem(keyString, valueString, null, vid);
                            eventData.addEventItem(item);
                        }

                    }
                }
                else
                {
                    if (session.getConfig().check(11))
                        session
                                .dbg()
                                .log("TraceClientEvents.trace()",
                                        "Param scope is null.  Could not trace client events.");
                }

                /*DEBUG*/
                if (session.getConfig().check(11))
                    session.dbg().log("TraceClientEvents.trace()",
                            "Event data: [" + eventData + "]");
            }
            
            //Add in any raw event data as we might not be able to get visible id's.
            requestData.addRequestMetadata("");
            // The empty line before this header separates it from whatever metadata sections were
            // added earlier.
            requestData.addRequestMetadata("____Raw Client Event Data____");
            // The list is read after leaving the synchronized block.
            LinkedList<EventItem> items = eventData.getEventItems();

            // "None found" is written so an empty event list still shows up as its own section.
            if (items.size() > 0)
            {
                Iterator<EventItem> it = items.iterator();

                while (it.hasNext())
                {
                    EventItem eventItem = it.next();
                    requestData.addRequestMetadata("Key: [" + eventItem.getRawKey()
                            + "] Metadata: [" + eventItem.getRawMetadata() + "]");
                }
            }
            else
            {
                requestData.addRequestMetadata("None found");
            }
            

            // Timing is reported only through the debug output when check(11) is on.
            sw.stop();

            /*DEBUG*/
            if (session.getConfig().check(11))
                session.dbg().addStopwatch(sw);

            /*DEBUG*/
            if (session.getConfig().check(11))
                session.dbg().log("TraceClientEvents.trace()", "Stopwatch: [" + sw + "]");
        }
        catch (Exception e)
        {
            /*DEBUG*/
            if (session.getConfig().check(11))
                session.dbg().err("TraceClientEvents.trace()", "Exception: [" + e + "]");
        }

        /*DEBUG*/
        if (session.getConfig().check(11))
            session.dbg().log("TraceClientEvents.trace()", "End");
    }
    
    /**
     * Evaluates the EL implicit object #{param}, the request parameter map, and returns it with an
     * unchecked cast to Map.
     */
    private static Map<Object, Object> getParamScope(FacesContext fc)
    {
        ExpressionFactory ef = fc.getApplication().getExpressionFactory();
        ELContext elc = fc.getELContext();
        ValueExpression ve =
                ef.createValueExpression(elc, "#{param}", Object.class);
        
        return (Map) ve.getValue(elc);

    }   

}
