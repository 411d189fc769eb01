/*
 * Rebuilds the request's metadata text and fills its RUEIData from ADF user-activity monitoring.
 * trace first removes all metadata, then appends a miscellaneous section from AdfFacesContext and
 * a Faces messages section from FacesContext. It then looks up the current UserActivityInfo and
 * copies its start time, partial targets, parent ECID, view and window ids, event details and
 * errors into the RUEIData under locks. recordPreviousRequestTime follows the same pattern for an
 * earlier request that it finds in the session by ECID.
 */
package oracle.apps.appstrace.ui.trace;

import java.util.Iterator;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.monitoring.UserActivityInfo;
import oracle.adfinternal.view.faces.monitoring.UserActivityInfoUtils;
import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.apps.appstrace.core.data.RequestData;
import oracle.apps.appstrace.core.data.client.RUEIData;
import oracle.apps.appstrace.core.data.client.RUEIEventData;
import oracle.apps.appstrace.core.timing.Stopwatch;
import oracle.apps.appstrace.core.utilities.ModelUtilities;

/**
 * Traces request metadata and puts the information into the active RequestData
 * object.
 * 
 */
public final class TraceRequestMetadata
{

    /**
     * This method traces request metadata and puts the information into the
     * active RequestData object.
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
            session.dbg().log("TraceRequestMetadata.trace()", "Start");

        try
        {
            // Metadata is cleared before anything else, so every pass starts fresh; lines appended
            // earlier by other tracers, such as TraceClientEvents, are lost.
            Stopwatch sw = new Stopwatch("Trace.traceRequestMetadata()");
            sw.start();

            // Zap anything that might be there.
            requestData.removeMetadata();

            // Get the FacesContext and the ADF Faces Context.
            FacesContext fc = FacesContext.getCurrentInstance();
            // Either context can be null; each section checks its own context and writes a "not
            // accessible" line in its place.
            AdfFacesContext afc = AdfFacesContext.getCurrentInstance();

            // Get the miscellaneous stuff.
            if (afc != null)
            {
                // Now start working on miscellaneous.
                requestData.addRequestMetadata("");
                // An empty line followed by a header line marks the start of each section.
                requestData.addRequestMetadata("___Miscellaneous Information___");
                requestData.addRequestMetadata("Is partial request: "
                        + afc.isPartialRequest(fc));
                requestData.addRequestMetadata("Is postback: "
                        + afc.isPostback());
            }
            else
            {
                requestData.addRequestMetadata("ADF Faces Context not accessible.  Cannot extract some information.");
            }
            

            // Now do Faces work.
            if (fc != null)
            {
                requestData.addRequestMetadata("");
                requestData.addRequestMetadata("___Faces Messages___");
                // The iterator covers all queued messages, those tied to a component and those
                // that are not.
                Iterator<FacesMessage> itMessages = fc.getMessages();

                if (itMessages != null)
                {
                    // hasNext is tested first so an empty iterator produces a single "None found"
                    // line.
                    if (itMessages.hasNext())
                    {
                        while (itMessages.hasNext())
                        {
                            FacesMessage message = itMessages.next();
                            
                            requestData
                            .addRequestMetadata("Summary: [" + message.getSummary()
                                    + "] Detail: [" + message.getDetail()
                                    + "] Severity: ["
                                    + message.getSeverity() + "]");
                        }
                    }
                    else
                    {
                        requestData.addRequestMetadata("None found");
                    }
                }
                else
                {
                    requestData.addRequestMetadata("Faces Messages not accessible");
                }
            }
            else
            {
                requestData.addRequestMetadata("Faces Context not accessible.  Cannot extract some information.");
            }
            
            
            
            
            // Handling of RUEI data.
            if(fc!=null)
            {
                // Fixed key under which the current activity info is looked up.
                String activeKey = "oracle.adf.view.rich.monitoring.UserActivityInfo.current";
                UserActivityInfo activityInfo = (UserActivityInfo) UserActivityInfoUtils.getUserActivityInfo(fc, activeKey);
                
                // With no activity info nothing is written to RUEIData for this request.
                if(activityInfo!=null)    
                    recordCurrentRUEIData(activityInfo, requestData);                  
            }
            
            // Timing is reported only through debug output, and any exception above is reported
            // only when check(11) is on.
            sw.stop();

            /*DEBUG*/
            if (session.getConfig().check(11))
                session.dbg().addStopwatch(sw);

