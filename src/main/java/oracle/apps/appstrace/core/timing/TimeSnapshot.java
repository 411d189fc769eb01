/*
 * One point in time, captured at construction both as wall-clock milliseconds (for display) and
 * as System.nanoTime (for measuring durations between snapshots).
 */
package oracle.apps.appstrace.core.timing;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A wall-clock and monotonic time taken together.
 */
public final class TimeSnapshot
{
  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private final long timeInMillis;
  private final long nanoTime;

  //----------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------

  public TimeSnapshot()
  {
    this.timeInMillis = System.currentTimeMillis();
    this.nanoTime = System.nanoTime();
  }

  //----------------------------------------------------------------
  // [PUBLIC] Accessors
  //----------------------------------------------------------------

  public long getNanoTime()
  {
    return nanoTime;
  }

  /**
   * Prints e.g. "Time: [2024-01-31 12:00:00.123] Nano time: [123456789]".
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Time: [")
      .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(timeInMillis)))
      .append("]");
    sb.append(" Nano time: [").append(nanoTime).append("]");
    return sb.toString();
  }
}
