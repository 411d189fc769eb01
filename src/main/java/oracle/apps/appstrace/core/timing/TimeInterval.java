/*
 * The span between two TimeSnapshots. Its duration is computed from the snapshots' nano times, so
 * it is not affected by wall-clock changes.
 */
package oracle.apps.appstrace.core.timing;

/**
 * A start and an end snapshot.
 */
public final class TimeInterval
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final TimeSnapshot start;
  private final TimeSnapshot end;

  //----------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------

  public TimeInterval(TimeSnapshot start, TimeSnapshot end)
  {
    this.start = start;
    this.end = end;
  }

  //----------------------------------------------------------------
  // [PUBLIC] Accessors
  //----------------------------------------------------------------

  /**
   * Whole milliseconds between the two snapshots' nano times.
   */
  public long getDurationInMillis()
  {
    return (end.getNanoTime() - start.getNanoTime()) / 1000000L;
  }

  /**
   * Prints the start, the end and the duration in milliseconds.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Start: [").append(start).append("]");
    sb.append(" End: [").append(end).append("]");
    sb.append(" Duration (ms): [").append(getDurationInMillis()).append("]");
    return sb.toString();
  }
}
