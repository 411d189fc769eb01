/*
 * Servlet filter that decides for each HTTP request whether a trace session applies, then times
 * the wrapped chain and stores that request's metadata in the session. Session lookup prefers an
 * ODL_TRACE_ID value in the DMS execution context. It falls back to the authenticated principal's
 * name only when repository config flag 2 is set. For a traced request it first registers hooks
 * once per context path and copies the previous request's client start and end times, decoded by
 * RUEIDecoder, into that earlier request's RUEIData. It then runs the chain between two
 * TimeSnapshots. Afterwards it records server time, URL, query string and session id on the ECID's
 * RequestData, and turns off tracing for the session once GeneralUtilities reports the memory cap
 * reached. Every early-return path still calls chain.doFilter exactly once.
 */
package oracle.apps.appstrace.ui.servlet;

import java.io.IOException;
import java.security.Principal;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.appstrace.core.data.AppsTraceRepository;
import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.apps.appstrace.core.data.DebugManager;
import oracle.apps.appstrace.core.data.RequestData;
import oracle.apps.appstrace.core.data.client.RUEIData;
import oracle.apps.appstrace.core.data.config.GlobalConfig;
import oracle.apps.appstrace.core.logging.AppsTraceLogger;
import oracle.apps.appstrace.core.timing.Stopwatch;
import oracle.apps.appstrace.core.timing.TimeInterval;
import oracle.apps.appstrace.core.timing.TimeSnapshot;
import oracle.apps.appstrace.ui.utilities.GeneralUtilities;
import oracle.apps.appstrace.ui.utilities.RUEIDecoder;
import oracle.apps.appstrace.ui.utilities.Registry;
import oracle.dms.context.ExecutionContext;

/**
 * Intercepts the requests to look for AppsTraceSession.
 */
