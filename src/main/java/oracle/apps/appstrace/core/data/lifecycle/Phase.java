/*
 * One lifecycle phase of a request: its name and the snapshots taken at its start and end. The
 * state follows from which snapshots are set, and the duration is known only once both are.
 */
package oracle.apps.appstrace.core.data.lifecycle;

import oracle.apps.appstrace.core.timing.TimeInterval;
import oracle.apps.appstrace.core.timing.TimeSnapshot;

/**
 * A JSF or ADF lifecycle phase of one request.
 */
public final class Phase
{
  /**
   * Execution state of a phase.
   */
  public enum STATE { NOT_EXECUTED, STARTED, FULLY_EXECUTED }

  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final LifecycleData.PhaseName name;
  private TimeSnapshot startTimeSnapshot = null;
  private TimeSnapshot endTimeSnapshot = null;

  //----------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------

  public Phase(LifecycleData.PhaseName name)
  {
    this.name = name;
  }

  //----------------------------------------------------------------
  // [PUBLIC] Accessors
  //----------------------------------------------------------------

  public LifecycleData.PhaseName getName()
  {
    return name;
  }

  /**
   * FULLY_EXECUTED once both snapshots are set, STARTED when only one is, else NOT_EXECUTED.
   */
  public STATE getState()
  {
    if ( startTimeSnapshot != null && endTimeSnapshot != null )
    {
      return STATE.FULLY_EXECUTED;
    }
    if ( startTimeSnapshot != null || endTimeSnapshot != null )
    {
      return STATE.STARTED;
    }
    return STATE.NOT_EXECUTED;
  }

  public void setStartTimeSnapshot(TimeSnapshot startTimeSnapshot)
  {
    this.startTimeSnapshot = startTimeSnapshot;
  }

  public void setEndTimeSnapshot(TimeSnapshot endTimeSnapshot)
  {
    this.endTimeSnapshot = endTimeSnapshot;
  }

  /**
   * Duration between the snapshots in milliseconds; -1 unless fully executed.
   */
  public long getDurationInMillis()
  {
    if ( getState() != STATE.FULLY_EXECUTED )
    {
      return -1;
    }
    return new TimeInterval(startTimeSnapshot, endTimeSnapshot).getDurationInMillis();
  }

  /**
   * Prints e.g. "Phase: [RESTORE_VIEW] State: [FULLY_EXECUTED] Duration (ms): [12]".
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Phase: [").append(name).append("]");
    sb.append(" State: [").append(getState()).append("]");
    sb.append(" Duration (ms): [").append(getDurationInMillis()).append("]");
    return sb.toString();
  }
}