            /*DEBUG*/
            if (session.getConfig().check(11))
                session.dbg().log("TraceRequestMetadata.trace()",
                        "Stopwatch: [" + sw + "]");
        }
        catch (Exception e)
        {
            /*DEBUG*/
            if (session.getConfig().check(11))
                session.dbg().err("TraceRequestMetadata.trace()",
                        "Exception: [" + ModelUtilities.convertThrowableToString(e) + "]");
        }

        /*DEBUG*/
        if (session.getConfig().check(11))
            session.dbg().log("TraceRequestMetadata.trace()", "End");
    }

    
    /**
     * Records the client start and end times on the request with the matching ECID.
     * 
     * @param userActivityInfo
     *            The UserActivityInfo information for this request.
     * @param session
     *            The AppsTraceSession for the provided request object.
     */
    private static void recordPreviousRequestTime(UserActivityInfo userActivityInfo,  AppsTraceSession session)
    {
        // Returns without a change when the activity info is null, its context id is null or
        // blank, or no request in the session matches that ECID.
        if(userActivityInfo==null)
        {
            return;
        }
        
        String ecid = userActivityInfo.getContextId();
        if(ecid==null || ecid.trim().equals(""))
        {
            return;
        }
        
        // Finds the earlier request whose ECID equals the activity's context id; the second
        // argument is passed as false.
        RequestData requestData = session.getRequestWithECID(ecid, false);
        
        if(requestData==null)
        {
            return;
        }
        
        RUEIData ruei = requestData.getRueiData();
        String start = userActivityInfo.getClientStartTime();
        String end = userActivityInfo.getClientEndTime();
        
        // Only non-null times are written, so a time already stored is kept when the new one is
        // missing.
        synchronized(ruei)
        {
            // Only filled in if not null.
            if (start != null)
                ruei.setStarttime(start);
            
            if(end!=null)
                ruei.setEndtime(end);
        }
        
    }
    
    /**
     * Gather up the RUEI data and place it into request data.
     * 
     * @param activityInfo
     *            The UserActivityInfo information for this request.
     * @param requestData
     *            The request data for the provided request.
     */
    private static void recordCurrentRUEIData(UserActivityInfo activityInfo, RequestData requestData)
    {
        // Writes the current activity info into this request's RUEIData; it returns early when the
        // info, the request data or its RUEIData is null.
        if(activityInfo==null || requestData==null)
        {
            return;
        }
            
            //Set up for RUEI data: getStarttime, pprTargets, parentECID, viewId, windowId
            RUEIData ruei = requestData.getRueiData();
            
            if(ruei==null)
            {
                return;
            }
                
            
            synchronized(ruei)
            {
                // The start time is overwritten here even when it is null, unlike
                // recordPreviousRequestTime.
                ruei.setStarttime(activityInfo.getClientStartTime()); 
                // Partial targets are stored as one comma-separated string, for example
                // ["pt1:a","pt1:b"] becomes "pt1:a,pt1:b".
                ruei.setPprTargets( TraceRequestMetadata.convertListToString( activityInfo.getPartialTargets() ));
                ruei.setParentECID( activityInfo.getParentContextId());
                ruei.setViewId(activityInfo.getViewId());
                ruei.setWindowId(activityInfo.getWindowId());
            }

            //Now try to record RUEI Event Data.
            UserActivityInfo.EventInfo ei = activityInfo.getEventInfo();
            RUEIEventData ruEventData = ruei.getRueiEventInfo();
            
            // Event fields are copied only when both the activity's event info and the RUEIData's
            // event holder exist.
            if(ei!=null && ruEventData!=null)
            {  
                synchronized(ruEventData)
                {                            
                    ruEventData.setComponentClientId(ei.getComponentClientId());
                    ruEventData.setComponentDisplayName(ei.getComponentDisplayName());
                    ruEventData.setComponentType(ei.getComponentType());
                    ruEventData.setComponentFamily(ei.getComponentFamily());
                    ruEventData.setRegionViewId(ei.getRegionViewId());
                    ruEventData.setRegionViewName(ei.getRegionViewName());
                    ruEventData.setEventType(ei.getType());        
                }
                
            }
            
            // This part runs outside the RUEIData lock.
            List<UserActivityInfo.ErrorInfo> errors= activityInfo.getErrors();
            
            //Collect any errors of importance.
            if(errors!=null && errors.size()> 0)
            {
                //Clear out prior errors since this is new information.
                ruei.clearAllErrors();
                
                // Stored errors are replaced only when the new list is non-empty; a null or empty
                // list leaves the earlier errors in place.
                for(UserActivityInfo.ErrorInfo e: errors)
                {
                    ruei.addError(e.getTimeStamp(), e.getMessage());
                }
            }
        
    }
    /**
     * Converts a list to a string that is comma separated.
     * 
     * @param list
     *            The list to be converted.
     */
    private static String convertListToString(List<String> list)
    {
        // Appends every element followed by a comma, then drops the trailing comma: ["a","b"]
        // builds "a,b," and returns "a,b". Null elements appear as "null".
        StringBuffer sb = new StringBuffer();
        String workingString = "";
        
        if(list!=null && list.size()>0)
        {
            Iterator<String> it = list.iterator();
            
            //Start with first.
            while(it.hasNext())
            {
                String s = it.next();
                sb.append(String.format("%s,", s));   
            }
            
            //Now handle last one.
            workingString = sb.toString();
            if(workingString.length() > 1)
            {
                //Remove last comma.
                if(workingString.endsWith(","))
                    workingString = workingString.substring(0, workingString.length() - 1);
            }                
            
            return workingString;
            
        }
        
        // A null or empty list gives the empty string.
        return "";
    }
}