public class AppsTraceRequestFilter implements Filter
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------
  
  private FilterConfig config = null;

  //----------------------------------------------------------------
  // [PUBLIC] Request Handling
  //----------------------------------------------------------------  
  
  /**
   * This method first gets a appsTrace session for the current http
   * request. If it finds an enabled session, then it
   * - registers the hooks for the application if needed
   * - records the previous request's client round trip time
   * - times the current request and records its metadata
   * - disables tracing if the session's memory limit is reached
   */
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
  throws IOException, ServletException 
  {
    //first get the trace session
    HttpServletRequest httpReq = (HttpServletRequest)request;
    // Null also covers a lookup that threw, because getAppsTraceSession logs and swallows its
    // exceptions.
    AppsTraceSession session = getAppsTraceSession(httpReq);
    if ( session == null )
    {
      // Untraced requests pass straight through, so expired-session cleanup runs only on requests
      // that found a session.
      chain.doFilter(request, response);
      return;
    }
    else
    {
      //check for expired sessions
      checkExpiredSessions();
    }

    //check if AppsTrace is enabled
    if ( !session.getConfig().check(0) )
    {
      // With flag 0 off, the session gets at most a debug line when flag 11 is set, and the
      // request is passed on untimed.
      if ( session.getConfig().check(11))
      {
        DebugManager dbg = session.dbg();
        dbg.log("AppsTraceRequestFilter:doFilter", "AppsTraceRequestFilter:doFilter: AppsTraceSession.isEnabled=false");
      }
      chain.doFilter(request, response);
      return;
    }
    
    //fetch the execution context
    ExecutionContext ec = ExecutionContext.get();
    
    //cast the other stuff
    HttpServletResponse httpRes = (HttpServletResponse)response;
    
    //skip resource requests unless they are configured to be traced
    if ( (isResourceRequest(httpReq)) && 
      ( !(session.getConfig().check(9))  ) )
    {
      // The extension test works on the lowercased full URL, so a request for "/app/Style.CSS"
      // skips tracing unless flag 9 is set.
      chain.doFilter(request, response);
      return;
    }
    
    //get the request entry for the ECID
    RequestData entry = session.getRequestWithECID(ec.getECID(), true);
    
    //timing
    Stopwatch swBefore = new Stopwatch();
    // Times the hook registration and RUEI recording that happen before the chain, keeping that
    // overhead out of the server time measured below.
    swBefore.setDescription("AppsTraceRequestFilter.doFilter Record Previous Request RUEI");
    swBefore.start();
    {
      //process hook registration
      handleHookRegistration(session, httpReq);
      
      //process the previous requests round trip time
      recordPrevRequestRoundTripTime(session, httpReq);
    }
    swBefore.stop();
    
    //snapshot
    TimeSnapshot startTS = new TimeSnapshot();
    // Server time covers only the downstream chain. If the chain throws, nothing below runs, so
    // the entry gets no server time, metadata or stopwatches.
    chain.doFilter(httpReq, httpRes);
    TimeSnapshot endTS   = new TimeSnapshot();
    
    //trace request metadata
    if ( entry != null )
    {
      Stopwatch swMetadata = new Stopwatch();
      swMetadata.setDescription("AppsTraceRequestFilter.doFilter Tracing Request Metadata");
      swMetadata.start();
      
      entry.setServerTime(new TimeInterval(startTS, endTS));
      
      //generic 
      entry.addRequestMetadata("");
      entry.addRequestMetadata("URL: [" + httpReq.getRequestURL() + "]");
      // A request with no query string is recorded as "Query string: [null]".
      entry.addRequestMetadata("Query string: [" + httpReq.getQueryString() + "]");
      
      //get the session id
      String jsessionId = GeneralUtilities.getSessionID(httpReq);
      // The session id is stored only when GeneralUtilities finds one; otherwise the entry keeps
      // whatever it had.
      if ( jsessionId != null )
      {
        entry.addRequestMetadata("JSessionId: [" + jsessionId + "]");
        entry.setJsessionId(jsessionId);
      }
      
      //check the memory use on the session and disable tracing if memory usage reached is beyond the limit
      boolean isMemoryCapReached = GeneralUtilities.isMemoryCapReached(session);
      // Checked after every traced request, so the request that crosses the limit still gets its
      // full metadata plus the notice below.
      if ( isMemoryCapReached)
      {
        //log -> diagnostics
        if ( session.getConfig().check(11))
        {
          DebugManager dbg = session.dbg();
          dbg.log("AppsTraceRequestFilter:doFilter", "AppsTraceRequestFilter:doFilter: session.memoryCapReached.. Memory has exceeded configured limit. " + GlobalConfig.getMaxMemoryperSessionInMB());
        }

        //log -> user screen
        entry.addRequestMetadata("Session tracing has been disabled due to memory limit on a traced session: "+ GlobalConfig.getMaxMemoryperSessionInMB());
        
        //disable tracing
        session.getConfig().set(0, false);
        // Clearing flag 0 sends this session's next request down the disabled pass-through branch
        // near the top of doFilter. The reason code -1 is stored alongside it.
        session.setDisabledReason(-1);

        //log -> general log stream
        AppsTraceLogger.log(
          "AppsTraceRequestFilter", 
          "doFilter", 
          "====> [AT:doFilter] AppsTracing has been disabled due to memory limit on the traced session (TRACEID:" + session.getID() + ")",
          Level.FINE);
      }
      
      //stop the stopwatch
      swMetadata.stop();

      // Both stopwatches are attached after the memory check, so the entry keeps the overhead
      // figures even for the request that just disabled tracing.
      entry.addStopwatch(swMetadata);
      entry.addStopwatch(swBefore);
    }
  }
  
  //----------------------------------------------------------------
  // [PRIVATE] Utilities
  //----------------------------------------------------------------   
  
  /**
   * Cleans up expired sessions when it is time to do so.
   */
  private void checkExpiredSessions()
  {
    //defensive
    try
    {
      //check if it is time to perform maintainance
      if (AppsTraceRepository.isTimeToCleanExpiredSessions())
      {
        // The repository decides when cleanup is due. A failure is only logged at FINE and never
        // stops the request.
        AppsTraceRepository.cleanupExpiredTraces();  
      }
    }
    catch(Exception e)
    {
      AppsTraceLogger.log(
        "AppsTraceRequestFilter", 
        "checkExpiredSessions", 
        "Exception while trying to check for expired sessions", 
        e, 
        Level.FINE);
    }
  }  
   
  /**
   * Records the previous request's client start and end time.
   */
  private void recordPrevRequestRoundTripTime(AppsTraceSession session, HttpServletRequest httpReq)
  {
    //defensive
    try
    {
      //first check if we will have something
      Map map = RUEIDecoder.getPreviousUserActivityInfoMap(httpReq);
      // A request with no previous-activity data leaves every earlier entry untouched.
      if ( map == null || map.isEmpty() ) { return; }
      
      //get the start & end time
      String startTime = (String)map.get("_clientStartTime");
      String endTime   = (String)map.get("_clientEndTime");      
      // The context id names the earlier request. The lookup below passes false so that an unknown
      // ECID never creates an empty entry.
      String ctxId     = (String)map.get("_contextId");
        
      //check context id
      if ( isEmpty(ctxId) ) { return; }
      
      //get the previous request
      RequestData entry = session.getRequestWithECID(ctxId, false);
      // An ECID that this session does not hold is only logged at FINER and ignored.
      if ( entry == null )
      {        
        AppsTraceLogger.log(
          "AppsTraceRequestFilter", 
          "recordPrevRequestRoundTripTime", 
          "Could not retrieve Request Data for Previous ECID: " + ctxId,
          Level.FINER);
        return;
      }
    
      //population
      RUEIData rueiData = entry.getRueiData();
      if ( rueiData == null ) { return; }
      
      // Start and end times are set independently, so a map holding only "_clientEndTime" updates
      // just the end time.
      synchronized(rueiData)
      {
        if ( startTime != null )
        {
          rueiData.setStarttime(startTime);
        }
        if ( endTime != null )
        {
          rueiData.setEndtime(endTime);
        }
      }
    }
    catch(Exception e)
    {
      AppsTraceLogger.log(
        "AppsTraceRequestFilter", 
        "doFilter", 
        "Exception while trying to record previous requests roundtrip time", 
        e, 
        Level.FINE);
    }
  }
  
  //----------------------------------------------------------------
  // Utilities
  //----------------------------------------------------------------  

  /**
   * Find the apps trace session that corresponds to the given request
   */
  public AppsTraceSession getAppsTraceSession(HttpServletRequest httpReq)
  {
    //defensive
    try
    {      
      //diag
      ExecutionContext ec = ExecutionContext.get();
      if ( ec == null )
      {
        AppsTraceLogger.log(
          "AppsTraceRequestFilter", 
          "getAppsTraceSession", 
          "Expected ExecutionContext to be non null", 
          Level.FINE);
        return null;
      }
      
      //trace id in ODL?
      String odlTraceId = ec.getValue("ODL_TRACE_ID");
      // A non-blank ODL trace id wins outright. The user-id path is never tried even if
      // getSessionForTraceId returns null.
      if ( !isEmpty(odlTraceId))
      {
        return AppsTraceRepository.getSessionForTraceId(odlTraceId);
      }
      else
      {
        //if user-id test is not enabled, then return..
        if ( !AppsTraceRepository.getConfig().check(2) )
        {
          return null;
        }
        else
        {
          //get the user id
          String userId = getCurrentUserId(httpReq);
          // getCurrentUserId returns "" for an anonymous request, so such requests get no session
          // through the user-id path.
          if ( userId == null || userId.trim().equals("") )
          {
            return null;
          }
          return AppsTraceRepository.getSessionForUserId(userId);
        }
      }
    }
    catch(Exception e)
    {
      AppsTraceLogger.log(
        "AppsTraceRequestFilter", 
        "getAppsTraceSession", 
        "Exception while trying to get appstraceSession from httpRequest", 
        e, 
        Level.SEVERE);
    }
    // Reached only when the lookup above threw.
    return null;
  }
  
  /**
   * Determines whether the current request is a request for a resource <br>
   * This method returns <code>true</code> if the underlying URL ends with
   * one of the resource extensions (css, js, png, jpg, gif, .cur).
   * 
   * @param httpReq the incoming request
   * @return <code>true</code> if resource request; <code>false</code> otherwise
   */
  private boolean isResourceRequest(HttpServletRequest httpReq)
  {
    //get the request's URL
    String url = httpReq.getRequestURL().toString().toLowerCase();
    // Only ".cur" is matched with its dot; the other tests match the bare suffix, e.g. "/x/getjs"
    // also counts as a resource.
    if ( url.endsWith("css") || url.endsWith("js") || url.endsWith("png") || 
         url.endsWith("jpg") || url.endsWith("gif") || url.endsWith(".cur"))  
    {
      return true;
    }
    return false;
  }  
  
  /**
   * Get information on the current logged in user
   */ 
  public String getCurrentUserId(HttpServletRequest httpReq)
  {
    //nullcheck
    if ( httpReq == null )
    {
      return "";
    }
    
    // A null request or an unauthenticated request yields "" rather than null.
    Principal principal = httpReq.getUserPrincipal();
    if ( principal == null )
    {
      return "";
    }
    return principal.getName();
  }


  /**
   * Get information on the current registered application
   */ 
  public String getAppName(HttpServletRequest httpReq)
  {
    //nullcheck
    if ( httpReq == null )
    {
      return "";
    }
    
    //strip the leading and trailing slash from the context path
    String cp = httpReq.getContextPath();
    // Trims one slash from each end, e.g. "/myapp" becomes "myapp"; a root context "" stays "".
    if ( cp.startsWith("/") )
    {
      cp = cp.substring(1);
    }
    if ( cp.endsWith("/") )
    {
      cp = cp.substring(0, cp.length() - 1);
    }

    return cp;
  }  
  
  /**
   * handle hook registration
   */ 
  public void handleHookRegistration(AppsTraceSession session, HttpServletRequest httpReq)
  {
    //hooks are registered once per application
    
    //defensive
    try
    {
      // The trimmed context path is the key under which the session tracks hook state.
      String appName = getAppName(httpReq);
      boolean needsRegistration = session.doesHookNeedRegistration(appName);
      if ( needsRegistration )
      {
        //register the hooks
        if ( AppsTraceRepository.getConfig().check(0) )
        {
          DebugManager dbg = AppsTraceRepository.dbg();
          dbg.log("AppsTraceRequestFilter:doFilter", "\n ==> Registering all hooks");
        }
        
        //log to stream
        AppsTraceLogger.log(
          "AppsTraceRequestFilter", 
          "handleHookRegistration", 
          "==> [AppsTrace] Registering all the required hooks", 
          Level.FINER);
        // The state is recorded only after this call returns, so an exception leaves the
        // application marked as unregistered and the next request tries again.
        Registry.registerAllHooks();
        
        //record state
        session.setHookState(appName, true);
      }
    }
    catch(Exception e)
    {
      // The failure is reported to the session's debug manager only when flag 11 is set, and it is
      // always logged at SEVERE.
      if ( session.getConfig().check(11))
      {
        DebugManager dbg = session.dbg();
        dbg.err("AppsTraceRequestFilter:handleHookRegistration", "AppsTraceRequestFilter:handleHookRegistration: Exception: " + e.getMessage());
      }
      AppsTraceLogger.log(
        "AppsTraceRequestFilter", 
        "handleHookRegistration", 
        "Exception while handling hook registration", 
        e, 
        Level.SEVERE);
    }
  }
  
  //----------------------------------------------------------------
  // Base Lifecycle Methods
  //----------------------------------------------------------------
  
  public void init(FilterConfig filterConfig)throws ServletException
  {
    this.config = filterConfig;
  }
    
  public void destroy()
  {
    this.config = null;
    return;
  }
  
  /**
   * Returns true for null, "" and whitespace-only strings such as "   ".
   */
  public boolean isEmpty(String str)
  {
    if ( str != null && (!str.trim().equals("")) )
    {
      return false;
    }
    return true;
  }
}
