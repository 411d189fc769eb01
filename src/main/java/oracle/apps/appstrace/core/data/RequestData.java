/*
 * Everything collected for one HTTP request of a trace session, keyed by the request's ECID:
 * server time, metadata lines, session id, stopwatches, exception count and class loading lines,
 * plus one holder each for the RUEI, log, memory, lifecycle, Business Components, event, component
 * tree and scope data. The holders are created up front and never replaced, so callers can lock
 * them directly. The estimated size, used for the per-session memory cap, is two bytes per
 * character of the printed form.
 */
package oracle.apps.appstrace.core.data;

import java.util.ArrayList;
import java.util.List;

import oracle.apps.appstrace.core.data.adfbc.ADFBCData;
import oracle.apps.appstrace.core.data.client.RUEIData;
import oracle.apps.appstrace.core.data.comptree.ComponentTreeData;
import oracle.apps.appstrace.core.data.event.EventData;
import oracle.apps.appstrace.core.data.lifecycle.LifecycleData;
import oracle.apps.appstrace.core.data.log.LogData;
import oracle.apps.appstrace.core.data.memory.MemoryData;
import oracle.apps.appstrace.core.data.scope.ScopeData;
import oracle.apps.appstrace.core.timing.Stopwatch;
import oracle.apps.appstrace.core.timing.TimeInterval;

/**
 * The trace data of one request.
 */
public final class RequestData
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final String ecid;
  private TimeInterval serverTime = null;
  private String jsessionId = null;
  private int numExceptions = 0;
  private final List<String> requestMetadata = new ArrayList<String>();
  private final List<Stopwatch> stopwatches = new ArrayList<Stopwatch>();
  private final List<String> classLoadingInfo = new ArrayList<String>();

  private final RUEIData rueiData;
  private final LogData logData;
  private final MemoryData memoryData;
  private final LifecycleData lifecycleData;
  private final ADFBCData adfbcData;
  private final ADFBCData adfbcBeforeApplyRequestValuesData;
  private final EventData eventData;
  private final ComponentTreeData componentTreeData;
  private final ScopeData scopeData;

  //----------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------

  public RequestData(String ecid)
  {
    this.ecid = ecid;
    this.rueiData = new RUEIData();
    this.logData = new LogData();
    this.memoryData = new MemoryData();
    this.lifecycleData = new LifecycleData();
    this.adfbcData = new ADFBCData();
    this.adfbcBeforeApplyRequestValuesData = new ADFBCData();
    this.eventData = new EventData();
    this.componentTreeData = new ComponentTreeData();
    this.scopeData = new ScopeData();
  }

  //----------------------------------------------------------------
  // [PUBLIC] Request level data
  //----------------------------------------------------------------

  public String getECID()
  {
    return ecid;
  }

  public synchronized void setServerTime(TimeInterval serverTime)
  {
    this.serverTime = serverTime;
  }

  public synchronized TimeInterval getServerTime()
  {
    return serverTime;
  }

  public synchronized void addRequestMetadata(String line)
  {
    requestMetadata.add(line);
  }

  /**
   * Removes every metadata line.
   */
  public synchronized void removeMetadata()
  {
    requestMetadata.clear();
  }

  /**
   * A copy of the metadata lines, in order.
   */
  public synchronized List<String> getRequestMetadata()
  {
    return new ArrayList<String>(requestMetadata);
  }

  public synchronized void setJsessionId(String jsessionId)
  {
    this.jsessionId = jsessionId;
  }

  public synchronized String getJsessionId()
  {
    return jsessionId;
  }

  public synchronized void addStopwatch(Stopwatch sw)
  {
    stopwatches.add(sw);
  }

  /**
   * A copy of the stopwatches, in order.
   */
  public synchronized List<Stopwatch> getStopwatches()
  {
    return new ArrayList<Stopwatch>(stopwatches);
  }

  public synchronized void incrementNumExceptions()
  {
    numExceptions++;
  }

  public synchronized int getNumExceptions()
  {
    return numExceptions;
  }

  public synchronized void addClassLoadingInfo(String line)
  {
    classLoadingInfo.add(line);
  }

  /**
   * A copy of the class loading lines, in order.
   */
  public synchronized List<String> getClassLoadingInfo()
  {
    return new ArrayList<String>(classLoadingInfo);
  }

  //----------------------------------------------------------------
  // [PUBLIC] Data holders
  //----------------------------------------------------------------

  public RUEIData getRueiData()
  {
    return rueiData;
  }

  public LogData getLogData()
  {
    return logData;
  }

  public MemoryData getMemoryData()
  {
    return memoryData;
  }

  public LifecycleData getLifecycleData()
  {
    return lifecycleData;
  }

  public ADFBCData getADFBCData()
  {
    return adfbcData;
  }

  public ADFBCData getADFBCBeforeApplyRequestValuesData()
  {
    return adfbcBeforeApplyRequestValuesData;
  }

  public EventData getEventData()
  {
    return eventData;
  }

  public ComponentTreeData getComponentTreeData()
  {
    return componentTreeData;
  }

  public ScopeData getScopeData()
  {
    return scopeData;
  }

  //----------------------------------------------------------------
  // [PUBLIC] Utilities
  //----------------------------------------------------------------

  /**
   * Estimated memory use in bytes: two bytes per character of toString().
   */
  public long getEstimatedSize()
  {
    return 2L * toString().length();
  }

  /**
   * Prints every section under its own title line. Not synchronized on this object: each part is
   * read through its own lock in turn, so no two locks are ever held together.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("ECID: [").append(ecid).append("]");
    sb.append("\nServer time: [").append(getServerTime()).append("]");
    sb.append("\nJSessionId: [").append(getJsessionId()).append("]");
    sb.append("\nNumber of exceptions: [").append(getNumExceptions()).append("]");
    sb.append("\n____Request Metadata____");
    for ( String line : getRequestMetadata() )
    {
      sb.append("\n").append(line);
    }
    sb.append("\n____Lifecycle____\n").append(lifecycleData);
    sb.append("\n____Memory____\n").append(memoryData);
    sb.append("\n____Stopwatches____");
    for ( Stopwatch sw : getStopwatches() )
    {
      sb.append("\n").append(sw);
    }
    sb.append("\n____RUEI____\n").append(rueiData);
    sb.append("\n____Client Events____\n").append(eventData);
    sb.append("\n____Scopes____\n").append(scopeData);
    sb.append("\n____Component Tree____\n").append(componentTreeData);
    sb.append("\n____ADF BC____\n").append(adfbcData);
    sb.append("\n____ADF BC Before Apply Request Values____\n").append(adfbcBeforeApplyRequestValuesData);
    sb.append("\n____Log____\n").append(logData);
    sb.append("\n____Class Loading____");
    for ( String line : getClassLoadingInfo() )
    {
      sb.append("\n").append(line);
    }
    return sb.toString();
  }
}
