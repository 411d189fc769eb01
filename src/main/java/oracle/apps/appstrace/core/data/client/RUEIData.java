/*
 * The client-side (RUEI user-activity) data of one request: client start and end times, partial
 * page targets, parent ECID, view and window ids, the client event, and the client errors, each
 * error kept as "timeStamp: message".
 */
package oracle.apps.appstrace.core.data.client;

import java.util.ArrayList;
import java.util.List;

/**
 * RUEI data of one request.
 */
public final class RUEIData
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private String starttime = null;
  /**
   * Each of these text fields starts as null and is stored exactly as given; nothing in this class
   * parses or checks it.
   */
  private String endtime = null;
  private String pprTargets = null;
  private String parentECID = null;
  private String viewId = null;
  private String windowId = null;
  /**
   * Made once per request and never replaced, so callers fill in the event through the object that
   * getRueiEventInfo returns.
   */
  private final RUEIEventData rueiEventInfo;
  /**
   * Only the synchronized error methods and toString touch this list, so adds, clears and reads
   * share this object's lock.
   */
  private final List<String> errors = new ArrayList<String>();

  //----------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------

  public RUEIData()
  {
    // Because it is created here, getRueiEventInfo never returns null, even before any event field
    // is set.
    this.rueiEventInfo = new RUEIEventData();
  }

  //----------------------------------------------------------------
  // [PUBLIC] Accessors
  //----------------------------------------------------------------

  public void setStarttime(String starttime)
  {
    // The setters below only assign, so a later call overwrites an earlier value and null clears
    // it.
    this.starttime = starttime;
  }

  public String getStarttime()
  {
    return starttime;
  }

  public void setEndtime(String endtime)
  {
    this.endtime = endtime;
  }

  public String getEndtime()
  {
    return endtime;
  }

  public void setPprTargets(String pprTargets)
  {
    this.pprTargets = pprTargets;
  }

  public String getPprTargets()
  {
    return pprTargets;
  }

  public void setParentECID(String parentECID)
  {
    this.parentECID = parentECID;
  }

  public String getParentECID()
  {
    return parentECID;
  }

  public void setViewId(String viewId)
  {
    this.viewId = viewId;
  }

  public String getViewId()
  {
    return viewId;
  }

  public void setWindowId(String windowId)
  {
    this.windowId = windowId;
  }

  public String getWindowId()
  {
    return windowId;
  }

  public RUEIEventData getRueiEventInfo()
  {
    return rueiEventInfo;
  }

  //----------------------------------------------------------------
  // [PUBLIC] Errors
  //----------------------------------------------------------------

  public synchronized void clearAllErrors()
  {
    // Empties only the error list; the times, ids and event stay as they are.
    errors.clear();
  }

  /**
   * Adds the entry "timeStamp: message".
   */
  public synchronized void addError(String timeStamp, String message)
  {
    // For example, addError("10:01", "Timeout") stores "10:01: Timeout", and a null argument shows
    // as "null" in the entry.
    errors.add(timeStamp + ": " + message);
  }

  /**
   * A copy of the error entries, oldest first.
   */
  public synchronized List<String> getErrors()
  {
    // Returns a copy, so callers can walk it outside the lock; errors added later do not appear in
    // it.
    return new ArrayList<String>(errors);
  }

  public synchronized String toString()
  {
    StringBuffer sb = new StringBuffer();
    // A field that was never set prints as "[null]".
    sb.append("Start time: [").append(starttime).append("]");
    sb.append(" End time: [").append(endtime).append("]");
    sb.append(" PPR targets: [").append(pprTargets).append("]");
    sb.append(" Parent ECID: [").append(parentECID).append("]");
    sb.append(" View id: [").append(viewId).append("]");
    sb.append(" Window id: [").append(windowId).append("]");
    // The event goes on its own line, in RUEIEventData's one-line form.
    sb.append("\nEvent: ").append(rueiEventInfo);
    // Prints one line per error in the order they were added, e.g. "Error: [10:01: Timeout]".
    for ( String error : errors )
    {
      sb.append("\nError: [").append(error).append("]");
    }
    return sb.toString();
  }
}
