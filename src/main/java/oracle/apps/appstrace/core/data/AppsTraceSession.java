/*
 * One trace session: an id, the user it was opened for, its creation time, its own flags and debug
 * output, and the requests traced under it, kept by ECID in the order they were first seen. It
 * also remembers the reason code for which tracing was turned off and which applications have
 * already had their tracing hooks registered.
 */
package oracle.apps.appstrace.core.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.apps.appstrace.core.data.config.Config;

/**
 * A trace session.
 */
public final class AppsTraceSession
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final String id;
  private final String userId;
  private final long creationTime;
  private final Config config = new Config();
  private final DebugManager dbg = new DebugManager();
  private final LinkedHashMap<String, RequestData> requests = new LinkedHashMap<String, RequestData>();
  private final Map<String, Boolean> hookStates = new HashMap<String, Boolean>();
  private volatile int disabledReason = 0;

  //----------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------

  public AppsTraceSession(String id, String userId)
  {
    this.id = id;
    this.userId = userId;
    this.creationTime = System.currentTimeMillis();
  }

  //----------------------------------------------------------------
  // [PUBLIC] Accessors
  //----------------------------------------------------------------

  public Config getConfig()
  {
    return config;
  }

  /**
   * The session's debug output.
   */
  public DebugManager dbg()
  {
    return dbg;
  }

  public String getID()
  {
    return id;
  }

  public String getUserId()
  {
    return userId;
  }

  /**
   * Creation time in milliseconds since the epoch.
   */
  public long getCreationTime()
  {
    return creationTime;
  }

  public void setDisabledReason(int disabledReason)
  {
    this.disabledReason = disabledReason;
  }

  public int getDisabledReason()
  {
    return disabledReason;
  }

  //----------------------------------------------------------------
  // [PUBLIC] Requests
  //----------------------------------------------------------------

  /**
   * The request with the given ECID. When there is none, a new one is created and stored if create
   * is true, else null is returned. A null ECID always gives null.
   */
  public synchronized RequestData getRequestWithECID(String ecid, boolean create)
  {
    if ( ecid == null )
    {
      return null;
    }
    RequestData request = requests.get(ecid);
    if ( request == null && create )
    {
      request = new RequestData(ecid);
      requests.put(ecid, request);
    }
    return request;
  }

  /**
   * A copy of the requests, in the order they were first seen.
   */
  public synchronized List<RequestData> getRequests()
  {
    return new ArrayList<RequestData>(requests.values());
  }

  /**
   * Estimated memory use in bytes: the sum of the requests' estimated sizes.
   */
  public long getEstimatedSize()
  {
    long size = 0;
    for ( RequestData request : getRequests() )
    {
      size += request.getEstimatedSize();
    }
    return size;
  }

  //----------------------------------------------------------------
  // [PUBLIC] Hooks
  //----------------------------------------------------------------

  /**
   * True unless the hooks were recorded as registered for appName.
   */
  public synchronized boolean doesHookNeedRegistration(String appName)
  {
    return !Boolean.TRUE.equals(hookStates.get(appName));
  }

  public synchronized void setHookState(String appName, boolean registered)
  {
    hookStates.put(appName, Boolean.valueOf(registered));
  }

  //----------------------------------------------------------------
  // [PUBLIC] Utilities
  //----------------------------------------------------------------

  /**
   * Prints the session's details, then every request.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("ID: [").append(id).append("]");
    sb.append(" User id: [").append(userId).append("]");
    sb.append(" Creation time: [").append(creationTime).append("]");
    sb.append(" Disabled reason: [").append(disabledReason).append("]");
    sb.append(" Config: [").append(config).append("]");
    List<RequestData> list = getRequests();
    sb.append(" Requests: [").append(list.size()).append("]");
    for ( RequestData request : list )
    {
      sb.append("\n").append(request);
    }
    return sb.toString();
  }
}
